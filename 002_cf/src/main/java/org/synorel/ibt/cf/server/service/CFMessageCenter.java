/*
 * Holds the server-side state of pull-based client queues as a singleton. setupQueue issues a
 * session id for a space and queue pair. pullMessage checks that id, creates the space's
 * CFMessageSpaceManager on first use and blocks on it for the next message. postMessage delivers
 * into a space that already exists, and closeQueue unblocks the client and drops its queue.
 * Session additions and removals go to registered listeners on new threads, and a count of posted
 * but unpulled messages is kept under the instance lock.
 */
package org.synorel.ibt.cf.server.service;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Hashtable;
import java.util.Iterator;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import java.util.Queue;
import java.util.Vector;

import org.synorel.ibt.cf.common.service.CFMessage;
import org.synorel.ibt.cf.common.service.message.CFEmptyMessage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CFMessageCenter
{
	private static Logger LOG = LoggerFactory.getLogger(CFMessageCenter.class);

	public static final String PROP_MC_CLIENT_QUEUE_TIMEOUT = "cf.mc.client.queue.timeout";

	private static long clientQueueTimeout = -1;

	private static final String ID_MAC_ALGORITHM = "HmacSHA256";
	/**
	 * Filled with random bytes once per JVM by the static block. reset leaves it as it is, so ids
	 * issued before a reset still validate.
	 */
	private static final byte[] ID_KEY = new byte[32];

	static
	{
		new SecureRandom().nextBytes(ID_KEY);
	}

	private Hashtable<String, CFMessageSpaceManager> spaces;
	private static CFMessageCenter instance;

	private int pendingMessageCount;



	public static synchronized CFMessageCenter getInstance()
	{
		if (instance == null)
		{
			instance = new CFMessageCenter();
		}
		return instance;
	}



	public static void reset()
	{
		instance = null;

		// reset client timeout
		clientQueueTimeout = -1;
	}



	protected CFMessageCenter()
	{
		spaces = new Hashtable<String, CFMessageSpaceManager>();
	}



	private Hashtable<String, String> queueIds = new Hashtable<String, String>();



	public String setupQueue(final String space, final String queue)
		throws Exception
	{
		String key = space + "." + queue;

		// A pair whose id is still stored cannot be set up again until closeQueue or a queue
		// timeout removes that id.
		if (queueIds.containsKey(key))
		{
			LOG.error("Duplicated listener '{}.{}' in the message center.", space, queue);
			throw new Exception("Duplicated listener [" + space + "." + queue + "]" + "in the message center.");
		}
		final String id = generateId(space, queue);

		createQueue(space, queue, id);

		return id;
	}



	protected void createQueue(final String space, final String queue, String id)
	{
		String key = space + "." + queue;

		queueIds.put(key, id);

		// Listeners run on a fresh thread that holds the listener Vector's lock. They do not delay
		// the caller, and register or unregister calls wait until the loop ends.
		new Thread()
		{
			@Override
			public void run()
			{
				synchronized(sessionEventListeners)
				{
					for (Iterator i = sessionEventListeners.iterator(); i.hasNext();)
					{
						SessionEventListener listener = (SessionEventListener)i.next();
						listener.sessionAdded(space, queue);
					}
				}
			}
		}.start();

		LOG.trace("Session stored. Queue:{}  Session ID:{}", key, id);
	}



	protected void sessionRemoved(final String space, final String queue)
	{
		String key = space + "." + queue;

		queueIds.remove(key);

		// notify all interested parties
		new Thread()
		{
			@Override
			public void run()
			{
				synchronized(sessionEventListeners)
				{
					for (Iterator i = sessionEventListeners.iterator(); i.hasNext();)
					{
						SessionEventListener listener = (SessionEventListener)i.next();
						listener.sessionRemoved(space, queue);
					}
				}
			}
		}.start();

	}



	private String generateId(String space, String queue)
		throws Exception
	{

		Mac mac = Mac.getInstance(ID_MAC_ALGORITHM);
		mac.init(new SecretKeySpec(ID_KEY, ID_MAC_ALGORITHM));
		// The id is an HMAC-SHA256 of "space.queue" under ID_KEY. The same pair always maps to the
		// same id within this JVM, which lets pullMessage recompute it.
		byte[] digest = mac.doFinal((space + "." + queue).getBytes("UTF-8"));
		StringBuilder sb = new StringBuilder(digest.length * 2);
		// Each of the 32 digest bytes becomes two lowercase hex digits, 64 in all. For byte 0xAB,
		// (b >> 4) & 0xF gives 0xA, written as 'a', and the low nibble gives 'b'; the mask
		// discards sign extension.
		for (byte b : digest)
		{
			sb.append(Character.forDigit((b >> 4) & 0xF, 16));
			sb.append(Character.forDigit(b & 0xF, 16));
		}
		return space + "." + queue + "." + sb.toString();
	}



	private void checkSession(String space, String queue, String id)
		throws Exception
	{
		String keyValue = queueIds.get(space + "." + queue);

		if (keyValue != null && keyValue.equals(id))
		{
			return;
		}
		LOG.trace("queue:'{}.{}' Stored ID:{}  Incoming ID:{}", space, queue, keyValue, id);
		throw new Exception("CFMessageCenter:Unrecognized session ID");
	}



	public CFMessage pullMessage(String space, String queue, String id)
		throws Exception
	{
		// A stored id must match exactly through checkSession. The other branch instead accepts
		// any id equal to the one generateId yields for this pair.
		if (queueIds.get(space + "." + queue) != null)
		{
			checkSession(space, queue, id);
		} else
		{
			// no session is stored for this queue (e.g. it timed out),
			// recreate it from scratch for the id issued by setupQueue()
			if (id == null || !MessageDigest.isEqual(id.getBytes("UTF-8"), generateId(space, queue).getBytes("UTF-8")))
			{
				LOG.trace("queue:'{}.{}' no stored ID, Incoming ID:{}", space, queue, id);
				throw new Exception("CFMessageCenter:Unrecognized session ID");
			}
			createQueue(space, queue, id);
		}

		LOG.trace("pullMessage(): Space:{}  Queue:{}", space, queue);
		synchronized (spaces)
		{
			// Spaces are created only here, by a first pull. postMessage to a space nobody has
			// pulled from therefore fails with "No Listener".
			if (!spaces.containsKey(space))
			{
				LOG.debug("Creating new space:{}", space);
				spaces.put(space, new CFMessageSpaceManager(space));
			}
		}
		// The wait runs outside the spaces lock, so one client blocked for up to the poll timeout
		// does not hold up others. A timeout returns null and leaves the count unchanged.
		CFMessage message = spaces.get(space).waitForMessage(queue);
		synchronized (this)
		{
			if (message != null)
			{
				pendingMessageCount--;
			}
		}
		return message;
	}



	public void postMessage(String space, String queue, CFMessage message)
		throws Exception
	{
		LOG.trace("Posting message for '{}.{}' - {}", space, queue, message);
		if (!spaces.containsKey(space)) throw new Exception("No Listener in the space " + space);
		spaces.get(space).postmessage(queue, message);
		synchronized (this)
		{
			pendingMessageCount++;
		}
	}



	public void closeQueue(String space, String queue, String id)
		throws Exception
	{
		checkSession(space, queue, id);
		synchronized (spaces)
		{
			if (spaces.containsKey(space))
			{
				// attempt to unjam client if needed
				postMessage(space, queue, CFEmptyMessage.getInstance());
				// The empty message posted just before this raised pendingMessageCount.
				// Subtracting the removed queue's size undoes it together with any other unpulled
				// messages; two waiting messages plus the empty one lower the count by three.
				Queue<CFMessage> messages = spaces.get(space).removeQueue(queue);
				sessionRemoved(space, queue);
				synchronized(this)
				{
					pendingMessageCount -= messages.size();
				}
				LOG.debug("Removed Space:{}   Queue:{}", space, queue);
			}
		}
	}



	public String[] getClients(String space)
	{
		synchronized (spaces)
		{
			if (spaces.containsKey(space))
			{
				return spaces.get(space).getClients();
			} else
			return new String[0];
		}
	}



	public String[] getSpaces()
	{
		synchronized(spaces)
		{
			return spaces.keySet().toArray(new String[0]);
		}
	}



	public int getPendingMessageCount()
	{
		return pendingMessageCount;
	}

	private Vector<SessionEventListener> sessionEventListeners = new Vector<SessionEventListener>();



	public void registerSessionEventListener(SessionEventListener listener)
	{
		sessionEventListeners.add(listener);
	}



	public void unregisterSessionEventListener(SessionEventListener listener)
	{
		sessionEventListeners.remove(listener);
	}



	public static long getClientQueueTimeout()
	{
		// The value -1 marks that the property has not been read yet. The first call parses it as
		// an int, using 60000 ms when it is unset and, after logging, when it does not parse.
		if (clientQueueTimeout == -1)
		{
			try
			{
				clientQueueTimeout = Integer.parseInt(System.getProperty(PROP_MC_CLIENT_QUEUE_TIMEOUT, "" + (60 * 1000)));
			} catch (Exception e)
			{
				LOG.error("Exception while reading property {}", PROP_MC_CLIENT_QUEUE_TIMEOUT, e);
				clientQueueTimeout = 60 * 1000;
			}
		}
		return clientQueueTimeout;
	}



	public static long getPollTimeout()
	{
		return (getClientQueueTimeout() / 2);
	}
	
	/**
	 * Overrides the client queue timeout.
	 */
	public static void setClientQueueTimeout(long v)
	{
		// Space managers read the timeout only when they are constructed, so a new value applies
		// to spaces created later. getPollTimeout picks it up at once.
		clientQueueTimeout = v;
	}

	/**
	 * Notified on its own thread when a queue id is stored and when closeQueue or a queue timeout
	 * drops it.
	 */
	public interface SessionEventListener
	{
		public void sessionAdded(String space, String queue);



		public void sessionRemoved(String space, String queue);
	}
}
