#!/usr/bin/env bash
# Runs the example suites (examples/*.robot) in Robot Framework 4.1.2 against the stand-ins: it
# builds the library, starts the AE, SSH, vCenter and HTTP stand-ins on free ports of this machine,
# runs the suites and stops the stand-ins again. Output: target/robot/.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -DskipTests test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=test
CP="target/classes:target/test-classes:$(cat target/cp.txt)"
mkdir -p target/robot target/apm
cp stubs/apm target/apm/apm
pids=()
trap 'kill "${pids[@]}" 2>/dev/null || true' EXIT

# start NAME COMMAND...: runs it in the background, its output in target/robot/NAME.log
start() {
    local name=$1; shift
    "$@" > "target/robot/$name.log" 2>&1 &
    pids+=($!)
}
# port NAME REGEX: waits until the log shows the port that the stand-in listens on
port() {
    for _ in $(seq 100); do
        local p; p=$(sed -n -E "s/$2/\1/p" "target/robot/$1.log" | head -n 1)
        if [ -n "$p" ]; then echo "$p"; return; fi
        sleep 0.2
    done
    echo "$1 did not start:" >&2; cat "target/robot/$1.log" >&2; exit 1
}

start ae java -cp "$CP" com.norvoria.standin.ae.AeStandIn 0 stubs/ae-standin/seed.xml
start ssh java -cp "$CP" com.norvoria.standin.ssh.SshStandIn 0 apm secret
start vcsim target/vcsim/vcsim -port 0 -snapshot base
start http python3 -m http.server 0 --bind 127.0.0.1 --directory examples

# SshConnector checks the SSH stand-in's host key against ~/.ssh/known_hosts: Robot runs with a home of its own.
mkdir -p target/robot/home/.ssh
port ssh '^known_hosts: (.*)$' > target/robot/home/.ssh/known_hosts
java -Duser.home="$PWD/target/robot/home" -cp "$CP" org.robotframework.RobotFramework --outputdir target/robot \
    --variable "AE_PORT:$(port ae '.*listening on port ([0-9]+).*')" \
    --variable "SSH_PORT:$(port ssh '.*listening on port ([0-9]+).*')" --variable "APM_PATH:$PWD/target/apm" \
    --variable "VC_URL:$(port vcsim '^URL=(.*)$')" \
    --variable "HTTP_URL:http://127.0.0.1:$(port http '.*port ([0-9]+).*')" \
    examples
