package org.synorel.ibt2.cloud.services.rds.domain;

import java.io.Serializable;

/**
 * A cache proxy registered in the cloud database.
 */
public class CchePrxy implements Serializable {

	private static final long serialVersionUID = 1L;
}
