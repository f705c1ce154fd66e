// Stands in for the AE API, which cannot be had here: what a request may read of its session.
package com.uc4.communication;

public interface ConnectionAttributes {
	String getSystemName();

	String getClient();

	String getUserName();

	String getDepartment();

	String getPasswordType();

	String getPassword();

	String getLanguage();

	String getServerVersion();

	String getRemoteID();

	String getRemoteHost();

	String getTokenAgent();

	byte[] getKerberosToken();

	String getSpnegoToken();

	long getWFRunID();

	String getEncoding();

	boolean hasPrivilege(String privilege);

	Translator getTranslator();

	/** Turns a message number and its insert into text. */
	class Translator {
		public String messageWithoutType(int number, String insert) {
			return String.format("%08d %s", number, insert == null ? "" : insert.replace('|', ' ').trim());
		}
	}
}
