// Stands in for the AE API, which cannot be had here.
package com.uc4.api;

/** An object template; FOLD creates a folder. */
public class Template {
	public static final Template FOLD = new Template("FOLD");

	private final String name;

	public Template(String name) {
		this.name = name;
	}

	public String getTemplateName() {
		return name;
	}
}
