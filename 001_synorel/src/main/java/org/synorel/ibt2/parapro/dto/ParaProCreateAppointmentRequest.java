package org.synorel.ibt2.parapro.dto;

/**
 * ParaProCreateAppointmentRequest.
 */
public class ParaProCreateAppointmentRequest {
}
