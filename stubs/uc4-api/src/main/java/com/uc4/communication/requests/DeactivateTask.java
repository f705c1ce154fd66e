// Stands in for the AE API, which cannot be had here.
package com.uc4.communication.requests;

public class DeactivateTask extends AttributeRequest {
	public DeactivateTask(int runID, boolean recursive) {
		super("deactivatetask", "runid", runID, "recursive", recursive);
	}
}
