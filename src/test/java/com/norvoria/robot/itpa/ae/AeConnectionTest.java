/*
 * Checks the connection, VARA, agent and workflow-link keywords against one AeStandIn engine for
 * the class. Most checks go through AeStandInRule; some call BridgeConnectorImpl and
 * AeObjectManager directly. There is no @Before, so each test connects as it needs, and some
 * replace AE.library to start from an unconnected library. Engine changes such as disconnecting or
 * deleting agents stay for later tests. The test that flips an agent to active sets it back in
 * finally.
 */
package com.norvoria.robot.itpa.ae;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;
import static org.hamcrest.CoreMatchers.containsString;

import com.norvoria.sara.ae.bridge.BridgeException;
import com.norvoria.sara.ae.bridge.ConnectInfo;
import com.norvoria.sara.ae.bridge.impl.BridgeConnectorImpl;
import com.norvoria.sara.ae.bridge.impl.ConnectInfoImpl;
import com.norvoria.standin.ae.AeStandIn;
import com.uc4.api.objects.JobPlan;
import com.uc4.api.objects.UC4Object;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.Arrays;

import org.junit.ClassRule;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The connection, VARA, agent and workflow-link keywords against the AE stand-in.
 */
public class AeConnectionTest
{
    @ClassRule
    public static final AeStandInRule AE = new AeStandInRule();

    /**
     * The login values match AeStandInRule.connect; only the password varies, so right and wrong
     * ones can be tried.
     */
    private ConnectInfoImpl info(final String password)
    {
        return new ConnectInfoImpl("100/ADMIN/QA", password, "E", "localhost", AE.engine.getPort(), 0, 0);
    }

    @Test
    public void connectFailsOnFirstRequestWithEngineOrIoMessage() throws Exception
    {
        // The test expects Action Connect with a wrong password not to fail by itself; the refusal
        // comes on the first request, Vara Open.
        AE.connect("wrong");
        assertThat(AE.failure("Vara Open", "VARA.HOSTS"), containsString("Login refused for 100/ADMIN/QA"));
        // A port taken from a ServerSocket that is then closed has no listener, so the next
        // request fails with Connection refused.
        int closed;
        try (ServerSocket s = new ServerSocket(0))
        {
            closed = s.getLocalPort();
        }
        AE.run("Action Connect", "localhost", String.valueOf(closed), "100/ADMIN/QA", "admin", "ITPA/TEST");
        assertThat(AE.failure("Vara Open", "VARA.HOSTS"), containsString("Connection refused"));
        // A non-numeric port fails Action Connect at once, with "For input string", the wording
        // Integer.parseInt uses for a bad number.
        assertThat(AE.failure("Action Connect", "localhost", "cp", "100/ADMIN/QA", "admin", "ITPA/TEST"),
                containsString("For input string"));
    }

    @Test
    public void checkCredential()
    {
        BridgeConnectorImpl bridge = new BridgeConnectorImpl();
        assertTrue(bridge.checkCredential(info("admin")));
        assertFalse(bridge.checkCredential(info("wrong")));
        // Each test that makes its own bridge calls shutDown on it when done.
        bridge.shutDown();
    }

    @Test
    public void varaKeywords()
    {
        // With a fresh library, Get Row Count hits the connect guard before any VARA is open.
        AE.library = new com.norvoria.robot.itpa.ItpaLibrary();
        assertThat(AE.failure("Get Row Count"), containsString("'Action Connect' before using"));
        AE.connect("admin");
        assertThat(AE.failure("Vara Find Row By Key", "WEB"), containsString("'Vara Open' before using"));
        AE.run("Vara Open", "VARA.HOSTS");
        AE.run("Vara Exists");
        // The seeded VARA.HOSTS has three rows, DB, WEB and CACHE, each a key followed by two
        // values.
        assertEquals(3, AE.run("Get Row Count"));
        assertEquals(Arrays.asList("DB", "db01", "5432"), AE.run("Vara Find Row By Key", "DB"));
        assertEquals(Arrays.asList("DB", "db01", "5432"), AE.run("Get Row", "DB"));
        // With no column given, the value is matched in any column.
        assertEquals(Arrays.asList("WEB", "web01", "8080"), AE.run("Vara Find Row By Value", "8080"));
        // web01 stands in column 2 of WEB and column 3 of CACHE.
        assertEquals(Arrays.asList("CACHE", "cache01", "web01"), AE.run("Vara Find Row By Value", "web01", "3"));
        // Column 1 is the key column, and 8080 is not a key, so nothing is found.
        assertNull(AE.run("Vara Find Row By Value", "8080", "1"));
        // The regex matches 5432 in DB. Limited to column 1, "db" finds nothing, since the keys
        // there are upper case.
        assertEquals(Arrays.asList("DB", "db01", "5432"), AE.run("Vara Find Row By Value Regex", "^54"));
        assertNull(AE.run("Vara Find Row By Value Regex", "db", "1"));
        // Vara Open does not fail on an unknown name; only Vara Exists reports it.
        AE.run("Vara Open", "NO.SUCH.VARA");
        assertEquals("Vara NO.SUCH.VARA does not exist", AE.failure("Vara Exists"));
    }

    @Test
    public void agentKeywords()
    {
        AE.connect("admin");
        // The getters below return the values of the agent that Agent Read last loaded.
        AE.run("Agent Read", "UNIX01");
        assertEquals("INACTIVE", AE.run("Agent Get Status"));
        assertEquals("127.0.0.2", AE.run("Agent Get Ip Address"));
        assertEquals("12.0.4", AE.run("Agent Get Version"));
        assertThat(AE.failure("Agent Read", "NOBODY"), containsString("Agent NOBODY doesn't exist"));

        // Both disconnects return true. UNIX01 already read as INACTIVE, so its disconnect only
        // logs that it was already disconnected.
        assertEquals(true, AE.run("Agent Disconnect", "WIN01"));
        AE.run("Agent Read", "WIN01");
        assertEquals("INACTIVE", AE.run("Agent Get Status"));
        AE.log.reset();
        assertEquals(true, AE.run("Agent Disconnect", "UNIX01"));
        assertThat(AE.log.toString(), containsString("\"UNIX01\" was already disconnected"));

        // After Agent Delete, reading OLD01 fails with the same message as a name that was never
        // seeded.
        assertEquals(true, AE.run("Agent Delete", "OLD01"));
        assertThat(AE.failure("Agent Read", "OLD01"), containsString("Agent OLD01 doesn't exist"));
    }

    @Test
    public void waitAgentActiveSeesTheAgentComeUp() throws Exception
    {
        // The stand-in's agent UNIX01 connects 300 ms into the wait.
        Field field = AeStandIn.class.getDeclaredField("state");
        field.setAccessible(true);
        Element unix01 = (Element) ((Document) field.get(AE.engine)).getElementsByTagName("agent").item(1);
        Thread connects = new Thread(() -> {
            try
            {
                Thread.sleep(300);
            }
            catch (InterruptedException e)
            {
                return;
            }
            // The attribute is changed while holding the engine's monitor.
            synchronized (AE.engine)
            {
                unix01.setAttribute("active", "1");
            }
        });
        connects.start();
        BridgeConnectorImpl bridge = new BridgeConnectorImpl();
        try
        {
            // waitAgentActive must return within the 5000 limit once UNIX01 turns active; the test
            // passes as long as no exception escapes.
            new AeObjectManager(bridge, info("admin")).waitAgentActive("UNIX01", 5000);
        }
        finally
        {
            // The join comes before the reset, so the thread cannot set active back to 1 after it
            // was put to 0. This leaves UNIX01 inactive for agentKeywords.
            connects.join();
            unix01.setAttribute("active", "0");
            bridge.shutDown();
        }
    }

    @Test
    public void openObjectPassesTheFullObjectFlag() throws Exception
    {
        // A one-element array lets the anonymous subclass record the flag, since inner classes can
        // capture only effectively final locals.
        final boolean[] full = new boolean[1];
        BridgeConnectorImpl bridge = new BridgeConnectorImpl()
        {
            @Override
            public UC4Object openObject(ConnectInfo connectInfo, String objName, boolean isFullObject)
                    throws BridgeException
            {
                full[0] = isFullObject;
                return super.openObject(connectInfo, objName, isFullObject);
            }
        };
        new AeObjectManager(bridge, info("admin")).openObject("VARA.HOSTS", true);
        bridge.shutDown();
        assertTrue(full[0]);
    }

    @Test
    public void workflowLink() throws Exception
    {
        AE.connect("admin");
        AE.run("Workflow Link", "WRAP.DEMO", "SUB.DEMO");
        BridgeConnectorImpl bridge = new BridgeConnectorImpl();
        JobPlan wrapper = (JobPlan) bridge.openObject(info("admin"), "WRAP.DEMO", true);
        bridge.shutDown();
        String xml = com.norvoria.robot.itpa.utils.CommonUtils.getStringFromDoc(wrapper.element().getOwnerDocument());
        // The wrapper gains SUB.DEMO as task 2, which depends on task 1 with ANY_OK, and END now
        // depends on task 2, so the link goes in before END.
        assertThat(xml, containsString("<task lnr=\"2\" name=\"SUB.DEMO\" type=\"JOBP\"><dep lnr=\"1\" state=\"ANY_OK\"/>"));
        assertThat(xml, containsString("name=\"END\" type=\"&lt;END&gt;\"><dep lnr=\"2\" state=\"ANY_OK\"/>"));
        // Each call must fail, for an unknown wrapper and then an unknown workflow; failure throws
        // AssertionError if the keyword succeeds.
        AE.failure("Workflow Link", "NO.SUCH.WRAPPER", "SUB.DEMO");
        AE.failure("Workflow Link", "WRAP.DEMO", "NO.SUCH.WORKFLOW");
    }
}
