// Stands in for the AE API, which cannot be had here.
package com.uc4.util;

public class HexUtil {
	public static String binToHexString(byte[] data) {
		StringBuilder b = new StringBuilder();
		for (byte d : data)
			b.append(String.format("%02X", d));
		return b.toString();
	}
}
