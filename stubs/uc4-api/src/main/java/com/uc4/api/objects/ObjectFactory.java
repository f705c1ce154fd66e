// Stands in for the AE API, which cannot be had here.
package com.uc4.api.objects;

import com.uc4.util.XMLDocument;

import org.w3c.dom.Element;

/** Builds API objects from the engine's answers. */
public class ObjectFactory {
	/** Reads the TZ element: Year, DSTSavings (minutes), OffsetHours, OffsetMinutes, StartDST, EndDST. */
	protected TimeZoneAttributes createTimeZoneAttributes(XMLDocument doc) {
		Element tz = (Element) doc.getElementsByTagName("TZ").item(0);
		TimeZoneAttributes a = new TimeZoneAttributes();
		a.year = doc.getNodeValueInt(tz, "Year", 0);
		a.dstSavings = doc.getNodeValueInt(tz, "DSTSavings", 0);
		a.offsetUTCHours = doc.getNodeValueInt(tz, "OffsetHours", 0);
		a.offsetUTCMinutes = doc.getNodeValueInt(tz, "OffsetMinutes", 0);
		a.startDST = rule(doc, (Element) tz.getElementsByTagName("StartDST").item(0));
		a.endDST = rule(doc, (Element) tz.getElementsByTagName("EndDST").item(0));
		return a;
	}

	private static TimeZoneAttributes.TimeChangeRule rule(XMLDocument doc, Element e) {
		TimeZoneAttributes.TimeChangeRule r = new TimeZoneAttributes.TimeChangeRule();
		if (e != null) {
			r.month = doc.getIntAttributeValue(e, "month", 0);
			r.nDay = doc.getIntAttributeValue(e, "nday", 0);
			r.weekday = doc.getIntAttributeValue(e, "weekday", 0);
			r.hour = doc.getIntAttributeValue(e, "hour", 0);
			r.minute = doc.getIntAttributeValue(e, "minute", 0);
		}
		return r;
	}
}
