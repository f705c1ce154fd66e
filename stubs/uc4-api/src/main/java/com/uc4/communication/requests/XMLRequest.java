// Stands in for the AE API, which cannot be had here: the frame that every request shares.
package com.uc4.communication.requests;

import com.uc4.api.MessageBox;
import com.uc4.api.UC4ObjectName;
import com.uc4.communication.ConnectionAttributes;
import com.uc4.util.XMLDocument;

import org.w3c.dom.Element;

/**
 * A request is one XML document: its root holds the request element that createRequest fills (and
 * may add sibling requests to). The answer is one XML document whose message box, if any, is set
 * before handleContent reads the rest.
 */
public abstract class XMLRequest {
	private MessageBox messageBox;

	protected abstract String getSrc();

	protected abstract void createRequest(XMLDocument doc, Element request, ConnectionAttributes session);

	protected void handleContent(XMLDocument doc, ConnectionAttributes session) {
	}

	protected boolean isAllowedInClientZero() {
		return false;
	}

	/** True: the answer is read even when it carries a message box. */
	protected boolean ignoreMessageBox() {
		return false;
	}

	public MessageBox getMessageBox() {
		return messageBox;
	}

	protected void setMessageBox(MessageBox messageBox) {
		this.messageBox = messageBox;
	}

	public XMLDocument toRequest(ConnectionAttributes session) {
		if ("0".equals(session.getClient()) && !isAllowedInClientZero())
			throw new IllegalStateException(getClass().getSimpleName() + " is not allowed in client 0");
		XMLDocument doc = XMLDocument.create("requests");
		Element request = (Element) doc.getDocumentElement().appendChild(doc.createElement("request"));
		request.setAttribute("src", getSrc());
		createRequest(doc, request, session);
		return doc;
	}

	public void fromAnswer(XMLDocument doc, ConnectionAttributes session) {
		messageBox = null;
		Element mb = (Element) doc.getElementsByTagName("mbox").item(0);
		if (mb != null)
			messageBox = new MessageBox(Integer.parseInt(mb.getAttribute("nr")), mb.getAttribute("type").charAt(0),
					mb.getAttribute("insert"), mb.getAttribute("text"));
		if (messageBox == null || ignoreMessageBox())
			handleContent(doc, session);
	}

	protected void checkUC4ObjectName(UC4ObjectName name) {
		if (name == null || name.isEmpty())
			throw new IllegalArgumentException("Object name is required");
	}

	protected void checkSystemOverviewPrivilege(ConnectionAttributes session) {
		if (!session.hasPrivilege("SYSTEM_OVERVIEW"))
			throw new SecurityException("No privilege for the system overview");
	}

	protected void checkID(int id) {
		if (id <= 0)
			throw new IllegalArgumentException("Invalid object id: " + id);
	}
}
