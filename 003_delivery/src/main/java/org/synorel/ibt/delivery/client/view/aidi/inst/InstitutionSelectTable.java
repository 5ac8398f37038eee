/*
 * Shows institutions from an InstitutionSelectTableModel in a fixed-width JTable whose third
 * column holds a Select button. A click looks up that row's Institution, logs it and passes it to
 * the parent InstitutionSelectPanel's selectionMade. The cells on screen live in the inner
 * MyHtmlTableModel. It takes its counts and Institution list from the outer model and is filled
 * once, in the constructor, with each value prefixed by an HTML tag so the labels render markup.
 * Rows are 25 pixels high and scrollbars are disabled, so the sizes set here decide what shows.
 */
package org.synorel.ibt.delivery.client.view.aidi.inst;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.synorel.ibt.delivery.client.view.aidi.AIDIConstants;
import org.synorel.ibt.plugin.client.Institution;
import org.synorel.ibt.plugin.client.LogLevel;
import org.synorel.ibt.plugin.client.ProgramTypeConstant;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class InstitutionSelectTable extends JPanel {
    private static final Logger logger = LoggerFactory.getLogger(InstitutionSelectTable.class);
    private InstitutionSelectTableModel tableModel;

    InstitutionSelectTable(final InstitutionSelectTableModel model, final InstitutionSelectPanel parentPanel) {
        // Must be set before MyHtmlTableModel is built, since its constructor and count methods
        // read this field.
        tableModel = model;
        setAlignmentX(Component.LEFT_ALIGNMENT);
        setLayout(new GridLayout(1, 1));
        setBackground(Color.WHITE);
        setOpaque(true);

        MyHtmlTableModel htmlTableModel = new MyHtmlTableModel();
        final JTable table = new JTable(htmlTableModel);
        table.setAlignmentX(Component.LEFT_ALIGNMENT);
        table.getTableHeader().setResizingAllowed(false);
        table.getTableHeader().setReorderingAllowed(false);
        table.getTableHeader().setDefaultRenderer(new MyHeaderRenderer());
        table.getTableHeader().setBackground(Color.WHITE);
        // For GRE and PRAXIS the viewport is 25 pixels per row, matching the row height set below,
        // so every row shows without scrolling; 4 rows give 950 by 100. Other programs keep the
        // JTable default size.
        if (parentPanel.getProgram().equals(ProgramTypeConstant.GRE)) {
            table.setPreferredScrollableViewportSize(new Dimension(950, 25 * model.getRowCount()));
        }
        if (parentPanel.getProgram().equals(ProgramTypeConstant.PRAXIS)) {
            table.setPreferredScrollableViewportSize(new Dimension(950, 25 * model.getRowCount()));
        }
        table.setFont(AIDIConstants.DEFAULT_FONT);
        table.setShowGrid(false);
        table.setRowMargin(0);
        table.setRowHeight(25);
        table.getColumnModel().setColumnMargin(0);

        // fix the width of each column and its header
        for (int i = 0; i < model.getColumnCount(); i++) {
            // Widths 710, 120 and 120 add up to the 950 pixel viewport; any column past index 2
            // keeps -1 and is left unsized.
            int columnWidth = -1;
            switch (i) {
                case 0:
                    columnWidth = 710;
                    break;
                case 1:
                    columnWidth = 120;
                    break;
                case 2:
                    columnWidth = 120;
                    break;
            }
            TableColumn column = table.getColumnModel().getColumn(i);
            // Every column gets the bordered renderer here; column 2's renderer is replaced when
            // ButtonColumn is attached after this loop, so that call must stay after it.
            column.setCellRenderer(new MyDefaultRenderer());
            if (columnWidth > 0) {
                column.setMinWidth(columnWidth);
                column.setMaxWidth(columnWidth);
                column.setPreferredWidth(columnWidth);

                // The same widths go on the header's column model so header and body cells line
                // up.
                TableColumn tableColumn = table.getTableHeader().getColumnModel().getColumn(i);
                tableColumn.setMinWidth(columnWidth);
                tableColumn.setMaxWidth(columnWidth);
                tableColumn.setPreferredWidth(columnWidth);

            }
        }


        new ButtonColumn(table, 2, parentPanel);
        // Copies every cell into the display model with an "<HTML> " prefix, so a value " X" is
        // stored as "<HTML>  X" and rendered as HTML; each copy is logged at info level.
        for (int i = 0; i < model.getRowCount(); i++) {
            for (int j = 0; j < model.getColumnCount(); j++) {
                logger.info("Setting the value in table cell =[<HTML>{}]", model.getValueAt(i, j));
                htmlTableModel.setValueAt("<HTML> " + model.getValueAt(i, j), i, j);
            }
        }

        JScrollPane scrollPane = new JScrollPane(table);
        scrollPane.setBorder(new EmptyBorder(0, 0, 0, 0));
        scrollPane.setBackground(Color.WHITE);
        // With both scrollbars off, rows beyond the viewport height cannot be reached, so the
        // viewport sizing above must cover all rows.
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.setBackground(Color.WHITE);
        scrollPane.getViewport().setBackground(Color.WHITE);
        add(scrollPane);

    }


    /**
     * Draws header cells in white on blue, keeping the parent's gray border and component
     * pass-through.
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
     * Shared cell renderer that draws a 1 pixel gray line around each cell.
     */
    public class MyDefaultRenderer extends DefaultTableCellRenderer {

        /**
         * Overriding getBorder means this border is painted whatever border the base renderer sets
         * for focus or selection.
         */
        public Border getBorder() {
            return new LineBorder(Color.GRAY, 1);
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // A value that is already a Component is shown as is; anything else goes through the
            // normal label rendering.
            if (value instanceof Component) {
                return (Component) value;
            }
            return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        }

    }

    /**
     * Acts as both renderer and editor for one column: renderButton paints every cell, while
     * editButton is the live button during editing and receives the click.
     */
    class ButtonColumn extends AbstractCellEditor implements ActionListener, TableCellEditor, TableCellRenderer {
        private JTable table;
        private JButton renderButton;
        private JButton editButton;
        private String text;
        private InstitutionSelectPanel parentPanel;

        public ButtonColumn(JTable table, int column, InstitutionSelectPanel parentPanel) {
            this.parentPanel = parentPanel;
            this.table = table;
            renderButton = new JButton();

            editButton = new JButton();
            editButton.setFocusPainted(false);
            editButton.addActionListener(this);
            editButton.setFont(AIDIConstants.DEFAULT_FONT);

            TableColumnModel columnModel = table.getColumnModel();
            columnModel.getColumn(column).setCellRenderer(this);
            columnModel.getColumn(column).setCellEditor(this);

        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // Focused cells use normal colors, selected but unfocused cells use the table's
            // selection colors, and all others use normal colors.
            if (hasFocus) {
                renderButton.setForeground(table.getForeground());
                renderButton.setBackground(UIManager.getColor("Button.background"));
            } else if (isSelected) {
                renderButton.setForeground(table.getSelectionForeground());
                renderButton.setBackground(table.getSelectionBackground());
            } else {
                renderButton.setForeground(table.getForeground());
                renderButton.setBackground(UIManager.getColor("Button.background"));
            }

            renderButton.setText((value == null) ? "" : value.toString());
            renderButton.setFont(AIDIConstants.DEFAULT_FONT);
            return renderButton;
        }

        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            // Kept so getCellEditorValue hands back the same text, leaving the cell value
            // unchanged when editing stops.
            text = (value == null) ? "" : value.toString();
            editButton.setText(text);
            return editButton;
        }

        public Object getCellEditorValue() {
            return text;
        }

        public void actionPerformed(ActionEvent e) {
            // Editing is stopped first so the editor button is removed; the row is then taken from
            // the table's selection, which the click on that row's cell has set.
            fireEditingStopped();
            int selectedRow = table.getSelectedRow();
            Institution institution = ((MyHtmlTableModel) table.getModel()).getRowData(selectedRow);
            parentPanel.getUtilityServices().log(LogLevel.DEBUG, "User selected institution: " + institution.toString());
            parentPanel.selectionMade(institution);
        }


    }

    /**
     * Display model that stores the HTML-prefixed strings; counts are delegated to the outer
     * model, and data is the list that model's getData returns.
     */
    class MyHtmlTableModel extends DefaultTableModel {

        private final String[] columnNames = { " Institution", " Code", " " };
        private ArrayList<Institution> data;
        public MyHtmlTableModel() {
            data = tableModel.getData();
        }
        public int getColumnCount() {
            return tableModel.getColumnCount();
        }

        public int getRowCount() {
            return tableModel.getRowCount();
        }

        public String getColumnName(int col) {
            return columnNames[col];
        }

        public Institution getRowData(int row){
            // Out-of-range rows, including -1 when nothing is selected, give null.
            if(row >= 0 && row < data.size()){
                return data.get(row);
            } else {
                return null;
            }
        }

        /**
         * Only the button column is editable, which is what lets its button receive clicks.
         */
        @Override
        public boolean isCellEditable(int row, int column) {
            return column == 2;
        }
    }

    public InstitutionSelectTableModel getTableModel() {
        return tableModel;
    }
}
