/*
 * Deploys a descriptor under names taken from a per-action settings map instead of the generated
 * dummy names, and reuses the parent's globals, agent, login and custom-variable injection.
 */
package com.norvoria.robot.itpa.ae;

import com.norvoria.robot.itpa.utils.CommonUtils;

import java.util.HashMap;

import org.w3c.dom.Document;

public class StandAloneAction extends ApplicationWorkflowAction
{
    /**
     * Held by reference, so later changes to the caller's map show up in the next descriptor
     * build.
     */
    HashMap<String,String> deploymentSetting;
    public StandAloneAction(String actionName, String deploymentDescriptor, HashMap<String,String> deploymentSetting)
    {
        super(actionName, deploymentDescriptor);
        this.deploymentSetting = deploymentSetting;
    }
    
    /**
     * Both names come from originalName in the base class, so the cfName and afName that the
     * parent constructor generates are not used here.
     */
    @Override
    public String getWrapperName()
    {
        return this.originalName;
    }
    @Override
    public String getExecutionName()
    {
        return originalName;
    }

    @Override
    public Document getDeploymentDescriptor()
    {
        // Requires the keys AF.ApplicationName, AF.WorkflowName and CF.ComponentName. A missing
        // key yields null, which replace rejects. The alias stays DUMMY_ALIAS, and custom
        // variables are injected as in the parent.
        Document result = CommonUtils.xmlToDoc(deploymentDescriptor
                .replace("##APPLICATION_NAME##", deploymentSetting.get("AF.ApplicationName"))
                .replace("##APPLICATION_WORKFLOW_NAME##", deploymentSetting.get("AF.WorkflowName"))
                .replace("##COMPONENT_NAME##", deploymentSetting.get("CF.ComponentName"))
                .replace("##ALIAS##", "DUMMY_ALIAS")
                .replace("##ARA_URL##", globalCallBackUrl)
                .replace("##ARA_USER##", globalUserName)
                .replace("##ARA_PASSWD##", globalPassword)
                .replace("##AGENT##", agent)
                .replace("##LOGIN_OBJECT##", login));
        
        result = injectCustomVariableToDD(result);
        return result;
    }
}
