/*
 * Accepts an upload, deserializes its bytes into a Payload and hands that to Collector.store.
 * processCompleted must run before getResult: it keeps the Payload in a field that getResult
 * reads, together with the remote address from ThreadContext.
 */
package org.synorel.ibt.delivery.server.collector;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

import org.synorel.ibt.cf.common.service.upload.CFDataUploadException;
import org.synorel.ibt.cf.server.service.upload.CFDataUploadServer;
import org.synorel.ibt.delivery.common.collector.CollectorService;
import org.synorel.ibt.delivery.common.collector.FlushResult;
import org.synorel.ibt.delivery.common.collector.Payload;
import org.synorel.util.lang.ThreadContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CollectorServiceServer extends CFDataUploadServer implements CollectorService
{
	private static final Logger logger = LoggerFactory.getLogger(CollectorServiceServer.class);

	public CollectorServiceServer()
	{
		this.setBufferingData(true);
	}

	private Payload payload;
	
	/*
	 * Process uploaded data - here we convert the byte array to a java Object as a payload
	 */
	protected void processCompleted(byte[] wholeBytes) throws CFDataUploadException
	{
		try
		{
			ByteArrayInputStream bais = new ByteArrayInputStream(wholeBytes);
			ObjectInputStream oos = new ObjectInputStream(bais)
			{
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
				{
					// The regex unwraps array names: '[Ljava.util.List;' becomes 'java.util.List',
					// and a primitive array such as '[I' becomes empty, which passes the length
					// check. Non-array names are unchanged and must lie under org.synorel.,
					// java.util. or java.math., or directly in java.lang.
					String name = desc.getName().replaceFirst("^\\[+(L(.*);|.$)", "$2");
					if (name.length() > 0 && !name.startsWith("org.synorel.") && !name.startsWith("java.util.")
						&& !name.startsWith("java.math.") && !name.matches("java\\.lang\\.[^.]+"))
					{
						throw new InvalidClassException(desc.getName(), "Unexpected class in payload data");
					}
					return super.resolveClass(desc);
				}
			};
			logger.debug("Data upload whole bytes length: {}", wholeBytes.length);
			
			payload = (Payload) oos.readObject();
			logger.debug("Data upload payload: {}", payload);
		}
		catch (Exception ex)
		{
			logger.error("Failed to get payload object from uploaded data");
			// A failed read leaves the payload field as it was.
			throw new CFDataUploadException("Failed to read object:" + ex, ex);
		}
	}

	public FlushResult getResult()
	{
		// If payload is null, Collector.store catches the resulting NullPointerException and
		// returns a SERVER_SIDE_FAILURE result.
		String ip = (String) ThreadContext.get("CFReqRemoteAddr");

		// delegate to existing store method in collector which does the work
		return Collector.store(payload, ip);
	}

}
