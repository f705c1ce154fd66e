// Stands in for the AE API, which cannot be had here.
package com.uc4.communication.requests;

import com.uc4.api.UC4ObjectName;
import com.uc4.api.objects.JobPlan;
import com.uc4.api.objects.PromptSet;
import com.uc4.api.objects.UC4Object;
import com.uc4.api.objects.Variable;
import com.uc4.communication.ConnectionAttributes;
import com.uc4.util.XMLDocument;

import org.w3c.dom.Element;

/** Opens an object; an unknown name answers with a message box and leaves the object null. */
public class OpenObject extends AttributeRequest {
	private UC4Object object;

	public OpenObject(UC4ObjectName name) {
		this(name, false, true);
	}

	public OpenObject(UC4ObjectName name, boolean readOnly, boolean fullObject) {
		super("openobject", "object", name.getName(), "readonly", readOnly, "full", fullObject);
	}

	@Override
	protected void handleContent(XMLDocument doc, ConnectionAttributes session) {
		Element e = (Element) doc.getElementsByTagName("object").item(0);
		String type = e.getAttribute("type");
		object = type.equals("JOBP") ? new JobPlan(e)
				: type.equals("VARA") ? new Variable(e) : type.equals("PRPT") ? new PromptSet(e) : new UC4Object(e);
	}

	public UC4Object getUC4Object() {
		return object;
	}
}
