/*
 * Turns one paragraph element of an item's XML into an ordered list of child instruction items:
 * text runs, placeholders, lines, images, entries, and voice and focus markers. It walks two
 * cursors together, nodeAttrib over the item content and nodeMgr over the matching model
 * definitions. Each constructor sets the task and parent and then calls updateParagraphData, which
 * runs updateData to switch on each child's tag number and hand it to a helper that appends items
 * with addItemData; only after that is the paragraph's own model chosen. Both cursors are
 * stateful, so helpers that descend or retarget them wrap the work in pushState and popState to
 * leave the caller's position unchanged. Fields such as lastText, lastStyledText, the space
 * attributes, focusStates, choiceList and numericIdCounter carry state from one child to the next,
 * so the order of children decides the underline, background and attachment of later items.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

import java.awt.Color;
import java.awt.Font;
import java.io.IOException;
import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.Vector;

import org.synorel.iset.instructionset.voice.VoiceInstructionBase;
import org.synorel.iset.isetbuilder.xmlbuilder.voice.SayAsElement;
import org.synorel.iset.isetbuilder.xmlbuilder.voice.XmlVoiceExplanatoryTextData;
import org.synorel.iset.isetbuilder.xmlbuilder.voice.XmlVoiceInstructionBase;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Node;

/**
 * The Class ParagraphData.
 * 
 */
public class ParagraphData extends XmlInstructionBoxBase {

   /**
    * Used only by the accessors and the copy constructor; the parsing methods compare item
    * references against the item manager's accession number, not against this field.
    */
   private String           accessionNumber;
   /**
    * Count of insert-text entries; addInsertText raises it, getInserTextSize reads it and the copy
    * constructor carries it over.
    */
   private int              insertTextCount;
   private boolean          hasLineNumbers;
   /**
    * Display code passed to the time placeholder; updateTimePlaceholder sets 100, 101 or 102 from
    * the units attribute, and when that attribute is absent the last value (initially 100) is
    * reused.
    */
   private int              timeDisplayType  = 100;
   /**
    * Text of the most recent inline response read by updateInlineChoices; the inline choice case
    * checks it for null to decide whether a fallback response bookmark is still needed.
    */
   private String           responseText;
   /**
    * Shared list for non-inline choices, either supplied by a constructor or created on first use
    * by updateChoiceList; after that, every further choice set is appended to this same list.
    */
   private TableGridChoiceList         choiceList;
   /**
    * spaceValue, spaceType and spaceFlag are scratch values; each updateSpaceAttributes call
    * overwrites them and the caller reads them right away to build a space placeholder, so these
    * defaults matter only before the first call.
    */
   private int              spaceValue;
   private int              spaceType        = 17001;
   private boolean          spaceFlag;
   /**
    * Most recent text produced by updateEmphasisText for any emphasis other than a math symbol;
    * later space placeholders and math-symbol text copy its underline type, background and weight.
    */
   private TextData         lastStyledText;
   private boolean          hasPoemLineNumbers;
   /**
    * Horizontal alignment given to lines built for tag 3169; only the verse constructor sets it,
    * and otherwise it stays 0.
    */
   private int              lineAlignment;
   /**
    * Reset to false at the start of every updateDataEx call and set true only while a line is
    * being built, so it never carries from one child to the next.
    */
   private boolean          alignmentSet;
   /**
    * hasUnderline, grayBackground, emphasisLevel and fontName are cleared at the top of each
    * styled-text call and describe only that element's attributes.
    */
   private boolean          hasUnderline;
   private int              emphasisLevel;
   /**
    * The two inherited flags are not reset per styled-text call. A matching weight or style
    * attribute turns them false, and they return to true only when emphasisLevel is still 0 after
    * such an attribute, so a false value can carry into the next styled element.
    */
   private boolean          boldInherited    = true;
   private boolean          italicInherited  = true;
   /**
    * Indent set through setDSIndent; getIndent uses it only when a model is present and that model
    * is not a ParagraphModel.
    */
   private int              dsIndent;
   /**
    * Most recent TextData built by updateText, recorded even when its string is null; the space
    * case in updateData copies its underline type.
    */
   private TextData         lastText;
   private boolean          fontNameInherited = true;
   private boolean          grayBackground;
   private String           fontName;
   private boolean          codeLinePara;
   private static final Logger LOG = LoggerFactory.getLogger(ParagraphData.class);
   /**
    * Focus start states kept in document order, so updateFocusEnd can copy the in-focus flag from
    * the start state that has the same id.
    */
   private ArrayList<FocusState> focusStates = new ArrayList<>();
   /**
    * When non-zero, getIndent returns this value ahead of the model indent.
    */
   private int              saqIndent;
   private boolean          hasParaNumbers;

    public String getAccessionNumber() {
        return accessionNumber;
    }

    public void setAccessionNumber(String accessionNumber) {
        this.accessionNumber = accessionNumber;
    }

    /**
     * Incremented before use, so the first stem choice of the paragraph gets numeric id 1, the
     * second gets 2, and so on.
     */
    private int              numericIdCounter;

   /**
    * Instantiates a new paragraph data as a copy of another one.
    * 
    * @param paragraphData
    *           the paragraph data
    * @throws Exception
    *            the exception
    */
   public ParagraphData(ParagraphData paragraphData) throws Exception {
      // Only accessionNumber and insertTextCount are copied at this level; every other field of
      // this class starts from its declared default, not from the source paragraph.
      super(paragraphData);
      this.accessionNumber = paragraphData.accessionNumber;
      this.insertTextCount = paragraphData.insertTextCount;
   }

   /**
    * Leaves task, parent and model unset, so callers must supply them before any parsing.
    */
   public ParagraphData() {
      super();
   }

   /**
    * Instantiates a new paragraph data.
    * 
    * @param parentData
    *           the parent data
    */
   public ParagraphData(XmlInstructionBase parentData) {
      // Sets task 1011 and the parent but parses nothing; the item list stays empty until
      // updateParagraphData or updateData is called.
      super();
      setInstructionTask(1011);
      setParent(parentData);
   }

   /**
    * Instantiates a new paragraph data.
    * 
    * @param parentData
    *           the parent data
    * @param nodeAttrib
    *           the node attrib
    * @param nodeMgr
    *           the node mgr
    * @throws IOException
    *            Signals that an I/O exception has occurred.
    * @throws Exception
    *            the exception
    */
   public ParagraphData(XmlInstructionBase parentData, ItemNode nodeAttrib,
         ItemNode nodeMgr) throws IOException, Exception {
      super();
      setInstructionTask(1011);
      setParent(parentData);
      // The parent must be set before parsing, because updateParagraphData and several helpers
      // read getParent() for its model, task and dropdown id.
      updateParagraphData(parentData, nodeAttrib, nodeMgr);
   }

   /**
    * Instantiates a new paragraph data.
    * 
    * @param parentData
    *           the parent data
    * @param nodeAttrib
    *           the node attrib
    * @param nodeMgr
    *           the node mgr
    * @param choiceList
    *           the choice list to add inline choices to
    * @throws IOException
    *            Signals that an I/O exception has occurred.
    * @throws Exception
    *            the exception
    */
   public ParagraphData(XmlInstructionBase parentData, ItemNode nodeAttrib,
         ItemNode nodeMgr, TableGridChoiceList choiceList) throws IOException,
         Exception {
      super();
      setInstructionTask(1011);
      setParent(parentData);
      // Stored before parsing so that updateChoiceList appends choices to the caller's list
      // instead of creating a new one and adding it to the parent.
      this.choiceList = choiceList;
      updateParagraphData(parentData, nodeAttrib, nodeMgr);
   }

   /**
    * Instantiates a new paragraph data.
    * 
    * @param parentData
    *           the parent data
    * @param nodeAttrib
    *           the node attrib
    * @param nodeMgr
    *           the node mgr
    * @param instModel
    *           the inst model
    * @param instTask
    *           the inst task
    * @throws Exception
    *            the exception
    */
   public ParagraphData(XmlInstructionBase parentData, ItemNode nodeAttrib,
         ItemNode nodeMgr, InstructModel instModel, int instTask)
         throws Exception {
      super();
      setInstructionTask(instTask);
      setParent(parentData);
      // The model cursor is saved, moved to the verse model for the whole parse and restored at
      // the end, so the caller's nodeMgr position does not change.
      nodeMgr.pushState();
      setPaneNumber(parentData.getPaneNumber());
      setInstructModel(instModel);
      nodeMgr.setCurrentTag("versemodel");
      VerseModel v = (VerseModel) instModel;
      // Read before parsing because lines built for tag 3169 take their alignment from this field;
      // the cast requires instModel to be a VerseModel.
      this.lineAlignment = v.getPoemLineHorizontalAlignment();
      // updateParagraphData may still replace the verse model set above with a paragraph model
      // unless one of its keep conditions holds.
      updateParagraphData(parentData, nodeAttrib, nodeMgr);
      nodeMgr.popState();
   }

   /**
    * Instantiates a new paragraph data.
    * 
    * @param parentData
    *           the parent data
    * @param nodeAttrib
    *           the node attrib
    * @param nodeMgr
    *           the node mgr
    * @param speakerItemFont
    *           the font for speaker text
    * @param parentItemFont
    *           the font for plain text
    * @throws Exception
    *            the exception
    */
   public ParagraphData(XmlInstructionBase parentData, ItemNode nodeAttrib,
         ItemNode nodeMgr, ItemFont speakerItemFont, ItemFont parentItemFont) throws Exception {
      super();
      setInstructionTask(1011);
      setParent(parentData);
      // Both fonts must be set before parsing: speaker text and plain stage-direction text use
      // them, and emphasis text inside a stage direction uses parentItemFont. With any other
      // constructor both stay null.
      this.speakerItemFont = speakerItemFont;
      this.parentItemFont = parentItemFont;
      updateParagraphData(parentData, nodeAttrib, nodeMgr);
   }

   /**
    * Update paragraph data.
    * 
    * @param parentData
    *           the parent data
    * @param nodeAttrib
    *           the node attrib
    * @param nodeMgr
    *           the node mgr
    * @throws Exception
    *            the exception
    */
   public void updateParagraphData(XmlInstructionBase parentData,
         ItemNode nodeAttrib, ItemNode nodeMgr) throws Exception {
      // Children are parsed first and the paragraph model is chosen afterwards, so a model set
      // during parsing (updateTargets sets one) survives only if update ends up true.
      nodeMgr.pushState();
      updateData(nodeAttrib, nodeMgr);

      // When update is true the model already set is kept; when it is false a new model is built
      // below from the tag type.
      boolean update = false;
      if (parentData != null) {
         if (getParent().getInstructModel() != null) {
            // Under a task-1014 parent, the paragraph adopts the paragraph model of the parent's
            // ResponseModel when it has one; under a task-1030 parent the current model is always
            // kept. Both cases require the parent to have a model.
            if (getParent().getInstructionTask() == 1014) {
               if (((ResponseModel) getParent().getInstructModel())
                     .getParagraphModel() != null) {
                  setInstructModel(((ResponseModel) getParent()
                        .getInstructModel()).getParagraphModel());
                  update = true;
               }
            } else if (getParent().getInstructionTask() == 1030) {
               update = true;
            }
         }
      }
      // Model-cursor tag types 3525 and 3532 also keep the current model, whatever the parent is.
      if (nodeMgr.getTagType() == 3525
            || nodeMgr.getTagType() == 3532) {
         update = true;
      }
      if (!update) {
         // Tags 3014, 3067, 3386 and 3558 read a ParagraphModel from the cursor's node, with the
         // default model as fallback. Tag 3581 reads a StandaloneQuoteModel, and every other tag
         // gets a model built from the default alone.
         if (nodeMgr.getTagType() == 3014
               || nodeMgr.getTagType() == 3067
               || nodeMgr.getTagType() == 3386
               || nodeMgr.getTagType() == 3558) {
            setInstructModel(new ParagraphModel(nodeMgr,
                  getDefaultParagraphModel()));
         } else if (nodeMgr.getTagType() == 3581) {
            setInstructModel(new StandaloneQuoteModel(nodeMgr, 1));
         } else {
            setInstructModel(new ParagraphModel(getDefaultParagraphModel()));
         }
      }

      // If last one was InsertTextTarget, remove it and make it a child of previous
      int count = getInstructData().size();
      // Only the last item is checked, and only when an item comes before it. For example, the
      // items [Text, InsertTextTarget] become [Text] with the target nested inside the text, while
      // a lone target is left where it is.
      if ((count > 1)
            && (getInstructData().get(count - 1) instanceof InsertTextTargetData)) {
         InsertTextTargetData insertTextTarget = (InsertTextTargetData) getInstructData()
               .get(count - 1);
         getInstructData().remove(insertTextTarget);
         getInstructData().get(count - 2)
               .addItemData(insertTextTarget);
      }
      // Restores the cursor pushed at the start, undoing any setCurrentTag done while this level
      // was parsed.
      nodeMgr.popState();
   }

   /**
    * Update data.
    * 
    * @param nodeAttrib
    *           the node attrib
    * @param nodeMgr
    *           the node mgr
    * @throws IOException
    *            Signals that an I/O exception has occurred.
    * @throws Exception
    *            the exception
    */
   public void updateData(ItemNode nodeAttrib, ItemNode nodeMgr)
         throws IOException, Exception {
      // Holds the last space placeholder built in the loop below; it is passed on to the
      // time-abbreviation and math-symbol helpers.
      PlaceholderData placeHolderData = null;
      // Only attribute 2724 is read here: its string becomes this paragraph's bookmark, and a
      // later 2724 replaces an earlier one.
      ItemAttribute attrib = nodeAttrib.getFirstAttribute();
      while (attrib != null) {
         switch (attrib.getTagType()) {
         case 2724:
            setBookMarkString(attrib.getStringValue());
            break;
         default:
            break;
         }
         attrib = nodeAttrib.getNextAttribute();
      }

      // These tags act on the node itself before its children are visited, so a bare text node
      // (4003) becomes text even though it has no element children.
      switch (nodeAttrib.getTagType()) {
      case 2862:
         addItemData(new NumericResponseMapData(this, nodeAttrib, nodeMgr));
         break;
      case 2877:
         addItemData(new NumericResponseMapData(this, nodeAttrib, nodeMgr, true));
         break;
      case 4003:
         updateText(nodeAttrib, nodeMgr);
         break;
      default:
         break;
      }

      // The cursor goes down to the first child and then across its siblings. Every case must
      // leave the cursor on the child it started on, which is why helpers that go deeper push and
      // pop their own state.
      nodeAttrib.pushState();
      boolean hasChildNodes = nodeAttrib.setToChild();
      // Update all data in all child nodes
      while (hasChildNodes) {
         switch (nodeAttrib.getTagType()) {
         case 2043:
            updateFocusStart(nodeAttrib, nodeMgr);
            break;
         case 2093:
            updateTimePlaceholder(nodeAttrib);
            break;
         case 2130:
            updateTargets(nodeAttrib, nodeMgr);
            break;
         case 2169:
            updateMixedDataContent(nodeAttrib, nodeMgr);
            break;
         case 2197:
            addItemData(new MathMLData(this, nodeAttrib, null, false));
            break;
         case 2198:
            updateInlineVariable(nodeAttrib, nodeMgr, false, 0);
            break;
         case 2199:
            updateInlineCode(this, nodeAttrib, nodeMgr, false, 0);
            break;
         case 2202:
            addItemData(new MathMLData(this, nodeAttrib, null, true));
            break;
         case 2276:
         case 2277:
         case 2278:
         case 2279:
         case 2280:
         case 2671:
            updateEmphasis(nodeAttrib, nodeMgr, false, 0);
            break;
         case 2327:
            updateScrollControlMarker(nodeAttrib, nodeMgr);
            break;
         case 2328:
            updateFocusEnd(nodeAttrib, nodeMgr);
            break;
         case 2329:
            updateFootnote(nodeAttrib, nodeMgr);
            break;
         case 2330:
            LOG.info("Parsing Glossary element in ParagraphData..");
            addItemData(new HyperlinkData(this, nodeAttrib, nodeMgr, false));
            break;
         case 2331:
            // An interactive state is built only when the element's item references include this
            // item's accession number; tag 2331 passes true and tag 2332 passes false.
            if (hasMatchingAccession(nodeAttrib)) {
               addItemData(new InteractiveState(this, true, nodeAttrib, nodeMgr));
            }
            break;
         case 2332:
            if (hasMatchingAccession(nodeAttrib)) {
               addItemData(new InteractiveState(this, false, nodeAttrib, nodeMgr));
            }
            break;
         case 2377: {
            // A 15008 bookmark placeholder named from the element's 2724 attribute, or named null
            // when the element has none.
            PlaceholderData pageData = new PlaceholderData(this, 15008);
            pageData.setBookMarkString(readBookmarkString(nodeAttrib));
            this.addItemData(pageData);
            break;
         }
         case 2417:
            addItemData(new FocusReferenceData(this, nodeAttrib, nodeMgr));
            break;
         case 2418:
            updateSingleTerm(nodeAttrib, nodeMgr);
            break;
         case 2442:
            updateNumberofItemsPlaceholder(nodeAttrib, nodeMgr);
            break;
         case 2451:
            updateClozePlaceholderData(nodeAttrib, nodeMgr);
            break;
         case 2460:
            updateInlineStemChoice(nodeAttrib, nodeMgr);
            break;
         case 2462:
            updateStemEnding(nodeAttrib);
            break;
         case 2463:
            updateTermSeparator(nodeAttrib);
            break;
         case 2669: {
            boolean inlineModel = false;
            // If the inline choice response model is found, the choice-list path is taken; if it
            // is not found, the paragraph takes the inline drop-down path.
            if (!nodeMgr.setCurrentTag("iteminlinechoiceresponsemodel")) {
               inlineModel = true;
            }

            updateInlineChoices(nodeAttrib, nodeMgr, inlineModel);
            // updateInlineChoices already adds a response bookmark after each response text, so
            // this fallback adds one only on the choice-list path and only when no response text
            // was found.
            if (this.responseText == null && !inlineModel) {
               PlaceholderData bookMarkData = new PlaceholderData(this, 15008);
               bookMarkData.setBookMarkString("response_placeholder");
               this.addItemData(bookMarkData);
            }

            // Need to do this here, since we are guaranteed to
            // run through all inline children of this paragraph
            updateChoiceList(nodeAttrib, nodeMgr, inlineModel);
            break;
         }
         case 2689:
            updateSpaceAttributes(nodeAttrib);
            // The placeholder takes the type, value and flag just parsed by updateSpaceAttributes,
            // so that call has to come first.
            placeHolderData = new PlaceholderData(this, 1113, spaceType,
                  spaceValue, spaceFlag);
            // The space takes the underline of the last plain text when that type is 13002, 13003
            // or 13034; any other type, including 13001, leaves the space without one. The check
            // assumes the text's model is a TextModel.
            if (lastText != null) {
               int underlineModelElement = ((TextModel) lastText.getInstructModel()).getUnderLineType();
               if (underlineModelElement == 13003
                     || underlineModelElement == 13034
                     || underlineModelElement == 13002) {
                  placeHolderData.setUnderline(underlineModelElement);
               }
            }
            // Styled text inside a header cell is checked second, so when both checks apply its
            // underline type wins. For example, lastText 13002 and header text 13003 give 13003.
            if (lastStyledText != null && lastStyledText.getParent() instanceof HeaderCell) {
               int underlineModelElement = ((TextModel) lastStyledText.getInstructModel()).getUnderLineType();
               if (underlineModelElement == 13003
                     || underlineModelElement == 13034
                     || underlineModelElement == 13002) {
                  placeHolderData.setUnderline(underlineModelElement);
               }
            }
            addItemData(placeHolderData);
            break;
         case 2787:
         case 3446:
            addItemData(new NumericEntryData(this, nodeAttrib, nodeMgr));
            break;
         case 2806:
            addItemData(new FormattedLineBreakData(this, nodeAttrib, null));
            break;
         case 2819:
            // Both dictionary cases require the parent's model to be a DictionaryModel; with any
            // other model the cast throws ClassCastException.
            updateTextWithModel(nodeAttrib, nodeMgr,
                  ((DictionaryModel) getParent().getInstructModel()).getPronounciationModel());
            break;
         case 2820:
            updateTextWithModel(nodeAttrib, nodeMgr,
                  ((DictionaryModel) getParent().getInstructModel()).getPartOfSpeechModel());
            break;
         case 3449:
            addItemData(new FractionEntryData(this, nodeAttrib, nodeMgr));
            break;
         case 4019:
            updateScriptData(1037, nodeAttrib, nodeMgr);
            break;
         case 4020:
            updateScriptData(1038, nodeAttrib, nodeMgr);
            break;
         case 4046:
            updateTimeAbbrevation(nodeAttrib, nodeMgr, placeHolderData, false, 0);
            break;
         case 4078:
            updateMathSymbol(nodeAttrib, nodeMgr, placeHolderData, false, 0);
            break;
         case 4080:
            addItemData(new RubyTextData(this, nodeAttrib, nodeMgr));
            break;
         default:
            // Tags not handled here go to updateDataEx, which covers images, lines, names, voice
            // elements and stage directions.
            updateDataEx(nodeAttrib, nodeMgr);
            break;
         }
         hasChildNodes = nodeAttrib.setToNext();
      }
      nodeAttrib.popState();
   }

    private void updateUnderlinedContent(ItemNode nodeAttrib, ItemNode nodeMgr)
            throws Exception {
        boolean hasStartUnderline = false;
        PlaceholderData placeHolderData = null;
        // The default type is 13002. A single script child (4019 or 4020) anywhere among the
        // direct children switches every child to 13003, including children that come before it.
        int  myUnderlineModelType = 13002;
        nodeAttrib.pushState();
        boolean hasChildNodes = nodeAttrib.setToChild();
        // Scripts inside the underlined content switch to another underline type
        while (hasChildNodes) {
            switch (nodeAttrib.getTagType()) {
            case 4020:
            case 4019:
                hasStartUnderline = true;
                myUnderlineModelType = 13003;
                break;
            default:
                break;
            }
            hasChildNodes = nodeAttrib.setToNext();
        }
        nodeAttrib.popState();

        // In this second pass only the child kinds listed below become items; any other child,
        // such as a space element, produces nothing inside underlined content.
        nodeAttrib.pushState();
        hasChildNodes = nodeAttrib.setToChild();
        // Update all data in all child nodes
        while (hasChildNodes) {
            switch (nodeAttrib.getTagType()) {
            case 2198:
                updateInlineVariable(nodeAttrib, nodeMgr, true, myUnderlineModelType);
                break;
            case 2199:
                updateInlineCode(this, nodeAttrib, nodeMgr, true, myUnderlineModelType);
                break;
            case 2276:
            case 2277:
            case 2278:
            case 2279:
            case 2280:
            case 2671:
                updateEmphasis(nodeAttrib, nodeMgr, true, myUnderlineModelType);
                break;
            case 4003:
                // Plain text gets the chosen underline type directly and does not go through
                // updateText, so it is never joined to a preceding hyperlink.
                TextData textData = new TextData(this, nodeAttrib, nodeMgr);
                textData.setUnderline(myUnderlineModelType);
                addItemData(textData);
                break;
            case 4019:
                updateScriptData(1037,
                        nodeAttrib, nodeMgr, true, myUnderlineModelType);
                break;
            case 4020:
                updateScriptData(1038,
                        nodeAttrib, nodeMgr, true, myUnderlineModelType);
                break;
            case 4046:
                updateTimeAbbrevation(nodeAttrib, nodeMgr, placeHolderData,
                        true, myUnderlineModelType);
                break;
            case 4078:
                updateMathSymbol(nodeAttrib, nodeMgr, placeHolderData,
                        true, myUnderlineModelType);
                break;
            default:
                break;
            }
            hasChildNodes = nodeAttrib.setToNext();
        }
        nodeAttrib.popState();

    }

   /**
    * Only text children and nested person names produce items. A nested name switches the model
    * cursor to the person name model for its subtree and restores it afterwards, so plain text
    * uses the model the caller selected.
    */
   private void updateNameData(ItemNode nodeAttrib, ItemNode nodeMgr) throws Exception {
      nodeAttrib.pushState();
      boolean hasChildNodes = nodeAttrib.setToChild();
      while (hasChildNodes) {
         switch (nodeAttrib.getTagType()) {
         case 2773:
            nodeMgr.pushState();
            nodeMgr.setCurrentTag("personnamemodel");
            updateNameData(nodeAttrib, nodeMgr);
            nodeMgr.popState();
            break;
         case 4003:
            addItemData(new TextData(this, nodeAttrib, nodeMgr));
            break;
         default:
            break;
         }
         hasChildNodes = nodeAttrib.setToNext();
      }
      nodeAttrib.popState();
   }

   /**
    * Handles the children of a stage direction, much like part of updateDataEx. It uses the
    * stage-direction model the caller selected and replaces fonts with those given to the
    * constructor.
    */
   private void updateStageDirection(ParagraphData parent,
         ItemNode nodeAttrib, ItemNode nodeMgr)
         throws Exception {
      nodeAttrib.pushState();
      boolean hasChildNodes = nodeAttrib.setToChild();
      while (hasChildNodes) {
         switch (nodeAttrib.getTagType()) {
            case 2276:
            case 2277:
            case 2278:
            case 2279:
            case 2280:
            case 2671:
               updateEmphasis(nodeAttrib, nodeMgr, false, 0);
               break;
            case 2329:
               updateFootnote(nodeAttrib, nodeMgr);
               break;
            case 2330:
               addItemData(new HyperlinkData(this, nodeAttrib, nodeMgr, false));
               break;
            case 2355:
               nodeAttrib.pushState();
               boolean hasChildNode = nodeAttrib.setToChild();
               while (hasChildNode) {
                  switch (nodeAttrib.getTagType()) {
                     case 4003:
                            // Speaker text is read under the speaker model and then set to
                            // speakerItemFont; the push and pop keep the stage-direction model for
                            // the siblings that follow.
                            nodeMgr.pushState();
                            nodeMgr.setCurrentTag("speakermodel");
                            TextData textData = new TextData(this, nodeAttrib, nodeMgr);
                            ((TextModel)textData.getInstructModel()).setItemFont(this.speakerItemFont);
                            addItemData(textData);
                            nodeMgr.popState();
                            break;
                     default:
                            break;
                  }
                  hasChildNode = nodeAttrib.setToNext();
               }
               nodeAttrib.popState();
               break;
            case 2745:
               updateStyledText(nodeAttrib, nodeMgr, false, 0);
               break;
            case 4003:
               // Plain stage-direction text always gets parentItemFont, which is null unless the
               // five-argument constructor supplied it.
               TextData plainText = new TextData(this, nodeAttrib, nodeMgr);
               ((TextModel) plainText.getInstructModel()).setItemFont(this.parentItemFont);
               addItemData(plainText);
               break;
            default:
               break;
        }
        hasChildNodes = nodeAttrib.setToNext();
    }
    nodeAttrib.popState();
   }
   
   
   /**
    * Delegates with isInlineCode false; updateStyledNode below makes the same call but passes the
    * inline-code flag through.
    */
   private void updateStyledText(ItemNode nodeAttrib, ItemNode nodeMgr,
           boolean isPartOfUnderline, int myUnderlineModelType) throws Exception {
           updateStyledText(nodeAttrib, nodeMgr, isPartOfUnderline, myUnderlineModelType, false);
   }
   
   private void updateStyledNode(ItemNode nodeAttrib, ItemNode nodeMgr,
           boolean isPartOfUnderline, int myUnderlineModelType, boolean isInlineCode) throws Exception {
       updateStyledText(nodeAttrib, nodeMgr, isPartOfUnderline, myUnderlineModelType, isInlineCode);
   }

   private void updateStyledText(ItemNode nodeAttrib, ItemNode nodeMgr,
           boolean isPartOfUnderline, int myUnderlineModelType, boolean isInlineCode) throws Exception {
      // The per-call attributes are cleared first, so an element without an underline attribute,
      // for example, does not pick one up from the previous styled element.
      hasUnderline = false;
      grayBackground = false;
      emphasisLevel = 0;
      fontName = null;
      ItemAttribute attrib = nodeAttrib.getFirstAttribute();
      while (attrib != null) {
         switch (attrib.getTagType()) {
         case 2746:
            // Only the value "underline", in any letter case, turns underline on; any other value
            // of attribute 2746 is ignored.
            if (!attrib.getStringValue().equalsIgnoreCase("")
                  && attrib.getStringValue().equalsIgnoreCase("underline")) {
               hasUnderline = true;
            }
            break;
         case 2747:
            // Value 3155 adds 2 to emphasisLevel and value 3444 adds nothing, but both clear
            // italic inheritance, which is restored if the level is still 0. A lone 3444 therefore
            // clears and restores it, while 2748=3153 followed by 2747=3444 leaves level 1 with
            // italic not inherited.
            switch (attrib.getValueTagType()) {
            case 3155:
               emphasisLevel += 2;
               italicInherited = false;
               break;
            case 3444:
               emphasisLevel += 0;
               italicInherited = false;
               break;
            default:
               break;
            }
            if (emphasisLevel == 0) {
               italicInherited = true;
            }
            break;
         case 2748:
            // Value 3153 adds 1 to emphasisLevel, so bold together with italic gives level 3. Bold
            // inheritance follows the same restore-on-zero rule as italic above.
            switch (attrib.getValueTagType()) {
            case 3153:
               emphasisLevel++;
               boldInherited = false;
               break;
            case 3444:
               emphasisLevel += 0;
               boldInherited = false;
               break;
            default:
               break;
            }
            if (emphasisLevel == 0) {
               boldInherited = true;
            }
            break;
         case 2810:
            // Values 2812, 2813 and 2814 each select a fixed face name; below, it replaces the
            // font name only when the text's own font already has one.
            switch (attrib.getValueTagType()) {
            case 2812:
               fontName = "Courier";
               fontNameInherited = false;
               break;
            case 2813:
               fontName = "Arial";
               fontNameInherited = false;
               break;
            case 2814:
               fontName = "Times New Roman";
               fontNameInherited = false;
               break;
            default:
               break;
            }
            break;
         case 2811:
            // Only value 4004 turns the gray background on; any other value leaves it off.
            if (attrib.getValueTagType() == 4004) {
               grayBackground = true;
            }
            break;
         default:
            break;
         }
         attrib = nodeAttrib.getNextAttribute();
      }
      nodeAttrib.pushState();
      // Only the first child becomes text: the TextData is built from it, and any further children
      // of the styled element produce no items.
      nodeAttrib.setToChild();
      TextData textData = new TextData(this, nodeAttrib, nodeMgr);
      TextModel textModel = new TextModel(nodeMgr);
      // The model font is a new ItemFont copied from the text's resolved font, so the changes
      // below do not touch the font object held by textData.
      ItemFont font = new ItemFont(textData.getItemFont().getFontName(),
            textData.getItemFont().getStyle(), textData.getItemFont().getSize());
      textModel.setItemFont(font);
      // A missing face name marks the face as inherited, and the attribute font is then ignored;
      // only a font that has a name is replaced by the attribute font. A size of -1 is likewise
      // marked as inherited.
      if (textModel.getItemFont().getFontName() == null) {
         textModel.getItemFont().setInheritFaceName(true);
      } else if (fontName != null) {
         textModel.getItemFont().setFontName(fontName);
         textModel.getItemFont().setInheritFaceName(false);
      }
      if (textModel.getItemFont().getSize() == -1) {
         textModel.getItemFont().setInheritSize(true);
      }
      // emphasisLevel: 1 = bold, 2 = italic, 3 = both
      if (italicInherited) {
         textModel.getItemFont().setFontItalic(font.isItalic());
      } else if (emphasisLevel == 2 || emphasisLevel == 3) {
         textModel.getItemFont().setFontItalic(true);
      }
      // The model font starts as a copy of the text font, so both inherited branches set the same
      // style the font already has. Only level 2 or 3 forces italic on and only level 1 or 3
      // forces bold on; nothing here turns either off.
      if (boldInherited) {
         textModel.getItemFont().setFontBold(font.isBold());
      } else if (emphasisLevel == 1 || emphasisLevel == 3) {
         textModel.getItemFont().setFontBold(true);
      }
      if (hasUnderline) {
         textModel.setUnderLineModel(new UnderLineModel(13002));
      }
      if (grayBackground) {
         textModel.setBackColor(Color.LIGHT_GRAY);
      }
      // Inside underlined content the enclosing underline type is set on the text itself, apart
      // from the UnderLineModel used for the underline attribute.
      if (isPartOfUnderline) {
         textData.setUnderline(myUnderlineModelType);
      }
      if (isInlineCode) {
         // For inline code the face name always comes from the inline code model, overriding both
         // the inherited flag and any attribute font. That model must be reachable from nodeMgr's
         // position, or an exception is thrown.
         if (!nodeMgr.setCurrentTag("inlinecodemodel")) {
            throw new Exception(" Node Not Found inlinecodemodel");
         }
         ItemFont codeFont = new TextModel(nodeMgr).getItemFont();
         textModel.getItemFont().setFontName(codeFont.getFontName());
         textModel.getItemFont().setInheritFaceName(false);
      }
      // The built model replaces the text's own model; lastStyledText is not changed here, since
      // only emphasis text updates it.
      textData.setInstructModel(textModel);
      addItemData(textData);
      nodeAttrib.popState();
   }

   /**
    * Update data ex.
    * 
    * @param nodeAttrib
    *           the node attrib
    * @param nodeMgr
    *           the node mgr
    * @throws IOException
    *            Signals that an I/O exception has occurred.
    * @throws Exception
    *            the exception
    */
   public void updateDataEx(ItemNode nodeAttrib, ItemNode nodeMgr)
         throws IOException, Exception {
        // Cleared for every child, so only the line cases below pass true to
        // setLineHorizontalAlignmentType.
        alignmentSet = false;
      switch (nodeAttrib.getTagType()) {
      case 2148:
         // Insert targets are kept only when their item references match; updateParagraphData
         // later moves a trailing one under the item before it.
         if (hasMatchingAccession(nodeAttrib)) {
            addItemData(new InsertTextTargetData(this, nodeAttrib, nodeMgr));
         }
         break;
      case 2159:
         updateStandAloneImage(nodeAttrib, nodeMgr);
         break;
      case 2196:
         updateInlineImage(nodeAttrib, nodeMgr);
         break;
      case 2265:
         addItemData(new ResponseEntryData(this, nodeAttrib, nodeMgr));
         break;
      case 2333:
         addItemData(new ReferencedTerm(this, nodeAttrib, nodeMgr));
         break;
      case 2355: {
         nodeAttrib.pushState();
         boolean hasChildNode = nodeAttrib.setToChild();
         while (hasChildNode) {
            switch (nodeAttrib.getTagType()) {
               case 4003:
                  nodeMgr.pushState();
                  nodeMgr.setCurrentTag("speakermodel");
                  TextData textData =  new TextData(this, nodeAttrib, nodeMgr);
                  ((TextModel)textData.getInstructModel()).setItemFont(this.speakerItemFont);
                  addItemData(textData);
                  nodeMgr.popState();
                  break;
               default:
                  break;
            }
            hasChildNode = nodeAttrib.setToNext();
         }
         nodeAttrib.popState();
         break;
      }
      case 2704:
         addItemData(new SayAsElement(1116, this, nodeAttrib));
         break;
      case 2706: {
         // Voice emphasis, break and tone elements become voice items with tasks 1117, 1118 and
         // 1120, and each reads its own attributes from the element.
         XmlVoiceInstructionBase voiceEmphasis = new XmlVoiceInstructionBase(
               this, 1117);
         voiceEmphasis.updateVoiceEmphasisData(nodeAttrib);
         addItemData(voiceEmphasis);
         break;
      }
      case 2712: {
         XmlVoiceInstructionBase voiceBreak = new XmlVoiceInstructionBase(
               this, 1118);
         voiceBreak.updateBreakTimeAttributes(nodeAttrib);
         addItemData(voiceBreak);
         break;
      }
      case 2715: {
         XmlVoiceInstructionBase voiceInstruction = new XmlVoiceInstructionBase(
               this, 1120);
         voiceInstruction.updateToneAttributes(nodeAttrib);
         addItemData(voiceInstruction);
         break;
      }
      case 2745:
         updateStyledText(nodeAttrib, nodeMgr, false, 0);
         break;
      case 2753: {
         nodeAttrib.pushState();
         boolean hasChildNodes = nodeAttrib.setToChild();
         while (hasChildNodes) {
            switch (nodeAttrib.getTagType()) {
               case 4003:
                  // text drawn in its background color
                  TextData textData = new TextData(this, nodeAttrib, nodeMgr);
                  textData.setForeColor(textData.getBackColor());
                  addItemData(textData);
                  break;
               default:
                  break;
            }
            hasChildNodes = nodeAttrib.setToNext();
         }
         nodeAttrib.popState();
         break;
      }
      case 2758:
         // Stage directions are parsed under the stage-direction model, and the cursor is restored
         // afterwards so the siblings keep the paragraph's model position.
         nodeMgr.pushState();
         nodeMgr.setCurrentTag("stagedirectionmodel");
         updateStageDirection(this, nodeAttrib, nodeMgr);
         nodeMgr.popState();
         break;
      case 2771:
      case 2775:
         nodeMgr.pushState();
         addItemData(new LineData(this, nodeAttrib, nodeMgr));
         nodeMgr.popState();
         break;
      case 2772:
         // Business names, person names and person titles all use updateNameData and differ only
         // in the model selected for their text.
         nodeMgr.pushState();
         nodeMgr.setCurrentTag("businessnamemodel");
         updateNameData(nodeAttrib, nodeMgr);
         nodeMgr.popState();
         break;
      case 2773:
         nodeMgr.pushState();
         nodeMgr.setCurrentTag("personnamemodel");
         updateNameData(nodeAttrib, nodeMgr);
         nodeMgr.popState();
         break;
      case 2774:
         nodeMgr.pushState();
         nodeMgr.setCurrentTag("persontitlemodel");
         updateNameData(nodeAttrib, nodeMgr);
         nodeMgr.popState();
         break;
      case 2784: {
         // Defaults used when the previous item is not a line: no indent, alignment 6002 and no
         // text length, which gives 20 filler characters.
         int omittedIndent = 0;
         int horizontalAlign = 6002;
         int textLength = 0; 
         this.alignmentSet = true;
         LineData lineData = new LineData(this, nodeAttrib,
                 nodeMgr);
         //If there are any previous lines added to the paragraph data set the 
         //indent of the last line added
         Vector lineInstructData = getInstructData();
         // This case expects at least one item to be in the paragraph already; with an empty list,
         // the get at index -1 throws.
         XmlInstructionBase lastLine = (XmlInstructionBase) lineInstructData
               .get(lineInstructData.size() - 1);
         // When the previous item is a line (task 1009), its indent and alignment are reused. The
         // loop keeps the length of that line's last text child (task 1008), because each later
         // text overwrites the value from an earlier one.
         if (lastLine.getInstructionTask() == 1009) {
            omittedIndent = ((LineData) lastLine).getLineIndent();
            horizontalAlign = ((LineData) lastLine).getHorizontalAlignmentType();
            for(int y = 0; y < ((LineData) lastLine).getInstructData().size(); y++){
                if(((LineData) lastLine).getInstructData().elementAt(y)
                        .getInstructionTask() == 1008){
                    textLength = ((TextData)((LineData) lastLine).getInstructData().elementAt(y)).getString().length();
                }
            }
         }

         // alternating spaces and dots, somewhat longer than the previous line's text
         char[] omittedText = new char[textLength + 20];
         // Even positions get a space and odd ones a dot. For a previous text of 5 characters the
         // array has 25 slots: 13 spaces and 12 dots, starting and ending with a space.
         for(int index = 0; index < omittedText.length; index++){
             if(index%2 == 0)
                 omittedText[index] = ' ';
             else
                 omittedText[index] = '.';
         }
         String txt = String.valueOf(omittedText);
         TextData textData = new TextData(lineData, txt,
                  nodeMgr);
         TextModel rsrcModel = ((TextModel) textData.getInstructModel());
         TextModel tModel = new TextModel(rsrcModel);
         // When the text's model has no font, a bold version of the paragraph's font at the same
         // size is used; a font that already exists is kept as it is.
         if (tModel.getItemFont() == null) {
            ItemFont font = new ItemFont(super.getItemFont()
                  .getFontName(), Font.BOLD, super
                  .getItemFont().getSize());
            tModel.setItemFont(font);
         }
         textData.setInstructModel(tModel);
         lineData.addItemData(textData);

         // The alignment comes from the previous line, or is 6002, and is passed with alignmentSet
         // true; the new line is marked as omitted and takes the previous line's indent.
         lineData.setLineHorizontalAlignmentType(horizontalAlign,
               this.alignmentSet);

         lineData.setOmittedLine(true);
         lineData.setLineIndent(omittedIndent);
         addItemData(lineData);

         break;
      }
      case 2809:
         updateUnderlinedContent(nodeAttrib, nodeMgr);
         break;
      case 3169: {
         // line indent and alignment come from the build file attributes
         ItemAttribute attrib = nodeAttrib.getFirstAttribute();
         while (attrib != null) {
            switch (attrib.getTagType()) {
            case 3066:
               // lineIndent is a field, so its value carries over: a later 3169 line without
               // attribute 3066 reuses the last indent read, or 0 if none has been read.
               this.lineIndent = attrib.getIntValue();
               break;
            default:
               break;
            }
            attrib = nodeAttrib.getNextAttribute();
         }
         nodeMgr.pushState();
         // The line model must be found from the current cursor position; if it is missing, the
         // whole paragraph fails with an exception.
         if (!nodeMgr.setCurrentTag("linemodel")) {
            throw new Exception("Tag not Found: linemodel");
         }
         LineData lineData = new LineData(this, nodeAttrib, nodeMgr);
         this.alignmentSet = true;
         // The alignment comes from lineAlignment, which only the verse constructor sets; every
         // other paragraph passes 0.
         lineData.setLineHorizontalAlignmentType(
               this.lineAlignment, this.alignmentSet);
         lineData.setLineIndent(this.lineIndent);
         lineData.setOmittedLine(false);
         addItemData(lineData);
         nodeMgr.popState();
         break;
      }
      case 4003:
         updateText(nodeAttrib, nodeMgr);
         break;
      default:
         break;
      }
   }// end updateDataEx

    /**
     * Parses inline code with the model cursor moved to the inline code model. The text cursor
     * stays on the code element itself, so the first TextData is built from that element and
     * serves only to supply a default underline type.
     */
    private void updateInlineCode(ParagraphData parent, ItemNode nodeAttrib,
            ItemNode nodeMgr, boolean hasStartUnderLine, int myUnderlineModelType)
            throws Exception {
        nodeMgr.pushState();
        nodeAttrib.pushState();
        // Space-separator handling is switched off while the code children are read and set back
        // to true afterwards, whatever its earlier value was.
        nodeAttrib.ignoreSpaceSeperator(false);
        TextData textData = new TextData(this, nodeAttrib, nodeMgr);
        TextModel wrkModel = (TextModel) textData.getInstructModel();
        int myModelType = wrkModel.getUnderLineType();
        // The code model's underline replaces the default unless it is 13001. For example, a
        // default of 13002 with a code model of 13003 gives 13003, while a code model of 13001
        // keeps 13002.
        if (nodeMgr.setCurrentTag("inlinecodemodel")) {
            TextModel inlineCodeModel  = new TextModel(nodeMgr);
            if (13001 != inlineCodeModel
                    .getUnderLineType())
                myModelType = inlineCodeModel.getUnderLineType();
            boolean hasChildNodes = nodeAttrib.setToChild();
            while (hasChildNodes) {
                switch (nodeAttrib.getTagType()) {
                case 2745:
                    // Inside an underlined run the caller's type wins; otherwise the type worked
                    // out above is used. Text children below follow the same rule.
                    if (hasStartUnderLine)
                        updateStyledNode(nodeAttrib, nodeMgr,
                                hasStartUnderLine, myUnderlineModelType, true);
                    else
                        updateStyledNode(nodeAttrib, nodeMgr,
                                hasStartUnderLine, myModelType, true);
                    break;
                case 4003:
                    TextData codeTextData = new TextData(this, nodeAttrib, nodeMgr);
                    // Every code text child shares this one model instance, so a later change to
                    // it affects all of them.
                    codeTextData.setInstructModel(inlineCodeModel);
                    if (hasStartUnderLine) {
                        codeTextData.setUnderline(myUnderlineModelType);
                    } else
                        codeTextData.setUnderline(myModelType);
                    // In a header row, every TextData already in the paragraph, earlier code texts
                    // included, is marked as an inline code partner and given this code text's
                    // font as its partner font. Items added later are not marked.
                    if(getParent() instanceof HeaderRow){
                        Vector instructData = this.getInstructData();
                        if(instructData != null){
                            for(Object data : instructData){
                                if(data instanceof TextData){
                                    TextData inlineData = (TextData) data;
                                    inlineData.setInlineCodePartner(true);
                                    if(inlineData.getInstructModel() != null){
                                        ((TextModel) inlineData.getInstructModel()).setPartneritemFont(codeTextData.getItemFont());
                                    }
                                }
                            }
                        }
                    }
                    addItemData(codeTextData);
                    break;
                case 2196:
                    // An image gets the enclosing underline inside underlined content, the code
                    // underline when that is not 13001, and otherwise no underline.
                    if (hasStartUnderLine) {
                        updateInlineImage(nodeAttrib, nodeMgr,
                                myUnderlineModelType);
                    } else if (myModelType != 13001) {
                        updateInlineImage(nodeAttrib, nodeMgr, myModelType);
                    } else {
                        updateInlineImage(nodeAttrib, nodeMgr);
                    }
                    break;
                default:
                    break;
                }
                hasChildNodes = nodeAttrib.setToNext();
            }
            nodeAttrib.ignoreSpaceSeperator(true);
            nodeAttrib.popState();
            nodeMgr.popState();
        } else {
            throw new Exception(
                    " Node Not Found inlinecodemodel");
        }
    }

   /**
    * Update emphasis content.
    * 
    * @param nodeAttrib
    *           the node attrib
    * @param nodeMgr
    *           the node mgr
    * @throws Exception 
    */
   private void updateEmphasis(ItemNode nodeAttrib, ItemNode nodeMgr,
           boolean isPartOfUnderline, int myUnderlineModelType) throws Exception {
       // Delegates with isTimeAbbrevation false; time abbreviations call updateEmphasisContent
       // directly with true.
       updateEmphasisContent(nodeAttrib, nodeMgr, false, isPartOfUnderline,myUnderlineModelType);
   }

   
    /**
     * Walks an emphasis element's children. subtagType is the element's own tag and is used to
     * look up the emphasis model for text, say-as and voice children; nested emphasis recurses and
     * uses its own tag.
     */
    private void updateEmphasisContent(ItemNode nodeAttrib, ItemNode nodeMgr,
            boolean isTimeAbbrevation, boolean isPartOfUnderline,
            int underLineType) throws Exception {
        boolean hasChildNodes;
      int subtagType = nodeAttrib.getTagType();
      nodeAttrib.pushState();
      hasChildNodes = nodeAttrib.setToChild();
      // Update all data in all child nodes
      while (hasChildNodes) {
         switch (nodeAttrib.getTagType()) {
         case 2276:
         case 2277:
         case 2278:
         case 2279:
         case 2280:
         case 2671:
             updateEmphasis(nodeAttrib, nodeMgr, isPartOfUnderline, underLineType);
            break;
         case 2689: {
            updateSpaceAttributes(nodeAttrib);
            PlaceholderData placeHolderData = new PlaceholderData(this,
                  1113, spaceType,
                  spaceValue, spaceFlag);
            // The space copies the underline of the last emphasized text when its type is 13002,
            // 13003 or 13034, and copies that text's background colour when one is set, so
            // underlined or shaded runs carry on across spaces.
            if (lastStyledText != null) {
               int underlineModelElement = ((TextModel) lastStyledText.getInstructModel()).getUnderLineType();
               Color backColor = ((TextModel) lastStyledText.getInstructModel()).getBackColor();
               if (underlineModelElement == 13003
                     || underlineModelElement == 13034
                     || underlineModelElement == 13002) {
                  placeHolderData.setUnderline(underlineModelElement);
               }
               if (backColor != null) {
                  placeHolderData.setBackColor(backColor);
               }
            }
            addItemData(placeHolderData);
            break;
         }
        case 2704: {
            SayAsElement data = new SayAsElement(1116,
                  this, nodeAttrib);
            // When the emphasis has a model, the say-as text gets a new copy of that model's text
            // model; otherwise it keeps the model SayAsElement gave it.
            if(getItemDataManager().getEmphasisModel(subtagType) != null){
                TextModel fontModel = new TextModel(getItemDataManager().getEmphasisModel(subtagType).getTextModel());
                data.getSayAsText().setInstructModel(fontModel);
            }
            addItemData(data);
            break;
        }
         case 2706: {
            XmlVoiceInstructionBase voiceEmphasis = new XmlVoiceInstructionBase(
                  this, 1117);
            voiceEmphasis.updateVoiceEmphasisData(nodeAttrib);
            // Only the text children (task 1008) of the voice emphasis get the emphasis model, and
            // each one gets its own copy.
            for(int index = 0 ; index < voiceEmphasis.getInstructData().size() ; index++){
                if(voiceEmphasis.getInstructData().get(index).getInstructionTask() == 1008
                        && getItemDataManager().getEmphasisModel(subtagType) != null){
                    TextModel fontModel = new TextModel(getItemDataManager().getEmphasisModel(subtagType).getTextModel());
                    voiceEmphasis.getInstructData().elementAt(index).setInstructModel(fontModel);
                }
            }
            addItemData(voiceEmphasis);
            break;
         }
         case 2712: {
            XmlVoiceInstructionBase voiceBreak = new XmlVoiceInstructionBase(
                  this, 1118);
            voiceBreak.updateBreakTimeAttributes(nodeAttrib);
            addItemData(voiceBreak);
            break;
         }
         case 4003:
            updateEmphasisText(nodeAttrib, nodeMgr, subtagType,
                    isTimeAbbrevation, isPartOfUnderline, underLineType);
            break;
         case 4019:
            // Scripts inside emphasis go through the three-argument updateScriptData, which is
            // passed no underline type.
            updateScriptData(1037,
                  nodeAttrib, nodeMgr);
            break;
         case 4020:
            updateScriptData(1038,
                  nodeAttrib, nodeMgr);
            break;
         case 4046: {
            PlaceholderData timePlaceHolderData = new PlaceholderData(this,
                  1113, 17006, 0, true);
            addItemData(timePlaceHolderData);
            // Time abbreviations nested in emphasis keep the enclosing underline context, and the
            // placeholder is added only before them.
            updateEmphasisContent(nodeAttrib, nodeMgr, true, isPartOfUnderline, underLineType);
            break;
         }
         case 4078: {
            PlaceholderData normalizedPlaceHolderData = new PlaceholderData(
                  this, 1113, 17006, 0, true);
            addItemData(normalizedPlaceHolderData);
            // startIndex lets the code detect whether the symbol produced any items; the styling
            // is carried over only when the last item is a TextData.
            int startIndex = this.getInstructData().size();
            updateEmphasis(nodeAttrib, nodeMgr,isPartOfUnderline,underLineType);
            // the symbol takes over underline, background and weight of the preceding styled text
            if (lastStyledText != null && getInstructData().size() > startIndex
                    && getInstructData().get(getInstructData().size() - 1) instanceof TextData) {
                int initialUnderlineModelValue = ((TextModel) lastStyledText.getInstructModel()).getUnderLineType();
                Color initialBackgroundModelValue = ((TextModel) lastStyledText.getInstructModel()).getBackColor();
                if (initialUnderlineModelValue == 13003 ||
                        initialUnderlineModelValue == 13034 ||
                        initialUnderlineModelValue == 13002) {
                    ((TextModel) ((TextData) getInstructData().get(
                            getInstructData().size() - 1)).getInstructModel())
                            .setUnderLineModel(new UnderLineModel(
                                    initialUnderlineModelValue));
                }
                // When the enclosing underline type is 13034, the symbol's text gets 13003,
                // replacing any type copied from lastStyledText just above.
                if (isPartOfUnderline && underLineType == 13034) {
                    ((TextModel)((TextData)getInstructData().get(getInstructData().size() - 1)).getInstructModel())
                    .setUnderLineModel(new UnderLineModel(13003));
                }
                if(initialBackgroundModelValue != null){
                    ((TextModel) ((TextData) getInstructData().get(
                            getInstructData().size() - 1)).getInstructModel()).setBackColor(initialBackgroundModelValue);
                }
                // Only the bold flag is copied, and it is set on the font object the symbol's
                // model already holds; a symbol text without a font is left alone.
                ItemFont initialFont = ((TextModel) ((TextData) getInstructData().get(
                        getInstructData().size() - 1)).getInstructModel()).getItemFont();
                ItemFont finalFont = ((TextModel) lastStyledText.getInstructModel()).getItemFont();
                if(initialFont != null){
                    initialFont.setFontBold(finalFont.isBold());
                }
            }
            // The same placeholder instance is added a second time, so the symbol's items sit
            // between two references to one 17006 placeholder of value 0.
            addItemData(normalizedPlaceHolderData);
            break;
         }
         default:
            break;
         }
         hasChildNodes = nodeAttrib.setToNext();
      }
      nodeAttrib.popState();
   }

private void updateEmphasisText(ItemNode nodeAttrib, ItemNode nodeMgr, int subtagType,
		   boolean isTimeAbbrevation,  boolean isPartOfUnderline, 
		   int underLineType) throws Exception {
	   
	   // parentFont is used only when the model cursor is on tag 3295 and the item's title box
	   // model has a font; in every other case the text's own font is the source for inherited
	   // properties.
	   ItemFont parentFont = null;
       if(nodeMgr.getTagType() == 3295){
           ItemDisplayModel itemDisplayModel = getItemDataManager().getInfoModel().getItemDisplayModel();
           BoxModel tileModel = null;
           if(itemDisplayModel.getTitleModel() != null){
              tileModel = itemDisplayModel.getTitleModel().getBoxModel();
           }
           if(tileModel != null){
               if(tileModel.getItemFont() != null )
                   parentFont = tileModel.getItemFont();
           } 
           
       }
      TextData data = new TextData(this, nodeAttrib, nodeMgr);
      // The text's own underline type is read before its model is replaced, and it decides below
      // whether an underline is applied outside underlined content.
      int type = ((TextModel) data.getInstructModel()).getUnderLineType();
      // text inside a stage direction uses the paragraph's plain text font
      nodeAttrib.pushState();
      if(parentItemFont != null && (nodeAttrib.getParentNode().getTagType() == 2758))
          ((TextModel)data.getInstructModel()).setItemFont(this.parentItemFont);
      nodeAttrib.popState();
      // When this tag has no emphasis model, the text keeps its own model and no underline type is
      // set on it, even inside underlined content.
      if(getItemDataManager().getEmphasisModel(subtagType ) !=  null)
          {
         TextModel textModel = new TextModel(getItemDataManager().getEmphasisModel(subtagType).getTextModel());
         ItemFont itemFont = null;
         if(parentFont != null){
             itemFont = parentFont;
         } else {
            itemFont = data.getItemFont();
         }
         // Each inherit flag of the copied emphasis font takes the matching property from the
         // source font. A source with no name, or with size -1, leaves the face or size marked as
         // inherited. For example, an emphasis font that inherits size from a 12-point source
         // becomes 12 points.
         if(textModel.getItemFont() != null){
             // If InheritFontName is set as true, then retrieve the parent's font and set it.
             if(textModel.getItemFont().isInheritFaceName()){
                 if(itemFont.getFontName() != null){
                     textModel.getItemFont().setFontName(itemFont.getFontName());
                 } else 
                     textModel.getItemFont().setInheritFaceName(true);
             }
          
             if(textModel.getItemFont().isInheritSize()){
                 if(itemFont.getSize() != -1){
                      textModel.getItemFont().setFontSize(itemFont.getSize());
                 } else {
                      textModel.getItemFont().setInheritSize(true);
                 }
             }
             if(textModel.getItemFont().isInheritStyle()){
                     textModel.getItemFont().setFontItalic(itemFont.isItalic());
             }
             if(textModel.getItemFont().isInheritWeight()){
                     textModel.getItemFont().setFontBold(itemFont.isBold());
             }
        }
         data.setInstructModel(textModel);
         // Inside underlined content the enclosing type always wins. Outside it, the text keeps
         // its own type unless that type is 13001, in which case none is set. So own 13002 outside
         // underline gives 13002, and own 13001 inside a 13003 run gives 13003.
         if(type != 13001){
        	 if(isPartOfUnderline == true){	            
	                 data.setUnderline(underLineType);	                
	         }else{
	        	 data.setUnderline(type);
	         }
         }else{
        	 if(isPartOfUnderline == true){	 
        		     data.setUnderline(underLineType);
        	 }
         }
      } 
      addItemData(data);
    
      // Math-symbol text (4078) is never recorded here, so lastStyledText still points at the text
      // before the symbol when updateEmphasisContent copies that text's style onto the symbol.
      if(subtagType != 4078){
      	lastStyledText = data;
      }
      // In time abbreviations the dot is made non-breaking; inside underlined content the
      // underline type is passed along too.
      if (isTimeAbbrevation && !isPartOfUnderline) {
            data.makeCharacterNonBreakable('.');
      } else if (isTimeAbbrevation && isPartOfUnderline) {
              data.makeCharacterNonBreakable('.', underLineType);
         }
}

   /**
    * Works like updateEmphasisContent but adds text, spaces, scripts and placeholders to the given
    * parent, which may be a text or interactive item rather than this paragraph. Say-as and voice
    * elements are still added to this paragraph.
    */
   private void updateEmphasisBase(XmlInstructionBase parent, ItemNode nodeAttrib, ItemNode nodeMgr,
		   boolean isTimeAbbrevation)
         throws Exception {
       boolean hasChildNodes;
       int subtagType = nodeAttrib.getTagType();
       nodeAttrib.pushState();
       hasChildNodes = nodeAttrib.setToChild();
       // Update all data in all child nodes
       while (hasChildNodes) {
          switch (nodeAttrib.getTagType()) {
          case 2276:
          case 2277:
          case 2278:
          case 2279:
          case 2280:
          case 2671:
             // Nested emphasis is parsed with its own tag and with the time-abbreviation flag
             // cleared.
             updateEmphasisBase(parent, nodeAttrib, nodeMgr, false);
           break;
          case 2689: {
             updateSpaceAttributes(nodeAttrib);
             PlaceholderData placeHolderData = new PlaceholderData(this,
                   1113, spaceType,
                   spaceValue, spaceFlag);
             if (lastStyledText != null) {
                 int initialUnderlineModelValue = ((TextModel) lastStyledText.getInstructModel()).getUnderLineType();
                 if(initialUnderlineModelValue == 13003 ||
                         initialUnderlineModelValue == 13034 ||
                         initialUnderlineModelValue == 13002)
                     {
                     placeHolderData.setUnderline(initialUnderlineModelValue);
                 }
             }
             parent.addItemData(placeHolderData);
             break;            
          }
          case 2704:
              addItemData(new SayAsElement(1116, this, nodeAttrib));
              break;
          case 2706: {
              XmlVoiceInstructionBase voiceEmphasis = new XmlVoiceInstructionBase(
                    this, 1117);
              voiceEmphasis.updateVoiceEmphasisData(nodeAttrib);
              addItemData(voiceEmphasis);
              break;
          }
          case 2712: {
              XmlVoiceInstructionBase voiceBreak = new XmlVoiceInstructionBase(
                    this, 1118);
              voiceBreak.updateBreakTimeAttributes(nodeAttrib);
              addItemData(voiceBreak);
              break;
          }
          case 4003: {
             TextData data = new TextData(this, nodeAttrib, nodeMgr);
             // The emphasis model's text model is assigned directly, not copied, so all such texts
             // share one instance; the tag must have an emphasis model.
             data.setInstructModel(getItemDataManager().getEmphasisModel(subtagType).getTextModel());
             parent.addItemData(data);
             if(isTimeAbbrevation)
                 data.makeCharacterNonBreakable('.');
             break;
          }
          case 4019:
             updateScriptData(parent, 1037, nodeAttrib, nodeMgr);
             break;
          case 4020:
             updateScriptData(parent, 1038, nodeAttrib, nodeMgr);
             break;
          case 4046: {
             // Sets the paragraph-wide timeAbbrev flag; in this class only setTimeAbbrev changes
             // it back.
             timeAbbrev = true;
             PlaceholderData timePlaceHolderData = new PlaceholderData(this,
                   1113, 17006, 0, true);
             parent.addItemData(timePlaceHolderData);
             updateEmphasisBase(parent, nodeAttrib, nodeMgr, true);
             break;
          }
          case 4078: {
             PlaceholderData normalizedPlaceHolderData = new PlaceholderData(
                   this, 1113, 17006, 0, true);
             parent.addItemData(normalizedPlaceHolderData);
            // Symbol content is parsed with the time-abbreviation flag set, so its dots become
            // non-breaking, and it sits between two references to the same placeholder.
            updateEmphasisBase(parent, nodeAttrib, nodeMgr, true);
            parent.addItemData(normalizedPlaceHolderData);
            break;
          }
          default:
            break;
         }
         hasChildNodes = nodeAttrib.setToNext();
      }
      nodeAttrib.popState();      
   }

   public void updateTimeAbbrevation(ItemNode nodeAttrib, ItemNode nodeMgr,
         PlaceholderData placeHolderData, boolean isPartOfUnderline,
         int underLineType) throws IOException, Exception {
      // One placeholder instance is added both before and after the abbreviation's items.
      PlaceholderData timePlaceHolderData = new PlaceholderData(this, 1113,
            17006, 0, true);
      addItemData(timePlaceHolderData);
      // An enclosing underline of 13003 is passed on as 13034. For example, a time abbreviation
      // inside an underlined run that has a script child is parsed with 13034, which
      // updateEmphasisContent turns back into 13003 for math-symbol text.
      if (underLineType == 13003) {
         underLineType = 13034;
      }
      updateEmphasisContent(nodeAttrib, nodeMgr, true, isPartOfUnderline,
            underLineType);
      addItemData(timePlaceHolderData);
   }

   public void updateMathSymbol(ItemNode nodeAttrib, ItemNode nodeMgr,
         PlaceholderData placeHolderData, boolean isPartOfUnderline,
         int underLineType) throws IOException, Exception {
      // Brackets the content with placeholders as updateTimeAbbrevation does, but parses it as
      // ordinary emphasis and passes the underline type unchanged.
      PlaceholderData symbolPlaceHolderData = new PlaceholderData(this, 1113,
            17006, 0, true);
      addItemData(symbolPlaceHolderData);
      updateEmphasis(nodeAttrib, nodeMgr, isPartOfUnderline, underLineType);
      addItemData(symbolPlaceHolderData);
   }

   public void updateChoiceList(ItemNode nodeAttrib, ItemNode nodeMgr,
         boolean inlineModel) throws IOException, Exception {
      // The choice-list path creates the list at most once per paragraph and adds it to the
      // parent. Each call then appends one task-1109 choice holder and has the list read the
      // choices for it.
      if (!inlineModel) {
         if (choiceList == null) {
            nodeMgr.pushState();
            // The response model is required; without it the whole paragraph fails.
            if (!nodeMgr.setCurrentTag("iteminlinechoiceresponsemodel")) {
               throw new Exception(
                     "Missing Required Tag: iteminlinechoiceresponsemodel");
            }
            choiceList = new TableGridChoiceList(this, nodeAttrib, nodeMgr);
            getParent().addItemData(choiceList);
            nodeMgr.popState();
         }
         XmlInstructionBase choiceBase = new XmlInstructionBase();
         choiceBase.setParent(choiceList);
         choiceBase.setInstructionTask(1109);
         choiceList.addItemData(choiceBase);
         choiceList.addNewChoiceList(choiceBase, nodeAttrib, nodeMgr);
      } else {
         nodeMgr.pushState();
         if (!nodeMgr.setCurrentTag("ItemInlineDropDownModel")) {
            throw new Exception("Missing Required Tag: ItemInlineDropDownModel");
         }
         // The drop-down path places a 17006 placeholder of value 5 on each side of the combo box.
         addItemData(new PlaceholderData(this, 1113, 17006, 5, true));
         // The id is read from the parent and incremented after use, so the combo box takes the
         // current id and the parent stores the next one. A parent id of 3 gives this box 3 and
         // leaves 4 for the next box.
         int dropdownID = getParent().getDropdownID();
         ComboBoxData comboBoxData = new ComboBoxData(this, nodeAttrib,
               nodeMgr, dropdownID++);
         getParent().setDropdowID(dropdownID);
         addItemData(comboBoxData);
         addItemData(new PlaceholderData(this, 1113, 17006, 5, true));
         nodeMgr.popState();
         // A parent that supports inline choices registers the combo box, and the box receives the
         // parent's list of all combo boxes so far.
         if (getParent() instanceof InlineChoiceSupport) {
            InlineChoiceSupport parent = (InlineChoiceSupport) getParent();
            parent.addComboData(comboBoxData);
            comboBoxData.setAllComboBoxData(parent.getAllComboData());
         }
      }
   }

   public void updateTargets(ItemNode nodeAttrib, ItemNode nodeMgr)
         throws IOException, Exception {
      // The target becomes a task-1032 cell whose model depends on the model cursor's tag: 3025
      // selects a target cell model, and any other tag selects a cloze target area model.
      CellData cellData = new CellData(this, 1032);
      if (nodeMgr.getTagType() != 3025) {
         nodeMgr.pushState();
         nodeMgr.setCurrentTag("clozetargetareamodel");

         nodeMgr.pushState();
         // Besides the cell model, this path sets this paragraph's model from the paragraph model
         // under the target area; updateParagraphData keeps it only when its keep conditions hold.
         nodeMgr.setCurrentTag("itemparagraphmodel",
               nodeMgr.getCurrentNode());
         setInstructModel(new ParagraphModel(nodeMgr,
               getDefaultParagraphModel()));
         nodeMgr.popState();
         ClozeTargetAreaModel targetAreaModel = new ClozeTargetAreaModel(
               nodeMgr);
         cellData.setInstructModel(targetAreaModel);
         nodeMgr.popState();
      } else {
         nodeMgr.pushState();
         if (!nodeMgr.setCurrentTag("targetcellmodel",
               nodeMgr.getCurrentNode())) {
            throw new Exception("Missing Required Tag: targetcellmodel");
         }
         CellModel targetCellModel = new CellModel(nodeMgr);
         cellData.setInstructModel(targetCellModel);
         nodeMgr.popState();
      }
      // The cell is added before its attributes are read, so the numeric id is set on the item
      // that is already in the list.
      addItemData(cellData);
      updateTargertAttributes(nodeAttrib, cellData);
   }

   public void updateText(ItemNode nodeAttrib, ItemNode nodeMgr) throws Exception {
      TextData textData = new TextData(this, nodeAttrib, nodeMgr);
      // Recorded even when the text turns out to be null, so the space case still sees it as the
      // last text.
      lastText = textData;
      if (textData.getString() == null) {
         return;
      }
      int count = getInstructData().size();
      if (count > 0) {
         XmlInstructionBase lastData = getInstructData()
               .elementAt(count - 1);
         // Text following a hyperlink: the part up to the first line break
         // opportunity is attached to the hyperlink
         if (lastData instanceof HyperlinkData
               && !((HyperlinkData) lastData).isFootnote()) {
            HyperlinkData hyperlinkData = (HyperlinkData) lastData;
            String term = hyperlinkData.getTerm().getString();
            int termLength = term.length();
            String combined = term + textData.getString();
            BreakIterator lineInstance = BreakIterator.getLineInstance();
            lineInstance.setText(combined);
            int next;
            // Example: term "cat" and text "s are nice" join into "cats are nice", whose first
            // line break after the term falls at 5, so "s " goes into the hyperlink and "are nice"
            // stays as paragraph text. With text "s" the only break is the end, at 4, so all of it
            // goes to the hyperlink and nothing is added to the paragraph.
            while ((next = lineInstance.next()) != BreakIterator.DONE) {
               // A break exactly at the end of the term means the text starts with its own break
               // opportunity, so the text is added unchanged.
               if (next == termLength) {
                  addItemData(textData);
                  return;
               }
               if (next >= termLength) {
                  String head = textData.getString().substring(0, next - termLength);
                  String tail = textData.getString().substring(next - termLength);
                  // The head becomes a new TextData with the same parent as the original text; the
                  // original object is reused for the tail only when the tail is not empty.
                  hyperlinkData.addItemData(new TextData(textData.getParent(), head));
                  if (tail != null && tail.length() > 0) {
                     textData.setString(tail);
                     addItemData(textData);
                  }
                  return;
               }
            }
         }
      }
      addItemData(textData);
   }

   public void updateFootnote(ItemNode nodeAttrib, ItemNode nodeMgr) throws Exception {
      HyperlinkData footnoteData = new HyperlinkData(this, nodeAttrib, nodeMgr, true);
      Vector instructData = getInstructData();
      // A footnote that follows a placeholder attaches to the text before that placeholder, but
      // only when that item is text (task 1008); otherwise it is added to the paragraph. This needs
      // at least two items.
      if (instructData.size() > 1
            && ((XmlInstructionBase) instructData.get(instructData.size() - 1))
                  .getInstructionTask() == 1113) {
         XmlInstructionBase previousData = (XmlInstructionBase) instructData
               .get(instructData.size() - 2);
         if (previousData.getInstructionTask() == 1008) {
            previousData.addItemData(footnoteData);
         } else {
            addItemData(footnoteData);
         }
      } else if (instructData.size() > 0
            && instructData.get(instructData.size() - 1) instanceof TextData) {
         ((XmlInstructionBase) instructData.get(instructData.size() - 1))
               .addItemData(footnoteData);
      } else {
         addItemData(footnoteData);
      }
   }

   public void updateScrollControlMarker(ItemNode nodeAttrib, ItemNode nodeMgr)
         throws Exception {
      // Defaults to true when attribute 4041 is absent; when it is present, only value 4042 keeps
      // it true.
      boolean controlFlag = true;
      nodeAttrib.setItemAttrib();
      ItemAttribute attrib = nodeAttrib.getFirstAttribute();
      while (attrib != null) {
         switch (attrib.getTagType()) {
         case 4041:
            controlFlag = attrib.getValueTagType() == 4042;
            break;
         default:
            break;
         }
         attrib = nodeAttrib.getNextAttribute();
      }
      addItemData(new FocusData(this, nodeAttrib, nodeMgr, true, controlFlag));
   }

   public void updateFocusStart(ItemNode nodeAttrib, ItemNode nodeMgr)
         throws Exception {
      // Attribute order matters: 2146 references are added to the state created by the latest 2041
      // attribute, so every 2146 must come after a 2041.
      FocusState focusState = null;
      nodeAttrib.setItemAttrib();
      ItemAttribute attrib = nodeAttrib.getFirstAttribute();
      while (attrib != null) {
         switch (attrib.getTagType()) {
         case 2041:
            focusState = new FocusState(true, attrib.getStringValue());
            focusStates.add(focusState);
            addItemData(focusState);
            break;
         case 2146:
            focusState.addItemRefs(attrib.getStringValue());
            if (attrib.getStringValue().equalsIgnoreCase(
                  getItemDataManager().getItemInfoData().getAccessionNumber())) {
               focusState.setInFocus(true);
            }
            break;
         default:
            break;
         }
         attrib = nodeAttrib.getNextAttribute();
      }
   }

   public void updateFocusEnd(ItemNode nodeAttrib, ItemNode nodeMgr)
         throws Exception {
      nodeAttrib.setItemAttrib();
      ItemAttribute attrib = nodeAttrib.getFirstAttribute();
      while (attrib != null) {
         switch (attrib.getTagType()) {
         case 2042: {
            // The end marker copies the in-focus flag from the start state with the same id,
            // ignoring case; when no start matches, it keeps the FocusState default.
            FocusState focusState = new FocusState(false, attrib.getStringValue());
            FocusState startState = findFocusState(attrib.getStringValue());
            if (startState != null) {
               focusState.setInFocus(startState.isInFocus());
            }
            addItemData(focusState);
            break;
         }
         default:
            break;
         }
         attrib = nodeAttrib.getNextAttribute();
      }
   }

   /**
    * A linear search that returns the first start state whose id matches, ignoring case, or null
    * if none does.
    */
   private FocusState findFocusState(String focusId) {
      for (int index = 0; index < focusStates.size(); index++) {
         FocusState focusState = focusStates.get(index);
         if (focusState.getFocusID() != null
               && focusState.getFocusID().equalsIgnoreCase(focusId)) {
            return focusState;
         }
      }
      return null;
   }

   /**
    * Adds the insert text.
    */
   public void addInsertText() {
      insertTextCount++;
   }

   /**
    * Gets the inser text size.
    * 
    * @return the inser text size
    */
   public int getInserTextSize() {
      return insertTextCount;
   }

   /**
    * Gets the indent.
    * 
    * @return the indent
    */
   public int getIndent() {
      // Priority order: a dictionary indent forces 0, then a non-zero saqIndent, then the
      // ParagraphModel indent, then dsIndent for any other non-null model, and otherwise 0. For
      // example, saqIndent 4 with a paragraph model indent of 10 returns 4.
      if (this.dictionaryIndent)
         return 0 ;
      if(getSaqIndent() != 0)
          return this.saqIndent;
      if (getInstructModel() != null) {
         if (getInstructModel() instanceof ParagraphModel) {
            return (((ParagraphModel) getInstructModel()).getIndent());
         }
         if(this.dsIndent != 0){
            return this.dsIndent;
         }
      }
      return 0;
   }

   /**
    * setIndent writes it and getDramaticParaIndent returns it; getIndent never reads it.
    */
   private int dramaticParaIndent;

   /**
    * Gets the dramatic paragraph indent.
    * 
    * @return the indent
    */
   public int getDramaticParaIndent() {
      return this.dramaticParaIndent;
   }

   /**
    * Sets the dramatic paragraph indent.
    * 
    * @param indent
    *           the new indent
    */
   public void setIndent(int indent) {
      this.dramaticParaIndent = indent;
   }

   /**
    * Update script data.
    * 
    * @param instTask
    *           the inst task
    * @param nodeAttrib
    *           the node attrib
    * @param nodeMgr
    *           the node mgr
    * @throws Exception
    *            the exception
    */
   public void updateScriptData(int instTask, ItemNode nodeAttrib,
           ItemNode nodeMgr, boolean isPartofUnderline,
           int myUnderlineModelType) throws Exception {
      nodeAttrib.pushState();
      nodeMgr.pushState();
      // Holds the most recent script text of this element, so a later symbol child (4078) is
      // nested inside it.
      TextData data = null;
      boolean hasChildNodes = nodeAttrib.setToChild();
      while (hasChildNodes) {
          switch (nodeAttrib.getTagType()) {
          case 4003:
              data = new TextData(this, nodeAttrib,
                      nodeMgr);
              data.setInstructionTask(instTask);
              if (isPartofUnderline) {
                  data.setUnderline(myUnderlineModelType);
              }
              // A script child is attached to the preceding text (1008) or task 1097, skipping one
              // trailing placeholder. When there is no such host, the script is added on its own.
              if (this.getInstructData().size() > 0) {
                  Vector vector = this.getInstructData();
                  // if last contains placeholder, its the place where it has to be
                  // added
                  XmlInstructionBase lastProcessedData = (XmlInstructionBase) vector
                          .get(vector.size() - 1);
                  if (lastProcessedData.getInstructionTask() == 1113) {
                      if (vector.size() > 1) {
                          XmlInstructionBase  previouslyProcessedData = (XmlInstructionBase) vector
                                  .get(vector.size() - 2);
                          if ((previouslyProcessedData.getInstructionTask() == 1008) ||
                                  (previouslyProcessedData.getInstructionTask() == 1097)) {
                              previouslyProcessedData.addItemData(data);
                              data.setParent(getInstructData()
                                      .get(
                                              getInstructData().size() - 2));
                          } else {
                              addItemData(data);
                          }
                      } else {
                          addItemData(data);
                      }
                  } else if((lastProcessedData.getInstructionTask() == 1008) ||
                          (lastProcessedData.getInstructionTask() == 1097)){
                      lastProcessedData.addItemData(data);
                      data.setParent(getInstructData()
                              .get(
                                      getInstructData().size() - 1));
                  } else {
                      addItemData(data);
                  }
              }else {
                  addItemData(data);
              }
              break;
          case 2689: {
              // The space placeholder uses the same host rules as script text, but it is added to
              // the paragraph itself only when the paragraph has no items yet.
              updateSpaceAttributes(nodeAttrib);
              PlaceholderData placeHolderData = new PlaceholderData(
                      this,
                      1113,
                      spaceType, spaceValue,
                      spaceFlag);
              if (this.getInstructData().size() > 0) {
                  Vector vector = this.getInstructData();
                  // if last contains placeholder, its the place where it has to be
                  // added
                  XmlInstructionBase lastProcessedData = (XmlInstructionBase) vector
                          .get(vector.size() - 1);
                  if (lastProcessedData.getInstructionTask() == 1113) {
                      if (vector.size() > 1) {
                          XmlInstructionBase  previouslyProcessedData = (XmlInstructionBase) vector
                                  .get(vector.size() - 2);
                          if ((previouslyProcessedData.getInstructionTask() == 1008) ||
                                  (previouslyProcessedData.getInstructionTask() == 1097)) {
                              previouslyProcessedData
                                      .addItemData(placeHolderData);
                              placeHolderData.setParent(getInstructData()
                                      .get(
                                              getInstructData().size() - 2));
                          }
                      }
                  } else  if((lastProcessedData.getInstructionTask() == 1008) ||
                          (lastProcessedData.getInstructionTask() == 1097)){
                      lastProcessedData.addItemData(placeHolderData);
                      placeHolderData.setParent(getInstructData()
                              .get(
                                      getInstructData().size() - 1));
                  }
              } else {
                  addItemData(placeHolderData);
              }
              break;
          }
          case 4078: {
              PlaceholderData timePlaceHolderData = new PlaceholderData(
                      this,
                      1113,
                      17006, 0, true);
              // Once a script text has been built, the symbol's placeholders and content go inside
              // that text; before any text exists they go to the paragraph.
              if(data != null)  {
                  data.addItemData(timePlaceHolderData);
                  updateEmphasisBase(data, nodeAttrib, nodeMgr, true);                    
                  data.addItemData(timePlaceHolderData);
              } else {
                  addItemData(timePlaceHolderData);
                  updateEmphasisBase(this, nodeAttrib, nodeMgr, true);                    
                  addItemData(timePlaceHolderData);
              }
              break;
          }
          default:
              break;
          }
          hasChildNodes = nodeAttrib.setToNext();
      }
      nodeMgr.popState();
      nodeAttrib.popState();
   }

   /**
    * Reads only the first child of the script element. A text child becomes a TextData with the
    * given task, added to the given parent; any other first child produces nothing.
    */
   public void updateScriptData(XmlInstructionBase parent, int instTask, ItemNode nodeAttrib, ItemNode nodeMgr)
         throws Exception {
    	   nodeAttrib.pushState();
           if (nodeAttrib.setToChild()) {
             switch (nodeAttrib.getTagType()) {
             case 4003:
                 TextData data = new TextData(this, nodeAttrib,
                         nodeMgr);
                 data.setInstructionTask(instTask);
                 parent.addItemData(data);
                 break;
             default:
                 break;
             }
           }
           nodeAttrib.popState();
   }
   
   
   
   /**
    * Update time place holder data.
    * 
    * @param nodeAttrib
    *           the node attrib
    * @throws Exception 
    */
   private void updateTimePlaceholder(ItemNode nodeAttrib) throws Exception {
      TextData timeData = null;
      // The item display model must define a time placeholder model; if it does not, an exception
      // stops parsing.
      if (getItemDataManager().getInfoModel().getItemDisplayModel()
            .getTimePlaceHolderModel() != null) {
         nodeAttrib.setItemAttrib();
         ItemAttribute attrib = nodeAttrib.getFirstAttribute();
         while (attrib != null) {
            switch (attrib.getTagType()) {
            case 2438:
               int secunits = attrib.getValueTagType();
               // Units values 2439, 2440 and 2441 map to display types 100, 101 and 102; any other
               // value leaves timeDisplayType as it was.
               switch (secunits) {
               case 2439:
                  timeData = new TextData(this, " XXX ");
                  this.timeDisplayType = 100;
                  break;
               case 2440:
                  timeData = new TextData(this, " XXX ");
                  this.timeDisplayType = 101;
                  break;
               case 2441:
                  timeData = new TextData(this, " XXX ");
                  this.timeDisplayType = 102;
                  break;
               default:
                  break;
               }
               break;
            default:
               break;
            }
            attrib = nodeAttrib.getNextAttribute();
         }
         ItemDisplayModel infoModel = getItemDataManager()
               .getInfoModel().getItemDisplayModel();
         if (timeData != null) {
            timeData.setInstructModel(infoModel.getTimePlaceHolderModel());
         }
         // The added item is a 15009 placeholder named "time_placeholder" with value 5, carrying
         // the display model's time placeholder model and the current display type.
         PlaceholderData timerPlaceholderData = new PlaceholderData(this,
               15009, "time_placeholder", 5,
               infoModel.getTimePlaceHolderModel(), this.timeDisplayType);
         addItemData(timerPlaceholderData);
      } else {
         throw new Exception("Tag not found: timeplaceholdermodel");
      }
   }

   /**
    * Updates the number of items placeholder.
    * 
    * @param itemAttrib
    *           the item attrib
    * @param itemNodeMgr
    *           the item node mgr
    * @throws Exception
    *            the exception
    */
   public void updateNumberofItemsPlaceholder(ItemNode itemAttrib,
         ItemNode itemNodeMgr) throws Exception {
      TextData textData = new TextData(this, "XXX");
      // A number-of-items placeholder model is required; the added item is a 15009 placeholder
      // named "number_of_items_placeholder" with value 3.
      if (getItemDataManager().getInfoModel().getItemDisplayModel()
            .getNumberOfItemsPlaceholderModel() != null) {
         ItemDisplayModel infoModel = getItemDataManager()
               .getInfoModel().getItemDisplayModel();
         textData.setInstructModel(infoModel.getNumberOfItemsPlaceholderModel());
         PlaceholderData numberOfItemsPlaceholderData = new PlaceholderData(
               this, 15009,
               "number_of_items_placeholder", 3,
               infoModel.getNumberOfItemsPlaceholderModel());
         addItemData(numberOfItemsPlaceholderData);
      } else {
         throw new Exception("Tag not found: numberofitemsplaceholdermodel");
      }
   }

   /**
    * timeAbbrev is set by updateEmphasisBase and by its setter, lineIndent is reused by tag-3169
    * lines, and the two fonts come from the five-argument constructor.
    */
   private boolean               timeAbbrev;
   private boolean               omittedLine;
   private int                   lineIndent;
   private ItemFont              speakerItemFont;
   private ItemFont              parentItemFont;
   private boolean               dictionaryIndent;

   /**
    * Update cloze placeholder data.
    * 
    * @param itemAttrib
    *           the item attrib
    * @param itemNodeMgr
    *           the item node mgr
    * @throws Exception
    *            the exception
    */
   public void updateClozePlaceholderData(ItemNode itemAttrib,
         ItemNode itemNodeMgr) throws Exception {
      PlaceholderData clozePlaceholderData = new PlaceholderData(this,
            15008);
      itemAttrib.setItemAttrib();
      // The bookmark placeholder is inverted when the element's item references match this item's
      // accession number, and not inverted otherwise.
      if (hasMatchingAccession(itemAttrib)) {
         clozePlaceholderData.setInverted(true);
      } else {
         clozePlaceholderData.setInverted(false);
      }
      addItemData(clozePlaceholderData);
   }

   /**
    * Update stand alone image.
    * 
    * @param itemAttrib
    *           the item attrib
    * @param nodeMgr
    *           the node mgr
    * @throws Exception
    *            the exception
    */
   public void updateStandAloneImage(ItemNode itemAttrib, ItemNode nodeMgr)
         throws Exception {
      nodeMgr.pushState();
      // The standalone graphic model is required; only the built image's graphic data is added,
      // not the image object itself.
      if (!nodeMgr.setCurrentTag("standalonegraphicmodel")) {
         throw new Exception(" Node Not Found standalonegraphicmodel");
      }
      StandAloneImage inlineImage = new StandAloneImage(this, itemAttrib,
            nodeMgr);
      addItemData(inlineImage.getGraphicData());
      nodeMgr.popState();
   }

   /**
    * Update inline stem choice.
    * 
    * @param graphicXMLAttrib
    *           the item attrib
    * @param graphicXMLNodeMgr
    *           the node mgr
    * @throws Exception
    *            the exception
    */
   public void updateInlineStemChoice(ItemNode graphicXMLAttrib,
         ItemNode graphicXMLNodeMgr) throws Exception {
      InteractiveState textData = new InteractiveState(this, true,
            graphicXMLAttrib, graphicXMLNodeMgr);
      // Each stem choice gets the next counter value, starting at 1. Its task is then set to 1094,
      // and its content is parsed into the choice itself by the three-argument updateStyledText.
      textData.setNumericID(++this.numericIdCounter); // Set the
      // numericID of
      // each StemChoice
      textData.setInstructionTask(1094);
      textData.setParent(this);
      addItemData(textData);
      updateStyledText(textData, graphicXMLAttrib, graphicXMLNodeMgr);
   }

   public void updateSingleTerm(ItemNode nodeAttrib, ItemNode nodeMgr)
         throws Exception {
      // Single terms yield say-as, voice emphasis and plain text items in child order; any other
      // child is ignored.
      nodeAttrib.pushState();
      boolean hasChildNodes = nodeAttrib.setToChild();
      while (hasChildNodes) {
         switch (nodeAttrib.getTagType()) {
         case 2704:
            addItemData(new SayAsElement(1116, this, nodeAttrib));
            break;
         case 2706:
            XmlVoiceInstructionBase voiceEmphasis = new XmlVoiceInstructionBase(
                  this, 1117);
            voiceEmphasis.updateVoiceEmphasisData(nodeAttrib);
            addItemData(voiceEmphasis);
            break;
         case 4003:
            addItemData(new TextData(this, nodeAttrib, nodeMgr));
            break;
         default:
            break;
         }
         hasChildNodes = nodeAttrib.setToNext();
      }
      nodeAttrib.popState();
   }

   public void updateTermSeparator(ItemNode nodeAttrib) throws Exception {
      TextData textData;
      nodeAttrib.setItemAttrib();
      ItemAttribute attrib = nodeAttrib.getFirstAttribute();
      while (attrib != null) {
         switch (attrib.getTagType()) {
         // Attribute 4016 selects the separator text from the display model: value 2464 gives the
         // analogy separator in bold, and 2466 gives the sentence completion ending in its own
         // style. Other values add nothing, and voice explanatory children (2714) are then added
         // as task 1119.
         case 4016:
            switch (attrib.getValueTagType()) {
            case 2464:
                textData = new TextData(
                      this,
                      getItemDataManager().getInfoModel()
                            .getItemDisplayModel()
                            .getAnalogyTermSeparator());
                // The special font keeps the text font's name and size but uses Font.BOLD as its
                // style.
                textData.setSpecialFont(new ItemFont(textData.getItemFont().getFontName(),
                        Font.BOLD, textData.getItemFont().getSize()));
                addItemData(textData);
               break;
            case 2466:
                textData = new TextData(
                      this,
                      getItemDataManager().getInfoModel()
                            .getItemDisplayModel()
                            .getSentenceCompletionTermEnding());
                textData.setSpecialFont(new ItemFont(
                        textData.getItemFont().getFontName(), 
                        textData.getItemFont().getStyle(),
                        textData.getItemFont().getSize()));
                addItemData(textData);
               break;
            default:
               break;
            }
            break;
         default:
            break;
         }
         attrib = nodeAttrib.getNextAttribute();
      }
      nodeAttrib.pushState();
      boolean hasChildNodes = nodeAttrib.setToChild();
      while (hasChildNodes) {
         switch (nodeAttrib.getTagType()) {
         case 2714:
            addItemData(new XmlVoiceExplanatoryTextData(this,
                  1119, nodeAttrib));
            break;
         default:
            break;
         }
         hasChildNodes = nodeAttrib.setToNext();
      }
      nodeAttrib.popState();
   }

   /**
    * Update stem ending.
    */
   public void updateStemEnding(ItemNode nodeAttrib) throws Exception {
      TextData textData;
      nodeAttrib.setItemAttrib();
      ItemAttribute attrib = nodeAttrib.getFirstAttribute();
      while (attrib != null) {
         switch (attrib.getTagType()) {
         // Value 2464 adds the analogy stem ending and value 2465 the antonym stem ending, both in
         // bold; any other value adds nothing.
         case 4016:
            switch (attrib.getValueTagType()) {
            case 2464:
                textData = new TextData(
                      this,
                      getItemDataManager().getInfoModel()
                            .getItemDisplayModel()
                            .getAnalogyStemEnding());
                textData.setSpecialFont(new ItemFont(textData.getItemFont().getFontName(),
                        Font.BOLD, textData.getItemFont().getSize()));
                addItemData(textData);
               break;
            case 2465:
                textData = new TextData(
                      this,
                      getItemDataManager().getInfoModel()
                            .getItemDisplayModel()
                            .getAntonymStemEnding());
                textData.setSpecialFont(new ItemFont(textData.getItemFont().getFontName(),
                            Font.BOLD, textData.getItemFont().getSize()));
                addItemData(textData);
               break;
            default:
               break;
            }
            break;
         default:
            break;
         }
         attrib = nodeAttrib.getNextAttribute();
      }      
      nodeAttrib.pushState();
      boolean hasChildNodes = nodeAttrib.setToChild();
      while (hasChildNodes) {
         switch (nodeAttrib.getTagType()) {
         case 2714:
            addItemData(new XmlVoiceExplanatoryTextData(this,
                  1119, nodeAttrib));
            break;
         default:
            break;
         }
         hasChildNodes = nodeAttrib.setToNext();
      }
      nodeAttrib.popState();
   }

   /**
    * Checks whether the item refs of the node contain the current item's
    * accession number.
    * 
    * @param itemAttrib
    *           the item attrib
    * @return true, if successful
    */
   private boolean hasMatchingAccession(ItemNode itemAttrib) {
      // Returns true at the first 2146 attribute whose value equals the item's accession number,
      // ignoring case. A null accession number or a null value never matches, and having no such
      // attribute gives false.
      itemAttrib.setItemAttrib();
      ItemAttribute attrib = itemAttrib.getFirstAttribute();
      while (attrib != null) {
         switch (attrib.getTagType()) {
            case 2146: {
               String itemId = getItemDataManager()
                     .getItemInfoData().getAccessionNumber();
               if (itemId != null && attrib.getStringValue() != null
                     && attrib.getStringValue().equalsIgnoreCase(itemId)) {
                  return true;
               }
               break;
            }
            default:
               break;
         }
         attrib = itemAttrib.getNextAttribute();
      }
      return false;
   }

   public void setHasLineNumbers(boolean hasLineNumbers) {
      this.hasLineNumbers = hasLineNumbers;
   }

   public void setHasPoemLineNumbers(boolean hasPoemLineNumbers) {
      this.hasPoemLineNumbers = hasPoemLineNumbers;
   }

   public boolean hasLineNumbers() {
      return hasLineNumbers;
   }

   public boolean hasPoemLineNumbers() {
      return hasPoemLineNumbers;
   }

   @Override
   public ItemFont getItemFont() {
      return super.getItemFont();
   }

   @Override
   public ItemFont getItemFont(int index) {
      return super.getItemFont(index);
   }

   public int getTimeDisplayType() {
      return timeDisplayType;
   }

   /**
    * Response elements (2133) are parsed only on the choice-list path, while voice explanatory
    * text (2714) is added on both paths.
    */
   public void updateInlineChoices(ItemNode nodeAttrib, ItemNode nodeMgr,
         boolean inlineModel) throws Exception {
      nodeAttrib.pushState();
      boolean hasChildNodes = nodeAttrib.setToChild();
      while (hasChildNodes) {
         switch (nodeAttrib.getTagType()) {
         case 2133:
            if (!inlineModel) {
               nodeAttrib.pushState();
               boolean hasChildNode = nodeAttrib.setToChild();
               while (hasChildNode) {
                  switch (nodeAttrib.getTagType()) {
                  case 2704:
                     addItemData(new SayAsElement(1116, this, nodeAttrib));
                     break;
                  case 2706: {
                     XmlVoiceInstructionBase voiceEmphasis = new XmlVoiceInstructionBase(
                           this, 1117);
                     voiceEmphasis.updateVoiceEmphasisData(nodeAttrib);
                     addItemData(voiceEmphasis);
                     break;
                  }
                  case 2745:
                     updateStyledText(nodeAttrib, nodeMgr, false, 0);
                     break;
                  case 4003:
                     // Each response text is stored in responseText, so only the last one is kept.
                     // It is added as a new plain TextData, followed by a 17006 placeholder of
                     // value 0 and a response bookmark.
                     responseText = new TextData(this, nodeAttrib, nodeMgr).getString();
                     addItemData(new TextData(this, responseText));
                     addItemData(new PlaceholderData(this, 1113, 17006, 0, true));
                     if (!inlineModel) {
                        PlaceholderData bookMarkData = new PlaceholderData(this, 15008);
                        bookMarkData.setBookMarkString("response_placeholder");
                        addItemData(bookMarkData);
                     }
                     break;
                  default:
                     break;
                  }
                  hasChildNode = nodeAttrib.setToNext();
               }
               nodeAttrib.popState();
            }
            break;
         case 2714:
            addItemData(new XmlVoiceExplanatoryTextData(this, 1119, nodeAttrib));
            break;
         default:
            break;
         }
         hasChildNodes = nodeAttrib.setToNext();
      }
      nodeAttrib.popState();
   }

   /**
    * Parses the content of a stem choice. Text, spaces, images, math, variables, emphasis and
    * scripts go to parent, while inline code, nested styled text and the time-abbreviation
    * placeholder go to this paragraph.
    */
   private void updateStyledText(XmlInstructionBase parent, ItemNode nodeAttrib,
         ItemNode nodeMgr) throws Exception {
      boolean onlyWhitespace = false;
      nodeAttrib.pushState();
      // A blank text is added first when the element is empty or holds only spaces, so the choice
      // always has some visible content.
      updateWhitespaceText(parent, nodeAttrib, onlyWhitespace);
      boolean hasChildNodes = nodeAttrib.setToChild();
      while (hasChildNodes) {
         switch (nodeAttrib.getTagType()) {
         case 2196:
            updateInlineImage(parent, nodeAttrib, nodeMgr);
            break;
         case 2197:
            parent.addItemData(new MathMLData(this, nodeAttrib, null, false));
            break;
         case 2198: {
            nodeAttrib.pushState();
            nodeMgr.pushState();
            nodeAttrib.setToChild();
            TextData textData = new TextData(this, nodeAttrib, nodeMgr);
            // The inline variable model is required, and the cursors are restored only when it is
            // found.
            if (nodeMgr.setCurrentTag("inlinevariablemodel")) {
               textData.setInstructModel(new TextModel(nodeMgr));
               parent.addItemData(textData);
               nodeAttrib.popState();
               nodeMgr.popState();
            } else {
               throw new Exception(" Node Not Found inlinevariablemodel");
            }
            break;
         }
         case 2199:
            updateInlineCode(this, nodeAttrib, nodeMgr, false, 0);
            break;
         case 2276:
         case 2277:
         case 2278:
         case 2279:
         case 2280:
         case 2671:
            updateEmphasisBase(parent, nodeAttrib, nodeMgr, false);
            break;
         case 2689:
            updateSpaceAttributes(nodeAttrib);
            parent.addItemData(new PlaceholderData(this, 1113, spaceType,
                  spaceValue, spaceFlag));
            break;
         case 2745:
            updateStyledText(nodeAttrib, nodeMgr, false, 0);
            break;
         case 4003:
            parent.addItemData(new TextData(this, nodeAttrib, nodeMgr));
            break;
         case 4019:
            updateScriptData(parent, 1037, nodeAttrib, nodeMgr);
            break;
         case 4020:
            updateScriptData(parent, 1038, nodeAttrib, nodeMgr);
            break;
         case 4046: {
            addItemData(new PlaceholderData(this, 1113, 17006, 0, true));
            // subtagType is the time abbreviation's own tag, so its texts share that tag's
            // emphasis text model directly; the dot in each text is made non-breaking after the
            // text is added.
            int subtagType = nodeAttrib.getTagType();
            nodeAttrib.pushState();
            boolean hasChildNode = nodeAttrib.setToChild();
            while (hasChildNode) {
               switch (nodeAttrib.getTagType()) {
               case 4003:
                  TextData textData = new TextData(parent, nodeAttrib, nodeMgr);
                  textData.setInstructModel(getItemDataManager().getEmphasisModel(subtagType).getTextModel());
                  parent.addItemData(textData);
                  textData.makeCharacterNonBreakable('.');
                  break;
               default:
                  break;
               }
               hasChildNode = nodeAttrib.setToNext();
            }
            nodeAttrib.popState();
            break;
         }
         case 4078: {
            PlaceholderData symbolPlaceHolderData = new PlaceholderData(this,
                  1113, 17006, 0, true);
            parent.addItemData(symbolPlaceHolderData);
            updateEmphasisBase(parent, nodeAttrib, nodeMgr, true);
            parent.addItemData(symbolPlaceHolderData);
            break;
         }
         default:
            break;
         }
         hasChildNodes = nodeAttrib.setToNext();
      }
      nodeAttrib.popState();
   }

   /**
    * Adds a single blank text to the parent when the node has no content or
    * only spaces.
    */
   private void updateWhitespaceText(XmlInstructionBase parent, ItemNode nodeAttrib,
         boolean onlyWhitespace) throws Exception {
      // A blank is produced in two cases: no child node at all, or a first child that is a text
      // node made only of spaces and non-breaking spaces. Two spaces plus a non-breaking space
      // count 3 of 3 and give a blank, an empty text node counts 0 of 0 and also does, and a tab
      // makes the counts differ.
      Node firstChild = nodeAttrib.getCurrentNode().getFirstChild();
      if (firstChild == null) {
         TextData textData = new TextData(this, " ");
         TextModel textModel = new TextModel();
         // The blank copies the parent's font and colours so that it matches the content around
         // it.
         textModel.setItemFont(parent.getItemFont());
         textModel.setForeColor(parent.getForeColor());
         textModel.setBackColor(parent.getBackColor());
         textData.setInstructModel(textModel);
         parent.addItemData(textData);
      } else if (firstChild.getNodeType() == Node.TEXT_NODE) {
         int spaceCount = 0;
         String textContent = firstChild.getTextContent();
         for (int index = 0; index < textContent.length(); index++) {
            if (textContent.charAt(index) == ' ' || textContent.charAt(index) == '\u00a0') {
               spaceCount++;
            }
         }
         if (textContent.length() == spaceCount) {
            onlyWhitespace = true;
         }
      }
      if (onlyWhitespace) {
         TextData textData = new TextData(this, " ");
         TextModel textModel = new TextModel();
         textModel.setItemFont(parent.getItemFont());
         textModel.setForeColor(parent.getForeColor());
         textModel.setBackColor(parent.getBackColor());
         textData.setInstructModel(textModel);
         parent.addItemData(textData);
      }
   }

   public TableGridChoiceList getChoiceList() {
      return choiceList;
   }

   @Override
   public float getInnerTopSpacing() {
      // A cell model's vertical alignment supplies the top spacing when all of its parts are
      // present; otherwise the inherited value is used. Bottom spacing below follows the same
      // rule.
      if (getInstructModel() != null && getInstructModel() instanceof CellModel) {
         BoxModel boxModel = ((CellModel) getInstructModel()).getBoxModel();
         if (boxModel != null && boxModel.getAlignmentModel() != null
               && boxModel.getAlignmentModel().getVerticalAlignment() != null) {
            return boxModel.getAlignmentModel().getVerticalAlignment().getTopSpacing();
         }
      }
      return super.getInnerTopSpacing();
   }

   @Override
   public float getInnerBottomSpacing() {
      if (getInstructModel() != null && getInstructModel() instanceof CellModel) {
         BoxModel boxModel = ((CellModel) getInstructModel()).getBoxModel();
         if (boxModel != null && boxModel.getAlignmentModel() != null
               && boxModel.getAlignmentModel().getVerticalAlignment() != null) {
            return boxModel.getAlignmentModel().getVerticalAlignment().getBottomSpacing();
         }
      }
      return super.getInnerBottomSpacing();
   }

   public void updateTargertAttributes(ItemNode nodeAttrib, CellData cellData) {
      ItemAttribute attrib = nodeAttrib.getFirstAttribute();
      while (attrib != null) {
         switch (attrib.getTagType()) {
         // Only attribute 2304 is read, and its integer becomes the cell's numeric id.
         case 2304:
            cellData.setNumericID(attrib.getIntValue());
            break;
         default:
            break;
         }
         attrib = nodeAttrib.getNextAttribute();
      }
   }

   public float getLineLeadingSpacing() {
      // Without a ParagraphModel the leading spacing is 0, while automatic leading and even-space
      // leading both default to true.
      if (getInstructModel() != null && getInstructModel() instanceof ParagraphModel) {
         return ((ParagraphModel) getInstructModel()).getLineLeadingSpacing();
      }
      return 0.0F;
   }

   public boolean isAutoLineLeading() {
      if (getInstructModel() != null && getInstructModel() instanceof ParagraphModel) {
         return ((ParagraphModel) getInstructModel()).isAutoLineLeading();
      }
      return true;
   }

   public boolean isEvenSpaceLineLeading() {
      if (getInstructModel() != null && getInstructModel() instanceof ParagraphModel) {
         return ((ParagraphModel) getInstructModel()).isEvenSpaceLineLeading();
      }
      return true;
   }

   @Override
   public void updateSpaceAttributes(ItemNode nodeAttrib) {
      // spaceFlag, spaceType and spaceValue are reset per element to their defaults.
      spaceFlag = false;
      spaceType = 17001;
      spaceValue = 0;
      nodeAttrib.setItemAttrib();
      ItemAttribute attrib = nodeAttrib.getFirstAttribute();
      while (attrib != null) {
         switch (attrib.getTagType()) {
         case 2690:
            // Example: 2690=8, 2691=2692 and 2694=4004 give value 8, type 17006 and flag true;
            // with no attributes the result is 0, 17001 and false. Any 2691 value other than 2692
            // keeps type 17001.
            spaceValue = attrib.getIntValue();
            break;
         case 2691:
            if (attrib.getValueTagType() == 2692) {
               spaceType = 17006;
            }
            break;
         case 2694:
            spaceFlag = attrib.getValueTagType() == 4004;
            break;
         default:
            break;
         }
         attrib = nodeAttrib.getNextAttribute();
      }
   }

   @Override
   public void updateMixedDataContent(ItemNode nodeAttrib, ItemNode nodeMgr) throws Exception {
      // Handles mixed content at the paragraph level; most of its cases match updateData, but
      // nested emphasis goes through updateEmphasisType.
      nodeAttrib.pushState();
      boolean hasChildNodes = nodeAttrib.setToChild();
      while (hasChildNodes) {
         switch (nodeAttrib.getTagType()) {
         case 2196:
            updateInlineImage(nodeAttrib, nodeMgr);
            break;
         case 2198:
            updateInlineVariable(nodeAttrib, nodeMgr, false, 0);
            break;
         case 2199:
            updateInlineCode(this, nodeAttrib, nodeMgr, false, 0);
            break;
         case 2276:
         case 2277:
         case 2278:
         case 2279:
         case 2280:
         case 2671:
            updateEmphasisType(nodeAttrib, nodeMgr);
            break;
         case 2333:
            addItemData(new ReferencedTerm(this, nodeAttrib, nodeMgr));
            break;
         case 2689:
            updateSpaceAttributes(nodeAttrib);
            addItemData(new PlaceholderData(this, 1113, spaceType, spaceValue, spaceFlag));
            break;
         case 2698: {
            XmlVoiceInstructionBase voiceInstruction = new XmlVoiceInstructionBase(this, 1115);
            voiceInstruction.updateVoiceAttributes(nodeAttrib);
            // The voice element is parsed only to read its gender. A marker item with task 1125,
            // 1126 or 1127 is added for the testing, directions and answer-choice voices, and any
            // other gender adds nothing.
            if (voiceInstruction.getVoiceGender() == VoiceInstructionBase.VoiceGenderEnum.TestingVoice) {
               addItemData(new XmlVoiceInstructionBase(this, 1125));
            } else if (voiceInstruction.getVoiceGender() == VoiceInstructionBase.VoiceGenderEnum.DirectionsVoice) {
               addItemData(new XmlVoiceInstructionBase(this, 1126));
            } else if (voiceInstruction.getVoiceGender() == VoiceInstructionBase.VoiceGenderEnum.AnswersChoiceVoice) {
               addItemData(new XmlVoiceInstructionBase(this, 1127));
            }
            break;
         }
         case 2704:
            addItemData(new SayAsElement(1116, this, nodeAttrib));
            break;
         case 2706: {
            XmlVoiceInstructionBase voiceEmphasis = new XmlVoiceInstructionBase(this, 1117);
            voiceEmphasis.updateVoiceEmphasisData(nodeAttrib);
            addItemData(voiceEmphasis);
            break;
         }
         case 2712: {
            XmlVoiceInstructionBase voiceBreak = new XmlVoiceInstructionBase(this, 1118);
            voiceBreak.updateBreakTimeAttributes(nodeAttrib);
            addItemData(voiceBreak);
            break;
         }
         case 2715: {
            XmlVoiceInstructionBase voiceTone = new XmlVoiceInstructionBase(this, 1120);
            voiceTone.updateToneAttributes(nodeAttrib);
            addItemData(voiceTone);
            break;
         }
         case 2745:
            updateStyledText(nodeAttrib, nodeMgr, false, 0);
            break;
         case 4003:
            addItemData(new TextData(this, nodeAttrib, nodeMgr));
            break;
         case 4019:
            updateScriptData(1037, nodeAttrib, nodeMgr);
            break;
         case 4020:
            updateScriptData(1038, nodeAttrib, nodeMgr);
            break;
         case 4046:
            // Unlike the symbol case below, a time abbreviation here gets a placeholder only
            // before its content.
            addItemData(new PlaceholderData(this, 1113, 17006, 0, true));
            updateEmphasisType(nodeAttrib, nodeMgr, true);
            break;
         case 4078: {
            PlaceholderData symbolPlaceHolderData = new PlaceholderData(this, 1113, 17006, 0, true);
            addItemData(symbolPlaceHolderData);
            updateEmphasis(nodeAttrib, nodeMgr, false, 0);
            addItemData(symbolPlaceHolderData);
            break;
         }
         default:
            break;
         }
         hasChildNodes = nodeAttrib.setToNext();
      }
      nodeAttrib.popState();
   }

   /**
    * Returns the value of the first 2724 attribute, or null when the element has none.
    */
   private String readBookmarkString(ItemNode nodeAttrib) {
      ItemAttribute attrib = nodeAttrib.getFirstAttribute();
      while (attrib != null) {
         switch (attrib.getTagType()) {
         case 2724:
            return attrib.getStringValue();
         default:
            attrib = nodeAttrib.getNextAttribute();
            break;
         }
      }
      return null;
   }

    public void updateInlineVariable(ItemNode nodeAttrib, ItemNode nodeMgr,
            boolean hasStartUnderLine, int myUnderlineModelType)
            throws Exception {
        nodeAttrib.pushState();
        nodeMgr.pushState();
        // The text is built from the variable's first child. Its own underline type is the default
        // until the variable model supplies one other than 13001, and inside underlined content
        // the enclosing type is used instead.
        nodeAttrib.setToChild();
        TextData textData = new TextData(this, nodeAttrib, nodeMgr);
        TextModel bModel = (TextModel) textData.getInstructModel();
        int modelType = bModel.getUnderLineType();
        if (nodeMgr.setCurrentTag("inlinevariablemodel")) {
            TextModel variableModel = new TextModel(nodeMgr);
            if (13001 != variableModel
                    .getUnderLineType())
                modelType = variableModel.getUnderLineType();
            textData.setInstructModel(variableModel);
            if (hasStartUnderLine) {
                textData.setUnderline(myUnderlineModelType);
            } else
                textData.setUnderline(modelType);
            addItemData(textData);
            nodeAttrib.popState();
            nodeMgr.popState();
        } else {
            throw new Exception(" Node Not Found inlinevariablemodel");
        }
    }

   @Override
   public int getHorizontalAlignmentType() {
      if (getInstructModel() != null) {
         if (getInstructModel() instanceof VerseModel) {
            VerseModel verseModel = (VerseModel) getInstructModel();
            return verseModel.getPoemVerseHorizontalAlignment();
         } else {
            // Any model other than a verse model is cast to BoxInstructModel; an unsupported model type throws
            // ClassCastException. The default alignment is 6002.
            BoxInstructModel paragraphModel = (BoxInstructModel) getInstructModel();
            BoxModel boxModel = paragraphModel.getBoxModel();
            if (null != boxModel && boxModel.getHorizontalAlignment() != null) {
               return boxModel.getHorizontalAlignment().getAlignmentType();
            }
         }
      }
      return 6002;
   }

   /**
    * Becomes true once updateEmphasisBase has parsed a time abbreviation.
    */
   public boolean isTimeAbbrev() {
      return timeAbbrev;
   }

   public void setTimeAbbrev(boolean value) {
      timeAbbrev = value;
   }

   public void setDSIndent(int indent){
       this.dsIndent = indent;
   }

   public boolean isOmittedLine() {
      return omittedLine;
   }

   public void setOmittedLine(boolean omittedLine) {
      this.omittedLine = omittedLine;
   }

   

   /**
    * Every text child gets the same given model instance, so they all share one object.
    */
   private void updateTextWithModel(ItemNode nodeAttrib,
         ItemNode nodeMgr, InstructModel pronounciationModel) throws Exception {
      nodeAttrib.pushState();
      boolean hasChildNodes = nodeAttrib.setToChild();
      while (hasChildNodes) {
          switch (nodeAttrib.getTagType()) {
             case 4003:
                TextData textData = new TextData(this, nodeAttrib, nodeMgr);
                textData.setInstructModel(pronounciationModel);
                addItemData(textData);
                break;
             default:
                break;
          }
          hasChildNodes = nodeAttrib.setToNext();
      }
      nodeAttrib.popState();
   }

   /**
    * When true, getIndent returns 0 whatever the other indents are.
    */
   public void setDictionaryIndent(boolean dictionaryIndent) {
      this.dictionaryIndent = dictionaryIndent;
   }

   public void setIsCodeLinePara(boolean value) {
       this.codeLinePara = value;
   }
   public boolean isCodeLinePara() {
       return this.codeLinePara;
   }
   public int getSaqIndent() {
       return saqIndent;
   }

   public void setSaqIndent(int saqIndent) {
       this.saqIndent = saqIndent;
   }
   
   public boolean isHasParaNumbers() {
       return hasParaNumbers;
   }
   public void setHasParaNumbers(boolean hasParaNumbers) {
       this.hasParaNumbers = hasParaNumbers;
   }
   
}
