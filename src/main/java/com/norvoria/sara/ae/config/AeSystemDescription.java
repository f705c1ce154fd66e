package com.norvoria.sara.ae.config;

import java.util.ArrayList;
import java.util.Random;

/**
 * Contain information about a system.
 */
public class AeSystemDescription {
    // Properties.
    private String name;
    private String system;
    private ArrayList<AeConnectionDescription> connections;

    /**
     * Creates a system description without connections.
     */
    public AeSystemDescription(String name, String system) {
        this.name = name;
        this.system = system;
        this.connections = new ArrayList<AeConnectionDescription>();
    }

    /**
     * 
     * @return The name of the system.
     */
    public String getName() {
        return name;
    }

    /**
     * 
     * @param name
     *        The name of the system.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * 
     * @return The identifier of the system.
     */
    public String getSystem() {
        return system;
    }

    /**
     * 
     * @param system
     *        The identifier of the system.
     */
    public void setSystem(String system) {
        this.system = system;
    }

    /**
     * 
     * @return A randomly selected connection. Null when no connection can be used.
     */
    public AeConnectionDescription getRandomConnection() {
        // Returns null for an empty list. Otherwise each connection has the same chance, e.g. 1/3
        // with three entries.
        int len = connections.size();
        if (len == 0) {
            return null;
        }
        Random randomGenerator = new Random();        
        return connections.get(randomGenerator.nextInt(len));
    }

    /**
     * 
     * @return The list of connections.
     */
    public ArrayList<AeConnectionDescription> getConnections() {
        // Returns the live list. The parser adds connections through it.
        return connections;
    }

    @Override
    public String toString() {
        return name + " (" + system + ")";
    }
}
