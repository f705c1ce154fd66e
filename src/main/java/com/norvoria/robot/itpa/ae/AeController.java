/*
 * Drives actions and agents on an AE system through one AeObjectManager, which the constructor
 * builds from host, port and credentials. For an action, execute must run first: it wraps the
 * action as needed, assigns prompt values, starts it and stores the returned run id on the action.
 * loadReport, cleanUp, rollback and deactivate all rely on that run id. The agent methods fetch
 * the agent list, act, and fetch it again to confirm. Most public methods log a failure as a
 * warning and rethrow it wrapped in ItpaNonFatalException, while rollback, deactivate and
 * getDeploymentSetting swallow some errors.
 */
package com.norvoria.robot.itpa.ae;

import com.norvoria.robot.itpa.ItpaNonFatalException;
import com.norvoria.robot.itpa.keywords.Logging;
import com.norvoria.sara.ae.bridge.BridgeConnector;
import com.norvoria.sara.ae.bridge.BridgeException;
import com.norvoria.sara.ae.bridge.ConnectInfo;
import com.norvoria.sara.ae.bridge.impl.BridgeConnectorImpl;
import com.norvoria.sara.ae.bridge.impl.ConnectInfoImpl;
import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.uc4.api.AgentStatus;
import com.uc4.api.UC4HostName;
import com.uc4.api.UC4ObjectName;
import com.uc4.api.objects.JobPlan;
import com.uc4.api.objects.JobPlanTask;
import com.uc4.api.objects.TaskState;
import com.uc4.api.objects.Variable;
import com.uc4.api.systemoverview.AgentListItem;
import com.uc4.communication.requests.AgentList;
import com.uc4.communication.requests.DeleteObject;
import com.uc4.communication.requests.DisconnectHost;
import com.uc4.communication.requests.OpenObject;
import com.uc4.communication.requests.PreviewVariable;
import com.uc4.communication.requests.SaveObject;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.commons.lang3.StringUtils;
import org.robotframework.javalib.annotation.Autowired;

public class AeController {

  private final static int CONNECTION_TIMEOUT = 0;
  private final static int TRACE_LEVEL = 0;

  /**
   * Single gateway for every request this class sends; the constructor creates it and all other
   * methods share it.
   */
  public AeObjectManager aeObjMgr;

  @Autowired
  public Logging logging = new Logging();

  /**
   * Only builds the connection settings and the manager. The port must be a decimal integer:
   * "1234" becomes 1234, while "12x" makes Integer.parseInt throw NumberFormatException before
   * anything is created.
   */
  public AeController(final String aeHost, final String aePort, final String aeUser, final String aePassword) {
    int aePortNumber = Integer.parseInt(aePort);
    ConnectInfo connectInfo = new ConnectInfoImpl(aeUser, aePassword, "E", aeHost, aePortNumber, CONNECTION_TIMEOUT,
        TRACE_LEVEL);

    BridgeConnector bridgeConnector = new BridgeConnectorImpl();
    this.aeObjMgr = new AeObjectManager(bridgeConnector, connectInfo);
  }

  /**
   * Reads the results of an executed action by parsing the run id stored by execute, fetching
   * status and report, and letting the report's variables replace the action's. The order matters
   * because setReport swaps in the output variables that the log loop then prints. Any failure,
   * including the checks below, is logged and rethrown wrapped, so callers see an
   * ItpaNonFatalException whose cause holds the detail.
   */
  public void loadReport(final ActionBase actionBase) {

    try {
      // A blank or null run id means execute never stored one. A value like "abc" makes parseInt
      // throw NumberFormatException, which the catch below also wraps.
      if (StringUtils.isBlank(actionBase.getRunId())) {
        throw new ItpaNonFatalException("Action instance did not get runid, it may not be executed.");
      }
      int runId = Integer.parseInt(actionBase.getRunId());
      // Zero is the only numeric value rejected; negative ids still go to the server.
      if (runId == 0) {
        throw new ItpaNonFatalException("Action instance runId '" + actionBase.getRunId()
            + "' is invalid. It must be an integer");
      }

      this.logging.info("Export results of " + runId + "...");

      actionBase.setTaskStatus(this.aeObjMgr.getTaskStatus(runId));
      this.logging.info("Task Status = " + actionBase.getTaskStatus());
      actionBase.setReport(this.aeObjMgr.getWorkflowReport(runId));
      this.logging.debug("Report = " + actionBase.getReport());

      this.logging.info("Variables: ");
      for (Object key : actionBase.getVariables().keySet()) {
        this.logging.info(key + " = " + actionBase.getVariables().get(key));
      }

      // autoCleanUp wins over autoDeactivate. With both true, the task is deactivated once and the
      // object named by getWrapperName is deleted; with only autoDeactivate it is just
      // deactivated.
      if (actionBase.autoCleanUp) {
        this.logging.debug("Deactivate workflow...");
        this.aeObjMgr.deactivateTask(runId);
        this.logging.debug("Delete workflow...");
        this.aeObjMgr.deleteAction(actionBase.getWrapperName());
      } else if (actionBase.autoDeactivate) {
        this.logging.debug("Deactivate workflow...");
        this.aeObjMgr.deactivateTask(runId);
      }

      this.logging.info("Export result done");
    } catch (Exception e) {
      String msg = e.getMessage();
      if (msg == null) {
        msg = e.getClass().getName();
      }
      logging.warn(msg);
      throw new ItpaNonFatalException(e);
    }
  }

  /**
   * Applies the same run-id checks and the same deactivate-or-delete choice as the end of
   * loadReport, but without fetching results. Calling both with autoCleanUp on sends the
   * deactivate and delete requests twice.
   */
  public void cleanUp(final ActionBase actionBase) {

    try {
      if (StringUtils.isBlank(actionBase.getRunId())) {
        throw new ItpaNonFatalException("Action instance did not get runid, it may not be executed.");
      }
      int runId = Integer.parseInt(actionBase.getRunId());
      if (runId == 0) {
        throw new ItpaNonFatalException("Action instance runId '" + actionBase.getRunId()
            + "' is invalid. It must be an integer");
      }

      this.logging.info("Clean up workflow " + runId + "...");

      if (actionBase.autoCleanUp) {
        this.logging.info("Deactivate workflow...");
        this.aeObjMgr.deactivateTask(runId);
        this.logging.info("Delete workflow...");
        this.aeObjMgr.deleteAction(actionBase.getWrapperName());
      } else if (actionBase.autoDeactivate) {
        this.logging.info("Deactivate workflow...");
        this.aeObjMgr.deactivateTask(runId);
      }
      this.logging.info("Clean up workflow done");
    } catch (Exception e) {
      String msg = e.getMessage();
      if (msg == null) {
        msg = e.getClass().getName();
      }
      logging.warn(msg);
      throw new ItpaNonFatalException(e);
    }
  }

  /**
   * Starts an action and records its run id, which every later call on the action needs. The
   * action type decides how it is prepared: a StandAloneAction runs as is, and a SelfWrapAction
   * gets a wrapper workflow. Any other action is wrapped in application and component workflows
   * once two server-side prerequisites are checked.
   */
  public void execute(final ActionBase actionBase, final String tempFolder) {

    try {
      if (actionBase instanceof StandAloneAction) { // Stand alone action do not need wrapping
        this.logging.debug("Stand alone action do not need wrapper...");
      } else if (actionBase instanceof SelfWrapAction) {
        this.logging.debug("Create wrapper workflow which include testing action...");
        this.aeObjMgr.createWrapperWorkflow(actionBase, tempFolder);
      } else {
        // Make sure PCK.AUTOMIC_BOND has been installed
        this.logging.debug("Create wrapper Application and Component workflow which include testing action...");
        // openVara stores each row under its first cell. A missing entry for the package key stops
        // execution before anything is created on the server.
        VaraInstance packagesMetadata = new VaraInstance("PCK_DB.PRV.INSTALLED_PACKAGES");
        this.openVara(packagesMetadata);
        if (null == packagesMetadata.getRows().get("PCK.AUTOMIC_BOND")) {
          String error = "PCK.AUTOMIC_BOND hasn't been installed in target AE system!";
          this.logging.warn(error);
          throw new ItpaNonFatalException(error);
        }

        // make sure application and component workflow templates exist
        VaraInstance templatesMetadata = new VaraInstance("UC_OBJECT_TEMPLATE");
        // Both template keys must be present as first-cell row keys. A failure here is reported as
        // an outdated package, and nothing is wrapped.
        this.openVara(templatesMetadata);
        if (null == templatesMetadata.getRows().get(AeObjectManager.APPLICATION_TEMPLATE) ||
            null == templatesMetadata.getRows().get(AeObjectManager.COMPONENT_TEMPLATE)) {
          String error = "Missing Application or Component Workflow template in UC_OBJECT_TEMPLATE!";
          // possible product version mismatch
          this.logging.warn(error);
          this.logging.warn("PCK.AUTOMIC_BOND outdate! Please re-install or upgrade PCK.AUTOMIC_BOND.");

          throw new ItpaNonFatalException(error);
        }

        this.aeObjMgr.wrappingInApplicationAndComponentWorkflow(actionBase, tempFolder);
      }

      this.logging.debug("Assign all required parameters...");
      this.aeObjMgr.setWorkflowPromptset(actionBase);

      this.logging.debug("Execute workflow...");
      int runId = this.aeObjMgr.executeWorkflow(actionBase);
      // The id is kept as a string that loadReport, cleanUp and deactivate parse back. A failure
      // before this line leaves runId unset, so those calls then fail or warn.
      actionBase.runId = Integer.toString(runId);
      this.logging.debug("RunId = " + runId);

      this.logging.debug("Execute done");
    } catch (Exception e) {
      String msg = e.getMessage();
      if (msg == null) {
        msg = e.getClass().getName();
      }
      logging.warn(msg);
      throw new ItpaNonFatalException(e);
    }
  }
  
  /**
   * Fills a VaraInstance from the server, with isExist recording whether the object could be
   * opened. For an existing object, each previewed row is stored under its first cell, and the
   * full row, key included, is the value. A null open result is not an error. Any exception, such
   * as a row with no cells making row[0] throw, is logged and rethrown wrapped.
   */
  public void openVara(final VaraInstance varaInstance) {
    try {
      // Open Vara
      this.logging.debug("Open vara object " + varaInstance.getInstanceName());
      Variable varaObj = (Variable) this.aeObjMgr.openObject(varaInstance.getInstanceName(), false);
      if (varaObj == null) {
        varaInstance.isExist = false;
        return;
      }
      varaInstance.isExist = true;

      // Get vara rows
      this.logging.debug("Send preview variable request...");
      PreviewVariable previewVariable = new PreviewVariable(varaObj);
      this.aeObjMgr.sendRequest(previewVariable);
      for (int i = 0; i < previewVariable.size(); i++) {
        String[] row = previewVariable.getRow(i);
        this.logging.debug(Joiner.on(",").join(row));
        varaInstance.rows.put(row[0], Lists.newArrayList(row));
      }
      this.logging.debug("Receive variable rows, row count = " + previewVariable.size());
    } catch (Exception e) {
      String msg = e.getMessage();
      if (msg == null) {
        msg = e.getClass().getName();
      }
      logging.warn(msg);
      throw new ItpaNonFatalException(e);
    }
  }

  /**
   * Asks the server to roll back the run only when both autoCleanUp and autoDeactivate are false.
   * Since autoDeactivate defaults to true, an action left at its defaults just gets a warning.
   * Only BridgeException is caught and logged, so unchecked failures reach the caller unwrapped.
   */
  public void rollback(final ActionBase actionBase) {
    if (actionBase.autoCleanUp) {
      this.logging
          .warn("Could not rollback an action which has autoCleanUp enabled. Please run keyword 'Action Set Auto CleanUp   false' before executing.");
      return;
    }

    if (actionBase.autoDeactivate) {
      this.logging
          .warn("Could not rollback an action which has autoDeactivate enabled. Please run keyword 'Action Set Auto Deactivate   false' before executing.");
      return;
    }

    this.logging.debug("Send RollbackTask request, runId = " + actionBase.runId);
    try {
      this.aeObjMgr.rollbackTask(actionBase);
    } catch (BridgeException e) {
      this.logging.warn("RunId is invalid. " + e.getMessage());
    }
  }

  /**
   * Never throws the three caught types; it only logs them. A null or non-numeric runId, such as
   * one never set by execute, hits NumberFormatException and only logs a warning. Unlike
   * loadReport, a run id of 0 is not rejected here and is sent to the server.
   */
  public void deactivate(final ActionBase instance) {
    int runId = 0;

    try {
      runId = Integer.parseInt(instance.runId);
      this.aeObjMgr.deactivateTask(runId);
    } catch (NumberFormatException e) {
      this.logging.warn("RunId is invalid. " + e.getMessage());
    } catch (IOException e) {
      this.logging.warn("Failed to deactivate action " + instance.getExecutionName() + ". " + e.getMessage());
    } catch (BridgeException e) {
      this.logging.warn("Failed to deactivate action " + instance.getExecutionName() + ". " + e.getMessage());
    }
  }
  
  /**
   * Fetches the full agent list and copies the address, the version and an ACTIVE or INACTIVE
   * status string for the named agent. An unknown name throws, and like other failures it is
   * logged and rethrown wrapped.
   */
  public void readAgent(final AgentInstance agentInstance) {
    try {
      AgentList agentList = new AgentList();
      this.aeObjMgr.sendRequest(agentList);
      AgentListItem agent = agentList.getAgentByName(new UC4HostName(agentInstance.getInstanceName()));
      if (agent == null) {
        throw new ItpaNonFatalException(String.format("Agent " + agentInstance.getInstanceName() + " doesn't exist"));
      } else {
        agentInstance.setIpAddress(agent.getIpAddress());
        agentInstance.setVersion(agent.getVersion());
        if (agent.isActive()) {
          agentInstance.setStatus(AgentStatus.ACTIVE.toString());
        } else {
          agentInstance.setStatus(AgentStatus.INACTIVE.toString());
        }
      }
    } catch (Exception e) {
      String msg = e.getMessage();
      if (msg == null) {
        msg = e.getClass().getName();
      }
      logging.warn(msg);
      throw new ItpaNonFatalException(e);
    }
    
  }

  /**
   * Returns true only when a fresh agent list no longer contains the name, and false when the
   * agent is still listed after the delete request. An unknown name is an exception, not false.
   */
  public boolean deleteAgent(final String name) {
    try {
      // get agent
      AgentList tempAgentList = new AgentList();
      this.aeObjMgr.sendRequest(tempAgentList);
      AgentListItem tempAgent = tempAgentList.getAgentByName(new UC4HostName(name));
      if (tempAgent == null) {
        throw new ItpaNonFatalException(String.format("Agent " + name + " doesn't exist"));
      }

      // delete agent
      logging.info(String.format("Deleting agent \"%s\" ...", name));
      // The delete is addressed by object name, while existence is checked through the agent list
      // by host name.
      DeleteObject deleteAgent = new DeleteObject(new UC4ObjectName(name));
      this.aeObjMgr.sendRequest(deleteAgent);

      // verify operation
      logging.info(String.format("Verifying agent deletion ..."));
      AgentList agentList = new AgentList();
      this.aeObjMgr.sendRequest(agentList);
      AgentListItem agent = agentList.getAgentByName(new UC4HostName(name));
      if (agent == null) {
        logging.info(String.format("Agent \"%s\" was deleted successfully.", name));
        return true;
      } else {
        logging.info(String.format("Unable to delete agent \"%s\". Please retry...", name));
        return false;
      }
    } catch (Exception e) {
      String msg = e.getMessage();
      if (msg == null) {
        msg = e.getClass().getName();
      }
      logging.warn(msg);
      throw new ItpaNonFatalException(e);
    }
  }

  /**
   * Returns true at once for an agent that is already inactive, without sending a disconnect.
   * After the disconnect, success needs the agent to still be listed and now inactive. An agent
   * that vanished from the list therefore yields false.
   */
  public boolean disconnectAgent(final String name) {
    try {
      // get agent
      AgentList tempAgentList = new AgentList();
      this.aeObjMgr.sendRequest(tempAgentList);
      AgentListItem tempAgent = tempAgentList.getAgentByName(new UC4HostName(name));
      if (tempAgent == null) {
        throw new ItpaNonFatalException(String.format("Agent " + name + " doesn't exist"));
      }
      if (!tempAgent.isActive()) {
        logging.info(String.format("Agent \"%s\" was already disconnected", name));
        return true;
      }

      // disconnect agent
      logging.info(String.format("Disconnect agent \"%s\" ...", name));
      DisconnectHost disconnectAgent = new DisconnectHost(tempAgent);
      this.aeObjMgr.sendRequest(disconnectAgent);

      // verify operation
      AgentList agentList = new AgentList();
      this.aeObjMgr.sendRequest(agentList);
      AgentListItem agent = agentList.getAgentByName(new UC4HostName(name));
      if (agent != null && !agent.isActive()) {
        logging.info(String.format("Agent \"%s\" was disconnected succussfully", name));
        return true;
      } else {
        logging.info(String.format("Unable to disconnect agent \"%s\". Please retry...", name));
        return false;
      }
    } catch (Exception e) {
      String msg = e.getMessage();
      if (msg == null) {
        msg = e.getClass().getName();
      }
      logging.warn(msg);
      throw new ItpaNonFatalException(e);
    }
  }

  /**
   * Opens the wrapper workflow, makes the first task named workflowName depend on the start task
   * and the end task depend on that task, each with ANY_OK, then saves the workflow. A wrapper
   * that is not a JobPlan fails the cast, and a missing task also ends in an exception; both are
   * logged and rethrown wrapped.
   */
  public void linkWorkflow(final String wrapperName, final String workflowName) {
    try {
      // Open JobPlan
      UC4ObjectName objName = new UC4ObjectName(wrapperName);
      OpenObject openObject = new OpenObject(objName);
      this.aeObjMgr.sendRequest(openObject);
      JobPlan jobPlan = (JobPlan) openObject.getUC4Object();

      // Link sub-workflow into wrapper workflow
      JobPlanTask startTask = jobPlan.getStartTask();
      JobPlanTask endTask = jobPlan.getEndTask();
      JobPlanTask workflow = jobPlan.getFirstTaskByName(workflowName);
      workflow.dependencies().addDependency(startTask, TaskState.ANY_OK);
      endTask.dependencies().addDependency(workflow, TaskState.ANY_OK);

      // Save wrapper workflow
      SaveObject saveObject = new SaveObject(jobPlan);
      this.aeObjMgr.sendRequest(saveObject);
    } catch (Exception e) {
      String msg = e.getMessage();
      if (msg == null) {
        msg = e.getClass().getName();
      }
      logging.warn(msg);
      throw new ItpaNonFatalException(e);
    }
  }

  /**
   * Get application name, workflow name and component name of an application workflow from AE
   */
  public HashMap<String, String> getDeploymentSetting(final String applicationWorkflow) {
    // Takes AF.ApplicationName and AF.WorkflowName from the given workflow. It then takes
    // CF.ComponentName and CF.ApplicationName from the first task not named START or END, opened
    // as a component workflow; later tasks are ignored. A BridgeException only prints a stack
    // trace, so the caller gets whatever keys were added before it, possibly an empty map.
    HashMap<String, String> result = new HashMap<String, String>();

    try {
      JobPlan afWorkflow = this.getJobPlanByName(applicationWorkflow);
      result.put("AF.ApplicationName", afWorkflow.deployment().getApplicationName());
      result.put("AF.WorkflowName", afWorkflow.deployment().getWorkflowName());
      // get component name from component workflow
      Iterator<JobPlanTask> iterator = afWorkflow.taskIterator();
      while (iterator.hasNext()) {
        JobPlanTask task = iterator.next();
        // Tasks named START or END are skipped; if no other task exists, the CF keys are simply
        // absent.
        if (Arrays.asList(new String[] { "START", "END" }).indexOf(task.getTaskName()) != -1) {
          continue;
        }
        JobPlan cfWorkflow = this.getJobPlanByName(task.getTaskName());
        result.put("CF.ComponentName", cfWorkflow.deployment().getComponentName());
        result.put("CF.ApplicationName", cfWorkflow.deployment().getApplicationName());
        break;
      }
    } catch (BridgeException e) {
      e.printStackTrace();
    }

    return result;
  }

  /**
   * Opens the named object with both flags set and casts it. A non-JobPlan object throws
   * ClassCastException, which getDeploymentSetting does not catch.
   */
  private JobPlan getJobPlanByName(final String name) throws BridgeException {
    OpenObject openObject = new OpenObject(new UC4ObjectName(name), true, true);
    this.aeObjMgr.sendRequest(openObject);
    return (JobPlan) openObject.getUC4Object();
  }
}
