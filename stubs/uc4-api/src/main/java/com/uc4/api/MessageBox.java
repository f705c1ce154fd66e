// Stands in for the AE API, which cannot be had here: an error or note that the engine answers with.
package com.uc4.api;

public class MessageBox {
	private final int number;
	private final char type;
	private final String insert;
	private final String text;

	public MessageBox(int number, char type, String insert, String text) {
		this.number = number;
		this.type = type;
		this.insert = insert;
		this.text = text;
	}

	public int getNumber() {
		return number;
	}

	public char getType() {
		return type;
	}

	public String getInsert() {
		return insert;
	}

	public String getText() {
		return text;
	}
}
