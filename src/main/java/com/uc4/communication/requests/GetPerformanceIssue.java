/*
 * Builds a getissuelist request limited to a time window and turns the reply into a list of
 * PerformanceIssue objects. The constructor only stores its inputs. createRequest writes them into
 * a filter element. handleContent then reads every row under the first issues element. getResult
 * returns null until handleContent has run.
 */
package com.uc4.communication.requests;

import com.uc4.api.PerformanceIssue;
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

public class GetPerformanceIssue extends XMLRequest {
	private Calendar from;
	private Calendar to;
	/**
	 * Pinned to UTC, so both bounds are written as UTC wall-clock text whatever the JVM default
	 * zone is.
	 */
	private SimpleDateFormat sdf;
	private Boolean quitted;

	private List<PerformanceIssue> result;

	public GetPerformanceIssue(Calendar from, Calendar to, Boolean quitted) {
		super();
		this.from = from;
		this.to = to;

		this.quitted = quitted;

		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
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
	protected void createRequest(XMLDocument doc, Element task, ConnectionAttributes attrib) {
		task.setAttribute("name", "getissuelist");

		Element filter = doc.createElement("filter");
		task.appendChild(filter);
		Element e = doc.createElement("from");
		// The UTC text is parsed by Timestamp.valueOf and printed again, which adds a fractional
		// part, e.g. 12:30:00 is sent as 12:30:00.0.
		e.setTextContent(Timestamp.valueOf(sdf.format(from.getTime())).toString());
		filter.appendChild(e);
		e = doc.createElement("to");
		e.setTextContent(Timestamp.valueOf(sdf.format(to.getTime())).toString());
		filter.appendChild(e);

		// A null quitted writes no quitted element at all, rather than a false one.
		if (quitted != null) {
			e = doc.createElement("quitted");
			e.setTextContent(quitted.toString());
			filter.appendChild(e);
		}
	}

	/* (non-Javadoc)
	 * @see com.uc4.communication.requests.XMLRequest#handleContent(com.uc4.util.XMLDocument, com.uc4.communication.ConnectionAttributes)
	 */
	@Override
	protected void handleContent(XMLDocument doc, ConnectionAttributes attributes) {
		result = new ArrayList<>();

		// Only the first issues element is read; without one, data is null and the next lookup
		// throws a NullPointerException, while zero rows give an empty list.
		final NodeList issueNodes = doc.getElementsByTagName("issues");
		final Element data = (Element) issueNodes.item(0);

		NodeList list = data.getElementsByTagName("row");

		for (int i = 0; i < list.getLength(); i++) {
			result.add(new PerformanceIssue((Element) list.item(i)));
		}

	}

	/**
	 * 
	 * @return All PerformanceIssues.
	 */
	public List<PerformanceIssue> getResult() {
		return result;
	}

}
