// Stands in for the AE API, which cannot be had here.
package com.uc4.communication.requests;

import com.uc4.communication.ConnectionAttributes;
import com.uc4.util.XMLDocument;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** The tasks of a workflow run, each with its object type, status and run id. */
public class JobPlanMonitor extends AttributeRequest {
	private final List<Task> tasks = new ArrayList<>();

	public JobPlanMonitor(int runID, boolean refresh) {
		super("jobplanmonitor", "runid", runID);
	}

	@Override
	protected void handleContent(XMLDocument doc, ConnectionAttributes session) {
		NodeList list = doc.getElementsByTagName("task");
		for (int i = 0; i < list.getLength(); i++)
			tasks.add(new Task((Element) list.item(i)));
	}

	public Iterator<Task> iterator() {
		return tasks.iterator();
	}

	public static class Task {
		private final Element e;

		Task(Element e) {
			this.e = e;
		}

		public String getObjectType() {
			return e.getAttribute("type");
		}

		public String getStatus() {
			return e.getAttribute("status");
		}

		public String getStatusText() {
			return e.getAttribute("statustext");
		}

		public int getRunID() {
			return Integer.parseInt(e.getAttribute("runid"));
		}
	}
}
