/*
 * Connects a client to the request manager inside the same JVM through two in-memory pipes. What
 * the client writes to its send stream is read by a background server thread, and that thread's
 * replies come back on the client's receive stream.
 */
package org.synorel.ibt.cf.server.local;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.synorel.ibt.cf.client.protocol.CFProtocolConnection;
import org.synorel.ibt.cf.common.util.AltPipedInputStream;
import org.synorel.ibt.cf.common.util.AltPipedOutputStream;
import org.synorel.ibt.cf.common.util.ReusableInputStream;
import org.synorel.ibt.cf.common.util.ReusableOutputStream;
import org.synorel.ibt.cf.server.CFRequestManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CFPipeConnection implements CFProtocolConnection {
	private static Logger logger = LoggerFactory.getLogger(CFPipeConnection.class);
	private OutputStream sendPipe;
	private InputStream receivePipe;
	private ReusableInputStream serverInput;
	private ReusableOutputStream serverOutput;
	private boolean closed;
	
	/**
	 * Each connection starts its own server thread, which calls processRequest in a loop with a
	 * 300000 ms (five-minute) timeout until it returns true; an IOException is logged and closes
	 * the connection.
	 */
	protected CFPipeConnection() throws IOException {
		sendPipe = new AltPipedOutputStream();
		AltPipedInputStream i = new AltPipedInputStream((AltPipedOutputStream)sendPipe);
		serverInput = new ReusableInputStream(i);
		AltPipedOutputStream o = new AltPipedOutputStream();
		receivePipe = new AltPipedInputStream(o);
		serverOutput = new ReusableOutputStream(o);
		// server side: keeps handling requests from the pipe until the request manager reports the end
		new Thread() {
			public void run() {
				try {
					while (!closed) closed = CFRequestManager.processRequest(serverInput, serverOutput, 300000L);
				} catch (IOException ie) {
					logger.error("IOException using CFLocalConnection.", ie);
					try {
						close();
					} catch (IOException e) {}
				}
			}
		}.start();
	}

	/**
	 * Flushing and closing the client send pipe and the server output ends both directions; the
	 * fields are then nulled and every error is swallowed.
	 */
	public void close() throws IOException {
		try {
			sendPipe.flush();
			sendPipe.close();
			serverOutput.flush();
			serverOutput.close();
			sendPipe = null;
			serverInput = null;
			receivePipe = null;
			serverOutput = null;
		} catch (Exception e) {}
	}

	/**
	 * Each call wraps the same pipe in a new reusable stream.
	 */
	public InputStream getRecieveStream() throws IOException {
		return new ReusableInputStream(receivePipe);
	}

	public OutputStream getSendStream() throws IOException {
		return new ReusableOutputStream(sendPipe);
	}
}
