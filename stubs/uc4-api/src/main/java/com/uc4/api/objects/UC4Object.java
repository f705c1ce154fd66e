// Stands in for the AE API, which cannot be had here.
package com.uc4.api.objects;

import org.w3c.dom.Element;

/**
 * An object as the engine sends it: its XML element, which the subclasses read and change in place
 * and SaveObject sends back.
 */
public class UC4Object {
	protected final Element element;

	public UC4Object(Element element) {
		this.element = element;
	}

	public String getName() {
		return element.getAttribute("name");
	}

	public String getIdnr() {
		return element.getAttribute("idnr");
	}

	public Element element() {
		return element;
	}
}
