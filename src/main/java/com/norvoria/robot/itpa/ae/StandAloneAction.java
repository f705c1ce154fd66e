package com.norvoria.robot.itpa.ae;

import com.norvoria.robot.itpa.utils.CommonUtils;

import java.util.HashMap;

import org.w3c.dom.Document;

/**
 * Takes names from deploymentSetting instead of generating them. Wrapper and execution both return
 * originalName.
 */
public class StandAloneAction extends ApplicationWorkflowAction
{
    HashMap<String,String> deploymentSetting;
    public StandAloneAction(String actionName, String deploymentDescriptor, HashMap<String,String> deploymentSetting)
    {
        super(actionName, deploymentDescriptor);
        this.deploymentSetting = deploymentSetting;
    }
    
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
        // key yields null, which replaceAll rejects. The alias stays DUMMY_ALIAS, and custom
        // variables are injected as in the parent.
        Document result = CommonUtils.xmlToDoc(deploymentDescriptor
                .replaceAll("##APPLICATION_NAME##", deploymentSetting.get("AF.ApplicationName"))
                .replaceAll("##APPLICATION_WORKFLOW_NAME##", deploymentSetting.get("AF.WorkflowName"))
                .replaceAll("##COMPONENT_NAME##", deploymentSetting.get("CF.ComponentName"))
                .replaceAll("##ALIAS##", "DUMMY_ALIAS")
                .replaceAll("##ARA_URL##", globalCallBackUrl)
                .replaceAll("##ARA_USER##", globalUserName)
                .replaceAll("##ARA_PASSWD##", globalPassword)
                .replaceAll("##AGENT##", agent)
                .replaceAll("##LOGIN_OBJECT##", login));
        
        result = injectCustomVariableToDD(result);
        return result;
    }
}
