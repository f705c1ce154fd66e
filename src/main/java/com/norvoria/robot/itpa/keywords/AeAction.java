/*
 * Robot Framework keyword library that drives AE through AeController, keeping one connection, one
 * current action, one current vara and one current agent in fields that each keyword acts on. With
 * GLOBAL scope a single instance serves the whole run, so this state carries over from one test to
 * the next. Keywords must come in order: actionConnect first, then an actionCreate variant, then
 * optional deploymentConfig and variables, then actionExecute and the report getters; the guard
 * methods turn most out-of-order calls into ItpaNonFatalException.
 */
package com.norvoria.robot.itpa.keywords;

import com.norvoria.robot.itpa.ItpaNonFatalException;
import com.norvoria.robot.itpa.ae.ActionBase;
import com.norvoria.robot.itpa.ae.AeController;
import com.norvoria.robot.itpa.ae.AgentInstance;
import com.norvoria.robot.itpa.ae.ApplicationWorkflowAction;
import com.norvoria.robot.itpa.ae.SelfWrapAction;
import com.norvoria.robot.itpa.ae.StandAloneAction;
import com.norvoria.robot.itpa.ae.VaraInstance;
import com.norvoria.robot.itpa.utils.CommonUtils;

import java.io.IOException;
import java.util.List;
import java.util.regex.Pattern;

import org.robotframework.javalib.annotation.Autowired;
import org.robotframework.javalib.annotation.RobotKeyword;
import org.robotframework.javalib.annotation.RobotKeywords;

@RobotKeywords
public class AeAction
{
    public static final String     ROBOT_LIBRARY_SCOPE = "GLOBAL";

    /**
     * Replaced by each actionCreate call; holds a SelfWrapAction, an ApplicationWorkflowAction or
     * a StandAloneAction.
     */
    private ActionBase             actionBase;
    private VaraInstance           varaInstance;
    private AgentInstance          agentInstance;
    private AeController           aeControler;
    /**
     * Stored at connect time and passed to every actionExecute.
     */
    private String                 tempFolder;
    private int clientNumber;

    @Autowired
    protected Logging logging;

    @RobotKeyword
    public void actionConnect(final String aeHost, final String aePort, final String aeUser, final String aePassword,
            final String tempFolder)
    {
        logging.info("Connect to AE, host = " + aeHost + ", user = " + aeUser);
        // Logging is handed to the controller and its object manager so their messages reach the
        // same Robot log; the password is never written to the log.
        aeControler = new AeController(aeHost, aePort, aeUser, aePassword);
        aeControler.logging = logging;
        aeControler.aeObjMgr.LOGGER = logging;
        this.tempFolder = tempFolder;
    }

    @RobotKeyword
    public void actionCreate(final String actionName)
    {
        logging.info("Create action " + actionName);
        // Needs no descriptor; descriptor-only keywords such as deploymentConfig reject this kind
        // of action.
        this.actionBase = new SelfWrapAction(actionName);
    }
    
    @RobotKeyword
    public void addVariable(final String variableName, final String variableValue)
    {
        logging.info("Add variable to wrapped workflow... " + variableName);
        this.actionBase.set(variableName, variableValue);
    }

    @RobotKeyword
    public void actionCreate(final String actionName, final String deploymentDescriptor)
    {
        actionCreate(actionName, deploymentDescriptor, true);
    }

    /**
     * With needWrapper false, the names come from aeControler.getDeploymentSetting, which needs
     * actionConnect to have run first because aeControler is used here without a guard.
     */
    @RobotKeyword
    public void actionCreate(final String actionName, final String deploymentDescriptor, boolean needWrapper)
    {
        logging.info("Create action with AF " + actionName);

        if (needWrapper)
            actionBase = new ApplicationWorkflowAction(actionName, deploymentDescriptor);
        else
            actionBase = new StandAloneAction(actionName, deploymentDescriptor, aeControler.getDeploymentSetting(actionName));
    }

    /**
     * Always builds a wrapped ApplicationWorkflowAction from the file text.
     */
    @RobotKeyword
    public void actionCreateWithFile(final String actionName, final String filePath)
    {
        logging.info("Create action with AF " + actionName);

        try
        {
            actionBase = new ApplicationWorkflowAction(actionName, CommonUtils.readFile(filePath));
        }
        catch (IOException e)
        {
            // On a read failure the stack trace is printed and the keyword fails; the previous
            // action (or null) stays current.
            e.printStackTrace();
            throw new ItpaNonFatalException("Could not read " + filePath, e);
        }
    }

    /**
     * Makes the same choice as actionCreate with a flag, except that the descriptor text is read
     * from filePath; a read failure leaves the previous action current.
     */
    @RobotKeyword
    public void actionCreateWithFile(final String actionName, final String filePath, boolean needWrapper)
    {
        logging.info("Create action with AF " + actionName);

        try
        {
            if (needWrapper)
                actionBase = new ApplicationWorkflowAction(actionName, CommonUtils.readFile(filePath));
            else
                actionBase = new StandAloneAction(actionName, CommonUtils.readFile(filePath), aeControler.getDeploymentSetting(actionName));
        }
        catch (IOException e)
        {
            e.printStackTrace();
            throw new ItpaNonFatalException("Could not read " + filePath, e);
        }
    }

    @RobotKeyword
    public void addCustomVariable(final String name, final String value)
    {
        // Both ApplicationWorkflowAction and its StandAloneAction subclass pass this guard.
        guardApplicationWorkflowAction();
        logging.info("Add Custom variable : [name = " + name + " | value = " + value + "]");
        ((ApplicationWorkflowAction) actionBase).addCustomVariable(name, value);
    }

    @RobotKeyword
    public void deploymentConfig(final String[] config)
    {
        guardApplicationWorkflowAction();
        final int PRAMS_LENGH_EXPECTED = 5;

        // Exactly five values are expected, in the order callback URL, user name, password, agent,
        // login object. Four values, for example, fail here before any setter runs, so a failed
        // call changes nothing.
        if (config.length != PRAMS_LENGH_EXPECTED)
        {
            throw new ItpaNonFatalException("Action Deployment config expect " + PRAMS_LENGH_EXPECTED + " but got"
                    + config.length);
        }

        logging.info("Set deployment global CallbackUrl : = " + config[0]);
        ((ApplicationWorkflowAction) actionBase).setGlobalCallBackUrl(config[0]);

        logging.info("Set deployment global Username : = " + config[1]);
        ((ApplicationWorkflowAction) actionBase).setGlobalUserName(config[1]);

        // The password value is kept out of the log.
        logging.info("Set deployment global Password");
        ((ApplicationWorkflowAction) actionBase).setGlobalPassword(config[2]);
        
        logging.info("Set deployment agent : = " + config[3]);
        ((ApplicationWorkflowAction) actionBase).setAgent(config[3]);
        
        logging.info("Set deployment global Login object : = " + config[4]);
        ((ApplicationWorkflowAction) actionBase).setLogin(config[4]);
    }

    @RobotKeyword
    public void actionSet(final String variable, final String value)
    {
        guardActionInstance();
        logging.info("Set prompt set: " + variable + " = " + value);
        actionBase.set(variable, value);
    }

    @RobotKeyword
    public void actionSetTimeout(final int value)
    {
        guardActionInstance();
        logging.info("Set timeout = " + value);
        actionBase.setTimeout(value);
    }

    @RobotKeyword
    public void actionSetAutoDeactivate(final boolean value)
    {
        guardActionInstance();
        logging.info("Set auto deactivate = " + value);
        actionBase.setAutoDeactivate(value);
    }

    @RobotKeyword
    public void actionSetAutoCleanUp(final boolean value)
    {
        guardActionInstance();
        logging.info("Set auto clean up = " + value);
        actionBase.setAutoCleanUp(value);
    }

    @RobotKeyword
    public void workflowLink(String wrapper, String workflow)
    {
        // Only the connection is checked; no action needs to exist.
        if (null == aeControler)
        {
            throw new ItpaNonFatalException("Vara has to be connected to AE by keyword 'Action Connect' before using");
        }

        logging.info(String.format("Link workflow \"%s\" with Start and End node inside wrap workflow \"%s\"..", workflow,
                wrapper));

        aeControler.linkWorkflow(wrapper,workflow);

    }
    @RobotKeyword
    public void actionExecute() throws InterruptedException
    {
        guardActionInstance();
        logging.info("Execute action " + actionBase.getExecutionName());
        // If execute throws, loadReport and cleanUp are skipped, because the three calls are not
        // wrapped in try/finally.
        aeControler.execute(actionBase, tempFolder);
        // Short pause before loading the report
        Thread.sleep(1000);
        aeControler.loadReport(actionBase);
        // Clean-up runs only after the report has been loaded into actionBase.
        aeControler.cleanUp(actionBase);
    }

    @RobotKeyword
    public void actionRollback()
    {
        // There is no guard here, so actionBase must exist or the log line itself fails;
        // actionDeactivate has the same precondition.
        logging.info("Rollback action " + actionBase.getExecutionName());
        aeControler.rollback(actionBase);
    }

    @RobotKeyword
    public void actionDeactivate()
    {
        logging.info("Deactivate action " + actionBase.getExecutionName());
        aeControler.deactivate(actionBase);
    }

    @RobotKeyword
    public String actionGetReport()
    {
        guardActionInstance();
        logging.info("Load action last report, action = " + actionBase.getExecutionName() + ", runId = "
                + actionBase.getRunId());

        return actionBase.getReport();
    }

    @RobotKeyword
    public String actionGetTaskStatus()
    {
        guardActionInstance();
        logging.info("Load action status, action = " + actionBase.getExecutionName() + ", runId = "
                + actionBase.getRunId());

        return actionBase.getTaskStatus();
    }

    @RobotKeyword
    public String actionGetVariable(final String variable)
    {
        guardActionInstance();
        logging.info("Get action variable: " + variable);
        // Returns an empty string when the properties are missing, the key is absent or its value
        // is null, so callers never receive null.
        if (actionBase.getProperties() != null && actionBase.getProperties().containsKey(variable)
                && actionBase.getProperties().get(variable) != null)
        {
            return actionBase.getProperties().get(variable).toString();
        }
        return "";
    }

    @RobotKeyword
    public void varaOpen(final String varaName)
    {
        logging.info("Open vara " + varaName);
        // The new instance replaces the old one before openVara runs, so a failing open still
        // leaves this vara current.
        varaInstance = new VaraInstance(varaName);
        aeControler.openVara(varaInstance);
    }

    @RobotKeyword
    public void varaExists()
    {
        guardVaraInstance();

        if (varaInstance.isExist())
        {
            logging.info("Check vara exists, success");
        }
        else
        {
            logging.info("Check vara exists, fail");

            throw new ItpaNonFatalException("Vara " + varaInstance.getInstanceName() + " does not exist");
        }
    }

    @RobotKeyword
    public int getRowCount()
    {
        guardVaraInstance();

        logging.info("Get vara row count, vara = " + varaInstance.getInstanceName());
        // Counts distinct row keys.
        return varaInstance.getRows().size();
    }

    @RobotKeyword
    public List<String> varaFindRowByKey(final String key)
    {
        guardVaraInstance();
        // Returns null when no row has this key; getRow behaves the same way.
        return varaInstance.getRows().get(key);
    }

    @RobotKeyword
    public List<String> varaFindRowByValue(final String value)
    {
        // A column of -1 searches every column.
        return varaFindRowByValue(value, -1);
    }

    /**
     * Columns are 1-based because index is incremented before the check: for row [a, b, c] and
     * column 2 only b is compared, column 0 matches nothing, and any negative column checks every
     * value. Rows are scanned in the map's iteration order, which is unspecified for the HashMap
     * that VaraInstance creates, and the first match is returned, or null if none matches.
     */
    @RobotKeyword
    public List<String> varaFindRowByValue(final String value, int column)
    {
        guardVaraInstance();

        for (final String key : varaInstance.getRows().keySet())
        {
            List<String> row = varaInstance.getRows().get(key);
            int index = 0;
            for (final String v : row)
            {
                index++;
                if (column >= 0 && column != index)
                    continue;

                if (value.equals(v))
                    return row;
            }
        }
        return null;
    }

    @RobotKeyword
    public List<String> varaFindRowByValueRegex(String regexPattern, int column)
    {
        guardVaraInstance();

        // find accepts a match anywhere in the value, so pattern ab matches xaby, and the column
        // rules are the same as in varaFindRowByValue. An invalid pattern throws
        // PatternSyntaxException before any row is read.
        Pattern pattern = Pattern.compile(regexPattern);
        for (final String key : varaInstance.getRows().keySet())
        {
            List<String> row = varaInstance.getRows().get(key);
            int index = 0;
            for (final String v : row)
            {
                index++;
                if (column >= 0 && column != index)
                    continue;

                if (pattern.matcher(v).find())
                    return row;
            }
        }
        return null;
    }

    @RobotKeyword
    public List<String> varaFindRowByValueRegex(String value)
    {
        return varaFindRowByValueRegex(value, -1);
    }

    @RobotKeyword
    public List<String> getRow(final String key)
    {
        guardVaraInstance();

        return varaInstance.getRows().get(key);
    }

    @RobotKeyword
    public void agentRead(String name)
    {
        logging.info("Read Agent " + name + " information.");
        // As with varaOpen, the instance is replaced before readAgent runs.
        agentInstance = new AgentInstance(name);
        aeControler.readAgent(agentInstance);
    }

    @RobotKeyword
    public String agentGetStatus()
    {
        guardAgentInstance();
        return agentInstance.getStatus();
    }

    @RobotKeyword
    public String agentGetIpAddress()
    {
        guardAgentInstance();
        return agentInstance.getIpAddress();
    }

    @RobotKeyword
    public String agentGetVersion()
    {
        guardAgentInstance();
        return agentInstance.getVersion();
    }

    /**
     * There is no guard, so this relies on actionConnect having set aeControler; agentDisconnect
     * does the same. It returns the controller's result.
     */
    @RobotKeyword
    public boolean agentDelete(String name)
    {
        return aeControler.deleteAgent(name);
    }

    @RobotKeyword
    public boolean agentDisconnect(String name)
    {
        return aeControler.disconnectAgent(name);
    }

    /**
     * The connection is checked before the action, so a test that skipped both steps sees the
     * connect message first.
     */
    private void guardActionInstance()
    {
        if (aeControler == null)
        {
            throw new ItpaNonFatalException("Action has to be connected to AE by keyword 'Action Connect' before using");
        }

        if (actionBase == null)
        {
            throw new ItpaNonFatalException("Action has to be created by keyword 'Action Create' before using");
        }
    }

    /**
     * StandAloneAction passes because it extends ApplicationWorkflowAction, while a SelfWrapAction
     * is rejected.
     */
    private void guardApplicationWorkflowAction()
    {
        guardActionInstance();

        if (!(actionBase instanceof ApplicationWorkflowAction))
        {
            throw new ItpaNonFatalException("Action has to be created with a deployment descriptor by keyword 'Action Create' before using");
        }
    }

    /**
     * Same order as guardActionInstance: the connection is checked first, then the vara.
     */
    private void guardVaraInstance()
    {
        if (aeControler == null)
        {
            throw new ItpaNonFatalException("Vara has to be connected to AE by keyword 'Action Connect' before using");
        }

        if (varaInstance == null)
        {
            throw new ItpaNonFatalException("Vara has to be openned by keyword 'Vara Open' before using");
        }
    }

    private void guardAgentInstance()
    {
        if (aeControler == null)
        {
            throw new ItpaNonFatalException("Agent has to be connected to AE by keyword 'Action Connect' before using");
        }

        if (agentInstance == null)
        {
            throw new ItpaNonFatalException("Agent has to be read by keyword 'Agent Read' before using");
        }
    }
}
