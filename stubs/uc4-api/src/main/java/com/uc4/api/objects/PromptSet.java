// Stands in for the AE API, which cannot be had here.
package com.uc4.api.objects;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** A PRPT object: its elements, in order. */
public class PromptSet extends UC4Object {
	public PromptSet(Element element) {
		super(element);
	}

	public List<PromptElement> designer() {
		List<PromptElement> elements = new ArrayList<>();
		NodeList list = element.getElementsByTagName("element");
		for (int i = 0; i < list.getLength(); i++)
			elements.add(PromptElement.of((Element) list.item(i)));
		return elements;
	}
}
