package com.norvoria.sara.xml;

import com.norvoria.sara.ae.errorhandling.ErrorCodes;
import com.norvoria.sara.ae.errorhandling.XmlParsingException;
import com.norvoria.sara.ae.errorhandling.XmlParsingExceptionFactory;

import java.util.Date;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Class for building an XML-tree conveniently.<br>
 * Maintains a current node which is changed with each call for appending an
 * element / subtree using a recursive function to find the correct parent. The
 * builder itself is returned on any call.<br>
 * For adding elements to a specific node use one of the addElement or
 * addNode methods with the parent instance or name as first parameter.
 * 
 * 
 */
public class DOMTreeBuilder {
	private Document doc;
	private Node root;
	private Node current;
	/**
	 * These are used only when showNamespaceTags is true. The Node-based constructors keep these
	 * defaults, so their elements get no namespace.
	 */
	private String namespace = "";
	private boolean showNamespaceTags = false;

	/**
	 * Constructor
	 * 
	 * @param rootTagName
	 * @param doc
	 */
	public DOMTreeBuilder(String rootTagName, Document doc) {
		// The root element is created without a namespace, and later addElement calls also create
		// plain elements.
		this(doc.createElement(rootTagName), doc);
	}

	/**
	 * Constructs a builder with one root tag (with namespace)
	 * 
	 * @param rootTagName
	 * @param doc
	 * @param namespace
	 * @param prefix
	 * @throws XmlParsingException
	 */
	public DOMTreeBuilder(String rootTagName, Document doc, String namespace, String prefix)
			throws XmlParsingException {
		this(rootTagName, doc, namespace, prefix, true);
	}
	
	/**
	 * Constructs a builder with one root tag (with namespace)
	 * 
	 * @param rootTagName
	 * @param doc
	 * @param namespace
	 * @param prefix
	 * @param showNamespaceTags
	 * @throws XmlParsingException
	 */
	public DOMTreeBuilder(String rootTagName, Document doc, String namespace, String prefix, boolean showNamespaceTags)
			throws XmlParsingException {
		this.doc = doc;
		this.namespace = namespace;
		this.showNamespaceTags = showNamespaceTags;
		this.root = showNamespaceTags ? doc.createElementNS(namespace, rootTagName) : doc.createElement(rootTagName);
		this.current = root;
		// A namespace is required only when namespace tags are shown. appendNamespace writes the
		// declaration as xmlns attributes on the root.
		if (showNamespaceTags) {
			if (namespace == null || namespace.isEmpty()) {
				throw XmlParsingExceptionFactory.get(ErrorCodes.WEBCLIENT, 9000);
			}
			XmlHelper.appendNamespace(root, namespace, prefix);
		}
	}

	/**
	 * Constructs a builder with one root tag (with namespace)
	 * 
	 * @param rootTagName
	 * @param doc
	 * @param namespace
	 * @param showNamespaceTags
	 * @throws XmlParsingException
	 */
	public DOMTreeBuilder(String rootTagName, Document doc, String namespace, boolean showNamespaceTags)
			throws XmlParsingException {
		this.doc = doc;
		this.namespace = namespace;
		this.showNamespaceTags = showNamespaceTags;
		this.root = showNamespaceTags ? doc.createElementNS(namespace, rootTagName) : doc.createElement(rootTagName);
		this.current = root;
		// Unlike the five-argument constructor, this one writes no xmlns attribute on the root.
		if (showNamespaceTags && (namespace == null || namespace.isEmpty())) {
			throw XmlParsingExceptionFactory.get(ErrorCodes.WEBCLIENT, 9000);
		}
	}

	/**
	 * Constructs a builder with a pre-existing subtree
	 * 
	 * @param root
	 * @param doc
	 */
	public DOMTreeBuilder(Node root, Document doc) {
		this.doc = doc;
		this.root = root;
		// namespace stays empty and showNamespaceTags stays false, so addElement creates plain
		// elements under this root.
		this.current = this.root;
	}

	/**
	 * @return the DOM document
	 */
	public Document getDocument() {
		return doc;
	}

	/**
	 * @return the current node
	 */
	public Node getCurrent() {
		return current;
	}

	/**
	 * Explicitly sets the current node
	 * 
	 * @param node
	 */
	public void setCurrent(Node node) {
		// Nothing checks that the node belongs to this tree. Later findParent calls climb from
		// wherever it points.
		current = node;
	}

	/**
	 * Get the root of the result tree. When building the tree is finished, it
	 * contains the complete XML subtree
	 * 
	 * @return the XML root node
	 */
	public Node getResult() {
		return root;
	}

	/**
	 * Set an attribute on the current node
	 * 
	 * @param name
	 * @param value
	 * @return this builder
	 */
	public DOMTreeBuilder setAttribute(String name, int value) {
		return setAttribute(name, "" + value);
	}

	/**
	 * Set an attribute on the current node
	 * 
	 * @param name
	 * @param value
	 * @return this builder
	 */
	public DOMTreeBuilder setAttribute(String name, double value) {
		// This resolves to the Double overload, so large values come out in E notation, e.g.
		// 1.0E7.
		return setAttribute(name, XmlHelper.xmlConvertValueToString(value));
	}

	/**
	 * Set an attribute on the current node
	 * 
	 * @param name
	 * @param value
	 * @return this builder
	 */
	public DOMTreeBuilder setAttribute(String name, boolean value) {
		return setAttribute(name, XmlHelper.xmlConvertValueToString(value));
	}

	/**
	 * Set an attribute on the current node; nothing is set if value is null
	 * 
	 * @param name
	 * @param value
	 * @return this builder
	 */
	public DOMTreeBuilder setAttribute(String name, String value) {
		// A null value leaves any existing attribute of that name untouched.
		if (value == null) {
			return this;
		}

		Attr attr = current.getOwnerDocument().createAttribute(name);
		attr.setValue(value);
		// setNamedItem replaces an existing attribute with the same name.
		current.getAttributes().setNamedItem(attr);
		return this;
	}

	/**
	 * Set an attribute on the current node
	 * 
	 * @param name
	 * @param value
	 * @return this builder
	 */
	public DOMTreeBuilder setAttribute(String name, java.util.Date value) {
		return setAttribute(name, XmlHelper.xmlConvertValueToString(value));
	}

	/**
	 * Set an attribute on a specially stated node<br>
	 * 
	 * @param node
	 *            - the name of the tag, on which the attribute will be created.
	 *            The tag should already be in the xml tree.
	 * @param attrName
	 * @param attrValue
	 * @return this builder
	 */
	public DOMTreeBuilder setAttribute(String node, String attrName, String attrValue) {
		// This moves current to the named ancestor, or to the topmost node if none matches, and
		// current stays there afterwards.
		findParent(node);

		Attr attr = current.getOwnerDocument().createAttribute(attrName);
		attr.setValue(attrValue);
		current.getAttributes().setNamedItem(attr);
		return this;
	}

	/**
	 * Adds a new XML element and sets it as current
	 * 
	 * @param name
	 * @return this builder
	 */
	public DOMTreeBuilder addElement(String name) {
		// The new element becomes current, so consecutive calls nest. Use the parent overloads to
		// add siblings.
		Node element = showNamespaceTags ? doc.createElementNS(namespace, name) : doc.createElement(name);
		current.appendChild(element);
		current = element;

		return this;
	}

	/**
	 * Adds a new XML element under the given parent and sets it as current
	 * 
	 * @param parent
	 *            name of the parent element on which the new element will be
	 *            added
	 * @param name
	 * @return this builder
	 */
	public DOMTreeBuilder addElement(String parent, String name) {
		// The search only climbs from current. A name that is neither current nor one of its
		// ancestors ends at the topmost node.
		findParent(parent);
		addElement(name);
		return this;
	}

	/**
	 * Adds a new XML element under the given parent and sets it as current
	 * 
	 * @param parent
	 *            Node on which the new element will be added
	 * @param name
	 * @return this builder
	 */
	public DOMTreeBuilder addElement(Node parent, String name) {
		findParent(parent);
		addElement(name);
		return this;
	}

	/**
	 * Adds the XML element and sets it as current<br>
	 * This only works correctly as intended if the given XML element is usable
	 * in this given XML tree. (i.e. does not depend on namespaces.)
	 * 
	 * @param element
	 * @return this builder
	 */
	public DOMTreeBuilder addElement(Element element) {
		// appendChild rejects an element created by another Document, so import it into doc first.
		// An element already in a tree is moved, not copied.
		current.appendChild(element);
		current = element;

		return this;
	}

	/**
	 * Adds the XML element and sets it as current<br>
	 * This only works correctly as intended if the given XML element is usable
	 * in this given XML tree. (i.e. does not depend on namespaces.)
	 * 
	 * @param parent
	 *            name of the parent element on which the new element will be
	 *            added
	 * @param element
	 * @return this builder
	 */
	public DOMTreeBuilder addElement(String parent, Element element) {
		findParent(parent);
		addElement(element);
		return this;
	}

	/**
	 * Adds the XML element and sets it as current<br>
	 * This only works correctly as intended if the given XML element is usable
	 * in this given XML tree. (i.e. does not depend on namespaces.)
	 * 
	 * @param parent
	 *            Node on which the new element will be added
	 * @param element
	 * @return this builder
	 */
	public DOMTreeBuilder addElement(Node parent, Element element) {
		findParent(parent);
		addElement(element);
		return this;
	}

	/**
	 * Adds the XML node to the current node; the current node is not changed<br>
	 * This only works correctly as intended if the given XML node is usable
	 * in this given XML tree. (i.e. does not depend on namespaces.)
	 * 
	 * @param node
	 * @return this builder
	 */
	public DOMTreeBuilder addNode(Node node) {
		// Current is unchanged, so following calls still add to the same parent.
		current.appendChild(node);
		return this;
	}

	/**
	 * Adds the XML node to the given parent; the parent becomes current<br>
	 * This only works correctly as intended if the given XML node is usable
	 * in this given XML tree. (i.e. does not depend on namespaces.)
	 * 
	 * @param parent
	 *            name of the parent element on which the new node will be
	 *            added
	 * @param node
	 * @return this builder
	 */
	public DOMTreeBuilder addNode(String parent, Node node) {
		findParent(parent);
		addNode(node);
		return this;
	}

	/**
	 * Add a text node (to the current node)
	 * 
	 * @param text
	 * @return this builder
	 * @throws NullPointerException
	 *             - if text is null
	 */
	public DOMTreeBuilder addTextNode(String text) {
		if (text == null) {
			throw new NullPointerException();
		}

		current.appendChild(doc.createTextNode(text));
		return this;
	}

	/**
	 * Add a text node (to the current node); converts the primitive to the
	 * correct String.
	 * 
	 * @param value
	 * @return this builder
	 */
	public DOMTreeBuilder addTextNode(boolean value) {
		return addTextNode(XmlHelper.xmlConvertValueToString(value));
	}

	/**
	 * Add a text node (to the current node); converts the primitive to the
	 * correct String.
	 * 
	 * @param value
	 * @return this builder
	 */
	public DOMTreeBuilder addTextNode(double value) {
		return addTextNode(XmlHelper.xmlConvertValueToString(value));
	}

	/**
	 * Add a text node with the converted value to the current node; a null
	 * value gives an empty text
	 * 
	 * @param text
	 * @return this builder
	 */
	public DOMTreeBuilder AddTextNode(Object text) {
		// This dispatches on the runtime type. A Date passed here gives empty text, since the
		// Object converter has no Date branch.
		return addTextNode(XmlHelper.xmlConvertValueToString(text));
	}

	/**
	 * Add a text node for an int value to the current node<br>
	 * 
	 * @param text
	 * @return this builder
	 */
	public DOMTreeBuilder addTextNode(int text) {
		// The int converter never returns null, so no null check is needed.
		current.appendChild(doc.createTextNode(XmlHelper.xmlConvertValueToString(text)));
		return this;
	}

	/**
	 * Add a cData section
	 * 
	 * @param data
	 * @return this builder
	 */
	public DOMTreeBuilder addCDataSection(String data) {
		current.appendChild(doc.createCDATASection(data));
		return this;
	}

	/**
	 * Find a parent with a certain name doing a recursion up the XML tree<br>
	 * If the parent cannot be found, the current will be the topmost node.<br>
	 * Finds only nodes at previous levels in the hierarchy<br>
	 * 
	 * @param parent
	 *            the name of the parent to be found in the XML tree
	 */
	private void findParent(String parent) {
		// The climb stops at a node without a parent, which is the top of the tree or a detached
		// node. If nothing matches, current ends here.
		if (current.getParentNode() == null) {
			return;
		}
		// A name equal to current itself keeps current without climbing.
		if (current.getNodeName().equals(parent)) {
			return;
		}

		// Names are compared with getNodeName, so any prefix is included. The first match on the
		// way up wins.
		if (current.getParentNode().getNodeName().equals(parent)) {
			current = current.getParentNode();
			return;
		}

		current = current.getParentNode();
		findParent(parent);
	}

	/**
	 * Find a parent doing a recursion up the XML tree
	 * 
	 * @param parent
	 */
	private void findParent(Node parent) {
		if (current.getParentNode() == null) {
			return;
		}
		// Nodes are compared with equals. The climb continues until current or its parent is that
		// node.
		if (current.equals(parent)) {
			return;
		}

		if (current.getParentNode().equals(parent)) {
			current = current.getParentNode();
			return;
		}

		current = current.getParentNode();
		findParent(parent);
	}
}
