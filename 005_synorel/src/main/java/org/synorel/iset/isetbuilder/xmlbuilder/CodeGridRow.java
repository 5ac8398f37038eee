package org.synorel.iset.isetbuilder.xmlbuilder;

/**
 * CodeGrid row data
 * 
 *
 */
public class CodeGridRow extends XmlInstructionBoxBase {

	/** Code line indent level */
	private int codeLineIndent;
		
	/** Contains the label string for the cells in the row (all cells will have
	 * the same label) */
	private String codeLabelStr;
	
	/** Separate standalone code line item data */
	private boolean standalone;
	
	/** Each row has a code cell */
	private CodeCellData codeCell;
	
	/** If the row has a label it will be in this cell */
	private CodeCellData labelCell;
	

	/**
	 * CodeGridRow constructor
	 * @param parent
	 * @param linetargetTree
	 * @param lineSrcTree
	 * @throws Exception
	 */
	public CodeGridRow(XmlInstructionBase parent,  ItemNode linetargetTree, ItemNode lineSrcTree) throws Exception{
		
		// The tree arguments are not used. Cells are added later through addCodeLabelCell,
		// updateData or addEmptyCell.
		super();
		setInstructionTask(1185);	
		setParent(parent);
		
	}
	
	/**
	 * @return the codeindentLevel
	 */
	public int getnCodeLineIndent() {
		return codeLineIndent;
	}
	
	/**
	 * @param codeLineIndent the code line indent to set
	 */
	public void setnCodeLineIndent(int codeLineIndent) {
		this.codeLineIndent = codeLineIndent;
	}

	/**
	 * @return the codeLabelStr
	 */
	public String getCodeLabelStr() {
		return codeLabelStr;
	}

	/**
	 * Adds a label cell holding the given label string
	 * @param codeLabelStr the label string
	 */
	public void addCodeLabelCell(String codeLabelStr, XmlInstructionBase parent,  ItemNode linetargetTree, ItemNode lineSrcTree) throws Exception{

		  // If the parent's model is not a CodeModel, model stays null and the CodeCellData
		  // constructor throws when it reads the alignment.
		  CodeModel model = null;
		  
		  //Get the box model. DMI_CodeData OBJECT is the parent
		  if( this.getParent().getInstructModel() instanceof CodeModel){		 

		      model = (CodeModel)this.getParent().getInstructModel();
		  }
		  
		  //Store this to the local instance variable
		  this.codeLabelStr = codeLabelStr;
		  
			//Create a new label cell (if provided string is null, this will be used to 
		  //hold a space
			labelCell = new CodeCellData(this, codeLabelStr, model);
			
			// The label cell's model is replaced here by the parent's CodeModel, which overrides
			// the TextModel set up in the CodeCellData constructor for its text item.
			labelCell.setParent(this);
			
			//Set the model with the code label model data information
			labelCell.setInstructModel(model);

			addItemData(labelCell);
	
	}

	/**
	 * Determines if a label exists for this row
	 * @return True if the row has a label
	 */
	public boolean hasLabel(){
		
		//If weither of the variables for the label are 
		//valid, we have a label in this row
		if((codeLabelStr == null) && (labelCell == null)){
			return false;
		}else {
			return true;
		}
	}

	
	/**
	 * Called in the startElementReader for STC_CODE_LINE when a new line has been added to the reference tree.
	 * Adds the new line and text information to the ItemData tree.
	 * @param targetTree
	 * @param srcTree
	 */
	public void updateData(ItemNode targetTree, ItemNode srcTree) throws Exception{
		

		CodeModel model = null;
		  
		  //Get the box model. DMI_CodeData OBJECT is the parent
		  if( this.getParent().getInstructModel() instanceof CodeModel){		 

		      model = (CodeModel)this.getParent().getInstructModel();
		  }
		  
		
		//Update the code cell data
		  //Add the line model and data
		srcTree.pushState();

		// Standalone is never set in this class, so it stays false and a "codelinemodel" tag is
		// always required.
		if (!standalone && !srcTree.setCurrentTag(
				"codelinemodel", srcTree.getCurrentNode()))
			throw new Exception("Tag not found: codelinemodel");
		
		
		codeCell = new CodeCellData(this, targetTree, srcTree, true);
		
		//Set the model with the code label model data information
		if(model != null){
			// Without a CodeModel, the cell's alignment stays at whatever LineData set, and its
			// model becomes null.
			codeCell.setLineHorizontalAlignmentType(model.getHLineAlignment(), true);
		}
		
		codeCell.setInstructModel(model);
		
		// set code cell indent
		codeCell.setLineIndent(codeLineIndent);
		
		//Set if the outer line over the cell
		codeCell.setOmittedLine(false);
		
	
		// adds a space after the label when more than one item and a label are present
		if (codeLabelStr != null) {
			if (codeCell.getInstructData() != null) {
				if (codeCell.getInstructData().size() > 1) {

					PlaceholderData space = new PlaceholderData(this,
							1113,
							17006,
							0, true);

					space.setInstructModel(new TextModel(
							srcTree));
					codeCell.addItemData(space, 1);
				}
			}

		}
		
		//Add the item
		addItemData(codeCell);

		
	}


	/**
	 * As some lines in code block may not have all the info, this will add empty cell.
	 * <line/>
	 * @throws Exception
	 */
	public void addEmptyCell() throws Exception {
		

		CodeModel model = null;
		  
		  //Get the box model. DMI_CodeData OBJECT is the parent
		  if( this.getParent().getInstructModel() instanceof CodeModel){		 

		      model = (CodeModel)this.getParent().getInstructModel();
		  }
		 
		  
		
		  //Store this to the local instance variable
		  this.codeLabelStr = null;
		  
			//Create a new label cell (if provided string is null, this will be used to hold a space
			labelCell = new CodeCellData(this, codeLabelStr, model);
			
			labelCell.setParent(this);
			
			//Set the model with the code label model data information
			labelCell.setInstructModel(model);
			
			
			addItemData(labelCell);
		
	}
	
}
