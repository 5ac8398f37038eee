/*
 * Draws the section summary as a blue two-line header built from labels, followed by a JTable over
 * SectionTableModel with its built-in header removed. The header text is padded with spaces so its
 * words sit over the table columns. The fixed column widths add up to 850 pixels, the same as the
 * header width: 130+190+130+70+70+70+190. Changing a width or a header string means adjusting the
 * other to keep them lined up.
 */
package org.synorel.ibt.delivery.client.view.sectionsummary;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

import org.synorel.ibt.plugin.client.SectionSummary;

public class SectionTable extends JPanel{
  public SectionTable(ArrayList<SectionSummary> sectionList){
    super();
    setAlignmentX(Component.LEFT_ALIGNMENT);
    setBackground(AllSectionsPanel.DEFAULT_BACKGROUND_COLOR);
    setOpaque(true);
    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    // The 25-pixel left inset indents both the header and the table from the panel edge.
    this.setBorder(new EmptyBorder(0, 25, 0, 0));

    // build the header information
    Dimension headerSize = new Dimension(850, 25);
    // Each header label is 850x25, and the header panel is 850x50, so the two lines stack exactly
    // under the BorderLayout NORTH and SOUTH positions.
    MyHeaderLabel topHeader = new MyHeaderLabel(headerSize, "         Section                                                                      Total                      Questions Answered                     Questions");
    MyHeaderLabel bottomHeader = new MyHeaderLabel(headerSize, "         Number                  Description                            Questions           Total       Correct    Incorrect            Not Answered*");
    JPanel headerPanel = new JPanel(new BorderLayout());
    headerPanel.setBackground(Color.BLUE);
    Dimension headerPanelSize = new Dimension(850, 50);
    headerPanel.setPreferredSize(headerPanelSize);
    headerPanel.setMaximumSize(headerPanelSize);
    headerPanel.setMinimumSize(headerPanelSize);
    headerPanel.setAlignmentX(Component.CENTER_ALIGNMENT);                                      
    headerPanel.setAlignmentY(Component.CENTER_ALIGNMENT);                                      
    headerPanel.add(topHeader, BorderLayout.NORTH);
    headerPanel.add(bottomHeader, BorderLayout.SOUTH);
    add(headerPanel);

    // create the table model
    buildTable(sectionList);
  }
  private class MyHeaderLabel extends JLabel {
    private MyHeaderLabel(Dimension size, String label) {
      super(label);
      this.setFont(AllSectionsPanel.DEFAULT_FONT);
      this.setForeground(Color.WHITE);
      this.setMinimumSize(size);
      this.setPreferredSize(size);
      this.setMaximumSize(size);
      this.setAlignmentX(Component.CENTER_ALIGNMENT);
      this.setAlignmentY(Component.CENTER_ALIGNMENT);
      this.setVerticalTextPosition(CENTER);
    }
  }

  private void buildTable(ArrayList<SectionSummary> sectionList){
    SectionTableModel tableModel = new SectionTableModel(sectionList);
    // create the table component
    JTable table = new JTable(tableModel);
    
    // set the general table properties
    table.setBackground(Color.WHITE);
    table.setAlignmentX(Component.CENTER_ALIGNMENT);
    table.setCellSelectionEnabled(false);
    table.setRowSelectionAllowed(false);
    table.setColumnSelectionAllowed(false);
    // Removing the table's own header means only the blue label header appears above the rows, so
    // the names returned by getColumnName are not displayed.
    table.setTableHeader(null);
    table.setFont(AllSectionsPanel.DEFAULT_FONT);

    // determine the size of the table
    Dimension tableSize = new Dimension(850, 25 * (tableModel.getRowCount() + 1));
    table.setPreferredScrollableViewportSize(tableSize);
    table.setPreferredSize(tableSize);
    table.setMaximumSize(tableSize);
    table.setMinimumSize(tableSize);
    table.setShowGrid(false);
    table.setRowMargin(0);
    table.setRowHeight(25);
    table.getColumnModel().setColumnMargin(0);
    
    // setup each column in the table, renderers, sizes and colors
    for(int i=0; i<tableModel.getColumnCount(); i++){
      TableColumn column = table.getColumnModel().getColumn(i);
      
      // These defaults apply only to column indexes the switch does not list. The model has 7
      // columns, indexes 0 to 6, so every column gets an explicit width.
      int width = 100;
      int textAlignment = JLabel.CENTER;
      
      // set the width of specific columns
      switch(i){
        case 0 : width = 130;
        break;
        case 1 : width = 190;
          textAlignment = JLabel.LEFT;
        break;
        case 2 : width = 130;
        break;
        case 3 : width = 70;
        break;
        case 4 : width = 70;
        break;
        case 5 : width = 70;
        break;
        case 6 : width = 190;
        break;
      }
    
      // Setting the minimum and maximum to the same width fixes each column, so the table cannot
      // redistribute space and drift out of line with the header labels.
      column.setMaxWidth(width);
      column.setMinWidth(width);
      column.setWidth(width);
      // Each column gets its own renderer holding its alignment; only the description column is
      // left-aligned, and all the others are centred.
      column.setCellRenderer(new MyCellRenderer(textAlignment));
    }
    add(table);
  }
  public class MyHeaderRenderer extends DefaultTableCellRenderer {
    public MyHeaderRenderer() {
      super();
      this.setForeground(Color.WHITE);
      this.setBackground(Color.BLUE);
      this.setFont(AllSectionsPanel.DEFAULT_FONT);
    }
  }

  public class MyCellRenderer extends DefaultTableCellRenderer {
    private int horizontalTextAlignment;
    public MyCellRenderer(int horizontalTextAlignment) {
      super();
      this.horizontalTextAlignment = horizontalTextAlignment;
    }
    public Component getTableCellRendererComponent(JTable table, Object value,
      boolean isSelected, boolean hasFocus, int row, int column) {
      // The cast relies on the model returning Strings, which SectionTableModel does, or null. A
      // new label is made for each cell. Selection and focus are ignored, so cells never
      // highlight, and because the label is not opaque the table's white background shows through.
      JLabel cell = new JLabel((String)value, horizontalTextAlignment);
      cell.setFont(AllSectionsPanel.DEFAULT_FONT);
      cell.setHorizontalTextPosition(horizontalTextAlignment);
      return cell;
    }
  }
}
