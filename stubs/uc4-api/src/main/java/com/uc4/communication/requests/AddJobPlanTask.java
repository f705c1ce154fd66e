// Stands in for the AE API, which cannot be had here.
package com.uc4.communication.requests;

import com.uc4.api.UC4ObjectName;
import com.uc4.api.objects.JobPlanTask;
import com.uc4.communication.ConnectionAttributes;
import com.uc4.util.XMLDocument;

import org.w3c.dom.Element;

/** A new workflow task for an executable object; null when there is no such object. */
public class AddJobPlanTask extends AttributeRequest {
	private JobPlanTask task;

	public AddJobPlanTask(UC4ObjectName name) {
		super("addjobplantask", "object", name.getName());
	}

	@Override
	protected void handleContent(XMLDocument doc, ConnectionAttributes session) {
		task = new JobPlanTask((Element) doc.getElementsByTagName("task").item(0));
	}

	public JobPlanTask getJobPlanTask() {
		return task;
	}
}
