package com.norvoria.robot.itpa.ae;

import com.norvoria.robot.itpa.ItpaLibrary;
import com.norvoria.standin.ae.AeStandIn;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.rules.ExternalResource;

/**
 * Starts the AE stand-in on a free port for a test class, and runs keywords through the library
 * class as Robot Framework does, keeping what they log.
 */
public class AeStandInRule extends ExternalResource
{
    public AeStandIn engine;
    public ItpaLibrary library;
    public final ByteArrayOutputStream log = new ByteArrayOutputStream();
    private final File seed;

    public AeStandInRule(final File seed)
    {
        this.seed = seed;
    }

    public AeStandInRule()
    {
        this(new File("stubs/ae-standin/seed.xml"));
    }

    @Override
    protected void before() throws Throwable
    {
        engine = AeStandIn.start(0, seed);
        library = new ItpaLibrary();
    }

    @Override
    protected void after()
    {
        try
        {
            engine.stop();
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
    }

    public Object run(final String keyword, final Object... args)
    {
        PrintStream out = System.out;
        System.setOut(new PrintStream(log, true));
        try
        {
            return library.runKeyword(keyword, args);
        }
        finally
        {
            System.setOut(out);
        }
    }

    public void connect(final String password)
    {
        run("Action Connect", "localhost", String.valueOf(engine.getPort()), "100/ADMIN/QA", password, "ITPA/TEST");
    }

    /** The message of the failure that the keyword ends with. */
    public String failure(final String keyword, final Object... args)
    {
        try
        {
            run(keyword, args);
        }
        catch (RuntimeException e)
        {
            return String.valueOf(e.getMessage());
        }
        throw new AssertionError(keyword + " did not fail");
    }
}
