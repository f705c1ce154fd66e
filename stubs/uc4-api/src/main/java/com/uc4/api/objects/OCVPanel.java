// Stands in for the AE API, which cannot be had here: the values of a job's form panel.
package com.uc4.api.objects;

import com.uc4.util.XMLDocument;

import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The child elements of a form's values element, each a field name with its text, in order. The
 * third argument of the constructor and of save is not read.
 */
public class OCVPanel {
	private final Map<String, String> values = new LinkedHashMap<>();

	/** values may be null: the panel is then empty. */
	public OCVPanel(XMLDocument xml, Element values, Object unused) {
		if (values == null)
			return;
		for (Node n = values.getFirstChild(); n != null; n = n.getNextSibling())
			if (n.getNodeType() == Node.ELEMENT_NODE)
				this.values.put(n.getNodeName(), n.getTextContent());
	}

	/** Appends one element per field to target and marks target with the given state. */
	public void save(XMLDocument xml, Element target, Object unused, String state) {
		target.setAttribute("state", state);
		for (Map.Entry<String, String> e : values.entrySet())
			xml.appendTextChild(target, e.getKey(), e.getValue());
	}
}
