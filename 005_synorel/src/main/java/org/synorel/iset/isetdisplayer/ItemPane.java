/*
 * Builds and lays out one display pane for an item. It is a JPanel with a horizontal box layout
 * that holds an ItemPaneContainer, and executeInstruction adds one child ItemDrawPanel to that
 * container for each paint instruction, recording each child in subPaneList. Before any
 * instruction runs, setRootDrawArea, setPaneData and setItemInfo must be called, because the
 * builders use unit sizes, spacing and item data without null checks. instructionFinished then
 * aligns the content, applies margins and narrows it when it overflows. initScrollPane wraps the
 * pane and adds an optional status bar, and setInitialScrollPosition, which needs setPaneBounds,
 * places the view and starts listening to the vertical bar.
 */
package org.synorel.iset.isetdisplayer;

import java.awt.Color;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.CellRendererPane;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.Border;

import org.synorel.iset.instructionset.DirectionData;
import org.synorel.iset.instructionset.InstructionBase;
import org.synorel.iset.instructionset.ItemInfoData;
import org.synorel.iset.instructionset.ItemPartData;
import org.synorel.iset.instructionset.PaneData;
import org.synorel.iset.instructionset.ParagraphData;
import org.synorel.iset.instructionset.PlaceholderData;
import org.synorel.iset.instructionset.StimulusData;
import org.synorel.iset.instructionset.TextData;
import org.synorel.iset.isetdisplayer.marker.MouseDrawingUI;
import org.jdesktop.jxlayer.JXLayer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serves as a Swing panel and as the ItemDrawArea that child panels report to. As an
 * AdjustmentListener it watches the vertical bar of its own scroll pane.
 */
public class ItemPane extends JPanel implements AdjustmentListener, ItemDrawArea {
	
	private int nPaneNumber;
	private SidebySidePanel sidebysidePanel;
	/**
	 * nAvailableWidth is the width which the object has to draw in relative to the Pane.
	 */
	private int nAvailableWidth; 
	private ItemInfoData itemInfoData;
	private RootItemDrawArea rootDrawArea;
	private BoxLayout boxLayout;
	/**
	 * Holds every child panel made by executeInstruction, in creation order. Scroll setup,
	 * language lookup and language switching search this list.
	 */
	private Vector<ItemDrawPanel> subPaneList;
	private JScrollPane scrollPane;
	private ScrollStatusPane scrollStatus;
	/**
	 * Holds the initial vertical scroll position and the child that asked for it, both set through
	 * setScrollValue. setInitialScrollPosition applies the position only when it is above 0.
	 */
	private int nScrollValue;
	private ItemDrawPanel scrollSource;
	private ItemPaneContainer itemPaneContainer;
	/**
	 * Guards that make doAlignment and doMargins run once. Response areas preset both when the
	 * item's response type equals 6, so those steps are then skipped.
	 */
	private boolean isAlignmentDone;
	private boolean isMarginsSet;
	private boolean isContainsRespArea;
	private PaneData paneData;
	/**
	 * Makes adjustmentValueChanged notify the root draw area at most once, until resetDrawArea
	 * clears it.
	 */
	private boolean isScrollOnce;
	private boolean hasScrollControlMarker;
    private Rectangle paneBounds;
    /**
     * Scroll threshold computed in setInitialScrollPosition. Scrolling past it triggers the
     * one-time root instruction.
     */
    private int endScrollValue;
    /**
     * These four static fields are shared by every ItemPane, so switchLanguage can total results
     * across panes until the caller's expected call count is reached.
     */
    private static boolean stemLanguageSwitched = false;
    private static boolean choiceLanguageSwitched = false;
    private static boolean stimulusLanguageSwitched = false;
    private static int languageSwitchCount = 0;
    /**
     * Part details from the latest PAINT_ITEM_PART instruction. They stay in effect for later
     * stems and response areas and are passed to composite response handlers.
     */
    private int nPartResponseType;
    private int nPartResponseClass;
    private String sPartId;
    private String sPartName;
    private boolean isTimed;
    /**
     * In a combined set, only the first direction instruction after a reset gets a panel. This
     * flag records that it has been used.
     */
    private boolean isCS;
    private boolean showingSideBySide;
    private JXLayer<JComponent> layer;
    private MouseDrawingUI<JComponent> mouseDrawingUI;

    private static final Logger logger = LoggerFactory.getLogger(ItemPane.class);

	/**
	 * Creates a ItemPane with a horizontal BoxLayout 
	 */
	public ItemPane(){
		super();
		// The container starts as the only child. doMargins may later put horizontal struts before
		// and after it.
		subPaneList = new Vector<ItemDrawPanel>();
		boxLayout = new BoxLayout(this, BoxLayout.X_AXIS);
		setLayout(boxLayout);
		itemPaneContainer = new ItemPaneContainer();
		add(itemPaneContainer);
	}
	
	
	/** 
	 * returns the pane number of this pane.
	 */
	public int getPaneNumber(){
		return nPaneNumber;
	}
	
	/**
	 * Returns the pane to an empty state so it can be filled again. It drops every child, the
	 * side-by-side panel and all one-shot flags, and stops listening to the scroll bar.
	 */
	public void resetDrawArea(){
		removeAll();
		// Removing the listener keeps a later setInitialScrollPosition from registering this pane
		// a second time on the same bar.
		if (scrollPane != null) {
			if (scrollPane.getVerticalScrollBar() != null)
				scrollPane.getVerticalScrollBar().removeAdjustmentListener(this);
		}
		
		if(sidebysidePanel != null){
			remove(sidebysidePanel);
			sidebysidePanel.resetDrawArea();
			sidebysidePanel = null;
			showingSideBySide = false;
		}
		
		// removeAll also took out the container, so it is cleared and added back as the only
		// child.
		itemPaneContainer.reset();
		add(itemPaneContainer);
		isAlignmentDone = isMarginsSet = false;
		nScrollValue = 0;
		scrollSource = null;
		hasScrollControlMarker = false;
		isContainsRespArea = false;
		isScrollOnce = false;
		// Passes the child list to ItemDrawUtil for its own reset. The list object itself is kept.
		ItemDrawUtil.resetDrawArea(subPaneList);
		isCS = false;
	}
	
	

	/**
	 * Calls root instruction 4 for this pane the first time the bottom of the visible window
	 * passes endScrollValue. The bar's minimum position is ignored. Example: endScrollValue 500
	 * and visible amount 300 give 450 at value 150, so nothing happens, but 550 at value 250,
	 * which triggers it. After that, events do nothing until reset.
	 */
	public void adjustmentValueChanged(AdjustmentEvent ae) {
		if (ae.getID() == AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED) {
			JScrollBar sb = (JScrollBar)ae.getSource();
			int v = ae.getValue();
			if (v!= sb.getMinimum() && !isScrollOnce && (v+sb.getVisibleAmount())>endScrollValue)
					{
				isScrollOnce = true;
						rootDrawArea.instruction(4,
								getPaneNumber());
					}
		}
	}
	
	/**
	 * Ignores one-argument scroll requests, such as those children pass up the hierarchy.
	 * Scrolling has to go through the two-argument overload.
	 */
	public void scrollRectToVisible(Rectangle aRect) {
		//this is a dummy method
	}
	
	/**
	 * Adds the offsets of any non-Swing AWT parents until it reaches the first JComponent
	 * ancestor. It shifts aRect into that ancestor's coordinates, asks the ancestor to scroll, and
	 * then shifts aRect back so the caller's rectangle is unchanged. scrollByUnit is not used, and
	 * nothing happens inside a CellRendererPane.
	 */
	public void scrollRectToVisible(Rectangle aRect, boolean scrollByUnit){		
		// Starts from this pane's own position because aRect is in this pane's coordinates.
		int dx = getX(), dy = getY();
		Container cp = getParent();
		while (cp != null  &&  !(cp instanceof javax.swing.JComponent)  &&  !(cp instanceof CellRendererPane)) {
			Rectangle cpBounds = cp.getBounds();
			dx += cpBounds.x;
			dy += cpBounds.y;
			cp = cp.getParent();
		}
		if (cp != null  &&  !(cp instanceof CellRendererPane)) {
			aRect.x += dx;
			aRect.y += dy;
			((JComponent)cp).scrollRectToVisible(aRect);
			aRect.x -= dx;
			aRect.y -= dy;
		}
	}

	public Rectangle getPaneBounds() {
		return paneBounds;
	}

	public void setPaneBounds(Rectangle paneBounds) {
		this.paneBounds = paneBounds;
	}
	
	/**
	 * Gives the pane's spacing factor times the unit line height, truncated. Outside side-by-side
	 * view the result is at least 2 pixels. Example: a factor of 0.1 with line height 15 gives 1,
	 * which is raised to 2.
	 */
	public int getInterComponentSpacing(){
		int space = (int)(paneData.getInterComponentSpacing() * getUnitLineHeight());
		if(isShowingSideBySide() || space >= 2)
			return space;
		else{
			return 2;
		}
	}
	
	private void setupScrollPane(JScrollPane scrollPane) throws DisplayException{
		this.scrollPane = scrollPane;	
		scrollPane.getVerticalScrollBar();
		// A ScrollStatusPane is made only when the pane data asks for a status bar. Later code
		// that reads scrollStatus relies on this same condition.
		if(paneData.hasStatusBar()){
			scrollStatus = new ScrollStatusPane(scrollPane);
			initScrollStatusTexts();
			updateStatusMessage();			
		}
	}
	
	public ScrollStatusPane getScrollStatus(){
		return scrollStatus;
	}
	
	/**
	 * Registers the beginning, more-available and end labels only when scroll status is enabled.
	 * The numeric arguments go to ScrollStatusPane unchanged.
	 */
	private void initScrollStatusTexts(){
		if(paneData.hasScrollStatus()){
			scrollStatus.initScrollStatusText(2, 1, "Beginning");
			scrollStatus.initScrollStatusText(2, 2, "More Available");
			scrollStatus.initScrollStatusText(2, 4, "End");
		}
	}
	
	/**
	 * Pushes the computed set-position text to the status pane and, when a side-by-side panel
	 * exists, to that panel too. A null text leaves both untouched.
	 */
	private void updateStatusMessage() throws DisplayException{
		if(paneData.hasStatusMessage()){
			String statusMsg = computeStatusMessage();
			if(statusMsg != null){
				scrollStatus.initScrollStatusText(0, 7, statusMsg);
				if(sidebysidePanel != null)
					sidebysidePanel.initScrollStatusText(statusMsg);
					
			}
		}	
	}
	
	/**
	 * Builds the status text from the token values for the first set position and the set count,
	 * with last = first + count - 1. Example: first 5 and count 3 give 5..7 and the range phrase;
	 * count 2 gives 5..6 and the double phrase; count 1 gives the single phrase. A missing or
	 * empty token leaves both at 0 and selects the single phrase.
	 */
	private String computeStatusMessage() throws DisplayException{
		// Throws when an item that is neither a set member nor a set leader is asked to show a
		// status message.
		if(!itemInfoData.isSetMember() && !itemInfoData.isSetLeader()
				&& paneData.hasStatusBar() && paneData.hasStatusMessage()){
			throw new DisplayException("Item: " + itemInfoData.getAccessionNumber() + " is not a set to have status message text (Question X of Y)");
		}
		String statusMsg;
		String firstPos = (String)getRootDrawArea().getTokenResolver().getTokenValue("first_set_member_pos");
		String setCount = (String)getRootDrawArea().getTokenResolver().getTokenValue("total_set_count");
		int nLastPos=0, nFirstPos=0;
		if(firstPos != null && setCount != null && !(firstPos.equalsIgnoreCase("")) && !(setCount.equalsIgnoreCase("")))
		{
			// Integer.parseInt throws NumberFormatException if a token value is not a whole
			// number.
			nFirstPos = Integer.parseInt(firstPos);
			nLastPos = nFirstPos + Integer.parseInt(setCount) - 1 ;
		}
		
		if(nFirstPos == nLastPos){
			statusMsg =  convertStatusPhrase(paneData.getSinglePhraseText(), nFirstPos, nLastPos);
		}
		else if(nLastPos == (nFirstPos + 1)){
			statusMsg =  convertStatusPhrase(paneData.getDoublePhraseText(), nFirstPos, nLastPos);
		}
		else{
			statusMsg =  convertStatusPhrase(paneData.getRangePhraseText(), nFirstPos, nLastPos);
		}
		return statusMsg;
	}

	/**
	 * Joins the phrase instructions into one string. Text instructions add their string,
	 * placeholders add a space and the first or last position, and any other task adds nothing.
	 * Example: the text "Question" followed by a SINGLE_ITEM_NUMBER placeholder with first 5 gives
	 * "Question 5".
	 */
	String convertStatusPhrase(Vector instructionVector, int nFirstPos, int nLastPos){
		String statusMsg = "";
		InstructionBase currentInstruction;
		
		for(int nCount=0; nCount < instructionVector.size(); nCount++){
			currentInstruction = (InstructionBase)instructionVector.elementAt(nCount);
			switch(currentInstruction.getInstructionTask()){
				case PAINT_TEXT:
					statusMsg += ((TextData)currentInstruction).getString();
					break;
				case PAINT_PLACEHOLDER:
					if( ((PlaceholderData)currentInstruction).getType() == BEGINNING_ITEM_NUMBER)
						statusMsg += " " + nFirstPos;
					if( ((PlaceholderData)currentInstruction).getType() == END_ITEM_NUMBER)
						statusMsg += " " + nLastPos;
					if( ((PlaceholderData)currentInstruction).getType() == SINGLE_ITEM_NUMBER)
						statusMsg += " " + nFirstPos;
					break;
				default:
			}
		}
		return statusMsg;
	}	
	

	public int getInitialScrollValue(){
		return nScrollValue;
	}
	
	public boolean hasScrollControlMarker(){
		return hasScrollControlMarker;
	}
	
	/**
	 * This overload keeps the current hasScrollControlMarker. The three-argument form below also
	 * replaces it.
	 */
	void setScrollValue(int nScrollValue, ItemDrawPanel scrollSource){
		this.nScrollValue = nScrollValue;	
		this.scrollSource = scrollSource;
	}
	
	void setScrollValue(int nScrollValue, ItemDrawPanel scrollSource, boolean hasScrollControlMarker){
		this.nScrollValue = nScrollValue;
		this.scrollSource = scrollSource;
		this.hasScrollControlMarker= hasScrollControlMarker;
	}
	
	
	JComponent getScrollSource(){
		return scrollSource;
	}

		
	/**
	 * Replaces the container's bottom margin. setInitialScrollPosition uses it to add room below
	 * the content. It has no effect in side-by-side view.
	 */
	void addVertSpace(int nSpace){
		if(!isShowingSideBySide())
			itemPaneContainer.setBottomMargin(nSpace);
	}
	
	public void setPaneNumber(int nPaneNumber){
		this.nPaneNumber = nPaneNumber;
		this.setName("Pane" + nPaneNumber);
	}
	
	public void setItemInfo(ItemInfoData itemInfoData){
		this.itemInfoData = itemInfoData;
	}
	
	/**
	 * Also copies the pane's colours and font onto this panel. Most spacing, border and status
	 * methods read paneData without a null check, so it must be set first.
	 */
	public void setPaneData(PaneData paneData){
		this.paneData = paneData;
		setForeground(paneData.getForeColor());
		setBackground(paneData.getBackColor());
		setFont(paneData.getFont());
	}

       
	
	
	public int getEndScrollValue(){
		return endScrollValue;
	}
	
	/**
	 * Side-by-side view passes the work to its panel. Otherwise, when a set-leader or
	 * reading-scene stimulus exists, it computes endScrollValue, adds bottom room and scrolls to
	 * the stored position or to the top. Without such a stimulus it just goes to the top. The
	 * listener is added last, so these programmatic setValue calls do not trigger
	 * adjustmentValueChanged.
	 */
	public void setInitialScrollPosition(){
		if(isShowingSideBySide()){
			sidebysidePanel.setInitialScrollPositionofPanes();
		}
		else{
			if(getSetLeaderStimulus() != null){
				int nScrollValue = getInitialScrollValue();
				scrollPane.getViewport().getHeight();
				// effectiveHeight is the pane's bounds height minus top spacing, bottom spacing
				// and one line. endScrollValue is the scroll pane's preferred height reduced by
				// the same amounts.
				int effectiveHeight = (int)paneBounds.getHeight() - getTopSpacing() - getBottomSpacing() - getUnitLineHeight();
				int vpHeight = scrollPane.getPreferredSize().height - getTopSpacing()- getBottomSpacing()- getUnitLineHeight();
				endScrollValue = vpHeight;
				if(scrollStatus != null)
					scrollStatus.setEndScrollValue(endScrollValue);
				// scrollStatus exists here because setupScrollPane creates it whenever the status
				// bar is on. Its height is taken from the usable height.
				if(paneData.hasStatusBar())
					effectiveHeight -= scrollStatus.getHeight();
				// Bottom room is 2% of effectiveHeight without a scroll control marker, or the
				// full effectiveHeight with one. Example: 400 gives 8 or 400 pixels. Validating
				// first lets the bar's range grow before setValue.
				if (nScrollValue > 0 ){
					if(!hasScrollControlMarker){
						addVertSpace(effectiveHeight*2/100);
					}
					else{
						addVertSpace(effectiveHeight);
					}
					scrollPane.validate();
					scrollPane.getVerticalScrollBar().setValue(nScrollValue);
				}
				else if (vpHeight > paneBounds.getHeight()){
					if(!hasScrollControlMarker){
						addVertSpace(effectiveHeight*2/100);
					}
					else{
						addVertSpace(effectiveHeight);
					}
					scrollPane.validate();
					scrollPane.getVerticalScrollBar().setValue(0);
				}
			}
			else{
				if(scrollPane.getVerticalScrollBar() != null){
					scrollPane.getVerticalScrollBar().setValue(0);
				}
			}
			if(scrollPane.getVerticalScrollBar() != null)
				scrollPane.getVerticalScrollBar().addAdjustmentListener(this);
		}
	}
	
	/**
	 * Returns the available width of its child DrawAreas
	 * @return int
	 * */
	public int getChildAvailWidth(){
		// Example: available width 600 with left margin 10 and right margin 2 leaves 588 for the
		// children.
		return nAvailableWidth - getLeftMargin() - getRightMargin();
	}
	
	public boolean containsResponse(){
		return isContainsRespArea;
	}
	
	
	
	public RootItemDrawArea getRootDrawArea(){
		return rootDrawArea;
	}
	
	/**
	 * Makes the child panel for one instruction, has that child run the same instruction, and
	 * places its component in the container. PAINT_ITEM_PART and PAINT_TASK instead run their
	 * nested instructions recursively. An unknown task throws DisplayException. nIndex is the
	 * container slot: 1 by default, 0 for a direction that is not included, or 2 if that direction
	 * is a bottom one.
	 */
	public void executeInstruction(InstructionBase instructionData) throws DisplayException{
		ItemDrawPanel itemDrawPane= null;
		int nInstruction = instructionData.getInstructionTask();
		int nIndex = 1;
		// These container settings are refreshed on every call, so the TOP_ALIGN set for a review
		// section lasts only until the next instruction.
		itemPaneContainer.setInterComponentSpace(getInterComponentSpacing());
		itemPaneContainer.setVerticalAlignmentType(paneData.getVerticalAlignmentType());
		itemPaneContainer.setLineHeight(getUnitLineHeight());
		
		switch(nInstruction){
			case PAINT_STEM:
				// With a part id, the stem is tied to that part, and any composite handler
				// receives the current part details before drawing.
				if(sPartId == null){
					itemDrawPane = new ItemStemDraw(getChildAvailWidth());
				}
				else{
					itemDrawPane = new ItemStemDraw(getChildAvailWidth(), sPartId);
				BaseRespHandler rhndlr = getRootDrawArea().getResponseHandler();
				if(rhndlr instanceof CompositeRespHandler){
						((CompositeRespHandler)rhndlr).setPartInfo(sPartId, nPartResponseType, nPartResponseClass, itemInfoData, isTimed, sPartName);
					}
					else if(rhndlr instanceof CompositeCRRespHandler){
						((CompositeCRRespHandler)rhndlr).setPartInfo(sPartId, nPartResponseType, nPartResponseClass, itemInfoData, isTimed, sPartName);
					}
				}
				itemDrawPane.setName("stem");
				break;
			case PAINT_RESPAREA:
				BaseRespHandler rhndlr = getRootDrawArea().getResponseHandler();
				// Plain multiple-choice handlers, meaning none of the excluded subclasses, give
				// getRespPane(false). Composite handlers get the part details and give a per-part
				// pane only when a part id is set; otherwise no pane is added. Every other handler
				// gives getRespPane().
				if(rhndlr instanceof MultiChoiceRespHandler &&
						!(rhndlr instanceof ZoneChoiceRespHandler) &&
						!(rhndlr instanceof InsertTextRespHandler) &&
						!(rhndlr instanceof ScaleChoiceListRespHandler) &&
						!(rhndlr instanceof GenericRespHandler) &&
						!(rhndlr instanceof CompositeRespHandler) &&
						!(rhndlr instanceof CompositeCRRespHandler) )
					{					
						itemDrawPane = rhndlr.getRespPane(false);
					}
				else
				if(rhndlr instanceof CompositeRespHandler){
					((CompositeRespHandler)rhndlr).setPartInfo(sPartId, nPartResponseType, nPartResponseClass, itemInfoData, isTimed, sPartName);
					if(sPartId != null)
						itemDrawPane= rhndlr.getRespPane(sPartId);
				}
				else if(rhndlr instanceof CompositeCRRespHandler){
					((CompositeCRRespHandler)rhndlr).setPartInfo(sPartId, nPartResponseType, nPartResponseClass, itemInfoData, isTimed, sPartName);
					if(sPartId != null)
						itemDrawPane= rhndlr.getRespPane(sPartId);
				}
				else
					 itemDrawPane = rhndlr.getRespPane();
				
				// Marks the pane as holding a response even if no pane was returned.
				isContainsRespArea = true;
				isAlignmentDone = (itemInfoData.getResponseType() == 6);
				isMarginsSet = (itemInfoData.getResponseType() == 6);
				if(itemDrawPane != null){
					itemDrawPane.setDrawAreaWidth(getChildAvailWidth());
					itemDrawPane.setName("response");
				}
				break;
			case PAINT_STIMULUS:
				// For a set-leader stimulus with an interactive response, the response handler's
				// pane is drawn in place of a stimulus panel, but only for the listed handler
				// types. The break at the end skips the stimulus status message.
				if(((StimulusData)instructionData).isSetLeader()){
					if(new InteractiveUtil().isItemInteractiveWithResponse(instructionData)){
						rhndlr = getRootDrawArea().getResponseHandler();
						if(rhndlr instanceof MultiChoiceRespHandler ||
								rhndlr instanceof GenericRespHandler ||
								rhndlr instanceof InlineChoiceResponseHandler ||
								rhndlr instanceof TableGridResponseHandler ||
								rhndlr instanceof ComplexTableRespHandler ||
								rhndlr instanceof DragDropRespHandler ||
								rhndlr instanceof EssayRespHandler ){
								itemDrawPane = rhndlr.getRespPane();
						}
						isContainsRespArea = true;
						isAlignmentDone = (itemInfoData.getResponseType() == 6);
						isMarginsSet = (itemInfoData.getResponseType() == 6);
						if(itemDrawPane != null){
							itemDrawPane.setDrawAreaWidth(getChildAvailWidth());
							itemDrawPane.setName("response");
						}
						break;
					}
					rhndlr = getRootDrawArea().getResponseHandler();
					if(rhndlr instanceof CompositeRespHandler){
						// Part details come from vSIPPartInfo by position, matching setPartInfo's
						// argument order: 0 is the id, 1 the name, 2 the response type, 3 the
						// response class and 4 the timed flag. A non-empty list therefore needs at
						// least five elements.
						if(((StimulusData)instructionData).getvSIPPartInfo() != null && ((StimulusData)instructionData).getvSIPPartInfo().size() > 0){
							((CompositeRespHandler)rhndlr).setPartInfo(((StimulusData)instructionData).getvSIPPartInfo().get(0).toString(),
																			((Integer)((StimulusData)instructionData).getvSIPPartInfo().get(2)).intValue(),
																			((Integer)((StimulusData)instructionData).getvSIPPartInfo().get(3)).intValue(),
																			itemInfoData,
																			((Boolean) ((StimulusData)instructionData).getvSIPPartInfo().get(4)).booleanValue(),
																			((StimulusData)instructionData).getvSIPPartInfo().get(1).toString());
						}
					}	
					else if(rhndlr instanceof CompositeCRRespHandler){
						if(((StimulusData)instructionData).getvSIPPartInfo() != null && ((StimulusData)instructionData).getvSIPPartInfo().size() > 0){
							((CompositeCRRespHandler)rhndlr).setPartInfo(((StimulusData)instructionData).getvSIPPartInfo().get(0).toString(),
																			((Integer)((StimulusData)instructionData).getvSIPPartInfo().get(2)).intValue(),
																			((Integer)((StimulusData)instructionData).getvSIPPartInfo().get(3)).intValue(),
																			itemInfoData,
																			((Boolean) ((StimulusData)instructionData).getvSIPPartInfo().get(4)).booleanValue(),
																			((StimulusData)instructionData).getvSIPPartInfo().get(1).toString());
						}
					}
					// A set-leader stimulus is built 16 pixels narrower than other stimuli.
					// instructionFinished narrows an overflowing pane by the same 16.
					itemDrawPane = new ItemStimulusDraw(getChildAvailWidth() - 16);
				}
				else{
					itemDrawPane = new ItemStimulusDraw(getChildAvailWidth());
				}
				itemDrawPane.setName("Stimulus");
				((ItemStimulusDraw)itemDrawPane).setItemStatusMessage(computeStatusMessage());			
				break;
			case PAINT_DIRECTION:
			case PAINT_DISMISSAL_DIRECTION:
			case PAINT_RESPONSE_DIRECTION:
			case PAINT_POST_RESPONSE_DIRECTION:				
				// In a combined set, only the first direction since the last reset gets a panel.
				// Later directions leave itemDrawPane null, so nothing is added. Outside combined
				// sets every direction gets a panel.
				if(itemInfoData.getIsCombinedSet() && !isCS){	
						isCS = true;
							if (!((DirectionData)instructionData).isIncluded()) {
								nIndex = 0;
								if (((DirectionData)instructionData).isBottomDirection()) nIndex = 2;
							}
							itemDrawPane = new ItemDrawPanel(getChildAvailWidth());
							itemDrawPane.setName("direction");
					}
				else if (!itemInfoData.getIsCombinedSet()){
						if (!((DirectionData)instructionData).isIncluded()) {
							nIndex = 0;
							if (((DirectionData)instructionData).isBottomDirection()) nIndex = 2;
						}
						itemDrawPane = new ItemDrawPanel(getChildAvailWidth());
						itemDrawPane.setName("direction");
				}
				break;
			case PAINT_PARAPHRASE:
				itemDrawPane = new ParaphraseDrawPanel(getChildAvailWidth());
				itemDrawPane.setName("paraphrase");
				break;
			case PAINT_REVIEW_SECTION:
				// Review panels get the height left in the pane and are placed at the top.
				itemDrawPane = new ReviewDrawPanel(getChildAvailWidth(), getRemainingHeight());
				itemPaneContainer.setVerticalAlignmentType(TOP_ALIGN);
				itemDrawPane.setName("reviewpanel");
				break;                                    
			case PAINT_MESSAGE:
			case PAINT_GIS:
			case PAINT_INFO_DIRECTION:
                        case PAINT_SESSION_INFORMATION:	
				// Marks alignment done so doAlignment skips it. The panel receives the pane's
				// spacing factor and vertical alignment and arranges its own content.
				isAlignmentDone = true;
				itemDrawPane = new GISDrawPanel(getChildAvailWidth());
				((GISDrawPanel)itemDrawPane).setComponentSpacing(paneData.getInterComponentSpacing());
				((GISDrawPanel)itemDrawPane).setVerticalAlignmentType(paneData.getVerticalAlignmentType());
				itemDrawPane.setName("gis");
				break;
			case PAINT_HELP_CONTENT:
			case PAINT_HELP_TITLE:
			case PAINT_REVIEW_TITLE:
				itemDrawPane = new HelpDrawPanel(getChildAvailWidth());
				itemDrawPane.setName("help");
				break;                                    
			case PAINT_HELP:
				// Like the GIS case, this marks alignment done and passes spacing and vertical
				// alignment to the help panel.
				isAlignmentDone = true;
				itemDrawPane = new HelpDrawPanel(getChildAvailWidth());
				((GISDrawPanel)itemDrawPane).setComponentSpacing(paneData.getInterComponentSpacing());
				((GISDrawPanel)itemDrawPane).setVerticalAlignmentType(paneData.getVerticalAlignmentType());
				itemDrawPane.setName("help");
				break;
			case PAINT_ALTERNATE_STEM:
				itemDrawPane = new AlternateItemStemDraw(getChildAvailWidth());
				itemDrawPane.setName("alternate stem");
				break;
			case PAINT_ALTERNATE_RESPAREA:
				// Alternate response areas use getRespPane(true). Unlike PAINT_RESPAREA there is
				// no null check before the pane is used.
				itemDrawPane= getRootDrawArea().getResponseHandler().getRespPane(true);
				isContainsRespArea = true;
				isAlignmentDone = (itemInfoData.getResponseType() == 6);
				isMarginsSet = (itemInfoData.getResponseType() == 6);
				itemDrawPane.setDrawAreaWidth(getChildAvailWidth());
				itemDrawPane.setName("alternate response");
				break;
			case PAINT_ITEM_PART:
				// Stores the part details for the stems and responses nested below and for later
				// instructions, until the next part replaces them. For SelectInPassage part names
				// the id is cleared, so nested stems and responses take the no-part path.
				nPartResponseType = ((ItemPartData)instructionData).getResponseType();
				nPartResponseClass = ((ItemPartData)instructionData).getResponseClass();
				sPartId = ((ItemPartData)instructionData).getPartID();
				sPartName = ((ItemPartData)instructionData).getPartName();
				isTimed = ((ItemPartData)instructionData).isTimed();
				if(sPartName != null && (sPartName.equalsIgnoreCase("SelectInPassage") || sPartName.equalsIgnoreCase("SelectInPassageMS")))
					sPartId= null;
				Vector instructionVector = instructionData.getInstructionData();
				for(int nCount=0; nCount < instructionVector.size(); nCount++){
					InstructionBase currentInstruction = (InstructionBase)instructionVector.elementAt(nCount);
					executeInstruction(currentInstruction);
				}
				break;
			case PAINT_TASK:
				instructionVector = instructionData.getInstructionData();
				for(int nCount=0; nCount < instructionVector.size(); nCount++){
					InstructionBase currentInstruction = (InstructionBase)instructionVector.elementAt(nCount);
					executeInstruction(currentInstruction);
				}
				break;				
			default: throw new DisplayException ("Unknown Instruction =" + nInstruction);
		}
		// After a panel exists, its parent links are set before it runs the instruction. A
		// stimulus with block panels is shown side by side or as tabs, where the first tab is
		// "Case Study" and later ones are "Document i". Any other panel adds its box container.
		// Each created panel is recorded in subPaneList.
		if(itemDrawPane != null){
			itemDrawPane.setParentDrawArea(this);	
			itemDrawPane.setParentPanel(this);
			itemDrawPane.executeInstruction(instructionData);
			JComponent component = null;
			if(itemDrawPane instanceof ItemStimulusDraw
					&& ((ItemStimulusDraw)itemDrawPane).getStimBlockDrawPanels().size() > 0){
					if(((ItemStimulusDraw)itemDrawPane).isSideBySideView())
					{
						// Setting showingSideBySide changes the spacing, border and width getters
						// of this pane from here on.
						sidebysidePanel = new SidebySidePanel(this);
						sidebysidePanel.setLayout(new BoxLayout(sidebysidePanel, BoxLayout.X_AXIS));
						showingSideBySide = true;
						sidebysidePanel.build((ItemStimulusDraw)itemDrawPane);
						
						component = sidebysidePanel;
						if(scrollPane != null){
							if(scrollPane.getVerticalScrollBar() != null){
								remove(scrollPane);
								repaint();
								revalidate();
							}
						}
					}
					else{
						JTabbedPane tabbedPane = new JTabbedPane();
						tabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
						for(int i=0; i<((ItemStimulusDraw)itemDrawPane).getStimBlockDrawPanels().size(); i++){
							if(i==0) tabbedPane.add("Case Study", (ItemDrawPanel)((ItemStimulusDraw)itemDrawPane).getStimBlockDrawPanels().get(i));
							else tabbedPane.add("Document " + i, (ItemDrawPanel)((ItemStimulusDraw)itemDrawPane).getStimBlockDrawPanels().get(i));
							component = tabbedPane;
						}
					}
			}
			else{
				 component = itemDrawPane.getBoxContainer();
			}
			if(component != null)
				itemPaneContainer.addComponent(component, nIndex);
			subPaneList.add(itemDrawPane);
		}	
	}
	
	
	public boolean isShowingSideBySide() {
		return showingSideBySide;
	}

	public int getDrawAreaHeight(){
		// Gives the container's preferred height plus the border width once for the top and once
		// for the bottom.
		return (itemPaneContainer.getPreferredSize().height + getBorderWidth() * 2);
	}
        
        int getRemainingHeight()
        {
            // Adds one inter-component gap per child plus one to the content height, then
            // subtracts that total twice from the pane's bounds height. Example: bounds 600,
            // content 200, 3 children and spacing 5 give a total of 220, and 600 - 220 - 220 =
            // 160.
            int nHeight = getDrawAreaHeight();
            logger.info("nHeight = " + nHeight);
            nHeight += (subPaneList.size()+1) * getInterComponentSpacing();
            int nDiff =  (int) paneBounds.getHeight() - nHeight;
            nDiff = nDiff - nHeight;
            logger.info("Remaining height = " + nDiff);
            return nDiff;
        }
	
	/**
	 * Aligns the container and applies margins once. If the content is taller than the pane
	 * bounds, a side-by-side panel adjusts its own width; otherwise the pane shrinks 16 pixels,
	 * and setDrawAreaWidth re-lays every child. paneBounds must already be set.
	 */
	public void instructionFinished() throws DisplayException {
		itemPaneContainer.doAlignment();
		doMargins();	
		if(getDrawAreaHeight() > paneBounds.height){
			if(isShowingSideBySide()){
				sidebysidePanel.adjustWidth();
			}
			else
				setDrawAreaWidth(getDrawAreaWidth() - 16);
		}
	}
	
	public void initScrollPane() throws DisplayException {
		// Wraps this pane in a new scroll pane. One arrow click scrolls one unit line, and the
		// border comes from the pane data. rootDrawArea and paneData must be set before this call.
		scrollPane = new JScrollPane(this, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
			ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		if (scrollPane.getVerticalScrollBar() != null)
			scrollPane.getVerticalScrollBar().setUnitIncrement(getRootDrawArea().getUnitLineHeight());
		setupScrollPane(scrollPane);		
		scrollPane.setBorder(getItemBorder());
	}
	
	/**
	 * Returns the ScrollPane of this ItemPane. 
	 * @return the scroll pane
	 */
	public JScrollPane getScrollPane(){
		return scrollPane;
	}
	
	void doAlignment(){
		if(!isAlignmentDone){
			isAlignmentDone = true;
			itemPaneContainer.doAlignment();
		}
	}
	
	/**
	 * Applies each margin only if it is positive after subtracting the border width, since the
	 * border already takes that space. Top and bottom become container margins; left and right
	 * become struts at the start and end of this panel. Example: left margin 12 with border 2
	 * gives a 10-pixel strut.
	 */
	void doMargins(){
		if(!isMarginsSet){
			isMarginsSet = true;
			if(getTopSpacing()-getBorderWidth() > 0 ) 
				itemPaneContainer.setTopMargin(getTopSpacing()-getBorderWidth());
			if(getBottomSpacing()-getBorderWidth() > 0)
				itemPaneContainer.setBottomMargin(getBottomSpacing() - getBorderWidth());
			if(getLeftMargin()-getBorderWidth() > 0)
				add(Box.createHorizontalStrut(getLeftMargin() - getBorderWidth()), 0);
			if(getRightMargin()-getBorderWidth() > 0)
				add(Box.createHorizontalStrut(getRightMargin() - getBorderWidth()));
		}
	}
	
	public int getDrawAreaAlignment() {
		if(paneData != null)
			return paneData.getHorizontalAlignmentType();
		else
			return LEFT_ALIGN;
	}
	
	/**
	 * Gives the border width plus 2 when a border is drawn, and 0 in side-by-side view.
	 * getBorderWidth below ignores side-by-side view.
	 */
	public int getBorderSpace(){
		if((paneData != null) && (paneData.getBorderType() != EMPTY_BORDER) && (!isShowingSideBySide()))
			return paneData.getBorderWidth() + 2;
		else
			return 0;
	}
	
	public int getBorderWidth(){
		if((paneData != null) && (paneData.getBorderType() != EMPTY_BORDER))
			return paneData.getBorderWidth();
		else
			return 0;
	}
	
	public Border getItemBorder() {
		return BorderFactory.buildBorder(paneData, getUnitWidth());
	}
	
	/**
	 * Get the Drawpane of first stimulus which is set-leader stimulus or
	 * contains a reading scene, null if no such Drawpane exists.
	 */
	ItemDrawPanel getSetLeaderStimulus(){
		for (ItemDrawPanel itemDrawPanel : subPaneList) {
			if(itemDrawPanel instanceof ItemStimulusDraw){
				ItemStimulusDraw itemStimulusDraw = (ItemStimulusDraw) itemDrawPanel;
				if(itemStimulusDraw.isSetLeaderStimulus() || 
					itemStimulusDraw.containsReadingScene()){
					return itemStimulusDraw;
				}
			}
		}
		return null;
	}
	
	public int getCurLanguage() {
		// The first stimulus or stem in list order decides the language. -1 means neither exists.
		int language = 0, stmLanguage = 0;
		for (ItemDrawPanel pnl : subPaneList) {
			if(pnl instanceof ItemStimulusDraw){
				ItemStimulusDraw stm = (ItemStimulusDraw) pnl;
				stmLanguage = stm.getCurLanguage();				
				return stmLanguage;
			}
			if (pnl instanceof ItemStemDraw) {
				return ((ItemStemDraw)pnl).getCurLanguage();
			}
		}
		
		return -1;
	}
	
	/**
	 * Each call adds to the shared static count and records whether any stimulus, stem or choice
	 * panel switched. It returns true only on the call where the count equals
	 * sameLanguageSwitchCount and some pane has switched; that call also resets all shared state.
	 * Example: two panes each passed 2 give false on the first call and true on the second.
	 * Alternate choice panes always have their responses cleared.
	 */
	public boolean switchLanguage(int language, int sameLanguageSwitchCount) {
		++languageSwitchCount;
                
		for (ItemDrawPanel pnl : subPaneList) {
			if(pnl instanceof ItemStimulusDraw){
				if(((ItemStimulusDraw)(pnl)).switchLanguage(language))
					stimulusLanguageSwitched = true;
				continue;
			}
			if (pnl instanceof ItemStemDraw) {
				if(((ItemStemDraw)pnl).switchLanguage(language))
					stemLanguageSwitched = true;
				continue;
			}	
			if (pnl instanceof MultipleChoiceRespDraw) {
				if(((MultipleChoiceRespDraw)pnl).switchLanguage(language))
					choiceLanguageSwitched = true;
				continue;
			}
			if(pnl instanceof AlternateMultipleChoiceRespDraw)
			{
				AlternateMultipleChoiceRespDraw alternateChoicePane = (AlternateMultipleChoiceRespDraw)pnl;
				alternateChoicePane.clearResponses();
			}
		}
		
		if(sameLanguageSwitchCount == languageSwitchCount && (stemLanguageSwitched || choiceLanguageSwitched || stimulusLanguageSwitched)){
			languageSwitchCount = 0;
			stemLanguageSwitched = false;
			choiceLanguageSwitched = false;
			stimulusLanguageSwitched = false;
			return true;
		}
		return false;
	}
	
        public boolean replaceSetleaderStimulus(ParagraphData paragraphData) 
            throws DisplayException
        {
	
		// Only the first set-leader child is used. The pane is reset, that child draws the new
		// paragraph, and it is put back in the center slot, finished and validated again. Returns
		// false when there is no set leader.
		for (int i=0; i< subPaneList.size(); i++) {
			ItemDrawPanel pnl = subPaneList.get(i);
			if(pnl.isSetLeaderStimulus()){
				resetDrawArea();
				pnl.executeSubInstruction(paragraphData);
				itemPaneContainer.addComponent(pnl.getBoxContainer(), ItemPaneContainer.CENTER_PLACEMENT);
				subPaneList.add(pnl);
				instructionFinished();
				scrollPane.validate();
				if(isShowingSideBySide()){
					sidebysidePanel.validatePane();
				}
				return true;
			}
		}
		
		return false;
	}
	
        /**
         * Returns left margin in pixels
         */
	public int getLeftMargin(){		
		// Adds the pane's inner margin, in unit widths, to the border space, with a minimum of 2.
		// Example: inner margin 8 and border space 4 give 12, and 0 and 0 give 2.
		int nMargin = 0;
		nMargin += ItemDrawUtil.getInnerLeftMargin(paneData, getUnitWidth());
		nMargin += getBorderSpace();	
		if(nMargin >= 2)
			return nMargin;
		else{
			return 2;
		}
	}

        /**
         * Returns right margin in pixels
         */
	public int getRightMargin(){
		int nMargin = 0;
		nMargin += ItemDrawUtil.getInnerRightMargin(paneData, getUnitWidth());	
		nMargin += getBorderSpace();
                if(nMargin>=2)
			return nMargin;
		else{
			return 2;
		}
	}
	
	public int getTopSpacing(){
		// In side-by-side view the inner spacing is returned as it is, with no border space and no
		// minimum of 2. getBottomSpacing follows the same rule.
		int topSpace = ItemDrawUtil.getInnerTopSpacing(paneData, getUnitPointHeight(), getUnitLineHeight());
		if(isShowingSideBySide())
			return topSpace;
		else{
			topSpace +=	getBorderSpace();
			if(topSpace >= 2)
				return topSpace;
			else{
				return 2;
			}
		}
	}
	
	public int getBottomSpacing(){
		int space = 0;
		space += ItemDrawUtil.getInnerBottomSpacing(paneData, getUnitPointHeight(), getUnitLineHeight());
		if(!isShowingSideBySide()){
			space += getBorderSpace();
			if(space >= 2)
				return space;
			else{
				return 2;
			}
		}
		return space;
	}
        
        public int getUnitWidth(){
                return getRootDrawArea().getUnitWidth();
        }
        
        public int getUnitLineHeight(){
                return getRootDrawArea().getUnitLineHeight();
        }
        
        public int getUnitPointHeight(){
                return getRootDrawArea().getUnitPointHeight();
        }
	
	/**
	 * This pane is the top of the ItemDrawArea chain: the setter ignores its argument and
	 * getParentDrawArea returns null.
	 */
	public void setParentDrawArea(ItemDrawArea itemDrawArea) {
	}
	
	
	public void setRootDrawArea(RootItemDrawArea rootDrawArea) {
		this.rootDrawArea = rootDrawArea;
	}
	
	public Vector<ItemDrawPanel> getSubPaneList(){
		return subPaneList;		
	}
	
	public void setDrawAreaWidth(int nWidth) throws DisplayException {
		// Only narrowing to a positive width re-lays the children at the new child width. Any
		// other value is just stored. Example: going from 600 to 584 sets each child to 584 minus
		// both margins. The first call, while the width is still 0, only stores the value.
		if(nWidth < nAvailableWidth && nWidth > 0){
			int listSize = subPaneList.size();
			nAvailableWidth = nWidth;
			for(int i=0;i<listSize ; i++){
				subPaneList.get(i).setDrawAreaWidth(getChildAvailWidth());
			}	
			nAvailableWidth = nWidth ;
			invalidate();
		}
		nAvailableWidth = nWidth;			
	}
	
	/**
	 * Returns the width including left and right margins
	 */
	public int getDrawAreaWidth(){
		return nAvailableWidth;
	}
	
	public ItemDrawArea getParentDrawArea() {
		return null;
	}
	
	public Color getBackColor() {
		return paneData.getBackColor();
	}
	
	
	public boolean hasScrollbar(){
		// Counts the bar as active when its visible amount differs from its maximum, which is when
		// not all content fits. It needs initScrollPane to have run.
		JScrollBar scrollBar =scrollPane.getVerticalScrollBar();
		return (scrollBar != null && scrollBar.getVisibleAmount() != scrollBar.getMaximum());
	}
	
	
	public boolean hasStatus(){
		if(paneData!=null)
		return paneData.hasStatusBar();
	else
		return false;
		
	}

	public String getStatusMsgTxt() {
		String statusMsg = null;
		// Any DisplayException is printed, and null is returned.
		try {
			statusMsg = computeStatusMessage();
		} catch (DisplayException e) {
			e.printStackTrace();
		}
		
		return statusMsg;
	}
	
	public PaneData getPaneData() {
		return paneData;
	}

	
}
