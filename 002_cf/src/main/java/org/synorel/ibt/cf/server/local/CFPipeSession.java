/*
 * Hands out a new pipe connection, each with its own server thread, for every getConnection call,
 * and closes them all on reset or close.
 */
package org.synorel.ibt.cf.server.local;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

import org.synorel.ibt.cf.client.protocol.CFProtocolConnection;
import org.synorel.ibt.cf.client.protocol.CFProtocolSession;

public class CFPipeSession implements CFProtocolSession {
	private ArrayList<CFPipeConnection> connections = new ArrayList<CFPipeConnection>();

	public void close() throws IOException {
		reset();
	}

	public CFProtocolConnection getConnection() throws IOException {
		CFPipeConnection conn = new CFPipeConnection();
		connections.add(conn);
		return conn;
	}

	public long getInactivityTimeout() {
		// Five minutes, the same limit each pipe connection's server loop passes to
		// processRequest.
		return 300000L;
	}

	public String getProtocolSessionId() throws IOException {
		// Builds a new id on each call, such as "12345_678"; nothing is cached.
		return "" + System.currentTimeMillis() + '_' + (new Random().nextInt());
	}

	public void reset() throws IOException {
		for (CFPipeConnection c : connections)
			c.close();
		connections = new ArrayList<CFPipeConnection>();
	}
}
