package org.synorel.ibt.delivery.server.common.componentdata;

import java.io.Serializable;

/**
 * Where a section's non operational item set goes: before (0) or after (1) an item position, within an item range.
 */
public class SectionNonOpSetData implements Serializable {
	private static final long serialVersionUID = 592577241860237699L;

	private int itemPos;
	private int pos;
	private int rangeMin;
	private int rangeMax;

	public void setItemPos(int itemPos) {
		this.itemPos = itemPos;
	}

	public void setPos(int pos) {
		this.pos = pos;
	}

	public void setRangeMin(int rangeMin) {
		this.rangeMin = rangeMin;
	}

	public void setRangeMax(int rangeMax) {
		this.rangeMax = rangeMax;
	}
}
