// Stands in for the AE API, which cannot be had here.
package com.uc4.communication.requests;

import com.uc4.api.UC4HostName;
import com.uc4.api.systemoverview.AgentListItem;
import com.uc4.communication.ConnectionAttributes;
import com.uc4.util.XMLDocument;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** The engine's agents. */
public class AgentList extends AttributeRequest {
	private final List<AgentListItem> agents = new ArrayList<>();

	public AgentList() {
		super("agentlist");
	}

	@Override
	protected void handleContent(XMLDocument doc, ConnectionAttributes session) {
		NodeList list = doc.getElementsByTagName("agent");
		for (int i = 0; i < list.getLength(); i++) {
			Element e = (Element) list.item(i);
			agents.add(new AgentListItem(e.getAttribute("name"), e.getAttribute("ip"), e.getAttribute("version"),
					"1".equals(e.getAttribute("active"))));
		}
	}

	public AgentListItem getAgentByName(UC4HostName name) {
		for (AgentListItem agent : agents)
			if (agent.getName().equals(name.getName()))
				return agent;
		return null;
	}
}
