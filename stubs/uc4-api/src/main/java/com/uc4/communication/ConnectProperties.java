// Stands in for the AE API, which cannot be had here: where and as whom a connection logs in.
package com.uc4.communication;

import com.uc4.communication.requests.CreateSession;

import java.util.HashSet;
import java.util.Set;

public class ConnectProperties implements ConnectionAttributes {
	private final int client;
	private final String user;
	private final String department;
	private final String secret;
	private String host;
	private int port;
	private TraceListener traceListener;
	private String systemName = "";
	private String serverVersion = "";
	private String encoding = "UTF-8";
	private final Set<String> privileges = new HashSet<>();

	public ConnectProperties(int client, String user, String department, String secret) {
		this.client = client;
		this.user = user;
		this.department = department;
		this.secret = secret;
	}

	public void setCPConnection(String host, int port) {
		this.host = host;
		this.port = port;
	}

	public void setTraceListener(TraceListener traceListener) {
		this.traceListener = traceListener;
	}

	String getHost() {
		return host;
	}

	int getPort() {
		return port;
	}

	TraceListener getTraceListener() {
		return traceListener;
	}

	/** One connection for each CP, client, user and department, and for the secret it logged in with. */
	String key() {
		return host + ":" + port + "/" + client + "/" + user + "/" + department + "/" + secret;
	}

	/** Takes the session data that the connection's login answered. */
	void loggedIn(CreateSession login, String version, String privilegeList) {
		systemName = login.getSystemName();
		encoding = login.getEncoding() == null ? encoding : login.getEncoding();
		serverVersion = version == null ? "" : version;
		privileges.clear();
		if (privilegeList != null)
			for (String p : privilegeList.split(","))
				privileges.add(p.trim());
	}

	@Override
	public String getSystemName() {
		return systemName;
	}

	@Override
	public String getClient() {
		return Integer.toString(client);
	}

	@Override
	public String getUserName() {
		return user;
	}

	@Override
	public String getDepartment() {
		return department;
	}

	@Override
	public String getPasswordType() {
		return null;
	}

	@Override
	public String getPassword() {
		return secret;
	}

	@Override
	public String getLanguage() {
		return "E";
	}

	@Override
	public String getServerVersion() {
		return serverVersion;
	}

	@Override
	public String getRemoteID() {
		return "";
	}

	@Override
	public String getRemoteHost() {
		return host;
	}

	@Override
	public String getTokenAgent() {
		return "";
	}

	@Override
	public byte[] getKerberosToken() {
		return null;
	}

	@Override
	public String getSpnegoToken() {
		return null;
	}

	@Override
	public long getWFRunID() {
		return 0;
	}

	@Override
	public String getEncoding() {
		return encoding;
	}

	@Override
	public boolean hasPrivilege(String privilege) {
		return privileges.contains(privilege);
	}

	@Override
	public Translator getTranslator() {
		return new Translator();
	}
}
