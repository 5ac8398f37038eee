/*
 * Gives responses a settable timestamp, plus final equals and hashCode that both come from
 * toString, so two objects are equal exactly when their toString texts match.
 */
package org.synorel.ibt.delivery.localserver.common.instruction;

public abstract class CPServerResponseBase {
	private long timestamp;
	
	public final long getTimestamp() {
		return timestamp;
	}

	public final void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public final boolean equals(Object other) {
		if (other == null)
			return false;
		
		if (other.toString().compareTo(toString()) == 0)
			return true;
		
		return false;
	}

	public final int hashCode() {
		return this.toString().hashCode();
	}
}
