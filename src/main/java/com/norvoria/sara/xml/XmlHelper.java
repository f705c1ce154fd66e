package com.norvoria.sara.xml;

import com.norvoria.sara.ae.errorhandling.ErrorCodes;
import com.norvoria.sara.ae.errorhandling.XmlParsingException;
import com.norvoria.sara.ae.errorhandling.XmlParsingExceptionFactory;
import com.google.common.collect.Maps;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Central class with useful extensions for the XML handling
 * 
 */
public class XmlHelper {
	// local members --------------------------------------------------------------------------------------------------
	/**
	 * Because lots of methods for converting native values to strings, we hand
	 * one instance down that will be used in these values; this saves us
	 * allocating new SimpleDateFormat object again and again. SimpleDateFormat
	 * is not thread-safe, so the methods that use it are synchronized.
	 */
	private static final SimpleDateFormat DATE_FORMAT;

	static {
		// The formatted text has 23 characters. Writers append four zeros to make 27, which
		// xmlConvertStringToDateValue checks.
		DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
		// Formatting and parsing both use UTC, and the text carries no zone designator, so a
		// reader must assume UTC.
		DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	/**
	 * Copies the given XML node with its attributes and children as a child of
	 * the given parent node, using the namespace of the parent node.
	 * 
	 * @param parentNode
	 * @param nodeToAdd
	 *            the XML Node which will be copied as a subnode
	 */
	public static void addNodeWithoutNamespace(Node parentNode, Node nodeToAdd) {
		// An element copy takes the parent's namespace and the source's qualified name. The source
		// node's own namespace URI is not carried over. Text, comments and other nodes are imported.
		Node newNode = nodeToAdd.getNodeType() != Node.ELEMENT_NODE
				? parentNode.getOwnerDocument().importNode(nodeToAdd, false)
				: parentNode.getOwnerDocument().createElementNS(parentNode.getNamespaceURI(),
				nodeToAdd.getNodeName());
		parentNode.appendChild(newNode);

		if (nodeToAdd.getNodeValue() != null && nodeToAdd.getNodeType() != Node.ELEMENT_NODE) {
			try {
				newNode.setNodeValue(nodeToAdd.getNodeValue());
			} catch (Exception e) {
			}
		}

		if (nodeToAdd.getAttributes() != null) {
			NamedNodeMap attributes = nodeToAdd.getAttributes();
			for (int i = 0; i < attributes.getLength(); i++) {
				Node attr = attributes.item(i);
				// Attributes are recreated with createAttribute, so they carry no namespace.
				// Names, including any prefix, are kept as text.
				Attr newAttr = newNode.getOwnerDocument().createAttribute(attr.getNodeName());
				newAttr.setValue(attr.getNodeValue());
				newNode.getAttributes().setNamedItem(newAttr);
			}
		}
		NodeList cns = nodeToAdd.getChildNodes();
		// Children are copied recursively in order, so document order is preserved.
		for (int i = 0; i < cns.getLength(); i++) {
			Node cn = cns.item(i);
			addNodeWithoutNamespace(newNode, cn);
		}
	}

	/**
	 * Appends the given namespace to the provided node with given prefix<br>
	 * If prefix is null or empty, no prefix will be added
	 * 
	 * @param node
	 *            the node to which the namespace will be added
	 * @param namesp
	 *            the namespace to add
	 * @param prefix
	 *            the prefix for the namespace. May be null or empty
	 */
	public static void appendNamespace(Node node, String namesp, String prefix) {
		// The default namespace is always declared. With a prefix such as "s", both xmlns and
		// xmlns:s point to the same URI, so prefixed and unprefixed names resolve alike.
		Attr ns = node.getOwnerDocument().createAttribute("xmlns");
		ns.setValue(namesp);
		node.getAttributes().setNamedItem(ns);
		if (prefix != null && !prefix.isEmpty()) {
			Attr nsPrefix = node.getOwnerDocument().createAttribute("xmlns:" + prefix);
			nsPrefix.setValue(namesp);
			node.getAttributes().setNamedItem(nsPrefix);
		}
	}

	/**
	 * Creates an XML document from scratch<br>
	 * This can be used to create a complete XML from scratch.
	 * 
	 * @return the new document
	 * @throws XmlParsingException
	 *             if parser configuration exception occurs
	 */
	public static Document createDocument() throws XmlParsingException {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db;
		try {
			db = dbf.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			throw XmlParsingExceptionFactory.get(ErrorCodes.WEBCLIENT, 9002, e);
		}
		return db.newDocument();
	}

	/**
	 * Get an attribute Node from a XML node<br>
	 * Throws an error, if the attribute does not exist.
	 * 
	 * @param node
	 *            the node with the attribute
	 * @param attrName
	 *            the name of the attribute
	 * @return the value of the attribute
	 * @throws XmlParsingException
	 *             if attribute does not exist
	 */
	public static String getAttribute(Node node, String attrName) throws XmlParsingException {
		return getAttribute(node, attrName, true);
	}

	/**
	 * Get an attribute Node from a XML node<br>
	 * If attribute does not exist and mustExist is false, null is returned.
	 * 
	 * @param node
	 *            the node with the attribute
	 * @param attrName
	 *            the name of the attribute
	 * @param mustExist
	 *            throws an Xml Exception if the attribute does not exist
	 * @return the value of the attribute
	 */
	public static String getAttribute(Node node, String attrName, boolean mustExist) throws XmlParsingException {
		NamedNodeMap collection = node.getAttributes();
		// Nodes without an attribute map, such as text nodes, are treated as lacking the
		// attribute.
		Node attr = (collection == null) ? null : collection.getNamedItem(attrName);

		if (attr == null && mustExist) {
			throw XmlParsingExceptionFactory.get(ErrorCodes.DECISION,
					1009, attrName, node.getNodeName());
		}
		return attr == null ? null : attr.getNodeValue();
	}

	/**
	 * Get all attributes Nodes from a XML node
	 * 
	 * @param node
	 *            the node with the attributes
	 * @return the map of attribute names to attribute values
	 * @throws Exception
	 */
	public static Map<String, String> getAttributes(Node node) throws Exception {
		Map<String, String> retVal = Maps.newHashMap();

		NamedNodeMap collection = node.getAttributes();
		// getAttributes returns null for non-element nodes, so getLength then throws
		// NullPointerException. Names are unique within one element, so no map entry is
		// overwritten.
		for (int i = 0; i < collection.getLength(); i++) {
			Node collectionNode = collection.item(i);

			retVal.put(collectionNode.getNodeName(), collectionNode.getNodeValue());
		}
		return retVal;

	}

	/**
	 * Gets a child node with the given name<br>
	 * If there are multiple nodes with the same name, the behaviour is
	 * undefined.<br>
	 * If node cannot be found, null is returned.
	 * 
	 * @param root
	 *            the XML root node
	 * @param tagName
	 *            the name of the child node to be fetched
	 * @return the node. Returns null if node could not be found
	 */
	public static Node selectNode(Node root, String tagName) throws XmlParsingException {
		return selectNode(root, tagName, false);
	}

	/**
	 * Gets a child node with the given name<br>
	 * If there are multiple nodes with the same name, the behaviour is
	 * undefined.
	 * 
	 * @param root
	 *            the XML root node
	 * @param tagName
	 *            the name of the child node to be fetched
	 * @param nodeMustExist
	 *            throw an error, if return is null
	 * @return the node. Returns null if node could not be found and
	 *         nodeMustExist is false
	 */
	public static Node selectNode(Node root, String tagName, boolean nodeMustExist) throws XmlParsingException {
		XPath xpath = XPathFactory.newInstance().newXPath();

		Node retVal = null;
		try {
			// extendTag builds a child-axis step, so only direct children of root are searched.
			// With XPathConstants.NODE the first match in document order is returned.
			XPathExpression expr = xpath.compile(extendTag(tagName));
			retVal = (Node) expr.evaluate(root, XPathConstants.NODE);
		} catch (XPathExpressionException e) {
			// A tag name containing an apostrophe ends the quoted literal early, so the expression
			// fails to compile and execution lands here.
			throw XmlParsingExceptionFactory.get(ErrorCodes.WEBCLIENT, 9001, e, extendTag(tagName));
		}

		if (retVal == null && nodeMustExist) {
			throw XmlParsingExceptionFactory.get(ErrorCodes.DECISION, 1010, tagName);
		}
		return retVal;
	}

	/**
	 * Gets a node by the given xpath expression<br>
	 * If there are multiple matching nodes, the behaviour is undefined.<br>
	 * If node cannot be found or other error occurs, null is returned
	 * 
	 * @param root
	 *            the XML root node
	 * @param tagName
	 *            the xpath expression of the node to be fetched
	 * @return the node. Returns null if node could not be found or other error
	 */
	public static Node selectNodePath(Node root, String tagName) {
		XPath xpath = XPathFactory.newInstance().newXPath();

		Node retVal = null;
		try {
			// The path is compiled as given, not wrapped by extendTag, so any XPath axis or
			// expression can be used.
			XPathExpression expr = xpath.compile(tagName);
			retVal = (Node) expr.evaluate(root, XPathConstants.NODE);
		} catch (XPathExpressionException e) {
			// if an error occurs, do nothing and return null
		}
		return retVal;
	}

	/**
	 * Gets NodeList of child nodes
	 * 
	 * @param root
	 *            the XML root node
	 * @param tagName
	 *            the name of the child node to be fetched
	 * @return the nodeList
	 * @throws XmlParsingException
	 *             if xml path expression could not be compiled
	 */
	public static NodeList selectNodes(Node root, String tagName) throws XmlParsingException {
		XPath xpath = XPathFactory.newInstance().newXPath();
		try {
			XPathExpression expr = xpath.compile(extendTag(tagName));
			return (NodeList) expr.evaluate(root, XPathConstants.NODESET);
		} catch (XPathExpressionException e) {
			throw XmlParsingExceptionFactory.get(ErrorCodes.WEBCLIENT, 9001, e, extendTag(tagName));
		}
	}

	/**
	 * Gets the value of the child node with the given name
	 * 
	 * @param root
	 *            the XML root node
	 * @param nodeName
	 *            the parameter tag name
	 * @return The value of the xml node
	 * @throws XmlParsingException
	 *             if the node does not exist or an error occurs
	 */
	public static String parseValue(Node root, String nodeName) throws XmlParsingException {
		return parseValue(root, nodeName, true);
	}

	/**
	 * Gets the value of the child node with the given name
	 * 
	 * @param root
	 *            the XML root node
	 * @param nodeName
	 *            the parameter tag name
	 * @param nodeMustExist
	 *            If the node does not exist, an error is thrown (if true)
	 * @return The value of the xml node, if exists; null is returned if node
	 *         does not exist.
	 * @throws XmlParsingException
	 *             if an error occurs, or the node does not exist and
	 *             nodeMustExist is true
	 */
	public static String parseValue(Node root, String nodeName, boolean nodeMustExist) throws XmlParsingException {
		Node node = selectNode(root, nodeName, nodeMustExist);
		if (node == null) {
			return null;
		}
		return getNodeValue(node);
	}

	/**
	 * Gets the value of the child node with the given name as boolean
	 * 
	 * @param node
	 *            the XML root node
	 * @param nodeName
	 *            the parameter tag name
	 * @return The value of the xml node
	 * @throws XmlParsingException
	 *             if the node does not exist or the value cannot be converted
	 */
	public static boolean parseValueBoolean(Node node, String nodeName) throws XmlParsingException {

		// The node must exist, so a missing node fails here before any conversion.
		String value = parseValue(node, nodeName);

		try {
			// parseBoolean accepts only "true" in any letter case. Every other text, including
			// empty text, becomes false.
			return xmlConvertStringToBooleanValue(value);
		} catch (Exception e) {
			throw XmlParsingExceptionFactory.get(ErrorCodes.DECISION, 1008, e, "Boolean", nodeName, value);
		}

	}

	/**
	 * Get the string value of the given XML node<br>
	 * The text content is trimmed, unless the first child of the node is a
	 * CDATA section.
	 * 
	 * @param node
	 * @return valueString
	 */
	public static String getNodeValue(Node node) {
		if (node != null) {
			// Only the first child is checked, so whitespace before a CDATA section makes the
			// whole text trimmed. getTextContent concatenates all descendant text.
			if (node.hasChildNodes() && node.getFirstChild().getNodeType() == Node.CDATA_SECTION_NODE) {
				return node.getTextContent();
			}

			return node.getTextContent().trim();
		} else {
			return null;
		}
	}

	/**
	 * Extends tag to a usable xpath String<br>
	 * e.g. string (1) creates string (2):<br>
	 * 
	 * <pre>
	 * (1) a:b:c
	 * (2) *[name()='a:b:c']
	 * </pre>
	 * 
	 * @param tagName
	 * @return the extended tag
	 */
	public static String extendTag(String tagName) {
		// name() compares the qualified name as written, prefix included. "x:a" and "y:a"
		// therefore differ even when bound to the same URI, and the namespace URI itself is
		// ignored.
		return "*[name()='" + tagName + "']";
	}

	/**
	 * Removes all comment nodes of the document of the given node
	 * 
	 * @param node
	 */
	public static void stripFromComments(Node node) throws XmlParsingException {
		XPath xpath = XPathFactory.newInstance().newXPath();
		NodeList comments;
		try {
			// //comment() starts at the document root, so comments outside the given node's
			// subtree are removed as well.
			comments = (NodeList) xpath.compile("//comment()").evaluate(node, XPathConstants.NODESET);
		} catch (XPathExpressionException e) {
			throw XmlParsingExceptionFactory.get(ErrorCodes.WEBCLIENT, 9001, e, "//comment()");
		}
		for (int i = 0; i < comments.getLength(); i++) {
			Node comment = comments.item(i);
			comment.getParentNode().removeChild(comment);
		}
	}

	/**
	 * Generates a text out of the provided object; null and unsupported types
	 * give an empty string
	 * 
	 * @param value
	 *            the object which's textual representation is needed
	 * @return the string
	 */
	public static String xmlConvertValueToString(Object value) {
		if (value == null) {
			return "";
		}

		// The casts pick the typed overloads. Without them these calls would resolve to this
		// method again and recurse forever.
		if (value instanceof String) {
			return xmlConvertValueToString((String) value);
		}
		if (value instanceof Integer) {
			return xmlConvertValueToString((Integer) value);
		}
		if (value instanceof Short) {
			return xmlConvertValueToString((Short) value);
		}
		if (value instanceof Long) {
			return xmlConvertValueToString((Long) value);
		}
		if (value instanceof Boolean) {
			return xmlConvertValueToString((Boolean) value);
		}
		if (value instanceof Character) {
			return xmlConvertValueToString((Character) value);
		}
		if (value instanceof Double) {
			return xmlConvertValueToString((Double) value);
		}
		if (value instanceof Float) {
			return xmlConvertValueToString((Float) value);
		}
		if (value instanceof Enum) {
			return xmlConvertValueToString((Enum<?>) value);
		}
		if (value instanceof Byte) {
			return xmlConvertValueToString((Byte) value);
		}

		// Unlisted types, including Date, yield an empty string, so call the Date overload
		// directly for dates.
		return "";
	}

	/**
	 * Converts a boolean into a text
	 * 
	 * @param value
	 * @return the xml converted string
	 */
	public static String xmlConvertValueToString(Boolean value) {
		// With null, this throws NullPointerException, while the overloads using "" + value return
		// "null". Only the Object overload maps null to an empty string.
		return value.toString();
	}

	/**
	 * Converts a Byte into a text
	 * 
	 * @param value
	 * @return the xml converted string
	 */
	public static String xmlConvertValueToString(Byte value) {
		return value.toString();
	}

	/**
	 * Converts a Character into a text
	 * 
	 * @param value
	 * @return the xml converted string
	 */
	public static String xmlConvertValueToString(Character value) {
		return "" + value;
	}

	/**
	 * Converts a Double into a text
	 * 
	 * @param value
	 * @return the xml converted string
	 */
	public static String xmlConvertValueToString(Double value) {
		// Double.toString uses E notation outside 10^-3 up to 10^7, e.g. 1.0E7 and 1.0E-4.
		return Double.toString(value);
	}

	/**
	 * Converts a Enum value into a text<br>
	 * This method will just return the name() of the value
	 * 
	 * @param value
	 * @return the xml converted string
	 */
	public static String xmlConvertValueToString(Enum<?> value) {
		// name() gives the declared constant name, whatever toString returns.
		return value.name();
	}

	/**
	 * Converts a Float into a text
	 * 
	 * @param value
	 * @return the xml converted string
	 */
	public static String xmlConvertValueToString(Float value) {
		return "" + value;
	}

	/**
	 * Converts a Integer into a text
	 * 
	 * @param value
	 * @return the xml converted string
	 */
	public static String xmlConvertValueToString(Integer value) {
		return "" + value;
	}

	/**
	 * Converts a Long into a text
	 * 
	 * @param value
	 * @return the xml converted string
	 */
	public static String xmlConvertValueToString(Long value) {
		return "" + value;
	}

	/**
	 * Converts a Short into a text
	 * 
	 * @param value
	 * @return the xml converted string
	 */
	public static String xmlConvertValueToString(Short value) {
		return "" + value;
	}

	/**
	 * Converts a String into a text; This method does not do anything, but it
	 * is included to have a complete set of primitive to string conversions
	 * 
	 * @param value
	 * @return the xml converted string
	 */
	public static String xmlConvertValueToString(String value) {
		return value;
	}

	/**
	 * Converts a Date into a text
	 * 
	 * @param value
	 * @return the xml converted string
	 */
	public static synchronized String xmlConvertValueToString(Date value) {
		// The 23-character millisecond text plus "0000" gives the 27 characters the Date parser
		// requires.
		return DATE_FORMAT.format(value) + "0000";
	}

	/**
	 * To convert a TimeSpan to its string representation. <a
	 * href="http://www.w3.org/TR/xmlschema-2/#duration
	 * ">http://www.w3.org/TR/xmlschema-2/#duration</a>
	 * 
	 * @param value
	 *            The timespan in milliseconds
	 * 
	 * @return The string representing the XML timespan of the
	 *         <code>value</code>
	 */
	public static String xmlConvertValueToTimeSpanString(long value) {
		// Using format according to the documentation of XML duration:
		// http://www.w3.org/TR/xmlschema-2/#duration
		// -PnnYnnMnnDTnnHnnMnn.nnS

		String retVal;
		// Zero returns early below, so sign is false here only for negative values.
		boolean sign = value > 0;
		value = Math.abs(value);

		// For example, 90061001 ms is 1 day, 1 h, 1 min, 1 s and 1 ms, giving P1DT1H1M1.001S.
		// -1500 gives -PT1.500S.
		long days = value / 86400000L;
		value -= days * 24L * 60L * 60L * 1000L;

		long hours = value / 3600000L;
		value -= hours * 60L * 60L * 1000L;

		long minutes = value / 60000L;
		value -= minutes * 60L * 1000L;

		long seconds = value / 1000L;
		value -= seconds * 1000L;

		long millis = value;

		if (days + hours + minutes + seconds + millis == 0) {
			return "PT0S";
		}

		retVal = "P";
		// Whole days with no time part get no T, e.g. 86400000 gives P1D.
		if (days > 0) {
			retVal += days + "D";
		}

		if ((hours + minutes + seconds + millis) > 0) {
			retVal += "T";
			if (hours > 0) {
				retVal += hours + "H";
			}
			if (minutes > 0) {
				retVal += minutes + "M";
			}
			// Milliseconds are zero-padded to three digits to match the parser's
			// exactly-three-digit rule. Seconds are always written once T is present, so 60000
			// gives PT1M0S.
			if (millis > 0) {
				retVal += String.format("%d.%03dS", seconds, millis);
			} else {
				retVal += seconds + "S";
			}
		}

		if (!sign) {
			retVal = "-" + retVal;
		}

		return retVal;
	}

	/**
	 * Converts a text into a boolean value (if text is not null or empty).
	 * Otherwise returns FALSE
	 * 
	 * @param value
	 * @return the xml converted value
	 */
	public static boolean xmlConvertStringToBooleanValue(String value) {
		if (value == null || value.isEmpty()) {
			return false;
		}
		return Boolean.parseBoolean(value);
	}

	/**
	 * Converts a text into a boolean value<br>
	 * If text is null or empty, the nullStringValue for the result will be
	 * returned
	 * 
	 * @param value
	 * @param nullStringValue
	 * @return the xml converted value
	 */
	public static boolean xmlConvertStringToBooleanValue(String value, boolean nullStringValue) {
		if (value == null || value.isEmpty()) {
			return nullStringValue;
		}
		return Boolean.parseBoolean(value);
	}

	/**
	 * Converts a text into an integer value
	 * 
	 * @param value
	 * @return the xml converted value
	 */
	public static int xmlConvertStringToIntValue(String value) {
		// Null or non-numeric text throws NumberFormatException, not XmlParsingException.
		return Integer.parseInt(value);
	}

	/**
	 * Converts a text into a double value
	 * 
	 * @param value
	 * @return the xml converted value
	 */
	public static double xmlConvertStringToDoubleValue(String value) {
		return Double.parseDouble(value);
	}

	/**
	 * Converts a text into a Date value
	 * 
	 * @param value
	 * @return the xml converted value
	 * @throws XmlParsingException
	 */
	public static synchronized java.util.Date xmlConvertStringToDateValue(String value) throws XmlParsingException {
		// A null value throws NullPointerException here. Only the length is checked; the last four
		// characters are dropped unread before parsing.
		if (value.length() != 27) {
			throw XmlParsingExceptionFactory.get(ErrorCodes.WEBCLIENT, 2007, value);
		}
		try {
			// SimpleDateFormat is lenient by default, so out-of-range fields such as month 13 roll
			// over instead of failing.
			return DATE_FORMAT.parse(value.substring(0, value.length() - 4));
		} catch (ParseException parseException) {
			throw XmlParsingExceptionFactory.get(ErrorCodes.WEBCLIENT, 2007,
					parseException, value);
		}
	}

	/**
	 * Converts a text into a TimeSpan value. Parsing is done
	 * according to the "xml duration" value specified in:<br>
	 * <a href="http://www.w3.org/TR/xmlschema-2/#duration">
	 * http://www.w3.org/TR/xmlschema-2/#duration</a>
	 * 
	 * @param value
	 * @return the xml converted timespan in milliseconds
	 * @throws XmlParsingException
	 */
	public static long xmlConvertStringToTimeSpanValue(String value) throws XmlParsingException {
		/*
		 * supports only days, hours, minutes, seconds and milliseconds; days:
		 * [0-9]+D hours: [0-9]+H minutes: [0-9]+M seconds: [0-9]+(\.[0-9]{3})?S,
		 * all optional; seconds have either no or exactly 3 fractional digits
		 */
		Pattern pattern = Pattern.compile("^-?P([0-9]+D)?(T([0-9]+H)?([0-9]+M)?([0-9]+(\\.[0-9]{3})?S)?)?$");
		// Years, months and weeks are rejected. The bare forms P, PT and -P match and yield 0.
		Matcher matcher = pattern.matcher(value);
		if (!matcher.matches()) {
			throw XmlParsingExceptionFactory.get(ErrorCodes.WEBCLIENT, 2008, value);
		}
		long days = 0;
		// Each unit is read by a separate search over the whole text, and the full match above
		// allows each letter at most once. M can only mean minutes here, since months are
		// excluded.
		Matcher daysMatcher = Pattern.compile("[0-9]+D").matcher(value);
		if (daysMatcher.find()) {
			days = Long.parseLong(daysMatcher.group().substring(0, daysMatcher.group().length() - 1));
		}
		long hours = 0;
		Matcher hoursMatcher = Pattern.compile("[0-9]+H").matcher(value);
		if (hoursMatcher.find()) {
			hours = Long.parseLong(hoursMatcher.group().substring(0, hoursMatcher.group().length() - 1));
		}
		long minutes = 0;
		Matcher minutesMatcher = Pattern.compile("[0-9]+M").matcher(value);
		if (minutesMatcher.find()) {
			minutes = Long.parseLong(minutesMatcher.group().substring(0, minutesMatcher.group().length() - 1));
		}
		long seconds = 0;
		// The leading letter excludes fractional seconds. In "1.001S" the digits follow a dot, so
		// this search finds nothing and the loop below reads them. substring(1) drops the letter.
		Matcher secondsMatcher = Pattern.compile("[A-Z][0-9]+S").matcher(value);
		if (secondsMatcher.find()) {
			seconds = Long.parseLong(secondsMatcher.group().substring(1, secondsMatcher.group().length() - 1));
		}
		long millis = 0;
		Matcher millisMatcher = Pattern.compile("[0-9]+(\\.[0-9]{3})S").matcher(value);
		// For "1.001S", seconds come from the text before the last five characters (1) and millis
		// from the three digits before S (001).
		while (millisMatcher.find()) {
			seconds = Long.parseLong(millisMatcher.group().substring(0, millisMatcher.group().length() - 5));
			millis = Long.parseLong(millisMatcher.group().substring(millisMatcher.group().length() - 4,
					millisMatcher.group().length() - 1));
		}
		// P1DT1H1M1.001S gives 1 + 1000 + 60000 + 3600000 + 86400000 = 90061001, the inverse of
		// xmlConvertValueToTimeSpanString. Digit runs too long for a long make parseLong throw
		// NumberFormatException.
		long retVal = millis + seconds * 1000L + minutes * 60L * 1000L + hours * 60L * 60L * 1000L
				+ days * 24L * 60L * 60L * 1000L;
		// The sign is applied last, to the whole sum.
		if (value.startsWith("-")) {
			retVal *= -1;
		}
		return retVal;
	}
}
