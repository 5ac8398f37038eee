package org.synorel.ibt.delivery.server.utility;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Properties view that delegates every call to the server properties stored in the system property
 * "ibt.server.properties" and logs the first lookup of each property through {@link #get(Object)}.
 */
public class tmpProperties extends Properties {

	private static final long serialVersionUID = 1L;

	/* logger */
	private static final Logger Log = LoggerFactory.getLogger(ServerProperties.class);

	/** Properties that have already been looked up and logged */
	private static Properties propMap = new Properties();

	/**
	 * Looks up the property; the first lookup of each property is logged.
	 * 
	 * @param name
	 * @return {@link Object}
	 */
	@Override
	public synchronized Object get(Object name) {
		// The backing Properties is read from the system properties on every call, so a
		// replacement stored under "ibt.server.properties" takes effect at once; if nothing is
		// stored there, the next line throws a NullPointerException.
		Properties p = null;
		p = (Properties) (System.getProperties()).get("ibt.server.properties");
		Object o = p.get(name);
		//property has already been tracked
		if (propMap.containsKey(name)){
			return o;
		}
		// Properties cannot hold a null value, so a missing property is recorded as an empty
		// string to mark it as already tracked.
		propMap.put(name, (null == o) ? "" : o);
		Log.info("Thread: name-->{}, id: {}" ,Thread.currentThread().getName(), Thread.currentThread().getId());
		// A null value is passed through as null rather than calling toString on it.
		Log.info("xmlgen-property-tracking name= {}, value= {}", new Object[] { name, (null == o)?o:o.toString() });
		return o;
	}
	
	/**
	 * Puts the property into the server properties.
	 * @param key  {@link Object} - key of the property
	 * @param value {@link Object} - value of the property
	 * @return {@link Object} the object replaced in the map
	 */
	@Override
    public synchronized Object put (Object key, Object value) {
		// Writes go straight to the shared server properties, not to this object or to propMap, so
		// a value changed here is not logged again by get.
		Properties p = null;
		p = (Properties) (System.getProperties()).get("ibt.server.properties");
		return p.put(key, value);
    }
	
	/**
	 * Return the value for the specified property.
	 * @param key {@link String} - property
	 * @return {@link String} - value for the provided property
	 */
	@Override
	public synchronized String getProperty(String key) {
		Properties p = null;
		// Unlike get, this path does no tracking or logging.
		p = (Properties) (System.getProperties().get("ibt.server.properties"));
		return p.getProperty(key);
	}
	
	/**
	 * Return the value for the specified property.
	 * @param key {@link String} - property
	 * @param defaultValue {@link String} - default value
	 * @return {@link String} - value for the provided property or default value if the property does not exist in the map
	 */
	@Override
	public synchronized String getProperty(String key, String defaultValue) {
		Properties p = null;
		p = (Properties) (System.getProperties().get("ibt.server.properties"));
		return p.getProperty(key, defaultValue);
	}

	/**
	 * Remove the given property.
	 * @param key {@link Object} - property
	 * @return {@link Object} the object removed from the map.
	 */
	@Override
	public synchronized Object remove(Object key) {
		Properties p = null;
		p = (Properties) (System.getProperties().get("ibt.server.properties"));
		return p.remove(key);
	}

	/**
	 * @param writer {@link Writer} 
	 * @param comments {@link String} 
	 * @throws IOException
	 */
	@Override
	public synchronized void store(Writer writer, String comments) throws IOException {
		Properties p = null;
		p = (Properties) (System.getProperties().get("ibt.server.properties"));
		p.store(writer, comments);
	}
	
	/**
	 * @param os {@link OutputStream} 
	 * @param comments {@link String} 
	 * @throws IOException
	 */
	@Override
	public synchronized void store(OutputStream os, String comments) throws IOException {
		Properties p = null;
		p = (Properties) (System.getProperties().get("ibt.server.properties"));
		p.store(os, comments);
	}
	
	/**
	 * Return the value for the specified property.
	 * @param key {@link Object} - property
	 * @param defaultValue {@link Object} - default value
	 * @return {@link Object} - value for the provided property or default value if the property does not exist in the map
	 */
	@Override
	public synchronized Object getOrDefault(Object key, Object defaultValue) {
		// Bypasses tracking in the same way as getProperty.
		Properties p = null;
		p = (Properties) (System.getProperties().get("ibt.server.properties"));
		return p.getOrDefault(key, defaultValue);
	}

}
