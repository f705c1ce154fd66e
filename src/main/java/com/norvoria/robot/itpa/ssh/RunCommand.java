/*
 * Carries one command string in and, once it has run, its output, error text and exit code back
 * out. The command is final, while the three results are set one by one.
 */
package com.norvoria.robot.itpa.ssh;

/**
 * One command to run over SSH, with what it gave back once run.
 */
public class RunCommand
{
    private final String command;
    private String       returnMsg;
    private String       returnError;
    /**
     * Stays 0 until setReturnCode is called, so a code that was never set reads the same as an
     * exit code of 0.
     */
    private int          returnCode;

    public RunCommand(final String command)
    {
        this.command = command;
    }

    public String getCommand()
    {
        return command;
    }

    public String getReturnMsg()
    {
        return returnMsg;
    }

    public void setReturnMsg(final String returnMsg)
    {
        this.returnMsg = returnMsg;
    }

    public String getReturnError()
    {
        return returnError;
    }

    public void setReturnError(final String returnError)
    {
        this.returnError = returnError;
    }

    public int getReturnCode()
    {
        return returnCode;
    }

    public void setReturnCode(final int returnCode)
    {
        this.returnCode = returnCode;
    }
}
