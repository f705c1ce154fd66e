// Command vcsim is the test stand-in for the vCenter server that the Vm keywords talk to.
// It runs the vSphere simulator of Debian's golang-github-vmware-govmomi-dev, trimmed for
// vijava 5.1: no ServiceContent fields that vijava 5.1 does not know, plain HTTP (no TLS).
// One VM is named "localhost" (Vm Power On resolves the VM name as a host name) and has a
// snapshot named by -snapshot. It prints its URL, user and password, accepts only that login,
// then serves until killed.
//
// Build: GO111MODULE=off GOPATH=/usr/share/gocode go build -o target/vcsim/vcsim stubs/vcsim/main.go
package main

import (
	"context"
	"flag"
	"fmt"
	"log"
	"net/url"
	"os"
	"os/signal"
	"syscall"

	"github.com/vmware/govmomi"
	"github.com/vmware/govmomi/find"
	"github.com/vmware/govmomi/simulator"
)

func main() {
	port := flag.Int("port", 0, "port to listen on at 127.0.0.1 (0: a free port)")
	snapshot := flag.String("snapshot", "base", "name of the snapshot of VM localhost")
	flag.Parse()

	model := simulator.VPX()
	sc := &model.ServiceContent
	sc.CertificateManager, sc.CryptoManager, sc.DatastoreNamespaceManager = nil, nil, nil
	sc.FailoverClusterConfigurator, sc.FailoverClusterManager, sc.GuestCustomizationManager = nil, nil, nil
	sc.HealthUpdateManager, sc.HostSpecManager, sc.IoFilterManager = nil, nil, nil
	sc.OverheadMemoryManager, sc.SiteInfoManager, sc.StorageQueryManager = nil, nil, nil
	sc.TenantManager, sc.VStorageObjectManager = nil, nil
	if err := model.Create(); err != nil {
		log.Fatal(err)
	}
	defer model.Remove()

	model.Service.TLS = nil
	// A user of its own (not simulator.DefaultLogin) makes the simulator check user and password.
	model.Service.Listen = &url.URL{Host: fmt.Sprintf("127.0.0.1:%d", *port), User: url.UserPassword("user", "pass")}
	server := model.Service.NewServer()
	defer server.Close()

	ctx := context.Background()
	client, err := govmomi.NewClient(ctx, server.URL, true)
	if err != nil {
		log.Fatal(err)
	}
	vm, err := find.NewFinder(client.Client).VirtualMachine(ctx, "/DC0/vm/DC0_H0_VM0")
	if err == nil {
		err = waitTask(vm.Rename(ctx, "localhost"))
	}
	if err == nil {
		err = waitTask(vm.CreateSnapshot(ctx, *snapshot, "", false, false))
	}
	if err != nil {
		log.Fatal(err)
	}
	_ = client.Logout(ctx)

	u := *server.URL
	pwd, _ := u.User.Password()
	fmt.Printf("URL=%s://%s%s\nUSER=%s\nPASSWORD=%s\nVM=localhost\nSNAPSHOT=%s\n",
		u.Scheme, u.Host, u.Path, u.User.Username(), pwd, *snapshot)
	os.Stdout.Sync()

	sig := make(chan os.Signal, 1)
	signal.Notify(sig, syscall.SIGINT, syscall.SIGTERM)
	<-sig
}

// waitTask waits for a task started by a govmomi call.
func waitTask(task interface {
	Wait(context.Context) error
}, err error) error {
	if err != nil {
		return err
	}
	return task.Wait(context.Background())
}
