/*
 * Implements BridgeConnector over one AEConnectionPool owned by the instance. Each operation sends
 * an XMLRequest through sendRequest, which turns the ConnectInfo into new ConnectProperties, waits
 * for the reply and reads its message box. openObject, closeObject and checkCredential use the
 * two-argument form, so message boxes never raise for them.
 */
package com.norvoria.sara.ae.bridge.impl;

import com.norvoria.sara.ae.bridge.BridgeConnector;
import com.norvoria.sara.ae.bridge.BridgeException;
import com.norvoria.sara.ae.bridge.ConnectInfo;
import com.uc4.api.UC4ObjectName;
import com.uc4.api.objects.UC4Object;
import com.uc4.communication.AEConnectionPool;
import com.uc4.communication.ConnectProperties;
import com.uc4.communication.TraceListener;
import com.uc4.communication.requests.CloseObject;
import com.uc4.communication.requests.GetSessionTZ;
import com.uc4.communication.requests.OpenObject;
import com.uc4.communication.requests.XMLRequest;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BridgeConnectorImpl implements BridgeConnector {
	// Default time in seconds, if the Automation.Engine is inactive for this
	// amount of seconds the connection will be closed.
	private static final int DEFAULT_CLOSE_DELAY_SECOND = 120;

	private static final Logger LOGGER = LoggerFactory.getLogger(BridgeConnectorImpl.class);

	/**
	 * Shared by all requests of this instance; built with a 120 second close delay and released
	 * only by shutDown.
	 */
	private final AEConnectionPool connectionPool;
	/**
	 * Trace output needs a ConnectInfo trace level of at least 3.
	 */
	private static final int TRACE_LEVEL = 3;
	private static final String TRACE_PREFIX = "BRIDGE:";

	public BridgeConnectorImpl()
	{

		connectionPool = new AEConnectionPool(DEFAULT_CLOSE_DELAY_SECOND);
		ClientTypeB clientType = new ClientTypeB();
		clientType.setBondClient();
	}

	/**
	 * Formats 'Class:message at Class.method() line:N' from the top stack frame, or uses '?' for
	 * an empty stack.
	 */
	private static String getExceptionText(RuntimeException e) {
		StackTraceElement[] st = e.getStackTrace();
		String at = "?";
		if (st.length > 0) {
			at = st[0].getClassName() + "." + st[0].getMethodName() + "() line:" + st[0].getLineNumber();
		}
		return e.getClass().getName() + ":" + e.getMessage() + " at " + at;
	}

	private static void trace(ConnectInfo ci, String text) {
		// A null ConnectInfo does not suppress tracing.
		if (ci != null && ci.getTraceLevel() < TRACE_LEVEL) {
			return;
		}
		LOGGER.trace(TRACE_PREFIX + text);
	}

	@Override
	public int sendRequest(ConnectInfo info, XMLRequest req) throws BridgeException {
		return sendRequest(info, req, true);
	}

	@Override
	public int sendRequest(final ConnectInfo info, XMLRequest req, boolean ignoreMessageBox) throws BridgeException {
		try {
			trace(info, "Enter sendRequest() for request " + req.getClass().getName());
			// The advanced options are passed on as they are and may be null.
			connectionPool.sendRequestAndWait(convert(info), req, info.getAdvancedOptions());

			int msgNr = 0;
			if (req.getMessageBox() != null) {
				msgNr = req.getMessageBox().getNumber();
				trace(info, "Message from Automation Engine: id=" + msgNr + " text=" + req.getMessageBox().getText());
				// When evaluated, any message box is an error: number 1234 becomes a
				// BridgeException with error code 1234.
				if (!ignoreMessageBox) {
					throw new BridgeException("The Automation Engine returned an error message (" + req.getMessageBox().getNumber()
							+ "):" + req.getMessageBox().getText(), req.getMessageBox().getNumber());
				}
			}
			trace(info, "Exit sendRequest() for request " + req.getClass().getName());
			return msgNr;
		} catch (BridgeException e) {
			trace(info, "Exit sendRequest(), BridgeException=" + e.getMessage());
			throw e;
		} catch (IOException e) {
			trace(info, "Exit sendRequest(), IOException=" + e.getMessage());
			throw new BridgeException(e.getMessage(), BridgeException.IO_ERROR);
		} catch (RuntimeException e) {
			trace(info, "Exit sendRequest(), Exception=" + getExceptionText(e));
			throw e;
		}
	}

	// Convert ConnectInfo to ConnectProperties
	private static ConnectProperties convert(final ConnectInfo connectInfo) {
		// '0100/ADMIN/DEPT' gives client 100, user ADMIN, department DEPT; '0100/ADMIN' gives a
		// null department. Fewer than two parts or a non-numeric client throws a runtime
		// exception.
		String[] parts = connectInfo.getUser().split("/");
		int client = Integer.parseInt(parts[0]);
		String user = parts[1];
		String department = (parts.length > 2) ? parts[2] : null;
		ConnectProperties obj = new ConnectProperties(client, user, department, connectInfo.getSecret());
		// The listener captures this ConnectInfo, so raw traffic obeys its trace level.
		obj.setTraceListener(new TraceListener() {
			@Override
			public void messageIn(String arg0) {
				trace(connectInfo, " MESSAGE IN: " + arg0);
			}

			@Override
			public void messageOut(String arg0) {
				trace(connectInfo, "MESSAGE OUT: " + arg0);
			}
		});
		obj.setCPConnection(connectInfo.getCPHost(), connectInfo.getCPPort());
		return obj;
	}

	@Override
	public UC4Object openObject(ConnectInfo connectInfo, String objName, boolean isFullObject) throws BridgeException {
		// Every failure, even a BridgeException, is rewrapped with code IO_ERROR and the original
		// as cause.
		try {
			LOGGER.trace("Open object " + objName);
			UC4ObjectName nameObj = new UC4ObjectName(objName);
			OpenObject openReq = new OpenObject(nameObj, true, isFullObject);
			sendRequest(connectInfo, openReq);
			return openReq.getUC4Object();
		} catch (Exception e) {
			LOGGER.error("Error open object " + objName);
			BridgeException be = new BridgeException(String.format("Error open object %s: %s", objName, e.getMessage()),
					BridgeException.IO_ERROR);
			be.initCause(e);
			throw be;
		}

	}

	@Override
	public void closeObject(ConnectInfo connectInfo, final UC4Object obj) throws BridgeException {
		try {
			// A null object sends nothing and raises nothing; failures are rewrapped as in
			// openObject.
			if (obj != null) {
				LOGGER.trace("Close object " + obj.getName());
				sendRequest(connectInfo, new CloseObject(obj));
			}
		} catch (Exception e) {
			LOGGER.error("Cannot close object" + obj.getName());
			BridgeException be = new BridgeException("Error close object " + obj.getName() + ": " + e.getMessage(),
					BridgeException.IO_ERROR);
			be.initCause(e);
			throw be;
		}

	}

	@Override
	public boolean checkCredential(ConnectInfo connectInfo) {
		try {
			// A completed GetSessionTZ round trip counts as valid, even with a message box in the
			// reply; any exception yields false.
			GetSessionTZ req = new GetSessionTZ();
			sendRequest(connectInfo, req);
			return true;
		} catch (BridgeException e) {
			return false;
		} catch (Exception e) {
			LOGGER.debug("checkCredential exception", e);
			return false;
		}
	}

	@Override
	public void shutDown() {
		connectionPool.shutdown();
	}
}
