/*
 * Builds a direction instruction with task 1007 from an item node. The constructor picks a
 * DirectionModel and reads the node's attributes into character set, delivery mode, bookmark,
 * language and entity reference. It then turns each recognised child into instruction data. The
 * delivery mode also decides cbtDirection, while isBottomDirection and isIncluded consult the
 * instruct model.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

import java.io.IOException;

import org.synorel.iset.instructionset.voice.VoiceInstructionBase;
import org.synorel.iset.isetbuilder.xmlbuilder.voice.XmlVoiceExplanatoryTextData;
import org.synorel.iset.isetbuilder.xmlbuilder.voice.XmlVoiceInstructionBase;

public class DirectionData extends XmlInstructionBoxBase
{

    /**
     * Copies the five direction fields; everything else comes from the superclass copy
     * constructor.
     */
    public DirectionData(DirectionData directionData)
        throws Exception
    {
        super(directionData);
        characterset = directionData.characterset;
        deliveryMode = directionData.deliveryMode;
        language = directionData.language;
        entityRef = directionData.entityRef;
        cbtDirection = directionData.cbtDirection;
    }

    public DirectionData()
    {
    }

    public DirectionData(XmlInstructionBase parent, ItemNode itemNode, ItemNode fmtNode)
        throws IOException, Exception
    {
        setParent(parent);
        setInstructionTask(1007);
        // An instruct model already present supplies the pane number. Otherwise a format node with
        // tag type 3473 builds a DirectionModel with the default paragraph model. With neither, no
        // model is set and the pane number is left unchanged.
        if(getInstructModel() != null)
            setPaneNumber(((DirectionModel)getInstructModel()).getPaneNumber());
        else
        if(fmtNode.getTagType() == 3473)
        {
            setInstructModel(new DirectionModel(fmtNode, getItemDataManager(), getDefaultParagraphModel()));
            setPaneNumber(((DirectionModel)getInstructModel()).getPaneNumber());
        }
        updateData(itemNode, fmtNode);
    }

    public boolean isCBTDirection()
    {
        return cbtDirection;
    }

    protected void updateData(ItemNode itemNode, ItemNode fmtNode)
        throws IOException, Exception
    {
        itemNode.setItemAttrib();
        ItemAttribute itemAttribute = itemNode.getFirstAttribute();

        // Attributes with other tag types are ignored, and repeated ones overwrite, so the last
        // value wins.
        do
        {
            if(itemAttribute == null)
                break;
            switch(itemAttribute.getTagType())
            {
            case 2204:
                setCharacterset(itemAttribute.getStringValue());
                break;

            case 2205:
                // Stores the value tag type rather than the string; setDeliveryMode derives
                // cbtDirection from it.
                setDeliveryMode(itemAttribute.getValueTagType());
                break;

            case 2724:
                setBookMarkString(itemAttribute.getStringValue());
                break;

            case 2203:
                setLanguage(itemAttribute.getStringValue());
                break;

            case 2206:
                setEntityRef(itemAttribute.getStringValue());
                break;
            }
            itemAttribute = itemNode.getNextAttribute();
        } while(true);
        itemNode.pushState();
        ParagraphData paragraphData = null;
        // A node without children skips the loop, though its attributes have already been read.
        if(itemNode.getCurrentNode().hasChildNodes())
        {
            boolean pointedAtChild = itemNode.setToChild();

            while(pointedAtChild) 
            {
                
            	// Pushing and popping the format cursor around each child stops one child's
            	// setCurrentTag from steering the next child's lookup.
            	fmtNode.pushState();
                switch(itemNode.getTagType())
                {
                case 2105: 
                    fmtNode.setCurrentTag("unorderedlistmodel", fmtNode.getCurrentNode());
                    ListData listData = new ListData(this, itemNode, fmtNode, false);
                    addItemData(listData);
                    break;

                case 2195: 
                case 2291: 
                    if(!fmtNode.setCurrentTag("itemparagraphmodel", fmtNode.getCurrentNode()))
                        fmtNode.setCurrentTag("itemdefaultparagraphmodel");
                    // When a paragraph follows an earlier one, the earlier paragraph gets vertical
                    // line spacing and a bottom spacing of 1.0, creating an OuterSpaceModel if
                    // needed. The last paragraph never gets this. The earlier one need not be
                    // adjacent: paragraph, image, paragraph still spaces the first.
                    if(paragraphData != null)
                    {
                        BoxModel boxModel = ((ParagraphModel)paragraphData.getInstructModel()).getBoxModel();
                        if(boxModel.getOuterSpaceModel() == null)
                            boxModel.setOuterSpaceModel(new OuterSpaceModel());
                        boxModel.getOuterSpaceModel().setVerticalLineSpacing(true);
                        boxModel.getOuterSpaceModel().setBottomSpacing(1.0F);
                    }
                    paragraphData = new ParagraphData(this, itemNode, fmtNode);
                    addItemData(paragraphData);
                    break;

                case 2159:
                    StandAloneImage animage = new StandAloneImage(this, itemNode, fmtNode);
                    GraphicData graphicData = animage.getGraphicData();
                    addItemData(graphicData);
                    
                    break;
                 
                case 2403: 
                	addSoundScript(this, itemNode, fmtNode, false);
                	setIsMultiMedia(true);	
                    
                    break;

                case 2658:
                	// A bare instruction carrying only task 1101, with no model or data.
                	XmlInstructionBase instructionBase = new XmlInstructionBase();
                	instructionBase.setInstructionTask(1101);
                	addItemData(instructionBase);
                	break;

                case 2698:
                	// This instance, with task 1115, only parses the voice attributes and is not
                	// added. Its gender then picks the marker that is added: testing voice 1125,
                	// directions voice 1126, answer-choice voice 1127. Any other gender adds
                	// nothing.
                	XmlVoiceInstructionBase voiceInstructions = new XmlVoiceInstructionBase(this, 1115);
                	voiceInstructions.updateVoiceAttributes(itemNode);
                	if(voiceInstructions.getVoiceGender() == VoiceInstructionBase.VoiceGenderEnum.TestingVoice) {
                		XmlVoiceInstructionBase xvib = new XmlVoiceInstructionBase(this, 1125);
                		addItemData(xvib);
                	} else if(voiceInstructions.getVoiceGender() == VoiceInstructionBase.VoiceGenderEnum.DirectionsVoice) {
                		XmlVoiceInstructionBase xvib = new XmlVoiceInstructionBase(this, 1126);
                		addItemData(xvib);
                	} else if(voiceInstructions.getVoiceGender() == VoiceInstructionBase.VoiceGenderEnum.AnswersChoiceVoice) {
                		XmlVoiceInstructionBase xvib = new XmlVoiceInstructionBase(this, 1127);
                		addItemData(xvib);
                	}
                	break;
                case 2714:
                	XmlVoiceExplanatoryTextData xetdata = new XmlVoiceExplanatoryTextData(this, 1119, itemNode);
                	addItemData(xetdata);
                	break;
                case 4003: 
                    // Empty text nodes are skipped, so they produce no TextData.
                    if(itemNode.getNodeValue().length() > 0)
                    {
                        TextData textData = new TextData(this, itemNode, fmtNode);
                        addItemData(textData);
                    }
                    break;
                default:
                	break;
                }
        		fmtNode.popState();
                // The item cursor advances after popState, moving on from the child just
                // processed.
                pointedAtChild = itemNode.setToNext();
            }
        }
        itemNode.popState();
    }

    public String getCharacterset()
    {
        return characterset;
    }

    public void setCharacterset(String charset)
    {
        characterset = charset;
    }

    public int getDeliveryMode()
    {
        return deliveryMode;
    }

    public void setDeliveryMode(int mode)
    {
        deliveryMode = mode;
        // 2354 and 2390 set cbtDirection and 2391 clears it. Any other mode leaves it as it was,
        // which is false on a newly built object.
        switch(deliveryMode)
        {
        case 2354: 
        case 2390: 
            cbtDirection = true;
            break;

        case 2391: 
            cbtDirection = false;
            break;
        }
    }

    public void setLanguage(String lang)
    {
        language = lang;
    }

    public String getLanguage()
    {
        return language;
    }

    public void setEntityRef(String entRef)
    {
        entityRef = entRef;
    }

    public String getEntityRef()
    {
        return entityRef;
    }

    public boolean isBottomDirection()
    {
        // Without an instruct model, for example when the format node was not tag 3473, the
        // direction never counts as a bottom direction.
        if(getInstructModel() == null)
            return false;
        else 
            return ((DirectionModel)getInstructModel()).isBottomDirection();
    }

    public boolean isResponse()
    {
        return false;
    }

    /**
     * A PostResponseModel always counts as included. ItemTypeDirectionModel and ResponseDirectionModel models decide for themselves, and
     * any other model, including null, counts as included.
     */
    public boolean isIncluded()
    {
        InstructModel instructModel = getInstructModel();
        if(instructModel instanceof PostResponseModel)
            return true;
        if(instructModel instanceof ItemTypeDirectionModel)
            return ((ItemTypeDirectionModel)instructModel).isIncluded();
        if(instructModel instanceof ResponseDirectionModel)
            return ((ResponseDirectionModel)instructModel).isIncluded();
        return true;
    }

    /**
     * Raw attribute strings, null when the attribute was absent.
     */
    private String characterset;
    /**
     * Value tag type of the delivery attribute, 0 when none was read.
     */
    private int deliveryMode;
    private String language;
    private String entityRef;
    private boolean cbtDirection;
}
