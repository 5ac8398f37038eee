package org.synorel.ibt2.ext.eskm.client.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Part of the request of the eSKM essay combined score service (a QTI result report).
 */
public class ContextType implements Serializable {

	private static final long serialVersionUID = 1L;
	private List<GenericIdentifierType> genericIdentifier;

	public List<GenericIdentifierType> getGenericIdentifier() {
		if (genericIdentifier == null) {
			genericIdentifier = new ArrayList<>();
		}
		return genericIdentifier;
	}

	public void setGenericIdentifier(List<GenericIdentifierType> genericIdentifier) {
		this.genericIdentifier = genericIdentifier;
	}
}
