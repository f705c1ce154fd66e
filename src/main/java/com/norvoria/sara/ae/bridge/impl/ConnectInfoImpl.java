/*
 * Holds connection settings given once through a constructor and exposes them through the
 * ConnectInfo getters, with no setters. Both constructors store the user string as the full name
 * too, so getFullName and getUserFullName return e.g. '0100/ADMIN/DEPT' rather than a separate
 * display name.
 */
package com.norvoria.sara.ae.bridge.impl;

import com.norvoria.sara.ae.bridge.ConnectInfo;

import java.util.Properties;

/**
 * Container for connecting information for the AE-Bridge
 * 
 *
 */
public class ConnectInfoImpl implements ConnectInfo {
		
	private String fullName;
	private String user;
	private String secret;
	private String language;
	private String cpHost;
	private int cpPort;
	/**
	 * Milliseconds, as the constructor parameter name and the interface state.
	 */
	private int timeout;
	private int traceLevel;
	private Properties advancedOptions;
	
	/**
	 * Leaves advancedOptions null, which getAdvancedOptions returns unchanged to callers such as
	 * BridgeConnectorImpl.sendRequest.
	 */
	public ConnectInfoImpl(String user, String secret, String language, String cpHost, int cpPort, int timeoutInMs, int traceLevel) {
		this.fullName = user;
		this.user = user;		
		this.language = language;
		this.traceLevel = traceLevel;
		this.timeout = timeoutInMs;
		this.cpPort = cpPort;
		this.cpHost = cpHost;
		this.secret = secret;
	}
	
	/**
	 * Keeps a reference to the given Properties, so later changes to that object show through
	 * getAdvancedOptions.
	 */
	public ConnectInfoImpl(String user, String secret, String language, String cpHost, int cpPort, int timeoutInMs, int traceLevel, Properties advancedOptions) {
		this.fullName = user;
		this.user = user;		
		this.language = language;
		this.traceLevel = traceLevel;
		this.timeout = timeoutInMs;
		this.cpPort = cpPort;
		this.cpHost = cpHost;
		this.secret = secret;
		this.advancedOptions = advancedOptions;
	}

	public String getFullName() {
		return fullName;
	}
	
	@Override
	public String getUser() {
		return user;
	}

	@Override
	public String getSecret() {
		return secret;
	}

	@Override
	public String getLanguage() {
		return language;
	}
	
	@Override
	public int getTimeout() {
		return timeout;
	}

	@Override
	public int getTraceLevel() {
		return traceLevel;
	}

	@Override
	public String getUserFullName() {
		return fullName;
	}

	@Override
	public String getCPHost() {
		return cpHost;
	}

	@Override
	public int getCPPort() {
		return cpPort;
	}
	
	@Override
	public Properties getAdvancedOptions() {
		return advancedOptions;
	}
}
