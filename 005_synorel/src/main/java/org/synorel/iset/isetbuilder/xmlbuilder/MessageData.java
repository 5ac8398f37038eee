/*
 * Builds a message instruction. The constructor installs the messagemodel as a ContentModel, takes
 * its pane number and then walks inputNode's children. Most children become item data of this
 * message. Dismissal directions and session information go straight into the manager's instruction
 * set. Voice switches and explanatory text go to the ItemInfoData, and a size child sets the
 * preferred popup size on the parent. hasItemContent records whether a content child came before
 * explanatory text, and inputNode is restored after the walk.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

import java.awt.Dimension;

import org.synorel.iset.instructionset.voice.VoiceInstructionBase;
import org.synorel.iset.isetbuilder.xmlbuilder.voice.XmlVoiceExplanatoryTextData;
import org.synorel.iset.isetbuilder.xmlbuilder.voice.XmlVoiceInstructionBase;

public class MessageData extends XmlInstructionBoxBase {
  /**
   * Stays 0x0 until a size child is parsed, and getScreenDimension returns it.
   */
  private Dimension messageSize = new Dimension(0,0);
  public MessageData() {
  }
  /**
   * Copying goes through the superclass only, so the copy's messageSize starts at 0x0.
   */
  public MessageData(MessageData mData) {
    super(mData);
  }

  public MessageData(XmlInstructionBase parentItem, ItemNode inputNode,
                     ItemNode varNode) throws Exception {
    this.setParent(parentItem);
    this.setInstructionTask(1058);

     // The varNode position is not saved around this lookup, and a missing messagemodel throws.
     if (varNode.setCurrentTag("messagemodel")){
      setInstructModel(new ContentModel (varNode) );
      if (this.getInstructModel() != null)
        setPaneNumber( ( (ContentModel) getInstructModel()).getPaneNumber());
    } else {
      throw new Exception("Tag not Found: messagemodel");
    }
    updateData(inputNode, varNode);
  }

  public void updateData(ItemNode inputNode, ItemNode varNode) throws Exception {

    boolean hasItemContent = false;

    inputNode.pushState();

    for (boolean hasChild = inputNode.setToChild(); hasChild;
         hasChild = inputNode.setToNext()){
      switch (inputNode.getTagType()){
        case 4021:
          hasItemContent = true;
          TitleData td = new TitleData (this, inputNode, varNode);
          td.setPaneNumber(this.getPaneNumber());
          this.addItemData(td);
          td.setPaneNumber(this.getPaneNumber());
          break;
        case 2074:
          hasItemContent = true;
          this.addItemData(new MessageContent(this, inputNode, varNode));
          break;
        case 2090:
          hasItemContent = true;
          // Added to the manager's instruction set rather than nested under this message.
          this.getItemDataManager().getInstructionset().add(new DismissalDirectionData(this, inputNode, varNode));
          break;
        case 2662:
          hasItemContent = true;
          ParagraphData pData = new ParagraphData(this, inputNode, varNode);
          pData.setInstructionTask(1107);
          this.addItemData(pData);
          break;
        case 2073:
          hasItemContent = true;
          varNode.pushState();
          // The push/pop gives the next child an unchanged varNode, and a missing scorelistmodel
          // throws.
          if (varNode.setCurrentTag("scorelistmodel")){
            this.addItemData(new ScoreData(this, inputNode, varNode));
          } else {
            throw new Exception("Tag not found: scorelistmodel");
          }
          varNode.popState();
          break;
        case 2075:
          hasItemContent = true;
          varNode.pushState();
          if (varNode.setCurrentTag("sessioninformationmodel")){
            this.getItemDataManager().getInstructionset().add(new SessionInformationData(this, inputNode, varNode));
          } else {
            throw new Exception("Tag not found: sessioninformationmodel");
          }
          varNode.popState();
          break;

	    // The photo child does not set hasItemContent. Its session data is built with this
	    // message's parent and added straight to the instruction set. A placeholder is nested
	    // inside it, and each attribute with tag type 3511 adds a text item under that
	    // placeholder.
	    case 3510:
    	  SessionInformationData wbtEmbedNode = null;
		  varNode.pushState();
		  if (varNode.setCurrentTag("examineephotomodel")){
	            wbtEmbedNode = new SessionInformationData(getParent(), inputNode, varNode);
	            this.getItemDataManager().getInstructionset().add(wbtEmbedNode);
		  } else {
			throw new Exception("Tag not found: examineephotomodel");
		  }

		   	PlaceholderData phd = new PlaceholderData( wbtEmbedNode,
		   	   15009,
		       "examinee_photo",
		       0,
			   null);
		  
		   wbtEmbedNode.addItemData(phd);
		   
		  for (ItemAttribute attrib = inputNode.getFirstAttribute(); attrib != null;
		       attrib = inputNode.getNextAttribute()) {
		    switch (attrib.getTagType()) {
		      case 3511:
			   TextData xd = new TextData( wbtEmbedNode, attrib.getStringValue());
			   xd.setInstructionTask(1110);
			   phd.addItemData(xd);
			   break;
		    }
		  }
	  
		  varNode.popState();
	      break;
        case 2698:
                //add the voice instruction matching the gender to the item information data
            hasItemContent = true;
            XmlVoiceInstructionBase vd = new XmlVoiceInstructionBase(this,
                  1115);
            vd.updateVoiceAttributes(inputNode);
            // The exception is raised before anything is added when the manager has no
            // ItemInfoData. Voice switches are added there, not to this message.
            if (this.getItemDataManager().getItemInfoData()==null)
              throw new Exception("Item information data is null");
            
            if (vd.getVoiceGender()==VoiceInstructionBase.VoiceGenderEnum.TestingVoice)
              this.getItemDataManager().getItemInfoData().addItemData(new XmlVoiceInstructionBase(this,
                      1125));
            else if(vd.getVoiceGender()==VoiceInstructionBase.VoiceGenderEnum.DirectionsVoice)
              this.getItemDataManager().getItemInfoData().addItemData(new XmlVoiceInstructionBase(this,
                      1126));
            else if(vd.getVoiceGender()==VoiceInstructionBase.VoiceGenderEnum.AnswersChoiceVoice)
              this.getItemDataManager().getItemInfoData().addItemData(new XmlVoiceInstructionBase(this,
                      1127));
            break;
        case 2714:
          if (this.getItemDataManager().getItemInfoData()==null)
           throw new Exception("Item information data is null");
          // true is passed when no content child came earlier in document order. For example, if
          // the first child is 2714 it gets true, and one after a 2074 child gets false.
          if (hasItemContent==false)
            this.getItemDataManager().getItemInfoData().addItemData(
                    new XmlVoiceExplanatoryTextData(this,
                    1119,inputNode,true));
          else
            this.getItemDataManager().getItemInfoData().addItemData(
                  new XmlVoiceExplanatoryTextData(this,
                  1119,inputNode,false));
          break;
        case 4077:
            //updates the ItemInfoData with the preferred message size;
            String s = inputNode.getNodeValue();
            // Splits on spaces (at most 20 parts) and parses characters 4 to 6 of the first two
            // parts. A first part such as "abcd640" gives a width of 640. A part shorter than 7
            // characters, fewer than two parts or non-digit characters throw an exception.
            String[] sArray = s.split(" ",20);

            String strWidth = sArray[0].substring(4,7);
            String strHeight = sArray[1].substring(4,7);
            int width = Integer.parseInt(strWidth);
            int height = Integer.parseInt(strHeight);
            messageSize = new Dimension(width, height);
            ((ItemInfoData)this.getParent()).setPreferredPopupSize(new Dimension(messageSize));
            break;
      }
    }

    inputNode.popState();
  }

  @Override
  public int getSceneNumber() {
    return 1;
  }
  public Dimension getScreenDimension() {
    return messageSize;
  }


}
