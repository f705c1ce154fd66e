package com.norvoria.robot.itpa;

import org.robotframework.javalib.library.AnnotationLibrary;

/**
 * The library class that Robot Framework loads: every keyword class in the keywords package.
 */
public class ItpaLibrary extends AnnotationLibrary
{
    public static final String ROBOT_LIBRARY_SCOPE = "GLOBAL";

    public ItpaLibrary()
    {
        super("com/norvoria/robot/itpa/keywords/*.class");
    }
}
