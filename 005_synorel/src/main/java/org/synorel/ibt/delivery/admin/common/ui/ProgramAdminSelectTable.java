package org.synorel.ibt.delivery.admin.common.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.LineBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.synorel.ibt.delivery.admin.common.ProgramAdmin;
import org.synorel.util.gui.tablesort.JTableRowSorter;

/**
 * This panel shows a table of scheduled administrations for a program.
 * Selecting a row notifies the listener of the selected program admin.
 */
public class ProgramAdminSelectTable extends JPanel {
	
	/**
	 * Keeps a reference to the outer panel so the anonymous listener below can pass it to
	 * adminSelected.
	 */
	private ProgramAdminSelectTable thisPanel=this;
	
	//components for the admin table
	private AdminTable table;

	public ProgramAdminSelectTable(String tableLabel, ArrayList<ProgramAdmin> programAdmins,
			                       final ProgramAdminSelectTableListener listener) {
		super(new BorderLayout());
		
		JLabel tableNameLabel = new JLabel(tableLabel + ":");
		tableNameLabel.setFont(UISettings.DEFAULT_BOLD_FONT);
		add(tableNameLabel, BorderLayout.NORTH);
		final ProgramAdminSelectTableModel model = new ProgramAdminSelectTableModel(programAdmins);
		final AdminTable theTable = new AdminTable(model);
		this.table = theTable;
		
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		theTable.getTableHeader().setResizingAllowed(true);
		theTable.getTableHeader().setReorderingAllowed(true);
		theTable.getTableHeader().setDefaultRenderer(new LeftAlignTableHeaderRenderer());
		add(new JScrollPane(theTable), BorderLayout.CENTER);
		
		theTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent ev) {
				// Waits for the final event of a selection change, so a drag or a keyboard move
				// notifies the listener once rather than once per intermediate step.
				if (!ev.getValueIsAdjusting()) {
					// The row index comes from the table view and is passed to the model as is.
					int selectedRow = theTable.getSelectedRow();
					// -1 means the selection was cleared; no notification is sent in that case.
					if (selectedRow != -1) {
						// The model returns null only when its data list is null, so the listener
						// can receive a null admin.
						ProgramAdmin selectedAdmin = model.getDataAtRow(selectedRow);
						listener.adminSelected(selectedAdmin, thisPanel);
					}
				}
			}
		});	
		
		// The sorter is created for its effect on the table, and no reference to it is kept here.
		new JTableRowSorter(theTable);
	}	
	
	public AdminTable getTable() {
		return table;
	}

	/**
	 * This is a custom subclass of JTable with fixed column widths and
	 * an overridden prepareRenderer() method that sets the cell font.
	 */
	public static class AdminTable extends JTable {
		private ProgramAdminSelectTableModel myTableModel;

		private AdminTable(ProgramAdminSelectTableModel myTableModel) {
			super(myTableModel);
			this.myTableModel = myTableModel;
			
			// Set the column widths
			for (int i = 0; i < this.myTableModel.getColumnCount(); i++) {
				// Assign column widths for individual columns
				// that won't be set by resizable columns
				int width = -1;
				// The cases follow the column order of the model's COLUMN_NAMES.
				switch (i) {
				case 0:  // Date
					width = 150;
					break;
				case 1:  // Admin Name
					width = 195;
					break;	
				case 2:	 // Program
					width = 65;
					break;	
				case 3:	 // Type
					width = 90;
					break;	
				case 4:	 // Status
					width = 300;
					break;	
				}
				// Columns with no case in the switch keep width -1 and are left at the default
				// width.
				if (width > 0) {
					TableColumn c = getColumnModel().getColumn(i);
					// Setting min, max and preferred to the same value fixes the column width, so
					// the header resizing allowed above does not change these five columns.
					c.setMinWidth(width);
					c.setMaxWidth(width);
					c.setPreferredWidth(width);
				}
			}
		}
			
		/**
		 * Inner class defining the renderer for table headers in this table...
		 */	
		public class MyHeaderRenderer extends DefaultTableCellRenderer {		
			
			public MyHeaderRenderer() {
				// Draws a black border around the header cell
				setBorder(new LineBorder(Color.BLACK));
			}									
			
		}
		
		
		/** Renders every cell with the small bold font */
		@Override
		public Component prepareRenderer(TableCellRenderer renderer, int rowIndex, int vColIndex) {
			Component c = super.prepareRenderer(renderer, rowIndex, vColIndex);
			// Applied on every render, so this font overrides the "Table.font" default set in
			// UISettings.
			c.setFont(UISettings.SMALL_BOLD_FONT);
			return c;
		}

	}
}
