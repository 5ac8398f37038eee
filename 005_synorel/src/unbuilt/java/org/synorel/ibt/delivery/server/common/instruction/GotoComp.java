package org.synorel.ibt.delivery.server.common.instruction;

/**
 * This instruction tells the server to go to the component with
 * the specified index within the list of components
 *
 */
public class GotoComp extends ServerInstructionBase2 {

	private static final long serialVersionUID = -2812309096328694344L;
	/**
	 * No range check is done here, so any int, including negatives, is accepted.
	 */
	private int compIndex;

	/**
	 * 
	 * @param compIndex
	 */
	public GotoComp(int compIndex) {
		super();
		this.compIndex = compIndex;
	}

	/**
	 * Get the compIndex
	 * @return int
	 */
	public int getCompIndex() {
		return compIndex;
	}

	/**
	 * Set the compIndex
	 * @param compIndex
	 */
	public void setCompIndex(int compIndex) {
		this.compIndex = compIndex;
	}

	@Override
	public int getType() {
		// Fixed type code, the third in the 5200 navigation group.
		return(5202);
	}

	@Override
	public String myServerInstructionToString() {
		return("\tcompIndex = " + this.compIndex + "\n");
	}
}
