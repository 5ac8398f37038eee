/*
 * Builds the review section of an item by walking the item node's children and turning each
 * recognised child into a title, a direction, a section table or a voice instruction. Titles,
 * directions and tables are added to this review. Voice settings and explanatory text go to the
 * item information data of the item data manager, which must exist when those children appear, or
 * an exception is thrown. The template node must contain the review model tag.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

import org.synorel.iset.instructionset.voice.VoiceInstructionBase;
import org.synorel.iset.isetbuilder.xmlbuilder.voice.XmlVoiceExplanatoryTextData;
import org.synorel.iset.isetbuilder.xmlbuilder.voice.XmlVoiceInstructionBase;

public class ReviewData extends XmlInstructionBase
{
	public ReviewData(XmlInstructionBase p_oParent, ItemNode p_oParentXMLNode,ItemNode p_oTemplateXMLNode)throws Exception
	{
		setInstructionTask(1102);
		setParent(p_oParent);

		// The template node is moved to the review model without saving its state, so updateData
		// starts its model lookups from there.
		if(!p_oTemplateXMLNode.setCurrentTag("reviewmodel"))
			throw new Exception("Tag reviewmodel not found.");

		updateData(p_oParentXMLNode,p_oTemplateXMLNode);
	}

	public void updateData(ItemNode p_oParentXMLNode,ItemNode p_oTemplateXMLNode)throws Exception
	{
		boolean bTmp;
		int iTagType;

		// Set to true by each of the four non-text cases and never reset during the walk.
		boolean reviewHasTTSData = false;

		p_oParentXMLNode.pushState();

		for( bTmp= p_oParentXMLNode.setToChild();
			  bTmp; bTmp = p_oParentXMLNode.setToNext())
		{
			iTagType = p_oParentXMLNode.getTagType();
			switch(iTagType)
			{
				case 3456:
				{
					reviewHasTTSData = true;
					p_oTemplateXMLNode.pushState();
					if(!p_oTemplateXMLNode.setCurrentTag("reviewtitlemodel"))
						throw new Exception("Tag reviewtitlemodel not found.");

					// The item node is saved and restored around TitleData, so LineData reads from
					// the same title child and the sibling loop resumes from it.
					p_oParentXMLNode.pushState();
					TitleData oTitle = new TitleData(this,p_oParentXMLNode,p_oTemplateXMLNode);
					p_oParentXMLNode.popState();

					oTitle.setInstructionTask(1105);
					oTitle.addItemData(new LineData(oTitle,p_oParentXMLNode,p_oTemplateXMLNode));
					addItemData(oTitle);
					p_oTemplateXMLNode.popState();
					break;
				}
				case 3457:
				{
					reviewHasTTSData = true;
					p_oTemplateXMLNode.pushState();
					// Unlike the title model, the direction model is searched under the template's
					// current node.
					if(!p_oTemplateXMLNode.setCurrentTag("reviewdirectionmodel",
						p_oTemplateXMLNode.getCurrentNode()))
						throw new Exception("Tag reviewdirectionmodel not found.");

					addItemData(new DirectionData(this,p_oParentXMLNode,p_oTemplateXMLNode));
					p_oTemplateXMLNode.popState();

					break;
				}
				case 3458:
				{
					reviewHasTTSData = true;
					addItemData(new ReviewSectionTableData(this,p_oParentXMLNode,p_oTemplateXMLNode));
					break;
				}
			   case 2698: {
				  reviewHasTTSData = true;
				  XmlVoiceInstructionBase voice;

				  voice = new XmlVoiceInstructionBase(this, 1115);
				  voice.updateVoiceAttributes(p_oParentXMLNode);

				  if ( getItemDataManager().getItemInfoData() == null )
					 throw new Exception("Item information data is null");

				  // The parsed voice object is used only to read the gender; a separate
				  // instruction with a gender-specific task is added, and any other gender adds
				  // nothing.
				  if (voice.getVoiceGender() == VoiceInstructionBase.VoiceGenderEnum.TestingVoice) {
					 getItemDataManager().getItemInfoData().addItemData(new XmlVoiceInstructionBase(this,1125));
				  }
				  else if (voice.getVoiceGender() == VoiceInstructionBase.VoiceGenderEnum.DirectionsVoice) {
					 getItemDataManager().getItemInfoData().addItemData(new XmlVoiceInstructionBase(this,1126));
				  }
				  else if (voice.getVoiceGender() == VoiceInstructionBase.VoiceGenderEnum.AnswersChoiceVoice) {
					 getItemDataManager().getItemInfoData().addItemData(new XmlVoiceInstructionBase(this,1127));
				  }
				  break;
			   }
				case 2714: 
				{

					if ( getItemDataManager().getItemInfoData() == null )
						throw new Exception("Item information data is null");

					//The last flag tells whether other review content came before this text
					if(reviewHasTTSData == false)
					{
						// For example, a text child that comes first in the review passes true,
						// and one that follows a title passes false.
						getItemDataManager().getItemInfoData().addItemData(new XmlVoiceExplanatoryTextData(this,1119,p_oParentXMLNode,true));
					}
					else
					{
						getItemDataManager().getItemInfoData().addItemData(new XmlVoiceExplanatoryTextData(this,1119,p_oParentXMLNode,false));	
					}

					break;
				}	
			}
		}
		p_oParentXMLNode.popState();
	}
}
