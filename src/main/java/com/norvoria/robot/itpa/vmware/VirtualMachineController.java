/*
 * Drives a vSphere server through a ServiceInstance: it finds a virtual machine by name, reverts
 * it to a named snapshot, or runs a power action and waits for the resulting task. getVm searches
 * every VirtualMachine in the inventory under the root folder. getSnapshotInTree and
 * findSnapshotInTree walk the snapshot tree depth-first. The public operations return false when
 * the machine or snapshot is not found or a task fails, and wrap any other exception in a
 * RuntimeException. After a successful power-on or reset, the machine's name is resolved as a host
 * name and polled until it answers or the attempts run out.
 */
package com.norvoria.robot.itpa.vmware;

import com.norvoria.robot.itpa.ItpaNonFatalException;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.VirtualMachinePowerState;
import com.vmware.vim25.VirtualMachineSnapshotTree;
import com.vmware.vim25.mo.Folder;
import com.vmware.vim25.mo.InventoryNavigator;
import com.vmware.vim25.mo.ManagedEntity;
import com.vmware.vim25.mo.ServiceInstance;
import com.vmware.vim25.mo.Task;
import com.vmware.vim25.mo.VirtualMachine;
import com.vmware.vim25.mo.VirtualMachineSnapshot;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;

public class VirtualMachineController {

    private ServiceInstance serviceInstance;

    /**
     * Instantiates a new virtual machine controller.
     *
     * @param conn the conn
     */
    public VirtualMachineController(final VmConnection conn)
            throws RemoteException, MalformedURLException {
        // The fourth argument to vijava's ServiceInstance is ignoreCert; passing false leaves
        // server certificate checking on. Login happens here, so a bad address or bad credentials
        // fail at construction.
        this.serviceInstance = new ServiceInstance(new URL(conn.getUrl()),
                conn.getUser(), conn.getPwd(), false);
    }

    /**
     * Lets a caller supply a session that is already logged in.
     */
    public VirtualMachineController(final ServiceInstance serviceInstance) {
        this.serviceInstance = serviceInstance;
    }

    public void logout() {
        // Ends the server session; later calls through this controller use a logged-out
        // connection.
        this.serviceInstance.getServerConnection().logout();
    }

    public boolean revertToSnapshot(final String vmName,
            final String snapshotName) {
        try {
            // getVm returns null for an unknown name, and getSnapshotInTree returns null for a
            // null machine, so a missing machine and a missing snapshot both yield false.
            VirtualMachine vm = getVm(vmName);
            VirtualMachineSnapshot vmsnap = getSnapshotInTree(vm, snapshotName);
            if (vmsnap == null) {
                return false;
            }

            // revert
            Task task = vmsnap.revertToSnapshot_Task(null);

            // waitForTask blocks until the task finishes; any final state other than success
            // yields false.
            if (!task.waitForTask().equals(Task.SUCCESS)) {
                return false;
            }
        } catch (Exception e) {
            // This also wraps the ItpaNonFatalException from getVm in a plain RuntimeException
            // with no message.
            RuntimeException re = new RuntimeException();
            re.initCause(e);
            throw re;
        }

        return true;
    }

    /**
     * Performs a power action on the vm: 0 = power on, 1 = power off, 2 = reset.
     */
    public boolean vmDoAction(final String vmName, final int action) {
        try {
            VirtualMachine vm = getVm(vmName);

            if (vm == null) {
                return false;
            }

            // The power state is read once, before the action, to decide whether any task is
            // needed.
            VirtualMachinePowerState vmps = vm.getRuntime().getPowerState();
            Task task;
            switch (action) {
            case 0:
                // A machine that is already on returns true at once, with no task and no
                // reachability wait.
                if (vmps == VirtualMachinePowerState.poweredOn) {
                    System.out.println(vmName
                            + " already in power on state.");
                    return true;
                }
                task = vm.powerOnVM_Task(null);
                break;
            case 1:
                if (vmps == VirtualMachinePowerState.poweredOff) {
                	System.out.println(vmName
                            + " already in power off state.");
                    return true;
                }
                task = vm.powerOffVM_Task();
                break;
            case 2:
                // For a reset, a powered-off machine is powered on instead of reset.
                if (vmps == VirtualMachinePowerState.poweredOff) {
                    System.out.println(vmName
                            + " already in power off state. Try to simply turn it on...");
                    task = vm.powerOnVM_Task(null);
                } else {
                    task = vm.resetVM_Task();
                }
                break;
            default:
            	// This throw sits inside the try, so the catch below rewraps it as a
            	// RuntimeException.
            	throw new ItpaNonFatalException("Virtual machine action isn't valid: Action code ["
            			+ action + "]");
            }

            // Only a task that succeeds continues; any other outcome falls through to return
            // false.
            if (task != null && task.waitForTask().equals(Task.SUCCESS)) {
                // check if power on, wait for several seconds for it boot
                // up...
            	if(action != 1){
            		InetAddress inetAddress;
	                System.out.println("Waiting for " + vmName
	                        + " finish booting up. Trying to connect...");
	                // The machine name is treated as a network host name. If it cannot be
	                // resolved, getByName throws, and the catch turns that into a
	                // RuntimeException.
	                inetAddress = InetAddress.getByName(vmName);
	                if (inetAddress != null) {
	                	int try_times = 1;
	                	boolean finished = false;
	                    System.out.println("Success get InetAddress for "
	                            + vmName + "...");
	                    // There are at most 30 attempts, each waiting up to 10000 ms plus 1000 ms
	                    // of sleep after a miss, so the wait is bounded at about 30 × 11 s = 330
	                    // s.
	                    while (try_times <= 30) {
	                    	if (finished == true) break;
	                    	System.out.println("Test reachable to " + vmName
	                                + "...");
	                        finished = inetAddress.isReachable(10000);
	                        if (!finished) {
	                        	System.out.println(vmName
	                                    + " still booting up. Trying to reconnect...");
	                            Thread.sleep(1000);
	                        } else {
	                        	System.out.println(vmName
	                                    + " SUCCESS booting up.");
	                        }
	                        try_times += 1;
	                    }
	                    // A timeout is only printed; the method still returns true below.
	                    if (!finished) {
	                        System.out.println(vmName
	                                + " still in booting up process, "
	                                + "couldn't access at the moment. Timeout reached.");
	                    }
	                } else {
	                    System.out.println("FAIL to get InetAddress for "
	                            + vmName + "...");
	                }
            	}
                return true;
            }
            return false;
        } catch (Exception e) {
            RuntimeException re = new RuntimeException();
            re.initCause(e);
            throw re;
        }
    }

    /**
     * Throws ItpaNonFatalException if there is no ServiceInstance or if the inventory search
     * fails. It returns the first machine whose name matches without regard to case, or null when
     * none matches.
     */
    private VirtualMachine getVm(final String vmName) {
        VirtualMachine vm = null;
        if (null == this.serviceInstance) {
        	throw new ItpaNonFatalException("ServiceInstance is null or empty");
        }
        try {
            Folder rootFolder = this.serviceInstance.getRootFolder();

            ManagedEntity[] mes = new InventoryNavigator(rootFolder)
                    .searchManagedEntities("VirtualMachine");
            for (ManagedEntity me : mes) {
                VirtualMachine tmp = (VirtualMachine) me;
                if (vmName.equalsIgnoreCase(tmp.getName())) {
                    vm = tmp;
                    break;
                }
            }
        } catch (Exception e) {
            throw new ItpaNonFatalException(e);
        }
        return vm;
    }

    /**
     * Returns null when there is no machine, no snapshot name, no snapshot info or no match.
     * Otherwise it returns the matching snapshot bound to the machine's own server connection.
     */
    private static VirtualMachineSnapshot getSnapshotInTree(
            final VirtualMachine vm, final String snapshotName) {
        if (vm == null || snapshotName == null) {
            return null;
        }
        // a vm without any snapshot has no snapshot info
        if (vm.getSnapshot() == null) {
            return null;
        }
        VirtualMachineSnapshotTree[] snapTree = vm.getSnapshot()
                .getRootSnapshotList();
        if (snapTree != null) {
            ManagedObjectReference mor = findSnapshotInTree(snapTree,
                    snapshotName);
            if (mor != null) {
                return new VirtualMachineSnapshot(vm.getServerConnection(), mor);
            }
        }
        return null;
    }

    /**
     * Depth-first, pre-order search with exact, case-sensitive name matching, where the first
     * match wins among duplicate names. For example, with roots A (child B) and C, a search for C
     * checks A, then B, then C.
     */
    private static ManagedObjectReference findSnapshotInTree(
            final VirtualMachineSnapshotTree[] snapTree,
            final String snapshotName) {
        for (int i = 0; i < snapTree.length; i++) {
            VirtualMachineSnapshotTree node = snapTree[i];
            if (snapshotName.equals(node.getName())) {
                return node.getSnapshot();
            } else {
                VirtualMachineSnapshotTree[] childTree = node
                        .getChildSnapshotList();
                if (childTree != null) {
                    ManagedObjectReference mor = findSnapshotInTree(childTree,
                            snapshotName);
                    if (mor != null) {
                        return mor;
                    }
                }
            }
        }
        return null;
    }

}
