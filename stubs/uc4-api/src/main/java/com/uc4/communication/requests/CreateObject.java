// Stands in for the AE API, which cannot be had here.
package com.uc4.communication.requests;

import com.uc4.api.Template;
import com.uc4.api.UC4ObjectName;
import com.uc4.api.objects.IFolder;
import com.uc4.communication.ConnectionAttributes;
import com.uc4.util.XMLDocument;

import org.w3c.dom.Element;

/** Creates a folder (template FOLD) or an object copied from a template, in a folder. */
public class CreateObject extends AttributeRequest {
	private String title = "";

	public CreateObject(UC4ObjectName name, Template template, IFolder folder) {
		super("createobject", "object", name.getName(), "template", template.getTemplateName(), "folder", folder.toString());
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	protected void createRequest(XMLDocument doc, Element request, ConnectionAttributes session) {
		super.createRequest(doc, request, session);
		request.setAttribute("title", title);
	}
}
