// Stands in for the AE API, which cannot be had here.
package com.uc4.communication.requests;

import com.uc4.api.UC4ObjectName;

public class DeleteObject extends AttributeRequest {
	public DeleteObject(UC4ObjectName name) {
		super("deleteobject", "object", name.getName());
	}
}
