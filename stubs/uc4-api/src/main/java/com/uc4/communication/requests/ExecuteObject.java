// Stands in for the AE API, which cannot be had here.
package com.uc4.communication.requests;

import com.uc4.api.UC4ObjectName;
import com.uc4.communication.ConnectionAttributes;
import com.uc4.util.XMLDocument;

import org.w3c.dom.Element;

/** Starts an object and answers the run id. */
public class ExecuteObject extends AttributeRequest {
	private int runID;

	public ExecuteObject(UC4ObjectName name) {
		super("executeobject", "objectName", name.getName());
	}

	@Override
	protected void handleContent(XMLDocument doc, ConnectionAttributes session) {
		runID = Integer.parseInt(((Element) doc.getElementsByTagName("quitt").item(0)).getAttribute("idnr"));
	}

	public int getRunID() {
		return runID;
	}
}
