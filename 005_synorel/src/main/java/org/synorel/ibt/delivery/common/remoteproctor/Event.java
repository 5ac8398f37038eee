package org.synorel.ibt.delivery.common.remoteproctor;

import java.io.Serializable;

/**
 * The event part of a remote proctoring webhook call; mapped from JSON by its fields.
 */
public class Event implements Serializable {

	private static final long serialVersionUID = 1L;

	private String type;

	public String getType() {
		return type;
	}
}
