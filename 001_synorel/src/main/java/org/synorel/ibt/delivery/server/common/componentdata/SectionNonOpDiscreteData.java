/*
 * Serializable holder of integer settings for non-operational discrete delivery: a start position
 * with a min/max range, a frequency with a min/max range, and a count. SectionData creates one per
 * section and exposes it for in-place changes.
 */
package org.synorel.ibt.delivery.server.common.componentdata;

import java.io.Serializable;

public class SectionNonOpDiscreteData implements Serializable{
	private static final long serialVersionUID = 7180416669906613460L;
	
	/**
	 * Every field defaults to 0, and the setters store values unchecked, so nothing here keeps a
	 * minimum at or below its maximum. SectionData.isPretestSpiraling reads deliveryStartPos and
	 * startPosRangeMin and treats any nonzero value as set.
	 */
	private int deliveryStartPos;
    private int startPosRangeMin;
    private int startPosRangeMax;
    
    private int frequency;
    private int freqRangeMin;
    private int freqRangeMax;
    
    private int deliveryNonOpNum;
    
    public int getDeliveryStartPos() {
		return deliveryStartPos;
	}

	public void setDeliveryStartPos(int deliveryStartPos) {
		this.deliveryStartPos = deliveryStartPos;
	}
	
	public int getStartPosRangeMin() {
		return startPosRangeMin;
	}

	public void setStartPosRangeMin(int startPosRangeMin) {
		this.startPosRangeMin = startPosRangeMin;
	}
	
	public int getStartPosRangeMax() {
		return startPosRangeMax;
	}

	public void setStartPosRangeMax(int startPosRangeMax) {
		this.startPosRangeMax = startPosRangeMax;
	}


	public int getFrequency() {
		return frequency;
	}

	public void setFrequency(int frequency) {
		this.frequency = frequency;
	}
	
	public int getFreqRangeMin() {
		return freqRangeMin;
	}

	public void setFreqRangeMin(int freqRangeMin) {
		this.freqRangeMin = freqRangeMin;
	}
	
	public int getFreqRangeMax() {
		return freqRangeMax;
	}

	public void setFreqRangeMax(int freqRangeMax) {
		this.freqRangeMax = freqRangeMax;
	}
	
	public int getDeliveryNonOpNum() {
		return deliveryNonOpNum;
	}

	public void setDeliveryNonOpNum(int deliveryNonOpNum) {
		this.deliveryNonOpNum = deliveryNonOpNum;
	}

}
