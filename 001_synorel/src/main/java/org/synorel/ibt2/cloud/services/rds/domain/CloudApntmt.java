package org.synorel.ibt2.cloud.services.rds.domain;

import java.io.Serializable;

/**
 * An appointment row of the cloud database.
 */
public class CloudApntmt implements Serializable {

	private static final long serialVersionUID = 1L;
}
