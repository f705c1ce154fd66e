package com.norvoria.robot.itpa.keywords;

import org.robotframework.javalib.annotation.RobotKeywords;

/**
 * The run-on-failure keyword: what runs when a keyword fails. It notes the failure in the log.
 */
@RobotKeywords
public class RunOnFailure
{
    public void runOnFailure()
    {
        System.out.println("*WARN* Keyword failed, running the run-on-failure keyword");
    }
}
