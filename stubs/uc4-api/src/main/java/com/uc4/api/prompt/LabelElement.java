// Stands in for the AE API, which cannot be had here.
package com.uc4.api.prompt;

import com.uc4.api.objects.PromptElement;

import org.w3c.dom.Element;

/** A label of a prompt set: it fills no variable. */
public class LabelElement extends PromptElement {
	public LabelElement(Element element) {
		super(element);
	}
}
