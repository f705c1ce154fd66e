// Stands in for the AE API, which cannot be had here.
package com.uc4.communication.requests;

import com.uc4.communication.ConnectionAttributes;
import com.uc4.util.XMLDocument;

/** A run's report of the given type (REP: the job's output). */
public class Report extends AttributeRequest {
	private String report;

	public Report(int runID, String type) {
		super("report", "runid", runID, "type", type);
	}

	@Override
	protected void handleContent(XMLDocument doc, ConnectionAttributes session) {
		report = doc.getNodeValue(doc.getDocumentElement(), "report");
	}

	public String getReport() {
		return report;
	}
}
