package org.synorel.ibt2.common.rs.dto;

import java.io.Serializable;

/**
 * The request of a local server for the PIN of a site user.
 */
public class GetPinForSiteUserRequest implements Serializable {

	private static final long serialVersionUID = 1L;
}
