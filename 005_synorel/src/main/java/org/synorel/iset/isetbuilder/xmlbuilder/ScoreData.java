/*
 * Builds a score instruction from an item node. Grid rows are gathered into one list, paragraphs
 * and explanatory voice text are added as children, and voice tags add a marker instruction chosen
 * by voice gender. The content model is set and the parent's pane number copied before the
 * children are read.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

import org.synorel.iset.instructionset.voice.VoiceInstructionBase;
import org.synorel.iset.isetbuilder.xmlbuilder.voice.XmlVoiceExplanatoryTextData;
import org.synorel.iset.isetbuilder.xmlbuilder.voice.XmlVoiceInstructionBase;

public class ScoreData extends XmlInstructionBoxBase
{
	public ScoreData(XmlInstructionBase parent, ItemNode theNode, ItemNode modelNode) throws Exception
	{

		setParent(parent);
		setInstructionTask(1072);
		setInstructModel(new ContentModel(modelNode,getItemDataManager()));
		setPaneNumber(parent.getPaneNumber());
		updateData(theNode, modelNode);

	}

	public void updateData(ItemNode theNode, ItemNode modelNode) throws Exception
	{

		ListData listData = null;
		GridChoiceRow aRow = null;
		theNode.pushState();

		XmlInstructionBase instruct = null;

		boolean stayInLoop = theNode.setToChild();

		while (stayInLoop)
		{
			switch (theNode.getTagType())
			{
			case 2077:
				theNode.pushState();
				aRow = new GridChoiceRow(this, theNode, modelNode);
				// all score rows are collected into a single list
				if (listData == null)
				{
					// The list is created and added only on the first row; later rows are appended
					// to that same list.
					listData = (new ListData(this, theNode, modelNode, false));
					listData.updateRow(aRow, theNode, modelNode, "score");
					listData.addItemData(aRow);
					addItemData(listData);
				} else
				{
					listData.updateRow(aRow, theNode, modelNode, "score");
					listData.addItemData(aRow);
				}
				theNode.popState();
				break;
			case 2291:
				modelNode.pushState();
				// Falls back to itemdefaultparagraphmodel when no itemparagraphmodel is found
				// under the current model node.
				if (!modelNode.setCurrentTag("itemparagraphmodel", modelNode.getCurrentNode()))
					modelNode.setCurrentTag("itemdefaultparagraphmodel");
				addItemData(new ParagraphData(this, theNode, modelNode));
				modelNode.popState();
				break;

			case 2714:
                instruct = new XmlVoiceExplanatoryTextData(this, 1119, theNode);
				addItemData(instruct);
				break;
			case 2698:
                // This instruction is used only to read the voice attributes; what gets added is a
                // new instruction whose task, 1125, 1126 or 1127, follows the gender, and any
                // other gender adds nothing.
                instruct = new XmlVoiceInstructionBase(this, 1115);
				((XmlVoiceInstructionBase)instruct).updateVoiceAttributes(theNode);
				if(((XmlVoiceInstructionBase)instruct).getVoiceGender() == VoiceInstructionBase.VoiceGenderEnum.TestingVoice)
				 	addItemData(new XmlVoiceInstructionBase(this, 1125));
				else if(((XmlVoiceInstructionBase)instruct).getVoiceGender() == VoiceInstructionBase.VoiceGenderEnum.DirectionsVoice)
				 	addItemData(new XmlVoiceInstructionBase(this, 1126));
				else if(((XmlVoiceInstructionBase)instruct).getVoiceGender() == VoiceInstructionBase.VoiceGenderEnum.AnswersChoiceVoice)
				 	addItemData(new XmlVoiceInstructionBase(this, 1127));
				break;
			default:
				break;
			}
			stayInLoop = theNode.setToNext();
		}
		theNode.popState();
		// The list model is refreshed from scorelistmodel only after every row is in, and only
		// when rows were found.
		if (listData != null && listData.getInstructModel() != null)
		{
			modelNode.pushState();
			modelNode.setCurrentTag("scorelistmodel");
			((ListModel) listData.getInstructModel()).updateData(modelNode,getItemDataManager());
			modelNode.popState();

		}
	}
}
