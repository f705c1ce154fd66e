// Stands in for the AE API, which cannot be had here: imports exported objects into a folder.
package com.uc4.communication.requests;

import com.uc4.api.objects.IFolder;
import com.uc4.communication.ConnectionAttributes;
import com.uc4.util.XMLDocument;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Sends the objects of an export answer (the children of its root) to be stored in the folder. An
 * object whose name is in use is refused unless overwriteObject is set; overwriteLinks is passed on.
 */
public class ImportObject extends XMLRequest {
	private final Document export;
	IFolder folder;
	boolean overwriteLinks;
	boolean overwriteObject;

	public ImportObject(Document export) {
		this.export = export;
	}

	@Override
	protected String getSrc() {
		return "oh";
	}

	@Override
	protected void createRequest(XMLDocument doc, Element request, ConnectionAttributes session) {
		if (folder == null)
			throw new IllegalArgumentException("Folder can not be null");
		request.setAttribute("name", "importobject");
		request.setAttribute("folder", folder.toString());
		request.setAttribute("overwriteObject", overwriteObject ? "1" : "0");
		request.setAttribute("overwriteLinks", overwriteLinks ? "1" : "0");
		for (Node n = export.getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling())
			if (n.getNodeType() == Node.ELEMENT_NODE && !n.getNodeName().equals("mbox"))
				request.appendChild(doc.document().importNode(n, true));
	}
}
