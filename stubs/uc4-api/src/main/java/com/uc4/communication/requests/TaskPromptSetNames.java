// Stands in for the AE API, which cannot be had here: the names of the prompt sets of a task.
package com.uc4.communication.requests;

import com.uc4.api.UC4ObjectName;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class TaskPromptSetNames implements Iterable<UC4ObjectName> {
	private final List<UC4ObjectName> names;

	public TaskPromptSetNames(UC4ObjectName... names) {
		this.names = Collections.unmodifiableList(Arrays.asList(names.clone()));
	}

	@Override
	public Iterator<UC4ObjectName> iterator() {
		return names.iterator();
	}
}
