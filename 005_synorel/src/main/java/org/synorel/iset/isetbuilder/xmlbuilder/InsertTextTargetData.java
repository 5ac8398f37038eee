/*
 * Builds the instruction list for an insert-text target from an item node and its model node. The
 * constructors set the parent, run updateData, then clear the instruction model and set task 1026.
 * updateData reads key, itemRef and interactiveID from the attributes and hands each child tag to
 * a handler: placeholders for spacing, script text via updateScriptData, inline children via
 * addInlineText, and content via addTextNodes, which recurses through nested content. The fields
 * wrapText, lastTextData and the space settings carry state from one child to the next, so the
 * order in which siblings are visited changes the result.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

import java.awt.Color;
import java.util.Vector;

public class InsertTextTargetData extends XmlInstructionBase {
	private String itemRef;
    private String interactiveID;
    private String targetText;
    private String key;
    private TextData textData;
    private boolean inlineFlag;
    
    /**
     * Set by the script and bracket tags and cleared after the next text node in addTextNodes;
     * while set, that text goes through addWrapText instead of being added directly.
     */
    private boolean wrapText;
    private int spaceSize;
    /**
     * Default placeholder type, restored by updateSpaceAttributes before each spacing element is
     * read.
     */
    private int spaceType = 17001;
    private boolean spaceEnabled;
    /**
     * Last TextData added directly by addTextNodes outside bracketed content; its underline and
     * boldness are copied onto following spaces and bracketed text.
     */
    private TextData lastTextData;
    private boolean underline;
    /**
     * Sum of style flags for the current run: italic adds 2 and bold adds 1, so 3 means both.
     */
    private int styleCount;
    private boolean inheritBold = true;
    private boolean inheritItalic = true;
    private boolean inheritFace = true;
    private boolean highlight;
	private String fontName;

	/**
	 * The source's TextData is rebuilt against this object's item data manager. wrapText, the
	 * space settings and the style flags are not copied and keep their declared defaults.
	 */
	public InsertTextTargetData(InsertTextTargetData insertTextTarget) throws Exception {
		super(insertTextTarget);
		this.key = insertTextTarget.key;
		this.itemRef = insertTextTarget.itemRef;
		this.interactiveID = insertTextTarget.interactiveID;
		this.targetText = insertTextTarget.targetText;
		this.textData = new TextData(insertTextTarget.textData, getItemDataManager());
		this.inlineFlag = insertTextTarget.inlineFlag;
	}

    /**
     * The parent must be set before updateData, because the text and script data built there take
     * getParent() as their parent.
     */
    public InsertTextTargetData(ParagraphData paragraphData, ItemNode itemNode, ItemNode modelNode) throws Exception {
        setParent(paragraphData);
        paragraphData.setInstructionTask(1025);
        updateData(itemNode, modelNode);
        setInstructModel(null);
        setInstructionTask(1026);
        paragraphData.addInsertText();
        // A paragraph inside a stimulus takes the stimulus's line-number setting.
        if (paragraphData.getParent() instanceof StimulusData) {
        	paragraphData.setHasLineNumbers(((StimulusData)paragraphData.getParent()).hasLineNumbers());
        }
    }

    public InsertTextTargetData(CellData parent, ItemNode itemNode, ItemNode modelNode) throws Exception {
		setParent(parent);
		updateData(itemNode, modelNode);
		setInstructModel(null);
		setInstructionTask(1026);		
	}

	/**
	 * Key, itemRef and interactiveID come from attributes; the children are processed only when an
	 * "insert_text" tag is found, and the cursor is restored either way.
	 */
	public void updateData(ItemNode itemNode, ItemNode modelNode)
			throws Exception {
		itemNode.setItemAttrib();
		for (ItemAttribute itemAttribute = itemNode.getFirstAttribute(); itemAttribute != null; itemAttribute = itemNode
				.getNextAttribute()) {
			switch (itemAttribute.getTagType()) {
			case 2145:
				key = itemAttribute.getStringValue();
				break;
			case 2146:
				itemRef = itemAttribute.getStringValue();
				break;
			case 2304:
				interactiveID = itemAttribute.getStringValue();
				break;
			}
		}	
		itemNode.pushState();
		if ((itemNode.setCurrentTag("insert_text")) == false) {
			itemNode.popState();
			return;
		}
		itemNode.popState();
		itemNode.pushState();
		// Every push in this loop is matched by a pop, so the item cursor ends on the same node it
		// started on.
		boolean success = itemNode.setToChild();
		while (success) {
			switch (itemNode.getTagType()) {
			case 2689:
				updateSpaceAttributes(itemNode);
				// The placeholder takes the size, type and enabled flag that updateSpaceAttributes
				// has just set.
				addItemData(new PlaceholderData(this, 1113, spaceType, spaceSize, spaceEnabled));
				break;
			case 4003:
				// textData is rebuilt only when both the response model and the text model tags
				// are found; otherwise it keeps its previous value, which is null on first use.
				targetText = cleanText(itemNode.getNodeValue());
				modelNode.pushState();
				if(modelNode.setCurrentTag("iteminserttextresponsemodel") == true) {
					if (modelNode.setCurrentTag("itemtextmodel", modelNode.getCurrentNode()) == true) {
						textData = new TextData(getParent(), targetText, modelNode);
					}
				}
				modelNode.popState();	
				modelNode.pushState();
				modelNode.popState();
				break;
			case 4019:
				wrapText = true;
				// The script text is attached by updateScriptData; wrapText stays set until
				// addTextNodes handles a text node.
				updateScriptData(1037, itemNode, modelNode);
				break;
			case 4020:
				wrapText = true;
				updateScriptData(1038, itemNode, modelNode);
				break;
			case 2806: {
				addItemData(new FormattedLineBreakData(this, itemNode, null));
				break;
			}
			case 2199:
				addInlineText(this, itemNode, modelNode);
				break;
			case 2276:
			case 2277:
			case 2278:
			case 2279:
			case 2280:
			case 2671:
				addContent(itemNode, modelNode);
				break;
			// Opens with a placeholder of type 17006, then reads the children with nonBreaking
			// set, so their '.' characters are made non-breakable.
			case 4046:
				wrapText = true;
				addItemData(new PlaceholderData(this, 1113, 17006, 0, true));
				addTextNodes(itemNode, modelNode, true);
				break;
			case 4078:
				// The same placeholder instance is added both before and after the content, so the
				// content is enclosed by one object that appears twice in the list.
				PlaceholderData brackData = new PlaceholderData(this, 1113, 17006, 0, true);
				addItemData(brackData);
				addContent(itemNode, modelNode);
				addItemData(brackData);
				break;
			default:
				break;
			}
			success = itemNode.setToNext();
		}
		itemNode.popState();	
	}
	
	/**
	 * Space-separator skipping is turned off while the children are walked and turned back on
	 * afterwards. A text child throws if the model node has no "inlinecodemodel" tag.
	 */
	private void addInlineText(InsertTextTargetData insertTextTargetData, ItemNode itemNode, ItemNode modelNode) throws Exception {
		modelNode.pushState();
		itemNode.pushState();
		itemNode.ignoreSpaceSeperator(false);
		boolean success = itemNode.setToChild();
		while (success) {
			switch (itemNode.getTagType()) {
			case 4003: {					
				if (modelNode.setCurrentTag("inlinecodemodel") == true) {
					TextModel inlineCodeModel = new TextModel(modelNode);
					TextData instruction = new TextData(this, itemNode, modelNode);
					instruction.setInstructModel(inlineCodeModel);
					addItemData(instruction);
				}
				else {
					throw new Exception(" Node Not Found inlinecodemodel");
				}

				break;
			}
			case 2196:
				updateInlineImage(itemNode, modelNode);
				break;
			case 2745: {
				addTextRun(itemNode, modelNode);
				break;
			}
			default:
				break;
			}
			success = itemNode.setToNext();
		}
		itemNode.ignoreSpaceSeperator(true);
		itemNode.popState();
		modelNode.popState();		
	}
	/**
	 * underline, highlight, styleCount and fontName are reset for each run. The inherit flags are
	 * not reset, so a value set by one run carries into the next.
	 */
	private void addTextRun(ItemNode itemNode, ItemNode modelNode) throws Exception {
		underline = false;
		highlight = false;
	   	styleCount = 0;
		fontName = null;

		// styleCount: 1 = bold, 2 = italic, 3 = both
		for (ItemAttribute itemAttribute = itemNode.getFirstAttribute(); itemAttribute != null; itemAttribute = itemNode.getNextAttribute()) {

			switch (itemAttribute.getTagType()) {
			
			case 2746: 
				if (!itemAttribute.getStringValue().equalsIgnoreCase("")) {
					if (itemAttribute.getStringValue().equalsIgnoreCase("underline")) {
						underline = true;
					}
				}
				break;
				
			// Example: an italic value of 3155 adds 2 and a bold value of 3153 adds 1, giving
			// styleCount 3. The value 3444 clears the inherit flag without adding to the count.
			case 2747:
				switch(itemAttribute.getValueTagType()) {
				
				case 3155:
					styleCount = styleCount + 2;
					inheritItalic = false;
					break;
					
				case 3444:
					styleCount = styleCount + 0;
					inheritItalic = false;
					break;
				}
				// The count is checked after each attribute, so the result depends on attribute
				// order: if bold was counted first, italic is not set back to inherit.
				if (styleCount == 0) {
					inheritItalic = true;
				}
				break;
				
			case 2748:
				switch(itemAttribute.getValueTagType()) {
				
				case 3153:
					styleCount++;
					inheritBold = false;
					break;
					
				case 3444:
					styleCount = styleCount + 0;
					inheritBold = false;
					break;	
				}
				if (styleCount == 0) {
					inheritBold = true;		
				}
				break;
				
			case 2810:
				
				switch(itemAttribute.getValueTagType()) {
				
				case 2812:
					fontName = "Courier";
					inheritFace = false;
					break;
					
				case 2813:
					fontName = "Arial";
					inheritFace = false;
					break;
					
				case 2814:
					fontName = "Times New Roman";
					inheritFace = false;
					break;	
				}
				break;
				
			case 2811:
				if (itemAttribute.getValueTagType() == 4004) {
					highlight = true;
				}
				break;
			}
		}

		itemNode.pushState();
		// The run's TextData is built from its first child; the return value of setToChild is not
		// checked.
		itemNode.setToChild();
		TextData name = new TextData(this, itemNode, modelNode);
		TextModel model = new TextModel(modelNode);
		// A new font is built from the text's own values, so later changes to the model do not
		// touch the text's font.
		ItemFont inheritFont =  new ItemFont(name.getItemFont().getFontName(), name.getItemFont().getStyle(), name.getItemFont().getSize());
		model.setItemFont(inheritFont);
		// The face from the attribute replaces the font name only when the text already has one; a
		// null name makes the face inherited instead.
		if (model.getItemFont().getFontName() == null) {
			model.getItemFont().setInheritFaceName(true);
		}
		else {
			if (fontName != null) {
				model.getItemFont().setFontName(fontName);
				model.getItemFont().setInheritFaceName(false);
			}
		}
		// A size of -1 marks the size as inherited.
		if (model.getItemFont().getSize() == -1) {
			model.getItemFont().setInheritSize(true);
		}
		// Example: inheritItalic false with styleCount 3 forces italic; with styleCount 1, italic
		// stays as copied from the text font.
		if (inheritItalic == true) {
			model.getItemFont().setFontItalic(inheritFont.isItalic());
		}
		else if(styleCount == 2 || styleCount == 3) {
			model.getItemFont().setFontItalic(true);
		}
		if (inheritBold == true) {
			model.getItemFont().setFontBold(inheritFont.isBold());
		}
		else if (styleCount == 1 || styleCount == 3) {
			model.getItemFont().setFontBold(true);
		}
		if (underline == true) {
			model.setUnderLineModel(new UnderLineModel(13002));
		}
		if (highlight) {
			model.setBackColor(Color.LIGHT_GRAY);
		}
		name.setInstructModel(model);	
		addItemData(name);

		itemNode.popState();
	}

	private void addContent(ItemNode itemNode, ItemNode modelNode) throws Exception {
		addTextNodes(itemNode, modelNode, false);
	}

	/**
	 * tagType is the enclosing element's tag, captured before descending. It selects the emphasis
	 * model and keeps text inside tag 4078 out of lastTextData.
	 */
	private void addTextNodes(ItemNode itemNode, ItemNode modelNode, boolean nonBreaking) throws Exception {
		int tagType = itemNode.getTagType();
		itemNode.pushState();
		boolean success = itemNode.setToChild();
		while (success) {
			switch (itemNode.getTagType()) {
			
			case 2276:
			case 2277:
			case 2278:
			case 2279:
			case 2280:
			case 2671:
				// Nested content recurses, so the emphasis model of the innermost content tag is
				// the one applied to its text.
				addContent(itemNode, modelNode);
				break;
			case 2689:
				updateSpaceAttributes(itemNode);
				PlaceholderData space = new PlaceholderData(this, 1113, spaceType, spaceSize, spaceEnabled);
				// if the last text instruction is underlined, underline the space as well
				if (lastTextData != null) {	
					// The space copies the underline only when the last text uses one of the three
					// underline types 13003, 13034 or 13002.
					if (((TextModel)lastTextData.getInstructModel()).getUnderLineType() == 13003
							|| ((TextModel)lastTextData.getInstructModel()).getUnderLineType() == 13034
							|| ((TextModel)lastTextData.getInstructModel()).getUnderLineType() == 13002) { 
						space.setUnderline(((TextModel)lastTextData.getInstructModel()).getUnderLineType());
					}
				}
				addItemData(space);
				break;
			case 4003:
				TextData data = new TextData(this, itemNode, modelNode);
				if (getItemDataManager().getEmphasisModel(tagType) != null) {
					// The emphasis model is copied, and each inherited property is resolved from
					// the text's own font. A name that is null or a size of -1 leaves that
					// property marked as inherited.
					TextModel model = new TextModel(getItemDataManager().getEmphasisModel(tagType).getTextModel());
					ItemFont fontInfo = data.getItemFont();

					if (model.getItemFont() != null) {
						if (model.getItemFont().isInheritFaceName()) {
							if (fontInfo.getFontName() != null) {
								model.getItemFont().setFontName(fontInfo.getFontName());
							}
							else {
								model.getItemFont().setInheritFaceName(true);		
							}	
						}
						if (model.getItemFont().isInheritSize()) {
							if (fontInfo.getSize() != -1) {
								model.getItemFont().setFontSize(fontInfo.getSize());
							}
							else {
								model.getItemFont().setInheritSize(true);
							}	
						}
						if (model.getItemFont().isInheritStyle() == true) {
							model.getItemFont().setFontItalic(fontInfo.isItalic());
						}
						if (model.getItemFont().isInheritWeight() == true) {
							model.getItemFont().setFontBold(fontInfo.isBold());
						}
					}
					data.setInstructModel(model);
				}
				if (wrapText == true) {
					// take action for borders such as brackets, subscripts, and superscripts
					addWrapText(data);
				}
				else {
					addItemData(data);
					if (tagType != 4078) {
						lastTextData = data;
					}
					if (nonBreaking) {
						data.makeCharacterNonBreakable('.');
					}
				}
				// Cleared after every text node, wrapped or not, so a script tag affects only the
				// next text.
				wrapText = false;
				break;
			case 4019:
				wrapText = true;
				updateScriptData(1037, itemNode, modelNode);
				break;
			case 4020:
				wrapText = true;
				updateScriptData(1038, itemNode, modelNode);
				break;
			case 4046:
				wrapText = true;
				addItemData(new PlaceholderData(this, 1113, 17006, 0, true));
				addTextNodes(itemNode, modelNode, true);
				break;
			case 4078:
				// As in updateData, one placeholder instance opens and closes the bracketed
				// content.
				PlaceholderData parenBrackData = new PlaceholderData(this, 1113, 17006, 0, true);
				addItemData(parenBrackData);
				// The list size is taken before the content is added. The style carry-over runs
				// only when the content actually added something and the last added item is
				// TextData.
				int dataSize = getInstructData().size();
				addContent(itemNode, modelNode);
				// carry the underline and weight of the previous text over to the added text
				if (lastTextData != null && dataSize < getInstructData().size() && getInstructData().get(getInstructData().size()-1) instanceof TextData) {
					if (((TextModel)lastTextData.getInstructModel()).getUnderLineType() == 13003
							|| ((TextModel)lastTextData.getInstructModel()).getUnderLineType() == 13034
							|| ((TextModel)lastTextData.getInstructModel()).getUnderLineType() == 13002) { 
						((TextModel)((TextData)getInstructData().get(getInstructData().size()-1)).getInstructModel()).setUnderLineModel(new UnderLineModel(((TextModel)lastTextData.getInstructModel()).getUnderLineType()));
					}
					ItemFont font = null;
					ItemFont compFont = null;
					// Only boldness is copied; if the added text has no font, the weight is left
					// alone.
					font = ((TextModel)((TextData)getInstructData().get(getInstructData().size()-1)).getInstructModel()).getItemFont();
					compFont = ((TextModel)lastTextData.getInstructModel()).getItemFont();
					if (font != null) {	
						font.setFontBold(compFont.isBold());
					}
				}
				addItemData(parenBrackData);
				break;
			default:
				break;
			}
			success = itemNode.setToNext();
		}
		itemNode.popState();	
	}
	
	/**
	 * With an empty list, the text is added as is and the method returns. Otherwise the text up to
	 * and including its first space is split off and attached to the last instruction, keeping it
	 * joined to the preceding script or bracket, and the rest is added to this object. Example:
	 * "ab cd" gives "ab " attached and "cd" added.
	 */
	public void addWrapText(TextData textData) throws Exception {
		if (getInstructData().size() < 1 && textData != null) {
			if (textData.getString() != null) {
				addItemData(textData);
			}
			return;
		}
		TextData nonbreaking = null;
		char[] chars = textData.getString().toCharArray();
		// split off the text up to and including the first space
		for (int i = 0; i < chars.length; i++) {
			if (chars[i] == ' ') {
				nonbreaking = new TextData(textData.getParent(), new String(chars, 0, i + 1));
				// A leading space, as in " x", splits off a one-character piece that is marked as
				// a space.
				if (i == 0) {
					nonbreaking.setSpace();
				}
				nonbreaking.setInstructModel(textData.getInstructModel());
				nonbreaking.setInstructionTask(textData.getInstructionTask());
				textData.setString(new String(chars, i + 1, chars.length - i - 1));
				break;
			}
		}
		if (nonbreaking != null && (!(getInstructData().get(getInstructData().size() - 1) instanceof InteractiveState))) {
			// A FocusData as the last item does not receive the split-off piece; it goes to this
			// object instead.
			if (!(getInstructData().get(getInstructData().size() - 1) instanceof FocusData)) {
				getInstructData().get(getInstructData().size() - 1).addItemData(nonbreaking);
			}
			else {
				addItemData(nonbreaking);
			}
			if (textData.getString() != null) {
				addItemData(textData);
			}
		}
		else {
			// Text with no space is attached whole to the last instruction unless that instruction
			// is an InteractiveState.
			if (nonbreaking == null && textData.getString() != null && (!(getInstructData().get(getInstructData().size() - 1) instanceof InteractiveState))) {

				getInstructData().get(getInstructData().size() - 1).addItemData(textData);
			}
			else {
				if (textData.getString() != null) {
					addItemData(textData);
				}
			}
		}
	}
	
	/**
	 * Only the first child is used, and only when it is a text node; the TextData gets scriptType
	 * (1037 or 1038 here) as its task. It is attached to the last instruction when that
	 * instruction's task is 1008 or 1097, or to the one before when the last has task 1113.
	 * Example: [X(1008), P(1113)] puts the text into X and makes X its parent; any other case adds
	 * it to this object.
	 */
	@Override
	public void updateScriptData(int scriptType, ItemNode itemNode, ItemNode modelNode) throws Exception {	
		itemNode.pushState();
		if (itemNode.setToChild() == true) {
			switch (itemNode.getTagType()) {
			case 4003:
				TextData data = new TextData(getParent(), itemNode, modelNode);
				data.setInstructionTask(scriptType);
				if (getInstructData().size() > 0) {
					Vector instructData = getInstructData();
					XmlInstructionBase xmlData = (XmlInstructionBase)instructData.get(instructData.size()-1);
					// check if it is a space
					if (xmlData.getInstructionTask() == 1113) {
						if (instructData.size() > 1 && (((XmlInstructionBase)instructData.get(instructData.size()-2)).getInstructionTask() == 1008 ||
								((XmlInstructionBase)instructData.get(instructData.size()-2)).getInstructionTask() == 1097)) {
							((XmlInstructionBase)instructData.get(instructData.size()-2)).addItemData(data);
							data.setParent(getInstructData().get(getInstructData().size()-2));
						}
						else {
							addItemData(data);
						}
						
					}
					else if ((xmlData).getInstructionTask() == 1008 ||
							(xmlData).getInstructionTask() == 1097) {
						(xmlData).addItemData(data);
						data.setParent(getInstructData().get(getInstructData().size()-1));
					}
					else {
						addItemData(data);
					}
				}
				else {
					addItemData(data);
				}
				break;
			default:
				break;
			}			
		}
		itemNode.popState();
	}	
	public String getInteractiveID() {
		return interactiveID;
	}

	public String getItemRef() {
		return itemRef;
	}

	public String getKey() {
		return key;
	}

	public String getTargetText() {
		return targetText;
	}

	public TextData getTextData() {
		return textData;
	}

	// strip control and other unprintable characters from the text

	private String cleanText(String valNodeValue) {
		StringBuffer out = new StringBuffer();
		for (int i = 0; i < valNodeValue.length(); i++) {
			// newlines are turned into spaces
			char check = valNodeValue.charAt(i);
			if (check == '\n') {
				check = ' ';
			}
			if (check == '\r') {
				check = ' ';
			}
			switch (Character.getType(check)) {
			case (Character.UNASSIGNED):
			case (Character.COMBINING_SPACING_MARK):
			case (Character.LINE_SEPARATOR):
			case (Character.CONTROL):
			case (Character.PRIVATE_USE):
			case (Character.SURROGATE):
			case (Character.CONNECTOR_PUNCTUATION):
				break;
			case (Character.DECIMAL_DIGIT_NUMBER):
			case (Character.START_PUNCTUATION):
			case (Character.END_PUNCTUATION):
			case (Character.OTHER_PUNCTUATION):
			case (Character.MATH_SYMBOL):
			case (Character.OTHER_SYMBOL):
			case (Character.CURRENCY_SYMBOL):
			case (Character.LOWERCASE_LETTER):
			case (Character.OTHER_LETTER):
			case (Character.UPPERCASE_LETTER):
			default:
				out.append(check);
			}
		}
		if (out.length() > 0) {
			return out.substring(0, out.length());
		}
		else {
			return null;
		}
		
	}	
	// spacing attributes
	@Override
	public void updateSpaceAttributes(ItemNode node) {
		// spaceEnabled, spaceSize and spaceType are reset per element to their defaults.
		spaceEnabled = false;
		spaceSize = 0;
		spaceType = 17001;
		// Attributes that are absent leave the defaults in place. The type becomes 17006 only for
		// value tag 2692, and spacing is enabled only for value tag 4004.
		node.setItemAttrib();
		ItemAttribute item = node.getFirstAttribute();
		while (item != null) {
			switch (item.getTagType()) {
				case 2690: {
					spaceSize = item.getIntValue();
					break;
				}
				case 2691: {
					if(item.getValueTagType() == 2692) {
						spaceType = 17006;
					}
					break;
				}
				case 2694: {
					spaceEnabled = (item.getValueTagType() == 4004);
					break;
				}
			}
			item = node.getNextAttribute();
		}
	}
}
