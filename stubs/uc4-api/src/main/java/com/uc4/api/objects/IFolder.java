// Stands in for the AE API, which cannot be had here.
package com.uc4.api.objects;

/** A folder of the engine's folder tree: its id and its path, "" for the root. */
public class IFolder {
	private final String id;
	private final String path;

	public IFolder(String id, String path) {
		this.id = id;
		this.path = path;
	}

	public String getId() {
		return id;
	}

	@Override
	public String toString() {
		return path;
	}
}
