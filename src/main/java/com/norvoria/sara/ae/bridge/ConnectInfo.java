package com.norvoria.sara.ae.bridge;

import java.util.Properties;

/**
 * Container for connecting information for the AE-Bridge
 * 
 *
 */
public interface ConnectInfo {
	/**
	 * Returns client/user/department, e.g. 0100/ADMIN/DEPT
	 */
	public String getUser();

	/**
	 * ConnectInfoImpl returns the same string as getUser.
	 */
	public String getUserFullName();

	public String getLanguage();

	public String getSecret();

	public String getCPHost();

	public int getCPPort();

	/**
	 * Milliseconds to wait for answer from ae.uc4
	 */
	public int getTimeout();

	/**
	 * Returns the trace level of the ae bridge
	 */
	public int getTraceLevel();
	
	/**
	 * Passed with every request to the connection pool. It may be null.
	 */
	public Properties getAdvancedOptions();
}
