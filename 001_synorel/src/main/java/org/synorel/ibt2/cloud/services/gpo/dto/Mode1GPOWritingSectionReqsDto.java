package org.synorel.ibt2.cloud.services.gpo.dto;

/**
 * The failure record of a GPO writing section scoring request: where the request failed.
 */
public class Mode1GPOWritingSectionReqsDto {

	public static final String FAILED_LOCATION_S3 = "S3";
	public static final String FAILED_LOCATION_RDS = "RDS";
	public static final String FAILED_LOCATION_SQS = "SQS";
}
