// Stands in for the AE API, which cannot be had here.
package com.uc4.communication.requests;

public class RollbackTask extends AttributeRequest {
	public RollbackTask(int runID) {
		super("rollbacktask", "runid", runID);
	}
}
