/*
 * Runs keywords through ItpaLibrary.runKeyword as Robot Framework would. Standard output is
 * captured into one buffer per test instance so that log lines can be checked. One test queries a
 * local HTTP server; the other runs App.main and checks its banner.
 */
package com.norvoria.robot.itpa;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThat;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.junit.Test;

/**
 * The library as Robot Framework loads it: Http Get Status, and App's banner.
 */
public class LibraryTest
{
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    private Object run(final String keyword, final Object... args)
    {
        PrintStream stdout = System.out;
        // Output is redirected only while the keyword runs and is restored in finally, so a
        // failing keyword never leaves System.out pointing at the buffer.
        System.setOut(new PrintStream(out, true));
        try
        {
            return new ItpaLibrary().runKeyword(keyword, args);
        }
        finally
        {
            System.setOut(stdout);
        }
    }

    @Test
    public void httpGetStatus() throws Exception
    {
        // Port 0 lets the system pick a free loopback port. The handler answers 200 for /page and
        // 404 for any other path, with no body.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/page") ? 200 : 404, -1);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try
        {
            assertEquals(200, run("Http Get Status", base + "/page"));
            assertEquals(404, run("Http Get Status", base + "/missing"));
        }
        finally
        {
            server.stop(0);
        }
        // Opening and closing a ServerSocket gives a port with no listener, so the third call is
        // refused. The keyword is expected to return -1 and log a WARN line instead of throwing.
        int closed;
        try (ServerSocket socket = new ServerSocket(0))
        {
            closed = socket.getLocalPort();
        }
        assertEquals(-1, run("Http Get Status", "http://127.0.0.1:" + closed + "/page"));
        assertThat(out.toString(), containsString("*WARN* Connection refused"));
    }

    @Test
    public void appPrintsItsBanner()
    {
        PrintStream stdout = System.out;
        System.setOut(new PrintStream(out, true));
        try
        {
            App.main(new String[0]);
        }
        finally
        {
            System.setOut(stdout);
        }
        assertEquals("ITPA ROBOT FRAMEWORK KEYWORDS", out.toString().trim());
    }
}
