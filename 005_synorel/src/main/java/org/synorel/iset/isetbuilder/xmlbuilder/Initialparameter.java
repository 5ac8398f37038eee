/*
 * Holds one name/value parameter read from an ItemNode. The constructor sets the parent, parses,
 * and only then sets task code 1171. updateData walks the children: the inner nodes of a 2424
 * child give the value, and those of a 4013 child give the name. The alignment and spacing helpers
 * read an ImageModel when a model has been set.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

import java.io.IOException;
import java.io.Serializable;

public class Initialparameter  extends XmlInstructionBase  implements Serializable{
	public Initialparameter(Initialparameter source) throws Exception {
		super(source);
	}

	public Initialparameter(XmlInstructionBase parent, ItemNode itemInfo,ItemNode instructData) throws IOException,Exception{
		super();
		setParent(parent);

		this.updateData(itemInfo,instructData);
		this.setInstructionTask(1171);
	}
	
	public void updateData(ItemNode itemInfo,ItemNode instructData) throws IOException,Exception{		
		itemInfo.setItemAttrib();
		itemInfo.pushState();
		boolean bRet = itemInfo.setToChild();		
		while (bRet){
			switch (itemInfo.getTagType()) {
			case 2424:
				// The inner walk has its own pushState/popState, so the outer setToNext resumes
				// from the saved position.
				itemInfo.pushState();
				boolean childFound = itemInfo.setToChild();
				while(childFound){
					// Each inner node overwrites the value, so with two inner nodes the second one
					// wins. With none, value stays null.
					this.setValue(itemInfo.getNodeValue());
					childFound = itemInfo.setToNext();
				}
				itemInfo.popState();
				break;
			case 4013:
				itemInfo.pushState();
				childFound = itemInfo.setToChild();
				while(childFound){
					this.setName(itemInfo.getNodeValue());
					childFound = itemInfo.setToNext();
				}
				itemInfo.popState();
				break;
			default : break;
			}
			bRet = itemInfo.setToNext();
		}
		itemInfo.popState();
	}
	
	/**
	 * Returns a new model with horizontal type 6001 on each call and stores nothing.
	 */
	public AlignmentModel setDefaultAlignments(){	
		AlignmentModel arrAlignment = new AlignmentModel();
		HorizontalAlignment hAlignment = new HorizontalAlignment();
		hAlignment.setAlignmentType(6001);
		arrAlignment.setHorizontalAlignment(hAlignment);
		return arrAlignment;
	}	
    /**
     * The model must be an ImageModel for the cast to succeed. Without a model the result is 6002.
     */
    public int getHorizontalAlignmentType(){
    	if(this.getInstructModel()!=null){
    		return ((ImageModel)this.getInstructModel()).getHorizontalAlignmentType();
    	}else
        	return 6002;
    }
    /**
     * Returns 0 when either the model or its spacing is null, and the bottom-spacing getter works
     * the same way.
     */
    public float getOuterTopSpacing(){
    	if(this.getInstructModel()!=null){
    		OuterSpaceModel spacing = ((ImageModel)this.getInstructModel()).getSpacing();
    		if(spacing!=null)
        		return spacing.getTopSpacing();
    	}
    	return 0;
    }
    public float getOuterBottomSpacing(){
    	if(this.getInstructModel()!=null){
    		OuterSpaceModel spacing = ((ImageModel)this.getInstructModel()).getSpacing();
    		if(spacing!=null)
        		return spacing.getBottomSpacing();
    	}
        return 0;
    }	
	private String name;
	private String value;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}

	
}
