package org.synorel.ibt2.cloud.services.rds.domain;

/**
 * A GPO e-rater (or ACRES) request row. An essay that was not answered has no saved response; its
 * response location is one of the markers below.
 */
public class GPOERaterRequestEntity {

	public static final String NOT_ANSWERED_ESSAY_RESPONSE = "NOT_ANSWERED_ESSAY_RESPONSE";
	public static final String NOT_ANSWERED_ACRES_ESSAY_RESPONSE = "NOT_ANSWERED_ACRES_ESSAY_RESPONSE";
}
