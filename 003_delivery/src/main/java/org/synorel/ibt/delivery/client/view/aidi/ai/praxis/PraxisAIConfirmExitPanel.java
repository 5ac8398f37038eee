/*
 * Builds the last screen of the attending-institution flow: a read-only, word-wrapped message
 * above a right-aligned row with a Change Institution button and a Confirm button. The whole
 * layout is built once in the constructor. Each button only forwards to the controller it was
 * given. Confirm calls finishedAI, which sends the response and ends the step. Change Institution
 * calls changeSelectedInsitution, which clears the selection and reopens the institution list.
 */
package org.synorel.ibt.delivery.client.view.aidi.ai.praxis;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import org.synorel.ibt.delivery.client.view.aidi.AIDIConstants;
import org.synorel.ibt.plugin.client.UtilityServices;

public class PraxisAIConfirmExitPanel extends JPanel  {

	/**
	 * Kept only so getUtilityServices can hand it back.
	 */
	private UtilityServices utilityServices;
	/**
	 * Receives both button actions; it is the same controller the master panel created.
	 */
	private PraxisAIControllerImpl praxisAIController;
	/**
	 * Built lazily by getButtonPanel and then reused.
	 */
	private JPanel jPanelButtonPanel = null;

	public PraxisAIConfirmExitPanel(PraxisAIControllerImpl praxisAIController,
			UtilityServices utilityServices) {
		this.utilityServices = utilityServices;
		this.praxisAIController = praxisAIController;
		buildLayout();
	}
	
	/**
	 * Stacks the message, a 10-pixel gap and the button row top to bottom inside a 20-pixel white
	 * margin.
	 */
	private void buildLayout() {
		setSize(AIDIConstants.AIDI_PANEL_SIZE_PRAXIS);
		setLayout(new BoxLayout(this, javax.swing.BoxLayout.Y_AXIS));
		setBorder(BorderFactory.createEmptyBorder(20,20,20,20));
		setBackground(Color.white);
		JTextArea textBox = new JTextArea();
		textBox.setEditable(false);
		textBox.setBackground(Color.WHITE);
		textBox.setText("If you would like to change your selection, choose \"Change Institution.\" If you are finished selecting your attending institution, choose \"Confirm.\"");
		textBox.setFont(AIDIConstants.DEFAULT_FONT);
		textBox.setAlignmentX(JTextArea.LEFT_ALIGNMENT);
		textBox.setWrapStyleWord(true);
		textBox.setLineWrap(true);
		
		// Minimum, maximum and preferred sizes are all pinned to 950x100, so BoxLayout neither
		// stretches nor shrinks the text area, and the message wraps within that width.
		textBox.setMaximumSize(new Dimension(950, 100));
		textBox.setMinimumSize(new Dimension(950, 100));
		textBox.setPreferredSize(new Dimension(950, 100));
		
		add(textBox, null);
		add(Box.createRigidArea(new Dimension(0, 10)));
		add(getButtonPanel(), null);
	}
	
	/**
	 * Creates the row on the first call and returns the same instance afterwards, so the listeners
	 * are attached only once.
	 */
	private JPanel getButtonPanel() {
		if (jPanelButtonPanel == null) {
			jPanelButtonPanel = new JPanel();
			// Pinned to 950x40 so the row lines up with the 950-wide message above it.
			jPanelButtonPanel.setMaximumSize(new Dimension(950, 40));
			jPanelButtonPanel.setMinimumSize(new Dimension(950, 40));
			jPanelButtonPanel.setPreferredSize(new Dimension(950, 40));
			jPanelButtonPanel.setAlignmentX(LEFT_ALIGNMENT);
			jPanelButtonPanel.setBackground(Color.white);
			jPanelButtonPanel.setBackground(Color.white);
			jPanelButtonPanel.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
			JButton confirmButton = new JButton("Confirm");
			confirmButton.setAlignmentX(LEFT_ALIGNMENT);
			confirmButton.setFont(AIDIConstants.DEFAULT_FONT);
			confirmButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					praxisAIController.finishedAI();
				}
			});
			
			JButton changeInstitutionButton = new JButton("Change Institution");
			changeInstitutionButton.setAlignmentX(LEFT_ALIGNMENT);
			changeInstitutionButton.setFont(AIDIConstants.DEFAULT_FONT);
			changeInstitutionButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					praxisAIController.changeSelectedInsitution();
				}
			});
			// Right-aligned flow, and Change Institution is added first, so from left to right the
			// buttons read Change Institution, then Confirm, at the right edge.
			jPanelButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
			jPanelButtonPanel.setBackground(Color.WHITE);
			jPanelButtonPanel.add(changeInstitutionButton);
			jPanelButtonPanel.add(confirmButton);
		}
		
		return jPanelButtonPanel;
	}

	/**
	 * Returns the services object passed to the constructor.
	 */
	public UtilityServices getUtilityServices() {
		return utilityServices;
	}

}
