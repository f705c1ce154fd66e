package com.norvoria.robot.itpa.ssh;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads a stream to its end on its own thread; getText() gives what was read, as UTF-8 text.
 */
public class StringStreamPumper extends Thread
{
    private final InputStream in;
    private volatile String   text = "";

    public StringStreamPumper(final String name, final InputStream in)
    {
        super(name);
        this.in = in;
    }

    @Override
    public void run()
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try
        {
            int n;
            while ((n = in.read(buffer)) != -1)
            {
                bytes.write(buffer, 0, n);
            }
        }
        catch (IOException e)
        {
            // Keep what was read before the stream broke.
        }
        text = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    public String getText()
    {
        return text;
    }
}
