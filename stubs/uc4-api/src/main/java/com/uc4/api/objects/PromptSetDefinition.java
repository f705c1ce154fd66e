// Stands in for the AE API, which cannot be had here.
package com.uc4.api.objects;

import com.uc4.api.UC4ObjectName;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** A task's values for one prompt set: element ids and their values. */
public class PromptSetDefinition {
	private final Element element;

	public PromptSetDefinition(Element element) {
		this.element = element;
	}

	public UC4ObjectName getName() {
		return new UC4ObjectName(element.getAttribute("name"));
	}

	public String[] getElementIDs() {
		NodeList values = element.getElementsByTagName("value");
		String[] ids = new String[values.getLength()];
		for (int i = 0; i < ids.length; i++)
			ids[i] = ((Element) values.item(i)).getAttribute("id");
		return ids;
	}

	public void setValue(String id, String value) {
		NodeList values = element.getElementsByTagName("value");
		for (int i = 0; i < values.getLength(); i++)
			if (((Element) values.item(i)).getAttribute("id").equals(id))
				values.item(i).setTextContent(value);
	}
}
