package org.synorel.iset.isetdisplayer;

import java.util.Iterator;
import java.util.Vector;

import org.synorel.iset.instructionset.InstructionBase;
import org.synorel.iset.instructionset.InstructionBox;
import org.synorel.iset.instructionset.TableGridChoiceList;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Table grid choice list whose response cells are drag and drop sources.
 * 
 * @see TableGridChoiceList
 * @see SourceCell
 */
class SourceListDraw extends TableGridChoiceDraw {
	/**
	 * Counts source cells that registered with the handler, that is, selectable cells with a
	 * non-zero id.
	 */
	private int activeCount;

	/** is it an order match */
	private boolean orderMatch;

	/** can it be reused */
	private boolean reusePermitted;

	private boolean matchItem;

	private boolean targetReused;

	private String partName;

	private int partRespClass;

	private final static Logger log = LoggerFactory.getLogger(SourceListDraw.class);

	/** constructor for SourceListDraw */
	public SourceListDraw() {}

	/**
	 * constructor for SourceListDraw
	 * 
	 * @param n
	 * @param partName
	 */
	public SourceListDraw(int n, String partName) throws DisplayException {
		super(n, partName);
		this.partName = partName;

	}

	/**
	 * Must resolve to the same handler as the SourceCell instances it creates, which use the same
	 * part-name lookup.
	 */
	DragDropRespHandler getDragDropHandler() {
		if (partName != null) {
			if (getRootDrawArea().getResponseHandler() instanceof CompositeRespHandler) {
				CompositeRespHandler cResp = (CompositeRespHandler) getRootDrawArea().getResponseHandler();
				return (DragDropRespHandler) cResp.getPartRespHandler(partName);
			}
			if (getRootDrawArea().getResponseHandler() instanceof CompositeCRRespHandler) {
				CompositeCRRespHandler cResp = (CompositeCRRespHandler) getRootDrawArea().getResponseHandler();
				return (DragDropRespHandler) cResp.getPartRespHandler(partName);
			}
		}
		return (DragDropRespHandler) getRootDrawArea().getResponseHandler();
	}

	/**
	 * @see org.synorel.iset.isetdisplayer.ItemDraw#executeInstruction(org.synorel.iset.instructionset.InstructionBase)
	 */
	@Override
	public void executeInstruction(InstructionBase instruction) throws DisplayException {
		switch (instruction.getInstructionTask()) {
			// List instruction: the flags are read before the rows run, because executeChoiceRow
			// copies them into each new source cell.
			case PAINT_SOURCE_LIST:
				setInstruction(instruction);
				TableGridChoiceList list = (TableGridChoiceList) instruction;
				orderMatch = list.isOrderMatch();

				reusePermitted = list.isReusePermitted();

				// the matchItem setting controls how the source cells are drawn
				matchItem = list.isMatchItem();
				targetReused = list.isTargetResued();
				partRespClass = list.getPartRespClass();

				// cells are at least 3 units wide
				int ncells = (int) list.getHeaderCellWidth();
				// Widths below 3 units are raised to 3; for example a header width of 1 with unit
				// width 8 gives 24 pixels.
				if (ncells < 3) {
					ncells = 3;
				}

				setRightWidth(ncells * getUnitWidth());

				ncells = (int) list.getResponseCellWidth();
				if (ncells < 3) {
					ncells = 3;
				}

				setLeftWidth(ncells * getUnitWidth());

				setColumnSpacing(getHorizontalGap());
				setRowSpacing(getVerticalGap());

				Vector<?> v = instruction.getInstructionData();

				Iterator<?> it = v.iterator();
				// Rows come back through this method and are dispatched by task to
				// executeChoiceRow.
				while (it.hasNext()) {
					// execute the instructions of all the rows of the list
					executeInstruction((InstructionBase) (it.next()));
				}

				// compute widths after panel filled in,
				synchronizeCellWidths();

				// Check if variable row height is specified for the table list:
				if (isVariableRowHeight()) {
					synchHeaderCellHeights();
				} else {
					sychronizeCellHeights();
				}

				// The handler is given this list only after all sources are registered.
				getDragDropHandler().setSourceListDraw(this);

				break;
			case PAINT_GRID_CHOICE_ROW:
				executeChoiceRow(instruction);
				break;
			default:
				// Any other task falls through to the superclass handling.
				super.executeInstruction(instruction); // used for a re-paint
				break;
		}
	}

	/**
	 * Builds one row of the list: source cells for the response content and base cells for the leading content.
	 * 
	 * @param instruction the row instruction
	 * @throws DisplayException
	 */
	public void executeChoiceRow(InstructionBase instruction) throws DisplayException {
		Iterator<?> it = instruction.getInstructionData().iterator();

		// response cells of this row
		Vector<ItemDraw> vc = new Vector<ItemDraw>();
		// The row vectors are added before being filled so that row order matches instruction
		// order.
		getResponseCells().add(vc);

		// all cells of this row, used for height synch
		Vector<ItemDraw> rowCells = new Vector<ItemDraw>();
		getRowList().add(rowCells);

		SourceCell sCell = null;
		ItemDraw drawObject = null;
		BaseCell baseCell;
		while (it.hasNext()) {

			// search for the tags in the grid, and determine appropriate action.
			InstructionBase in = (InstructionBase) (it.next());

			switch (in.getInstructionTask()) {

					// Start of a TableCell.
				case PAINT_SOURCE:
					// add the cell.
					if (partName == null) {
						sCell = new SourceCell(getLeftWidth());
					} else {
						sCell = new SourceCell(getLeftWidth(), partName);
					}
					sCell.setMargins(1, 1, 1, 1);
					sCell.setEnableAlignment(false);
					sCell.setParentDrawArea(this);
					sCell.setParentPanel(getParentPane());
					sCell.setOrderMatch(orderMatch);
					sCell.setReusePermitted(reusePermitted);

					sCell.setMatchItem(matchItem);
					sCell.setTargetReused(targetReused);
					sCell.setPartRespClass(partRespClass);
					sCell.executeInstruction(in);

					vc.add(sCell);
					rowCells.add(sCell);
					// Only registered sources count toward activeCount.
					if (sCell.isSelectable())
						activeCount++;
					break;

					// Start of a Leading Cell
				case PAINT_HEADER_CELL:

					// leading cells contain bullets.
					drawObject = new BaseCell(getRightWidth());
					baseCell = (BaseCell) drawObject;
					// Added to center the image properly
					baseCell.setMargins(1, 1, 1, 1);
					baseCell.setVertAlignment(TOP_ALIGN);
					drawObject.setParentDrawArea(this);
					drawObject.setParentPanel(getParentPane());
					drawObject.executeInstruction(in);

					getLeadingCells().add(drawObject);
					rowCells.add(baseCell);
					break;
				default:
					break;
			}
		}
		// align the cells of the row on a common baseline
		if (((InstructionBox) instruction).getVerticalAlignmentType() == BASELINE_ALIGN) {
			int maxBLAscent = 0;
			int maxBLDescent = 0;
			for (int i = 0; i < rowCells.size(); i++) {
				BaseCell cell = (BaseCell) rowCells.elementAt(i);
				maxBLAscent = Math.max(cell.getAscent(), maxBLAscent);
				maxBLDescent = Math.max(cell.getDescent(), maxBLDescent);
			}
			for (int i = 0; i < rowCells.size(); i++) {
				BaseCell cell = (BaseCell) rowCells.elementAt(i);
				cell.setBaselineAscent(maxBLAscent);
				cell.setBaselineDescent(maxBLDescent);
				cell.setVertAlignment(BASELINE_ALIGN);
			}
		}

	}

	@Override
	public void resetDrawArea() {
		log.info("SourceListDraw.resetDrawArea()");

		// restore the glasspane in case we are dragging!
		if (getDragDropHandler().getHotSource() != null) {
			log.info("Dragging is active, restoring the glasspane.");
			getDragDropHandler().restoreGlassPane(getRootDrawArea().getRootPane());
		}
		// The handler's reference to this list is cleared before the superclass reset runs.
		getDragDropHandler().storeSourceListDraw(null);
		super.resetDrawArea();

	}
}
