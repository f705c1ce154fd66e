// Stand-in for the host that carries the package tool: an SSH server for the APM keywords' tests and example.
package com.norvoria.standin.ssh;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.PublicKey;
import java.util.concurrent.CountDownLatch;

import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.server.Environment;
import org.apache.sshd.server.ExitCallback;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.command.Command;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;

/**
 * Password login for one user; each exec request runs as {@code /bin/sh -c <command>} on this machine,
 * giving back its standard output, standard error and exit code. The host key lives in memory; a
 * client knows it from the line that {@link #knownHostsLine} gives for its known_hosts file.
 */
public class SshStandIn
{
    public static SshServer start(final int port, final String user, final String password) throws IOException
    {
        SshServer server = SshServer.setUpDefaultServer();
        server.setHost("127.0.0.1");
        server.setPort(port);
        server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        server.setPasswordAuthenticator((u, p, session) -> user.equals(u) && password.equals(p));
        server.setCommandFactory((channel, command) -> new ShCommand(command));
        server.start();
        return server;
    }

    /** The line of an OpenSSH known_hosts file that names this server and its host key. */
    public static String knownHostsLine(final SshServer server) throws Exception
    {
        PublicKey key = server.getKeyPairProvider().loadKeys(null).iterator().next().getPublic();
        return "[127.0.0.1]:" + server.getPort() + " " + PublicKeyEntry.toString(key);
    }

    public static void main(final String[] args) throws Exception
    {
        if (args.length != 3)
        {
            System.err.println("usage: SshStandIn PORT USER PASSWORD");
            System.exit(2);
        }
        SshServer server = start(Integer.parseInt(args[0]), args[1], args[2]);
        System.out.println("SSH stand-in listening on port " + server.getPort());
        System.out.println("known_hosts: " + knownHostsLine(server));
        new CountDownLatch(1).await();
    }

    /** Runs one command with /bin/sh -c on its own thread. */
    static class ShCommand implements Command, Runnable
    {
        private final String command;
        private OutputStream out;
        private OutputStream err;
        private ExitCallback exit;
        private Process      process;

        ShCommand(final String command)
        {
            this.command = command;
        }

        @Override
        public void setInputStream(final InputStream in)
        {
        }

        @Override
        public void setOutputStream(final OutputStream out)
        {
            this.out = out;
        }

        @Override
        public void setErrorStream(final OutputStream err)
        {
            this.err = err;
        }

        @Override
        public void setExitCallback(final ExitCallback exit)
        {
            this.exit = exit;
        }

        @Override
        public void start(final ChannelSession channel, final Environment env)
        {
            new Thread(this, "sh -c").start();
        }

        @Override
        public void run()
        {
            int code = 127;
            try
            {
                process = new ProcessBuilder("/bin/sh", "-c", command).start();
                process.getOutputStream().close();
                Thread errPump = new Thread(() -> copy(process.getErrorStream(), err));
                errPump.start();
                copy(process.getInputStream(), out);
                errPump.join();
                code = process.waitFor();
            }
            catch (Exception e)
            {
                try
                {
                    err.write((e + "\n").getBytes("UTF-8"));
                    err.flush();
                }
                catch (IOException ignored)
                {
                }
            }
            exit.onExit(code);
        }

        private static void copy(final InputStream from, final OutputStream to)
        {
            byte[] buffer = new byte[8192];
            try
            {
                int n;
                while ((n = from.read(buffer)) != -1)
                {
                    to.write(buffer, 0, n);
                    to.flush();
                }
            }
            catch (IOException ignored)
            {
            }
        }

        @Override
        public void destroy(final ChannelSession channel)
        {
            if (process != null)
            {
                process.destroy();
            }
        }
    }
}
