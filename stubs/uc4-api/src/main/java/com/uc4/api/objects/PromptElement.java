// Stands in for the AE API, which cannot be had here.
package com.uc4.api.objects;

import com.uc4.api.prompt.LabelElement;
import com.uc4.api.prompt.TextElement;

import org.w3c.dom.Element;

/** One element of a prompt set: the variable it fills, its value and whether it offers a list. */
public class PromptElement {
	protected final Element element;

	protected PromptElement(Element element) {
		this.element = element;
	}

	/** The element of its kind: text, label or another. */
	public static PromptElement of(Element element) {
		String type = element.getAttribute("type");
		if (type.equals("text"))
			return new TextElement(element);
		if (type.equals("label"))
			return new LabelElement(element);
		return new PromptElement(element);
	}

	public String getVariable() {
		return element.getAttribute("variable");
	}

	public boolean hasList() {
		return !element.getAttribute("list").isEmpty();
	}

	public String getValue() {
		return element.getAttribute("value");
	}
}
