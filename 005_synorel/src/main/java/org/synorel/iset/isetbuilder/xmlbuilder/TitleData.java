/*
 * Builds a title instruction from item and tag nodes. The constructor loads a
 * TitleInstructionModel and takes the pane number from it, or from the parent when that number is
 * 0. updateData then turns child items into lines, subtitles and voice instructions. Horizontal
 * alignment comes from a TextModel's box alignment when one is available, and otherwise from the
 * type of the parent.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

import org.synorel.iset.instructionset.voice.VoiceInstructionBase;
import org.synorel.iset.isetbuilder.xmlbuilder.voice.XmlVoiceExplanatoryTextData;
import org.synorel.iset.isetbuilder.xmlbuilder.voice.XmlVoiceInstructionBase;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TitleData extends XmlInstructionBoxBase {

    private static final Logger LOGGER = LoggerFactory.getLogger(TitleData.class);

    /**
     * Constructor
     */
    public TitleData() {
    }

    /**
     * Constructor
     *
     * @param titleData The titleData
     * @throws Exception The exception
     */
    public TitleData(TitleData titleData) throws Exception {
        super(titleData);
    }

    /**
     * Constructor
     *
     * @param parent     The parent
     * @param itemData   The itemData
     * @param tagData    The tagData
     * @throws Exception The exception
     */
    public TitleData(XmlInstructionBase parent, ItemNode itemData, ItemNode tagData) throws Exception {
        // tagData's position is saved for the whole construction, so the model and child builders
        // can move it while the caller sees it restored.
        tagData.pushState();
        this.setInstructionTask(1049);
        this.setParent(parent);
        this.setInstructModel(new TitleInstructionModel(tagData, this.getItemDataManager()));
        if (this.getInstructModel() != null) {
            this.setPaneNumber(((TitleInstructionModel) this.getInstructModel()).getPaneNumber());
        }
        // A pane number of 0 counts as unset and falls back to the parent's, so the parent must be
        // non-null in that case.
        if (this.getPaneNumber() == 0) {
            this.setPaneNumber(parent.getPaneNumber());
        }
        this.updateData(itemData, tagData);
        tagData.popState();
    }

    /**
     * Update data. Adds VoiceInstructionBase
     *
     * @param itemData The itemData
     * @param tagData  The tagData
     * @throws Exception The exception
     */
    public void updateData(ItemNode itemData, ItemNode tagData) throws Exception {
        // Both cursors are saved and restored, leaving itemData and tagData where the caller had
        // them.
        itemData.pushState();
        tagData.pushState();

        boolean itemDataChildFound = itemData.setToChild();

        while (itemDataChildFound) {
            int tagTagtype = itemData.getTagType();
            switch (tagTagtype) {
                case 2222:
                case 3456:
                    // Only line children get their own tagData save and restore, so a line builder
                    // that moves the cursor cannot affect the next child.
                    tagData.pushState();
                    this.addItemData(new LineData(this, itemData, tagData));
                    tagData.popState();
                    break;
                case 2426:
                    this.addItemData(new SubTitleData(this, itemData, tagData));
                    break;
                case 2698:  //initial voice item for instructions
                    // This voice object is only parsed to read its gender and is never added.
                    // Testing, directions and answers-choice voices add a fresh instruction with
                    // task 1125, 1126 or 1127; any other gender adds nothing.
                    XmlVoiceInstructionBase voiceInstruction = new XmlVoiceInstructionBase(this, 1115);
                    voiceInstruction.updateVoiceAttributes(itemData);
                    if (voiceInstruction.getVoiceGender() == VoiceInstructionBase.VoiceGenderEnum.TestingVoice) {
                        this.addItemData(new XmlVoiceInstructionBase(this, 1125));
                    } else if (voiceInstruction.getVoiceGender() == VoiceInstructionBase.VoiceGenderEnum.DirectionsVoice) {
                        this.addItemData(new XmlVoiceInstructionBase(this, 1126));
                    } else if (voiceInstruction.getVoiceGender() == VoiceInstructionBase.VoiceGenderEnum.AnswersChoiceVoice) {
                        this.addItemData(new XmlVoiceInstructionBase(this, 1127));
                    }
                    break;
                case 2714:   //XmlVoiceExplanatoryTextData
                    this.addItemData(new XmlVoiceExplanatoryTextData(this, 1119, itemData));
                    break;
                default:
                    break;
            }

            itemDataChildFound = itemData.setToNext();
        }
        tagData.popState();
        itemData.popState();
    }

    /**
     * Gets horizontal alignment type.
     *
     * @return The horizontal alignment type
     */
    @Override
    public int getHorizontalAlignmentType() {
        // The model's alignment is used only when the instruct model is a TextModel and the whole
        // box-to-alignment chain resolves.
        TextModel instructModel = null;
        if (this.getInstructModel() instanceof TextModel) {
            instructModel = (TextModel) this.getInstructModel();
        }

        if (instructModel != null) {
            try {
                HorizontalAlignment halign = instructModel.getBoxModel().getAlignmentModel().getHorizontalAlignment();

                if (halign != null) {
                    return halign.getAlignmentType();
                } else {
                    LOGGER.debug("HorizontalAlignment Type in model is null" + "\t" + halign);
                }
            } catch (Exception e) {
                LOGGER.debug("HorizontalAlignment Type in model is null "  + "\t" + e.getMessage());
            }
        }

        // Returns 6001 under a LeftAlignTitle parent and 6002 otherwise, including when there is
        // no parent.
        if (this.getParent() != null && this.getParent() instanceof LeftAlignTitle) {
            return 6001;
        }

        return 6002;
    }
}
