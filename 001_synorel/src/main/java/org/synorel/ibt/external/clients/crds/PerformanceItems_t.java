package org.synorel.ibt.external.clients.crds;

import java.io.Serializable;

/**
 * The performance items (files) of an MTT performance assessment.
 */
public class PerformanceItems_t implements Serializable {

	private static final long serialVersionUID = 1L;
	private PerformanceItem_t[] performanceItem;

	public PerformanceItem_t[] getPerformanceItem() {
		return performanceItem;
	}

	public void setPerformanceItem(PerformanceItem_t[] performanceItem) {
		this.performanceItem = performanceItem;
	}

	public PerformanceItem_t getPerformanceItem(int i) {
		return performanceItem[i];
	}

	public void setPerformanceItem(int i, PerformanceItem_t item) {
		performanceItem[i] = item;
	}

}
