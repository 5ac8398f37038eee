package org.synorel.iset.isetdisplayer;

import java.awt.Graphics;
import java.awt.Rectangle;

import org.synorel.iset.instructionset.InstructionBox;

/**
 * <code>FixedSizeCell</code> A table grid cell of fixed width and height.
 */
class FixedSizeCell extends TableGridDraw implements Cell {
	/**
	 * Width defaults to pixelsPerPoint; height stays 0 until setCellHeight is called.
	 */
	private int cellWidth;
	private int cellHeight;

	FixedSizeCell(int pixelsPerPoint) throws DisplayException {
		super(pixelsPerPoint);
		cellWidth = pixelsPerPoint;
		setDragDropEnabled(false); // just in case
	}

	/**
	 * @see org.synorel.iset.isetdisplayer.Cell#getMinCellWidth()
	 */
	@Override
	public int getMinCellWidth() {
		return getDrawAreaWidth();
	}

	/**
	 * @see org.synorel.iset.isetdisplayer.Cell#getMinCellHeight()
	 */
	@Override
	public int getMinCellHeight() {
		return getDrawAreaHeight();
	}

	/**
	 * @see org.synorel.iset.isetdisplayer.Cell#getCellWidth()
	 */
	@Override
	public int getCellWidth() {
		return cellWidth;
	}

	/**
	 * @see org.synorel.iset.isetdisplayer.Cell#getCellHeight()
	 */
	@Override
	public int getCellHeight() {
		return cellHeight;
	}

	/**
	 * @see org.synorel.iset.isetdisplayer.Cell#getSizeToContentBounds()
	 */
	@Override
	public Rectangle getSizeToContentBounds() {
		return getCellBounds();
	}

	/**
	 * @see org.synorel.iset.isetdisplayer.Cell#getInnerBounds()
	 */
	@Override
	public Rectangle getInnerBounds() {
		return getCellBounds();
	}

	Rectangle getCellBounds() {
		return new Rectangle(getPtStartPoint().x, getPtStartPoint().y, getCellWidth(), getCellHeight());
	}

	/**
	 * @see org.synorel.iset.isetdisplayer.Cell#setCellWidth(int)
	 */
	@Override
	public void setCellWidth(int i) {
		cellWidth = i;
	}

	/**
	 * @see org.synorel.iset.isetdisplayer.Cell#setCellHeight(int)
	 */
	@Override
	public void setCellHeight(int i) {
		cellHeight = i;
	}

	/**
	 * @throws DisplayException
	 */
	@Override
	void applyColumnWidths(int requestedWidth) throws DisplayException {
		super.applyColumnWidths(requestedWidth);
		// The cell width is kept in step with the table width once the columns are applied.
		setCellWidth(getDrawAreaWidth());
	}

	@Override
	public void draw(Graphics g) {
		// This object has fixed width. However, if the draw area is less
		// it needs to be justified appropriately
		int horizAlign = getDrawAreaAlignment();
		int areaWidth = getDrawAreaWidth();
		// The shared start point is shifted for alignment and must be restored after drawing so
		// later layout is not offset.
		int xTemp = getPtStartPoint().x;
		int yTemp = getPtStartPoint().y;
		if (horizAlign == CENTER_ALIGN) {
			// 6002 centers: for example cell 120 and area 80 shift by 20; 6003 shifts right by 40.
			getPtStartPoint().x += (cellWidth - areaWidth) / 2;
		}
		if (horizAlign == RIGHT_ALIGN) {
			getPtStartPoint().x += cellWidth - areaWidth;
		}

		super.draw(g);
		getPtStartPoint().x = xTemp;
		getPtStartPoint().y = yTemp;
		// The border is drawn only when canDraw allows it, and after the start point has been
		// restored.
		if (canDraw()) {
			drawBorder((InstructionBox) getInstruction(), g);
		}
	}

}
