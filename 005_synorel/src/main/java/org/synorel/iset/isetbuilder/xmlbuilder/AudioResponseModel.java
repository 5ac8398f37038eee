package org.synorel.iset.isetbuilder.xmlbuilder;

import java.util.Vector;

/**
 * Display settings for an audio response timer: clock or bar, count direction, labels and time
 * labels.
 */
public class AudioResponseModel extends TextModel{
	/** Information related to the response time */
	private Vector<TimeLabelModel> timeLableModels = new Vector<TimeLabelModel>();
	/** Whether the applet that is diplaying the time has a clock, or just a progress bar */
	private boolean timerApplet = true;
	/** Whether the count will count up or count down */
	private boolean countDirectionUp = true;
	/** Whether the applet is to display infomation labels */
	private boolean infoLabels;
	/** The number of seconds between display points */
	private float displayPointGap;
	/** Informtion related to how the prep time and time remaing is to be displayed */
	private TimeInfoModel timeInfoModel;
	
	/**
	 * Constructs a AudioResponseModel object. 
	 * @param node node containing the information to model
	 */
	public AudioResponseModel(ItemNode node) throws Exception {
		updateData(node);
	}

	/**
	 * Updates the model
	 * @param node node containing a question's data
	 */
	public void updateData(ItemNode node) throws Exception {
		node.pushState();
		boolean found = node.setToChild();
		while(found==true){
			switch (node.getTagType()){
				case 3301: // timer information
					updateTimerInfo(node);
					break;
				case 3302: // count direction
					updateCountDirection(node);
					break;
			}
			found = node.setToNext();
		}				
		node.popState();
	}
	
	/**
	 * Updates the model
	 * @param node node containing a question's data
	 */
	private void updateTimerInfo(ItemNode node) throws Exception {
		node.setItemAttrib();
		ItemAttribute attrib = node.getFirstAttribute();
		while(attrib!=null){
			switch (attrib.getTagType()) {
				case 3306:
					displayPointGap = attrib.getFloatValue();
					break;
				case 3305:
					// Tag 4004 sets the flag and 4005 clears it; any other value leaves it
					// unchanged.
					switch(attrib.getValueTagType()) {
						case 4004:
							infoLabels = true;
							break;
						case 4005:
							infoLabels = false;
							break;
					}
					break;
			}
			attrib = node.getNextAttribute();
		}
		
		node.pushState();
		boolean found = node.setToChild();
		while(found==true){
			switch (node.getTagType()){
				case 3303:
					// Time labels are appended, so calling updateData twice on one model keeps the
					// labels from both calls.
					timeLableModels.add( new TimeLabelModel(node));
					break;
				case 3304:
					timeInfoModel = new TimeInfoModel(node);
					break;
			}
			found = node.setToNext();
		}				
		node.popState();
	}
	
	/**
	 * Updates the model
	 * @param node node containing a question's data
	 */
	private void updateCountDirection(ItemNode node){		
		// Only attributes are read here; child tags of the count direction node are ignored.
		node.setItemAttrib();
		ItemAttribute attrib = node.getFirstAttribute();
		while(attrib!=null){
			switch (attrib.getTagType()) {
				case 3305:
					switch(attrib.getValueTagType()) {
						case 4004:
							timerApplet = true;
							break;
						case 4005:
							timerApplet = false;
							break;
					}
					break;
				case 3318:
					switch(attrib.getValueTagType()) {
						// Value 3319 clears the up flag and 3320 sets it.
						case 3319:
							countDirectionUp = false;
							break;
						case 3320:
							countDirectionUp = true;
							break;
					}
					break;
			}
			attrib = node.getNextAttribute();
		}		
	}

	/**
	 * Specifies if the question has information labels
	 * @return if the question has information labels
	 */
	public boolean canDisplayInfoLabels(){
		return infoLabels;
	}
	
	/**
	 * Returns true if the applet is displaying the time as a clock, false otherwise
	 * @return true if the applet is displaying the time as a clock, false otherwise
	 */
	public boolean canDisplayTimerApplet(){
		return timerApplet;
	}
	
	/**
	 * Returns the time increment between points in a progress bar
	 * @return the time increment between points
	 */
	public float getDisplayPointGap(){
		return displayPointGap;
	}

	/**
	 * Returns the a vector of time labels
	 * @return the a vector of time labels
	 */
	public Vector<TimeLabelModel> getTimeLableModels(){
		return timeLableModels;
	}

	/**
	 * Returns the time label's count direction
	 * @return the time label's count direction. true for down, false for up
	 */
	public boolean isCountDirectionDown(){
		// Returns the stored up flag as it is, while isCountDirectionUp returns its negation;
		// callers depend on this pairing, so change both together.
		return countDirectionUp;
	}
	
	/**
	 * Returns the time label's count direction
	 * @return the time label's count direction. true for up, false for down
	 */
	public boolean isCountDirectionUp(){
		return !countDirectionUp;
	}
	
	/**
	 * Returns the prep time and remaining time model
	 * @return the prep time and remaining time model
	 */
	public TimeInfoModel getTimeInfoModel(){
		return timeInfoModel;
	}

}
