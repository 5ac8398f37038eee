package org.synorel.ibt.delivery.server.auth;

import java.io.Serializable;

/**
 * The answer of the launch token validation service (read from its JSON).
 */
public class ValidateAuthTokenResponse implements Serializable {
	private static final long serialVersionUID = 22325122000067L;
}
