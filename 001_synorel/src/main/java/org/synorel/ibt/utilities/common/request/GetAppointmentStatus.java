package org.synorel.ibt.utilities.common.request;

/**
 * Holds nothing beyond RequestBase state; its class alone sets it apart.
 */
public class GetAppointmentStatus extends RequestBase {
	private static final long serialVersionUID = 4486368155868114718L;

	public GetAppointmentStatus() {
	}
}
