/*
 * Collects Initialparameter entries from an ItemNode. The constructor sets the parent, then
 * updateData turns each 2855 child into an Initialparameter whose parent is this object and adds
 * it with addItemData. After parsing, the constructor sets task code 1170. Other children are
 * skipped, and the cursor is restored afterwards.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

import java.io.IOException;
import java.io.Serializable;
import java.util.Vector;

public class Initialparameters  extends XmlInstructionBase  implements Serializable{
	
	public Initialparameters(Initialparameters source) throws Exception {
		super(source);
	}	
	
	public Initialparameters(XmlInstructionBase parent, ItemNode itemInfo,ItemNode instructData) throws IOException,Exception{
		super();
		setParent(parent);

		this.updateData(itemInfo,instructData);
		this.setInstructionTask(1170);
	}
	

	public void updateData(ItemNode itemInfo,ItemNode instructData) throws IOException,Exception{
		itemInfo.pushState();
		boolean bRet = itemInfo.setToChild();		
		while (bRet){
			switch (itemInfo.getTagType()) {
			case 2855:
				// Every entry receives the same instructData.
				this.addItemData(new Initialparameter(this, itemInfo, instructData));	
				break;
			default : break;
			}
			bRet = itemInfo.setToNext();
		}
		itemInfo.popState();
	}
	
	public AlignmentModel setDefaultAlignments(){	
		AlignmentModel arrAlignment = new AlignmentModel();
		HorizontalAlignment hAlignment = new HorizontalAlignment();
		hAlignment.setAlignmentType(6001);
		arrAlignment.setHorizontalAlignment(hAlignment);
		return arrAlignment;
	}	
    /**
     * Casts the model to ImageModel and falls back to 6002 when there is no model. The spacing
     * getters below return 0 when the model or its spacing is absent.
     */
    public int getHorizontalAlignmentType(){
    	if(this.getInstructModel()!=null){
    		return ((ImageModel)this.getInstructModel()).getHorizontalAlignmentType();
    	}else
        	return 6002;
    }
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
    /**
     * Entries parsed by updateData go through addItemData, not into this vector. The vector holds
     * only what setvInitialparameter was given and is null otherwise.
     */
    private Vector<Initialparameter> vInitialparameter;
	public Vector<Initialparameter> getvInitialparameter() {
		return vInitialparameter;
	}

	public void setvInitialparameter(Vector<Initialparameter> vInitialparameter) {
		this.vInitialparameter = vInitialparameter;
	}

}
