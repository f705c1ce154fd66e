package com.norvoria.sara.ae.bridge;

import com.uc4.api.objects.UC4Object;
import com.uc4.communication.requests.XMLRequest;

/**
 * Interface to the Automation Engine Bridge, facilitating interaction with
 * Automation Engine, similar to what an API connection would do
 *
 */
public interface BridgeConnector {
	/**
	 * Sends a request and waits for the answer. Ignores any messages in the
	 * messagebox
	 * 
	 * @param info
	 *            Used for connecting to AE
	 * @param req
	 *            The request to send
	 * @return the actual messagebox number (might be >0 even if messagebox is
	 *         ignored)
	 * @throws BridgeException
	 */
	public int sendRequest(ConnectInfo info, XMLRequest req) throws BridgeException;

	/**
	 * Sends a request and waits for the answer, may evaluate the message box
	 * 
	 * @param info
	 *            Used for connecting to AE
	 * @param req
	 *            The request to send
	 * @param ignoreMBox
	 *            True: Do not evaluate the mbox in the response. Exception will
	 *            still be thrown in case of errors.
	 * @return the actual messagebox number (sometimes >0 even if messagebox is
	 *         ignored), zero if no mbox has been in result OR returned.
	 * @throws BridgeException
	 */
	public int sendRequest(ConnectInfo info, XMLRequest req, boolean ignoreMBox) throws BridgeException;

	/**
	 * Opens an Automation Engine object
	 * 
	 * @param info
	 *            Used for connecting to AE
	 * @param objName
	 *            The full name of the object, including type and ID
	 * @param lock
	 *            Passed on to the open request as the full object flag
	 * @return UC4Object that can be modified or be used with API calls
	 * @throws BridgeException
	 *             in case of errors like missing rights, object not found,
	 *             parsing etc.
	 */
	public UC4Object openObject(ConnectInfo info, String objName, boolean lock) throws BridgeException;

	/**
	 * Sends a close request for an object returned by openObject. Passing null does nothing in
	 * BridgeConnectorImpl.
	 */
	public void closeObject(ConnectInfo info, UC4Object obj) throws BridgeException;

	/**
	 * Sends a simple request to AE which does not interfere with the connnect
	 * information. For example SetSessionProperties would change the properties
	 * of the session which is used with the connectInfo and therefore it must
	 * not.
	 * 
	 * @param info
	 *            Used for connecting to AE
	 * @return true if the request succeeded, false otherwise
	 */
	public boolean checkCredential(ConnectInfo info);

	/**
	 * Shuts down the underlying connection pool. The connector should not be used afterwards.
	 */
	public void shutDown();
}
