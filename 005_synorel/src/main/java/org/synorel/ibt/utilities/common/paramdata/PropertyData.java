package org.synorel.ibt.utilities.common.paramdata;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A server property as the property pages list it: its display name, its name and the values it
 * may take.
 */
public class PropertyData implements Serializable {

	private static final long serialVersionUID = 1L;
	private String propertyDisplayName;
	private String propertyName;
	private final List<String> values = new ArrayList<String>();

	public String getPropertyDisplayName() {
		return propertyDisplayName;
	}

	public void setPropertyDisplayName(String propertyDisplayName) {
		this.propertyDisplayName = propertyDisplayName;
	}

	public String getPropertyName() {
		return propertyName;
	}

	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
	}

	public List<String> getValues() {
		return values;
	}

	public void addValues(String value) {
		values.add(value);
	}
}
