package org.synorel.ibt.cf.client.protocol.socket;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.synorel.ibt.cf.client.protocol.CFProtocolConnection;
import org.synorel.ibt.cf.client.protocol.CFProtocolSession;
import org.synorel.ibt.cf.common.CFObject;
import org.synorel.util.lang.ArrayUtil;
import org.synorel.util.str.StringHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An active CF connection session to the server.
 */
public class CFSocketSession extends CFObject implements CFProtocolSession {
	private static Logger LOG = LoggerFactory.getLogger(CFSocketSession.class);	
	
	private String host;
	private int port;

	private boolean stateful;

	private long inactivityTimeout;

	private CFSocketConnection[] availableConnections = new CFSocketConnection[]{};
	private CFSocketConnection[] activeConnections = new CFSocketConnection[]{};	
	
	/**
	 * Create a new session for 
	 * @param url e.g. "sock://localhost:6666"
	 * @param stateful flag sent to the server in the initial handshake.
	 * @param inactivityTimeout network inactivity handling timeout
	 */
	public CFSocketSession(String url, boolean stateful, long inactivityTimeout) throws IOException {

		this.stateful = stateful;
		this.inactivityTimeout = inactivityTimeout;

		String aurl = url;
		
		if(aurl.startsWith("sock://")) {
			aurl = aurl.substring("sock://".length());
			
			host = StringHelper.getFirstPart(aurl, ":");
			String sport = StringHelper.getLastPart(aurl, ":");
			
			// If there is a slash, then an object name follows. 
			if(!sport.contains("/"))
				port = Integer.parseInt(sport);
			else
				port = Integer.parseInt(StringHelper.getFirstPart(sport,"/"));
		}
	}
	
	
	/**
	 * Reuses an idle, still active connection if one exists; otherwise creates a new
	 * socket connection and performs the initial handshake on it.
	 */
	public CFProtocolConnection getConnection() throws IOException {

		try {
			CFSocketConnection cn = null;
			// Every idle connection taken off the list is removed, whether or not it is usable;
			// dead ones are simply dropped.
			while(availableConnections.length>0) {
				cn = availableConnections[0];
				availableConnections = (CFSocketConnection[])ArrayUtil.remove(availableConnections, 0);
				if(cn!=null && !cn.isCleanedup() && cn.isActive()) {
					// Already connected to the server, so no handshake is needed.
					
					// Transfer cn to active list
					activeConnections = (CFSocketConnection[])ArrayUtil.add(activeConnections, cn);
					
					return cn;
				}
			}
			
			// create new socket to get a new connection
			LOG.debug("Creating CFSocketConnection for {}:{}", host, port);			
			cn = new CFSocketConnection(this, host, port);

			// The ObjectOutputStream is created first because its constructor writes the stream
			// header, while the ObjectInputStream constructor blocks until the peer's header
			// arrives.
			ObjectOutputStream oos = new ObjectOutputStream(cn.getSendStream());
			ObjectInputStream ois = new ObjectInputStream(cn.getRecieveStream());

			// send stateful flag
			oos.writeBoolean(stateful);
			oos.flush();
			
			// wait for reply
			Object result = ois.readObject();
			if(result instanceof IOException) { 
				throw (IOException)result;
			} else if(result instanceof Exception) {
				throw new IOException("Failed to connect to server:"+result.toString());
			} else {
				LOG.debug("CFSocketSession:initial handshake finished successfully");				
			}
			
			// Transfer cn to active list
			activeConnections = (CFSocketConnection[])ArrayUtil.add(activeConnections, cn);
			
			return cn;
		} catch(ClassNotFoundException e) {
			throw new IOException("Failed to read object from socket stream:ClassNotFoundException:"+e);
		}
	}	
	
	
	/**
	 * Moves the connection from the active list to the idle list so the next getConnection can
	 * reuse it without a handshake.
	 */
	protected void doneConnection(CFSocketConnection cn) {
		// To allow the connection to be reused by another 'read' in the session, transfer
		// it over to availableConnections
		activeConnections = (CFSocketConnection[])ArrayUtil.remove(activeConnections, cn);		
		availableConnections = (CFSocketConnection[])ArrayUtil.add(availableConnections, cn);
	}


	/**
	 * Closes the sockets of idle and in-use connections alike; a later getConnection opens a new
	 * socket and handshakes again.
	 */
	public void close() throws IOException {
		LOG.debug("CFSocketSession:"+getProtocolSessionId()+":closing session.");
		
		// Close all available
		for(CFSocketConnection cn : availableConnections) {
			cn.cleanup();
		}

		// Close all remaining active
		for(CFSocketConnection cn : activeConnections) {
			cn.cleanup();
		}		
		availableConnections = new CFSocketConnection[]{};
		activeConnections = new CFSocketConnection[]{};
	}

	public void reset() throws IOException {
		LOG.debug("CFSocketSession:"+getProtocolSessionId()+":resetting session.");
		// A reset is a full close; the next connection starts with a new socket and handshake.
		close();
	}

	public String getProtocolSessionId() throws IOException {
		// Sockets don't have session Ids
		return "";
	}


	public long getInactivityTimeout() {
		return inactivityTimeout;
	}
	
}
