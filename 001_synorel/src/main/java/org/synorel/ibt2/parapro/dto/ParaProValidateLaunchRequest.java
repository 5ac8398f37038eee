package org.synorel.ibt2.parapro.dto;

import java.io.Serializable;

/**
 * The request that validates the launch of a ParaPro test (read from JSON).
 */
public class ParaProValidateLaunchRequest implements Serializable {

	private static final long serialVersionUID = 1L;
}
