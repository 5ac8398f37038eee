package org.synorel.ibt2.common.enums;

/**
 * Names of the messages the services exchange.
 */
public class MessageEnum {

	/** The categories of the message files kept in the cloud. */
	public enum CATEGORY {
		CANDIDATE_STATUS("CandidateStatus"), LAUNCH_MODE("LaunchMode");

		private final String value;

		CATEGORY(String value) {
			this.value = value;
		}

		public String valueOf() {
			return value;
		}
	}
}
