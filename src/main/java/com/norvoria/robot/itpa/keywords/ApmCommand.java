/*
 * Runs the apm tool over SSH: apmConnect builds the SSH connector and remembers the tool's folder,
 * and each apmRun changes to that folder and runs ./apm with the given arguments. apmConnect must
 * run first.
 */
package com.norvoria.robot.itpa.keywords;

import com.norvoria.robot.itpa.ssh.RunCommand;
import com.norvoria.robot.itpa.ssh.SshConfiguration;
import com.norvoria.robot.itpa.ssh.SshConnector;

import org.robotframework.javalib.annotation.Autowired;
import org.robotframework.javalib.annotation.RobotKeyword;
import org.robotframework.javalib.annotation.RobotKeywords;

@RobotKeywords
public class ApmCommand
{
    public static final String ROBOT_LIBRARY_SCOPE = "GLOBAL";

    private SshConnector       sshConnector;
    private String             path;

    @Autowired
    protected Logging logging;

    @RobotKeyword
    public void apmConnect(final String host, final String port, final String user, final String pass,
            final String path)
    {
        logging.info("Connect to APM, host = " + host + ", port = " + port + ", user = " + user);

        SshConfiguration config = new SshConfiguration();
        config.setHost(host);
        // A non-numeric port throws NumberFormatException before any connector is built.
        int portNumber = Integer.parseInt(port);
        config.setPort(portNumber);
        config.setUser(user);
        config.setPassword(pass);
        sshConnector = new SshConnector(config);
        this.path = path;
        logging.info("Connect to APM successfully");
    }

    @RobotKeyword
    public int apmRun(final String command)
    {
        logging.info("apm " + command);

        String cdCmd = "cd " + path;
        // Both steps go on one command line, so the cd applies to ./apm and a failing cd stops it;
        // path /opt/apm with command status gives "cd /opt/apm && ./apm status".
        RunCommand cmd = new RunCommand(cdCmd + " && " + "./apm " + command);
        sshConnector.exec(cmd);
        return cmd.getReturnCode();
    }
}
