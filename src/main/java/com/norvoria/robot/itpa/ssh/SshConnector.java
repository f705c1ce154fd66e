/*
 * Runs shell commands on a remote host over SSH with JSch, using the host, port, user and password
 * from an SshConfiguration. Each call to checkConnection or exec opens its own session, checks the
 * host key against the known_hosts file, and disconnects in finally. exec runs the commands one
 * after another in a single session, each on its own exec channel, and stores stdout, stderr and
 * the exit status back into each RunCommand. Variables given to setEnvVariable are kept on the
 * instance and prefixed as export statements to every command run afterwards.
 */
package com.norvoria.robot.itpa.ssh;

import com.google.common.collect.Lists;
import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.UserInfo;

import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SshConnector {

    /**
     * Setting the same name again replaces its value. HashMap iteration order is unspecified, so
     * the order of the export statements can vary.
     */
    HashMap<String, String> envVars = new HashMap<String, String>();
    private final static Logger LOGGER = LoggerFactory.getLogger(SshConnector.class);
    private SshConfiguration config;

    public SshConnector(SshConfiguration config) {
        this.config = config;
    }

    public void checkConnection() {
        Session session = null;
        try {
            JSch jsch = new JSch();
            jsch.setKnownHosts("~/.ssh/known_hosts");
            LOGGER.info("Check connection to ssh server, host = {}, port = {}, user = {}", config.getHost(),
                    config.getPort(), config.getUser());
            session = jsch.getSession(config.getUser(), config.getHost(), config.getPort());
            session.setPassword(config.getPassword());

            UserInfo ui = new MyUserInfo();
            session.setUserInfo(ui);
            // connect throws when authentication fails or when MyUserInfo rejects an unknown host
            // key; the catch below turns that into the configuration error.
            session.connect();
            if (session.isConnected() != true) {
                throw new RuntimeException("Could not connect to ssh server. Please check configuration.");
            }
        } catch (Exception e) {
            LOGGER.error(e.getMessage());
            throw new RuntimeException("Could not connect to ssh server. Please check configuration.", e);
        } finally {
            // The session is closed even on success, because this method only tests that a
            // connection can be made.
            if (session != null)
                session.disconnect();
        }
    }

    public void exec(RunCommand command) {
        // A single command is wrapped in a one-element list so it follows the same path as a
        // batch.
        exec(Lists.newArrayList(command));
    }

    public void exec(List<RunCommand> commands) {
        ChannelExec exec = null;
        Session session = null;
        try {

            JSch jsch = new JSch();
            jsch.setKnownHosts("~/.ssh/known_hosts");
            session = jsch.getSession(config.getUser(), config.getHost(), config.getPort());
            session.setPassword(config.getPassword());

            UserInfo ui = new MyUserInfo();
            session.setUserInfo(ui);
            session.connect();

            for (RunCommand runCmd : commands) {
                LOGGER.debug("Execute command: {} ", runCmd.getCommand());
                // Each command gets a fresh exec channel, so shell state such as the working
                // directory does not carry over from one command to the next; exported variables
                // reach every command only because they are prefixed to each one.
                exec = (ChannelExec) session.openChannel("exec");
                exec.setCommand(getCommandWithEnvVar(runCmd));
                // With no input stream set, the remote command receives no local input.
                exec.setInputStream(null);
                exec.connect();

                // stdout and stderr are drained on separate threads at the same time, and both are
                // joined before the exit status is read, so the command's output is complete when
                // its results are stored.
                StringStreamPumper inpPumper = new StringStreamPumper("inp", exec.getInputStream());
                StringStreamPumper errPumper = new StringStreamPumper("err", exec.getErrStream());
                inpPumper.start();
                errPumper.start();
                inpPumper.join();
                errPumper.join();

                runCmd.setReturnMsg(inpPumper.getText());
                runCmd.setReturnError(errPumper.getText());
                runCmd.setReturnCode(exec.getExitStatus());

                LOGGER.debug("Return message = {}", runCmd.getReturnMsg());
                LOGGER.debug("Return error = {}", runCmd.getReturnError());
                LOGGER.debug("Return code = {}", runCmd.getReturnCode());

                // Output on stderr is only logged; it does not fail the call, so callers must
                // check the return code themselves.
                if (!StringUtils.isBlank(runCmd.getReturnError())) {
                    LOGGER.error(runCmd.getReturnError());
                }
                
                exec.disconnect();
            }
        } catch (Exception e) {
            // Any failure, including one partway through a batch, is rethrown with no message but
            // with its cause kept. Commands that finished before the failure already hold their
            // results.
            RuntimeException re = new RuntimeException();
            LOGGER.error(e.getMessage());
            re.initCause(e);
            throw re;
        } finally {
            if (session != null)
                session.disconnect();
    	}
    }

    public void setEnvVariable(String name, String value) {
        envVars.put(name, value);
    }

    private String getEnvVarCmd() {
        StringBuilder sb = new StringBuilder();
        for (String key : envVars.keySet()) {
            // For example, with A set to 1 the prefix is export A="1" && and the command ls is
            // sent as export A="1" && ls.
            sb.append(String.format("export %s=\"%s\" && ", key, envVars.get(key)));
        }
        return sb.toString();
    }

    protected String getCommandWithEnvVar(RunCommand runCmd) {
        String result = "";
        // With no variables set, the command is sent unchanged.
        if (envVars.size() == 0) {
            result = runCmd.getCommand();
        } else {
            result = getEnvVarCmd() + runCmd.getCommand();
        }
        return result;
    }

    /**
     * Declines every interactive prompt, so authentication depends on the password set on the
     * session, and host keys must already be in known_hosts.
     */
    public static class MyUserInfo implements UserInfo {

        public String getPassword() {
            return "";
        }

        public boolean promptYesNo(String str) {
            // Refuses a host whose key is unknown or has changed: the key must be in known_hosts.
            return false;
        }

        public String getPassphrase() {
            return null;
        }

        public boolean promptPassphrase(String message) {
            return false;
        }

        public boolean promptPassword(String message) {
            return false;
        }

        public void showMessage(String message) {
        }

    }
}
