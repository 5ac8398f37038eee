package org.synorel.ibt2.common.rs.dto;

import java.io.Serializable;

/**
 * The request body of the cloud REST call that launches a Prometric cache proxy (read from JSON).
 */
public class PrometricAuthRequest implements Serializable {

	private static final long serialVersionUID = 1L;
}
