// Stands in for the AE API, which cannot be had here.
package com.uc4.api.prompt;

import com.uc4.api.objects.PromptElement;

import org.w3c.dom.Element;

/** A text field of a prompt set, with its caption. */
public class TextElement extends PromptElement {
	public TextElement(Element element) {
		super(element);
	}

	public String getCaption() {
		return element.getAttribute("caption");
	}
}
