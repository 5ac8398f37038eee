package org.synorel.ibt.utilities.common.request;

/**
 * Has no fields of its own; it is distinguished solely by its class.
 */
public class GetAllResultProcessStatus extends RequestBase {
	private static final long serialVersionUID = -6546039714879260110L;

	public GetAllResultProcessStatus() {
	}
}
