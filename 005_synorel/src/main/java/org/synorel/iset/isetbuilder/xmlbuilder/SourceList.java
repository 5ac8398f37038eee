package org.synorel.iset.isetbuilder.xmlbuilder;

import java.awt.Color;
import java.io.IOException;

import org.synorel.iset.isetbuilder.xmlbuilder.voice.XmlVoiceExplanatoryTextData;

/**
 * AREA generation class for area based placing of response grouping areas
 */
public class SourceList extends TableGridChoiceList
{
    /**
     * Constructor for creating new SourceList from an other SourceList
     */
    public SourceList(SourceList thisOne) throws Exception
    {
        super(thisOne);
    }
    
    /**
     * Constructor for new SourceList from XML parser
     * @param parent <code>XmlInstructionBase</code> which contains this source area data
     * @param ItemNode itemNodeSourceArea - The source area node
     * @param ItemNode itemNodeModel - The model information/attributes for the source areas
     * @throws <code>IOException</code>
     */
    public SourceList(XmlInstructionBase parent, ItemNode itemNodeSourceArea, ItemNode itemNodeModel) throws IOException,Exception
    {
        //Set basic values
        setInstructionTask(1029);
        setParent(parent);
        setInstructModel(new SourceListModel(itemNodeModel));

        updateData(itemNodeSourceArea, itemNodeModel);
    }

    /**
     * Default constructor
     */
    public SourceList()
    {
    }
    
    /**
     * Update model from XML parser
     * @param itemNodeSource - <code>ItemNode</code> which contains the selection source area
     * @param itemNodeModel - <code>ItemNode</code> which contains the model information
     * @throws <code>IOException</code>
     */
    @Override
    public void updateData(ItemNode itemNodeSource, ItemNode itemNodeModel) throws IOException,Exception
    {
        // This check moves the model cursor before the push below, so the cursor is left at the
        // source area model after the call; a missing tag stops parsing with an exception.
        if (!itemNodeModel.setCurrentTag("sourceareamodel"))
            throw new Exception("Required Tag: <sourceareamodel> missing.");
        
        itemNodeSource.pushState();
        itemNodeModel.pushState();        
        
        boolean hasNode = itemNodeSource.setToChild();
        while (hasNode) {
            switch (itemNodeSource.getTagType()) {
            // Children of the source node are handled in document order; tags not listed here are
            // ignored.
            case 2714:   
                addItemData(new XmlVoiceExplanatoryTextData(this, 1119, itemNodeSource));
                break;
            case 4021:	
                TitleData newTitle = new TitleData(this, itemNodeSource, itemNodeModel);
                // The title gets the shared title model from the display model, not one parsed
                // from this node.
                newTitle.setInstructModel(getItemDataManager().getInfoModel().getItemDisplayModel().getTitleModel());
    		   ((BlockModel) newTitle.getInstructModel()).setIsVerticalLineSpcing(true); //insure proper spacing from response
    		   ((BlockModel) newTitle.getInstructModel()).setBottomSpacing(1.0f); //bottom spacing
                addItemData(newTitle);
               break;
            // Inside this element, grid rows and header rows are added in order, and the largest
            // row cell count seen so far is kept through setColumnCount(...) so later padding can make every
            // row that wide.
            case 2210: 
                itemNodeSource.pushState();
                itemNodeModel.pushState();                               
                
                boolean hasNextNode = itemNodeSource.setToChild();
                while (hasNextNode) {
				
					if(itemNodeSource.getTagType() == 2293) {
						GridChoiceRow gridChoiceRow = new GridChoiceRow(this, itemNodeSource, itemNodeModel);
						addItemData(gridChoiceRow);
						setColumnCount(Math.max(getColumnCount(), gridChoiceRow.getRowCount()));

						// Every CellData in a grid row is switched to a model taken from this
						// list's model.
						for(int i=0; i< gridChoiceRow.getInstructData().size(); i++)
							if(gridChoiceRow.getInstructData().get(i) instanceof CellData)
								gridChoiceRow.getInstructData().get(i).setInstructModel(((SourceListModel)
								getInstructModel()).getSourceCellModel());

					} else if (itemNodeSource.getTagType() == 2395) {
						HeaderRow headerRow = new HeaderRow(this, itemNodeSource, itemNodeModel);
						addItemData(headerRow);
						setColumnCount (Math.max(getColumnCount(), headerRow.getRowCount()));
					} else if (itemNodeSource.getTagType() == 2714) {
						addItemData(new XmlVoiceExplanatoryTextData(this, 1119, itemNodeSource));
					}
					hasNextNode = itemNodeSource.setToNext();
				}
				itemNodeSource.popState();
				itemNodeModel.popState();					
			}
			hasNode = itemNodeSource.setToNext();
		}
		itemNodeSource.popState();
		itemNodeModel.popState();
		// Order matters: after normalizeColumns(), rows are padded to the widest row by addEmptyCells, then trimEmptyRowsAndLeadingCells()
		// trims empty rows and leading cells, which needs full rows.
		normalizeColumns();
		addEmptyCells(itemNodeModel);
		trimEmptyRowsAndLeadingCells();
   }

	/**
	 * Second pass: for every grid row or header row, the first cell is removed when it has no
	 * content.
	 */
	private void trimEmptyRowsAndLeadingCells() {

//Drop header rows whose cells are all empty; stop entirely as soon as a row
//has content in its first cell
		for (int i=0; i< getInstructData().size(); i++) {

			if (getInstructData().get(i) instanceof GridChoiceRow) {
		// A grid row with an empty first cell is skipped; the first one with content ends the
		// method, so the second pass below is skipped too.
		int total_cell_data = (
	((GridChoiceRow)getInstructData().get(i)).getInstructData().get(0)).getInstructData().size();
		if (total_cell_data==0) {
			continue;
	} else { return; }
	} else if (getInstructData().get(i) instanceof HeaderRow) {
			HeaderRow hr = (HeaderRow)getInstructData().get(i);
			int total_cell_data = hr.getInstructData().get(0).getInstructData().size();
			if (total_cell_data!=0) {
				return;
			} else {
boolean remove=true;
			for (int j=1; j< hr.getInstructData().size(); j++) {
					if (hr.getInstructData().get(j).getInstructData().size()!=0) {
						remove=false;
						break;
					}
				}
	if (remove) {
			for (int j=0; j< hr.getInstructData().size(); j++)
				hr.getInstructData().remove(j);
			// i is decremented after the removal so the row that moves into this index is checked
			// next.
			getInstructData().remove(i--);
					}
			}
		}
}

		for (int i=0; i< getInstructData().size(); i++) {

			if (getInstructData().get(i) instanceof GridChoiceRow) {
				int total_cell_data = ((
			getInstructData().get(i)).getInstructData().get(0)).getInstructData().size();
				if (total_cell_data==0) {
					getInstructData().get(i).getInstructData().remove(0);
				}
			} else if (getInstructData().get(i) instanceof HeaderRow) {
				int total_cell_data = ((
    getInstructData().get(i)).getInstructData().get(0)).getInstructData().size();
				if (total_cell_data==0) {
					getInstructData().get(i).getInstructData().remove(0);
				}
			}
		}

	}

    /**
     * Utility to return header row placement
     */
    public int getHeaderRowPlacement()
    {
        // Each of these model getters returns 0 when there is no model.
        if(getInstructModel()!=null)
            return ((SourceListModel)getInstructModel()).getHeaderRowPlacement();
        return 0;
    }

    /**
     * Utility to return header column placement
     */
    public int getHeaderColumnPlacement()
    {
        if(getInstructModel()!=null)
            return ((SourceListModel)getInstructModel()).getHeaderColumnPlacement();
        return 0;
    }
    
    /**Utility to get minimum header cell width*/
    public int getMinimumHeaderCellWidth()
    {
        if(getInstructModel()!=null)
            return ((SourceListModel)getInstructModel()).getMinimumHeaderCellWidth();
        return 0;
    }   

    /**Utility to get minimum source cell width*/
    public int getMinimumSourceCellWidth()
    {
        if(getInstructModel()!=null)
            return ((SourceListModel)getInstructModel()).getMinimumSourceCellWidth();
        return 0;
    } 

    /** 
     * Utility to retrieve horizontal cell gap
     * @return <code>int</code> horizontal cell gab
     */
    @Override
    public int getHorizontalCellGap(){
        // The cell gaps return -1 when there is no model.
        if(getInstructModel()!=null)
            return ((SourceListModel)getInstructModel()).getHorizontalCellGap();
        return -1;
    }

    /**
     * Utility to retrieve vertical cell gap
     * @return <code>int</code> vertical cell gap
     */
    @Override
    public int getVeritcalCellGap(){
        if(getInstructModel()!=null)
            return ((SourceListModel)getInstructModel()).getVerticalCellGap();
        return -1;
    }

    /**
     * Going through the entire source list, if there are rows with fewer number of cells than the
     * largest number, adds empty cells to fill up to the largest number
     * @param itemNodeModel The <code>ItemNode</code> containing default cell model
     */  
     @Override
     public void addEmptyCells(ItemNode itemNodeModel) throws Exception
     {
	  // Pads each row up to the largest cell count kept by setColumnCount(...); a row already that wide gets
	  // nothing.
	  for(int i=0; i< getInstructData().size();i++)
        {
            itemNodeModel.pushState();
            // Example: with a widest count of 4 and a row of 2 cells, 2 empty cells are added.
            int remainingCells = getColumnCount()- getInstructData().get(i).getInstructData().size();

            for(int j=0; j< remainingCells; j++) 
            {
                // Each added cell runs inside its own push and pop, so a failed tag lookup in one
                // pass does not move the cursor for the next.
                itemNodeModel.pushState(); 
                if(getInstructData().get(i) instanceof GridChoiceRow)
                {
                    // Grid rows get source cells built from sourcecellmodel; a missing tag stops
                    // parsing with an exception.
                    if (!itemNodeModel.setCurrentTag("sourcecellmodel"))
                        throw new Exception("Missing Required Tag: sourcecellmodel");
                    getInstructData().get(i).getInstructData().addElement(new CellData(this, itemNodeModel, 1031));
                } else if(getInstructData().get(i) instanceof HeaderRow) {

                    itemNodeModel.pushState();
                    // Header rows look for headercellmodel only under the current model node and
                    // throw when it is absent.
                    if (!itemNodeModel.setCurrentTag("headercellmodel", itemNodeModel.getCurrentNode()))
						throw new Exception("Missing Required Tag: headercellmodel");
                    HeaderCell headerCell = new HeaderCell(this);
                    headerCell.setInstructModel(new CellModel(itemNodeModel));
                    getInstructData().get(i).getInstructData().addElement(headerCell);
					itemNodeModel.popState();
                }
				itemNodeModel.popState();
            }
			itemNodeModel.popState();
        }
	}

    /**
     * Utility to retrieve border color
     * @return <code>Color</code> of border
     */
    @Override
    public Color getBorderColor()
    {
        if(getInstructModel()!=null)
            if(((SourceListModel)getInstructModel()).getBoxModel()!=null && ((SourceListModel)getInstructModel()).getBoxModel().getBoxBorder()!=null)
                return ((SourceListModel)getInstructModel()).getBoxModel().getBoxBorder().getColor();
        // With no model, box model or border, the default color, width 1 and border type 15001 are
        // returned.
        return DEFAULT_BACK_COLOR;
    }

    /**
     * Utility to retrieve border width
     * @return <code>int</code> border width
     */       
    @Override
    public int getBorderWidth()
    {
        if(getInstructModel()!=null)
            if(((SourceListModel)getInstructModel()).getBoxModel()!=null && ((SourceListModel)getInstructModel()).getBoxModel().getBoxBorder()!=null)
                return ((SourceListModel)getInstructModel()).getBoxModel().getBoxBorder().getWidth();
        return 1;
    }
    
    /**
     * Utility to retrieve border type 
     * @return <code>int</code> border type
     */       
    @Override
    public int getBorderType()
    {
        if(getInstructModel()!=null)
            if(((SourceListModel)getInstructModel()).getBoxModel()!=null && ((SourceListModel)getInstructModel()).getBoxModel().getBoxBorder()!=null)
                return ((SourceListModel)getInstructModel()).getBoxModel().getBoxBorder().getBorderType();
        return 15001;
    }
    
    /**
     * Determines if border is top border 
     * @return true if top border
     */    
    @Override
    public boolean isTop()
    {
        // These four checks read the model with no null check, so they need a model to be set.
        return ((SourceListModel)getInstructModel()).getHeaderRowPlacement()==6018;
    }

    /**
     * Determines if border is bottom border 
     * @return true if bottom border
     */    
    @Override
    public boolean isBottom()
    {
       return ((SourceListModel)getInstructModel()).getHeaderRowPlacement()==6019;
    }
    
    /**
     * Determines if border is left border 
     * @return true if left border
     */    
    @Override
    public boolean isLeft()
    {
        return ((SourceListModel)getInstructModel()).getHeaderColumnPlacement()==6020;
    }
    
    /**
     * Determines if border is right border 
     * @return true if right  border
     */    
    @Override
    public boolean isRight()
    {
       return ((SourceListModel)getInstructModel()).getHeaderColumnPlacement()==6021;
    }
    
    /**
     * Always returns 0
     * @return <code>float</code> ( 0)
     */    
    @Override
    public float getHeaderCellWidth()
    {
        return 0f;
    }
    
    /**
     * Always returns 0
     * @return <code>float</code> ( 0)
     */    
    @Override
    public float getResponseCellWidth()
    {
        return 0f;
    }

    /**
     * Query whether or not the source cells has border
     * @return true if  cell has border
     */
    @Override
    public boolean hasBorder(){


        // A border exists only when the cell model, its box model and its border are all present
        // and the border type is not 13023.
        if(getInstructModel()!=null)
        if(((SourceListModel)getInstructModel()).getHeaderCellModel()!=null && ((SourceListModel)getInstructModel()).getHeaderCellModel().getBoxModel()!=null
                && ((SourceListModel)getInstructModel()).getHeaderCellModel().getBoxModel()!=null && ((SourceListModel)getInstructModel()).getHeaderCellModel().getBoxModel().getBoxBorder()!=null)
        return (!( ((SourceListModel)getInstructModel()).getHeaderCellModel().getBoxModel().getBoxBorder().getBorderType() == 13023) )? true : false;
        return false;
    }

	public boolean isVariableRowHeight() {

        if(getInstructModel()!=null) return ((SourceListModel)getInstructModel()).isVariableRowHeight();
        return false;
}

     public boolean isBasealignSourceCells() {
        if(getInstructModel()!=null) return ((SourceListModel)getInstructModel()).isBasealignSourceCells();
        return false;
}
}
