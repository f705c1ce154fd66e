// Stands in for the AE API, which cannot be had here: a task of the activities, known by its object id.
package com.uc4.api.objects;

public interface ITaskItem {
	/** The object id of the task's object, in decimal. */
	String getIdnr();
}
