/*
 * Turns the stem of an item into a tree of instruction records, reading from an input XML node and
 * a layout model node. Each constructor puts the input on its stem tag, builds a StemModel, copies
 * the model's pane number, sets the instruction task and then calls updateData. updateData walks
 * the stem's children and sends each tag code to a helper. The helpers wrap the content as lists,
 * paragraphs, text, placeholders, voice markers or tables and append it with addItemData. Most
 * helpers wrap their cursor moves in pushState and popState so the caller's position comes back.
 * The space fields and lastTextData carry state from one helper call to the next.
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
 *  Stem data parsing for an item. <br>
 *
 */
public class StemData extends XmlInstructionBoxBase
{
    /**
     * Written by updateSpaceAttributes and read straight after it when a space placeholder is
     * built. updateSpaceAttributes resets all three before reading, so a space element with no
     * attributes gives value 0, code 17001 and flag false.
     */
    private int spaceValue;
    private int spaceCode = 17001;
    private boolean spaceFlag;
    /**
     * The last text record that updateEmphasisData added outside a nested 4078 element. Later
     * space placeholders and nested text copy its underline type, and nested text also copies its
     * bold weight.
     */
    private TextData lastTextData;
    /**
     * Created lazily by initStyleMap the first time getStyleName or getStyleValue needs it. It
     * maps the eight list style names to the numbers 1 to 8.
     */
    private HashMap<String, Integer> styleMap;
    /**
     * Reset to 1 at the start of each checkListStyles call, so a list with no style attribute is
     * checked as style 1.
     */
    private int listStyle = 1;
    /**
     * Counts the labeled paragraphs seen since the last custom label in addLabeledList. Only the
     * paragraph at index 0 receives the custom label.
     */
    private int paragraphIndex; // value 0 means first
    private int languageType; // language type
    private StemData simplifiedStemData;
    private StemData traditionalStemData;
    /**
     * Filled from attributes in addStyledText. That method resets underline, highlight,
     * emphasisCount and faceName at its start but not the three inherit flags. Those flags keep
     * the values left by the previous styled text unless this element's attributes change them.
     */
    private boolean underline;
    private int emphasisCount;
    private boolean inheritBold = true;
    private boolean inheritItalic = true;
    private boolean inheritFace = true;
    private boolean highlight;
    private String faceName;
    private boolean isComposite;

    /**
     * Constructs a StemData from StemData.
     *
     * @param stem StemData to copy
     * @exception Exception
     */
    public StemData(StemData stem) throws Exception
    {
        // Only the base class receives the copied state. The fields declared in this class start
        // at their initial values, for example spaceCode 17001, listStyle 1 and all three inherit
        // flags true.
        super(stem);
    }

    /**
     * Constructs a StemData from XmlInstructionBase, ItemNode and ItemNode.
     *
     * @param parent by ref
     * @param inputItem by ref is an ItemNode inputs which is the data being
     *            translated
     * @param model by ref is an ItemNode of the model
     * @throws IOException
     * @throws Exception
     */
    public StemData(XmlInstructionBase parent, ItemNode inputItem, ItemNode model) throws IOException, Exception
    {
        setParent(parent);
        // Puts the input cursor on the stem tag so that updateData reads that element's attributes
        // and children.
        inputItem.setCurrentTag("item_stem");

        setInstructModel(new StemModel(model, getItemDataManager(), getDefaultParagraphModel()));
        if (getInstructModel() != null)
        {
            // The pane number must be copied before parsing, because updateData passes
            // getPaneNumber to MultiMediaData for tag 2175.
            setPaneNumber(((StemModel) getInstructModel()).getPaneNumber());
        }
        setInstructionTask(1004);

        updateData(inputItem, model);
    }

    /**
     * Constructs a StemData for composite item
     *
     * @param parent XmlInstructionBase;
     * @param inputItem ItemNode
     * @param model ItemNode
     * @param isComposite true for a composite item
     * @exception IOException
     * @exception Exception
     */
    public StemData(XmlInstructionBase parent, ItemNode inputItem, ItemNode model, boolean isComposite) throws IOException, Exception
    {
        setParent(parent);
        inputItem.setCurrentTag("item_stem");

        // This must be set before updateData runs. The model lookups in updateData and
        // updateParagraph test it to choose between itemstemmodel and itemcompositestemmodel.
        this.isComposite = isComposite;
        setInstructModel(new StemModel(model, getItemDataManager(), getDefaultParagraphModel()));
        if (getInstructModel() != null)
        {
            setPaneNumber(((StemModel) getInstructModel()).getPaneNumber());
        }
        setInstructionTask(1004);

        updateData(inputItem, model);
    }

    /**
     * Constructs a Stem Object of different language and also with international flag true.
     * @param parent XmlInstructionBase;
     * @param inputItem ItemNode
     * @param model ItemNode
     * @param languageType represent the language_type
     * @param international boolean if international var is 1
     * @exception IOException
     * @exception Exception
     */
    public StemData(XmlInstructionBase parent, ItemNode inputItem, ItemNode model, int languageType, boolean international) throws IOException, Exception
    {
        setParent(parent);
        // The caller's language type is stored. The international flag is passed on to StemModel
        // and also chooses task 1144 instead of 1004 below.
        setLanguageType(languageType);
        inputItem.setCurrentTag("item_stem");
        setInstructModel(new StemModel(model, getItemDataManager(), getDefaultParagraphModel(), international));

        if (getInstructModel() != null)
        {
            setPaneNumber(((StemModel) getInstructModel()).getPaneNumber());
        }

        if (international) // traditional or simplified
        {
            setInstructionTask(1144);
        }
        else
            setInstructionTask(1004);

        updateData(inputItem, model);
    }

    /**
     * Parses the child nodes of the stem and adds the matching data.
     * @param inputItem ItemNode of the input xml
     * @param model ItemNode of the model
     * @throws IOException
     * @throws Exception
     */
    public void updateData(ItemNode inputItem, ItemNode model) throws IOException, Exception
    {
        ItemAttribute inputAttr;
        // The input state is saved here and restored at the end, so the caller's cursor is
        // unchanged after the whole stem has been parsed.
        inputItem.pushState();

        ParagraphData lastParagraphData = null;

        ListData lastListData = null;

        // look for the bookmark attribute
        inputAttr = inputItem.getFirstAttribute();
        // Of the stem's attributes only 2724 is used; its string value becomes the bookmark. Any
        // other attribute is skipped.
        while (inputAttr != null)
        {
            switch (inputAttr.getTagType())
            {
                case 2724:
                    setBookMarkString(inputAttr.getStringValue());
                    break;
            }
            inputAttr = inputItem.getNextAttribute();
        }

        // setToChild moves to the first child and setToNext to the next sibling. Each returns
        // false when there is none, which ends the loop; an empty stem adds nothing.
        boolean bResult = inputItem.setToChild();
        while (bResult)
        {
            // Reset for every child, so only a 2337 paragraph asks for extra space below the
            // paragraph before it.
            boolean paragraphVerticalSpacing = false;

            switch (inputItem.getTagType())
            {
                case 2104:
                    // The model cursor is saved here and restored after the list is built, so the
                    // next child starts its model search from the same place.
                    model.pushState();
                    // For a plain stem, a missing itemstemmodel throws; for a composite stem, a
                    // missing itemcompositestemmodel throws. A failed lookup of the other tag does
                    // not throw. Then listmodel and orderedlistmodel are each searched under the
                    // node found so far.
                    if (!model.setCurrentTag("itemstemmodel") && !isComposite)
                    {
                        throw new Exception(" Node Not Found itemstemmodel");
                    }
                    if (!model.setCurrentTag("itemcompositestemmodel") && isComposite)
                    {
                        throw new Exception(" Node Not Found itemcompositestemmodel");
                    }
                    if (!model.setCurrentTag("listmodel", model.getCurrentNode()))
                    {
                        throw new Exception("listmodel not found.");
                    }
                    if (!model.setCurrentTag("orderedlistmodel", model.getCurrentNode()))
                    {
                        throw new Exception("orderedlistmodel not found.");
                    }
                    // The true flag asks for an ordered list, matching the orderedlistmodel found
                    // above. Case 2105 passes false together with unorderedlistmodel.
                    addItemData(new ListData(this, inputItem, model, true, "itemstemmodel"));
                    model.popState();
                    break;

                case 2105:
                    model.pushState();
                    if (!model.setCurrentTag("itemstemmodel") && !isComposite)
                    {
                        throw new Exception(" Node Not Found itemstemmodel");
                    }
                    if (!model.setCurrentTag("itemcompositestemmodel") && isComposite)
                    {
                        throw new Exception(" Node Not Found itemcompositestemmodel");
                    }
                    if (!model.setCurrentTag("listmodel", model.getCurrentNode()))
                    {
                        throw new Exception("listmodel not found.");
                    }
                    if (!model.setCurrentTag("unorderedlistmodel", model.getCurrentNode()))
                    {
                        throw new Exception("unorderedlistmodel not found.");
                    }
                    addItemData(new ListData(this, inputItem, model, false, "itemstemmodel"));
                    model.popState();
                    break;

                case 2139:
                    inputItem.pushState();
                    addInsertText(inputItem, model);
                    inputItem.popState();
                    break;

                // Tag 2337 sets the spacing flag and falls through to the shared paragraph case.
                // The paragraph returned becomes lastParagraphData, which a later 2337 paragraph
                // or requirements list uses to adjust spacing.
                case 2337:
                    paragraphVerticalSpacing = true;
                case 2144:
                case 2149:
                case 2169:
                case 2209:
                case 2291:
                    lastParagraphData = updateParagraph(inputItem, model, paragraphVerticalSpacing, lastParagraphData);
                    break;

                case 2159:
                    addItemData(new StandAloneImage(this, inputItem, model));
                    break;

                case 2168:
                    addText(inputItem, model);
                    break;

                case 2175:
                    // The pane number copied from the stem model is passed on, and the stem is
                    // then marked as multimedia.
                    addItemData(new MultiMediaData(this, inputItem, model, getPaneNumber()));
                    setIsMultiMedia(true);
                    break;

                case 2199:
                    addInlineText(this, inputItem, model);
                    break;

                case 2276:
                case 2277:
                case 2278:
                case 2279:
                case 2280:
                case 2671:
                    updateEmphasisData(inputItem, model);
                    break;

                case 2292:
                    model.pushState();
                    // The result of this lookup is not checked. The model state is restored once
                    // the table is built.
                    model.setCurrentTag("itemstemmodel");
                    addItemData(new TableCodeGrid(this, inputItem, model));
                    model.popState();
                    break;

                case 2339:
                    updateResponseRequirements(inputItem, model, lastListData, lastParagraphData);
                    break;

                case 2341:
                    updatePostStemData(inputItem, model);
                    break;

                case 2403:
                    // Builds a sound script, stores it as the untimed multimedia and marks the
                    // stem as multimedia.
                    setUntimedMultimedia(addSoundScript(this, inputItem, model, false));
                    setIsMultiMedia(true);
                    break;

                case 2461:
                    addLabeledList(inputItem, model);
                    break;

                case 2468:
                    updateDataSufficiencyList(inputItem, model);
                    break;

                case 2650:
                    updateTwoQuantities(inputItem, model);
                    break;

                case 2689:
                    // Loads the shared space fields, which the placeholder then takes as its code,
                    // value and flag under task 1113.
                    updateSpaceAttributes(inputItem);
                    PlaceholderData lineDinnerPlaceholder = new PlaceholderData(this, 1113,
                            spaceCode, spaceValue, spaceFlag);

                    if (lineDinnerPlaceholder.getBackColor() != null)
                    {
                        lineDinnerPlaceholder.setBackColor(lineDinnerPlaceholder.getBackColor());
                    }
                    addItemData(lineDinnerPlaceholder);
                    break;

                case 2695:
                    addStandaloneStatement(inputItem, model);
                    break;

                case 2698:
                    addVoiceInstruction(inputItem);
                    break;

                case 2714:
                    // Explanatory voice text is added as a record of its own with task 1119.
                    XmlVoiceExplanatoryTextData vData = new XmlVoiceExplanatoryTextData(this, 1119, inputItem);
                    addItemData(vData);
                    break;

                case 2806:
                    addItemData(new FormattedLineBreakData(this, inputItem, null));
                    break;

                case 4003:
                    // This case moves the model cursor without pushState, so the position this
                    // lookup leaves carries over into later children.
                    if (!model.setCurrentTag("itemstemmodel"))
                    {
                        throw new Exception("Missing Required Tag: itemstemmodel");
                    }
                    addItemData(new TextData(this, inputItem, model));
                    break;

                case 4019:
                    updateScriptData(1037, inputItem, model);
                    break;

                case 4020:
                    updateScriptData(1038, inputItem, model);
                    break;

                case 4046:
                    // Adds a zero-value 17006 placeholder first. The element's children are then
                    // added as emphasis text, with '.' made non-breakable in each text child.
                    addItemData(new PlaceholderData(this, 1113, 17006, 0, true));
                    updateEmphasisData(inputItem, model, true);
                    break;

                case 4073:
                    model.pushState();
                    if (!model.setCurrentTag("itemstemmodel") && !isComposite)
                    {
                        throw new Exception(" Node Not Found itemstemmodel");
                    }
                    if (!model.setCurrentTag("itemcompositestemmodel") && isComposite)
                    {
                        throw new Exception(" Node Not Found itemcompositestemmodel");
                    }
                    // This ordered list is looked up under itemstemlistmodel instead of listmodel.
                    // It is built with the ListData constructor that takes no model node name.
                    if (!model.setCurrentTag("itemstemlistmodel", model.getCurrentNode()))
                    {
                        throw new Exception("itemstemlistmodel not found.");
                    }
                    if (!model.setCurrentTag("orderedlistmodel", model.getCurrentNode()))
                    {
                        throw new Exception("orderedlistmodel not found.");
                    }
                    addItemData(new ListData(this, inputItem, model, true));
                    model.popState();
                    break;

                case 4078:
                    // The same placeholder object is added both before and after the nested
                    // emphasis content, so it surrounds that content.
                    PlaceholderData xmdlSpaceForBSupB = new PlaceholderData(this, 1113, 17006, 0, true);
                    addItemData(xmdlSpaceForBSupB);
                    updateEmphasisData(inputItem, model);
                    addItemData(xmdlSpaceForBSupB);
                    break;

                case 5001:
                    model.pushState();
                    model.setCurrentTag("itemstemmodel");
                    addItemData(new TableWrapper(this, inputItem, model));
                    model.popState();
                    break;
            }
            bResult = inputItem.setToNext();
        }
        // Restores the input cursor saved at the top of this method.
        inputItem.popState();
    }

    /**
     * Builds a labeled list. First the list style is checked against the labeled list model. Each
     * 2419 child then becomes a LabeledParagraph in one ListData, while each 2072 header child
     * becomes a paragraph added to the stem directly. The list is appended only after all children
     * are read, so any headers come before it in the stem's data.
     */
    private void addLabeledList(ItemNode inputItem, ItemNode model) throws Exception, IOException
    {
        model.pushState();
        if (!model.setCurrentTag("labeledlistmodel"))
        {
            throw new Exception("Tag not found: labeledlistmodel");
        }
        checkListStyles(inputItem, model);
        ListData labeledList = new ListData(this, new ListModel(model, getItemDataManager()));
        LabeledParagraph labeledParagraph;
        LabelData customLabel = null;
        // The default label comes from the model. Every paragraph that does not get the custom
        // label uses it.
        LabelData labelData = new LabelData(this, model);

        inputItem.pushState();
        boolean result = inputItem.setToChild();
        while (result)
        {
            switch (inputItem.getTagType())
            {
                case 2133:
                    // A custom label restarts the count. For example, label, paragraph, paragraph
                    // gives the custom label to the first paragraph and the default to the second.
                    // Paragraphs before any 2133 label get the default because customLabel is
                    // still null.
                    paragraphIndex = 0;
                    customLabel = new LabelData(this, inputItem, model);
                    break;
                case 2419:
                    labeledParagraph = new LabeledParagraph(this, inputItem, model);
                    if (customLabel != null && paragraphIndex == 0)
                    {
                        labeledParagraph.setLabelData(customLabel);
                    }
                    else
                    {
                        labeledParagraph.setLabelData(labelData);
                    }
                    labeledList.addItemData(labeledParagraph);
                    paragraphIndex++;
                    break;
                case 2072:
                    model.pushState();
                    // A header without listheadermodel falls back to itemdefaultparagraphmodel.
                    // The result of the fallback lookup is not checked.
                    if (!model.setCurrentTag("listheadermodel"))
                    {
                        model.setCurrentTag("itemdefaultparagraphmodel");
                    }
                    addItemData(new ParagraphData(this, inputItem, model));
                    model.popState();
                    break;
            }
            result = inputItem.setToNext();
        }
        addItemData(labeledList);
        inputItem.popState();
        model.popState();
    }

    /**
     * Reads the list style and checks it against the labeled list model.
     * @throws Exception
     */
    public void checkListStyles(ItemNode inputItem, ItemNode model) throws Exception
    {

        // If several 2249 attributes appear, the last one read sets the style. A style of 0 skips
        // the check below.
        listStyle = 1;
        inputItem.setItemAttrib();
        ItemAttribute listAttr = inputItem.getFirstAttribute();
        while (listAttr != null)
        {
            switch (listAttr.getTagType())
            {
                case 2249:
                    listStyle = getStyleValue(listAttr);
                    break;
            }
            // Go to next.
            listAttr = inputItem.getNextAttribute();
        }

        // Check styles if this list has one
        if (listStyle == 0)
        {
            return;
        }
        // getStyleName turns the number back into its name. For example, 6 gives "2b", and 9,
        // which has no entry, gives "9".
        String nodeStyle = getStyleName(listStyle);
        if (nodeStyle.length() <= 0)
            throw new Exception("Style attribute is missing");
        // Styles are compared only when the model cursor is on tag 3440. The search then starts
        // from the parent node's current node.
        if (model.getTagType() == 3440)
        {
            if (!model.setCurrentLabeledListProseStyleTag("labeledlistmodel", model.getParentNode().getCurrentNode(), nodeStyle))
            {
                throw new Exception("Labeled List styles do not match");
            }
        }
    }

    /**
     * A reverse lookup in styleMap. It scans every entry and keeps the key whose number equals
     * value; the eight numbers are distinct, so at most one key matches. Any number outside 1 to 8
     * falls back to its decimal text.
     */
    private String getStyleName(int value)
    {
        if (styleMap == null)
        {
            initStyleMap();
        }

        String key = null;
        boolean found = false;
        Object[] keys = styleMap.keySet().toArray();
        for (Object keyArray : keys)
        {
            String s = keyArray.toString();
            if ((styleMap.get(s).intValue()) == value)
            {
                key = s;
                found = true;
            }
        }

        if (!found)
        {
            key = Integer.toString(value);
        }

        return key;
    }

    private void addStandaloneStatement(ItemNode inputItem, ItemNode model) throws IOException, Exception
    {
        // This local listStyle hides the field, and -1 marks that no style attribute was seen.
        // Each 2249 attribute adds one statement built with that style's model. The unstyled
        // variant runs only if no style was read or the style value read is negative.
        int listStyle = -1;

        inputItem.setItemAttrib();
        ItemAttribute listAttr = inputItem.getFirstAttribute();
        while (listAttr != null)
        {
            switch (listAttr.getTagType())
            {
                case 2249:
                    listStyle = getStyleValue(listAttr);
                    updateStandaloneStatement(inputItem, model, listStyle);
                    break;
            }
            // Go to next.
            listAttr = inputItem.getNextAttribute();
        }

        if (listStyle < 0)
        {
            updateStandaloneStatement(inputItem, model);
        }
    }

    /**
     * The parsed voice record itself is never added. Only a begin marker chosen by its gender is
     * added: 1125 for the testing voice, 1126 for directions and 1127 for answer choices. Any
     * other gender adds nothing.
     */
    private void addVoiceInstruction(ItemNode inputItem) throws IOException, Exception
    {
        XmlVoiceInstructionBase voiceData = new XmlVoiceInstructionBase(this, 1115);
        voiceData.updateVoiceAttributes(inputItem);
        if (voiceData.getVoiceGender() == VoiceInstructionBase.VoiceGenderEnum.TestingVoice)
        {
            XmlVoiceInstructionBase beginTestingVoice = new XmlVoiceInstructionBase(this, 1125);
            addItemData(beginTestingVoice);
        }
        else if (voiceData.getVoiceGender() == VoiceInstructionBase.VoiceGenderEnum.DirectionsVoice)
        {
            XmlVoiceInstructionBase beginDirectionsVoice = new XmlVoiceInstructionBase(this, 1126);
            addItemData(beginDirectionsVoice);
        }
        else if (voiceData.getVoiceGender() == VoiceInstructionBase.VoiceGenderEnum.AnswersChoiceVoice)
        {
            XmlVoiceInstructionBase beginDirectionsVoice = new XmlVoiceInstructionBase(this, 1127);
            addItemData(beginDirectionsVoice);
        }

    }

    /**
     * Loads a paragraph tag
     * @param inputItem
     * @param model
     * @param paragraphVerticalSpacing
     * @param lastParagraphData
     * @throws IOException
     * @throws Exception
     */
    public ParagraphData updateParagraph(ItemNode inputItem, ItemNode model, boolean paragraphVerticalSpacing, ParagraphData lastParagraphData) throws IOException, Exception
    {
        // Uses the same stem or composite model choice as the list cases but without pushState, so
        // the model cursor stays where these lookups leave it. If itemparagraphmodel is not under
        // it, itemdefaultparagraphmodel is used.
        if (!model.setCurrentTag("itemstemmodel") && !isComposite)
        {
            throw new Exception(" Node Not Found itemstemmodel");
        }
        if (!model.setCurrentTag("itemcompositestemmodel") && isComposite)
        {
            throw new Exception(" Node Not Found itemcompositestemmodel");
        }
        if (!model.setCurrentTag("itemparagraphmodel", model.getCurrentNode()))
        {
            model.setCurrentTag("itemdefaultparagraphmodel");
        }
        ParagraphData paragraphData = new ParagraphData(this, inputItem, model);

        // put a placeholder between two adjacent interactive elements
        int i = 0;
        // A placeholder is inserted between each pair of adjacent InteractiveState entries.
        // Example: for [A, B, C] with A and B interactive, step i=0 gives [A, ph, B, C] and n
        // rises to 4. At i=1 the placeholder ends the pair, and the loop goes on to the end of the
        // longer list. Every insertion reuses the one ph object.
        int n = paragraphData.getInstructData().size();
        PlaceholderData ph = new PlaceholderData(this, 1113,
                17006, 4, true);
        for (i = 0; i < n; i++)
        {
            if (i < n - 1 )
            {
                if (paragraphData.getInstructData().get(i) instanceof InteractiveState
                    && paragraphData.getInstructData().get(i+1) instanceof InteractiveState)
                {
                    paragraphData.addItemData(ph, i+1);
                    n++;
                }
            }
        }
        // After this paragraph is added, a paragraph from tag 2337 gives the previous paragraph's
        // box vertical line spacing with bottom spacing 1. The checks skip this when there is no
        // previous paragraph, model or box model.
        addItemData(paragraphData);

       //add paragraph space below the previous paragraph
        if( paragraphVerticalSpacing == true && lastParagraphData != null
            && lastParagraphData.getInstructModel() != null
            && (( ParagraphModel)lastParagraphData.getInstructModel()).getBoxModel() != null ){

            (( ParagraphModel)lastParagraphData.getInstructModel()).getBoxModel().setOuterIsVerticalLineSpacing(true);
            (( ParagraphModel)lastParagraphData.getInstructModel()).getBoxModel().setOuterBottomSpacing(1f);
        }
        // Returned so that updateData can pass it back as lastParagraphData for the next
        // paragraph.
        return paragraphData;
    }

    public void updateStandaloneStatement(ItemNode inputItem, ItemNode model) throws IOException, Exception
    {
        ParagraphData paragraphData = new ParagraphData(this, inputItem, model);
        // The stem model's standalone statement model is used when it has one. Otherwise the
        // default paragraph model replaces the model ParagraphData picked for itself.
        if (((StemModel) getInstructModel()).getStandAloneStatementModel() == null)
        {
            paragraphData.setInstructModel(getDefaultParagraphModel());
        }
        else
        {
            paragraphData.setInstructModel(((StemModel) getInstructModel()).getStandAloneStatementModel());
        }
        addItemData(paragraphData);
    }

    public void updateStandaloneStatement(ItemNode inputItem, ItemNode model, int listStyle) throws IOException, Exception
    {
        ParagraphData paragraphData = new ParagraphData(this, inputItem, model);

        // The same fallback as the unstyled variant, but the standalone statement model is looked
        // up by list style number.
        if (((StemModel) getInstructModel()).getStandAloneStatementModel(listStyle) == null)
        {
            paragraphData.setInstructModel(getDefaultParagraphModel());
        }
        else
        {
            paragraphData.setInstructModel(((StemModel) getInstructModel()).getStandAloneStatementModel(listStyle));
        }
        addItemData(paragraphData);
    }

    private void initStyleMap()
    {
        // "1" to "4" map to 1 to 4, and "1b" to "4b" map to 5 to 8.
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
     * Names found in styleMap are converted through it; any other value is read as an integer by
     * getIntValue. For example, "3b" gives 7 and "12" gives 12.
     */
    private int getStyleValue(ItemAttribute listAttr) throws Exception
    {
        if (styleMap == null)
        {
            initStyleMap();
        }
        String s = listAttr.getStringValue();
        int value = -1;
        if (styleMap.get(s) == null)
        {
            value = listAttr.getIntValue();
        }
        else
        {
            value = styleMap.get(s).intValue();
        }
        return value;
    }

    /**
     * Constructs document tree fragment containing response type data
     *
     * @param inputNode ItemNode the node containing the data to be translated
     * @param modelListPtr ItemNode points to model
     * @throws Exception
     */
    public void updateResponseRequirements(ItemNode inputNode, ItemNode modelListPtr, ListData inputList, ParagraphData lastParagraphData) throws IOException, Exception
    {
        inputNode.pushState();
        // The model cursor is not saved, so it stays on itemresponserequirementmodel after this
        // method. Only the input cursor is restored at the end.
        if (!modelListPtr.setCurrentTag("itemresponserequirementmodel"))
        {
            throw new Exception("Missing Required Tag: itemresponserequirementmodel");
        }

        // The result of this lookup is not checked. The list is built from the requirements_list
        // below the current node if it exists, or from wherever the cursor stays.
        inputNode.setCurrentTag("requirements_list", inputNode.getCurrentNode());

        ListData requirementSpecs = new ListData(this, inputNode, modelListPtr, new ListModel(modelListPtr, getItemDataManager()));

        //add vertical spacing of the top
        if(  lastParagraphData != null
            && requirementSpecs.getInstructModel() != null
            && (( ListModel)requirementSpecs.getInstructModel()).getBoxModel() != null ){

            (( ListModel)requirementSpecs.getInstructModel()).getBoxModel().setOuterIsVerticalLineSpacing(true);
            (( ListModel)requirementSpecs.getInstructModel()).getBoxModel().setOuterTopSpacing(1f);
        }

        // Before the list is added, its box gets vertical line spacing with top spacing 1 whenever
        // a paragraph came earlier in the stem.
        addItemData(requirementSpecs);
        inputNode.popState();

    }

    /**
     * Constructs a Data Sufficiency Key list
     *
     * @param inputItem by ref ItemNode of input file
     * @param model by ref ItemNode of the model
     * @throws Exception
     */
    public void updateDataSufficiencyList(ItemNode inputItem, ItemNode model) throws Exception
    {
        ListData dataSufficiencyKeyList;

        // Both cursors are saved so that the datasufficiencymodel lookup does not affect later
        // children.
        inputItem.pushState();
        model.pushState();
        if (!model.setCurrentTag("datasufficiencymodel"))
        {
            throw new Exception("Missing tag: datasufficiencymodel");
        }
        // The key list model gets punctuation type 10005 and bullet type 5 before the ListData is
        // built from it.
        ListModel dsKeyListModel = new ListModel(model, true, getItemDataManager());

        dsKeyListModel.setPunctuationType(10005);
        dsKeyListModel.setBulletType(5);
        dataSufficiencyKeyList = new ListData(this, inputItem, model, dsKeyListModel);

        ((BoxInstructModel) dataSufficiencyKeyList.getInstructModel()).getBoxModel().getHorizontalAlignment().setAlignmentType(6002);
        ((BoxInstructModel) dataSufficiencyKeyList.getInstructModel()).getBoxModel().setOuterVerticalSpacingType(6007);
        ((BoxInstructModel) dataSufficiencyKeyList.getInstructModel()).getBoxModel().setOuterTopSpacing(1.5f);

        // Before this line, the list box was given horizontal alignment 6002, outer vertical
        // spacing type 6007 and top spacing 1.5.
        addItemData(dataSufficiencyKeyList);
        model.popState();
        inputItem.popState();
    }

    /**
     * Constructs a standalone image.
     *
     * @param inputNode by ref pointer of inputfile
     * @param model by ref pointer of the model
     * @throws Exception
     */
    public void addStandAloneImage(ItemNode inputNode, ItemNode model) throws Exception
    {
        // Requires standalonegraphicmodel under itemstemmodel and adds only the image's graphic
        // data. The 2159 case in updateData adds the whole StandAloneImage instead.
        if (!model.setCurrentTag("itemstemmodel"))
        {
            throw new Exception(" Node Not Found itemstemmodel");
        }
        if (!model.setCurrentTag("standalonegraphicmodel", model.getCurrentNode()))
        {
            throw new Exception(" Node Not Found standalonegraphicmodel within itemstemmodel");
        }
        StandAloneImage sImage = new StandAloneImage(this, inputNode, model);
        addItemData(sImage.getGraphicData());
    }

    /**
     * Adds the inserttext data to the response data. <br>
     * Inserttext is a kind of response ; But placed within stem ; <br>
     * So we added in the response and also in the stem. <br>
     *
     * @param dataVector by ref of instructiondata in which data is stored
     *
     * @throws Exception
     */
    public void addTextToResponseObject(Vector dataVector) throws Exception
    {
        // get response parent
        XmlInstructionBase parentResponsePtr = getParent();
        // Walks up the parent chain to the nearest ancestor with task 1002 and treats it as
        // ItemInfoData. The data is passed only if that ancestor's response is an
        // InsertTextResponse. The walk stops at the first 1002 ancestor either way, and nothing
        // happens if there is no such ancestor.
        while (parentResponsePtr != null)
        {
            if (parentResponsePtr.getInstructionTask() == 1002)
            {
                ItemInfoData ItemParent = (ItemInfoData) parentResponsePtr;
                if (ItemParent.getResponseObject() instanceof InsertTextResponse)
                {
                    InsertTextResponse InserttextPtr = (InsertTextResponse) ItemParent.getResponseObject();
                    InserttextPtr.setInsertTextData(dataVector);
                }
                break;
            }
            parentResponsePtr = parentResponsePtr.getParent();
        }

    }

    /**
     * Adds the first child text with the given instruction task, attached to a preceding
     * element where one fits.
     * @param operation The instruction task for the text
     * @param inputItem ItemNode to navigate up and down
     * @param model ItemNode of the model file
     */
    @Override
    public void updateScriptData( int operation, ItemNode inputItem, ItemNode model) throws Exception
    {
        inputItem.pushState();

        // Only the first child is read. If it is text (4003), it is built with the given task,
        // 1037 or 1038 from the callers. Any other first child, or none, adds nothing.
        boolean bResult = inputItem.setToChild();
        if ( bResult )
        {
            switch (inputItem.getTagType())
            {
                case 4003:
                    TextData inputTextData = new TextData(this, inputItem, model);
                    inputTextData.setInstructionTask(operation); 
                    if ( getInstructData().size() > 0 )
                    {
                        int tempInstructionTask;
                        Vector instructData = getInstructData();
                        XmlInstructionBase tempData = (XmlInstructionBase)instructData.get(instructData.size()  - 1 );
                        tempInstructionTask = tempData.getInstructionTask();
                        // If the last record is a placeholder (1113) and the record before it has
                        // task 1008 or 1097, the text becomes a child of that record. If the last
                        // record itself has task 1008, the text becomes its child. Otherwise, or
                        // with an empty stem, the text is appended to the stem. Example: [text
                        // record 1008, placeholder] attaches the new text to the text record.
                        if (tempInstructionTask == 1113) // after a placeholder, add to the record before it
                        {
                            if (instructData.size() > 1 )
                            {
                                XmlInstructionBase parentData = (XmlInstructionBase)instructData.get(instructData.size() - 2); // get the record that is before the placeholder
                                tempInstructionTask = parentData.getInstructionTask();
                                if ( ( tempInstructionTask == 1008 ) || ( tempInstructionTask == 1097 ) )
                                {
                                    parentData.addItemData(inputTextData); // add the new data as a child of the record
                                    // The parent is set to the same record the text was just added
                                    // to, so the child and parent links agree.
                                    inputTextData.setParent( getInstructData().get(getInstructData().size() - 2 ) );
                                }
                                else
                                {
                                    addItemData( inputTextData );
                                }
                                
                            }
                            else
                            {
                                addItemData( inputTextData );
                            }
                            
                        }
                        else if (tempInstructionTask == 1008)
                        {
                            tempData.addItemData(inputTextData);
                            inputTextData.setParent( getInstructData().get(getInstructData().size() - 1 ) );
                        }
                        else
                        {
                            addItemData( inputTextData );
                        }
                    }
                    else
                    {
                        // just add this as a textdata to the current data
                        addItemData( inputTextData );
                    }
                    break;
                default:
                    break;
            }
        }
        inputItem.popState();
    }
    
    
    /**
     * @param model ItemNode 
     * @param inputItem ItemNode
     */
    public void updatePostStemData(ItemNode inputItem, ItemNode model) throws Exception
    {
        // parse second part of the stem
        if (!model.setCurrentTag("itemstemmodel"))
        {
            throw new Exception(" Node Not Found itemstemmodel");
        }
        // Uses itemparagraphmodel under the stem model, falling back to itemdefaultparagraphmodel.
        // The model cursor is not restored afterward.
        if (!model.setCurrentTag("itemparagraphmodel", model.getCurrentNode()))
        {
            model.setCurrentTag("itemdefaultparagraphmodel");
        }
        ParagraphData postStemParagraphData = new ParagraphData(this, inputItem, model);
        //make space between stem and responses
        BoxModel boxModel = ((ParagraphModel)postStemParagraphData.getInstructModel()).getBoxModel();
        // A margin model is created if one is missing so the spacing can be set. Spacing type 101
        // and one extra unit of top spacing separate this paragraph from what comes before it.
        if(boxModel.getMarginModel()==null){
            boxModel.setMarginModel(new MarginModel());
        }
        boxModel.getMarginModel().setVerticalSpacingType(101);
        boxModel.getMarginModel().setTopSpacing(boxModel.getMarginModel().getTopSpacing() + 1f);
        addItemData(postStemParagraphData);
    }

    /**
     * Adds the children of an emphasis element using the emphasis model of its tag.
     
     * @param inputItem ItemNode
     * @param model ItemNode
     */
    public void updateEmphasisData(ItemNode inputItem, ItemNode model) throws Exception
    {
        // Same as the three-argument form with no non-breakable handling.
        updateEmphasisData(inputItem, model, false);
    }
    
    public void updateEmphasisData(ItemNode inputItem, ItemNode model, boolean setBreakFlag) throws Exception
    {

        // The emphasis element's own tag is read before moving to its children. It chooses the
        // emphasis model for every text, voice and say-as child below.
        int tagType = inputItem.getTagType();
        inputItem.pushState();
        boolean result = inputItem.setToChild();

        while (result)
        {
            switch (inputItem.getTagType())
            {
                case 2689:
                    updateSpaceAttributes(inputItem);
                    PlaceholderData emphasisDataPlaceHolder = new PlaceholderData(this, 1113,
                            spaceCode, spaceValue, spaceFlag);

                    // check for underline last TextData record added, if this emphasis
                    // element has underline in it, add it to the placeholder.
                    if (lastTextData != null)
                    {
                        // If the last emphasis text has underline type 13003, 13034 or 13002, the
                        // space placeholder takes the same type so the underline carries across
                        // the space.
                        int tempVal = ((TextModel) lastTextData.getInstructModel()).getUnderLineType();
                        if ((tempVal == 13003) ||
                            (tempVal == 13034) || 
                            (tempVal == 13002))
                        {
                            emphasisDataPlaceHolder.setUnderline(tempVal);
                        }
                    }

                    addItemData(emphasisDataPlaceHolder);
                    break;

                case 4003:
                    TextData emphasisData = new TextData(this, inputItem, model);
                    // A copy of the emphasis text model is filled from the text's own font for
                    // each property marked inherited. Face name and size come from the text when
                    // it has them (size -1 means none); otherwise they stay inherited. Italic and
                    // bold are always copied when inherited.
                    if (getItemDataManager().getEmphasisModel(tagType) != null)
                    {
                        TextModel emphasisTextModel = new TextModel(getItemDataManager().getEmphasisModel(tagType).getTextModel());
                        ItemFont instructionFont = emphasisData.getItemFont();
                        if (emphasisTextModel.getItemFont() != null)
                        {
                            if (emphasisTextModel.getItemFont().isInheritFaceName())
                            {
                                if (instructionFont.getFontName() != null)
                                    emphasisTextModel.getItemFont().setFontName(instructionFont.getFontName());
                                else
                                    emphasisTextModel.getItemFont().setInheritFaceName(true);
                            }
                            if (emphasisTextModel.getItemFont().isInheritSize())
                            {
                                if (instructionFont.getSize() != -1)
                                    emphasisTextModel.getItemFont().setFontSize(instructionFont.getSize());
                                else
                                    emphasisTextModel.getItemFont().setInheritSize(true);
                            }
                            if (emphasisTextModel.getItemFont().isInheritStyle())
                            {
                                emphasisTextModel.getItemFont().setFontItalic(instructionFont.isItalic());
                            }
                            if (emphasisTextModel.getItemFont().isInheritWeight())
                            {
                                emphasisTextModel.getItemFont().setFontBold(instructionFont.isBold());
                            }
                        }
                        emphasisData.setInstructModel(emphasisTextModel);
                    }
                    addItemData(emphasisData);
                    
                    // Text inside a nested 4078 element is not recorded. This way lastTextData
                    // keeps the outer text whose underline and weight the 4078 case copies.
                    if(tagType != 4078) {
                        lastTextData = emphasisData;
                    }
                    
                    // Only tag 4046 passes true, making '.' non-breakable in each text child.
                    if(setBreakFlag == true) {
                        emphasisData.makeCharacterNonBreakable('.');
                    }
                    break;

                case 2706:
                    XmlVoiceInstructionBase voice = new XmlVoiceInstructionBase(this, 1117);
                    voice.updateVoiceEmphasisData(inputItem);
                    // Inside the voice emphasis, every child record with task 1008 gets a fresh
                    // copy of this tag's emphasis text model, when one exists.
                    for (int i = 0; i < voice.getInstructData().size(); i++)
                    {
                        if (voice.getInstructData().get(i).getInstructionTask() == 1008
                                && getItemDataManager().getEmphasisModel(tagType) != null)
                        {
                            TextModel emphasisModel = new TextModel(getItemDataManager().getEmphasisModel(tagType).getTextModel());
                            voice.getInstructData().elementAt(i).setInstructModel(emphasisModel);
                        }
                    }
                    addItemData(voice);
                    break;
                case 2704:
                    // The say-as text also takes a fresh copy of the emphasis text model, when one
                    // exists.
                    SayAsElement sayAsData = new SayAsElement(1116, this, inputItem);
                    if (getItemDataManager().getEmphasisModel(tagType) != null)
                    {
                        TextModel emphasisModel = new TextModel(getItemDataManager().getEmphasisModel(tagType).getTextModel());
                        sayAsData.getSayAsText().setInstructModel(emphasisModel);
                    }
                    addItemData(sayAsData);
                    break;

                case 2712:
                    XmlVoiceInstructionBase breakTime = new XmlVoiceInstructionBase(this, 1118);
                    // Adds a record with task 1118 built from the break-time attributes.
                    breakTime.updateBreakTimeAttributes(inputItem);
                    addItemData(breakTime);
                    break;

                case 4078:
                    // A nested 4078 adds the same placeholder before and after its content. The
                    // content is parsed recursively with tag 4078, which leaves lastTextData
                    // unchanged.
                    PlaceholderData placeholder = new PlaceholderData(this, 1113,
                            17006, 0, true);
                    addItemData(placeholder);
                    
                    // The size taken before the recursion shows whether it added anything. Only
                    // then, and only if the last entry is TextData, does that entry get the outer
                    // text's underline type (13003, 13034 or 13002) and bold weight.
                    int beforeUseCount = getInstructData().size(); 
                    updateEmphasisData(inputItem, model);
                    if (lastTextData != null && beforeUseCount < getInstructData().size()
                        && getInstructData().get(getInstructData().size() - 1) instanceof TextData) {
                        int tempVal = ((TextModel) lastTextData.getInstructModel()).getUnderLineType();
                        if ((tempVal == 13003) ||
                            (tempVal == 13034) || 
                            (tempVal == 13002))
                        {
                            ((TextModel)((TextData)getInstructData().get( getInstructData().size() -1 )).getInstructModel()).setUnderLineModel(new UnderLineModel(tempVal));
                        }
                        
                        //updating the bold style of the last added element
                        ItemFont insFont = ((TextModel)((TextData)getInstructData().get( getInstructData().size() -1 )).getInstructModel()).getItemFont();
                        ItemFont lastTextFont = ((TextModel)lastTextData.getInstructModel()).getItemFont();
                        if (insFont != null){
                            insFont.setFontBold(lastTextFont.isBold());
                        }
                        
                    }
                    
                    addItemData(placeholder);
                    
                    break;
            }
            result = inputItem.setToNext();
        }
        inputItem.popState();
    }

    /**
     * Constructs an InsertText paragraph and passes its data to the response.
     * @param inputItem ItemNode
     * @param model ItemNode
     */
    public void addInsertText(ItemNode inputItem, ItemNode model) throws Exception
    {
        inputItem.pushState();

        // Built from the model's current position. The input state saved above is restored at the
        // end.
        ParagraphData insertTextParagraphData = new ParagraphData(this, inputItem, model);

        //make space
        BoxModel boxModel = ((ParagraphModel)insertTextParagraphData.getInstructModel()).getBoxModel();
        // The paragraph box gets a new margin model if it lacks one, then spacing type 101, one
        // more unit of top spacing and 2 more points on each side.
        if (boxModel.getMarginModel()== null){
            boxModel.setMarginModel(new MarginModel());
        }
        boxModel.getMarginModel().setVerticalSpacingType(101);
        boxModel.getMarginModel().setTopSpacing(boxModel.getMarginModel().getTopSpacing() + 1f);
        boxModel.getMarginModel().setRightPoints(boxModel.getMarginModel().getRightPoints() + 2f);
        boxModel.getMarginModel().setLeftPoints(boxModel.getMarginModel().getLeftPoints() + 2f);

        // An empty paragraph is neither passed to the response nor added to the stem.
        if (insertTextParagraphData.getInstructData().size() > 0)
        {
            // The response receives the paragraph's data vector before the text models below are
            // replaced.
            addTextToResponseObject(insertTextParagraphData.getInstructData());

            // The model cursor moves to inserttextmodel and is not restored here.
            model.setCurrentTag("inserttextmodel");
            InsertTextModel inserttextModel = new InsertTextModel(model);

            int numDataTiems = insertTextParagraphData.getInstructData().size();
            for (int itemIdx = 0; itemIdx < numDataTiems; itemIdx++)
            {
                // Top-level TextData entries always get a new model built from the insert-text
                // model, replacing their own.
                if (insertTextParagraphData.getInstructData().get(itemIdx) instanceof TextData)
                {
                    insertTextParagraphData.getInstructData().get(itemIdx).setInstructModel(new TextModel(inserttextModel));
                }
                // In nested entries, text with no font takes the insert-text model. Then, for each
                // nested entry, inherited weight or style turns bold or italic on when the insert
                // model has it, and inherited face name and size are copied from it. Example: a
                // nested entry that inherits weight and is not bold becomes bold under a bold
                // insert model.
                Vector instructData = insertTextParagraphData.getInstructData().get(itemIdx).getInstructData();
                if (instructData != null)
                {
                    for (int jj = 0; jj < instructData.size(); jj++)
                    {
                        if (instructData.get(jj) instanceof TextData)
                        {
                            if (((TextModel) ((TextData) instructData.get(jj)).getInstructModel()).getItemFont() == null)
                            {
                                ((TextData) instructData.get(jj)).setInstructModel(new TextModel(inserttextModel));
                            }
                        }

                        // The subelement's font weight inheritance must have the similar value as insertTextModel
                        boolean insertTextWeight = ((XmlInstructionBase) instructData.get(jj)).getItemFont().isInheritWeight();
                        boolean insertTextModelBold = inserttextModel.getItemFont().isBold();
                        if (((insertTextWeight) && (insertTextModelBold)
                                && (!((XmlInstructionBase) instructData.get(jj)).getItemFont().isBold())))
                        {
                            ((XmlInstructionBase) instructData.get(jj)).getItemFont().setFontBold(true);
                        }

                        // The subelement's font style inheritance must have the similar value as insertTextModel
                        boolean insertTextStyle = ((XmlInstructionBase) instructData.get(jj)).getItemFont().isInheritStyle();
                        boolean insertTextModelItalic = inserttextModel.getItemFont().isItalic();
                        if (((insertTextStyle) && (insertTextModelItalic)
                                && (!((XmlInstructionBase) instructData.get(jj)).getItemFont().isItalic())))
                        {
                            ((XmlInstructionBase) instructData.get(jj)).getItemFont().setFontItalic(true);
                        }

                        if (((XmlInstructionBase) instructData.get(jj)).getItemFont().isInheritFaceName())
                        {
                            ((XmlInstructionBase) instructData.get(jj)).getItemFont().setFontName(inserttextModel.getItemFont().getFontName());
                        }

                        if (((XmlInstructionBase) instructData.get(jj)).getItemFont().isInheritSize())
                        {
                            ((XmlInstructionBase) instructData.get(jj)).getItemFont().setFontSize(inserttextModel.getItemFont().getSize());
                        }
                    }
                }
            }
            addItemData(insertTextParagraphData);
        }
        inputItem.popState();
    }

    /**
     * Adds the text children of the stem.
     *
     * @param inputItem by ref ItemNode of input data
     * @param model by ref ItemType of model
     * @throws Exception
     */
    public void addText(ItemNode inputItem, ItemNode model) throws IOException, Exception
    {
        // Parses inline content of a 2168 element, like updateData but with fewer tags. Lists here
        // use itemstimulusmodel, and tag 2196 adds an inline image.
        inputItem.pushState();

        boolean bResult = inputItem.setToChild();
        while (bResult) // While there are children
        {
            switch (inputItem.getTagType())
            {
                case 2104:
                    model.pushState();
                    String model_node = "itemstimulusmodel";
                    // The result of this lookup is not checked. The model state is restored once
                    // the list is built.
                    model.setCurrentTag(model_node);
                    addItemData(new ListData(this, inputItem, model, true, model_node));
                    model.popState();
                    break;
                case 2105:
                    model.pushState();
                    String model_node_1 = "itemstimulusmodel";
                    model.setCurrentTag(model_node_1);
                    addItemData(new ListData(this, inputItem, model, false, model_node_1));
                    model.popState();
                    break;
                case 2196:
                    updateInlineImage(inputItem, model);
                    break;
                case 2199:
                    addInlineText(this, inputItem, model);
                    break;
                case 2276:
                case 2277:
                case 2278:
                case 2279:
                case 2280:
                case 2671:
                    updateEmphasisData(inputItem, model);
                    break;

                case 4003:
                    addItemData(new TextData(this, inputItem, model));
                    break;
                case 4019:
                    updateScriptData(1037, inputItem, model);
                    break;
                case 4020:
                    updateScriptData(1038, inputItem, model);
                    break;

                case 4046:
                    addItemData(new PlaceholderData(this, 1113, 17006, 0, true));
                    updateEmphasisData(inputItem, model, true);
                    break;
                case 4078:
                    PlaceholderData xmdlSpaceForBSupB = new PlaceholderData(this, 1113, 17006, 0, true);
                    addItemData(xmdlSpaceForBSupB);
                    updateEmphasisData(inputItem, model);
                    addItemData(xmdlSpaceForBSupB);
                    break;
            }
            bResult = inputItem.setToNext();
        }
        inputItem.popState();
        return;
    }

    private void addInlineText(StemData inlineContext, ItemNode inputItem, ItemNode model) throws Exception
    {
        model.pushState();
        inputItem.pushState();
        // Space separators are not ignored while inline code children are read. Ignoring is turned
        // back on before the cursors are restored.
        inputItem.ignoreSpaceSeperator(false);

        boolean bResult = inputItem.setToChild();
        while (bResult)
        {
            switch (inputItem.getTagType())
            {
                case 2196:
                    updateInlineImage(inputItem, model);
                    break;
                case 2745:
                    // Tag 2745 becomes one styled text record whose font, underline and background
                    // come from its attributes.
                    addStyledText(inputItem, model);
                    break;
                case 4003:
                    // Each text child gets a new TextModel built from inlinecodemodel. A missing
                    // model throws, and the model state is restored only after all children are
                    // read.
                    if (model.setCurrentTag("inlinecodemodel"))
                    {
                        TextModel componentModel = new TextModel(model);
                        TextData textComponent = new TextData(this, inputItem, model);
                        textComponent.setInstructModel(componentModel);
                        addItemData(textComponent);
                    }
                    else
                    {
                        throw new Exception(" Node Not Found inlinecodemodel");
                    }
                    break;
            }
            bResult = inputItem.setToNext();
        }
        inputItem.ignoreSpaceSeperator(true);
        inputItem.popState();
        model.popState();
    }

    /**
     * Gets whether the particular data is response data.
     *
     * @return always false for stem data
     */
    public boolean isResponse()
    {
        // Stem data is never response data.
        return false;
    }

    /**
     * Gets the overriden ItemFont.
     *
     * @return overriden ItemFont.
     */
    @Override
    public ItemFont getItemFont()
    {
        // Returns the base class font without change.
        return super.getItemFont();
    }

    /**
     * Gets a font at a particular index.
     *
     * @param fontIdx an int index at a font needs to be returned
     *
     * @return the ItemFont of the base class for the index
     */
    @Override
    public ItemFont getItemFont(int fontIdx)
    {
        // Returns the base class font for the index without change.
        return super.getItemFont(fontIdx);
    }

    /**
     * @param model
     * @param inputItem
     */
    public void updateTwoQuantities(ItemNode inputItem, ItemNode model) throws Exception
    {
        inputItem.pushState();

        // Both cursors are saved. The quantitative comparison model is required, and the choice
        // grid is built from it.
        model.pushState();
        if (!model.setCurrentTag("quantitativecomparisonmodel"))
        {
            throw new Exception("Missing tag: quantitativecomparisonmodel");
        }
        TableGridChoiceList dataTableGrid = new TableGridChoiceList(this, inputItem, model);
        addItemData(dataTableGrid);

        model.popState();
        inputItem.popState();
    }

    @Override
    public void updateSpaceAttributes(ItemNode inputItem)
    {
        // Defaults are restored before reading. Attribute 2690 sets the value, and 2691 chooses
        // code 17006 only for value tag 2692, otherwise 17001. Attribute 2694 sets the flag only
        // for value tag 4004.
        spaceFlag = false;
        spaceValue = 0;
        spaceCode = 17001;
        inputItem.setItemAttrib();
        ItemAttribute spaceAttr = inputItem.getFirstAttribute();
        while (spaceAttr != null)
        {
            switch (spaceAttr.getTagType())
            {
                case 2690:
                    spaceValue = spaceAttr.getIntValue();
                    break;
                case 2691:
                    if (spaceAttr.getValueTagType() == 2692)
                        spaceCode = 17006;
                    else
                        spaceCode = 17001;
                    break;
                case 2694:
                    spaceFlag = (spaceAttr.getValueTagType() == 4004);
                    break;
            }
            spaceAttr = inputItem.getNextAttribute();
        }

    }
    
    /**
     * Simple accessors for the language type and the linked simplified and traditional stems. The
     * class only stores these values.
     */
    public void setLanguageType(int type) {
        languageType = type;
    }
    
    public StemData getSimplifiedStemData() {
        return this.simplifiedStemData;
    }
    
    public void setSimplifiedStemData(StemData stem) {
        this.simplifiedStemData = stem;
    }
    
    public StemData getTraditionalStemData() {
        return this.traditionalStemData;
    }
    
    public void setTraditionalStemData(StemData stem) {
        this.traditionalStemData = stem;
    }
    
    public int getLanguageType() {
        return languageType;
    }
    
    private void addStyledText(ItemNode inputItem, ItemNode model) throws Exception 
    {
        // emphasisCount adds up the styles: italic value 3155 adds 2 and bold value 3153 adds 1,
        // so 3 means both. Value 3444 adds 0 but clears the inherit flag; if the count is still 0
        // afterward, the flag goes back to true. Example: italic 3444 alone leaves the count at 0,
        // so inheritItalic is true again. Italic 3155 then bold 3444 gives count 2 with
        // inheritBold false, and bold is not forced on.
        underline = false;
        highlight = false;
        emphasisCount = 0;
        faceName = null;
        ItemAttribute headerAttr = inputItem.getFirstAttribute();
        while (headerAttr != null)
        {
            switch (headerAttr.getTagType())
            {
                case 2746:
                    // Only the value "underline", in any case, turns underline on.
                    if (!headerAttr.getStringValue().equalsIgnoreCase(""))
                    {
                        if (headerAttr.getStringValue().equalsIgnoreCase("underline"))
                        {
                            underline = true;
                        }
                    }
                    break;
                case 2747:
                    switch (headerAttr.getValueTagType())
                    {
                        case 3155:
                            emphasisCount += 2;
                            inheritItalic = false;
                            break;
                        case 3444:
                            emphasisCount += 0;
                            inheritItalic = false;
                            break;
                    }
                    if (emphasisCount == 0)
                        inheritItalic = true;
                    break;
                case 2748:
                    switch (headerAttr.getValueTagType())
                    {
                        case 3153:
                            emphasisCount += 1;
                            inheritBold = false;
                            break;
                        case 3444:
                            emphasisCount += 0;
                            inheritBold = false;
                            break;
                    }
                    if (emphasisCount == 0)
                        inheritBold = true;
                    break;
                case 2811:
                    if (headerAttr.getValueTagType() == 4004)
                        highlight = true;
                    break;
                case 2810:
                    switch (headerAttr.getValueTagType())
                    {
                        // Values 2812, 2813 and 2814 choose Courier, Arial and Times New Roman.
                        // The chosen face is applied below only when the text already has a font
                        // name.
                        case 2812:
                            faceName = "Courier";
                            inheritFace = false;
                            break;
                        case 2813:
                            faceName = "Arial";
                            inheritFace = false;
                            break;
                        case 2814:
                            faceName = "Times New Roman";
                            inheritFace = false;
                            break;
                    }
                    break;
                default:
                    break;
            }
            headerAttr = inputItem.getNextAttribute();
        }
        // The input moves to the element's first child to build the text. The saved state is
        // restored after the record is added.
        inputItem.pushState();
        inputItem.setToChild();
        TextData data = new TextData(this, inputItem, model);
        TextModel textModel = new TextModel(model);
        // A new font is built from the text's own name, style and size, so the changes below do
        // not touch the text's font.
        ItemFont mdlFont = new ItemFont(data.getItemFont().getFontName(), 
                data.getItemFont().getStyle(), data.getItemFont().getSize());
        textModel.setItemFont(mdlFont);
        
        // Font Face?
        if (textModel.getItemFont().getFontName() == null)
            textModel.getItemFont().setInheritFaceName(true);
        else if (faceName != null)
        {
            // The attribute face replaces the text's face name and stops it from being inherited.
            textModel.getItemFont().setFontName(faceName);
            textModel.getItemFont().setInheritFaceName(false);
        }
        
        // Font Size
        if (textModel.getItemFont().getSize() == -1)
            textModel.getItemFont().setInheritSize(true);
        
        // Font Style
        if (inheritItalic)
        {
            // When italic is inherited, it is copied from the text's own font. Otherwise it is
            // forced on for count 2 or 3. Bold works the same way with count 1 or 3, so a count of
            // 3 makes the text both bold and italic.
            textModel.getItemFont().setFontItalic(mdlFont.isItalic());
        }
        else if (emphasisCount == 2 || emphasisCount == 3)
        {
            textModel.getItemFont().setFontItalic(true);
        }
            
        // Font Weight
        if (inheritBold)
        {
            textModel.getItemFont().setFontBold(mdlFont.isBold());
        }
        else if (emphasisCount == 1 || emphasisCount == 3)
        {
            textModel.getItemFont().setFontBold(true);
        }
        
        // Underline style
        if (underline)
        {
            // Underline uses type 13002, and highlight sets a light gray background on the text
            // model.
            textModel.setUnderLineModel(new UnderLineModel(13002));
        }
        if (highlight)
        {
            textModel.setBackColor(Color.LIGHT_GRAY);
        }
        
        data.setInstructModel(textModel);
        addItemData(data);
        inputItem.popState();
    }
}
