/*
 * Runs ItpaLibrary's VM power and snapshot keywords against a vcsim process that the class starts
 * once; the process reports its listening URL on standard output. The shared library logs in
 * during class setup, and the power tests act on the one VM, so each call finds whatever power
 * state the previous call left. Every keyword goes through run, which captures the keyword's
 * printout and echoes it so tests can assert on the text. fails instead expects some cause in the
 * thrown chain to be an ItpaNonFatalException whose message contains a given fragment.
 */
package com.norvoria.robot.itpa.keywords;

import static org.junit.Assert.*;

import com.norvoria.robot.itpa.ItpaLibrary;
import com.norvoria.robot.itpa.ItpaNonFatalException;
import java.io.*;
import java.net.ServerSocket;
import org.junit.*;

/** The Vm keywords against the vCenter stand-in (target/vcsim/vcsim, built by stubs/vcsim/build.sh). */
public class VmManagementTest {
    /**
     * VM is the machine the keywords address, and it is echoed in the expected messages, such as
     * "localhost already in power off state.". SNAP is handed to vcsim with -snapshot, and it is
     * the one name that revert succeeds with.
     */
    private static final String VM = "localhost", SNAP = "itpa-base";
    private static Process vcsim;
    private static String url;
    private static ItpaLibrary lib;

    @BeforeClass
    public static void startStandIn() throws IOException {
        // With port 0 the process picks a free port, so the URL has to be read from its output.
        // Its stderr is inherited, so the process's own errors show in the test log.
        vcsim = new ProcessBuilder("target/vcsim/vcsim", "-port", "0", "-snapshot", SNAP)
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(vcsim.getInputStream()));
        // Reads until the first line starting with "URL=". The loop also ends when the process
        // closes its output, which leaves url null for the assert below. Output after that line is
        // not read.
        for (String line; url == null && (line = out.readLine()) != null; ) {
            if (line.startsWith("URL=")) url = line.substring(4);
        }
        assertNotNull("the stand-in printed no URL", url);
        lib = new ItpaLibrary();
        // The shared lib logs in with the password the other tests treat as correct. Tests that
        // need a fresh or a refused login create their own ItpaLibrary.
        run(lib, "Vm Connect", url, "user", "pass");
    }

    @AfterClass
    public static void stopStandIn() throws InterruptedException {
        // vcsim stays null when start threw, so the guard keeps teardown from hiding that error.
        // waitFor makes sure the process has exited before the next class runs.
        if (vcsim != null) { vcsim.destroy(); vcsim.waitFor(); }
    }

    /** Runs a keyword and returns what it printed. */
    private static String run(ItpaLibrary l, String keyword, Object... args) {
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Keywords report by printing, so System.out is swapped for a buffer that autoflushes on
        // each println.
        System.setOut(new PrintStream(buf, true));
        try {
            l.runKeyword(keyword, args);
        } finally {
            // Restoring in finally means a keyword that throws never leaves System.out redirected.
            System.setOut(old);
        }
        // Reached only when the keyword returned, so the text of a failing keyword is not echoed
        // to the log.
        old.print(buf);
        return buf.toString();
    }

    private static String run(String keyword, Object... args) {
        return run(lib, keyword, args);
    }

    private static void fails(String message, ItpaLibrary l, String keyword, Object... args) {
        try {
            run(l, keyword, args);
        } catch (RuntimeException e) {
            Throwable t = e;
            while (!(t instanceof ItpaNonFatalException) && t.getCause() != null) t = t.getCause();
            assertTrue(e.toString(), t instanceof ItpaNonFatalException);
            assertTrue(t.getMessage(), t.getMessage().contains(message));
            return;
        }
        // Reached only when no RuntimeException came out; checked exceptions and Errors would
        // propagate unchanged.
        fail(keyword + " passed");
    }

    @Test
    public void connectsAndRefusedUrlFails() throws IOException {
        fails("InvalidLogin", new ItpaLibrary(), "Vm Connect", url, "user", "not-the-password");
        assertTrue(run(new ItpaLibrary(), "Vm Connect", url, "user", "pass").contains("Vmware Connection OK"));
        int closed;
        // The socket is bound to a free port and closed again, so connecting to that port is
        // expected to give "Connection refused".
        try (ServerSocket s = new ServerSocket(0)) { closed = s.getLocalPort(); }
        fails("Connection refused", new ItpaLibrary(), "Vm Connect",
                "http://127.0.0.1:" + closed + "/sdk", "user", "pass");
    }

    @Test
    public void powersOffAndOnAndPassesWhenAlreadyThere() {
        // Brings the VM to a known on state first, without checking the output, since it may
        // already be on.
        run("Vm Power On", VM);
        assertFalse(run("Vm Power Off", VM).contains("already"));
        assertTrue(run("Vm Power Off", VM).contains("localhost already in power off state."));
        assertTrue(run("Vm Power On", VM).contains("localhost SUCCESS booting up."));
        assertTrue(run("Vm Power On", VM).contains("localhost already in power on state."));
    }

    @Test
    public void revertsAndUnknownSnapshotFails() {
        assertTrue(run("Vm Revert", VM, SNAP).contains("Snapshot revert OK"));
        fails("Snapshot revert FAILED", lib, "Vm Revert", VM, "no-such-snapshot");
    }

    @Test
    public void emptyOrUnknownVmFails() {
        fails("Vmware machine is missing or invalid", lib, "Vm Power On", "");
        fails("Vmware machine is missing or invalid", lib, "Vm Power Off", "");
        fails("Machine power on FAILED", lib, "Vm Power On", "no-such-vm");
        fails("Machine power off FAILED", lib, "Vm Power Off", "no-such-vm");
    }
}
