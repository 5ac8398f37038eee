/*
 * Exposes a list of Institution as three columns: name and code, each with a leading space, and a
 * constant "Select" for the button column. Row count is the list size.
 */
package org.synorel.ibt.delivery.client.view.aidi.inst;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

import org.synorel.ibt.plugin.client.Institution;

public class InstitutionSelectTableModel extends AbstractTableModel {
	private static final String[] COLUMN_NAMES = new String[]{" Institution", " Code", " "};
	
	private ArrayList<Institution> data;
	
	InstitutionSelectTableModel(ArrayList<Institution> data) {
		this.data = data;
	}
	
	public int getRowCount() {
		return data.size();
	}
	
	public int getColumnCount() {
		return COLUMN_NAMES.length;
	}
	
	public String getColumnName(int col) {
		return COLUMN_NAMES[col];
	}
	
	/**
	 * Reads row 0 to pick the class, so it needs at least one row; with an empty list data.get(0)
	 * throws IndexOutOfBoundsException.
	 */
	public Class getColumnClass(int col) {
		return getValueAt(0, col).getClass();
	}

	public Institution getRowData(int row) {
	    // Returns null rather than throwing for any row outside the list.
	    if (row >= 0 && row < data.size()) {
	      return data.get(row);
	    } else {
	      return null;
	    }
	  }
	
	public Object getValueAt(int row, int col) {
		if (data == null) {
			return null;
		}
		
		switch (col) {
		case 0:
			return " " + data.get(row).getName();
		case 1:
			return " " + data.get(row).getCode();
		case 2:
			return "Select";
		}
		
		return null;
	}
	
	public boolean isCellEditable(int row, int col) {
		return col == 2;
	}

	public ArrayList<Institution> getData() {
		return data;
	}
}
