package org.synorel.util.gui.tablesort;

import java.util.Comparator;
import java.util.List;

/**
 * A table model whose rows a {@link JTableRowSorter} can reorder: one data object per row.
 */
public interface SortableTableModel {

    /** The row objects, in display order. */
    List getData();

    /** Replaces the row objects with the same objects in a new order (an ArrayList). */
    void setData(List data);

    /** Orders row objects by the column's values. */
    Comparator getRowComparator(int columnIndex);
}
