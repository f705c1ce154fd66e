// Stands in for the AE API, which cannot be had here: the host-specific attributes of a job.
package com.uc4.api.objects;

import com.uc4.util.XMLDocument;

import org.w3c.dom.Element;

/** Loaded from the job's XML and stored back into it; name() is the attributes' element name. */
public interface IHostAttributes {
	int fieldCount();

	void load(XMLDocument xml, Element node);

	String name();

	void store(XMLDocument xml, Element parent);
}
