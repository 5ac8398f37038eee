package org.synorel.iset.isetdisplayer;

import java.awt.Graphics;
import java.awt.Point;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.border.Border;

import org.synorel.iset.instructionset.CellData;
import org.synorel.iset.instructionset.InstructionBase;
import org.synorel.iset.instructionset.InstructionBox;
import org.synorel.iset.instructionset.InstructionBoxBase;
import org.synorel.iset.instructionset.TargetData;

/**
 * <code>TargetCell</code> A table grid cell onto which sources can be dropped.
 */
class TargetCell extends BaseCell implements Target.TargetContainer {

	/**
	 * Name of the part in a composite response handler.
	 */
	private String partName;

	/**
	 * Target index of the sources drawn last.
	 */
	private static int lastGroupId;

	/**
	 * Static Hashmap created to keep track of all the sources dropped on target cell
	 */
	private static HashMap<String, ArrayList<Point>> sourcePoints = new HashMap<String, ArrayList<Point>>();

	public TargetCell(int pixelsPerPoint) throws DisplayException {
		super(pixelsPerPoint);
		setLeftMargin(1);
		setRightMargin(1);
		setTopMargin(1);
		setBottomMargin(1);
	}

	public TargetCell(int pixelsPerPoint, String partName) throws DisplayException {
		super(pixelsPerPoint);
		setLeftMargin(1);
		setRightMargin(1);
		setTopMargin(1);
		setBottomMargin(1);
		this.partName = partName;
	}

	@Override
	public void resize() {}

	/**
	 * Gets the response handler of this cell, the part handler when a part name is set.
	 * 
	 * @return DragDropRespHandler
	 */
	public DragDropRespHandler getDragDropHandler() {
		// Uses the same handler lookup as SourceCell, so targets and sources resolve to the same
		// part handler.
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

	/** @return the numeric id of the cell */
	public int getNumericId() {
		return ((CellData) getInstruction()).getNumericID(); 
	}

	/** @return boolean */
	boolean isPreselected() {
		if (getInstruction() != null) {
			return ((CellData) getInstruction()).isPreselected();
		} else {
			return false;
		}

	}

	/** @return boolean */
	boolean isSelectable() {
		if (getInstruction() != null) {
			return ((CellData) getInstruction()).getSelectability() == SELECTABLE
					&& getNumericId() != 0;
		} else {
			// With no instruction the cell is treated as a valid target.
			return true; // used when locating targets...
		}
	}

	/** @return the mouse deselection type */
	private int getMouseDeselectionType() {
		return ((TargetData) getInstruction()).getMouseDeselectionType();
	}

	/** @return boolean */
	private boolean isReplacementAllowed() {
		return ((TargetData) getInstruction()).isReplacementAllowed();
	}

	/** @return boolean */
	private boolean isTargetDragAllowed() {
		return ((TargetData) getInstruction()).isTargetDragAllowed();
	}

	/**
	 * @throws DisplayException
	 * @see org.synorel.iset.isetdisplayer.ItemDraw#executeInstruction(org.synorel.iset.instructionset.InstructionBase)
	 */
	@Override
	public void executeInstruction(InstructionBase instruction) throws DisplayException {

		setHangingIndent(getUnitWidth() * 2);

		super.executeInstruction(instruction);

		// Preselected cells are drawn as fixed content and are never registered as drop targets.
		if (isSelectable() && !isPreselected()) {
			// registers this cell in the response handler
			getDragDropHandler().addTarget(getNumericId(), getParentPane(), this, getMouseDeselectionType(),
					isReplacementAllowed(), isTargetDragAllowed());

		}
	}

	/**
	 * @return the target registered for this cell
	 */
	public Target getTarget() {
		return getDragDropHandler().getTarget(getNumericId());
	}

	/**
	 * @see org.synorel.iset.isetdisplayer.BaseCell#draw(java.awt.Graphics)
	 */
	@Override
	public void draw(Graphics g) {

		// draw the Cell's background color           
		super.drawBox((InstructionBox) getInstruction(), g);

		if (isPreselected()) {
			setEnableAlignment(false);
			super.draw(g);
		} else if (getTarget() != null && getTarget().hasSourceAttached() && !getTarget().isDragging()) {
			// With reuse enabled several sources may share the target and are laid out side by
			// side; otherwise only the assigned source is drawn.
			if (getDragDropHandler().getIsTargetReused() == true) {
				drawMultipleSources(g);
			} else { // It's doesn't have target reused enabled. The target will contain only 
						// one source. The source is overwritable .
				Source.SourceContainer p2 = getTarget().getAssignedSourceContainer();
				Point point = computeDrawPoint((BaseCell) p2);
				p2.setForeAndBackColor(((InstructionBoxBase) getInstruction()).getForeColor(),
						((InstructionBoxBase) getInstruction()).getBackColor());
				// use transparency to draw a centered source...
				// isTransparentSpace() flags its an internal drawing
				p2.setTransparent(true);
				p2.drawInTarget(g, point.x, point.y);
				// turn off the flag
				p2.setTransparent(false);
			}
		}
		drawTargetBorder(g);
	}

	/**
	 * This method adds the multiple sources to target cell For each source point[] array contains x,y coordinates of the source, so that next time when source is inserted on target , it will be added
	 * at next free point on the target cell.
	 * 
	 * @param g
	 */
	@SuppressWarnings("boxing")
	private void drawMultipleSources(Graphics g) {

		int groupSize = 0, cnt = 0, widthStack = 0, jumpPos = 0;
		ArrayList<?> responses = getDragDropHandler().getAllResponses();

		Point p2 = computeDrawPoint((BaseCell) getTarget().getAssignedSourceContainer());

		Source.SourceContainer sc;

		for (int i = 0; i < responses.size(); i++) {

			// Storing the responseid, targetId values and storing them
			String str = ((String) responses.get(i)).toString(); // Gives  result as "1,1"

			// Each response is a "source,target" id pair; for example "3,2" places source 3 on
			// target 2.
			String[] arrayString = str.split(","); // Makes an array with "1"& "1"
			int source = Integer.parseInt(arrayString[0]); // Converts "1" to 1
			int targetId = Integer.parseInt(arrayString[1]); // Converts "1" to 1

			if (getTarget().getTargetIndex() == targetId) { // so that the correct source is inserted

				boolean isNewGroup = false;
				// Changing target index resets groupSize to 1, so slots are counted per target.
				if (lastGroupId != getTarget().getTargetIndex()) {
					groupSize = 1;
					isNewGroup = true;

				} else {
					groupSize++;
				}

				lastGroupId = getTarget().getTargetIndex();

				sc = getTarget().getSourceContainerAt(source);

				// The cellWidth should always be the columns*sourceWidth 

				int cellWidth = getCellWidth();

				// Slots per row; for example a 90-pixel cell and a 30-pixel source give 3. A
				// zero-width source would cause a division by zero.
				int sourceCnt = cellWidth / sc.getWidth();

				Point point = new Point(computeDrawPoint((BaseCell) sc));

				sc.setForeAndBackColor(((InstructionBoxBase) getInstruction()).getForeColor(),
						((InstructionBoxBase) getInstruction()).getBackColor());

				sc.setTransparent(true);

				int clusterWidth = Math.max(widthStack, sc.getWidth());

				widthStack = sc.getWidth();

				ArrayList<Point> array = new ArrayList<Point>();

				// When no current target is set, the first source of a new group keeps its aligned
				// point.
				if (getDragDropHandler().getCurrentTargetStatus() <= -1 && isNewGroup == true) { //When new target is selected
					cnt++;
				} else if (groupSize > sourceCnt - 1) {

					// With one slot per row, sources stack vertically, each offset by one source
					// height per earlier draw.
					if (sourceCnt == 1) {
						point.y += (sc.getBounds().height) * cnt;
						cnt++;
					} else {
						Point p1 = computeDrawPoint((BaseCell) sc);
						point.x = p1.x + clusterWidth * cnt;
						point.y += sc.getBounds().height;
						cnt++;
					}

				} else {
					// Slots within the first row: for example groupSize 2 with width 30 puts the
					// source 30 pixels to the right.
					point.x = p2.x + clusterWidth * (groupSize - 1);
					cnt++;
				}

				sc.drawInTarget(g, point.x, point.y);

				array.add(point);
				// point[] array contains x,y coordinates of source so that next time when source is inserted on target
				// ,it will be added at next free point on the target cell.
				Point p = new Point();
				// The stored second point is the bottom-right corner of the drawn source.
				p.x = point.x + clusterWidth;
				p.y = point.y + sc.getBounds().height;
				array.add(p);
				String key = source+","+targetId;
				sourcePoints.put(source+","+targetId, array);

				getDragDropHandler().setSourcePoints(sourcePoints);

				sc.setTransparent(false);

			}
		}
	}

	/**
	 * This method draws the target border when the target is highlighted.
	 * 
	 * @param g
	 */
	private void drawTargetBorder(Graphics g) {
		if (getTarget() != null && getTarget().isHighlighted()) {

			TargetData tdata = (TargetData) getInstruction();

			if (tdata.getTargetBorderType() == LINE_BORDER) {
				Border border = null;

				border = BorderFactory.createLineBorder(tdata.getTargetBorderColor(), tdata.getTargetBorderWidth());

				if (border != null) {
					border.paintBorder(getParentPane(), g, getBounds().x, getBounds().y, (getBounds().width),
							(getBounds().height - 1));

				}

			}
		}
	}

	/**
	 * Compute the place a source should be painted.
	 * 
	 * @return Point
	 */
	private Point computeDrawPoint(BaseCell s) {
		int srcWidth = s.getDrawAreaWidth();
		int dstWidth = getCellWidth();
		int srcHeight = s.getDrawAreaHeight();
		int dstHeight = getCellHeight();

		Point point = new Point(getPtStartPoint());
		// obtain the desired alignment within the cell box:
		int theAlignment = ((InstructionBox) getInstruction()).getHorizontalAlignmentType();

		// 6002 centers: for example cell 100 and source 60 give an offset of 20; a source wider
		// than the cell gives a negative offset.
		if (theAlignment == CENTER_ALIGN) {
			// set offset needed to get centered:
			point.x += (dstWidth - srcWidth) / 2;
		}

		if (theAlignment == RIGHT_ALIGN) {
			// shift the offset point to the far right:
			point.x += (dstWidth - srcWidth);
		}

		theAlignment = ((InstructionBox) getInstruction()).getVerticalAlignmentType();

		// 6006 aligns to the bottom and 6002 centers vertically.
		if (theAlignment == BOTTOM_ALIGN) {
			point.y += (dstHeight - srcHeight);

		}

		if (theAlignment == CENTER_ALIGN) {
			// set offset needed to get centered:
			point.y += (dstHeight - srcHeight) / 2;
		}

		// Margin and top spacing are added after alignment, so they apply in every case.
		point.x += getLeftMargin();
		point.y += getTopSpacing();

		return point;
	}

	@Override
	public void resetDrawArea() {
		super.resetDrawArea();
		// unregister the target from the response handler; a cell with no instruction registered none
		if (getInstruction() != null && isSelectable() && !isPreselected()) {
			getDragDropHandler().removeTarget(getNumericId());
		}
	}

	/**
	 * @param s
	 * @return Point
	 * @see org.synorel.iset.isetdisplayer.Target.TargetContainer#getTargetStartPoint(org.synorel.iset.isetdisplayer.BaseCell)
	 */
	@Override
	public Point getTargetStartPoint(BaseCell s) {
		return computeDrawPoint(s);
	}

	/*
	 * @see org.synorel.iset.isetdisplayer.Target.TargetContainer#getTargetDragPoint(java.awt.Point)
	 */
	@Override
	public Point getTargetDragPoint(Point p) {
		// Default drag point is one unit in from the start point; an attached source instead uses
		// its aligned draw position.
		Point point = new Point(getStartPoint());
		point.x += getUnitWidth();
		point.y += getUnitPointHeight();
		if (getTarget() != null && (getTarget().hasSourceAttached())) {
			point = computeDrawPoint((BaseCell) getTarget().getAssignedSourceContainer());
		}
		return point;
	}
}
