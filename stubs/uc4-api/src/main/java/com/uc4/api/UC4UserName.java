// Stands in for the AE API, which cannot be had here.
package com.uc4.api;

public class UC4UserName extends UC4ObjectName {
	public UC4UserName(String name) {
		super(name);
	}
}
