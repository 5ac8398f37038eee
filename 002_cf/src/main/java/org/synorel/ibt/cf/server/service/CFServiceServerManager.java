/*
 * Maps service names to server implementation class names and builds a new server object for each
 * createServer call. The name map is loaded lazily from a Properties object stored under
 * "ibt.server.properties" in the system properties, or else from a classpath resource. Two
 * built-in mappings are set first, then every key prefixed "ibt.cf.service." is added without its
 * prefix. Loaded Class objects are cached by service name, and the register, unregister and reset
 * calls clear the matching cache entries so the next lookup resolves again.
 */
package org.synorel.ibt.cf.server.service;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import org.synorel.ibt.cf.common.CFObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * iBT CF to help manage service implementation servers.
 * 
 */
public class CFServiceServerManager extends CFObject {

	private static Logger logger = LoggerFactory
			.getLogger(CFServiceServerManager.class);

	/**
	 * Stays null until the first lookup or registration, and resetServiceMap sets it back to null
	 * so the next use reloads it from the source.
	 */
	private static Properties serviceProperties;

	/**
	 * Holds Class objects rather than strings, so it is read with get and not getProperty, which
	 * would return null for a non-String value.
	 */
	private static Properties serviceClassCache = new Properties();

	/**
	 * Returns null for an unknown name, and createServer turns that null into an exception.
	 */
	private static String getServiceClassName(String service) throws IOException {

		if (serviceProperties == null) {
			serviceProperties = loadServiceProperties();
		}

		return serviceProperties.getProperty(service);
	}

	private static Properties loadServiceProperties() throws IOException {
		// A Properties object stored as a system property value takes precedence, and the resource
		// file is read only when that object is absent.
		Properties sourceProps = (Properties) System.getProperties().get(
				"ibt.server.properties");
		if (sourceProps == null) {
			sourceProps = new Properties();
			sourceProps.load(CFServiceServerManager.class.getClassLoader()
					.getResourceAsStream(
							"org/synorel/ibt/cf/server/service/cfservice.properties"));
		}
		// The built-in entries are written first, so a source key
		// "ibt.cf.service.MessagePullService" overrides them; for example, key
		// "ibt.cf.service.Echo" with a class name as its value maps "Echo" to that class.
		Properties serviceProperties = new Properties();
		// hard code service mapping
		serviceProperties.setProperty("MessagePullService",
				CFMessagePullServiceServer.class.getName());
		serviceProperties.setProperty("MessagePostService",
				CFMessagePostServiceServer.class.getName());

		Enumeration keys = sourceProps.keys();
		while (keys.hasMoreElements()) {
			// Assumes every key in the source is a String; flag keys such as
			// "ibt.cf.service.trackServiceStats" share the prefix and are added to the map as
			// well.
			String key = (String) keys.nextElement();
			if (key.startsWith("ibt.cf.service.")) {
				serviceProperties.setProperty(
						key.substring("ibt.cf.service.".length()),
						sourceProps.getProperty(key));
			}
		}
		return serviceProperties;
	}

	/**
	 * Every failure, including an unknown service, reaches the catch below and is rethrown as a
	 * RuntimeException carrying the service name and the cause message.
	 */
	public static CFServiceServerBase createServer(String service) {
		try {
			Class serverClass = (Class) serviceClassCache.get(service);
			if (serverClass == null) {
				String className = getServiceClassName(service);
				logger.trace("Using class:{} to service:{}", className, service);
				// The trace line runs before this check, so a missing mapping is logged with a
				// null class name.
				if (className == null) {
					logger.error("Cannot find service class for service {}",
							service);
					throw new RuntimeException(
							"Cannot find service class for service " + service);
				}
				serverClass = CFServiceServerManager.class.getClassLoader()
						.loadClass(className);
				// Only a successfully loaded class is cached, so a lookup that fails is tried
				// again on the next call.
				serviceClassCache.put(service, serverClass);
			}
			// Needs an accessible no-argument constructor, and the class must extend
			// CFServiceServerBase or the cast fails; either error is wrapped by the catch below.
			return (CFServiceServerBase) serverClass.newInstance();
		} catch (Exception e) {
			logger.error("Failed to create server for service {}", service, e);
			throw new RuntimeException("Failed to create server for service "
					+ service + ":" + e.getMessage());
		}
	}

	/**
	 * Loads the map first so that a later lazy load cannot replace the registration, then drops
	 * any cached class so the new class name is used.
	 */
	public static void registerService(String service, String fullClassName)
			throws IOException {
		if (serviceProperties == null) {
			serviceProperties = loadServiceProperties();
		}
		serviceProperties.put(service, fullClassName);
		serviceClassCache.remove(service);
	}

	/**
	 * If the map was never loaded, nothing is removed.
	 */
	public static void unregisterService(String service) throws IOException {
		if (serviceProperties != null) {
			serviceProperties.remove(service);
			serviceClassCache.remove(service);
		}
	}

	/**
	 * Registrations made since the last load are lost, because the next lookup rebuilds the map
	 * from the source.
	 */
	public static void resetServiceMap() {
		serviceProperties = null;
		serviceClassCache = new Properties();
	}

	/**
	 * Reads only the system-property Properties and not the resource file; the flag is true only
	 * when the value equals "true", ignoring case.
	 */
	public static boolean isTrackingServiceStats() {
		Properties sourceProps = (Properties) System.getProperties().get(
				"ibt.server.properties");
		if (sourceProps != null) {
			if (sourceProps.getProperty("ibt.cf.service.trackServiceStats",
					"false").equalsIgnoreCase("true")) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Uses the same rule as isTrackingServiceStats for the per-method key.
	 */
	public static boolean isTrackingServiceMethodStats() {
		Properties sourceProps = (Properties) System.getProperties().get(
				"ibt.server.properties");
		if (sourceProps != null) {
			if (sourceProps.getProperty("ibt.cf.service.trackServiceMethodStats",
					"false").equalsIgnoreCase("true")) {
				return true;
			}
		}
		return false;
	}

	public static Hashtable getServiceStats() {
		return CFServiceServerBase.getServiceStatsTable();
	}
	public static Hashtable getMethodStats() {
		return CFServiceServerBase.getMethodStatsTable();
	}
}
