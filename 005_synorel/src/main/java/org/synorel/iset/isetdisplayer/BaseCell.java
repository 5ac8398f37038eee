/*
 * Lays out instruction content inside a table cell of a fixed width and paints the cell. It
 * reports minimum sizes for the table, including baseline-aligned height, and builds child draw
 * objects with a width suited to code blocks. draw paints the fill, border and optional inner
 * double border lines. It then shifts the start point for horizontal, vertical or baseline
 * alignment, lets BoxDraw paint the content, and restores the start point. Margins and alignments
 * left at -1 fall back to the superclass. Static header fields are shared by every cell to line up
 * bottom-aligned header text.
 */
package org.synorel.iset.isetdisplayer;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;

import org.synorel.iset.instructionset.InstructionBase;
import org.synorel.iset.instructionset.InstructionBox;
import org.synorel.iset.instructionset.InstructionBoxBase;

public class BaseCell extends BoxDraw implements BaselineCell {
    private int cellWidth, cellHeight;
    /**
     * A margin of -1 or any negative value means unset, so the inner-spacing getters use the
     * superclass spacing. Set margins are in units scaled by getUnitWidth or getUnitPointHeight.
     */
    private float leftMargin = -1, rightMargin = -1;
    private float topMargin = -1, bottomMargin = -1;
    private int horzAlignment = -1, vertAlignment = -1;
    private int baselineAscent, baselineDescent;
    private int headerHeight;
    private boolean headerAdjust;

    /**
     * These are static, so they are shared by every BaseCell. setHeaderAlignmentHeight resets
     * them, and bottom-aligned draws update them.
     */
    private static int headerAlignHeight = -1;
    private static int headerStartY = -1;
    private static int headerMinHeight = 1024;

    /**
     * A bitwise OR of the DOUBLE_BORDER_* flags below.
     */
    private int borderFlags;
    public static final int DOUBLE_BORDER_LEFT = 1;
    public static final int DOUBLE_BORDER_RIGHT = 2;
    public static final int DOUBLE_BORDER_TOP = 4;
    public static final int DOUBLE_BORDER_BOTTOM = 8;

    private InstructionBoxBase doubleBorders;

    private boolean availableMinimum;

    BaseCell() { }
    BaseCell(int cellWidth) throws DisplayException {
	super(cellWidth);
	storeWidth(cellWidth);
    }

    public void setMargins(float left, float right,
			   float top, float bottom){
	setLeftMargin(left);
	setRightMargin(right);
	setTopMargin(top);
	setBottomMargin(bottom);
    }

    public void setAvailableMinimum(boolean availableMinimum) {
	this.availableMinimum = availableMinimum;
    }

    @Override
    public void reLayout() throws DisplayException {
	((BoxDraw)getParentDrawArea()).reLayout();
    }
    @Override
    public int getMinCellWidth() {
	// With availableMinimum set, the cell claims at least its available width. For example,
	// available 200 and content 150 give 200.
	if (availableMinimum) {
	    return Math.max(getnAvailableWidth(), getDrawAreaWidth());
	} else {
	    return getDrawAreaWidth();
	}
    }
    @Override
    public int getMinCellHeight() {
	// A baseline-aligned cell needs the larger ascent plus the larger descent. For example, row
	// ascent 12 and own ascent 10, with row descent 3 and own descent 5, gives 12+5=17.
	if(getVerticalAlignment() == BASELINE_ALIGN) {
	    return getTopBaselineHeight() +getBottomBaselineHeight();
	}
	
	return getDrawAreaHeight();
    }

    private int getBottomBaselineHeight() {
	return Math.max(baselineDescent, getDescent());
    }
    
    private int getTopBaselineHeight() {
	return Math.max(baselineAscent, getAscent());
    }

    private int getDoubleBorderWidth() {
	// The width is 0 when no double border is set or its type is EMPTY_BORDER, which turns off the
	// double lines and the extra spacing.
	return (doubleBorders == null ||
		doubleBorders.getBorderType() == EMPTY_BORDER
		? 0
		: doubleBorders.getBorderWidth());
    }

    @Override
    public int getCellWidth() { return cellWidth; }

    public void setDoubleBorders(InstructionBoxBase doubleBorders,
				 int flags) {
	this.doubleBorders = doubleBorders;
	borderFlags = flags;
    }

    @Override
    public void executeSubInstruction(InstructionBase item_obj)
    throws DisplayException {
	switch ( item_obj.getInstructionTask() ) {
	    case PAINT_PARAGRAPH:
	    {
		// Only paragraphs reset the last line object before being added; code and code lines are
		// appended as they are.
		setLastLineObject(null);
		
		ItemDraw line_obj = constructDrawObject(item_obj);
		addDrawObject( line_obj );
		break;
	    }

	    case PAINT_CODE:
	    case PAINT_TABLE_CODE:
	    {
		addDrawObject(constructDrawObject(item_obj));
		break;
	    }
	    
	    case PAINT_CODE_LINE:
	    {
		addDrawObject(constructDrawObject(item_obj));
		break;
	    }
		
	    default:
		super.executeSubInstruction(item_obj);
		break;
	}
    }

    @Override
    public ItemDraw constructDrawObject(InstructionBase item_obj)
    throws DisplayException {
	// Code and table code get the wider of the parent's draw-area width and this cell's available
	// width. For example, parent 300 and available 250 give 300. Every other instruction gets the
	// available width.
	if ( item_obj.getInstructionTask() == PAINT_CODE ) {
		int nWidth = getParentDrawArea().getDrawAreaWidth();
		if ( nWidth < getnAvailableWidth() ) {
			nWidth = getnAvailableWidth();
		}
		return ItemDrawFactory.createItemDraw( item_obj, nWidth,
				this, getParentPane() );
	}
	else if(item_obj.getInstructionTask() == PAINT_TABLE_CODE) {
		int nWidth = getParentDrawArea().getDrawAreaWidth();
		if ( nWidth < getnAvailableWidth() ) {
			nWidth = getnAvailableWidth();
		}
		return ItemDrawFactory.createItemDraw(item_obj, nWidth, this, getParentPane());
	} else
	    return ItemDrawFactory.createItemDraw( item_obj, getnAvailableWidth(),
			this, getParentPane() );		

    }

    @Override
    public int getCellHeight() { return cellHeight; }
    @Override
    public void setCellWidth(int width) throws DisplayException {
	// A changed width is stored and the cell's instruction is re-run from a reset draw area, so
	// content is laid out again at the new width.
	if(getCellWidth() != width) {
	    setnAvailableWidth(width);
	    storeWidth(width);
	    if (getInstruction() != null) {
		resetDrawArea();
		executeInstruction(getInstruction());
	    }
	}
	// After the first block the stored width equals the requested one. This block therefore runs
	// only if the re-layout left a larger stored width, and then lays out again at that width.
	if(getCellWidth() > width) {
	    setnAvailableWidth(getCellWidth());
	    storeWidth(getCellWidth());
	    if (getInstruction() != null) {
		resetDrawArea();
		executeInstruction(getInstruction());
	    }
	}
    }
    public void setHorzAlignment(int alignment) { horzAlignment = alignment; }
    @Override
    public int getDrawAreaAlignment() {
	return (horzAlignment != -1) ? horzAlignment :
	    super.getDrawAreaAlignment();
    }
    @Override
    protected int getVerticalAlignment() {
	return (vertAlignment != -1) ? vertAlignment :
	    super.getVerticalAlignment();
    }
    @Override
    public void setVertAlignment(int alignment) { vertAlignment = alignment; }
    @Override
    public void setCellHeight(int height) { cellHeight = height; }
    @Override
    public Rectangle getSizeToContentBounds() { return getBounds(); }
    @Override
    public void setBaselineAscent(int nAscent) { baselineAscent = nAscent; }
    @Override
    public void setBaselineDescent(int nDescent) {
	baselineDescent = nDescent;
    }
    @Override
    public Rectangle getInnerBounds() { return getBounds(); }
    @Override
    public Rectangle getBounds() {
	// Position comes from the start point, but the size is the cell's size, not the content's.
	Rectangle rect = super.getBounds();
	rect.x = getStartPoint().x;
	rect.y = getStartPoint().y ;
	rect.width = getCellWidth();
	rect.height = getCellHeight();
	return rect;
    }

    private void drawDoubleBorders(Graphics g) {
	int wid = getDoubleBorderWidth();
	
	if(wid > 0 && borderFlags > 0) {
	    BasicStroke stroke = new BasicStroke(wid, BasicStroke.CAP_ROUND,
						 BasicStroke.JOIN_ROUND);
	    getInnerBounds();

	    int x = getStartPoint().x;
	    int y = getStartPoint().y;
	    int w = getCellWidth();
	    int h = getCellHeight();
	    
	    // Example with a width of 4 (halfWid 2): left line at x+6, right at x+w-10, top at y+6,
	    // bottom at y+h-10. These lines fall inside the extra 2*width spacing the inner margin
	    // getters reserve.
	    int halfWid = wid / 2;
	    Stroke oldStroke = ((Graphics2D)g).getStroke();
	    ((Graphics2D)g).setStroke(stroke);
	    g.setColor(doubleBorders.getBorderColor());
	    
	    if(hasDoubleBorderLeft()) {
		int newX = x +wid +halfWid;
		((Graphics2D)g).drawLine(newX, y, newX, y +h -wid);
	    }
		
	    if(hasDoubleBorderRight()) {
		int newX = x +w -wid*3 +halfWid;
		((Graphics2D)g).drawLine(newX, y, newX, y +h -wid);
	    }
	    
	    if(hasDoubleBorderTop()) {
		int newY = y +wid*2 -halfWid;
		((Graphics2D)g).drawLine(x, newY, x +w -wid, newY);
	    }
	    
	    if(hasDoubleBorderBottom()) {
		int newY = y +h -wid*3 +halfWid;
		((Graphics2D)g).drawLine(x, newY, x +w -wid, newY);
	    }
	    ((Graphics2D)g).setStroke(oldStroke);
	}
    }

    @Override
    public void draw( Graphics g ) {
	if (!canDraw())
	    return;
	// Fill and border are painted here at the cell's start point, before the content alignment
	// shifts it.
	if (!isTransparent()) fillBox((InstructionBox)getInstruction(), g);
	if (!isDisableBorder()) drawBorder((InstructionBox)getInstruction(), g);

	drawDoubleBorders(g);

	int alignment = getDrawAreaAlignment();
	int vertAlign = this.getVerticalAlignment();
	int nWidth = getDrawAreaWidth();
	int hei = getDrawAreaHeight();

	// The start point is saved because the alignment below mutates it in place. Restoring it at
	// the end keeps repeated draws from accumulating shifts.
	int x = getPtStartPoint().x;
	int y = getPtStartPoint().y;
	if ( !isOrderMatchImage() &&
		this.isCellAlignmentEnabled() ) {
	    if ( alignment == CENTER_ALIGN ) {
		// For example, cell width 100 and content 60 shift the content right by 20.
		getPtStartPoint().x += (getCellWidth() -
					nWidth) / 2;
	    }
	    if ( alignment == RIGHT_ALIGN )
		getPtStartPoint().x += getCellWidth() -
		    nWidth;
	    if(vertAlign == CENTER_ALIGN)
		getPtStartPoint().y += (getCellHeight() - hei) / 2;
	    if(vertAlign == BOTTOM_ALIGN) {
		// An empty cell records its y as headerStartY, and non-empty cells track the smallest
		// content height seen. With header adjust on, content below headerAlignHeight is shifted
		// as if it were that height. Content that exactly fills the cell and lands above
		// headerMinHeight snaps to the recorded start y.
		if(hei == 0) headerStartY = getPtStartPoint().y;
		else if(headerMinHeight > hei) headerMinHeight= hei;
		if(headerAdjust && getPtStartPoint().y != 0 &&
		   getPtStartPoint().y > headerAlignHeight) {
		    hei= headerAlignHeight;
		}
		getPtStartPoint().y += getCellHeight() - hei;
		if(headerAdjust && getCellHeight() == hei &&
		   getPtStartPoint().y < headerMinHeight) {
		    getPtStartPoint().y= headerStartY;
		}
	    }
	    if(vertAlign == BASELINE_ALIGN)
		getPtStartPoint().y += getTopBaselineHeight() -
		    getAscent();
	}
	
	boolean transparent = isTransparent(), disableBorder = isDisableBorder();
	// Fill and border are turned off around super.draw so they are not painted a second time at
	// the shifted start point, then restored.
	setTrasparentFlag( true );
	setDisableBorder( true );
	super.draw(g);
	setTransparent(transparent);
	setDisableBorder(disableBorder);
	getPtStartPoint().x = x;
	getPtStartPoint().y = y;
    }

    void storeWidth(int cellWidth) { this.cellWidth = cellWidth; }
    
    void setLeftMargin(float leftMargin) {
	this.leftMargin = leftMargin;
    }
    void setRightMargin(float rightMargin) {
	this.rightMargin = rightMargin;
    }
    void setTopMargin(float topMargin) {
	this.topMargin = topMargin;
    }
    void setBottomMargin(float bottomMargin) {
	this.bottomMargin = bottomMargin;
    }

    private boolean hasDoubleBorderTop() {
	return (borderFlags & DOUBLE_BORDER_TOP) == DOUBLE_BORDER_TOP;
    }

    private boolean hasDoubleBorderBottom() {
	return (borderFlags & DOUBLE_BORDER_BOTTOM) == DOUBLE_BORDER_BOTTOM;
    }
    
    private boolean hasDoubleBorderLeft() {
	return (borderFlags & DOUBLE_BORDER_LEFT) == DOUBLE_BORDER_LEFT;
    }
    
    private boolean hasDoubleBorderRight() {
	return (borderFlags & DOUBLE_BORDER_RIGHT) == DOUBLE_BORDER_RIGHT;
    }

    @Override
    public int getInnerTopSpacing() {
	int space = 0;
	
	// For example, topMargin 0.5 with a unit point height of 20 gives 10. A top double border of
	// width 4 adds 8, for 18.
	if(topMargin >= 0)
	    space = (int)(topMargin * getUnitPointHeight());
	else space = super.getInnerTopSpacing();

	// Twice the border width leaves room for the double line that drawDoubleBorders paints inside
	// this spacing.
	if(hasDoubleBorderTop()) space += getDoubleBorderWidth() * 2;
	
	return space;
    }

    @Override
    public int getInnerBottomSpacing() {
	int space = 0;
	
	if(bottomMargin >= 0)
	    space = (int)(bottomMargin * getUnitPointHeight());
	else space = super.getInnerBottomSpacing();

	if(hasDoubleBorderBottom())
	    space += getDoubleBorderWidth() * 2;
	
	return space;
    }

    @Override
    public int getInnerLeftMargin() {
	int space = 0;
	if(leftMargin >= 0)
	    space = (int)(leftMargin * getUnitWidth());
	else space = super.getInnerLeftMargin();

	if(hasDoubleBorderLeft())
	    space += getDoubleBorderWidth() * 2;

	return space;
    }

    @Override
    public int getInnerRightMargin() {
	int space = 0;
	if(rightMargin >= 0)
	    space = (int)(rightMargin * getUnitWidth());
	else space = super.getInnerRightMargin();

	if(hasDoubleBorderRight())
	    space += getDoubleBorderWidth() * 2;

	return space;
    }

    public void setHeaderAlignmentHeight(int height) {
	// Resets the static header state shared by all cells, so call it before the header cells draw.
	// Because headerAlignHeight was just set to -1, the check below adopts any height of 0 or
	// more.
	headerAlignHeight = headerStartY = -1;
	headerMinHeight = 1024;
	
	if(headerAlignHeight < height)
	    headerAlignHeight = height;
	headerHeight = height;
    }

    public void setHeaderAdjust(boolean flag) {
	headerAdjust = flag;
    }

    @Override
    public boolean isCellAlignmentEnabled() {
        return true;
    }
}
