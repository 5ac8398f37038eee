package org.synorel.ibt2.common.rs.dto;

import java.io.Serializable;

/**
 * The request body of the REST call for client properties: the keys asked for (read from JSON).
 */
public class ClientPropertyKeysRestRequest implements Serializable {

	private static final long serialVersionUID = 1L;
}
