package org.synorel.iset.isetbuilder.xmlbuilder;

import org.synorel.iset.isetbuilder.xmlbuilder.voice.XmlVoiceExplanatoryTextData;

/**
 * The Class GridChoiceRow.
 */
public class GridChoiceRow extends XmlInstructionBase
{
	
	/** The row count. */
	private int rowCount;

	/** The choice cells alignment. */
	private int choiceCellsAlignment = -1;

	/** The choice. */
	private Choice choice;
	
	/** The column alignment. */
	private HorizontalAlignment columnAlignment;
	
	/** The header row. */
	private HeaderRow headerRow;
	
	/** The cell index. */
	private int cellIndex;
	
	/** The use shared model. */
	private boolean   useSharedModel;
	
	/** The shared model. */
	private ChoiceListModel    sharedModel;

	/**
	 * Constructor.
	 */
	public GridChoiceRow()
	{
		super();
	}
	
	/**
	 * Constructor.
	 * 
	 * @param prevObject the prev object
	 * 
	 * @throws Exception the exception
	 */
	public GridChoiceRow(GridChoiceRow prevObject) throws Exception
	{
		super(prevObject);
		// Only rowCount and choiceCellsAlignment are copied; the header row, column alignment and
		// shared model stay unset.
		this.rowCount = prevObject.rowCount;          
		this.choiceCellsAlignment = prevObject.choiceCellsAlignment;
	}
	
	/**
	 * Constructor.
	 * 
	 * @param parent the parent
	 * @param nodeData the node data
	 * @param cur the cur
	 * 
	 * @throws Exception the exception
	 */
	public GridChoiceRow(XmlInstructionBase parent, ItemNode  nodeData, ItemNode   cur) throws Exception
	{
		setInstructionTask(1042);
		setParent(parent);
		
		// Tag 3085 gives the row its own model; otherwise the parent's model object is used as is.
		if(cur.getTagType() == 3085)
		{
			setInstructModel(new ChoiceListModel(cur));
		}else{
			setInstructModel(parent.getInstructModel());
		}
		
	    updateData(nodeData, cur);

	    // Runs after updateData, so the child items are built before the row takes the parent's
	    // pane number.
	    setPaneNumber(getParent().getPaneNumber());		
	}
	
	/**
	 * Constructor.
	 * 
	 * @param parent the parent
	 * @param nodeData the node data
	 * @param cur the cur
	 * @param nColCount the n col count
	 * @param headerRowObj the header row obj
	 * 
	 * @throws Exception the exception
	 */
	public GridChoiceRow(XmlInstructionBase parent, ItemNode  nodeData, ItemNode   cur, int nColCount, HeaderRow headerRowObj) throws Exception
	{
		// headerRowObj must be non-null. cellIndex starts at 0 and addCellData increments it
		// before use, so the first choice cell reads header entry 1.
		columnAlignment  = headerRowObj.getColumnHrzAlignment();
		headerRow = headerRowObj; 
		cellIndex = 0;
		setInstructionTask(1042);
		setParent(parent);
		if(cur.getTagType() == 3085)
		{
			setInstructModel(new ChoiceListModel(cur));
		}else{setInstructModel(parent.getInstructModel());}
		
        updateData(nodeData, cur);		
	    setPaneNumber(getParent().getPaneNumber());		
	}
	
	/**
	 * Constructor.
	 * 
	 * @param parent the parent
	 * @param nodeData the node data
	 * @param cur the cur
	 * @param nColCount the n col count
	 * @param headerRowObj the header row obj
	 * @param useSharedObject the use shared object
	 * @param rowModel the row model
	 * 
	 * @throws Exception the exception
	 */
	public GridChoiceRow(XmlInstructionBase parent, ItemNode  nodeData, ItemNode   cur, int nColCount, HeaderRow headerRowObj, boolean useSharedObject, ChoiceListModel rowModel) throws Exception
	{
		columnAlignment  = headerRowObj.getColumnHrzAlignment();
		headerRow = headerRowObj; 
		cellIndex = 0;
		// When useSharedObject is true, rowModel must be non-null; addCellData reads the choice
		// and cell models from it.
		sharedModel = rowModel;
		useSharedModel = useSharedObject;
		setInstructionTask(1042);
		setParent(parent);
		if(cur.getTagType() == 3085)
		{
			setInstructModel(new ChoiceListModel(cur));
		}else{setInstructModel(parent.getInstructModel());}
		
        updateData(nodeData, cur);
        
	    setPaneNumber(getParent().getPaneNumber());		
	}
	
	
	/** 
	 * This method updates object's data from the XML.
	 * 
	 * @throws Exception the exception
	 * @param nodeData the node data
	 * @param cur the cur
	 */
	public void updateData(ItemNode nodeData, ItemNode cur) throws Exception
	{
		  nodeData.setItemAttrib();
		  for(ItemAttribute s = nodeData.getFirstAttribute(); s != null; s = nodeData.getNextAttribute())
		  {
			  switch(s.getTagType())
			  {
				  case 2724:
					  this.setBookMarkString(s.getStringValue());
					  break;
			  }
		  }
		  
		  nodeData.pushState();
		  // Both cursors are saved, and each case pushes cur again, so that a setCurrentTag lookup
		  // for one child does not move cur for the next child.
		  cur.pushState();
		  boolean unmatchTagProcessed = nodeData.setToChild();
		  while(unmatchTagProcessed)
		  {
			  switch(nodeData.getTagType())
			  {
				  // sound
				  case 2403:	
					  	this.setIsMultiMedia(true);
						addSoundScript(this,nodeData,cur,false);
						break;
							
				  // header cell
				  case 2397:
					  cur.pushState();
					  addItemData(new HeaderCell(this, nodeData, cur));
					  // rowCount counts header, target, source and grid choice cells; sound,
					  // complex target lists, states and choice cells (2369) are not counted.
					  rowCount++;
					  cur.popState();
					  break;
					  
				  // target row cell
				  case 2130:
					  cur.pushState();
					  if(cur.setCurrentTag("targetcellmodel", cur.getCurrentNode()) == false)
							  throw new Exception("Missing Required Tag: targetcellmodel");
					  addItemData(new CellData(this,nodeData, cur, 1032));
					  rowCount++;
					  cur.popState();
					  break;
				  case 2132:
					  cur.pushState();
					  if(cur.setCurrentTag("targetcellmodel", cur.getCurrentNode()) == false)
					      throw new Exception("Missing Required Tag: targetcellmodel");
					  addItemData(new CellData(this,nodeData, cur, 1032, true));
					  rowCount++;
					  cur.popState();
					  break;
					  
				  case 2119:
					  cur.pushState();
					  if(cur.setCurrentTag("complextargetcellmodel") == false)
					      throw new Exception("Required Tag <complextargetcellmodel> missing.");
					  addItemData(new TargetList(this, nodeData, cur, true));
					  cur.popState();
					  break;

				  // source row cell
				  case 2135:					 
                      cur.pushState();
					  if(cur.setCurrentTag("sourcecellmodel") == false)
							  throw new Exception("Missing Required Tag: sourcecellmodel");  
					  addItemData(new CellData(this,nodeData, cur, 1031));
					  rowCount++;	
                      cur.popState();
					  break;
				  case 2398:
					  cur.pushState();
					  addItemData(new GridChoiceCell(this, nodeData, cur));
					  cur.popState();
					  rowCount++;
					  break;
					  
					  case 2714:
							addItemData(new XmlVoiceExplanatoryTextData(this,1119,nodeData));
							break;	
							
					case 2331:
							// An interactive state is kept only when its accession attribute
							// matches the item's accession number.
							if(matchesAccession(nodeData))
							{
								addItemData(new InteractiveState(this,true,nodeData, cur));
							}	
							break;
					case 2332:	
							if(matchesAccession(nodeData))
							{
								addItemData(new InteractiveState(this,false,nodeData, cur));
							}	
							break;
					// choice cell
					case 2369:
							addCellData(nodeData, cur);
							break;
			  }
			  
			  unmatchTagProcessed = nodeData.setToNext();
		  }
		  
		  nodeData.popState();
		  cur.popState();
		
	}
	
	/**
	 * Method addCellData.
	 * 
	 * @param n ItemNode
	 * @param res ItemNode
	 * 
	 * @throws Exception
	 */
	private void addCellData(ItemNode n, ItemNode res) throws Exception
	{
		// Reset so an alignment read for an earlier cell does not carry over to this one.
		choiceCellsAlignment = -1;
		cellIndex ++;
				
		updateChoiceCellsAttributes(n);
		
		// the shared choice is created once per row
		if(choice == null)
		{
			// The first choice cell creates the Choice and adds it before any cell, so it comes
			// first in this row's item data.
			if(useSharedModel)
			{
				choice = new Choice();
				choice.setParent(this);
				choice.setInstructionTask(1018);
				choice.setInstructModel(sharedModel.getChoiceModel());
			}else{
				if(res.setCurrentTag("choicemodel") == false)
					   throw new Exception("Missing Required Tag: choicemodel");
				
				choice = new Choice();
				choice.setParent(this);
	            choice.setInstructionTask(1018);
	            res.pushState();
	            choice.setInstructModel(new ChoiceModel(res));
	            res.popState();
			}	
			addItemData(choice);
		}
		
		CellData choiceCell;
		
		if(useSharedModel)
		{
			choiceCell = new CellData(this, n, res, useSharedModel, sharedModel.getCellModel());
		}else{
			choiceCell = new CellData(this, n, res);
		}
		
		
		// The cell's model is cast to CellModel; a missing box model or alignment model is created before
		// the alignment is written.
		CellModel cellInstructModel = (CellModel)choiceCell.getInstructModel();
	
		if(cellInstructModel.getBoxModel() == null)
		{
			cellInstructModel.setBoxModel(new BoxModel());
			
		}
		
		if(cellInstructModel.getBoxModel().getAlignmentModel() == null)
		{
			cellInstructModel.getBoxModel().setAlignmentModel(new AlignmentModel());
		}	
		
		HorizontalAlignment headerCellHrzAlignment = null;
		
		// get(cellIndex) uses the 1-based count, so a non-empty header row needs more than
		// cellIndex entries; for example, the second choice cell reads entry 2, which needs at
		// least 3 entries.
		if(headerRow != null && headerRow.getInstructData().size() !=0)
		{
			headerCellHrzAlignment = ((HeaderCell)headerRow.getInstructData().get(cellIndex)).getColumnHrzAlignment();
		}
		
		// cell attribute wins over the header cell, which wins over the parent's alignment
		if(choiceCellsAlignment != -1 )
		{
			// The align character comes from the header row's column alignment, when there is one.
			cellInstructModel.getBoxModel().getAlignmentModel().setHorizontalAlignmentType(choiceCellsAlignment, 
					columnAlignment != null ? columnAlignment.getAlignCharacter() : null);
		}else{	
			if(headerCellHrzAlignment != null)
			{	
				cellInstructModel.getBoxModel().getAlignmentModel().setHorizontalAlignmentType(headerCellHrzAlignment.getAlignmentType(), 
						headerCellHrzAlignment.getAlignCharacter());
			} 
				else{
			             // Last fallback: the parent's model must be a ChoiceListModel with a box model.
			             cellInstructModel.getBoxModel().getAlignmentModel().setHorizontalAlignment(((ChoiceListModel)getParent()
								.getInstructModel()).getBoxModel().getHorizontalAlignment());
				}
		}
		
		addItemData(choiceCell);
	}
	
	/**
	 * Method getRowCount.
	 * 
	 * @return int
	 */
	public int getRowCount()
	{
		return rowCount;
	}
	
	private boolean matchesAccession(ItemNode n) {
 		
 		n.setItemAttrib();
 		 for(ItemAttribute s = n.getFirstAttribute(); s != null; s = n.getNextAttribute())
		  {
			  switch(s.getTagType())
			  {
			  	case 2146:	
			  		getParent();
			  		String  accessionNum = getItemDataManager().getItemInfoData().getAccessionNumber();  
			  		// Matching ignores case, and the first matching 2146 attribute returns true.
			  		if(accessionNum!= null && 
			  				s.getStringValue() != null && 
			  				accessionNum.equalsIgnoreCase(s.getStringValue()))
							return true; 
			  		break;
			  }	  	  
		  }
 		 return false;
 	}
	
	/**
	 * Method getChoiceCellsAlignment.
	 * 
	 * @return int
	 */
	public int getChoiceCellsAlignment() 
	{
		return choiceCellsAlignment;
	}

	/**
	 * Method setChoiceCellsAlignment.
	 * 
	 * @param choiceCellsAlignment the choice cells alignment
	 */
	public void setChoiceCellsAlignment(int choiceCellsAlignment)
	{
		this.choiceCellsAlignment = choiceCellsAlignment;
	}
	
	/**
	 * Method updateChoiceCellsAttributes.
	 * 
	 * @param cur ItemNode
	 */
	public void updateChoiceCellsAttributes(ItemNode cur)
		{
               
            // Only attribute 2679 is read; other values leave choiceCellsAlignment at -1, which
            // lets the header or parent alignment apply.
            cur.setItemAttrib();
                for(ItemAttribute s = cur.getFirstAttribute(); s != null; s = cur.getNextAttribute())
                {
                   switch(s.getTagType())
                   {
                   	   case 2679:
                   		switch(s.getValueTagType())
                        {                   		
	                   		case 4009:
	                   			choiceCellsAlignment = 6002;
	                      		  break;
	                      	case 4010:
	                      		choiceCellsAlignment = 6001;
	                      		break;
	                      	case 4011:
	                      		choiceCellsAlignment = 6003;
	                      		break;
                      	}
                   }
                }
	}

	
}
