/*
 * Builds the data for a dismissal direction (task 1073) from an item node and the part-model node.
 * The constructor moves the model node to the dismissaldirectionmodel tag, builds a DirectionModel
 * from it and picks the pane. It then calls updateData before restoring the model node's state, so
 * updateData still sees that position. updateData reads the bookmark attribute and turns
 * paragraph, voice and explanatory-text children into child items in document order. The overrides
 * fix this direction as a non-response, not included and placed at the bottom, with -1 as its
 * in-pane sequence number.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

import org.synorel.iset.instructionset.voice.VoiceInstructionBase;
import org.synorel.iset.isetbuilder.xmlbuilder.voice.XmlVoiceExplanatoryTextData;
import org.synorel.iset.isetbuilder.xmlbuilder.voice.XmlVoiceInstructionBase;

/** Define DismissalDirectionData class*/

public class DismissalDirectionData extends DirectionData {

     /********************************************************************************************//**
               Construct a Dismissal Direction Data Object using item XML ItemNode
          *    
         ********************************************************************************************/
     public DismissalDirectionData(XmlInstructionBase parent, ItemNode node, ItemNode partModelNode) throws Exception {
 		setParent(parent);
		setInstructionTask(1073);
		partModelNode.pushState();
		boolean found = partModelNode.setCurrentTag("dismissaldirectionmodel");
		if (!found)
			throw new Exception("Tag not found: dismissaldirectionmodel");
		setInstructModel(new DirectionModel(partModelNode, getItemDataManager()));
		// A model pane of 0 becomes pane 1 and any other value is kept, so model pane 3 gives pane
		// 3.
		if (((DirectionModel)getInstructModel()).getPaneNumber() == 0) {
			setPaneNumber(1);
		}
		else {
			setPaneNumber(((DirectionModel)getInstructModel()).getPaneNumber());
		}

		updateData(node, partModelNode);
		partModelNode.popState();
       

    }

     /********************************************************************************************//**
               Update Data
          *    
         ********************************************************************************************/
    @Override
    protected void updateData(ItemNode node, ItemNode partModelNode) throws Exception {
		ItemAttribute itemAttribute;
		/*
		 * Get Dismissal Attribute List
		 */
		itemAttribute = node.getFirstAttribute();
		while (itemAttribute != null) {
			switch (itemAttribute.getTagType())	{
				case 2724:
					setBookMarkString(itemAttribute.getStringValue());
					break;
			}
			itemAttribute = node.getNextAttribute();
		}
		/****** Dismissal Direction Data **********/
		boolean b;
	    // The item node's cursor is saved before walking its children and restored after, so the
	    // caller keeps its position on the direction node.
	    node.pushState();
        b = node.setToChild();
        while (b) {
        	switch (node.getTagType()) {
    	        case 2092: {
    	        	partModelNode.pushState();
     				// The paragraph model is searched for from the current model node, and
     				// itemdefaultparagraphmodel is used when it is missing.
     				boolean found = partModelNode.setCurrentTag("itemparagraphmodel",  partModelNode.getCurrentNode());
     				if (!found) {
     					partModelNode.setCurrentTag("itemdefaultparagraphmodel");
     				}
    	    		ParagraphData paragraphData = new ParagraphData(this, node, partModelNode);
    	    		addItemData(paragraphData);
    				partModelNode.popState();
    				break;
    	        }
    	        case 2698:
    	        {
    	        	// This voice object only serves to read the gender and is not added itself.
    	        	// Testing, directions and answer-choice voices each add a new voice item with
    	        	// task 1125, 1126 or 1127; any other gender adds nothing.
    	        	XmlVoiceInstructionBase voiceData = new XmlVoiceInstructionBase(this, 1115);
    	        	voiceData.updateVoiceAttributes(node);
    	            if (voiceData.getVoiceGender() == VoiceInstructionBase.VoiceGenderEnum.TestingVoice) {
    	            	XmlVoiceInstructionBase newVoice = new XmlVoiceInstructionBase(this, 1125);
    	                addItemData(newVoice);
    	            }
    	            else if (voiceData.getVoiceGender() == VoiceInstructionBase.VoiceGenderEnum.DirectionsVoice) {
    	            	XmlVoiceInstructionBase newVoice = new XmlVoiceInstructionBase(this, 1126);
    	                addItemData(newVoice);
    	            }
    	            else if (voiceData.getVoiceGender() == VoiceInstructionBase.VoiceGenderEnum.AnswersChoiceVoice) {
    	            	XmlVoiceInstructionBase newVoice = new XmlVoiceInstructionBase(this, 1127);
    	                addItemData(newVoice);
    	            }
    	        break;
    	    }
    	        case 2714:
    	            {
    	                XmlVoiceExplanatoryTextData voiceData = new XmlVoiceExplanatoryTextData(this, 1119, node);
    	                addItemData(voiceData);
    	            }
    	            break;
    	        default: {
    	        	break;
        		}
        	}
        	b = node.setToNext();
        }
     	node.popState();

 
		
	}

	@Override
	public boolean isResponse() { 
 		return false;
    } 

 	 @Override
 	 public boolean isIncluded() { 
 	    	return false;
 	    } 
 	    
	@Override
	public boolean isBottomDirection() { 
		return true;
	}
	
	@Override
	public int  getInPaneSeqNumber() { 
		return -1;
	}

}
