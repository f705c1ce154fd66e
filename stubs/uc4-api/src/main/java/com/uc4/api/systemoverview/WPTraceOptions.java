// Stands in for the AE API, which cannot be had here: the trace settings of one work process.
package com.uc4.api.systemoverview;

import com.uc4.api.TraceOptions;
import com.uc4.communication.requests.GetWPProperties;

/** A copy of what GetWPProperties read; changed here and handed to SetWPProperties.setWPTraceOptions. */
public class WPTraceOptions extends TraceOptions {
	public WPTraceOptions(GetWPProperties properties) {
		super(flags(properties), properties.getMaxTraceSize(),
				properties.getTriggerText() == null ? "" : properties.getTriggerText(),
				"FILE".equalsIgnoreCase(properties.getTraceType()) ? TraceType.FILE_TRACE : TraceType.MEMORY_TRACE);
	}

	private static TraceFlag[] flags(GetWPProperties properties) {
		TraceFlag[] flags = new TraceFlag[properties.getTraceFlagsSize()];
		for (int i = 0; i < flags.length; i++)
			flags[i] = new TraceFlag(i, properties.getTraceFlag(i), properties.getTraceFlagText(i));
		return flags;
	}
}
