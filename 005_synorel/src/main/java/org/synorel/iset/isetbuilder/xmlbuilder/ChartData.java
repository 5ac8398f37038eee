/*
 * Builds a chart instruction (task 1087) from a node's children, adding text, inline code, font
 * runs, spacing, line breaks, images, scripts and emphasis as child items in document order. Once
 * the children are built, a ChartModel read from the root node is attached. The getters take font,
 * color, alignment and cell widths from that model, and fall back to the parent or to fixed
 * defaults when the model or a value is absent. Node positions are saved with pushState and
 * restored with popState around each child walk.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

import java.awt.Color;

public class ChartData extends XmlInstructionBase {

    private int spaceValue;

    private int spaceType = 17001;

    private boolean hasSpaceFlag;

    private boolean underline;

    /**
     * Sum built by processFontAttributes: bold adds 1 and italic adds 2, so 3 means both.
     */
    private int fontStyleCount;

    private boolean plainBold = true;

    private boolean plainItalic = true;

    private boolean defaultFontName = true;

    private boolean highlight;

    private String fontFaceName;

	public ChartData(XmlInstructionBase parentData,ItemNode currentNode,ItemNode rootNode) throws Exception {
		setParent(parentData);
		setInstructionTask(1087);

		// Children are built before the ChartModel is attached, so this constructor has not yet
		// set a model while updateData runs.
		updateData(currentNode,rootNode);
		setInstructModel(new ChartModel(rootNode));
	}

        public void updateData(ItemNode currentNode, ItemNode rootNode)
                        throws Exception {

		currentNode.pushState();
		rootNode.pushState();
		boolean isDone = currentNode.setToChild();
		while (isDone) {

			switch (currentNode.getTagType()) {
			// Emphasis
			case 2276:
			case 2277:
			case 2278:
			case 2279:
			case 2280:
			case 2671:
				updateEmphasisType(currentNode,rootNode);
				break;
			case 2196:
				updateInlineImage(currentNode,rootNode);

				break;
			case 2199:
				
				processInlineCode(this,currentNode,rootNode);
		
				break;

			case 4019:
				// The two script tags differ only in the code passed to updateScriptData.
				updateScriptData(1037,currentNode,rootNode) ;	
			break;		
			case 4020:
			
				updateScriptData(1038,currentNode,rootNode) ;	
			break;
            case 2689:
                // The fields are refreshed from this node first, so the placeholder gets this
                // node's values and not those of an earlier space node.
                updateSpaceAttributes(currentNode);
                this.addItemData(new PlaceholderData(this,
                        1113, spaceType, spaceValue,
                        hasSpaceFlag));

                break;
			case 2745:
				processFontAttributes(currentNode,rootNode);
				break;
			case 2806:
				
					this.addItemData(new FormattedLineBreakData(this, currentNode,
						null));
				break;
			case 4003:
				

                this.addItemData(new TextData(this, currentNode, rootNode));
				

				break;
            case 4046:
                // A 17006 placeholder with value 0 and flag true goes in before the emphasis
                // content.
                PlaceholderData item = new PlaceholderData(this,
                        1113,
                        17006, 0, true);
                addItemData(item);
                updateEmphasisType(currentNode, rootNode, true);
                break;
            case 4078:
                // The same placeholder instance is added before and after the emphasis content, so
                // it appears in the item list twice.
                item = new PlaceholderData(this,
                        1113,
                        17006, 0, true);
                addItemData(item);
                updateEmphasisType(currentNode, rootNode);
                addItemData(item);
                break;
			default:
				break;
			}

			isDone = currentNode.setToNext();
		}

		currentNode.popState();
		rootNode.popState();
	}

	private void processInlineCode(ChartData parentData, ItemNode currentNode, ItemNode rootNode) throws Exception{
		rootNode.pushState();
		currentNode.pushState();
		// Space separators are not ignored while inline-code children are read, and ignoring is
		// switched back on afterwards rather than set back to an earlier setting.
		currentNode.ignoreSpaceSeperator(false);
		boolean done = currentNode.setToChild(); 
		while (done) {
			switch (currentNode.getTagType()) {
			case 2196:
				updateInlineImage(currentNode,rootNode);
				break;
			case 2745:
				processFontAttributes(currentNode,rootNode);
				break;
			case 4003:
				// Each text child moves the root node to the inlinecodemodel tag to build its
				// model, and the rootNode pushState above undoes this when the method ends. A
				// missing tag stops the build with an exception.
				if(rootNode.setCurrentTag("inlinecodemodel")){
					TextModel textModel = new TextModel(rootNode);
					TextData textData = new TextData(this,currentNode,rootNode);
					textData.setInstructModel(textModel);
					addItemData(textData);
				}else{
					throw new Exception (" Node Not Found inlinecodemodel");
				}
				
				break;
			default :
				break;
			}
			done =  currentNode.setToNext();
		}
		currentNode.ignoreSpaceSeperator(true);	
		currentNode.popState();
		rootNode.popState();
	}
         public int getLeftCellWidthPercentage() {
		if (getInstructModel() != null)
			return ((ChartModel) getInstructModel()).getCellWidthPercentage();
		else
			return 0;
	}
         public int getRightCellWidthPercentage() {
		if (getInstructModel() != null)
                        return 100 - ((ChartModel) getInstructModel())
                                        .getCellWidthPercentage();
		else
			return 0;
	}

        @Override
        public ItemFont getItemFont() {

		// The model's font is used only when set; ChartModel clears it unless its source has a
		// font child, and otherwise the parent's font is inherited.
		if (getInstructModel() != null) {
			if (((ChartModel) getInstructModel()).getItemFont() != null)
				return ((ChartModel) getInstructModel()).getItemFont();
		}

		return getParent().getItemFont();
	}

        @Override
        public Color getForeColor() {

		if (getInstructModel() != null) {
			if (((ChartModel) getInstructModel()).getForeColor() != null)
				return ((ChartModel) getInstructModel()).getForeColor();
		}

		return getParent().getForeColor();
	}

        @Override
        public int getHorizontalAlignmentType() {
		// Falls back to 6002 when there is no model, no alignment model or no horizontal alignment
		// in it; getVeticalAlignmentType uses the same fallback.
		if (getInstructModel() != null) {
			AlignmentModel alignCentreObj = ((ChartModel) getInstructModel())
					.getAlignmentModel();

			if (alignCentreObj != null) {
				if (alignCentreObj.getHorizontalAlignment() != null) {
					return alignCentreObj.getHorizontalAlignment().getAlignmentType();
				}
				
			}

		}
		return 6002;
	}

        public int getVeticalAlignmentType() {
		if (getInstructModel() != null) {
			AlignmentModel alignCentreObj = ((ChartModel) getInstructModel())
					.getAlignmentModel();

			if (alignCentreObj != null) {
				if (alignCentreObj.getVerticalAlignment() != null) {
					return alignCentreObj.getVerticalAlignment().getAlignmentType();
				}
				
			}

		}
		return 6002;
	}

        @Override
        public void updateSpaceAttributes(ItemNode currentNode) {
		// Reset on each call, so values from earlier space nodes do not carry over. spaceType
		// changes to 17006 only for the alternate type.
		hasSpaceFlag = false;
		spaceValue = 0;
		spaceType = 17001;
		currentNode.setItemAttrib();
		ItemAttribute itemAttribute = currentNode.getFirstAttribute();
		while (itemAttribute != null) {
			switch (itemAttribute.getTagType()) {
			case 2690:
				spaceValue = itemAttribute.getIntValue();
				break;
			case 2691:
				// Any value other than 2692 keeps the default 17001.
				if (itemAttribute.getValueTagType() == 2692)
					spaceType = 17006;
				break;
			case 2694:
				// Only the value 4004 sets the flag; any other value clears it, even if an earlier
				// attribute of the same node had set it.
				hasSpaceFlag = itemAttribute.getValueTagType() == 4004;
				break;
			}
			itemAttribute = currentNode.getNextAttribute();
		}

	}
	
        private void processFontAttributes(ItemNode currentNode,
                        ItemNode rootNode) throws Exception {
		// Only these four are reset for each font node; plainBold, plainItalic and defaultFontName
		// keep their values from earlier calls.
		underline = false;
		highlight = false;
		fontStyleCount = 0;
		fontFaceName = null;
		ItemAttribute itemAttribute = currentNode.getFirstAttribute();
		while (itemAttribute != null) {

			switch (itemAttribute.getTagType()) {

			case 2746:
				// underline is set only when the value equals underline, ignoring case.
				if (!itemAttribute.getStringValue().equalsIgnoreCase("")) {
					if (itemAttribute.getStringValue().equalsIgnoreCase(
							"underline"))
						underline = true;
				}
				break;
			case 2810:
				switch (itemAttribute.getValueTagType()) {
				case 2812:
					fontFaceName = "Courier";
					defaultFontName = false;
					break;
				case 2813:
					fontFaceName = "Arial";
					defaultFontName = false;
					break;
				case 2814:
					fontFaceName = "Times New Roman";
					defaultFontName = false;
					break;
				}

				break;
			case 2811:
				if (itemAttribute.getValueTagType() == 4004)
					highlight = true;
				break;
			case 2748:
				switch (itemAttribute.getValueTagType()) {
				case 3444:
					// A plain value adds nothing but still clears plainBold, and the check below
					// sets it back only when no style has been counted yet. Example: italic then
					// plain bold leaves the count at 2, so plainBold stays false and bold is left
					// as the copied font has it.
					fontStyleCount = fontStyleCount + 0; // as plain

					plainBold = false;
					break;
				case 3153:
					fontStyleCount++;
					plainBold = false;
					break;

				}
				if (fontStyleCount == 0)
					plainBold = true;
				break;
			case 2747:
				switch (itemAttribute.getValueTagType()) {
				case 3444:
					fontStyleCount = fontStyleCount + 0; // as plain
					plainItalic = false;
					break;
				case 3155:
					// Italic adds 2, so bold plus italic gives 3 and both the italic and the bold
					// branch below set their style.
					fontStyleCount = fontStyleCount + 2;
					plainItalic = false;
					break;
				}
				if (fontStyleCount == 0)
					plainItalic = true;
				break;
			}
			itemAttribute = currentNode.getNextAttribute();
		}
		currentNode.pushState();
		// The text run is taken from the font node's first child.
		currentNode.setToChild();
		TextData textData = new TextData(this, currentNode, rootNode);
		TextModel formattedModel = new TextModel(
				rootNode);
		// A new ItemFont copies the name, style and size of the text's font, so the changes below
		// touch only this object.
		ItemFont defautFont = new ItemFont(textData.getItemFont()
				.getFontName(), textData.getItemFont().getStyle(),
				textData.getItemFont().getSize());
		formattedModel.setItemFont(defautFont);
		// A chosen face name is applied only when the copied font has a name; with no name the
		// face is inherited and fontFaceName is not used.
		if (formattedModel.getItemFont().getFontName() == null) {
			formattedModel.getItemFont().setInheritFaceName(true);
		} else if (fontFaceName != null) {
			formattedModel.getItemFont().setFontName(fontFaceName);
			formattedModel.getItemFont().setInheritFaceName(false);
		}

		if (formattedModel.getItemFont().getSize() == -1) {
			formattedModel.getItemFont().setInheritSize(true);
		}
		// With plain italic, the copied font's italic setting is kept; otherwise italic is forced
		// on only for counts 2 or 3.
		if (plainItalic)
			formattedModel.getItemFont().setFontItalic(
					defautFont.isItalic());
		else {
			if (fontStyleCount == 2 || fontStyleCount == 3) {
				formattedModel.getItemFont().setFontItalic(true);
			}
		}

		if (plainBold)
			formattedModel.getItemFont().setFontBold(defautFont.isBold());
		else {
			if (fontStyleCount == 1 || fontStyleCount == 3) {
				formattedModel.getItemFont().setFontBold(true);
			}
		}
		if (underline) {
			UnderLineModel underlineModel = new UnderLineModel(
					13002);

			formattedModel.setUnderLineModel(underlineModel);
		}
		if (highlight)
			formattedModel.setBackColor(Color.LIGHT_GRAY);
		// The model is attached before the text item is added, and popState returns the node to
		// the font node so the outer loop continues from its next sibling.
		textData.setInstructModel(formattedModel);
		addItemData(textData);
		currentNode.popState();
	}

}
