package org.synorel.ibt2.parapro.dto;

/**
 * ParaProGACreateAppointmentRequest.
 */
public class ParaProGACreateAppointmentRequest {
}
