package org.synorel.iset.isetdisplayer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.util.Vector;

import org.synorel.iset.instructionset.CellData;
import org.synorel.iset.instructionset.InstructionBase;
import org.synorel.iset.instructionset.InstructionBox;
import org.synorel.iset.instructionset.InstructionBoxBase;
import org.synorel.iset.instructionset.TargetData;

/**
 * <code>SourceCell</code> A table grid cell that can be dragged as a source onto a target.
 */
class SourceCell extends BaseCell implements Source.SourceContainer {
	/** force the drawing of Source regardless of links in progress */
	private boolean forceDraw;

	/**
	 * Colors captured after super.executeInstruction, used by draw to restore the cell after it is
	 * temporarily painted with the source shade color.
	 */
	private Color savedForeColor, savedBackColor;

	/** is it an order match */
	private boolean orderMatch;

	/** can it be reused */
	private boolean reusePermitted;

	private boolean orderMatchImage;
	private Point sourceImagePoints;

	private boolean matchItem;

	private boolean targetReused;

	private String partName;

	private int partRespClass;

	/**
	 * Constructor for SourceCell.
	 * 
	 * @param pixelsPerPoint
	 * @throws DisplayException
	 */
	public SourceCell(int pixelsPerPoint) throws DisplayException {
		super(pixelsPerPoint);
	}

	/**
	 * Constructor for SourceCell.
	 * 
	 * @param pixelsPerPoint
	 * @param partName
	 * @throws DisplayException
	 */
	public SourceCell(int pixelsPerPoint, String partName) throws DisplayException {
		super(pixelsPerPoint);
		this.partName = partName;
	}

	public void setTargetReused(boolean targetReused) {
		this.targetReused = targetReused;
	}

	public void setPartRespClass(int prc) {
		partRespClass = prc;
	}

	public void setMatchItem(boolean b) {
		matchItem = b;
	}

	/**
	 * Returns the force-draw flag; when true, draw paints the cell even while it is not a
	 * registered, targeted source.
	 */
	public boolean isForceDraw() {
		return forceDraw;
	}

	public void setForceDraw(boolean b) {
		forceDraw = b;
	}

	/** @return DragDropRespHandler */
	public DragDropRespHandler getDragDropHandler() {
		// A part name routes to the part's handler inside a composite handler; with no part name,
		// or a non-composite handler, the root handler itself is cast.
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
		// The numeric id doubles as the source key in the drag and drop handler, so registration,
		// lookup and removal all use it.
		return ((CellData) getInstruction()).getNumericID(); 
	}

	/** @return the hanging indent in pixels */
	public int getHangingIndentPixels() {
		// Hanging indent is given in units; for example an indent of 2 with a unit width of 5
		// gives 10 pixels.
		return ((CellData) getInstruction()).getHangingIndent() * getUnitWidth();
	}

	/**
	 * @throws DisplayException
	 * @see org.synorel.iset.isetdisplayer.ItemDraw#executeInstruction(org.synorel.iset.instructionset.InstructionBase)
	 */
	@Override
	public void executeInstruction(InstructionBase instruction) throws DisplayException {
		// The instruction must be set first because getHangingIndentPixels reads it.
		setInstruction(instruction);

		// Indent must be applied before super.executeInstruction lays out the contents.
		setHangingIndent(getHangingIndentPixels());

		super.executeInstruction(instruction);

		savedForeColor = ((InstructionBoxBase) instruction).getForeColor();
		savedBackColor = ((InstructionBoxBase) instruction).getBackColor();

		// Only selectable cells with a non-zero id are registered; a cell with id 0 is never a
		// source.
		if (isSelectable()) { // this is only registered when it can
			// be moved
			getDragDropHandler().addSource(getNumericId(), getParentPane(), this);
			// The list-level flags are pushed to the handler on every source registration, so each
			// source cell in the list must carry the same values.
			getDragDropHandler().setIsOrderMatch(orderMatch);
			getDragDropHandler().setIsReusePermitted(reusePermitted);
			getDragDropHandler().setIsMatchItem(matchItem);
			getDragDropHandler().setIsTargetReused(targetReused);
			getDragDropHandler().setPartRespClass(partRespClass);

		}
	}

	/** @return boolean */
	public boolean isSelectable() {
		// selectable cells with a numeric id act as sources
		return ((CellData) getInstruction()).getSelectability() == SELECTABLE
				&& getNumericId() != 0;
	}

	/**
	 * @see org.synorel.iset.isetdisplayer.ItemDraw#drawInTarget(java.awt.Graphics, int, int)
	 */
	@Override
	public void drawInTarget(Graphics g, int x, int y) {

		// Content is drawn at the target position only when this is a registered source that is
		// currently targeted.
		if (isSelectable()){
			if (isTargeted()) {

				for (ItemDraw id : (Vector<ItemDraw>) getDrawObjects()) {
					id.setStartPoint(x, y);
					id.draw(g);
					// Objects are stacked vertically, each starting below the height of the
					// previous one.
					y += id.getDrawAreaHeight();
				}
			}
		}

	}

	/** @return InstructionBase */
	@Override
	public InstructionBase getSourceInstruction() {
		return getInstruction();
	}

	/** @return boolean */
	private boolean isTargeted() {
		// Assumes the source was registered under this id; an unregistered id would leave
		// getSource with nothing to return.
		return getDragDropHandler().getSource(getNumericId()).isTargeted();

	}

	/**
	 * @param f
	 * @param b
	 * @see org.synorel.iset.isetdisplayer.Source.SourceContainer#setForeAndBackColor(java.awt.Color, java.awt.Color)
	 */
	@Override
	public void setForeAndBackColor(Color f, Color b) {
		((InstructionBoxBase) getInstruction()).setForeColor(f);
		((InstructionBoxBase) getInstruction()).setBackColor(b);
		// Nested box instructions are recolored too, so child content matches the cell; non-box
		// entries are skipped.
		Vector<?> v = ((InstructionBoxBase) getInstruction()).getInstructionData();
		for (int i = 0; i < v.size(); i++) {
			if (v.get(i) instanceof InstructionBoxBase) {
				((InstructionBoxBase) v.get(i)).setForeColor(f);
				((InstructionBoxBase) v.get(i)).setBackColor(b);
			}
		}
	}

	/**
	 * Uses the start point of the first draw object, if any.
	 * 
	 * @return Point of start location
	 */
	@Override
	public Point getDataLocation() {
		Point p = getBounds().getLocation();
		// Is there a Table cell that we can use?
		Vector<?> v = getDrawObjects();
		// With no draw objects the cell's own bounds location is returned.
		if (v.size() > 0) {
			ItemDraw id = (ItemDraw) v.elementAt(0);
			p = new Point(id.getStartPoint());
		}
		return p;
	}

	/**
	 * @see org.synorel.iset.isetdisplayer.BaseCell#draw(java.awt.Graphics)
	 */
	@Override
	public void draw(Graphics g) {
		TargetData td = ((TargetData) getInstruction());
		// A source already placed on a target, or a forced draw, takes the shaded or match branch
		// instead of the normal one.
		if ((isSelectable() && isTargeted()) || (isForceDraw())) {

			if (td.getSourceShadeColor() != null) {
				// draw cell in source bucket, since the source is duplicated, draw with grey background
				// and same forecolor:
				setForeAndBackColor(td.getForeColor(), td.getSourceShadeColor());
				// Colors are swapped only around this paint and restored right after, so the
				// instruction keeps its original colors between paints.
				fillBox((InstructionBox) getInstruction(), g);
				// draw the contents of the cell:
				super.draw(g);
				// restore the original colors:
				setForeAndBackColor(savedForeColor, savedBackColor);
			} else if (orderMatch || matchItem) {
				// For order or match items, a placed source stays visible in the list only when
				// reuse is permitted.
				if (reusePermitted) {
					fillBox((InstructionBox) getInstruction(), g);
					super.draw(g);
				}

			}
		} else {

			// The image flag and points are handed to the base cell before drawing so it can
			// render the order-match image.
			if (isOrderMatchImage()) {
				super.setOrderMatchImage(true); // pass down
				super.setSourceImagePoints(getSourceImagePoints());
			}
			// normal cells get drawn:
			fillBox((InstructionBox) getInstruction(), g);
			super.draw(g);
		}
		// The border is drawn in every branch, even when the contents are hidden.
		drawBorder((InstructionBox) getInstruction(), g);
	}

	@Override
	public void resetDrawArea() {
		super.resetDrawArea();
		// unregister the source from the response handler
		if (isSelectable()) {
			// Mirrors the registration in executeInstruction so a redraw does not leave a stale
			// source under the same id.
			this.getDragDropHandler().removeSource(getNumericId());

		}
	}

	public void setOrderMatch(boolean orderMatch) {
		this.orderMatch = orderMatch;
	}

	public void setReusePermitted(boolean reusePermitted) {
		this.reusePermitted = reusePermitted;
	}

	@Override
	public boolean isOrderMatchImage() {
		return orderMatchImage;
	}

	@Override
	public void setOrderMatchImage(boolean b) {
		orderMatchImage = b;
	}

	@Override
	public Point getSourceImagePoints() {
		return sourceImagePoints;
	}

	@Override
	public void setSourceImagePoints(Point sourceImagePoints) {
		this.sourceImagePoints = sourceImagePoints;
	}

	@Override
	public int getCurrentSourceID(){
		return this.getNumericId();
	}

}
