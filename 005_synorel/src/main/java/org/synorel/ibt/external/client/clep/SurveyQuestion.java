package org.synorel.ibt.external.client.clep;

/**
 * SurveyQuestion.
 */
public class SurveyQuestion {
}
