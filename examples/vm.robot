*** Settings ***
Documentation     The Vm keywords against the vCenter stand-in (stubs/vcsim). Build and start it first:
...               bash stubs/vcsim/build.sh && target/vcsim/vcsim -port 8989 -snapshot base
...               It prints its URL, user, password and snapshot; the defaults below match that
...               command, and --variable VC_URL:... (VC_USER, VC_PASSWORD, VC_SNAPSHOT) overrides them.
Library           com.norvoria.robot.itpa.ItpaLibrary
Suite Setup       Connect To VCenter

*** Variables ***
${VC_URL}         http://127.0.0.1:8989/sdk
${VC_USER}        user
${VC_PASSWORD}    pass
${VC_SNAPSHOT}    base
${VM}             localhost
# Nothing listens on port 1 here.
${REFUSED_URL}    http://127.0.0.1:1/sdk

*** Test Cases ***
Connect With URL, User And Password
    Connect To VCenter

Connect To A Refused URL Fails
    ${list}=    Create List    ${REFUSED_URL}    ${VC_USER}    ${VC_PASSWORD}
    Run Keyword And Expect Error    *Connection refused*    Vm Connect    @{list}
    Run Keyword And Expect Error    *InvalidLogin*    Vm Connect    ${VC_URL}    ${VC_USER}    not-the-password
    [Teardown]    Connect To VCenter

Power Off And On
    Vm Power On     ${VM}
    Vm Power Off    ${VM}
    Vm Power On     ${VM}

Power Off And On When Already In That State
    Vm Power Off    ${VM}
    Vm Power Off    ${VM}
    Vm Power On     ${VM}
    Vm Power On     ${VM}

Revert To Snapshot
    Vm Revert    ${VM}    ${VC_SNAPSHOT}

Revert To Unknown Snapshot Fails
    Run Keyword And Expect Error    Snapshot revert FAILED    Vm Revert    ${VM}    no-such-snapshot

Empty VM Name Fails
    Run Keyword And Expect Error    Vmware machine is missing or invalid    Vm Power On     ${EMPTY}
    Run Keyword And Expect Error    Vmware machine is missing or invalid    Vm Power Off    ${EMPTY}

Unknown VM Fails
    Run Keyword And Expect Error    Machine power on FAILED     Vm Power On     no-such-vm
    Run Keyword And Expect Error    Machine power off FAILED    Vm Power Off    no-such-vm

*** Keywords ***
Connect To VCenter
    # The keyword takes the list's items as separate arguments: javalib-core groups them into its String[].
    ${list}=    Create List    ${VC_URL}    ${VC_USER}    ${VC_PASSWORD}
    Vm Connect    @{list}
