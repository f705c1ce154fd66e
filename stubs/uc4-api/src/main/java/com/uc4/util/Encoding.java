// Stands in for the AE API, which cannot be had here: the character encoding of the engine's XML.
package com.uc4.util;

public final class Encoding {
	private Encoding() {
	}

	/** The name of the encoding in which documents are written. */
	public static String getName() {
		return "UTF-8";
	}
}
