/*
 * Pairs a candidate with a workstation StationId. Both start null and are filled through setters
 * after construction. Both are printed, so base-class equality depends on them as well as on
 * sender and target.
 */
package org.synorel.ibt.delivery.admin.common.message;

import java.io.Serializable;

import org.synorel.ibt.delivery.admin.common.STNCandidate;
import org.synorel.ibt.delivery.admin.common.StationId;

public class LaunchTestMsg extends AsynchMessageBase implements Serializable {
	private STNCandidate candidate;
	/**
	 * Held in addition to the base class's target station; setting one does not set the other.
	 */
	private StationId wksId;

	public STNCandidate getCandidate() {
		return candidate;
	}

	public void setCandidate(STNCandidate candidate) {
		this.candidate = candidate;
	}

	/**
	 * @return the wksId
	 */
	public StationId getWorkstationId() {
		return wksId;
	}

	/**
	 * @param aWsId
	 *            the wksId to set
	 */
	public void setWorkstationId(StationId aWsId) {
		this.wksId = aWsId;
	}

	public String myToString() {
		StringBuffer buf = new StringBuffer();
		buf.append("\tcandidate = ").append(candidate).append("\n");
		buf.append("\twksId = ").append(wksId).append("\n");
		return buf.toString();
	}
}
