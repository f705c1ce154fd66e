/*
 * Drives an Automation Engine through the bridge: it finds or creates folders, builds wrapper
 * workflows around a named action, fills in prompt-set values, runs the workflow and polls it to
 * completion, then gathers reports and task details, or rolls a run back. Every server call goes
 * through the inherited sendRequest, using the bridge and connection info set in the constructor.
 * Workflow objects are opened, changed in memory, then saved and closed. A JobPlan returned open
 * by addActionToComponentFlow must be passed to saveAndCloseJobPlan. The wrapper must exist before
 * setWorkflowPromptset or executeWorkflow open or run it by name.
 */
package com.norvoria.robot.itpa.ae;

import com.norvoria.robot.itpa.ItpaNonFatalException;
import com.norvoria.robot.itpa.keywords.Logging;
import com.norvoria.sara.ae.bridge.BridgeConnector;
import com.norvoria.sara.ae.bridge.BridgeException;
import com.norvoria.sara.ae.bridge.ConnectInfo;
import com.uc4.api.DetailGroup;
import com.uc4.api.StatisticSearchItem;
import com.uc4.api.Template;
import com.uc4.api.UC4HostName;
import com.uc4.api.UC4ObjectName;
import com.uc4.api.objects.DeactivateCondition;
import com.uc4.api.objects.IFolder;
import com.uc4.api.objects.JobPlan;
import com.uc4.api.objects.JobPlanTask;
import com.uc4.api.objects.PromptElement;
import com.uc4.api.objects.PromptSet;
import com.uc4.api.objects.PromptSetDefinition;
import com.uc4.api.objects.TaskState;
import com.uc4.api.prompt.TextElement;
import com.uc4.api.systemoverview.AgentListItem;
import com.uc4.communication.TimeoutException;
import com.uc4.communication.requests.AddJobPlanTask;
import com.uc4.communication.requests.AgentList;
import com.uc4.communication.requests.CancelTask;
import com.uc4.communication.requests.CloseObject;
import com.uc4.communication.requests.CreateObject;
import com.uc4.communication.requests.DeactivateTask;
import com.uc4.communication.requests.DeleteObject;
import com.uc4.communication.requests.ExecuteModified;
import com.uc4.communication.requests.ExecuteObject;
import com.uc4.communication.requests.FolderTree;
import com.uc4.communication.requests.JobPlanMonitor;
import com.uc4.communication.requests.OpenObject;
import com.uc4.communication.requests.Report;
import com.uc4.communication.requests.RollbackTask;
import com.uc4.communication.requests.SaveObject;
import com.uc4.communication.requests.TaskDetails;
import com.uc4.communication.requests.TaskStatistics;
import com.uc4.communication.requests.TemplateList;
import com.uc4.communication.requests.XMLRequest;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

/**
 * Server access, bridge and connection state come from BaseAeConnector. This class only builds the
 * request objects and reads their results.
 */
public class AeObjectManager extends BaseAeConnector {

	/** Internal constants */
	public static final String APPLICATION_TEMPLATE = "_FLOWS.APPLICATION_FLOW";
	/**
	 * Template names looked up by wrappingInApplicationAndComponentWorkflow to create the
	 * component and application flows.
	 */
	public static final String COMPONENT_TEMPLATE = "_FLOWS.COMPONENT_FLOW";
	/**
	 * A per-instance logger, not static, so each manager writes through its own Logging object.
	 */
	public Logging LOGGER = new Logging();
	/**
	 * Object-type values that the job plan monitor reports for a workflow's start and end
	 * pseudo-tasks. Both waitForWorkflowFinish and the report walk skip them.
	 */
	public static final String START_TASK = "<START>";
	public static final String END_TASK = "<END>";

	/**
	 * The inherited sendRequest works only after the bridge and connection info are set here.
	 */
	public AeObjectManager(BridgeConnector bridge, ConnectInfo connectInfo) {
		setBridge(bridge);
		setConnectInfo(connectInfo);
	}

	/**
	 * Fetches the whole folder tree on every call. Callers in this class treat a null result as
	 * "folder absent".
	 */
	public IFolder getFolder(String name) throws BridgeException {
		FolderTree folderTree = new FolderTree();
		sendRequest(folderTree);
		return folderTree.getFolder(name);
	}

	/**
	 * Walks each prefix of a slash-separated path and creates any missing level. For "A/B/C" it
	 * checks "A", "A/B" and "A/B/C", creating "A" under the tree root and "B" under "A", and so
	 * on. The title is applied to every folder it creates.
	 */
	public IFolder createFolder(String folderPath, String title) throws BridgeException {
		String[] subFolders = folderPath.split("/");

		for (int i = 0; i < subFolders.length; i++) {
			String currentPath = subFolders[0];
			for (int j = 1; j <= i; j++) {
				currentPath = currentPath + "/" + subFolders[j];
			}
			// The tree is fetched again on each level so that a parent created in the previous
			// iteration can be found.
			FolderTree tree = new FolderTree();
			sendRequest(tree);
			if (tree.getFolder(currentPath) == null) {
				IFolder root = tree.root();
				// The parent of level i is the prefix ending at level i-1. For i=2 in "A/B/C" that
				// is "A/B".
				if (i > 0) {
					String parentPath = subFolders[0];
					for (int j = 1; j < i; j++) {
						parentPath = parentPath + "/" + subFolders[j];
					}
					root = tree.getFolder(parentPath);
				}
				CreateObject create = new CreateObject(new UC4ObjectName(subFolders[i]), Template.FOLD, root);
				if (StringUtils.isNotBlank(title))
					create.setTitle(title);
				sendRequest(create);
			}
		}

		// A final fresh tree is read so the returned folder reflects every level created above.
		FolderTree tree = new FolderTree();
		sendRequest(tree);
		return tree.getFolder(folderPath);
	}

	/**
	 * Linear, case-insensitive scan of all templates. It returns the first match, or null when no
	 * name matches.
	 */
	public Template findTemplate(String name) throws BridgeException {
		TemplateList templateList = new TemplateList();
		sendRequest(templateList);
		Template template = null;
		for (Template t : templateList) {
			if (t.getTemplateName().equalsIgnoreCase(name)) {
				template = t;
				break;
			}
		}
		return template;
	}

	/**
	 * AddJobPlanTask builds a task that refers to the named object. addActionToComponentFlow
	 * treats a null task as a missing or invalid action.
	 */
	private JobPlanTask getTask(String name) throws IOException, BridgeException {
		AddJobPlanTask addTask = new AddJobPlanTask(new UC4ObjectName(name));
		sendRequest(addTask);
		return addTask.getJobPlanTask();
	}

	public void deactivateTask(int runId) throws IOException, BridgeException {
		// Deactivate task
		LOGGER.info(String.format("Deactivate task, runId = %s", runId));
		DeactivateTask deactivateTask = new DeactivateTask(runId, true);
		sendRequest(deactivateTask);
	}

	private void saveJobPlan(JobPlan jobPlan) throws IOException, BridgeException {
		SaveObject saveObject = new SaveObject(jobPlan);
		sendRequest(saveObject);
	}

	private void closeJobPlan(JobPlan jobPlan) throws IOException, BridgeException {
		CloseObject closeObject = new CloseObject(jobPlan);
		sendRequest(closeObject);
	}

	/**
	 * Polls the workflow every 5 seconds. The timeout is in seconds and is reduced by 5 per poll.
	 * With timeout=12 it polls at 12, 7 and 2, and the third sleep drives time to -3, so it
	 * throws. If timeout is zero or negative the loop never runs and the method returns at once.
	 */
	public void waitForWorkflowFinish(int runId, long timeout) throws Exception {
		LOGGER.info(String.format("Waiting for workflow running, runId = %s, timeout = %s", runId, timeout));

		long time = timeout;
		while (time > 0) {
			// A new monitor request is sent on each pass, so the counts always come from the
			// latest server state.
			JobPlanMonitor jobPlanMonitor = new JobPlanMonitor(runId, true);
			sendRequest(jobPlanMonitor);

			int waiting = 0;
			int ended = 0;
			int running = 0;
			int backup  = 0;
			int rollback = 0;
			Iterator<JobPlanMonitor.Task> iterator = jobPlanMonitor.iterator();
			while (iterator.hasNext()) {
				JobPlanMonitor.Task task = iterator.next();

				// Skip start and end tasks
				if (task.getObjectType().equals(START_TASK) || task.getObjectType().equals(END_TASK))
					continue;
				String status = task.getStatus();
				// A blocking state on any real task ends the wait at once with the status as the
				// message. executeWorkflow catches this and cancels the run.
				if (status.equals("state_jp_blocking") || status.equals("state_blocking")) {
					throw new ItpaNonFatalException(status);
				} else {
					// The first ended, rollbacked or abended task stops the scan. One finished
					// task is therefore enough to count the workflow as done, and the counts for
					// tasks after it stay incomplete.
					if (status.equals("state_ended") || status.equals("state_ended_rollbacked") || status.equals("state_abended")) {
						ended++;
						break;
					} else if (status.equals("state_backup")) {
						backup++;
					} else if (status.equals("state_rollback")) {
						rollback++;
					} else if (status.equals("state_running")) {
						running++;
					} else if (status.equals("state_waiting")) {
						waiting++;
					}
				}
			}
			// ended can only be 0 or 1 because of the break above.
			if (ended == 1)
				break;
			TimeUnit.SECONDS.sleep(5);
			LOGGER.debug("... " + waiting + " waiting, " + ended + " ended, " + running + " running"
					+ " backup, " + backup + " rollback, " + rollback);
			time -= 5;
			// The timeout check comes after the sleep, so the final poll still happens before the
			// exception.
			if (time <= 0) {
				throw new ItpaNonFatalException(
						"Timeout: " + waiting + " waiting, " + ended + " ended, " + running + " running"
						+ " backup, " + backup + " rollback, " + rollback);
			}
		}

	}

	/**
	 * Opens the named workflow and chains start, action and end on row y=1 at x=1, x=3 and x=4 (x
	 * is bumped once before the action is fetched). Each link needs ANY_OK, else abort. The plan
	 * is returned still open so the caller can change it before saving.
	 */
	public JobPlan addActionToComponentFlow(String compActName, String actName, boolean rollbackEnabled)
			throws IOException, BridgeException {
		// Open job plan
		UC4ObjectName objName = new UC4ObjectName(compActName);
		OpenObject openObject = new OpenObject(objName);
		sendRequest(openObject);
		JobPlan jobPlan = (JobPlan) openObject.getUC4Object();
		// Arrange Start Task
		int x = 1;
		JobPlanTask startTask = jobPlan.getStartTask();
		startTask.setX(x);
		startTask.setY(1); // all tasks at y-pos 1

		// Add tasks
		x++;

		JobPlanTask taskToAdd = getTask(actName);
		// A missing action closes the plan without saving, so the workflow stays unchanged on the
		// server.
		if (taskToAdd==null) {
			closeJobPlan(jobPlan);
			throw new ItpaNonFatalException("Action " + actName + " is missing or invalid");
		}
		jobPlan.addTask(taskToAdd);
		taskToAdd.general().setRollbackEnabled(rollbackEnabled); // enable
																	// rollback

		// Add dependencies and position
		taskToAdd.dependencies().addDependency(startTask, TaskState.ANY_OK); // set
																				// dependency
																				// on
																				// start
																				// task
		taskToAdd.dependencies().setElseAbort(); // set to abort in case of
													// dependency not met

		x++;
		taskToAdd.setX(x);
		taskToAdd.setY(1);

		// The end task depends on the new action, so the workflow ends only after that action ends
		// OK.
		JobPlanTask endTask = jobPlan.getEndTask();
		endTask.dependencies().addDependency(taskToAdd, TaskState.ANY_OK);
		endTask.dependencies().setElseAbort();
		x++;
		endTask.setX(x);
		endTask.setY(1);

		jobPlan.closeJobPlanTasks(TaskState.ANY_OK);

		return jobPlan;
	}

	/**
	 * Saves before closing so the in-memory changes persist; closing alone would discard them.
	 */
	public void saveAndCloseJobPlan(JobPlan jobPlan) throws IOException, BridgeException {
		saveJobPlan(jobPlan);
		closeJobPlan(jobPlan);
	}

	public void deleteAction(String actionName) throws IOException, BridgeException {
		UC4ObjectName objName = new UC4ObjectName(actionName);
		DeleteObject deleteObject = new DeleteObject(objName);
		sendRequest(deleteObject);
	}

	/**
	 * Creates the folder if needed, with the title "Folder for AT". It then creates a
	 * JOBP.STANDARD workflow named after the wrapper name and adds the original action to it with
	 * rollback enabled. Finally it copies the instance properties into the workflow variables and
	 * saves and closes it. A missing template stops it before anything is created.
	 */
	public void createWrapperWorkflow(ActionBase instance, String folderName) throws IOException, BridgeException {
		String actionName = instance.getOriginalName();
		String workflowName = instance.getWrapperName();
		// Find the folder, then create folder if it does not exist
		FolderTree tree = new FolderTree();
		sendRequest(tree);
		IFolder folder = tree.getFolder(folderName);
		if (folder == null) {
			LOGGER.warn(String.format("Folder %s does not exist. Create the folder...", folderName));
			folder = createFolder(folderName, "Folder for AT");
		}

		TemplateList templateList = new TemplateList();
		sendRequest(templateList);
		Template template = templateList.getTemplate("JOBP.STANDARD");
		if (template == null) {
			throw new RuntimeException("Template not found, aborting");
		}

		CreateObject createObject = new CreateObject(new UC4ObjectName(workflowName), template, folder);
		sendRequest(createObject);

		JobPlan wrapper = addActionToComponentFlow(workflowName, actionName, true);
		updateVariables(wrapper, instance.getProperties());
		saveAndCloseJobPlan(wrapper);
	}
	
	/**
	 * Each property becomes a workflow variable through toString on its key and value. A null or
	 * empty set leaves the plan untouched.
	 */
	public void updateVariables(JobPlan jobp, Properties variables) {
		if(variables == null || variables.isEmpty() )
			return;
		else {
			for(Object variable: variables.keySet()){
				jobp.values().addValue(variable.toString(), variables.get(variable).toString(), true);
			}
		}
	}

	/**
	 * Builds two nested flows: a component flow holding the action and an application flow holding
	 * the component flow. Both are bound to the instance's application name. The instance must be
	 * an ApplicationWorkflowAction, otherwise the casts throw ClassCastException.
	 */
	public void wrappingInApplicationAndComponentWorkflow(ActionBase instance, String folderName) throws IOException, BridgeException {
		String actionName = instance.getOriginalName();
		String componentWorkflowName = instance.getWrapperName();
		String applicationWorkflowName = instance.getExecutionName();
		// Find the folder, then create folder if it does not exist
		FolderTree tree = new FolderTree();
		sendRequest(tree);
		IFolder folder = tree.getFolder(folderName);
		if (folder == null) {
			LOGGER.warn(String.format("Folder %s does not exist. Create the folder...", folderName));
			folder = createFolder(folderName, "Folder for AT");
		}

		TemplateList templateList = new TemplateList();
		sendRequest(templateList);
		Template cfTemplate = templateList.getTemplate(COMPONENT_TEMPLATE);
		Template afTemplate = templateList.getTemplate(APPLICATION_TEMPLATE);

		CreateObject createObject = new CreateObject(new UC4ObjectName(componentWorkflowName), cfTemplate, folder);
		sendRequest(createObject);
		
		createObject = new CreateObject(new UC4ObjectName(applicationWorkflowName), afTemplate, folder);
		sendRequest(createObject);
		
		JobPlan jpcf = addActionToComponentFlow(componentWorkflowName, actionName, true);
		jpcf.deployment().setComponentWorkflow(((ApplicationWorkflowAction)instance).getAppName(), componentWorkflowName);
		saveAndCloseJobPlan(jpcf);
		
		// The component flow's name is used as the task to add, so it must already be saved before
		// this call opens the application flow.
		JobPlan jpaf = addActionToComponentFlow(applicationWorkflowName, componentWorkflowName, true);
		jpaf.deployment().setApplicationWorkflow(((ApplicationWorkflowAction)instance).getAppName(), applicationWorkflowName);
		saveAndCloseJobPlan(jpaf);	
	}
	
	/**
	 * Opens the wrapper workflow. If autoDeactivate is off, it sets the workflow never to
	 * deactivate. It then fills the prompt-set values of the first task that has prompt sets, and
	 * later tasks are ignored.
	 */
	public void setWorkflowPromptset(ActionBase instance) throws IOException, BridgeException {
		String workflowName = instance.getWrapperName();
		Properties props = instance.getProperties();
		//Open the workflow
		UC4ObjectName objName = new UC4ObjectName(workflowName);
		OpenObject openObject = new OpenObject(objName);
		sendRequest(openObject);
		JobPlan jobPlan = (JobPlan) openObject.getUC4Object();
		if(instance.autoDeactivate == false ) {
			jobPlan.attributes().setDeactivate(new DeactivateCondition(DeactivateCondition.Type.Never));
		}
		Iterator<JobPlanTask> iterator = jobPlan.taskIterator();
		JobPlanTask workingTask = null;
		while (iterator.hasNext()) {
			JobPlanTask task = iterator.next();
			if(task.values().promptSetIterator() != null && task.values().promptSetIterator().hasNext()) {
				workingTask = task;
				break;
			}
			
		}
		
		if(null!=workingTask) {
			Iterator<PromptSetDefinition> iter = workingTask.values().promptSetIterator();
			while(iter.hasNext()) {
				Properties subProp = new Properties();
				PromptSetDefinition promptSetDefinition = iter.next();
				OpenObject promptSet = new OpenObject(promptSetDefinition.getName(),true, true);
			
				sendRequest(promptSet);
				if(promptSet.getUC4Object() == null) {
					closeJobPlan(jobPlan);
					throw new ItpaNonFatalException("PromptSet " + promptSetDefinition.getName() + " is missing or invalid.");
				}
				// Text elements map a caption to a variable. For props {"Host":"srv1"} and an
				// element captioned "Host" with variable "HOST", subProp gets {"&HOST":"srv1"}.
				Iterator<PromptElement> promptIterator = ((PromptSet) promptSet.getUC4Object()).designer().iterator();
				//Set the value for the Text Elements
				while(promptIterator.hasNext()) {
					PromptElement input = promptIterator.next();
					// Matching is by simple class name, so only a class named exactly TextElement
					// is handled here.
					if(input.getClass().getSimpleName().equals("TextElement")){
						TextElement te = (TextElement)input;
						if(props.containsKey(te.getCaption())) {
							subProp.put("&" + te.getVariable(), props.get(te.getCaption()));
						}
					}
				}
				//Set value for the elements
				for(String key: promptSetDefinition.getElementIDs()) {
					if(props.containsKey("&" + key)) {
						promptSetDefinition.setValue(key, (String)props.get("&" + key));
					}else if(subProp.containsKey("&" + key)) {
						promptSetDefinition.setValue(key,(String)subProp.get("&" + key));
					}
				}
			}
					
		}
		// Saving happens even when no task had prompt sets, so a deactivation change made above
		// still persists.
		saveJobPlan(jobPlan);
		closeJobPlan(jobPlan);
		
	}

	/**
	 * SelfWrapAction runs the workflow as is. Any other instance must be an
	 * ApplicationWorkflowAction and runs with its deployment descriptor. The run id is read from
	 * whichever request was sent.
	 */
	public int executeWorkflow(ActionBase instance) throws IOException, BridgeException {
		String workflowName = instance.getExecutionName();
		
		//1. Execute workflow
		XMLRequest executeObject = instance instanceof SelfWrapAction? new ExecuteObject(new UC4ObjectName(workflowName)): 
			new ExecuteModified(new UC4ObjectName(workflowName), ((ApplicationWorkflowAction)instance).getDeploymentDescriptor());
		sendRequest(executeObject);
		
		
		int runId = instance instanceof SelfWrapAction? ((ExecuteObject) executeObject).getRunID(): 
			((ExecuteModified) executeObject).getRunID();
		
		//2. Wait for the finished status
		try {
			waitForWorkflowFinish(runId, instance.getTimeout());
		} catch(Exception e) {
			if(e instanceof ItpaNonFatalException)
				LOGGER.warn("Workflow get status " + e.getMessage() + ". Send CancelTask Request.");
			else
				LOGGER.warn(e.getMessage() + ". Send CancelTask Request.");
			CancelTask cancelTask = new CancelTask(runId, true);
			sendRequest(cancelTask);
		}
				
		//3. Deactivate task
		if(instance.autoDeactivate) {
			try {
				deactivateTask(runId);
			}catch(Exception ex) {
				LOGGER.warn("Fail to deactivate. " + ex.getMessage());
				throw new ItpaNonFatalException(ex);
			}
		}
		return runId;
	}

	/**
	 * Scans the statistics for the entry whose run id matches and returns its status text. It
	 * throws if none matches.
	 */
	public String getTaskStatus(int runId) throws Exception {
		TaskStatistics taskStatistics = new TaskStatistics(runId);
		sendRequest(taskStatistics);

		Iterator<StatisticSearchItem> items = taskStatistics.iterator();

		while (items.hasNext()) {
			StatisticSearchItem next = items.next();
			if (next.getRunID() == runId) {
				return next.getStatusText();
			}
		}

		throw new ItpaNonFatalException("Cannot find task statistic with run id: " + runId);
	}

	/**
	 * @param runId
	 * @param currentActionReport
	 * @return report for the workflow , including tasks
	 * @throws Exception
	 */
	private ActionReport getWorkflowReportRecursive(int runId, ActionReport currentActionReport) throws Exception {
		// ar and prop are the same objects the caller passed in. Report text and task details
		// build up in place across recursive calls and retries.
		ActionReport ar = currentActionReport;
		Properties prop = currentActionReport.getVariables();
		JobPlanMonitor jobPlanMonitor = new JobPlanMonitor(runId, true);
		sendRequest(jobPlanMonitor);
		Iterator<JobPlanMonitor.Task> iterator = jobPlanMonitor.iterator();
		while (iterator.hasNext()) {
			JobPlanMonitor.Task task = iterator.next();
			// Start and end pseudo-tasks, inactive tasks and abended sub-workflow entries add
			// nothing to the report.
			if (task.getObjectType().equals(START_TASK) || task.getObjectType().equals(END_TASK)
					|| task.getStatus().equals("state_inactive") || task.getStatusText().contains("ENDED_JP_ABEND"))
			{
				continue;
				}
			else if(task.getStatusText().contains("FAULT_OTHER - Start impossible")) {
				ar.setReport(ar.getReport() + task.getStatusText());
				continue;
			}else {
				//If the task type is Workflow,then call the method recursively
				if(task.getObjectType().equals("JOBP"))
					ar = getWorkflowReportRecursive(task.getRunID(), ar);
			}
			// Only job tasks (JOBS or JOBF) have their REP report appended and their detail groups
			// merged into the variables. A later task overwrites an earlier one's value when the
			// keys are equal.
			if (task.getObjectType().equals("JOBS") || task.getObjectType().equals("JOBF")) {
				try {
					Report report = new Report(task.getRunID(), "REP");
					sendRequest(report);
					ar.setReport(ar.getReport() + report.getReport());
				} catch (Exception ex) {
					LOGGER.warn(ex.getMessage());
					throw new ItpaNonFatalException(ex);
				}
				try {
					TaskDetails taskDetails = new TaskDetails(task.getRunID());
					sendRequest(taskDetails);
					Iterator<DetailGroup> iter = taskDetails.groupIterator();
					while (iter.hasNext()) {
						DetailGroup detailGroup = iter.next();
						for (Map.Entry<String, String> entry : detailGroup.getDetails().entrySet()) {
							prop.put(entry.getKey(), entry.getValue());
						}
					}
				} catch (Exception ex) {
					LOGGER.warn(ex.getMessage());
					throw new ItpaNonFatalException(ex);
				}
				ar.setVariables(prop);
			}
		}
		return ar;
	}

	/**
	 * Retries while the report is blank, after 1, 5 and then 10 seconds, so at most 16 seconds
	 * extra. Each retry reuses the same report object, and the variables gathered by earlier
	 * passes are kept.
	 */
	public ActionReport getWorkflowReport(int runId) throws Exception {
		ActionReport ar = new ActionReport();
		Properties variables = new Properties();
		ar.setVariables(variables);
		ar = getWorkflowReportRecursive(runId, ar);
		if (StringUtils.isBlank(ar.getReport()))
		{
			LOGGER.warn("Report still empty, wait for 1 second.");
			Thread.sleep(1000);// Try again to get the report after 1 sec
			ar = getWorkflowReportRecursive(runId, ar);
		}
		if (StringUtils.isBlank(ar.getReport()))
		{
			LOGGER.warn("Report still empty, wait for 5 seconds.");
			Thread.sleep(5000);// Try again to get the report after 5 sec
			ar = getWorkflowReportRecursive(runId, ar);
		}
		if (StringUtils.isBlank(ar.getReport()))
		{
			LOGGER.warn("Report still empty, wait for 10 seconds.");
			Thread.sleep(10000);// Try again to get the report after 10 sec
			ar = getWorkflowReportRecursive(runId, ar);
		}
		return ar;
	}
	
	/**
	 * Polls the agent list every 100 ms until the named agent is active. The timeout is in
	 * milliseconds and is checked after each sleep. With timeout=250, wait reaches 300 on the
	 * third pass and TimeoutException is thrown. An interrupt restores the thread's flag and
	 * surfaces as InterruptedIOException.
	 */
	public void waitAgentActive(String agentName, long timeout) throws TimeoutException, IOException, BridgeException{
			AgentList agents = new AgentList();
			sendRequest(agents);
			AgentListItem agent = agents.getAgentByName(new UC4HostName(agentName));
			long wait = 0;
			while(!agent.isActive()){
				try {
					Thread.sleep(100);
					wait += 100;
					System.out.println("wait: " + wait);
					if (wait > timeout ) throw new TimeoutException(timeout);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					throw new InterruptedIOException("Interrupted while waiting for agent " + agentName);
				}
				agents = new AgentList();
				sendRequest(agents);
				agent = agents.getAgentByName(new UC4HostName(agentName));
			}			
					
		}
		
	

	/**
	 * Parses the stored run id, asks the server to roll that run back and waits for it to finish.
	 * An unparsable id is only logged.
	 */
	public void rollbackTask(ActionBase instance) throws BridgeException {
		//Find the runId, then send the rollback request
		int runId = 0;
		try {
			runId = Integer.parseInt(instance.runId);
			RollbackTask rollback = new RollbackTask(runId);
			sendRequest(rollback);
			waitForWorkflowFinish(runId, instance.getTimeout());
		} catch (NumberFormatException e) {
			LOGGER.warn("RunId is invalid. " + e.getMessage());
		} catch (Exception e) {
			if(e instanceof ItpaNonFatalException)
				LOGGER.warn("Workflow get status " + e.getMessage());
			else
				LOGGER.warn(e.getMessage());
			// runId stays 0 when parsing failed before assignment, so cancel is sent only for a
			// real run id. A failure of the cancel itself propagates as BridgeException.
			if(runId > 0) {
				LOGGER.info("Send CancelTask Request.");
				CancelTask cancelTask = new CancelTask(runId, true);
				sendRequest(cancelTask);
			}
		}
	}	
}
