package org.synorel.ibt.external.services.ibis;

/**
 * The response codes of the composite admin data service.
 */
public class CompositeResponseCode {

	public static final String _Success = "Success";
	public static final String _InvalidParameter = "InvalidParameter";
	public static final String _ServerError = "ServerError";
}
