// Stands in for the AE API, which cannot be had here.
package com.uc4.communication.requests;

public class CancelTask extends AttributeRequest {
	public CancelTask(int runID, boolean recursive) {
		super("canceltask", "runid", runID, "recursive", recursive);
	}
}
