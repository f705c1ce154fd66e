// Stands in for the AE API, which cannot be had here.
package com.uc4.api.objects;

/** When the engine takes a workflow's ended run out of the activities. */
public class DeactivateCondition {
	public enum Type {
		Never
	}

	private final Type type;

	public DeactivateCondition(Type type) {
		this.type = type;
	}

	public Type getType() {
		return type;
	}
}
