/*
 * Shows the final step of score-recipient selection: a fixed instruction text above a
 * right-aligned row of two buttons, inside a white panel sized to the shared AIDI panel size. The
 * panel keeps no selection state of its own. Each button hands control back to the
 * DIControllerImpl given at construction. Continue ends the selection through finishedDI, and the
 * other button goes back to the summary through returnToSummaryScreen.
 */
package org.synorel.ibt.delivery.client.view.aidi.di;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import org.synorel.ibt.delivery.client.view.aidi.AIDIConstants;
import org.synorel.ibt.plugin.client.UtilityServices;

/**
 * 
 * A simple panel which confirms with the examinee that they are done selecting
 * score recipients
 * 
 */
public class DIConfirmExitPanel extends JPanel {
    private UtilityServices utilityServices;
    private DIControllerImpl diController;
    private JPanel jPanelButtonPanel;

    public DIConfirmExitPanel(DIControllerImpl diController,
	    UtilityServices utilityServices) {
	this.utilityServices = utilityServices;
	this.diController = diController;
	buildLayout();
    }

    /**
     * Stacks the text, a 10-pixel gap and the button row vertically. BoxLayout honours each
     * child's maximum size, so the fixed 950-pixel widths keep the text and the button row the
     * same width and left-aligned.
     */
    private void buildLayout() {
	setSize(AIDIConstants.AIDI_PANEL_SIZE);
	this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
	this.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
	setBackground(Color.white);

	// A read-only text area with word wrapping lets the long instruction wrap within its fixed 950
	// by 100 box.
	JTextArea jTextAreaText = new JTextArea();
	jTextAreaText.setEditable(false);
	jTextAreaText.setBackground(Color.WHITE);
	jTextAreaText
		.setText("Choose \"Continue\" to confirm that you are finished selecting score recipients.  If you would like to modify your selections, choose \"Return to Where I Was\".");
	jTextAreaText.setFont(AIDIConstants.DEFAULT_FONT);
	jTextAreaText.setAlignmentX(Component.LEFT_ALIGNMENT);
	jTextAreaText.setWrapStyleWord(true);
	jTextAreaText.setLineWrap(true);
	jTextAreaText.setMaximumSize(new Dimension(950, 100));
	jTextAreaText.setMinimumSize(new Dimension(950, 100));
	jTextAreaText.setPreferredSize(new Dimension(950, 100));

	add(jTextAreaText, null);
	add(Box.createRigidArea(new Dimension(0, 10)));
	add(getButtonPanel(), null);
    }

    /**
     * Builds the button row on the first call and returns the same panel after that, so repeated
     * calls never add the buttons twice.
     */
    private JPanel getButtonPanel() {
	if (jPanelButtonPanel == null) {
	    jPanelButtonPanel = new JPanel();

	    jPanelButtonPanel.setMaximumSize(new Dimension(950, 40));
	    jPanelButtonPanel.setMinimumSize(new Dimension(950, 40));
	    jPanelButtonPanel.setPreferredSize(new Dimension(950, 40));
	    jPanelButtonPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
	    jPanelButtonPanel.setBackground(Color.white);
	    jPanelButtonPanel.setBackground(Color.white);
	    jPanelButtonPanel.setBorder(BorderFactory.createEmptyBorder(0, 0,
		    0, 0));

	    JButton jButtonChoice1 = new JButton("Continue");
	    jButtonChoice1.setAlignmentX(Component.LEFT_ALIGNMENT);
	    jButtonChoice1.setFont(AIDIConstants.DEFAULT_FONT);
	    jButtonChoice1.addActionListener(new java.awt.event.ActionListener() {
		@Override
		public void actionPerformed(java.awt.event.ActionEvent e) {
		    diController.finishedDI();
		}
	    });

	    JButton jButtonChoice2 = new JButton("Return To Where I Was");
	    jButtonChoice2.setAlignmentX(Component.LEFT_ALIGNMENT);
	    jButtonChoice2.setFont(AIDIConstants.DEFAULT_FONT);
	    jButtonChoice2.addActionListener(new java.awt.event.ActionListener() {
		@Override
		public void actionPerformed(java.awt.event.ActionEvent e) {
		    diController.returnToSummaryScreen();
		}
	    });

	    // A right-aligned FlowLayout places components in the order they are added, so the return
	    // button sits to the left of Continue at the right edge.
	    jPanelButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
	    jPanelButtonPanel.setBackground(Color.WHITE);
	    jPanelButtonPanel.add(jButtonChoice2);
	    jPanelButtonPanel.add(jButtonChoice1);
	}
	return jPanelButtonPanel;
    }

    public UtilityServices getUtilityServices() {
	return utilityServices;
    }
}
