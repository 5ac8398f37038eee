package org.synorel.ibt.utilities.common.request;

/**
 * A request with no fields; only its class and RequestBase state identify it.
 */
public class GetCountryData extends RequestBase {
	private static final long serialVersionUID = -8963252758084900021L;

	public GetCountryData() {
	}
}
