// Stands in for the AE API, which cannot be had here: one prompt set of a task, with its elements.
package com.uc4.communication.requests;

import com.uc4.api.UC4ObjectName;
import com.uc4.api.objects.PromptElement;
import com.uc4.api.objects.PromptSet;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/** The prompt set's name and id, and its elements with the values they hold. */
public class TaskPromptSetContent implements Iterable<PromptElement> {
	private final UC4ObjectName name;
	private final String id;
	private final List<PromptElement> elements;

	public TaskPromptSetContent(PromptSet promptSet) {
		this.name = new UC4ObjectName(promptSet.getName());
		this.id = promptSet.getIdnr();
		this.elements = Collections.unmodifiableList(promptSet.designer());
	}

	public UC4ObjectName getPromptSetName() {
		return name;
	}

	public String getPromptSetID() {
		return id;
	}

	@Override
	public Iterator<PromptElement> iterator() {
		return elements.iterator();
	}
}
