/*
 * Loads an XML documentation string into a tree of XMLDocuNode objects and writes that tree back
 * as XML with a rebuilt internal DTD. On load, ATTLIST declarations are cut out of the internal
 * DTD by plain string search and kept as attribute definitions per element name; the text is then
 * parsed, and the root node gets a listener that reports changes and asks this object for
 * attribute definitions. On output, createDOM rebuilds a DOM from the node tree and records which
 * child names occur under each parent. appendDTD turns that record and the attribute definitions
 * into ELEMENT and ATTLIST declarations placed ahead of the serialized DOM. Public methods read,
 * change or remove attribute definitions, and changes set the flag that hasChanged reports.
 */
package com.uc4.api.objects;

import com.uc4.util.Encoding;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Scanner;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * <code>XMLDocumentation</code> represents a documentation in XML format.
 */
public class XMLDocumentation extends AbstractDocumentation {

	private XMLDocuNode root;
	/**
	 * Maps an element name to its attribute definitions, taken from the internal DTD's ATTLIST
	 * lines and later extended by modifyAttributeDTD and getAttributeDefinition.
	 */
	private Map<String, Set<XMLDocuAttribute>> attDefinitions;
	private boolean modified;
	/**
	 * Kept from load so that createDOM can create new documents; serializing before load has run
	 * leaves this null.
	 */
	private DocumentBuilder builder;
	/**
	 * Maps a parent element name to the child element names seen under it, in first-seen order;
	 * createDOM rebuilds it on every serialization.
	 */
	private Map<String, Set<String>> elements;

	XMLDocumentation(Element ele, String version) {
		super(ele, version);
	}

	public XMLDocuNode root() {
		return root;
	}

	@Override
	void load(String documentation) {
		// The definitions are reset and read from the raw text before the empty case is replaced,
		// so an empty string yields no definitions and a root named Content.
		attDefinitions = new HashMap<>();
		extractAttListFromDTD(documentation);
		if (documentation.length() == 0) {
			documentation = "<Content/>";
		}
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// the internal DTD stays usable, external entities and DTDs are not resolved
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			builder = factory.newDocumentBuilder();
			load(builder.parse(new InputSource(new StringReader(documentation))));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Reads only the internal subset, from "<!DOCTYPE" up to the first "]>", and hands the text
	 * after each "<!ATTLIST " up to the next ">" to evaluateAttribute.
	 */
	private void extractAttListFromDTD(String documentation) {
		int start = documentation.indexOf("<!DOCTYPE");
		int end = documentation.indexOf("]>", start+1);
		if(start == -1 || end == -1) {
			return;
		}
		String internalDefinitions = documentation.substring(start, end);
		int index = 0;
		do {
			index = internalDefinitions.indexOf("<!ATTLIST ", index);
			if(index != -1) {
				int indexEnd = internalDefinitions.indexOf(">", index + 1);
				String attr = internalDefinitions.substring(index + 10, indexEnd);
				evaluateAttribute(attr);
				// Moving one past the match makes the next indexOf find the following declaration
				// instead of the same one again.
				index++;
			}
		}while(index != -1);
	}

	/**
	 * Takes an ATTLIST body such as Doc status ( open | closed ) "open": the scanner gives element
	 * Doc, name status and type "(", so the enum branch yields [open, closed] and the default is
	 * open.
	 */
	private void evaluateAttribute(String attr) {
		Scanner sc = new Scanner(attr);
		String element = sc.next();
		String attrName = sc.next();
		String type = sc.next();
		sc.close();
		
		List<String> enumValues = null;
		if(!"CDATA".equals(type) ) {
			enumValues = getEnumValues(attr);
		}
		String defaultValue = getDefaultValue(attr);
		XMLDocuAttribute attribute = new XMLDocuAttribute(attrName);
		attribute.setDefaultValue(defaultValue);
		if(enumValues != null) {
			attribute.setEnumValues(enumValues.toArray(new String[0]));
		}
		Set<XMLDocuAttribute> attributes = attDefinitions.get(element);
		if(attributes == null) {
			attributes = new HashSet<>();
			attDefinitions.put(element, attributes);
		}
		attributes.add(attribute);
	}

	/**
	 * Uses the text between the first and last double quote, so "" gives an empty default, as does
	 * a declaration without quotes.
	 */
	private static String getDefaultValue(String attr) {
		int start = attr.indexOf('\"');
		int end = attr.lastIndexOf('\"');
		if(start == -1 || end == -1) {
			return "";
		}
		return unescapeXml(attr.substring(start+1, end));
	}

	/**
	 * Splits the text between the first "(" and the first ")" on "|" and trims each part; returns
	 * null when there are no parentheses, which leaves the attribute as CDATA.
	 */
	private static List<String> getEnumValues(String attr) {
		int start = attr.indexOf('(');
		int end = attr.indexOf(')');
		if(start == -1 || end == -1) {
			return null;
		}
		String[] values = attr.substring(start+1, end).split("\\|");
		LinkedList<String> linkedList = new LinkedList<>();
		for(String val:values) {
			linkedList.add(unescapeXml(val.trim()));
		}
		return linkedList;
	}

	/**
	 * The anonymous listener forwards change reports and attribute definition lookups from the
	 * node tree to this instance.
	 */
	private void load(Document document) {
		root = new XMLDocuNode( new XMLDocuNodeListener() {
			@Override
			public void setModified() {
				XMLDocumentation.this.setModified();
			}
			@Override
			public XMLDocuAttribute getAttributeDefinition(String nodeName, String name, String value) {
				return XMLDocumentation.this.getAttributeDefinition(nodeName, name,  value);
			}
		}, document.getDocumentElement() );
	}

	void setModified() {
		modified = true;
	}

	@Override
	boolean hasChanged() {
		return modified;
	}

	@Override
	String createDocuString() {
		// An empty root without DTD attribute definitions serializes to "". load turns "" back
		// into an empty Content root, so the round trip holds.
		if(!root.hasChildNodes() && root.getAttributes().isEmpty() && root.getValue().isEmpty() && attDefinitions.isEmpty()) {
			return "";
		}
		StringWriter writer = new StringWriter();
		// The declaration is written here by hand, which is why appendDOM tells the transformer to
		// omit its own.
		writer.write("<?xml version=\"1.0\" encoding=\"" + Encoding.getName() + "\" standalone=\"no\"?>\n");
		// createDOM must run before appendDTD because it fills elements, which appendDTD reads.
		Document document = createDOM();
		appendDTD(writer);
		appendDOM(writer, document);
		return writer.toString();
	}


	private void appendDTD(StringWriter writer) {
		// The DOCTYPE always names Content, whatever the root node is called.
		writer.write("<!DOCTYPE Content [\n");
		for (Entry<String, Set<String>> entry : elements.entrySet()) {
			appendElementDTD(writer, entry.getKey(), entry.getValue());
		}
		for (Entry<String, Set<XMLDocuAttribute>> entry : attDefinitions.entrySet()) {
			String elementName = entry.getKey();
			for (XMLDocuAttribute attribute : entry.getValue()) {
				appendAttListDTD(writer, elementName, attribute);
			}
		}
		writer.write("]>\n");
	}
	
	/**
	 * Escapes the five XML special characters; it is used for names and values placed in DTD
	 * declarations.
	 */
	private static String escapeXml(String str) { 
		StringBuilder sb = new StringBuilder();
	    for (int i = 0; i < str.length(); i++) {
	        char c = str.charAt(i);
	        switch (c) {
	            case '<':
	            	sb.append("&lt;");
	                break;
                case '>':
                	sb.append("&gt;");
	                break;
	            case '\"' :
	            	sb.append("&quot;");
	                break;
	            case '&':
	            	sb.append("&amp;");
	                break;
	            case '\'' :
	            	sb.append("&apos;");
	                break;
	            default:
	            	sb.append(c);
	        }
	    }
	    return sb.toString();
	}


	/**
	 * Group 1 is "#" for decimal character references; group 2 is the name or number. For
	 * instance, "&lt;" gives "<" and "&#65;" gives "A".
	 */
	private static final String PATTERN_XML_NUMERIC_ENTITY = "&(#?)([^;]+);";

	/**
	 * Works in a single pass, so "&amp;lt;" becomes "&lt;" and not "<"; names not listed in
	 * buildXmlEntityMap are copied back unchanged.
	 */
	private static String unescapeXml(String str) {
		Pattern p = Pattern.compile(PATTERN_XML_NUMERIC_ENTITY); // the pattern to search for
		StringBuffer buf = new StringBuffer(str.length()); // a buffer for the output
		Matcher m = p.matcher(str); // get a matcher for the pattern
		Map<String, String> entityMap = null; // initialize on first use

		while (m.find()) {// while we found more matches
			String match = m.group(2); // get the matches group
			String prefix = m.group(1);

			String unescaped;
			if ((prefix != null) && (prefix.length() > 0)) {

				// decimal char ref
				unescaped = Character.toString((char) Integer.parseInt(match));
			} else {
				if (entityMap == null) {
					// build on first call
					entityMap = buildXmlEntityMap();
				}
				unescaped = entityMap.get(match);
				// keep unknown/invalid entities as is
				if (unescaped == null) {
					unescaped = "&" + match + ';';
				}
			}

			m.appendReplacement(buf, Matcher.quoteReplacement(unescaped));
		}
		m.appendTail(buf);
		return buf.toString();
	}

	private static Map<String, String> buildXmlEntityMap() {
		Map<String, String> ret = new HashMap<>();

		ret.put("lt", "<");
		ret.put("gt", ">");
		ret.put("amp", "&");
		ret.put("apos", "'");
		ret.put("quot", "\"");
		return ret;
	}

	/**
	 * With enum values [open, closed] and default open, this writes <!ATTLIST Doc status ( open |
	 * closed ) "open" >, which evaluateAttribute reads back into the same values.
	 */
	private static void appendAttListDTD(StringWriter writer, String elementName, XMLDocuAttribute attr) {
		writer.write("<!ATTLIST ");
		writer.write(escapeXml(elementName));
		writer.write(" ");
		writer.write(escapeXml(attr.getName()));
		writer.write(" ");
		if (attr.getEnumValues() != null) {
			writer.write("(");
			String[] enumValues = attr.getEnumValues();
			for (int i = 0; i < enumValues.length; i++) {
				String enumValue = enumValues[i];
				if (i != 0) {
					writer.write("|");
				}
				writer.write(" ");
				writer.write(escapeXml(enumValue));
				writer.write(" ");
			}
			writer.write(") \"");
			writer.write(escapeXml(attr.getDefaultValue()));
			writer.write("\" ");
		} else {
			writer.write("CDATA \"");
			writer.write(escapeXml(attr.getDefaultValue()));
			writer.write("\" ");
		}
		writer.write(">\n");
	}

	/**
	 * For Content with children Section and Note, this writes <!ELEMENT Content ( #PCDATA |
	 * Section | Note )* >; elements that never have children get no ELEMENT line.
	 */
	private static void appendElementDTD(StringWriter writer, String elementName, Set<String> childs) {
		writer.write("<!ELEMENT ");
		writer.write(escapeXml(elementName));
		writer.write(" ( #PCDATA ");
		for (String child : childs) {
			writer.write("| ");
			writer.write(escapeXml(child));
			writer.write(" ");
		}
		writer.write(")* >\n");
	}


	/**
	 * Indented output with the encoding taken from Encoding; transformer errors are rethrown
	 * unchecked.
	 */
	private static void appendDOM(StringWriter writer,	Document document) {
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty(OutputKeys.ENCODING, Encoding.getName());
			transformer.transform(new DOMSource(document), new StreamResult(writer));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}


	/**
	 * Only elements that have children get an entry in elements, because appendChildNodes records
	 * names per parent.
	 */
	private Document createDOM() {
		Document document = builder.newDocument();
		Element documentElement = toElement(document, root);
		document.appendChild(documentElement);
		elements = new HashMap<>();
		appendChildNodes(document, documentElement, root);
		return document;
	}

	private void appendChildNodes(Document document, Element documentElement, XMLDocuNode node) {
		for (XMLDocuNode child : node) {
			addParentChild(documentElement.getNodeName(), child.getNodeName());
			Element element = toElement(document, child);
			documentElement.appendChild(element);
			appendChildNodes(document, element, child);
		}
	}

	
	/**
	 * The value is added as a text node before the attributes, so every element carries a text
	 * child, even an empty one.
	 */
	private static Element toElement(Document document, XMLDocuNode n) {
		Element documentElement = document.createElement(n.getNodeName());
		documentElement.appendChild(document.createTextNode(n.getValue()));
		for (Entry<String, String> entry : n.getAttributes().entrySet()) {
			documentElement.setAttribute(entry.getKey(), entry.getValue());
		}
		return documentElement;
	}

	private void addParentChild(String parent, String child) {
		Set<String> set = elements.get(parent);
		if(set == null) {
			set = new LinkedHashSet<>();
			elements.put(parent, set);
		}
		set.add(child);
	}

	/**
	 * Removes the specified attribute from the internal DTD definitions.
	 * @param elementName The name of the element which contains the attribute
	 * @param attributeName The name of the attribute
	 * @return <code>true</code> if the attribute was removed, <code>false</code> otherwise
	 */
	public boolean removeAttributeDTD(String elementName, String attributeName) {
		Set<XMLDocuAttribute> set = attDefinitions.get(elementName);
		if(set == null) {
			return false;
		}
		Iterator<XMLDocuAttribute> iterator = set.iterator();
		while (iterator.hasNext()) {
			XMLDocuAttribute attribute = iterator.next();
			if(attribute.getName().equals(attributeName)) {
				iterator.remove();
				setModified();
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the internal DTD enum values of an attribute. 
	 * @param elementName The name of the element which contains the attribute
	 * @param attributeName The name of the attribute
	 * @return The internal DTD enum values
	 */
	public String[] getAttributeEnumValues(String elementName, String attributeName) {
		Set<XMLDocuAttribute> set = attDefinitions.get(elementName);
		if(set == null) {
			return null;
		}
		for (XMLDocuAttribute attribute : set) {
			if(attribute.getName().equals(attributeName)) {
				return attribute.getEnumValues();
			}
		}
		return null;
	}

	/**
	 * Unlike getAttributeEnumValues, a missing definition gives "" rather than null.
	 */
	public String getAttributeDefaultValue(String elementName, String attributeName) {
		Set<XMLDocuAttribute> set = attDefinitions.get(elementName);
		if(set == null) {
			return "";
		}
		for (XMLDocuAttribute attribute : set) {
			if(attribute.getName().equals(attributeName)) {
				return attribute.getDefaultValue();
			}
		}
		return "";
	}

	/**
	 * Create or modifies the internal DTD of an attribute.
	 * @param elementName The name of the element which contains the attribute
	 * @param attributeName The name of the attribute
	 * @param enumValues The enum values of the attribute
	 * @param defaultValue The default value of the attribute
	 */
	public void modifyAttributeDTD(String elementName, String attributeName, String[] enumValues, String defaultValue) {
		setModified();
		Set<XMLDocuAttribute> set = attDefinitions.get(elementName);
		if(set == null) {
			XMLDocuAttribute attr = new XMLDocuAttribute(attributeName);
			attr.setEnumValues(enumValues);
			attr.setDefaultValue(defaultValue);
			set = new HashSet<>();
			set.add(attr);
			attDefinitions.put(elementName, set);
			return;
		}
		for (XMLDocuAttribute attribute : set) {
			if(attribute.getName().equals(attributeName)) {
				attribute.setEnumValues(enumValues);
				attribute.setDefaultValue(defaultValue);
				return;
			}
		}
		XMLDocuAttribute attr = new XMLDocuAttribute(attributeName);
		attr.setEnumValues(enumValues);
		attr.setDefaultValue(defaultValue);
		set.add(attr);
	}



	/**
	 * Called through the root's listener. A known definition is copied before the value is set, so
	 * the stored default and enum values stay as they are. If no definition exists, the new
	 * attribute itself is stored and returned, so it becomes part of the ATTLIST output.
	 */
	XMLDocuAttribute getAttributeDefinition(String elementName, String name, String value) {
		if(attDefinitions == null) {
			attDefinitions = new HashMap<>();
		}
		Set<XMLDocuAttribute> set = attDefinitions.get(elementName);
		if(set == null) {
			set = new HashSet<>();
			XMLDocuAttribute attribute = new XMLDocuAttribute(name);
			attribute.setValue(value);
			set.add(attribute);
			attDefinitions.put(elementName, set);
			return attribute;
		}
		for (XMLDocuAttribute attribute : set) {
			if(attribute.getName().equals(name)) {
				XMLDocuAttribute nAtt = new XMLDocuAttribute(attribute);
				nAtt.setValue(value);
				return nAtt;
			}
		}
		XMLDocuAttribute nAtt = new XMLDocuAttribute(name);
		nAtt.setValue(value);
		set.add(nAtt);
		return nAtt;
	}

}
