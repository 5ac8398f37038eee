/*
 * Builds the item data of a letter, memo or email item from two parallel ItemNode cursors:
 * letterNode walks the instruction content and itemNode walks the matching model definitions. The
 * constructor chooses a MailModel by the letterNode tag type and checks its style, then updateData
 * dispatches each child tag to a helper that builds paragraphs, lists, titles, images or labeled
 * lists and appends them with addItemData. The helpers share the cursor convention of pushState
 * before moving a node and popState after, so each caller gets its node back where it left it. The
 * model getters all read from the single MailModel set as the instruct model.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * The CommunicationData represents the instruction data of a letter, memo
 * or email item.
 * The data and its corresponding style (memo, email, letter) are set.
 * This class organizes the ItemNode and model data into
 * the data variables, which are added as item data.
 * 
 */
public class CommunicationData extends XmlInstructionBoxBase {
	/**
	 * Style read from attribute 2249 of the letter node. It starts at 1 and is not reset between
	 * calls, so a node without that attribute is checked against the last style seen.
	 */
	private int styleId = 1;
	/**
	 * Built lazily by initStyleMap on the first parseStyleId or styleName call; maps style strings
	 * to numeric ids.
	 */
	private HashMap<String,Integer> styleMap = null;
	/**
	 * Style of the current labeled list; checkListStyles resets it to 1 before reading attributes.
	 */
	private int listStyleId = 1;
	/**
	 * Shared by addMemoSection and addLabeledList: counts paragraphs since the last label, so only
	 * the paragraph at count 0 receives the explicit label.
	 */
	private int paragraphCount; // paragraph idx, 0 - 1st para, 1- 2nd para etc.
	/**
	 * Label text of the memo list child being read; set only from attribute 2779.
	 */
	private String labelText;
	private MailModel letterModel; // letter, model is shared across all parts of the letter
	private MailModel memoModel; // MEMO, model is shared across all parts of the memo
	/**
	 * Email counterpart of the two models above; set only when the email branch finds tag type
	 * 3550.
	 */
	private MailModel emailModel;

	/**
	 * Delegates to the superclass copy constructor; the fields declared in this class are not
	 * copied and start at their initial values.
	 */
	public CommunicationData(CommunicationData orig) throws Exception {
		super(orig);
	}
	/**
	 * Populates class instance with data parsed from the supplied ItemNodes
	 */
	public CommunicationData(XmlInstructionBase parentInstruction, ItemNode letterNode, ItemNode itemNode) throws Exception {
		// Instruction task, parent and pane are set before any parsing, because the children built
		// in updateData receive this object as their parent.
		super.setInstructionTask(1149);
		super.setParent(parentInstruction);
		// Saves the itemNode cursor; the matching popState at the end restores it once all model
		// lookups and child parsing are done.
		itemNode.pushState();
		super.setPaneNumber(parentInstruction.getPaneNumber());
		// Each of the three branches follows one pattern: require the named model tag under the
		// current itemNode position, verify the style, then build a MailModel only if the cursor
		// stands on the expected tag type.
		if (letterNode.getTagType() == 2780) {
			if (!itemNode.setCurrentTag("lettermodel", itemNode.getCurrentNode())){
				throw new Exception("Missing Required Tag: lettermodel");
			}
			// May move itemNode to the model tag carrying the letter's style, or throw when no
			// such tag exists.
			this.checkCommunicationDataStyles(letterNode,itemNode);
			// If the tag type is anything else, letterModel stays null and null becomes the
			// instruct model, so every model getter below returns null.
			if(itemNode.getTagType() == 3542) {
				letterNode.pushState();
				letterModel = new MailModel(itemNode);
				letterNode.popState();
			}
			// When the letter node matches none of the three branches, no model is set here and
			// parsing continues with whatever model the instance already holds.
			setInstructModel(letterModel);
		} else if (letterNode.getTagType() == 2781) {
			if (!itemNode.setCurrentTag("memomodel", itemNode.getCurrentNode())){
				throw new Exception("Missing Required Tag: memomodel");
			}
			this.checkCommunicationDataStyles(letterNode,itemNode);
			if(itemNode.getTagType() == 3553) {
				letterNode.pushState();
				memoModel = new MailModel(itemNode);
				letterNode.popState();
			}
			setInstructModel(memoModel);
		} else if (letterNode.getTagType() == 2759) {
			if (!itemNode.setCurrentTag("emailmodel", itemNode.getCurrentNode())){
				throw new Exception("Missing Required Tag: emailmodel");
			}
			this.checkCommunicationDataStyles(letterNode,itemNode);
			if(itemNode.getTagType() == 3550) {
				letterNode.pushState();
				emailModel = new MailModel(itemNode);
				letterNode.popState();
			}
			setInstructModel(emailModel);
		}
		// assumes setInstructModel was set
		// in one of the model string clauses above.
		updateData(letterNode,itemNode);
		// Restores the position saved at the start of the constructor.
		itemNode.popState();
	}

	/**
	 * Populates the calling instance class members with values contained in the supplied ItemNodes
	 */
	public void updateData(final ItemNode letterNode, final ItemNode itemNode) throws Exception {
		// Saved and restored around the loop so the caller's letterNode position is unchanged
		// after all children are visited.
		letterNode.pushState();
		boolean levelExists = false;
		// Visits each direct child of letterNode in order; setToChild and setToNext return false
		// when no node is left, which ends the loop. Tags not listed in the switch are skipped.
		for (levelExists = letterNode.setToChild(); levelExists; levelExists = letterNode.setToNext()) {
			switch (letterNode.getTagType()) {
			case 4021:
				addTitle(letterNode, itemNode);
				break;
			// Letterhead: itemNode is moved to letterheadmodel inside a push/pop pair so the next
			// child starts from the same model position.
			case 2761:
				itemNode.pushState();
				if (!itemNode.setCurrentTag("letterheadmodel", itemNode.getCurrentNode())){
					throw new Exception("Missing Required Tag: letterheadmodel");
				}
				addLetterhead(letterNode, itemNode);
				itemNode.popState();
				break;
			// Memo header and footer share addMemoSection; only the list model passed in differs,
			// and that argument may be null when no mail model is set.
			case 2760:
				itemNode.pushState();
				if (!itemNode.setCurrentTag("memoheadermodel", itemNode.getCurrentNode())){
					throw new Exception("Tag not found: memoheadermodel");
				}
				addMemoSection(letterNode, itemNode, getMemoHeaderModel());
				itemNode.popState();
				break;
			case 2776:
				itemNode.pushState();
				if (!itemNode.setCurrentTag("memofootermodel", itemNode.getCurrentNode())){
					throw new Exception("Tag not found: memofootermodel");
				}
				addMemoSection(letterNode, itemNode, getMemoFooterModel());
				itemNode.popState();
				break;
			// setInstructModel is called even when getSenderModel returns null, which replaces the
			// model ParagraphData built with null; the alignment override only runs when a model
			// exists.
			case 2762:
			case 2764: // both tags use the sender model
				itemNode.pushState();
				if (!itemNode.setCurrentTag("lettersendermodel", itemNode.getCurrentNode())){
					throw new Exception("Missing Required Tag: lettersendermodel");
				}
				// The paragraph is parsed from letterNode with itemNode already positioned on
				// lettersendermodel.
				ParagraphData senderPara = new ParagraphData(this, letterNode, itemNode);
				senderPara.setInstructModel(getSenderModel());
				if (getSenderModel() != null) {
					((ParagraphModel) senderPara.getInstructModel()).getBoxModel().setMarginModel(getSenderModel().getBoxModel().getMarginModel());
					((ParagraphModel) senderPara.getInstructModel()).getBoxModel().setHorizontalAlignmentType(6001);
				}
				addItemData(senderPara);
				itemNode.popState();
				break;
			case 2765:
				itemNode.pushState();
				if (!itemNode.setCurrentTag("lettersalutationmodel", itemNode.getCurrentNode())){
					throw new Exception("Missing Required Tag: lettersalutationmodel");
				}
				ParagraphData salutationPara = new ParagraphData(this, letterNode, itemNode);
				// Salutation, date and closing set the mail model only when it exists; otherwise
				// the paragraph keeps the model its constructor built from itemNode.
				if (getSalutationModel() != null) {
					salutationPara.setInstructModel(getSalutationModel());
					((ParagraphModel) salutationPara.getInstructModel()).getBoxModel().setHorizontalAlignmentType(6001);
				}
				addItemData(salutationPara);
				itemNode.popState();
				break;
			case 2763:
				itemNode.pushState();
				if (!itemNode.setCurrentTag("letterdatemodel", itemNode.getCurrentNode())){
					throw new Exception("Missing Required Tag: letterdatemodel");
				}
				ParagraphData datePara = new ParagraphData(this, letterNode, itemNode);
				if (getDateModel() != null) {
					datePara.setInstructModel(getDateModel());
					((ParagraphModel) datePara.getInstructModel()).getBoxModel().setHorizontalAlignmentType(6001);
				}
				addItemData(datePara);
				itemNode.popState();
				break;
			case 2768:
				itemNode.pushState();
				if (!itemNode.setCurrentTag("lettersignaturemodel", itemNode.getCurrentNode())){
					throw new Exception("Missing Required Tag: lettersignaturemodel");
				}
				ParagraphData signPara = new ParagraphData(this, letterNode, itemNode);
				// Same pattern as the sender: the signature model replaces the parsed one
				// unconditionally and its margin and alignment type 6001 are applied only when it
				// is non-null.
				signPara.setInstructModel(getSignatureModel());
				if (getSignatureModel() != null) {
					((ParagraphModel) signPara.getInstructModel()).getBoxModel().setMarginModel(getSignatureModel().getBoxModel().getMarginModel());
					((ParagraphModel) signPara.getInstructModel()).getBoxModel().setHorizontalAlignmentType(6001);
				}
				addItemData(signPara);
				itemNode.popState();
				break;
			case 2767:
				itemNode.pushState();
				if (!itemNode.setCurrentTag("letterclosingmodel", itemNode.getCurrentNode())){
					throw new Exception("Missing Required Tag: letterclosingmodel");
				}
				ParagraphData closingPara = new ParagraphData(this, letterNode, itemNode);
				if (getClosingModel() != null) {
					closingPara.setInstructModel(getClosingModel());
					((ParagraphModel) closingPara.getInstructModel()).getBoxModel().setHorizontalAlignmentType(6001);
				}
				addItemData(closingPara);
				itemNode.popState();
				break;
			// Postscript and stimulus helpers walk the children of the current letterNode
			// themselves, so no itemNode positioning happens here.
			case 2769:
				addPostScript(letterNode, itemNode);
				break;
			case 2766:
				addStimulus(letterNode, itemNode);
				break;
			}
		}
		letterNode.popState();
	}
	
    /**
     * Builds one ListData per child of tag 2778, filling it with LabeledParagraph entries from
     * grandchildren of tag 2777. Example: grandchildren carrying labels "To", none, "From" yield
     * label "To", the default label, then label "From".
     */
    private void addMemoSection(ItemNode instructionNode, ItemNode contentNode, ListModel listModel) throws Exception {
        ListData theList = null;
        instructionNode.pushState();
        LabelData listLabel = null;
        LabelData defLabel = null;
        // Iterates the children of instructionNode; the cursor is saved first and restored at the
        // end of the method.
        boolean nextNodeFound =  instructionNode.setToChild();
        while (nextNodeFound) {
            switch (instructionNode.getTagType()) {
                case 2778 :
                    // A fresh ListModel is parsed from contentNode for each list, then replaced by
                    // listModel when the caller supplies one, with alignment type 6001.
                    theList = new ListData(this, new ListModel(contentNode, this.getItemDataManager()));
    				// The model applied is the one passed in as listModel, when it is set.
    				if (listModel != null) {
    					theList.setInstructModel(listModel);
    					((ListModel) theList.getInstructModel()).getBoxModel().setHorizontalAlignmentType(6001);
    				}
    				// Default label used for every paragraph that is not the first one after an
    				// explicit label.
    				defLabel = new LabelData(this, contentNode);
                    instructionNode.pushState();
                    boolean nextChildFound = instructionNode.setToChild();
                    while (nextChildFound) {
                        switch (instructionNode.getTagType()) {
                            case 2777:
                            	ItemAttribute item = null;
                            	// Loads the attribute list of the current child so
                            	// getFirstAttribute and getNextAttribute can walk it; a null
                            	// attribute ends the walk.
                            	instructionNode.setItemAttrib();
                            	item = instructionNode.getFirstAttribute();
                            	// Only attribute 2779 is read. labelText is cleared for each
                            	// child, so only a child carrying the attribute starts a new label.
                            	labelText = null;
                            	while(item != null){
            						switch(item.getTagType()){
	            						case 2779:
	            							labelText = item.getStringValue();
	            							break;
	            						default:
	            							break;
								    }
                           			item = instructionNode.getNextAttribute();
                            	}
                            	
                            	// A new explicit label resets paragraphCount so the paragraph
                            	// built just below, at count 0, receives it.
                            	if(labelText != null) {
                            		paragraphCount = 0; // reset before the label data is created
                        			contentNode.pushState();
                            		listLabel = new LabelData(this, labelText, contentNode);
                                    applyLabelFont(listLabel);
                            		contentNode.popState();
                            	}
                                // listLabel persists across children and across 2778 lists in one
                                // call; a child without its own label gets the default label once
                                // any paragraph has followed the last label.
                                LabeledParagraph theLabParagraph = new LabeledParagraph(this, instructionNode, contentNode);
                                if ((listLabel != null) && (paragraphCount ==0)) {
                                    //this is the first paragraph of the labeled list of paragraphs, use the list found in proper attribute tag of Labeled List (Prose) document
                                    theLabParagraph.setLabelData(listLabel);
                                } else {
                                    theLabParagraph.setLabelData(defLabel);
                                }
                                // theList is always non-null here because this inner loop only
                                // runs inside the 2778 case that created it.
                                theList.addItemData(theLabParagraph);
                                paragraphCount++;
                                break;
                            default:
                                break;

                        }
                        nextChildFound = instructionNode.setToNext();
                    }
                    // The list is appended only after all its children are read, so its paragraphs
                    // come first in its own data and the list follows earlier siblings in this
                    // instance.
                    addItemData(theList);
                    instructionNode.popState();
                    break;

            }
            nextNodeFound = instructionNode.setToNext();
        }
        instructionNode.popState();
    }

    /**
     * Applies the memo header font to the label and its text, taking the
     * properties marked as inherited from the label's own font.
     * @param listLabel the label to update
     */
    private void applyLabelFont(LabelData listLabel) throws Exception {
    	// The header font returned by the memo header model is changed in place, so properties
    	// taken from one label remain on that font object afterwards.
    	ItemFont requestedLabelFont = listLabel.getItemFont();
    	ItemFont incomingFont = getMemoHeaderModel().getHeaderFont();
		if(incomingFont != null && requestedLabelFont != null) {
			// Each inherit flag copies one property from the label's own font; without the flag
			// the header keeps its own value.
			if(incomingFont.isInheritFaceName())
			incomingFont.setFontName(requestedLabelFont.getFontName());
			if(incomingFont.isInheritSize())
			incomingFont.setFontSize(requestedLabelFont.getSize());
			// Without style inheritance, style 2 or 3 forces italic; with style 3 and no inherit
			// flags both italic and bold are set.
			if(incomingFont.isInheritStyle())
			incomingFont.setFontItalic(requestedLabelFont.isItalic());
			else if(incomingFont.getStyle() == 2 || incomingFont.getStyle() == 3) {
				incomingFont.setFontItalic(true);
			}
			// Weight follows the same rule: inherit from the label font, or force bold for style 1
			// or 3.
			if(incomingFont.isInheritWeight()) 
				incomingFont.setFontBold(requestedLabelFont.isBold());
			else if(incomingFont.getStyle() == 1 || incomingFont.getStyle() == 3) {
				incomingFont.setFontBold(true);
			}
			((LabelModel) listLabel.getInstructModel()).getBoxModel().setItemFont(incomingFont);
			// also update the text models contained in the label lines
			Vector<?> textDatas = listLabel.getInstructData();
    		// The same font object is set on the label's box model and on every TextData inside
    		// each LineData of the label; entries of other types are left alone.
    		for (int idx = 0 ; idx < textDatas.size() ; idx++) {
            	if (textDatas.get(idx) instanceof LineData ) {
            		Vector<?> txtList = ((LineData)textDatas.get(idx)).getInstructData();
            		for(int i = 0 ; i < txtList.size() ; i++){
            			if(txtList.get(i) instanceof TextData){
            				((TextModel)((TextData)txtList.get(i)).getInstructModel()).setItemFont(incomingFont);
            			}
            		}
            	}
            }
		}    
	}
	/**
	 * Title model lookup only runs when itemNode stands on tag type 3542; otherwise the title is
	 * parsed from the current itemNode position.
	 */
	private void addTitle(ItemNode letterNode, ItemNode itemNode) throws Exception {
        itemNode.pushState();
        if(itemNode.getTagType() == 3542){
            itemNode.setCurrentTag("itemdisplaymodel");
            // The lookup succeeds if the cursor already stands on tag 3277, or titlemodel is found
            // relative to letterNode's current node, or by name alone; only when all three fail is
            // an exception thrown.
            if(!(itemNode.getTagType() == 3277) && 
                    !(itemNode.setCurrentTag("titlemodel", letterNode.getCurrentNode()))&&
                    !(itemNode.setCurrentTag("titlemodel"))){
            throw new Exception("titlemodel not found.");
        }
            }
        TitleData  theTitle = new TitleData (this, letterNode, itemNode);
        // The parsed model is always replaced by the title model of the info model's item display
        // model, then vertical line spacing is enabled and bottom spacing is set to 1.0.
        theTitle.setInstructModel(this.getItemDataManager().getInfoModel().getItemDisplayModel().getTitleModel());
        ((BlockModel)theTitle.getInstructModel()).setIsVerticalLineSpcing(true);
        ((BlockModel)theTitle.getInstructModel()).setBottomSpacing(1.0F);
        addItemData(theTitle);
        itemNode.popState();
    }
    /**
     * Turns each child of tag 2770 into a postscript paragraph; the single case has no break,
     * which makes no difference because it is the only one.
     */
    private void addPostScript(ItemNode letterNode, ItemNode itemNode) throws IOException, Exception {
        letterNode.pushState();
        boolean nextNodeFound = letterNode.setToChild();
        while (nextNodeFound) {
            switch (letterNode.getTagType()) {
                case 2770 :
                    itemNode.pushState();
                    // The first lookup must succeed relative to the current itemNode position; the
                    // second repositions by name alone before the paragraph is parsed.
                    if (!itemNode.setCurrentTag("letterpostscriptmodel", itemNode.getCurrentNode())){
        				throw new Exception("Missing Required Tag: letterpostscriptmodel");
        			}
    				itemNode.setCurrentTag("letterpostscriptmodel");
                    ParagraphData postScriptPara = new ParagraphData(this, letterNode, itemNode);
    				if (getPostScriptModel() != null) {
    					postScriptPara.setInstructModel(getPostScriptModel());						
    					((ParagraphModel)postScriptPara.getInstructModel()).getBoxModel().setHorizontalAlignmentType(6001);
    				}
                    addItemData(postScriptPara);
                    itemNode.popState();
            }
            nextNodeFound = letterNode.setToNext();
        }
        letterNode.popState();
    }

    /**
     * Dispatches each stimulus child; every case moves itemNode inside its own push/pop so
     * siblings start from the same model position.
     */
    private void addStimulus(ItemNode letterNode, ItemNode itemNode) throws IOException, Exception {
        letterNode.pushState();
        boolean foundNext = letterNode.setToChild();
        while (foundNext) {
            switch (letterNode.getTagType()) {
            // Tags 2104 and 2105 both build a ListData from itemstimulusmodel and differ only in
            // the boolean argument, true for 2104 and false for 2105.
            case 2104:
                itemNode.pushState();
                String listSectionName = "itemstimulusmodel";
                itemNode.setCurrentTag(listSectionName);
                addItemData(new ListData(this, letterNode, itemNode, true, listSectionName));
                itemNode.popState();
                break;
            case 2105:
                itemNode.pushState();
                String tableSectionName = "itemstimulusmodel";
                itemNode.setCurrentTag(tableSectionName);
                addItemData(new ListData(this, letterNode, itemNode, false, tableSectionName));
                itemNode.popState();
                break;
            case 2144:
            	itemNode.pushState();
            	itemNode.setCurrentTag("itemstimulusmodel");
                // getParaModel falls back to the default paragraph model when no mail model is
                // set, so this paragraph always receives a model from that call.
                ParagraphData  itemPara = new ParagraphData(this, letterNode, itemNode);
                itemPara.setInstructModel(getParaModel());
                addItemData(itemPara);
                itemNode.popState();
                break;
            // Response content: itemNode is moved to itemresponsemodel before addLabeledList
            // searches below it for labeledlistmodel.
            case 2461:
            	itemNode.pushState();
            	itemNode.setCurrentTag("itemresponsemodel");
                addLabeledList(letterNode, itemNode);
                itemNode.popState();
                break;
            }
            foundNext = letterNode.setToNext();
        }
        letterNode.popState();

    }
    /**
     * Builds a labeled list from the children of letterNode: 2072 adds a header paragraph, 2133
     * starts a new label and 2419 adds a labeled paragraph. Example: label, paragraph, paragraph,
     * label, paragraph gives first label, default, default, second label.
     */
    private void addLabeledList(ItemNode letterNode, ItemNode itemNode) throws Exception, IOException {
        itemNode.pushState();
    	if (!itemNode.setCurrentTag("labeledlistmodel", itemNode.getCurrentNode())){
			throw new Exception("Tag not found: labeledlistmodel");
		}
        // Style must match before the list model is parsed, because checkListStyles may reposition
        // itemNode to the styled labeledlistmodel.
        checkListStyles(letterNode,itemNode);
        ListData theList = new ListData(this,new ListModel(itemNode, this.getItemDataManager()));
        LabelData listLabel = null;
        // Label parsed from the list model, used for each paragraph that does not directly follow
        // an explicit label.
        LabelData defLabel = new LabelData(this, itemNode);
        letterNode.pushState();
        boolean nextNodeFound = letterNode.setToChild();
        while (nextNodeFound) {
            switch (letterNode.getTagType()) {
                case 2072 :
                    itemNode.pushState();
                    // Falls back to itemdefaultparagraphmodel when no listheadermodel is found by
                    // name.
                    String itemNodeTag = "listheadermodel";
                    // See if a list header model exists, if not then use the item default paragraph
                    // model
                    if (!itemNode.setCurrentTag(itemNodeTag)) {
                        itemNodeTag = "itemdefaultparagraphmodel";
                        itemNode.setCurrentTag(itemNodeTag);
                    }                   
                    ParagraphData theListHeaderPara = new ParagraphData(this, letterNode, itemNode);
                    theList.addItemData(theListHeaderPara);
                    itemNode.popState(); 
                    break;
                // Resetting the counter here makes the next 2419 paragraph the one that receives
                // this label.
                case 2133:
                    paragraphCount = 0;
                    listLabel = new LabelData(this, letterNode, itemNode);
                    break;
                case 2419 :
                    LabeledParagraph handler = new LabeledParagraph(this, letterNode, itemNode);
                    if ((listLabel != null) && (paragraphCount ==0)) {
                        //this is the first paragraph of the labeled list of paragraphs, use the list found in proper attribute tag of Labeled List (Prose) document
                        handler.setLabelData(listLabel);
                    } else {
                        handler.setLabelData(defLabel);
                    }
                    theList.addItemData(handler);
                    paragraphCount++;
            }
            nextNodeFound = letterNode.setToNext();
        }

        // letterNode is restored before itemNode; each pop undoes the push made on the same node
        // in this method.
        addItemData(theList);
        letterNode.popState();
        itemNode.popState(); 
    }

    
    /**
     * Letterhead children: images of tag 2159 and titles of tag 4021, appended in document order.
     */
    private void addLetterhead(ItemNode letterNode, ItemNode itemNode) throws Exception, IOException {
        letterNode.pushState();
        boolean nextNodeFound = letterNode.setToChild();
        while (nextNodeFound) {
            switch (letterNode.getTagType()) {
                case 2159 :
                    StandAloneImage handler = new StandAloneImage(this, letterNode, itemNode);
    				if (getStandAloneGraphicModel() != null) {
                        handler.getGraphicData().setHorizAlignment(getStandAloneGraphicModel().getHorizontalAlignment());
                        // Spacing values from the graphic model are cast to int, dropping any
                        // fraction, so 2.7 becomes 2.
                        handler.getGraphicData().setBottomSpacing((int)getStandAloneGraphicModel().getBottomSpacing());
                        handler.getGraphicData().setTopSpacing((int)getStandAloneGraphicModel().getTopSpacing());
    				}
                    addItemData(handler.getGraphicData());
                    break;
            	// The title keeps the model it parsed unless the mail model provides a title
            	// model.
            	case 4021:
            		itemNode.pushState();
            		TitleData theTitle = new TitleData( this, letterNode, itemNode);
    				if (getTitleModel() != null) {
    					theTitle.setInstructModel(getTitleModel());							
    				}
            		addItemData(theTitle);
            		itemNode.popState();
            		break;
            }
            nextNodeFound = letterNode.setToNext();
        }
        letterNode.popState();
    }

    /**
     * Eight fixed pairs: plain styles "1" to "4" map to 1 to 4, and "1b" to "4b" map to 5 to 8.
     */
    private void initStyleMap ( ) {
    	styleMap = new HashMap<String,Integer>(8);
    	styleMap.put("1",1);
    	styleMap.put("2",2);
    	styleMap.put("3",3);
    	styleMap.put("4",4);
    	styleMap.put("1b",5);
    	styleMap.put("2b",6);
    	styleMap.put("3b",7);
    	styleMap.put("4b",8);
    }
    
    /**
     * Converts a style attribute to an id: known strings use the map, so "2b" gives 6; any other
     * string falls back to the attribute's integer value.
     */
    private int parseStyleId(ItemAttribute item) throws Exception {
    	if (styleMap == null) {
    		initStyleMap();
    	}
    	int id = -1;
    	Object mapResult = null;
    	
    	String style = item.getStringValue();
    	if ((mapResult = styleMap.get(style))==null) 
    		id = item.getIntValue();
    	else
    		id = ((Integer)(mapResult)).intValue();
    	return id;
    }
    
    /**
     * Reverse of parseStyleId: id 6 gives "2b", and an id not in the map, such as 9, gives "9".
     * Map values are distinct, so at most one key matches.
     */
    private String styleName (int id) {
    	if (styleMap == null) {
    		initStyleMap();
    	}
    	String style = null;
    	String key = null;
    	boolean found = false;
    	for (Iterator it=styleMap.keySet().iterator(); it.hasNext();) {
    	  key = it.next().toString();
    	  if (styleMap.get(key).intValue()==id) {
    		  style = key;
    		  found = true;
    	  } 		  
    	}
    	// An unmapped id becomes its decimal string.
    	if (!found)
    		style = Integer.toString(id);
    	return style;
    }
    /**
     * Reads attribute 2249 into styleId, then moves itemNode to the letter, email or memo model
     * tag whose style attribute equals the resulting style string.
     */
    public void checkCommunicationDataStyles(ItemNode letterNode, ItemNode itemNode) throws Exception {
    	ItemAttribute theLetterStyle = null;
        // Loads the letter node's attributes so getFirstAttribute and getNextAttribute can walk
        // them; only attribute 2249 is used.
        letterNode.setItemAttrib();
    	theLetterStyle =  letterNode.getFirstAttribute();
    	while (theLetterStyle != null) {
     		switch (theLetterStyle.getTagType()) {
            case 2249:
                this.styleId = this.parseStyleId(theLetterStyle);
                break;
            }            	
    		theLetterStyle = letterNode.getNextAttribute();
    	}
    	
    	// A style id of 0 skips the match entirely and leaves itemNode where it is.
    	if (styleId != 0) {
    	    String style = this.styleName(styleId);
    		if (style.length()<=0) {
    			throw new Exception("Style attribute is missing");
    		} else if (itemNode.getTagType()==3542) {
				// The search starts from the current node of itemNode's parent; a false result
				// means no model tag of that style exists and parsing stops with an exception.
				if (!itemNode.setCurrentTag("lettermodel", itemNode.getParentNode().getCurrentNode(),style)) {
					throw new Exception("Letter styles do not match"); 
				}		
			} else if (itemNode.getTagType()==3550) {
				if (!itemNode.setCurrentTag("emailmodel", itemNode.getParentNode().getCurrentNode(),style)) {
					throw new Exception("Email styles do not match");
				}			
			}else if (itemNode.getTagType()==3553) {
				if (!itemNode.setCurrentTag("memomodel", itemNode.getParentNode().getCurrentNode(),style)) {
					throw new Exception("MEMO styles do not match");
				}			
			}
    	}
    }
    
    /**
     * Same check as checkCommunicationDataStyles but for labeled lists, and only when itemNode
     * stands on tag type 3440.
     */
    public void checkListStyles(ItemNode letterNode, ItemNode itemNode) throws Exception {
    	ItemAttribute theLetterStyle = null;
    	// Reset per call so a list without a style attribute is checked against style "1" rather
    	// than the previous list's style.
    	listStyleId = 1;
    	letterNode.setItemAttrib();
    	theLetterStyle =  letterNode.getFirstAttribute();
    	while (theLetterStyle != null) {
    		switch (theLetterStyle.getTagType()) {
            case 2249:
                this.listStyleId = this.parseStyleId(theLetterStyle);
                break;
            }
    		theLetterStyle = letterNode.getNextAttribute();
    	}
    	
    	if (listStyleId != 0) {
    	    String style = this.styleName(listStyleId);
    		if (style.length()<=0) {
    			throw new Exception("Style attribute is missing");
    		} else if (itemNode.getTagType()==3440) {
				if (!itemNode.setCurrentLabeledListProseStyleTag("labeledlistmodel", itemNode.getParentNode().getCurrentNode(),style)) {
					throw new Exception("Labeled List styles do not match"); 
				}		
			}
    	}

    }
    /**
     * Retrieves the sender ParagraphModel of the mail model.
     * @return ParagraphModel instance, or null if no model is set
     */
    public ParagraphModel getSenderModel(){
        // Each model getter casts the instruct model to MailModel, so it requires that the model
        // set on this instance is a MailModel or null.
        if (this.getInstructModel() != null){
            return ((MailModel)this.getInstructModel()).getSenderModel();
        }
        return null;
    }

    public ParagraphModel getSignatureModel(){
        if (this.getInstructModel() != null){
            return ((MailModel)this.getInstructModel()).getSignModel();
        }
        return null;
    }

    public ParagraphModel getDateModel() {
        if (this.getInstructModel() != null) {
            return ((MailModel)this.getInstructModel()).getDateModel();
        }
        return null;
    }

    public ParagraphModel getPostScriptModel() {
        if (this.getInstructModel() != null) {
            return ((MailModel)this.getInstructModel()).getPscriptModel();
        }
        return null;
    }

    public ParagraphModel getPersonNameModel() {
        if (this.getInstructModel() != null) {
            return ((MailModel)this.getInstructModel()).getPersonNameModel();
        }
        return null;
    }

    public ParagraphModel getPersonTitleModel() {
        if (this.getInstructModel() != null) {
            return ((MailModel)this.getInstructModel()).getPersonTitleModel();
        }
        return null;
    }

    public ParagraphModel getBusinessNameModel() {
        if (this.getInstructModel() != null) {
            return ((MailModel)this.getInstructModel()).getBusinessNameModel();
        }
        return null;
    }

    public ParagraphModel getClosingModel() {
        if (this.getInstructModel() != null) {
            return ((MailModel)this.getInstructModel()).getClosingModel();
        }
        return null;
    }


    public ParagraphModel getSalutationModel() {
        if (this.getInstructModel() != null) {
            return ((MailModel)this.getInstructModel()).getSalutationModel();
        }
        return null;
    }

    /**
     * Unlike the other getters this one never returns null for a missing mail model; it falls back
     * to getDefaultParagraphModel.
     */
    public ParagraphModel getParaModel() throws Exception {
        if (this.getInstructModel() != null) {
            return ((MailModel)this.getInstructModel()).getParaModel();
        }
        return getDefaultParagraphModel();
    }

    public BlockModel getTitleModel() throws Exception {
        if (this.getInstructModel() != null) {
            return ((MailModel)this.getInstructModel()).getTitleModel();
        }
        return null;
    }

    public GraphicModel getStandAloneGraphicModel() throws Exception {
        if (this.getInstructModel() != null) {
            return ((MailModel)this.getInstructModel()).getStandAloneGraphicModel();
        }
        return null;
    }
    public ListModel getMemoHeaderModel() throws Exception{
        if (this.getInstructModel() != null) {
            return ((MailModel)this.getInstructModel()).getMemoHeaderModel();
        }
        return null;
    }
    /**
     * Reads the memo footer list from MailModel.getFooterModel; returns null when no model is set.
     */
    public ListModel getMemoFooterModel() throws Exception{
        if (this.getInstructModel() != null) {
            return ((MailModel)this.getInstructModel()).getFooterModel();
        }
        return null;
    }
}
