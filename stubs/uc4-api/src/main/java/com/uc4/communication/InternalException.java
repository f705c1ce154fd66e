// Stands in for the AE API, which cannot be had here.
package com.uc4.communication;

public class InternalException extends RuntimeException {
	public InternalException(String message) {
		super(message);
	}
}
