package org.synorel.ibt.delivery.client.view.aidi.praxis;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;

import org.synorel.ibt.delivery.client.view.aidi.AIDIConstants;
import org.synorel.ibt.delivery.client.view.aidi.ScoreRecipientChangeListener;
import org.synorel.ibt.plugin.client.InstitutionResponse;

/**
 * Selected Praxis score recipients under a blue title, either as numbered rows with Remove
 * buttons or, in compact mode, as one-line titles. Praxis recipients are institutions only.
 */
public class PraxisScoreRecipientList extends JPanel {

    private static final Dimension HEADER_DIMENSION = new Dimension(950, 30);
    private static final Dimension ROW_DIMENSION = new Dimension(950, 35);

    /** When null, no Remove buttons are shown. */
    private ScoreRecipientChangeListener listener;
    private boolean compactMode;
    private ArrayList<Component> rows = new ArrayList<Component>();
    private JPanel recipientPanel;
    private ArrayList<InstitutionResponse> recipientList;

    public PraxisScoreRecipientList(ScoreRecipientChangeListener listener, boolean compactMode) {
        this.listener = listener;
        this.compactMode = compactMode;
        setLayout(new BorderLayout());
        setBackground(Color.WHITE);
        add(createTitlePanel(" Selected Score Recipient(s)", true), BorderLayout.NORTH);
        recipientPanel = new JPanel(new GridLayout(0, 1));
        add(recipientPanel, BorderLayout.CENTER);
        changeRecipientList(null);
    }

    private JPanel createTitlePanel(String title, boolean blueBackground) {
        JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JLabel label = new JLabel(title);
        label.setFont(AIDIConstants.DEFAULT_FONT);
        p.setPreferredSize(HEADER_DIMENSION);
        p.setMaximumSize(HEADER_DIMENSION);
        p.setMinimumSize(HEADER_DIMENSION);
        p.setBackground(blueBackground ? Color.BLUE : Color.WHITE);
        label.setForeground(blueBackground ? Color.WHITE : Color.BLACK);
        p.setBorder(new LineBorder(Color.BLACK, 1));
        p.add(label);
        return p;
    }

    private JPanel createRowPanel(final InstitutionResponse recipient, int position) {
        JPanel p = new JPanel(new BorderLayout());
        p.setBackground(Color.WHITE);

        JLabel number = new JLabel("  " + position + "  ");
        number.setFont(AIDIConstants.DEFAULT_FONT);
        number.setBorder(new LineBorder(Color.BLACK, 1));
        p.add(number, BorderLayout.WEST);

        JLabel name = new JLabel("<html>&nbsp;Institution: " + recipient.getInstName() + " - "
                + recipient.getInstCode());
        name.setFont(AIDIConstants.DEFAULT_FONT);
        name.setBorder(new LineBorder(Color.BLACK, 1));
        p.add(name, BorderLayout.CENTER);

        if (listener != null) {
            JButton removeButton = new JButton("Remove");
            removeButton.setFont(AIDIConstants.DEFAULT_FONT);
            removeButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    listener.removeScoreRecipient(recipient);
                }
            });
            p.add(removeButton, BorderLayout.EAST);
        }

        p.setPreferredSize(ROW_DIMENSION);
        p.setMaximumSize(ROW_DIMENSION);
        p.setMinimumSize(ROW_DIMENSION);
        return p;
    }

    /**
     * @return the recipients shown, may be null
     */
    public ArrayList<InstitutionResponse> getRecipientList() {
        return recipientList;
    }

    /**
     * Shows a new set of recipients; a null or empty list shows a "none selected" row.
     *
     * @param recipientList the recipients to display, may be null
     */
    public void changeRecipientList(ArrayList<InstitutionResponse> recipientList) {
        this.recipientList = recipientList;
        for (Component row : rows) {
            recipientPanel.remove(row);
        }
        rows.clear();

        int height;
        if (recipientList == null || recipientList.isEmpty()) {
            rows.add(createTitlePanel(" No recipients selected", false));
            height = HEADER_DIMENSION.height * 2;
        } else {
            for (int i = 0; i < recipientList.size(); ++i) {
                InstitutionResponse recipient = recipientList.get(i);
                rows.add(compactMode
                        ? createTitlePanel(" Institution - " + recipient.getInstName() + " - "
                                + recipient.getInstCode(), false)
                        : createRowPanel(recipient, i + 1));
            }
            height = (compactMode ? HEADER_DIMENSION.height : ROW_DIMENSION.height)
                    * recipientList.size() + HEADER_DIMENSION.height;
        }
        for (Component row : rows) {
            recipientPanel.add(row);
        }
        Dimension size = new Dimension(HEADER_DIMENSION.width, height);
        setMaximumSize(size);
        setMinimumSize(size);
        setPreferredSize(size);
        validate();
    }
}
