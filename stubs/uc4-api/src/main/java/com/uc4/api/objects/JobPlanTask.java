// Stands in for the AE API, which cannot be had here.
package com.uc4.api.objects;

import static com.uc4.util.XMLDocument.children;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

/**
 * One task of a workflow: its line number (lnr), the object it runs, its place, its predecessors
 * (dep) and the values of its prompt sets.
 */
public class JobPlanTask {
	Element element;

	public JobPlanTask(Element element) {
		this.element = element;
	}

	public String getTaskName() {
		return element.getAttribute("name");
	}

	public void setX(int x) {
		element.setAttribute("x", Integer.toString(x));
	}

	public void setY(int y) {
		element.setAttribute("y", Integer.toString(y));
	}

	public Dependencies dependencies() {
		return new Dependencies();
	}

	public General general() {
		return new General();
	}

	public Values values() {
		return new Values(element);
	}

	/** The task's predecessors, each with the state it must end in. */
	public class Dependencies {
		public void addDependency(JobPlanTask predecessor, TaskState state) {
			String lnr = predecessor.element.getAttribute("lnr");
			for (Element dep : children(element, "dep"))
				if (dep.getAttribute("lnr").equals(lnr))
					return;
			Element dep = element.getOwnerDocument().createElement("dep");
			dep.setAttribute("lnr", lnr);
			dep.setAttribute("state", state.name());
			element.appendChild(dep);
		}

		/** The task aborts when a predecessor ends in another state. */
		public void setElseAbort() {
			element.setAttribute("else", "ABORT");
		}

		boolean isEmpty() {
			return children(element, "dep").isEmpty();
		}

		boolean contains(JobPlanTask predecessor) {
			for (Element dep : children(element, "dep"))
				if (dep.getAttribute("lnr").equals(predecessor.element.getAttribute("lnr")))
					return true;
			return false;
		}
	}

	public class General {
		public void setRollbackEnabled(boolean enabled) {
			element.setAttribute("rollback", enabled ? "1" : "0");
		}
	}

	/** Values of a workflow or of a task: added variables, and a task's prompt set values. */
	public static class Values {
		private final Element owner;

		Values(Element owner) {
			this.owner = owner;
		}

		public void addValue(String name, String value, boolean replace) {
			List<Element> all = children(owner, "values");
			Element values = all.isEmpty() ? (Element) owner.appendChild(owner.getOwnerDocument().createElement("values"))
					: all.get(0);
			for (Element v : children(values, "value"))
				if (v.getAttribute("name").equals(name)) {
					if (replace)
						v.setTextContent(value);
					return;
				}
			Element v = owner.getOwnerDocument().createElement("value");
			v.setAttribute("name", name);
			v.setTextContent(value);
			values.appendChild(v);
		}

		public Iterator<PromptSetDefinition> promptSetIterator() {
			List<PromptSetDefinition> list = new ArrayList<>();
			for (Element p : children(owner, "promptset"))
				list.add(new PromptSetDefinition(p));
			return list.iterator();
		}
	}
}
