package org.synorel.ibt2.parapro.dto;

import java.io.Serializable;

/**
 * The answer to a ParaPro launch validation (written as JSON).
 */
public class ParaProValidateLaunchResponse implements Serializable {

	private static final long serialVersionUID = 1L;
}
