/*
 * Builds a help instruction box from the children of an item-tree node, with a ContentModel from
 * the template tree supplying the pane number. Each child of a recognised tag type becomes a list,
 * paragraph, table or voice item in this box, while explanatory text goes to the item information
 * data. Both trees are saved before and restored after, so callers keep their positions.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

import org.synorel.iset.instructionset.voice.VoiceInstructionBase;
import org.synorel.iset.isetbuilder.xmlbuilder.voice.XmlVoiceExplanatoryTextData;
import org.synorel.iset.isetbuilder.xmlbuilder.voice.XmlVoiceInstructionBase;

public class HelpXmlInstructionData extends XmlInstructionBoxBase
{
    public HelpXmlInstructionData()
    {
    }

    public HelpXmlInstructionData(XmlInstructionBase parent, ItemNode iTree, ItemNode tTree) throws Exception
    {
        setParent(parent);
        setInstructionTask(1076);
        tTree.pushState();
        setInstructModel(new ContentModel(tTree, getItemDataManager()));
        // The pane number is copied only when a model exists; otherwise it is left unset.
        if (getInstructModel() != null)
            setPaneNumber(((ContentModel)getInstructModel()).getPaneNumber());
        updateData(iTree, tTree);
        tTree.popState();
    }

    public void updateData(ItemNode iTree, ItemNode tTree) throws Exception
    {
        iTree.pushState();
        for (boolean result = iTree.setToChild(); result; result = iTree.setToNext())
        {
            int tagType = iTree.getTagType();
            switch (tagType)
            {
                case 2104:
                    addItemData(new ListData(this, iTree, tTree, true));
                    break;
                case 2105:
                    // Built with false, and its list model is cast and given horizontal alignment
                    // 6001, which the 2104 case does not set.
                    ListData data = new ListData(this, iTree, tTree, false);
                    ((ListModel)data.getInstructModel()).setHorizontalAlignmentType(
                        6001);
                    addItemData(data);
                    break;
                case 2291:
                    // The paragraph is built with the template tree on itemdefaultparagraphmodel;
                    // the push and pop keep that move from reaching later siblings.
                    tTree.pushState();
                    tTree.setCurrentTag("itemdefaultparagraphmodel");
                    addItemData(new ParagraphData(this, iTree, tTree));
                    tTree.popState();
                    break;
                case 2334:
                    addItemData(new TableData(this, iTree, tTree));
                    break;
                case 2698:
                    // Unlike HelpData, the chosen voice instruction (1125, 1126 or 1127 by gender)
                    // is added to this box, not to the item information data; the 1115 object only
                    // reads attributes.
                    XmlVoiceInstructionBase voiceData = new XmlVoiceInstructionBase(this, 1115);
                    voiceData.updateVoiceAttributes(iTree);
                    if (voiceData.getVoiceGender() == VoiceInstructionBase.VoiceGenderEnum.TestingVoice)
                        addItemData(new XmlVoiceInstructionBase(this, 1125));
                    else if (voiceData.getVoiceGender() == VoiceInstructionBase.VoiceGenderEnum.DirectionsVoice)
                        addItemData(new XmlVoiceInstructionBase(this, 1126));
                    else if (voiceData.getVoiceGender() == VoiceInstructionBase.VoiceGenderEnum.AnswersChoiceVoice)
                        addItemData(new XmlVoiceInstructionBase(this, 1127));
                    break;
                case 2714:
                    if (getItemDataManager().getItemInfoData() == null)
                        throw new Exception("Item information data is null");
                    getItemDataManager().getItemInfoData().addItemData(new XmlVoiceExplanatoryTextData(this,
                        1119, iTree));
                    break;
            }
        }
        iTree.popState();
    }
}
