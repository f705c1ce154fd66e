// Stands in for the AE API, which cannot be had here: trace settings of a server process.
package com.uc4.api;

/** Sixteen trace flags (index 0-15, each with its level), the trace size, trigger text and type. */
public class TraceOptions {
	/** Where the trace goes. */
	public enum TraceType {
		FILE_TRACE, MEMORY_TRACE
	}

	/** One trace flag: its index, its level and the engine's text for it. */
	public static class TraceFlag {
		private final int index;
		private final String text;
		private int value;

		public TraceFlag(int index, int value, String text) {
			this.index = index;
			this.value = value;
			this.text = text;
		}

		public int getIndex() {
			return index;
		}

		public int getValue() {
			return value;
		}

		public String getText() {
			return text;
		}
	}

	private final TraceFlag[] traceFlags;
	private int maxTraceSize;
	private String triggerText;
	private TraceType traceType;

	protected TraceOptions(TraceFlag[] traceFlags, int maxTraceSize, String triggerText, TraceType traceType) {
		this.traceFlags = traceFlags;
		this.maxTraceSize = maxTraceSize;
		this.triggerText = triggerText;
		this.traceType = traceType;
	}

	public TraceFlag[] getTraceFlags() {
		return traceFlags.clone();
	}

	/** Sets the level of the flag with that index (0-15). */
	public void setTraceFlag(int index, int value) {
		if (index < 0 || index >= traceFlags.length)
			throw new IllegalArgumentException("Trace out of range (0-" + (traceFlags.length - 1) + "):" + index);
		traceFlags[index].value = value;
	}

	public int getMaxTraceSize() {
		return maxTraceSize;
	}

	public void setMaxTraceSize(int maxTraceSize) {
		this.maxTraceSize = maxTraceSize;
	}

	public String getTriggerText() {
		return triggerText;
	}

	public void setTriggerText(String triggerText) {
		this.triggerText = triggerText == null ? "" : triggerText;
	}

	public TraceType getTraceType() {
		return traceType;
	}

	public void setTraceType(TraceType traceType) {
		this.traceType = traceType;
	}
}
