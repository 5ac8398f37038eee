/*
 * Shows department search results as a fixed-width table with name, code and Select button columns
 * of 710, 120 and 120 pixels, wrapped in a scroll pane with no scrollbars. Every column first gets
 * a gray-bordered text renderer, and ButtonColumn then takes over column 2 as both renderer and
 * editor. Clicking a row's button reads that row from DepartmentSelectTableModel, logs it through
 * the parent panel's UtilityServices and hands it to the panel's selectionMade.
 */
package org.synorel.ibt.delivery.client.view.aidi.dept;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.synorel.ibt.delivery.client.view.aidi.AIDIConstants;
import org.synorel.ibt.plugin.client.Department;
import org.synorel.ibt.plugin.client.LogLevel;

class DepartmentSelectTable extends JPanel
{

  /**
   * parentPanel receives the chosen department; the model supplies the rows shown.
   */
  DepartmentSelectTable(DepartmentSelectTableModel model, DepartmentSelectPanel parentPanel)
  {
    this.setAlignmentX(Component.LEFT_ALIGNMENT);
    // A 1 by 1 grid makes the scroll pane fill this panel.
    this.setLayout(new GridLayout(1, 1));
    this.setBackground(Color.WHITE);
    this.setOpaque(true);

    JTable table = new JTable(model)
    {
      // A trick to set renderers (and editors) for columns

      public Class getColumnClass(int column)
      {
        // Reports the runtime class of the row 0 value, which the model makes a String in every
        // column.
        return getValueAt(0, column).getClass();
      }
    };

    table.setAlignmentX(Component.LEFT_ALIGNMENT);
    table.getTableHeader().setResizingAllowed(false);
    table.getTableHeader().setReorderingAllowed(false);
    table.getTableHeader().setDefaultRenderer(new MyHeaderRenderer());
    table.getTableHeader().setBackground(Color.WHITE);
    // Height is 25 px per row to match setRowHeight, so 4 rows give 100 px and every row fits,
    // since both scrollbars are turned off below.
    table.setPreferredScrollableViewportSize(new Dimension(950, 25 * model.getRowCount()));
    table.setFont(AIDIConstants.DEFAULT_FONT);
    table.setShowGrid(false);
    table.setRowMargin(0);
    table.setRowHeight(25);
    table.getColumnModel().setColumnMargin(0);

    // Widths add up to 950, the width of the enclosing panels; a column past index 2 would keep
    // width -1 and skip the sizing step.
    for (int i = 0; i < model.getColumnCount(); i++)
    {
      int width = -1;
      switch (i)
      {
        case 0:
          width = 710;
          break;
        case 1:
          width = 120;
          break;
        case 2:
          width = 120;
          break;
      }

      TableColumn col = table.getColumnModel().getColumn(i);
      col.setCellRenderer(new MyDefaultRenderer());

      if (width > 0)
      {
        // Equal minimum, maximum and preferred widths pin each column, and with header resizing
        // disabled the layout stays fixed.
        col.setMinWidth(width);
        col.setMaxWidth(width);
        col.setPreferredWidth(width);

        TableColumn headerCol = table.getTableHeader().getColumnModel().getColumn(i);
        headerCol.setMinWidth(width);
        headerCol.setMaxWidth(width);
        headerCol.setPreferredWidth(width);
      }
    }

    // Must come after the loop, because it replaces the MyDefaultRenderer given to column 2 there;
    // the constructor registers itself with the table, so no reference needs to be kept.
    new ButtonColumn(table, 2, parentPanel);

    JScrollPane scrollPane = new JScrollPane(table);
    scrollPane.setBorder(new EmptyBorder(0, 0, 0, 0));
    scrollPane.setBackground(Color.WHITE);
    scrollPane.getViewport().setBackground(Color.WHITE);
    scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
    scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    this.add(scrollPane);
  }

  /**
   * Header cells use white text on blue with the same gray border as body cells.
   */
  public class MyHeaderRenderer extends MyDefaultRenderer
  {
    public MyHeaderRenderer()
    {
      super();
      setForeground(Color.WHITE);
      setBackground(Color.BLUE);
      setFont(AIDIConstants.DEFAULT_FONT);
    }
  }

  /**
   * Shared text renderer: values that are already Components are returned unchanged, anything else
   * is drawn as a label with a 1 px gray border.
   */
  public class MyDefaultRenderer extends DefaultTableCellRenderer
  {
    public Border getBorder()
    {
      // Builds a new border on each call rather than keeping one.
      return new LineBorder(Color.GRAY, 1);
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
      if (value instanceof Component)
      {
        return (Component) value;
      }
      else
      {
        return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
      }

    }
  }


  /**
   * Renders column 2 as a button and also edits it. Clicking the edit button ends the edit and
   * reports the department in the row of the clicked button.
   */
  class ButtonColumn extends AbstractCellEditor implements ActionListener, TableCellEditor, TableCellRenderer
  {

    private JTable table;
    /**
     * One button reused to paint every cell of the column; only its colors and text change per
     * call.
     */
    private JButton renderButton;
    /**
     * Separate button shown while a cell is being edited, the one that actually receives the
     * click.
     */
    private JButton editButton;
    /**
     * Last edited cell text, returned as the editor value; the model keeps AbstractTableModel's
     * empty setValueAt, so the value changes nothing.
     */
    private String text;
    private DepartmentSelectPanel parentPanel;

    public ButtonColumn(JTable table, int column, DepartmentSelectPanel parentPanel)
    {
      this.parentPanel = parentPanel;
      this.table = table;
      renderButton = new JButton();
      editButton = new JButton();
      editButton.setFocusPainted(false);
      editButton.addActionListener(this);
      editButton.setFont(AIDIConstants.DEFAULT_FONT);
      TableColumnModel columnModel = table.getColumnModel();
      columnModel.getColumn(column).setCellRenderer(this);
      columnModel.getColumn(column).setCellEditor(this);
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
      // Focused and plain cells look alike; only a selected cell without focus takes the table's
      // selection colors.
      if (hasFocus)
      {
        renderButton.setForeground(table.getForeground());
        renderButton.setBackground(UIManager.getColor("Button.background"));
      }
      else if (isSelected)
      {
        renderButton.setForeground(table.getSelectionForeground());
        renderButton.setBackground(table.getSelectionBackground());
      }
      else
      {
        renderButton.setForeground(table.getForeground());
        renderButton.setBackground(UIManager.getColor("Button.background"));
      }

      renderButton.setText(value == null ? "" : value.toString());
      renderButton.setFont(AIDIConstants.DEFAULT_FONT);
      return renderButton;
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
    {
      text = value == null ? "" : value.toString();
      editButton.setText(text);
      return editButton;
    }

    public Object getCellEditorValue()
    {
      return text;
    }

    public void actionPerformed(ActionEvent e)
    {
      // The row whose button was clicked is the editing row; it must be read before editing stops.
      int row = table.getEditingRow();
      // Stopping the edit first returns the cell to the render button before the panel is told of
      // the choice.
      fireEditingStopped();
      Department department = ((DepartmentSelectTableModel) table.getModel()).getRowData(row);
      parentPanel.getUtilityServices().log(LogLevel.DEBUG, "User selected department " + department.toString());
      parentPanel.selectionMade(department);
    }
  }

}
