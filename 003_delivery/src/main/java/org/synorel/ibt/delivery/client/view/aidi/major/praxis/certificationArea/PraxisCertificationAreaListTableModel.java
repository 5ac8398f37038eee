/*
 * Table model over a list of certification area responses, with a single column that shows each
 * description prefixed by a space. A null list yields zero rows and zero columns, so the table
 * shows nothing.
 */
package org.synorel.ibt.delivery.client.view.aidi.major.praxis.certificationArea;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

import org.synorel.ibt.plugin.client.MajorFieldResponse;

public class PraxisCertificationAreaListTableModel extends AbstractTableModel {
	
	private static final String[] COLUMN_NAMES = new String[] {
		"Institution"
	};
	
	private ArrayList<MajorFieldResponse> data;
	
	public PraxisCertificationAreaListTableModel(ArrayList<MajorFieldResponse> data) {
		super();
		this.data = data;
	}

	public int getRowCount() {
		if (data == null) {
			return 0;
		}
		return data.size();
	}
	
	public int getColumnCount() {
		if (data == null) {
			return 0;
		}
		return COLUMN_NAMES.length;
	}
	
	public String getColumnName(int column) {
		// Header text gets a leading space too, so it lines up with the cell text.
		return " " + COLUMN_NAMES[column];
	}
	
	public Object getValueAt(int rowIndex, int columnIndex) {
		if (data == null) {
			return null;
		}
		MajorFieldResponse majorFieldResponse = data.get(rowIndex);
		Object returnValue;
		switch(columnIndex) {
			case 0:
				returnValue = " " + majorFieldResponse.getDescription();
				break;
			default:
				// COLUMN_NAMES has only one entry, so this branch is reached only when a column
				// beyond it is requested.
				returnValue = null;
				break;
		}
		return returnValue;
	}

}
