/*
 * Turns a parsed configuration DOM into an AeConfiguration holding the systems, keyed by their
 * system attribute in document order, each with its cp connections, plus the xml trace level.
 * parse builds the system map first, which throws XmlParsingException when the connections element
 * or every usable system is missing, and only then reads the trace level. Invalid entries are
 * logged through warn and skipped.
 */
package com.norvoria.sara.ae.config;

import com.norvoria.sara.ae.bridge.BridgeException;
import com.norvoria.sara.ae.errorhandling.XmlParsingException;
import com.norvoria.sara.xml.BaseXMLParser;
import com.norvoria.sara.xml.XmlHelper;
import com.google.common.primitives.Ints;

import java.util.LinkedHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AeConfigXMLParsingHelper extends BaseXMLParser<AeConfiguration> {
    private static final Logger LOGGER = LoggerFactory.getLogger(AeConfigXMLParsingHelper.class);
    // Constants.
    private static final String XML_NODE_CONNECTIONS = "connections";
    private static final String XML_NODE_CONNECTION = "connection";
    /**
     * Expected layout: connections holds connection elements with name and system attributes, each
     * holding cp elements with ip and port; a separate trace element carries the xml attribute.
     */
    private static final String XML_NODE_CP = "cp";
    private static final String XML_ATTRIBUTE_NAME = "name";
    private static final String XML_ATTRIBUTE_IP = "ip";
    private static final String XML_ATTRIBUTE_PORT = "port";
    private static final String XML_ATTRIBUTE_SYSTEM = "system";
    private static final String XML_NODE_TRACE = "trace";
    private static final String XML_ATTRIBUTE_TRACE_XML = "xml";

    /**
     * Default Constructor.
     */
    public AeConfigXMLParsingHelper() {
        super("Parsing of uc4config.xml failed.");
    }

    @Override
    public AeConfiguration parse(Document dom) throws Exception {
        // Starts from the defaults, trace level 0 and timeout 0; the timeout is not read from the
        // file.
        AeConfiguration uc4ConfigurationDescription = new AeConfiguration();
        uc4ConfigurationDescription.setSystems(getSystems(dom));
        setTraceLevel(dom, uc4ConfigurationDescription);
        return uc4ConfigurationDescription;
    }

    /**
     * Reads the systems identifiers into a list.
     * 
     * @param dom
     *        The UC4 configuration document.
     * @return A LinkedHashMap of systems identifier with their descriptions.
     * @throws BridgeException
     */
    private LinkedHashMap<String, AeSystemDescription> getSystems(Document dom) throws BridgeException {
        LinkedHashMap<String, AeSystemDescription> retVal = new LinkedHashMap<String, AeSystemDescription>();
        Element docElement = dom.getDocumentElement();
        // getElementsByTagName searches at any depth and item(0) picks the first match in document
        // order, returning null when there is none.
        Element connectionsElement = (Element) docElement.getElementsByTagName(XML_NODE_CONNECTIONS).item(0);
        if (connectionsElement == null) {
            throw new XmlParsingException("File does not contain a <" + XML_NODE_CONNECTIONS + "> element.");
        }

        NodeList systemNodes = XmlHelper.selectNodes(connectionsElement, XML_NODE_CONNECTION);
        for (int i = 0; i < systemNodes.getLength(); i++) {
            Element systemElement = (Element) systemNodes.item(i);
            
            //Name
            String nameAttr = systemElement.getAttribute(AeConfigXMLParsingHelper.XML_ATTRIBUTE_NAME);
            // DOM getAttribute yields an empty string for a missing attribute, hence the empty
            // check; the '<Not set>' name then shows in toString as '<Not set> (SYS)'.
            if (nameAttr == null || "".equals(nameAttr)) {
                nameAttr = "<Not set>";
            }
            String systemAttr = systemElement.getAttribute(AeConfigXMLParsingHelper.XML_ATTRIBUTE_SYSTEM);
            // The system attribute is the map key, so without it the whole connection, including
            // its cp elements, is dropped.
            if (systemAttr == null || "".equals(systemAttr)) {
                warn("System configuration found without identifier. Configuration will be ignored.");
            }
            else {
                AeSystemDescription systemDescription = new AeSystemDescription(nameAttr, systemAttr);
                
                NodeList cpNodes = XmlHelper.selectNodes(systemElement, XML_NODE_CP);
                for (int j = 0; j < cpNodes.getLength(); j++) {
                    Element cpElement = (Element) cpNodes.item(j);
                    String ipAttr = cpElement.getAttribute(AeConfigXMLParsingHelper.XML_ATTRIBUTE_IP);
                    if (ipAttr == null || "".equals(ipAttr)) {
                        warn(String.format("Invalid connection found for system '%1$s'. " +
                                "Connection does not define IP address and/or (valid) port and will be ignored.",
                                systemAttr));
                        continue;
                    }
                    String portAttr = cpElement.getAttribute(AeConfigXMLParsingHelper.XML_ATTRIBUTE_PORT);
                    int portAttrInt = 1;
                    try {
                        // An empty or non-numeric port such as 'abc' throws and skips this cp; any
                        // integer parseInt accepts, including 0 or negatives, is kept.
                        portAttrInt = Integer.parseInt(portAttr.toString());
                    } catch (Exception ex) {
                        warn(String.format("Invalid connection found for system '%1$s'. " +
                                "Connection does not define IP address and/or (valid) port and will be ignored.",
                                systemAttr));
                        continue;
                    }
                    // Connections keep document order; getRandomConnection later picks one of them
                    // uniformly.
                    systemDescription.getConnections().add(new AeConnectionDescription(ipAttr, portAttrInt));
                }
                // A system whose cp elements were all skipped is dropped entirely.
                if (systemDescription.getConnections().size() == 0) {
                    warn(String.format(
                            "System configuration '%1$s' does not define valid a connection. Configuration will be ignored.",
                            systemAttr));
                }
                else {
                    // A repeated system identifier replaces the earlier description, but the
                    // LinkedHashMap keeps the key at its first position: systems A, B, A end up
                    // ordered A, B with the second A's data.
                    retVal.put(systemAttr, systemDescription);
                }
            }
        }

        // Fails the whole parse when every connection was skipped, so callers always get at least
        // one system with at least one connection.
        if (retVal.isEmpty()) {
            throw new XmlParsingException("File does not contain a valid system description.");
        }

        return retVal;
    }
    
    /**
     * Logs a warn message; parsing goes on without the entry it names.
     * 
     * @param msg
     *      Warn message.
     */
    private void warn(String msg) {
        LOGGER.warn(msg);
    }

    /**
     * Loads the trace level from the XML field uc4Configuration.xml.trace.xml and assigns it to the given
     * uc4ConfigurationDescription.
     * 
     * @param dom The dom of the configuration XML.
     * @param uc4ConfigurationDescription The description to write in.
     * @throws BridgeException 
     */
    private void setTraceLevel(Document dom, AeConfiguration uc4ConfigurationDescription) throws BridgeException {        
        NodeList nodeList = dom.getElementsByTagName(XML_NODE_TRACE);
        // Zero or several trace elements only warn; when several exist, the first in document
        // order is used.
        if (nodeList.getLength() != 1) {
            warn("Got " + nodeList.getLength() + " trace elements instead of 1 in uc4config.xml");
        }
        if (nodeList.getLength() >= 1) {
            Element firstTrace = (Element) nodeList.item(0);
            // Without the xml attribute the trace level stays at its default 0.
            if (!firstTrace.hasAttribute(XML_ATTRIBUTE_TRACE_XML)) {
                warn("No xml trace level specified, using default of "
                        + uc4ConfigurationDescription.getTraceLevel());
            } else {
                String attribute = firstTrace.getAttribute(XML_ATTRIBUTE_TRACE_XML);
                // Ints.tryParse returns null for text like 'abc', which only warns; '-1' parses
                // but setTraceLevel ignores negatives, so the default remains, while '4' sets
                // level 4.
                Integer traceLevel = Ints.tryParse(attribute);
                if (traceLevel == null) {
                    warn("xml attribute of trace node in uc4config.xml must be a positive integer but was" + attribute);
                } else {                    
                    uc4ConfigurationDescription.setTraceLevel(traceLevel.intValue());
                }
            }
        }
    }
}
