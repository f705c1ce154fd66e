// Stands in for the AE API, which cannot be had here.
package com.uc4.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** The login's password form on the wire of this replacement: the padded text in Base64. */
public class C2 {
	public static String encode(String text, boolean padded, Object key) {
		return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}

	/** Pads text with fill up to length. */
	public static String fillString(String text, String fill, int length) {
		StringBuilder b = new StringBuilder(text);
		while (b.length() < length)
			b.append(fill);
		return b.toString();
	}
}
