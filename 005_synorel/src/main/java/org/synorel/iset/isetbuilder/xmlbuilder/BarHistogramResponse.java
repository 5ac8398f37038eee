package org.synorel.iset.isetbuilder.xmlbuilder;

/** 
 * <code>BarHistogramResponse</code> is a multiple choice response whose choices are laid out as a bar histogram.
 * @see         org.synorel.iset.isetbuilder.xmlbuilder.ItemF, org.synorel.iset.isetbuilder.xmlbuilder.ResponseF
 */
public class BarHistogramResponse extends MultiChoiceResponse {
	
	public BarHistogramResponse(BarHistogramResponse rb) throws Exception {
		super(rb);
	}

	/**
	 * Without model data no model is set, and getChoiceListModel then returns null.
	 */
	public BarHistogramResponse(ItemNode node, ItemNode modelData, int paneNumber, int seqNumber, ItemDataManager defaultModels) throws Exception {
		updateData(node, paneNumber, seqNumber);
		if(modelData!=null)
			setInstructModel(new ResponseGroupModel(modelData, defaultModels));		
	}

	public ChoiceListModel getChoiceListModel() {
		if(this.getInstructModel()!=null)
			return ((ResponseGroupModel)getInstructModel()).getChoiceListModel();
		else
			return null;
	}

}
