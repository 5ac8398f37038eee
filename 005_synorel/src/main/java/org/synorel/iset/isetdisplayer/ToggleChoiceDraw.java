/*
 * Lays out, draws and reports clicks for one selectable choice. An optional indicator component is
 * placed to the left of a content box that is built from the choice instruction's
 * sub-instructions. executeInstruction must run before any sizing or drawing method, since it
 * stores the instruction, builds the indicator and fills the content box. The selected flag lives
 * here and is mirrored into the indicator by setState. Mouse presses on the parent panel, the
 * indicator or embedded text panes go through one shared listener to the root draw area's response
 * handler.
 */
package org.synorel.iset.isetdisplayer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;

import org.synorel.iset.instructionset.Choice;
import org.synorel.iset.instructionset.InstructionBase;
import org.synorel.iset.instructionset.InstructionBoxBase;
import org.synorel.isetviewer.video.StimulusVideoState;

public class ToggleChoiceDraw extends BoxDraw implements ToggleState {

	/**
	 * Null when indicatorType is 10004, because executeInstruction builds it only for other types;
	 * width, gap and ascent code all test it before use.
	 */
	private TogglePane pane;

	/**
	 * A single instance is registered on the parent panel, the indicator and any table wrapper, so
	 * every press source reaches the same handler.
	 */
	private ChoiceMouseListener mouseListener = new ChoiceMouseListener();

	/**
	 * Set together with pane in constructTogglePane, so it is non-null exactly when pane is.
	 */
	private Dimension paneSize;

	/**
	 * Null when the instruction carries no data, in which case only the indicator is drawn.
	 */
	private BoxDraw cdAConnentBox;

	/**
	 * Reflects the most recent sub-instruction that sets it: true after the default branch, false
	 * after PAINT_GRAPHIC or PAINT_TABLE_WRAPPER, and unchanged by the other cases. It decides
	 * whether the indicator height counts as ascent or as descent.
	 */
	private boolean inSubInstruction;

	/**
	 * Set when the first PAINT_GRAPHIC is executed on the content box; draw then frames the image
	 * bounds instead of the inner bounds.
	 */
	private boolean containsSingleImage;

	private LineBorder selectionBorder = new LineBorder(Color.black, 1);

	private int id;

	private boolean state;

	private int indicatorType;

	private int indicatorAction;

	private int paneGapUnits;

	private int hangingIndentUnits;

	private Color selectColor;

	private Color unSelectColor;

	private int layoutType;

	/**
	 * Passed only to composite response handlers; it stays null when either of the shorter
	 * constructors is used.
	 */
	private String responseValue;

	/**
	 * Leaves indicator type, action, layout and units at 0 and both colours null.
	 */
	public ToggleChoiceDraw(int width) throws DisplayException {
		super(width);
	}

	public ToggleChoiceDraw(int nAvailableWidth, int indicatorType,
			int indicatorAction, int paneGapUnits, int hangingIndentUnits,
			Color selectColor, Color unSelectColor, int layoutType)
			throws DisplayException {
		super(nAvailableWidth);
		this.indicatorType = indicatorType;
		this.indicatorAction = indicatorAction;
		this.paneGapUnits = paneGapUnits;
		this.hangingIndentUnits = hangingIndentUnits;
		this.selectColor = selectColor;
		this.unSelectColor = unSelectColor;
		this.layoutType = layoutType;
	}

	public ToggleChoiceDraw(int nAvailableWidth, int indicatorType,
			int indicatorAction, int paneGapUnits, int hangingIndentUnits,
			Color selectColor, Color unSelectColor, int layoutType,
			String responseValue) throws DisplayException {
		super(nAvailableWidth);
		this.indicatorType = indicatorType;
		this.indicatorAction = indicatorAction;
		this.paneGapUnits = paneGapUnits;
		this.hangingIndentUnits = hangingIndentUnits;
		this.selectColor = selectColor;
		this.unSelectColor = unSelectColor;
		this.layoutType = layoutType;
		this.responseValue = responseValue;
	}

	/**
	 * Keeps this flag and the indicator's flag in step, then repaints the parent panel so draw
	 * re-renders the border or inversion for the new state.
	 */
	public void setState(boolean state) {
		this.state = state;
		if (pane != null) {
			pane.setState(state);
		}
		getParentPane().repaint();
	}

	/**
	 * Gives 3 px only for indicator type 10004 with BORDER, and 0 otherwise. executeInstruction
	 * uses it as the single image's gap. draw overrides it with 1 or 0.
	 */
	public int getBorderSpace() {

		if (indicatorType == 10004
				&& indicatorAction == BORDER) {

			return 3;

		} else {

			return 0;
		}
	}

	public boolean isContainsSingleImage() {

		return containsSingleImage;
	}

	/**
	 * executeInstruction adds mouseListener to the parent panel on every call, so removing it here
	 * keeps the registrations paired and stops a press being reported twice.
	 */
	public void resetDrawArea() {

		super.resetDrawArea();

		getParentPane().removeMouseListener(mouseListener);

		if (cdAConnentBox != null) {
			cdAConnentBox.resetDrawArea();
		}

	}

	public BoxDraw getContentBox() {

		return cdAConnentBox;
	}

	/**
	 * Positions the indicator so that its bottom sits on the shared baseline, plus 2 px. For
	 * example, with maxAscent 14 and pane ascent 10 its top is y+6+2. The content then starts at
	 * pane width plus gap further right, raised by its own ascent.
	 */
	public void draw(Graphics g) {
		if (canDraw() == false)
			return;

		int x = getPtStartPoint().x;
		int y = getPtStartPoint().y;

		x = x + getLeftMargin();

		y = y + getTopSpacing();

		if (pane != null) {

			pane.setBounds(x, y + getMaxAscent() - getTogglePaneAscent() + 2,
					paneSize.width, paneSize.height);
			x = x + paneSize.width + getPaneGap();
		}

		if (cdAConnentBox != null) {

			cdAConnentBox.setStartPoint(x, y + getMaxAscent()
					- cdAConnentBox.getAscent());

			// Keeps the content box at the x just computed instead of letting it realign itself.
			cdAConnentBox.setEnableAlignment(false);

			switch (indicatorType) {

			case 10004:

				switch (indicatorAction) {

				case BORDER:

					cdAConnentBox.draw(g);

					if (state == true) {

						// The value read here is always replaced below: a single image gets 1 px
						// of padding and other content gets 0.
						int borderSpace = getBorderSpace();
						Rectangle rect = null;

						if (containsSingleImage) {

							rect = getGraphicDraw().getGraphBounds();

							borderSpace = 1;

						} else {

							rect = getInnerBounds();
							borderSpace = 0;
						}

						// For example, bounds (10,20,30,15) with 1 px padding give a border at
						// (9,19) sized 32x17.
						selectionBorder.paintBorder(getParentPane(), g, rect.x - borderSpace,
								rect.y - borderSpace, rect.width
								+ borderSpace * 2, rect.height + borderSpace
								* 2);

					}

					break;

				case INVERT:

					// Called with the current state in both directions, so unselecting restores
					// the original colours.
					cdAConnentBox.invertColor(state);
					cdAConnentBox.draw(g);
					break;

				default:

					cdAConnentBox.draw(g);

				}

				break;

			// ARROW and CBT_ARROW share one branch. Only the INVERT action changes the content;
			// the arrow itself is drawn by the indicator.
			case ARROW:

			case CBT_ARROW:

				if (indicatorAction == INVERT) {
					cdAConnentBox.invertColor(state);
				}
				cdAConnentBox.draw(g);

				break;

			default:
				cdAConnentBox.draw(g);
			}

		}

	}

	/**
	 * Sizes the indicator from the instruction font's ascent: square for most types and 1.5 times
	 * as wide for OVAL and CBT_OVAL. For example, ascent 12 gives 12x12 or 18x12. The id is copied
	 * into the indicator now, so setId must be called before executeInstruction for the indicator
	 * to carry it. The panel is added as a child of the parent panel and later placed by draw
	 * through setBounds.
	 */
	public void constructTogglePane(InstructionBase instruction) {

		InstructionBoxBase iBase = (InstructionBoxBase) instruction;

		Font font = iBase.getFont();

		FontMetrics fm = getParentPane().getFontMetrics(font);

		int h = fm.getAscent();
		h += 0;
		int w = h;

		if (indicatorType == OVAL) {
			w = (3 * h) / 2;
		}

		if (indicatorType == CBT_OVAL
				|| indicatorType == CBT_SQUARE
				|| indicatorType == CBT_ARROW) {
			h = fm.getAscent();
			w = h;
			if (indicatorType == CBT_OVAL)
				w = (3 * h) / 2;
		}

		paneSize = new Dimension(w, h);

		pane = new TogglePane(indicatorType, indicatorAction, selectColor,
				unSelectColor);

		pane.setId(id);

		pane.addMouseListener(mouseListener);

		pane.setBackground(iBase.getBackColor());

		getParentPane().add(pane);
	}

	/**
	 * Sums the margins, the indicator width and gap when the indicator exists, and the content
	 * width. For example, 5+5, 12+8 and 200 give 230.
	 */
	public int getDrawAreaWidth() {

		int nWidth = getLeftMargin() + getRightMargin();

		if (pane != null) {

			nWidth += paneSize.width + getPaneGap();
		}

		if (cdAConnentBox != null) {

			nWidth += cdAConnentBox.getDrawAreaWidth();
		}

		return nWidth;

	}

	/**
	 * Takes the taller of content ascent and indicator ascent so both share one baseline.
	 */
	public int getMaxAscent() {

		int nObjetAscent = 0;

		if (cdAConnentBox != null) {

			nObjetAscent = cdAConnentBox.getAscent();
		}

		return Math.max(nObjetAscent, getTogglePaneAscent());

	}

	public int getMaxDescent() {

		int nObjetDescent = 0;

		if (cdAConnentBox != null) {

			nObjetDescent = cdAConnentBox.getDescent();
		}

		return Math.max(nObjetDescent, getTogglePaneDescent());

	}

	/**
	 * Counts the indicator height as ascent, except when the instruction has data, an indicator
	 * exists and the last sub-instruction did not take the default branch. In that case the height
	 * moves to getTogglePaneDescent, so it is counted exactly once. Both methods read
	 * getInstruction, so they need executeInstruction to have run.
	 */
	public int getTogglePaneAscent() {

		int nAscent = 0;

		if (paneSize != null) {

			nAscent = paneSize.height;
		}

		Vector arVector = getInstruction().getInstructionData();

		if (arVector != null && arVector.size() > 0) {
			if (!inSubInstruction && pane != null) {
				nAscent = 0;
			}
		}

		return nAscent;

	}

	public int getTogglePaneDescent() {

		int nDescent = 0;

		Vector arVector = getInstruction().getInstructionData();

		if (arVector != null && arVector.size() > 0) {
			if (!inSubInstruction && pane != null) {
				nDescent = paneSize.height;
			}
		}

		return nDescent;

	}

	/**
	 * For example, spacing 2+2, ascent 12 and descent 3 plus 2 give 21. Image and list heights
	 * take this value minus 2.
	 */
	public int getDrawAreaHeight() {

		int nHeight = getTopSpacing() + getBottomSpacing() + getMaxAscent()
				+ getMaxDescent();
		nHeight = nHeight + 2;
		return nHeight;
	}

	public void addToDrawObjects(ItemDraw itDraw) {

		getDrawObjects().add(itDraw);
	}

	/**
	 * setInstruction comes first because the height methods read the instruction. Free width is
	 * the available width minus margins and, when an indicator is built, its width and gap. For
	 * example, 300-10-12-8 = 270. Heights passed to child renderers are read during the loop, so
	 * they reflect the content built so far.
	 */
	public void executeInstruction(InstructionBase instruction)
			throws DisplayException {

		setInstruction(instruction);

		getParentPane().addMouseListener(mouseListener);

		int nFreeWidth = getnAvailableWidth() - getLeftMargin()
				- getRightMargin();

		if (indicatorType != 10004) {

			constructTogglePane(instruction);

			nFreeWidth = nFreeWidth - paneSize.width - getPaneGap();

		}

		Vector arVData = instruction.getInstructionData();

		if (arVData != null && arVData.size() > 0) {

			if (layoutType == HORIZONTAL_LAYOUT) {
				cdAConnentBox = new HBoxDraw(nFreeWidth);

			} else {
				cdAConnentBox = new BoxDraw(nFreeWidth);
			}

			cdAConnentBox.setParentDrawArea(this);

			cdAConnentBox.setParentPanel(getParentPane());

			cdAConnentBox.setHangingIndent(getHangingIndent());

			// Counts PAINT_GRAPHIC items only. Only the first is executed, in the block after the
			// switch; later graphics are counted but never executed.
			int nImageCount = 0;

			// Convert Simple text to Composite text.

			arVData = ItemDrawUtil.convertSimpleTextToCompositeText(arVData);

			// Each renderer case builds its own draw object with the free width, the choice
			// baseline and this box as parent, then appends it to the content box. The default
			// case hands the item to the content box itself.
			for (InstructionBase subIns : (Vector<InstructionBase>) arVData) {

				switch (subIns.getInstructionTask()) {

				case PAINT_GRAPHIC:

					inSubInstruction = false;

					nImageCount++;

					break;

				case PAINT_PARAGRAPH:

					ItemDraw para = new ParagraphDraw(nFreeWidth);

					((ParagraphDraw) para).setParaHeight(getDrawAreaHeight());

					((ParagraphDraw) para)
							.setChoiceParaHangingIndent(getHangingIndent());
					((ParagraphDraw) para)
							.setParaBaseLine(((Choice) instruction)
									.getBaseLine());

					para.setParentDrawArea(this);

					para.setParentPanel(getParentPane());

					para.executeInstruction(subIns);

					cdAConnentBox.getDrawObjects().add(para);

					break;

				case PAINT_STD_ALONE_IMG:

					// After execution, the last GraphicDraw inside the image renderer is found and
					// given the choice's height and baseline.
					BoxDraw imgDraw = new StandAloneImgDraw(nFreeWidth);

					imgDraw.setEnableAlignment(false);

					imgDraw.setParentDrawArea(this);

					imgDraw.setParentPanel(getParentPane());

					imgDraw.executeInstruction(subIns);

					cdAConnentBox.getDrawObjects().add(imgDraw);

					GraphicDraw gDraw = null;

					Vector arVImgDrawObjects = imgDraw.getDrawObjects();

					for (int ic = 0; ic < arVImgDrawObjects.size(); ic++) {

						ItemDraw itDraw = (ItemDraw) arVImgDrawObjects
								.elementAt(ic);

						if (itDraw instanceof GraphicDraw) {
							gDraw = (GraphicDraw) itDraw;
						}

					}

					if (gDraw != null) {

						gDraw.setImageHeight(getDrawAreaHeight() - 2);
						gDraw.setStdImageBaseLine(((Choice) instruction)
								.getBaseLine());
					}

					break;

				case PAINT_LIST:

					ItemDraw listDraw = new ListDraw(nFreeWidth);

					((ListDraw) listDraw).setListHeight(getDrawAreaHeight() - 2);
					((ListDraw) listDraw)
							.setListBaseLine(((Choice) instruction)
									.getBaseLine());

					listDraw.setParentDrawArea(this);

					listDraw.setParentPanel(getParentPane());

					listDraw.executeInstruction(subIns);

					cdAConnentBox.getDrawObjects().add(listDraw);

					break;

				case PAINT_TABLE_WRAPPER:

					inSubInstruction = false;

					TableWrapperDraw tDraw =
							new TableWrapperDraw(nFreeWidth, mouseListener,
									((Choice) instruction).getBaseLine());

					tDraw.setParentDrawArea(this);

					tDraw.setParentPanel(getParentPane());

					tDraw.executeInstruction(subIns);

					cdAConnentBox.getDrawObjects().add(tDraw);

					break;

				case PAINT_POETRY:

					PoetryDraw vrsDraw = new PoetryDraw(nFreeWidth, this);

					vrsDraw.setPoemHeight(getDrawAreaHeight());
					vrsDraw
							.setPoetryBaseline(((Choice) instruction)
									.getBaseLine());
					vrsDraw.setPrevVerseLineNumber(0);

					vrsDraw.setParentDrawArea(this);

					vrsDraw.setParentPane(getParentPane());

					vrsDraw.executeInstruction(subIns);

					cdAConnentBox.getDrawObjects().add(vrsDraw);

					break;

				case PLAY_MEDIA:

					BoxDraw sDraw = new SoundDraw(nFreeWidth);

					sDraw.setParentDrawArea(this);

					sDraw.setParentPanel(getParentPane());

					sDraw.executeInstruction(subIns);

					cdAConnentBox.getDrawObjects().add(sDraw);

					break;

				case VIDEO_PLAYBACK_TASK:

					ItemDraw videoDraw;
					// The video renderer is chosen from the shared StimulusVideoState flag at
					// build time.
					if (StimulusVideoState.object().isStimulusVideoExist())
						videoDraw = new VideoChoiceDraw();
					else
						videoDraw = new VideoMediaDraw(false);
					videoDraw.setParentDrawArea(this);

					videoDraw.setParentPanel(getParentPane());

					videoDraw.executeInstruction(subIns);

					cdAConnentBox.getDrawObjects().add(videoDraw);

					break;

				case PAINT_CODE:

					CodeDraw codeDraw = new CodeDraw(nFreeWidth, this);

					codeDraw.setCodeHeight(getDrawAreaHeight());
					codeDraw
							.setCodeBaseline(((Choice) instruction)
									.getBaseLine());

					codeDraw.setParentDrawArea(this);

					codeDraw.setParentPane(getParentPane());

					codeDraw.executeInstruction(subIns);

					cdAConnentBox.getDrawObjects().add(codeDraw);

					break;

				case PAINT_TABLE_CODE:

					CodeTableDraw CodeTable = new CodeTableDraw(nFreeWidth, this);

					CodeTable
							.setCodeHeight(getDrawAreaHeight());
					CodeTable
							.setCodeBaseline(((Choice) instruction)
									.getBaseLine());

					CodeTable.setParentDrawArea(this);

					CodeTable.setParentPane(getParentPane());

					CodeTable.executeInstruction(subIns);

					cdAConnentBox.getDrawObjects().add(CodeTable);

					break;

				default:

					inSubInstruction = true;

					cdAConnentBox.executeSubInstruction(subIns);

				}

				// True only on the pass for the first 1096 item, so the image instruction is
				// executed on the content box once.
				if (subIns.getInstructionTask() == PAINT_GRAPHIC && nImageCount == 1
						&& inSubInstruction == false) {

					// Re-scans the content box and keeps its last GraphicDraw to receive the
					// choice height minus 2 and the baseline.
					containsSingleImage = true;

					cdAConnentBox.executeSubInstruction(subIns);

					GraphicDraw gDraw = null;

					Vector cdADrawObjects = cdAConnentBox.getDrawObjects();

					for (int ic = 0; ic < cdADrawObjects.size(); ic++) {

						ItemDraw itDraw = (ItemDraw) cdADrawObjects
								.elementAt(ic);

						if (itDraw instanceof GraphicDraw) {
							gDraw = (GraphicDraw) itDraw;
						}
					}
					gDraw.setImageHeight(getDrawAreaHeight() - 2);
					gDraw.setStdImageBaseLine(((Choice) instruction)
							.getBaseLine());
				}

				// Checked after every sub-instruction, so once a single image exists under BORDER
				// its gap is reapplied: 3 px for type 10004, otherwise 0.
				if (containsSingleImage == true
						&& indicatorAction == BORDER) {

					GraphicDraw gDraw = getGraphicDraw();

					gDraw.setGap(getBorderSpace());
				}
			}

			// The same draw objects are shared, not copied, by this box's own list.
			getDrawObjects().addAll(cdAConnentBox.getDrawObjects());

		}

	}

	/**
	 * Expects each content draw object to be a LineDraw holding InlineComponents. It returns the
	 * last GraphicDraw found, or null when there is none.
	 */
	public GraphicDraw getGraphicDraw() {

		Vector arTmpDrawObjects = cdAConnentBox.getDrawObjects();

		GraphicDraw gDraw = null;

		for (int k = 0; k < arTmpDrawObjects.size(); k++) {

			LineDraw ldAux = (LineDraw) arTmpDrawObjects.elementAt(k);

			Vector arLDrawObjects = ldAux.getDrawObjects();

			for (int lc = 0; lc < arLDrawObjects.size(); lc++) {

				InlineComponent icAux = (InlineComponent) arLDrawObjects
						.elementAt(lc);

				if (icAux instanceof GraphicDraw) {

					gDraw = (GraphicDraw) icAux;
				}

			}

		}

		return gDraw;

	}

	/**
	 * A press on the indicator always reports this choice's id. Composite handlers also receive
	 * responseValue and 0; other handlers receive only the id.
	 */
	class ChoiceMouseListener extends MouseAdapter {
		public void mousePressed(MouseEvent event) {
			if (event.getSource() instanceof TogglePane) {
				if (getRootDrawArea().getResponseHandler() instanceof CompositeRespHandler
						|| getRootDrawArea().getResponseHandler() instanceof CompositeCRRespHandler)
					getRootDrawArea().getResponseHandler().userResponseChanged(
							new Integer(getId()), responseValue, 0);
				else
					getRootDrawArea().getResponseHandler().userResponseChanged(
							new Integer(getId()));
			}

			if (event.getSource() instanceof JTextPane) {

				// convert from TextPane coordinate system to panel coordinate system
				MouseEvent newE = SwingUtilities.convertMouseEvent(
						event.getComponent(), event, getParentPane());

				if (containsPointInsideData(newE.getPoint())) {
					if (getRootDrawArea().getResponseHandler() instanceof CompositeRespHandler
							|| getRootDrawArea().getResponseHandler() instanceof CompositeCRRespHandler)
						getRootDrawArea().getResponseHandler().userResponseChanged(
								new Integer(getId()), responseValue, 0);
					else
						getRootDrawArea().getResponseHandler().userResponseChanged(
								new Integer(getId()));
				}

			} else {

				if (containsPointInsideData(event.getPoint())) {

					if (getRootDrawArea().getResponseHandler() instanceof CompositeRespHandler
							|| getRootDrawArea().getResponseHandler() instanceof CompositeCRRespHandler)
						getRootDrawArea().getResponseHandler()
								.userResponseChanged(new Integer(getId()),
										responseValue, 0);
					else
						getRootDrawArea().getResponseHandler()
								.userResponseChanged(new Integer(getId()));
				}
			}
		}
	}

	/**
	 * Choices always lay out left-aligned, whatever the content requests.
	 */
	public int getDrawAreaAlignment() {

		return LEFT_ALIGN;
	}

	/**
	 * Zero when there is no indicator. Otherwise it is units times unit width; for example, 2
	 * units at 4 px give 8.
	 */
	protected int getPaneGap() {

		int paneGap = 0;

		if (pane != null) {

			paneGap = paneGapUnits * getUnitWidth();

		}

		return paneGap;

	}

	/**
	 * Never less than one unit. For example, 3 units at 5 px give 15, and 0 or a negative value
	 * falls back to 5.
	 */
	protected int getHangingIndent() {

		int hangingIndent;

		if (hangingIndentUnits > 0) {

			hangingIndent = hangingIndentUnits * getUnitWidth();

		} else {

			hangingIndent = getUnitWidth();

		}

		return hangingIndent;

	}

	public int getAscent() {

		return getMaxAscent();
	}

	/**
	 * Flips only this flag, not the indicator's; setState is the method that keeps both in step.
	 */
	public void toggleState() {
		state = !state;
		getParentPane().repaint();
	}

	public boolean getState() {
		return state;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

}
