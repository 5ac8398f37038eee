/*
 * Asks the user to confirm the end of the additional institution step, using a white panel with a
 * read-only message, a 10-pixel gap and a row of two buttons. Both buttons only call the
 * controller. Continue calls finishedAI, which sends the response when an institution code is set
 * and then ends the step. Return calls changeSelectedInsitution, which clears the response and
 * goes back to institution selection.
 */
package org.synorel.ibt.delivery.client.view.aidi.ai;

import java.awt.Color;
import java.awt.Component;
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

/**
 * This class implements the panel that confirms that users really want to exit the AI process.
 */
public class AIConfirmExitPanel extends JPanel {

  /**
   * Only handed back by getUtilityServices; nothing in this panel calls it.
   */
  private UtilityServices utilityServices;
  /**
   * Receives both button presses.
   */
  private AIControllerImpl aiController;
  private JPanel jPanelButtonPanel;

  /**
   * @param aiController controller notified when a button is pressed
   * @param utilityServices the utility services
   */
  public AIConfirmExitPanel(AIControllerImpl aiController,
      UtilityServices utilityServices) {
    this.utilityServices = utilityServices;
    this.aiController = aiController;
    initialize();
  }

  /**
   * Builds the message text and the button panel.
   */
  private void initialize() {
    this.setSize(AIDIConstants.AIDI_PANEL_SIZE);
    // BoxLayout stacks the text, gap and buttons top to bottom and honours maximum sizes, so the
    // fixed sizes below stop each child from stretching to fill the panel height.
    this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    this.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
    this.setBackground(Color.white);

    JTextArea jTextArea = new JTextArea();
    jTextArea.setEditable(false);
    jTextArea.setBackground(Color.WHITE);
    jTextArea
        .setText("Choose \"Continue\" to confirm that you are finished selecting your undergraduate institution.  If you would like to change your selection, choose \"Return to Where I Was\".");
    jTextArea.setFont(AIDIConstants.DEFAULT_FONT);
    // Both children use left alignment so BoxLayout lines up their left edges; mixed alignments
    // would shift one of them sideways.
    jTextArea.setAlignmentX(JTextArea.LEFT_ALIGNMENT);
    // Wraps at word boundaries so the message breaks between words inside the 950-pixel width.
    jTextArea.setWrapStyleWord(true);
    jTextArea.setLineWrap(true);
    // Maximum, minimum and preferred sizes are all 950x100, so the text area keeps that size
    // whatever the layout offers.
    jTextArea
        .setMaximumSize(new Dimension(950, 100));
    jTextArea
        .setMinimumSize(new Dimension(950, 100));
    jTextArea.setPreferredSize(new Dimension(950, 100));
    this.add(jTextArea, null);
    this.add(Box.createRigidArea(new Dimension(0,
        10)));
    this.add(getButtonPanel(), null);

  }

  private JPanel getButtonPanel() {
    // Built only once, so a later call returns the same row without adding its buttons and
    // listeners a second time.
    if (jPanelButtonPanel == null) {
      jPanelButtonPanel = new JPanel();
      jPanelButtonPanel.setMaximumSize(new Dimension(950,
          40));
      jPanelButtonPanel.setMinimumSize(new Dimension(950,
          40));
      jPanelButtonPanel.setPreferredSize(new Dimension(950,
          40));
      jPanelButtonPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
      jPanelButtonPanel.setBackground(Color.white);
      jPanelButtonPanel.setBackground(Color.white);
      jPanelButtonPanel.setBorder(BorderFactory.createEmptyBorder(
          0, 0, 0, 0));

      JButton continueButton = new JButton("Continue");
      continueButton.setAlignmentX(Component.LEFT_ALIGNMENT);
      continueButton.setFont(AIDIConstants.DEFAULT_FONT);
      continueButton.addActionListener(new ActionListener() {

        public void actionPerformed(ActionEvent arg0) {
          aiController.finishedAI();
        }
      });

      JButton backButton = new JButton("Return To Where I Was");
      backButton.setAlignmentX(Component.LEFT_ALIGNMENT);
      backButton.setFont(AIDIConstants.DEFAULT_FONT);
      // Returning clears the whole response, so the department and score choices are also lost.
      backButton.addActionListener(new ActionListener() {

        public void actionPerformed(ActionEvent arg0) {
          aiController.changeSelectedInsitution();
        }
      });
      // Buttons sit at the right edge in the order they are added, which puts Continue on the far
      // right.
      jPanelButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
      jPanelButtonPanel.setBackground(Color.WHITE);
      jPanelButtonPanel.add(backButton);
      jPanelButtonPanel.add(continueButton);
    }
    return jPanelButtonPanel;
  }

  /**
   * @return the utilityServices
   */
  public UtilityServices getUtilityServices() {
    return utilityServices;
  }
}
