// Stands in for the AE API, which cannot be had here: a node of an XML documentation.
package com.uc4.api.objects;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * An element of the documentation: its name, its own text (trimmed), its attributes and its child
 * nodes. Attributes are registered with the listener as they are read.
 */
public class XMLDocuNode implements Iterable<XMLDocuNode> {
	private final XMLDocuNodeListener listener;
	private final String nodeName;
	private final String value;
	private final Map<String, XMLDocuAttribute> attributes = new LinkedHashMap<>();
	private final List<XMLDocuNode> children = new ArrayList<>();

	public XMLDocuNode(XMLDocuNodeListener listener, Element element) {
		this.listener = listener;
		this.nodeName = element.getNodeName();
		StringBuilder text = new StringBuilder();
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE)
				children.add(new XMLDocuNode(listener, (Element) n));
			else if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE)
				text.append(n.getNodeValue());
		}
		value = text.toString().trim();
		NamedNodeMap attrs = element.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			Node a = attrs.item(i);
			attributes.put(a.getNodeName(), listener.getAttributeDefinition(nodeName, a.getNodeName(), a.getNodeValue()));
		}
	}

	public String getNodeName() {
		return nodeName;
	}

	public String getValue() {
		return value;
	}

	/** Name and value of each attribute, in document order; a copy. */
	public Map<String, String> getAttributes() {
		Map<String, String> map = new LinkedHashMap<>();
		for (Map.Entry<String, XMLDocuAttribute> e : attributes.entrySet())
			map.put(e.getKey(), e.getValue().getValue());
		return map;
	}

	public boolean hasChildNodes() {
		return !children.isEmpty();
	}

	@Override
	public Iterator<XMLDocuNode> iterator() {
		return Collections.unmodifiableList(children).iterator();
	}
}
