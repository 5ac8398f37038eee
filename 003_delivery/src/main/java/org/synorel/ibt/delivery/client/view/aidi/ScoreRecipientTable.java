package org.synorel.ibt.delivery.client.view.aidi;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.table.DefaultTableCellRenderer;

import org.synorel.ibt.plugin.client.InstitutionResponse;
import org.synorel.util.gui.GUIUtil;

/**
 * <p>Similar to {@link ScoreRecipientList}, but displays information such that it is quick to read.  As such,
 * selection of attributes for modification is not permitted.  The table is recreated every time data is populated.</p>
 */
public class ScoreRecipientTable extends JPanel {

	private JTable myTable;
	private JScrollPane scrollPane;
	
	public ScoreRecipientTable(ArrayList<InstitutionResponse> recipients) {
		
		super(new BorderLayout());
		
		setAlignmentX(LEFT_ALIGNMENT);
		setBackground(Color.WHITE);  // default is gray
		setOpaque(true);
		
		JTextField header = new JTextField(" Selected Score Recipient(s)");
		header.setFont(AIDIConstants.DEFAULT_FONT);
		header.setEditable(false);
		header.setBorder(new LineBorder(Color.BLACK, 1));
		header.setBackground(Color.BLUE);
		header.setForeground(Color.WHITE);
		
		final Dimension vpd = new Dimension(950, 25);
		header.setMinimumSize(vpd);
		header.setMaximumSize(vpd);
		header.setPreferredSize(vpd);
		
		add(header, BorderLayout.NORTH);
		
		populateTable(recipients);
	}
	
	/*
	 * Given a set of recipients, create a table to display the data in.
	 */
	private void populateTable(ArrayList<InstitutionResponse> recipients) {
		
		// The table is rebuilt on every update, so the old scroll pane must be removed first or
		// two would share the CENTER position.
		if (scrollPane != null) {
			remove(scrollPane);
		}
		
		ScoreRecipientTableModel model = new ScoreRecipientTableModel(recipients);
		myTable = new JTable(model);
		myTable.setAlignmentX(LEFT_ALIGNMENT);
		myTable.setRowSelectionAllowed(false);
		myTable.getTableHeader().setResizingAllowed(false);
		myTable.getTableHeader().setReorderingAllowed(false);
		myTable.getTableHeader().setBackground(Color.WHITE);
		
		myTable.getTableHeader().setDefaultRenderer(new MyHeaderRenderer());
		myTable.setFont(AIDIConstants.DEFAULT_FONT);
		
		// Viewport is sized to show every row
		myTable.setPreferredScrollableViewportSize(new Dimension(950, 25 * model.getRowCount()));
		
		myTable.setShowGrid(false); 
		myTable.setRowMargin(0);
		myTable.setRowHeight(25);
		myTable.getColumnModel().setColumnMargin(0);
		
		for (int i = 0; i < model.getColumnCount(); ++i) {
			// The renderer is set per column so that every cell, whatever its class, uses the grey
			// border and passes Component values through.
			myTable.getColumnModel().getColumn(i).setCellRenderer(new MyDefaultRenderer());
		}

		scrollPane = new JScrollPane(myTable);
		scrollPane.setBorder(new EmptyBorder(0,0,0,0));  // [remove the black border]
		scrollPane.setBackground(Color.WHITE);
		scrollPane.getViewport().setBackground(Color.WHITE);  // [remove the grey bar to the right]
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		
		add(scrollPane, BorderLayout.CENTER);
	}
	
	/**
	 * Header renderer for the table.
	 */
	public class MyHeaderRenderer extends MyDefaultRenderer {
		
		public MyHeaderRenderer() {
			
			super();
			setForeground(Color.WHITE);
			setBackground(Color.BLUE);
			setFont(AIDIConstants.DEFAULT_FONT);
		}
	}
	
	/**
	 * Cell renderer that adds a grey border to every cell for contrast against the white background.
	 */
	public class MyDefaultRenderer extends DefaultTableCellRenderer {
		
		@Override
		public Border getBorder() {
			// The border is returned on every call, so any border set on the renderer is ignored.
			return new LineBorder(Color.GRAY, 1);
		}

		@Override
		/*
		 * Component values are returned as they are, so they can be added into cells individually.
		 */
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			
			// A Component value is returned as the renderer itself, so it is drawn without the
			// renderer's styling.
			if (value instanceof Component) {
				return (Component)value;
			}
			return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		}
	}
	
	/**
	 * Update the table with a new set of recipients.
	 * @param recipients the recipients to display, may be null
	 */
	public void updateData(ArrayList<InstitutionResponse> recipients) {
		
		populateTable(recipients);
		// The table and this panel are revalidated and repainted because the replacement scroll
		// pane changes the layout.
		myTable.revalidate();
		myTable.repaint();
		revalidate();
		repaint();
	}
	
	/*
	 * For debugging purposes only.
	 */
	public static void main(String[] args) {
		
		JFrame frame = new JFrame();
		frame.setSize(1024, 300);
		
		ArrayList<InstitutionResponse> recipients = new ArrayList<>();
		recipients.add(new InstitutionResponse("College 1", "1234", 1));
		recipients.add(new InstitutionResponse("College 2", "2356", 1));
		
		// The table is built empty with null and filled a second later, which exercises the
		// rebuild path in updateData.
		final ScoreRecipientTable srt = new ScoreRecipientTable(null);

		frame.add(srt);
		
		GUIUtil.runOnDispatchThread(new Runnable() {
			@Override
			public void run() {
				frame.setVisible(true);
			}
		});
		
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		srt.updateData(recipients);
	}
}
