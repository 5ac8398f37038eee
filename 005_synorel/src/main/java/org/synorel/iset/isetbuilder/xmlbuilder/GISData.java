/*
 * Builds the top-level GIS box (task 1060). The constructor positions the input node at "gismodel"
 * and throws if it is missing, then builds a ContentModel and takes the pane number from it.
 * updateData walks the data node's children and builds company, program, title, dismissal and
 * content children in document order. Voice-related children go to the item data manager's item
 * info data, which must exist, and not to this box. A local flag records whether a standard child
 * came earlier, and that flag decides the boolean passed with explanatory text.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

import org.synorel.iset.instructionset.voice.VoiceInstructionBase;
import org.synorel.iset.isetbuilder.xmlbuilder.voice.XmlVoiceExplanatoryTextData;
import org.synorel.iset.isetbuilder.xmlbuilder.voice.XmlVoiceInstructionBase;

public class GISData extends XmlInstructionBoxBase
{

    // ************************
    // Constructors
    // ************************

    public GISData()
    {
    }

    public GISData(GISData rhs)
    {
        super(rhs);
    }

    public GISData(XmlInstructionBase parent, ItemNode dataNode, ItemNode inputTagNode) throws Exception
    {
        this.setParent(parent);

        this.setInstructionTask(1060);

        // No pushState precedes this move, so the input node is left at "gismodel" for the caller.
        boolean hasData = inputTagNode.setCurrentTag("gismodel");

        if (!hasData)
            throw new Exception("Tag not Found: " + "gismodel");

        this.setInstructModel(new ContentModel(inputTagNode));

        if (this.getInstructModel() != null)
            this.setPaneNumber(((ContentModel) this.getInstructModel()).getPaneNumber());

        this.updateData(dataNode, inputTagNode);
    }

    public void updateData(ItemNode dataNode, ItemNode inputTagNode) throws Exception
    {
        // The flag turns true at the first standard child and stays true. Example: for children
        // [2714, 2070, 2714], the first explanatory text gets true and the second gets false.
        boolean standard = false;

        boolean hasChildren = dataNode.setToChild();
        while (hasChildren)
        {
            switch (dataNode.getTagType())
            {
                case 2070:
                    standard = true;
                    this.addItemData(new CompanyInfoData(this, dataNode, inputTagNode));
                    break;
                case 2071:
                    standard = true;
                    this.addItemData(new ProgramInfoData(this, dataNode, inputTagNode));
                    break;
                case 4021:
                    standard = true;
                    TitleData newTitle = new TitleData(this, dataNode, inputTagNode);
                    // The title takes this box's pane number, which came from the ContentModel.
                    newTitle.setPaneNumber(this.getPaneNumber());
                    this.addItemData(newTitle);

                    newTitle.setPaneNumber(this.getPaneNumber());
                    break;
                case 2090:
                    standard = true;
                    // The input node is moved to "companyinformationmodel" only for the dismissal
                    // child, and popState restores it afterwards.
                    inputTagNode.pushState();
                    boolean hasCompanyInformation = inputTagNode.setCurrentTag("companyinformationmodel");
                    if (!hasCompanyInformation)
                        throw new Exception("Tag not found: " + "companyinformationmodel");

                    this.addItemData(new DismissalDirectionData(this, dataNode, inputTagNode));
                    inputTagNode.popState();
                    break;
                case 2425:
                    standard = true;
                    this.addItemData(new GISContent(this, dataNode, inputTagNode));
                    break;
                case 2714:
                    // Explanatory text needs the item info data to exist; otherwise an exception
                    // is thrown.
                    if (this.getItemDataManager().getItemInfoData() == null)
                    {
                        throw new Exception("Item information data is null");
                    }
                    if (standard == false)
                    {
                        this.getItemDataManager().getItemInfoData().addItemData(
                            new XmlVoiceExplanatoryTextData(this, 1119, dataNode,
                                true));
                    }
                    else
                    {
                        this.getItemDataManager().getItemInfoData().addItemData(
                            new XmlVoiceExplanatoryTextData(this, 1119, dataNode,
                                false));
                    }

                    break;
                case 2698:
                {
                    standard = true;
                    // This voice instruction only reads the gender attributes and is not added
                    // itself. A new instruction with task 1125, 1126 or 1127 is added according to
                    // the gender, and any other gender adds nothing.
                    XmlVoiceInstructionBase voiceData = new XmlVoiceInstructionBase(this,
                        1115);
                    voiceData.updateVoiceAttributes(dataNode);
                    if (this.getItemDataManager().getItemInfoData() == null)
                    {
                        throw new Exception("Item information data is null");
                    }
                    else
                    {
                        if (voiceData.getVoiceGender() == VoiceInstructionBase.VoiceGenderEnum.TestingVoice)
                        {
                            this.getItemDataManager().getItemInfoData().addItemData(
                                new XmlVoiceInstructionBase(this, 1125));
                        }
                        else if (voiceData.getVoiceGender() == VoiceInstructionBase.VoiceGenderEnum.DirectionsVoice)
                        {
                            this.getItemDataManager().getItemInfoData().addItemData(
                                new XmlVoiceInstructionBase(this, 1126));
                        }
                        else if (voiceData.getVoiceGender() == VoiceInstructionBase.VoiceGenderEnum.AnswersChoiceVoice)
                        {
                            this.getItemDataManager().getItemInfoData().addItemData(
                                new XmlVoiceInstructionBase(this, 1127));
                        }
                    }
                    break;
                }
            }
            hasChildren = dataNode.setToNext();
        }
    }

    /**
     * The GIS box always reports scene number 1.
     */
    @Override
	public int getSceneNumber()
    {
        return 1;
    }


};
