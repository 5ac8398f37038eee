/*
 * Builds one cell instruction by reading two node cursors: `node` walks the cell's own markup, and
 * `contentNode` points at model and definition tags such as `prefilledcellmodel`,
 * `itemresponsemodel` and `inlinecodemodel`. Each constructor sets the parent and instruction
 * task, reads or receives a `CellModel`, and most then call `updateData`. `updateData` walks the
 * children of `node` and turns each recognised tag type into a child instruction passed to
 * `addItemData`, in document order. Nearly every reading step is wrapped in `pushState`/`popState`
 * pairs, so the caller's cursor positions are unchanged afterwards. Fields for space, time and
 * font-style choices are filled by one helper and read back by the next step. The style getters
 * read the current instruct model, either a `CellModel` or a `ClozeTargetAreaModel`, and fall back
 * to fixed defaults, the superclass or the parent.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

import java.awt.Color;
import java.util.Vector;

import org.synorel.iset.instructionset.voice.VoiceInstructionBase;
import org.synorel.iset.isetbuilder.xmlbuilder.voice.SayAsElement;
import org.synorel.iset.isetbuilder.xmlbuilder.voice.XmlVoiceExplanatoryTextData;
import org.synorel.iset.isetbuilder.xmlbuilder.voice.XmlVoiceInstructionBase;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Cell instructions
 * 
 */
public class CellData extends GridChoiceCell {
    // **************************************************************************
    // private data members
    // **************************************************************************
    private int sourceID;

    /** Preselected flag * */
    private boolean preselected;

    /**
     * Copied from the box model at construction and again at the end of `updateData`;
     * `restoreCellAttributes` writes it back into the model.
     */
    private Color foreColor;

    private Color backColor;

    /**
     * Starts at 100 and is overwritten only when `updateTimePlaceholder` finds a matching time
     * attribute value, so a later time placeholder without one reuses the last value set.
     */
    private int timeDisplayType = 100;

    /**
     * `spaceAmount`, `spaceType` and `spaceFlag` are rewritten by each `updateSpaceAttributes`
     * call and then read straight away to build the spacer placeholder in `updateData`.
     */
    private int spaceAmount;

    private int spaceType = 17001;

    private boolean spaceFlag;

    private boolean underlined;

    /**
     * In `updateFontStyle` a bold choice adds 1 and an italic choice adds 2, so choosing both
     * yields 3.
     */
    private int emphasisLevel; // 0 none, 1 bold, 2 italic, 3 both

    /**
     * Not reset at the start of `updateFontStyle`, so its value carries over from the previous
     * font-style element unless the new element's bold attribute sets it again; the same holds for
     * `italicInherited` and `faceInherited`.
     */
    private boolean boldInherited = true;

    private boolean italicInherited = true;

    private boolean faceInherited = true;

    private boolean highlighted;

    /**
     * Set only by a face choice in `updateFontStyle`; null there means the child text keeps its
     * own face.
     */
    private String faceName;

    /**
     * Only used to log a debug message when an inline code model tag is absent.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(CellData.class);

    // **************************************************************************
    // constructors
    // **************************************************************************

    /** Constructor * */
    public CellData(XmlInstructionBase data, int instructionTask) {
        // This constructor reads no model, so the style getters return their fixed defaults until
        // `updateCellAttributes` creates one.
        setInstructionTask(instructionTask);
        setParent(data);
    }

    public CellData(CellData data) throws Exception {
        // Only the superclass copy runs here, so this class's own fields start at their declared
        // defaults.
        super(data);
    }

    /** Constructor * */
    public CellData(XmlInstructionBase data, ItemNode node, int instructionTask) throws Exception {
        setInstructionTask(instructionTask);
        setParent(data);
        // The cursor state is saved so that reading the cell model does not move the caller's
        // position in `node`.
        node.pushState();
        setInstructModel(new CellModel(node));
        node.popState();
        // The colours stay null when the model has no box model; they are what
        // `restoreCellAttributes` later reapplies.
        if (((CellModel) getInstructModel()).getBoxModel() != null) {
            foreColor = ((CellModel) getInstructModel()).getBoxModel().getForeColor();
        }

        if (((CellModel) getInstructModel()).getBoxModel() != null) {
            backColor = ((CellModel) getInstructModel()).getBoxModel().getBackColor();
        }
    }

    public CellData(XmlInstructionBase data, ItemNode node, ItemNode contentNode,
            int instructionTask) throws Exception {
        // The model is read from `contentNode` first, then the superclass reading runs, then this
        // class's `updateData` runs, each with the cursors restored in between.
        setParent(data);
        setInstructionTask(instructionTask);

        // read cell model
        contentNode.pushState();
        setInstructModel(new CellModel(contentNode));
        contentNode.popState();

        // read cell content
        node.pushState();
        contentNode.pushState();
        super.updateData(node, contentNode);
        contentNode.popState();

        // `node` was pushed before the superclass read, so popping it here puts it back where it
        // started; `contentNode` is pushed again so that `updateData` leaves it unchanged.
        contentNode.pushState();
        node.popState();
        updateData(node, contentNode);
        contentNode.popState();
    }

    public CellData(XmlInstructionBase data, ItemNode node, ItemNode contentNode)
            throws Exception {
        setParent(data);
        // This overload always uses instruction task 1062, whatever the caller.
        setInstructionTask(1062);

        contentNode.pushState();
        setInstructModel(new CellModel(contentNode));
        contentNode.popState();

        updateData(node, contentNode);
    }

    // Choice cell built with a given cell model
    public CellData(XmlInstructionBase data, ItemNode node, ItemNode contentNode,
            boolean dummy, CellModel boxModel)
            throws Exception {
        setParent(data);
        setInstructionTask(1062);

        // The given model is installed as-is instead of being read from `contentNode`;
        // `updateData` then fills in the content.
        setInstructModel(boxModel);

        updateData(node, contentNode);
    }

    /** Constructor * */
    public CellData(XmlInstructionBase data, ItemNode node, ItemNode contentNode,
            int instructionTask, boolean preselected) throws Exception {
        setParent(data);

        // Stored before anything is read, because it decides below where the cell model is read
        // from.
        this.preselected = preselected;

        setInstructionTask(instructionTask);

        // read cell content
        node.pushState();
        contentNode.pushState();
        // The superclass reading runs before the model is read, so at that point
        // `getInstructModel` still returns whatever was set earlier, possibly nothing.
        super.updateData(node, contentNode);
        contentNode.popState();
        node.popState();

        // read in the preselect model
        contentNode.pushState();
        // For a preselected cell the model must come from a `prefilledcellmodel` tag found under
        // the parent of the current content node; otherwise the model is read from the current
        // content position.
        if (preselected) // set preselected to true for source cells
        {
            setSelectability(11002);
            setPreslected(true);
            contentNode.setCurrentNode(contentNode.getCurrentNode().getParentNode());
            if (!contentNode.setCurrentTag("prefilledcellmodel", contentNode.getCurrentNode())) {
                // A preselected cell without that tag stops construction with this exception;
                // nothing is added for it.
                throw new Exception("Missing Tag: prefilledcellmodel>");
            }
        }

        // Read cell model data; the cell content is set as child data
        setInstructModel(new CellModel(contentNode));
        // Restores `contentNode` to where it was before it was moved up to the parent, so
        // `updateData` reads content from the original position.
        contentNode.popState();

        updateData(node, contentNode);
    }

    /** Reads the cell attributes and content instructions */
    @Override
    public void updateData(ItemNode node, ItemNode contentNode) throws Exception {
        // `item` is always null when handed to `updateNumberOfItems`, which builds its own text.
        TextData item = null;
        // Holds the voice instruction created most recently in this loop, or null before any; it
        // is what `updateVoiceGender` receives.
        XmlVoiceInstructionBase voiceData = null;

        // Read Attributes
        readCellAttributes(node);

        // Both cursors are saved because the loop moves `node` across all children and some
        // handlers move `contentNode`; both are restored after the loop.
        node.pushState();
        contentNode.pushState();
        // Children are visited in order, and each recognised tag type appends its instruction at
        // the end. A cell with no children gets only its attributes and colour refresh. Unknown
        // tag types are skipped.
        for (boolean found = node.setToChild(); found; found = node.setToNext()) {
            switch (node.getTagType()) {
                case 2442:
                {
                    updateNumberOfItems(node, item);
                    break;
                }
                case 2148:
                {
                    // Text-target insertions are kept only when the element's accession attribute
                    // matches this item's accession number; otherwise the element adds nothing.
                    if (hasMatchingAccession(node))
                    {
                        addItemData(new InsertTextTargetData(this, node, contentNode));
                    }
                    break;
                }
                case 4003:
                {
                    // insert the actual string
                    addItemData(new TextData(this, node, contentNode));
                    break;
                }
                case 2329:
                {
                    // A footnote may attach to the text before it instead of to this cell; see
                    // `updateFootnote`.
                    updateFootnote(node, contentNode);
                    break;
                }
                case 2330:
                {
                    addItemData(new HyperlinkData(this, node, contentNode, false));
                    break;
                }
                case 2093:
                {
                    updateTimePlaceholder(node);
                    break;
                }
                case 4080:
                {
                    addItemData(new RubyTextData(this, node, contentNode));
                    break;
                }
                case 2196:
                {
                    updateInlineImage(node, contentNode);
                    break;
                }
                case 2197:
                {
                    addItemData(new MathMLData(this, node, null, false));
                    break;
                }
                case 2292:
                {
                    // The code instruction needs `contentNode` positioned on `itemresponsemodel`.
                    // The move is undone afterwards so later children see the original position,
                    // and a missing tag aborts the whole read with an exception.
                    contentNode.pushState();
                    if (!contentNode.setCurrentTag("itemresponsemodel")) {
                        throw new Exception("Tag not found: itemresponsemodel");
                    }
                    addItemData(new CodeData(this, node, contentNode));
                    contentNode.popState();
                    break;
                }
                case 2276:
                case 2277:
                case 2278:
                case 2279:
                case 2280:
                case 2671:
                {
                    // Apply emphasis to the next token
                    updateEmphasisType(node, contentNode);
                    break;
                }

                case 2199:
                {
                    updateInlineText(this, node, contentNode);
                    break;
                }
                case 4078:
                {
                    // One placeholder object is created and added both before and after the
                    // emphasised content, so it brackets that content in the child list.
                    PlaceholderData variableData = new PlaceholderData(this, 1113, 17006, 0, true);
                    addItemData(variableData);
                    // Apply emphasis to the next token
                    updateEmphasisType(node, contentNode);
                    addItemData(variableData);
                    break;
                }
                case 4046:
                {
                    addItemData(new PlaceholderData(this, 1113, 17006, 0, true));
                    // Only a leading placeholder is added here, and the emphasis handler is called
                    // with its extra flag set.
                    updateEmphasisType(node, contentNode, true);
                    break;
                }
                case 2198:
                {
                    updateInlineVariable(node, contentNode);
                    break;
                }
                case 2417:
                {
                    addItemData(new FocusReferenceData(this, node, contentNode));
                    break;
                }
                case 2377:
                {
                    addItemData(new PlaceholderData(this, 15008));
                    break;
                }

                case 2689: {
                    // This must run before the placeholder is built, because it resets and then
                    // fills `spaceType`, `spaceAmount` and `spaceFlag`, which the constructor
                    // below reads.
                    updateSpaceAttributes(node);
                    addItemData(new PlaceholderData(this, 1113, spaceType, spaceAmount, spaceFlag));
                    break;
                }

                case 4019:
                {
                    // Create Text model for script instruction
                    updateScriptData(1037, node, contentNode);
                    break;
                }

                case 4020:
                {
                    // Create Text model for script instruction
                    updateScriptData(1038, node, contentNode);
                    break;
                }

                case 2698:
                {
                    // Receives the most recent voice instruction from this loop, or null if none
                    // has been created yet in this cell.
                    updateVoiceGender(node, voiceData);
                    break;
                }
                case 2706:
                {
                    // Each voice element creates a new instruction with its own task code, reads
                    // its attributes from the current node, and replaces `voiceData` as the most
                    // recent one.
                    voiceData = new XmlVoiceInstructionBase(this, 1117);
                    voiceData.updateVoiceEmphasisData(node);
                    addItemData(voiceData);
                    break;
                }
                case 2712:
                {
                    voiceData = new XmlVoiceInstructionBase(this, 1118);
                    voiceData.updateBreakTimeAttributes(node);
                    addItemData(voiceData);

                    break;
                }
                case 2715:
                {
                    voiceData = new XmlVoiceInstructionBase(this, 1120);
                    voiceData.updateToneAttributes(node);
                    addItemData(voiceData);
                    break;
                }
                case 2704:
                {
                    addItemData(new SayAsElement(1116, this, node));
                    break;
                }

                case 2714:
                {
                    addItemData(new XmlVoiceExplanatoryTextData(this, 1119, node));

                    break;
                }

                case 2753:
                {
                    // The inner loop moves `node` through this element's children, so its state is
                    // saved and restored; otherwise the outer `setToNext` would continue from the
                    // wrong place.
                    node.pushState();
                    boolean foundChild = node.setToChild();
                    while (foundChild) {
                        switch (node.getTagType()) {
                            // Process only text children
                            case 4003: {
                                TextData myItem = new TextData(this, node, contentNode);
                                // foreground color takes the back color
                                myItem.setForeColor(myItem.getBackColor());
                                addItemData(myItem);
                                break;
                            }
                            default:
                                break;
                        }

                        foundChild = node.setToNext();

                    }
                    node.popState();
                    break;
                }
                case 2806:
                {
                    addItemData(new FormattedLineBreakData(this, node, null));
                    break;
                }

                case 2331:
                {
                    if (hasMatchingAccession(node)) {
                        // Tag 2331 creates an interactive state with `true` and tag 2332 one with
                        // `false`, each only when the accession matches.
                        addItemData(new InteractiveState(this, true, node, contentNode));
                    }
                    break;
                }
                case 2332:
                {
                    if (hasMatchingAccession(node)) {
                        addItemData(new InteractiveState(this, false, node, contentNode));
                    }
                    break;
                }
                case 2043:
                    updateFocusStart(node, contentNode);
                    break;
                case 2328:
                    updateFocusEnd(node, contentNode);
                    break;
                case 2745:
                    // Formatting choices under regular choice item
                    updateFontStyle(node, contentNode);
                    break;
                case 2333:
                    addItemData(new ReferencedTerm(this, node, contentNode));
                    break;
                case 2327:
                    // The scroll marker's start or end flag comes from its attributes; see
                    // `updateScrollControlMarker`.
                    updateScrollControlMarker(node, contentNode);
                    break;
                default:
                {
                    // take no action
                    break;
                }
            }

        }

        // Both cursors are back where they were before the loop.
        node.popState(); // Restore node state
        contentNode.popState();
        // The stored colours are refreshed from the box model so that a later
        // `restoreCellAttributes` reapplies what the model now holds. When there is no box model,
        // the values from earlier stay in place.
        if (getInstructModel() != null) {
            if (((CellModel) getInstructModel()).getBoxModel() != null) {
                foreColor = ((CellModel) getInstructModel()).getBoxModel().getForeColor();
            }
            if (((CellModel) getInstructModel()).getBoxModel() != null) {
                backColor = ((CellModel) getInstructModel()).getBoxModel().getBackColor();
            }
        }

    }

    /**
     * Reads only the current element's own attributes, before any child is visited. Tag 2304 sets
     * the numeric ID and tag 2724 sets the bookmark string; all other attributes are ignored.
     */
    private void readCellAttributes(ItemNode node) {
        // next call get first attribute
        ItemAttribute attr = node.getFirstAttribute();
        // if it exists then inspect
        while (attr != null) {
            // we are looking for the ID tag
            switch (attr.getTagType()) {
                case 2304:
                {
                    setNumericID(attr.getIntValue());
                    break;
                }
                case 2724:
                {
                    setBookMarkString(attr.getStringValue());
                    break;
                }
                default:
                    break;
            }
            // next call get nextattribute
            attr = node.getNextAttribute();
        }
    }

    private void updateInlineText(CellData data, ItemNode cellNode,
            ItemNode contentData) throws Exception {
        // `model` is not cleared between children, so once an inline code model has been found,
        // later text children in the same element get it even when their own lookup fails.
        TextModel model = null;
        contentData.pushState();
        cellNode.pushState();
        // Space separators are not ignored while the inline children are read, and ignoring is
        // switched back on before the cursor is restored.
        cellNode.ignoreSpaceSeperator(false);
        boolean found = cellNode.setToChild();
        while (found) {
            switch (cellNode.getTagType()) {
                case 2196:
                    updateInlineImage(cellNode, contentData);
                    break;
                case 2745:
                    updateFontStyle(cellNode, contentData);
                    break;
                case 4003:
                {
                    // Get inlinecodemodel. It supports custom background color
                    if (!contentData.setCurrentTag("inlinecodemodel")) {
                        // Without the tag the text keeps whatever model `TextData` gave itself.
                        LOGGER.debug(" Node Not Found inlinecodemodel");
                    } else {
                        model = new TextModel(contentData);
                    }
                    TextData textData = new TextData(this, cellNode, contentData);
                    if (model != null) {
                        textData.setInstructModel(model);
                    }
                    addItemData(textData);
                    break;
                }
                default:
                    break;
            }
            found = cellNode.setToNext();
        }
        cellNode.ignoreSpaceSeperator(true);
        cellNode.popState();
        contentData.popState();
    }

    private void updateNumberOfItems(ItemNode node, TextData item) throws Exception {
        // The display model is read from the item data manager's info model before the null check
        // below, so that info model must exist when this runs.
        ItemDisplayModel idm = getItemDataManager().getInfoModel().getItemDisplayModel();
        // Get Label which contains "XXX"
        item = new TextData(this, "XXX");
        if (getItemDataManager().getInfoModel() != null
                && getItemDataManager().getInfoModel().getItemDisplayModel() != null) {
            item.setInstructModel(idm.getNumberOfItemsPlaceholderModel());
        } else {
            // A missing display model stops the cell read with this exception.
            throw new Exception("Tag not found: timeplaceholdermodel");
        }
        // The placeholder is built with the name `number_of_items_placeholder`, the value 3 and
        // the display model's placeholder model.
        addItemData(new PlaceholderData(this, 15009,
                "number_of_items_placeholder", 3, idm.getNumberOfItemsPlaceholderModel()));
    }

    private void updateVoiceGender(ItemNode node, XmlVoiceInstructionBase voiceData)
            throws Exception {
        XmlVoiceInstructionBase headerVoiceData;
        // A temporary voice instruction (task 1115) is used only to read the gender attributes. A
        // testing, directions or answers-choice gender adds one instruction with task 1125, 1126
        // or 1127 respectively; any other gender adds nothing.
        headerVoiceData = new XmlVoiceInstructionBase(this, 1115);
        headerVoiceData.updateVoiceAttributes(node);
        if (headerVoiceData.getVoiceGender() == VoiceInstructionBase.VoiceGenderEnum.TestingVoice) {
            addItemData(new XmlVoiceInstructionBase(this, 1125));
        } else if (headerVoiceData.getVoiceGender() == VoiceInstructionBase.VoiceGenderEnum.DirectionsVoice) {
            addItemData(new XmlVoiceInstructionBase(this, 1126));
        } else if (headerVoiceData.getVoiceGender() == VoiceInstructionBase.VoiceGenderEnum.AnswersChoiceVoice) {
            addItemData(new XmlVoiceInstructionBase(this, 1127));
        }

    }

    public int getSourceID() {
        return sourceID;
    }

    /**
     * @return the preselect flag
     */
    public boolean isPreselected() {
        return preselected;
    }

    /**
     * set the preselct flag
     * 
     * @param preSelect
     *            flag
     */
    public void setPreslected(boolean preSelect) {
        preselected = preSelect;
    }

    @Override
    public Color getUnselectColor() {
        // A cell supplies no selection colours and no indicator type (-1); callers get null or -1
        // from these overrides.
        return null;
    }

    @Override
    public Color getSelectColor() {
        return null;
    }

    @Override
    public int getIndicatorType() {
        return -1;
    }

    @Override
    public boolean isEmpty() {
        return getInstructModel() != null;
    }

    /**
     * @return whether the cell is an oval
     */
    @Override
    public boolean isOval() {
        // Cells are never drawn as ovals.
        return false;
    }

    public void updateCellAttributes(Color foreColor, Color backColor) {
        // With no model, an empty `CellModel` is created and the stored colours are cleared. A
        // later `restoreCellAttributes` then passes nulls instead of the colours supplied here.
        if (getInstructModel() == null) {
            setInstructModel(new CellModel());
            this.backColor = null;
            this.foreColor = null;
        }
        ((CellModel) getInstructModel()).updateData(foreColor, backColor);
    }

    public void restoreCellAttributes() {
        // Reapplies the colours captured from the box model at construction or at the end of
        // `updateData`.
        updateCellAttributes(foreColor, backColor);
    }

    private void updateTimePlaceholder(ItemNode node) throws Exception {
        // Fails fast when the display model that supplies the time placeholder model is missing,
        // before any attribute is read.
        TextData item = null;
        if (getItemDataManager().getInfoModel() == null
                || getItemDataManager().getInfoModel().getItemDisplayModel() == null) {
            throw new Exception("Tag not found: timeplaceholdermodel");
        }
        node.setItemAttrib();
        ItemAttribute attrib = node.getFirstAttribute();
        // Only attribute 2438 matters. Its value 2439, 2440 or 2441 sets `timeDisplayType` to 100,
        // 101 or 102, so 2440 gives 101 and the placeholder below is built with 101. Other values
        // leave the previous type in place.
        while (attrib != null) {
            switch (attrib.getTagType()) {
                case 2438: {
                    switch (attrib.getValueTagType()) {
                        case 2439:
                            item = new TextData(this, "XXX ");
                            timeDisplayType = 100;
                            break;
                        case 2440:
                            item = new TextData(this, "XXX ");
                            timeDisplayType = 101;
                            break;
                        case 2441:
                            item = new TextData(this, " XXX ");
                            timeDisplayType = 102;
                            break;
                        default: // Not time related
                            break;
                    }
                    break;
                }
                default:
                    break;
            }
            attrib = node.getNextAttribute();
        }

        ItemDisplayModel idm = getItemDataManager().getInfoModel().getItemDisplayModel();
        if (item != null) {
            item.setInstructModel(idm.getTimePlaceHolderModel());
        }
        // The placeholder is always added once, named `time_placeholder` with value 5, using the
        // current `timeDisplayType`.
        addItemData(new PlaceholderData(this, 15009, "time_placeholder", 5,
                idm.getTimePlaceHolderModel(), timeDisplayType));

    }

    @Override
    public int getHorizontalAlignmentType() {
        // Casts the model to `BoxInstructModel`; 6001 is returned when there is no model, box
        // model or horizontal alignment.
        if (getInstructModel() != null && ((BoxInstructModel) getInstructModel()).getBoxModel() != null
                && ((BoxInstructModel) getInstructModel()).getBoxModel().getHorizontalAlignment() != null) {
            return ((BoxInstructModel) getInstructModel()).getBoxModel().getHorizontalAlignment().getAlignmentType();
        }
        return 6001;
    }

    public Character getAlignCharacter() {
        if ((getInstructModel() != null) && ((CellModel) getInstructModel()).getBoxModel() != null
                && ((CellModel) getInstructModel()).getBoxModel().getHorizontalAlignment() != null) {
            return ((CellModel) getInstructModel()).getBoxModel().getHorizontalAlignment()
                    .getAlignCharacter();
        }
        // Null means no alignment character is defined for this cell.
        return null;
    }

    // Returns true only if an accession attribute matches the item's accession number
    private boolean hasMatchingAccession(ItemNode node) {
        node.setItemAttrib();
        // Only attribute 2146 is compared, ignoring case. A null value on either side is treated
        // as no match, and the first match returns at once without reading later attributes.
        ItemAttribute attr = node.getFirstAttribute();
        while (attr != null) {
            switch (attr.getTagType()) {

                case 2146: {

                    getParent();
                    String pattr = getItemDataManager().getItemInfoData().getAccessionNumber();
                    if (pattr != null && attr.getStringValue() != null
                            && attr.getStringValue().equalsIgnoreCase(pattr)) {
                        return true;
                    }
                    break;
                }
                default:
                    break;
            }
            attr = node.getNextAttribute();
        }

        return false;
    }

    public int getIndent() {
        // Cells always report no indent.
        return 0;
    }

    @Override
    public ItemFont getItemFont() {
        if (getInstructModel() != null && ((BoxInstructModel) getInstructModel()).getBoxModel() != null
                && ((BoxInstructModel) getInstructModel()).getBoxModel().getItemFont() != null) {
            return ((BoxInstructModel) getInstructModel()).getBoxModel()
                    .getItemFont();
        }
        // When the model has no font, the parent's font is used, so a parent must be set by then.
        return getParent().getItemFont();
    }

    /** Sub-Class Override Methods */

    @Override
    public int getBorderWidth() {
        // The border getters fall back to width 1, type 15001 and `DEFAULT_BACK_COLOR` when there
        // is no model, box model or box border.
        if ((getInstructModel() != null) && (((BoxInstructModel) getInstructModel()).getBoxModel()) != null
                && ((BoxInstructModel) getInstructModel()).getBoxModel().getBoxBorder() != null) {
            return ((BoxInstructModel) getInstructModel()).getBoxModel()
                    .getBoxBorder().getWidth();
        }
        return 1;
    }

    @Override
    public int getBorderType() {
        if (getInstructModel() != null && ((BoxInstructModel) getInstructModel()).getBoxModel() != null
                && ((BoxInstructModel) getInstructModel()).getBoxModel().getBoxBorder() != null) {
            return ((BoxInstructModel) getInstructModel()).getBoxModel()
                    .getBoxBorder().getBorderType();
        }
        return 15001;
    }

    @Override
    public Color getBorderColor() {
        if ((getInstructModel() != null)) {
            BoxModel myBoxModel = ((BoxInstructModel) getInstructModel()).getBoxModel();
            if (myBoxModel != null && myBoxModel.getBoxBorder() != null
                    && myBoxModel.getBoxBorder().getColor() != null) {
                return myBoxModel.getBoxBorder().getColor();
            }
        }
        return DEFAULT_BACK_COLOR;
    }

    public int getResponseIndicatorType() {
        // A cloze target model supplies its own indicator type. A plain cell model always gives
        // 13003, and having no model gives -1.
        if ((getInstructModel() != null)) {
            if (getInstructModel() instanceof ClozeTargetAreaModel) {
                return ((ClozeTargetAreaModel) getInstructModel()).getResponseIndicatorType();
            }
            if (getInstructModel() instanceof CellModel) {
                return 13003;
            }
        }
        return -1;
    }

    public int getMinimumTargetCellWidth()
    {
        // A cloze target model supplies its own minimum width, a cell model fixes it at 8, and -1
        // means no model.
        if ((getInstructModel() != null)) {
            if (getInstructModel() instanceof ClozeTargetAreaModel) {
                return ((ClozeTargetAreaModel) getInstructModel())
                        .getMinimumTargetCellWidth();
            }
            if (getInstructModel() instanceof CellModel) {
                return 8;
            }
        }
        return -1;
    }

    public int getDeselectionClickType()
    {
        // Both model kinds delegate the deselection click type; -1 means no model.
        if ((getInstructModel() != null)) {
            if (getInstructModel() instanceof ClozeTargetAreaModel) {
                return ((ClozeTargetAreaModel) getInstructModel()).getDeselectionClickType();
            }
            if (getInstructModel() instanceof CellModel) {
                return ((CellModel) getInstructModel()).getDeselectionClickType();
            }
        }
        return -1;
    }

    public boolean istargetReplace() {
        // Both model kinds delegate this flag; with no model it is false.
        if ((getInstructModel() != null)) {
            if (getInstructModel() instanceof ClozeTargetAreaModel) {
                return ((ClozeTargetAreaModel) getInstructModel()).istargetReplace();
            }
            if (getInstructModel() instanceof CellModel) {
                return ((CellModel) getInstructModel()).istargetReplace();
            }
        }
        return false;
    }

    @Override
    public Color getForeColor()
    {
        // A cloze target model's fore colour is returned directly, even if null. A cell model uses
        // its box model colour when set, and otherwise the superclass colour.
        if ((getInstructModel() != null)) {
            if (getInstructModel() instanceof ClozeTargetAreaModel) {
                return ((ClozeTargetAreaModel) getInstructModel()).getForeColor();
            }
            if (getInstructModel() instanceof CellModel) {
                if (((CellModel) getInstructModel()).getBoxModel() != null
                        && ((CellModel) getInstructModel()).getBoxModel().getForeColor() != null) {
                    return ((CellModel) getInstructModel()).getBoxModel().getForeColor();
                }
                return super.getForeColor();
            }
        }
        return super.getForeColor();
    }

    @Override
    public Color getBackColor()
    {
        // Follows the same order as `getForeColor`: cloze model first, then the cell model's box
        // colour, then the superclass colour.
        if ((getInstructModel() != null)) {
            if (getInstructModel() instanceof ClozeTargetAreaModel) {
                return ((ClozeTargetAreaModel) getInstructModel()).getBackColor();
            }
            if (getInstructModel() instanceof CellModel) {
                if (((CellModel) getInstructModel()).getBoxModel() != null
                        && ((CellModel) getInstructModel()).getBoxModel().getBackColor() != null) {
                    return ((CellModel) getInstructModel()).getBoxModel().getBackColor();
                }
                return super.getBackColor();
            }
        }
        return super.getBackColor();
    }

    public int getHangingIndent() {
        // Only a cell model has a hanging indent; every other case gives 0.
        if ((getInstructModel() != null)) {

            if (getInstructModel() instanceof CellModel) {
                return ((CellModel) getInstructModel()).getHangingIndent();
            }
        }
        return 0;
    }

    public int getTimeDisplayType() {
        return timeDisplayType;
    }

    public boolean isTargetDragAllowed() {
        // Dragging stays allowed (true) when there is no model.
        if ((getInstructModel() != null)) {
            if (getInstructModel() instanceof ClozeTargetAreaModel) {
                return ((ClozeTargetAreaModel) getInstructModel()).isTargetDragAllowed();
            }
            if (getInstructModel() instanceof CellModel) {
                return ((CellModel) getInstructModel()).isTargetDragAllowed();
            }
        }
        return true;
    }

    public int getTargetBorderWidth() {
        // Target border width is 2 when no model of either kind defines a target border.
        if (getInstructModel() != null) {
            if (getInstructModel() instanceof CellModel) {
                if (((CellModel) getInstructModel()).getTargetBorder() != null) {
                    return ((CellModel) getInstructModel()).getTargetBorder().getWidth();
                }
            } else if (getInstructModel() instanceof ClozeTargetAreaModel) {
                if (((ClozeTargetAreaModel) getInstructModel()).getTargetBorder() != null) {
                    return ((ClozeTargetAreaModel) getInstructModel()).getTargetBorder().getWidth();
                }
            }
        }
        return 2;
    }

    public int getTargetBorderType() {
        // Target border type is 15002 when no model of either kind defines a target border.
        if ((getInstructModel() != null)) {
            if (getInstructModel() instanceof CellModel) {
                if (((CellModel) getInstructModel()).getTargetBorder() != null) {
                    return ((CellModel) getInstructModel()).getTargetBorder().getBorderType();
                }
            } else if (getInstructModel() instanceof ClozeTargetAreaModel) {
                if (((ClozeTargetAreaModel) getInstructModel()).getTargetBorder() != null) {
                    return ((ClozeTargetAreaModel) getInstructModel()).getTargetBorder()
                            .getBorderType();
                }
            }
        }
        return 15002;
    }

    public Color getTargetBorderColor() {
        // When a target border exists but has no colour, null is returned; blue is used only when
        // there is no target border at all.
        if (getInstructModel() != null) {
            if (getInstructModel() instanceof CellModel) {
                if (((CellModel) getInstructModel()).getTargetBorder() != null) {
                    return ((CellModel) getInstructModel()).getTargetBorder().getColor();
                }
            } else if (getInstructModel() instanceof ClozeTargetAreaModel) {
                if (((ClozeTargetAreaModel) getInstructModel()).getTargetBorder() != null) {
                    return ((ClozeTargetAreaModel) getInstructModel()).getTargetBorder().getColor();
                }
            }
        }
        return Color.blue;
    }

    // //////////////////////////////////////////////////////////////////
    // Focus Instructions Methods
    // ////////////////////////////////////////////////////////////////

    public void updateFocusStart(ItemNode node, ItemNode content) throws Exception {
        // Attributes are read in order. Tag 2041 creates and adds a new start state, and each 2146
        // adds an item reference to the most recent one. The group attribute must therefore come
        // before any item attribute, because `state` is null until then.
        FocusState state = null;
        // next call get first attribute
        node.setItemAttrib();
        // if it exists then inspect
        ItemAttribute attr = node.getFirstAttribute();
        while (attr != null) {
            switch (attr.getTagType()) {
                // ID of Group
                case 2041:
                {
                    state = new FocusState(true, attr.getStringValue());
                    addItemData(state);
                    break;
                }
                // ID of item
                case 2146: {
                    state.addItemRefs(attr.getStringValue());
                    break;
                }
                default:
                    break;
            }
            attr = node.getNextAttribute();
        }
    }

    public void updateFocusEnd(ItemNode node, ItemNode content) throws Exception {
        // next call get first attribute
        node.setItemAttrib();
        // if it exists then inspect
        ItemAttribute attr = node.getFirstAttribute();
        // Adds one end state for each 2042 attribute present; an element with none adds nothing.
        while (attr != null) {
            switch (attr.getTagType()) {
                case 2042:
                {
                    addItemData(new FocusState(false, attr.getStringValue()));
                    break;
                }
                default:
                    break;
            }
            attr = node.getNextAttribute();
        }
    }

    public void updateScrollControlMarker(ItemNode node, ItemNode content) throws Exception {
        // next call get first attribute
        boolean isStart = true;
        node.setItemAttrib();
        // if it exists then inspect
        ItemAttribute attr = node.getFirstAttribute();
        while (attr != null) {
            switch (attr.getTagType()) {

                case 4041:
                {
                    isStart = attr.getValueTagType() == 4042;
                    break;
                }
                default:
                    break;
            }
            attr = node.getNextAttribute();
        }
        addItemData(new FocusData(this, node, content, true, isStart));
    }

    // //////////////////////////////////////////////////////////////////
    // Spacer Instructions Methods
    // ////////////////////////////////////////////////////////////////

    @Override
    public void updateSpaceAttributes(ItemNode node) {
        // The flag, spaceAmount and spaceType are reset on each call.
        spaceFlag = false;
        // Defaults are an amount of 0 and type 17001.
        spaceAmount = 0;
        spaceType = 17001;
        // next call get first attribute
        // if it exists then inspect
        node.setItemAttrib();
        // Tag 2690 sets the amount, a 2691 value of 2692 switches the type to 17006, and a 2694
        // value of 4004 sets the flag. For example, attributes with amount 12 and type value 2692
        // give the placeholder (1113, 17006, 12, false).
        ItemAttribute attr = node.getFirstAttribute();
        while (attr != null) {
            switch (attr.getTagType()) {
                case 2690:
                {
                    spaceAmount = attr.getIntValue();
                    break;
                }
                case 2691:
                {
                    if (attr.getValueTagType() == 2692) {
                        spaceType = 17006;
                    }
                    break;
                }
                case 2694:
                {
                    spaceFlag = attr.getValueTagType() == 4004;
                    break;
                }
                default:
                    break;
            }
            attr = node.getNextAttribute();
        }
    }

    // Footnote & Foot term
    public void updateFootnote(ItemNode node, ItemNode contentNode) throws Exception {
        // The footnote goes to the most recent text when possible. For a child list [text with
        // task 1008, placeholder with task 1113] it is added to that text. If the element before
        // the trailing 1113 is not a 1008 text, or the list is empty, or the last element is
        // neither, it is added to the cell itself.
        HyperlinkData footnote = new HyperlinkData(this, node, contentNode, true);
        Vector myCellData = getInstructData();

        // Get running text data or place holder
        if (myCellData.size() > 1
                && ((XmlInstructionBase) myCellData.elementAt(myCellData.size() - 1)).getInstructionTask() == 1113) {
            // and associate with current cell footnotes/references
            XmlInstructionBase data = (XmlInstructionBase) (myCellData
                    .elementAt(myCellData.size() - 2));
            // Ensure if text
            if (data.getInstructionTask() == 1008) {
                data.addItemData(footnote);
            } else {
                addItemData(footnote);
            }
        } // Get last instruction content
        else if (myCellData.size() > 0
                && myCellData.elementAt(myCellData.size() - 1) instanceof TextData) {
            // and associate with current cell footnotes/references
            XmlInstructionBase data = (XmlInstructionBase) (myCellData
                    .elementAt(myCellData.size() - 1));
            // A list whose last element is a `TextData`, including a single-element list, attaches
            // the footnote to that text.
            data.addItemData(footnote);
        }
        else {
            addItemData(footnote);
        }
    }

    public Color getSourceShadeColor() {
        // The shade colour comes only from a cell model; every other case gives null.
        if ((getInstructModel() != null)) {
            if (getInstructModel() instanceof CellModel) {
                if (((CellModel) getInstructModel()).getSourceShadeColor() != null) {
                    return ((CellModel) getInstructModel()).getSourceShadeColor();
                }
                return null;
            }

        }
        return null;
    }

    /*
     * Applies the font model choice attributes (underline, face, bold, italic, highlight) to
     * the child text.
     */
    private void updateFontStyle(ItemNode cellNodes, ItemNode cellContent)
            throws Exception {
        // These four choices are reset for each element, but the three inherited flags are not.
        underlined = false;
        highlighted = false;
        emphasisLevel = 0;
        faceName = null;
        // next call get first attribute
        // if it exists then inspect
        ItemAttribute attr = cellNodes.getFirstAttribute();
        while (attr != null) {
            switch (attr.getTagType()) {
                case 2746:
                {
                    // Only the value `underline`, ignoring case, turns underlining on; any other
                    // value leaves it off.
                    if (!attr.getStringValue().equalsIgnoreCase("")) {
                        if (attr.getStringValue().equalsIgnoreCase("underline")) {
                            underlined = true;
                        }
                    }
                    break;
                }
                case 2810:
                {
                    // Each of the three face values sets a fixed face name and stops the face from
                    // being inherited; other values leave the face unset.
                    switch (attr.getValueTagType()) {
                        case 2812:
                            this.faceName = "Courier";
                            faceInherited = false;
                            break;
                        case 2813:
                            this.faceName = "Arial";
                            faceInherited = false;
                            break;
                        case 2814:
                            this.faceName = "Times New Roman";
                            faceInherited = false;
                            break;
                        default:
                            break;
                    }
                    break;
                }
                case 2748:
                {
                    // Value 3153 adds 1 to the emphasis level. Value 3444 adds nothing but marks
                    // bold as chosen. Bold falls back to inherited only if the level is still 0 at
                    // this point, so attribute order matters: with italic read first (level 2), a
                    // 3444 bold value stays not inherited.
                    switch (attr.getValueTagType()) {
                        case 3444:
                            emphasisLevel += 0;
                            boldInherited = false;
                            break;
                        case 3153:
                            emphasisLevel++;
                            boldInherited = false;
                            break;
                        default:
                            break;
                    }
                    if (emphasisLevel == 0) {
                        boldInherited = true;
                    }

                    break;
                }
                case 2811:
                {
                    if (attr.getValueTagType() == 4004) {
                        // Highlighting is turned on only for value 4004.
                        highlighted = true;
                    }
                    break;
                }

                case 2747:
                {
                    // Value 3155 adds 2, so bold 3153 plus italic 3155 gives level 3, and both
                    // bold and italic are applied below.
                    switch (attr.getValueTagType()) {
                        case 3444:
                            emphasisLevel += 0;
                            italicInherited = false;
                            break;
                        case 3155:
                            emphasisLevel += 2;
                            italicInherited = false;
                            break;
                        default:
                            break;
                    }
                    if (emphasisLevel == 0) {
                        italicInherited = true;
                    }
                    break;
                }
                default:
                    break;
            }
            attr = cellNodes.getNextAttribute();
        }
        // The styled text is built from this element's first child, and the cursor is restored at
        // the end so the caller's loop continues from this element.
        cellNodes.pushState();
        cellNodes.setToChild();
        TextData childData = new TextData(this, cellNodes, cellContent);
        TextModel model = new TextModel(cellContent);
        // A new font copied from the child's own font is used, so the choices below change the
        // model's font rather than the child's.
        ItemFont tempFont = new ItemFont(childData.getItemFont().getFontName(), childData
                .getItemFont().getStyle(), childData.getItemFont().getSize());

        model.setItemFont(tempFont);

        // Ignore for inherited case
        if (model.getItemFont().getFontName() == null) {
            model.getItemFont().setInheritFaceName(true);
        } else {
            // For normal case or Face choice is ON, Set new font
            if (faceName != null) {
                model.getItemFont().setFontName(faceName);
                model.getItemFont().setInheritFaceName(false);
            }
        }
        // A size of -1 means the size is inherited.
        if (model.getItemFont().getSize() == -1) {
            model.getItemFont().setInheritSize(true);
        }

        // Inherit emphasis settings or apply bold and italic choices
        if (italicInherited) {
            model.getItemFont().setFontItalic(tempFont.isItalic());
        } else if (emphasisLevel == 2 || emphasisLevel == 3) {
            model.getItemFont().setFontItalic(true);

        }

        // Inherited bold keeps the child's bold. Otherwise level 1 or 3 forces bold.
        if (boldInherited) {
            model.getItemFont().setFontBold(tempFont.isBold());

        } else if (emphasisLevel == 1 || emphasisLevel == 3) {
            model.getItemFont().setFontBold(true);
        }

        // Underlining uses underline type 13002, and highlighting sets a light grey back colour on
        // the text model.
        if (underlined) {
            model.setUnderLineModel(new UnderLineModel(13002));
        }
        if (highlighted) {
            model.setBackColor(Color.LIGHT_GRAY);
        }

        // The child is added after its model is set, so it enters the list already styled.
        childData.setInstructModel(model);
        addItemData(childData);
        cellNodes.popState();

    }

    public String getDateFormat() {
        // The date format comes only from a cell model and defaults to `MM/DD/YY`.
        if ((getInstructModel() != null) && (getInstructModel() instanceof CellModel)) {
            if ((((CellModel) getInstructModel()).getDateFormat() != null)) {
                return (((CellModel) getInstructModel()).getDateFormat());
            }
        }
        return "MM/DD/YY";
    }

    public String getDateSeparator() {
        // The separator comes only from a cell model and defaults to `/`.
        if ((getInstructModel() != null) && (getInstructModel() instanceof CellModel)) {
            if ((((CellModel) getInstructModel()).getDateSeparator() != null)) {
                return (((CellModel) getInstructModel()).getDateSeparator());
            }
        }
        return "/";
    }

}
