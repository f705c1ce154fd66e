/*
 * Drives the action keywords against one AeStandIn engine for the whole class, through
 * AeStandInRule, reconnecting as admin and clearing the captured log before each test. A test
 * calls Action Create, then optional setters or Deployment Config, then Action Execute, and checks
 * task status, report and variables. Some tests then reach past the library with
 * BridgeConnectorImpl to see what the engine itself holds. The rule keeps one library for the
 * class, so the current action carries from one keyword call to the next within a test.
 */
package com.norvoria.robot.itpa.ae;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThat;

import com.norvoria.sara.ae.bridge.BridgeException;
import com.norvoria.sara.ae.bridge.impl.BridgeConnectorImpl;
import com.norvoria.sara.ae.bridge.impl.ConnectInfoImpl;
import com.uc4.communication.requests.DeactivateTask;
import com.uc4.communication.requests.TaskStatistics;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;

/**
 * The action keywords: self-wrapped, wrapped in application and component workflows, and
 * stand-alone runs on the AE stand-in, with rollback and deactivation.
 */
public class ActionExecuteTest
{
    /**
     * As a ClassRule, the engine starts once before the first test and stops after the last, so
     * its state lasts across every test in the class.
     */
    @ClassRule
    public static final AeStandInRule AE = new AeStandInRule();

    private static final String DESCRIPTOR = "examples/deployment-descriptor.xml";

    @Before
    public void connect()
    {
        AE.connect("admin");
        // Clearing after connecting keeps the connect keyword's own output out of what logged and
        // AE.log then inspect.
        AE.log.reset();
    }

    /**
     * Returns capture group 1 of the first match in the log so far, or null when nothing matches.
     * For example, "RunId = (\\d+)" against a log holding "RunId = 42" gives "42".
     */
    private String logged(final String regex)
    {
        Matcher m = Pattern.compile(regex).matcher(AE.log.toString());
        return m.find() ? m.group(1) : null;
    }

    /**
     * A separate bridge used only to query the engine directly, apart from the library's own
     * connection.
     */
    private BridgeConnectorImpl bridge = new BridgeConnectorImpl();

    private ConnectInfoImpl info()
    {
        // Uses the same login string and password as AeStandInRule.connect, with the port the
        // engine chose at start.
        return new ConnectInfoImpl("100/ADMIN/QA", "admin", "E", "localhost", AE.engine.getPort(), 0, 0);
    }

    private void deploymentConfig()
    {
        // Deployment Config takes five arguments; the wrapped-workflow test shows that four are
        // rejected.
        AE.run("Deployment Config", "http://localhost/callback?id=$1", "cbuser", "cbpass", "WIN01", "LOGIN.WIN");
    }

    @Test
    public void selfWrappedRunGivesStatusReportAndVariablesAndCleansUp() throws Exception
    {
        AE.run("Action Create", "JOB.GREET");
        AE.run("Action Set", "&NAME#", "Robot");
        AE.run("Add Variable", "TARGET", "the tests");
        AE.run("Action Set Timeout", 30);
        AE.run("Action Set Auto Deactivate", true);
        AE.run("Action Set Auto CleanUp", true);
        AE.run("Action Execute");
        assertEquals("ENDED_OK - ended normally", AE.run("Action Get Task Status"));
        assertEquals("Hello, Robot!\nTarget: the tests\n", AE.run("Action Get Report"));
        assertEquals("Robot", AE.run("Action Get Variable", "&NAME#"));
        assertEquals("0", AE.run("Action Get Variable", "RETURN_CODE"));
        // The executed object's name is taken from the "Execute action" log line. With Auto
        // CleanUp on, the test expects openObject to find nothing under that name.
        assertNull(bridge.openObject(info(), logged("Execute action (\\S+)"), true));
    }

    @Test
    public void selfWrappedRunsThatFail()
    {
        // A missing object fails Action Execute and also logs the same text at WARN level.
        AE.run("Action Create", "JOB.NOPE");
        assertThat(AE.failure("Action Execute"), containsString("Action JOB.NOPE is missing or invalid"));
        assertThat(AE.log.toString(), containsString("*WARN* Action JOB.NOPE is missing or invalid"));

        AE.run("Action Create", "JOB.FAIL");
        AE.run("Action Execute");
        assertEquals("ENDED_NOT_OK - aborted", AE.run("Action Get Task Status"));

        // With a 4-second timeout, the test expects JOB.WAIT to end canceled and a CancelTask
        // request to be logged. The timeout therefore sends a cancel instead of only ending the
        // wait.
        AE.run("Action Create", "JOB.WAIT");
        AE.run("Action Set Timeout", 4);
        AE.run("Action Execute");
        assertEquals("ENDED_CANCEL - manually canceled", AE.run("Action Get Task Status"));
        assertThat(AE.log.toString(), containsString("Send CancelTask Request."));
    }

    @Test
    public void wrappedInApplicationAndComponentWorkflows() throws Exception
    {
        // Here the descriptor text is passed inline, while the guards and seed tests pass a file
        // path through Action Create With File.
        AE.run("Action Create", "JOB.GREET", new String(Files.readAllBytes(Paths.get(DESCRIPTOR)), "UTF-8"));
        // Only four arguments are given, so this call fails before the valid five-argument call on
        // the next line.
        assertThat(AE.failure("Deployment Config", "a", "b", "c", "d"), containsString("expect 5 but got4"));
        deploymentConfig();
        // The report shows NAME as Custom and TARGET as the callback URL, so both the custom
        // variable and the deployment config reach the wrapped run.
        AE.run("Add Custom Variable", "NAME", "Custom");
        AE.run("Action Execute");
        assertEquals("ENDED_OK - ended normally", AE.run("Action Get Task Status"));
        assertEquals("Hello, Custom!\nTarget: http://localhost/callback?id=$1\n", AE.run("Action Get Report"));
        assertEquals("WIN01", AE.run("Action Get Variable", "&AGENT#"));
        assertEquals("DUMMY_APPLICATION", AE.run("Action Get Variable", "&APPLICATION#"));
    }

    @Test
    public void standAloneTakesNamesFromTheWorkflowsDeployment() throws Exception
    {
        String descriptor = new String(Files.readAllBytes(Paths.get(DESCRIPTOR)), "UTF-8");
        // The third argument, false, gives the stand-alone run. Application and component names
        // then come from the descriptor's deployment (DEMO_APP, WEB_COMPONENT), not
        // DUMMY_APPLICATION as in the wrapped test.
        AE.run("Action Create", "AF.DEMO", descriptor, false);
        deploymentConfig();
        AE.run("Action Execute");
        assertEquals("Hello, World!\nTarget: http://localhost/callback?id=$1\n", AE.run("Action Get Report"));
        assertEquals("DEMO_APP", AE.run("Action Get Variable", "&APPLICATION#"));
        assertEquals("WEB_COMPONENT", AE.run("Action Get Variable", "&COMPONENT#"));
    }

    @Test
    public void rollbackAndDeactivate() throws Exception
    {
        AE.run("Action Create", "JOB.GREET");
        AE.run("Action Execute");
        // The test expects a freshly created action to have auto deactivate on, so rollback only
        // logs a refusal. The second run turns it off first.
        AE.run("Action Rollback");
        assertThat(AE.log.toString(), containsString("Could not rollback an action which has autoDeactivate enabled"));

        AE.log.reset();
        AE.run("Action Create", "JOB.GREET");
        AE.run("Action Set Auto Deactivate", false);
        AE.run("Action Execute");
        // The run id is read from the log; TaskStatistics then asks the engine for that run's
        // status directly.
        int runId = Integer.parseInt(logged("RunId = (\\d+)"));
        AE.run("Action Rollback");
        TaskStatistics statistics = new TaskStatistics(runId);
        bridge.sendRequest(info(), statistics);
        assertEquals("ENDED_ROLLBACKED - rolled back", statistics.iterator().next().getStatusText());

        AE.run("Action Deactivate");
        try
        {
            // A second deactivation through the bridge must throw "is deactivated", which shows
            // that Action Deactivate already did it.
            bridge.sendRequest(info(), new DeactivateTask(runId, true), false);
            throw new AssertionError("deactivated twice");
        }
        catch (BridgeException e)
        {
            assertThat(e.getMessage(), containsString("is deactivated"));
        }
        // This action is created but never executed, and Action Deactivate only logs a WARN about
        // the run id instead of failing.
        AE.run("Action Create", "JOB.GREET");
        AE.run("Action Deactivate");
        assertThat(AE.log.toString(), containsString("*WARN* RunId is invalid."));
    }

    @Test
    public void guards()
    {
        // A new library has no connection and no action, so each keyword hits the guard for the
        // step it lacks, first connect, then create.
        AE.library = new com.norvoria.robot.itpa.ItpaLibrary();
        assertThat(AE.failure("Action Execute"), containsString("'Action Connect' before using"));
        AE.connect("admin");
        assertThat(AE.failure("Action Get Report"), containsString("'Action Create' before using"));
        assertThat(AE.failure("Action Create With File", "JOB.GREET", "examples/missing.xml"),
                containsString("Could not read examples/missing.xml"));
    }

    @Test
    public void applicationWorkflowsNeedTheBondPackageAndTemplates() throws Throwable
    {
        // Each pass removes one required row from the seed by renaming its first column to OTHER.
        // It starts a separate engine on that copy and expects Action Execute to name what is
        // missing.
        String seed = new String(Files.readAllBytes(Paths.get("stubs/ae-standin/seed.xml")), "UTF-8");
        String[][] cuts = { { "<row><col>PCK.AUTOMIC_BOND</col>", "PCK.AUTOMIC_BOND hasn't been installed" },
                { "<row><col>_FLOWS.COMPONENT_FLOW</col>", "Missing Application or Component Workflow template" } };
        for (String[] cut : cuts)
        {
            File file = File.createTempFile("seed", ".xml");
            file.deleteOnExit();
            Files.write(file.toPath(), seed.replace(cut[0], "<row><col>OTHER</col>").getBytes("UTF-8"));
            AeStandInRule other = new AeStandInRule(file);
            // before and after are called by hand because this rule is a local variable, not a
            // JUnit rule. The finally block stops that engine even when an assertion fails.
            other.before();
            try
            {
                other.connect("admin");
                other.run("Action Create With File", "JOB.GREET", DESCRIPTOR);
                assertThat(other.failure("Action Execute"), containsString(cut[1]));
            }
            finally
            {
                other.after();
            }
        }
    }
}
