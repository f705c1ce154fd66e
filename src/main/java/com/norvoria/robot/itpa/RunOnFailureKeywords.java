/*
 * Declares one no-argument failure callback, implemented by RunOnFailureKeywordsAdapter.
 */
package com.norvoria.robot.itpa;

public interface RunOnFailureKeywords {
  void runOnFailureByAspectJ();
}
