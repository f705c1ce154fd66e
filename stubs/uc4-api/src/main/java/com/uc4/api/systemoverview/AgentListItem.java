// Stands in for the AE API, which cannot be had here.
package com.uc4.api.systemoverview;

/** One agent of the engine's agent list. */
public class AgentListItem {
	private final String name;
	private final String ipAddress;
	private final String version;
	private final boolean active;

	public AgentListItem(String name, String ipAddress, String version, boolean active) {
		this.name = name;
		this.ipAddress = ipAddress;
		this.version = version;
		this.active = active;
	}

	public String getName() {
		return name;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public String getVersion() {
		return version;
	}

	public boolean isActive() {
		return active;
	}
}
