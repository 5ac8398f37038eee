/*
 * Builds placeholder text instructions with a token id, a width that defaults to 8, and optional
 * time display and date format settings. Most constructors set task 1050 and attach a
 * PlaceholderModel holding the type code. One constructor takes any task and a page type and sets
 * no model of its own. getType resolves the effective type from the model first, then from the
 * stored page type, then falls back to 15010.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

public class PlaceholderData extends TextData {
	
	private String tokenId;
	private int width = 8;
	private int type = 17001;
	private int timeDisplayType = -1;
	private boolean nonBreakingSpace = true;
	private String dateFormat, dateSeparator;

	public PlaceholderData(XmlInstructionBase parent, int type) throws Exception
	{
		super(parent, null);
		setInstructionTask(1050);
		
		setParent(parent);
		
		setInstructModel(new PlaceholderModel(type));
		
	}
	
	public PlaceholderData(XmlInstructionBase parent, int type, String bunkId, int width, TextModel ds) throws Exception
	{
		super(parent, null);
		setInstructionTask(1050);
		//set the model
		if(ds!=null)
			 setInstructModel(ds);
		else
			setInstructModel(new PlaceholderModel(type));
		this.setParent(parent);
		this.tokenId=bunkId;
		this.width=width;		
	}
	
	public PlaceholderData(XmlInstructionBase parent, int type, int width) throws Exception
	{
		super(parent, null);
		setInstructionTask(1050);
		
		setInstructModel(new PlaceholderModel(type));
		this.setParent(parent);
		this.width=width;		
	}
	
	/**
	 * Here width holds bufferSpace and type holds pageType. getType reports that page type only
	 * when instructTask is 1113 and no model is set.
	 */
	public PlaceholderData(XmlInstructionBase parent, int instructTask, int pageType, int bufferSpace, boolean nonBreakingSpace) throws Exception {
		super(parent, null);
		setInstructionTask(instructTask);	
		this.setParent(parent);
		this.width=bufferSpace;
		this.type = pageType;
		this.nonBreakingSpace = nonBreakingSpace;	
	}

	public PlaceholderData(XmlInstructionBase parent, int type, String bunkId, int width, TextModel ds, int timeDisplayType) throws Exception
	{
		// Chains to the five-argument constructor, so the same model choice applies before the
		// extra field is set.
		this(parent, type, bunkId, width, ds);
		this.timeDisplayType = timeDisplayType;
	}
	
	public PlaceholderData(XmlInstructionBase parent, int type, String bunkId, int width, TextModel ds, String dateFormat, String dateSeparator) throws Exception
	{
		this(parent, type, bunkId, width, ds);
		this.dateFormat = dateFormat;
		this.dateSeparator = dateSeparator;
	}
		
	public String getDateFormat() {
		return dateFormat;
	}

	public String getDateSeparator() {
		return dateSeparator;
	}

	public void setDateFormat(String dateFormat) {
		this.dateFormat = dateFormat;
	}

	public void setDateSeparator(String dateSeparator) {
		this.dateSeparator = dateSeparator;
	}

	public int getWidth() {
		return width;
	}
	
	/**
	 * For example, a PlaceholderModel(15009) yields 15009, and no model with task 1113 and the
	 * default type yields 17001. Any other model or task yields 15010.
	 */
	public int getType(){
		if (this.getInstructModel() != null) {
			if (this.getInstructModel() instanceof PlaceholderModel) {
				return ((PlaceholderModel)this.getInstructModel()).getPlaceholderType();
			}
		} else if (this.getInstructionTask() == 1113){
			return this.type;
		}
		return 15010;
		
	}
	
	public String getTokenID(){
		return tokenId;
	}

	public void setTimeDisplayType(int timeDisplayType) {
		this.timeDisplayType = timeDisplayType;
	}

	public int getTimeDisplayType() {
		return timeDisplayType;
	}
	
	public boolean isNonBreakingSpace() {
		return nonBreakingSpace;
	}
}
