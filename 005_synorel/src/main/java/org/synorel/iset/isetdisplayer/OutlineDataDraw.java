package org.synorel.iset.isetdisplayer;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.border.LineBorder;

import org.synorel.iset.instructionset.InstructionBase;
import org.synorel.iset.instructionset.InstructionBox;
import org.synorel.iset.instructionset.LevelData;

/**
 * <p>
 * Title: OutlineDataDraw
 * </p>
 * <p>
 * Description: This is a subclass of OutlineGrid class which is used to draw
 * outline lists. Each outline list is associated with an outline level and uses
 * a bullet rendered as a graphics (usually a circle or a square) or a number or
 * character. List items can use a hanging indent for their wrapped lines.
 * </p>
 * 
 * @see OutlineGrid
 */
public class OutlineDataDraw extends OutlineGrid {
	/**
	 * Specifies if list has border
	 */
	private boolean listBorderFlag = false;

	/**
	 * A vector of LevelCell instances accounting for each list item on this
	 * level
	 * 
	 */
	private Vector cells;

	/**
	 * The number of items for a given level
	 */
	private int rowCount;

	/**
	 * The order in which an outline list should appear
	 */
	private int seqInLevel;

	/**
	 * The outline level id
	 */
	private int lastLevelId;

	/**
	 * The index of the current cell
	 */
	private int cellIndex;

	/**
	 * The available width for each list row
	 */
	private int availableWidth;

	/**
	 * The gap in points between bullet text and a list item
	 */
	private int pointGap;

	/**
	 * The topSpacing for the list
	 */
	private float topSpacing;

	private Point startPoint = new Point();

	/**
	 * The left inset of this OutlineDataDraw with respect to its parent
	 * OutlineGrid
	 */
	private float leftMarginPoints;

	/**
	 * The right inset of this OutlineDataDraw with respect to its parent
	 * OutlineGrid
	 */
	private float rightMarginPoints;

	/**
	 * The number of subtitles
	 */
	private int titleCounter;

	/**
	 * Temporary saves the titleCounter property.
	 * 
	 */
	private int savedTitleCounter;

	/**
	 * The starting index of the general body structures. All structures before
	 * this index are for the instruction list subcomponent.
	 */
	private int bodyStartIndex;

	/**
	 * The horizontal alignment type for the this parent OutlineGrid
	 */
	private int alignmentType;

	private int rowsHeight;
	
	private int horizontalAlignment;
	/**
	 * The minimum bullet number width
	 */
	private static int minBulletWidth = 1024;

	static int alignOffset = 0;
	/**
	 * Creates a new OutlineDataDraw instance
	 * 
	 * @param nAvlWidth
	 *            The available draw area width for laying out the list grid
	 * @exception DisplayException
	 *                Thrown if any error occurs when laying out the list grid
	 */
	public OutlineDataDraw(int nAvlWidth) throws DisplayException {
		super(nAvlWidth);
		availableWidth = nAvlWidth;
	}

	/**
	 * Handles laying out Level and title instructions
	 * 
	 * @param iBase
	 * @throws DisplayException
	 */
	public void executeInstruction(InstructionBase iBase)
			throws DisplayException {

		int iType = iBase.getInstructionTask();
		Vector iVector = iBase.getInstructionData();
		InstructionBase iObj;
		LevelData levelInst;
		// a leading title instruction is laid out above the list body
		iObj = (InstructionBase) iVector.elementAt(0);
		if (iObj.getInstructionTask() == PAINT_TITLE) {
			titleCounter++;
			horizontalAlignment = ((InstructionBox)iObj).getHorizontalAlignmentType() ;
			// The title is laid out in half the available width, unlike
			// OutlineGrid.executeInstruction, which gives it the full width.
			setTitleDraw(new TitleDraw(getnAvailableWidth() / 2));

			getTitleDraw().setParentDrawArea(this);
			getTitleDraw().setParentPanel(getParentPane());
			getTitleDraw().executeInstruction(iObj);
			// bodyStartIndex takes the running titleCounter, so on a repeated call the loop skips
			// as many leading elements as titles seen so far, not just the one at index 0.
			bodyStartIndex = titleCounter;
		}
		// Only level instructions are handled in this loop; any other task in the vector is
		// ignored.
		for (int i = bodyStartIndex; i < iVector.size(); i++) {
			iObj = (InstructionBase) iVector.elementAt(i);
			switch (iObj.getInstructionTask()) {
			case PAINT_OUTLINE_LEVEL:
				levelInst = (LevelData) iObj;
				seqInLevel = levelInst.getSeqInLevel();
				pointGap = levelInst.getPointGap();
				topSpacing = levelInst.getTopSpacing();
				leftMarginPoints = levelInst.getLeftMarginPoints();
				rightMarginPoints = levelInst.getRightMarginPoints();
				alignmentType = levelInst.getHorizontalAlignmentType();
				// The row count restarts only when the level id changes, so consecutive level
				// instructions with the same id keep counting rows.
				if (levelInst.getLevelId() != lastLevelId) {
					rowCount = 0;
				}
				setInstruction(iObj);
				// Width and height synchronization runs after every level, over all rows built so
				// far, not just the rows of this level.
				executeSubInstructions(iObj.getInstructionData());
				synchronizeCellWidths();
				sychronizeCellHeights();
				lastLevelId = levelInst.getLevelId();

				break;
			}
		}
		// The count is saved because draw decrements titleCounter while drawing the title and
		// restores it from this copy at the end.
		savedTitleCounter = titleCounter;
	}

	/**
	 * Handles laying out Item instructions
	 * 
	 * @param o
	 *            The Item instance to be laid out
	 * @throws DisplayException
	 */
	public void executeSubInstruction(InstructionBase o)
			throws DisplayException {
		switch (o.getInstructionTask()) {
		case PAINT_GRID_CHOICE_ROW:
			// The row must exist before executeGridChoiceRow, because addToLastRow silently drops
			// cells when there are no rows.
			rowCount++;
			createRow();
			executeGridChoiceRow(o);
		}
	}



	/**
	 * Lays out list items
	 */
	public void executeGridChoiceRow(InstructionBase o)
			throws DisplayException {
		LevelData instruction;
		LevelCell cell;
		BulletCell bulletCell;
		Iterator itr = o.getInstructionData().iterator();
		InstructionBase iObj;
		int remainingWidth;
		int maxWidth = 0;
		instruction = (LevelData) getInstruction();
		float width;
		int hangingIndent = 0;
		int lineLeading = 0;
		int availableWidth;

		availableWidth = (getnAvailableWidth() - getLeftMargin()
				- getRightMargin());
		// Each nesting level below level 1 narrows the cell by 65 units; draw indents by 55 per
		// level, so the two steps differ.
		int capLevel = 65;
		remainingWidth = availableWidth;
		while (itr.hasNext()) {
			iObj = (InstructionBase) itr.next();
			switch (iObj.getInstructionTask()) {
			case PAINT_LIST_CELL:
				int cellWidth;
				setVerticalGap(getCellVertSpace());
				width = instruction.getMinimumCellWidth(cellIndex);
				lineLeading = (int) (instruction.getLineLeadingSpacing() * getUnitLineHeight());
				hangingIndent = (int) (instruction.getHangingIndent() * getUnitWidth());

				// A minimum width of -1 means the cell takes all the width still remaining in the
				// row.
				cellWidth = (width == -1 ? remainingWidth
						: (int) (width * getUnitWidth()));
				bulletCell = createBullet(instruction, seqInLevel);

				if (bulletCell != null) {
					addToLastRow(bulletCell);
					// The bullet is added to the row before the text cell, so it always takes
					// column 0 and the text column 1.
					cellWidth -= (bulletCell.getShapeMaxWidth() + getHorizontalGap());
					// minBulletWidth is static, so the smallest bullet width seen is shared by
					// every instance and never grows back.
					if (minBulletWidth > bulletCell.getMinCellWidth())
						minBulletWidth = bulletCell.getMinCellWidth();
				}
				cellWidth -= getLeftMargin();
				cellWidth -= getRightMargin();
				cellWidth -= getInnerLeftMargin();
				cellWidth -= getInnerRightMargin();
				// Each leftover step subtracts a margin in its own units, so cellWidth can go
				// negative when the margins are larger than the available width.
				cellWidth -= (pointGap * getUnitWidth());
				cellWidth -= ((int) leftMarginPoints * getUnitWidth());
				cellWidth -= ((int) rightMarginPoints * getUnitWidth());
				// For example, level 3 removes (3 - 1) * 65 = 130 units.
				cellWidth -= (instruction.getLevelId() - 1)
						* capLevel;

				cell = new LevelCell(cellWidth);
				cell.setnCellWidth(cellWidth);
				cell.setEnableAlignment(true);
				cell.setParentDrawArea(this);
				cell.setParentPanel(getParentPane());
				cell.setLeftMargin(pointGap);
				// Items with this punctuation type get no hanging indent; negative indents are
				// clamped to 0.
				if (instruction.getPunctuationType() != DOUBLE_ARC) {
					cell
							.setHangingIndent((int) instruction
									.getHangingIndent() > 0 ? (int) instruction
									.getHangingIndent()
									* getUnitWidth()
									: 0);
				}
				cell.setLineLeading(lineLeading);
				cell.executeInstruction(iObj);
				// The bullet and the text each take the other's ascent and descent so that their
				// baselines line up.
				if (bulletCell != null) {
					bulletCell.setBaselineAscent(cell.getAscent());
					bulletCell.setBaselineDescent(cell.getDescent());
					cell.setVertAlignment(BASELINE_ALIGN);
					cell.setBaselineAscent(bulletCell.getAscent());
					cell.setBaselineDescent(bulletCell.getDescent());
					bulletCell.setMaxWidth(minBulletWidth);
				}
				addToLastRow(cell);

				if (cells == null) {
					cells = new Vector<Object>();
				}

				cell.setLevelID(instruction.getLevelId());
				cell.setLineSpacing(getCellVertSpace());
				cells.add(cell);
				// remainingWidth and cellIndex are each reduced or advanced twice per item, so
				// each item consumes two minimum-width slots and twice its width.
				remainingWidth = remainingWidth
						- cell.getDrawAreaWidth();
				rowsHeight += getCellVertSpace();
				// setHeight and setWidth store extra space that getDrawAreaHeight and
				// getDrawAreaWidth add on top of the content size.
				setHeight(rowsHeight + (int)topSpacing * getUnitLineHeight());
				setWidth(pointGap + (int) leftMarginPoints + getLeftMargin()
						+ getInnerLeftMargin() + (int) rightMarginPoints
						+ getRightMargin() + getInnerRightMargin());

				cellIndex++;
				remainingWidth = remainingWidth
						- cell
								.getDrawAreaWidth();
				cellIndex++;

			}

		}
	}
	/**
	 * Handles drawing the item grid list
	 */
	public void draw(Graphics g) {

		int xPos = getLeftMargin() + getPtStartPoint().x;
		int xTitle = getLeftMargin() + getPtStartPoint().x;
		int afterTitle = 0;
		int beforeTitle = 0;
		// alignOffset is static and reset on every draw; it is changed only by level-1 cells and
		// carries over to the deeper cells that follow them.
		alignOffset = 0;
		int yPos = (int) topSpacing * getUnitLineHeight()
				+ getPtStartPoint().y;

		LineBorder b = null;
		int align;
		int widthDif = getnAvailableWidth() - getDrawAreaWidth();
		align = widthDif / 2;
		// When the content is wider, only beforeTitle is set, so afterTitle stays 0 and the rows
		// get no title-based shift.
		if (getContentWidth() > getTitleWidth()) {
			beforeTitle = align + getLeftMargin();
		} else {
			afterTitle = beforeTitle = (getTitleWidth() - getContentWidth()) / 2;
		}

		if (getTitleDraw() != null && titleCounter > 0) {
			int xPos1 = 0;
			if (horizontalAlignment == RIGHT_ALIGN) {
				xPos1 = getContentWidth() - getTitleWidth();
			} else if (horizontalAlignment == CENTER_ALIGN) {
				xPos1 = (getDrawAreaWidth() - getTitleWidth()) / 2;
			}
			getTitleDraw().setStartPoint(getPtStartPoint().x + xPos1, yPos);
			getTitleDraw().draw(g);
			yPos += getTitleHeight();
			// titleCounter is decremented so that each title is drawn at most once per pass; it is
			// restored at the end of draw.
			titleCounter--;
		}
		if (cells != null) {
			for (int i = 0; i < cells.size(); i++) {
				LevelCell cell = (LevelCell) cells.get(i);
				int yGap = cell.getLineSpacing();
				// An early return restores titleCounter first, so the title is drawn again on
				// the next draw.
				if (!canDraw()) {
					titleCounter = savedTitleCounter;
					return;
				}

				xPos = getLeftMargin() + getPtStartPoint().x;
				b = null;
				if (hasBorder()) {
					switch (getBorderStyle()) {
					case LINE_BORDER:
						b = new LineBorder(getBorderColor(), getBorderWidth());
						break;
					}
				}
				if ((alignmentType == CENTER_ALIGN)&& (cell.getLevelID() == 1)) {
					alignOffset = (getDrawAreaWidth() - cell.getCellWidth())/2;   
				}
				if ((alignmentType == RIGHT_ALIGN)&& (cell.getLevelID() == 1)) {
					alignOffset =  getDrawAreaWidth() - cell.getCellWidth() ;
				}

				int capLevel = 55;
				if (getTitleDraw() != null) {
					// Drawing moves this grid's own start point, so each row is placed from the
					// start point that the previous row left behind.
					setStartPoint(getLeftMargin() + afterTitle + (int)leftMarginPoints - getRightMargin() + alignOffset + ((cell.getLevelID() - 1) * capLevel),
							yPos);
				} else {
					setStartPoint(xTitle + ((cell.getLevelID() - 1) * capLevel), yPos);
				}
				drawRow(i, getPtStartPoint().x, yPos, g, b);
				// Rows are spaced by the row height plus the cell's line spacing; the spacing is
				// -1 when the level's line spacing is -1.
				yPos += getBorderWidth()
						+ (getHeightOfRow(i) + yGap);
			}
		}
		titleCounter = savedTitleCounter;
	}

	/**
	 * Returns whether the list has a border
	 * 
	 * @return false (always)
	 */
	public boolean hasListBorder() {
		LevelData levelInst = (LevelData) getInstruction();
		
		// This feature has been disabled
		listBorderFlag = false;
		
		return listBorderFlag;
	}

	/**
	 * Creates a bullet list
	 * 
	 * @return The BulletCell object to which a shape object has been associated
	 *         with
	 */
	BulletCell createBullet(LevelData iBase, int seqInLevel) {
		BulletShape bShape = null;
		BulletCell cell = null;
		OrderLabelShape labelShape = null;
		ShapeBulletDraw sShape = null;
		FontMetrics fm = null;

		// Unknown bullet types produce no shape, and createBullet returns null, so the item gets
		// no bullet column.
		switch (iBase.getBulletType()) {
		// shape bullets
		case CIRCLE:
		case DIAMOND:
			fm = getParentPane().getFontMetrics(iBase.getFont());
			sShape = new ShapeBulletDraw();
			sShape.setType(iBase.getBulletType());
			sShape.setFilled(iBase.isFilled());
			sShape.setColor(iBase.getColor());
			// Shape bullets are square, with a side of half the font line height; for example, a
			// height of 16 gives an 8 by 8 shape.
			sShape.setHeight(fm.getHeight() / 2);
			sShape.setWidth(fm.getHeight() / 2);
			bShape = sShape;
			break;

		// ordered label bullets
		case 5:
		case ARROW:
		case HYPHENBULLET:
		case ALPHABETIC:
		case ROMAN:
			labelShape = new OrderLabelShape();
			labelShape.setColor(iBase.getColor());
			labelShape.setFont(iBase.getFont());
			labelShape.setComponent(getParentPane());
			labelShape.setType(iBase.getBulletType());
			// The label is formatted from the level's sequence number, so every item in a level
			// gets the same label.
			labelShape.formatLabel(seqInLevel,
					(iBase.getPunctuationType()), iBase.isUpperCase());
			bShape = labelShape;
			break;
		}
		if (bShape != null) {
			cell = new BulletCell(bShape);
		}
		return cell;

	}

	/**
	 * Retrieves the vertical space, in document units, between each level cell
	 * 
	 * @return The vertical space, in document units, between each cell
	 */
	public int getCellVertSpace() {
		LevelData levelInst = (LevelData) getInstruction();
		int cellVertSpace = 0;

		float lineSpace;
		lineSpace = levelInst.getLineSpacing();
		// The value -1 is passed through unscaled and used as a sentinel.
		cellVertSpace = (lineSpace == -1 ? -1 : (int) (lineSpace * getUnitLineHeight()));
		return cellVertSpace;
	}
}
