/*
 * Base class for service servers invoked by method name. makeRequest takes the runtime classes of
 * the arguments and finds a public method of the concrete subclass whose parameters accept them,
 * then invokes it reflectively. Lookup and access failures become RuntimeExceptions, while the
 * service's own exceptions are rethrown unwrapped. Each call's elapsed milliseconds can feed
 * moving averages per service and per service method, held in static tables shared by every
 * server.
 */
package org.synorel.ibt.cf.server.service;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;

import org.synorel.ibt.cf.common.CFObject;
import org.synorel.ibt.cf.server.CFRequestManager;
import org.synorel.util.statistics.MovingAverageDoubleStatistic;
import org.synorel.util.str.StringHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CFServiceServerBase extends CFObject
{
	private static Logger LOG = LoggerFactory.getLogger(CFServiceServerBase.class);
	private static Hashtable<String, MovingAverageDoubleStatistic> serviceStatsTable =
			new Hashtable<String, MovingAverageDoubleStatistic>();
	private static Hashtable<String, MovingAverageDoubleStatistic> methodStatsTable =
			new Hashtable<String, MovingAverageDoubleStatistic>();

	private static boolean trackingServiceStats;
	/**
	 * These flags are static, so every new server overwrites both from CFServiceServerManager and
	 * the latest construction decides tracking for all servers.
	 */
	private static boolean trackingServiceMethodStats;

	private static MovingAverageDoubleStatistic getServiceStatObj(String serviceName)
	{
		MovingAverageDoubleStatistic d = serviceStatsTable.get(serviceName);
		if (d == null)
		{
			d = new MovingAverageDoubleStatistic(CFRequestManager.getStatsMovingAverageWindowLegth());
			serviceStatsTable.put(serviceName, d);
		}

		return d;
	}
	private static MovingAverageDoubleStatistic getMethodStatObj(String serviceName, String methodName)
	{
		// Keys join service and method with a dot, for example "Orders.find". A missing entry is
		// created with the window length from CFRequestManager.
		MovingAverageDoubleStatistic d = methodStatsTable.get(serviceName + "." + methodName);
		if (d == null)
		{
			d = new MovingAverageDoubleStatistic(CFRequestManager.getStatsMovingAverageWindowLegth());
			methodStatsTable.put(serviceName + "." + methodName, d);
		}

		return d;
	}




	public CFServiceServerBase()
	{
		trackingServiceStats = CFServiceServerManager.isTrackingServiceStats();
		trackingServiceMethodStats = CFServiceServerManager.isTrackingServiceMethodStats();
	}

	public Object makeRequest(String serviceName, String methodName, Object[] args)
		throws Exception
	{
		long startTime = System.currentTimeMillis();
		try
		{
			// An empty type array stands for null args, so findMethod always receives a non-null
			// array and only zero-parameter methods match.
			Class[] argTypes = new Class[0];
			if (args != null)
			{
				argTypes = new Class[args.length];
				for (int i = 0; i < args.length; i++)
				{
					// Each argument must be non-null, since its runtime class is what the lookup
					// matches against.
					argTypes[i] = args[i].getClass();
				}
			}
			LOG.trace("Service:{} Method:{} Arg types:{}", serviceName, methodName, StringHelper.toString(argTypes));

			Method m = findMethod(this.getClass(), methodName, argTypes);
			return m.invoke(this, args);
		} catch (NoSuchMethodException nsme)
		{
			LOG.error("Exception making request", nsme);

			throw new RuntimeException("Cannot find method:service=" + serviceName + ", method=" + methodName, nsme);
		} catch (SecurityException se)
		{
			LOG.error("Exception making request", se);

			throw new RuntimeException("Exception calling method:service=" + serviceName + ", method=" + methodName, se);
		} catch (IllegalAccessException iae)
		{
			LOG.error("Exception making request", iae);

			throw new RuntimeException("Exception calling method:service=" + serviceName + ", method=" + methodName, iae);
		} catch (IllegalArgumentException iae)
		{
			LOG.error("Exception making request", iae);

			throw new RuntimeException("Exception calling method:service=" + serviceName + ", method=" + methodName, iae);
		} catch (InvocationTargetException ite)
		{
			LOG.error("Application Exception making request", ite.getCause());

			if (ite.getCause() instanceof Exception)
			{
				// Exceptions thrown by the service method leave this call as themselves. An Error
				// cause is wrapped in a RuntimeException instead.
				throw (Exception)ite.getCause();
			}
			throw new RuntimeException("Exception calling method:service=" + serviceName + ", method=" + methodName, ite);
		} finally
		{
			// Runs on success and on every failure, so calls that were not found or that failed
			// are timed too.
			long endTime = System.currentTimeMillis();
			long elapsedTime = endTime - startTime;
			if (trackingServiceStats)
			{
				getServiceStatObj(serviceName).addEntry(elapsedTime);
			}
			if (trackingServiceMethodStats)
			{
				getMethodStatObj(serviceName, methodName).addEntry(elapsedTime);
			}
		}

	}


	private static Method findMethod(Class cls, String methodName, Class[] args)
		throws NoSuchMethodException
	{
		Method[] methods = cls.getMethods();
		for (Method method : methods)
		{
			String name = method.getName();
			if (name.equals(methodName))
			{
				Class[] parms = method.getParameterTypes();
				// A match needs the same name, the same parameter count and each parameter
				// assignable from its argument's class. The first match in getMethods order wins,
				// and that order is unspecified among overloads. A primitive parameter never
				// accepts a boxed argument, since int.class is not assignable from Integer.
				if (args == null && parms.length == 0 || parms.length == args.length)
				{
					boolean parms_match = true;
					for (int i = 0; i < parms.length; i++)
					{
						if (!parms[i].isAssignableFrom(args[i]))
						{
							parms_match = false;
						}
					}
					if (parms_match)
					{
						return method;
					}
				}
			}
		}
		// if we got here, we couldn't find the method we want to use
		String method_name = cls.getName() + "." + methodName + "(";
		// Builds a signature from the argument class names. For a class Svc in no package, "get"
		// with String and Integer arguments gives "Svc.get(java.lang.String,java.lang.Integer)".
		for (int i = 0; i < args.length; i++)
		{
			if (i > 0)
			{
				method_name += ",";
			}
			method_name += args[i].getName();
		}
		method_name += ")";

		throw new NoSuchMethodException("NoSuchMethodException:method " + method_name);
	}

	/**
	 * Both getters return the live static tables that makeRequest keeps updating.
	 */
	protected static Hashtable<String, MovingAverageDoubleStatistic> getMethodStatsTable()
	{
		return methodStatsTable;
	}

	protected static Hashtable<String, MovingAverageDoubleStatistic> getServiceStatsTable()
	{
		return serviceStatsTable;
	}

	/**
	 * Calls on the server to make sure it is in a good state.
	 */
	public void noop() throws IOException
	{
		// nothing
	}

	public void close() throws Exception
	{
		// default implementation does nothing
	}
}
