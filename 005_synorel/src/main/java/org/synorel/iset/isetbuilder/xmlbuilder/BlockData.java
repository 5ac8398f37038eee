package org.synorel.iset.isetbuilder.xmlbuilder;

import java.awt.Color;

import org.synorel.iset.instructionset.voice.VoiceInstructionBase;
import org.synorel.iset.isetbuilder.xmlbuilder.voice.SayAsElement;
import org.synorel.iset.isetbuilder.xmlbuilder.voice.XmlVoiceInstructionBase;

/**
 * Block data - container for a group of inline data.
 */
public class BlockData extends XmlInstructionBoxBase {
    /**
     * Base font used for child objects
     */
    private ItemFont baseFont;

    // Element attributes
    /**
     * Unit of width of the space
     */
    private int spaceUnit;
    /**
     * Placeholder space width
     */
    private int spaceWidth;
    /**
     * Space flag attribute
     */
    private boolean spaceFlag;

    /**
     * Last text data
     */
    private TextData lastTextData;

    // only used for updateTextStyle function
    /**
     * Is underlined or not
     */
    private boolean underlined;
    /**
     * Style bits
     */
    private int styleBits;
    /**
     * Is inheriting from paret block bold or not
     */
    private boolean inheritBold;
    /**
     * Is inheriting from paret block italic or not
     */
    private boolean inheritItalic;
    /**
     * Is inheriting from paret block face name or not
     */
    private boolean inheritFace;
    /**
     * Is highlighed or not
     */
    private boolean highlighted;
    /**
     * Face name if specified
     */
    private String faceName;
    /**
     * private Text Data
     */
    private TextData textData;

    /**
     * Creates a Block data object and sets its properties such as baseFont, spaceUnite, bolean indicators (e.g. inherit,
     * highlight, etc.).
     *
     * @param parent Parent insstruction for this block
     * @param node Item node with data for this block
     * @param model Model item node with instruction model info
     * @param font Base font instance
     *
     * @exception Exception during run time
     */
    public BlockData(XmlInstructionBase parent, ItemNode node, ItemNode model, ItemFont font) throws Exception {
        // Defaults before parsing: the space unit starts at 17001 and bold, italic and face are
        // inherited until a style element turns them off.
        this.spaceUnit = 17001;
        this.inheritBold = true;
        this.inheritItalic = true;
        this.inheritFace = true;
        setInstructionTask(1052);
        setParent(parent);
        this.baseFont = font;
        // Child items are built here, so parent and base font must already be set; every text
        // child copies baseFont.
        this.updateData(node, model);
    }

    /**
     * Updates block data
     *
     * @param node Item node with data for this block
     * @param instructionModel Item model node with instruction model data
     *
     * @throws Exception during run time
     */
    public void updateData(ItemNode node, ItemNode instructionModel) throws Exception {
        // The node cursor is saved and restored around the child walk, so the caller sees the node
        // where it left it.
        node.pushState();
        boolean hasItem;
        for (hasItem = node.setToChild(); hasItem; hasItem = node.setToNext()) {
            switch (node.getTagType()) {
                case 2689: {
                    this.updateSpaceAttributes(node);
                    // Each space element gets its own placeholder, built from the values
                    // updateSpaceAttributes has just reset or parsed.
                    final PlaceholderData phdata = new PlaceholderData(this, 1113, this.spaceUnit, this.spaceWidth, this.spaceFlag);
                    this.addItemData(phdata);
                    continue;
                }
                case 2698: {
                    // This instance only reads the voice attributes and is never added; a fresh
                    // instruction with a task chosen by gender is added instead, and any other
                    // gender adds nothing.
                    final XmlVoiceInstructionBase voiceInst = new XmlVoiceInstructionBase(this, 1115);
                    voiceInst.updateVoiceAttributes(node);
                    if (voiceInst.getVoiceGender() == VoiceInstructionBase.VoiceGenderEnum.TestingVoice) {
                        this.addItemData(new XmlVoiceInstructionBase(this, 1125));
                        continue;
                    }
                    if (voiceInst.getVoiceGender() == VoiceInstructionBase.VoiceGenderEnum.DirectionsVoice) {
                        this.addItemData(new XmlVoiceInstructionBase(this, 1126));
                        continue;
                    }
                    if (voiceInst.getVoiceGender() == VoiceInstructionBase.VoiceGenderEnum.AnswersChoiceVoice) {
                        this.addItemData(new XmlVoiceInstructionBase(this, 1127));
                        continue;
                    }
                    continue;
                }
                case 2704: {
                    this.addItemData(new SayAsElement(1116, this, node));
                    continue;
                }
                case 2706: {
                    final XmlVoiceInstructionBase voiceInst = new XmlVoiceInstructionBase(this, 1117);
                    voiceInst.updateVoiceEmphasisData(node);
                    this.addItemData(voiceInst);
                    continue;
                }
                case 2712: {
                    final XmlVoiceInstructionBase voiceInst = new XmlVoiceInstructionBase(this, 1118);
                    voiceInst.updateBreakTimeAttributes(node);
                    this.addItemData(voiceInst);
                    continue;
                }
                case 2745: {
                    // Style elements do not nest: updateTextStyle builds one text item from the
                    // element's first child only.
                    this.updateTextStyle(node, instructionModel);
                    continue;
                }
                case 2806: {
                    this.addItemData(new FormattedLineBreakData(this, node, null));
                    continue;
                }
                case 4019: {
                    this.updateScriptData(1037, node, instructionModel);
                    continue;
                }
                case 4020: {
                    this.updateScriptData(1038, node, instructionModel);
                    continue;
                }
                case 2276:
                case 2277:
                case 2278:
                case 2279:
                case 2280:
                case 2671: {
                    this.updateEmphasisData(node, instructionModel);
                    continue;
                }
                case 4003: {
                    // BlockData contains only instruction data, no models.
                    // "model" is used as parent model which is given to
                    // textData to restrict the use of default properties given
                    // in the text model
                    textData = new TextData(this, node, instructionModel);
                    ((TextModel) textData.getInstructModel()).setItemFont(new ItemFont(this.baseFont));
                    // textData is kept as well as added, so getTextData returns the last plain
                    // text child of the block.
                    this.addItemData(textData);
                    continue;
                }
                case 2196: {
                    this.updateInlineImage(node, instructionModel);
                    continue;
                }
                case 2199: {
                    updateInlineCode(this, node, instructionModel);
                    continue;
                }
                case 4046: {
                    // leading placeholder, then emphasis text with non breakable characters
                    addItemData(new PlaceholderData(this, 1113, 17006, 0, true));
                    // Same emphasis walk as the emphasis tags above, but every '.' in the text is
                    // made non-breakable.
                    updateEmphasisData(node, instructionModel, true);
                    continue;
                }
                case 2198: {
                    this.updateInlineVariable(node, instructionModel);
                    continue;
                }
                case 4078: {
                    // One placeholder instance is added both before and after the emphasised
                    // content, so the content is bracketed by two entries that share an object.
                    final PlaceholderData hphdata = new PlaceholderData(this, 1113, 17006, 0, true);
                    this.addItemData(hphdata);
                    this.updateEmphasisData(node, instructionModel);
                    this.addItemData(hphdata);
                    continue;
                }
                case 4080: {
                    final RubyTextData rubyData = new RubyTextData(this, node, instructionModel);
                    this.addItemData(rubyData);
                    continue;
                }
            }
        }
        // Every case continues, so unknown tags are skipped and the loop always reaches this
        // restore.
        node.popState();
    }

    /**
     * Updates inline code data
     *
     * @param parent Parent of code data
     * @param node Item node with inline code data
     * @param model Model item node with instruction model info
     *
     * @throws Exception during run time
     */
    private void updateInlineCode(final BlockData parent, final ItemNode node, final ItemNode model) throws Exception {
        // FIXME: all these calls to inlinecodemodel are a bit ugly, can we
        // clean up?
        model.pushState();
        // Both cursors are saved because the model cursor is moved to "inlinecodemodel" below.
        node.pushState();
        // Space separators are kept while inside inline code and switched back on after the loop;
        // an exception thrown inside the loop skips that reset and both pops.
        node.ignoreSpaceSeperator(false);
        boolean hasItem = node.setToChild();
        while (hasItem) {
            switch (node.getTagType()) {
                case 2196: {
                    this.updateInlineImage(node, model);
                    break;
                }
                case 4003: {
                    // inlinecode should not use default model outside
                    // inlinecodemodel
                    if (model.setCurrentTag("inlinecodemodel")) {
                        final TextModel codeTextModel = new TextModel(model);
                        final TextData codeTextData = new TextData(this, node, model);
                        // The model built from inlinecodemodel replaces the one TextData made from
                        // the same node.
                        codeTextData.setInstructModel(codeTextModel);
                        this.addItemData(codeTextData);
                        break;
                    }
                    throw new Exception(" Node Not Found inlinecodemodel");
                }
                case 2745: {
                    this.updateTextStyle(node, model);
                    break;
                }
            }
            hasItem = node.setToNext();
        }
        node.ignoreSpaceSeperator(true);
        node.popState();
        model.popState();
    }

    /**
     * updates Emphasis Data without keeping characters together
     *
     * @param node Item node with data
     * @param instructionModel Instruction model item node with model data
     *
     * @throws Exception during run time
     */
    private void updateEmphasisData(final ItemNode node, final ItemNode instructionModel) throws Exception {
        // Plain emphasis: characters are allowed to break as usual.
        this.updateEmphasisData(node, instructionModel, false);
    }

    /**
     * updates emphasis data.
     *
     * @param node Item node with data
     * @param instructionModel Instruction model node with model data
     * @param charactersShouldBeKeptTogetherOnly True if characters should be kept together otherwise false
     *
     * @throws Exception during run time
     */
    private void updateEmphasisData(final ItemNode node, final ItemNode instructionModel, final boolean charactersShouldBeKeptTogetherOnly)
            throws Exception {

        // item node may not have children
        final int emphasisTagType = node.getTagType();
        node.pushState();
        boolean hasItem = node.setToChild();
        while (hasItem) {
            switch (node.getTagType()) {
                case 4003: {
                    final TextData text = new TextData(this, node, instructionModel);
                    if (getItemDataManager().getEmphasisModel(emphasisTagType) != null) {
                        // copy emphasis model
                        final TextModel emphasisTextModel = new TextModel(getItemDataManager()
                                .getEmphasisModel(emphasisTagType).getTextModel());
                        final ItemFont baseFont = this.baseFont;

                        // item base font on text model, fill out attrbute
                        // values
                        if (emphasisTextModel.getItemFont() != null) {

                            // if item has inherited fontname, use parent
                            // fontname
                            if (emphasisTextModel.getItemFont().isInheritFaceName()) {
                                // does block has a assigned fontname? assign to
                                // item font
                                if (baseFont.getFontName() != null) {
                                    emphasisTextModel.getItemFont().setFontName(baseFont.getFontName());
                                } else {
                                    // no fontname on parent, inherit further
                                    emphasisTextModel.getItemFont().setInheritFaceName(true);
                                }
                            }

                            // A size of -1 on the base font means no size is set, so the item
                            // keeps inheriting.
                            if (emphasisTextModel.getItemFont().isInheritSize()) {
                                // use parent font size
                                if (baseFont.getSize() != -1) {
                                    // parent released accurate font size, assign
                                    // to emphasis item
                                    emphasisTextModel.getItemFont().setFontSize(baseFont.getSize());
                                } else {
                                    // no fontsize on parent, emphasis item
                                    // continue to inherit fontsize
                                    emphasisTextModel.getItemFont().setInheritSize(true);
                                }
                            }

                            // Weight and style are always taken from the base font when inherited;
                            // unlike face and size there is no unset value.
                            if (emphasisTextModel.getItemFont().isInheritWeight()) {
                                emphasisTextModel.getItemFont().setFontBold(baseFont.isBold());
                            }

                            if (emphasisTextModel.getItemFont().isInheritStyle()) {
                                emphasisTextModel.getItemFont().setFontItalic(baseFont.isItalic());
                            }
                            // The emphasis model is attached only if it has a font; otherwise the
                            // text keeps the model TextData built from instructionModel.
                            text.setInstructModel(emphasisTextModel);
                        }
                    }
                    this.addItemData(text);
                    // Text inside tag 4078 is not stored as lastTextData, so a later space or 4078
                    // element copies its underline from the nearest text outside it.
                    if (emphasisTagType != 4078) {
                        // do not capture last text data, use nearest previous
                        // text data instead (last text data was used for
                        // underscore)
                        this.lastTextData = text;
                    }

                    // setting for non breakable characters to be kept together
                    if (charactersShouldBeKeptTogetherOnly) {
                        text.makeCharacterNonBreakable('.');

                    }
                    break;
                }
                case 2712: {
                    final XmlVoiceInstructionBase voiceInst = new XmlVoiceInstructionBase(this, 1118);
                    voiceInst.updateBreakTimeAttributes(node);
                    this.addItemData(voiceInst);
                    break;
                }
                case 2704: {
                    final SayAsElement say = new SayAsElement(1116, this, node);
                    // for item has set emphasis, copy emphasis data to
                    // sayAsItem
                    if (getItemDataManager().getEmphasisModel(emphasisTagType) != null) {
                        // emphasis model use explicitly set value only, so no
                        // data filling needed.
                        final TextModel emphasisTextModel = new TextModel(getItemDataManager().getEmphasisModel(
                                emphasisTagType).getTextModel());
                        say.getSayAsText().setInstructModel(emphasisTextModel);
                    }
                    this.addItemData(say);
                    break;
                }
                case 2689: {
                    this.updateSpaceAttributes(node);
                    final PlaceholderData placeholderData = new PlaceholderData(this, 1113, this.spaceUnit, this.spaceWidth, this.spaceFlag);
                    if (this.lastTextData != null) {
                        final TextModel lastTextDataModel = (TextModel) this.lastTextData.getInstructModel();
                        final int underLineType = lastTextDataModel.getUnderLineType();
                        // A space after underlined text gets the same underline type, only for
                        // 13003, 13034 and 13002, so the line stays unbroken across the gap.
                        if (underLineType == 13003 || underLineType == 13034 || underLineType == 13002) {
                            placeholderData.setUnderline(underLineType);
                        }
                    }
                    this.addItemData(placeholderData);
                    break;
                }
                case 2706: {
                    final XmlVoiceInstructionBase voiceInst = new XmlVoiceInstructionBase(this, 1117);
                    voiceInst.updateVoiceEmphasisData(node);
                    // this is trying to dig into voice instruction inner
                    // instruction, break into its goal which is getting the
                    // text data.
                    for (int i = 0; i < voiceInst.getInstructData().size(); i++) {
                        // Only inner items with task 1008 get the emphasis model; other voice
                        // children keep their own.
                        if (voiceInst.getInstructData().get(i).getInstructionTask() == 1008) {
                            if (getItemDataManager().getEmphasisModel(emphasisTagType) != null) {
                                // emphasis model use explicitly set value only,
                                // so no data filling needed.
                                final TextModel emphasisTextModel = new TextModel(getItemDataManager().getEmphasisModel(
                                        emphasisTagType).getTextModel());
                                voiceInst.getInstructData().elementAt(i).setInstructModel(emphasisTextModel);
                            }
                        }
                    }
                    this.addItemData(voiceInst);
                    break;
                }
                case 4078: {
                    // what this tries to handle is textdata underline under a <break/> tag.
                    final PlaceholderData placeholderData = new PlaceholderData(this, 1113, 17006, 0, true);
                    this.addItemData(placeholderData);
                    // The item count before the nested walk shows whether the walk added anything,
                    // so the last item is only styled when it is new.
                    final int dataSize = this.getInstructData().size();

                    // when the item contained within underscore is a break
                    // instance and item used an inherit emphasis, here is to
                    // underscore it.
                    updateEmphasisData(node, instructionModel);
                    if (this.lastTextData != null && dataSize < this.getInstructData().size()
                            && this.getInstructData().get(this.getInstructData().size() - 1) instanceof TextData) {
                        final TextModel lastTextDataModel = (TextModel) this.lastTextData.getInstructModel();
                        final int underLineType = lastTextDataModel.getUnderLineType();
                        if (underLineType == 13003 || underLineType == 13034 || underLineType == 13002) {
                            ((TextModel) ((TextData) this.getInstructData().get(this.getInstructData().size() - 1)).getInstructModel())
                                    .setUnderLineModel(new UnderLineModel(underLineType));
                        }
                        // item font copy
                        final ItemFont itemFont = ((TextModel) ((TextData) this.getInstructData().get(this.getInstructData().size() - 1))
                                .getInstructModel()).getItemFont();
                        final ItemFont lastTextFont = ((TextModel) this.lastTextData.getInstructModel()).getItemFont();
                        if (itemFont != null) {
                            // The new text copies bold from lastTextData so it matches the text it
                            // continues.
                            itemFont.setFontBold(lastTextFont.isBold());
                        }
                    }
                    // The same placeholder object is added again to close the bracket around the
                    // nested content.
                    this.addItemData(placeholderData);
                    break;
                }
            }
            hasItem = node.setToNext();
        }
        node.popState();
    }

    /**
     * Update the attribute of the TAGTYPE_SPACE
     *
     * @param node node contains data.
     */
    @Override
    public void updateSpaceAttributes(final ItemNode node) {
        ItemAttribute toCheck = null;
        // The flag, unit and width are reset for each space element.
        this.spaceFlag = false;
        this.spaceUnit = 17001;
        this.spaceWidth = 0;
        node.setItemAttrib();
        toCheck = node.getFirstAttribute();
        while (toCheck != null) {
            switch (toCheck.getTagType()) {
                case 2691: {
                    if (toCheck.getValueTagType() == 2692) {
                        this.spaceUnit = 17006;
                        break;
                    }
                    break;
                }
                case 2690: {
                    this.spaceWidth = toCheck.getIntValue();
                    break;
                }
                case 2694: {
                    // The flag is true only when the value tag is 4004; any other value clears it.
                    this.spaceFlag = (toCheck.getValueTagType() == 4004);
                    break;
                }
            }
            toCheck = node.getNextAttribute();
        }
    }

    /**
     * update the text style attributes
     * <p>
     * <pre>Future Work.
     * style tag utilization. forces override, not in concert yet. replaces not additive.
     * we do not have a way to specify you should be the paramteters for the attributess.
     * so for exampple text will take the parameters its queued up with the exception of boold and italic which we actively flag.
     * if you were to bold at the same time and we don't have that part, should only be bold, won't be able to specify both.
     * no logic to say this element has bold and italic and set 3. </pre>
     *
     * @param node node contains information
     * @param instructModelData   model the overall instruction data model
     */
    private void updateTextStyle(final ItemNode node, final ItemNode instructModelData) throws Exception {
        // Style state is reset on each call; the inherit flags are not reset, so a face or flag
        // set by one style element carries into later ones in the same block.
        this.underlined = false;
        this.highlighted = false;
        ItemAttribute toCheck = null;
        this.styleBits = 0;
        this.faceName = null;
        toCheck = node.getFirstAttribute();
        while (toCheck != null) {
            switch (toCheck.getTagType()) {
                case 2747: {
                    switch (toCheck.getValueTagType()) {
                        case 3155: {
                            // styleBits uses 1 for bold and 2 for italic, so 3 means both; 3444
                            // adds 0, so it only stops inheritance.
                            this.styleBits += 2;
                            this.inheritItalic = false;
                            break;
                        }
                        case 3444: {
                            this.styleBits += 0;
                            this.inheritItalic = false;
                            break;
                        }
                    }
                    // styleBits is 0 here whenever no bold was seen earlier and italic was not
                    // turned on, so inheritance is put back on, including right after a 3444
                    // value.
                    if (this.styleBits == 0) {
                        this.inheritItalic = true;
                        break;
                    }
                    break;
                }
                case 2748: {
                    switch (toCheck.getValueTagType()) {
                        case 3153: {
                            ++this.styleBits;
                            this.inheritBold = false;
                             // FIXME: bold and italic both set, assume 3?
                            break;
                        }
                        case 3444: {
                            this.styleBits += 0;
                            this.inheritBold = false;
                            break;
                        }
                    }
                    if (this.styleBits == 0) {
                        this.inheritBold = true;
                        break;
                    }
                    break;
                }
                case 2746: {
                    // Only the value "underline" (any case) sets the flag; empty strings and other
                    // values are ignored.
                    if (!toCheck.getStringValue().equalsIgnoreCase("")) {
                        if (toCheck.getStringValue().equalsIgnoreCase("underline")) {
                            this.underlined = true;
                            break;
                        }
                        break;
                    } else {
                        break;
                    }
                }
                case 2811: {
                    if (toCheck.getValueTagType() == 4004) {
                        this.highlighted = true;
                        break;
                    }
                    break;
                }
                case 2810: {
                    switch (toCheck.getValueTagType()) {
                        case 2814: {
                            this.faceName = "Times New Roman";
                            this.inheritFace = false;
                            break;
                        }
                        case 2813: {
                            this.faceName = "Arial";
                            this.inheritFace = false;
                            break;
                        }
                        case 2812: {
                            this.faceName = "Courier";
                            this.inheritFace = false;
                            break;
                        }
                    }
                    break;
                }
            }
            toCheck = node.getNextAttribute();
        }
        node.pushState();
        // The text item is built from the first child only, and the return value is ignored: a
        // style element with no children builds from the element node itself.
        node.setToChild();
        final TextData textData = new TextData(this, node, instructModelData);
        final TextModel textModel = new TextModel(instructModelData);
        final ItemFont textDataFont = textData.getItemFont();
        // The font is a new copy, so changing fontToUse does not change the font on textData.
        final ItemFont fontToUse = new ItemFont(textDataFont.getFontName(), textDataFont.getStyle(), textDataFont.getSize());
        textModel.setItemFont(fontToUse);
        // The chosen face is applied only when the text font already has a name; a font without a
        // name inherits, and faceName is ignored.
        if (textModel.getItemFont().getFontName() == null) {
            textModel.getItemFont().setInheritFaceName(true);
        } else if (this.faceName != null) {
            textModel.getItemFont().setFontName(this.faceName);
            textModel.getItemFont().setInheritFaceName(false);
        }
        if (textModel.getItemFont().getSize() == -1) {
            textModel.getItemFont().setInheritSize(true);
        }
        // Italic uses styleBits 2 or 3 and bold uses 1 or 3; in the inherit case the font just
        // keeps its own value.
        if (this.inheritItalic) {
            textModel.getItemFont().setFontItalic(fontToUse.isItalic());
        } else if (this.styleBits == 2 || this.styleBits == 3) {
            textModel.getItemFont().setFontItalic(true);
        }
        if (this.inheritBold) {
            textModel.getItemFont().setFontBold(fontToUse.isBold());
        } else if (this.styleBits == 1 || this.styleBits == 3) {
            textModel.getItemFont().setFontBold(true);
        }
        if (this.underlined) {
            // Underline is always type 13002 and highlight is always light gray; no other values
            // are read.
            textModel.setUnderLineModel(new UnderLineModel(13002));
        }
        if (this.highlighted) {
            textModel.setBackColor(Color.LIGHT_GRAY);
        }
        textData.setInstructModel(textModel);
        this.addItemData(textData);
        node.popState();
    }

    /**
     * Gets text data.
     *
     * @return returns text data instance
     */
    public TextData getTextData() {
        return textData;
    }

    /**
     * Sets text data.
     *
     * @param textData textdata associted with a block instance
     */
    public void setTextData(final TextData textData) {
        this.textData = textData;
    }
}
