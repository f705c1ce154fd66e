/*
 * Holds an action defined by a deployment descriptor template and turns it into a DOM document for
 * deployment. The constructor fixes unique component and workflow names, the setters and
 * addCustomVariable fill in the remaining values, and getDeploymentDescriptor substitutes the
 * placeholders before injectCustomVariableToDD merges the custom variables into the first task's
 * variables block. The globals, agent and login must be set before the descriptor is built, and
 * that build consumes the custom variables.
 */
package com.norvoria.robot.itpa.ae;

import com.norvoria.robot.itpa.utils.CommonUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ApplicationWorkflowAction extends ActionBase
{
    /**
     * Raw descriptor text with ##NAME## placeholders; replace returns new strings, so every build
     * starts again from this unmodified template.
     */
    protected String            deploymentDescriptor;
    protected String            agent;

    /**
     * Protected so StandAloneAction can reuse these values in its own placeholder substitution.
     */
    protected String            login;
    protected String            globalCallBackUrl;
    protected String            globalUserName;
    protected String            globalPassword;

    private String              cfName;
    private String              afName;
    /**
     * Pending name-to-value pairs; adding a name twice keeps only the last value, and
     * injectCustomVariableToDD empties the map as it applies the entries.
     */
    private Map<String, String> customVariable;

    private final static String DUMMY_APPLICATION_NAME = "DUMMY_APPLICATION";

    public ApplicationWorkflowAction(final String actionName, final String deploymentDescriptor)
    {
        super(actionName);
        this.deploymentDescriptor = deploymentDescriptor;
        // Unique component and workflow names built from timestamp and random number
        this.cfName = (actionName + ".CF." + System.currentTimeMillis() + myRandom.nextLong()).replace("-", "");
        // The replace removes every hyphen, both the sign of a negative random long and any hyphen
        // in actionName, so "my-job" with millis 1000 and long -42 gives "myjob.AF.100042".
        this.afName = (actionName + ".AF." + System.currentTimeMillis() + myRandom.nextLong()).replace("-", "");

        customVariable = new HashMap<String, String>();
    }

    public void addCustomVariable(final String name, final String value)
    {
        customVariable.put(name, value);
    }

    @Override
    public String getWrapperName()
    {
        return this.cfName;
    }

    @Override
    public String getExecutionName()
    {
        return afName;
    }

    public Document getDeploymentDescriptor()
    {
        // The globals, agent and login must all be set first, because replace throws on a null
        // replacement. Values are inserted as they are, $ and \ included.
        Document result = CommonUtils.xmlToDoc(deploymentDescriptor
                .replace("##APPLICATION_NAME##", DUMMY_APPLICATION_NAME)
                .replace("##APPLICATION_WORKFLOW_NAME##", afName)
                .replace("##COMPONENT_NAME##", cfName)
                .replace("##ALIAS##", "DUMMY_ALIAS")
                .replace("##ARA_URL##", globalCallBackUrl)
                .replace("##ARA_USER##", globalUserName)
                .replace("##ARA_PASSWD##", globalPassword)
                .replace("##AGENT##", agent)
                .replace("##LOGIN_OBJECT##", login));
        
        // Custom variables are merged after parsing, so their values are never scanned for
        // placeholders.
        result = injectCustomVariableToDD(result);
        return result;
    }

    protected Document injectCustomVariableToDD(final Document result)
    {
        // Custom variables
        final Node task = result.getElementsByTagName("task").item(0);
        // Only the first task element and the first matching node at each level are used; the
        // chain task, modification, generateTask, variables is expected to exist.
        final Node modification = CommonUtils.getFirstNodeByName(task, "modification");
        final Node generateTask = CommonUtils.getFirstNodeByName(modification, "generateTask");
        final Node variables = CommonUtils.getFirstNodeByName(generateTask, "variables");

        // Entries arrive in HashMap order, which is unspecified, so appended variables need not
        // follow the order of the addCustomVariable calls.
        Iterator it = customVariable.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry) it.next();
            
            // Check if system variable was overridden
            boolean variableExisted = false;
            
            NodeList list = variables.getChildNodes();
            // Each child of variables is read as an element carrying name and value attributes;
            // the first one whose name equals the key has its value overwritten.
            for (int i = 0; i < list.getLength(); i++){
                Node variable = list.item(i);
                Node variableName = variable.getAttributes().getNamedItem("name");
                Node variableValue = variable.getAttributes().getNamedItem("value");
                
                if (pair.getKey().equals(variableName.getTextContent())){
                    variableValue.setTextContent((String) pair.getValue());
                    variableExisted = true;
                    break;
                }
            }
            
            // A name not yet present is appended as a new variable element at the end of the
            // block.
            if (!variableExisted){
                Element variable = result.createElement("variable");
                variable.setAttribute("name", (String) pair.getKey());
                variable.setAttribute("value", (String) pair.getValue());
                variables.appendChild(variable);
            }
            
            // Removing the entry means a second build of the descriptor leaves these variables out
            // unless they are added again.
            it.remove();
        }
        
        return result;
    }

    public void setAgent(final String agent)
    {
        this.agent = agent;
    }

    public void setLogin(final String login)
    {
        this.login = login;
    }

    public void setGlobalCallBackUrl(final String globalCallBackUrl)
    {
        this.globalCallBackUrl = globalCallBackUrl;
    }

    public void setGlobalUserName(final String globalUserName)
    {
        this.globalUserName = globalUserName;
    }

    public void setGlobalPassword(final String globalPassword)
    {
        this.globalPassword = globalPassword;
    }

    /**
     * Matches the value this class puts into ##APPLICATION_NAME##; StandAloneAction does not
     * override it, so it returns the dummy name there too.
     */
    public String getAppName()
    {
        return DUMMY_APPLICATION_NAME;
    }

}
