package org.synorel.ibt2.parapro.dto;

import java.io.Serializable;

/**
 * The answer to a ParaPro create appointment request (written as JSON).
 */
public class ParaProCreateAppointmentResponse implements Serializable {

	private static final long serialVersionUID = 1L;
}
