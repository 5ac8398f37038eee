package org.synorel.iset.isetbuilder.xmlbuilder;

public class AudioResponse extends Response {
	private int prepTime, responseTime; 
	private boolean timed = false;

	/**
	 * The instructions node is accepted but not read by this constructor.
	 */
	public AudioResponse(ItemNode responseInstruction, ItemNode instructions, int paneNumber, int inPaneSeq) throws Exception {
		updateData(responseInstruction, paneNumber, inPaneSeq);
	}
	
	//Use updateData method to parse the ItemNode data and populate local data fields
	public void updateData(ItemNode responseInstruction, int paneNumber, int inPaneSeq) throws Exception{
		// The base class parses the shared response fields first; this method then reads only the
		// timing attributes.
		super.updateData(responseInstruction, paneNumber, inPaneSeq);	
		
		responseInstruction.pushState();
		// Moves to the response information tag so its attributes can be read; the position is
		// restored after the loop.
		responseInstruction.setCurrentTag("item_response_information");
		
		responseInstruction.setItemAttrib();  //prep time and response time are read from these attributes
		ItemAttribute attrib = responseInstruction.getFirstAttribute();
		while(attrib!=null){
			switch (attrib.getTagType()) {
				// Either time attribute alone marks the response as timed; a missing time stays 0.
				case 4024: // prep time
					prepTime= attrib.getIntValue();
					timed = true;
					break;
				case 4025: // response time
					responseTime = attrib.getIntValue();
					timed = true;
					break;
			}
			attrib = responseInstruction.getNextAttribute();
		}
		
		responseInstruction.popState();
	}

	/** 
	 * Returns the prep time
	 * @return the prep time
	 */
	public int getPrepTime(){
		return prepTime;
	}
	
	/**
	 * Returns the response time
	 * @return the response time
	 */
	public int getResponseTime(){
		return responseTime;
	}
	
	/**
	 * True if this response is timed, flase otherwise
	 * @return true if this response is timed, false otherwise
	 */
	public boolean isTimed(){
		return timed;
	}
}
