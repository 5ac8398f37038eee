package org.synorel.ibt.cf.client;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Monitors the traffic of all CF client sessions and logs the serialized request
 * and response sizes. This class is a singleton. Call startMonitor() and stopMonitor()
 * to start and stop this monitor. 
 *     
 */
public class CFTrafficMonitor implements CFRequestListener
{
	private static Logger logger = LoggerFactory.getLogger(CFTrafficMonitor.class);

	/**
	 * A static set shared by all sessions and not synchronized; it is never cleared, so
	 * stopMonitor does not reset it.
	 */
	private static HashSet<Integer>  knownSessions = new HashSet<Integer>();
	
	private CFTrafficMonitor()
	{}
	
	private static CFTrafficMonitor instance;
	
	public static void startMonitor()
	{
		// Not synchronized; concurrent calls could register two instances.
		if( instance == null )
		{
			instance = new CFTrafficMonitor();
			CFClientSessionFactory.addGlobalRequestListener(instance);
		}
	}
	
	public static void stopMonitor()
	{
		if( instance != null )
		{
		CFClientSessionFactory.removeGlobalRequestListener(instance);
		instance = null;
		}
	}
	
	@Override
	public void notifyRequest(CFClientSession session, Serializable request)
	{
		
	}

	@Override
	public void notifyResponse(
			CFClientSession session, Serializable request, Serializable response)
	{
		
		// Keyed by session number, so a session with number 0 shares one entry with any other.
		int sessionId = session.getSessionNo();
		if( !knownSessions.contains(sessionId) )
		{
			// Assumes every session passed in is a CFClientSessionBase; other types throw
			// ClassCastException.
			String url = ((CFClientSessionBase)session).getUrl();
			logger.debug( "New session #:{}  URL:{}  Stateful:{}", new Object[]{sessionId, url, session.isStateful()});
			knownSessions.add(sessionId);
		}
		
		int upbound = byteSize(request);
		int downbound = byteSize(response);
		
		logger.debug("Session #:{}  Up:{}  Down:{}", new Object[]{sessionId, upbound, downbound});
	}
	
    /**
     * Measures the Java serialization size, including the stream header, which is not necessarily
     * what went over the wire. Null gives 0 and serialization failure gives -1.
     */
    private static int byteSize( Serializable object )
    {
        if( object == null )
        {
            return 0;
        }
        try
        {
            // buffer to serialize the object into
            ByteArrayOutputStream bos = new ByteArrayOutputStream();       

            // pass an outputstream to an object serializer
            ObjectOutputStream oos = new ObjectOutputStream (bos);
            oos.writeObject(object);
            // Closed before reading the buffer so all block data is flushed into bos.
            oos.close();
            bos.close();

            return bos.toByteArray().length;
        }
        catch( IOException e)
        {
            return -1;
        } 
    	
    }

}
