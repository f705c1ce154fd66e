/*
 * Console entry point that only prints a fixed banner line.
 */
package com.norvoria.robot.itpa;

public class App 
{
    public static void main( String[] args )
    {
        System.out.println( "ITPA ROBOT FRAMEWORK KEYWORDS" );
    }
}
