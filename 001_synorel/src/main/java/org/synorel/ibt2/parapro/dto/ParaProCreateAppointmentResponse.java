package org.synorel.ibt2.parapro.dto;

/**
 * ParaProCreateAppointmentResponse.
 */
public class ParaProCreateAppointmentResponse {
}
