/*
 * Runs Apm Connect and Apm Run against an SSH server started once for the class, using a copied
 * apm script in a temporary folder. Class setup points user.home at that folder and writes a
 * known_hosts line for the server, so its key is known only under 127.0.0.1. Class teardown
 * restores user.home and deletes the files. Each test captures stdout and stderr into one buffer,
 * checks the code that Apm Run returns and the logged text, then echoes the buffer to the real
 * stdout.
 */
package com.norvoria.robot.itpa.keywords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.norvoria.robot.itpa.ItpaLibrary;
import com.norvoria.standin.ssh.SshStandIn;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.apache.sshd.server.SshServer;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class ApmCommandTest
{
    private static SshServer server;
    private static String    port;
    private static File      folder;
    private static String    home;

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private PrintStream                 stdout;
    private PrintStream                 stderr;

    @BeforeClass
    public static void startStandIn() throws Exception
    {
        // SshConnector logs a command's output at debug level (slf4j-simple); its logger is made on first use.
        System.setProperty("org.slf4j.simpleLogger.log.com.norvoria.robot.itpa.ssh.SshConnector", "debug");
        // A free port is found by opening and closing a ServerSocket. It is kept as a String
        // because the keywords take the port as text.
        try (ServerSocket socket = new ServerSocket(0))
        {
            port = String.valueOf(socket.getLocalPort());
        }
        server = SshStandIn.start(Integer.parseInt(port), "apm", "secret");
        folder = Files.createTempDirectory("apm").toFile();
        // SshConnector checks the host key against ~/.ssh/known_hosts; home is a folder of the test's.
        home = System.getProperty("user.home");
        // The old user.home is saved first so that stopStandIn can restore it.
        System.setProperty("user.home", folder.getAbsolutePath());
        new File(folder, ".ssh").mkdir();
        Files.write(Paths.get(folder.getAbsolutePath(), ".ssh", "known_hosts"),
                (SshStandIn.knownHostsLine(server) + "\n").getBytes("UTF-8"));
        File apm = new File(folder, "apm");
        Files.copy(Paths.get("stubs", "apm"), apm.toPath());
        // The copy is made executable so that the commands Apm Run sends can start it.
        apm.setExecutable(true);
    }

    @AfterClass
    public static void stopStandIn() throws Exception
    {
        server.stop(true);
        System.setProperty("user.home", home);
        // The .ssh folder is emptied first, so the second loop can delete it as an empty
        // directory. folder.delete then succeeds, since File.delete fails on a non-empty
        // directory.
        for (File file : new File(folder, ".ssh").listFiles())
        {
            file.delete();
        }
        for (File file : folder.listFiles())
        {
            file.delete();
        }
        folder.delete();
    }

    @Before
    public void captureOutput()
    {
        stdout = System.out;
        stderr = System.err;
        // stderr shares the buffer because slf4j-simple writes to System.err, where SshConnector's
        // debug output appears.
        PrintStream capture = new PrintStream(out, true);
        System.setOut(capture);
        System.setErr(capture);
    }

    @After
    public void restoreOutput()
    {
        System.setOut(stdout);
        System.setErr(stderr);
        // After restoring, the captured text is printed to the real stdout, so it still shows in
        // the build output.
        stdout.print(out);
    }

    private static ItpaLibrary connect(final String path, final String password)
    {
        ItpaLibrary library = new ItpaLibrary();
        // Apm Connect takes, in order, the host, port, user, password and the folder holding apm.
        library.runKeyword("Apm Connect", new Object[] {"127.0.0.1", port, "apm", password, path});
        return library;
    }

    private static Object apmRun(final ItpaLibrary library, final String command)
    {
        return library.runKeyword("Apm Run", new Object[] {command});
    }

    @Test
    public void installedPackageIsListed()
    {
        ItpaLibrary library = connect(folder.getAbsolutePath(), "secret");
        // install returns 0. The buffer is reset so the check on list's output cannot match text
        // from the install.
        assertEquals(0, apmRun(library, "install pkg.a"));
        out.reset();
        assertEquals(0, apmRun(library, "list"));
        assertTrue(out.toString().contains("pkg.a"));
    }

    @Test
    public void removingMissingPackageReturnsOneAndLogsError()
    {
        ItpaLibrary library = connect(folder.getAbsolutePath(), "secret");
        // Removing a package that is not installed returns exit code 1, and the script's error
        // text reaches the captured log.
        assertEquals(1, apmRun(library, "remove pkg.x"));
        assertTrue(out.toString().contains("pkg.x is not installed"));
    }

    @Test
    public void missingPathReturnsShellCode()
    {
        ItpaLibrary library = connect(new File(folder, "missing").getAbsolutePath(), "secret");
        // With a folder that does not exist, the keyword returns the shell's non-zero code instead
        // of throwing.
        assertNotEquals(0, apmRun(library, "list"));
    }

    @Test
    public void wrongPasswordFails()
    {
        ItpaLibrary library = connect(folder.getAbsolutePath(), "wrong");
        // Apm Connect accepts a wrong password; the failure comes at the first Apm Run, with an
        // authentication message in the log.
        assertThrows(RuntimeException.class, () -> apmRun(library, "list"));
        assertTrue(out.toString().contains("Auth"));
    }

    @Test
    public void hostWithUnknownKeyIsRefused()
    {
        // known_hosts names the stand-in as 127.0.0.1, so under the name localhost its key is unknown.
        ItpaLibrary library = new ItpaLibrary();
        library.runKeyword("Apm Connect", new Object[] {"localhost", port, "apm", "secret", folder.getAbsolutePath()});
        assertThrows(RuntimeException.class, () -> apmRun(library, "list"));
        assertTrue(out.toString().contains("reject HostKey: [localhost]"));
    }

    @Test
    public void nonNumericPortFailsAtOnce()
    {
        ItpaLibrary library = new ItpaLibrary();
        // Unlike a wrong password, a non-numeric port fails Apm Connect itself, and the exception
        // text includes the bad value.
        RuntimeException e = assertThrows(RuntimeException.class, () -> library.runKeyword("Apm Connect",
                new Object[] {"127.0.0.1", "twenty-two", "apm", "secret", folder.getAbsolutePath()}));
        assertTrue(String.valueOf(e), String.valueOf(e).contains("twenty-two"));
    }
}
