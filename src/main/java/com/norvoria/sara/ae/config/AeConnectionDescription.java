package com.norvoria.sara.ae.config;

/**
 * One CP of a system: its address and port.
 */
public class AeConnectionDescription {
    private String ip;
    private int port;

    public AeConnectionDescription(String ip, int port) {
        this.ip = ip;
        this.port = port;
    }

    /**
     * 
     * @return The address of the CP.
     */
    public String getIp() {
        return ip;
    }

    /**
     * 
     * @return The port of the CP.
     */
    public int getPort() {
        return port;
    }
}
