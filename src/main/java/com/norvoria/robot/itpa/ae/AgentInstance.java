/*
 * Holds one agent's name, IP address, version and status. The name is fixed by the constructor,
 * and the other three stay null until their setters fill them.
 */
package com.norvoria.robot.itpa.ae;

/**
 * The values of one agent, as Agent Read finds them.
 */
public class AgentInstance
{
    /**
     * Only the constructor sets this in this class. Being protected, it can still be changed from
     * subclasses and from the package.
     */
    protected String instanceName;
    protected String ipAddress;
    protected String version;
    protected String status;

    public AgentInstance(final String agentName)
    {
        this.instanceName = agentName;
    }

    public String getInstanceName()
    {
        return instanceName;
    }

    public String getIpAddress()
    {
        return ipAddress;
    }

    public void setIpAddress(final String ipAddress)
    {
        this.ipAddress = ipAddress;
    }

    public String getVersion()
    {
        return version;
    }

    public void setVersion(final String version)
    {
        this.version = version;
    }

    public String getStatus()
    {
        return status;
    }

    public void setStatus(final String status)
    {
        this.status = status;
    }
}
