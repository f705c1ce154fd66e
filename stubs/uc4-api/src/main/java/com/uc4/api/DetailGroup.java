// Stands in for the AE API, which cannot be had here.
package com.uc4.api;

import java.util.LinkedHashMap;
import java.util.Map;

/** One group of a task's details: names and values. */
public class DetailGroup {
	private final Map<String, String> details = new LinkedHashMap<>();

	public Map<String, String> getDetails() {
		return details;
	}
}
