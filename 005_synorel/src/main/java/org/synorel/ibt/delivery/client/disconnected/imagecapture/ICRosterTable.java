/*
 * Displays the roster model in a single-selection table whose header uses the launcher's button
 * colors and whose columns 0, 1, 2, 6 and 7 are fixed to set pixel widths. Each cell passes
 * through prepareRenderer, which asks the model whether that row's test package is loaded and
 * draws unloaded rows with a gray background unless selected and always in italic. A
 * JTableRowSorter is constructed on this table.
 */
package org.synorel.ibt.delivery.client.disconnected.imagecapture;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.synorel.ibt.delivery.client.disconnected.launcher.DisconnectedLauncher;
import org.synorel.util.gui.tablesort.JTableRowSorter;

@SuppressWarnings("serial")
class ICRosterTable extends JTable
{
	// constants*****************************************************************
	private static final Color unloadedRowColor = new Color(215, 215, 215);

	// data members**************************************************************
	private ICRosterTableModel myTableModel;
	/**
	 * Derived lazily from the first renderer font seen for an unloaded row, then reused for every
	 * later unloaded row.
	 */
	private Font italicFont;

	// constructors**************************************************************
	@SuppressWarnings("unchecked")
	ICRosterTable(ICRosterTableModel tableModel)
	{
		super(tableModel);
		myTableModel = tableModel;
		
		// No reference to the sorter is kept here; it only receives this table when it is
		// constructed.
		new JTableRowSorter(this);

		
		this.getTableHeader().setResizingAllowed(true);
		this.getTableHeader().setReorderingAllowed(true);
		this.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		this.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		this.getTableHeader().setDefaultRenderer(new MyHeaderRenderer());
			
		for (int col = 0; col < tableModel.getColumnCount(); col++)
		{
		    // The value -1 means no fixed width, so columns 3, 4 and 5 keep their defaults and
		    // share the remaining space under AUTO_RESIZE_ALL_COLUMNS.
		    int preferredWidth = -1;
		    switch (col)
		    {
    			case 0:			// Appointment
    				preferredWidth = 120;
    				break;
    		    case 1:			// Admin Code
    		    	preferredWidth = 74;
    		    	break;
    		    case 2:			// Admin Date
    		    	preferredWidth = 90;
    		    	break;
    		    case 6:			// Test Package
    		    	preferredWidth = 185;
    		    	break;
    		    case 7:			// ADA
    		    	preferredWidth = 30;
    		    	break;
    		    default:
    		    	break;
		    }
		    
		    if (preferredWidth > 0)
            {
                TableColumn tableColumn = getColumnModel().getColumn(col);
                // Setting the minimum, maximum and preferred width to one value pins the column,
                // e.g. Admin Code stays 74 pixels however the table is resized.
                tableColumn.setMinWidth(preferredWidth);
                tableColumn.setMaxWidth(preferredWidth);
                tableColumn.setPreferredWidth(preferredWidth);
            }
		}
	} // ctor
	
	public class MyHeaderRenderer extends DefaultTableCellRenderer
	{
		public MyHeaderRenderer()
		{
			this.setForeground(DisconnectedLauncher.COLOR_BUTTON_FOREGROUND);
			this.setBackground(DisconnectedLauncher.COLOR_BUTTON_BACKGROUND);
			this.setBorder(new LineBorder(Color.BLACK));
		}
	} // class MyHeaderRenderer  

	// ------------------- Private methods
	Color backgroundColorForRow(int row)
	{
		// A row whose package is not loaded, including any row index outside the model, gets the
		// light gray color.
		return (myTableModel.isPackageLoaded(row)) ?
			this.getBackground() :
			unloadedRowColor;
	}

	/**
	 * Returns an italic font in cases of rows that represent candidates in 
	 * which no package is loaded.
	 * @param row
	 * @return Font
	 */
	Font fontForRow(int row, Font font)
	{
		Font myFont = font;
		if (!myTableModel.isPackageLoaded(row))
		{
			if (italicFont == null)
			{
				italicFont = font.deriveFont(Font.ITALIC);
			}
			myFont = italicFont;
		}
		return myFont;
	}

	// ------------------- Public methods
	public Component prepareRenderer(TableCellRenderer renderer, int row, int column)
	{
		Component comp = super.prepareRenderer(renderer, row, column);
		// Selected cells take the look-and-feel selection colors, so the gray for unloaded rows
		// shows only on unselected cells, while the font change below applies either way.
		if (!this.isCellSelected(row, column))
		{
			comp.setBackground(backgroundColorForRow(row));
			comp.setForeground(UIManager.getColor("Table.foreground"));
		}
		else
		{
			comp.setBackground(UIManager.getColor("Table.selectionBackground"));
			comp.setForeground(UIManager.getColor("Table.selectionForeground"));
		}

		comp.setFont(fontForRow(row, comp.getFont()));

		return comp;
	}
}
