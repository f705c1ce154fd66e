*** Settings ***
Documentation     The APM keywords against the SSH stand-in (stubs/ssh-standin) and the stand-in apm script.
...               Start the stand-in first; pass its port, user and password, and the folder that holds
...               the apm script, with --variable SSH_PORT:... and so on.
Library           com.norvoria.robot.itpa.ItpaLibrary

*** Variables ***
${SSH_HOST}       127.0.0.1
${SSH_PORT}       2222
${SSH_USER}       apm
${SSH_PASSWORD}   secret
${APM_PATH}       ${CURDIR}/../stubs

*** Test Cases ***
Installed Package Is Listed
    Apm Connect    ${SSH_HOST}    ${SSH_PORT}    ${SSH_USER}    ${SSH_PASSWORD}    ${APM_PATH}
    ${rc}=    Apm Run    install pkg.a
    Should Be Equal As Integers    ${rc}    0
    ${rc}=    Apm Run    list
    Should Be Equal As Integers    ${rc}    0
    # The command runs in a shell, so grep can check the listing through the return code.
    ${rc}=    Apm Run    list | grep -qx pkg.a
    Should Be Equal As Integers    ${rc}    0
    ${rc}=    Apm Run    remove pkg.a
    Should Be Equal As Integers    ${rc}    0

Removing A Package That Is Not Installed Returns 1
    Apm Connect    ${SSH_HOST}    ${SSH_PORT}    ${SSH_USER}    ${SSH_PASSWORD}    ${APM_PATH}
    ${rc}=    Apm Run    remove pkg.x
    Should Be Equal As Integers    ${rc}    1

Unknown Verb Returns 1
    Apm Connect    ${SSH_HOST}    ${SSH_PORT}    ${SSH_USER}    ${SSH_PASSWORD}    ${APM_PATH}
    ${rc}=    Apm Run    upgrade
    Should Be Equal As Integers    ${rc}    1

Missing Path Returns The Shell's Code
    Apm Connect    ${SSH_HOST}    ${SSH_PORT}    ${SSH_USER}    ${SSH_PASSWORD}    ${APM_PATH}/missing
    ${rc}=    Apm Run    list
    Should Not Be Equal As Integers    ${rc}    0

Wrong Password Fails
    Apm Connect    ${SSH_HOST}    ${SSH_PORT}    ${SSH_USER}    wrong-${SSH_PASSWORD}    ${APM_PATH}
    # SshConnector logs the login failure and raises a bare RuntimeException.
    Run Keyword And Expect Error    RuntimeException    Apm Run    list

Non-Numeric Port Fails At Once
    Run Keyword And Expect Error    For input string: "twenty-two"
    ...    Apm Connect    ${SSH_HOST}    twenty-two    ${SSH_USER}    ${SSH_PASSWORD}    ${APM_PATH}
