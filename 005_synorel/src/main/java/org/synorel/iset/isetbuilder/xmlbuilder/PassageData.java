/*
 * Describes a passage as a boxed instruction with task 1012. It carries an optional background
 * graphic, a language type code, links to separate simplified and traditional variants of the
 * passage, and a leader navigation flag. Layout is fixed here to border type 15001 and zero
 * margins on all four sides.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

public class PassageData extends XmlInstructionBoxBase {
	
	private GraphicData graphicData;
	/**
	 * The language code stays 190005 until setLanguageType replaces it, and no check limits the
	 * value.
	 */
	private int languageType = 190005;
	private PassageData simplifiedPassageData, traditionalPassageData;
	private boolean leaderNavigationEnable;

	/**
	 * Only the superclass copy runs, so the copy keeps the declared defaults for graphic,
	 * language, variants and navigation flag rather than taking the source's values.
	 */
	public PassageData(PassageData passageData) throws Exception {
		super(passageData);
	}

	
	public PassageData() 
	{			
		//set the instruction task so that the handler will know what to do with this instruction
		setInstructionTask(1012);
	}
	
	public PassageData(XmlInstructionBase parent, GraphicData passageGraphicData)
	{
		//set the instruction task so that the handler will know what to do with this instruction
		setInstructionTask(1012);
		setParent(parent);
		setGraphicData(passageGraphicData);
			
	}
	
	public void setGraphicData(GraphicData passageGraphicData)
	{
		graphicData=passageGraphicData;
	}
	
	/**
	 * Returns whatever setGraphicData last stored, or null when the no-argument or copy
	 * constructor was used.
	 */
	public GraphicData getBackgroundImage()
	{
		return graphicData;
	}
	
	public void setLanguageType(int language) {
		this.languageType = language;	
	}
	
	public int getLanguageType() {
		return this.languageType;	
	}
	
	public void setSimplifiedPassageData(PassageData simplifiedPassageData) {
		this.simplifiedPassageData = simplifiedPassageData;
	}
	
	public void setTraditonalPassageData(PassageData traditionalPassageData) {
		this.traditionalPassageData = traditionalPassageData;
	}
	
	public PassageData getTraditonalPassageData( ) {
		return this.traditionalPassageData;
	}

	public PassageData getSimplifiedPassageData( ) {
		return this.simplifiedPassageData;
	}
	
	@Override
	public int getBorderType() {
		return 15001;
	}

	@Override
	public float getLeftMarginPoints() {
		return 0;
	}

	@Override
	public float getRightMarginPoints() {
		return 0;
	}
	
	public float getTopMarginPoints() {
		return 0;
	}
	
	public float getBottomMarginPoints() {
		return 0;
	}
	
	public void setSetLeaderNavigationEnable(boolean leaderNavigationEnable) {
		this.leaderNavigationEnable = leaderNavigationEnable;
	}
	
	public boolean isSetLeaderNavigationEnable() {
		return this.leaderNavigationEnable;
	}
	
	
}
