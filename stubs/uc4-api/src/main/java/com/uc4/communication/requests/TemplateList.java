// Stands in for the AE API, which cannot be had here.
package com.uc4.communication.requests;

import com.uc4.api.Template;
import com.uc4.communication.ConnectionAttributes;
import com.uc4.util.XMLDocument;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** The templates that new objects are copied from. */
public class TemplateList extends AttributeRequest implements Iterable<Template> {
	private final List<Template> templates = new ArrayList<>();

	public TemplateList() {
		super("templatelist");
	}

	@Override
	protected void handleContent(XMLDocument doc, ConnectionAttributes session) {
		NodeList list = doc.getElementsByTagName("template");
		for (int i = 0; i < list.getLength(); i++)
			templates.add(new Template(((Element) list.item(i)).getAttribute("name")));
	}

	public Template getTemplate(String name) {
		for (Template t : templates)
			if (t.getTemplateName().equals(name))
				return t;
		return null;
	}

	@Override
	public Iterator<Template> iterator() {
		return templates.iterator();
	}
}
