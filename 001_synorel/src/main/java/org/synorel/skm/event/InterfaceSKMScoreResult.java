package org.synorel.skm.event;

/**
 * One score the SKM driver computed, and the event that triggered it.
 */
public interface InterfaceSKMScoreResult {

	String getTriggerEventId23();

	String getScoreId();

	String getScoreName();

	String getScoreDescription();

	String getScoreValue();

	boolean isScoreReportableToScreen();

	boolean isScoreReportableToPrinter();
}
