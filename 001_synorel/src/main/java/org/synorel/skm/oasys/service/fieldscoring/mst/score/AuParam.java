package org.synorel.skm.oasys.service.fieldscoring.mst.score;

import java.io.Serializable;

/**
 * An assembler unit delivered in a step: its group, its id and its sequence in the group.
 */
public class AuParam implements Serializable {

	private static final long serialVersionUID = 1L;
	private final String augId;
	private final String auId;
	private final int sequenceInAUG;

	public AuParam(String augId, String auId, int sequenceInAUG) {
		this.augId = augId;
		this.auId = auId;
		this.sequenceInAUG = sequenceInAUG;
	}

	public String getAugId() {
		return augId;
	}

	public String getAuId() {
		return auId;
	}

	public int getSequenceInAUG() {
		return sequenceInAUG;
	}

	@Override
	public String toString() {
		return augId + "/" + auId + "#" + sequenceInAUG;
	}
}
