/*
 * Builds the on-screen ItemDraw component for an instruction, chosen by its task code, and then
 * links it into the display tree. createItemDraw first asks createInlineDraw, which passes
 * unlisted codes on to createSpecialDraw. Only when that chain throws IllegalArgumentException
 * does it ask createBlockDraw, and a code unknown there as well becomes a DisplayException. A
 * non-null draw then gets its parent area, any type-specific flags or composite part id, and its
 * GUI panel, and only after that executes the instruction. Some recognized codes deliberately
 * produce null, and the caller gets null back without any wiring.
 */
package org.synorel.iset.isetdisplayer;

import javax.swing.JComponent;

import org.synorel.iset.instructionset.DisplayConstants;
import org.synorel.iset.instructionset.InstructionBase;
import org.synorel.iset.instructionset.PlaceholderData;
import org.synorel.iset.instructionset.TextData;
import org.synorel.iset.isetdisplayer.voice.VoiceBreak;
import org.synorel.iset.isetdisplayer.voice.VoiceEmphasisText;
import org.synorel.iset.isetdisplayer.voice.VoiceExplainatoryText;
import org.synorel.iset.isetdisplayer.voice.VoiceGender;
import org.synorel.iset.isetdisplayer.voice.VoiceSayAsText;
import org.synorel.iset.isetdisplayer.voice.VoiceText;
import org.synorel.iset.isetdisplayer.voice.VoiceTone;

/**
 * This class is factory class for ItemDraw and its subclasses
 */
public class ItemDrawFactory implements DisplayConstants {

    /**
     * Creates corresponding ItemDraw object by analyzing instruction id.
	 * Add the instruction data to the corresponding ItemDraw object
     *
     * @param instr instruction for creating ItemDraw object
     * @return corresponding ItemDraw object
     */

    public static ItemDraw createItemDraw(InstructionBase instr,
                                          int curRespType, ItemDrawArea parent, JComponent gui) throws DisplayException {
        // The flag records whether the inline lookup recognized the code, not whether it produced
        // an object. A recognized code that maps to null, such as PAINT_MATHML, still counts as
        // completed, so the block lookup is not tried for it.
        ItemDraw item = null;
        boolean itemCreationCompleted = true;
        // The task code is read up front only so the error message below can name it.
        int taskCode = instr.getInstructionTask();
        try {
            // An unknown code is signalled here by the IllegalArgumentException thrown from
            // createSpecialDraw's default branch. A DisplayException from construction propagates
            // straight out and skips the block fallback.
            item = createInlineDraw(instr, curRespType);
        } catch (IllegalArgumentException iae) {
            itemCreationCompleted = false;

        }

        if (!itemCreationCompleted) {

            try {
                // The block table is the second and last chance: its default branch also throws
                // IllegalArgumentException.
                item = createBlockDraw(instr, curRespType);
            } catch (IllegalArgumentException iae) {
                // Both lookups rejected the code. The exception is wrapped with its cause so
                // callers only ever see DisplayException for unknown instructions.
                throw new DisplayException("Unknown Instruction+(" + taskCode + ")" + "Cannot Execute ", iae);
            }

        }

        // This guard is needed because several codes yield null: PAINT_TEXT with null or empty
        // text, PAINT_FOCUS, PAINT_CODE_GRID_ROW, and the MathML, line-break and outline-level
        // cases.
        if (item != null) {
            item.setParentDrawArea(parent);
            // A table wrapper created directly under an EventDraw is flagged as multimedia. The
            // same rule is repeated in applyCompositePartId for the other overload.
            if (parent instanceof EventDraw &&
                    item instanceof TableWrapperDraw)
                ((TableWrapperDraw) item).setMultimedia(true);
            item.setParentPanel(gui);
            // The instruction is executed last, so the draw already knows its parent area, its
            // panel and any flags when it processes the instruction data.
            item.executeInstruction(instr);
        }
        return item;
	}
	
	   /**
	    * This overload uses the same inline-then-block lookup as the one above. It also passes
	    * compositePartId down to children whose type pairs with the parent's type in
	    * applyCompositePartId.
	    */
	   public static ItemDraw createItemDraw(InstructionBase instr,
                                          int curRespType, ItemDrawArea parent, 
                                          JComponent gui, String compositePartId) throws DisplayException {
        ItemDraw item = null;
        boolean itemCreationCompleted = true;
        int taskCode = instr.getInstructionTask();
        try {
            item = createInlineDraw(instr, curRespType);
        } catch (IllegalArgumentException iae) {
            itemCreationCompleted = false;

        }

        if (!itemCreationCompleted) {

            try {
                item = createBlockDraw(instr, curRespType);
            } catch (IllegalArgumentException iae) {
                throw new DisplayException("Unknown Instruction+(" + taskCode + ")" + "Cannot Execute ", iae);
            }

        }

        if (item != null) {
            item.setParentDrawArea(parent);
		    // This call covers the EventDraw/TableWrapperDraw multimedia rule as well, so this
		    // overload keeps that behaviour of the first one.
		    applyCompositePartId(parent, compositePartId, item);

			item.setParentPanel(gui);
            item.executeInstruction(instr);
        }
        return item;
	}
	
	  /**
	   * Each rule is a separate if, not an else-if, so every matching parent/child pair is
	   * applied. The id is passed on unchanged, including when it is null, and pairs that match no
	   * rule leave the item untouched.
	   */
	  private static void applyCompositePartId(ItemDrawArea parent,
                                             String compositePartId, ItemDraw item) {
        if (parent instanceof EventDraw && item instanceof TableWrapperDraw)
            ((TableWrapperDraw) item).setMultimedia(true);
        // Response containers (multiple numeric, numeric, fill-in-blank, inline choice,
        // drag-and-drop, item stem) hand the id to ParagraphDraw children. Paragraphs then hand it
        // to the entry and text components created inside them.
        if (parent instanceof MultipleNumericRespDraw
                && item instanceof ParagraphDraw) {
            ((ParagraphDraw) item).setCompositePartID(compositePartId);
        }
        // Example: with compositePartId "A", a NumericEntryDraw created with a ParagraphDraw as
        // parent gets part id "A". The same call with any other parent type leaves its id unset
        // here.
        if (parent instanceof ParagraphDraw
                && item instanceof NumericEntryDraw) {
            ((NumericEntryDraw) item).setCompositePartID(compositePartId);
        }
        if (parent instanceof NumericRespDraw
                && item instanceof ParagraphDraw) {
            ((ParagraphDraw) item).setCompositePartID(compositePartId);
        }
        if (parent instanceof ParagraphDraw
                && item instanceof FractionEntryDraw) {
            ((FractionEntryDraw) item).setCompositePartID(compositePartId);
        }
        if (parent instanceof FillinBlankRespDraw
                && item instanceof ParagraphDraw) {
            ((ParagraphDraw) item).setCompositePartID(compositePartId);
        }
        if (parent instanceof ParagraphDraw
                && item instanceof TextEntryDraw) {
            ((TextEntryDraw) item).setCompositePartID(compositePartId);
        }
        if (parent instanceof InlineChoiceRespDraw
                && item instanceof ParagraphDraw) {
            ((ParagraphDraw) item).setCompositePartID(compositePartId);
        }
        if (parent instanceof ParagraphDraw
                && item instanceof ComboBoxDraw) {
            ((ComboBoxDraw) item).setCompositePartID(compositePartId);
        }
        if (parent instanceof ItemDragDropRespDraw
                && item instanceof ParagraphDraw) {
            ((ParagraphDraw) item).setCompositePartID(compositePartId);
        }
        // Plain text inside a paragraph carries the part id too, not only the entry widgets.
        if (parent instanceof ParagraphDraw && item instanceof TextDraw) {
            ((TextDraw) item).setCompositePartID(compositePartId);
        }
        if (parent instanceof ParagraphDraw
                && item instanceof InlineTargetComponent) {
            ((InlineTargetComponent) item).setCompositePartID(compositePartId);
        }
        // Drag-and-drop responses pass the id to their order/match images as well as to their
        // paragraphs.
        if (parent instanceof ItemDragDropRespDraw
                && item instanceof OrderMatchImageDraw) {
            ((OrderMatchImageDraw) item).setCompositePartID(compositePartId);
        }
        if(parent instanceof ItemStemDraw && item instanceof ParagraphDraw){
            ((ParagraphDraw) item).setCompositePartID(compositePartId);		
		}
		// Composite passages nested in a paragraph receive the id, and text inside a composite
		// passage receives it in turn below.
		if(parent instanceof ParagraphDraw && item instanceof CompositePassageDraw){
            ((CompositePassageDraw) item).setCompositePartID(compositePartId);
		}

		if(parent instanceof CompositePassageDraw && item instanceof TextDraw){
            ((TextDraw) item).setCompositePartID(compositePartId);		
		}
		if(parent instanceof ParagraphDraw && item instanceof NumericResponseMapDraw){
            ((NumericResponseMapDraw) item).setCompositePartID(compositePartId);
		}
		
		// An image map under a fill-in-blank response is the only image-map pairing listed. A
		// NumericResponseMapDraw gets the id only when its parent is a ParagraphDraw.
		if(parent instanceof FillinBlankRespDraw && item instanceof ResponseImageMapDraw){
            ((ResponseImageMapDraw) item).setCompositePartID(compositePartId);		
		}
        // Numbered (interactive) paragraphs and verses pass the id to their text and to the
        // PassageSelectDraw markers created inside them.
        if(parent instanceof NumberedParagraphDraw && item instanceof TextDraw){
            ((TextDraw) item).setCompositePartID(compositePartId);		
		}
        if(parent instanceof NumberedParagraphDraw && item instanceof PassageSelectDraw){
                        ((PassageSelectDraw) item).setCompositePartID(compositePartId);		
        }
        if(parent instanceof VerseDraw && item instanceof PassageSelectDraw){
                        ((PassageSelectDraw) item).setCompositePartID(compositePartId);		
        }
    }

	
    /**
     * This is reached only for codes that both inline lookups rejected, so a code handled there
     * never reaches this switch. Unlisted codes throw IllegalArgumentException, which
     * createItemDraw turns into a DisplayException.
     */
    private static ItemDraw createBlockDraw(InstructionBase instr,
                                            int curRespType) throws DisplayException {
        ItemDraw item = null;
        int instructionTask = instr.getInstructionTask();
        switch (instructionTask) {
            case PAINT_LINE:
                item = new BoxDraw(curRespType);
                break;

            case PAINT_PARAGRAPH:
                item = new ParagraphDraw(curRespType);
                break;

            case PAINT_PARAPHRASE:
                item = new ParaphraseDraw(curRespType);
                // The new paraphrase draw is handed to ChoiceListDraw through a static setter at
                // creation time, before it has a parent or has executed its instruction.
                ChoiceListDraw.setParaPhrase((ParaphraseDraw) item);
                break;

            case MULTI_MEDIA_EVENT:
                item = new MultimediaEventDraw(curRespType);
                break;

            case PAINT_TABLE_WRAPPER:
                item = new TableWrapperDraw(curRespType);
                break;
            case PAINT_REVIEW_SECTION_TABLE:
                item = new ReviewSectionTableDraw(curRespType);
                break;

            case PAINT_LIST:
                item = new ListDraw(curRespType);
                break;

            case PAINT_INTERACTIVE_PARAGRAPH:
                item = new NumberedParagraphDraw(curRespType);
                break;

            // Grid choice rows, blocks and lines all share a plain BoxDraw with default settings.
            case PAINT_GRID_CHOICE_ROW:
            case PAINT_BLOCK:
                item = new BoxDraw(curRespType);
                break;

            case PAINT_STD_ALONE_IMG:
                item = new StandAloneImgDraw(curRespType);
                ((BoxDraw) item).setEnableAlignment(false);
                break;

            case PAINT_TITLE:
                item = new TitleDraw(curRespType);
                break;

            case PAINT_SESSION_INFORMATION:
            case PAINT_SCORE_DATA:
                // The BorderedBoxDraw cases differ only in setters. Session and score data use the
                // available width; GIS and direction content are centred; messages are both
                // centred and full width; company and program info keep the defaults.
                item = new BorderedBoxDraw(curRespType);
                ((BorderedBoxDraw) item).setUseAvailableWidth(true);
                break;

            case PAINT_GIS_CONTENT:
            case PAINT_DIRECTION_CONTENT:
                item = new BorderedBoxDraw(curRespType);
                ((BorderedBoxDraw) item).setHorzAlignment(CENTER_ALIGN);
                break;

            case PAINT_MESSAGE_CONTENT:
                item = new BorderedBoxDraw(curRespType);
                ((BorderedBoxDraw) item).setHorzAlignment(CENTER_ALIGN);
                ((BorderedBoxDraw) item).setUseAvailableWidth(true);
                break;

            case PAINT_COMPANY_INFO:
            case PAINT_PROGRAM_INFO:
                item = new BorderedBoxDraw(curRespType);
                break;


            case PAINT_TABLE_GRID_CHOICE_LIST:
                item = new TableGridChoiceListDraw(curRespType);
                break;
            case PAINT_ATTRIBUTION:
                // The response type is halved with integer division before construction, so 5
                // becomes 2 and 1 becomes 0. The box then has alignment disabled and is
                // right-aligned.
                item = new BoxDrawEx(curRespType / 2);
                ((BoxDrawEx) item).setEnableAlignment(false);
                ((BoxDrawEx) item).setHorzAlignment(RIGHT_ALIGN);
                break;
            case PAINT_CODE_LINE:
                item = new LineDraw(curRespType);
                break;
            case PAINT_TERM_RESPONSE_IMAGE_MAP:
                // Both map draws are built without the response type.
                item = new ResponseImageMapDraw();
                break;
            case PAINT_NUMERIC_RESPONSE_MAP:
                item = new NumericResponseMapDraw();
                break;
            case PAINT_ORDER_MATCH_IMAGE:
                item = new OrderMatchImageDraw(curRespType);
                break;
            case PAINT_CODE_GRID_ROW:
				// A code grid row is recognized but produces no draw. The caller therefore returns
				// null without wiring, instead of throwing.
				item = null;
                break;

            case PAINT_STANDALONE_QUOTE:
                item = new StandaloneQuoteDraw(curRespType);
                break;
            case PAINT_CODE:
                item = new CodeDraw(curRespType);
                break;
            case PAINT_TABLE_CODE:
                item = new CodeTableDraw(curRespType);
                break;
                
            default:

                throw new IllegalArgumentException("Unknown id " + instructionTask);
        }
        return item;

    }

    /**
     * Creates inline draw component
     *
     * @returns inline draw object
     */
    private static ItemDraw createInlineDraw(InstructionBase instr,
                                             int curRespType) throws DisplayException {
        // The item stays null for recognized codes that need no component, and the caller returns
        // that null unchanged.
        ItemDraw item = null;
        int taskId = instr.getInstructionTask();
        switch (taskId) {
            case PAINT_TEXT:
 				// The cast assumes every PAINT_TEXT instruction is a TextData. A
 				// ClassCastException here is not an IllegalArgumentException, so it would not
 				// trigger the block fallback.
 				TextData txtData = (TextData) instr;
                // Null or empty text creates no draw at all, so empty text runs add no component.
                if (txtData.getString() != null && txtData.getString().length() != 0) {
                    item = new TextDraw();
                }
                break;
            case PAINT_COMPOSITE_TEXT:
                item = new TextDraw();
                break;
            case PAINT_SPACE:
                // The placeholder's width and type are passed to the constructor along with the
                // data object itself.
                PlaceholderData placeHData = (PlaceholderData) instr;
                item = new InlineComponentSpace(
                        placeHData.getWidth(), placeHData.getType(), placeHData);
                break;

            case PAINT_STD_ALONE_IMG:
                item = new StandAloneImgDraw(curRespType);
                ((BoxDraw) item).setEnableAlignment(false);
                break;
            case PAINT_RUBY_TEXT:
                item = new RubyTextDraw();
                break;
            case PAINT_TARGET:
                item = new InlineTargetComponent();
                break;
            case PAINT_THUMBNAIL:
                item = new ThumbNailDraw(curRespType);
                break;
            case PAINT_GRAPHIC:
                item = new GraphicDraw();
                break;
            case PAINT_VOICE_TEXT:
            case PAINT_VOICE_GRAPHIC_TEXT:
                item = new VoiceText(curRespType);
                break;
            case PAINT_INTERACTIVE_START:
            case PAINT_INTERACTIVE_END:
                item = new PassageSelectDraw();
                break;
            // MathML, formatted line breaks and outline levels are recognized but get no draw.
            // They return null, and because no exception is thrown the block table is not
            // consulted.
            case PAINT_MATHML:
            case PAINT_FORMATTED_LINE_BREAK:
            case PAINT_OUTLINE_LEVEL:
                break;
			case PAINT_INLINE_STEM_CHOICE:
				item = new CompositePassageDraw();
				break;
            case PAINT_VOICE_EMPHASIS:
                item = new VoiceEmphasisText();
                break;
            case PAINT_SAY_AS:
                item = new VoiceSayAsText();
                break;
            case VOICE_GENDER_TESTING:
            case VOICE_GENDER_DIRECTIONS:
            case VOICE_GENDER_ANSWERS_CHOICE:
                item = new VoiceGender(curRespType);
                break;
            case PAINT_TONE:
                item = new VoiceTone(curRespType);
                break;
            case PAINT_VOICE_PAUSE:
                item = new VoiceBreak(curRespType);
                break;
            case PAINT_EXPLANATORY_VOICE_TEXT:
                item = new VoiceExplainatoryText(curRespType);
                break;
			case PAINT_INSERT_TEXT_TARGET:
                item = new InsertTextTargetDraw();
                break;
				
            case PAINT_DROPDOWN:
                item = new ComboBoxDraw(curRespType);
                break;
                case PAINT_OUTLINE:
                    item = new OutlineDataDraw(curRespType);
                    break;

            default:
                // Every code not listed above is delegated, so the "unknown" signal for the whole
                // inline lookup comes from createSpecialDraw's default branch.
                item = createSpecialDraw(instr, curRespType);
				break;
			}
			return item;
    }

    private static ItemDraw createSpecialDraw(InstructionBase instr,
                                              int curRespType) throws DisplayException {
        // This is the second half of the inline lookup; its IllegalArgumentException is what makes
        // createItemDraw try the block table.
        ItemDraw item = null;
        int taskId = instr.getInstructionTask();
        switch (taskId) {
            case PAINT_PLACEHOLDER:
                item = new PlaceHolderDraw(curRespType);
                break;

            case PAINT_NUMERIC_ENTRY:
                item = new NumericEntryDraw();
                break;
            case PAINT_RESPONSE_ENTRY:
                item = new TextEntryDraw();
                break;
            case PAINT_FOCUS_REFERENCE:
                item = new FocusReferenceDraw();
                break;
            case PAINT_FRACTION_ENTRY:
                item = new FractionEntryDraw();
                break;
            case PLAY_PAUSE:
                item = new PauseDraw();
                break;
            case PAINT_FOCUS_START:
            case PAINT_FOCUS_END:
                item = new FocusItemDraw();
                break;
            // Focus start and end markers get a FocusItemDraw, but a bare focus instruction
            // deliberately maps to null.
            case PAINT_FOCUS:
                item = null;
                break;
            case PLAY_MEDIA:
                // A response type of 0 selects the no-argument SoundDraw constructor; any other
                // value, negative included, is passed to the constructor.
                if (curRespType == 0) {
                    item = new SoundDraw();
                } else {
                    item = new SoundDraw(curRespType);
                }
                break;
            case PAINT_TITLE:
                item = new TitleDraw(curRespType);
                break;

            case PAINT_HYPERLINK:
                item = new HyperLinkDraw();
                break;
            case PAINT_VERSE:
                item = new VerseDraw(curRespType);
                break;
            case PAINT_SUPERSCRIPT:
                // Superscript and subscript return the same class immediately rather than
                // breaking. The instruction executed on it later still carries its own task code.
                return new SpecialTextDraw();


            case PAINT_SUBSCRIPT:
                return new SpecialTextDraw();


            default:
                // Codes absent from both inline switches end here, and createItemDraw catches this
                // exception to try the block table.
                throw new IllegalArgumentException("Unknown id " + taskId);
        }
        return item;
	}
}
