// Stands in for the AE API, which cannot be had here.
package com.uc4.communication.requests;

import com.uc4.communication.ConnectionAttributes;
import com.uc4.util.XMLDocument;

import org.w3c.dom.Element;

/** A request that the engine reads from its name and a few attributes. */
abstract class AttributeRequest extends XMLRequest {
	private final String name;
	private final String[] attributes;

	/** attributes: name, value, name, value, ... */
	AttributeRequest(String name, Object... attributes) {
		this.name = name;
		this.attributes = new String[attributes.length];
		for (int i = 0; i < attributes.length; i++)
			this.attributes[i] = String.valueOf(attributes[i]);
	}

	@Override
	protected String getSrc() {
		return "oh";
	}

	@Override
	protected void createRequest(XMLDocument doc, Element request, ConnectionAttributes session) {
		request.setAttribute("name", name);
		for (int i = 0; i + 1 < attributes.length; i += 2)
			request.setAttribute(attributes[i], attributes[i + 1]);
	}
}
