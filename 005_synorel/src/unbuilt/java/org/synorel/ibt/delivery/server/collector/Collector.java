/*
 * Receives delivery-client payloads and hands each one to a collector implementation chosen at run
 * time. The stream form of store deserializes a Payload through a class filter, then calls the
 * Payload form. That form stamps the sender address and calls storeImpl on a fresh instance from
 * getInstance. The implementation class name is static state guarded by the class lock, so
 * setImplementationClassName affects later getInstance calls. Both store methods turn failures
 * into an unsuccessful FlushResult with cause SERVER_SIDE_FAILURE rather than throwing.
 */
package org.synorel.ibt.delivery.server.collector;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.synorel.ibt.delivery.common.collector.CollectorException;
import org.synorel.ibt.delivery.common.collector.FlushResult;
import org.synorel.ibt.delivery.common.collector.Payload;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Thread safe interface to IBT Collector component.
 * 
 */
public abstract class Collector
{
	private static final Logger LOG = LoggerFactory.getLogger(Collector.class);
	/**
	 * Used until setImplementationClassName supplies another name.
	 */
	private static final String DEFAULT_IMPL_CLASSNAME = CollectorImpl.class.getName();

	/**
	 * Name of the implementation class, loaded via Class.forName.
	 */
	private static String _implClassname = DEFAULT_IMPL_CLASSNAME;

	/**
	 * Package-private, so only classes in this package can subclass Collector.
	 */
	Collector()
	{
		// default accessibility
	}

	/**
	 * Sets an 'override' implementation class.<br>
	 */
	static final synchronized void setImplementationClassName(final String implClassname)
	{
		if (implClassname == null)
		{
			throw new IllegalArgumentException("implClassname parameter must not be null.");
		}
		_implClassname = implClassname;
	}

	private static synchronized String getImplementationClassname()
	{
		return _implClassname;
	}

	/**
	 * Decides whether the stream may resolve a class given in JVM form. Leading '[' marks are
	 * stripped. A one-letter remainder is a primitive array and passes, and an 'L...;' remainder
	 * is unwrapped to its element class. The name then passes under org.synorel., java.util. or
	 * java.math., or directly in java.lang. with no further dot. Example: '[[Ljava.lang.String;'
	 * becomes 'java.lang.String' and passes, while 'java.lang.reflect.Proxy' fails on the dot
	 * after 'java.lang.'.
	 */
	private static boolean isAllowedPayloadClass(final String className)
	{
		String name = className;
		final boolean isArray = name.startsWith("[");
		while (name.startsWith("["))
		{
			name = name.substring(1);
		}
		if (isArray)
		{
			if (name.length() == 1)
			{
				return true; // primitive array component
			}
			if (name.startsWith("L") && name.endsWith(";"))
			{
				name = name.substring(1, name.length() - 1);
			}
		}
		return name.startsWith("org.synorel.") || name.startsWith("java.util.")
			|| name.startsWith("java.math.")
			|| (name.startsWith("java.lang.") && name.indexOf('.', "java.lang.".length()) < 0);
	}

	/**
	 * Builds a new instance on every call; nothing is cached between calls.
	 */
	static final synchronized Collector getInstance() throws CollectorException
	{
		return createInstance();
	}

	private static synchronized Collector createInstance() throws CollectorException
	{
		Collector inst = null;
		if (getImplementationClassname() == null)
		{
			throw new CollectorException(new IllegalStateException("Missing implementation class name."));
		}

		Class implClass = null;
		Constructor constructor = null;

		try
		{
			implClass = Class.forName(getImplementationClassname());
		}
		catch (ClassNotFoundException e)
		{
			throw new CollectorException(e);
		}

		try
		{
			// getConstructor finds only a public no-argument constructor; without one this throws
			// NoSuchMethodException.
			constructor = implClass.getConstructor();
		}
		catch (NoSuchMethodException e)
		{
			throw new CollectorException(e);
		}

		try
		{
			// If the named class is not a Collector, the cast throws ClassCastException, which is
			// not wrapped here but is caught by store.
			inst = (Collector) constructor.newInstance();
		}
		catch (InstantiationException e)
		{
			throw new CollectorException(e);
		}
		catch (IllegalAccessException e)
		{
			throw new CollectorException(e);
		}
		catch (IllegalArgumentException e)
		{
			throw new CollectorException(e);
		}
		catch (InvocationTargetException e)
		{
			throw new CollectorException(e);
		}

		return inst;
	}

	/**
	 * Processes data sent by the Delivery Client component.
	 * 
	 * @param inputStream
	 *            the binary data representing a Payload object (Java serialized).
	 * @return The current implementation method never throws an exception - any exception throw by
	 *         the implementation class will be caught.
	 */
	public static final FlushResult store(final InputStream inputStream, final String receivedFromIP)
	{
		FlushResult contract = null;

		if (inputStream == null)
		{
			LOG.error("Null Payload inputStream in Store.");
			return FlushResult.create(false, 0L, FlushResult.ClogCause.SERVER_SIDE_FAILURE);
		}

		Payload payload = null;
		try
		{
			ObjectInputStream ois = null;
			try
			{
				// resolveClass is consulted for each class descriptor in the stream, so a
				// disallowed class ends the read with InvalidClassException before that class is
				// loaded.
				ois = new ObjectInputStream(inputStream)
				{
					@Override
					protected Class<?> resolveClass(final ObjectStreamClass desc) throws IOException, ClassNotFoundException
					{
						if (!isAllowedPayloadClass(desc.getName()))
						{
							throw new InvalidClassException(desc.getName(), "Class not allowed in Payload stream.");
						}
						return super.resolveClass(desc);
					}
				};
				// A root object that is not a Payload fails this cast; that error and every read
				// error fall through to the Throwable catch below.
				payload = (Payload) ois.readObject();
			}
			finally
			{
				if (ois != null)
				{
					// Closing the ObjectInputStream also closes the caller's inputStream.
					ois.close();
				}
			}

			if (payload == null)
			{
				LOG.error("Null Payload in Store.");
				return FlushResult.create(false, 0L, FlushResult.ClogCause.SERVER_SIDE_FAILURE);
			}

			contract = store(payload, receivedFromIP);
		}
		catch (Throwable t)
		{
			LOG.error("Error in Store.", t);
			contract = FlushResult.create(false, 0L, FlushResult.ClogCause.SERVER_SIDE_FAILURE);
		}

		return contract;
	}

	/**
	 * Processes data sent by the Delivery Client component.
	 * 
	 * @param payload
	 *            an object containing binary data
	 * @return The current implementation method never throws an exception - any exception throw by
	 *         the implementation class will be caught.
	 */

	public static final FlushResult store(final Payload payload, final String receivedFromIP)
	{
		FlushResult contract = null;

		try
		{
			// A null payload throws NullPointerException here, which the catch turns into a
			// SERVER_SIDE_FAILURE result.
			payload.setReceivedFromIP(receivedFromIP);

			contract = getInstance().storeImpl(payload);
		}
		catch (Throwable t)
		{
			LOG.error("Error in Store.", t);
			contract = FlushResult.create(false, 0L, FlushResult.ClogCause.SERVER_SIDE_FAILURE);
		}

		return contract;
	}

	abstract FlushResult storeImpl(final Payload payload);

}
