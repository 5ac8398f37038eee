/*
 * Shows roster rows in a single-selection, sortable table with fixed widths for some columns and
 * header colours taken from the launcher buttons. Its model is asked whether each row's package is
 * loaded: unselected rows without a package get a grey background, and every such row uses an
 * italic font. Selected rows use the look-and-feel selection colours instead.
 */
package org.synorel.ibt.delivery.client.disconnected.launcher;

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

import org.synorel.util.gui.tablesort.JTableRowSorter;

class RosterTable extends JTable
{
	/**
	 * Background used for unselected rows whose package is not loaded.
	 */
	final private static Color unloadedRowColor = new Color(215, 215, 215);
    private RosterTableModel myTableModel;
    /**
     * Italic font derived lazily and cached, so it keeps the size and family of the first font it
     * was built from.
     */
    private Font italicFont;
    
    RosterTable(RosterTableModel tm)
	{
        super(tm);
        this.myTableModel = tm;
        // Attach the row sorter to this table
        new JTableRowSorter(this);
        
		getTableHeader().setResizingAllowed(true);
		getTableHeader().setReorderingAllowed(true);
		setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);		
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		getTableHeader().setDefaultRenderer(new MyHeaderRenderer());
		
		// Fixed widths for selected columns.
		for (int i = 0; i < myTableModel.getColumnCount(); i++)
		{
			// Setting min, max and preferred width to the same value pins the column; columns 3
			// and 4, and any past 6, keep free widths under the all-columns auto-resize.
			int colSize = -1;
			switch (i)
			{
			case 0:
				colSize = 120;
				break;
			case 1:
				colSize = 72;
				break;
			case 2:
				colSize = 90;
				break;
			case 5:
				colSize = 185;
				break;
			case 6:
				colSize = 30;
				break;
			default :
			    break;
			}
			if (colSize > 0)
			{
				TableColumn col = getColumnModel().getColumn(i);
				col.setMinWidth(colSize);
				col.setMaxWidth(colSize);
				col.setPreferredWidth(colSize);
			}
		}
	}
    
    /**
     * Gives header cells the launcher's button colours and a black line border.
     */
    public class MyHeaderRenderer extends DefaultTableCellRenderer
    {
        public MyHeaderRenderer()
        {
            setForeground(DisconnectedLauncher.COLOR_BUTTON_FOREGROUND);
            setBackground(DisconnectedLauncher.COLOR_BUTTON_BACKGROUND);
            setBorder(new LineBorder(Color.BLACK));
        }

    }
    
    Color backgroundColorForRow(int row)
    {
        return myTableModel.isPackageLoaded(row) ? getBackground() : unloadedRowColor;
    }
    
    Font fontForRow(int row, Font defaultFont)
    {
        Font retval = defaultFont;
        if (!myTableModel.isPackageLoaded(row))
        {
            if(italicFont == null)
            {
                italicFont = defaultFont.deriveFont(Font.ITALIC);
            }
            retval = italicFont;
        }
        
        return retval;
    }
    
    public Component prepareRenderer(
                                     TableCellRenderer renderer,
                                     int row,
                                     int column)
    {
        Component c = super.prepareRenderer(renderer, row, column);

        // Unselected cells get the row's loaded/unloaded background and the standard table
        // foreground; selected cells use the look-and-feel selection colours, so a selection is
        // marked the same way whether or not the package is loaded.
        if (!isCellSelected(row, column))
        {
            c.setBackground(backgroundColorForRow(row));
            c.setForeground(UIManager.getColor("Table.foreground"));
        }
        else
        {
            c.setBackground(UIManager.getColor("Table.selectionBackground"));
            c.setForeground(UIManager.getColor("Table.selectionForeground"));
        }
        // Applied to every cell, selected or not, so unloaded rows stay italic when selected.
        c.setFont(fontForRow(row, c.getFont()));

        return c;
    }
}
