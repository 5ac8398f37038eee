package org.synorel.ibt.delivery.server.controller.skmwrapper;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * This is a data object passed as an event into SKM API
 *
 *
 */

public class SKMData implements Serializable {
	
	/**
	 * serial version UID for Serializable class
	 * 
	 */
	private static final long serialVersionUID = 8661456516215640963L;
	
    /**
     * eventType selects the label in toString; the codes run from 1 to 13.
     */
    private int eventType;
    private String compId;
    
    // number of items delivered
    private int itemDeliveredMax;
    private int itemDeliveredMin;

    // Item
    private BigDecimal itemScore;
    private Integer itemEditCode;

    // Section
    private Integer totalOperational;
    private Integer totalPretest;

    // Set
    private Integer itemChoice;

    /**
     * The optional fields stay null or 0 until their setters are called.
     */
    public SKMData(int eventType, String compId) {
    	this.eventType = eventType;
    	this.compId = compId;
    }

    /**
     * The output depends only on eventType. For example, 7 with compId "S1" and counts 10 and 2
     * gives "SECTION_START (Section Start Event): S1, Operational count = 10, Pretest count = 2".
     */
    public String toString() {
    	StringBuffer s = new StringBuffer();

    	switch (eventType) {

    	case 1:
    		s.append("TEST_UNIT_START (Test Unit Start Event): " + compId);
    		break;
    	case 2:
    		s.append("TEST_UNIT_END (Test Unit Stop Event): " + compId);
    		break;

    	case 3:
    		s.append("SESSION_START (Session Start Event): " + compId);
    		break;
    	case 4:
    		s.append("SESSION_END (Session Stop Event): " + compId);
    		break;

    	case 5:
    		s.append("TEST_START (Form Start Event): " + compId);
    		break;          
    	case 6: 
    		s.append("TEST_END (Form Stop Event): " + compId);
    		break;

    	case 7:
    		s.append("SECTION_START (Section Start Event): " + compId + ", ");
    		s.append("Operational count = " + totalOperational + ", ");
    		s.append("Pretest count = " + totalPretest);
    		break;          
    	case 8: 
    		s.append("SECTION_END (Section Stop Event): " + compId);
    		break;

    	case 9: 
    		s.append("TABLE_START (Table Start Event): " + compId);
    		break;          
    	case 10: 
    		s.append("TABLE_END (Table Stop Event): " + compId);
    		break;

    	case 11:
    		s.append("SET_START (Set Start Event): " + compId);
    		break;          
    	case 12:
    		s.append("SET_END (Set Stop Event): " + compId);
    		break;

    	case 13:
    		s.append("ITEM (Item Event): " + compId + ", ");
    		s.append("Edit code = " + itemEditCode + ", ");
    		s.append("Score = " + itemScore + ", ");
    		s.append("Choice count = " + itemChoice);
    		break;

    	// An unknown event type produces an empty string.
    	default:
    	}
    	return s.toString();
    }

	/**
	 * @return the eventType
	 */
	public int getEventType() {
		return eventType;
	}

	/**
	 * @param eventType 
	 *        the eventType to set
	 */
	public void setEventType(int eventType) {
		this.eventType = eventType;
	}

	/**
	 * @return the compId
	 */
	public String getCompId() {
		return compId;
	}

	/**
	 * @param compId 
	 *        the compId to set
	 */
	public void setCompId(String compId) {
		this.compId = compId;
	}

	/**
	 * @return the itemDeliveredMax
	 */
	public int getItemDeliveredMax() {
		return itemDeliveredMax;
	}

	/**
	 * @param itemDeliveredMax 
	 *        the itemDeliveredMax to set
	 */
	public void setItemDeliveredMax(int itemDeliveredMax) {
		this.itemDeliveredMax = itemDeliveredMax;
	}

	/**
	 * @return the itemDeliveredMin
	 */
	public int getItemDeliveredMin() {
		return itemDeliveredMin;
	}

	/**
	 * @param itemDeliveredMin 
	 *        the itemDeliveredMin to set
	 */
	public void setItemDeliveredMin(int itemDeliveredMin) {
		this.itemDeliveredMin = itemDeliveredMin;
	}

	/**
	 * @return the itemScore
	 */
	public BigDecimal getItemScore() {
		return itemScore;
	}

	/**
	 * @param itemScore 
	 *        the itemScore to set
	 */
	public void setItemScore(BigDecimal itemScore) {
		this.itemScore = itemScore;
	}

	/**
	 * @return the itemEditCode
	 */
	public Integer getItemEditCode() {
		return itemEditCode;
	}

	/**
	 * @param itemEditCode 
	 *        the itemEditCode to set
	 */
	public void setItemEditCode(Integer itemEditCode) {
		this.itemEditCode = itemEditCode;
	}

	/**
	 * @return the totalOperational
	 */
	public Integer getTotalOperational() {
		return totalOperational;
	}

	/**
	 * @param totalOperational 
	 *        the totalOperational to set
	 */
	public void setTotalOperational(Integer totalOperational) {
		this.totalOperational = totalOperational;
	}

	/**
	 * @return the totalPretest
	 */
	public Integer getTotalPretest() {
		return totalPretest;
	}

	/**
	 * @param totalPretest 
	 *        the totalPretest to set
	 */
	public void setTotalPretest(Integer totalPretest) {
		this.totalPretest = totalPretest;
	}

	/**
	 * @return the itemChoice
	 */
	public Integer getItemChoice() {
		return itemChoice;
	}

	/**
	 * @param itemChoice 
	 *        the itemChoice to set
	 */
	public void setItemChoice(Integer itemChoice) {
		this.itemChoice = itemChoice;
	}
}
