/*
 * Shows the chosen certification areas as a one-column, read-only table beneath a blue,
 * non-editable title field. Each call to populateTable builds a fresh model and JTable from the
 * list and swaps out the old scroll pane. updateData calls it again, then revalidates and repaints
 * so the new table is laid out and drawn. The cell renderer draws gray-bordered cells, and the
 * header renderer draws white text on blue. main is a small demo that shows an empty table and
 * fills it with two entries one second later.
 */
package org.synorel.ibt.delivery.client.view.aidi.major.praxis.certificationArea;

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

import org.synorel.ibt.delivery.client.view.aidi.AIDIConstants;
import org.synorel.ibt.plugin.client.MajorFieldResponse;
import org.synorel.ibt.plugin.client.MajorTypeConstant;
import org.synorel.util.gui.GUIUtil;

public class PraxisCertificationAreaListTable extends JPanel {

	private JTable myTable;
	private JScrollPane scrollPane;
	/**
	 * Static, so every instance shares it; each constructor call sets it again.
	 */
	private static MajorTypeConstant majorType;

	public PraxisCertificationAreaListTable(
			ArrayList<MajorFieldResponse> majorList) {

		super(new BorderLayout());
		majorType = MajorTypeConstant.PRAXIS_CERTIFICATION_AREA;
		setAlignmentX(Component.LEFT_ALIGNMENT);
		setBackground(Color.WHITE);
		setOpaque(true);
		JTextField jTextField = new JTextField(" Selected Certification Area(s)");
		jTextField.setFont(AIDIConstants.DEFAULT_FONT);
		jTextField.setEditable(false);
		jTextField.setBorder(new LineBorder(Color.BLACK, 1));
		jTextField.setBackground(Color.BLUE);
		jTextField.setForeground(Color.WHITE);
		jTextField.setMinimumSize(new Dimension(950, 25));
		jTextField.setMaximumSize(new Dimension(950, 25));
		jTextField.setPreferredSize(new Dimension(950, 25));
		add(jTextField, BorderLayout.NORTH);
		populateTable(majorList);
	}

	private void populateTable(ArrayList<MajorFieldResponse> majorList) {
		// The previous scroll pane is removed so that the old table does not stay a child of this
		// panel next to the new one.
		if (scrollPane != null) {
			remove(scrollPane);
		}
		PraxisCertificationAreaListTableModel myModel = new PraxisCertificationAreaListTableModel(majorList);
		myTable = new JTable(myModel);
		myTable.setAlignmentX(Component.LEFT_ALIGNMENT);
		myTable.setRowSelectionAllowed(false);
		myTable.getTableHeader().setResizingAllowed(false);
		myTable.getTableHeader().setReorderingAllowed(false);
		myTable.getTableHeader().setBackground(Color.WHITE);
		myTable.getTableHeader().setDefaultRenderer(new MyHeaderRenderer());
		myTable.setFont(AIDIConstants.DEFAULT_FONT);
		// Viewport height grows linearly with the row count, so a null or empty list gives a
		// height of zero.
		myTable.setPreferredScrollableViewportSize(new Dimension(950,
				AIDIConstants.PRAXIS_VIEWPORT_MULTIPLYING_FACTOR * myModel.getRowCount()));
		myTable.setShowGrid(false);
		myTable.setRowMargin(0);
		myTable.setRowHeight(25);
		myTable.getColumnModel().setColumnMargin(0);

		for (int x = 0; x < myModel.getColumnCount(); ++x) {
			myTable.getColumnModel().getColumn(x).
					setCellRenderer(new MyDefaultRenderer());
		}

		scrollPane = new JScrollPane(myTable);
		scrollPane.setBorder(new EmptyBorder(0, 0, 0, 0));
		scrollPane.setBackground(Color.WHITE);
		scrollPane.getViewport().setBackground(Color.WHITE);
		// Both scrollbars are turned off, so the viewport size set above decides how much of the
		// table is shown.
		scrollPane.setVerticalScrollBarPolicy(
				JScrollPane.VERTICAL_SCROLLBAR_NEVER);
		scrollPane.setHorizontalScrollBarPolicy(
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		add(scrollPane, BorderLayout.CENTER);
	}

	public class MyDefaultRenderer extends DefaultTableCellRenderer {
		/**
		 * A new gray border is returned on every call, in place of any border the default renderer
		 * would use.
		 */
		public Border getBorder() {
			return new LineBorder(Color.GRAY, 1);
		}
		public Component getTableCellRendererComponent
				(JTable table, Object obj, boolean isSelected, 
						boolean hasFocus, int row, int column) {
			// Values that are Components are placed in the cell as they are; all other values get
			// the default text rendering.
			if (obj instanceof Component) {
				return (Component) obj;
			} else {
				return super.getTableCellRendererComponent(
						table, obj, isSelected, hasFocus, row, column);
			}
		}
	}

	public class MyHeaderRenderer extends MyDefaultRenderer {
		public MyHeaderRenderer() {
			super();
			setForeground(Color.WHITE);
			setBackground(Color.BLUE);
			setFont(AIDIConstants.DEFAULT_FONT);
		}
	}

	public void updateData(ArrayList<MajorFieldResponse> majorList) {
		populateTable(majorList);
		// Both the new table and this panel are revalidated and repainted, because a whole new
		// component tree replaced the old one.
		myTable.revalidate();
		myTable.repaint();
		revalidate();
		repaint();
	}

	public static void main(String[] args) {
		final JFrame frame = new JFrame();
		frame.setSize(1024, 300);
		ArrayList<MajorFieldResponse> majorList = new ArrayList<>();
		majorList.add(new MajorFieldResponse("College 1", "1234", majorType));
		majorList.add(new MajorFieldResponse("College 2", "2356", majorType));

		// Starting with null gives a model with no rows or columns, so the first frame shows only
		// the title field.
		PraxisCertificationAreaListTable q = new PraxisCertificationAreaListTable(null);

		frame.add(q);
		GUIUtil.runOnDispatchThread(new Runnable() {
			public void run() {
				frame.setVisible(true);
			}
		});
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// After the pause, the empty table is replaced by one holding the two entries.
		q.updateData(majorList);
	}
}
