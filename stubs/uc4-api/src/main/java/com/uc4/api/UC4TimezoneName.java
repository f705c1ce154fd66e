// Stands in for the AE API, which cannot be had here.
package com.uc4.api;

public class UC4TimezoneName extends UC4ObjectName {
	public UC4TimezoneName(String name) {
		super(name);
	}
}
