/*
 * Builds a direction-info instruction box from two node trees: itemInfo supplies the item's
 * children and infoDirectionData supplies model tags. The constructor sets the parent and the task
 * code, and it requires the "infodirectionmodel" tag. It builds a DirectionModel from that tag and
 * copies its pane number before parsing. updateData then walks the itemInfo children. Content,
 * header, footer, title, multimedia and stop markers go into this box, while voice items go into
 * the item-info data reached through the item data manager.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

import org.synorel.iset.instructionset.voice.VoiceInstructionBase;
import org.synorel.iset.isetbuilder.xmlbuilder.voice.XmlVoiceExplanatoryTextData;
import org.synorel.iset.isetbuilder.xmlbuilder.voice.XmlVoiceInstructionBase;

public class InfoDirectionData extends XmlInstructionBoxBase{
	/**
	 * Leaves the parent, task and model unset.
	 */
	public InfoDirectionData(){
		
	}
	public InfoDirectionData(XmlInstructionBase parent, ItemNode itemInfo, ItemNode infoDirectionData) throws Exception{
		super();
		setParent(parent);	
		this.setInstructionTask(1067);
		
		// If the tag is missing, the constructor throws before any parsing.
		if(infoDirectionData.setCurrentTag("infodirectionmodel")){
			InstructModel model = new DirectionModel(infoDirectionData);
			this.setInstructModel(model);	
		}else{
        	throw new Exception("Tag not Found: infodirectionmodel");
		}
		if(this.getInstructModel()!=null)
			this.setPaneNumber(((DirectionModel)this.getInstructModel()).getPaneNumber());
		updateData(itemInfo, infoDirectionData);
	}
	
    /**
     * Unlike updateAudioData, this walk is not bracketed by pushState/popState.
     */
    public void updateData(ItemNode itemInfo, ItemNode infoDirectionData) throws Exception{
    	// Starts false and becomes true after any 2095, 2698, 2101, 2102 or 4021 child. It only
    	// affects 2714 children that come later: before such a child the explanatory text gets
    	// true, and after it the text gets false. Child order therefore matters.
    	boolean bFullWidth = false;
    	// Audio found under a 2403 child attaches to the most recently built DirectionContent.
    	DirectionContent directionContent = null;
		boolean bRet = itemInfo.setToChild();		
		while (bRet){
			switch (itemInfo.getTagType()) {
			case 2095:
				bFullWidth = true;
				directionContent = new DirectionContent(this,itemInfo,infoDirectionData);
				this.addItemData(directionContent);
				break;			
			case 2403:
				this.setIsMultiMedia(true);
				this.updateAudioData(directionContent,itemInfo,infoDirectionData);
				break;
			case 2175:
				this.addItemData(new MultiMediaData(this,itemInfo,infoDirectionData,this.getPaneNumber()));
				this.setIsMultiMedia(true);
				break;
			case 2658:
				XmlInstructionBase stopSet = new XmlInstructionBase();
				stopSet.setInstructionTask(1101);
				this.addItemData(stopSet);
				break;
			// Both voice branches require item-info data and throw otherwise.
			case 2714:
				if(this.getItemDataManager().getItemInfoData()==null){
					throw new Exception("Item information data is null");
				}				
				if(!bFullWidth){
					this.getItemDataManager().getItemInfoData().addItemData(new XmlVoiceExplanatoryTextData(this,1119,itemInfo,true));
				}else{
					this.getItemDataManager().getItemInfoData().addItemData(new XmlVoiceExplanatoryTextData(this,1119,itemInfo,false));
				}
				break;
			case 2698:
				bFullWidth = true;
				// voiceConfig is only used to read the gender and is never added itself.
				XmlVoiceInstructionBase voiceConfig = new XmlVoiceInstructionBase(this,1115);
				voiceConfig.updateVoiceAttributes(itemInfo);
				if(this.getItemDataManager().getItemInfoData()==null){
					throw new Exception("Item information data is null");
				}				
				// Each of the three genders adds a fresh voice instruction with its own task code.
				// Any other gender adds nothing.
				if(voiceConfig.getVoiceGender()==VoiceInstructionBase.VoiceGenderEnum.TestingVoice){
					this.getItemDataManager().getItemInfoData().addItemData(new XmlVoiceInstructionBase(this,1125));
				}else if (voiceConfig.getVoiceGender()==VoiceInstructionBase.VoiceGenderEnum.DirectionsVoice){
					this.getItemDataManager().getItemInfoData().addItemData(new XmlVoiceInstructionBase(this,1126));
				}else if (voiceConfig.getVoiceGender()==VoiceInstructionBase.VoiceGenderEnum.AnswersChoiceVoice){
					this.getItemDataManager().getItemInfoData().addItemData(new XmlVoiceInstructionBase(this,1127));
				}
				break;			
			case 2101:
				bFullWidth = true;
				this.addItemData(new HeaderData(this,itemInfo,infoDirectionData));
				break;	
			case 2102:
				bFullWidth = true;
				this.addItemData(new FooterData(this,itemInfo,infoDirectionData));
				break;	
			case 4021:
				bFullWidth = true;
				TitleData title = new TitleData(this,itemInfo,infoDirectionData);
				title.setPaneNumber(this.getPaneNumber());
				this.addItemData(title);
				break;	
			default : break;
			}
			bRet = itemInfo.setToNext(); 
		}
    }  	
	/**
	 * Walks the children of the current node, with the cursor saved and restored. A 2164 audio
	 * file is added to parent only when it has a file name, while a 2404 pause is always added.
	 * Both are built with this box as their owner.
	 */
	protected void updateAudioData(XmlInstructionBase parent, ItemNode itemInfo, ItemNode infoDirectionData) throws Exception{
		itemInfo.pushState();
		boolean bRet = itemInfo.setToChild();		
		while (bRet){
			switch (itemInfo.getTagType()) {
			case 2164:
				AudioFile audioReference = new AudioFile(this,itemInfo,infoDirectionData);
				if(audioReference.getAudioFileName()!=null){
					parent.addItemData(audioReference);
				}
				break;	
			case 2404:
				parent.addItemData(new PauseData(this,itemInfo,infoDirectionData));
					break;
			default : break;
			}
			bRet = itemInfo.setToNext(); 
		}
		itemInfo.popState();
	}

	/**
	 * Every instance reports scene 1.
	 */
	public int getSceneNumber(){
		return 1;
	}
}
