/*
 * Builds a request that writes work process settings back to the server, starting from a
 * GetWPProperties reply. The constructor copies the trace flags, trace size, trigger text and
 * trace type, and keeps clones of four reply elements. Setters then change values and set the
 * dirty flag. createRequest moves the clones into the request document and fills WPProperties with
 * the trace flags, one element per setting, and the copied detail and options.
 */
package com.uc4.communication.requests;

import com.uc4.api.TraceOptions;
import com.uc4.api.UC4ObjectName;
import com.uc4.api.systemoverview.WPTraceOptions;
import com.uc4.communication.ConnectionAttributes;
import com.uc4.util.XMLDocument;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * this class represents a request for setting work process properties. It is
 * created from the result of a GetWPProperties request.
 */
public class SetWPProperties extends XMLRequest
{
    private final UC4ObjectName wpName;

    /**
     * Filled by the constructor from the agent properties; createRequest does not read it.
     */
    private Map<String,String> serverDetails;

    /**
     * Set by setWPTraceOptions only when a value actually changes, and by every plain setter on
     * each call; sent as dirty="1".
     */
    private boolean wpTraceDirty;

    /**
     * Sixteen flags, indexed by TraceFlag.getIndex; an index outside 0-15 throws
     * ArrayIndexOutOfBoundsException.
     */
    private int[] traceFlags = new int[16];

    private int maxTraceSize;

    private String triggerText;

    private String traceType;

    /**
     * Fixed to "SIMPLE" by the constructor and by setWPTraceOptions, but createRequest writes
     * whatever this public field holds when it runs.
     */
    public String triggerType;

    /**
     * This field and the ones down to userCache are not copied from GetWPProperties; they stay 0
     * and are sent as 0 unless their setter is called.
     */
    private int loggingMb;

    private int loggingDays;

    private int reservedApiUsers;

    private int minEventInterval;

    private int lastUse;

    private long scriptCache;

    private long varaCache;

    private long mqmemCache;

    private long objectCache;

    private long userCache;

    // copies of the elements from GetWPProperties, added to the request
    private Element WPTrace;

    private Element WPProperties;

    private Element WPOptions;

    private Element WPDetail;

    public SetWPProperties(GetWPProperties wpProps)
    {
        super();
        wpName = wpProps.getWPName();
        maxTraceSize = wpProps.getMaxTraceSize();
        triggerText = wpProps.getTriggerText();
        traceType = wpProps.getTraceType();
        // the trigger type is always SIMPLE
        triggerType = "SIMPLE";
        // Copies flags 0 to 15 in order, matching the 16 int elements written by createRequest.
        for (int i = 0; i < 16; i++) {
            traceFlags[i] = wpProps.getTraceFlag(i);
        }
        serverDetails = new HashMap<String,String>();
        final Iterator<String> it = wpProps.agentPropertyKeyIterator();
        while (it.hasNext()) {
            String key = it.next();
            serverDetails.put(key, wpProps.getWPProperty(key));
        }
        wpTraceDirty = false;
        // shallow copies of the container elements...
        this.WPTrace = (Element)wpProps.getWPTraceElement().cloneNode(false);
        this.WPProperties = (Element)wpProps.getWPPropertiesElement().cloneNode(false);
        // keep a copy of the following elements for later use...
        this.WPDetail = (Element)wpProps.getWPDetailElement().cloneNode(true);
        this.WPOptions = (Element)wpProps.getOptionsElement().cloneNode(true);
    }

    @Override
    protected String getSrc()
    {
        return "prm";
    }

    @Override
    protected void createRequest(XMLDocument doc, Element schedulerElement, ConnectionAttributes conAttr)
    {
        // The privilege check runs before the document is touched.
        checkSystemOverviewPrivilege(conAttr);
        // set request name...
        schedulerElement.setAttribute("name", "setproperties_wp");
        schedulerElement.setAttribute("objectName", wpName.getName());
        // The clones still belong to the GetWPProperties document; DOM appendChild rejects nodes
        // from another document, so each one is adopted before it is appended.
        schedulerElement.getOwnerDocument().adoptNode(WPProperties);
        // Without any change the attribute is left off entirely rather than written as "0".
        if (wpTraceDirty) {
            WPProperties.setAttribute("dirty", "1");
        }
        schedulerElement.getOwnerDocument().adoptNode(WPTrace);
        schedulerElement.appendChild(WPProperties);
        WPProperties.appendChild(WPTrace);
        // Writes one int element per flag in index order; for example, if flag 3 holds 2, the
        // fourth int element has value="2".
        for (int i = 0; i < 16; i++) {
            final Element traceFlag = schedulerElement.getOwnerDocument().createElement("int");
            traceFlag.setAttribute("value", "" + traceFlags[i]);
            WPTrace.appendChild(traceFlag);
        }
        final Element oTraceType = schedulerElement.getOwnerDocument().createElement("txtTrcType");
        oTraceType.setTextContent(traceType);
        WPProperties.appendChild(oTraceType);

        final Element oTraceSize = schedulerElement.getOwnerDocument().createElement("intTrcMaxSize");
        // Written in decimal, like the String.valueOf calls below.
        oTraceSize.setTextContent(String.format("%d", maxTraceSize));
        WPProperties.appendChild(oTraceSize);
        
        final Element oTraceTrigger = schedulerElement.getOwnerDocument().createElement("txtTrcTrigger");
        oTraceTrigger.setTextContent(triggerText);
        WPProperties.appendChild(oTraceTrigger);

        final Element oTraceTriggerType = schedulerElement.getOwnerDocument().createElement("txtTrcTriggerType");
        oTraceTriggerType.setTextContent(triggerType);
        WPProperties.appendChild(oTraceTriggerType);

        final Element oTraceMb = schedulerElement.getOwnerDocument().createElement("intLogSize");
        oTraceMb.setTextContent(String.valueOf(loggingMb));
        WPProperties.appendChild(oTraceMb);

        final Element oTraceDays = schedulerElement.getOwnerDocument().createElement("intLogDaySize");
        oTraceDays.setTextContent(String.valueOf(loggingDays));
        WPProperties.appendChild(oTraceDays);

        final Element oAPIUsers = schedulerElement.getOwnerDocument().createElement("intAPIUser");
        oAPIUsers.setTextContent(String.valueOf(reservedApiUsers));
        WPProperties.appendChild(oAPIUsers);

        final Element oEvtInt = schedulerElement.getOwnerDocument().createElement("intEventInterval");
        oEvtInt.setTextContent(String.valueOf(minEventInterval));
        WPProperties.appendChild(oEvtInt);

        final Element oLastUsed = schedulerElement.getOwnerDocument().createElement("intLastUsed");
        oLastUsed.setTextContent(String.valueOf(lastUse));
        WPProperties.appendChild(oLastUsed);

        final Element oScriptCache = schedulerElement.getOwnerDocument().createElement("intScriptCache");
        oScriptCache.setTextContent(String.valueOf(scriptCache));
        WPProperties.appendChild(oScriptCache);

        final Element oVaraCache = schedulerElement.getOwnerDocument().createElement("intVaraCache");
        oVaraCache.setTextContent(String.valueOf(varaCache));
        WPProperties.appendChild(oVaraCache);

        final Element oMqmemCache = schedulerElement.getOwnerDocument().createElement("intMQMEMCache");
        oMqmemCache.setTextContent(String.valueOf(mqmemCache));
        WPProperties.appendChild(oMqmemCache);

        final Element oObjCache = schedulerElement.getOwnerDocument().createElement("intObjectCache");
        oObjCache.setTextContent(String.valueOf(objectCache));
        WPProperties.appendChild(oObjCache);

        final Element oUserCache = schedulerElement.getOwnerDocument().createElement("intUserCache");
        oUserCache.setTextContent(String.valueOf(userCache));
        WPProperties.appendChild(oUserCache);

        // Detail and options are appended last, after all the generated setting elements.
        schedulerElement.getOwnerDocument().adoptNode(WPDetail);
        WPProperties.appendChild(WPDetail);

        schedulerElement.getOwnerDocument().adoptNode(WPOptions);
        WPProperties.appendChild(WPOptions);

    }

    @Override
    protected boolean isAllowedInClientZero()
    {
        // Allows this request while connected to client 0.
        return true;
    }

    /**
     * Compares each incoming value with the stored one and sets the dirty flag only on a real
     * change, so passing the same options leaves isDirty false.
     */
    public void setWPTraceOptions(WPTraceOptions wpTraceOptions)
    {
        final TraceOptions.TraceFlag[] ownTraceFlags = wpTraceOptions.getTraceFlags();

        for (int i = 0; i < ownTraceFlags.length; i++) {
            // Only the flags present in the options are updated; the other indexes keep the values
            // copied from GetWPProperties.
            int index = ownTraceFlags[i].getIndex();
            int val = ownTraceFlags[i].getValue();
            if (traceFlags[index] != val) {
                wpTraceDirty = true;
                traceFlags[index] = val;
            }
        }
        if (maxTraceSize != wpTraceOptions.getMaxTraceSize()) {
            maxTraceSize = wpTraceOptions.getMaxTraceSize();
            wpTraceDirty = true;
        }
        if (triggerText.compareTo(wpTraceOptions.getTriggerText()) != 0) {
            triggerText = wpTraceOptions.getTriggerText();
            wpTraceDirty = true;
        }
        // the trigger type is always SIMPLE
        triggerType = "SIMPLE";
        // Any trace type other than FILE_TRACE maps to "MEMORY".
        String containedType = (wpTraceOptions.getTraceType() == TraceOptions.TraceType.FILE_TRACE ? "FILE" : "MEMORY");

        // The case-insensitive comparison means a stored "file" matches "FILE" and does not set
        // the dirty flag.
        if (containedType.compareToIgnoreCase(traceType) != 0) {
            traceType = containedType;
            wpTraceDirty = true;
        }

    }

    public boolean isDirty()
    {
        // True after any plain setter call, even one that stored the same value, or after
        // setWPTraceOptions changed something.
        return wpTraceDirty;
    }

    public void setLoggingMb(int mb)
    {
        // Accepts 0 to 32767 inclusive; for example, 32768 or -1 throws.
        if (mb < 0 || mb > 32767) {
            throw new IllegalArgumentException("Logging Mb value out of range (0-32767):" + mb);
        }
        this.loggingMb = mb;
        wpTraceDirty = true;
    }

    public void setLoggingDays(int days)
    {
        if (days < 0 || days > 32767) {
            throw new IllegalArgumentException("Logging days value out of range (0-32767):" + days);
        }
        this.loggingDays = days;
        wpTraceDirty = true;
    }

    public void setReservedApiUsers(int reserved)
    {
        if (reserved < 0 || reserved > 32767) {
            throw new IllegalArgumentException("Reserved API users value out of range (0-32767):" + reserved);
        }
        this.reservedApiUsers = reserved;
        wpTraceDirty = true;
    }

    public void setMinEventInterval(int interval)
    {
        // Accepts 0 to 9999 inclusive.
        if (interval < 0 || interval > 9999) {
            throw new IllegalArgumentException("minimum event interval value out of range (0-9999):" + interval);
        }
        this.minEventInterval = interval;
        wpTraceDirty = true;
    }

    public void setLastUse(int last)
    {
        // Accepts 0 to 10 inclusive.
        if (last < 0 || last > 10) {
            throw new IllegalArgumentException("last use value out of range (0-10):" + last);
        }
        this.lastUse = last;
        wpTraceDirty = true;
    }

    public void setScriptCache(long sCache)
    {
        // Only negative values are rejected; zero is accepted despite the message. The same holds
        // for the other cache setters.
        if (sCache < 0) {
            throw new IllegalArgumentException("Script Cache value is always positive:" + sCache);
        }
        this.scriptCache = sCache;
        wpTraceDirty = true;
    }

    public void setVaraCache(long vCache)
    {
        if (vCache < 0) {
            throw new IllegalArgumentException("Vara Cache value is always positive:" + vCache);
        }
        this.varaCache = vCache;
        wpTraceDirty = true;
    }

    public void setMqmemCache(long mCache)
    {
        if (mCache < 0) {
            throw new IllegalArgumentException("MQMEM Cache value is always positive:" + mCache);
        }
        this.mqmemCache = mCache;
        wpTraceDirty = true;
    }

    public void setObjectCache(long oCache)
    {
        if (oCache < 0) {
            throw new IllegalArgumentException("Object Cache value is always positive:" + oCache);
        }
        this.objectCache = oCache;
        wpTraceDirty = true;
    }

    public void setUserCache(long userCache)
    {
        if (userCache < 0) {
            throw new IllegalArgumentException("User Cache value is always positive:" + userCache);
        }
        this.userCache = userCache;
        wpTraceDirty = true;
    }

}
