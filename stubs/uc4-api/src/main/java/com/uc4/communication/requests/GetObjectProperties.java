// Stands in for the AE API, which cannot be had here: the properties (here: the id) of a stored object.
package com.uc4.communication.requests;

import com.uc4.api.UC4ObjectName;
import com.uc4.communication.ConnectionAttributes;
import com.uc4.util.XMLDocument;

import org.w3c.dom.Element;

/** Asks the engine for an object's id; an unknown name answers with a message box. */
public class GetObjectProperties extends AttributeRequest {
	private final UC4ObjectName name;
	private String id;

	public GetObjectProperties(UC4ObjectName name) {
		super("getobjectproperties", "object", name.getName());
		this.name = name;
	}

	@Override
	protected void handleContent(XMLDocument doc, ConnectionAttributes session) {
		Element properties = (Element) doc.getElementsByTagName("properties").item(0);
		id = properties.getAttribute("idnr");
	}

	public UC4ObjectName getName() {
		return name;
	}

	/** The object's id, null until the answer came. */
	public String getID() {
		return id;
	}
}
