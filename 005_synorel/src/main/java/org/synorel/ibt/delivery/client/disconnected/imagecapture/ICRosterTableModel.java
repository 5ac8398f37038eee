/*
 * Adapts an array of roster entries to the eight-column table, formatting the admin date as text
 * and showing the ADA column as Yes or No. It also implements the sort contract used by the table
 * sorter: getData exposes the rows, getRowComparator orders them by one column, and setData stores
 * a reordered list back as a new array. isPackageLoaded and getRowData give the table and panel
 * per-row access, treating an out-of-range row as not loaded or absent.
 */
package org.synorel.ibt.delivery.client.disconnected.imagecapture;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import org.synorel.ibt.delivery.common.disconnected.DisconnectedLaunchCandData;
import org.synorel.util.gui.tablesort.SortableTableModel;

@SuppressWarnings("serial")
class ICRosterTableModel extends AbstractTableModel implements SortableTableModel
{
	// constants*****************************************************************
	final static SimpleDateFormat DATE_FORMATTER = new SimpleDateFormat("MM/dd/yy HH:mm");
	/**
	 * The column order here must match the case numbers in getValueAt, in getRowComparator and in
	 * the width switch of ICRosterTable.
	 */
	private static final String[] columnNames = { "Appointment", "Admin Code", "Admin Date", "First Name", "Last Name", "Birth Date", "Test Package", "ADA" };

	// data members**************************************************************
	private DisconnectedLaunchCandData[] data;

	// contructors***************************************************************	
	ICRosterTableModel(DisconnectedLaunchCandData[] data)
	{
		this.data = data;
	}

	//----------------------------------------------------------------------------
	public int getRowCount()
	{
		return data.length;
	}
	
	public int getColumnCount()
	{
		return columnNames.length;
	}
	public String getColumnName(int i)
	{
		return columnNames[i];
	}
	public DisconnectedLaunchCandData getRowData(int row)
	{
		// Returns null for -1 (no selection) or any index past the end, instead of throwing.
		return (row < 0 || row >= data.length) ? null : data[row];
	}
	public Object getValueAt(int row, int col)
	{
		if (data == null)
		{
			return null;
		}
		switch (col)
		{
			case 0:
				return data[row].getCandId();
			case 1:
				return data[row].getAdminCode();
			case 2:
				// The table shows this formatted string, while the comparator below sorts on the
				// raw date value.
				return DATE_FORMATTER.format(data[row].getAdminDate());
			case 3:
				return data[row].getFirstName();
			case 4:
				return data[row].getLastName();
			case 5:
				return data[row].getBirthDate();
			case 6:
				return data[row].getPkgCode();
			case 7:
				return generateAdaString(data[row]); 
			default:
				return null;
		}
	} // getValueAt

	/**
	 * Generates the ADA column value based on whether or not ada parameters
	 * exist for this roster row.
	 * 
	 * @param data
	 * @return
	 */
	public static String generateAdaString(DisconnectedLaunchCandData data)
	{
		return data.getAdaParameters() == null ? "No" : "Yes";
	}
	//----------------------------------------------------------------------------

	/**
	 * @see org.synorel.util.gui.tablesort.SortableTableModel#getData()
	 */
	public java.util.List getData() 
	{
		// Arrays.asList gives a fixed-size list view backed by the data array itself.
		return Arrays.asList(data);
	}

	/**
	 * @see org.synorel.util.gui.tablesort.SortableTableModel#setData(java.util.List)
	 */
	public void setData(List l) 
	{
		// Copies the list into a fresh array; every element must be a DisconnectedLaunchCandData,
		// or toArray throws ArrayStoreException.
		this.data = (DisconnectedLaunchCandData[])l.toArray(new DisconnectedLaunchCandData[l.size()]);
	}

	/**
	 * @see org.synorel.util.gui.tablesort.SortableTableModel#getRowComparator(int)
	 */
	public java.util.Comparator getRowComparator(final int columnIndex) 
	{
		return new java.util.Comparator()
		{
		    public int compare(Object o1, Object o2)
		    {
		        DisconnectedLaunchCandData rd1 = (DisconnectedLaunchCandData) o1;
		        DisconnectedLaunchCandData rd2 = (DisconnectedLaunchCandData) o2;
		        
		        // Both values start as empty strings, so for an unknown column index every pair
		        // compares as equal.
		        Comparable val1 = "";
		        Comparable val2 = "";
		        switch(columnIndex)
		        {
		        	case 0:
		 	        	val1 = rd1.getCandId();
	        			val2 = rd2.getCandId();
	        			break;
		        	case 1:
		        		val1 = rd1.getAdminCode();
		        		val2 = rd2.getAdminCode();
		        		break;
		        	case 2:
		        		val1 = rd1.getAdminDate();
		        		val2 = rd2.getAdminDate();
		        		break;		        		
	                case 3:
	                    val1 = rd1.getFirstName();
	                    val2 = rd2.getFirstName();
	                    break;
	                case 4:
	                	val1 = rd1.getLastName();
	        			val2 = rd2.getLastName();
	        			break;
	                case 5:
	                	val1 = rd1.getBirthDate();
	        			val2 = rd2.getBirthDate();
	        			break;
	                case 6:
            			val1 = rd1.getPkgCode();
            			val2 = rd2.getPkgCode();
            			break;
	                case 7:
            			// The ADA column compares the strings themselves, so No sorts before Yes
            			// in ascending order.
            			val1 = generateAdaString(rd1);
            			val2 = generateAdaString(rd2);
            			break;
	                default:
	                	break;
		        }
		        
		        // Nulls sort first: a row with no admin code comes before one with code A, and two
		        // nulls compare as equal.
		        if (val1 == null && val2 == null)
		        {
		            return 0;
		        }   		        
		        else if (val1 == null)
		        {
		            return  -1;
		        }   		        
		        else if (val2 == null)
		        {
		            return  1;
		        }   		        

		        return val1.compareTo(val2);
		    }
		};
		
	}		
	
	public boolean isPackageLoaded(int row)
	{
		boolean result = false;
		// An out-of-range row reports false, so it renders like an unloaded row.
		if (row >= 0 && row < data.length)
		{
			result = data[row].isPkgLoaded();
		}
		return result;
	}
}
