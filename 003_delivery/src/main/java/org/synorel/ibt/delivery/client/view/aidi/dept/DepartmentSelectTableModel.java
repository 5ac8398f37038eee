/*
 * Table model over a list of departments: column 0 is the description and column 1 the code, each
 * with a leading space, and column 2 always reads "Select".
 */
package org.synorel.ibt.delivery.client.view.aidi.dept;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

import org.synorel.ibt.plugin.client.Department;

public class DepartmentSelectTableModel extends AbstractTableModel
{
  private static final String[] COLUMN_NAMES = { " Department", " Code", " " };
  private ArrayList<Department> data;
  
  DepartmentSelectTableModel(ArrayList<Department> data)
  {
    this.data = data;
  }
  
  public int getRowCount()
  {
    return data.size();
  }

  public int getColumnCount()
  {
    return COLUMN_NAMES.length;
  }
  
  public String getColumnName(int columnIndex)
  {
    return COLUMN_NAMES[columnIndex];
  }
  
  public Class getColumnClass(int columnIndex)
  {
    // Uses row 0, so every column reports String when rows exist.
    return getValueAt(0, columnIndex).getClass();
  }
  
  public Department getRowData(int rowIndex)
  {
    // Out-of-range rows, such as -1 from a table that is not editing, give null.
    if (rowIndex >= 0 && rowIndex < data.size())
    {
      return data.get(rowIndex);
    }
    else
    {
      return null;
    }
  }

  public Object getValueAt(int rowIndex, int columnIndex)
  {
    if (data == null)
    {
      return null;
    }
    
    switch (columnIndex)
    {
      case 0: return  " " + data.get(rowIndex).getDescription();
      case 1: return  " " + data.get(rowIndex).getCode();
      case 2: return  "Select";
    }
    
    return null;
  }
  
  public boolean isCellEditable(int row, int col)
  {
    // Only the button column is editable, which is what lets its editor receive clicks.
    return col == 2;
  } 
}
