package org.synorel.ibt.delivery.common.programdata;

/**
 * The events of a candidate's appointment that are posted to the registration systems.
 */
public enum CandidatePostingEventType {
	CHECKED_IN("CheckedIn"),
	CHECKED_IN_RESET("CheckedInReset"),
	NO_SHOW("NoShow"),
	BY_PASS("Bypass");

	private final String name;

	private CandidatePostingEventType(String name) {
		this.name = name;
	}

	/**
	 * @return the event code posted for this event
	 */
	public String getName() {
		return name;
	}
}
