package org.synorel.iset.isetdisplayer;

import java.awt.Point;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import org.synorel.iset.common.ISETItemState;
import org.synorel.iset.common.IsetUtil;
import org.synorel.iset.instructionset.Choice;
import org.synorel.iset.instructionset.ChoiceList;
import org.synorel.iset.instructionset.InstructionBase;
import org.synorel.iset.instructionset.LineNumberData;
import org.synorel.iset.instructionset.ParagraphData;
import org.synorel.iset.instructionset.SceneData;
import org.synorel.iset.instructionset.StimulusData;
import org.synorel.iset.instructionset.SubPane;
import org.synorel.iset.instructionset.TableGridChoiceList;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// ItemStimulusDraw class contains logic to executeInstruction and draw instructionSet corresponding to top level instructionSet <Stimulus>
// that appear in the stem pane
public class ItemStimulusDraw extends ItemDrawPanel {

	/**
	 * Line numbers continue across numbered paragraphs: each one starts at this offset and leaves
	 * its absolute line count here for the next.
	 */
	private int nCurLineNumberOffset;
	/**
	 * The last paragraph added, so executeEndOfInstructions can tell it to skip its last line;
	 * resetDrawArea clears it.
	 */
	private org.synorel.iset.isetdisplayer.NumberedParagraphDraw lastParagraph;
	// Vector stimBlockDrawPanels is used to store the 'StimulusBlockDrawPanel' objects
	// so that they can be reused.
	private Vector<StimulusBlockDrawPanel> stimBlockDrawPanels = new Vector<StimulusBlockDrawPanel>();
	private String itemStatusMessage;
	// Holds the draw object of the ChoiceList
	private ChoiceListDraw choicelistDraw;
	// Holds objects of ChoiceList
	private ChoiceList choiceList;

	private String sPartID;
	private String sPartName;
	/**
	 * Starts at 1; incrementParaNumbering hands out the current value and then advances it, so the
	 * first call returns 1.
	 */
	private Integer paragraphNumbering = 1; //start with 1
	private int paragraphcount=0;
	/**
	 * Set by checkIfMediaControlIsOn only when a TableGridChoiceList is found directly inside a
	 * sub pane; case 1005 passes it on to the source list even if it is still null.
	 */
	private Object textExtractionVector;
	
	
	/**
	 *ItemStimulusDraw Constructor
	 *@param  availableWidth              width of stimulus area
	 *@exception DisplayException
	 */
	public ItemStimulusDraw(int availableWidth) throws DisplayException {
		super(availableWidth);
		setStrSubPaneType("Stimulus");
		setName("Stimulus");
	}
	
	
	LineNumberData getLineNumberData() {
		return ((StimulusData) getInstruction()).getLineNumberData();
	}
	
	public String getItemStatusMessage() {
		return itemStatusMessage;
	}
	public void setItemStatusMessage(String itemStatusMessage) {
		this.itemStatusMessage = itemStatusMessage;
	}
	public boolean isLineNumbered() {
		return ((StimulusData) getInstruction()).hasLineNumbers();
	}

	public boolean isParagraphNumbered() {
		return ((StimulusData) getInstruction()).isHasParagraphNumbering();
	}

	@Override
	public void executeInstruction(InstructionBase instructionData) throws org.synorel.iset.isetdisplayer.DisplayException {
		setInstructionBase(instructionData);

		StimulusData stimulusData = (StimulusData) getInstruction();
		// read the part id and name
		if(stimulusData.getvSIPPartInfo() != null && stimulusData.getvSIPPartInfo().size() > 0 ){
			sPartID = stimulusData.getvSIPPartInfo().get(0).toString();
			sPartName = stimulusData.getvSIPPartInfo().get(1).toString();
		}
		// With both scripts present, a global setting picks 190004 or 190003; otherwise the
		// language saved in the item state or the stimulus's own type is used.
		if (stimulusData.hasSimplifiedAndTraditonalStimulus()) {
			// if there was no previous language, set new value
			int language = 0;

			if (!getRootDrawArea().getTokenResolver().hasGlobalLanguageSetting()) {
				language = getCurLanguage();
			} else if (getRootDrawArea().getTokenResolver().getDisplayChineseLanguage() == CHINESE_SIMPLIFIED) {
				language = CHINESE_SIMPLIFIED;
			} else {
				language = CHINESE_TRADITIONAL;
			}
			// getStimulusData returns null for a language it does not map, and
			// executeInstructionData would then fail on it.
			executeInstructionData(getStimulusData(language));
		} else {
			executeInstructionData(instructionData);
		}
		// Runs after all sub instructions so the last paragraph is already known.
		executeEndOfInstructions();

	}

	// 190004 selects the simplified stimulus, 190003 the traditional one
	StimulusData getStimulusData(int type) {
		StimulusData stimulusData = (StimulusData) getInstruction();
		if (stimulusData.getLanguageType() == type) {
			return stimulusData;
		} else {
			if (type == CHINESE_SIMPLIFIED) {
				return stimulusData.getSimplifiedStimulus();
			} else if (type == CHINESE_TRADITIONAL) {
				return stimulusData.getTraditionalStimulus();
			}
		}
		// Reached only when the type is neither the stimulus's own type nor 190004 or 190003.
		return null;
	}

	private void executeInstructionData(InstructionBase instructionData) throws DisplayException {
		Vector subInstructions = instructionData.getInstructionData();
		if (subInstructions != null && subInstructions.size() > 0) {
			executeSubInstructions(subInstructions);
		}
	}

	// executeSubInstructions executes all the instructions in the given Vector
	public void executeSubInstructions(Vector subInstructions) throws org.synorel.iset.isetdisplayer.DisplayException {
		if (subInstructions == null)
			return;
		for (Enumeration e = subInstructions.elements(); e.hasMoreElements(); ) {
			// Get Sub Instruction object
			org.synorel.iset.instructionset.InstructionBase subInstructionsData = ( org.synorel.iset.instructionset.InstructionBase) e.nextElement();
			// Execute sub instruction and add it in drawObjects Vector
			executeSubInstruction(subInstructionsData);
		}
	}


	// executeSubInstruction executes all the instructions for each instruction
	@Override
	public void executeSubInstruction(InstructionBase subInstructionsData) throws org.synorel.iset.isetdisplayer.DisplayException {

		// Get task code of given instruction
		int nCode = subInstructionsData.getInstructionTask();
		// declare and initialize paragraphDraw and paragraphData
		org.synorel.iset.isetdisplayer.NumberedParagraphDraw paragraphDraw = null;
		ParagraphData paragraphData = null;
		org.synorel.iset.isetdisplayer.ItemDraw itemDraw = null;
		// Check task code and assigned to particular class to executeInstruction and return draw object

		switch (nCode) {

			case PAINT_RESPAREA:{
				// Called for its side effect of filling textExtractionVector; the boolean result
				// is ignored.
				checkIfMediaControlIsOn(subInstructionsData.getInstructionData());
				SourceListDraw sourceListDraw = new org.synorel.iset.isetdisplayer.SourceListDraw(getnAvailableWidth() - getLeftMargin()
						- getRightMargin(), null);
				sourceListDraw.setParentDrawArea(this);
				sourceListDraw.setParentPanel(this);
				// Called abstract method executeInstruction()
				sourceListDraw.executeInstruction((InstructionBase)textExtractionVector);
				getDrawObjects().add(sourceListDraw);
			} break;
			// the class PassageDraw executes and draw the instruction <Passage>
			case PAINT_PASSAGE:{
				PassageDraw passageDraw = new PassageDraw(getChildAvailableWidth(),
						getLineNumberData(), isLineNumbered(),sPartID, sPartName);
				
				passageDraw.setParagraphNumbered(isParagraphNumbered());
				passageDraw.setParentDrawArea(this);
				passageDraw.setParentPanel(this);
				// Called abstract method executeInstruction()
				passageDraw.executeInstruction(subInstructionsData);
				// Draw class object is added to drawObjects to draw
				getDrawObjects().add(passageDraw);
			} break;

			// the class ChoiceListDraw executes and draw the instruction <ChoiceList>
			case PAINT_CHOICE_LIST:{
        	// Stored before applyItemResponseTime, which reads the response time from this field.
        	choiceList = (ChoiceList) (Object) subInstructionsData;
        	applyItemResponseTime();
			switch (((ChoiceList) (Object) subInstructionsData).getLayoutType()) {
				case HORIZONTAL_LAYOUT :
				case TABULAR_LAYOUT :
					setChoicelistDraw(new LinearChoiceListDraw(getnAvailableWidth() - getLeftMargin()
							- getRightMargin()));
				break;
				case COLUMNAR_LAYOUT :
					setChoicelistDraw(new ColumnarChoiceListDraw(getnAvailableWidth() - getLeftMargin()
							- getRightMargin()));
				break;
				default :
					setChoicelistDraw(new ChoiceListDraw(getnAvailableWidth() - getLeftMargin()
							- getRightMargin()));
					break;
			}
			getChoicelistDraw().setParentDrawArea(this);
			getChoicelistDraw().setParentPanel(this);
			// Called abstract method executeInstruction()
			getChoicelistDraw().executeInstruction(subInstructionsData);
			// divideChoices runs after executeInstruction, once the choices exist.
			getChoicelistDraw().divideChoices();
				getDrawObjects().add(getChoicelistDraw());
        }
				break;
			// A sub pane adds no draw object of its own; its children are flattened into this
			// stimulus, and numbered paragraphs inside it share the same line offset.
			case 1014:{
				// sub pane can contain range of object then take Vector where object are stored
				Vector subInstructions = subInstructionsData.getInstructionData();
				// executeSubInstruction is called to executeInstruction each element one by one
				for (Enumeration e = subInstructions.elements(); e.hasMoreElements();) {
					InstructionBase instructionData = (InstructionBase) e.nextElement();
					executeSubInstruction(instructionData);
				}
			}
			break;

			// 1011 and 1025 build the same draw object; the shared setup after the switch does the
			// rest.
			case PAINT_PARAGRAPH:
				paragraphData = (ParagraphData) subInstructionsData;
				// create the instance of object draw for NumberedParagraphDraw class
				paragraphDraw = new org.synorel.iset.isetdisplayer.NumberedParagraphDraw(getChildAvailableWidth());
				break;
			// the class ParagraphDraw executes and draw the instruction <Paragraph>
			case PAINT_INTERACTIVE_PARAGRAPH:{
				paragraphData = (ParagraphData) subInstructionsData;
				// create the instance of object draw for ParagraphDraw class
				paragraphDraw = new org.synorel.iset.isetdisplayer.NumberedParagraphDraw(getChildAvailableWidth());
			} break;
			

			// the class ZoneChoiceDraw executes and draw the instruction <ZoneChoiceList>
			case PAINT_ZONE:{
					setChoicelistDraw(new org.synorel.iset.isetdisplayer.ZoneChoiceDraw(getnAvailableWidth() - getLeftMargin()
							- getRightMargin()));
					getChoicelistDraw().setParentDrawArea(this);
					getChoicelistDraw().setParentPanel(this);
					// Called abstract method executeInstruction()
					getChoicelistDraw().executeInstruction(subInstructionsData);
					// Draw object added to DrawObject
					getDrawObjects().add(getChoicelistDraw());
			} break;
			// the class ListDraw executes and draw the instruction <List>
			case PAINT_LIST:{
				itemDraw = new org.synorel.iset.isetdisplayer.ListDraw(getnAvailableWidth() - getLeftMargin() - getRightMargin());
				// Set parent panel and draw area
				itemDraw.setParentDrawArea(this);
				itemDraw.setParentPanel(this);
				// Called abstract method executeInstruction()
				itemDraw.executeInstruction(subInstructionsData);
				// Draw object added to DrawObject
				getDrawObjects().add(itemDraw);
			} break;
			// the class StandaloneQuoteDraw executes and draw the instruction <StandaloneQuote>
			case PAINT_STANDALONE_QUOTE:{
				itemDraw = new org.synorel.iset.isetdisplayer.StandaloneQuoteDraw(getnAvailableWidth() - getLeftMargin()
						- getRightMargin());
				// Set parent panel and draw area
				itemDraw.setParentDrawArea(this);
				itemDraw.setParentPanel(this);
				// Called abstract method executeInstruction()
				itemDraw.executeInstruction(subInstructionsData);
				// Draw object added to DrawObject
				getDrawObjects().add(itemDraw);
			} break;
			// the class TableWrapperDraw executes and draw the instruction <Table>
			case PAINT_TABLE_WRAPPER:{
				itemDraw = new TableWrapperDraw(getChildAvailableWidth());
				// Set parent panel and draw area
				itemDraw.setParentDrawArea(this);
				itemDraw.setParentPanel(this);
				// Called abstract method executeInstruction()
				itemDraw.executeInstruction(subInstructionsData);
				// Draw object added to DrawObject
				getDrawObjects().add(itemDraw);
			} break;

			case INTERACTIVE_SIMULATION_TASK:{
				InteractiveMediaDraw iMediaDraw = new InteractiveMediaDraw(getChildAvailableWidth());
				iMediaDraw.setParentDrawArea(this);
				iMediaDraw.setParentPanel(this);
				// Called abstract method executeInstruction()
				iMediaDraw.executeInstruction(subInstructionsData);
				getDrawObjects().add(iMediaDraw);
			} break;
			// the class VideoMediaDraw executes and draw the instruction <VideoMediaDraw>
			case VIDEO_PLAYBACK_TASK:{
				itemDraw = new VideoMediaDraw();
				// Set parent panel and draw area
				itemDraw.setParentDrawArea(this);
				itemDraw.setParentPanel(this);
				// Called abstract method executeInstruction()
				itemDraw.executeInstruction(subInstructionsData);
				// Draw object added to DrawObject
				getDrawObjects().add(itemDraw);
			} break;
			case PAINT_STIMULUS_BLOCK:{
				int blockPaneAvailableWidth = getChildAvailableWidth();
				// In side by side view each block gets half the child width, e.g. 800 becomes 400.
				if (isSideBySideView())
					blockPaneAvailableWidth = getChildAvailableWidth() / 2;
				StimulusBlockDrawPanel panel = new StimulusBlockDrawPanel(blockPaneAvailableWidth,
						getLineNumberData(), isLineNumbered());
				panel.setParagraphNumbered(isParagraphNumbered());
				// Set reference to draw area, so that draw object can know utility functions
				panel.setParentDrawArea(this);
				// Called abstract method executeInstruction()
				panel.executeInstruction(subInstructionsData);
				// Draw object added to stimBlockDrawPanels Vector
				stimBlockDrawPanels.add(panel);
			} break;

			case PAINT_DICTIONARY:
				itemDraw = new DictionaryDraw(getChildAvailableWidth());
				itemDraw.setParentDrawArea(this);
				itemDraw.setParentPanel(this);
				itemDraw.executeInstruction(subInstructionsData);
				getDrawObjects().add(itemDraw);
				break;

			default :
				super.executeSubInstruction(subInstructionsData);
				break;
		} // end of switch loop
		// If paragraphDraw is not null then add classData to paragraphDraw
		if (paragraphDraw != null) {
			paragraphDraw.setParentDrawArea(this);
			paragraphDraw.setParentPanel(this);

			// Only line-numbered paragraphs read and advance the running offset; others leave it
			// unchanged.
			if (paragraphData.hasLineNumbers()) // numbered paragraph
			{
				paragraphDraw.setLineNumberData(this.getLineNumberData());
				paragraphDraw.setLineNumberOffset(nCurLineNumberOffset);
			}
			paragraphDraw.setParaNumbered(paragraphData.isHasParaNumbers());
			paragraphDraw.executeInstruction(subInstructionsData);
			if (paragraphData.hasLineNumbers()) // numbered paragraph
			{
				// The absolute count includes the offset this paragraph started from, so it
				// becomes the next paragraph's starting line.
				nCurLineNumberOffset = paragraphDraw.getAbsoluteLineCount();
			}

			lastParagraph = paragraphDraw;

			getDrawObjects().add(paragraphDraw);
		}

		// Runs after every sub instruction, so panels already stored are added again each time.
		if (stimBlockDrawPanels.size() > 0) {
			for (int cntr = 0; cntr < stimBlockDrawPanels.size(); cntr++) {
				getDrawObjects().add(stimBlockDrawPanels.get(cntr));
			}
		}

	}

	/**
	 * Looks at each sub pane in turn and stops at its first element that is a TableGridChoiceList
	 * or a SubPane; an empty sub pane returns false at once and later sub panes are not checked.
	 */
	public boolean checkIfMediaControlIsOn(Vector<Object> instructSet) {
		// Check the vector containing < TableGridChoiceList > instruction
		logger.info("  checkIfMediaControlIsOn() ");
		Object instruction;
		SubPane inst;
		
		Vector instDataVector;
		boolean continueProcess = false;
		
		if (instructSet == null){
			logger.info("   input parameter instructSet is null" + " returning false");
			return false;
		}
		try{
			//Sub Pane Loop
			for(int i=0;i<instructSet.size();i++){
				inst=  (SubPane) instructSet.get(i);
				instDataVector = inst.getInstructionData();
				if (instDataVector == null || instDataVector.size() <= 0) {
					logger.info("   checkIfMediaControlIsOn() Vector is null");
					return false;
				}
				// search for enumeration within source list
	                    for (Enumeration e2 = instDataVector.elements(); e2.hasMoreElements();) {
	                        instruction = e2.nextElement();
	                        
	                        continueProcess = true;
	                        if ( instruction instanceof TableGridChoiceList) {
	                            textExtractionVector = (TableGridChoiceList)instruction;
	                            continueProcess = false;
	                           return true;
                        }

	                        if(continueProcess && instruction instanceof SubPane){
	                        	// The answer for a nested sub pane comes only from its first
	                        	// element.
	                        	return containsTableGridChoiceList(instruction);
	                        	
	                        }
				}
			}
		}catch (Exception ex){
			logger.info("   checkIfMediaControlIsOn - Catch block Returning false.");
			return false;
		}

		return false;
	}

	// Only the first element of the instruction data is inspected
	private boolean containsTableGridChoiceList(Object object) {
		boolean isContained = false;
		Vector instDataVector = null;
		if(object instanceof SubPane)
			instDataVector = ((SubPane)object).getInstructionData();
		else if(object instanceof ChoiceList)
			instDataVector = ((ChoiceList)object).getInstructionData();
		else if(object instanceof Choice)
			instDataVector = ((Choice)object).getInstructionData();
		
		// Throws if the object is none of the three types, because instDataVector stays null.
		Iterator iterator = instDataVector.iterator();
		if (iterator.hasNext()) {
			Object firstItem = iterator.next();
			if(firstItem instanceof TableGridChoiceList){
				isContained = true;
			}else{
				// The result of the nested call is dropped, so a table grid found deeper still
				// gives false.
				containsTableGridChoiceList(firstItem);
			}
		}
		return isContained;
	}

	@Override
	public boolean isSetLeaderStimulus() {
		StimulusData stimulusData = (StimulusData) getInstruction();
		return stimulusData.isSetLeader();
	}

	/**
	 * Placed the method to identify whether scene's <sceneType> element is
	 * equal to 30003 (Reading passage style scene)
	 */
	public boolean containsReadingScene() {
		StimulusData stimulusData = (StimulusData) getInstruction();
		Vector instDataVector = stimulusData.getInstructionData();
		SceneData sceneData;
		InstructionBase instData;
		InstructionBase childData;

		//Sub Pane Loop
		for(int i=0;i<instDataVector.size();i++){
			instData =  (InstructionBase) instDataVector.elementAt(i);

			// 1020 is searched for child 1019 entries, which are cast to SceneData and checked for
			// 30003.
			if (instData.getInstructionTask() == MULTI_MEDIA_EVENT) {
				Vector childVector = instData.getInstructionData();

				//Loop for scene
				for(int j=0;j<childVector.size();j++){
					childData =  (InstructionBase) childVector.elementAt(j);
					if (childData.getInstructionTask() == PAINT_SCENE) {
						sceneData = (SceneData) (Object) childData;
						// compare this with the defined token string
						if (sceneData.getSceneType() == READING_SCENE)
							return true;
					}
				}
			}
		}
		return false;
	}
	
	public int getCurLanguage() {
		StimulusData stimData = (StimulusData) getInstruction();

		// A language saved in the item state takes precedence over anything else.
		if (stimData.hasSimplifiedAndTraditonalStimulus()) {
			// read if there was a language instruction in item state.
			byte[] applicationState = getRootDrawArea().getTokenResolver().getApplicationState();
			if (applicationState != null) {
				try {
					ISETItemState isetItemState = (ISETItemState) IsetUtil.unSerializeObject(applicationState);
					if (isetItemState.getState(ItemStimulusDraw.CURRENT_LANGUAGE) != null) {
						// The saved value must be an Integer, as saveCurLanguage writes it.
						return ((Integer) isetItemState.getState(ItemStimulusDraw.CURRENT_LANGUAGE)).intValue();
					}
				}
				catch (IOException e) {
					getRootDrawArea().fatalError("Error while reading language ", e);
				}
				catch (ClassNotFoundException e) {
					getRootDrawArea().fatalError("Error while reading language ", e);
				}
			}
		}

		for (int i = 0; i < getDrawObjects().size(); i++) {
			ItemDraw itemDraw = (ItemDraw) getDrawObjects().elementAt(i);
			if (itemDraw instanceof PassageDraw) {
				PassageDraw draw = (PassageDraw) itemDraw;
				// 190005 hands the choice to the first passage; otherwise the stimulus's own type
				// is used.
				if (stimData.getLanguageType() == ENGLISH_LANG)
					return draw.getCurLanguage();
				else
					return stimData.getLanguageType();
			}
		}
		return stimData.getLanguageType();
	}
	
	@Override
	public Vector getVoiceObjects() {
		Vector voiceObjects = new Vector();
		for (int i = 0; i < getDrawObjects().size(); i++) {
			ItemDraw itemDraw = (ItemDraw) getDrawObjects().elementAt(i);
			if (itemDraw instanceof PassageDraw) {
				voiceObjects.addAll(((PassageDraw) itemDraw).getDrawObjects());
			} else {
				voiceObjects.add(itemDraw);
			}
		}
		return voiceObjects;
	}
	public static final String CURRENT_LANGUAGE = "CURRENT_LANGUAGE";
	
	public boolean switchLanguage(int language) {
		if (((StimulusData) getInstruction()).hasSimplifiedAndTraditonalStimulus()) {
			logger.info("Switching language to " + language);
			try {
				// Multimedia draws are reset before resetDrawArea removes them, and reactivated
				// after rebuilding.
				for (int objectIndex = 0; objectIndex < getDrawObjects().size(); objectIndex++) {
					org.synorel.iset.isetdisplayer.ItemDraw drawObject = (org.synorel.iset.isetdisplayer.ItemDraw) getDrawObjects().get(objectIndex);
					if (drawObject instanceof org.synorel.iset.isetdisplayer.MultimediaEventDraw)
						((org.synorel.iset.isetdisplayer.MultimediaEventDraw) drawObject).resetDrawArea();
				}
				// remove the current level of drawobjects of this stimulus
				resetDrawArea();
				// re-add passage based on language type
				executeInstructionData(getStimulusData(language));
				
				for (int objectIndex = 0; objectIndex < getDrawObjects().size(); objectIndex++) {
					org.synorel.iset.isetdisplayer.ItemDraw drawObject = (org.synorel.iset.isetdisplayer.ItemDraw) getDrawObjects().get(objectIndex);
					if (drawObject instanceof org.synorel.iset.isetdisplayer.MultimediaEventDraw)
						((MultimediaEventDraw) drawObject).setActive(true);
					else
						repaint();
				}
				// Saved only after a successful rebuild so the item state matches what is shown.
				saveCurLanguage(language);
				return true;
			}
			catch (DisplayException e) {
				getRootDrawArea().fatalError("Unable to execute instruction", e);
			}
		}

		// Without both scripts, or when the rebuild fails, the switch is passed to the first
		// passage only.
		for (int i = 0; i < getDrawObjects().size(); i++) {
			org.synorel.iset.isetdisplayer.ItemDraw itemDraw = (ItemDraw) getDrawObjects().elementAt(i);
			if (itemDraw instanceof PassageDraw) {
				return ((PassageDraw) itemDraw).switchLanguage(language);
			}
		}

		return false;
	}
	
	private void saveCurLanguage(int langType) {
		byte[] applicationState = getRootDrawArea().getTokenResolver().getApplicationState();
		try {
			ISETItemState isetItemState = null;
			if (applicationState != null) {
				isetItemState = (ISETItemState) IsetUtil.unSerializeObject(applicationState);
			}else {
				isetItemState = new ISETItemState();
			}
			// Any earlier value is removed before the new one is set, and the whole state is
			// written back serialized.
			isetItemState.removeState(ItemStimulusDraw.CURRENT_LANGUAGE);
			int language = langType;
			isetItemState.setState(ItemStimulusDraw.CURRENT_LANGUAGE, new Integer(language));
			byte[] importedObject = IsetUtil.serializeObject(isetItemState);
			getRootDrawArea().getTokenResolver().setApplicationState(importedObject);
		}
		catch (IOException e) {
			getRootDrawArea().fatalError("Error while saving language ", e);
		}
		catch (ClassNotFoundException e) {
			getRootDrawArea().fatalError("Error while saving language ", e);
		}
	}
	
	@Override
	public void resetDrawArea() {
		super.resetDrawArea();
		// Rebuilding after a reset starts line numbering again at 0.
		nCurLineNumberOffset = 0;
		lastParagraph = null;
		stimBlockDrawPanels.clear();
	}
	
	@Override
	public void executeEndOfInstructions() {
		if (lastParagraph != null) {
			// Set on the final paragraph only, after all instructions have run.
			lastParagraph.setSkipLastLine(true);
		}
		super.executeEndOfInstructions();
	}
	
	public Vector getStimBlockDrawPanels() {
		return stimBlockDrawPanels;
	}
	
	// Method applyItemResponseTime() checks for the item response time coming from ChoiceList instruction; if it is > 0 it is scaled,
	// replaced by the remaining item time when one is known, and raised with instruction 11.
    private void applyItemResponseTime(){

        if(choiceList  == null) {
    		return;
        }

		int nItemTime = choiceList.getResponseTime();
		logger.info("item time = " + nItemTime);
		if(nItemTime <= 0)
			return;
			
		// Scaled by the view time multiplier, e.g. 60 at 1.5 gives 90; a known remaining time of
		// zero or more replaces it.
		nItemTime = (int) (nItemTime * getRootDrawArea().getUtilityServices().getViewProperty().getTimeMultiplier());

		int nItemRemaining = getRootDrawArea().getTokenResolver().getItemRemainingTime();
		if(nItemRemaining >= 0) {
			nItemTime = nItemRemaining;
			logger.info("Item time overridden with remaining time of " + nItemTime);
		}

		logger.info("Item Response Time final "+nItemTime);
		// A remaining time of 0 sends no instruction 11.
		if (nItemTime > 0) {
			getRootDrawArea().instruction(11, new  Integer(nItemTime));
		}
    }

	ChoiceListDraw getChoicelistDraw() {
		return choicelistDraw;
	}

	void setChoicelistDraw(ChoiceListDraw choicelistDraw) {
		this.choicelistDraw = choicelistDraw;
	}
    
    public boolean containsPointInsideData(Point mousePoint) {
		return getBounds().contains(mousePoint);
	}
    
    
    /**
     * Returns the number before advancing it.
     */
    public Integer incrementParaNumbering() {
    	Integer returnval = paragraphNumbering;
    	paragraphNumbering++;
    	return returnval;
    }

    
    public Integer getParagraphNumbering(){
    	return paragraphNumbering;
    }

    /**
     * Increments first, so the first call returns 1.
     */
    public Integer countParagraphs(){
    	paragraphcount++;
    	return paragraphcount;
    }

    public Integer getParagraphcount(){
    	return paragraphcount;
    }
    
	/**
	 * checks if the stimulus Style is side by side view
	 */
	public boolean isSideBySideView() {
		// A complex stimulus style of 1 means side by side.
		return  ((StimulusData) getInstruction()).getComplexStimulusStyle() == 1 ;
	}
	
	private static final Logger logger = LoggerFactory.getLogger(ItemStimulusDraw.class);

}
