/*
 * Lays out a panel as a header box at the top, a footer box anchored to the bottom, and a center
 * box between them, and paints them in that order. executeSubInstruction builds the children for
 * each sub-instruction, and most items go into the lazily created center box with optional
 * vertical spacers between them. A separate dismissal direction is held back until
 * executeEndOfInstructions places it at the start or end of the center box. Size queries combine
 * the boxes' sizes with the panel margins and spacings. resetDrawArea drops all three boxes, so
 * the next instruction run rebuilds them from scratch.
 */
package org.synorel.iset.isetdisplayer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.border.Border;

import org.synorel.iset.instructionset.DirectionData;
import org.synorel.iset.instructionset.InstructionBase;
import org.synorel.iset.instructionset.InstructionBox;
import org.synorel.iset.instructionset.InstructionBoxBase;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GISDrawPanel extends ItemDrawPanel {
	private BoxDraw headerBox;
	private BoxDraw footerBox;
	private ItemDraw centerBox;
	/**
	 * Compared against CENTER_ALIGN and BOTTOM_ALIGN in drawCenterBox; any other value keeps the
	 * center box directly under the header.
	 */
	private int nVerticalAlignmentType;
	/**
	 * Only set by PAINT_MICROPHONE_CHECK; it is not placed in any box, but it is appended last in
	 * the event sequence.
	 */
	private ItemDraw microPhoneCheck;
	/**
	 * Holds a non-included dismissal direction until executeEndOfInstructions decides where it
	 * goes in the center box.
	 */
	private ItemDraw dismissalDirection;
	/**
	 * A value of zero turns off the spacers that addToCenterBox and executeEndOfInstructions
	 * insert between center items.
	 */
	private float nComponentSpacing;
	
	private final static Logger logger = LoggerFactory.getLogger(GISDrawPanel.class);

	public GISDrawPanel() {
		super();
	}

	public GISDrawPanel(int nAvailableWidth) throws DisplayException {
		super(nAvailableWidth);
	}

	public int getDrawAreaWidth() {
		int nMaxWidth = 0;
		if (getHeaderBox() != null)
			nMaxWidth = Math.max(getHeaderBox().getDrawAreaWidth(), nMaxWidth);
		if (getFooterBox() != null)
			nMaxWidth = Math.max(getFooterBox().getDrawAreaWidth(), nMaxWidth);
		if (getCenterBox() != null)
			nMaxWidth = Math.max(getCenterBox().getDrawAreaWidth(), nMaxWidth);
		// Takes the widest of the boxes, then adds the horizontal margins; the result is never
		// below the available width.
		nMaxWidth +=getLeftMargin()+getRightMargin();
		return Math.max(nMaxWidth, getnAvailableWidth());
	}

	public ChildSequence getEventSequencer() {
		// A new sequencer is built on each call, so repeated calls do not accumulate old entries.
		setEventSequence(new EventSequencer(1));
		Vector seqItems = new Vector();
		seqItems.add(this); // this pane comes first
		if (getHeaderBox() != null)
			seqItems.add(getHeaderBox().getEventSequencer());
		if (getFooterBox() != null)
			seqItems.add(getFooterBox().getEventSequencer());
		// Each center item is sequenced on its own rather than the center box as one unit; the
		// order is panel, header, footer, center items, then microphone check.
		if (getCenterBox() != null) {
			@SuppressWarnings("unchecked")
			Vector<ItemDraw> centerBoxItems = getCenterBox().getDrawObjects();
			for (Iterator<ItemDraw> iterator = centerBoxItems.iterator(); iterator
					.hasNext();) {
				ItemDraw itemDraw = iterator.next();
				seqItems.add(itemDraw.getEventSequencer());
			}
		}
		if (microPhoneCheck != null)
			seqItems.add(microPhoneCheck.getEventSequencer());
		getEventSequence().addToSequenceList(seqItems);
		return getEventSequence();
	}

	public void setComponentSpacing(float nComponentSpacing) {
		this.nComponentSpacing = nComponentSpacing;
	}

	public void setVerticalAlignmentType(int nType) {
		this.setnVerticalAlignmentType(nType);
	}

	public int getDrawAreaHeight() {
		int nHeightCalc = 0;
		if (getHeaderBox() != null)
			nHeightCalc += getHeaderBox().getDrawAreaHeight();
		if (getFooterBox() != null)
			nHeightCalc += getFooterBox().getDrawAreaHeight();
		if (getCenterBox() != null)
			nHeightCalc += getCenterBox().getDrawAreaHeight();
		// The heights are stacked, so this is the height the boxes need, not the painted height,
		// which comes from getSize in paintComponent.
		nHeightCalc += getTopSpacing() + getBottomSpacing();
		return nHeightCalc;
	}

	public Dimension getMaximumSize() {
		// The width is fixed to the layout width, while the height is left unbounded.
		return new Dimension(getDrawAreaWidth(), Integer.MAX_VALUE);
	}

	ItemDraw createVertSpacer(float nVerticalSpace) throws DisplayException {
		// create a vertical separator
		InstructionBox vseparatorInstr = new InstructionBox(0, null,
				Color.black, Color.lightGray, null, false,
				15001, 1, Color.black, 0, 0,
				nVerticalSpace, 0, 0, 0, true, false, false, true, 0f, 0f, 0,
				0, null);
		BoxDrawEx vseparator = new BoxDrawEx();
		// The parent is the center box, so callers must create it first; both callers only reach
		// this after it exists.
		vseparator.setParentDrawArea(getCenterBox());
		vseparator.setParentPanel(this);
		vseparator.executeInstruction(vseparatorInstr);
		vseparator.setTransparent(true);
		vseparator.setDisableBorder(true);
		return vseparator;
	}

	void addToCenterBox(ItemDraw child) throws DisplayException {
		if (getCenterBox() == null) {
			// The center box is created on first use, and resetDrawArea sets it back to null so
			// the next run recreates it.
			setCenterBox(new BoxDrawEx(getChildAvailableWidth()));
			getCenterBox().setParentDrawArea(this); // parent is the Panel
			getCenterBox().setParentPanel(this);
		}
		// Spacers only go between items: with spacing 5, adding A then B gives [A, spacer, B],
		// never a leading spacer.
		if (getCenterBox().getDrawObjectsCount() != 0
				&& nComponentSpacing != 0) { // do not add component spacer if
												// box is empty or spacing is
												// zero
			ItemDraw compSpacer = createVertSpacer(nComponentSpacing);
			getCenterBox().addDrawObject(compSpacer);
		}
		getCenterBox().addDrawObject(child);
	}

	/**
	 * Collects header, center and footer items in that order, which differs from the header,
	 * footer, center order of getEventSequencer.
	 */
	public Vector getVoiceObjects() {
		Vector vecVoice = new Vector();
		if (getHeaderBox() != null)
			vecVoice.addAll(getHeaderBox().getDrawObjects());
		if (getCenterBox() != null)
			vecVoice.addAll(getCenterBox().getDrawObjects());
		if (getFooterBox() != null)
			vecVoice.addAll(getFooterBox().getDrawObjects());
		return vecVoice;
	}

	public void resetDrawArea() {
		super.resetDrawArea();
		if (getHeaderBox() != null)
			getHeaderBox().resetDrawArea();
		if (getFooterBox() != null)
			getFooterBox().resetDrawArea();
		if (getCenterBox() != null)
			getCenterBox().resetDrawArea();
		// Nulling the boxes after resetting them lets addToCenterBox and the PAINT_HEADER and
		// PAINT_FOOTER cases start from empty boxes.
		setHeaderBox(null);
		setFooterBox(null);
		setCenterBox(null);
	}

	public void setDrawAreaWidth(int nWidth) throws DisplayException {
		// Only a narrower positive width forces a rebuild, because the children were laid out for
		// the old width; a wider or non-positive width is just stored.
		if (nWidth < this.getnAvailableWidth() && nWidth > 0) {
			resetDrawArea();
			this.setnAvailableWidth(nWidth);
			executeInstruction(getInstruction());
		}
		this.setnAvailableWidth(nWidth);
	}

	public void executeEndOfInstructions() {
		// execute any post operations over any sub pane
		if (dismissalDirection != null) {
			DirectionData directionData = (DirectionData) dismissalDirection
					.getInstruction();
			try {
				// A bottom direction, or a panel with no center box, appends the direction via
				// addToCenterBox, which creates the box if needed.
				if (directionData.isBottomDirection() || getCenterBox() == null) {
					addToCenterBox(dismissalDirection);
				} else {
					// This branch runs only when the center box already exists.
					if (getCenterBox().getDrawObjectsCount() != 0
							&& nComponentSpacing != 0) { // do not add
															// component spacer
															// if box is empty
															// or spacing is
															// zero
						ItemDraw compSpacer = createVertSpacer(nComponentSpacing);
						// The spacer goes in at index 0 first, then the direction is inserted at
						// index 0 ahead of it, giving [direction, spacer, existing items].
						getCenterBox().insertDrawObject(compSpacer, 0);
					}
					getCenterBox().insertDrawObject(dismissalDirection, 0);
				}
			} catch (DisplayException e) {
				// The failure is reported through the root draw area rather than thrown, because
				// this method declares no checked exception.
				getRootDrawArea().fatalError(
						"Error in adding dismissal directions", e);
			}
		}
	}

	public void executeSubInstruction(InstructionBase subInstructionData)
			throws DisplayException {
		int nTask = subInstructionData.getInstructionTask();
		ItemDraw child = null;
		try {
			switch (nTask) {
			// Cases that set child get parented and executed below; the default case hands the
			// item to the factory and leaves child null.
			case PAINT_MICROPHONE_CHECK:
				microPhoneCheck = new MicroPhoneCheckDraw();
				child = microPhoneCheck;
				break;
			// No draw object is created for this task.
			case PAINT_SIMPLE_TITLE:
				break;
			case PAINT_HEADER:
				setHeaderBox(new BorderedBoxDraw(getChildAvailableWidth()));
				child = getHeaderBox();
				((BoxDrawEx)child).setEventOrderNo(1);
				break;
			case PAINT_FOOTER:
				setFooterBox(new BorderedBoxDraw(getChildAvailableWidth()));
				((BoxDrawEx)(child = getFooterBox())).setEventOrderNo(4);
				break;
			case PAINT_DISMISSAL_DIRECTION:
				// An included direction is added to the center box immediately; otherwise it is
				// kept back for executeEndOfInstructions.
				child = new BorderedBoxDraw(getChildAvailableWidth());
				// add to box
				if (!((DirectionData) subInstructionData).isIncluded()) { // separate
																				// component
					dismissalDirection = child;
				} else {
					// special case
					addToCenterBox(child);
				}
				break;
			default:
				addToCenterBox( ItemDrawFactory.createItemDraw(subInstructionData, 
						getChildAvailableWidth(), this, this));
			}

			// For an included dismissal direction, the child is already in the center box when it
			// executes its instruction here.
			if (child != null) {
				child.setParentPanel(this);
				child.setParentDrawArea(this);
				child.executeInstruction(subInstructionData);
			}
		} catch (DisplayException de) {
			// The wrapped exception names the sub-pane type and the task number to identify which
			// instruction failed.
			throw new DisplayException("Sub-pane: " + getStrSubPaneType()
					+ ", failed to execute instruction: " + nTask, de);
		}
	}

	public void paintComponent(Graphics g) {
		// An inactive panel paints nothing, not even its background.
		if (!isActive())
			return;
		int nTopSpace = getTopSpacing();
		int nBottomSpace = getBottomSpacing();
		int nLeftSpace = getLeftMargin();
		int nRightSpace = getRightMargin();
		int nCurrentHeight = getSize().height;
		// The content width comes from the layout width minus margins, not from the component's
		// current width.
		int nCurrentWidth = getDrawAreaWidth() - nLeftSpace - nRightSpace;
		// paint background
		Rectangle rc = new Rectangle(this.getSize());  // bounds
		g.setColor(getBackColor());
		g.fillRect(rc.x, rc.y, rc.width, rc.height);

		// create boundary and add to box
		Border border = BorderFactory.buildBorder(
				(InstructionBoxBase) getInstruction(), getUnitWidth());
		if (border != null)
			border.paintBorder(this, g, rc.x, rc.y, rc.width, rc.height);

		int nStartX = nLeftSpace;
		int nStartY = nTopSpace;
		// draw header box first
		int nHeaderHeight = drawHeaderBox(nStartX, nCurrentWidth, nStartY, g);

		// draw footer box next (bottom to top)
		int nFooterHeight = drawFooterBox(nStartX, nCurrentWidth, nCurrentHeight,
				nBottomSpace, g);

		// draw the center box, adjust based on alignment type
		drawCenterBox(nTopSpace, nHeaderHeight, nCurrentHeight, nBottomSpace,
				nFooterHeight, nStartX, nCurrentWidth, g);
	}

	/**
	 * The nStartY parameter receives the header height from paintComponent, and the top spacing is
	 * added to it here.
	 */
	private void drawCenterBox(int nTopSpace, int nStartY, int nCurrentHeight,
			int nBottomSpace, int nFooterBoxHeight, int nStartX, int nCurrentWidth,
			Graphics g) {
		if (getCenterBox() != null) {
			nStartY += nTopSpace;
			int nCenterBoxHeight = getCenterBox().getDrawAreaHeight();

			int nHeaderHeight = 0;
			int nFooterHeight = 0;
			int nUsedHeight = nTopSpace + nBottomSpace;
			// header height only; the top spacing is already in nUsedHeight
			nHeaderHeight = nStartY - nTopSpace;
			nFooterHeight = nFooterBoxHeight;
			// Example: height 400, spacing 10 top and bottom, header 50, footer 40 gives
			// 400-20-50-40 = 290 free pixels.
			int nAvailableHeight = nCurrentHeight - nUsedHeight
					- nHeaderHeight - nFooterHeight;
			switch (getnVerticalAlignmentType()) {
			case CENTER_ALIGN:
				// With a 100-pixel center box in that example, the start is 60 + (290-100)/2 =
				// 155; BOTTOM_ALIGN would give 60 + 190 = 250.
				nStartY += (nAvailableHeight - nCenterBoxHeight) / 2;
				break;
			case BOTTOM_ALIGN:
				nStartY += nAvailableHeight - nCenterBoxHeight;
				break;
			}
			int nWidht = getCenterBox().getDrawAreaWidth();
			// The center box is always centered horizontally, whatever its own alignment.
			nStartX += (nCurrentWidth - nWidht) / 2;
			getCenterBox().setStartPoint(nStartX, nStartY);
			getCenterBox().draw(g);
		}
	}

	private int drawFooterBox(int nStartX, int nCurrentWidth,
			int nCurrentHeight, int nBottomSpace, Graphics g) {
		int nFooterHght = 0;
		int nHeight = 0;
		if (getFooterBox() != null) {
			nFooterHght = this.getFooterBox().getDrawAreaHeight();
			int nFootWidht = getFooterBox().getDrawAreaWidth();
			int nFooterAlign = getFooterBox().getDrawAreaAlignment();
			int nFootStartX = nStartX;
			if (nFooterAlign == CENTER_ALIGN)
				nFootStartX += (nCurrentWidth - nFootWidht) / 2;
			if (nFooterAlign == RIGHT_ALIGN)
				nFootStartX += nCurrentWidth - nFootWidht;
			// The footer is anchored upward from the bottom spacing; left alignment is the default
			// when neither CENTER_ALIGN nor RIGHT_ALIGN matches.
			getFooterBox().setStartPoint(nFootStartX,
					nCurrentHeight - nBottomSpace - nFooterHght);
			getFooterBox().draw(g);
		}
		return nFooterHght;
	}

	private int drawHeaderBox(int nStartX, int nCurrentWidth, int nStartY,
			Graphics g) {
		int nHeader = 0;
		int nHeight = 0;
		if (getHeaderBox() != null) {
			nHeader = getHeaderBox().getDrawAreaHeight();
			int nHeaderWidht = getHeaderBox().getDrawAreaWidth();
			int nHeaderAlign = getHeaderBox().getDrawAreaAlignment();
			int nHeadStartX = nStartX;
			if (nHeaderAlign == CENTER_ALIGN)
				nHeadStartX += (nCurrentWidth - nHeaderWidht) / 2;
			if (nHeaderAlign == RIGHT_ALIGN)
				nHeadStartX += nCurrentWidth - nHeaderWidht;
			// Horizontal placement follows the header box's own alignment, as for the footer.
			getHeaderBox().setStartPoint(nHeadStartX, nStartY);
			getHeaderBox().draw(g);
		}
		return nHeader;
	}

	BoxDraw getHeaderBox() {
		return headerBox;
	}

	void setHeaderBox(BoxDraw headerBox) {
		this.headerBox = headerBox;
	}

	BoxDraw getFooterBox() {
		return footerBox;
	}

	void setFooterBox(BoxDraw footerBox) {
		this.footerBox = footerBox;
	}

	ItemDraw getCenterBox() {
		return centerBox;
	}

	void setCenterBox(ItemDraw centerBox) {
		this.centerBox = centerBox;
	}

	int getnVerticalAlignmentType() {
		return nVerticalAlignmentType;
	}

	void setnVerticalAlignmentType(int nVerticalAlignmentType) {
		this.nVerticalAlignmentType = nVerticalAlignmentType;
	}
}
