package org.synorel.iset.isetbuilder.xmlbuilder;

/**
 * Added to create code line label data
 * 
 *
 */
public class CodeCellData extends LineData {
	
	/**Code label string */
	private String codeLabelStr;

	/** Determines if this is a grid label cell */
	private boolean isLabel;
	
	/** Grid row data for this cell */
	private CodeGridRow gridRow;



	/** Constructor for the labels in the grid */
	public CodeCellData(CodeGridRow parent, String labelStr, CodeModel model) throws Exception {
		// The label text is kept in codeLabelStr and also in a TextData that is added as this
		// cell's only item, so the label cell renders through its item list.
		super();
				
		setInstructionTask(1175);
		setCodeLabelStr(labelStr);
				
		this.gridRow = parent;
		isLabel = true;
		
		//Create an empty cell data to be used for filling the text data
		TextModel mod = new TextModel();
		TextData textData = new TextData(this.gridRow, labelStr);
		
		//Set the alignment for the empty data.
		//The alignment may come from the grid label model or the regular line model.
		//However if it is not set from the model, use left alignment
		if(model.gethLabelAlignment() != -1){
			// A label alignment of -1 means the model gave none, so the line alignment of the code
			// model is used instead; a null model throws here.
			this.setLineHorizontalAlignmentType(model.gethLabelAlignment(), true);
		}else{
			this.setLineHorizontalAlignmentType(model.getHLineAlignment(), true);
		}
		
		// If both the label and line alignments were unset (-1), the cell falls back to 6001, the
		// value also used as the left-align default in CodeModel.
		if(this.getHorizontalAlignmentType() == -1){
			this.setLineHorizontalAlignmentType(6001, true);
		}		
		
		//Set the codeLabelFont info to the data
		if(model.getCodeLabelFont() != null){
			// Without a label font in the model, the TextModel keeps its default font.
			mod.setItemFont(model.getCodeLabelFont());
		}
		
		//Add the model and data
		textData.setInstructModel(mod);
		this.addItemData(textData);
		
	}
	
	
	public CodeCellData(XmlInstructionBase parent, ItemNode targetTree,
			ItemNode srcNode, boolean labels) throws Exception {
		super(parent, targetTree, srcNode);

		// The parent must be a CodeGridRow or this cast throws ClassCastException; the labels flag
		// is not read.
		this.gridRow = (CodeGridRow)parent;
		setInstructionTask(1175);
		
		setParent(parent);

		
	}


	/**
	 * @return the codeLabelStr
	 */
	public String getCodeLabelStr() {
		return codeLabelStr;
	}

	/**
	 * @param codeLabelStr the codeLabelStr to set
	 */
	public void setCodeLabelStr(String codeLabelStr) {
		this.codeLabelStr = codeLabelStr;
	}

	/**
	 * @return the isLabel
	 */
	public boolean isLabel() {
		return isLabel;
	}


	/**
	 * @param isLabel the isLabel to set
	 */
	public void setLabel(boolean isLabel) {
		this.isLabel = isLabel;
	}

	/**
	 * @return the gridRow
	 */
	public CodeGridRow getGridRow() {
		return gridRow;
	}
	

}
