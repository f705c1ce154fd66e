// Stands in for the AE API, which cannot be had here: a documentation tab of an object.
package com.uc4.api.objects;

import org.w3c.dom.Element;

/**
 * A documentation of an object: the subclass reads the text of the object's documentation element
 * when it is created, tells whether it changed and gives back the changed text.
 */
public abstract class AbstractDocumentation {
	/** version: the object version the documentation belongs to; the text does not depend on it. */
	AbstractDocumentation(Element element, String version) {
		load(element.getTextContent());
	}

	abstract void load(String documentation);

	abstract boolean hasChanged();

	abstract String createDocuString();
}
