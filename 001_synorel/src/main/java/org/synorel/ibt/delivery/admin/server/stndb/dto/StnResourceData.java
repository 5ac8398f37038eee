/*
 * Describes one resource tied to a test, with its name, description, quantity, flags, texts for
 * the yes and no cases, and a sort position. Every value is read-only.
 */
package org.synorel.ibt.delivery.admin.server.stndb.dto;

public class StnResourceData {
	/**
	 * The field name starts with a capital letter, but it is read through getSeqNo().
	 */
	private int SeqNo; 
	private int testSeqNo;
	private String name;
	private String description;
	/**
	 * The quantity is a float, so it can be fractional.
	 */
	private float qty; 
	/**
	 * seatFlag and centerFlag are ints, not booleans, so callers compare them against numbers.
	 */
	private int seatFlag;
	private String displayOkText;
	private String displayNoText;
	private int centerFlag;
	private int displaySortNum;

	public int getSeqNo() {
		return SeqNo;
	}
	public int getTestSeqNo() {
		return testSeqNo;
	}
	public String getName() {
		return name;
	}
	public String getDescription() {
		return description;
	}
	public float getQty() {
		return qty;
	}
	public int getSeatFlag() {
		return seatFlag;
	}
	public String getDisplayOkText() {
		return displayOkText;
	}
	public String getDisplayNoText() {
		return displayNoText;
	}
	public int getCenterFlag() {
		return centerFlag;
	}
	public int getDisplaySortNum() {
		return displaySortNum;
	}
}
