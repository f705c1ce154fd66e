package com.uc4.communication.requests;

import com.uc4.api.UC4ObjectName;
import com.uc4.api.systemoverview.WPTraceOptions;
import com.uc4.communication.ConnectionAttributes;
import com.uc4.util.NoRemoveIterator;
import com.uc4.util.XMLDocument;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Request to receive the properties of the given WP. The user executing this request needs the system overview privilege.
 */
public class GetWPProperties extends XMLRequest {

	private final UC4ObjectName wpName;
	private boolean serverAlive;
	private Map<String, String> serverDetails;
	/**
	 * The three trace arrays hold 16 slots, indexes 0-15, the range checkRange allows. Slots the
	 * response does not fill stay 0 or null.
	 */
	private int[] traceFlags = new int[16];
	private String[] traceTexts = new String[16];
	private String[] traceDetailTexts = new String[16];
	private int maxTraceSize;
	private String triggerText;
	private String traceType;
	public String triggerType;
	private int loggingMb;
	private int loggingDays;
	private int reservedApiUsers;
	private int minEventInterval;
	private int lastUse;
	private String servLanguage;
	private String snmpInUse;
	private Element WPTrace;
	private Element WPProperties;
	private Element WPOptions;
	private Element WPDetail;
	private long scriptCache;
	private long scriptCacheActual;
	private long varaCache;
	private long varaCacheActual;
	private long mqmemCache;
	private long mqmemCacheActual;
	private long objectCache;
	private long objectCacheActual;
	private long userCache;
	private long userCacheActual;

	public GetWPProperties(final UC4ObjectName objectName) {
		// The name is checked before it is stored, so a rejected name never reaches createRequest.
		checkUC4ObjectName(objectName);
		this.wpName = objectName;
	}

	/**
	 * gets one entry in the server details.
	 * @param key server detail key you want to get the value for
	 * @return the value for key <code>key</code> or <code>null</code> if the key is not present
	 */
	public String getWPProperty(final String key) {
		// serverDetails is null until handleContent has run, so this and the other detail
		// accessors throw NullPointerException before then.
		return serverDetails.get(key);
	}

	/**
	 * @return number of server details available
	 */
	public int getNumberOfWPDetails() {
		return serverDetails.size();
	}

	/**
	 * 
	 * @return true if the server is alive
	 */
	public boolean isServerAlive() {
		return serverAlive;
	}

	/**
	 * 
	 * @return the UC4ObjectName of the WP.
	 */
	public UC4ObjectName getWPName() {
		return this.wpName;
	}

	/**
	 * 
	 * @return A read- only iterator.
	 */
	public Iterator<String> agentPropertyKeyIterator() {
		return new NoRemoveIterator<String>(serverDetails.keySet().iterator());
	}

	/* (non-Javadoc)
	 * @see com.uc4.communication.requests.XMLRequest#getSrc()
	 */
	@Override
	protected String getSrc() {
		return "prm";
	}

	/* (non-Javadoc)
	 * @see com.uc4.communication.requests.XMLRequest#createRequest(com.uc4.util.XMLDocument, org.w3c.dom.Element, com.uc4.communication.ConnectionAttributes)
	 */
	@Override
	protected void createRequest(XMLDocument doc, Element task, ConnectionAttributes attributes) {
		// The privilege check runs before any attribute is written to the task.
		checkSystemOverviewPrivilege(attributes);
		task.setAttribute("name", "getproperties_wp");
		task.setAttribute("objectName", wpName.getName());
	}

	/* (non-Javadoc)
	 * @see com.uc4.communication.requests.XMLRequest#handleContent(com.uc4.util.XMLDocument, com.uc4.communication.ConnectionAttributes)
	 */
	@Override
	protected void handleContent(XMLDocument doc, ConnectionAttributes attributes) {
		// Each row's text attribute is the key and its value attribute the value. A missing
		// attribute reads as "", and a duplicate key keeps the later row.
		final Element sd = (Element) doc.getElementsByTagName("ServerDetail").item(0);
		final NodeList detailnodes = sd.getElementsByTagName("row");
		final int numberOfDetails = detailnodes.getLength();
		this.serverDetails = new HashMap<>(numberOfDetails);
		for (int i = 0; i < numberOfDetails; i++) {
			final Element detailrow = (Element) detailnodes.item(i);
			String key = detailrow.getAttribute("text");
			String value = detailrow.getAttribute("value");

			this.serverDetails.put(key, value);
		}
		WPProperties = (Element) doc.getElementsByTagName("PROPERTIES_WP").item(0);
		// Only the exact value "1" counts as alive. A missing attribute reads as "" and gives
		// false.
		this.serverAlive = WPProperties.getAttribute("ServerIsAlive").equals("1");

		maxTraceSize = doc.getNodeValueInt(WPProperties, "intTrcMaxSize", -1);
		triggerText = doc.getNodeValue(WPProperties, "txtTrcTrigger");
		traceType = doc.getNodeValue(WPProperties, "txtTrcType");
		triggerType = doc.getNodeValue(WPProperties, "txtTrcTriggerType");
		loggingMb = doc.getNodeValueInt(WPProperties, "intLogSize", 0);
		loggingDays = doc.getNodeValueInt(WPProperties, "intLogDaySize", 0);
		reservedApiUsers = doc.getNodeValueInt(WPProperties, "intAPIUser", 0);
		minEventInterval = doc.getNodeValueInt(WPProperties, "intEventInterval", 0);
		lastUse = doc.getNodeValueInt(WPProperties, "intLastUsed", 0);
		servLanguage = doc.getNodeValue(WPProperties, "txtServerLanguage");
		snmpInUse = doc.getNodeValue(WPProperties, "txtSNMPInUse");
		scriptCache = doc.getNodeValueLong(WPProperties, "intScriptCache", 0);
		scriptCacheActual = doc.getNodeValueLong(WPProperties, "N_ScriptCacheAct");
		varaCache = doc.getNodeValueLong(WPProperties, "intVaraCache", 0);
		varaCacheActual = doc.getNodeValueLong(WPProperties, "N_VarCacheAct");
		mqmemCache = doc.getNodeValueLong(WPProperties, "intMQMEMCache", 0);
		mqmemCacheActual = doc.getNodeValueLong(WPProperties, "N_MQMEMCacheAct");
		objectCache = doc.getNodeValueLong(WPProperties, "intObjectCache", 0);
		objectCacheActual = doc.getNodeValueLong(WPProperties, "N_ObjectCacheAct");
		userCache = doc.getNodeValueLong(WPProperties, "intUserCache", 0);
		userCacheActual = doc.getNodeValueLong(WPProperties, "N_UserCacheAct");
		WPTrace = (Element) doc.getElementsByTagName("SRVTrace").item(0);
		// Each int element fills the next array slot in document order, so the response must hold
		// at most 16. A 17th would throw ArrayIndexOutOfBoundsException.
		NodeList tracenodes = WPTrace.getElementsByTagName("int");
		int len = tracenodes.getLength();
		for (int i = 0; i < len; i++) {
			Element child = (Element) tracenodes.item(i);
			traceFlags[i] = doc.getIntAttributeValue(child, "value", 0);
			traceTexts[i] = child.getAttribute("text");
			// Takes the first child's node value. If that child is an element rather than text,
			// the value is null.
			traceDetailTexts[i] = child.hasChildNodes() ? child.getFirstChild().getNodeValue() : "";
		}
		// This is the same ServerDetail element parsed at the top of this method.
		WPDetail = (Element) doc.getElementsByTagName("ServerDetail").item(0);
		WPOptions = (Element) doc.getElementsByTagName("OPTIONS").item(0);
	}

	/**
	 * 
	 * @param trace
	 * @return The trace text.
	 */
	public String getTraceFlagText(final int trace) {
		// Accepts only 0-15. A slot the response did not fill returns null.
		checkRange(trace);
		return this.traceTexts[trace];
	}

	/**
	 * Throws IllegalArgumentException for an index outside 0-15 and never returns false.
	 */
	private static boolean checkRange(int trace) {
		if (trace < 0 || trace > 15) { throw new IllegalArgumentException("Trace out of range (0-15)" + trace); }
		return true;
	}

	/**
	 * 
	 * @param trace
	 * @return The trace flag.
	 */
	public int getTraceFlag(final int trace) {
		checkRange(trace);
		return this.traceFlags[trace];
	}

	/**
	 * 
	 * @param trace
	 * @return detailed description for the trace.
	 */
	public String getTraceFlagDescription(final int trace) {
		checkRange(trace);
		return this.traceDetailTexts[trace];
	}

	@Override
	protected boolean isAllowedInClientZero() {
		return true;
	}
	
	/**
	 * 
	 * @return The element with trace flags.
	 */
	public Element getWPTraceElement() {
		return WPTrace;
	}

	/**
	 * 
	 * @return The server detail element.
	 */
	public Element getWPDetailElement() {
		return WPDetail;
	}

	/**
	 * 
	 * @return Element options.
	 */
	public Element getOptionsElement() {
		return WPOptions;
	}

	/**
	 * 
	 * @return The element with the WP-properties.
	 */
	public Element getWPPropertiesElement() {
		return WPProperties;
	}

	/**
	 * @return the {@link WPTraceOptions}
	 */
	public WPTraceOptions getWPTraceOptions() {
		return new WPTraceOptions(this);
	}

	/**
	 * @return the traceFlagsSize
	 */
	public int getTraceFlagsSize() {
		// Always 16, whatever the response contained.
		return traceFlags.length;
	}

	/**
	 * @return the maxTraceSize
	 */
	public int getMaxTraceSize() {
		return maxTraceSize;
	}

	/**
	 * @return the traceType
	 */
	public String getTraceType() {
		return traceType;
	}

	/**
	 * @return the triggerText
	 */
	public String getTriggerText() {
		return triggerText;
	}

	/**
	 * @return the loggingMb
	 */
	public int getLoggingMb() {
		return loggingMb;
	}

	/**
	 * @return the loggingDays
	 */
	public int getLoggingDays() {
		return loggingDays;
	}

	/**
	 * @return the reservedApiUsers
	 */
	public int getReservedApiUsers() {
		return reservedApiUsers;
	}

	/**
	 * @return the minEventInterval
	 */
	public int getMinEventInterval() {
		return minEventInterval;
	}

	/**
	 * @return the lastUse
	 */
	public int getLastUse() {
		return lastUse;
	}

	/**
	 * @return the servLanguage
	 */
	public String getServLanguage() {
		return servLanguage;
	}

	/**
	 * @return the snmpInUse
	 */
	public String getSnmpInUse() {
		return snmpInUse;
	}

	/**
	 * @return the scriptCache
	 */
	public long getScriptCache() {
		return scriptCache;
	}

	/**
	 * @return the scriptCacheActual
	 */
	public long getScriptCacheActual() {
		return scriptCacheActual;
	}

	/**
	 * @return the mqmemCache
	 */
	public long getMqmemCache() {
		return mqmemCache;
	}

	/**
	 * @return the mqmemCacheActual
	 */
	public long getMqmemCacheActual() {
		return mqmemCacheActual;
	}

	/**
	 * @return the objectCache
	 */
	public long getObjectCache() {
		return objectCache;
	}

	/**
	 * @return the objectCacheActual
	 */
	public long getObjectCacheActual() {
		return objectCacheActual;
	}

	/**
	 * @return the varaCache
	 */
	public long getVaraCache() {
		return varaCache;
	}

	/**
	 * @return the varaCacheActual
	 */
	public long getVaraCacheActual() {
		return varaCacheActual;
	}

	/**
	 * @return the userCache
	 */
	public long getUserCache() {
		return userCache;
	}

	/**
	 * @return the userCacheActual
	 */
	public long getUserCacheActual() {
		return userCacheActual;
	}
}
