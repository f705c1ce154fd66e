// Stands in for the AE API, which cannot be had here: sees every message out and in.
package com.uc4.communication;

public interface TraceListener {
	void messageIn(String message);

	void messageOut(String message);
}
