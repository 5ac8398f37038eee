package org.synorel.ibt.utilities.common.request;

/**
 * A request with no fields; only its class and RequestBase state identify it.
 */
public class GetAllLoadedPackages extends RequestBase {
	private static final long serialVersionUID = -4522720183437442486L;

	public GetAllLoadedPackages() {
	}
}
