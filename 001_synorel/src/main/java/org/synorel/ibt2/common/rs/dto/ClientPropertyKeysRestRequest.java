package org.synorel.ibt2.common.rs.dto;

import java.io.Serializable;
import java.util.List;

/**
 * The request body of the REST call for client properties: the keys asked for (read from JSON).
 */
public class ClientPropertyKeysRestRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<String> propertyKeys;

	public List<String> getPropertyKeys() {
		return propertyKeys;
	}

	public void setPropertyKeys(List<String> propertyKeys) {
		this.propertyKeys = propertyKeys;
	}
}
