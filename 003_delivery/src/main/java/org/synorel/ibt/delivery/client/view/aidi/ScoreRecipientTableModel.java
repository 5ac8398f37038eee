package org.synorel.ibt.delivery.client.view.aidi;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

import org.synorel.ibt.plugin.client.InstitutionResponse;

/**
 * Table model for displaying recipients as a series of columns.
 */
public class ScoreRecipientTableModel extends AbstractTableModel {
	
	/** The names of the columns in the model */
	private static final String[] COLUMN_NAMES = { "Institution", "Department", "Scores To Be Sent" };
	
	/** The data contained by the model, which consists of a set of individual institution score recipients */
	private ArrayList<InstitutionResponse> data;
	
	/**
	 * Construct a new model.
	 * @param data May be null, in which case the table will have zero rows and columns.
	 */
	public ScoreRecipientTableModel(ArrayList<InstitutionResponse> data) {
		
		this.data = data;
	}

	@Override
	public int getRowCount() {
		
		// A null list gives zero rows and also zero columns, so the table shows no header at all.
		if (data == null) return 0;
		return data.size();
	}

	@Override
	public int getColumnCount() {
		
		if (data == null) return 0;
		return COLUMN_NAMES.length;
	}
	
	@Override
	public String getColumnName(int columnIndex) {
		
		// Add padding so it displays
		return " " + COLUMN_NAMES[columnIndex];
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		
		if (data == null) return null;
		
		InstitutionResponse response = data.get(rowIndex);
		
		switch (columnIndex) { // which column?
			
			case 0: // institution
				// The html prefix lets long institution names render as HTML inside the
				// fixed-height cell.
				return "<html> " + response.getInstName();

			case 1: // department
				
				// Unlike ScoreRecipientList, this tests the department name rather than the
				// department code.
				if (response.getDepartmentName() != null) {
					return " " + response.getDepartmentName();
				}
				return " No Department Selected";
				
			case 2: // scores to be sent
				
				String sendStr;

				if (response.isSendGeneralScores() && response.isSendSubjectScores()) {
					sendStr = "General and Subject Test Scores";
				} else if (!response.isSendGeneralScores() && response.isSendSubjectScores()) {
					sendStr = "Subject Test Scores";
				} else if (response.isSendGeneralScores() && !response.isSendSubjectScores()) {
					sendStr = "General Test Scores";
				} else if (response.isSendRecentGeneralScores()) {
					sendStr = "Most Recent Scores";
				} else if (response.isSendAllGeneralScores()) {
					sendStr = "All Scores";
				} else {
					sendStr = "Do Not Send Scores";
				}
				
				return " " + sendStr;
		}
		// This is returned for any column index outside 0 to 2.
		return null;
	}
}
