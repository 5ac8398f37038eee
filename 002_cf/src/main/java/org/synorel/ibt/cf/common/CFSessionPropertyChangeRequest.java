/*
 * Serializable CFObject holding a Properties snapshot; the constructor clones the argument, so
 * later puts on the caller's object are not seen here.
 */
package org.synorel.ibt.cf.common;

import java.io.Serializable;
import java.util.Properties;

public class CFSessionPropertyChangeRequest extends CFObject implements
		Serializable {

	private Properties properties;

	public CFSessionPropertyChangeRequest(Properties properties) {
		this.properties = (Properties) properties.clone();
	}

	public Properties getProperties() {
		return properties;
	}
}
