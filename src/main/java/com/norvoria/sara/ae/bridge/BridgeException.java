/*
 * Checked exception whose code is either a constant here or, when sendRequest rejects a message
 * box, the engine's message number.
 */
package com.norvoria.sara.ae.bridge;

public class BridgeException extends Exception {

	private static final long serialVersionUID = 1L;

	public static final int IO_ERROR = 9;
	public static final int INVALID_CREDENTIAL = 1;
	public static final int NO_CONNECT_INFO = 2;

	private final int msgNr;

	public BridgeException(String text, int msgNr) {
		super(text);
		this.msgNr = msgNr;
	}

	public int getErrorCode() {
		return msgNr;
	}
}
