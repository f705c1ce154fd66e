// Stands in for the AE API, which cannot be had here.
package com.uc4.communication.requests;

import com.uc4.api.systemoverview.AgentListItem;

public class DisconnectHost extends AttributeRequest {
	public DisconnectHost(AgentListItem agent) {
		super("disconnecthost", "agent", agent.getName());
	}
}
