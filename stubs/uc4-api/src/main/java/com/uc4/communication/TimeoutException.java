// Stands in for the AE API, which cannot be had here.
package com.uc4.communication;

public class TimeoutException extends Exception {
	public TimeoutException(long timeout) {
		super("Timeout after " + timeout + " ms");
	}
}
