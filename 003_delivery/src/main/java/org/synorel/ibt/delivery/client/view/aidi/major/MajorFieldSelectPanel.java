package org.synorel.ibt.delivery.client.view.aidi.major;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.synorel.ibt.delivery.client.view.aidi.AIDIConstants;
import org.synorel.ibt.delivery.client.view.toefl.ItemViewContainer;
import org.synorel.ibt.plugin.client.LogLevel;
import org.synorel.ibt.plugin.client.MajorField;
import org.synorel.ibt.plugin.client.MajorFieldList;
import org.synorel.ibt.plugin.client.MajorFieldResponse;
import org.synorel.ibt.plugin.client.MajorTypeConstant;
import org.synorel.ibt.plugin.client.UtilityServices;
import org.synorel.ibt.plugin.client.ViewContainerController;
import org.synorel.ibt.plugin.client.ViewEvent;

/**
 * Search panel for one major field. The user types a full or partial major field name, picks one
 * of the matching fields or continues without picking; either way the default item display is
 * restored and MAJOR_SELECT_ENDED fired.
 */
public class MajorFieldSelectPanel extends JPanel {

    private final MajorFieldList majorFieldList;
    private final ItemViewContainer container;
    private final UtilityServices utilityServices;
    private final ViewContainerController controller;
    private final MajorTypeConstant majorType;

    private final JTextField searchField = new JTextField(30);
    private final JPanel resultsPanel = new JPanel(new GridLayout(0, 1));
    private final JLabel resultsLabel = new JLabel();

    public MajorFieldSelectPanel(MajorFieldList majorFieldList, ItemViewContainer container,
            UtilityServices utilityServices, ViewContainerController controller,
            MajorTypeConstant majorType) {
        this.majorFieldList = majorFieldList;
        this.container = container;
        this.utilityServices = utilityServices;
        this.controller = controller;
        this.majorType = majorType;

        setBackground(Color.WHITE);
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));

        JLabel title = new JLabel("1. Find Your Intended Major Field");
        title.setFont(AIDIConstants.LARGE_BOLD_FONT);
        title.setAlignmentX(Component.LEFT_ALIGNMENT);
        add(title);
        add(Box.createRigidArea(new Dimension(0, 12)));

        JPanel searchPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 10));
        searchPanel.setBackground(Color.WHITE);
        searchPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        searchField.setFont(AIDIConstants.DEFAULT_FONT);
        searchPanel.add(searchField);
        searchPanel.add(createButton("Search", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                performSearch();
            }
        }));
        searchPanel.add(createButton("Continue", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                endSelection(null);
            }
        }));
        add(searchPanel);

        resultsLabel.setFont(AIDIConstants.LARGE_BOLD_FONT);
        resultsLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
        add(resultsLabel);
        resultsPanel.setBackground(Color.WHITE);
        resultsPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        add(resultsPanel);
    }

    private JButton createButton(String text, ActionListener listener) {
        JButton button = new JButton(text);
        button.setFont(AIDIConstants.DEFAULT_FONT);
        button.addActionListener(listener);
        return button;
    }

    /**
     * Lists the fields matching the trimmed search text, each as a button that selects it.
     */
    private void performSearch() {
        String name = searchField.getText().trim();
        resultsPanel.removeAll();
        if (name.length() == 0) {
            resultsLabel.setText("Please enter a major field name.");
        } else {
            ArrayList<MajorField> found = majorFieldList.searchList(name, true);
            resultsLabel.setText("2. Select Your Intended Major Field - " + found.size() + " result(s):");
            for (final MajorField field : found) {
                resultsPanel.add(createButton(field.getDescription() + " - " + field.getCode(),
                        new ActionListener() {
                            public void actionPerformed(ActionEvent e) {
                                endSelection(field);
                            }
                        }));
            }
        }
        revalidate();
        repaint();
    }

    /**
     * Reports the chosen field, if any, then restores the item display and fires
     * MAJOR_SELECT_ENDED. Any failure is reported as fatal.
     *
     * @param field the selected field, or null when the user continued without one
     */
    private void endSelection(MajorField field) {
        utilityServices.log(LogLevel.DEBUG, "MajorFieldSelectPanel: selected major field = " + field);
        try {
            if (field != null) {
                controller.majorResponseChanged(new MajorFieldResponse(field.getCode(),
                        field.getDescription(), majorType));
            }
            container.restoreDefaultItemDisplayView();
            controller.fireViewEvent(ViewEvent.MAJOR_SELECT_ENDED);
        } catch (Exception e) {
            utilityServices.fatalError("Error while ending major field selection", e);
        }
    }
}
