package org.synorel.ibt.delivery.client.view.aidi.major.praxis.certificationArea;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.synorel.ibt.delivery.client.view.aidi.AIDIConstants;
import org.synorel.ibt.plugin.client.MajorField;

/**
 * Search results table with no scroll bars, 25 px per row, so every result is shown in full.
 * Clicking the "Select" button of a row reports that row's field to the select panel.
 */
class PraxisCertificationAreaTable extends JPanel {

    /** Column widths add up to the 950 px panel width. */
    private static final int[] COLUMN_WIDTHS = {710, 120, 120};

    PraxisCertificationAreaTable(final PraxisCertificationAreaTableModel model,
            final PraxisCertificationAreaSelectPanel parentPanel) {
        setAlignmentX(Component.LEFT_ALIGNMENT);
        setLayout(new GridLayout(1, 1));
        setBackground(Color.WHITE);

        final JTable table = new JTable(model);
        table.getTableHeader().setResizingAllowed(false);
        table.getTableHeader().setReorderingAllowed(false);
        table.setPreferredScrollableViewportSize(new Dimension(950, AIDIConstants.PRAXIS_VIEWPORT_MULTIPLYING_FACTOR * model.getRowCount()));
        table.setFont(AIDIConstants.DEFAULT_FONT);
        table.setRowHeight(25);
        for (int i = 0; i < COLUMN_WIDTHS.length; i++) {
            TableColumn column = table.getColumnModel().getColumn(i);
            column.setMinWidth(COLUMN_WIDTHS[i]);
            column.setMaxWidth(COLUMN_WIDTHS[i]);
            column.setPreferredWidth(COLUMN_WIDTHS[i]);
        }

        final JButton renderButton = new JButton();
        renderButton.setFont(AIDIConstants.DEFAULT_FONT);
        table.getColumnModel().getColumn(2).setCellRenderer(new TableCellRenderer() {
            public Component getTableCellRendererComponent(JTable t, Object value,
                    boolean isSelected, boolean hasFocus, int row, int column) {
                renderButton.setText(String.valueOf(value));
                return renderButton;
            }
        });
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                int row = table.rowAtPoint(e.getPoint());
                if (table.columnAtPoint(e.getPoint()) == 2 && model.getRowData(row) != null) {
                    MajorField field = model.getRowData(row);
                    parentPanel.selectionMade(field);
                }
            }
        });

        JScrollPane scrollPane = new JScrollPane(table);
        scrollPane.setBorder(new EmptyBorder(0, 0, 0, 0));
        scrollPane.getViewport().setBackground(Color.WHITE);
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        add(scrollPane);
    }
}
