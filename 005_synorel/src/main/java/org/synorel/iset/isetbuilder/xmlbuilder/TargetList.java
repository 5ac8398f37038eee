/*
 * Builds a target list, a grid of rows plus header or footer rows, from an item tree, and exposes
 * its layout settings from a TargetListModel. A constructor first builds the model from dataNode,
 * then updateData walks currentNode's children. Paragraphs, titles, position data and voice text
 * are added directly, row groups go through updateTargetTable, and passages go through
 * updateTargetPassage. After the walk, updateData normalizes columns, pads short rows with empty
 * cells, strips empty rows and cells, and repositions the header row and column as the model says.
 * Every walker pushes both cursors on entry and pops them on exit.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

import java.awt.Color;
import java.io.IOException;

import org.synorel.iset.isetbuilder.xmlbuilder.voice.XmlVoiceExplanatoryTextData;

public class TargetList extends TableGridChoiceList
{
    /**
     * TargetList copy constructor
     * @param targetList TargetList
     */
    public TargetList(TargetList targetList) throws Exception
    {
        // Delegates entirely to the superclass constructor; nothing is re-read from item nodes
        // here.
        super(targetList);

    }

    /**
     * TargetList Constructor
     * @param parent XmlInstructionBase
     * @param currentNode ItemNode
     * @param dataNode ItemNode
     * @param vHeight boolean
     */
    public TargetList(XmlInstructionBase parent, ItemNode currentNode, ItemNode dataNode, boolean vHeight) throws IOException, Exception
    {
        setInstructionTask(1030);
        setParent(parent);
        // dataNode is saved around model construction so updateData starts reading from the same
        // position the caller passed in; vHeight is handed to the model.
        dataNode.pushState();
        TargetListModel model = new TargetListModel(dataNode, getItemDataManager(), vHeight);
        setInstructModel(model);
        dataNode.popState();
        updateData(currentNode, dataNode);
    }

    /**
     * TargetList Constructor
     * @param parent XmlInstructionBase
     * @param currentNode ItemNode
     * @param dataNode ItemNode
     */
    public TargetList(XmlInstructionBase parent, ItemNode currentNode, ItemNode dataNode) throws IOException, Exception
    {
        setInstructionTask(1030);
        setParent(parent);
        dataNode.pushState();
        TargetListModel model = new TargetListModel(dataNode, getItemDataManager());
        setInstructModel(model);
        dataNode.popState(); 
        updateData(currentNode, dataNode);
    }

    /**
     * Leaves the task, parent and model unset; the model-backed getters then return their
     * fallbacks, while isTop and the other placement tests need a model first.
     */
    public TargetList() 
    {

    }

    /**
     * updateData
     * @param currentNode ItemNode
     * @param dataNode ItemNode
     * @throws IOException
     */
    public void updateData(ItemNode currentNode, ItemNode dataNode) throws IOException, Exception
    {
        // Both cursors are saved here and restored after the child loop, so addEmptyCells searches
        // for cell model tags from the caller's dataNode position.
        currentNode.pushState();
        dataNode.pushState();
        boolean haveNext = currentNode.setToChild();
        while (haveNext)
        {
            switch(currentNode.getTagType())
            {
                case 2114:

                    // Each paragraph child works on its own saved dataNode state, since
                    // setCurrentTag below moves the cursor to the response model tag.
                    dataNode.pushState();

                    ParagraphData tablePara = new ParagraphData(this, currentNode, dataNode);
                    // Falls back to the default paragraph model when the paragraph data provides
                    // none, so getBoxModel below has a model to read.
                    if (null == tablePara.getInstructModel())
                        tablePara.setInstructModel(getDefaultParagraphModel());
                    tablePara.setInstructionTask(1049);
                      BoxModel bm = ((ParagraphModel)tablePara.getInstructModel()).getBoxModel();
                      // The box model is filled from the required itemcomplextableresponsemodel
                      // tag; a missing tag aborts the whole build with an exception.
                      if (!dataNode.setCurrentTag("itemcomplextableresponsemodel"))
                       {
                           throw new Exception("Required Tag <itemcomplextableresponsemodel> not found.");
                       }
                      bm.updateData(dataNode);
                     // look for the titlemodel parameters under displaymodel
                      ItemDisplayModel dm =  getItemDataManager().getInfoModel().getItemDisplayModel();
                      // This runs after bm.updateData so the title model's font, colours and
                      // border override the values just read; without a title model the response
                      // model values stay.
                      if (dm.getTitleModel() != null){
                          updateTitleModelAttributes(bm, dm.getTitleModel().getBoxModel());
                      }

                    // The outer space model is created on demand so the spacing below can always
                    // be set: vertical line spacing on and top spacing 0.5.
                    if (bm.getOuterSpaceModel() == null) 
                      bm.setOuterSpaceModel(new OuterSpaceModel());

                      bm.getOuterSpaceModel().setVerticalLineSpacing(true);
                      bm.getOuterSpaceModel().setTopSpacing(.5F);

                    this.addItemData(tablePara);
                    dataNode.popState();
                
                    break;
                case 2117:
                case 2294:
                    // Both tag types are plain row groups, read with the model already in place.
                    updateTargetTable(currentNode, dataNode);
                    break;
                case 2120:
                    dataNode.pushState();
                    // This case first replaces the list model: unless dataNode already sits on tag
                    // type 3295, a complextargetcellmodel tag must be found below it, and the new
                    // model is built with vHeight true before the rows are read.
                    if (dataNode.getTagType() != 3295
                            && !dataNode.setCurrentTag("complextargetcellmodel", dataNode.getCurrentNode()))
                    {
                        throw new Exception("Required Tag: <complextargetcellmodel> not found.");
                    }
                    setInstructModel(new TargetListModel(dataNode, getItemDataManager(), true));
                    dataNode.popState();
                    updateTargetTable(currentNode, dataNode);
                    break;
                case 4048:
                       updateTargetPassage(currentNode, dataNode);
                       break;
               case 2714:
                   // Voice explanatory text is built from currentNode with task 1119; dataNode is
                   // not consulted.
                   this.addItemData(new XmlVoiceExplanatoryTextData(this, 1119, currentNode));
                 break;
               case 2797:
                   this.addItemData(new TargetPositionData(this, currentNode, dataNode));
                   break;
               case 4021:
                      // The title gets this list's parent as its parent, not the list itself, yet
                      // is added to this list's data; its model comes from the display model and
                      // is given vertical line spacing and a bottom spacing of 1.0.
                      TitleData mtd =  new TitleData(getParent(), currentNode, dataNode);
                      mtd.setInstructModel(getItemDataManager().getInfoModel().getItemDisplayModel().getTitleModel());

                      BlockModel titleModel= (BlockModel) mtd.getInstructModel();

                      titleModel.setIsVerticalLineSpcing(true);
                      titleModel.setBottomSpacing(1.0F);

                      this.addItemData(mtd);
                      break; 
            }
            haveNext = currentNode.setToNext();
        }
        currentNode.popState();
        dataNode.popState();
        // Order matters: columns are normalized and short rows padded to getColumnCount before
        // empty rows and cells are removed, and only then are the header row and column moved.
        normalizeColumns();
        addEmptyCells(dataNode);

        removeEmptyRows();
        // move the header row to the bottom
		if (((TargetListModel)getInstructModel()).getHeaderRowPlacement()==6019){
			int headerPos = getHeadPostion();
			int lastPos = getInstructData().size()-1;
			if(headerPos != -1 && headerPos<lastPos)
				swap(getInstructData(), headerPos, lastPos);
		
		}

        // move the header row to the top
		if (((TargetListModel)getInstructModel()).getHeaderRowPlacement()==6018){
			int headerPos = getHeadPostion();
			int firstPos = 0;
			if(headerPos != -1 && headerPos != firstPos)
				swap(getInstructData(), headerPos, firstPos);
		
		}

		// For the value isRight tests, every row's cell list is passed to shiftHeaderRight.
		if((((TargetListModel)getInstructModel()).getHeaderColumnPlacement())==6021){
	        	for(int i=0;i<getInstructData().size();i++)
	            	    shiftHeaderRight(getInstructData().get(i).getInstructData());
	    }
    } // end updateData
    

    /**
     * updateTargetTable
     * @param currentNode ItemNode
     * @param dataNode ItemNode
     * @throws Exception
     */
    
    public void updateTargetTable(ItemNode currentNode, ItemNode dataNode) throws Exception
    {
        // Each row or header row raises the column count to at least its getRowCount: if rows
        // return 3 and then 5, the count ends at 5, and a later 4 keeps it at 5.
        currentNode.pushState();
        dataNode.pushState();
        boolean haveNext = currentNode.setToChild();
        while (haveNext)
        {
            switch(currentNode.getTagType())
            {
                case 2118:
                case 2305:
                    GridChoiceRow gcr = new GridChoiceRow(this, currentNode, dataNode);
                    setColumnCount(Math.max(getColumnCount(), gcr.getRowCount()));
                    this.addItemData(gcr);
                    break;
                    
                
               // Tag types 2395 and 2785 both build a HeaderRow; addEmptyCells later tells header
               // rows apart only by instruction task 1040 or 1151.
               case 2395:
                    HeaderRow headerRow = new HeaderRow(this, currentNode, dataNode);
                    this.addItemData(headerRow);
                    setColumnCount(Math.max(getColumnCount(), headerRow.getRowCount()));
                    break;

                case 2714:
                    // Voice text inside a row group is added to the list itself, between the rows.
                    this.addItemData(new XmlVoiceExplanatoryTextData(this, 1119, currentNode));
                    break;
                    
                case 2785:
                     HeaderRow hr = new HeaderRow(this, currentNode, dataNode);
                    this.addItemData(hr);
                    setColumnCount(Math.max(getColumnCount(), hr.getRowCount()));
                    break;
                    
            }
            haveNext = currentNode.setToNext();
        }
        currentNode.popState();
        dataNode.popState();
    }
    
    

    /**
     * updateTargetPassage
     * @param currentNode ItemNode
     * @param dataNode ItemNode
     * @throws Exception
     */
    public void updateTargetPassage(ItemNode currentNode, ItemNode dataNode) throws Exception
    {
        // Only children of tag type 4049 become ParagraphData.
        currentNode.pushState();
        dataNode.pushState();
        boolean haveNext = currentNode.setToChild();
        while(haveNext)
        {
            switch(currentNode.getTagType())
            {
                case 4049:
                    currentNode.pushState();
                    // Each paragraph is built between its own push and pop of both cursors, so the
                    // sibling loop resumes from the same child whatever the paragraph does to
                    // them.
                    dataNode.pushState();
                    this.addItemData(new ParagraphData(this, currentNode, dataNode));
                    currentNode.popState();
                    dataNode.popState();
            }
            haveNext = currentNode.setToNext();
        }
        currentNode.popState();
        dataNode.popState();
    }

    public int getPaneNumber()
    {
        // These model-backed getters fall back to 0 when no model is set; the cell gaps below fall
        // back to -1 instead.
        if (getInstructModel() != null)
            return ((TargetListModel)getInstructModel()).getPaneNumber();
        return 0;
    }
    public int getInPaneSeqNumber()
    {
        if (getInstructModel() != null)
            return ((TargetListModel)getInstructModel()).getPaneSequenceNumber();
        return 0;
    }
    /**
     * Returns the event order number.
     * @return int
     */
    public int getEventOrderNumber()
    {
        if (getInstructModel() != null)
            return ((TargetListModel)getInstructModel()).getEventOrderNumber(getItemDataManager());
        return 0;
    }
    public int getAbsoluteEventOrderNumber()
    {
        if (getInstructModel() != null)
            return ((TargetListModel)getInstructModel()).getAbsoluteEventOrderNumber();
        return 0;
    }
    public int getHeaderRowPlacement()
    {
	    if (getInstructModel() != null)
	    	return ((TargetListModel)getInstructModel()).getHeaderRowPlacement();
	    return 0;
    }
    public int getHeaderColumnPlacement()
    {
	    if (getInstructModel() != null)
	    	return ((TargetListModel)getInstructModel()).getHeaderColumnPlacement();
	    return 0;
    }
    public int getMinimumHeaderCellWidth()
    {
	    if (getInstructModel() != null)
	    	return ((TargetListModel)getInstructModel()).getMinimumHeaderCellWidth();
	    return 0;
    }

    public int getMinimumFooterCellWidth()
    {
	    if (getInstructModel() != null)
	    	return ((TargetListModel)getInstructModel()).getMinimumFooterCellWidth();
	    return 0;
    }

    public int getMinimumTargetCellWidth()
    {
	    if (getInstructModel() != null)
	    	return ((TargetListModel)getInstructModel()).getMinimumTargetCellWidth();
	    return 0;
    }

    /**
     * getHorizontalCellGap
     * @return int
     */
    public int getHorizontalCellGap() {
        if (getInstructModel() != null)
            return ((TargetListModel)getInstructModel()).getHorizontalCellGap();
        return -1;
    }
    /**
     * getVeritcalCellGap
     * @return int
     */
    public int getVeritcalCellGap() {
        if (getInstructModel() != null)
            return ((TargetListModel)getInstructModel()).getVerticalCellGap();
        return -1;
    }

    /**
     * Pads every row with empty cells up to the column count.
     * @param dataNode ItemNode
     */
    public void addEmptyCells(ItemNode dataNode) throws Exception
    {
        // For each row, empty is the column count minus its current cells: with 5 columns and a
        // row of 3 cells, 2 cells are appended. A row already at or over the count gets none,
        // because empty is zero or negative.
        for (int i = 0; i < this.getInstructData().size(); i++)
        {
            dataNode.pushState();
            int empty = this.getColumnCount() - this.getInstructData().get(i).getInstructData().size();
            
            for(int j=0;j<empty; j++)
            {
                // Saving the state for each padded cell keeps every setCurrentTag search starting
                // from the same dataNode position.
                dataNode.pushState();
                
                // Grid rows are padded with CellData of task 1032 built from the targetcellmodel
                // tag under the current data node; a missing tag throws.
                if (this.getInstructData().get(i) instanceof GridChoiceRow) {
                    if (dataNode.setCurrentTag("targetcellmodel", dataNode.getCurrentNode())) {
                        this.getInstructData().get(i).getInstructData().addElement(new CellData(this, dataNode, 1032));
                    } else {
                        throw new Exception("Missing Required Tag: targetcellmodel");
                    }
                }
                else if(this.getInstructData().get(i) instanceof HeaderRow &&
                        this.getInstructData().get(i).getInstructionTask() == 1040) {
                    dataNode.pushState();
                    if (dataNode.setCurrentTag("headercellmodel", dataNode.getCurrentNode())) {
                        HeaderCell hc = new HeaderCell(this);
                        hc.setInstructModel(new CellModel(dataNode)); 
                        this.getInstructData().get(i).getInstructData().addElement(hc);
                    } else {
                        throw new Exception("Missing Required Tag: headercellmodel");
                    }
                    dataNode.popState();
                }
                else if(this.getInstructData().get(i) instanceof HeaderRow &&
                      this.getInstructData().get(i).getInstructionTask() == 1151) {
                    dataNode.pushState();
                    if (dataNode.setCurrentTag("footercellmodel", dataNode.getCurrentNode())) {
                        FooterCell fc = new FooterCell(this);
                        fc.setInstructModel(new CellModel(dataNode));
                        this.getInstructData().get(i).getInstructData().addElement(fc);
                    } else {
                        throw new Exception("Missing Required Tag: footercellmodel");
                    }
                    dataNode.popState();
                }
                dataNode.popState();
            }
            dataNode.popState();
        }


    }  // end addEmptyCells
    public Color getBorderColor()
    {
        // Falls back to DEFAULT_BACK_COLOR when the model, its box model or the border is missing.
        if (getInstructModel() != null)
        {
            if (((TargetListModel)getInstructModel()).getBoxModel() != null)
            {
                if (((TargetListModel)getInstructModel()).getBoxModel().getBoxBorder() != null)
                    return (((TargetListModel)getInstructModel()).getBoxModel().getBoxBorder().getColor());
            }
        }
        return this.DEFAULT_BACK_COLOR;
    }
    public int getBorderWidth()
    {
        if (getInstructModel() != null)
        {
            BoxModel bm = ((TargetListModel)getInstructModel()).getBoxModel();
            if (bm != null)
            {
                if (bm.getBoxBorder() != null)
                    return bm.getBoxBorder().getWidth();
            }
        }
        // The width falls back to 1 when the model, box model or border is absent.
        return 1;
    }
    public int getBorderType()
    {
        if (getInstructModel() != null)
        {
            BoxModel bm = ((TargetListModel)getInstructModel()).getBoxModel();
            if (bm != null)
            {
                if (bm.getBoxBorder() != null)
                    return bm.getBoxBorder().getBorderType();
            }
        }
        // The border type falls back to 15001 when the model, box model or border is absent.
        return 15001;
    }
    /**
     * Both widths are fixed at 0 here, and hasBorder always returns false, whatever the model
     * holds.
     */
    public float getHeaderCellWidth(){return 0;}
    public float getResponseCellWidth(){return 0;}
    public boolean hasBorder() {
        return false;
    }
    /**
     * These placement tests cast the model without a null check, so a model must be set; 6018,
     * 6019 and 6021 are the same values updateData acts on.
     */
    public boolean isTop() {
        TargetListModel clm = (TargetListModel)getInstructModel();
        return clm.getHeaderRowPlacement()==6018;
    }
    public boolean isBottom() {
        TargetListModel clm = (TargetListModel)getInstructModel();
        return clm.getHeaderRowPlacement()==6019;
    }
    public boolean isLeft() {
        TargetListModel clm = (TargetListModel)getInstructModel();
        return clm.getHeaderColumnPlacement()==6020;

    }
    public boolean isRight()
    {
        TargetListModel clm = (TargetListModel)getInstructModel();
        return clm.getHeaderColumnPlacement()==6021;

    }

    /**
     * Walks up the parent chain from this list and returns the first node whose task equals
     * iTaskType, or null. It also stops when a node is its own parent, so a self-parented root
     * ends the walk instead of looping. Asking for 1030 returns this list.
     */
    public XmlInstructionBase getInstruction(int iTaskType)
  {
    XmlInstructionBase currItem = this;
    while (currItem != null)
    {
      if (currItem.getInstructionTask() == iTaskType)
        return currItem;
      if (currItem == currItem.getParent())
        break;
      currItem = currItem.getParent();
    }
    return null;
  }
    /**
     * The font and the back and fore colours are copied only when the source has them, but the
     * border is always replaced, so a source without a border clears bm's border. The font goes
     * through getItemFont(this) before it is set.
     */
    public void updateTitleModelAttributes(BoxModel bm, BoxModel newbm){

        if (newbm.getItemFont() != null)
            bm.setItemFont(newbm.getItemFont().getItemFont(this)); 
        if (newbm.getBackColor() != null)
            bm.setBackColor(newbm.getBackColor());
        if (newbm.getForeColor() != null)
            bm.setForeColor(newbm.getForeColor());
        
        if (newbm.getBoxBorder() != null)

            bm.setBoxBorder(newbm.getBoxBorder());
           else
             bm.setBoxBorder(null);

    }
    
    /**
     * Two passes. The first returns from the whole method at the first grid row, or header row,
     * whose first cell has content, so later rows and the second pass are then skipped. Header
     * rows whose cells are all empty are dropped, with i stepped back so the row that slides into
     * slot i is still checked.
     */
    private void removeEmptyRows(){
    
    
        for(int i=0;i<this.getInstructData().size();i++){
            if (this.getInstructData().get(i) instanceof GridChoiceRow) {


                    if (((GridChoiceRow)this.getInstructData().get(i)).getInstructData().get(0).getInstructData().size() != 0) {
                        
                        return;
                    } 
            }
            else if(this.getInstructData().get(i) instanceof HeaderRow){
                // remove only when all cells are empty
                HeaderRow hc=(HeaderRow)this.getInstructData().get(i);
                boolean emptyRow=(hc.getInstructData().get(0).getInstructData().size() == 0);
                if(!emptyRow)
                    return;
                for(int j=1;j<hc.getInstructData().size();j++){
                    if(hc.getInstructData().get(j).getInstructData().size() != 0){
                        emptyRow=false;
                        break;
                    }
                }
                if(emptyRow){
                    for(int j=0;j<hc.getInstructData().size();j++){
                    
                        hc.getInstructData().remove(j);      
                    }
                    this.getInstructData().remove(i); // remove the row
                    i--;
                }
            }
        }
        // Second pass: any grid or header row whose first cell is empty loses that first cell.
        for (int i = 0; i < this.getInstructData().size(); i++)
        {
            if (this.getInstructData().get(i) instanceof GridChoiceRow) {        	
                if (this.getInstructData().get(i).getInstructData().get(0).getInstructData().size() == 0) {
                    (this.getInstructData().get(i).getInstructData()).remove(0);
                    }
                
            } 
            
            else if (this.getInstructData().get(i) instanceof HeaderRow) {

            	if (this.getInstructData().get(i).getInstructData().get(0).getInstructData().size() == 0) {
            	
                    (this.getInstructData().get(i).getInstructData()).remove(0);
                    }

            }
        }
    
    }

    public boolean isVariableRowHeight(){
        // Returns false when no model is set.
        if(getInstructModel() != null) return ((TargetListModel)getInstructModel()).isVariableRowHeight();
        return false;
    }
}
