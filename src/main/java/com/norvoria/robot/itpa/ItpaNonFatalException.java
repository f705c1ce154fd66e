/*
 * Unchecked keyword failure whose false ROBOT_EXIT_ON_FAILURE flag lets Robot Framework fail only
 * the current test and continue; AeController wraps its errors in it.
 */
package com.norvoria.robot.itpa;

public class ItpaNonFatalException extends RuntimeException {
  public static final boolean ROBOT_EXIT_ON_FAILURE = false;

  public ItpaNonFatalException() {
    super();
  }

  public ItpaNonFatalException(final String message) {
    super(message);
  }

  public ItpaNonFatalException(final Throwable cause) {
    super(cause);
  }

  public ItpaNonFatalException(final String message, final Throwable cause) {
    super(message, cause);
  }
}
