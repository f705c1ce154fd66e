*** Settings ***
Documentation     The HTTP and AE keywords of ITPA against the stand-ins: any local HTTP server, and the
...               AE stand-in (stubs/ae-standin) with its seed. examples/run.sh starts them and passes
...               --variable HTTP_URL:... AE_PORT:...
Library           com.norvoria.robot.itpa.ItpaLibrary
Library           OperatingSystem

*** Variables ***
${HTTP_URL}       http://127.0.0.1:8000
${AE_HOST}        localhost
${AE_PORT}        2217
${AE_USER}        100/ADMIN/QA
${AE_PASSWORD}    admin
${TEMP_FOLDER}    ITPA/ROBOT
${CALLBACK}       http://localhost/callback

*** Test Cases ***
Http Get Status
    ${status}=    Http Get Status    ${HTTP_URL}/itpa.robot
    Should Be Equal As Integers    ${status}    200
    ${status}=    Http Get Status    ${HTTP_URL}/no-such-page
    Should Be Equal As Integers    ${status}    404
    ${status}=    Http Get Status    http://127.0.0.1:1/
    Should Be Equal As Integers    ${status}    -1

Wrong Password Fails The First Request
    Action Connect    ${AE_HOST}    ${AE_PORT}    ${AE_USER}    wrong    ${TEMP_FOLDER}
    Run Keyword And Expect Error    *Login refused*    Vara Open    VARA.HOSTS

Vara Keywords
    Connect To AE
    Vara Open    VARA.HOSTS
    Vara Exists
    ${count}=    Get Row Count
    Should Be Equal As Integers    ${count}    3
    ${row}=    Vara Find Row By Key    DB
    Should Be Equal As Strings    ${row}    [DB, db01, 5432]
    ${row}=    Vara Find Row By Value    8080
    Should Be Equal As Strings    ${row}    [WEB, web01, 8080]
    ${row}=    Vara Find Row By Value    web01    3
    Should Be Equal As Strings    ${row}    [CACHE, cache01, web01]
    ${row}=    Vara Find Row By Value Regex    ^54
    Should Be Equal As Strings    ${row}    [DB, db01, 5432]
    ${row}=    Get Row    WEB
    Should Be Equal As Strings    ${row}    [WEB, web01, 8080]
    Vara Open    NO.SUCH.VARA
    Run Keyword And Expect Error    Vara NO.SUCH.VARA does not exist    Vara Exists

Agent Keywords
    Connect To AE
    Agent Read    UNIX01
    ${status}=    Agent Get Status
    Should Be Equal    ${status}    INACTIVE
    ${ip}=    Agent Get Ip Address
    Should Be Equal    ${ip}    127.0.0.2
    ${version}=    Agent Get Version
    Should Be Equal    ${version}    12.0.4
    ${done}=    Agent Disconnect    WIN01
    Should Be True    ${done}
    Agent Read    WIN01
    ${status}=    Agent Get Status
    Should Be Equal    ${status}    INACTIVE
    ${done}=    Agent Delete    OLD01
    Should Be True    ${done}
    Run Keyword And Expect Error    *Agent OLD01 doesn't exist*    Agent Read    OLD01

Workflow Link
    Connect To AE
    Workflow Link    WRAP.DEMO    SUB.DEMO
    Run Keyword And Expect Error    *    Workflow Link    WRAP.DEMO    NO.SUCH.WORKFLOW

Self-Wrapped Action
    Connect To AE
    Action Create    JOB.GREET
    Action Set    &NAME#    Robot
    Add Variable    TARGET    the example
    Action Set Timeout    30
    Action Set Auto Deactivate    True
    Action Set Auto CleanUp    True
    Action Execute
    ${status}=    Action Get Task Status
    Should Be Equal    ${status}    ENDED_OK - ended normally
    ${report}=    Action Get Report
    Should Contain    ${report}    Hello, Robot!
    ${name}=    Action Get Variable    &NAME#
    Should Be Equal    ${name}    Robot

Action That Ends Not OK
    Connect To AE
    Action Create    JOB.FAIL
    Action Execute
    ${status}=    Action Get Task Status
    Should Be Equal    ${status}    ENDED_NOT_OK - aborted

Action Wrapped In Application And Component Workflows
    Connect To AE
    Action Create With File    JOB.GREET    ${CURDIR}/deployment-descriptor.xml
    Deployment Config    ${CALLBACK}    cbuser    cbpass    WIN01    LOGIN.WIN
    Add Custom Variable    NAME    Custom
    Action Execute
    ${report}=    Action Get Report
    Should Contain    ${report}    Hello, Custom!
    ${agent}=    Action Get Variable    &AGENT#
    Should Be Equal    ${agent}    WIN01

Stand-Alone Application Workflow With Rollback And Deactivate
    Connect To AE
    ${descriptor}=    Get File    ${CURDIR}/deployment-descriptor.xml
    Action Create    AF.DEMO    ${descriptor}    False
    Deployment Config    ${CALLBACK}    cbuser    cbpass    WIN01    LOGIN.WIN
    Action Set Auto Deactivate    False
    Action Execute
    ${component}=    Action Get Variable    &COMPONENT#
    Should Be Equal    ${component}    WEB_COMPONENT
    Action Rollback
    Action Deactivate

*** Keywords ***
Connect To AE
    Action Connect    ${AE_HOST}    ${AE_PORT}    ${AE_USER}    ${AE_PASSWORD}    ${TEMP_FOLDER}
