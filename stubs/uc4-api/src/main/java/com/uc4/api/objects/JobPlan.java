// Stands in for the AE API, which cannot be had here.
package com.uc4.api.objects;

import com.uc4.util.XMLDocument;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

/** A JOBP object: its tasks from START to END, its values, attributes and deployment names. */
public class JobPlan extends UC4Object {
	public JobPlan(Element element) {
		super(element);
	}

	public Iterator<JobPlanTask> taskIterator() {
		return tasks().iterator();
	}

	private List<JobPlanTask> tasks() {
		List<JobPlanTask> tasks = new ArrayList<>();
		for (Element e : XMLDocument.children(element, "task"))
			tasks.add(new JobPlanTask(e));
		return tasks;
	}

	public JobPlanTask getStartTask() {
		return getFirstTaskByName("START");
	}

	public JobPlanTask getEndTask() {
		return getFirstTaskByName("END");
	}

	public JobPlanTask getFirstTaskByName(String name) {
		for (JobPlanTask task : tasks())
			if (task.getTaskName().equals(name))
				return task;
		return null;
	}

	/** Adds the task before END with the next line number; the task then stands for its copy here. */
	public void addTask(JobPlanTask task) {
		int lnr = 0;
		for (JobPlanTask t : tasks())
			lnr = Math.max(lnr, Integer.parseInt(t.element.getAttribute("lnr")));
		Element copy = (Element) element.getOwnerDocument().importNode(task.element, true);
		copy.setAttribute("lnr", Integer.toString(lnr + 1));
		element.insertBefore(copy, getEndTask().element);
		task.element = copy;
	}

	/** Links each task without predecessor to START, and each task without successor to END. */
	public void closeJobPlanTasks(TaskState state) {
		JobPlanTask start = getStartTask();
		JobPlanTask end = getEndTask();
		List<JobPlanTask> tasks = tasks();
		for (JobPlanTask task : tasks) {
			if (task.element == start.element || task.element == end.element)
				continue;
			if (task.dependencies().isEmpty())
				task.dependencies().addDependency(start, state);
			boolean hasSuccessor = false;
			for (JobPlanTask other : tasks)
				hasSuccessor |= other.dependencies().contains(task);
			if (!hasSuccessor)
				end.dependencies().addDependency(task, state);
		}
	}

	public JobPlanTask.Values values() {
		return new JobPlanTask.Values(element);
	}

	public Attributes attributes() {
		return new Attributes();
	}

	public Deployment deployment() {
		return new Deployment();
	}

	public class Attributes {
		public void setDeactivate(DeactivateCondition condition) {
			element.setAttribute("deactivate", condition.getType().name());
		}
	}

	/** The application, workflow and component names that a deployment gives the workflow. */
	public class Deployment {
		public String getApplicationName() {
			return element.getAttribute("application");
		}

		public String getWorkflowName() {
			return element.getAttribute("workflow");
		}

		public String getComponentName() {
			return element.getAttribute("component");
		}

		public void setComponentWorkflow(String application, String component) {
			element.setAttribute("application", application);
			element.setAttribute("component", component);
		}

		public void setApplicationWorkflow(String application, String workflow) {
			element.setAttribute("application", application);
			element.setAttribute("workflow", workflow);
		}
	}
}
