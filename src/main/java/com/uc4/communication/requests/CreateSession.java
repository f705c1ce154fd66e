/*
 * Builds the login request and reads the server's answer into fields that the getters expose
 * afterwards. createRequest sends system, client, user, department and the secret, choosing the
 * secret type from its length when none is given. It then adds client identification and an
 * optional Kerberos, SPNEGO or run ID. handleContent first reads an optional message into the
 * welcome text and user name. It then reads the loginret element, whose presence alone marks the
 * login as successful. Client type and OS are static, so setting them affects every later
 * instance.
 */
package com.uc4.communication.requests;

import com.uc4.UCVersion;
import com.uc4.api.MessageBox;
import com.uc4.api.UC4UserName;
import com.uc4.communication.ConnectionAttributes;
import com.uc4.util.C2;
import com.uc4.util.HexUtil;
import com.uc4.util.StringTokenizer;
import com.uc4.util.XMLDocument;

import org.w3c.dom.Element;

public class CreateSession extends XMLRequest {
	private static final int PASSWORD_BYTE_LENGTH = 32;

	private static final String SECRET_TYPE_PASSWORD = "PW";
	private static final String SECRET_TYPE_AE_TOKEN = "TK";
	private static final String SECRET_TYPE_EXIT_TOKEN = "ET";

	private boolean loginSuccessful;
	private String encoding;
	private String sessionID;
	private String userIdnr;
	private String systemName;
	private String token;
	/**
	 * Static, so shared by all instances; setClientType and setOS overwrite it for every later
	 * login.
	 */
	private static String type = "A";
	private static String os = "";
	private String insert, text;
	private boolean changePassword;
	private String userName;
	private String userObject;
	/**
	 * Sent as the kicks element unless a Kerberos token ends the request early; setKicks turns
	 * null into this empty value.
	 */
	private String kicks = "";

	public CreateSession(MessageBox mb){
		super.setMessageBox(mb);
	}

	public CreateSession() {
		super();
	}

	protected synchronized void setClientType(String type) {
		CreateSession.type = type;
	}

	protected synchronized void setOS(String os) {
		CreateSession.os = os;
	}

	@Override
	protected String getSrc() {
		return "prm";
	}

	@Override
	protected void createRequest(XMLDocument doc, Element request, ConnectionAttributes session) {

		request.setAttribute("name", "login");
		doc.appendTextChild(request, "system", session.getSystemName());
		doc.appendTextChild(request, "client", session.getClient());
		doc.appendTextChild(request, "name", session.getUserName());
		doc.appendTextChild(request, "department", session.getDepartment());
		String pwType = session.getPasswordType();
		// Without an explicit type, the password length decides. Length 128 gives TK; length 32 or
		// less gives PW (a 10-char password is PW); any other length, e.g. 50, gives ET.
		if (pwType == null){
			int pwLen = session.getPassword().length();
			if (pwLen == 128)
				pwType = SECRET_TYPE_AE_TOKEN;
			else if (pwLen <= PASSWORD_BYTE_LENGTH)
				pwType = SECRET_TYPE_PASSWORD;
			else
				pwType = SECRET_TYPE_EXIT_TOKEN;
		}
		String passw;
		// AE token is sent as is, everything else is padded and encoded
		if (pwType.equals(SECRET_TYPE_AE_TOKEN))
			passw = session.getPassword();
		else
			passw = C2.encode(C2.fillString(session.getPassword(), " ", PASSWORD_BYTE_LENGTH), true, null);

		doc.appendTextChild(request, "passw", passw);
		doc.appendTextChild(request, "passwordType", pwType);
		doc.appendTextChild(request, "language", session.getLanguage());

		// The static client type is read under this instance's lock, matching the synchronized
		// setters.
		synchronized (this) {
			doc.appendTextChild(request, "clienttype", type);
		}

		Element node;
		// For a server version starting with "9", that server version itself is sent as the client
		// version. Otherwise the library's own version is sent with its parts and the remote ID as
		// attributes.
		if (session.getServerVersion().startsWith("9")) {
			doc.appendTextChild(request, "clientvers", session.getServerVersion());
		} else {
			node = doc.appendTextChild(request, "clientvers", UCVersion.VERSION);
			node.setAttribute("major", Integer.toString(UCVersion.MAJOR));
			node.setAttribute("minor", Integer.toString(UCVersion.MINOR));
			node.setAttribute("patch", Integer.toString(UCVersion.PATCH));
			node.setAttribute("releaseID", UCVersion.RELEASE_ID);
			node.setAttribute("remoteID", session.getRemoteID());
		}
		doc.appendTextChild(request, "os", os);

		doc.appendTextChild(request, "hostname", session.getRemoteHost());
		doc.appendTextChild(request, "color", "color:255,255,0");
		doc.appendTextChild(request, "laf", "com.uc4.plaf.uc4.UC4LookAndFeel");
		doc.appendTextChild(request, "tokenAgent", session.getTokenAgent());

		byte[] krb = session.getKerberosToken();
		// A binary Kerberos token is sent hex-encoded and returns at once, so runId and kicks are
		// omitted. A SPNEGO token is sent with an "SPNEGO:" prefix and the request continues.
		if (krb != null) {
			doc.appendTextChild(request, "kerberos", HexUtil.binToHexString(krb));
			return;
		} else {
			final String spngToken = session.getSpnegoToken();
			if (spngToken != null)
				doc.appendTextChild(request, "kerberos", "SPNEGO:" + spngToken);
		}
		final long runID = session.getWFRunID();
		if (runID != 0)
			doc.appendTextChild(request, "runId", Long.toString(runID));
		doc.appendTextChild(request, "kicks", kicks);
	}

	@Override
	protected void handleContent(XMLDocument doc, ConnectionAttributes session) {
		// Only the first message element is read; when there is none, text and userName stay null.
		Element m = (Element) doc.getElementsByTagName("message").item(0);
		if (m != null) {
			String s = m.getAttribute("nr");
			insert = m.getAttribute("insert");
			// Drops a leading '#', so "#4000010" becomes "4000010" before parsing.
			if (s.startsWith("#"))
				s = s.substring(1);
			try {
				// A number that fails to parse leaves the welcome text unchanged, but the
				// user-name check below still runs.
				text = session.getTranslator().messageWithoutType(Integer.parseInt(s), insert);
			} catch (NumberFormatException e) {
			}
			// For message numbers ending in 4000010, the user name is the first '|'-separated
			// token of the insert, e.g. "jdoe|x" gives "jdoe".
			if (s.endsWith("4000010")) {
				StringTokenizer st = new StringTokenizer(insert, "|");
				userName = st.nextToken();
			}
		}

		// Computed on every response, before the loginret check, from the message box that the
		// base class holds.
		changePassword = (getMessageBox() != null && getMessageBox().getNumber() == 3223);

		Element loginret = (Element) (doc.getElementsByTagName("loginret")).item(0);
		// Without loginret, loginSuccessful stays false and the session fields keep their previous
		// values, null on a fresh instance.
		if (loginret == null)
			return;
		encoding = doc.getNodeValue(loginret, "encoding");

		sessionID = loginret.getAttribute("session");
		userIdnr = loginret.getAttribute("useridnr");
		systemName = loginret.getAttribute("system");
		token = doc.getNodeValue(loginret, "token");
		userObject = doc.getNodeValue(loginret, "user");
		loginSuccessful = true;
	}

	public String getWelcomeMessage() {
		return text;
	}

	public String getUserName() {
		return userName;
	}

	/**
	 * Wraps the stored value even when no user element was read.
	 */
	public UC4UserName getUserObject() {
		return new UC4UserName(userObject);
	}

	public String getEncoding() {
		return encoding;
	}

	public String getSessionID() {
		return sessionID;
	}

	public String getSystemName() {
		return systemName;
	}

	public String getUserIdnr() {
		return userIdnr;
	}

	public String getToken() {
		return token;
	}

	public boolean isLoginSuccessful() {
		return loginSuccessful;
	}

	public boolean isPasswordChangeRequired() {
		return changePassword;
	}
	@Override
	protected boolean isAllowedInClientZero() {
		return true;
	}

	@Override
	protected boolean ignoreMessageBox() {
		return true;
	}

	/**
	 * Sets the kicks.
	 * @param kicks the new kicks
	 */
	public void setKicks(String kicks) {
		if (kicks == null)
			this.kicks = "";
		else
			this.kicks = kicks;
	}
}
