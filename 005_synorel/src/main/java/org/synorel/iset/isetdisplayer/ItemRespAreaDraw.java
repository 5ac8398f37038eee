package org.synorel.iset.isetdisplayer;

import java.util.Iterator;
import java.util.Vector;

import org.synorel.iset.common.ItemResponse;
import org.synorel.iset.instructionset.InstructionBase;

/**
 * class ItemRespAreaDraw which extends class ItemDrawPanel.java
 */
public class ItemRespAreaDraw extends ItemDrawPanel {

	/** Attribute indicating BaseRespHandler */
	private BaseRespHandler respHandler;

	/** Part Id */
	private String partID;

	/**
	 * Constructor for ItemRespAreaDraw.java
	 * 
	 * @param paneType
	 *            Pane Type
	 * @throws DisplayException
	 *             Exception thrown when Displayer is unable render the
	 *             instruction
	 */
	public ItemRespAreaDraw(int paneType) throws DisplayException {
		// The default constructor skips setName, so only the other constructors name the pane
		// "response".
		super(paneType);
		setStrSubPaneType("Response");
		setName("response");
	}

	/**
	 * Constructor for response area displayer (Default Constructor)
	 */
	public ItemRespAreaDraw() {
		setStrSubPaneType("Response");
	}

	/**
	 * Constructor for ItemRespAreaDraw.
	 * 
	 * @param aRespHandler
	 *            (BaseRespHandler)
	 */
	public ItemRespAreaDraw(BaseRespHandler aRespHandler) {
		setStrSubPaneType("Response");
		setName("response");
		setRespHandler(aRespHandler);
	}

	/**
	 * Constructor for ItemRespAreaDraw.
	 * 
	 * @param aRespHandler
	 *            (BaseRespHandler)
	 * @param partStrID
	 *            (String)
	 */
	public ItemRespAreaDraw(BaseRespHandler aRespHandler, String partStrID) {
		setStrSubPaneType("Response");
		setName("response");
		setRespHandler(aRespHandler);
		partID = partStrID;
	}

	/**
	 * Executes a sub instruction. Instructions of task 1014 are unpacked and
	 * each contained instruction is executed.
	 * @param tx instruction.
	 * @throws DisplayException
	 *             exception thrown when unable to render a instruction
	 */
	@Override
	public void executeSubInstruction(InstructionBase tx)
			throws DisplayException {
		switch (tx.getInstructionTask()) {
		// Task 1014 is a container: its children are executed recursively, and partID is not
		// applied to the container itself.
		case PAINT_RESPONSE:
			Vector subParts = tx.getInstructionData();
			for (Iterator i = subParts.iterator(); i.hasNext();) {
				InstructionBase subParent = (InstructionBase) i.next();
				executeSubInstruction(subParent);
			}
			break;
		default:
			// The stored part ID is pushed to the superclass before each leaf instruction; the
			// override here would only store it locally.
			if (partID != null) {
				super.setCompositePartID(partID);
			}
			super.executeSubInstruction(tx);
		}
	}

	/**
	 * Method getRespHandler.
	 * 
	 * @return BaseRespHandler
	 */
	BaseRespHandler getRespHandler() {
		return respHandler;
	}

	/**
	 * This method is used to set the BaseRespHandler.
	 * 
	 * @param handler
	 */
	void setRespHandler(BaseRespHandler handler) {
		this.respHandler = handler;
	}

	/**
	 * Method setActive.
	 * 
	 * @param active
	 *            (boolean)
	 */
	@Override
	public synchronized void setActive(boolean active) {
		if (active) {
			// Event state is saved before activation, and only when activating.
			getRootDrawArea().saveStateOfEvents();
		}
		super.setActive(active);
	}

	/**
	 * This method is used to set the Part character identifier.
	 * 
	 * @param partIdentifier
	 *            Part identifier
	 */
	@Override
	public void setCompositePartID(String partIdentifier) {
		// Overridden to store the ID locally; executeSubInstruction passes it to the superclass
		// later.
		this.partID = partIdentifier;
	}

	/**
	 * Method SetResponse. Does nothing.
	 * 
	 * @param response
	 *            (ItemResponse)
	 * @throws DisplayException
	 */
	public void setResponse(ItemResponse response) throws DisplayException {
	}

	/**
	 * Returns the partID of this response area.
	 */
	public String getpartID() {
		return partID;
	}

}
