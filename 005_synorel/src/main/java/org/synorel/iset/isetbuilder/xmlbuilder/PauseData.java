package org.synorel.iset.isetbuilder.xmlbuilder;

/**
 * This instruction is used to pause the timer in the testbook mode for a specific time interval (specified in seconds) 
 * or until a response is selected
 * */

public class PauseData extends XmlInstructionBase{
	
	/**
	 * Seconds, as read from attribute 2405; stays 0 when the attribute is absent.
	 */
	private float pauseTime;
	/**
	 * Stays null when the attribute is absent, so callers must tell unset apart from false.
	 */
	private Boolean responseCaptureAllowed;
	

	
	/**
	 * Copies only the pause time; responseCaptureAllowed is left null in the copy.
	 */
	public PauseData(PauseData pauseData) throws Exception {
		super(pauseData);
		pauseTime = pauseData.pauseTime;
		
	}
	
	/**
	 * Constructor for PauseData
	 * @param parent
	 * @param itemData
	 * @param modelData
	 */
	public PauseData(XmlInstructionBase parent, ItemNode itemData,
			ItemNode modelData) throws Exception
	{
		
		setParent(parent);
		//fetch the data from the xml file
		updateData(itemData);
		
		//set the instruction task so that the handler will know what to do with this instruction
		setInstructionTask(1046);
		
		//pause data doesn't require any model	
		setInstructModel(null);
		
	}
	
	@Override
	public void updateData(ItemNode itemData){
		
		// Attributes must be loaded before the first and next calls walk them.
		itemData.setItemAttrib();		
		ItemAttribute attribute = itemData.getFirstAttribute();
		
		while(attribute != null)
		{
			switch(attribute.getTagType())
			{
				case 2405 :
					//get the value for the attribute; convert if needed and assign its value
					pauseTime = attribute.getFloatValue();
					break;
					
				case 2726 :
					//get the value for the attribute; convert if needed and assign its value
					if(attribute.getStringValue()==null)
						responseCaptureAllowed = null;
					else if(attribute.getStringValue().equalsIgnoreCase("yes"))
						responseCaptureAllowed = Boolean.TRUE;
					else 
						responseCaptureAllowed = Boolean.FALSE;
	
					break;
					
				default :
					break;

			}//switch
			
			attribute = itemData.getNextAttribute();
		}
		
	}
	
	
	/**
	 * Method to retrieve the pause time in seconds
	 */
	public float getPauseTime()
	{
		return pauseTime;
	}
	
	
	/**
	 * Method to retrieve the response capture allowed value for the pause
	 */
	public Boolean isResponseCaptureAllowed()
	{
		return responseCaptureAllowed;
	}
}
