/*
 * Builds a getmetriclist request for one metric definition number within a time window and parses
 * the reply into PerformanceMetric objects. createRequest writes the stored inputs as pmmdIdnr,
 * from and to inside a filter element. handleContent collects each row under the first metrics
 * element. getResult stays null until that has happened.
 */
package com.uc4.communication.requests;

import com.uc4.api.PerformanceMetric;
import com.uc4.communication.ConnectionAttributes;
import com.uc4.util.XMLDocument;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GetPerformanceMetric extends XMLRequest {
	private int definitionIdnr;
	private Calendar from;
	private Calendar to;
	private SimpleDateFormat sdf;

	private List<PerformanceMetric> result;

	/**
	 * The parameter is an Integer but the field is an int, so passing null throws a
	 * NullPointerException while unboxing here.
	 */
	public GetPerformanceMetric(Integer definitionIdnr, Calendar from, Calendar to) {
		super();
		this.definitionIdnr = definitionIdnr;
		this.from = from;
		this.to = to;
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Formats both bounds as UTC wall-clock text regardless of the JVM default zone.
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	/* (non-Javadoc)
	 * @see com.uc4.communication.requests.XMLRequest#getSrc()
	 */
	@Override
	protected String getSrc() {
		return "jwp";
	}

	/* (non-Javadoc)
	 * @see com.uc4.communication.requests.XMLRequest#createRequest(com.uc4.util.XMLDocument, org.w3c.dom.Element, com.uc4.communication.ConnectionAttributes)
	 */
	@Override
	protected void createRequest(XMLDocument doc, Element task, ConnectionAttributes attributes) {
		task.setAttribute("name", "getmetriclist");

		Element filter = doc.createElement("filter");
		task.appendChild(filter);
		Element e = doc.createElement("pmmdIdnr");
		e.setTextContent(Integer.toString(definitionIdnr));
		filter.appendChild(e);
		e = doc.createElement("from");
		// Round-trips through Timestamp, so the sent text carries a fraction, e.g. 08:00:00 is
		// sent as 08:00:00.0.
		e.setTextContent(Timestamp.valueOf(sdf.format(from.getTime())).toString());
		filter.appendChild(e);
		e = doc.createElement("to");
		e.setTextContent(Timestamp.valueOf(sdf.format(to.getTime())).toString());
		filter.appendChild(e);
	}

	/* (non-Javadoc)
	 * @see com.uc4.communication.requests.XMLRequest#handleContent(com.uc4.util.XMLDocument, com.uc4.communication.ConnectionAttributes)
	 */
	@Override
	protected void handleContent(XMLDocument doc, ConnectionAttributes attributes) {
		result = new ArrayList<>();

		// Reads only the first metrics element; if it is missing, data is null and the lookup
		// below throws, and if it has no rows the result is empty.
		final NodeList metricNodes = doc.getElementsByTagName("metrics");
		final Element data = (Element) metricNodes.item(0);

		NodeList list = data.getElementsByTagName("row");

		for (int i = 0; i < list.getLength(); i++) {
			result.add(new PerformanceMetric((Element) list.item(i)));
		}

	}

	/**
	 * 
	 * @return All PerformanceMetrics.
	 */
	public List<PerformanceMetric> getResult() {
		return result;
	}

}
