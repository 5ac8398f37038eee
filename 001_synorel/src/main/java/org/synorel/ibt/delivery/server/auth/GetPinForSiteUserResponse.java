package org.synorel.ibt.delivery.server.auth;

import java.io.Serializable;

/**
 * The answer to a request for the authorization pin of a site user, as sent back by the local server.
 */
public class GetPinForSiteUserResponse implements Serializable {
	private static final long serialVersionUID = 27160523220193L;
}
