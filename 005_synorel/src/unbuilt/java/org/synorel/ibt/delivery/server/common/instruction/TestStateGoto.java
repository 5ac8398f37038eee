package org.synorel.ibt.delivery.server.common.instruction;

/**
 * 
 * This instruction tells the server to go to the test state with the given index
 */
public class TestStateGoto extends ServerInstructionBase2 {

	private static final long serialVersionUID = -3229424403188781455L;
	private int index;
	/**
	 * Stored as given; no check is made for null.
	 */
	private String termCode;
	private String action;
	/**
	 * Not included in the string form, unlike index, action and termCode.
	 */
	private long actionTimestamp;

	/**
	 * 
	 * @param index
	 * @param action
	 * @param actionTimestamp
	 * @param termCode
	 */
	public TestStateGoto(int index, String action, long actionTimestamp, String termCode) {
		// Parameter order differs from field order: termCode is the last argument, not the second.
		super();
		this.index = index;
		this.action = action;
		this.actionTimestamp = actionTimestamp;
		this.termCode = termCode;
	}

	@Override
	public int getType() {
		// Fixed type code for test-state navigation.
		return(5003);
	}

	/**
	 * Get index
	 * @return int
	 */
	public int getIndex() {
		return index;
	}

	/**
	 * Set index
	 * @param index
	 */
	public void setIndex(int index) {
		// No range check; the index is stored as given.
		this.index = index;
	}

	/**
	 * Get action
	 * @return String
	 */
	public String getAction() {
		return action;
	}
	
	/**
	 * Get last action time
	 * @return long
	 */
	public long getActionTimestamp() {
		// The timestamp has no setter, so it is fixed once constructed.
		return(this.actionTimestamp);
	}

	/**
	 * Set action
	 * @param action
	 */
	public void setAction(String action) {
		this.action = action;
	}

	/**
	 * Get termCode
	 * @return String
	 */
	public String getTermCode() {
		return termCode;
	}

	/**
	 * Set termCode
	 * @param termCode
	 */
	public void setTermCode(String termCode) {
		this.termCode = termCode;
	}

	@Override
	public String myServerInstructionToString() {
		StringBuffer buffer = new StringBuffer();
		// actionTimestamp is left out, so two instances printed alike may still differ in time.
		buffer.append("\tindex = " + this.index + "\n");
		buffer.append("\taction = " + this.action + "\n");
		buffer.append("\ttermCode = " + this.termCode + "\n");
		return(buffer.toString());
	}

}
