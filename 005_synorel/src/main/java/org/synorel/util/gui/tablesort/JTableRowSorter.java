package org.synorel.util.gui.tablesort;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * Sorts a table whose model is a {@link SortableTableModel} when a column header is clicked:
 * ascending on the first click, then alternating with descending while the same column is
 * clicked.
 */
public class JTableRowSorter extends MouseAdapter {

    private final JTable table;
    private int sortedColumn = -1;
    private boolean ascending;

    public JTableRowSorter(JTable table) {
        this.table = table;
        table.getTableHeader().addMouseListener(this);
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        int viewColumn = table.getColumnModel().getColumnIndexAtX(e.getX());
        if (viewColumn < 0 || !(table.getModel() instanceof SortableTableModel)) {
            return;
        }
        int column = table.convertColumnIndexToModel(viewColumn);
        ascending = column != sortedColumn || !ascending;
        sortedColumn = column;

        SortableTableModel model = (SortableTableModel) table.getModel();
        List rows = new ArrayList(model.getData());
        Comparator comparator = model.getRowComparator(column);
        Collections.sort(rows, ascending ? comparator : Collections.reverseOrder(comparator));
        model.setData(rows);
        if (model instanceof AbstractTableModel) {
            ((AbstractTableModel) model).fireTableDataChanged();
        }
        table.repaint();
    }
}
