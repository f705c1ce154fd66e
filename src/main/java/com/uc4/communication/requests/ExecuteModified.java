/*
 * Sends an execute request for one named object, embedding a caller-supplied XML document as the
 * request body. handleContent reads the run number from the idnr attribute of the response's quitt
 * element. That number is exposed through getRunID.
 */
package com.uc4.communication.requests;

import com.norvoria.robot.itpa.utils.CommonUtils;
import com.uc4.api.UC4ObjectName;
import com.uc4.communication.ConnectionAttributes;
import com.uc4.util.XMLDocument;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ExecuteModified extends XMLRequest {

	private UC4ObjectName objectName;
	private Document desc;
	/**
	 * Stays 0 when no quitt element arrives or its idnr is not an integer.
	 */
	private int RunID;

	
	public ExecuteModified(UC4ObjectName name, Document xmlDoc) {
		if (name.isEmpty())
			throw new IllegalArgumentException("Object name is required");

		objectName = name;
		desc = xmlDoc;
	}
	
	/**
	 * Parses the string into a DOM document first, then uses the same checks as the Document
	 * constructor.
	 */
	public ExecuteModified(UC4ObjectName name, String xmlDoc)
	{
		this(name, CommonUtils.xmlToDoc(xmlDoc));
	}

	@Override
	protected String getSrc() {
		return "oh";
	}

	@Override
	protected void createRequest(XMLDocument doc, Element request, ConnectionAttributes session) {
		
		request.setAttribute("name", "executeobject");
		request.setAttribute("sourceclient", "");
		request.setAttribute("sourcesystem", "");
		request.setAttribute("state", "1");
		request.setAttribute("objectName", objectName.getName());

		// adoptNode moves the root element out of desc into the request document rather than
		// copying it, so desc no longer holds that element afterwards.
		Node n = doc.adoptNode(desc.getDocumentElement());
		request.appendChild(n);
		
		CommonUtils.getStringFromDoc(doc.document());
		
	}

	@Override
	protected void handleContent(XMLDocument doc, ConnectionAttributes session) {
		Element e = (Element) doc.getElementsByTagName("quitt").item(0);
		if (e != null) {
			try {
				// Parse failure sets 0, the same value as no answer.
				RunID = Integer.parseInt(e.getAttribute("idnr"));
			} catch (NumberFormatException ex) {
				RunID = 0;
			}
		}
	}

	public int getRunID() {
		return RunID;
	}

}
