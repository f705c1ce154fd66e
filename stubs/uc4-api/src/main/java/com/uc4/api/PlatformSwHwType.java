// Stands in for the AE API, which cannot be had here: the platform, software and hardware of a resource.
package com.uc4.api;

public class PlatformSwHwType {
	private final String platform;
	private final String software;
	private final String hardware;

	private PlatformSwHwType(String platform, String software, String hardware) {
		this.platform = platform;
		this.software = software;
		this.hardware = hardware;
	}

	/** Empty or missing parts stay empty. */
	public static PlatformSwHwType parse(String platform, String software, String hardware) {
		return new PlatformSwHwType(platform == null ? "" : platform, software == null ? "" : software,
				hardware == null ? "" : hardware);
	}

	@Override
	public String toString() {
		return platform + "/" + software + "/" + hardware;
	}
}
