// Stands in for the AE API, which cannot be had here: a resource file of an exported storage object.
package com.uc4.communication.requests;

import com.uc4.api.PlatformSwHwType;
import com.uc4.api.UC4ObjectName;

import java.io.File;

/** The storage object, the resource's file name and type, where it goes (null: kept in memory) and its name. */
public class DownloadBinary {
	private final UC4ObjectName storage;
	private final String fileName;
	private final PlatformSwHwType type;
	private final File target;
	private final String resourceName;

	public DownloadBinary(UC4ObjectName storage, String fileName, PlatformSwHwType type, String resourceName) {
		this(storage, fileName, type, null, resourceName);
	}

	public DownloadBinary(UC4ObjectName storage, String fileName, PlatformSwHwType type, File target,
			String resourceName) {
		this.storage = storage;
		this.fileName = fileName;
		this.type = type;
		this.target = target;
		this.resourceName = resourceName;
	}

	@Override
	public String toString() {
		return storage + ":" + resourceName + " (" + fileName + ", " + type + ")"
				+ (target == null ? "" : " -> " + target);
	}
}
