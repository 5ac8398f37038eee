/*
 * A response for inserted text. When instruct data is given, it sets an InsertTextModel as the
 * model and builds a TextModel from the "inserttextmodel" tag, saving and restoring the cursor
 * around that. It then parses the item using the item and option indexes.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

import java.util.Vector;

public class InsertTextResponse  extends Response{
	private TextModel textModel;
	public InsertTextResponse(InsertTextResponse source) throws Exception{
		super(source);
		// The copy shares the source's vector, because the getter returns the field itself.
		this.insertTextData = source.getInsertTextData();		
	}	
	public InsertTextResponse(XmlInstructionBase parent, ItemNode itemInfo,
			ItemNode instructData,int itemIndex,int opIndex) throws Exception{
		super();
		insertTextData = new Vector();
		if(instructData!=null){
			this.setInstructModel(new InsertTextModel(instructData));
			instructData.pushState();
			instructData.setCurrentTag("inserttextmodel");		
			textModel = new TextModel(new TextModel(instructData));
			instructData.popState();
		}
		this.updateData(itemInfo,itemIndex,opIndex);		
	}

	private Vector insertTextData;
	public Vector getInsertTextData() {
		return insertTextData;
	}
	public void setInsertTextData(Vector insertTextData) {
		this.insertTextData = insertTextData;
	}
	/**
	 * Reads the baseline from the InsertTextModel, or returns 0 without a model.
	 */
	public int getBaseLine(){
		if(this.getInstructModel()!=null){
			return ((InsertTextModel)this.getInstructModel()).getBaseLine();
		}
		else
			return 0;
	}
}
