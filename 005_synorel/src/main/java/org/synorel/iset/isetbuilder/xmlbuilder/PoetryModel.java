/*
 * Reads the poetry format model: a poetrymodel element's style and line-numbering attributes and
 * its verse model. These are collected into a list of verse models that getPoetryModel indexes by
 * style. The one-argument constructor searches the current element's children for a 3530 tag,
 * while the two-argument one reads the current tag directly. Both push and pop the cursor, so the
 * caller's position is unchanged.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

import java.util.HashMap;
import java.util.Vector;

/**
 * This class is used to hold the details of the poetry modelElement mainly formatting data.
 */
public class PoetryModel extends BoxInstructModel 
{
	private boolean hasPoemLineNumber;
	private LineNumberingModel lineNumberModel;
	private int style = 1;
	private HashMap<String,Integer> styleIds;
	private Vector<VerseModel> verseModels = new Vector<VerseModel>();
	
	
	public PoetryModel()
	{
		super();
	}
	public PoetryModel(ItemNode modelData) throws Exception
	{
		super();
		modelData.pushState();
		
		//If the PoetryModel tag is there
		updateData(modelData);
		
		modelData.popState();
	}
	public PoetryModel(ItemNode modelData, boolean b) throws Exception
	{
		super();
		modelData.pushState();
		
		//read the model directly from the current tag
		readModel(modelData);
		
		modelData.popState();
	}
	@Override
	public void updateData(ItemNode modelData)throws Exception
	{		
		modelData.pushState();
		boolean hasChild = modelData.setToChild();
		while(hasChild)
		{	
			switch(modelData.getTagType())
			{
				case 3530:
					modelData.pushState();
					// A 3530 child whose cursor cannot move to a poetrymodel tag aborts with an
					// exception.
					if (!modelData.setCurrentTag("poetrymodel")) {
						throw new Exception("Tag not found: poetrymodel");
					}

					readModel(modelData);

					modelData.popState();
					break;
							
				default:
					break;
			}
			hasChild = modelData.setToNext();	
		}
		modelData.popState();
	}
	private void readModel(ItemNode modelData) throws Exception
	{
		VerseModel verseModel = null;
		// The flag is reset on every call, while lineNumberModel keeps any value from an earlier
		// call until a 4033 attribute replaces it.
		hasPoemLineNumber = false;
		
		if(getBoxModel() == null)
			setBoxModel(new BoxModel());
		
		modelData.setItemAttrib();
		ItemAttribute attr = modelData.getFirstAttribute();
		while(attr != null)
		{
			switch(attr.getTagType())
			{				
				case 2249:
					style = parseStyle(attr);
					break;
				case 4033: 
					// Any 4033 attribute loads a linenumberingmodel and throws if it is missing,
					// but only value tag 4004 turns line numbers on.
					if (attr.getValueTagType() == 4004) {
						hasPoemLineNumber = true;
					}
					modelData.pushState();
						if (!modelData.setCurrentTag("linenumberingmodel")) {
							throw new Exception("Tag not found: linenumberingmodel");
						}
						lineNumberModel = new LineNumberingModel(modelData);
						modelData.popState();
					break;
					
			}				
			attr=modelData.getNextAttribute();
		}
		// Children are scanned after attributes so each verse model receives the final line-number
		// flag and model. When several 3532 children exist, only the last one is kept, and it is
		// added once per call when style is positive.
		modelData.pushState();
		boolean hasChild = modelData.setToChild();
		while(hasChild)
		{
			switch(modelData.getTagType())
			{
				case 3532:
					verseModel = new VerseModel(modelData);
					verseModel.setHasLineNumbers(hasPoemLineNumber);
					verseModel.setLineNumberModel(lineNumberModel);
			}
			hasChild = modelData.setToNext();
		}
		if (verseModel != null && style > 0 ) {
			verseModels.add(verseModel);
		}
		modelData.popState();
	}

	public boolean hasPoemLineNumber() {
		return hasPoemLineNumber;
	}
	public void setPoemLineNumber(boolean hasPoemLineNumber) {
		this.hasPoemLineNumber = hasPoemLineNumber;
	}
	
	public LineNumberingModel getLineNumberModel() {
		return lineNumberModel;
	}

	private void initStyleIds() {
		styleIds = new HashMap<String,Integer>(8);
		styleIds.put("1",new Integer(1));
		styleIds.put("2",new Integer(2));
		styleIds.put("3",new Integer(3));
		styleIds.put("4",new Integer(4));
		styleIds.put("1b",new Integer(5));
		styleIds.put("2b",new Integer(6));
		styleIds.put("3b",new Integer(7));
		styleIds.put("4b",new Integer(8));
	}
	
	private int parseStyle( ItemAttribute attr ) throws Exception {
		if( styleIds == null )
			initStyleIds();
		int id = -1;
		String styleString = attr.getStringValue();
		if(styleIds.get(styleString) == null) {
			id = attr.getIntValue();
		} else {
			id = styleIds.get(styleString).intValue();
		}
		return id;
	}
	
	/**
	 * Uses id as a 1-based position, so id 3 returns the third verse model. An empty list throws
	 * with the style in the message, and an id of 0 or above the list size fails in
	 * Vector.elementAt.
	 */
	public VerseModel getPoetryModel(int id) throws Exception {
		if (verseModels.size() == 0) {
			throw new Exception("Could not find Poetry Model with style=" + id);
		}
		return verseModels.elementAt(id - 1);
	}
	
	public void setPoetryModels(Vector<VerseModel> verseModels) throws Exception {
		this.verseModels = verseModels;
	}
	
	public Vector<VerseModel> getPoetryModels() throws Exception {
		return this.verseModels;
	}
}
