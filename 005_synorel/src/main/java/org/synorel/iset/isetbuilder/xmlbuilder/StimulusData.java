/*
 * Turns the stimulus subtree of an item document into a tree of instruction data by walking a
 * content cursor and a format cursor side by side. Each child tag of the content picks a format
 * model and a data object, such as a paragraph, list, passage, media, voice markup or table. That
 * object is appended to this stimulus or to a nested prose, passage or block container. The
 * constructors lead into init, which requires an itemstimulusmodel format tag, builds the
 * StimulusModel and then runs updateData. Every descent into a child subtree is bracketed with
 * pushState and popState, except that updateStimulusBlocks leaves one pushed state for updateData
 * to pop. Several fields carry state from one child to the next: the space attributes, the
 * styled-text flags, lastTextData, the phrase vectors and pendingPassageData, which holds a 190003
 * passage until a 190004 passage claims it.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

import java.awt.Color;
import java.io.IOException;
import java.util.HashMap;
import java.util.Vector;

import org.synorel.iset.instructionset.voice.VoiceInstructionBase;
import org.synorel.iset.isetbuilder.xmlbuilder.voice.SayAsElement;
import org.synorel.iset.isetbuilder.xmlbuilder.voice.XmlVoiceExplanatoryTextData;
import org.synorel.iset.isetbuilder.xmlbuilder.voice.XmlVoiceInstructionBase;

/**
 * Builds the instruction data of a stimulus.
 */
public class StimulusData extends XmlInstructionBoxBase {

    /**
     * Carried over from the source object by the copy constructor; the other constructors leave
     * them false.
     */
    private boolean flagOne;
    private boolean flagTwo;
    /**
     * Cursor pair stored by setToLeaderStimulus and handed back to init by reparse(parent);
     * reparse() throws when either of them is still null.
     */
    private ItemNode leaderStimulusNode;
    private ItemNode leaderFmtNode;
    /**
     * Set from outside through setIssetLeader and setIsetMember; the parsing methods of this class
     * do not change them.
     */
    private boolean isSetLeader;
    private boolean isSetMember;
    /**
     * Created lazily from the StimulusModel's line number model the first time a numbered
     * paragraph is parsed, so at most one instance exists per stimulus; it stays null when the
     * model has no line number model.
     */
    private LineNumberData lineNumberData;
    /**
     * Position within the current labeled list: reset to 0 by a 2133 label tag and incremented
     * after each 2419 paragraph, so only the first paragraph after that tag takes the custom
     * label.
     */
    private int labelIndex;
    /**
     * Phrase collections filled by updatePhraseValues: text and 15013 placeholders for 2681
     * clusters, and text with 15011 or 15012 placeholders for 2682 and 2683 clusters. They
     * accumulate across lead-ins and are replaced only through the setters.
     */
    private Vector<TextData> singlePhraseText = new Vector<TextData>();
    private Vector<TextData> doublePhraseText = new Vector<TextData>();
    private Vector<TextData> rangePhraseText = new Vector<TextData>();
    /**
     * Cluster state set in updateComposeClusterPhrases when a 2681, 2682 or 2683 child is seen;
     * phraseCount counts 2685 children so the first gets 15011 and the later ones 15012.
     */
    private int phraseCount;
    private int phraseType;
    /**
     * Scratch values written by updateSpaceAttributes just before each space placeholder is built;
     * spaceType starts at 17001 and becomes 17006 when the 2691 attribute has the value 2692.
     */
    private int spaceAttribute;
    private int spaceType = 17001;
    private boolean spaceFlag;
    /**
     * A passage of language type 190003 parked here until a 190004 passage takes it through
     * setTraditonalPassageData; a later 190003 passage overwrites it before it is claimed.
     */
    private PassageData pendingPassageData;
    /**
     * Most recent emphasis text run outside a 4078 wrapper, used so that following spaces and
     * wrapped text can copy its underline and its weight.
     */
    private TextData lastTextData;
    /**
     * Style IDs for labeled lists and prose. Both start at 1 and are overwritten when a 2249 style
     * attribute is read. listStyle is reset on every checkListStyles call, but proseStyle is not,
     * so a prose block without the attribute reuses the style of the previous block.
     */
    private int listStyle = 1;
    private int proseStyle = 1;
    /** The style name map. */
    private HashMap<String, Integer> styleNameMap;
    /** The mandatory blocks vector. */
    private Vector mandatoryBlocks;
    /**
     * Per-call scratch for updateStyledText; underlineFlag, highlightFlag, styleBits and
     * fontNameOverride are reset at the start of each call.
     */
    private boolean underlineFlag;
    /**
     * Bit sum for a styled run: italic adds 2 and bold adds 1, so 3 means both.
     */
    private int styleBits;
    /**
     * Unlike the other styled-text scratch fields, these are not reset at the start of
     * updateStyledText. They change only when a 2747 or 2748 attribute is present, so a later run
     * without those attributes keeps the last setting.
     */
    private boolean inheritBold = true;
    private boolean inheritItalic = true;
    /**
     * Blocks collected for the current 2749 complex stimulus; cleared before each parse and then
     * copied one by one into this stimulus's data.
     */
    private Vector<StimulusBlockData> stimulusBlocks = new Vector<StimulusBlockData>();
    /**
     * Set true once any 2749 complex stimulus is parsed; complexStimulusStyle keeps the style ID
     * from its 2249 attribute and is 0 until one is read.
     */
    private boolean complexStimulus;
    private int complexStimulusStyle;
    /**
     * Starts at 190005 and is replaced by applyStimulusAttributes when the stimulus node carries a
     * 4083 attribute with one of the recognised values.
     */
    private int languageType = 190005;
    /**
     * Linked stimulus objects, set and read only through the accessors near the end of the class.
     */
    private StimulusData simplifiedStimulusData;
    private StimulusData traditionalStimulusData;
    /**
     * Response settings passed unchanged to each RespData built for a 2335 child; null when one of
     * the shorter constructors was used.
     */
    private ResponseModel voiceSettings;
    private ChoiceListModel itemSettings;
    private ZoneModel respModel;
    private ZoneLabelModel respTools;
    /**
     * Cleared when a styled run names a font family through a 2810 attribute.
     */
    private boolean inheritFontFamily = true;
    private boolean highlightFlag;
    /**
     * Font family chosen by a 2810 attribute in updateStyledText; it is applied only when the
     * copied font already has a name.
     */
    private String fontNameOverride;
    private Vector vsipPartInfo;
    /**
     * Set true when an introduction is parsed at any level: directly under the stimulus, inside a
     * stimulus block, or inside prose.
     */
    private boolean hasIntroduction;

    /**
     * Creates the stimulus data.
     *
     * @param sd
     *            the stimulus data
     * @throws Exception
     *             the exception
     */
    public StimulusData(StimulusData sd) throws Exception {
        // Beyond what the superclass copies, only the two flags are taken from sd; the remaining
        // fields of this class start at their declared defaults.
        super(sd);
        flagOne = sd.flagOne;
        flagTwo = sd.flagTwo;
    }

    /**
     * Creates an empty stimulus data; subclasses do the initialization.
     */
    protected StimulusData() {
    }

    /**
     * Create StimulusData
     *
     * @param parent
     *            XmlInstructionBase
     * @param stimulusNodeRef
     *            ItemNode reference to the stimulus node subtree
     * @param fmtNode
     *            ItemNode for format file item model
     * @throws IOException
     *             the i/o exception
     * @throws Exception
     *             the exception
     */
    public StimulusData(XmlInstructionBase parent, ItemNode stimulusNodeRef,
            ItemNode fmtNode) throws IOException, Exception {
        // All parsing happens in init, so constructing the object reads the whole stimulus subtree
        // at once.
        init(parent, stimulusNodeRef, fmtNode);
    }

    /**
     * Create StimulusData
     *
     * @param parent
     *            XmlInstructionBase
     * @param stimulusNodeRef
     *            ItemNode reference to the stimulus node subtree
     * @param fmtNode
     *            ItemNode for format file item model
     * @param voiceSettings
     *            ResponseModel
     * @param itemSettings
     *            ChoiceListModel
     * @param respModel
     *            the resp model
     * @param respTools
     *            the resp tools
     * @param vsipPartInfo
     *            Vector
     * @throws IOException
     *             the i/o exception
     * @throws Exception
     *             the exception
     */
    public StimulusData(XmlInstructionBase parent, ItemNode stimulusNodeRef,
            ItemNode fmtNode, ResponseModel voiceSettings, ChoiceListModel itemSettings,
            ZoneModel respModel, ZoneLabelModel respTools, Vector vsipPartInfo)
            throws IOException, Exception {
        // These fields must be assigned before init, because updateData hands them to RespData for
        // 2335 children during construction.
        this.itemSettings = itemSettings;
        this.voiceSettings = voiceSettings;
        this.respModel = respModel;
        this.respTools = respTools;
        this.vsipPartInfo = vsipPartInfo;
        init(parent, stimulusNodeRef, fmtNode);
    }

    /**
     * Initialize the StimulusData object
     *
     * All of the shared initialization code found in all StimulusData constructors
     * has been factored into this init() method.
     *
     * @param parent
     *            XmlInstructionBase
     * @param stimulusNodeRef
     *            ItemNode reference to the stimulus node subtree
     * @param fmtNode
     *            ItemNode for format file item model
     * @throws Exception
     *             the exception
     */
    public void init(XmlInstructionBase parent, ItemNode stimulusNodeRef,
            ItemNode fmtNode) throws Exception {
        setParent(parent);
        // Moves the content cursor to the stimulus_reference tag that updateData then walks.
        stimulusNodeRef.setCurrentTag("stimulus_reference");
        // The format cursor is pushed here and popped at the end of init, so the caller's format
        // position survives the itemstimulusmodel lookup and everything updateData does with the
        // cursor.
        fmtNode.pushState();
        if (!fmtNode.setCurrentTag("itemstimulusmodel")) {
            throw new Exception("Required tag <itemstimulusmodel> not found in fmt file.");
        }
        // The StimulusModel is built from the format node positioned at itemstimulusmodel;
        // hasLineNumbers, hasParagraphNumbers and the standalone statement lookups all cast
        // getInstructModel to this type.
        setInstructModel(new StimulusModel(fmtNode, getItemDataManager(),
                getDefaultParagraphModel()));
        // Set the pane number
        if (getInstructModel() != null) {
            // The pane number is read before updateData because each MultiMediaData child receives
            // it at construction.
            setPaneNumber(((StimulusModel) getInstructModel()).getPaneNumber());
        }
        setInstructionTask(1006);
        // updateData runs last, once the model, pane number and task are in place.
        updateData(stimulusNodeRef, fmtNode);
        fmtNode.popState();
    }

    /**
     * Updates the stimulus data from the children of the stimulus node.
     *
     * @param stimulusNodeRef
     *            the stimulus node ref
     * @param fmtNode
     *            the fmt node
     * @throws Exception
     *             the exception
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     */
    public void updateData(ItemNode stimulusNodeRef, ItemNode fmtNode)
    throws Exception, IOException {
        // The push is matched by the pop after the loop, so the caller gets the cursor back on the
        // stimulus node.
        stimulusNodeRef.pushState();
        // Attributes are read before descending, because setToChild moves the cursor off the
        // stimulus node.
        applyStimulusAttributes(stimulusNodeRef);

        // Children are visited in document order; tags not listed fall to the default case and are
        // skipped.
        boolean found = stimulusNodeRef.setToChild();
        while (found) {
            switch (stimulusNodeRef.getTagType()) {
            // Tags 2104 and 2105 both build a ListData from the itemstimulusmodel format and
            // differ only in the boolean flag passed in.
            case 2104:
                fmtNode.pushState();
                String tagInfoString;
                tagInfoString = "itemstimulusmodel";
                fmtNode.setCurrentTag(tagInfoString);
                addItemData(new ListData(this, stimulusNodeRef, fmtNode, true, tagInfoString));
                fmtNode.popState();
                break;
            case 2105:
                fmtNode.pushState();
                tagInfoString = "itemstimulusmodel";
                fmtNode.setCurrentTag(tagInfoString);
                addItemData(new ListData(this, stimulusNodeRef, fmtNode, false, tagInfoString));
                fmtNode.popState();
                break;
            case 2123:
                // The flag is set here because updateIntroduction does not set it itself; the
                // stimulus-block and prose paths set it on their own.
                hasIntroduction = true;
                updateIntroduction(stimulusNodeRef, fmtNode);
                break;
            case 2139:
            case 2168:
                addText(stimulusNodeRef, fmtNode);
                break;
            // Passages go through the language pairing in updatePassageData and may be held back
            // instead of being added.
            case 2143:
                updatePassageData(stimulusNodeRef, fmtNode);
                break;
            case 2144:
            case 2149:
            case 2169:
            case 2291: {
                // No push here, so the format cursor stays on itemstimulusmodel for the children
                // that follow.
                fmtNode.setCurrentTag("itemstimulusmodel");
                // Add Paragraph Data;
                ParagraphData pData = new ParagraphData(this,
                        stimulusNodeRef, fmtNode);
                // The numbering flags come from the StimulusModel, and the shared LineNumberData
                // is created at most once, on the first such paragraph.
                pData.setHasLineNumbers(hasLineNumbers());
                pData.setHasParaNumbers(hasParagraphNumbers());
                if (lineNumberData == null
                        && ((StimulusModel) getInstructModel())
                        .getLineNumberModel() != null) {
                    lineNumberData = new LineNumberData(this,
                            ((StimulusModel) getInstructModel())
                            .getLineNumberModel());
                }
                addItemData(pData);
                break;
            }
            case 2159:
                addItemData(new StandAloneImage(this, stimulusNodeRef, fmtNode));
                break;
            case 2175:
                // MultiMediaData receives the pane number read in init; both multimedia flags are
                // then set on this stimulus, not on the child.
                addItemData(new MultiMediaData(this, stimulusNodeRef, fmtNode, getPaneNumber()));
                setUntimedMultimedia(true);
                setIsMultiMedia(true);
                break;
            // Inline text at this level is parsed with the inlinecodemodel format; see
            // updateInlineText.
            case 2199:
                updateInlineText(this, stimulusNodeRef, fmtNode);
                break;
            case 2202:
                addItemData(new MathMLData(this, stimulusNodeRef, null, true));
                break;
            case 2231:
            case 2852:
                addItemData(new InteractivenodeData(this, stimulusNodeRef, fmtNode));
                break;
            case 2276:
            case 2277:
            case 2278:
            case 2279:
            case 2280:
            case 2671:
                updateEmphasisData(stimulusNodeRef, fmtNode);
                break;
            case 2335:
                fmtNode.pushState();
                // Both cursors are pushed so RespData can move them freely. The response settings
                // from the long constructor are passed through and are null when another
                // constructor was used.
                stimulusNodeRef.pushState();
                addItemData(new RespData(this, stimulusNodeRef, fmtNode,
                        voiceSettings, itemSettings, true, respModel, respTools));
                stimulusNodeRef.popState();
                fmtNode.popState();
                break;
            // The lead-in paragraph is added only when it has content, and formatLeadInParagraph
            // does the adding. The phrase clusters are then read by updateLeadIn in either case.
            case 2336: {
                fmtNode.pushState();
                fmtNode.setCurrentTag("leadinmodel");
                ParagraphData pData = new ParagraphData(this, stimulusNodeRef, fmtNode);
                // Paragraph join will remove the empty line
                if (pData.getInstructData() != null
                        && pData.getInstructData().size() > 0) {
                    formatLeadInParagraph(pData, fmtNode);
                }
                fmtNode.popState();
                updateLeadIn(stimulusNodeRef, fmtNode);
                break;
            }
            // Sound scripts set both multimedia flags, just as the 2175 media case does.
            case 2403:
                addSoundScript(this, stimulusNodeRef, fmtNode, false);
                setUntimedMultimedia(true);
                setIsMultiMedia(true);
                break;
            case 2461:
                updateLabeledListData(stimulusNodeRef, fmtNode);
                break;
            case 2689: {
                // updateSpaceAttributes refreshes spaceType, spaceAttribute and spaceFlag from
                // this node's attributes before they are used to build the placeholder.
                updateSpaceAttributes(stimulusNodeRef);
                PlaceholderData phData = new PlaceholderData(this,
                        1113, spaceType, spaceAttribute,
                        spaceFlag);
                if (phData.getBackColor() != null) {
                    phData.setBackColor(phData.getBackColor());
                }
                addItemData(phData);
                break;
            }
            case 2695: {
                // styleId stays -1 unless a 2249 attribute is found. Each such attribute adds its
                // own paragraph with the style-specific model, or with the default paragraph model
                // when the StimulusModel has none for that ID. Example: the style "2b" reads as 6
                // and selects getStdAloneStatementParaModel(6).
                int styleId = -1;
                stimulusNodeRef.setItemAttrib();
                for (ItemAttribute stdAloneAttrib = stimulusNodeRef
                        .getFirstAttribute(); stdAloneAttrib != null; stdAloneAttrib = stimulusNodeRef
                        .getNextAttribute()) {
                    switch (stdAloneAttrib.getTagType()) {
                    case 2249: {
                        styleId = readStyleValue(stdAloneAttrib);
                        ParagraphData stdAloneData = new ParagraphData(this,
                                stimulusNodeRef, fmtNode);
                        if (((StimulusModel) getInstructModel())
                                .getStdAloneStatementParaModel(styleId) == null) {
                            stdAloneData.setInstructModel(getDefaultParagraphModel());
                        } else {
                            stdAloneData.setInstructModel(((StimulusModel) getInstructModel())
                                    .getStdAloneStatementParaModel(styleId));
                        }
                        addItemData(stdAloneData);
                        break;
                    }
                    default:
                        break;
                    }
                }
                // Without a style attribute, a single paragraph is added using the unstyled
                // standalone model, falling back to the default paragraph model.
                if (styleId < 0) {
                    ParagraphData stdAloneData = new ParagraphData(this,
                            stimulusNodeRef, fmtNode);
                    if (((StimulusModel) getInstructModel())
                            .getStdAloneStatementParaModel() == null) {
                        stdAloneData.setInstructModel(getDefaultParagraphModel());
                    } else {
                        stdAloneData.setInstructModel(((StimulusModel) getInstructModel())
                                .getStdAloneStatementParaModel());
                    }
                    addItemData(stdAloneData);
                }
                break;
            }
            case 2698: {
                // voiceBase is used only to read the gender attribute. A fresh instance with task
                // 1125, 1126 or 1127 is what gets added, and any other gender adds nothing.
                XmlVoiceInstructionBase voiceBase = new XmlVoiceInstructionBase(this, 1115);
                voiceBase.updateVoiceAttributes(stimulusNodeRef);
                if (voiceBase.getVoiceGender() == VoiceInstructionBase.VoiceGenderEnum.TestingVoice) {
                    addItemData(new XmlVoiceInstructionBase(this, 1125));
                } else if (voiceBase.getVoiceGender() == VoiceInstructionBase.VoiceGenderEnum.DirectionsVoice) {
                    addItemData(new XmlVoiceInstructionBase(this, 1126));
                } else if (voiceBase.getVoiceGender() == VoiceInstructionBase.VoiceGenderEnum.AnswersChoiceVoice) {
                    addItemData(new XmlVoiceInstructionBase(this, 1127));
                }
                break;
            }
            case 2714:
                addItemData(new XmlVoiceExplanatoryTextData(this, 1119, stimulusNodeRef));
                break;
            case 2749:
                // Cleared so that blocks from an earlier 2749 child are not added twice.
                stimulusBlocks.clear();
                // Lead-ins and standalone statements under the complex stimulus are added to this
                // stimulus directly. The 2750 blocks are collected in stimulusBlocks and copied in
                // below.
                updateStimulusBlocks(stimulusNodeRef, fmtNode);
                if (stimulusBlocks.size() != 0) {
                    for (int index = 0; index < stimulusBlocks.size(); index++) {
                        addItemData(stimulusBlocks.get(index));
                    }
                }
                // restores the state pushed by updateStimulusBlocks
                stimulusNodeRef.popState();
                break;
            // Both cursors are pushed and popped around OutlineData, and the format cursor is
            // moved to outlinemodel first.
            case 2789:
                stimulusNodeRef.pushState();
                stimulusNodeRef.setItemAttrib();
                fmtNode.pushState();
                fmtNode.setCurrentTag("outlinemodel");
                addItemData(new OutlineData(this, stimulusNodeRef, fmtNode, true));
                fmtNode.popState();
                stimulusNodeRef.popState();
                break;
            case 2803:
                addItemData(new VideoMediaSWFData(this, stimulusNodeRef,
                        fmtNode).getVideographicData());
                break;
            // The bibliography list is built from bibliographymodel under itemstimulusmodel. Its
            // punctuation and bullet types are forced to 10004 after the model is read, and a
            // missing bibliographymodel tag throws.
            case 2804: {
                fmtNode.pushState();
                fmtNode.setCurrentTag("itemstimulusmodel");
                if (!fmtNode.setCurrentTag("bibliographymodel")) {
                    throw new Exception("Missing tag: bibliographymodel");
                }
                ListModel ordList = new ListModel(fmtNode, false, getItemDataManager());
                ordList.setPunctuationType(10004);
                ordList.setBulletType(10004);
                addItemData(new ListData(this, stimulusNodeRef, fmtNode,
                        ordList));
                fmtNode.popState();
                break;
            }
            case 2806:
                addItemData(new FormattedLineBreakData(this, stimulusNodeRef, null));
                break;
            // No push here either, so the format cursor is left on itemstimulusmodel.
            case 2815:
                fmtNode.setCurrentTag("itemstimulusmodel");
                addItemData(new DictionaryData(this, stimulusNodeRef, fmtNode));
                break;
            case 2851:
                stimulusNodeRef.pushState();
                addItemData(new GraphData(this, stimulusNodeRef, fmtNode));
                stimulusNodeRef.popState();
                break;
            case 2899:
                fmtNode.pushState();
                fmtNode.setCurrentTag("standalonequotemodel");
                addItemData(new StandaloneQuoteData(this, stimulusNodeRef, fmtNode));
                fmtNode.popState();
                break;
            // Text directly under the stimulus uses the itemstemmodel format, and the format
            // cursor is left there for later children.
            case 4003:
                fmtNode.setCurrentTag("itemstemmodel");
                addItemData(new TextData(this, stimulusNodeRef, fmtNode));
                break;
            // Tags 4019 and 4020 differ only in the script task, 1037 or 1038, given to the
            // resulting text; see updateScriptData for how it attaches to the text before it.
            case 4019:
                updateScriptData(1037, stimulusNodeRef, fmtNode);
                break;
            case 4020:
                updateScriptData(1038, stimulusNodeRef, fmtNode);
                break;
            // A 17006 placeholder is added before the emphasis content, and the true flag makes
            // each emphasis text run non-breakable at '.'.
            case 4046:
                addItemData(new PlaceholderData(this, 1113, 17006, 0, true));
                updateEmphasisData(stimulusNodeRef, fmtNode, true);
                break;
            // The same placeholder instance is added before and after the emphasis content,
            // bracketing it in the data list.
            case 4078: {
                PlaceholderData phData = new PlaceholderData(this, 1113, 17006, 0, true);
                addItemData(phData);
                updateEmphasisData(stimulusNodeRef, fmtNode);
                addItemData(phData);
                break;
            }
            case 5001:
                fmtNode.pushState();
                fmtNode.setCurrentTag("itemstimulusmodel");
                addItemData(new TableWrapper(this, stimulusNodeRef, fmtNode));
                fmtNode.popState();
                break;
            default:
                break;
            }
            // setToNext returns false after the last sibling, which ends the loop.
            found = stimulusNodeRef.setToNext();
        }
        stimulusNodeRef.popState();

    }

    /**
     * Apply the bookmark and language attributes of the stimulus.
     *
     * @param stimulusRef
     *            the stimulus node reference
     */
    private void applyStimulusAttributes(ItemNode stimulusRef) {
        // Reads the attributes of the stimulus node itself; the cursor is not moved.
        for (ItemAttribute stimulusAttrib = stimulusRef.getFirstAttribute(); stimulusAttrib != null; stimulusAttrib = stimulusRef
                .getNextAttribute()) {
            int tagType = stimulusAttrib.getTagType();
            switch (tagType) {
            // Tag 2724 stores the attribute text as the bookmark string.
            case 2724:
                setBookMarkString(stimulusAttrib.getStringValue());
                break;
            case 4083:
                // Maps the 4083 value to a language type: 4084 to 190001, 4085 to 190003, 4086 to
                // 190004, 4088 to 190002 and 4090 to 190005. Other values keep the current
                // language type.
                switch (stimulusAttrib.getValueTagType()) {
                case 4084:
                    setLanguageType(190001);
                    break;
                case 4085:
                    setLanguageType(190003);
                    break;
                case 4086:
                    setLanguageType(190004);
                    break;
                case 4088:
                    setLanguageType(190002);
                    break;
                case 4090:
                    setLanguageType(190005);
                    break;
                default:
                    break;
                }
                break;
            default:
                break;
            }
        }
    }

    /**
     * Update stimulus block.
     *
     * @param stimulusBlock
     *            the stimulus block data
     * @param stimulusBlockRef
     *            the stimulus block node reference
     * @param stimulusBlockFmt
     *            the stimulus block format
     * @throws Exception
     *             the exception
     */
    private void updateStimulusBlock(StimulusBlockData stimulusBlock,
            ItemNode stimulusBlockRef, ItemNode stimulusBlockFmt)
            throws Exception {
        // Uses the same push and pop bracketing as updateData, but each child goes into
        // stimulusBlock rather than into this stimulus.
        stimulusBlockRef.pushState();
        boolean childFound = stimulusBlockRef.setToChild();
        while (childFound) {
            switch (stimulusBlockRef.getTagType()) {
            case 2123: {
                // The language attribute is reduced to a code for ItemFont: zh for 4084, 4085 and
                // 4086, ja for 4088, en for 4090, and null otherwise.
                stimulusBlockRef.setItemAttrib();
                String xmlLangAdjustment = null;
                for (ItemAttribute introAttrib = stimulusBlockRef
                        .getFirstAttribute(); introAttrib != null; introAttrib = stimulusBlockRef
                        .getNextAttribute()) {
                    int tagType = introAttrib.getTagType();
                    switch (tagType) {
                    case 4083:
                        switch (introAttrib.getValueTagType()) {
                        case 4084:
                        case 4085:
                        case 4086:
                            xmlLangAdjustment = "zh";
                            break;
                        case 4088:
                            xmlLangAdjustment = "ja";
                            break;
                        case 4090:
                            xmlLangAdjustment = "en";
                            break;
                        default:
                            break;
                        }
                        break;
                    default:
                        break;
                    }
                }
                stimulusBlockFmt.pushState();
                stimulusBlockFmt.setCurrentTag("introductionmodel");
                ParagraphData introData = new ParagraphData(this, stimulusBlockRef,
                        stimulusBlockFmt);
                OuterSpaceModel spaceModel = new OuterSpaceModel();
                spaceModel.setVerticalLineSpacing(true);
                spaceModel.setBottomSpacing(1.0F);

                // The box model is updated from introductionmodel only when the second lookup
                // succeeds.
                BoxModel bm = ((ParagraphModel) introData.getInstructModel())
                        .getBoxModel();
                if (stimulusBlockFmt.setCurrentTag("introductionmodel")) {
                    bm.updateBaseBoxModel(stimulusBlockFmt);
                }
                // Alignment 6001, vertical line spacing with a bottom spacing of 1.0, and indent 0
                // are applied after the format, replacing whatever it gave.
                bm.setAlignmentModel(setDefaultAlignments());
                bm.setOuterSpaceModel(spaceModel);
                ((ParagraphModel) introData.getInstructModel())
                .setIndent(0);
                // The language code goes into the existing font, or a new ItemFont is created for
                // it; with no 4083 attribute the language is set to null.
                ItemFont ifont = bm.getItemFont();
                if (ifont != null) {
                    ifont.setLanguage(xmlLangAdjustment);
                } else {
                    bm.setItemFont(new ItemFont(xmlLangAdjustment));
                }
                stimulusBlockFmt.popState();
                stimulusBlock.addItemData(introData);
                // The flag is set on this stimulus even though the paragraph belongs to the block.
                hasIntroduction = true;
                break;
            }
            // Passage pairing matches updatePassageData: a 190003 passage is held in
            // pendingPassageData, a 190004 passage takes the held one and is added to the block,
            // and any other language is added at once.
            case 2143: {
                PassageData passageData = updatePassage(stimulusBlockRef,
                        stimulusBlockFmt);
                if (passageData.getLanguageType() == 190004) {
                    passageData
                            .setTraditonalPassageData(pendingPassageData);
                    stimulusBlock.addItemData(passageData);
                } else if (passageData.getLanguageType() == 190003) {
                    // Set this passage aside until the traditional one is parsed
                    pendingPassageData = passageData;
                } else {
                    stimulusBlock.addItemData(passageData);
                }
                break;
            }
            case 2159:
                stimulusBlock.addItemData(new StandAloneImage(this,
                        stimulusBlockRef, stimulusBlockFmt));
                break;
            // Unlike the top-level 2175 case, only the multimedia flag is set here, not the
            // untimed flag.
            case 2175:
                stimulusBlock.addItemData(new MultiMediaData(this,
                        stimulusBlockRef, stimulusBlockFmt, getPaneNumber()));
                setIsMultiMedia(true);
                break;
            // Same standalone statement handling as in updateData, except that the paragraphs go
            // to the block.
            case 2695: {
                int styleId = -1;
                stimulusBlockRef.setItemAttrib();
                for (ItemAttribute stdAloneAttrib = stimulusBlockRef
                        .getFirstAttribute(); stdAloneAttrib != null; stdAloneAttrib = stimulusBlockRef
                        .getNextAttribute()) {
                    switch (stdAloneAttrib.getTagType()) {
                    case 2249: {
                        styleId = readStyleValue(stdAloneAttrib);
                        ParagraphData stdAloneData = new ParagraphData(this,
                                stimulusBlockRef, stimulusBlockFmt);
                        if (((StimulusModel) getInstructModel())
                                .getStdAloneStatementParaModel(styleId) == null) {
                            stdAloneData.setInstructModel(getDefaultParagraphModel());
                        } else {
                            stdAloneData.setInstructModel(((StimulusModel) getInstructModel())
                                    .getStdAloneStatementParaModel(styleId));
                        }
                        stimulusBlock.addItemData(stdAloneData);
                        break;
                    }
                    default:
                        break;
                    }
                }
                if (styleId < 0) {
                    ParagraphData stdAloneData = new ParagraphData(this,
                            stimulusBlockRef, stimulusBlockFmt);
                    if (((StimulusModel) getInstructModel())
                            .getStdAloneStatementParaModel() == null) {
                        stdAloneData.setInstructModel(getDefaultParagraphModel());
                    } else {
                        stdAloneData.setInstructModel(((StimulusModel) getInstructModel())
                                .getStdAloneStatementParaModel());
                    }
                    stimulusBlock.addItemData(stdAloneData);
                }
                break;
            }
            // Titles take the item display model's title model in place of the one built from the
            // block format, and then get vertical line spacing and a bottom spacing of 1.0.
            case 4021: {
                TitleData title = new TitleData(this, stimulusBlockRef,
                        stimulusBlockFmt);
                title.setInstructModel(getItemDataManager()
                        .getInfoModel().getItemDisplayModel()
                        .getTitleModel());
                ((BlockModel) title.getInstructModel()).setIsVerticalLineSpcing(true);
                ((BlockModel) title.getInstructModel()).setBottomSpacing(1.0F);
                stimulusBlock.addItemData(title);
                break;
            }
            // Tables are parsed from itemstimulusmodel, and the format cursor is restored
            // afterwards.
            case 5001:
                stimulusBlockFmt.pushState();
                stimulusBlockFmt.setCurrentTag("itemstimulusmodel");
                stimulusBlock.addItemData(new TableWrapper(this,
                        stimulusBlockRef, stimulusBlockFmt));
                stimulusBlockFmt.popState();
                break;
            default:
                break;
            }
            childFound = stimulusBlockRef.setToNext();
        }
        stimulusBlockRef.popState();
    }

    /**
     * Update stimulus blocks. Leaves the pushed state of the stimulus node for
     * the caller to pop.
     *
     * @param stimulusNode
     *            the stimulus node reference
     * @param stimulusBlockFmt
     *            the stimulus format
     * @throws Exception
     */
    private void updateStimulusBlocks(ItemNode stimulusNode,
            ItemNode stimulusBlockFmt) throws Exception, IOException {
        // The complex stimulus style comes from a 2249 attribute on the 2749 node; readStyleValue
        // turns a name such as "3b" into 7.
        stimulusNode.setItemAttrib();
        for (ItemAttribute introAttrib = stimulusNode.getFirstAttribute(); introAttrib != null; introAttrib = stimulusNode
                .getNextAttribute()) {
            int tagType = introAttrib.getTagType();
            switch (tagType) {
            case 2249:
                complexStimulusStyle = readStyleValue(introAttrib);
                break;
            default:
                break;
            }
        }
        // Pushed here, but popped by the caller in updateData after the blocks are added.
        stimulusNode.pushState();
        // Set for the whole object before any block is parsed.
        this.complexStimulus = true;
        boolean childFound = stimulusNode.setToChild();
        while (childFound) {
            switch (stimulusNode.getTagType()) {
            // Lead-ins inside the complex stimulus are handled exactly as at top level and go to
            // this stimulus, not to a block.
            case 2336: {
                stimulusBlockFmt.pushState();
                stimulusBlockFmt.setCurrentTag("leadinmodel");
                ParagraphData pData = new ParagraphData(this,
                        stimulusNode, stimulusBlockFmt);
                // Paragraph join will remove the empty line
                if (pData.getInstructData() != null
                        && pData.getInstructData().size() > 0) {
                    formatLeadInParagraph(pData, stimulusBlockFmt);
                }
                stimulusBlockFmt.popState();
                updateLeadIn(stimulusNode, stimulusBlockFmt);
                break;
            }
            // Standalone statements here also go to this stimulus through addItemData, with the
            // same style fallback as in updateData.
            case 2695: {
                int styleId = -1;
                stimulusNode.setItemAttrib();
                for (ItemAttribute stdAloneAttrib = stimulusNode
                        .getFirstAttribute(); stdAloneAttrib != null; stdAloneAttrib = stimulusNode
                        .getNextAttribute()) {
                    int tagType = stdAloneAttrib.getTagType();
                    switch (tagType) {
                    case 2249: {
                        styleId = readStyleValue(stdAloneAttrib);
                        // create Statement Data;
                        ParagraphData stdAloneData = new ParagraphData(this,
                                stimulusNode, stimulusBlockFmt);
                        if (((StimulusModel) getInstructModel())
                                .getStdAloneStatementParaModel(styleId) == null) {
                            stdAloneData
                            .setInstructModel(getDefaultParagraphModel());
                        } else {
                            stdAloneData
                            .setInstructModel(((StimulusModel) getInstructModel())
                                    .getStdAloneStatementParaModel(styleId));
                        }
                        addItemData(stdAloneData);
                        break;
                    }
                    default:
                        break;
                    }
                }
                if (styleId < 0) {
                    ParagraphData stdAloneData = new ParagraphData(this,
                            stimulusNode, stimulusBlockFmt);
                    if (((StimulusModel) getInstructModel())
                            .getStdAloneStatementParaModel() == null) {
                        stdAloneData.setInstructModel(getDefaultParagraphModel());
                    } else {
                        stdAloneData.setInstructModel(((StimulusModel) getInstructModel())
                                .getStdAloneStatementParaModel());
                    }
                    addItemData(stdAloneData);
                }
                break;
            }
            // Each 2750 block gets its own StimulusModel built from the format cursor's current
            // position. It is then filled by updateStimulusBlock and queued for updateData to add.
            case 2750: {
                StimulusBlockData stimulusBlockData = new StimulusBlockData();
                stimulusBlockData
                .setInstructModel(new StimulusModel(stimulusBlockFmt,
                        getItemDataManager(), getDefaultParagraphModel()));
                updateStimulusBlock(stimulusBlockData, stimulusNode,
                        stimulusBlockFmt);
                stimulusBlocks.add(stimulusBlockData);
                break;
            }
            default:
                break;
            }
            childFound = stimulusNode.setToNext();
        }
    }

    /**
     * Update Labeled List Data.
     *
     * @param stimulusNodeRef
     *            the stimulus node ref
     * @param stimulusFmt
     *            the stimulus fmt
     * @throws Exception
     * @throws IOException
     */
    private void updateLabeledListData(ItemNode stimulusNodeRef, ItemNode stimulusFmt) throws Exception, IOException {
        // The format cursor must reach labeledlistmodel or the method throws; the push is matched
        // by the pop at the end.
        stimulusFmt.pushState();
        if (!stimulusFmt.setCurrentTag("labeledlistmodel")) {
            throw new Exception("Tag not found: labeledlistmodel");
        }
        // checkListStyles may move the format cursor to the labeledlistmodel whose style matches
        // the list's 2249 attribute, so the ListModel and default LabelData below are built from
        // that styled model.
        checkListStyles(stimulusNodeRef, stimulusFmt);
        ListData listData = new ListData(this, new ListModel(stimulusFmt, getItemDataManager()));
        LabelData cdfLabel = null, labelData;
        LabeledParagraph labeledParagraph;
        // One default LabelData is shared by every labeled paragraph that does not take the custom
        // label.
        labelData = new LabelData(this, stimulusFmt);
        stimulusNodeRef.pushState();
        boolean childFound = stimulusNodeRef.setToChild();
        while (childFound) {
            switch (stimulusNodeRef.getTagType()) {
            // A list header becomes a separate paragraph added to this stimulus ahead of the list,
            // using listheadermodel or, failing that, itemdefaultparagraphmodel.
            case 2072: {
                //create a paragraph data
                stimulusFmt.pushState();
                if (!stimulusFmt.setCurrentTag("listheadermodel")) {
                    stimulusFmt.setCurrentTag("itemdefaultparagraphmodel");
                }
                addItemData(new ParagraphData(this, stimulusNodeRef,
                        stimulusFmt));
                stimulusFmt.popState();
            }
            break;
            // A custom label from the content replaces the default for the next labeled paragraph
            // only.
            case 2133: {
                labelIndex = 0; //Zero is the index for the first label
                cdfLabel = new LabelData(this, stimulusNodeRef, stimulusFmt);
            }
            break;
            case 2419: {
                labeledParagraph = new LabeledParagraph(this,
                        stimulusNodeRef, stimulusFmt);
                // Example: the children 2133, 2419, 2419 give the first paragraph cdfLabel, at
                // labelIndex 0, and the second the shared labelData, at labelIndex 1.
                if (cdfLabel != null && labelIndex == 0) {
                    labeledParagraph.setLabelData(cdfLabel);
                } else {
                    labeledParagraph.setLabelData(labelData);
                }
                listData.addItemData(labeledParagraph);
                labelIndex++;
            }
            break;
            default:
                break;
            }
            childFound = stimulusNodeRef.setToNext();
        }
        // The list is added after all children are read, so header paragraphs added in the loop
        // come before it in this stimulus.
        addItemData(listData);
        stimulusNodeRef.popState();
        stimulusFmt.popState();
    }

    /**
     * Updates the introduction block paragraph data.
     *
     */
    public void updateIntroduction(ItemNode stimulusNodeRef,
            ItemNode stimulusFmt) throws Exception {
        // Reads the 4083 attribute of the introduction node and maps it to an ItemFont language
        // code in the same way as for stimulus blocks.
        stimulusNodeRef.setItemAttrib();
        String xmlLangAdjustment = null;
        for (ItemAttribute introAttrib = stimulusNodeRef
                .getFirstAttribute(); introAttrib != null; introAttrib = stimulusNodeRef
                .getNextAttribute()) {
            int tagType = introAttrib.getTagType();
            switch (tagType) {
            case 4083:
                switch (introAttrib.getValueTagType()) {
                case 4084:
                case 4085:
                case 4086:
                    xmlLangAdjustment = "zh";
                    break;
                case 4088:
                    xmlLangAdjustment = "ja";
                    break;
                case 4090:
                    xmlLangAdjustment = "en";
                    break;
                default:
                    break;
                }
                break;
            default:
                break;
            }
        }
        // The introductionmodel tag is selected twice: once so that ParagraphData is built from
        // it, and again, relative to the cursor's new position, to decide whether
        // updateBaseBoxModel runs.
        stimulusFmt.pushState();
        stimulusFmt.setCurrentTag("introductionmodel");
        ParagraphData introData = new ParagraphData(this, stimulusNodeRef, stimulusFmt);
        OuterSpaceModel spaceModel = new OuterSpaceModel();
        spaceModel.setVerticalLineSpacing(true);
        spaceModel.setBottomSpacing(1.0F);
        BoxModel bm = ((ParagraphModel) introData.getInstructModel())
                .getBoxModel();
        if (stimulusFmt.setCurrentTag("introductionmodel")) {
            bm.updateBaseBoxModel(stimulusFmt);
        }
        // After the format is applied, alignment 6001, vertical line spacing with a bottom spacing
        // of 1.0, and indent 0 are forced.
        bm.setAlignmentModel(setDefaultAlignments());
        bm.setOuterSpaceModel(spaceModel);
        ((ParagraphModel) introData.getInstructModel()).setIndent(0);
        ItemFont ifont = bm.getItemFont();
        if (ifont != null) {
            ifont.setLanguage(xmlLangAdjustment);
        } else {
            bm.setItemFont(new ItemFont(xmlLangAdjustment));
        }
        stimulusFmt.popState();
        // Added to this stimulus; the hasIntroduction flag is set by the caller in updateData.
        addItemData(introData);
    }

    /**
     * Update lead in data.
     *
     * @param stimulusNodeRef
     *            the stimulus node ref
     * @param stimulusFmt
     *            the stimulus fmt
     * @throws Exception
     */
    public void updateLeadIn(ItemNode stimulusNodeRef, ItemNode stimulusFmt)
    throws Exception {
        // Only 2680 children are handled, and each one is a phrase cluster read into the phrase
        // vectors.
        stimulusNodeRef.pushState();
        boolean found = stimulusNodeRef.setToChild();
        while (found) {
            switch (stimulusNodeRef.getTagType()) {
            case 2680:
                updateComposeClusterPhrases(stimulusNodeRef,
                        stimulusFmt);
                break;
            default:
                break;
            }
            found = stimulusNodeRef.setToNext();
        }
        stimulusNodeRef.popState();
    }

    /**
     * Update passage data.
     *
     * @param phraseNodeRef
     *            the phrase node reference
     * @param phraseFmt
     *            the phrase format
     * @throws Exception
     */
    public void updatePassageData(ItemNode phraseNodeRef, ItemNode phraseFmt)
            throws Exception {
        // Example: passages in the order 190003 then 190004 yield one added item, the 190004
        // passage carrying the 190003 one, while a 190005 passage is added directly. If a 190004
        // passage comes first, it takes whatever pendingPassageData holds, null at the start.
        PassageData passageData = updatePassage(phraseNodeRef, phraseFmt);
        if (passageData.getLanguageType() == 190004) {
            passageData.setTraditonalPassageData(pendingPassageData);
            addItemData(passageData);
        } else if (passageData.getLanguageType() == 190003) {
            // Set this passage aside until the traditional one is parsed
            pendingPassageData = passageData;
        } else {
            addItemData(passageData);
        }
    }

    /**
     * Adds the text to the insert text response of the enclosing item info data.
     *
     * @throws Exception
     */
    public void addTextToResponseObject(Vector vtextdata) throws Exception {
        // Walks up the parent chain to the first ancestor with task 1002, which is cast to
        // ItemInfoData. The walk stops there whether or not its response is an InsertTextResponse.
        XmlInstructionBase parentData = getParent();
        while (parentData != null) {
            if (parentData.getInstructionTask() != 1002) {
                parentData = parentData.getParent();
                continue;
            }
            ItemInfoData itId = (ItemInfoData) parentData;
            // Only an InsertTextResponse receives the text; other response types are left as they
            // are.
            if (itId.getResponseObject() instanceof InsertTextResponse) {
                ((InsertTextResponse) itId.getResponseObject())
                .setInsertTextData(vtextdata);
            }
            break;
        }
    }

    /**
     * Sets the to leader stimulus.
     *
     * @param stimulusRef
     *            the stimulus ref
     * @param fmtRef
     *            the fmt ref
     */
    public void setToLeaderStimulus(ItemNode stimulusRef, ItemNode fmtRef) {
        // The references are stored as they are, so the cursor positions seen by reparse are those
        // of these objects at reparse time.
        this.leaderStimulusNode = stimulusRef;
        this.leaderFmtNode = fmtRef;
    }

    /**
     * Reparse.
     *
     * @param parent
     *            the parent XmlInstructionBase
     * @throws Exception
     *             the exception
     */
    public void reparse(XmlInstructionBase parent) throws Exception {
        // init rebuilds the data from the stored cursors, and reparse() then checks that both were
        // set.
        init(parent, this.leaderStimulusNode, this.leaderFmtNode);
        reparse();
    }

    /**
     * Reparse.
     *
     * @throws Exception
     *             the exception
     */
    public void reparse() throws Exception {
        // Throws when setToLeaderStimulus was never called or was given null.
        if (leaderStimulusNode == null || leaderFmtNode == null) {
            throw new Exception(
            "Reparsing of set leader failed: CTL/FMT tree is not set/null value");
        }
    }

    /**
     * Update prose content.
     *
     * @param inNode
     *            the in node
     * @param fmtNode
     *            the fmt node
     * @param proseData
     *            the prose data
     * @param passageData
     *            the passage data
     * @param paragraphStyle
     *            the paragraph style
     * @throws Exception
     */
    private void updateProseContent(ItemNode inNode, ItemNode fmtNode,
            ProseData proseData, PassageData passageData, int paragraphStyle)
            throws Exception {
        // Parses the children of a prose node into proseData; nested 2142 prose recurses with a
        // new ProseData.
        inNode.pushState();
        boolean childFound = inNode.setToChild();
        while (childFound) {
            switch (inNode.getTagType()) {
            // Lists here are parented to proseData rather than to this stimulus.
            case 2104:
                fmtNode.pushState();
                String tagInfoString;
                tagInfoString = "itemstimulusmodel";
                fmtNode.setCurrentTag(tagInfoString);
                proseData.addItemData(new ListData(proseData, inNode, fmtNode,
                        true, tagInfoString));
                fmtNode.popState();
                break;
            case 2105:
                fmtNode.pushState();
                tagInfoString = "itemstimulusmodel";
                fmtNode.setCurrentTag(tagInfoString);
                proseData.addItemData(new ListData(proseData, inNode, fmtNode,
                        false, tagInfoString));
                fmtNode.popState();
                break;
            // The introduction inside prose gets the same box formatting as updateIntroduction,
            // but no ItemFont language.
            case 2123: {
                hasIntroduction = true;
                fmtNode.pushState();
                fmtNode.setCurrentTag("introductionmodel");
                ParagraphData introData = new ParagraphData(this, inNode, fmtNode);
                OuterSpaceModel spaceModel = new OuterSpaceModel();
                spaceModel.setVerticalLineSpacing(true);
                spaceModel.setBottomSpacing(1.0F);
                if (fmtNode.setCurrentTag("introductionmodel")) {
                    ((ParagraphModel) introData.getInstructModel()).getBoxModel().updateBaseBoxModel(fmtNode);
                }
                ((ParagraphModel) introData.getInstructModel()).getBoxModel()
                        .setAlignmentModel(setDefaultAlignments());
                ((ParagraphModel) introData.getInstructModel()).getBoxModel().setOuterSpaceModel(spaceModel);
                ((ParagraphModel) introData.getInstructModel()).setIndent(0);
                fmtNode.popState();
                proseData.addItemData(introData);
                break;
            }
            // The style is read from this node's 2249 attribute; without one, proseStyle keeps its
            // earlier value. applyParagraphStyle then moves the format cursor to the matching
            // paragraph model without a push, and the nested content is parsed from that position.
            case 2142: {
                ProseData newProseData = new ProseData();
                newProseData.setParent(this);
                inNode.setItemAttrib();
                for (ItemAttribute proseAttrib = inNode
                        .getFirstAttribute(); proseAttrib != null; proseAttrib = inNode
                        .getNextAttribute()) {
                    int tagType = proseAttrib.getTagType();
                    switch (tagType) {
                    case 2249:
                        proseStyle = readStyleValue(proseAttrib);
                        break;
                    default:
                        break;
                    }
                }
                applyParagraphStyle(fmtNode, proseStyle);
                newProseData.setInstructModel(new ParagraphModel(fmtNode,
                        getDefaultParagraphModel()));
                updateProseContent(inNode, fmtNode, newProseData, passageData, proseStyle);
                proseData.addItemData(newProseData);
                break;
            }
            // The paragraph uses the current proseStyle, which a nested 2142 may already have
            // changed.
            case 2144:
                updatePassagePara(inNode, fmtNode, proseData, proseStyle, false);
                break;
            case 2159:
                proseData.addItemData(new StandAloneImage(proseData, inNode, fmtNode));
                break;
            // A single credit line is added straight to proseData; groups under 2741 go through
            // updateMandatoryCreditLinesProse instead.
            case 2223:
                updateMandatoryCreditLine(inNode, fmtNode, proseData);
                break;
            case 2239:
                proseData.addItemData(new AttributionData(proseData,
                        inNode, fmtNode));
                break;
            // Table code grids need itemstimulusmodel and are parented to this stimulus while
            // being stored in proseData.
            case 2292:
                fmtNode.pushState();
                if (!fmtNode.setCurrentTag("itemstimulusmodel")) {
                    throw new Exception("Tag not found: itemstimulusmodel");
                }
                proseData.addItemData(new TableCodeGrid(this, inNode, fmtNode));
                fmtNode.popState();
                break;
            case 2461:
                updateLabeledList(inNode, fmtNode, proseData);
                break;
            // The placeholder is added to this stimulus's own list rather than to proseData. The
            // underline check below uses lastTextData, which may come from an earlier emphasis run
            // anywhere in the stimulus.
            case 2689: {
                updateSpaceAttributes(inNode);
                PlaceholderData phData = new PlaceholderData(this,
                        1113, spaceType, spaceAttribute, spaceFlag);
                if (phData.getBackColor() != null) {
                    phData.setBackColor(phData.getBackColor());
                }
                // A space after underlined text takes over its underline
                if (lastTextData != null) {
                    int underlineToMimic = ((TextModel) lastTextData
                            .getInstructModel()).getUnderLineType();
                    if (underlineToMimic == 13003
                            || underlineToMimic == 13034
                            || underlineToMimic == 13002) {
                        phData.setUnderline(underlineToMimic);
                    }
                }
                addItemData(phData);
                break;
            }
            // Each 2249 attribute yields a styled statement paragraph through
            // updateStandaloneStatement; style stays -1 without one, and the unstyled overload is
            // used.
            case 2695: {
                int style = -1;
                inNode.setItemAttrib();
                for (ItemAttribute stdAloneAttrib = inNode
                        .getFirstAttribute(); stdAloneAttrib != null; stdAloneAttrib = inNode
                        .getNextAttribute()) {
                    int tagType = stdAloneAttrib.getTagType();
                    switch (tagType) {
                    case 2249:
                        style = readStyleValue(stdAloneAttrib);
                        updateStandaloneStatement(inNode, fmtNode,
                                proseData, style);
                        break;
                    default:
                        break;
                    }
                }
                if (style < 0) {
                    updateStandaloneStatement(inNode, fmtNode,
                            proseData);
                }
                break;
            }
            // A dummy instruction with task 1130 is added to the enclosing passageData, not to
            // proseData, and turns on set-leader navigation for that passage.
            case 2728: {
                new XmlInstructionBase();
                XmlInstructionBase dummySet = new XmlInstructionBase();
                dummySet.setInstructionTask(1130);
                dummySet.setParent(passageData);
                passageData.setSetLeaderNavigationEnable(true);
                passageData.addItemData(dummySet);
                break;
            }
            // Poetry, dramatic script and table code grid children all require itemstimulusmodel
            // and throw when it is missing.
            case 2737:
                fmtNode.pushState();
                if (!fmtNode.setCurrentTag("itemstimulusmodel")) {
                    throw new Exception("Tag not found: itemstimulusmodel");
                }
                proseData.addItemData(new PoetryData(this, inNode, fmtNode));
                fmtNode.popState();
                break;
            case 2741:
                updateMandatoryCreditLinesProse(inNode, fmtNode, proseData);
                break;
            case 2754:
                fmtNode.pushState();
                if (!fmtNode.setCurrentTag("itemstimulusmodel")) {
                    throw new Exception("Tag not found: itemstimulusmodel");
                }
                proseData.addItemData(new DramaticScriptData(this,
                        inNode, fmtNode));
                fmtNode.popState();
                break;
            // Each 2783 child becomes a paragraph from headingblockmodel with horizontal alignment
            // 6001. The format cursor is moved to headingblockmodel and not restored afterwards.
            case 2782: {
                inNode.pushState();
                boolean headingFound = inNode.setToChild();
                while (headingFound) {
                    switch (inNode.getTagType()) {
                    case 2783: {
                        fmtNode.setCurrentTag("headingblockmodel");
                        ParagraphData paragData = new ParagraphData(this, inNode,
                                fmtNode);
                        ((ParagraphModel) paragData.getInstructModel()).getBoxModel()
                                .setHorizontalAlignmentType(6001);
                        proseData.addItemData(paragData);
                        break;
                    }
                    default:
                        break;
                    }
                    headingFound = inNode.setToNext();
                }
                inNode.popState();
                break;
            }
            // Builds a filler line whose length follows the last text of the previous paragraph.
            // Example: if proseData ends with a 1011 paragraph whose last 1008 text has 9
            // characters, lineSize is 9, the array has 4 characters and the string is " . ." With
            // no such paragraph, lineSize stays 0 and the string is empty.
            case 2784: {
                int lineSize = 0;
                ParagraphData lineParagraphData = new ParagraphData(this, inNode, fmtNode);
                // Take the text length of the last paragraph
                Vector instructDataVector = proseData.getInstructData();
                XmlInstructionBase possibleInstructData = (XmlInstructionBase) instructDataVector.get(instructDataVector
                        .size() - 1);
                // Only a previous item with task 1011 is cast to ParagraphData; the loop keeps
                // overwriting lineSize, so the last 1008 child decides it.
                if (possibleInstructData.getInstructionTask() == 1011) {
                    for (int index = 0; index < ((ParagraphData) possibleInstructData).getInstructData().size(); index++) {
                        if ((((ParagraphData) possibleInstructData)
                                .getInstructData().elementAt(index)).getInstructionTask() == 1008) {
                            lineSize = ((TextData) ((ParagraphData) possibleInstructData)
                                    .getInstructData().elementAt(index)).getString()
                                    .length();
                        }
                    }
                }
                // Now create a string of alternating spaces and dots
                char[] borderString = new char[lineSize / 2];
                for (int charIndex = 0; charIndex < borderString.length; charIndex++) {
                    if (charIndex % 2 == 0) {
                        borderString[charIndex] = ' ';
                    } else {
                        borderString[charIndex] = '.';
                    }
                }
                String spaceString = String.valueOf(borderString);
                TextData spaceData = new TextData(lineParagraphData, spaceString, fmtNode);
                // A copied TextModel is given a font built from this stimulus's font name and
                // size, with style 1, when it has no font of its own.
                TextModel spaceModel = new TextModel((TextModel) spaceData.getInstructModel());
                if (spaceModel.getItemFont() == null) {
                    spaceModel.setItemFont(new ItemFont(super.getItemFont().getFontName(), 1,
                            super.getItemFont().getSize()));
                }
                spaceData.setInstructModel(spaceModel);
                // Marked as an omitted line and given the stimulus's line and paragraph numbering
                // flags before being added to proseData.
                lineParagraphData.setOmittedLine(true);
                lineParagraphData.addItemData(spaceData);
                if (hasLineNumbers()) {
                    lineParagraphData.setHasLineNumbers(true);
                }
                if (hasParagraphNumbers()) {
                    lineParagraphData.setHasParaNumbers(true);
                }
                proseData.addItemData(lineParagraphData);
                break;
            }
            // Outline content is parented to proseData here, unlike the top-level case.
            case 2789:
                inNode.pushState();
                fmtNode.pushState();
                fmtNode.setCurrentTag("outlinemodel");
                proseData.addItemData(new OutlineData(proseData, inNode, fmtNode, true));
                fmtNode.popState();
                inNode.popState();
                break;
            case 2804: {
                fmtNode.pushState();
                fmtNode.setCurrentTag("itemstimulusmodel");
                if (!fmtNode.setCurrentTag("bibliographymodel")) {
                    throw new Exception("Missing tag: bibliographymodel");
                }
                ListModel ordList = new ListModel(fmtNode, false, getItemDataManager());
                ordList.setPunctuationType(10004);
                ordList.setBulletType(10004);
                proseData.addItemData(new ListData(this, inNode, fmtNode, ordList));
                fmtNode.popState();
                break;
            }
            // The dictionary is added to this stimulus, not to proseData.
            case 2815:
                fmtNode.pushState();
                fmtNode.setCurrentTag("itemstimulusmodel");
                addItemData(new DictionaryData(this, inNode,
                        fmtNode));
                fmtNode.popState();
                break;
            case 2899:
                fmtNode.pushState();
                fmtNode.setCurrentTag("standalonequotemodel");
                proseData.addItemData(new StandaloneQuoteData(this, inNode, fmtNode));
                fmtNode.popState();
                break;
            // Titles in prose follow the same model replacement and spacing as titles in stimulus
            // blocks.
            case 4021: {
                TitleData titleData = new TitleData(this, inNode, fmtNode);
                titleData.setInstructModel(getItemDataManager()
                        .getInfoModel().getItemDisplayModel()
                        .getTitleModel());
                ((BlockModel) titleData.getInstructModel())
                .setIsVerticalLineSpcing(true);
                ((BlockModel) titleData.getInstructModel())
                .setBottomSpacing(1.0F);
                proseData.addItemData(titleData);
                break;
            }
            case 5001:
                fmtNode.pushState();
                fmtNode.setCurrentTag("itemstimulusmodel");
                proseData.addItemData(new TableWrapper(this, inNode, fmtNode));
                fmtNode.popState();
                break;
            default:
                break;
            }
            childFound = inNode.setToNext();
        }
        inNode.popState();

    }

    /**
     * Update labeled list.
     *
     * @param inNode
     *            the in node reference
     * @param fmtNode
     *            the fmt node
     * @param proseData
     *            the prose data
     * @throws Exception
     */
    private void updateLabeledList(ItemNode inNode, ItemNode fmtNode, ProseData proseData)
            throws Exception {

        // Prose counterpart of updateLabeledListData: the label handling is identical, but header
        // paragraphs and the finished list go to proseData.
        fmtNode.pushState();
        if (!fmtNode.setCurrentTag("labeledlistmodel")) {
            throw new Exception("Tag not found: labeledlistmodel");
        }
        checkListStyles(inNode, fmtNode);
        ListData listData = new ListData(this, new ListModel(fmtNode, getItemDataManager()));
        LabelData cdfLabel = null, labelData;
        LabeledParagraph labeledParagraph;
        labelData = new LabelData(this, fmtNode);
        inNode.pushState();
        boolean childFound = inNode.setToChild();
        while (childFound) {
            switch (inNode.getTagType()) {
            case 2072: {
                //create a paragraph data
                fmtNode.pushState();
                if (!fmtNode.setCurrentTag("listheadermodel")) {
                    fmtNode.setCurrentTag("itemdefaultparagraphmodel");
                }
                proseData.addItemData(new ParagraphData(this, inNode,
                        fmtNode));
                fmtNode.popState();
            }
            break;
            case 2133: {
                labelIndex = 0; //Zero is the index for the first label
                cdfLabel = new LabelData(this, inNode, fmtNode);
            }
            break;
            case 2419: {
                labeledParagraph = new LabeledParagraph(this, inNode,
                        fmtNode);
                // A custom label applies only while labelIndex is 0, that is, to the first labeled
                // paragraph after the 2133 tag.
                if (cdfLabel != null && labelIndex == 0) {
                    labeledParagraph.setLabelData(cdfLabel);
                } else {
                    labeledParagraph.setLabelData(labelData);
                }
                listData.addItemData(labeledParagraph);
                labelIndex++;
            }
            break;
            default:
                break;
            }
            childFound = inNode.setToNext();
        }
        proseData.addItemData(listData);
        inNode.popState();
        fmtNode.popState();

    }

    /**
     * updates mandatory credit line for a prose section
     * in the stimulus
     * @param inNode
     *            the in node reference
     * @param fmtNode
     *            the fmt node
     * @param proseData
     *            the prose data
     * @throws Exception
     */
    private void updateMandatoryCreditLinesProse(ItemNode inNode, ItemNode fmtNode,
            ProseData proseData) throws Exception {

        // count starts at -1, so the first 2223 child raises it to 0, which selects the extra top
        // spacing.
        int count = -1;
        // The field is replaced on each call, so it holds only the blocks of the latest credit
        // line group.
        mandatoryBlocks = new Vector();
        inNode.pushState();
        boolean childFound = inNode.setToChild();
        while (childFound) {

            switch (inNode.getTagType()) {

            case 2223: {
                count = count + 1;
                ItemDisplayModel itemDisplayModel = getItemDataManager()
                .getInfoModel().getItemDisplayModel();

                // The block font is this stimulus's font unless the display model's credit line
                // model has a box model with a font of its own.
                ItemFont ff = getItemFont();
                if (itemDisplayModel != null
                        && itemDisplayModel.getMandatoryCreditLineModel() != null) {
                    if (itemDisplayModel.getMandatoryCreditLineModel().getBoxModel() != null
                            && itemDisplayModel.getMandatoryCreditLineModel()
                            .getBoxModel().getItemFont() != null) {
                        ff = itemDisplayModel.getMandatoryCreditLineModel()
                        .getBoxModel().getItemFont();
                    }
                }
                // The format cursor is moved without push and pop, so each block's BlockModel is
                // built from mandatorycreditlinemodel at the cursor's position.
                fmtNode.setCurrentTag("mandatorycreditlinemodel");
                BlockData blockData = new BlockData(this, inNode,
                        fmtNode, ff);
                blockData
                .setInstructModel(new BlockModel(
                        fmtNode));

                // A block without a horizontal alignment gets type 6001.
                if (((BlockModel) blockData.getInstructModel())
                        .getBoxModel().getHorizontalAlignment() == null) {
                    ((BlockModel) blockData.getInstructModel())
                    .getBoxModel().setHorizontalAlignmentType(
                            6001);
                }
                // the first block gets extra space before it
                if (count == 0) {
                    // An OuterSpaceModel is created if missing, then vertical line spacing is set
                    // and 1.0 is added to the existing top spacing. Example: a top spacing of 0.5
                    // from the format becomes 1.5, while later blocks keep their format spacing.
                    if (((BlockModel) blockData.getInstructModel())
                            .getBoxModel().getOuterSpaceModel() == null) {
                        ((BlockModel) blockData.getInstructModel())
                        .getBoxModel().setOuterSpaceModel(
                                new OuterSpaceModel());
                    }
                    ((BlockModel) blockData.getInstructModel())
                    .getBoxModel().getOuterSpaceModel().setVerticalLineSpacing(true);
                    ((BlockModel) blockData.getInstructModel())
                    .getBoxModel().getOuterSpaceModel().setTopSpacing(
                            ((BlockModel) blockData.getInstructModel())
                            .getBoxModel().getOuterSpaceModel()
                            .getTopSpacing() + 1.0F);
                }

                mandatoryBlocks.add(blockData);

            }
            break;
            default:
                break;
            }
            childFound = inNode.setToNext();
        }
        // The blocks are appended to proseData's data vector in document order after the loop;
        // with a null proseData they remain only in mandatoryBlocks.
        if (proseData != null) {
            proseData.getInstructData().addAll(mandatoryBlocks);
        }
        inNode.popState();
    }

    /**
     * Update mandatory credit line.
     *
     * @param inNode
     *            the in node reference
     * @param fmtNode
     *            the fmt node
     * @param proseData
     *            the prose data
     * @throws Exception
     */
    public void updateMandatoryCreditLine(ItemNode inNode, ItemNode fmtNode, ProseData proseData)
            throws Exception {
        // Uses the same font choice as updateMandatoryCreditLinesProse.
        ItemDisplayModel itemDisplayModel = getItemDataManager().getInfoModel().getItemDisplayModel();
        ItemFont iF = getItemFont();
        if (itemDisplayModel != null && itemDisplayModel.getMandatoryCreditLineModel() != null) {
            if (itemDisplayModel.getMandatoryCreditLineModel().getBoxModel() != null
                    && itemDisplayModel.getMandatoryCreditLineModel().getBoxModel().getItemFont() != null) {
                iF = itemDisplayModel.getMandatoryCreditLineModel().getBoxModel().getItemFont();
            }
        }
        //setup new model, using mandatory credit line model
        BlockData blockData = new BlockData(this, inNode, fmtNode, iF);
        // The block is added before its model is replaced; the changes below act on the same
        // object, so they still apply to what proseData holds.
        proseData.addItemData(blockData);
        // Unlike the grouped version, the block takes the display model's credit line model itself
        // instead of a BlockModel read from the format.
        blockData.setInstructModel(getItemDataManager().getInfoModel().getItemDisplayModel().getMandatoryCreditLineModel());
        if (((BlockModel) blockData.getInstructModel()).getBoxModel().getHorizontalAlignment() == null) {
            ((BlockModel) blockData.getInstructModel()).getBoxModel().setHorizontalAlignmentType(6001);
        }
        // make that if there is no space before the block a space is
        // inserted
        if (((BlockModel) blockData.getInstructModel()).getBoxModel().getOuterSpaceModel() == null) {
            ((BlockModel) blockData.getInstructModel()).getBoxModel().setOuterSpaceModel(new OuterSpaceModel());
        }
        ((BlockModel) blockData.getInstructModel()).getBoxModel().getOuterSpaceModel().setVerticalLineSpacing(true);
        // The top spacing is raised to 1.0 only when it is exactly 0; a nonzero spacing from the
        // model is kept.
        if (((BlockModel) blockData.getInstructModel()).getBoxModel().getOuterSpaceModel().getTopSpacing() == 0.0F) {
            ((BlockModel) blockData.getInstructModel()).getBoxModel().getOuterSpaceModel()
                .setTopSpacing(((BlockModel) blockData.getInstructModel()).getBoxModel().getOuterSpaceModel().getTopSpacing() + 1.0F);
        }
    }

    /**
     * Update passage para.
     *
     * @param inNode
     *            the in node reference
     * @param fmtNode
     *            the fmt node
     * @param proseData
     *            the passage data
     * @param paragraphStyle
     *            the paragraph style
     * @throws Exception
     */
    public void updatePassagePara(ItemNode inNode, ItemNode fmtNode,
            PassageData proseData, int paragraphStyle) throws Exception {
        // applyParagraphStyle moves the format cursor to the paragraph model for this style before
        // the paragraph is built, and does not restore it.
        applyParagraphStyle(fmtNode, paragraphStyle);
        // create Statement Data;
        ParagraphData stdAloneData = new ParagraphData(this, inNode,
                fmtNode);
        stdAloneData.setHasParaNumbers(hasParagraphNumbers());
        if (hasLineNumbers()) {
            stdAloneData.setHasLineNumbers(true);
        }
        // The shared LineNumberData is created here if no earlier paragraph created it.
        if (lineNumberData == null
                && ((StimulusModel) getInstructModel()).getLineNumberModel() != null) {
            lineNumberData = new LineNumberData(this,
                    ((StimulusModel) getInstructModel()).getLineNumberModel());
        }
        // This overload marks the paragraph itself as not omitted.
        stdAloneData.setOmittedLine(false);
        proseData.addItemData(stdAloneData);
    }

    /**
     * Update passage para.
     *
     * @param inNode
     *            the in node reference
     * @param fmtNode
     *            the fmt node
     * @param proseData
     *            the prose data
     * @param paragraphStyle
     *            the paragraph style
     * @throws Exception
     */
    public void updatePassagePara(ItemNode inNode, ItemNode fmtNode,
            ProseData proseData, int paragraphStyle, boolean isTraditionalClone) throws Exception {
        // Same as the PassageData overload, except that the omitted-line flag is cleared on a
        // newly created LineNumberData instead of on the paragraph.
        applyParagraphStyle(fmtNode, paragraphStyle);
        // create Statement Data;
        ParagraphData stdAloneData = new ParagraphData(this,
                inNode, fmtNode);
        stdAloneData.setHasParaNumbers(hasParagraphNumbers());
        if (hasLineNumbers()) {
            stdAloneData.setHasLineNumbers(true);
        }
        if (lineNumberData == null
                && ((StimulusModel) getInstructModel()).getLineNumberModel() != null) {
            lineNumberData = new LineNumberData(this,
                    ((StimulusModel) getInstructModel()).getLineNumberModel());
            lineNumberData.setOmittedLine(false);
        }
        proseData.addItemData(stdAloneData);
    }

    /**
     * Moves the format node to the paragraph model of the given style.
     */
    private void applyParagraphStyle(ItemNode fmtNode, int paragraphStyle)
            throws Exception {
        // Precondition: the format tree has itemstimulusmodel, and under it an itemparagraphmodel
        // or an itemdefaultparagraphmodel; otherwise an exception is thrown.
        final String parentTagName = "itemstimulusmodel";
        // do error checking
        if (!fmtNode.setCurrentTag(parentTagName)) {
            throw new Exception("Required TAG " + parentTagName + " not found");
        }
        // itemparagraphmodel is looked up under the current node, and itemdefaultparagraphmodel is
        // the fallback.
        if (!fmtNode.setCurrentTag("itemparagraphmodel", fmtNode
                .getCurrentNode())) {
            if (!fmtNode.setCurrentTag("itemdefaultparagraphmodel")) {
                throw new Exception("Required TAG itemdefaultparagraphmodel not found");
            }
        }
        // Style 0 skips style selection and leaves the cursor on the paragraph model found above.
        if (paragraphStyle != 0) {
            String style = styleNameFor(paragraphStyle);
            if (style.length() > 0) {
                // Only when the cursor sits on a 3014 tag is the styled itemparagraphmodel sought
                // under the parent node. Example: style 6 becomes "2b", and a missing "2b" model
                // throws.
                if (fmtNode.getTagType() == 3014) {
                    if (!fmtNode.setCurrentLabeledListProseStyleTag("itemparagraphmodel",
                            fmtNode.getParentNode().getCurrentNode(), style)) {
                        throw new Exception("Passage Para styles do not match");
                    }
                }
            } else {
                throw new Exception("Style attribute is missing");
            }
        }
    }

    /**
     * Adds superscript or subscript text, attaching it to a preceding text
     * where there is one.
     */
    @Override
    public void updateScriptData(int scriptType, ItemNode inNode,
            ItemNode fmtNode) throws Exception {
        TextData scriptData;
        inNode.pushState();
        // Only the first child is examined; if it is not 4003 text, nothing is added.
        if (inNode.setToChild()) {
            switch (inNode.getTagType()) {
            case 4003:
                scriptData = new TextData(this, inNode, fmtNode);
                scriptData.setInstructionTask(scriptType);
                // The script text is attached to the text just before it. A trailing 1113
                // placeholder is looked past to the item before it, which must be 1008 or 1097.
                // When this stimulus has no data yet, or there is no such text, the script is
                // added directly.
                if (getInstructData().size() > 0) {
                    Vector xmlData = getInstructData();
                    final XmlInstructionBase xmlBase = (XmlInstructionBase) xmlData
                            .get(xmlData.size() - 1);
                    // Example: data ending with a 1008 text followed by a 1113 placeholder
                    // attaches the script to that text, while data ending with an item of any
                    // other task followed by 1113 adds it at top level.
                    if (xmlBase.getInstructionTask() == 1113) {
                        if (xmlData.size() > 1) {
                            // Also check the second-to-last object
                            XmlInstructionBase base2 = (XmlInstructionBase) xmlData
                                    .get(xmlData.size() - 2);
                            if (base2.getInstructionTask() == 1008
                                    || base2.getInstructionTask() == 1097) {
                                base2.addItemData(scriptData);
                                // The parent is reset to the item it was attached to, so the
                                // script belongs to that text rather than to this stimulus.
                                scriptData
                                        .setParent(getInstructData()
                                                .get(getInstructData().size() - 2));
                            } else {
                                addItemData(scriptData);
                            }
                        } else {
                            addItemData(scriptData);
                        }

                    } else if (xmlBase.getInstructionTask() == 1008) {
                        xmlBase.addItemData(scriptData);
                        scriptData.setParent(getInstructData()
                                .get(getInstructData().size() - 1));
                    } else {
                        addItemData(scriptData);
                    }
                } else {
                    addItemData(scriptData);
                }
                break;
            default:
                break;
            }
        }
        inNode.popState();
    }

    /**
     * Update emphasis data.
     *
     * @param instructNode
     *            the instruct node reference
     * @param fmtNode
     *            the fmt node
     * @throws Exception
     */
    public void updateEmphasisData(ItemNode instructNode, ItemNode fmtNode)
            throws Exception {
        // Delegates with isVSIPSpecialCharacter set to false.
        updateEmphasisData(instructNode, fmtNode, false);
    }

    /**
     * Update emphasis data.
     *
     * @param instructNode
     *            the instruct node reference
     * @param fmtNode
     *            the fmt node
     * @param isVSIPSpecialCharacter True for VSIP special characters (like NBSP)
     * @throws Exception
     */
    public void updateEmphasisData(ItemNode instructNode, ItemNode fmtNode,	boolean isVSIPSpecialCharacter)
            throws Exception {
        // The tag of the emphasis wrapper itself selects the emphasis model used for every text
        // child.
        int instructTag = instructNode.getTagType();
        instructNode.pushState();
        boolean childFound = instructNode.setToChild();
        while (childFound) {
            switch (instructNode.getTagType()) {
            // Placeholder built from the node's space attributes; the underline is copied from
            // lastTextData as for spaces in prose.
            case 2689: {
                updateSpaceAttributes(instructNode);
                PlaceholderData phData = new PlaceholderData(this,
                        1113, spaceType, spaceAttribute, spaceFlag);
                // A space after underlined text takes over its underline
                if (lastTextData != null) {
                    int underlineToMimic = ((TextModel) lastTextData
                            .getInstructModel()).getUnderLineType();
                    if (underlineToMimic == 13003
                            || underlineToMimic == 13034
                            || underlineToMimic == 13002) {
                        phData.setUnderline(underlineToMimic);
                    }
                }
                addItemData(phData);
                break;
            }
            // Say-as text takes a copy of the emphasis model's text model when one exists for the
            // wrapper tag.
            case 2704: {
                SayAsElement sayAs = new SayAsElement(1116, this, instructNode);
                if (getItemDataManager().getEmphasisModel(instructTag) != null) {
                    TextModel textModel = new TextModel(getItemDataManager()
                            .getEmphasisModel(instructTag).getTextModel());
                    sayAs.getSayAsText().setInstructModel(textModel);
                }
                addItemData(sayAs);
                break;
            }
            // After the voice emphasis is parsed, only its 1008 children get the emphasis text
            // model; other children keep their own.
            case 2706: {
                XmlVoiceInstructionBase emphasisTag = new XmlVoiceInstructionBase(
                        this, 1117);
                emphasisTag.updateVoiceEmphasisData(instructNode);
                for (int index = 0; index < emphasisTag.getInstructData().size(); index++) {
                    if ((emphasisTag
                            .getInstructData().get(index)).getInstructionTask() == 1008
                            && getItemDataManager().getEmphasisModel(
                                    instructTag) != null) {
                        TextModel textModel = new TextModel(getItemDataManager()
                                .getEmphasisModel(instructTag).getTextModel());
                        (emphasisTag.getInstructData()
                                .elementAt(index))
                                .setInstructModel(textModel);
                    }
                }
                addItemData(emphasisTag);
                break;
            }
            // Break elements read their time attributes and carry no text model.
            case 2712: {
                XmlVoiceInstructionBase breakTag = new XmlVoiceInstructionBase(
                        this, 1118);
                breakTag.updateBreakTimeAttributes(instructNode);
                addItemData(breakTag);
                break;
            }
            // Each text run gets a copy of the emphasis model's text model, and the fields flagged
            // as inherited are filled from the run's own font.
            case 4003: {
                TextData tData = new TextData(this, instructNode, fmtNode);
                if (getItemDataManager()
                        .getEmphasisModel(instructTag) != null) {
                    TextModel textModel = new TextModel(getItemDataManager()
                            .getEmphasisModel(instructTag).getTextModel());
                    ItemFont tempFont = tData.getItemFont();
                    if (textModel.getItemFont() != null) {
                        if (textModel.getItemFont().isInheritFaceName()) {
                            // Example: if the emphasis font inherits its face name and the run's
                            // font is Arial, Arial is written into the copy; if the run has no
                            // name, the copy stays marked as inheriting.
                            if (tempFont.getFontName() != null) {
                                textModel.getItemFont().setFontName(tempFont.getFontName());
                            } else {
                                textModel.getItemFont().setInheritFaceName(true);
                            }
                        }
                        if (textModel.getItemFont().isInheritSize()) {
                            // A size of -1 means the run has no size of its own, so the copy stays
                            // marked as inheriting.
                            if (tempFont.getSize() != -1) {
                                textModel.getItemFont().setFontSize(tempFont.getSize());
                            } else {
                                textModel.getItemFont().setInheritSize(true);
                            }
                        }
                        // Italic and bold are copied from the run whenever the model inherits
                        // them; there is no unset case for these.
                        if (textModel.getItemFont().isInheritStyle()) {
                            textModel.getItemFont().setFontItalic(tempFont.isItalic());
                        }
                        if (textModel.getItemFont().isInheritWeight()) {
                            textModel.getItemFont().setFontBold(tempFont.isBold());
                        }
                    }
                    tData.setInstructModel(textModel);
                }
                addItemData(tData);
                // Runs inside a 4078 wrapper do not become lastTextData, so the recursive call
                // below leaves the outer run in place for the underline and weight copy.
                if (instructTag != 4078) {
                    lastTextData = tData;
                }
                // For VSIP special characters the run is made non-breakable at '.'.
                if (isVSIPSpecialCharacter) {
                    tData.makeCharacterNonBreakable('.');
                }
                break;
            }
            case 4078: {
                PlaceholderData phData = new PlaceholderData(this, 1113, 17006, 0, true);
                addItemData(phData);
                // The size before recursion tells whether the nested wrapper added anything.
                int sizeBefore = getInstructData().size();
                // Recurses on the 4078 node; inside, instructTag is 4078, which selects its
                // emphasis model and keeps lastTextData unchanged.
                updateEmphasisData(instructNode, fmtNode);
                // Text added inside takes over the underline and weight of the last text
                if (lastTextData != null && sizeBefore < getInstructData().size()
                        && getInstructData().get(getInstructData().size() - 1) instanceof TextData) {
                    int underlineToMimic = ((TextModel) lastTextData
                            .getInstructModel()).getUnderLineType();
                    if (underlineToMimic == 13003
                            || underlineToMimic == 13034
                            || underlineToMimic == 13002) {
                        ((TextModel) ((TextData) getInstructData().get(getInstructData().size() - 1))
                                .getInstructModel()).setUnderLineModel(new UnderLineModel(underlineToMimic));
                    }
                    // Only the weight is copied from lastTextData; italic and face stay as the
                    // nested run set them.
                    ItemFont addedFont = ((TextModel) ((TextData) getInstructData()
                            .get(getInstructData().size() - 1)).getInstructModel()).getItemFont();
                    ItemFont lastFont = ((TextModel) lastTextData.getInstructModel()).getItemFont();
                    if (addedFont != null) {
                        addedFont.setFontBold(lastFont.isBold());
                    }
                }
                // The same placeholder instance closes the wrapper.
                addItemData(phData);
                break;
            }
            default:
                break;
            }
            childFound = instructNode.setToNext();
        }
        instructNode.popState();
    }

    /**
     * Adds the text.
     *
     * @param textBlockRef
     *            the text block node reference
     * @param fmtRef
     *            the fmt reference
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     * @throws Exception
     *             the exception
     */
    public void addText(ItemNode textBlockRef, ItemNode fmtRef)
            throws IOException, Exception {
        // Handles the children of a text block; the do-while runs once per child and is skipped
        // when there are none.
        textBlockRef.pushState();
        final boolean childFound = textBlockRef.setToChild();
        if (childFound) {
            do {
                switch (textBlockRef.getTagType()) {
                case 2196:
                    updateInlineImage(textBlockRef, fmtRef);
                    break;
                case 2199:
                    updateInlineText(this, textBlockRef, fmtRef);
                    break;
                case 2276:
                case 2277:
                case 2278:
                case 2279:
                case 2280:
                case 2671:
                    updateEmphasisData(textBlockRef, fmtRef);
                    break;
                case 2745:
                    updateStyledText(textBlockRef, fmtRef);
                    break;
                case 4003:
                    addItemData(new TextData(this, textBlockRef, fmtRef));
                    break;
                case 4019:
                    updateScriptData(1037, textBlockRef, fmtRef);
                    break;
                case 4020:
                    updateScriptData(1038, textBlockRef, fmtRef);
                    break;
                // Unlike the 4046 case in updateData, the emphasis here is parsed without the
                // non-breakable handling.
                case 4046:
                    addItemData(new PlaceholderData(this, 1113, 17006, 0, true));
                    updateEmphasisData(textBlockRef, fmtRef);
                    break;
                // The same placeholder is added before and after the emphasis content.
                case 4078: {
                    PlaceholderData emphasisPlaceholder = new PlaceholderData(this,
                            1113, 17006, 0, true);
                    addItemData(emphasisPlaceholder);
                    updateEmphasisData(textBlockRef, fmtRef);
                    addItemData(emphasisPlaceholder);
                    break;
                }
                default:
                    break;
                }
            } while (textBlockRef.setToNext());
        }
        textBlockRef.popState();
    }

    /**
     * Update inline text.
     * @param stimulusData
     * @param parentRef the parent node reference
     * @param parentFmt the parent format node
     * @throws Exception
     */
    private void updateInlineText(StimulusData stimulusData, ItemNode parentRef, ItemNode parentFmt) throws Exception {
        // Both cursors are pushed, and the format cursor is restored only at the end, after each
        // 4003 child has moved it to inlinecodemodel.
        parentFmt.pushState();
        parentRef.pushState();
        // Space separators are kept while the inline content is read and ignored again afterwards;
        // the flag is set back to true rather than to its earlier value.
        parentRef.ignoreSpaceSeperator(false);
        boolean childFound = parentRef.setToChild();
        while (childFound) {
            switch (parentRef.getTagType()) {
            case 2196:
                updateInlineImage(parentRef, parentFmt);
                break;
            case 2745:
                updateStyledText(parentRef, parentFmt);
                break;
            case 4003:
                // Every 4003 child needs inlinecodemodel to be reachable from the format cursor;
                // otherwise the whole parse fails with an exception.
                if (parentFmt.setCurrentTag("inlinecodemodel")) {
                    TextModel atext = new TextModel(parentFmt);
                    TextData pText = new TextData(this, parentRef,
                            parentFmt);
                    pText.setInstructModel(atext);
                    addItemData(pText);
                } else {
                    throw new Exception(" Node Not Found inlinecodemodel");
                }
                break;
            default:
                break;
            }
            childFound = parentRef.setToNext();
        }
        parentRef.ignoreSpaceSeperator(true);
        parentRef.popState();
        parentFmt.popState();
    }

    /**
     * Update passage data.
     * @param paragraphRef
     *            the passage node reference
     * @param paragraphFmt
     *            the paragraph format
     * @return PassageData
     * @throws Exception
     */
    public PassageData updatePassage(ItemNode paragraphRef,
            ItemNode paragraphFmt) throws Exception {
        // The passage gets its own StimulusModel from the format cursor's position and is parented
        // to this stimulus; its language type comes from its 4083 attribute, using the same
        // mapping as applyStimulusAttributes.
        PassageData pData = new PassageData();
        pData.setParent(this);
        pData.setInstructModel(new StimulusModel(paragraphFmt,
                getItemDataManager(), getDefaultParagraphModel()));
        // setItemAttrib runs before pushState, and the push is matched by the pop just before
        // returning.
        paragraphRef.setItemAttrib();
        paragraphRef.pushState();
        for (ItemAttribute paragraphAttrib = paragraphRef.getFirstAttribute(); paragraphAttrib != null; paragraphAttrib = paragraphRef
                .getNextAttribute()) {
            int tagType = paragraphAttrib.getTagType();
            switch (tagType) {
            case 4083:
                switch (paragraphAttrib.getValueTagType()) {
                case 4084:
                    pData.setLanguageType(190001);
                    break;
                case 4085:
                    pData.setLanguageType(190003);
                    break;
                case 4086:
                    pData.setLanguageType(190004);
                    break;
                case 4088:
                    pData.setLanguageType(190002);
                    break;
                case 4090:
                    pData.setLanguageType(190005);
                    break;
                default:
                    break;
                }
                break;
            default:
                break;
            }
        }
        boolean found = paragraphRef.setToChild();
        while (found) {
            switch (paragraphRef.getTagType()) {
            case 2121:
                // An empty graphics node is skipped; otherwise each 4018 child becomes a
                // non-inline GraphicData set on the passage, so the last one wins.
                if (!paragraphRef.getCurrentNode().hasChildNodes()) {
                    break;
                }
                paragraphRef.pushState();
                boolean foundInGraphics = paragraphRef.setToChild();
                while (foundInGraphics) {
                    switch (paragraphRef.getTagType()) {
                    case 4018: {
                        GraphicData graph = new GraphicData(this,
                                paragraphRef, paragraphFmt);
                        graph.setIsInLine(false);
                        pData.setParent(this);
                        pData.setGraphicData(graph);
                        break;
                    }
                    default:
                        break;
                    }
                    foundInGraphics = paragraphRef.setToNext();
                }
                paragraphRef.popState();
                break;
            case 2142: {
                ProseData newProseData = new ProseData();
                newProseData.setParent(this);
                paragraphRef.setItemAttrib();
                for (ItemAttribute proseAttrib = paragraphRef
                        .getFirstAttribute(); proseAttrib != null; proseAttrib = paragraphRef
                        .getNextAttribute()) {
                    int tagType = proseAttrib.getTagType();
                    switch (tagType) {
                    case 2249:
                        this.proseStyle = readStyleValue(proseAttrib);
                        break;
                    default:
                        break;
                    }
                }
                // Here the format cursor is pushed around applyParagraphStyle, so the prose
                // content below is parsed from the passage's format position, not from the styled
                // paragraph model.
                paragraphFmt.pushState();
                applyParagraphStyle(paragraphFmt, proseStyle);
                newProseData.setInstructModel(new ParagraphModel(paragraphFmt,
                        getDefaultParagraphModel()));
                paragraphFmt.popState();
                // pData is passed so that a 2728 child inside the prose can add its navigation
                // marker to this passage.
                updateProseContent(paragraphRef, paragraphFmt, newProseData, pData, proseStyle);
                pData.addItemData(newProseData);
                break;
            }
            case 2737:
                paragraphFmt.pushState();
                if (!paragraphFmt.setCurrentTag("itemstimulusmodel")) {
                    throw new Exception("Tag not found: itemstimulusmodel");
                }
                pData.addItemData(new PoetryData(this, paragraphRef,
                        paragraphFmt));
                paragraphFmt.popState();
                break;
            case 2754:
                paragraphFmt.pushState();
                if (!paragraphFmt.setCurrentTag("itemstimulusmodel")) {
                    throw new Exception("Tag not found: itemstimulusmodel");
                }
                pData.addItemData(new DramaticScriptData(this,
                        paragraphRef, paragraphFmt));
                paragraphFmt.popState();
                break;
            // Tags 2759, 2780 and 2781 all produce CommunicationData from itemstimulusmodel.
            case 2759:
            case 2780:
            case 2781:
                paragraphFmt.pushState();
                if (!paragraphFmt.setCurrentTag("itemstimulusmodel")) {
                    throw new Exception("Tag not found: itemstimulusmodel");
                }
                pData.addItemData(new CommunicationData(this,
                        paragraphRef, paragraphFmt));
                paragraphFmt.popState();
                break;
            default:
                break;
            }
            found = paragraphRef.setToNext();
        }
        paragraphRef.popState();
        return pData;
    }

    /**
     * Sets the default alignments.
     *
     * @return the a
     * @see org.synorel.iset.isetbuilder.xmlbuilder.XmlInstructionBoxBase#setDefaultAlignments()
     */
    @Override
    public AlignmentModel setDefaultAlignments() {
        // Returns a new AlignmentModel on every call, with horizontal alignment 6001, so each
        // caller gets its own instance.
        AlignmentModel alignModel = new AlignmentModel();
        HorizontalAlignment hAlignModel = new HorizontalAlignment();
        hAlignModel.setAlignmentType(6001);
        alignModel.setHorizontalAlignment(hAlignModel);
        return alignModel;
    }

    public boolean isSetMember() {
        return isSetMember;
    }

    public void setIsetMember(boolean isSetMember) {
        this.isSetMember = isSetMember;
    }

    public void setIssetLeader(boolean isSetLeader) {
        this.isSetLeader = isSetLeader;
    }

    public boolean isSetLeader() {
        return isSetLeader;
    }

    /**
     * Returns false before init sets the model; after that the StimulusModel decides.
     */
    public boolean hasLineNumbers() {
        if (getInstructModel() != null) {
            return ((StimulusModel) getInstructModel()).hasLineNumber();
        }
        return false;
    }

    public boolean hasParagraphNumbers() {
        if (getInstructModel() != null) {
            return ((StimulusModel) getInstructModel()).hasParagraphNumbering();
        }
        return false;
    }

    /**
     * Null until a numbered paragraph is parsed while a line number model is present.
     */
    public LineNumberData getLineNumberData() {
        return lineNumberData;
    }

    /**
     * Applies lead-in formatting and adds pData to this stimulus; both callers call it only for a
     * non-empty paragraph.
     */
    public void formatLeadInParagraph(ParagraphData pData, ItemNode fmtNode)
            throws Exception {
        OuterSpaceModel spaceModel;
        // A fresh space model with vertical line spacing and a bottom spacing of 1.0 replaces
        // whatever the format gave, together with alignment 6001 and indent 0.
        spaceModel = new OuterSpaceModel();
        spaceModel.setVerticalLineSpacing(true);
        spaceModel.setBottomSpacing(1.0F);
        fmtNode.pushState();
        // leadinmodel is sought relative to the cursor that the caller already placed on
        // leadinmodel; only a successful lookup updates the box model.
        if (fmtNode.setCurrentTag("leadinmodel")) {
            ((ParagraphModel) pData.getInstructModel()).getBoxModel()
                    .updateBaseBoxModel(fmtNode);
        }
        ((ParagraphModel) pData.getInstructModel()).getBoxModel()
                .setAlignmentModel(setDefaultAlignments());
        ((ParagraphModel) pData.getInstructModel()).getBoxModel()
                .setOuterSpaceModel(spaceModel);
        ((ParagraphModel) pData.getInstructModel()).setIndent(0);
        addItemData(pData);
        fmtNode.popState();
    }

    /**
     * Walks the cluster's children: a 2681, 2682 or 2683 child sets phraseType and resets
     * phraseCount, and every child of any tag is then passed to updatePhraseValues with the
     * current phraseType.
     */
    public void updateComposeClusterPhrases(ItemNode stimulusNode,
            ItemNode stimulusBlockFmt) throws Exception {
        stimulusNode.pushState();
        final boolean childFound = stimulusNode.setToChild();
        if (childFound) {
            do {
                switch (stimulusNode.getTagType()) {
                case 2681:
                    phraseType = 2681;
                    phraseCount = 0;
                    break;
                case 2682:
                    phraseType = 2682;
                    phraseCount = 0;
                    break;
                case 2683:
                    phraseType = 2683;
                    phraseCount = 0;
                    break;
                default:
                    break;
                }
                // Example: for the children 2682 then another tag, the 2682 node is read as a
                // double phrase, and the next node is read with phraseType still 2682.
                updatePhraseValues(stimulusNode, stimulusBlockFmt, phraseType);
            } while (stimulusNode.setToNext());
        }
        stimulusNode.popState();
    }

    /**
     * The phraseType parameter shadows the field of the same name; the value passed in decides
     * where each child goes.
     */
    public void updatePhraseValues(ItemNode stimulusNode,
            ItemNode stimulusBlockFmt, int phraseType) throws Exception {
        stimulusNode.pushState();
        final boolean childFound = stimulusNode.setToChild();

        if (childFound) {
            do {
                switch (stimulusNode.getTagType()) {
                // Each 2685 child adds a placeholder: 15013 for single phrases, and for double and
                // range phrases 15011 for the first since the last reset and 15012 for later ones.
                // Example: three 2685 children in a 2683 cluster give 15011, 15012 and 15012.
                case 2685:
                    if (phraseType == 2681) {
                        final PlaceholderData phData = new PlaceholderData(this,
                                15013, 3);
                        singlePhraseText.addElement(phData);
                    }
                    if ((phraseType == 2682)
                            || (phraseType == 2683)) {
                        phraseCount++;
                        if (phraseCount == 1) {
                            final int first = 15011;
                            if (phraseType == 2682) {
                                final PlaceholderData phData = new PlaceholderData(
                                        this, first, 3);
                                doublePhraseText.addElement(phData);
                            } else if (phraseType == 2683) {
                                final PlaceholderData phData = new PlaceholderData(
                                        this, first, 3);
                                rangePhraseText.addElement(phData);
                            }
                        } else if (phraseCount > 1) {
                            final int second = 15012;
                            if (phraseType == 2682) {
                                final PlaceholderData phData = new PlaceholderData(
                                        this, second, 3);
                                doublePhraseText.addElement(phData);
                            } else if (phraseType == 2683) {
                                final PlaceholderData phData = new PlaceholderData(
                                        this, second, 3);
                                rangePhraseText.addElement(phData);
                            }
                        }
                    }
                    break;
                // Text runs go to the vector for the phrase type; any type other than 2681 and
                // 2682, including the initial 0, goes to rangePhraseText.
                case 4003:
                    final TextData tData = new TextData(this, stimulusNode,
                            stimulusBlockFmt);
                    if (phraseType == 2681) {
                        singlePhraseText.addElement(tData);
                    } else if (phraseType == 2682) {
                        doublePhraseText.addElement(tData);
                    } else {
                        rangePhraseText.addElement(tData);
                    }
                    break;
                default:
                    break;
                }
            } while (stimulusNode.setToNext());
        }
        stimulusNode.popState();
    }

    /**
     * Returns the live vector rather than a copy, so callers see later additions.
     */
    public Vector<TextData> getSinglePhraseText() {
        return singlePhraseText;
    }

    public Vector<TextData> getDoublePhraseText() {
        return doublePhraseText;
    }

    public Vector<TextData> getRangePhraseText() {
        return rangePhraseText;
    }

    /**
     * Replaces the vector outright; later phrase parsing appends to the new one.
     */
    public void setSinglePhraseText(final Vector<TextData> singlePhraseText) {
        this.singlePhraseText = singlePhraseText;
    }

    public void setDoublePhraseText(final Vector<TextData> doublePhraseText) {
        this.doublePhraseText = doublePhraseText;
    }

    public void setRangePhraseText(final Vector<TextData> rangePhraseText) {
        this.rangePhraseText = rangePhraseText;
    }

    /**
     * Rebuilds the three space fields from the node's attributes; the placeholder built right
     * after the call reads them.
     */
    @Override
    public void updateSpaceAttributes(ItemNode ipNode) {
        // spaceFlag, spaceAttribute and spaceType are reset on each call.
        spaceFlag = false;
        spaceAttribute = 0;
        spaceType = 17001;
        ipNode.setItemAttrib();
        for (ItemAttribute ipAttrib = ipNode.getFirstAttribute(); ipAttrib != null; ipAttrib = ipNode
                .getNextAttribute()) {
            int tagType = ipAttrib.getTagType();
            switch (tagType) {
            // Tag 2690 supplies the raw integer attribute.
            case 2690:
                spaceAttribute = ipAttrib.getIntValue();
                break;
            // Only the value 2692 changes the type; any other value leaves the 17001 default set
            // above.
            case 2691:
                if (ipAttrib.getValueTagType() == 2692) {
                    spaceType = 17006;
                }
                break;
            // The flag is true exactly when the value tag is 4004, and false for any other value.
            case 2694:
                spaceFlag = ipAttrib.getValueTagType() == 4004;
                break;
            default:
                break;
            }
        }
    }

    /**
     * Update stand alone statement.
     *
     * @param proseNode
     *            the stimulus node reference
     * @param proseBlockFmt
     *            the stimulus format
     * @param proseData
     *            the prose data
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     * @throws Exception
     *             the exception
     */
    public void updateStandaloneStatement(ItemNode proseNode,
            ItemNode proseBlockFmt, ProseData proseData) throws IOException, Exception {
        // create Statement Data;
        ParagraphData stdAloneData = new ParagraphData(this, proseNode,
                proseBlockFmt);
        // Falls back to the default paragraph model when the StimulusModel has no unstyled
        // standalone model.
        if (((StimulusModel) getInstructModel()).getStdAloneStatementParaModel() == null) {
            stdAloneData.setInstructModel(getDefaultParagraphModel());
        } else {
            stdAloneData.setInstructModel(((StimulusModel) getInstructModel())
                    .getStdAloneStatementParaModel());
        }
        proseData.addItemData(stdAloneData);
    }

    /**
     * Update stand alone statement.
     *
     * @param proseNode
     *            the stimulus node reference
     * @param proseBlockFmt
     *            the stimulus format
     * @param proseData
     *            the prose data
     * @param styleId
     *            the style id
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     * @throws Exception
     *             the exception
     */
    public void updateStandaloneStatement(ItemNode proseNode,
            ItemNode proseBlockFmt, ProseData proseData, int styleId)
            throws IOException, Exception {
        // create Statement Data;
        ParagraphData stdAloneData = new ParagraphData(this, proseNode,
                proseBlockFmt);
        // A style with no model of its own gets the default paragraph model, not the unstyled
        // standalone model.
        if (((StimulusModel) getInstructModel())
                .getStdAloneStatementParaModel(styleId) == null) {
            stdAloneData.setInstructModel(getDefaultParagraphModel());
        } else {
            stdAloneData.setInstructModel(((StimulusModel) getInstructModel())
                    .getStdAloneStatementParaModel(styleId));
        }
        proseData.addItemData(stdAloneData);
    }

    /**
     * Check list styles.
     *
     * @param proseNodeRef
     *            the prose node reference
     * @param proseFmt
     *            the format
     * @throws Exception
     *             the exception
     */
    public void checkListStyles(ItemNode proseNodeRef, ItemNode proseFmt)
            throws Exception {
        // listStyle is reset to 1 on every call, so a list without a 2249 attribute is treated as
        // style 1, named "1".
        listStyle = 1;
        proseNodeRef.setItemAttrib();
        for (ItemAttribute listAttrib = proseNodeRef.getFirstAttribute(); listAttrib != null; listAttrib = proseNodeRef
                .getNextAttribute()) {
            int tagType = listAttrib.getTagType();
            switch (tagType) {
            case 2249:
                listStyle = readStyleValue(listAttrib);
                break;
            default:
                break;
            }
        }
        if (listStyle != 0) {
            String style = styleNameFor(listStyle);
            if (style.length() > 0) {
                // Only a format cursor on a 3440 tag is moved: it goes to the labeledlistmodel
                // whose style matches, searched under the parent node, and a mismatch throws.
                // Example: style 5 looks for "1b".
                if (proseFmt.getTagType() == 3440) {
                    if (!proseFmt.setCurrentLabeledListProseStyleTag(
                            "labeledlistmodel",
                            proseFmt.getParentNode().getCurrentNode(), style)) {
                        throw new Exception("Labeled List styles do not match");
                    }
                }
            } else {
                throw new Exception("Style attribute is missing");
            }
        }
    }

    /**
     * Style name for the given style ID.
     *
     * @param styleId
     *            a style ID read from the XML
     * @return the XML style name (e.g., "2b"), or the ID as text if it has no name
     */
    private String styleNameFor(int styleId) {
        // Reverse lookup through the lazily built map; the values are distinct, so at most one key
        // matches.
        if (styleNameMap == null) {
            initStyleMap();
        }
        String style = null;
        boolean keyFound = false;
        for (Object keyObject : styleNameMap.keySet()) {
            String key = keyObject.toString();
            if (styleNameMap.get(key).intValue() == styleId) {
                style = key;
                keyFound = true;
            }
        }
        // An ID outside 1 to 8 is returned as its decimal text. Example: 6 gives "2b" and 12 gives
        // "12".
        if (!keyFound) {
            style = Integer.toString(styleId);
        }
        return style;
    }

    /**
     * Initialize the style map, which is created once and then kept in an
     * instance variable.
     */
    private void initStyleMap() {
        // Four plain and four b-suffixed names map to the IDs 1 to 8; styleNameFor and
        // readStyleValue rely on this pairing in both directions.
        int initSize = 8;
        styleNameMap = new HashMap<String, Integer>(initSize);
        styleNameMap.put("1", 1);
        styleNameMap.put("2", 2);
        styleNameMap.put("3", 3);
        styleNameMap.put("4", 4);
        styleNameMap.put("1b", 5);
        styleNameMap.put("2b", 6);
        styleNameMap.put("3b", 7);
        styleNameMap.put("4b", 8);
    }

    /**
     * Return the value of a style attribute: the ID of its style name, or else
     * its integer value.
     *
     * @param styleAttrib
     *            the style attribute
     * @return the ID for the style
     * @throws Exception
     *             the exception
     */
    private int readStyleValue(ItemAttribute styleAttrib) throws Exception {
        if (styleNameMap == null) {
            initStyleMap();
        }
        String style = styleAttrib.getStringValue();
        int styleNameValue;
        // A known name such as "4b" gives 8; any other string is read as the attribute's integer
        // value.
        if (styleNameMap.get(style) == null) {
            styleNameValue = styleAttrib.getIntValue();
        } else {
            styleNameValue = styleNameMap.get(style).intValue();
        }
        return styleNameValue;
    }

    /**
     * Update styled text.
     *
     * Reads the style attributes first and then creates the text data of the
     * first child with the resulting font.
     *
     * @param inNode
     *            the in node reference
     * @param fmtNode
     *            the format node
     * @throws Exception
     *             the exception
     */
    private void updateStyledText(ItemNode inNode, ItemNode fmtNode)
            throws Exception {
        // Reset so that attributes from a previous styled run do not carry into this one.
        underlineFlag = false;
        highlightFlag = false;
        styleBits = 0;
        fontNameOverride = null;
        // The node's attributes are read before the cursor moves to its child.
        for (ItemAttribute styleAttrib = inNode.getFirstAttribute(); styleAttrib != null; styleAttrib = inNode
                .getNextAttribute()) {
            int tagType = styleAttrib.getTagType();
            switch (tagType) {
            // Only the value underline, in any letter case, sets the flag; an empty value is
            // skipped.
            case 2746:
                if (!styleAttrib.getStringValue().equalsIgnoreCase("")) {
                    if (styleAttrib.getStringValue().equalsIgnoreCase("underline")) {
                        underlineFlag = true;
                    }
                }
                break;
            // 3155 adds 2 and turns off italic inheritance, while 3444 adds nothing. Because the
            // check follows, 3444 with no earlier bit leaves styleBits at 0 and switches italic
            // inheritance back on; after a bold bit it stays off.
            case 2747:
                switch (styleAttrib.getValueTagType()) {
                case 3155:
                    styleBits += 2;
                    inheritItalic = false;
                    break;
                case 3444:
                    styleBits += 0;
                    inheritItalic = false;
                    break;
                default:
                    break;
                }
                if (styleBits == 0) {
                    inheritItalic = true;
                }
                break;
            // Bold mirrors italic, with 3153 adding 1. Example: italic 3155 then bold 3153 give
            // styleBits 3, so both italic and bold are forced on below.
            case 2748:
                switch (styleAttrib.getValueTagType()) {
                case 3153:
                    styleBits += 1;
                    inheritBold = false;
                    break;
                case 3444:
                    styleBits += 0;
                    inheritBold = false;
                    break;
                default:
                    break;
                }
                if (styleBits == 0) {
                    inheritBold = true;
                }
                break;
            // The values 2812, 2813 and 2814 choose Courier, Arial or Times New Roman; other
            // values set no override.
            case 2810:
                switch (styleAttrib.getValueTagType()) {
                case 2812:
                    fontNameOverride = "Courier";
                    inheritFontFamily = false;
                    break;
                case 2813:
                    fontNameOverride = "Arial";
                    inheritFontFamily = false;
                    break;
                case 2814:
                    fontNameOverride = "Times New Roman";
                    inheritFontFamily = false;
                    break;
                default:
                    break;
                }
                break;
            // Highlight is on only for the value 4004 and results in a light gray background.
            case 2811:
                if (styleAttrib.getValueTagType() == 4004) {
                    highlightFlag = true;
                }
                break;
            default:
                break;
            }
        }
        // The cursor moves to the first child, whose text and font the run is built from; the pop
        // below returns it to the styled node.
        inNode.pushState();
        inNode.setToChild();
        TextData tData = new TextData(this, inNode, fmtNode);
        TextModel textModel = new TextModel(fmtNode);
        // A new ItemFont is built from the run's name, style and size, so the changes below leave
        // tData's own font object alone.
        ItemFont fontCopy = new ItemFont(tData.getItemFont().getFontName(),
                tData.getItemFont().getStyle(), tData.getItemFont().getSize());
        textModel.setItemFont(fontCopy);
        // A font without a name is marked as inheriting its face, and in that case the override is
        // not applied.
        if (textModel.getItemFont().getFontName() == null) {
            textModel.getItemFont().setInheritFaceName(true);
        } else if (fontNameOverride != null) {
            textModel.getItemFont().setFontName(fontNameOverride);
            textModel.getItemFont().setInheritFaceName(false);
        }
        // A size of -1 marks the size as inherited.
        if (textModel.getItemFont().getSize() == -1) {
            textModel.getItemFont().setInheritSize(true);
        }
        // With inheritance on, italic keeps the copied value; otherwise styleBits of 2 or 3 force
        // italic on, and 0 or 1 leave the copied value.
        if (inheritItalic) {
            textModel.getItemFont().setFontItalic(fontCopy.isItalic());
        } else if (styleBits == 2 || styleBits == 3) {
            textModel.getItemFont().setFontItalic(true);
        }
        if (inheritBold) {
            textModel.getItemFont().setFontBold(fontCopy.isBold());
        } else if (styleBits == 1 || styleBits == 3) {
            textModel.getItemFont().setFontBold(true);
        }
        // Underline type 13002 is applied for an underline style attribute.
        if (underlineFlag) {
            textModel.setUnderLineModel(new UnderLineModel(13002));
        }
        if (highlightFlag) {
            textModel.setBackColor(Color.LIGHT_GRAY);
        }
        tData.setInstructModel(textModel);
        addItemData(tData);
        inNode.popState();
    }

    /**
     * True once a 2749 complex stimulus has been parsed.
     */
    public boolean isComplexStimulus() {
        return complexStimulus;
    }

    /**
     * Also written by applyStimulusAttributes during parsing.
     */
    public void setLanguageType(int languageType) {
        this.languageType = languageType;
    }

    public int getLanguageType() {
        return languageType;
    }

    public void setSimplifiedStimulusData(StimulusData simplifiedStimulusData) {
        this.simplifiedStimulusData = simplifiedStimulusData;
    }

    public void setTraditonalStimulusData(StimulusData traditionalStimulusData) {
        this.traditionalStimulusData = traditionalStimulusData;
    }

    public StimulusData getTraditionalStimulusData() {
        return traditionalStimulusData;
    }

    public StimulusData getSimplifiedStimulusData() {
        return simplifiedStimulusData;
    }

    /**
     * Get the vSIPPartInfo.
     *
     * @return Vector
     */
    public Vector getvSIPPartInfo() {
        // Returns the vector given to the long constructor or to setvSIPPartInfo, and null
        // otherwise.
        return this.vsipPartInfo;
    }

    /**
     * Sets the vSIP Part Info.
     *
     * @param vsipPartInfo
     *            Vector.
     */
    public void setvSIPPartInfo(Vector vsipPartInfo) {
        this.vsipPartInfo = vsipPartInfo;
    }

    /**
     * Zero until a 2249 attribute is read on a 2749 node.
     */
    public int getComplexStimulusStyle() {
        return complexStimulusStyle;
    }
}
