// Stands in for the AE API, which cannot be had here.
package com.uc4.api;

public enum AgentStatus {
	ACTIVE, INACTIVE
}
