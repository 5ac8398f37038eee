/*
 * Builds an instruction that marks either the start or the end of an interactive, chosen by a
 * constructor flag, and fills it from an ItemNode. updateData reads the node's attributes into the
 * key flag, item reference and numeric id. It then walks the node's children and may add one voice
 * instruction per child of tag type 2698. It saves the node's position with pushState before the
 * child walk and restores it with popState afterwards, so the caller's node is left where it was.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

import org.synorel.iset.instructionset.voice.VoiceInstructionBase;
import org.synorel.iset.isetbuilder.xmlbuilder.voice.XmlVoiceInstructionBase;

public class InteractiveState extends XmlInstructionBase 
{
	public static final int START_STATE = 0;
	public static final int END_STATE = 1;
	public static final int INVALID_STATE = -1;
	private int state = INVALID_STATE;
	private String itemRef;
	private int numericId;
	private boolean key;
	
	/**
	 * A true pUnitInteAct gives START_STATE with task 1091, and false gives END_STATE with task
	 * 1092. The parent is set before updateData runs.
	 */
	public InteractiveState(XmlInstructionBase pparent, boolean pUnitInteAct, ItemNode pnewInterAct,ItemNode pcurrentNode)throws Exception
	{
		if (pUnitInteAct)
		{
			state = START_STATE;
			super.setInstructionTask(1091);
		}
		else
		{
			state = END_STATE;
			super.setInstructionTask(1092);
		}
		setParent(pparent);
		updateData(pnewInterAct,pcurrentNode);
	}
	public void updateData(ItemNode pNewInterAct,ItemNode pcurrentNode)throws Exception
	{
		// setItemAttrib is called before getFirstAttribute so the attribute walk below has data to
		// iterate. Attributes with tag types other than the three cases are ignored, and a
		// repeated attribute overwrites the earlier value.
		pNewInterAct.setItemAttrib();
		ItemAttribute att = pNewInterAct.getFirstAttribute();
		while(att !=null)
		{
			switch(att.getTagType())
			{
				case 2145:
					// key becomes true only when the value tag type is 4004; any other value
					// clears a flag set earlier.
					if (att.getValueTagType()== 4004)
						this.key = true;
					else
						this.key = false;
					break;
				case 2146:
					this.itemRef = att.getStringValue();
					break;
				case 2304:
					this.numericId = att.getIntValue();
					break;
			}
			att = pNewInterAct.getNextAttribute();			
		}
		pNewInterAct.pushState();
		//add in the voice instructionset
		boolean flag = pNewInterAct.setToChild();
		XmlVoiceInstructionBase voiceInstData = null;
		while(flag)
		{
			switch(pNewInterAct.getTagType())
			{
				case 2698:
					// voiceInstData (task 1115) is used only to read the gender and is never
					// added. Only a fresh instruction is added: 1125 for TestingVoice, 1126 for
					// DirectionsVoice, 1127 for AnswersChoiceVoice. Any other gender adds nothing.
					voiceInstData = new XmlVoiceInstructionBase(this,1115);
					voiceInstData.updateVoiceAttributes(pNewInterAct);
					if (voiceInstData.getVoiceGender() == VoiceInstructionBase.VoiceGenderEnum.TestingVoice)
					{
						XmlInstructionBase newVoice = new XmlVoiceInstructionBase(this,1125);
						addItemData(newVoice);
					}
					else
					if (voiceInstData.getVoiceGender() == VoiceInstructionBase.VoiceGenderEnum.DirectionsVoice)
					{
						XmlInstructionBase newVoice = new XmlVoiceInstructionBase(this,1126);
						addItemData(newVoice);
					}
					else
					if (voiceInstData.getVoiceGender() == VoiceInstructionBase.VoiceGenderEnum.AnswersChoiceVoice)
					{
						XmlInstructionBase newVoice = new XmlVoiceInstructionBase(this,1127);
						addItemData(newVoice);
					}
					break;
			}
			flag = pNewInterAct.setToNext();
		}
		pNewInterAct.popState();
	}
	/**
	 * After construction, state is either START_STATE or END_STATE; INVALID_STATE is only the
	 * field's initial value.
	 */
	public boolean isStartInteractive()
	{
		return (state == START_STATE);
	}
	public boolean isEndInteractive()
	{
		return( state == END_STATE);
	}
	public int getNumericID()
	{
		return numericId;
	}
	public void setNumericID(int pnumID)
	{
		this.numericId = pnumID;
	}
	public String getItemRef()
	{
		return itemRef;
	}
	public void setItemRef(String ref)
	{
		this.itemRef = ref;
	}
	public boolean isKey()
	{
		return key;
	}
	public void setKey(boolean flag)
	{
		this.key = flag;
	}
}
