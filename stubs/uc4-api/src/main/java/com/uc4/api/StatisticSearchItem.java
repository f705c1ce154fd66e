// Stands in for the AE API, which cannot be had here.
package com.uc4.api;

/** One run in a task's statistics. */
public class StatisticSearchItem {
	private final int runID;
	private final String statusText;

	public StatisticSearchItem(int runID, String statusText) {
		this.runID = runID;
		this.statusText = statusText;
	}

	public int getRunID() {
		return runID;
	}

	public String getStatusText() {
		return statusText;
	}
}
