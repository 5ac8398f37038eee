/*
 * Builds a box of help items from the children of an item-tree node, taking models from a template
 * tree. The constructor finds helpmodel in the template tree, then updateData walks each child
 * once. Content, dismissal direction and title data go into this box. Voice selections and
 * explanatory text go into the item information data held by the item data manager.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

import org.synorel.iset.instructionset.voice.VoiceInstructionBase;
import org.synorel.iset.isetbuilder.xmlbuilder.voice.XmlVoiceExplanatoryTextData;
import org.synorel.iset.isetbuilder.xmlbuilder.voice.XmlVoiceInstructionBase;

public class HelpData extends XmlInstructionBoxBase
{
    public HelpData()
    {
    }

    public HelpData(HelpData helpData)
    {
        super(helpData);
    }

    public HelpData(XmlInstructionBase parent, ItemNode helpModelNode, ItemNode templateTree) throws Exception
    {
        setParent(parent);
        setInstructionTask(1078);
        // The template tree must contain helpmodel; otherwise construction fails before any child
        // is read.
        if (templateTree.setCurrentTag("helpmodel") == false)
            throw new Exception("Tag not Found: helpmodel");
        updateData(helpModelNode, templateTree);
    }

    public void updateData(ItemNode iTree, ItemNode tTree) throws Exception
    {
        // Set true at the first child of tag type 2068, 2090, 4021 or 2698, and read only by 2714,
        // so child order matters: children [2714, 2068] pass true, while [2068, 2714] pass false.
        boolean isContentFound = false;
        for (boolean result = iTree.setToChild(); result; result = iTree.setToNext())
        {
            switch (iTree.getTagType())
            {
                case 2068:
                    isContentFound = true;
                    addItemData(new HelpContent(this, iTree, tTree));
                    break;
                case 2090:
                    isContentFound = true;
                    addItemData(new DismissalDirectionData(this, iTree, tTree));
                    break;
                case 4021:
                    isContentFound = true;
                    // Saving the template state lets the title be built from helptitlemodel while
                    // later siblings still see the template tree where it was, restored by
                    // popState below.
                    tTree.pushState();
                    if (tTree.setCurrentTag("helptitlemodel") == false)
                        throw new Exception("Tag not Found: helptitlemodel");
                    TitleData title = new TitleData(this, iTree, tTree);
                    title.setInstructionTask(1100);
                    this.addItemData(title);
                    tTree.popState();
                    break;
                case 2698:
                    isContentFound = true;
                    // Built with task 1115 only to read the voice attributes and never added; a
                    // fresh instruction with task 1125, 1126 or 1127 is added by gender, and any
                    // other gender adds nothing.
                    XmlVoiceInstructionBase voiceData = new XmlVoiceInstructionBase(this, 1115);
                    voiceData.updateVoiceAttributes(iTree);
                    if (getItemDataManager().getItemInfoData() == null)
                        throw new Exception("Item information data is null");
                    if (voiceData.getVoiceGender() == VoiceInstructionBase.VoiceGenderEnum.TestingVoice)
                        getItemDataManager().getItemInfoData().addItemData(new XmlVoiceInstructionBase(this,
                                1125));
                    else if (voiceData.getVoiceGender() == VoiceInstructionBase.VoiceGenderEnum.DirectionsVoice)
                        getItemDataManager().getItemInfoData().addItemData(new XmlVoiceInstructionBase(this,
                                1126));
                    else if (voiceData.getVoiceGender() == VoiceInstructionBase.VoiceGenderEnum.AnswersChoiceVoice)
                        getItemDataManager().getItemInfoData().addItemData(new XmlVoiceInstructionBase(this,
                                1127));
                    break;
                case 2714:
                    if (getItemDataManager().getItemInfoData() == null)
                        throw new Exception("Item information data is null");
                    if (isContentFound == false)
                        getItemDataManager().getItemInfoData().addItemData(new XmlVoiceExplanatoryTextData(this,
                                1119, iTree, true));
                    else
                        getItemDataManager().getItemInfoData().addItemData(new XmlVoiceExplanatoryTextData(this,
                                1119, iTree, false));
                    break;
            }
        }
    }
}
