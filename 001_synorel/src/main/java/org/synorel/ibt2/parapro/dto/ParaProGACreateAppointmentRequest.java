package org.synorel.ibt2.parapro.dto;

import java.io.Serializable;

/**
 * The request of the ParaPro (Georgia) registration system that creates an appointment (read from JSON).
 */
public class ParaProGACreateAppointmentRequest implements Serializable {

	private static final long serialVersionUID = 1L;
}
