/*
 * Builds the instruction data for one table entry from a source item node, using a model node to
 * look up styling. The constructor reads the entry's own attributes, such as alignment, spans,
 * separators and column names. It then walks the source children once, sending each child tag to a
 * builder that appends lists, paragraphs, text, placeholders, code blocks or emphasis to this
 * entry through addItemData, in document order. Both nodes act as cursors, so each step that moves
 * one is wrapped in pushState/popState to give the caller back its position. Several fields act as
 * scratch state that one helper sets and another reads right after, so the order of calls inside a
 * child matters: the space attributes, lastTextData, labelText, codeLineNumber, codeModel and the
 * style flags.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

import java.awt.Color;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TableEntryData extends XmlInstructionBase {

    /**
     * Code style index for standalone code. readCodeStyle replaces it when a code element carries
     * attribute 2249. Otherwise the value from an earlier block in this entry, or 1, stays in use.
     * A value of 0 makes checkCodeStyles skip the style lookup.
     */
    private int codeStyleType = 1;

    // Maps code style names to style types
    private HashMap<String, Integer> styleMap;

    /**
     * The last Text data object that was built in this entry
     */
    private TextData lastTextData;
    
    /**
     * Number of labeled paragraphs since the last list label; only
     * the first one gets that label.
     */
    private int labelCount;

    private LineNumberData lineNumberData;

    /**
     * Entry layout values filled in by readAttributes. colSep and rowSep start at -1 in the
     * constructor, so a missing attribute can be told apart from an explicit 0. The numeric fields
     * that are not set stay 0 and the string fields stay null.
     */
    private int moreRows;
    private int colSep;
    private int rowSep;
    private int horzAlignment;
    private int vertAlignment;
    private String entryAlignCharacter;
    private int entryCharOff;
    private String entryColName;
    private String entryNameStart;
    private String entryNameEnd;

    /**
     * Width, type and flag of the most recent space tag. updateSpaceAttributes writes them and the
     * caller reads them right away to build a PlaceholderData. Other code reads whatever the last
     * space tag left.
     */
    private int spaceWidth;

    private int spaceType;

    private boolean spaceFlag;

    // Style Variables.
    private String styleString;

    private boolean underlined;

    /**
     * Sum built in addStyledText: 1 for a bold value (2748 = 3153) and 2 for an italic value (2747
     * = 3155). So 3 means both are forced; for example, both attributes give 1 + 2 = 3.
     */
    private int styleCount;
    /**
     * True means addStyledText keeps the source font's own bold or italic. addStyledText does not
     * reset them at the start of each call, unlike underlined and backgroundFlag, so a false value
     * can carry over to the next styled text unless an attribute sets it again.
     */
    private boolean boldFlag;
    private boolean italicFlag;
    private boolean fontFaceInherit;

    private boolean backgroundFlag;

    /**
     * Face name chosen by attribute 2810 for the current styled text. addStyledText resets it to
     * null on each call.
     */
    private String fontFaceName;

    /**
     * Line number read from attribute 3066 of a code line and used as the indent width for that
     * line. It is not reset between lines, so a line without the attribute reuses the previous
     * value.
     */
    private int codeLineNumber;

    /**
     * Label of the current code line. It is cleared for each line; a non-null value makes that
     * line a labeled line.
     */
    private String labelText;

    /**
     * Model of the standalone code block being processed. processStandaloneCode rebuilds it for
     * each block, and the line alignment code and addCodeLabel read it.
     */
    private CodeModel codeModel;
    
    private static final Logger LOGGER = LoggerFactory.getLogger(TableEntryData.class);

    /**
     * Sets the default flags, the task code, the parent and the pane number, then parses the
     * source element. The model node's state is saved and restored around the parse, so the
     * caller's model position is unchanged afterwards.
     */
    public TableEntryData(XmlInstructionBase parentInst,
        ItemNode sourceNode,
        ItemNode modelNode) throws Exception {
        super();
        colSep = -1;
        rowSep = -1;
        // Default space type for spacing placeholders. updateSpaceAttributes resets it for each
        // space.
        spaceType = 17001;
        // With both flags true, addStyledText keeps the source text's own bold and italic until an
        // attribute says otherwise.
        boldFlag = true;
        italicFlag = true;
        fontFaceInherit = true;
        backgroundFlag = false;

        setInstructionTask(1137);
        setParent(parentInst);
        modelNode.pushState();
        // Copied from the parent before parseChildren runs, so it is already set while the
        // children are being built.
        setPaneNumber(parentInst.getPaneNumber());
        parseChildren(sourceNode, modelNode);
        modelNode.popState();

    }

    /**
     * Reads the entry attributes first, then visits each child of the source element in order.
     * Every case appends to this entry, so the order of the output follows the order of the
     * source. Unknown tags are skipped. The source state is pushed so that stepping into the
     * children does not lose the caller's position.
     */
    private void parseChildren(ItemNode sourceNode,
        ItemNode modelNode) throws Exception {

        TextData textData = null;
        PlaceholderData pl = null;
        readAttributes(sourceNode);

        sourceNode.pushState();
        boolean bPLfound = sourceNode.setToChild();
        while (bPLfound) {

            switch (sourceNode.getTagType()) {
                // Tags 2104 and 2105 both build a ListData against "itemstimulusmodel". They
                // differ only in the boolean passed: true for 2104 and false for 2105.
                case 2104:
                    modelNode.pushState();
                    String listModel = "itemstimulusmodel";
                    modelNode.setCurrentTag(listModel);
                    addItemData(
                        new ListData(this,
                            sourceNode, modelNode,
                            true, listModel));
                    modelNode.popState();
                    break;
                case 2105:
                    modelNode.pushState();
                    listModel = "itemstimulusmodel";
                    modelNode.setCurrentTag(listModel);
                    addItemData(
                        new ListData(this,
                            sourceNode, modelNode,
                            false, listModel));
                    modelNode.popState();
                    break;
                case 2196:
                    updateInlineImage(sourceNode, modelNode);
                    break;
                case 2197:
                    addItemData(
                        new MathMLData(this, sourceNode,
                        null, false));
                    break;
                case 2198:
                    updateInlineVariable(sourceNode, modelNode);
                    break;
                // processStandaloneCode moves the model cursor to "standalonecodemodel", so the
                // push/pop here puts it back for the next sibling.
                case 2292:
                    modelNode.pushState();
                    processStandaloneCode(this,
                        sourceNode, modelNode);
                    modelNode.popState();
                    break;
                // These six tag types share the emphasis path with placeholder handling off, so
                // their text children stay breakable at periods.
                case 2276:
                case 2277:
                case 2278:
                case 2279:
                case 2280:
                case 2671:
                    updateEmphasisData(sourceNode, modelNode);
                    break;
                case 2199:
                    processInlineCode(this, sourceNode,
                        modelNode);
                    break;
                // Looks for "itemparagraphmodel" under the current model node first and falls back
                // to "itemdefaultparagraphmodel" if it is not found.
                case 2291:
                    modelNode.pushState();
                    if (!modelNode.setCurrentTag(
                        "itemparagraphmodel",
                        modelNode.getCurrentNode())) {
                        modelNode.setCurrentTag(
                            "itemdefaultparagraphmodel");
                    }
                    addItemData(new ParagraphData(this,
                        sourceNode, modelNode));
                    modelNode.popState();
                    break;

                case 2806:
                    addItemData(
                        new FormattedLineBreakData(this,
                        sourceNode, null));
                    break;
                case 2745:
                    addStyledText(sourceNode, modelNode, false);
                    break;
                // A labeled list needs "labeledlistmodel" and throws without it. Header
                // paragraphs, label records and labeled paragraphs are collected into one
                // ListData, which is added to the entry only after every list child has been read.
                case 2461:
                    modelNode.pushState();
                    if (!modelNode.setCurrentTag(
                        "labeledlistmodel")) {
                        throw new Exception(
                            "Tag not found: labeledlistmodel");
                    }

                    ListData listParas
                        = new ListData(this,
                            new ListModel(modelNode,
                                getItemDataManager()));

                    // labelData holds the latest label read from a 2133 child.
                    // defaultLabelTemplate is built from the model alone and goes to each
                    // paragraph that does not get the list label.
                    LabelData labelData = null;
                    LabelData defaultLabelTemplate
                        = new LabelData(this, modelNode);

                    sourceNode.pushState();
                    boolean foundListData
                        = sourceNode.setToChild();

                    while (foundListData) {
                        switch (sourceNode.getTagType()) {
                            case 2072:
                                modelNode.pushState();
                                if (!modelNode.setCurrentTag(
                                    "listheadermodel")) {
                                    modelNode.setCurrentTag(
                                        "itemdefaultparagraphmodel");
                                }
                                listParas.addItemData(
                                    new ParagraphData(this,
                                    sourceNode,
                                    modelNode));
                                modelNode.popState();
                                break;

                            // Resetting the count lets the next 2419 paragraph take this label.
                            // For example, the children 2133, 2419, 2419 give the first paragraph
                            // labelData; the second gets the template because labelCount is then
                            // 1.
                            case 2133:
                            	labelCount = 0;
                                // Add a list item record.
                                modelNode.pushState();
                                if (!modelNode.setCurrentTag(
                                    "labeledlistmodel")) {
                                    throw new Exception(
                                        "Tag not found: "
                                        + "labeledlistmodel");
                                }
                                labelData = new LabelData(this,
                                    sourceNode, modelNode);
                                modelNode.popState();
                                break;
                            case 2419:
                            	// A 2419 paragraph that comes before any 2133 child finds
                            	// labelData still null, so it gets the default template.
                            	LabeledParagraph labelPara = new LabeledParagraph(
                            		this, sourceNode, modelNode);
                            	// check here to see if a label was found for this list entry
                            	// only allow one label at the top of a list
                            	if (labelData != null && labelCount == 0) {
                            		labelPara.setLabelData(labelData);
                            	} else {
                            		labelPara.setLabelData(defaultLabelTemplate);
                            	}
                                listParas.addItemData(labelPara);
                                labelCount++;
                                break;
                        }
                        foundListData
                            = sourceNode.setToNext();

                    }

                    // Added after the inner loop, so the list appears in the entry at the position
                    // of its source element. The two pops then restore both cursors.
                    addItemData(listParas);
                    sourceNode.popState();
                    modelNode.popState();
                    break;

                case 2689:
                    updateSpaceAttributes(sourceNode);
                    // Built from the space attributes just read, so the width, type and flag come
                    // from this tag.
                    pl = new PlaceholderData(
                        this, 1113,
                        spaceType, spaceWidth,
                        spaceFlag);
                    addItemData(pl);
                    break;

                // Tags 4019 and 4020 differ only in the code passed to updateScriptData: 1037 or
                // 1038.
                case 4019:
                    updateScriptData(1037,
                        sourceNode, modelNode);
                    break;
                case 4020:
                    updateScriptData(1038,
                        sourceNode, modelNode);
                    break;

                // Plain text keeps the model that TextData picks up by itself; no emphasis or code
                // style is applied.
                case 4003:
                    textData = new TextData(this, sourceNode, modelNode);
                    addItemData(textData);
                    break;

                // A zero-width placeholder (type 17006, width 0, flag true) goes in front of the
                // emphasis, which is then processed with placeholders on, so its text children
                // cannot break at '.'.
                case 4046:
                    pl = new PlaceholderData(
                        this,
                        1113,
                        17006,
                        0,
                        true);
                    addItemData(pl);
                    updateEmphasisData(sourceNode, modelNode, true);
                    break;

                // The same placeholder object is added before and after the emphasized children,
                // so their output is enclosed by it.
                case 4078:
                    PlaceholderData leadPL = new PlaceholderData(
                        this,
                        1113,
                        17006,
                        0,
                        true);
                    addItemData(leadPL);
                    updateEmphasisData(sourceNode, modelNode);
                    // Add Trailing decorator.
                    addItemData(leadPL);
                    break;
                default:
                    break;

            }
            bPLfound = sourceNode.setToNext();
        }
        sourceNode.popState();
    }

    /**
     * Moves the model cursor to "standalonecodemodel" under the current node and throws if it is
     * missing. It then applies the code style and builds codeModel before reading any line. Each
     * 2740 line becomes a LineData in one ParagraphData, created on the first line and added to
     * the entry after the loop. Titles (4021) are added to the entry at once, so they end up
     * before the code paragraph even when they follow lines in the source.
     */
    private void processStandaloneCode(TableEntryData parentData,
        ItemNode sourceNode,
        ItemNode modelNode) throws Exception {

        // Becomes true at the first labeled line and stays true for the rest of the block. For
        // example, a labeled line with codeLineNumber 4 gets an indent of 6; a later unlabeled
        // line with codeLineNumber 4 also gets 6 rather than 4.
        boolean isLabeled = false;
        if (!modelNode.setCurrentTag("standalonecodemodel",
            modelNode.getCurrentNode())) {
            throw new Exception("Tag not found: standalonecodemodel");
        }

        // The style check may move the model to a styled variant of the code model, so it has to
        // run before CodeModel is built from that node.
        checkCodeStyles(sourceNode, modelNode);
        codeModel = new CodeModel(modelNode);
        sourceNode.pushState();
        boolean bFound = sourceNode.setToChild();
        ParagraphData paragraphData = null;
        ParagraphModel paragraphModel = null;
        while (bFound) {
            switch (sourceNode.getTagType()) {
                case 2740:
                    // Cleared for each line, so a label from the previous line cannot carry over.
                    // codeLineNumber is not cleared.
                    labelText = null;
                    ItemAttribute item = sourceNode.getFirstAttribute();
                    while (item != null) {
                        switch (item.getTagType()) {
                            case 2133:
                                labelText = item.getStringValue();
                                break;
                            case 3066:
                                codeLineNumber = item.getIntValue();
                                break;
                            default:
                                break;
                        }
                        item = sourceNode.getNextAttribute();
                    }
                    modelNode.pushState();
                    // The line model must be a "codelinemodel" child of the current code model
                    // node; a block without one throws.
                    if (!modelNode.setCurrentTag(
                        "codelinemodel",
                        modelNode.getCurrentNode())) {
                        throw new Exception("Tag not found: codelinemodel");
                    }

                    LineData lineData = new LineData(this, sourceNode,
                        modelNode);

                    lineData.setInstructionTask(1175);
                    int hAlignment = this.codeModel.getHLineAlignment();
                    int labelAlignment = this.codeModel.gethLabelAlignment();
                    lineData.setLineHorizontalAlignmentType(hAlignment, true);

                    // The first line creates the paragraph under this entry's parent with the
                    // default paragraph model. Its alignment comes from getHorizontalAlignmentType
                    // when that is one of 6001, 6002 or 6003, and otherwise from the entry's
                    // horzAlignment attribute.
                    if (paragraphData == null) {

                        paragraphData = new ParagraphData(getParent());
                        paragraphModel
                            = paragraphData.getDefaultParagraphModel();

                        if (isAlignmentValue(
                            getHorizontalAlignmentType())) {
                            paragraphModel.getBoxModel().setHorizontalAlignmentType(
                                getHorizontalAlignmentType());
                        } else {
                            paragraphModel.getBoxModel().setHorizontalAlignmentType(horzAlignment);
                        }
                        paragraphData.setInstructModel(paragraphModel);
                    }
                    // A valid code-line alignment overrides the paragraph alignment and also takes
                    // the code model's margin. This runs for every line, but every line uses the
                    // same codeModel.
                    if (isAlignmentValue(hAlignment)) {
                        paragraphModel.getBoxModel().setHorizontalAlignmentType(hAlignment);
                        MarginModel lineMarginModel
                            = this.codeModel.getBoxModel().getMarginModel();
                        paragraphModel.getBoxModel().setMarginModel(lineMarginModel);
                    }

                    lineData.setOmittedLine(false);
                    // The flag is set before the label is added, so the indent placeholder below
                    // goes to index 1, right after the label that addCodeLabel put at index 0. The
                    // line then reads: label, indent, content.
                    if (labelText != null) {
                        lineData.setIndentAfterLabel(true);
                        addCodeLabel(modelNode, lineData,
                            labelAlignment);

                        // This TextData is built only so the indent placeholder can borrow its
                        // model; the text itself is not added to the line.
                        TextData label = new TextData(this, labelText, modelNode);

                        // The indent is two wider than the line number, for example codeLineNumber
                        // 3 gives 5. spaceFlag is whatever the last space tag in this entry left.
                        int spaceLength = codeLineNumber + 2;

                        isLabeled = true;
                        PlaceholderData labelIndent = new PlaceholderData(
                            this, 1113,
                            0,
                            spaceLength, spaceFlag);
                        labelIndent.setInstructModel(label.getInstructModel());

                        if (lineData.isIndentAfterLabel()) {
                            lineData.addItemData(
                                labelIndent, 1);
                        } else {
                            lineData.addItemData(
                                labelIndent, 0);
                        }
                    }else{
                        // Unlabeled lines get an indent of codeLineNumber, or codeLineNumber + 2
                        // once an earlier line in this block had a label.
                        addIndentPlaceholder(lineData, isLabeled);
                        }

                    paragraphData.setIsCodeLinePara(true);
                    paragraphData.addItemData(lineData);
                    modelNode.popState();
                    break;
                // A title with no model of its own falls back to the info model's title model,
                // with vertical line spacing on and a bottom spacing of 1.0.
                case 4021:
                    TitleData titleData = new TitleData(this,
                        sourceNode, modelNode);
                    if (titleData.getInstructModel() == null) {
                        titleData.setInstructModel(
                            getItemDataManager().getInfoModel().getItemDisplayModel().getTitleModel());
                        ((BlockModel) titleData.getInstructModel()).setIsVerticalLineSpcing(true);

                        ((BlockModel) titleData.getInstructModel()).setBottomSpacing(1.0f);
                    }
                    addItemData(titleData);

            }
            bFound = sourceNode.setToNext();
        }
        // If the block had no 2740 line, no paragraph was created and nothing is added here.
        if (paragraphData != null) {
            addItemData(paragraphData);
        }
        sourceNode.popState();
    }

    /**
     * Puts an indent placeholder at the front of the line, styled with the line's first text item.
     * It expects at least one item whenever the vector is non-null, since index 0 is read, and it
     * does nothing when the first item is not TextData.
     */
    private void addIndentPlaceholder(LineData lineData, boolean isLabeled) throws Exception {
        Vector instructData = lineData.getInstructData();
        if (instructData != null && instructData.get(0) instanceof TextData) {
            TextModel textModel = (TextModel) ((TextData) instructData.get(0)).getInstructModel();
            TextModel copyModel = null;

            int spaceLength = codeLineNumber;
            if (isLabeled) {
                spaceLength = codeLineNumber + 2;
            }

            PlaceholderData labelIndent = new PlaceholderData(
                this, 1113,
                0,
                spaceLength, spaceFlag);
            labelIndent.setInstructModel(textModel);
            lineData.addItemData(labelIndent, 0);
        }

    }

    /**
     * Accepts only the three values readAttributes maps attribute 2679 values 4009, 4010 and 4011
     * to. The other values it can produce, 8011 and 408, count as not valid here.
     */
    private boolean isAlignmentValue(
        int alignment) {
        if (alignment == 6001
            || alignment == 6003
            || alignment == 6002) {
            return true;
        }
        return false;
    }

    /**
     * Walks the children of an inline code element with space separators kept. The separator
     * setting is set back to ignoring, not to its earlier value, when the walk ends. Styled text
     * takes the inline code face through addStyledText. Plain text takes an "inlinecodemodel"
     * TextModel once one has been found; later text reuses that model if the next lookup fails.
     */
    private void processInlineCode(
        TableEntryData parentData,
        ItemNode sourceNode,
        ItemNode modelNode) throws Exception {
        TextModel currentModel = null;
        modelNode.pushState();

        sourceNode.pushState();
        sourceNode.ignoreSpaceSeperator(false);
        boolean bFound = sourceNode.setToChild();
        while (bFound) {
            switch (sourceNode.getTagType()) {
                case 2196:
                    updateInlineImage(sourceNode, modelNode);
                    break;
                case 2745:
                    addStyledText(sourceNode, modelNode, true);
                    break;
                case 4003:
                    if (modelNode.setCurrentTag("inlinecodemodel")) {
                        currentModel = new TextModel(modelNode);
                    }else{
                    // A missing model is only logged here, unlike in addStyledText, which throws.
                    // The text then keeps the model that TextData chose.
                    LOGGER.debug(" Node Not Found inlinecodemodel");
                    }
                    TextData textData = new TextData(this, sourceNode, modelNode);

                    if (currentModel != null) {
                        textData.setInstructModel(currentModel);
                    }
                    addItemData(textData);
            }
            bFound = sourceNode.setToNext();
        }
        sourceNode.ignoreSpaceSeperator(true);
        sourceNode.popState();
        modelNode.popState();
    }

    /**
     * Later attributes overwrite earlier ones of the same type. Values not listed for 2679 or 5020
     * leave that alignment unchanged, so it stays 0 when nothing matches.
     */
    private void readAttributes(ItemNode sourceNode) {

        ItemAttribute item = sourceNode.getFirstAttribute();
        while (item != null) {
            int tagType = item.getTagType();
            switch (tagType) {
                case 2679:
                    tagType = item.getValueTagType();
                    switch (tagType) {
                        // Horizontal mapping: 4009 to 6002, 4010 to 6001, 4011 to 6003, 5018 to
                        // 8011 and 5033 to 408.
                        case 4009:horzAlignment = 6002;
                            break;
                        case 4010:horzAlignment = 6001;
                            break;
                        case 4011:horzAlignment = 6003;
                            break;
                        case 5018:horzAlignment = 8011;
                            break;
                        case 5033:
                            horzAlignment = 408;
                            break;
                    }
                    break;
                case 5019:
                    entryCharOff = item.getIntValue();
                    break;
                case 5018:
                    entryAlignCharacter = item.getStringValue();
                    break;

                case 2249:
                    styleString = item.getStringValue();
                    break;

                case 5020:
                    tagType = item.getValueTagType();
                    switch (tagType) {
                        // Vertical mapping: 4006 to 6005, 4007 to 6006 and 5031 to 409.
                        case 4006:vertAlignment = 6005;
                            break;
                        case 4007:vertAlignment = 6006;
                            break;
                        case 5031:vertAlignment = 409;
                            break;
                    }
                    break;
                case 5023:
                    moreRows = item.getIntValue();
                    break;
                case 5010:
                    colSep = item.getIntValue();
                    break;
                case 5011:
                    rowSep = item.getIntValue();
                    break;
                case 5015:
                    entryColName = item.getStringValue();
                    break;
                case 5021:
                    entryNameStart = item.getStringValue();
                    break;
                case 5022:
                    entryNameEnd = item.getStringValue();
                    break;
            }
            item = sourceNode.getNextAttribute();
        }
    }

    /**
     * Shortcut for the emphasis path with placeholder handling off.
     */
    public void updateEmphasisData(ItemNode sourceNode,
        ItemNode modelNode) throws Exception {
        updateEmphasisData(sourceNode, modelNode, false);
    }

    /**
     * tagType is read before stepping into the children, so it is the emphasis element's own tag
     * and is used to look up the emphasis model for every text child. Space children become
     * placeholders, text children become TextData, and nested 4078 children recurse with
     * placeholder brackets around them.
     */
    public void updateEmphasisData(ItemNode sourceNode,
        ItemNode modelNode, boolean isPlaceHolderSupported) throws Exception {
        int tagType = sourceNode.getTagType();
        sourceNode.pushState();
        boolean bFound = sourceNode.setToChild();
        PlaceholderData pl;
        while (bFound) {
            switch (sourceNode.getTagType()) {
                case 2689:
                    updateSpaceAttributes(sourceNode);
                    pl = new PlaceholderData(this,
                        1113,
                        spaceType, spaceWidth,
                        spaceFlag);
                    // lastTextData may come from an earlier call on this entry, because the field
                    // is never reset. When its underline is one of 13003, 13034 or 13002, the
                    // space takes the same underline as that text.
                    if (lastTextData != null) {
                        int underLineType = ((TextModel) lastTextData.getInstructModel()).getUnderLineType();
                        if (underLineType == 13003
                            || underLineType == 13034
                            || underLineType == 13002) {
                            pl.setUnderline(underLineType);
                        }
                    }
                    addItemData(pl);
                    break;
                case 4003:
                    TextData textData = new TextData(this, sourceNode, modelNode);
                    // The text gets a new TextModel built from the emphasis model. For each part
                    // flagged as inherited, it takes the value from the text's own font: the face
                    // if the text names one, the size unless it is -1, and italic and bold.
                    if (getItemDataManager().getEmphasisModel(tagType) != null) {
                        TextModel currentModel = new TextModel(
                            getItemDataManager().getEmphasisModel(tagType).getTextModel());
                        ItemFont textItemFont = textData.getItemFont();
                        if (currentModel.getItemFont() != null) {

                            if (currentModel.getItemFont().isInheritFaceName()) {
                                if (textItemFont.getFontName() != null) {
                                    currentModel.getItemFont().setFontName(textItemFont.getFontName());
                                } else {
                                    currentModel.getItemFont().setInheritFaceName(true);
                                }
                            }
                            if (currentModel.getItemFont().isInheritSize()) {
                                if (textItemFont.getSize() != -1) {
                                    currentModel.getItemFont().setFontSize(textItemFont.getSize());
                                } else {
                                    currentModel.getItemFont().setInheritSize(true);
                                }
                            }

                            if (currentModel.getItemFont().isInheritStyle()) {
                                currentModel.getItemFont().setFontItalic(textItemFont.isItalic());
                            }
                            if (currentModel.getItemFont().isInheritWeight()) {
                                currentModel.getItemFont().setFontBold(textItemFont.isBold());
                            }
                        }
                        textData.setInstructModel(currentModel);
                    }
                    addItemData(textData);
                    if (tagType != 4078) {
                        /* Don't record the last text entry if it's just a
                         * placeholder.
                         */
                        lastTextData = textData;
                    }
                    if (isPlaceHolderSupported) {
                        // Placeholder text can't break at a period
                        textData.makeCharacterNonBreakable('.');
                    }
                    break;
                // The list size is recorded before recursing, so a larger size afterwards shows
                // the nested call appended something. For example, with 10 items before and 12
                // after, the last item is restyled only if it is text. Text inside a 4078 element
                // is not stored in lastTextData, so the underline and bold here come from the text
                // before the bracket.
                case 4078:
                    PlaceholderData puchPlaceholder
                        = new PlaceholderData(this,
                            1113,
                            17006, 0, true);
                    addItemData(puchPlaceholder);
                    int size = getInstructData().size();
                    updateEmphasisData(sourceNode, modelNode);

                    if (lastTextData != null
                        && size < getInstructData().size()
                        && getInstructData().get(getInstructData().size() - 1) instanceof TextData) {
                        int underLineType = ((TextModel) lastTextData.getInstructModel()).getUnderLineType();
                        if (underLineType == 13003
                            || underLineType == 13034
                            || underLineType == 13002) {
                            ((TextModel) ((TextData) getInstructData().get(getInstructData().size() - 1)).getInstructModel()).setUnderLineModel(
                                new UnderLineModel(underLineType));
                        }
                        // The newest item is restyled only when the recursive call ended with a
                        // text item.
                        ItemFont textItemFont
                            = ((TextModel) ((TextData) getInstructData().get(getInstructData().size() - 1)).getInstructModel()).getItemFont();
                        ItemFont lastTextItemFont
                            = ((TextModel) lastTextData.getInstructModel()).getItemFont();
                        if (textItemFont != null) {
                            textItemFont.setFontBold(lastTextItemFont.isBold());
                        }
                    }
                    // The same placeholder closes the bracket that was opened before the recursive
                    // call.
                    addItemData(puchPlaceholder);
                    break;
            }
            bFound = sourceNode.setToNext();
        }
        sourceNode.popState();
    }

    /**
     * Returns false when no instruct model is set; otherwise it asks the model, which is cast to
     * StimulusModel.
     */
    public boolean hasLineNumbers() {
        if (getInstructModel() != null) {
            return ((StimulusModel) getInstructModel()).hasLineNumber();
        }
        return false;
    }

    public LineNumberData getLineNumberData() {
        return lineNumberData;
    }

    public String getEntryColName() {
        return entryColName;
    }

    public String getEntryNamest() {
        return entryNameStart;
    }

    public String getEntryNameend() {
        return entryNameEnd;
    }

    public int getMoreRows() {
        return this.moreRows;
    }

    /**
     * Returns one of the mapped codes from readAttributes, or 0 when the entry had no matching
     * 2679 value.
     */
    public int getEntryHorzAlignment() {
        return this.horzAlignment;
    }

    public int getEntryVerticalAlignment() {
        return this.vertAlignment;
    }

    /**
     * Returns -1 when the entry had no 5010 attribute.
     */
    public int getEntryColSep() {
        return this.colSep;
    }

    public int getEntryRowSep() {
        return this.rowSep;
    }

    public String getEntryAlignCharacter() {
        return entryAlignCharacter;
    }

    public int getEntryCharOff() {
        return entryCharOff;
    }

    public String getStrEntryStyle() {
        return styleString;
    }

    @Override
    public void updateSpaceAttributes(ItemNode sourceNode) {
        // The flag, width and type are reset on every call, so they come from this tag only.
        spaceFlag = false;
        spaceWidth = 0;
        spaceType = 17001;
        sourceNode.setItemAttrib();
        ItemAttribute item = sourceNode.getFirstAttribute();
        while (item != null) {
            int tagType = item.getTagType();
            switch (tagType) {
                // The type switches to 17006 only when attribute 2691 has value 2692; otherwise it
                // stays at the reset value 17001.
                case 2691:
                    int nTagType = item.getValueTagType();
                    if (nTagType == 2692) {
                        spaceType = 17006;
                    }
                    break;

                case 2690:
                    spaceWidth = item.getIntValue();
                    break;

                // The flag is true only for value 4004; any other value clears it.
                case 2694:
                    spaceFlag = item.getValueTagType()
                        == 4004;
                    break;
            }
            item = sourceNode.getNextAttribute();
        }
    }

    /**
     * Reads the styling attributes of one styled-text element, builds a TextData from its first
     * child, and gives it a new TextModel. That model's font starts from the text's own name,
     * style and size and is then adjusted by the flags. With bApplyPluginModel true (inline code),
     * the face is replaced by the "inlinecodemodel" font, and the method throws if that model is
     * missing.
     */
    private void addStyledText(ItemNode sourceNode,
        ItemNode modelNode, boolean bApplyPluginModel) throws Exception {
        underlined = false;
        backgroundFlag = false;
        styleCount = 0;
        fontFaceName = null;

        ItemAttribute item = sourceNode.getFirstAttribute();
        while (item != null) {
            switch (item.getTagType()) {
                case 2746:
                    // Only a value equal to "underline", ignoring case, turns underlining on. Any
                    // other text leaves it off.
                    if (!item.getStringValue().equalsIgnoreCase("")) {
                        if (item.getStringValue().equalsIgnoreCase("underline")) {
                            underlined = true;
                        }
                    }
                    break;
                // Bold value 3153 adds 1 to styleCount. Value 3444 adds nothing but clears
                // boldFlag, and the styleCount check right after sets boldFlag back to true if
                // nothing has been counted yet.
                case 2748:
                    switch (item.getValueTagType()) {
                        case 3153:
                            styleCount = styleCount + 1;
                            boldFlag = false;
                            break;
                        case 3444:
                            styleCount = styleCount + 0;
                            boldFlag = false;
                            break;
                    }
                    // The result depends on attribute order. If italic 3155 came first (count 2),
                    // a later 2748 = 3444 leaves boldFlag false, and since the count is neither 1
                    // nor 3, neither bold branch below sets bold.
                    if (styleCount == 0) {
                        boldFlag = true;
                    }
                    break;

                // Italic value 3155 adds 2. With bold 3153 this gives 3, which forces both bold
                // and italic below.
                case 2747:
                    switch (item.getValueTagType()) {
                        case 3444:
                            styleCount = styleCount + 0;
                            italicFlag = false;
                            break;
                        case 3155:
                            styleCount = styleCount + 2;
                            italicFlag = false;
                            break;
                    }
                    if (styleCount == 0) {
                        italicFlag = true;
                    }
                    break;
                // Each of the three values picks one fixed face name. Other values leave
                // fontFaceName null.
                case 2810:
                    switch (item.getValueTagType()) {
                        case 2814:
                            fontFaceName = "Times New Roman";
                            fontFaceInherit = false;
                            break;
                        case 2813:
                            fontFaceName = "Arial";
                            fontFaceInherit = false;
                            break;
                        case 2812:
                            fontFaceName = "Courier";
                            fontFaceInherit = false;
                            break;
                    }

                    break;

                // The light gray background applies only when the value is 4004.
                case 2811:
                    if (item.getValueTagType() == 4004) {
                        backgroundFlag = true;
                    }
            }
            item = sourceNode.getNextAttribute();
        }
        sourceNode.pushState();
        // The return value is not checked, so the text is built from wherever the cursor ends up,
        // normally the first child.
        sourceNode.setToChild();
        TextModel currentmodel;
        TextData textData = new TextData(this, sourceNode, modelNode);
        currentmodel = new TextModel(modelNode);
        ItemFont htmlTag = new ItemFont(
            textData.getItemFont().getFontName(),
            textData.getItemFont().getStyle(),
            textData.getItemFont().getSize());
        currentmodel.setItemFont(htmlTag);

        // A face chosen by attribute 2810 is used only when the text's font already has a name. A
        // nameless font is marked as inheriting its face instead.
        if (currentmodel.getItemFont().getFontName() == null) {
            currentmodel.getItemFont().setInheritFaceName(true);
        } else if (fontFaceName != null) {
            currentmodel.getItemFont().setFontName(fontFaceName);
            currentmodel.getItemFont().setInheritFaceName(false);
        }
        if (currentmodel.getItemFont().getSize() == -1) {
            currentmodel.getItemFont().setInheritSize(true);
        }

        // With italicFlag true, the source italic is kept. Otherwise italic is forced on for
        // styleCount 2 or 3; for other counts the font keeps what it was built with.
        if (italicFlag) {
            currentmodel.getItemFont().setFontItalic(htmlTag.isItalic());
        }            
        else if (styleCount == 2 || styleCount == 3) {
            currentmodel.getItemFont().setFontItalic(true);
        }

        // With boldFlag true, the source bold is kept. Otherwise bold is forced on for styleCount
        // 1 or 3.
        if (boldFlag) {
            currentmodel.getItemFont().setFontBold(htmlTag.isBold());
        }
            
        else if (styleCount == 1 || styleCount == 3) {
            currentmodel.getItemFont().setFontBold(true);
        }

        if (underlined) {
            // Type 13002 is one of the three underline types that updateEmphasisData carries over
            // to following spaces.
            UnderLineModel uModel = new UnderLineModel(13002);
            currentmodel.setUnderLineModel(uModel);
        }
        if (backgroundFlag) {
            currentmodel.setBackColor(Color.LIGHT_GRAY);
        }                
        
        if (bApplyPluginModel) {
            if (modelNode.setCurrentTag("inlinecodemodel")) {
                TextModel codeModel = new TextModel(modelNode);
                htmlTag = codeModel.getItemFont();
                currentmodel.getItemFont().setFontName(htmlTag.getFontName());
                currentmodel.getItemFont().setInheritFaceName(false);
            }else{
            throw new Exception(" Node Not Found inlinecodemodel");
            }
        }
        textData.setInstructModel(currentmodel);
        addItemData(textData);
        sourceNode.popState();
    }

    /**
     * Adds the label only when codeModel has a label font. The label then gets that font and goes
     * to index 0, but only if the line's first item is text. The loop acts only at index 0, so at
     * most one label is added. Without a label font the line gets just the indent placeholder.
     */
    private void addCodeLabel(ItemNode sourceNode,
        LineData lineData,
        int labelAlignment) throws Exception {

        TextData labelData = new TextData(this,
            labelText, labelAlignment, true, sourceNode);
        if (codeModel.getCodeLabelFont() != null) {
            ((TextModel) labelData.getInstructModel()).setItemFont(
                codeModel.getCodeLabelFont());
            Vector codeContent = lineData.getInstructData();
            int nDataSize = codeContent.size();
            for (int nIndex = 0; nIndex < nDataSize; nIndex++) {
                if (codeContent.get(nIndex) instanceof TextData) {
                    if (nIndex == 0) {
                        lineData.addItemData(labelData, 0); // Add
                        // the
                        // label.
                    }
                }
            }
        }
    }

    /**
     * Takes the code style from attribute 2249, if present, and turns it into a style name. When
     * the model's tag type is 3567, it moves the model to the "standalonecodemodel" with that name
     * under the parent node, throwing if no such style exists. For example, "2b" gives 6, which
     * gives back "2b".
     */
    public void checkCodeStyles(ItemNode sourceNode, ItemNode model) throws Exception {
        sourceNode.setItemAttrib();
        ItemAttribute item = sourceNode.getFirstAttribute();
        while (item != null) {
            int tagType = item.getTagType();
            switch (tagType) {
                case 2249:
                    codeStyleType = readCodeStyle(item);
                    break;
            }
            item = sourceNode.getNextAttribute();
        }
        if (codeStyleType != 0) {
            String sStyleName = getStyleName(codeStyleType);
            if (sStyleName.length() > 0) {
                if (model.getTagType() == 3567) {
                    if (!model.setCurrentTag("standalonecodemodel",
                        model.getParentNode().getCurrentNode(),
                        sStyleName)) {
                        throw new Exception("Standalone Code styles do not match");
                    }
                }
            } else {
                throw new Exception("Style attribute is missing");
            }
        }
    }

    public int getnCTLstyleType() {
        return codeStyleType;
    }

    /**
     * A string found in the map gives its index. Any other string falls back to the attribute's
     * integer value. For example, "7" is not a key, so the result is 7, which getStyleName later
     * turns into "3b".
     */
    private int readCodeStyle(ItemAttribute item) throws Exception {
        if (styleMap == null) {
            initStyleMap();
        }
        String strCodeStyle = item.getStringValue();
        int codeStyle = -1;
        if (styleMap.get(strCodeStyle) == null) {
            codeStyle = item.getIntValue();
        } else {
            codeStyle = styleMap.get(strCodeStyle).intValue();
        }

        return codeStyle;
    }

    /**
     * Plain styles "1" to "4" map to themselves; the "b" variants map to 5 to 8. Each index
     * appears once, so getStyleName's reverse lookup is unambiguous.
     */
    private void initStyleMap() {
        styleMap = new HashMap<String, Integer>(8);
        styleMap.put("1", 1);
        styleMap.put("2", 2);
        styleMap.put("3", 3);
        styleMap.put("4", 4);
        styleMap.put("1b", 5);
        styleMap.put("2b", 6);
        styleMap.put("3b", 7);
        styleMap.put("4b", 8);
    }

    /**
     * Reverse lookup over every key. An index with no key comes back as its decimal text, for
     * example 12 gives "12", so the result is not empty for any index.
     */
    private String getStyleName(int styleIndex) {
        if (styleMap == null) {
            initStyleMap();
        }

        boolean bFound = false;
        String sStyleName = null;
        Iterator iterator = styleMap.keySet().iterator();
        while (iterator.hasNext()) {
            String sKey = iterator.next().toString();
            if (styleMap.get(sKey).intValue() == styleIndex) {
                sStyleName = sKey;
                bFound = true;
            }
        }

        if (!bFound) {
            sStyleName = Integer.toString(styleIndex);
        }
        return sStyleName;
    }
}
