package org.synorel.ibt2.tcm.dto;

import java.io.Serializable;

/**
 * A TCM (biometric) verification request a test center sends.
 */
public class TCMverifyRequest implements Serializable {

	private static final long serialVersionUID = 1L;
}
