package org.synorel.ibt.cf.client.protocol.socket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import org.synorel.ibt.cf.client.protocol.CFProtocolConnection;
import org.synorel.ibt.cf.common.CFObject;
import org.synorel.ibt.cf.common.util.ExceptionListener;
import org.synorel.ibt.cf.common.util.ReusableInputStream;
import org.synorel.ibt.cf.common.util.ReusableOutputStream;
import org.synorel.util.stream.DecryptInputStream;
import org.synorel.util.stream.EncryptOutputStream;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  An CF protocol socket connection.
 */
public class CFSocketConnection extends CFObject
		implements CFProtocolConnection, ExceptionListener {
	private static Logger LOG = LoggerFactory.getLogger(CFSocketConnection.class);
	
	private CFSocketSession session;

	private String host;
	private int port;


	private Socket socket;
	private ReusableInputStream input;
	private ReusableOutputStream output;
	
	/**
	 * Indicates if this connection has been closed completely or not.
	 * This occurs when an ExceptionListener alerts, or when the session was closed.
	 * Test this before using a CFSocketConnection from the session (getConnection())
	 */
	private boolean closed;
	
	
	/**
	 * The socket is opened right away, so a connection failure is thrown from the constructor.
	 */
	protected CFSocketConnection(CFSocketSession session, String host, int port) throws IOException {

		this.session = session;
		this.host = host;
		this.port = port;
		
		open();
	}	


	public OutputStream getSendStream() throws IOException {
		// Once cleaned up this throws an unchecked exception, not an IOException.
		if(closed)
			throw new RuntimeException("CFSocketConnection has been closed");
		return output;
	}

	
	public InputStream getRecieveStream() throws IOException {
		if(closed)
			throw new RuntimeException("CFSocketConnection has been closed");		
		return input;
	}

	/**
	 * Discards whatever data is left to be read from the receive stream and hands
	 * this connection back to the session for reuse.
	 */
	public void close() throws IOException {
		// Read out whatever is left in the input stream and drop it.
		byte[] bytes = new byte[4096];
		// available() only counts bytes already received, so this drops leftovers from the
		// previous reply without blocking. The socket stays open because the session reuses it.
		while(input!=null && input.available()>0)
			input.read(bytes);
		
		// Done with our connection, so return it to the session's available connections.
		session.doneConnection(this);
	}


	/**
	 * Marks the connection closed first, so isCleanedup reports true even if closing the socket
	 * fails; the session then never hands it out again.
	 */
	protected synchronized void cleanup() {
		
		// We've been closed once and for all
		closed = true;

		if(socket!=null) {
			try { 
				LOG.trace("CFSocketConnection.cleanup(): {}<->{}:{}",new Object[]{socket.getLocalPort(), socket.getInetAddress().getHostName(), socket.getPort()});
				socket.close();
			} catch (Exception e) {}
		}
		
		socket = null;
		input = null;
		output = null;
	}
	

	public boolean isCleanedup() {
		return closed;
	}

	
	private synchronized void open() throws IOException {		
		LOG.debug("Opening new socket to {}:{}",host,port);		
		
		// The encryption password is read on every open, and both directions are wrapped with it,
		// or neither is.
		socket = new Socket(host, port);
		
		// If we are using encryption, then setup the output and input streams
		// so that the encryption is transparent to all other parties
		String ep = System.getProperty("org.synorel.ibt.cf.socket.encrypt.password");
		OutputStream os = socket.getOutputStream();
		InputStream is = socket.getInputStream();
		if(ep != null && ep.length()>0) {
			os = new EncryptOutputStream(ep, os);				
			is = new DecryptInputStream(ep, is);
		}

		output = new ReusableOutputStream(os);
		input = new ReusableInputStream(is);
		
		// Any stream error calls alert, which cleans this connection up and keeps it out of reuse.
		input.addExceptionListener(this);
		output.addExceptionListener(this);
		
		closed = false;
	}	
	
	
	/**
	 * Only reflects the local socket state; isConnected stays true after connecting, so a peer
	 * that has closed its end is not seen here.
	 */
	protected boolean isActive() throws IOException {
		return (socket!=null && !socket.isClosed() && socket.isConnected());
	}

	public void alert(Object source, String methodName, Exception e)  {
		LOG.warn("Error found in {}.{}",source.getClass().getName(),methodName,e);
		cleanup();
	}
	
	
	public String toString() {
		return "CFSocketConnection:"+(socket!=null?socket.getLocalPort()+"->"+socket.getInetAddress().getHostName()+":"+socket.getPort():"socket = null");
	}
}
