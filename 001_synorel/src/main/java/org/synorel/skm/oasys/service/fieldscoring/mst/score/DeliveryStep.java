package org.synorel.skm.oasys.service.fieldscoring.mst.score;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A delivery step as the MST score session sees it: the assembler units it delivered, the items
 * scored in it and whether it is finished.
 */
public class DeliveryStep implements Serializable {

	private static final long serialVersionUID = 1L;
	private final int stepNum;
	private final List<AuParam> auParams;
	private final List<String> itemIds = new ArrayList<String>();
	private boolean finished;

	public DeliveryStep(int stepNum, List<AuParam> auParams) {
		this.stepNum = stepNum;
		this.auParams = auParams;
	}

	public int getStepNum() {
		return stepNum;
	}

	public List<AuParam> getAuParams() {
		return auParams;
	}

	public List<String> getItemIds() {
		return itemIds;
	}

	public boolean isFinished() {
		return finished;
	}

	void setFinished(boolean finished) {
		this.finished = finished;
	}
}
