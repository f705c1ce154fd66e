// Stands in for the AE API, which cannot be had here: prompt variable names as XML element names.
package com.uc4.util;

/**
 * A prompt variable name such as &amp;NAME# is not an XML name. Letters, digits, '.' and '-' stay;
 * every other character, and a leading digit, '.' or '-', becomes '_' and four hex digits.
 */
public final class PromptVariableEncoder {
	private PromptVariableEncoder() {
	}

	public static String encodeVariableName(String name) {
		StringBuilder b = new StringBuilder(name.length() + 16);
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			boolean letter = c < 128 && Character.isLetter(c);
			boolean other = c < 128 && (Character.isDigit(c) || c == '.' || c == '-');
			if (letter || (other && i > 0))
				b.append(c);
			else
				b.append('_').append(String.format("%04X", (int) c));
		}
		return b.toString();
	}
}
