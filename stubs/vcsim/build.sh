#!/usr/bin/env bash
# Builds the vCenter stand-in (main.go beside this script) into target/vcsim/vcsim of the repo,
# offline, with Debian's golang-go and golang-github-vmware-govmomi-dev. Works from any cwd.
set -euo pipefail
here="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
out="$here/../../target/vcsim/vcsim"
if [ -x "$out" ] && [ "$out" -nt "$here/main.go" ]; then
    exit 0
fi
if ! command -v go >/dev/null 2>&1; then
    echo "stubs/vcsim/build.sh: 'go' not found; install Debian's golang-go and golang-github-vmware-govmomi-dev" >&2
    exit 1
fi
if [ ! -d /usr/share/gocode/src/github.com/vmware/govmomi/simulator ]; then
    echo "stubs/vcsim/build.sh: govmomi not found; install Debian's golang-github-vmware-govmomi-dev" >&2
    exit 1
fi
mkdir -p "$(dirname "$out")"
cd "$here"
GO111MODULE=off GOPATH=/usr/share/gocode GOFLAGS= GOCACHE="${GOCACHE:-$here/../../target/vcsim/gocache}" \
    go build -o "$out" main.go
echo "built $(cd "$(dirname "$out")" && pwd)/vcsim"
