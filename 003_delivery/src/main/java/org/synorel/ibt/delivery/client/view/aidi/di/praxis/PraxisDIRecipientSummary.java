/*
 * Builds the score-recipient step of a Praxis flow as a white, vertically stacked panel with three
 * parts: fixed instruction text, a PraxisScoreRecipientList, and a row with an add button on the
 * left and Continue on the right. Both buttons only call into the shared PraxisDIControllerImpl.
 * Continue picks skip or finish by whether the recipient list is null or empty. Callers send new
 * selections back through changeRecipientList and turn adding on or off through
 * allowAddScoreRecipients, and both rely on the layout that the constructor builds.
 */
package org.synorel.ibt.delivery.client.view.aidi.di.praxis;

import java.awt.Color;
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
import javax.swing.JPanel;
import javax.swing.JTextArea;

import org.synorel.ibt.delivery.client.view.aidi.AIDIConstants;
import org.synorel.ibt.delivery.client.view.aidi.praxis.PraxisScoreRecipientList;
import org.synorel.ibt.plugin.client.InstitutionResponse;
import org.synorel.ibt.plugin.client.UtilityServices;

public class PraxisDIRecipientSummary extends JPanel {

  private UtilityServices utilityServices;

  private PraxisDIControllerImpl diController;

  private JPanel jPanelButtonPanel;

  private PraxisScoreRecipientList scoreRecipientList;

  public PraxisDIRecipientSummary(PraxisDIControllerImpl diController, UtilityServices utilityServices) {
    this.utilityServices = utilityServices;
    this.diController = diController;
    // Builds every child here, so scoreRecipientList and the add button exist before any public
    // method that dereferences them can be called.
    buildLayout();
  }

  private void buildLayout() {
    setSize(AIDIConstants.AIDI_PANEL_SIZE_PRAXIS);

    this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    this.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
    this.setBackground(Color.white);

    JTextArea instructionText = new JTextArea();
    instructionText.setEditable(false);
    instructionText.setBackground(Color.WHITE);
    instructionText.setText("As part of your test fee, you can select up to 3 institutions or agencies to receive your scores.  " +
        "Select score recipients by clicking \"Add a Score Recipient.\" " +
        "If you do not want to send your scores to any recipients, " +
        "or when you are finished selecting your score recipients, click \"Continue.\"");
    instructionText.setFont(AIDIConstants.DEFAULT_FONT);
    instructionText.setAlignmentX(LEFT_ALIGNMENT);
    instructionText.setWrapStyleWord(true);
    instructionText.setLineWrap(true);
    // Equal minimum, maximum and preferred sizes stop BoxLayout from stretching or shrinking the
    // text area, so it stays 950 by 100 pixels however long the wrapped text is.
    instructionText.setMaximumSize(new Dimension(950, 100));
    instructionText.setMinimumSize(new Dimension(950, 100));
    instructionText.setPreferredSize(new Dimension(950, 100));
    add(instructionText, null);

    scoreRecipientList = new PraxisScoreRecipientList(diController, false);
    scoreRecipientList.setAlignmentX(LEFT_ALIGNMENT);
    // Rigid areas put fixed gaps of 20 and 10 pixels between the text, the list and the buttons.
    add(Box.createRigidArea(new Dimension(0, 20)));
    add(scoreRecipientList);
    add(Box.createRigidArea(new Dimension(0, 10)));
    add(createButtonPanel(), null);
  }

  /**
   * Held as a field so allowAddScoreRecipients can enable or disable it; it is assigned in
   * createButtonPanel.
   */
  private JButton addScoreRecpientButton;

  private JPanel createButtonPanel() {

    // Created once; later calls return the same panel and buttons instead of building new ones.
    if (jPanelButtonPanel == null) {
      jPanelButtonPanel = new JPanel();

      jPanelButtonPanel.setMaximumSize(new Dimension(950, 40));
      jPanelButtonPanel.setMinimumSize(new Dimension(950, 40));
      jPanelButtonPanel.setPreferredSize(new Dimension(950, 40));
      jPanelButtonPanel.setAlignmentX(LEFT_ALIGNMENT);
      jPanelButtonPanel.setBackground(Color.white);
      jPanelButtonPanel.setBackground(Color.white);
      jPanelButtonPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

      addScoreRecpientButton = new JButton();
      addScoreRecpientButton.setAlignmentX(LEFT_ALIGNMENT);
      addScoreRecpientButton.setFont(AIDIConstants.DEFAULT_FONT);
      addScoreRecpientButton.setText("Add A Score Recipient");
      addScoreRecpientButton.addActionListener(new ActionListener() {

        public void actionPerformed(ActionEvent actionEvent) {
          diController.addNewScoreRecipient();
        }
      });
      // The button is added here and again into flowLeftPanel below; a Swing component has a
      // single parent, so it ends up in flowLeftPanel.
      jPanelButtonPanel.add(addScoreRecpientButton, null);
      JButton continueButton = new JButton();
      continueButton.setAlignmentX(LEFT_ALIGNMENT);
      continueButton.setFont(AIDIConstants.DEFAULT_FONT);
      continueButton.setText("Continue");
      continueButton.addActionListener(new ActionListener() {

        public void actionPerformed(ActionEvent actionEvent) {
          // No recipients, whether the list is null or has size 0, means the step is skipped; one
          // or more, say 2, means selection is finished.
          if (scoreRecipientList.getRecipientList() == null || scoreRecipientList.getRecipientList().size() == 0) {
            diController.skipScoreRecipientSelection();
          } else {
            diController.finishedSelectingScoreRecipients();
          }
        }
      });
      // Two equal grid cells split the 950 pixel row into 475 pixel halves, and the left and right
      // flow panels pin each button to its outer edge.
      jPanelButtonPanel.setLayout(new GridLayout(1, 2));
      JPanel flowLeftPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
      flowLeftPanel.setBackground(Color.WHITE);
      flowLeftPanel.add(addScoreRecpientButton);
      jPanelButtonPanel.add(flowLeftPanel);
      JPanel flowRightPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
      flowRightPanel.setBackground(Color.WHITE);
      flowRightPanel.add(continueButton);
      jPanelButtonPanel.add(flowRightPanel);
    }
    return jPanelButtonPanel;
  }

  public UtilityServices getUtilityServices() {
    return utilityServices;
  }

  public void changeRecipientList(ArrayList<InstitutionResponse> selectedScoreRecipients) {
    scoreRecipientList.changeRecipientList(selectedScoreRecipients);
    // Revalidation makes the layout recompute sizes after the list's contents change.
    this.revalidate();
  }

  public void allowAddScoreRecipients(boolean allowAdd) {
    addScoreRecpientButton.setEnabled(allowAdd);
  }
}
