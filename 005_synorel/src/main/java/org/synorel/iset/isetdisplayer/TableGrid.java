package org.synorel.iset.isetdisplayer;

import java.awt.Color;
import java.awt.Graphics;
import java.util.Vector;

import javax.swing.border.Border;
import javax.swing.border.LineBorder;

import org.synorel.iset.instructionset.InstructionBase;

/**
 * Table laid out as a list of rows, each row a Vector of Cell objects. Rows may have different
 * lengths, so column lookups must handle a missing cell.
 */
public class TableGrid extends BoxDraw 
{

	// 2D Dynamic array which holds Cells of the tables Vector
    // of Vector of Cell objects
    private Vector rowList = new Vector();
    
    // Row spacing
    private int rowSpacing;
    
    // Column spacing
    private int columnSpacing;
      
    private TitleDraw titleDraw;
    
    private ItemDraw explaintoryVoiceText;
    
    private int newAscent;
    
    /**
     * This constructor skips the width-based super constructor.
     */
    public TableGrid() {}
    
    /**
     * Create a table for specified draw area of width specified
     */ 
    public TableGrid(int iAreaWidth) throws DisplayException{
    	super(iAreaWidth);
    }
    
    //BEGIN: Methods to manipulate the vector rowList
    
    /**
	 * Create a new Vector (row) and append to the existing vector
	 * fill it with Cells later one by one (Cell objects)
	 */
    public void createRow()
    {
        // create an empty Vector to hold Cells for row number something
        getRowList().add(new Vector());
    }
    
    public Vector getRowAt(int iRowIndex)
    {
        Vector row = null;
        // Returns null for an out-of-range index instead of throwing. A negative index is not
        // guarded against.
        if(getRowList().size() > iRowIndex)
            row =  (Vector)getRowList().elementAt(iRowIndex);
        
        return row;    
    }
    
    //END: Methods to manipulate the vector rowList
    
    //BEGIN: Methods for setting row/column grid values
    
    /**
     * Set the row gap between Cells
     */
    void setRowGap(int rowGap)
    {
        setRowSpacing(rowGap);
    }
    
    /**
     * Set the column gap between Cells
     */
    void setColumnGap(int columnGap)
    {
        setColumnSpacing(columnGap);
    }
    
    //END: Methods for setting row/column grid values
    
    //BEGIN: Methods for adding Cell objects to the vector
    
    
    /**
     * Append a cell to the last row in the table
     */
    public void addToLastRow(Cell c)
    {
    	// Does nothing when no row has been created yet, so createRow must come first.
    	if(getRowList().size() > 0)  	
        	((Vector)getRowList().get(getRowList().size()-1)).add(c);
    }
    
    //END: Methods for adding Cell objects to the vector
    
    //BEGIN: Methods related to extracting contents of the vector
    
    /** 
     * Returns the rows of the table, each row being a Vector
	 * of Cell objects.
	 */
    public Vector getRows()
    {
        return getRowList();
    }
    
	/**
	 * Overides functionality of BoxDraw
	 */
	public Vector getDrawObjects()
	{ 	 	
		// Builds a new rows-by-max-columns list on each call. Positions past a short row hold
		// null.
		Vector vObjects = new Vector();
		Cell renderer = null;
		
		for(int i=0;i<getTotalRows(); i++)
		{			
			for(int j = 0;j<getTotalColumns(); j++)
			{
				vObjects.add(getCellAt(i,j));				
			}				
		}
		
		return vObjects;
	}	
    
	public void resetDrawArea()
	{		
		Cell cell = null;
		
		for(int i=0; i<getTotalRows(); i++)
		{
			for(int j=0; j<getTotalColumns(); j++)
			{
				cell = getCellAt(i, j);

				if (cell != null)
					cell.resetDrawArea();
			}
		}

		// Cells are reset before the rows are discarded; after that, the title is reset and then
		// cleared.
		getRowList().removeAllElements();

		if (getTitleDraw() != null)
			getTitleDraw().resetDrawArea();
		
		setTitleDraw(null);
		
		super.resetDrawArea();
	}
			
	/**
	 * return number of rows in the table
	 */
	public int getTotalRows()
	{
		int count = 0;
		count = getRowList().size();
		return count;
	}
	
	/**
	 * Number of Cells in the specified row
	 * In case of no cells defined for that row, returns zero
	 */
	public int getNoOfColumns(int rowIndex)
	{
		// Unlike getCellAt, this throws for a row index that does not exist.
		return ((Vector)getRowList().get(rowIndex)).size();
	}

	/**
	 * returns maximum of the number of columns in different rows
	 * since every row is supposed to have equal number of columns
	 * these are used at times.
	 */
	public int getTotalColumns()
	{
		int iTotalColumns = 0;
		int iTotalRows = getRowList().size();
		
		for(int i=0;i<iTotalRows;i++)
		{
			iTotalColumns = Math.max(((Vector)getRowList().get(i)).size(), iTotalColumns);
		}

		return iTotalColumns;
	}
	
	/**
	 * returns the reference to the Cell specified by iColumnIs, iRowIs
	 * in case the specified Cell does not exist, null is returned.
	 */
	public Cell getCellAt(int iRowIs, int iColumnIs)
	{
		Cell c = null;
		
		if(iRowIs < getRowList().size())
		{
			Vector vRow = (Vector)getRowList().get(iRowIs);
			if(iColumnIs < vRow.size())
				c = (Cell)vRow.get(iColumnIs);			
			
		}
		
		return c;
	}
	
	/**
	 * return width of the cell, specified by location parameters
	 * In case the cell does not exist, the width return is zero
	 */
	public int getWidthOfCell(int iRowIs, int iColumnIs)
	{
		int iWidth = 0;
		Cell c = getCellAt(iRowIs, iColumnIs);
		int iNoOfColumns = getNoOfColumns(iRowIs);

		if(c != null)
			iWidth += c.getCellWidth();
		
		// Add spacing between next cell if this is not the last cell in the row
		if(iColumnIs < iNoOfColumns - 1)
			iWidth += getColumnSpacing();
		
		return iWidth;
	}
	
	/**
	 * return height of the cell
	 * In case the cell is not there, zero is the return value
	 */
	public int getHeightOfCell(int iRowIs, int iColumnIs)
	{
		int iHeight = 0;
		Cell c = getCellAt(iRowIs, iColumnIs);
		if(c != null)
			iHeight += c.getCellHeight();
		
		return iHeight;	
	}
	
	/**
	 * return width of a column equals to max width of the cells in
	 * the column. In case of no cell in that column, zero is the value returned
	 */
	public int getWidthOfCol(int iColIs)
	{
		int iWidth = 0;
		Cell c = null;
		
		int iTotalColumns = getTotalColumns();
		
		for(int i = 0;i<getTotalRows();i++)
		{
			c = getCellAt(i, iColIs);
			if(c != null)
				iWidth = Math.max(iWidth, c.getCellWidth());			
		}
		
		// If this is not the last column, add the spacing between columns
		if(iColIs < iTotalColumns - 1)
			iWidth += getColumnSpacing();

		return iWidth;	
	}
	
	/**
	 * returns the height of a grid i.e. sum of heights of cells
	 * sharing the column
	 */
	public int getHeightOfCol(int iColIs)
	{	
		int iHeight = 0;
		Cell c = null;
		
		int iTotalRows = getTotalRows();
		
		for(int i = 0;i<iTotalRows;i++)
		{
			c = getCellAt(i, iColIs);
			if(c != null)
				iHeight += c.getCellHeight();			
		}
		
		// Add spacing between rows of the table 
		if(iTotalRows > 1)
			iHeight += getRowSpacing() * (iTotalRows -1);
		
		return iHeight;	
	}
	
	/**
	 * returns the width of a row 
	 */
	public int getWidthOfRow(int iRowIs)
	{
		int iWidth = 0;
		Cell c = null;
		
		int iTotalColumns = getTotalColumns();
		
		for(int i = 0; i<iTotalColumns; i++)
		{
			c = getCellAt(iRowIs, i);
			if(c != null)
				iWidth += c.getCellWidth();
		}
		
		
		// Add spacing between columns of the table 
		if(iTotalColumns > 1)
			iWidth += getColumnSpacing() * (iTotalColumns -1);
		
		return iWidth;
	}
	
	/**
	 * return height of a row that is equivalent to max height of the cells
	 * in the row. 
	 */
	public int getHeightOfRow(int iRowIs)
	{
		int h = 0;
		Cell c = null;
		
		int iRows = getTotalRows();
		
		for(int i = 0; i< getTotalColumns(); i++)
		{
			c = getCellAt(iRowIs, i);
			if(c != null)
				h = Math.max(h, c.getCellHeight());
		}
		
		// Row spacing is added to every row except the last, so the table height sums to the rows
		// plus the gaps between them.
		if(iRowIs < iRows - 1)
			h += getRowSpacing();
			
		return h;
	}	
	
	//END: Methods to extract contents of the vector
	
	//BEGIN: Base class overidden methods
	
	public boolean hasBorder()
	{
		// This always returns false, so the border branches in the size methods and in draw do not
		// run here.
		return false;
	}
	 
	public int getBorderWidth()
	{
		return 0;
	}
	
	/**
	 * Returns the type of border drawn around the grid cells
	 */		
	int getGridBorderType()
	{
		return 0;
	}
	
	Color getGridBorderColor()
	{
		return null;
	}
	
	/**
	 * Width of the table in pixels
	 */

	int getTableWidth()
	{
		int iWidth = 0;

		for(int i = 0; i< getTotalRows(); i++)
		{	 
			iWidth = Math.max(iWidth, getWidthOfRow(i));
		}

		// Create enough room for the borders
		if(hasBorder())
			iWidth += (getTotalColumns() + 1) * getBorderWidth();

		return iWidth;		
	}
	
	/**
	 * Height of the table in pixels
	 */
	int getTableHeight()
	{
		int iHeight = 0;
		
		for(int i = 0; i< getTotalRows(); i++)
		{	 
		    iHeight += getHeightOfRow(i);
		}
		
		// Create enough room for the borders
		if(hasBorder())
			iHeight += (getTotalRows() + 1) * getBorderWidth();

		return iHeight;
	}
		
	int getTitleWidth()
	{
		int w = 0;
		
		if (getTitleDraw() != null)
			w = getTitleDraw().getDrawAreaWidth();
		
		return w;
	}
	
	int getTitleHeight()
	{
        int h = 0;
		
        if (getTitleDraw() != null) {
            h = getTitleDraw().getDrawAreaHeight();

            // Two extra pixels separate the title from the table below it.
            h += 2;
        }

		return h;
	}

	
	/**
	 * This method returns the width of the TableDraw area 
	 */
	
	public int getDrawAreaWidth()
	{	
		    int maxWidth = Math.max(getTableWidth(), getTitleWidth());
            
            return getLeftMargin() + getRightMargin() + maxWidth;
    }
	
	/**
	 * This method returns the height of the TableDraw area 
	 */
	
	public int getDrawAreaHeight()
	{
		return getTopSpacing() + getBottomSpacing() + getTitleHeight() + getTableHeight() ;
	}

	//END: Base class overidden methods
 	 	
	//BEGIN: Table methods
	
	/**
	 * returns the largest minimum height of the specified cells
	 */
	int getLargestMinCellHeight(Vector cells)
	{
		int size = cells.size();
		int iHeight = 0;
		for(int i = 0; i < size; i++)
		{
			Cell c = (Cell)cells.get(i);
			iHeight = Math.max(iHeight, c.getMinCellHeight());
		}
		
		return iHeight;
	}
	
	/**
	 * returns the largest minimum width of the specified cells
	 */
	int getLargestMinCellWidth(Vector cells)
	{
		int size = cells.size();
		int iWidth = 0;
		for(int i = 0; i < size; i++)
		{
			Cell c = (Cell)cells.get(i);
			iWidth = Math.max(iWidth , c.getMinCellWidth());
		}

		return iWidth;
	}
	
	/**
	 * set the width of all cells in the specified vector
	 */
	
	void setCellWidths(Vector cells, int iWidth) throws DisplayException
	{
		int size = cells.size();
		for(int i = 0; i < size; i++)
		{	
			Cell c = (Cell)cells.get(i);
			c.setCellWidth(iWidth);
		}
	}
	
	/**
	 * set the height of all cells in the specified vector
	 */
	
	void setCellHeights(Vector cells, int iHeight)
	{
		int size = cells.size();
		for(int i = 0; i < size; i++)
		{						
			Cell c = (Cell)cells.get(i);
			c.setCellHeight(iHeight);
		}		
	}
	
	
	/**
	 * This method calculates the maximum minimum width of the 
	 * cells in each column and applies it to every cell of the column
	 */
	  
	public void synchronizeCellWidths() throws DisplayException {
        int totalRows = getTotalRows();
        int totalColumns = getTotalColumns();
        Cell renderer = null;

        for (int j = 0; j < totalColumns; j++) {
            int maxCellWidth = 0;
            for (int k = 0; k < totalRows; k++) {
                renderer = getCellAt(k, j);

                if (renderer != null)
                    maxCellWidth = Math.max(renderer.getMinCellWidth(), maxCellWidth);
            }

            for (int i = 0; i < totalRows; i++) {
                renderer = getCellAt(i, j);

                if (renderer != null)
                    renderer.setCellWidth(maxCellWidth);
            }
        }
    }

	
	
	/**
	 * This method calculates the minimum required height of 
	 * the cells in each row and applies it to every cell of the row
	 */
	
	public void sychronizeCellHeights() throws DisplayException
	{
		int iTotalRows = getTotalRows();
		int iTotalColumns = getTotalColumns();
		
		Cell renderer = null;
		
		for(int i=0; i<iTotalRows; i++)
		{
			int nMaxHeight = 0;
			
			for(int j=0; j<iTotalColumns; j++)
			{
				renderer = getCellAt(i, j);

				if (renderer != null)
					nMaxHeight = Math.max(renderer.getMinCellHeight(), nMaxHeight);
			}
			

			for(int k=0; k<iTotalColumns; k++)
			{
				renderer = getCellAt(i, k);

				if (renderer != null)
					renderer.setCellHeight(nMaxHeight);
			}
		}
	}

	public void synchronizeCellDimensions() throws DisplayException
	{
		synchronizeCellWidths();
		sychronizeCellHeights();
	}

	//END: Table specific methods	
	
    public void draw(Graphics g)
    {   	
    	if(!canDraw())
    		return;
    	
    	Cell cell = null;
        
        int x = getLeftMargin() + getPtStartPoint().x;
        int y = getTopSpacing() + getPtStartPoint().y;
        
        Border border = null;
        
        if(hasBorder())
        {
            switch(getGridBorderType())
            {
			case LINE_BORDER:
			    border = new LineBorder(getGridBorderColor(), getBorderWidth());
			    break;
			default:
			    break;
            }
        }
        
		int titleOffset = 0;
		int center = 0;

		// Whichever of the title and the table is narrower is centred under the wider one, using
		// half the difference.
		if (getTableWidth() > getTitleWidth())
			center = (getTableWidth()-getTitleWidth())/2;
		else 
			titleOffset = (getTitleWidth()-getTableWidth())/2;

        
        if (getTitleDraw() != null) {
            getTitleDraw().setStartPoint(x+center, y);
            getTitleDraw().draw(g);
            y += getTitleHeight();
        }
        
        // Draw the actual table here
        x = getLeftMargin() + getPtStartPoint().x + titleOffset;
   
        for(int i = 0; i< getTotalRows(); i++)
        {
        	drawRow(i, x, y, g, border);        	
           
            y += getBorderWidth() +  getHeightOfRow(i);
        }  
                        
    }  
    
    public void drawColumnRow(int iRowIs, int x, int y, Graphics g, Border border) {
        Cell cell = null;
        //from 1st col to 2nd on
        //if col increase adjust y
        
        newAscent = 0;
        
        for (int k = 0; k < getNoOfColumns(iRowIs); k++) {
			cell = getCellAt(iRowIs, k);
			
			if (k >= 1) {
				Cell firstCell = getCellAt(0, k);
				Cell prevCell = getCellAt(0, k - 1);
				
				int firstAscent = firstCell != null ? firstCell.getAscent() : 0;
				int prevAscent = prevCell != null ? prevCell.getAscent() : 0;
				
				// The ascent is adjusted from row 0's cells whatever the row index, and the y
				// shift accumulates across columns.
				if (firstCell != null && prevCell != null && (prevAscent != 0 || prevAscent == firstAscent)) {
				    newAscent = prevAscent - firstAscent;
				}
								
				y = y + newAscent;
			}
			
			//draw the cell.
			if (cell != null) {
				cell.setStartPoint(x + getBorderWidth(), y + getBorderWidth());
				cell.draw(g);
			}
			
			//draw the border.
			if(border != null)
		        border.paintBorder(getParentPane(), g, x, y, cell.getCellWidth()+getBorderWidth(), cell.getCellHeight()+getBorderWidth()); 
			
			//set the x value.
			x = x + getWidthOfCell(iRowIs, k) + getBorderWidth(); 
		}
	}

	public void drawRow(int iRowIs, int x, int y, Graphics g, Border border){
		
		Cell cell = null;
		
		for (int k = 0; k < getNoOfColumns(iRowIs); k++) {
			cell = getCellAt(iRowIs, k);
			//draw the cell.
			if (cell != null) {
				cell.setStartPoint(x + getBorderWidth(), y + getBorderWidth());
				cell.draw(g);
			}
			
			//draw the border.
			if(border != null)
		        border.paintBorder(getParentPane(), g, x, y, cell.getCellWidth()+getBorderWidth(), cell.getCellHeight()+getBorderWidth()); 
			
			//set the x value.
			x = x + getWidthOfCell(iRowIs, k) + getBorderWidth(); 
		}
	}

	
	
	public ItemDraw getExplaintoryVoiceText() {
		return explaintoryVoiceText;
	}

	public void setExplaintoryVoiceText(ItemDraw draw) {
		explaintoryVoiceText = draw;
	}
	
	public void executeInstruction(InstructionBase instruction) throws DisplayException {
    	
    	// Only titles (1049) and explanatory voice text (1119) are handled here; other task codes
    	// are ignored.
    	switch(instruction.getInstructionTask()) {
    		
    		case PAINT_TITLE:
    			setTitleDraw(new TitleDraw(getnAvailableWidth()));
				getTitleDraw().setParentDrawArea(this);
				getTitleDraw().setParentPanel(getParentPane());
				getTitleDraw().executeInstruction(instruction);
				
				break;
				
    		case PAINT_EXPLANATORY_VOICE_TEXT:	
					
					ItemDraw itemRenderer = ItemDrawFactory.createItemDraw(instruction, getnAvailableWidth(), this, getParentPane());
					explaintoryVoiceText = itemRenderer;
					
					break;
			
    	}
    }

	Vector getRowList() {
		return rowList;
	}

	int getRowSpacing() {
		return rowSpacing;
	}

	void setRowSpacing(int i) {
		rowSpacing = i;
	}

	int getColumnSpacing() {
		return columnSpacing;
	}

	void setColumnSpacing(int i) {
		columnSpacing = i;
	}

	TitleDraw getTitleDraw() {
		return titleDraw;
	}

	void setTitleDraw(TitleDraw draw) {
		titleDraw = draw;
	}
	
    public int getNewAscent() {
        return newAscent;
    }
}
