/*
 * Robot Framework keywords that connect to a vSphere server, revert a virtual machine to a named
 * snapshot, and power a machine on or off. vmConnect must run first, because every other keyword
 * calls the controller it stores, and with library scope GLOBAL that controller persists across
 * the whole run. Each keyword logs its progress through the injected logging and reports bad input
 * or a false result from the controller as an ItpaNonFatalException.
 */
package com.norvoria.robot.itpa.keywords;

import com.norvoria.robot.itpa.ItpaNonFatalException;
import com.norvoria.robot.itpa.vmware.VirtualMachineController;
import com.norvoria.robot.itpa.vmware.VmConnection;

import java.net.MalformedURLException;
import java.rmi.RemoteException;

import org.robotframework.javalib.annotation.Autowired;
import org.robotframework.javalib.annotation.RobotKeyword;
import org.robotframework.javalib.annotation.RobotKeywords;

@RobotKeywords
public class VmManagement {

    /**
     * Robot Framework reads this constant and keeps one instance of the library for the entire
     * test run, so a connection made in one test stays available to later tests.
     */
    public static final String ROBOT_LIBRARY_SCOPE = "GLOBAL";

    private VmConnection vmConnection;
    private VirtualMachineController vmController;

    @Autowired
    protected Logging logging;

    /*****************************************
     * Keywords
     *****************************************/
    @RobotKeyword
    public void vmConnect(String[] vmInfo) {
        logging.info("Check vmware connection...");

        // The first three entries of vmInfo are passed in order to VmConnection, so an array with
        // fewer than three entries throws ArrayIndexOutOfBoundsException.
        this.vmConnection = new VmConnection(vmInfo[0], vmInfo[1], vmInfo[2]);
        // If the new controller cannot be built, the assignment below never happens, and the
        // earlier controller stays in place without being logged out.
        VirtualMachineController previous = this.vmController;
        try {
            this.vmController = new VirtualMachineController(
                    this.vmConnection);
            // The earlier session is logged out once the new one stands.
            if (previous != null) {
                previous.logout();
            }
        } catch (RemoteException e) {
            // A RemoteException or a MalformedURLException from building the controller is
            // reported as non-fatal, so the test can fail without ending the run.
            throw new ItpaNonFatalException(e);
        } catch (MalformedURLException e) {
            throw new ItpaNonFatalException(e);
        }

        logging.info("Vmware Connection OK");
    }

    @RobotKeyword
    public void vmRevert(String imgName, String snapshotName) {
        logging.info("Revert snapshot, image = " + imgName 
        		+ " , snapshot = " + snapshotName + "...");

        // A null or empty snapshot name is rejected before any call to the server.
        if (snapshotName == null || snapshotName.equals("")) {
            throw new ItpaNonFatalException(
                    "Vmware Snapshot is missing or invalid");
        }

        // This needs an earlier vmConnect; until then vmController is null.
        boolean result = this.vmController.revertToSnapshot(imgName,
                snapshotName);

        // The controller returns false when the machine or the snapshot is not found, or when the
        // revert task does not end in success.
        if (!result) {
            throw new ItpaNonFatalException("Snapshot revert FAILED");
        } else {
            logging.info("Snapshot revert OK");
        }
    }

    @RobotKeyword
    public void vmPowerOn(String imgName) {
        logging.info("Power on machine, image = " + imgName);

        // Only the empty string is checked here; the name must also match an inventory machine,
        // compared without regard to case.
        if (imgName.equals("")) {
            throw new ItpaNonFatalException("Vmware machine is missing or invalid");
        }
        
        // action code 0: power on
        boolean result = this.vmController.vmDoAction(imgName, 0);

        // The controller returns true when the machine is already powered on, and also when it
        // started but was still unreachable after the boot wait.
        if (!result) {
        	throw new ItpaNonFatalException("Machine power on FAILED");
        } else {
        	logging.info("Machine power on OK");
        }
    }

    @RobotKeyword
    public void vmPowerOff(String imgName) {
        logging.info("Power off machine, image = " + imgName);

        // Same check as in vmPowerOn; action code 1 skips the reachability wait in the controller.
        if (imgName.equals("")) {
            throw new ItpaNonFatalException("Vmware machine is missing or invalid");
        }

        // action code 1: power off
        boolean result = this.vmController.vmDoAction(imgName, 1);
        
        if (!result) {
        	throw new ItpaNonFatalException("Machine power off FAILED");
    	} else {
    		logging.info("Machine power off OK");
    	}
    }
}
