/*
 * Holds a host, port, user and password, each set through its own setter. The class has no
 * constructor arguments, so every field starts unset, and no setter checks its value.
 */
package com.norvoria.robot.itpa.ssh;

/**
 * Where and as whom SshConnector logs in.
 */
public class SshConfiguration
{
    private String host;
    /**
     * Stays 0 until setPort is called.
     */
    private int    port;
    private String user;
    private String password;

    public String getHost()
    {
        return host;
    }

    public void setHost(final String host)
    {
        this.host = host;
    }

    public int getPort()
    {
        return port;
    }

    public void setPort(final int port)
    {
        this.port = port;
    }

    public String getUser()
    {
        return user;
    }

    public void setUser(final String user)
    {
        this.user = user;
    }

    public String getPassword()
    {
        return password;
    }

    public void setPassword(final String password)
    {
        this.password = password;
    }
}
