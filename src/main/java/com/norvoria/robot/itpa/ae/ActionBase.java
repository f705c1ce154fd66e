/*
 * Holds the client-side state of one AE action: its name, prompt variables, run id, run options
 * and results. AeController reads the options, writes runId after execution, and fills in the
 * status and report afterwards. Subclasses supply the wrapper and execution object names.
 */
package com.norvoria.robot.itpa.ae;

import java.util.Properties;
import java.util.Random;

public abstract class ActionBase {

 
  protected static Random myRandom = new Random();
 
  protected String originalName;
  protected String runId;
  protected Properties variables;
  protected String report;
  protected String taskStatus;
  protected long timeout = 300;
  /**
   * By default the run is deactivated after its results are read. When autoCleanUp is true it
   * takes precedence and the wrapper is also deleted. With either flag on, AeController.rollback
   * only warns.
   */
  protected boolean autoDeactivate = true;
  protected boolean autoCleanUp = false;

  public ActionBase(final String actionName) {
    this.originalName = actionName;
    this.variables = new Properties();
  }

  public void set(final String variable, final String value) {
    this.variables.put(variable, value);
  }

  public String getReport() {
    if (this.report == null) {
      return "";
    }
    return this.report;
  }

  public String getTaskStatus() {
    if (this.taskStatus == null) {
      return "";
    }
    return this.taskStatus;
  }

  public String getRunId() {
    return this.runId;
  }

  public String getOriginalName() {
    return this.originalName;
  }

  public abstract String getWrapperName();

  public abstract String getExecutionName();

  public Properties getProperties() {
    return this.variables;
  }

  public long getTimeout() {
    return this.timeout;
  }

  public void setTimeout(final int value) {
    this.timeout = value;
  }

  public void setAutoDeactivate(final boolean value) {
    this.autoDeactivate = value;
  }

  public void setAutoCleanUp(final boolean value) {
    this.autoCleanUp = value;
  }

  public void setReport(final ActionReport workflowReport) {
    if (workflowReport == null) {
      return;
    }

    // Replaces the variables map with the report's output variables rather than merging them, so
    // values given earlier through set are no longer held here. The report field is copied raw,
    // and getReport turns a null one into an empty string.
    this.report = workflowReport.report;
    this.variables = workflowReport.getVariables();
  }

  public void setTaskStatus(final String taskStatus) {
    if (taskStatus == null) {
      return;
    }

    this.taskStatus = taskStatus;
  }

  public Properties getVariables() {
    return this.variables;
  }
}
