package org.synorel.iset.isetdisplayer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JComponent;

import org.synorel.iset.instructionset.InstructionBase;
import org.synorel.iset.instructionset.InstructionBoxBase;

/**
 * 
 * This class ItemDraw acts as a base class for dawing the item object. The
 * ItemDraw extends the class InlineComponent which represents the inline
 * components of a paragraph text. This class is responsible for drawing the
 * item or one of the items part componenets. Each instance of this class draws
 * or manages the element specific to itself.
 * 
 * 
 * 
 */

public abstract class ItemDraw implements ChildSequence,
		InlineComponent, InlineComponentIterator, ItemDrawArea {

	/** the reference to the drawing area of the item */
	private Point ptStartPoint = new Point();

	/** the width available to draw the instruction */
	private int nAvailableWidth;
	/** the instruction which draw this object */
	private InstructionBase instruction;

	/**
	 * the availability of this component in the drawing area, to draw in the
	 * drawing area by the rendering process
	 */
	private boolean isActive = true;

	/**
	 * the flag whether the background and foreground colors have been inverted
	 * to show the component surrounded by this instance.
	 */
	private boolean isInvertColor;

	/**
	 * the Parent Sequence which manages the event sequencing of the inline
	 * components.
	 */
	private ParentSequence parentSequence;

	/** parent drawing area of this drawing object */
	private ItemDrawArea parentDrawArea;

	/** parent java swing panel to which this draw object associated to */
	private JComponent parentPane;

	/** the boundaries of this draw object drawable area */
	private Rectangle bounds;

	/** flag to check if the element is transparent */
	private boolean isTransparent;

	/*
	 * Flag to check if order match image block
	 */
	private boolean isOrderMatchImage;

	/* Flag and value to store the source points and total heights of the images. */
	private Point sourceImagePoints;

	/**
	 * This amount is taken off the summed child heights in getDrawAreaHeight when it is positive,
	 * so source images are not counted twice in this object's height.
	 */
	private int totalSourceImageHeight;

	private int leadingspace;

	private boolean focusCustomBg;

	/**
	 * -1 means no custom background line spacing has been set.
	 */
	private int maxLineSpace = -1;

	private int extraspace;

	/**
	 * The static fields below are shared by every ItemDraw instance; any resetDrawArea call clears
	 * them for all instances.
	 */
	private static int isLineNumberOn;
	
	private static int paraNumberOn;

	private static WrappedTextImage  wti;
   
	/**
	 * create a default instance of ItemDraw, with out any parameters,
	 * constructor does nothing, simply provides the default anonymous accessor
	 */
	public ItemDraw() {
		// default constructor, just provides the default accessor
	};

	/**
	 * creates a instance of ItemDraw with given available width
	 * 
	 * @param nAvailableWidth
	 *            the available width to draw the instruction.
	 * @exception DisplayException
	 *                if the available width is zero or negative
	 */
	public ItemDraw(int nAvailableWidth) throws DisplayException {
		// A zero or negative width is refused here; the no-argument constructor and
		// setDrawAreaWidth do no such check.
		if (nAvailableWidth <= 0)
			throw new DisplayException("Available width is zero or negative ");

		setnAvailableWidth(nAvailableWidth);
	}

	ChildSequence getEventSequencer() {
		return this;
	}

	/**
	 * to get the width of the inline component to handle cursor movements on
	 * it.
	 * 
	 * @return the width of the component in inline text
	 */
	public int getWidth() {
		// The inline width is the draw area width, so it includes the left and right margins.
		return getDrawAreaWidth();
	}

	/**
	 * returns the InlineComponent entity object of this instance if the given
	 * index is 0.
	 * 
	 * @param index
	 *            the index of the inline component instance
	 * @return the InlineComponent instance
	 * @exception IllegalStateException
	 *                if the given index is not 0.
	 */
	public InlineComponent getInlineComponent(int index) {
		// An ItemDraw is a single inline component, so 0 is the only valid index, which matches
		// getNoOfComponents.
		if (index != 0)
			throw new IllegalStateException("Invalid index");
		return this;
	}

	/**
	 * to get the no of components of this, which returns 1
	 * 
	 * @return 1 i.e the number of inline components in this instance
	 */
	public int getNoOfComponents() {
		return 1;
	}

	/**
	 * to get the ascent value of this item, at present its height is returned
	 * 
	 * @return the height of this inline component
	 */
	public int getAscent() {
		// The whole height counts as ascent and the descent is 0, so the component sits on the
		// baseline of the line.
		return getDrawAreaHeight();
	}

	/**
	 * to get the decent value of this item. the decent value of this inline
	 * component i.e 0;
	 * 
	 * @return the zero
	 */
	public int getDescent() {
		return 0;
	}

	/**
	 * adds the given draw object to the vector of draw objects
	 * 
	 * @param drawObject
	 *            the drawing object instance
	 */
    public void addDrawObject(ItemDraw drawObject) {
		getDrawObjects().add(drawObject);
	}
    
    /**
	 * inserts the given draw object to the vector of draw objects
	 * 
	 * @param drawObject
	 *            the drawing object instance
	 */
    public void insertDrawObject(ItemDraw drawObject ,int pos) {
		getDrawObjects().add(pos, drawObject);
	}

	/**
	 * returns the count of draw objects which are added to this inline
	 * component
	 * 
	 * @return the number of inline draw objects
	 */
	public int getDrawObjectsCount() {
		return getDrawObjects().size();
	}

	/** the vector which holds the reference of children draw areas */
	private Vector<Object> drawObjects = new Vector<Object>();

	/**
	 * returns the vector of children draw objects
	 * 
	 * @return the children draw objects
	 */
	public Vector getDrawObjects() {
		return drawObjects;
	}

	/**
	 * returns the Root Draw Area instance
	 * 
	 * @return the root draw area instance
	 */
	public RootItemDrawArea getRootDrawArea() {
		// This walks up the parent chain and needs a parent draw area at every level; a null
		// parent ends in a NullPointerException.
		return getParentDrawArea().getRootDrawArea();
	}

	/**
	 * sets the parent sequencer for this sequence number. i.e sets this object
	 * as the child of the given parent sequence
	 * 
	 * @param parSeq
	 *            the ParentSequence instance object
	 */
	public void setSequenceParent(ParentSequence parSeq) {
		setParentSequence(parSeq);
	}

	/**
	 * getter method for event sequencing order number. As this object does not
	 * support event sequencing, returns 0
	 * 
	 * @return 0
	 */
	public int getEventOrderNo() {
		return 0;
	}

	/**
	 * sets the active status of this draw area to the given status and if the
	 * object is active, repaints the given bounds area and calls the draw
	 * finished activity.
	 * 
	 * @param state
	 *            the active state to be set/activated.
	 */
	synchronized public void setActive(boolean state) {
		isActive = state;
		if (state) {
			// Needs a parent pane when activating; deactivating sets the flag only, with no
			// repaint or notice to the parent sequence.
			getParentPane().repaint(getBounds());
			drawFinished();
		}
	}

	/**
	 * sets the active status as the given flag
	 * 
	 * @param state
	 *            the flag to set the active status of this object
	 */
	void setMemberActive(boolean state) {
		isActive = state;
	}

	/**
	 * returns the reference of the instruction instance
	 * 
	 * @return the instruction instance, which draws this item draw object
	 */
	public InstructionBase getInstruction() {
		return instruction;
	}

	/**
	 * returns whether the draw objects if active and can be drawn in the panel.
	 * 
	 * @return the flag to check whether the panel can be drawn
	 */
	public boolean canDraw() {
		return isActive();
	}

	/**
	 * notifies the parent sequence instance about the draw object is finished.
	 */
	public void drawFinished() {
		// Objects with no parent sequence finish without telling anyone.
		if (getParentSequence() != null)
			getParentSequence().childFinished(this);
	}

	/**
	 * resets the informations of the draw area i.e reset the objects in draw
	 * area like each sequence child.
	 */
	public void resetDrawArea() {
		// The static wrapped image, line number and paragraph number fields are also cleared, for
		// all instances.
		ItemDrawUtil.resetDrawArea(getDrawObjects());
		wti = null;
		isLineNumberOn =0;
		paraNumberOn=0;
	}

	/**
	 * to get the unit width of this draw area, by delegating the call to root
	 * item draw object.
	 * 
	 * @return the unit width from the top most parent root instance.
	 */
	public int getUnitWidth() {
		return getRootDrawArea().getUnitWidth();
	}

	/**
	 * gets the unit line height of this draw area by delegating the call to the
	 * root item draw object
	 * 
	 * @return the unit line height from the top most parent root instance.
	 */
	public int getUnitLineHeight() {
		return getRootDrawArea().getUnitLineHeight();
	}

	/**
	 * gets the unit point height of this draw area by delegating the call to the
	 * root item draw object
	 * 
	 * @return the unit point height from the top most parent root instance.
	 */
	public int getUnitPointHeight() {
		return getRootDrawArea().getUnitPointHeight();
	}

	/**
	 * to get the drawing area alignment information from the parent drawing
	 * area.
	 * 
	 * @return the drawing area alignment
	 * @see DisplayConstants
	 */
	public int getDrawAreaAlignment() {
		return getParentDrawArea().getDrawAreaAlignment();
	}

	/**
	 * constructs and returns the draw object of the given inside instruction
	 * instance.
	 * 
	 * @param subInst
	 *            the instruction instance
	 * @return the draw object instance of the given instruction instance
	 * @exception DisplayException
	 *                this can be thrown by the ItemDrawFactory instance
	 * @see ItemDrawFactory
	 */
	public ItemDraw constructDrawObject(InstructionBase subInst)
			throws DisplayException {
		return ItemDrawFactory.createItemDraw(subInst, getnAvailableWidth(),
				this, getParentPane());
	}
	
	
	
    public ItemDraw constructDrawObject(InstructionBase subInst,String partID)
			throws DisplayException {
		return ItemDrawFactory.createItemDraw(subInst, getnAvailableWidth(),
				this, getParentPane(),partID);
	}

	/**
	 * sets the parent pane as the given pane
	 * 
	 * @param parPane
	 *            the parent pane of this draw object
	 */
	public void setParentPanel(JComponent parPane) {
		setParentPane(parPane);

	}

	/**
	 * sets the parent drawing area of this instance.
	 * 
	 * @param parDraw
	 *            the parent drawing area of this object
	 */
	public void setParentDrawArea(ItemDrawArea parDraw) {
		parentDrawArea = parDraw;

	}

	/**
	 * gets the parent draw area of this object
	 * 
	 * @return the paretn drawing area object
	 */
	public ItemDrawArea getParentDrawArea() {
		return parentDrawArea;
	}

	/**
	 * gets the drawing area width of this object, which is the maximum width of
	 * the child draw area of this object i.e max width of all children,
	 * 
	 * @return the draw area width of this
	 */
	public int getDrawAreaWidth() {
		// Example: children 120 and 80 wide with margins 5 and 5 give 120 + 5 + 5 = 130.
		return ItemDrawUtil.getMaxWidthOf(getDrawObjects()) + getLeftMargin()
				+ getRightMargin();
	}

	/**
	 * to get the draw area height of this object, which is the sum of heights
	 * of the children draw area of this object i.e sum of all childrens height
	 * 
	 * @return the draw area height of this
	 */
	public int getDrawAreaHeight() {
		int topSpace = getTopSpacing();
		int bottomSpace = getBottomSpacing();
		int totalHeight = ItemDrawUtil.getTotalHeightOf(getDrawObjects());
		// Example: children 300 high, spacing 0, source image height 100 gives 300 - 100 = 200.
		if (totalSourceImageHeight > 0) {
			return totalHeight + topSpace + bottomSpace
					- totalSourceImageHeight;
		}

		return totalHeight + topSpace + bottomSpace;
	}

	/**
	 * the parent drawing area, with which this can calculate the available
	 * width.
	 * 
	 * @param drawAreawidth
	 *            the width of the drawing area, which has to be set
	 */
	public void setDrawAreaWidth(int drawAreawidth) {
		setnAvailableWidth(drawAreawidth);
	}

	/**
	 * to get the top spacing of the draw area, in bare metal case this value
	 * returns 0;
	 * 
	 * @return the top spacing of this drawing area
	 */
	public int getTopSpacing() {
		return 0;
	}

	/**
	 * to get the bottom spacing of the draw area. at bare metal case, this
	 * value returns 0;
	 * 
	 * @return the bottom spacing of the drawing area
	 */
	public int getBottomSpacing() {
		return 0;
	}

	/**
	 * sets the starting point from where, this draw area is drawn.
	 * 
	 * @param startPoint
	 *            the startpoint of this item draw area
	 */
	public void setStartPoint(Point startPoint) {
		// Coordinates are copied into this object's own point, so later changes to the caller's
		// Point do not move this object.
		getPtStartPoint().x = startPoint.x;
		getPtStartPoint().y = startPoint.y;
	}

	/**
	 * sets the starting point by using the given x and y offsets.
	 * 
	 * @param x
	 *            the x offset of the drawing rect
	 * @param y
	 *            the y offset of the drawing rect
	 */
	public void setStartPoint(int x, int y) {
		getPtStartPoint().x = x;
		getPtStartPoint().y = y;
	}

	/**
	 * returns the starting point of drawing area
	 * 
	 * @return the start point to this item draw instance
	 */
	public Point getStartPoint() {
		return getPtStartPoint();
	}

	/**
	 * to get the left margin of this drawing area This is the free space which
	 * has to be left on left side of the drawing area by the draw objects. from
	 * the left parent drawing area. Bare metal left margin returns 0.
	 * 
	 * @return the left margin of the parent draw area
	 */
	public int getLeftMargin() {
		return 0;
	}

	/**
	 * to get the right margin of this drawing area This is the free space which
	 * has to be left on right side of the drawing area by the draw objects.
	 * from the right parent drawing area. Bare metal right margin returns 0.
	 * 
	 * @return the right margin of the parent draw area
	 */
	public int getRightMargin() {
		return 0;
	}

	/**
	 * executes the instruction object and fills the drawing informations from
	 * the instruction. the overridden class has to implelemnt this method.
	 * 
	 * @param item
	 *            the instruction which draws this draw area
	 * @exception DisplayException
	 *                can be thrown by the draw objects. in bare metal this
	 *                method only stores the given instruction.
	 */
	public void executeInstruction(InstructionBase item)
			throws DisplayException {
		setInstruction(item);
	}

	/**
	 * inverts the background and foreground colors of each child draw objects
	 * with the given flag. to highlight the object while selected.
	 * 
	 * @param invert
	 *            the boolean flag to set/reset the color invertion
	 */
	public void invertColor(boolean invert) {
		setInvertColor(invert);
		// Every child must be an InlineComponent, or the cast throws ClassCastException.
		Iterator<Object> itdraw = getDrawObjects().iterator();
		while (itdraw.hasNext()) {
			InlineComponent item = (InlineComponent) itdraw.next();
			item.invertColor(invert);
		}
	}
	
	
	public void invertColor(boolean invert,Color color) {
		setInvertColor(invert);
		Iterator<Object> itdraw = getDrawObjects().iterator();
		while (itdraw.hasNext()) {
			InlineComponent item = (InlineComponent) itdraw.next();
			item.invertColor(invert,color);
		}
	}

	/**
	 * makes the calculations for bounds rectangle with the given start point of
	 * this draw area and calculated width and height. returns the rectangle
	 * instance
	 * 
	 * @return the rectangle which represents the bound containing this draw
	 *         area.
	 */
	public Rectangle getBounds() {
		// One Rectangle is reused and filled again on each call, so callers that keep the result
		// see it change on the next call.
		int x = getPtStartPoint().x;
		int y = getPtStartPoint().y;
		if (bounds == null) {
			bounds = new Rectangle();
		}
		bounds.x = x;
		bounds.y = y;
		bounds.width = getDrawAreaWidth();
		bounds.height = getDrawAreaHeight();
		return bounds;
	}

	/**
	 * the function to clear the cached informations at all levels of draw areas
	 * contained by this draw area.
	 */
	public void reset() {
		resetDrawArea();
	}

	/**
	 * checks whether the given position lies in the given region/rectangle,
	 * including its boundary, if so returns true, else returns false
	 * 
	 * @param startX
	 *            the start X of the region
	 * @param startY
	 *            start y of boundary
	 * @param regionW
	 *            the width of the region
	 * @param regionH
	 *            the height of the region
	 * @param pnt
	 *            the point to be checked
	 * @return the boolean flag, true if positio lies inside the rectangle
	 */
	public static boolean containsPointInsideRect(int startX, int startY,
			int regionW, int regionH, Point pnt) {
		// Both edges count as inside: a point at startX + regionW or startY + regionH still
		// returns true.
		return (pnt.x >= startX && pnt.y >= startY
				&& pnt.x <= startX + regionW && pnt.y <= startY + regionH);
	}

	/**
	 * delegates the call to the containsPointInsideRect method and gets the
	 * status from it.
	 * 
	 * @param pnt
	 *            the point to be searched in the region
	 * @return true or false depending on the function reuturns
	 * @see ItemDraw#containsPointInsideRect(int, int, int, int, Point)
	 */
	public boolean containsPointInsideData(Point pnt) {
		return containsPointInsideRect(this.getPtStartPoint().x, this
				.getPtStartPoint().y, getDrawAreaWidth(), getDrawAreaHeight(),
				pnt);
	}

	/**
	 * draws, the drawable area, according to the informations gathered by the
	 * instruction. each overridden implementation has to implement this method
	 * and render the information in this environment.
	 * 
	 * @param g
	 *            the graphics object through which the area is drawn
	 */
	public abstract void draw(Graphics g);

	/**
	 * 
	 * Draw the background color.
	 */
	public void drawBackground(Graphics g, int x, int y, int width, int height) {
		// Can we paint?
		if (!canDraw()) {
			return;
		}

		// Do we have an instruction?
		if (getInstruction() == null) {
			return;
		}

		// Get the back color.
		Color backColor = getBackColor();

		// If we have a color, paint a rect.
		if ((backColor != null) && !isTransparent()) {
			// A transparent object paints no background even when a back color is set.
			g.setColor(backColor);
			g.fillRect(x, y, width, height);
		}
	}

	/**
	 * returns whether this draw object, Paragraph and Table related draw
	 * objects will be active through out the paragraph or table rendering
	 * without even this flag is false once the parent paragraph or table is
	 * active. all the images and other complex objects will be visible, only if
	 * this flag is false
	 * 
	 * @return this flag to make this active through out the complex object
	 *         rendering
	 */
	synchronized public boolean isActive() {
		// Get the active state.
		return this.isActive;
	}

	/**
	 * ptStartPoint The reference to the drawing area of the item.
	 * 
	 * @return Returns the ptStartPoint.
	 */
	public Point getPtStartPoint() {
		return ptStartPoint;
	}

	/**
	 * nAvailableWidth The width available to draw the instruction.
	 * 
	 * @return Returns the nAvailableWidth.
	 */
	public int getnAvailableWidth() {
		return nAvailableWidth;
	}

	/**
	 * nAvailableWidth The width available to draw the instruction.
	 * 
	 * @param avWidth
	 *            The nAvailableWidth to set.
	 */
	void setnAvailableWidth(int avWidth) {
		nAvailableWidth = avWidth;
	}

	/**
	 * parentPane Returns the parentPane.
	 * 
	 * @return Returns the parentPane.
	 */
	public JComponent getParentPane() {
		return parentPane;
	}

	void setParentPane(JComponent pane) {
		parentPane = pane;
	}

	/**
	 * the function sets the instruction instance with the given instance
	 * 
	 * @param instr
	 *            the instruction instance object
	 */
	public void setInstruction(InstructionBase instr) {
		instruction = instr;
	}

	/**
	 * isInvertColor The flag whether the background and foreground colors have
	 * been invertedto show the component surrounded by this instance.
	 * 
	 * @return Returns the isInvertColor.
	 */
	public boolean isInvertColor() {
		return isInvertColor;
	}

	/**
	 * sets the invert color flag as the given flag, the flag, whether the
	 * background and foreground colors have been inverted to show the component
	 * surrounded by this instance.
	 * 
	 * @param isInvertColor
	 *            The isInvertColor to set.
	 */
	public void setInvertColor(boolean isInvertColor) {
		this.isInvertColor = isInvertColor;
	}

	/**
	 * parentSequence The Parent Sequence which manages the event sequencing of
	 * the inline components.
	 * 
	 * @return Returns the parentSequence.
	 */
	ParentSequence getParentSequence() {
		return parentSequence;
	}

	/**
	 * parentSequence the Parent Sequence which manages the event sequencing of
	 * the inline components.
	 * 
	 * @param parentSequence
	 *            The parentSequence to set.
	 */
	public void setParentSequence(ParentSequence parentSequence) {
		this.parentSequence = parentSequence;
	}

	/**
	 * sets the sequence id, but this need not be implemented by this class as
	 * no children math editors
	 * 
	 * @param seqId
	 *            the sequence identifier of this object
	 */
	public void setSequnceId(String seqId) {
		// not required by this class
	}

	/**
	 * gets the identifier for this sequence
	 * 
	 * @return the identifier of this
	 */
	public String getSequenceId() {
		// nothing to do in this object
		return "";
	}

	/**
	 * get the back color of the draw area, by accessing the instruction
	 * instance.
	 * 
	 * @return the background color of the instruction instance
	 */
	public Color getBackColor() {
		// Do we have an instruction instance object?
		if (getInstruction() != null) {
			// is the color inverted, then invert the color
			if (isInvertColor()) {
				// With inverted colors the fore color is returned as the background; the
				// instruction must be an InstructionBoxBase, or the cast throws.
				return ((InstructionBoxBase) getInstruction())
				.getForeColor();
			}
			return ((InstructionBoxBase) getInstruction())
					.getBackColor();
		} else { // no instruction, check for the parent background color
			// With no instruction, the parent's background is used, so a parent draw area must be
			// set.
			return getParentDrawArea().getBackColor();
		}

	}

	/**
	 * get the fore color of the draw area, using the isntruction instance
	 * object.
	 * 
	 * @return the forecolor of this instruction instance.
	 */
	public Color getForeColor() {
		// Unlike getBackColor, there is no null check here, so a missing instruction throws.
		return ((InstructionBoxBase) getInstruction()).getForeColor();
	}

	/**
	 * 
	 * Sets the flag that if the background of the structure element should be
	 * transparent or not.
	 * 
	 * @param transparentFlag
	 *            background should be (inverted)
	 */
	public void setTransparent(boolean transparentFlag) {

		// Save the flag.
		isTransparent = transparentFlag;

		return;

	}

	/**
	 * isTransparent Indicates whether of not the background color should be
	 * used.
	 * 
	 * @return Returns the isTransparent.
	 */
	public boolean isTransparent() {
		return isTransparent;
	}

	/**
	 * sets the transparency flag of this instance fors settng as transparent
	 * and getting the image .etc from the top(parent) draw area objects, this
	 * enables the overlaying of this instance by the top most draw area.
	 * 
	 * @param tFlag
	 *            the flag to set/reset the transparency of this instance
	 */
	public void setTrasparentFlag(boolean tFlag) {
		// This sets the same field as setTransparent.
		isTransparent = tFlag;
	}

	/**
	 * isOrderMatchImage Brief description
	 * 
	 * @return Returns the isOrderMatchImage.
	 */
	public boolean isOrderMatchImage() {
		return isOrderMatchImage;
	}

	/**
	 * isOrderMatchImage Flag to set the handling of order match image flag.
	 * 
	 * @param isOrderMatchImage
	 *            The isOrderMatchImage to set.
	 */
	public void setOrderMatchImage(boolean isOrderMatchImage) {
		this.isOrderMatchImage = isOrderMatchImage;
	}

	/**
	 * @param totalSourceImageHeight
	 *            the totalSourceImageHeight to set
	 */
	public void setTotalSourceImageHeight(int totalSourceImageHeight) {
		this.totalSourceImageHeight = totalSourceImageHeight;
	}

	/**
	 * sourceImagePoints Flag and value to store the source points and total
	 * heights of the images.
	 * 
	 * @return the sourceImagePoints.
	 */
	public Point getSourceImagePoints() {
		return sourceImagePoints;
	}

	/**
	 * sourceImagePoints Flag and value to store the source points and total
	 * heights of the images.
	 * 
	 * @param sourceImagePoints
	 *            the sourceImagePoints to set.
	 */
	public void setSourceImagePoints(Point sourceImagePoints) {
		this.sourceImagePoints = sourceImagePoints;
	}

	/**
	 * sets the given leading space information into the leadingspace instance
	 * variable, this can be set while derived instances needs to shift the left
	 * margin and again is utilized while drawing.
	 * 
	 * @param leadingspace
	 *            the leading space to shift the start x of drawing.
	 */
	public void setLeadingSpace(int leadingspace) {
		this.leadingspace = leadingspace;

	}

	/**
	 * to get the leading space of the drawing area, which is useful while using
	 * this draw as a member of a para or some other object and shift the left
	 * margin to this space.
	 * 
	 * @return the value of this instance variable leading space
	 */
	public int getLeadingSpace() {
		return leadingspace;
	}

	/**
	 * returns the lines drawn by this instance.
	 * 
	 * @return the ArrayList of lines drawn by this instance
	 */
	public ArrayList<FocusItemDraw> hasFocusinsameLine(
			ArrayList<FocusItemDraw> lineArray) {
		// The base class reports no lines and returns null, so callers must check for null.
		return null;
	}

	/**
	 * checks whether the line starts with the context lead characters. the
	 * default implementation does not have any conditions and should always
	 * return false.
	 * 
	 * @param leadContext
	 *            the lead char context
	 * @return true if the line has any lead characters
	 */
	public boolean containsLeadCharacters(boolean leadContext) {
		return false;
	}

	/**
	 * @param requiredCustomImg
	 *            the focusCustomBg to set
	 * 
	 * sets the context to display the custom bkg for the object.
	 */
	public void setFocusCustomBg(boolean requiredCustomImg) {
		this.focusCustomBg = requiredCustomImg;
		Vector drawObjects  = this.getDrawObjects();
		for (int i = 0; i < drawObjects.size(); i++) {
			Object temp = drawObjects.get(i);
			// Only LineDraw children get the flag; other children keep their own setting.
			if(temp instanceof LineDraw){
				((LineDraw) temp).setFocusCustomBg(requiredCustomImg);
			}
		}
	}

	/**
	 * @return the focusCustomBg
	 */
	public boolean isFocusCustomBg() {
		return focusCustomBg;
	}

	/**
	 * sets the specified about the custom bkg length for the Text obj.
	 * 
	 * @param maxLineSpace
	 *            the maxLineSpace to set
	 */
	protected void setMaxLineSpace(int maxLineSpace) {
		this.maxLineSpace = maxLineSpace;
	}

	/**
	 * returns the Line Spacing of Custom Background
	 * 
	 * @return the maxLineSpace
	 */
	protected int getMaxLineSpace() {
		return maxLineSpace;
	}	

	  public void setWrappedImage(WrappedTextImage  wt) {
		  // This sets a static field, so the wrapped image is shared across all instances.
		  this.wti= wt;
	  } 
	  
	  public WrappedTextImage getWrappedImage() {
		  return this.wti;	  
	  } 
	  
	  
	  public void setLineNumberOn(int lineNumber) {
		  this.isLineNumberOn = lineNumber;
	  } 
	  
	  
	  public int getLineNumberOn() {
		  return this.isLineNumberOn;	  
	  } 
	  
	  public void setParaNumOn(int parNumber){
		  this.paraNumberOn = parNumber ;
	  }

	  public int getParaNumOn(){
		  return this.paraNumberOn;
	  }
	  
    public void setExtraSpace(int space) {
        // Zero or negative values are ignored, and the last positive value is kept.
        if(space > 0) {
          this.extraspace =space;      
        }
     } 
 
    public int getExtraspace() {
        return this.extraspace;
     } 
    

}
