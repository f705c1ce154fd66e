// Stands in for the AE API, which cannot be had here.
package com.uc4.communication.requests;

import com.uc4.api.StatisticSearchItem;
import com.uc4.communication.ConnectionAttributes;
import com.uc4.util.XMLDocument;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** The statistics of a run's object: its runs with their status texts. */
public class TaskStatistics extends AttributeRequest {
	private final List<StatisticSearchItem> items = new ArrayList<>();

	public TaskStatistics(int runID) {
		super("taskstatistics", "runid", runID);
	}

	@Override
	protected void handleContent(XMLDocument doc, ConnectionAttributes session) {
		NodeList list = doc.getElementsByTagName("item");
		for (int i = 0; i < list.getLength(); i++) {
			Element e = (Element) list.item(i);
			items.add(new StatisticSearchItem(Integer.parseInt(e.getAttribute("runid")), e.getAttribute("statustext")));
		}
	}

	public Iterator<StatisticSearchItem> iterator() {
		return items.iterator();
	}
}
