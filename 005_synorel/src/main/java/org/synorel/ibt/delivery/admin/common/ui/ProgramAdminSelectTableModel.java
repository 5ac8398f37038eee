package org.synorel.ibt.delivery.admin.common.ui;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import org.synorel.ibt.delivery.admin.common.ProgramAdmin;
import org.synorel.ibt.delivery.admin.common.ProgramAdminStatus;
import org.synorel.ibt.delivery.admin.common.ProgramAdminType;
import org.synorel.util.gui.tablesort.SortableTableModel;

/**
 * Sortable table model holding the program admins shown in a
 * ProgramAdminSelectTable.
 */
public class ProgramAdminSelectTableModel extends AbstractTableModel implements SortableTableModel {
	
	// Hold the column names outside of class instances
	private static final String[] COLUMN_NAMES = {"Date", "Administration Name", "Program", "Type", "Status"};
	/**
	 * SimpleDateFormat is not thread-safe, and this instance is shared by every model; format
	 * calls should stay on one thread, such as the Swing event thread.
	 */
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd-MMM-yyyy HH:mm");
	
	private List data;
	private AdminRowComparator[] columnComparators;
	
	/**
	 * Assign a comparator instance to each column
	 * @param data
	 */
	public ProgramAdminSelectTableModel(ArrayList<ProgramAdmin> data) {
		columnComparators = new AdminRowComparator[COLUMN_NAMES.length];
		this.data = data;
		for (int i = 0; i < columnComparators.length; i++) {
			// One comparator is created per column, so getRowComparator(i) is valid for i from 0
			// to 4.
			columnComparators[i] = new AdminRowComparator(i);
		}
	}
	
	public int getRowCount()	{
		if (data == null) {
			return 0;
		}
		return data.size();
	}

	public int getColumnCount() {
		// With null data the table reports no columns, so the AdminTable constructor skips its
		// width loop.
		if (data == null) {
			return 0;
		}
		return COLUMN_NAMES.length;	
	}

	public String getColumnName(int column) {
		// The leading space on names and values gives a small left gap in the cells.
		return " "+COLUMN_NAMES[column];
	}

	public Object getValueAt(int row, int column) {
		if (data == null) {
			return null;
		}
		
		ProgramAdmin programAdmin = (ProgramAdmin)data.get(row);
		switch (column) {
		case 0:
			return " "+DATE_FORMAT.format(programAdmin.getAdminDate());
		case 1:
			return " "+programAdmin.getAdminName();
		case 2:
			return " "+programAdmin.getProgram().getName();
		case 3:
			return " "+programAdmin.getType().getName();
		case 4:
			return " "+programAdmin.getLastStatus().getStatus().getName();
		}
		return null;
	}
	
	/**
	 * Checks to see if the admin row has expired.
	 * @param row
	 * @return true or false
	 */
	public boolean isAdminExpired(int row)
	{
		// Reads data.size() without a null check, so calling this with null data throws a
		// NullPointerException.
		if(row>=0 && row<data.size())
		{
			if(getDataAtRow(row).getLastStatus().getStatus().equals(ProgramAdminStatus.ADMIN_EXPIRED))
				return true;
			else
				return false;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Checks to see if the admin type is CERTIFICATION
	 * @param row
	 * @return true if admin is a CERTIFICATION admin
	 */
	public boolean isAdminCertification(int row)
	{
		// Indexes outside the list return false instead of throwing.
		if(row>=0 && row<data.size())
		{
			if(getDataAtRow(row).getType().equals(ProgramAdminType.CERTIFICATION))
				return true;
			else
				return false;
		}
		else
		{
			return false;
		}
	}
	

	public ProgramAdmin getDataAtRow(int row) {
		if (data == null) {
			return null;
		}
		return (ProgramAdmin)data.get(row);		
	}
	
	public List getData() {
		return data;
	}

	public void setData(List data) {
		this.data = data;
	}	

	public Comparator getRowComparator(int columnIndex) {
		return columnComparators[columnIndex];
	}
	
	/**
	 * AdminRowComparator implements Comparator to provide sorting for a single
	 * column in the ProgramAdminSelectTable. 
	 */
	public class AdminRowComparator implements Comparator<ProgramAdmin> {
		private int columnIndex;
		
		public AdminRowComparator(int columnIndex) {
			this.columnIndex  = columnIndex;
		}
		
		public int compare(ProgramAdmin adminRow1, ProgramAdmin adminRow2) {			

			/* Notes: the code below always uses the name values of
			 * ProgramAdmin properties when sorting.
			 */
			
			Object o1 = "";
			Object o2 = "";
			switch (columnIndex) {
			case 0:
				o1 = adminRow1.getAdminDate();
				o2 = adminRow2.getAdminDate();
				break;
			case 1:
				o1 = adminRow1.getAdminName();
				o2 = adminRow2.getAdminName();
				break;
			case 2:
				o1 = adminRow1.getProgram().getName();
				o2 = adminRow2.getProgram().getName();
				break;
			case 3:
				o1 = adminRow1.getType().getName();
				o2 = adminRow2.getType().getName();
				break;
			case 4:
				o1 = adminRow1.getLastStatus().getStatus().getName();
				o2 = adminRow2.getLastStatus().getStatus().getName();
				break;				
			}
			// Null values sort first: compare(null, "x") returns -1, and two nulls compare as
			// equal.
			if (o1==null && o2==null) return 0;
			if (o1==null) return -1;
			if (o2==null) return 1;
			
			// The type of o1 alone decides the comparison, and o2 is cast to the same type.
			if (o1 instanceof String)	{		
				return ((String)o1).compareTo((String)o2);
			} else if (o1 instanceof Date) {
				// Dates are compared by their epoch milliseconds, so the sort is chronological and
				// not by the formatted text.
				return (Long.valueOf(((Date)o1).getTime())).compareTo(Long.valueOf(((Date)o2).getTime()));
			} else {
				// Reached only if a column index outside 0 to 4 leaves both values at "" and they
				// are compared as Strings, or if a getter returns neither a String nor a Date.
				throw new RuntimeException("Unable to compare rows using column "+columnIndex);
			}
		}		
	}
	
}
