/*
 * Shows review rows as a Swing table whose data, cells, colours and column layout come from a
 * ReviewTableInterface given at construction. The constructor installs a single-row selection
 * model that consults isSelectable, a header mouse handler that forwards clicks and cursor changes
 * by column index, and a cell renderer that wraps each BaseCell in an ItemDrawContainer which
 * paints it. configureColumns then fixes each column's width from its column data and installs a
 * header renderer that builds a BaseCell from the column's header-paint instruction, adding a sort
 * graphic for sortable columns. Borders are drawn per cell from a side bitmask so adjacent cells
 * do not double their shared edges.
 */
package org.synorel.iset.isetdisplayer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import org.synorel.iset.instructionset.DisplayConstants;
import org.synorel.iset.instructionset.InstructionBase;
import org.synorel.iset.instructionset.InstructionBoxBase;
import org.synorel.iset.instructionset.ReviewColumnData;
import org.synorel.iset.instructionset.TextData;

public class ReviewTable extends JTable implements DisplayConstants  {

    
    /**
     * Supplies the model, metrics, colours and callbacks that the table, its renderers, its
     * selection model and its header handler use; set once in the constructor.
     */
    private ReviewTableInterface reviewTableInterface;
    
    /**
     * Callbacks the table depends on: row and column counts, cells looked up by row index, column
     * data, colours and border settings for normal and highlighted cells, sort state and graphics
     * for headers, and the listener and model handed to JTable.
     */
    public interface ReviewTableInterface {
        
        void mouseClicked(int columnIndex);
        Cursor getCursor(int columnIndex);
        boolean isSortable(ReviewColumnData columnData);
        int getSortStatus(ReviewColumnData columnData);
        
        int getUnitWidth();
        int getTotalRows();
        int getTotalColumns();
        int getHeightOfRow(int rowIndex);
        
        BaseCell getCellAt(int rowIndex, int columnIndex);
        ReviewSectionTableDraw.ReviewItemIndex getReviewItem(int rowIndex);
        
        ReviewColumnData getColumnDataAt(int columnIndex);
        ItemDrawArea getParentDrawArea();
        
        boolean isSelectable(int rowIndex);
        
        GraphicDraw getSortDownGraphic();
        GraphicDraw getSortUpGraphic();
        int getDataCellBorderType();
        Color getDataCellBorderColor();
        int getDataCellBorderWidth();
        
        Color getHighlightedBackColor();
        Color getHighlightedBorderColor();
        int getHighlightedBorderWidth();
        int getHighlightedBorderType();
        
        Color getBackColorForItem(ReviewSectionTableDraw.ReviewItemIndex reviewItemIndex);
        ListSelectionListener getListSelectionListener();
        TableModel getTableModel();
    }
    
    /**
     * Order matters: the model comes from the interface before any column exists, the custom
     * selection model is installed before its mode is set and before the interface's listener is
     * added to it, and configureColumns runs last because it reads the columns JTable built from
     * the model. Every row gets the height of row 0. One handler object serves as both the
     * header's mouse listener and its motion listener.
     */
    ReviewTable(ReviewTableInterface reviewTableInterface) {
        super(reviewTableInterface.getTableModel());
        this.reviewTableInterface = reviewTableInterface;
        setDragEnabled(false);
        setColumnSelectionAllowed(false);
        setSelectionModel(createSelectionModel());
        getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        getTableHeader().setReorderingAllowed(false);
        setRowMargin(0); 
        getColumnModel().setColumnMargin(0);
        setShowGrid(false);
        setRowHeight(reviewTableInterface.getHeightOfRow(0));
        MouseListener mouseListener = createHeaderListener();
        getTableHeader().addMouseListener(mouseListener);
        getTableHeader().addMouseMotionListener((MouseMotionListener)mouseListener);
        // JTable picks this renderer for columns whose class resolves to InstructionBase.
        setDefaultRenderer(InstructionBase.class, createCellRenderer());
        getSelectionModel().addListSelectionListener(reviewTableInterface.getListSelectionListener());
        configureColumns();
    }
    
    /**
     * Returning false for Down, Up and Enter leaves those keys unconsumed, so the table's own
     * bindings never act on them; every other key takes the normal JTable path.
     */
    protected boolean processKeyBinding(javax.swing.KeyStroke ks, java.awt.event.KeyEvent e, int condition, boolean pressed) {
        //ignore down arrow, up arrow and enter
        int keyCode = e.getKeyCode();
        if (keyCode==KeyEvent.VK_DOWN | keyCode==KeyEvent.VK_UP | keyCode==KeyEvent.VK_ENTER) {
            return false;
        }
        return super.processKeyBinding(ks, e, condition, pressed);
    }
    
    public ReviewTableInterface getReviewTableInterface() {
        return reviewTableInterface;
    }
    
    @Override
    public Dimension getMaximumSize() {
        return super.getMaximumSize();
    }

    @Override
    public Dimension getPreferredSize() {      
        return super.getPreferredSize();
    }

    @Override
    public Dimension getMinimumSize() {
        return super.getMinimumSize();
    }

    /**
     * The viewport asks for the table's whole preferred size, so a surrounding scroll pane
     * requests room for every row and column instead of JTable's default viewport size.
     */
    @Override
    public Dimension getPreferredScrollableViewportSize() {
        super.getPreferredScrollableViewportSize();
        return getPreferredSize();
    }

    private TableCellRenderer createCellRenderer() {
        return new TableCellRenderer () {
            
            // Builds a new container on each call. The view row is mapped through getReviewItem to
            // the index passed to getCellAt, so cell rows need not match table rows. Selected
            // cells take the highlighted colour and border; others take the item's back colour and
            // the data-cell border.
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                int totalRows = reviewTableInterface.getTotalRows();
                int totalColumns = reviewTableInterface.getTotalColumns();
                Color drawBorderColor;
                int drawBorderType;
                int drawBorderWidth;
                int selectedRow = getSelectedRow();
                
                ItemDrawContainer container = new ItemDrawContainer();
                ReviewSectionTableDraw.ReviewItemIndex reviewItem = reviewTableInterface.getReviewItem(row);
                int cellIndex = reviewItem.getIndex();
                BaseCell cell = reviewTableInterface.getCellAt(cellIndex, column);
                container.setItemDraw(cell);
                //all four sides: top=1, left=2, right=4, bottom=8
                int sidesToRender = 15;
                int selectionBorderType=15001;
                if (isSelected) {                    
                    container.setBackground(reviewTableInterface.getHighlightedBackColor());
                    drawBorderColor = reviewTableInterface.getHighlightedBorderColor();
                    drawBorderWidth = reviewTableInterface.getHighlightedBorderWidth();
                    drawBorderType  = reviewTableInterface.getHighlightedBorderType();                    
                    // A selected row is outlined as one box: only its first column keeps the left
                    // side and only its last keeps the right, so a middle selected cell gets 15 &
                    // ~2 & ~4 = 9, top and bottom.
                    if (column!=0) {
                        sidesToRender &= ~2;
                    }             
                    if (column!=totalColumns-1) {
                        sidesToRender &= ~4;
                    }  
                }
                else {     
                    container.setBackground(reviewTableInterface.getBackColorForItem(reviewItem));
                    drawBorderType = reviewTableInterface.getDataCellBorderType();
                    drawBorderColor = reviewTableInterface.getDataCellBorderColor();
                    drawBorderWidth = reviewTableInterface.getDataCellBorderWidth();
                    if (row!=totalRows-1) {//not last row
                        sidesToRender &= ~8;
                    }
                    if (column!=totalColumns-1) {
                        sidesToRender &= ~4;
                    }                    
                    // The selected row already draws its bottom edge in the highlight style, so
                    // the row beneath drops its top edge. The selectedRow != -1 check matters
                    // because with nothing selected selectedRow+1 is 0, and row 0 would otherwise
                    // lose its top.
                    if (row==selectedRow+1 && selectedRow!=-1) {//row just below the selection
                        sidesToRender &= ~1;
                    }
                }
                    
                // Only LINE_BORDER produces a border; any other type leaves the container without
                // one.
                if (drawBorderType == LINE_BORDER) {
                    container.setBorder(BorderFactory.createSingleLineBorder(drawBorderColor, drawBorderWidth, sidesToRender));      
                
                }
                return container;
            }            
        };
    }   
    
    /**
     * Accepts only single-index selections of rows the interface reports as selectable; ranges and
     * unselectable rows are dropped silently and the current selection stays as it was.
     */
    private ListSelectionModel createSelectionModel() {
        return new DefaultListSelectionModel() {

            public void setSelectionInterval(int index0, int index1) {
                if (index0 != index1) {
                    return;
                }
                
                if (reviewTableInterface.isSelectable(index0)) {
                    super.setSelectionInterval(index0, index1);
                }
            }

            // Filters the lead index the same way, so the lead never moves to a row that
            // isSelectable rejects.
            public void setLeadSelectionIndex(int leadIndex) {
                if (reviewTableInterface.isSelectable(leadIndex)) {
                  super.setLeadSelectionIndex(leadIndex);
                }
            }     
        };
    }
    
    /**
     * Maps header mouse events to column indexes: clicks go to the interface's mouseClicked, while
     * move, drag, enter and exit events refresh the header cursor.
     */
    private class HeaderMouseHandler extends MouseAdapter implements MouseMotionListener {
        /**
         * Records that a custom cursor was applied, so the default cursor is restored only after
         * one has been set.
         */
        private boolean cursorSet;
        /**
         * Applies the cursor the interface returns for the column under the pointer, or restores
         * the default cursor when it returns null after a custom one was set; outside any column
         * (index -1) nothing changes. Returns true only when a custom cursor was applied.
         */
        private boolean updateCursor(MouseEvent e) {
            int columnIndex = columnIndexAt(e);
            if (columnIndex != -1) {
                Cursor cursor = reviewTableInterface.getCursor(columnIndex);
                JTableHeader header  = (JTableHeader)e.getSource();
                
                if (cursor != null) {
                    cursorSet = true;
                    header.setCursor(cursor);
                    return true;
                }
                else if (cursorSet) {
                   header.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                }
            }
            return false;
        }
    
        private int columnIndexAt(MouseEvent e) {
            JTableHeader header = (JTableHeader)e.getSource();
            TableColumnModel columnModel = header.getColumnModel();
            // getColumnIndexAtX returns -1 when x lies outside every column, which callers treat
            // as no column.
            return columnModel.getColumnIndexAtX(e.getX());
        }

        public void mouseClicked(MouseEvent e) {
            int columnIndex = columnIndexAt(e);
            if (columnIndex >= 0) {
                reviewTableInterface.mouseClicked(columnIndex);  
            }
        }

        public void mouseMoved(MouseEvent e) {
            updateCursor(e);
        }

        public void mouseDragged(MouseEvent e) {
            updateCursor(e);
        }
        
        public void mouseExited(MouseEvent e) {
            updateCursor(e);
        }
        
        public void mouseEntered(MouseEvent e) {
            updateCursor(e);
        }
    }
    
    private MouseListener createHeaderListener() {
        return new HeaderMouseHandler();
    }

    /**
     * Panel used by both renderers: it paints its background and border, then draws the attached
     * BaseCell from its origin at the panel's own height.
     */
    class ItemDrawContainer extends JPanel {

        
        private BaseCell itemDraw;

        protected void paintComponent(Graphics g) {
            super.paintComponent(g);
            if (itemDraw == null) {
                return;
            }
            // Height is taken from the panel on each paint, so the cell fills whatever row or
            // header height Swing gives the panel.
            itemDraw.setCellHeight(getHeight());
            itemDraw.setStartPoint(0, 0);
            itemDraw.draw(g);
        }

        public void setItemDraw(BaseCell itemDraw) {
            this.itemDraw = itemDraw;
        }
    }
     
    /**
     * Scans the column's instruction vector for an entry with the given task and breaks at the
     * first match; an empty vector yields null.
     */
    private InstructionBase findInstructionByTask(ReviewColumnData columnData,int task) {
        InstructionBase headerInstruction = null;
        Vector v = columnData.getInstructionData();
        for (int i=0; i<v.size(); i++) {
            headerInstruction = (InstructionBase)v.elementAt(i);
            if (headerInstruction.getInstructionTask()==task) {
                break;            
            }
        }   
        return headerInstruction;
    }
    /**
     * Builds the header cell with a width of cell width in units times unit width, e.g. 4 units at
     * 12 pixels gives 48. The cell's own border is disabled and it is transparent, so the header
     * container's border and background show through. Returns null when a DisplayException is
     * raised.
     */
    private BaseCell createHeaderCell(ReviewColumnData columnData){

      InstructionBase headerInstruction = findInstructionByTask(columnData,PAINT_HEADER_CELL);
      BaseCell tableHeaderCell=null;
      int nTextAlignment=13001;
      try {
        tableHeaderCell = new BaseCell(columnData.getCellWidth()*reviewTableInterface.getUnitWidth());
        tableHeaderCell.setParentDrawArea(reviewTableInterface.getParentDrawArea());
        tableHeaderCell.setParentPane(this);
        tableHeaderCell.setDisableBorder(true);
        tableHeaderCell.setTransparent(true);

        if (reviewTableInterface.isSortable(columnData)) {

          // Sort status -1 adds no graphic; 0 appends the sort-down graphic and 1 the sort-up
          // graphic, each only when the interface supplies one, before the header instruction
          // runs.
          if (reviewTableInterface.getSortStatus(columnData) != -1) {
            if (reviewTableInterface.getSortStatus(columnData) == 0 && reviewTableInterface.getSortDownGraphic() != null)
            {
              tableHeaderCell.appendComponent((InlineComponent)
                                           reviewTableInterface.getSortDownGraphic());
            }
            if (reviewTableInterface.getSortStatus(columnData) == 1 && reviewTableInterface.getSortUpGraphic() != null) {
              tableHeaderCell.appendComponent((InlineComponent)
                                           reviewTableInterface.getSortUpGraphic());
            }
          }
          // For sortable columns the alignment changes from 13001 to 13002, and each PAINT_TEXT
          // entry is replaced in the header instruction's own vector by a TextData copy carrying
          // that alignment.
          nTextAlignment=13002;
          Vector v = headerInstruction.getInstructionData();

          for (int i=0; i<v.size(); i++) {
            InstructionBase instruction = (InstructionBase)v.elementAt(i);

            if (instruction.getInstructionTask()==PAINT_TEXT) {
              TextData textData = (TextData)instruction;
              TextData newTextData = new TextData(textData,nTextAlignment,null);
              v.setElementAt(newTextData,i);
            }
          }
        }

        tableHeaderCell.executeInstruction(headerInstruction);

        return tableHeaderCell;
      }
      catch (DisplayException de) {
        return null;
      }
    }
    /**
     * Runs once from the constructor over getTotalColumns columns, which must exist in the column
     * model JTable created. Preferred and minimum width are both cell width times unit width and
     * resizing is off, so widths stay fixed. The header value is the column's header-paint
     * instruction, which the header renderer casts to InstructionBoxBase.
     */
    private void configureColumns() {
         int totalColumns = reviewTableInterface.getTotalColumns();
         for(int i=0;i< totalColumns;i++){
         ReviewColumnData columnData = reviewTableInterface.getColumnDataAt(i);
         TableColumn tableColumn = getColumnModel().getColumn(i);
         tableColumn.setPreferredWidth(columnData.getCellWidth()*reviewTableInterface.getUnitWidth());
         tableColumn.setMinWidth(columnData.getCellWidth()*reviewTableInterface.getUnitWidth());
         tableColumn.setResizable(false);
         tableColumn.setHeaderValue(findInstructionByTask(columnData,PAINT_HEADER_CELL));
         TableCellRenderer headerRenderer = createHeaderRenderer();
         tableColumn.setHeaderRenderer(headerRenderer);
       }

    }
    
    private TableCellRenderer createHeaderRenderer() {
       return new TableCellRenderer(){
         // Builds a fresh container and header cell on each call. Sides start as top, left and
         // right (7); every column but the last drops its right side, giving 3, so neighbouring
         // headers share one dividing line. Border and background come from the header
         // instruction; when createHeaderCell returns null the container is returned with nothing
         // to draw, otherwise its preferred size is the cell's draw area.
         public Component getTableCellRendererComponent(JTable table,Object value,boolean isSelected,
                                                boolean hasFocus,int row, int column){
            ItemDrawContainer container = new ItemDrawContainer();
            InstructionBoxBase headerBoxInstruction = (InstructionBoxBase)value;
            ReviewColumnData columnData = reviewTableInterface.getColumnDataAt(column);
            BaseCell cell = createHeaderCell(columnData);

            int columnCount = getColumnCount();
            //top, left and right sides
            int sidesToRender = 7;
            if (column!=columnCount-1) {//not last column
                sidesToRender &= ~4;
            }
            
            if (headerBoxInstruction!=null && headerBoxInstruction.getBorderType()==LINE_BORDER) {
                container.setBorder(BorderFactory.createSingleLineBorder(headerBoxInstruction.getBorderColor(),headerBoxInstruction.getBorderWidth(),sidesToRender));
            } 
            container.setBackground(headerBoxInstruction.getBackColor());
            if (cell == null) {
                return container;
            }
            container.setItemDraw(cell);
            container.setPreferredSize(new Dimension(cell.getDrawAreaWidth(), cell.getDrawAreaHeight()));

            return container;
         }
       };
    }
}
