// Stands in for the AE API, which cannot be had here.
package com.uc4.api;

public class UC4HostName extends UC4ObjectName {
	public UC4HostName(String name) {
		super(name);
	}
}
