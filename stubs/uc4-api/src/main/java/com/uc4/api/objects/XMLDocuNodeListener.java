// Stands in for the AE API, which cannot be had here: what a documentation node asks its documentation.
package com.uc4.api.objects;

public interface XMLDocuNodeListener {
	/** A node or attribute was changed. */
	void setModified();

	/** The definition of an attribute of a node, with the attribute's value set on it. */
	XMLDocuAttribute getAttributeDefinition(String nodeName, String name, String value);
}
