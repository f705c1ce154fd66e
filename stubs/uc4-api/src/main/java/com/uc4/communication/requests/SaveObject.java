// Stands in for the AE API, which cannot be had here.
package com.uc4.communication.requests;

import com.uc4.api.objects.UC4Object;
import com.uc4.communication.ConnectionAttributes;
import com.uc4.util.XMLDocument;

import org.w3c.dom.Element;

/** Sends the changed object back to be stored. */
public class SaveObject extends AttributeRequest {
	private final UC4Object object;

	public SaveObject(UC4Object object) {
		super("saveobject", "object", object.getName());
		this.object = object;
	}

	@Override
	protected void createRequest(XMLDocument doc, Element request, ConnectionAttributes session) {
		super.createRequest(doc, request, session);
		request.appendChild(doc.document().importNode(object.element(), true));
	}
}
