package org.synorel.ibt.registration;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Properties of a registration beyond its registration data, e.g. the client start-up
 * parameters ibt.client.startupparams.
 */
public class RegMiscProperties implements Serializable {

	private static final long serialVersionUID = 1L;
	private final Map<String, String> miscProperties = new HashMap<String, String>();

	/**
	 * Adds a property.
	 *
	 * @param replace whether a value already set is replaced
	 */
	public void addMiscProperties(String key, String value, boolean replace) {
		if (replace || !miscProperties.containsKey(key)) {
			miscProperties.put(key, value);
		}
	}

	public String getMiscProperties(String key) {
		return miscProperties.get(key);
	}

	public Map<String, String> getAllMiscProperties() {
		return miscProperties;
	}
}
