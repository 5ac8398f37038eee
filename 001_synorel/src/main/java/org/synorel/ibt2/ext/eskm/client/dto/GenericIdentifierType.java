package org.synorel.ibt2.ext.eskm.client.dto;

import java.io.Serializable;

/**
 * Part of the request of the eSKM essay combined score service (a QTI result report).
 */
public class GenericIdentifierType implements Serializable {

	private static final long serialVersionUID = 1L;
	private TypeLabelType typeLabel;
	private String identifierString;

	public TypeLabelType getTypeLabel() {
		return typeLabel;
	}

	public void setTypeLabel(TypeLabelType typeLabel) {
		this.typeLabel = typeLabel;
	}

	public String getIdentifierString() {
		return identifierString;
	}

	public void setIdentifierString(String identifierString) {
		this.identifierString = identifierString;
	}
}
