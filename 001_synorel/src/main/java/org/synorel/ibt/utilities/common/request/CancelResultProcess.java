/*
 * Holds no fields of its own; only its class and RequestBase state set it apart.
 */
package org.synorel.ibt.utilities.common.request;

public class CancelResultProcess extends RequestBase {
	private static final long serialVersionUID = -6389490046290404843L;

	public CancelResultProcess() {
	}
}
