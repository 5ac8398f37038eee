package org.synorel.iset.isetbuilder.xmlbuilder;

/**
 * Instruction data for a pane.
 */
public class PaneData extends XmlInstructionBase {
	
	/**
	 * Copy constructor
	 */
	public PaneData(PaneData data) throws Exception {
		super(data);
	}

	public PaneData() {
		// Marks this instruction as a pane; the copy constructor keeps the copied task instead.
		this.setInstructionTask(1001);
	}

}
