/*
 * Prints each message to standard output with its level in asterisks in front, the form Robot
 * Framework reads as a log line at that level. For example, warn("x") prints "*WARN* x".
 */
package com.norvoria.robot.itpa.keywords;

import org.robotframework.javalib.annotation.RobotKeywords;

/**
 * Writes Robot Framework's log lines for Java libraries on standard output.
 */
@RobotKeywords
public class Logging
{
    public void info(final String message)
    {
        log("INFO", message);
    }

    public void debug(final String message)
    {
        log("DEBUG", message);
    }

    public void warn(final String message)
    {
        log("WARN", message);
    }

    private void log(final String level, final String message)
    {
        System.out.println("*" + level + "* " + message);
    }
}
