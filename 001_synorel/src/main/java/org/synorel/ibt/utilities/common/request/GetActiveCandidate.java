package org.synorel.ibt.utilities.common.request;

/**
 * Carries no data beyond its class and whatever RequestBase holds.
 */
public class GetActiveCandidate extends RequestBase { 
	private static final long serialVersionUID = -8645420966426854928L;

	public GetActiveCandidate() {		
	}
}
