package org.synorel.iset.isetdisplayer;

import java.util.Vector;

import org.synorel.iset.instructionset.InstructionBase;

/**
 * 
 * The ItemDragDropRespDraw shows the information of Drag and Drop response
 * objects.
 * 
 */
public class ItemDragDropRespDraw extends MultipleChoiceRespDraw {

	private String partID;

	/**
	 * creates an instance of ItemDragDropRespDraw object
	 * 
	 * @param brhdlr
	 *            the base respnse handler object
	 */
	public ItemDragDropRespDraw(BaseRespHandler brhdlr) {
		super(brhdlr);
	}

	public ItemDragDropRespDraw(BaseRespHandler brhdlr, String partID) {
		super(brhdlr, partID);
		this.partID = partID;
	}

	public ItemDragDropRespDraw(int nAvailableWidth) throws DisplayException {
		super(nAvailableWidth);
	}

	/**
	 * creates the source list object and source list drag drop informations
	 * objects
	 * 
	 * @param subInst
	 *            the InstructionBase instance object
	 * @exception DisplayException
	 *                this will be thrown by the objects
	 */
	@Override
	public void executeSubInstruction(InstructionBase subInst)
			throws DisplayException {

		// Task 1029 builds a source list and task 1030 builds targets; every other task is left to
		// the multiple choice handling in the parent class.
		switch (subInst.getInstructionTask()) {
		case PAINT_SOURCE_LIST: // drag and drop source container

			// The box draw is cleared before the drag and drop children are added, so these
			// children are laid out without it.
			setBoxDraw(null);

			// A child gets the available width less this object's left and right margins, so it
			// fits inside them; partID stays null when the one-argument or width-only constructor
			// was used.
			SourceListDraw sourceDraw = new SourceListDraw(this
					.getnAvailableWidth() - getLeftMargin() - getRightMargin(), partID);
			sourceDraw.setParentDrawArea(this);
			sourceDraw.setParentPanel(this);
			sourceDraw.executeInstruction(subInst);
			this.getDrawObjects().add(sourceDraw);

			break;
		case PAINT_TARGET_LIST: // drag and drop

			setBoxDraw(null);
			Vector subInstv = subInst.getInstructionData();
			// Becomes true once any child instruction has task 1155, and then the table grid
			// fallback below is skipped.
			boolean isTargetAvailable = false;
			for (int i = 0; i < subInstv.size(); i++) {
				InstructionBase childInst = (InstructionBase) subInstv
						.elementAt(i);
				int instTaskId = childInst.getInstructionTask();
				// 1155: drag and drop target position
				if (instTaskId == PAINT_TARGET_POSITION) {
					isTargetAvailable = true;
				}
				switch (instTaskId) {
				case PAINT_TARGET_POSITION:
					
					TargetPositionDraw dragDropInfo = new TargetPositionDraw(
							this.getnAvailableWidth() - getLeftMargin() - getRightMargin(), partID);
					dragDropInfo.setParentDrawArea(this);
					dragDropInfo.setParentPanel(this);
					dragDropInfo.executeInstruction(childInst);
					this.getDrawObjects().add(dragDropInfo);
					break;
				default:
					break;
				}
			}
			
			// With no 1155 target children, the whole 1030 instruction is drawn as a table grid,
			// so a drop area is still drawn.
			if(!isTargetAvailable){
				TableGridDraw tableGridDraw = new TableGridDraw(
						this.getnAvailableWidth() - getLeftMargin() - getRightMargin(), partID);
				tableGridDraw.setParentDrawArea(this);
				tableGridDraw.setParentPanel(this);
				tableGridDraw.executeInstruction(subInst);
				this.getDrawObjects().add(tableGridDraw);
			}

			break;
		default:
			super.executeSubInstruction(subInst);
			break;
		}
	}

}
