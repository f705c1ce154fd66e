// Stands in for the AE API, which cannot be had here: a DOM document with the value helpers that the requests use.
package com.uc4.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class XMLDocument {
	private final Document doc;

	public XMLDocument(Document doc) {
		this.doc = doc;
	}

	/** A new document whose root element has the given name. */
	public static XMLDocument create(String rootName) {
		try {
			Document d = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			d.appendChild(d.createElement(rootName));
			return new XMLDocument(d);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static XMLDocument parse(byte[] data) {
		try {
			return new XMLDocument(DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(data)));
		} catch (Exception e) {
			throw new IllegalArgumentException("Not an XML message: " + e.getMessage(), e);
		}
	}

	public byte[] toBytes() {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
			return out.toByteArray();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public Document document() {
		return doc;
	}

	public Element getDocumentElement() {
		return doc.getDocumentElement();
	}

	public Element createElement(String name) {
		return doc.createElement(name);
	}

	public Text createTextNode(String text) {
		return doc.createTextNode(text);
	}

	public NodeList getElementsByTagName(String name) {
		return doc.getElementsByTagName(name);
	}

	public Node adoptNode(Node node) {
		return doc.adoptNode(node);
	}

	/** Appends a child element holding the text; null gives an empty element. */
	public Element appendTextChild(Element parent, String name, String value) {
		Element child = doc.createElement(name);
		if (value != null)
			child.setTextContent(value);
		parent.appendChild(child);
		return child;
	}

	public void appendTextChild(Element parent, String name, boolean value) {
		appendTextChild(parent, name, value ? "1" : "0");
	}

	/** The text of the first element of that name below parent, or null. */
	public String getNodeValue(Element parent, String name) {
		Node n = parent == null ? null : parent.getElementsByTagName(name).item(0);
		return n == null ? null : n.getTextContent();
	}

	public int getNodeValueInt(Element parent, String name, int defaultValue) {
		return (int) getNodeValueLong(parent, name, defaultValue);
	}

	public long getNodeValueLong(Element parent, String name) {
		return getNodeValueLong(parent, name, 0);
	}

	public long getNodeValueLong(Element parent, String name, long defaultValue) {
		String value = getNodeValue(parent, name);
		try {
			return value == null ? defaultValue : Long.parseLong(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public boolean getBooleanValue(Element parent, String name) {
		String value = getNodeValue(parent, name);
		return "1".equals(value) || "true".equalsIgnoreCase(value);
	}

	/** The child elements of parent with that name, in order. */
	public static List<Element> children(Element parent, String name) {
		List<Element> list = new ArrayList<>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && n.getNodeName().equals(name))
				list.add((Element) n);
		return list;
	}

	public int getIntAttributeValue(Element element, String name, int defaultValue) {
		try {
			return element.hasAttribute(name) ? Integer.parseInt(element.getAttribute(name)) : defaultValue;
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}
}
