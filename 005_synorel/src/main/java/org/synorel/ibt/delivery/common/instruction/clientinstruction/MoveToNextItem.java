/*
 * Carries client instruction type 1028, whose one flag, checkResponse, can be set at construction
 * or later. The flag defaults to false.
 */
package org.synorel.ibt.delivery.common.instruction.clientinstruction;

public class MoveToNextItem extends ClientInstructionBase {
	private static final long serialVersionUID = -7708360705113941882L;
	private boolean checkResponse;

    public MoveToNextItem() {
	}
    
	/**
	 * Sets checkResponse directly; the no-argument form leaves it false.
	 */
	public MoveToNextItem(boolean checkResponse) {
		this.checkResponse = checkResponse;
	}

	
	public boolean isCheckResponse() {
		return checkResponse;
	}
	public void setCheckResponse(boolean checkResponse) {
		this.checkResponse = checkResponse;
	}
	public int getType() {
		return 1028;
	}
	public String myToString() {
		StringBuffer xmlBuffer = new StringBuffer();
		xmlBuffer.append("\t").append("checkResponse = " + checkResponse).append("\n");
		return xmlBuffer.toString();
	}
}
