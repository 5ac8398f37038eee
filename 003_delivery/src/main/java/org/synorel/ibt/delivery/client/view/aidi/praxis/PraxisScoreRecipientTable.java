package org.synorel.ibt.delivery.client.view.aidi.praxis;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.table.AbstractTableModel;

import org.synorel.ibt.delivery.client.view.aidi.AIDIConstants;
import org.synorel.ibt.plugin.client.InstitutionResponse;

/**
 * Read-only table of the selected Praxis score recipients under a blue title field. Praxis sends
 * scores to institutions only, so there is one column; the table is rebuilt on every update and
 * grows with the number of rows.
 */
public class PraxisScoreRecipientTable extends JPanel {

    private JScrollPane scrollPane;

    public PraxisScoreRecipientTable(ArrayList<InstitutionResponse> recipients) {
        super(new BorderLayout());
        setAlignmentX(LEFT_ALIGNMENT);
        setBackground(Color.WHITE);
        setOpaque(true);

        JTextField header = new JTextField(" Selected Score Recipient(s)");
        header.setFont(AIDIConstants.DEFAULT_FONT);
        header.setEditable(false);
        header.setBorder(new LineBorder(Color.BLACK, 1));
        header.setBackground(Color.BLUE);
        header.setForeground(Color.WHITE);
        final Dimension size = new Dimension(950, 25);
        header.setMinimumSize(size);
        header.setMaximumSize(size);
        header.setPreferredSize(size);
        add(header, BorderLayout.NORTH);

        populateTable(recipients);
    }

    private void populateTable(final ArrayList<InstitutionResponse> recipients) {
        if (scrollPane != null) {
            remove(scrollPane);
        }
        AbstractTableModel model = new AbstractTableModel() {
            public int getRowCount() {
                return recipients == null ? 0 : recipients.size();
            }

            public int getColumnCount() {
                return recipients == null ? 0 : 1;
            }

            @Override
            public String getColumnName(int column) {
                return " Institution";
            }

            public Object getValueAt(int row, int column) {
                InstitutionResponse recipient = recipients.get(row);
                return "<html> " + recipient.getInstName() + " - " + recipient.getInstCode();
            }
        };
        JTable table = new JTable(model);
        table.setRowSelectionAllowed(false);
        table.getTableHeader().setResizingAllowed(false);
        table.getTableHeader().setReorderingAllowed(false);
        table.setFont(AIDIConstants.DEFAULT_FONT);
        table.setPreferredScrollableViewportSize(new Dimension(950, AIDIConstants.PRAXIS_VIEWPORT_MULTIPLYING_FACTOR * model.getRowCount()));
        table.setRowHeight(25);

        scrollPane = new JScrollPane(table);
        scrollPane.setBorder(new EmptyBorder(0, 0, 0, 0));
        scrollPane.getViewport().setBackground(Color.WHITE);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        add(scrollPane, BorderLayout.CENTER);
    }

    /**
     * Shows a new set of recipients.
     *
     * @param recipients the recipients to display, may be null
     */
    public void updateData(ArrayList<InstitutionResponse> recipients) {
        populateTable(recipients);
        revalidate();
        repaint();
    }
}
