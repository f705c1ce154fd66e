// Stands in for the AE API, which cannot be had here.
package com.uc4.api.objects;

/** The state a predecessor must end in. */
public enum TaskState {
	ANY_OK
}
