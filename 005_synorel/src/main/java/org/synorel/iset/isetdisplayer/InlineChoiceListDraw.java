/*
 * Draws an inline choice grid as rows of header and choice cells, built from a grid-choice-list
 * instruction and its column children, and keeps cell highlighting in step with the response
 * handler. executeInstruction sizes the cells and builds them column by column through
 * executeChoiceColumn. It then registers this object as a set-response listener and adds a mouse
 * listener to the parent pane. A press on a cell sends the column index and the cell's numeric ID
 * to the active handler; when a response is published, responseChanged re-inverts the matching
 * cells. resetDrawArea undoes both registrations.
 */
package org.synorel.iset.isetdisplayer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.Vector;

import org.synorel.iset.common.GenericItemResponse;
import org.synorel.iset.common.ItemResponse;
import org.synorel.iset.instructionset.GridChoiceCell;
import org.synorel.iset.instructionset.InstructionBase;
import org.synorel.iset.instructionset.TableGridChoiceList;

public class InlineChoiceListDraw extends TableGridChoiceDraw implements ResponseChangeListener{
	private TableGridChoiceList gridChoiceList; 
	/**
	 * One listener instance is kept so that resetDrawArea removes the same object that
	 * executeInstruction added to the parent pane.
	 */
	private CellClickListener cellClickListener = new CellClickListener();
	/**
	 * Null when built without a part; then the root response handler is used and registration
	 * carries no part id.
	 */
	private String partId;
	public InlineChoiceListDraw(int nParentAvailableWidth) throws DisplayException {
		super(nParentAvailableWidth);
	}
	public InlineChoiceListDraw(int nParentAvailableWidth, String partId) throws DisplayException {
		super(nParentAvailableWidth);
		this.partId = partId;
	}
	
	@Override
	public void responseChanged(ItemResponse response){
		GenericItemResponse genResponse = (GenericItemResponse) response;
		int respCount = genResponse.getResponseCount();
		clearHighlights();
		for(int i = 0; i < respCount; i++){
			
			int candRespId = Integer.parseInt(genResponse.getResponse(i));
			for(int j = 0; j < getNoOfRespRows(); j++){
				BaseCell cell = (BaseCell)getResponseCell(j, i); 
				cell.invertColor
					(((GridChoiceCell)cell.getInstruction()).getNumericID() == candRespId);
			}
		}
		
		
		
		// Only this list's bounds are repainted on the shared parent pane.
		getParentPane().repaint(getBounds());
	}

	private void clearHighlights(){
		for(int i = 0; i < getNoOfRespColumns(); i++){
			for(int j = 0; j < getNoOfRespRows(); j++){
				BaseCell cell = (BaseCell)getResponseCell(j, i); 
				cell.invertColor(false);

			}
		}
	}
	
	/**
	 * Detaches the mouse listener and the set-response registration before the superclass reset,
	 * so a reset list no longer reacts to clicks or response changes.
	 */
	public void resetDrawArea(){
		getParentPane().removeMouseListener(cellClickListener);
		if(this.getActiveRespHandler() != null)
			this.getActiveRespHandler().removeSetResponseListener(this, this.partId);
		super.resetDrawArea();
		
		
	}
	/**
	 * With a part id and a composite root handler, the part's own handler is returned; in every
	 * other case the root draw area's handler is returned.
	 */
	private BaseRespHandler getActiveRespHandler(){
		if(this.partId != null){
			if(this.getRootDrawArea().getResponseHandler() instanceof CompositeRespHandler)
				return 
					((CompositeRespHandler) this.getRootDrawArea().getResponseHandler()).getPartRespHandler(this.partId);
			if(this.getRootDrawArea().getResponseHandler() instanceof CompositeCRRespHandler)
				return 
					((CompositeCRRespHandler) this.getRootDrawArea().getResponseHandler()).getPartRespHandler(this.partId);
		}
		return this.getRootDrawArea().getResponseHandler();

	}
	public void executeInstruction(InstructionBase instructionObject)
	throws DisplayException {
		int nMatchingInstruction = 0;
		nMatchingInstruction = instructionObject.getInstructionTask();
		switch (nMatchingInstruction){
		case PAINT_TABLE_GRID_CHOICE_LIST:
		{
			setInstruction(instructionObject);
			gridChoiceList = (TableGridChoiceList)instructionObject;
			
			//set the header and response column widths
			setRightWidth(
				Math.max((int)gridChoiceList.getHeaderCellWidth(), 3) * getUnitWidth());

			// Both widths come from the instruction, with a floor of 3 units: a declared width of
			// 2 and a unit width of 10 give 30 pixels. Header cells are later built with the right
			// width and choice cells with the left width.
			setLeftWidth(
				Math.max((int)gridChoiceList.getResponseCellWidth(), 3) * getUnitWidth());
			// Each height is set equal to the matching width.
			setTopRightHeight(getRightWidth());
			setLeftHeight(getLeftWidth());
							
			Vector insData = instructionObject.getInstructionData();
			// Children run recursively, so each PAINT_CHOICE_COLUMN child fills the row and
			// response-cell tables before the cell sizes are synchronized.
			for (int i = 0; i < insData.size(); i++) {
				InstructionBase child = 
					(InstructionBase)instructionObject.getInstructionData().elementAt(i);
				executeInstruction(child);
			}
			synchronizeCellDimensions();
			
			if(this.partId != null)
				this.getActiveRespHandler().addSetResponseListener(this, this.partId);
				else
					this.getActiveRespHandler().addSetResponseListener(this);

			// The active handler must be an InlineChoiceResponseHandler, or the cast below throws.
			// It is given the column count so that it pads responses to one entry per column.
			getParentPane().addMouseListener(this.cellClickListener);
			((InlineChoiceResponseHandler)this.getActiveRespHandler()).
				setChoiceCount(this.getNoOfRespColumns());
			break;
		}
		case PAINT_CHOICE_COLUMN:
		{
			//set the parent draw area and parent pane 
			executeChoiceColumn(instructionObject);
			break;
		}
		default:
		{
			super.executeInstruction(instructionObject);
		}
		}
	}
	
	/**
	 * Hit-tests a press against every response cell. Outer vector i holds the i-th choice cell of
	 * each column, and inner index j is the column, so the handler receives {column, numeric ID}.
	 * When a part id is set, the part-aware overload is called.
	 */
	class CellClickListener extends MouseAdapter{
		public void mousePressed(MouseEvent me){
			int colSize = getResponseCells().size(); 
			for(int i = 0; i < colSize; i++){
				Vector respCells = (Vector)getResponseCells().get(i);
				int rowSize = respCells.size(); 
				for(int j = 0; j < rowSize; j++){
					BaseCell cell = (BaseCell)respCells.get(j); 
					GridChoiceCell gridCell = (GridChoiceCell)cell.getInstruction();
					if(cell.getBounds().contains(me.getPoint())){
						//notify response handler. 
						if(partId != null)
							getActiveRespHandler()
								.userResponseChanged
								(new int [] {j, gridCell.getNumericID()}, partId, 0);
						else
							getActiveRespHandler()
							.userResponseChanged
							(new int [] {j, gridCell.getNumericID()});
					}
				}
			}
			
		}
	}
	
	private void initCell(BaseCell cell, InstructionBase instructionObject)
	throws DisplayException{
		cell.setParentDrawArea(this);
		cell.setParentPanel(getParentPane());
		//call instructions
		cell.executeInstruction(instructionObject);		
	}
	/**
	 * Child i of a column goes into row i, and the row is created if absent, so the i-th children
	 * of all columns share a row. Choice cells are also grouped by their position among the
	 * column's choice cells: the second choice cell of each column lands in response vector 1.
	 * Child tasks of any other kind are ignored.
	 */
	public void executeChoiceColumn(InstructionBase instructionObject)
	throws DisplayException{
        Vector insData = instructionObject.getInstructionData();
        int totalChoices = 0;
        for(int i = 0; i < insData.size(); i++) {
            BaseCell cell = null;
            InstructionBase child = 
            	(InstructionBase)insData.elementAt(i);
            switch(child.getInstructionTask()) {
            				case PAINT_HEADER_CELL:
                				cell = new BaseCell(getRightWidth());
                				initCell(cell,child);
                				getHeaderCells().add(cell);
            					if(getRowAt(i) == null)
            						createRow();
            					getRowAt(i).add(cell);
                				break;
                			case PAINT_GRID_CHOICE_CELL:
                				cell = new BaseCell(getLeftWidth());
                				initCell(cell,child);
            					if(getRowAt(i) == null)
            						createRow();
            					getRowAt(i).add(cell);
            					if(getResponseCells().size() <= totalChoices)
            						getResponseCells().add(new Vector());
            					((Vector)getResponseCells().elementAt(totalChoices)).add(cell);                				
                				totalChoices++;
                				break;
                }
        }
	}
	/**
	 * The borders of the header cells and of every response vector are drawn after the superclass
	 * draw, unless canDraw is false.
	 */
	public void draw(Graphics g){
		super.draw(g);
		if(!canDraw())
			return;
		//draw the header cells 

		drawCellBorders(getHeaderCells(), g);
		for(Iterator itRespColumnCells = getResponseCells().iterator(); itRespColumnCells.hasNext();){
			Vector respColCells = (Vector)itRespColumnCells.next();
			drawCellBorders(respColCells, g);
		}
	}

	public boolean hasBorder()
	{
		return false;
	}
	/**
	 * The result depends on hasBorder, which returns false here, so the width is 0 unless a
	 * subclass overrides hasBorder.
	 */
	public int getBorderWidth()
	{
		int width = 0;
		if(hasBorder())
			width = gridChoiceList.getBorderWidth();
		return width;
	}
	/**
	 * Border type and color come from the list instruction, so PAINT_TABLE_GRID_CHOICE_LIST must
	 * have run first.
	 */
	@Override
	int getGridBorderType(){
		return gridChoiceList.getBorderType();
	}
	@Override
	Color getGridBorderColor(){
		return gridChoiceList.getBorderColor();
	}//End getGridBorderColor
}
