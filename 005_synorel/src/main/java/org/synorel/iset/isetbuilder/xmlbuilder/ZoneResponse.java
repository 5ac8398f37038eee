package org.synorel.iset.isetbuilder.xmlbuilder;

/** Contains the defined responses a user might select */
public class ZoneResponse extends MultiChoiceResponse{
	private float responseTime;
	private float timeValue;
	private boolean timed;
	/** Copy constructor for zone response data */
	public ZoneResponse(ZoneResponse src)throws Exception{
		super(src);
		// The response time, the timed flag and the seconds value are all copied.
		responseTime=src.responseTime;
		timeValue=src.timeValue;
		timed=src.timed;
	}
	/** Create the zone response data */
	public ZoneResponse(ItemNode itemRootNode, ItemNode extraRootNode, int totalNumberChoices, int choiceLength, ItemDataManager dataManager)
		throws Exception{
		super(itemRootNode, extraRootNode, totalNumberChoices, choiceLength, dataManager);
		// Set before parsing so an item with neither time attribute counts as untimed.
		timed = false;
		updateData(itemRootNode, totalNumberChoices, choiceLength);
	}
	/** update the data for the response for this item */
	@Override
	public void updateData(ItemNode itemRootNode, int totalNumberChoices, int choiceLength)throws Exception{
 		ItemAttribute curItemAttribute;
		itemRootNode.pushState();
		// Attributes are read from the item_response_information tag, and the cursor is restored
		// afterwards.
		itemRootNode.setCurrentTag("item_response_information");
			itemRootNode.setItemAttrib();
			for (curItemAttribute = itemRootNode.getFirstAttribute(); curItemAttribute != null; 
					curItemAttribute = itemRootNode.getNextAttribute()){
				switch (curItemAttribute.getTagType()){
					case 4025: //response time
						timed = true;
						responseTime= curItemAttribute.getFloatValue();
						break;
					case 4024 : //response seconds
						timed = true;
						// Whole seconds are read as an int and stored as a float.
						timeValue = curItemAttribute.getIntValue();
						break;
			   }	
			}
		itemRootNode.popState();
	}
	/** return the answer delay */
	public float getReponseTime(){
		return responseTime;
	}
	/** return if this is a time response item */
	@Override
	public boolean isTimed(){
		return timed;
	}
}
