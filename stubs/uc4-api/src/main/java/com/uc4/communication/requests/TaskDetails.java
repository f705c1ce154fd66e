// Stands in for the AE API, which cannot be had here.
package com.uc4.communication.requests;

import com.uc4.api.DetailGroup;
import com.uc4.communication.ConnectionAttributes;
import com.uc4.util.XMLDocument;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** A run's details in groups of names and values. */
public class TaskDetails extends AttributeRequest {
	private final List<DetailGroup> groups = new ArrayList<>();

	public TaskDetails(int runID) {
		super("taskdetails", "runid", runID);
	}

	@Override
	protected void handleContent(XMLDocument doc, ConnectionAttributes session) {
		NodeList list = doc.getElementsByTagName("group");
		for (int i = 0; i < list.getLength(); i++) {
			DetailGroup group = new DetailGroup();
			NodeList details = ((Element) list.item(i)).getElementsByTagName("detail");
			for (int d = 0; d < details.getLength(); d++) {
				Element e = (Element) details.item(d);
				group.getDetails().put(e.getAttribute("name"), e.getAttribute("value"));
			}
			groups.add(group);
		}
	}

	public Iterator<DetailGroup> groupIterator() {
		return groups.iterator();
	}
}
