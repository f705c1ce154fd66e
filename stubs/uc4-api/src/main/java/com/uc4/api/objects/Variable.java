// Stands in for the AE API, which cannot be had here.
package com.uc4.api.objects;

import org.w3c.dom.Element;

/** A VARA object; PreviewVariable reads its rows. */
public class Variable extends UC4Object {
	public Variable(Element element) {
		super(element);
	}
}
