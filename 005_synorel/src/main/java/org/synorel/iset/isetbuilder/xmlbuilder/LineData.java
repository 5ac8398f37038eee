/*
 * Builds one line of instruction data by walking the children of an item node and turning each
 * recognised child tag into one or more entries appended with addItemData, while a parallel model
 * node supplies the formatting models for those entries. updateData is the entry point: it reads
 * the line's own attributes, then sends each child tag to a helper, and some helpers recurse
 * (nested placeholders, person names). Helpers that walk children wrap the walk in
 * pushState/popState on the item node, so the outer loop's setToNext resumes from the right
 * sibling. Several fields carry state between helper calls on the same line: previousTextData, the
 * space fields, the style fields and timeDisplayType.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

import java.awt.Color;
import java.util.Vector;

import org.synorel.iset.instructionset.voice.VoiceInstructionBase;
import org.synorel.iset.isetbuilder.xmlbuilder.voice.SayAsElement;
import org.synorel.iset.isetbuilder.xmlbuilder.voice.XmlVoiceInstructionBase;
import org.w3c.dom.Node;

public class LineData extends XmlInstructionBase
 {

    /**
     * Format code of the last time placeholder: 100, 101 or 102. It is not reset per call, so a
     * placeholder with no matching format attribute reuses the previous value, or 100 if there was
     * none.
     */
    private int timeDisplayType = 100;

    public LineData() throws Exception {
        super();
    }

    public LineData(LineData line) throws Exception {
        super(line);
    }

    /**
     * Tags the line with task 1009, then fills it from the attributes and children of inode.
     */
    public LineData(XmlInstructionBase parent, ItemNode inode, ItemNode modelNode) throws Exception {
        setParent(parent);
        setInstructionTask(1009);
        updateData(inode, modelNode);
    }

    /**
     * Builds a line that holds a single text entry made from lineText and the model node.
     */
    public LineData(XmlInstructionBase parent, String lineText, ItemNode modelNode) throws Exception {
        setParent(parent);
        setInstructionTask(1009);
        addItemData(new TextData(this, lineText, modelNode));
    }

    //////////////////////////
    // item functionality
    //////////////////////////
    // methods used to update item data with each element
    public void updateData(ItemNode inode, ItemNode modelNode) throws Exception {
        // Only attribute tag 2724 is used here, as the bookmark string; every other attribute is
        // skipped.
        ItemAttribute attrib = inode.getFirstAttribute();
        while (attrib != null) {
            switch (attrib.getTagType()) {

                case 2724:
                    // bookmark
                    setBookMarkString(attrib.getStringValue());
                    break;
            }

            attrib = inode.getNextAttribute();
        }

        // Saves the cursor so that the popState at the end returns it to this line node, which the
        // caller's sibling iteration depends on.
        inode.pushState();
        // For a code_line node, addBlankSpaceData may first add a single space entry when the node
        // has no children or holds only spaces, so an empty code line still yields content.
        if ("code_line".equals(inode.getCurrentNode().getNodeName())) {
        addBlankSpaceData(this, inode);
        }
        // setToChild returns false when there are no children, and then the loop body never runs.
        boolean moreData = inode.setToChild();
        while (moreData) {
            // Child tags not listed below add nothing and are passed over by setToNext.
            switch (inode.getTagType()) {

                case 4019:
                    // Superscript
                    updateScriptData(1037, inode, modelNode);
                    break;

                case 4020:
                    // Subscript
                    updateScriptData(1038, inode, modelNode);
                    break;

                case 4003:
                    // node contains text data
                    addItemData(new TextData(this, inode, modelNode));
                    break;
                case 2745:
                    // text style
                    updateTextStyle(inode, modelNode, false);
                    break;

                // These six tag types all go through the same emphasis handling.
                case 2276:
                case 2277:
                case 2278:
                case 2279:
                case 2280:
                case 2671:
                    // emphasis data
                    updateEmphasisType(inode, modelNode);
                    break;
                case 2377:
                    // placeholder data
                    addItemData(new PlaceholderData(this, 15008));
                    break;

                case 2330:
                    // creates hyperlink data
                    addItemData(new HyperlinkData(this, inode, modelNode, false));
                    break;
                case 2329:
                    // creates footnote data
                    updateFootnote(inode, modelNode);
                    break;
                case 2196:
                    // image
                    updateInlineImage(inode, modelNode);
                    break;
                case 2198:
                    // inline variable
                    updateInlineVariable(inode, modelNode);
                    break;

                case 2199:
                    // inline code
                    updateInlineCode(this, inode, modelNode);
                    break;
                case 2093:
                    // time placeholder, text is set to XXX
                    updateTimePlaceholder(inode);
                    break;
                case 2442:
                    // number of items placeholder
                    updateNumberofItemsPlaceholder(inode, modelNode);
                    break;                    
                // Opens with a blank placeholder entry and parses the contents as emphasis with
                // the extra flag set; no closing entry is added here, unlike tag 4078.
                case 4046:
                    // Text Placeholder
                    // create blank placeholder data (not parsed)
                    addItemData(new PlaceholderData(this, 1113, 17006, 0, true));
                    // parse the contained data as emphasis data
                    updateEmphasisType(inode, modelNode, true);
                    break;
                case 4078:
                    // Placeholder
                    // create blank placeholder data (not parsed)
                    PlaceholderData ndata = new PlaceholderData(this, 1113, 17006, 0, true);
                    addItemData(ndata);
                    // parse the data located between the placeholder start and end tags
                    updatePlaceholderText(inode, modelNode);
                    addItemData(ndata);
                    break;
                case 2333:
                    addItemData(new ReferencedTerm(this, inode, modelNode));
                    break;
                case 2689:
                    // Resets and refills spaceUnit, spaceAmount and spaceFlag from this node,
                    // which the next line reads at once into a 1113 placeholder.
                    updateSpaceAttributes(inode);
                    addItemData(new PlaceholderData(this, 1113, spaceUnit, spaceAmount, spaceFlag));

                    break;
                // Tags 2331 and 2332 differ only in the boolean passed to InteractiveState: true
                // for 2331, false for 2332.
                case 2331:
                    // interactive states are only added when the accession number matches
                    if (hasMatchingAccession(inode)) {
                        addItemData(new InteractiveState(this, true, inode, modelNode));
                    }
                    break;
                case 2332:
                    if (hasMatchingAccession(inode)) {
                        addItemData(new InteractiveState(this, false, inode, modelNode));
                    }
                    break;
                case 2043:
                    updateFocusStart(inode, modelNode);

                    break;
                case 2328:
                    updateFocusEnd(inode, modelNode);
                    break;
                case 2698:
                    // This 1115 instance only reads the voice attributes; what gets added is a new
                    // 1125, 1126 or 1127 instruction chosen by gender, and any other gender adds
                    // nothing.
                    XmlVoiceInstructionBase voice = new XmlVoiceInstructionBase(this, 1115);
                    voice.updateVoiceAttributes(inode);
                    if (voice.getVoiceGender() == VoiceInstructionBase.VoiceGenderEnum.TestingVoice) {
                        addItemData(new XmlVoiceInstructionBase(this, 1125));
                    } else if (voice.getVoiceGender() == VoiceInstructionBase.VoiceGenderEnum.DirectionsVoice) {
                        addItemData(new XmlVoiceInstructionBase(this, 1126));
                    } else if (voice.getVoiceGender() == VoiceInstructionBase.VoiceGenderEnum.AnswersChoiceVoice) {
                        addItemData(new XmlVoiceInstructionBase(this, 1127));
                    }
                    break;
                case 2704:
                    addItemData(new SayAsElement(1116, this, inode));
                    break;
                case 2712:
                    voice = new XmlVoiceInstructionBase(this, 1118);
                    voice.updateBreakTimeAttributes(inode);
                    addItemData(voice);
                    break;
                case 2706:
                    voice = new XmlVoiceInstructionBase(this, 1117);
                    voice.updateVoiceEmphasisData(inode);
                    addItemData(voice);
                    break;
                case 2806:
                    addItemData(new FormattedLineBreakData(this, inode, null));
                    break;
                case 2772:
                    // the model node state is pushed and restored around the nested processing
                    modelNode.pushState();
                    modelNode.setCurrentTag("businessnamemodel");
                    updatePersonNameText(inode, modelNode);
                    modelNode.popState();
                    break;
                case 2773:
                    modelNode.pushState();
                    modelNode.setCurrentTag("personnamemodel");
                    updatePersonNameText(inode, modelNode);
                    modelNode.popState();
                    break;
                case 2774:
                    modelNode.pushState();
                    modelNode.setCurrentTag("persontitlemodel");
                    updatePersonNameText(inode, modelNode);
                    modelNode.popState();
                    break;
                case 4080:
                    addItemData(new RubyTextData(this, inode, modelNode));

                    break;
            }
            moreData = inode.setToNext();
        }
        // Returns the cursor to the line node for the caller.
        inode.popState();
    }

    /**
     * Returns true at the first 2146 attribute whose value equals the item's accession number,
     * ignoring case. It returns false when either value is null or no such attribute exists.
     * setItemAttrib is called before the attribute walk.
     */
    private boolean hasMatchingAccession(ItemNode inode) {
        // update stack for item attribute
        inode.setItemAttrib();

        ItemAttribute attrib = inode.getFirstAttribute();
        while (attrib != null) {
            switch (attrib.getTagType()) {
                case 2146:
                    // check for accession num match
                    // for interactive states and data
                    String accessionNumber = getItemDataManager().getItemInfoData().getAccessionNumber();
                    if (accessionNumber != null && attrib.getStringValue() != null) {
                        if (attrib.getStringValue().equalsIgnoreCase(accessionNumber)) {
                            return true;
                        }
                    }
                    break;
            }
            attrib = inode.getNextAttribute();
        }
        return false;
    }

    /**
     * componentModelNode is the same object as modelNode, so setCurrentTag here also moves
     * modelNode. Each text child is therefore built while the model sits on inlinecodemodel, until
     * the closing popState.
     */
    private void updateInlineCode(LineData parentLine, ItemNode inode, ItemNode modelNode) throws Exception {
        ItemNode componentModelNode = modelNode;
        componentModelNode.pushState();
        inode.pushState();
        // Stops the item node from ignoring the space separator during the walk; the value is set
        // back to true afterwards, whatever it was before.
        inode.ignoreSpaceSeperator(false);
        boolean moreData = inode.setToChild();
        while (moreData) {
            switch (inode.getTagType()) {
                case 4003:
                    // setCurrentTag returns false when the model lacks inlinecodemodel, and the
                    // exception then aborts the line.
                    if (componentModelNode.setCurrentTag("inlinecodemodel")) {
                        TextModel tm = new TextModel(componentModelNode);
                        TextData nData = new TextData(this, inode, modelNode);
                        nData.setInstructModel(tm);

                        addItemData(nData);
                    } else {
                        throw new Exception(" Node Not Found inlinecodemodel");
                    }
                    break;
                case 2196:
                    // image
                    updateInlineImage(inode, modelNode);
                    break;
                case 2745:
                    // text style
                    updateTextStyle(inode, modelNode, true);
                    break;                 
            }
            moreData = inode.setToNext();
        }

        // If an exception is thrown in the loop, this restore and the two pops below are not
        // reached.
        inode.ignoreSpaceSeperator(true);
        inode.popState();
        componentModelNode.popState();
    }

    private void updatePlaceholderText(ItemNode inode, ItemNode modelNode) throws Exception {
        // Read before moving to the children, so this is the tag of the placeholder node itself;
        // it selects the emphasis model and gates previousTextData.
        int parentTag = inode.getTagType();
        inode.pushState();

        boolean moreData = false;

        moreData = inode.setToChild();
        while (moreData) {
            switch (inode.getTagType()) {
                case 4003:
                    // node contains text data
                    // fetch font attributes for text placeholder tag

                    TextData data = new TextData(this, inode, modelNode);
                    // For each inherit flag on the emphasis font, the text's own value is taken.
                    // Face name and size keep the inherit flag when the text has none (null name,
                    // size -1). Example: inherit size with text size 12 gives 12; text size -1
                    // keeps inheriting. Italic and bold are copied as they are.
                    if (getItemDataManager().getEmphasisModel(parentTag) != null) {
                        TextModel calcModel = new TextModel(getItemDataManager().getEmphasisModel(parentTag).getTextModel());
                        ItemFont itemFont = data.getItemFont();
                        if (calcModel.getItemFont() != null) {

                            if (calcModel.getItemFont().isInheritFaceName()) {
                                if (itemFont.getFontName() != null) {
                                    calcModel.getItemFont().setFontName(itemFont.getFontName());
                                } else {
                                    calcModel.getItemFont().setInheritFaceName(true);
                                }
                            }
                            if (calcModel.getItemFont().isInheritSize()) {
                                if (itemFont.getSize() != -1) {
                                    calcModel.getItemFont().setFontSize(itemFont.getSize());
                                } else {
                                    calcModel.getItemFont().setInheritSize(true);
                                }
                            }
                            if (calcModel.getItemFont().isInheritStyle()) {
                                calcModel.getItemFont().setFontItalic(itemFont.isItalic());
                            }
                            if (calcModel.getItemFont().isInheritWeight()) {
                                calcModel.getItemFont().setFontBold(itemFont.isBold());
                            }
                        }
                        data.setInstructModel(calcModel);
                    }
                    // Padding 2 is set on every text inside a placeholder, whether or not an
                    // emphasis model was found.
                    data.setPadding(2);
                    addItemData(data);
                    if (parentTag != 4078) {
                        previousTextData = data;
                    }



                    break;

                case 4078:
                    PlaceholderData ndata = new PlaceholderData(this, 1113, 17006, 0, true);
                    addItemData(ndata);
                    // Counts entries before the recursive call, so that afterwards a larger size
                    // shows the nested placeholder appended something.
                    int itemsSize = getInstructData().size();
                    // recursively call process on the placeholder data section
                    updatePlaceholderText(inode, modelNode);
                    if (previousTextData != null) {
                        // When the newly last entry is a TextData, it takes over the previous
                        // text's underline (types 13003, 13034 and 13002 only) and its bold weight.
                        if (itemsSize < getInstructData().size()
                                && getInstructData().get(getInstructData().size() - 1) instanceof TextData) {
                            // carry the previous text data's underline and weight over to the nested text
                            int emphasisType = ((TextModel) previousTextData.getInstructModel()).getUnderLineType();
                            if (emphasisType == 13003
                                    || emphasisType == 13034
                                    || emphasisType == 13002) {

                                ((TextModel) ((TextData) getInstructData().get(getInstructData().size() - 1)).getInstructModel()).setUnderLineModel(new UnderLineModel(emphasisType));

                            }
                            ItemFont currTextItemFont = ((TextModel) ((TextData) getInstructData().get(getInstructData().size() - 1)).getInstructModel()).getItemFont();
                            ItemFont prevTextItemFont = ((TextModel) previousTextData.getInstructModel()).getItemFont();
                            if (currTextItemFont != null) {
                                currTextItemFont.setFontBold(prevTextItemFont.isBold());
                            }
                        }
                    }
                    // add the closing entry for the placeholder
                    addItemData(ndata);
                    break;
            }
            moreData = inode.setToNext();
        }
        inode.popState();

    }

    /**
     * Kept across calls on this line, it is written only when the placeholder tag is not 4078. The
     * nested-placeholder branch reads it to copy underline and weight.
     */
    private TextData previousTextData;

    /**
     * This function is called when a timeplaceholder tag has been encountered
     * within the parser
     * 
     * @throws Exception
     */
    private void updateTimePlaceholder(ItemNode inode) throws Exception {
        // check for format
        TextData data = null;
        // Fails before reading any attributes when the display model has no time placeholder
        // model.
        if (getItemDataManager().getInfoModel().getItemDisplayModel().getTimePlaceHolderModel() == null) {
            throw new Exception("Tag not found: timeplaceholdermodel");
        }


        // update stack for item attribute
        inode.setItemAttrib();

        // Attribute 2438 picks the format by its value tag: 2439, 2440 and 2441 give 100, 101 and
        // 102. For example, 2440 gives 101; other values leave timeDisplayType unchanged.
        ItemAttribute attrib = inode.getFirstAttribute();
        while (attrib != null) {
            switch (attrib.getTagType()) {
                case 2438:
                    switch (attrib.getValueTagType()) {
                        case 2439:
                            data = new TextData(this, " XXX ");
                            timeDisplayType = 100;

                            break;
                        case 2440:
                            data = new TextData(this, " XXX ");
                            timeDisplayType = 101;
                            break;
                        case 2441:
                            data = new TextData(this, " XXX ");
                            timeDisplayType = 102;
                            break;
                    }
                    break;
            }
            attrib = inode.getNextAttribute();
        }
        ItemDisplayModel displayModel = getItemDataManager().getInfoModel().getItemDisplayModel();
        if (data != null) {
            data.setInstructModel(displayModel.getTimePlaceHolderModel());
        }
        // The placeholder entry carries the time placeholder model and the current
        // timeDisplayType, with the name and 5 as fixed arguments.
        addItemData(new PlaceholderData(this, 15009, "time_placeholder", 5, displayModel.getTimePlaceHolderModel(), timeDisplayType));



    }

    /**
     * Returns the type of data associated with a time placeholder task.
     */
    public int getTimeDisplayType() {
        return timeDisplayType;
    }
    // SPACE

    private int spaceUnit = 17001;
    private int spaceAmount;
    private boolean spaceFlag;

    @Override
    public void updateSpaceAttributes(ItemNode inode) {
        // spaceFlag, spaceAmount and spaceUnit are reset per call to their defaults.
        spaceFlag = false;
        spaceAmount = 0;
        spaceUnit = 17001;
        // update stack for item attribute
        inode.setItemAttrib();
        // Tag 2690 sets the amount from the attribute's integer value. Tag 2691 with value tag
        // 2692 switches the unit to 17006; otherwise it stays 17001. Tag 2694 sets the flag only
        // for value tag 4004.
        ItemAttribute tempNode = inode.getFirstAttribute();
        while (tempNode != null) {
            switch (tempNode.getTagType()) {
                case 2690:
                    spaceAmount = tempNode.getIntValue();
                    break;
                case 2691:
                    if (tempNode.getValueTagType() == 2692) {
                        spaceUnit = 17006;
                    }
                    break;
                case 2694:
                    spaceFlag = (tempNode.getValueTagType() == 4004);
                    break;
            }
            tempNode = inode.getNextAttribute();
        }
    }

    /**
     * This function is called when a numberofitemsplaceholder tag has been
     * encountered within the parser
     * 
     * @throws Exception
     */
    public void updateNumberofItemsPlaceholder(ItemNode inode, ItemNode modelNode) throws Exception {
        TextData data = new TextData(this, "XXX");
        // The XXX text entry is given the model but only the 15009 placeholder is added to the
        // line; it fails first if the numberofitems model is missing.
        if (getItemDataManager().getInfoModel().getItemDisplayModel().getNumberOfItemsPlaceholderModel() == null) {
            throw new Exception("Tag not found: numberofitemsplaceholdermodel");
        }
        ItemDisplayModel displayModel = getItemDataManager().getInfoModel().getItemDisplayModel();

        data.setInstructModel(displayModel.getNumberOfItemsPlaceholderModel());
        addItemData(new PlaceholderData(this, 15009, "number_of_items_placeholder", 3, displayModel.getNumberOfItemsPlaceholderModel()));

    }

    public void updateFocusStart(ItemNode inode, ItemNode modelNode) throws Exception {
        FocusState fData = null;
        inode.setItemAttrib();

        // A 2041 attribute creates and adds a focus start. Later 2146 attributes append item
        // references to that most recent start. This needs the 2041 attribute before any 2146 one;
        // otherwise fData is still null.
        ItemAttribute attrib = inode.getFirstAttribute();
        while (attrib != null) {
            switch (attrib.getTagType()) {

                case 2041:
                    fData = new FocusState(true, attrib.getStringValue());
                    addItemData(fData);
                    break;
                case 2146:                    
                    fData.addItemRefs(attrib.getStringValue());
                    break;
            }
            attrib = inode.getNextAttribute();
        }
    }

    public void updateFocusEnd(ItemNode inode, ItemNode modelNode) throws Exception {

        inode.setItemAttrib();

        // Each 2042 attribute adds one focus end carrying its string value.
        ItemAttribute attrib = inode.getFirstAttribute();
        while (attrib != null) {
            switch (attrib.getTagType()) {

                case 2042:
                    addItemData(new FocusState(false, attrib.getStringValue()));
                    break;
            }
            attrib = inode.getNextAttribute();
        }
    }

    /**
     * A footnote attaches to the entry before a trailing 1113 placeholder when that entry is task
     * 1008, or else to a trailing TextData. Otherwise it is added to the line.
     */
    public void updateFootnote(ItemNode inode, ItemNode modelNode) throws Exception {
        // The footnote is always built as a HyperlinkData with the footnote flag set, before
        // deciding where to attach it.
        HyperlinkData data = new HyperlinkData(this, inode, modelNode, true);

        Vector instData = getInstructData();
        // The size checks guard the index reads. For example, [T with task 1008, P with task 1113]
        // has size 2 and the footnote goes into T. [P with task 1113] alone has size 1 and falls
        // to the TextData test on P.
        if (instData.size() > 1 && ((XmlInstructionBase) instData.get(instData.size() - 1)).getInstructionTask() == 1113) {
            XmlInstructionBase base = (XmlInstructionBase) instData.get(instData.size() - 2);
            if (base.getInstructionTask() == 1008) {
                base.addItemData(data);
            } else {
                addItemData(data);
            }

        } else if (instData.size() > 0 && instData.get(instData.size() - 1) instanceof TextData) {
            XmlInstructionBase base = (XmlInstructionBase) instData.get(instData.size() - 1);
            base.addItemData(data);
        } else {
            addItemData(data);
        }
    }
    /**
     * -1 means no alignment has been stored.
     */
    private int horizontalAlignment = -1;

    /**
     * Both values are stored together; with override false the stored alignment is ignored by the
     * getter.
     */
    public void setLineHorizontalAlignmentType(int alignment, boolean override) {
        horizontalAlignment = alignment;
        overrideAlignment = override;
    }
    private boolean overrideAlignment;

    @Override
    public int getHorizontalAlignmentType() {
        // With override set, it returns the stored alignment, or 6001 when it is still -1. Without
        // override, it returns the box model's horizontal alignment when the model, box model and
        // alignment are all present, else 6001.
        if (overrideAlignment) {
            if (horizontalAlignment != -1) {
                return horizontalAlignment;
            }
        } else // check line model
        {
            if (getInstructModel() != null && ((BoxInstructModel) getInstructModel()).getBoxModel() != null
                    && ((BoxInstructModel) getInstructModel()).getBoxModel().getHorizontalAlignment() != null) {
                return ((BoxInstructModel) getInstructModel()).getBoxModel().getHorizontalAlignment().getAlignmentType();
            } else
            {
                return 6001;
            }
        }


        return 6001;
    }
    private int lineIndent;

    public int getLineIndent() {
        return lineIndent;
    }

    public void setLineIndent(int i) {
        lineIndent = i;
    }
    //////////////////////////
    // public helper methods
    //////////////////////////
    private boolean indentAfterLabel;

    public boolean isIndentAfterLabel() {
        return indentAfterLabel;
    }

    public void setIndentAfterLabel(boolean b) {
        indentAfterLabel = b;
    }
    private boolean omittedLine;

    public boolean isOmittedLine() {
        return omittedLine;
    }

    public void setOmittedLine(boolean b) {
        omittedLine = b;
    }
    //////////////////////////
    // variables and methods used for text style formatting
    //////////////////////////
    private int styleLevel;
    /**
     * Unlike styleLevel, underlineFlag, highlightBackground and fontFaceName, the inherit flags
     * are not reset per updateTextStyle call, so a value from an earlier style tag on this line
     * carries over.
     */
    private boolean inheritBold = true;
    private boolean underlineFlag;
    private boolean inheritItalic = true;
    private boolean highlightBackground;
    private String fontFaceName;
    private boolean inheritFaceName = true;

    /**
     * styleLevel adds 2 for italic and 1 for bold, so 3 means both. For example, italic then bold
     * gives 2, then 3, and both are applied below.
     */
    private void updateTextStyle(ItemNode inode, ItemNode modelNode, boolean isInlineCode) throws Exception {
        underlineFlag = false;
        highlightBackground = false;
        styleLevel = 0;
        fontFaceName = null;


        ItemAttribute attrib = inode.getFirstAttribute();
        while (attrib != null) {
            switch (attrib.getTagType()) {
                case 2746:
                    // Only the value underline, ignoring case, sets the flag; any other style
                    // string is ignored.
                    if (!attrib.getStringValue().equalsIgnoreCase("")) {
                        if (attrib.getStringValue().equalsIgnoreCase("underline")) {
                            underlineFlag = true;
                        }
                    }
                    break;
                case 2810:
                    switch (attrib.getValueTagType()) {
                        case 2813:
                            fontFaceName = "Arial";
                            inheritFaceName = false;
                            break;
                        case 2814:
                            fontFaceName = "Times New Roman";
                            inheritFaceName = false;
                            break;
                        case 2812:
                            fontFaceName = "Courier";
                            inheritFaceName = false;
                            break;
                    }
                    break;
                case 2747:
                    switch (attrib.getValueTagType()) {
                        case 3155:
                            styleLevel += 2; // italic
                            inheritItalic = false;
                            break;
                        case 3444:
                            styleLevel += 0; // normal
                            inheritItalic = false;
                            break;
                    }
                    // A level of 0 after this attribute (normal, or an unknown value, with no
                    // earlier italic or bold) switches italic back to inheriting.
                    if (styleLevel == 0) {
                        inheritItalic = true;
                    }
                    break;
                case 2748:
                    switch (attrib.getValueTagType()) {
                        case 3153:
                            styleLevel++; // bold
                            inheritBold = false;
                            break;
                        case 3444:
                            styleLevel += 0; // normal
                            inheritBold = false;
                            break;
                    }
                    // Same rule for weight. For example, a bold value of normal with no italic
                    // leaves level 0 and bold inherits again.
                    if (styleLevel == 0) {
                        inheritBold = true;
                    }
                    break;
                case 2811: // background
                    // color
                    if (attrib.getValueTagType() == 4004) {
                        // highlight background (light gray)
                        highlightBackground = true;
                    }
                    break;
            }
            attrib = inode.getNextAttribute();
        }

        inode.pushState();

        // The return value is ignored; the text entry is built from whatever node the cursor is on
        // after this call.
        inode.setToChild(); // next node should be text

        TextData data = new TextData(this, inode, modelNode);
        TextModel calcModel = new TextModel(modelNode);
        // A new font copies the text's name, style and size, and replaces the font of the model
        // built from modelNode.
        ItemFont itemFont = new ItemFont(data.getItemFont().getFontName(), data.getItemFont().getStyle(), data.getItemFont().getSize());
        calcModel.setItemFont(itemFont);

        // A face from the attribute is applied only when the text already has a font name; with no
        // name, the face is inherited.
        if (calcModel.getItemFont().getFontName() == null) {
            calcModel.getItemFont().setInheritFaceName(true);
        } else if (fontFaceName != null) {
            calcModel.getItemFont().setFontName(fontFaceName);
            calcModel.getItemFont().setInheritFaceName(false);
        }
        if (calcModel.getItemFont().getSize() == -1) {
            calcModel.getItemFont().setInheritSize(true);
        }

        // Italic is forced on only for levels 2 or 3, and bold below only for levels 1 or 3. For
        // example, italic alone (level 2) leaves bold at the copied value.
        if (inheritItalic) {
            // just use default
            calcModel.getItemFont().setFontItalic(itemFont.isItalic());
        } else if ((styleLevel == 2) || (styleLevel == 3)) {
            calcModel.getItemFont().setFontItalic(true);
        }

        if (inheritBold) {
            // just use default
            calcModel.getItemFont().setFontBold(itemFont.isBold());
        } else if ((styleLevel == 1) || (styleLevel == 3)) {
            calcModel.getItemFont().setFontBold(true);
        }

        if (underlineFlag) {
            // An underline style always maps to underline type 13002.
            calcModel.setUnderLineModel(new UnderLineModel(13002));

        }

        if (highlightBackground) {
            calcModel.setBackColor(Color.LIGHT_GRAY);
        }
        if (isInlineCode) {
            // This moves modelNode onto inlinecodemodel without a push; when called from
            // updateInlineCode, that method's popState restores it.
            if (modelNode.setCurrentTag("inlinecodemodel")) {
                ItemFont inlineFont = new TextModel(modelNode).getItemFont();
                calcModel.getItemFont().setFontName(inlineFont.getFontName());
                calcModel.getItemFont().setInheritFaceName(false);
            } else {
                throw new Exception(" Node Not Found inlinecodemodel");
            }
        }
        data.setInstructModel(calcModel);
        addItemData(data);
        inode.popState();
    }
    
    /**
     * This method is used to process the children of the business name,
     * person name and person title tags.
     */
    private void updatePersonNameText(ItemNode inode, ItemNode modelNode) throws Exception {
        // Text children are added directly, and a nested 2773 person name recurses under
        // personnamemodel. Other tags are skipped.
        inode.pushState();
        boolean moreData = inode.setToChild();
        while (moreData) {
            switch (inode.getTagType()) {
                case 4003:
                    // node contains text data
                    addItemData(new TextData(this, inode, modelNode));

                    break;
                case 2773:
                    modelNode.pushState();
                    modelNode.setCurrentTag("personnamemodel");
                    updatePersonNameText(inode, modelNode);
                    modelNode.popState();
                    break;
            }
            moreData = inode.setToNext();
        }
        inode.popState();
    }

    private void addBlankSpaceData(XmlInstructionBase parent, ItemNode inode) throws Exception {

        boolean flag = false;
        // Only the first child is examined. Having no child at all adds a space entry styled with
        // the parent's font, foreground and background colours.
        Node childNode = inode.getCurrentNode().getFirstChild();
        if (childNode == null) {
            TextData data = new TextData(this, " ");
            TextModel model = new TextModel();
            model.setItemFont(parent.getItemFont());
            model.setForeColor(parent.getForeColor());
            model.setBackColor(parent.getBackColor());
            data.setInstructModel(model);
            parent.addItemData(data);
        } else if (childNode.getNodeType() == Node.TEXT_NODE) {
            // a text child made only of spaces is treated as a blank line
            int cnt = 0;
            // Only 0x20 counts, so a text holding a tab or newline is not treated as blank. For
            // example, three spaces give cnt 3 equal to length 3, and a space entry is added.
            String str = childNode.getTextContent();
            for (int i = 0; i < str.length(); i++) {
                if (str.charAt(i) == 0x20) {
                    cnt++;
                }
            }
            if (str.length() == cnt) {
                flag = true;
            }
        }
        if (flag) {
            TextData data = new TextData(this, " ");
            TextModel model = new TextModel();
            model.setItemFont(parent.getItemFont());
            model.setForeColor(parent.getForeColor());
            model.setBackColor(parent.getBackColor());
            data.setInstructModel(model);
            parent.addItemData(data);
        }
    }
}
