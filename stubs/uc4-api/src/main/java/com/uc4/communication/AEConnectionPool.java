// Stands in for the AE API, which cannot be had here: connections to the engine's CP over TCP.
package com.uc4.communication;

import com.uc4.communication.requests.CreateSession;
import com.uc4.communication.requests.XMLRequest;
import com.uc4.util.XMLDocument;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.w3c.dom.Element;

/**
 * One connection for each CP, client, user, department and secret, opened and logged in on first use and
 * closed once it has been idle for the close delay. A message is one UTF-8 XML document with its
 * length in 4 bytes before it.
 */
public class AEConnectionPool {
	private final long closeDelayMillis;
	private final Map<String, Connection> connections = new HashMap<>();

	public AEConnectionPool(int closeDelaySeconds) {
		this.closeDelayMillis = closeDelaySeconds * 1000L;
	}

	public synchronized void sendRequestAndWait(ConnectProperties props, XMLRequest request, Properties options)
			throws IOException {
		Connection connection = connections.remove(props.key());
		if (connection != null && System.currentTimeMillis() - connection.lastUse > closeDelayMillis) {
			connection.close();
			connection = null;
		}
		if (connection == null)
			connection = open(props);
		props.loggedIn(connection.login, connection.version, connection.privileges);
		connection.send(request, props);
		connections.put(props.key(), connection);
	}

	public synchronized void shutdown() {
		for (Connection connection : connections.values())
			connection.close();
		connections.clear();
	}

	private static Connection open(ConnectProperties props) throws IOException {
		Connection connection = new Connection(new Socket(props.getHost(), props.getPort()));
		CreateSession login = new CreateSession();
		XMLDocument answer = connection.send(login, props);
		if (!login.isLoginSuccessful()) {
			connection.close();
			throw new IOException(login.getMessageBox() != null ? login.getMessageBox().getText() : "Login refused");
		}
		Element loginret = (Element) answer.getElementsByTagName("loginret").item(0);
		connection.login = login;
		connection.version = answer.getNodeValue(loginret, "version");
		connection.privileges = answer.getNodeValue(loginret, "privileges");
		return connection;
	}

	private static class Connection {
		private final Socket socket;
		private final DataInputStream in;
		private final DataOutputStream out;
		private long lastUse;
		private CreateSession login;
		private String version;
		private String privileges;

		Connection(Socket socket) throws IOException {
			this.socket = socket;
			this.in = new DataInputStream(socket.getInputStream());
			this.out = new DataOutputStream(socket.getOutputStream());
		}

		XMLDocument send(XMLRequest request, ConnectProperties props) throws IOException {
			try {
				byte[] data = request.toRequest(props).toBytes();
				trace(props, data, false);
				out.writeInt(data.length);
				out.write(data);
				out.flush();
				byte[] answer = new byte[in.readInt()];
				in.readFully(answer);
				trace(props, answer, true);
				XMLDocument doc = XMLDocument.parse(answer);
				request.fromAnswer(doc, props);
				lastUse = System.currentTimeMillis();
				return doc;
			} catch (IOException e) {
				close();
				throw e;
			}
		}

		private static void trace(ConnectProperties props, byte[] data, boolean in) {
			TraceListener listener = props.getTraceListener();
			if (listener == null)
				return;
			String text = new String(data, StandardCharsets.UTF_8);
			if (in)
				listener.messageIn(text);
			else
				listener.messageOut(text);
		}

		void close() {
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}
}
