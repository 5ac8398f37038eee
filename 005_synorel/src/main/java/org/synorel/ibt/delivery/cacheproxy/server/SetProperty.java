package org.synorel.ibt.delivery.cacheproxy.server;

import java.io.Serializable;

/**
 * Remote operation that sets a property of a cache proxy.
 */
public class SetProperty implements Serializable {

	private static final long serialVersionUID = 1L;

	private String propertyName;

	private String propertyValue;

	public SetProperty(String propertyName, String propertyValue) {
		this.propertyName = propertyName;
		this.propertyValue = propertyValue;
	}

	public String getPropertyName() {
		return propertyName;
	}

	public String getPropertyValue() {
		return propertyValue;
	}

	/**
	 * Multi-line form used when the operation is logged.
	 */
	public String toString(){
		StringBuffer sb = new StringBuffer("SetProperty");
		sb.append("\n\t");
		sb.append("propertyName").append(" = ").append(propertyName).append("\n\t");
		sb.append("propertyValue").append(" = ").append(propertyValue).append("\n");
		return sb.toString();
	}
}
