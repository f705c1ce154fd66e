package com.norvoria.sara.ae.config;

import java.util.LinkedHashMap;

/**
 * Contains the information provided by the AE Bridge configuration file
 * (UC4Config).
 */
public class AeConfiguration {
    // Constants.
    public static final int DEFAULT_TRACELEVEL = 0;
    /**
     * The parser never sets the timeout, so parsed configurations keep 0.
     */
    public static final int DEFAULT_TIMEOUT = 0;

    // Properties.
    private LinkedHashMap<String, AeSystemDescription> systems = new LinkedHashMap<String, AeSystemDescription>();
    private int traceLevel = AeConfiguration.DEFAULT_TRACELEVEL;
    private int timeout = AeConfiguration.DEFAULT_TIMEOUT;

    /**
     * Default constructor.
     */
    public AeConfiguration() {

    }

    /**
     * 
     * @return A LinkedHashMap of Systems.
     */
    public LinkedHashMap<String, AeSystemDescription> getSystems() {
        return systems;
    }

    /**
     * 
     * @param systems
     *        A LinkedHashMap of Systems.
     */
    public void setSystems(LinkedHashMap<String, AeSystemDescription> systems) {
        // A null map is ignored and the previous systems stay.
        if (systems == null) {
            return;
        }
        this.systems = systems;
    }

    /**
     * 
     * @return The timeout value to use.
     */
    public int getTimeout() {
        return timeout;
    }

    /**
     * 
     * @param timeout
     *        The timeout value to use.
     */
    public void setTimeout(int timeout) {
        // Negative values are ignored and the previous timeout stays. For example, -5 leaves 0.
        if (timeout < 0) {
            return;
        }
        this.timeout = timeout;
    }

    /**
     * 
     * @return The default trace level.
     */
    public int getTraceLevel() {
        return traceLevel;
    }

    /**
     * 
     * @param traceLevel
     *        The default trace level.
     */
    public void setTraceLevel(int traceLevel) {
        // Negative levels are ignored and the previous level stays.
        if (traceLevel < 0) {
            return;
        }
        this.traceLevel = traceLevel;
    }
}
