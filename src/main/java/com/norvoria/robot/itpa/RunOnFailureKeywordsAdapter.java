/*
 * Implements the failure callback by delegating to a RunOnFailure instance that the javalib
 * Autowired annotation injects into the private field.
 */
package com.norvoria.robot.itpa;

import com.norvoria.robot.itpa.keywords.RunOnFailure;

import org.robotframework.javalib.annotation.Autowired;

public abstract class RunOnFailureKeywordsAdapter implements RunOnFailureKeywords {

  @Autowired()
  private RunOnFailure runOnFailure;

  @Override
  public void runOnFailureByAspectJ() {
      this.runOnFailure.runOnFailure();
  }
}
