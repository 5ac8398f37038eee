package org.synorel.ibt.delivery.client.view.aidi.major.praxis.certificationArea;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

import org.synorel.ibt.plugin.client.MajorField;

/**
 * Search results model with three columns: description, code, and a "Select" button column. Rows
 * follow the order of the search results.
 */
public class PraxisCertificationAreaTableModel extends AbstractTableModel {

    /** The leading spaces pad the header text away from the cell border. */
    private static final String[] COLUMN_NAMES = {" Certification Area", " Code", " "};

    private ArrayList<MajorField> data;

    PraxisCertificationAreaTableModel(ArrayList<MajorField> data) {
        this.data = data;
    }

    public int getRowCount() {
        return data.size();
    }

    public int getColumnCount() {
        return COLUMN_NAMES.length;
    }

    @Override
    public String getColumnName(int columnIndex) {
        return COLUMN_NAMES[columnIndex];
    }

    /**
     * @return the field in the row, or null for an index outside the list
     */
    MajorField getRowData(int rowIndex) {
        return (rowIndex >= 0 && rowIndex < data.size()) ? data.get(rowIndex) : null;
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        switch (columnIndex) {
            case 0: return " " + data.get(rowIndex).getDescription();
            case 1: return " " + data.get(rowIndex).getCode();
            case 2: return "Select";
        }
        return null;
    }
}
