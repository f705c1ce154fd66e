// Stands in for the AE API, which cannot be had here.
package com.uc4.api;

public class UC4ObjectName {
	private final String name;

	public UC4ObjectName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public boolean isEmpty() {
		return name == null || name.trim().isEmpty();
	}

	@Override
	public String toString() {
		return name;
	}
}
