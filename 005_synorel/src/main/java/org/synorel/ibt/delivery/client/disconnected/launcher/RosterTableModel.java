/*
 * Supplies a Swing table with one row per candidate record and eight fixed columns, turning raw
 * fields into display text: a formatted admin date, Yes or No for ADA parameters, and a label for
 * the numeric status code. The rows live in one array that setData replaces as a whole. getData
 * exposes that array as a list, and getRowComparator orders records by the same per-column values,
 * so a sorter can sort the list and hand it back through setData.
 */
package org.synorel.ibt.delivery.client.disconnected.launcher;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import org.synorel.ibt.delivery.common.disconnected.DisconnectedLaunchCandData;
import org.synorel.util.gui.tablesort.SortableTableModel;

/**
 * Table model for roster table.
 *
 */
class RosterTableModel extends AbstractTableModel implements SortableTableModel
{
   /**
    * One formatter shared by every model; it renders the admin date in column 2 as
    * month/day/two-digit year with a 24-hour time.
    */
   static final SimpleDateFormat DATE_FORMATTER
      = new SimpleDateFormat("MM/dd/yy HH:mm");

    /**
     * The position of each name is the column index that getValueAt and getRowComparator switch
     * on, so reordering here means reordering both switches.
     */
    private static final String[] columnNames = 
                                    {"Appointment",
                                     "Admin Code",
                                     "Admin Date",
                                     "First Name",
                                     "Last Name",
                                     "Test Package",
                                     "ADA",
                                     "Test Status"};
   private DisconnectedLaunchCandData[] data;

   RosterTableModel(DisconnectedLaunchCandData[] data)
   {
      // The array is kept as given, not copied.
      this.data = data;
   }

   public int getRowCount()
   {
      return data.length;
   }
    public int getColumnCount()
    {
      return columnNames.length;
    }
    public String getColumnName(int column)
    {
      return columnNames[column];
    }
   public DisconnectedLaunchCandData getRowData(int i)
   {
      // An out-of-range index, such as -1 for no selection, yields null instead of an exception.
      if(i < 0 || i >= data.length)
      {
         return null;
      }
      return data[i];
   }
    public Object getValueAt(int row, int column)
   {
      if(data == null)
      {
         return null;
      }
      switch (column)
      {
         case 0:
            return data[row].getCandId();
         case 1:
            return data[row].getAdminCode();
         case 2:
            // The date is shown as text, but column 2 sorts on the raw date value, so sorting
            // stays chronological.
            return DATE_FORMATTER.format(data[row].getAdminDate().getTime());
         case 3:
            return data[row].getFirstName();
         case 4:
            return data[row].getLastName();
         case 5:
            return data[row].getPkgCode();
         case 6:
            return describeAda(data[row]);
         case 7:
            return describeStatus(data[row].getStatusCode());
         default:
            return null;
      }
    }
   private String describeAda(DisconnectedLaunchCandData data)
   {
      if (data.getAdaParameters() == null)
      {
         return "No";
      }
      else
      {
         return "Yes";
      }
   }
   /**
    * The checks run in order and the first match wins: 0 or below gives Not Started, 20 gives Test
    * Running, 500 or more gives Test Finished, and 51 or 52 gives Not Restartable. Any other
    * positive code, for example 30, keeps Restartable.
    */
   private String describeStatus(int statusCode)
   {
      String s = "Restartable";
      if(statusCode <= 0)
      {
         s = "Not Started";
      }
      else if(statusCode == 20)
      {
         s = "Test Running";
      }
      else if(statusCode >= 500)
      {
         s = "Test Finished";
      }
      else if (statusCode == 52
            || statusCode == 51)
      {
         s = "Not Restartable";
      }
      return s;
   }

    public List getData()
    {
         // Arrays.asList returns a fixed-size list backed by the array.
         return Arrays.asList(data);
    }
    public void setData(List list)
   	{
    	// The array is rebuilt from the list in list order, so a sorted list becomes the new row
    	// order.
    	data =  (DisconnectedLaunchCandData[])list.toArray(new DisconnectedLaunchCandData[list.size()]);
    	}
       
    public boolean isPackageLoaded(int i)
    {
    	// The range checks come first so an invalid index returns false before the array is read.
    	return (i >= 0) && (i<data.length) && (data[i].isPkgLoaded());
 	}
    @SuppressWarnings("unchecked")
	public Comparator getRowComparator(final int column)
    {
       return new Comparator()
       {
          public int compare(Object o1, Object o2)
          {
             DisconnectedLaunchCandData data1 = (DisconnectedLaunchCandData)o1;
             DisconnectedLaunchCandData data2 = (DisconnectedLaunchCandData)o2;
             // Both values start as empty strings, so a column index outside 0 to 7 makes every
             // pair compare equal.
             Comparable value1 = "";
             Comparable value2 = "";
             switch (column)
             {
                case 0:
                   value1 = data1.getCandId();
                   value2 = data2.getCandId();
                   break;
                case 1:
                   value1 = data1.getAdminCode();
                   value2 = data2.getAdminCode();
                   break;
                case 2:     
                   value1 = data1.getAdminDate();
                   value2 = data2.getAdminDate();
                   break;
                case 3:
                   value1 = data1.getFirstName();
                   value2 = data2.getFirstName();
                   break;
                case 4:
                   value1 = data1.getLastName();
                   value2 = data2.getLastName();
                   break;
                case 5:
                   value1 = data1.getPkgCode();
                   value2 = data2.getPkgCode();
                   break;
                case 6:
                   // Columns 6 and 7 compare the displayed labels alphabetically, not the numeric
                   // codes, so Not Started sorts before Restartable.
                   value1 = describeAda(data1);
                   value2 = describeAda(data2);
                   break;
                case 7:
                   value1 = describeStatus(data1.getStatusCode());
                   value2 = describeStatus(data2.getStatusCode());
                   break;
                default:
                   value1 = "";
                   value2 = "";
                   break;
             }
             // Null values sort before non-null ones, and two nulls compare equal.
             if (value1 == null && value2 == null)
             {
                return 0;
             }
             if (value1 == null)
             {
                 return -1;
             }
             if (value2 == null)
             {
                 return 1;
             }
             return value1.compareTo(value2);
          }
       };
    }
}
