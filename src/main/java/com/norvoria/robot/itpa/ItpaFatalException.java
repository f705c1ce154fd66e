/*
 * Unchecked keyword failure whose true ROBOT_EXIT_ON_FAILURE flag makes Robot Framework stop the
 * whole run, not only the failing test.
 */
package com.norvoria.robot.itpa;

public class ItpaFatalException extends RuntimeException {
  public static final boolean ROBOT_EXIT_ON_FAILURE = true;

  public ItpaFatalException() {
    super();
  }

  public ItpaFatalException(final String message) {
    super(message);
  }

  public ItpaFatalException(final Throwable cause) {
    super(cause);
  }

  public ItpaFatalException(final String message, final Throwable cause) {
    super(message, cause);
  }
}
