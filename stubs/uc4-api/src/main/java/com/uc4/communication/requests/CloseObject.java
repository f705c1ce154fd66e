// Stands in for the AE API, which cannot be had here.
package com.uc4.communication.requests;

import com.uc4.api.objects.UC4Object;

public class CloseObject extends AttributeRequest {
	public CloseObject(UC4Object object) {
		super("closeobject", "object", object.getName());
	}
}
