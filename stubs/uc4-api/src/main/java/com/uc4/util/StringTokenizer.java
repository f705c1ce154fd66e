// Stands in for the AE API, which cannot be had here.
package com.uc4.util;

/** Splits text at a delimiter, keeping empty tokens. */
public class StringTokenizer {
	private final String[] tokens;
	private int next;

	public StringTokenizer(String text, String delimiter) {
		this.tokens = text.split(java.util.regex.Pattern.quote(delimiter), -1);
	}

	public String nextToken() {
		if (next >= tokens.length)
			throw new java.util.NoSuchElementException();
		return tokens[next++];
	}
}
