/*
 * An action without a descriptor whose wrapper and execution share one generated name made of
 * actionName, the current millis and a random long, with all hyphens removed.
 */
package com.norvoria.robot.itpa.ae;

public class SelfWrapAction extends ActionBase
{

    private String selfWrapActionName;

    public SelfWrapAction(final String actionName)
    {
        super(actionName);
        this.selfWrapActionName = (actionName + System.currentTimeMillis() + myRandom.nextLong()).replace("-", "");
    }

    @Override
    public String getWrapperName()
    {
        return this.selfWrapActionName;
    }

    @Override
    public String getExecutionName()
    {
        return selfWrapActionName;
    }

}
