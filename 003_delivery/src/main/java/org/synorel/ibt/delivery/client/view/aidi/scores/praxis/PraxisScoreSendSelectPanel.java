/*
 * Builds a white, vertically stacked Swing panel with an optional score-recipient table, a list of
 * current choices and a row of buttons whose clicks go to the AIDIController. The constructor
 * stores its collaborators and the display flag first, because initLayout reads them to decide
 * which parts to add. After construction, changeCurrentChoices and changeRecipientList refresh the
 * shown data in place, and resetGUI turns the Continue button back on.
 */
package org.synorel.ibt.delivery.client.view.aidi.scores.praxis;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JPanel;

import org.synorel.ibt.delivery.client.view.aidi.AIDIConstants;
import org.synorel.ibt.delivery.client.view.aidi.AIDIController;
import org.synorel.ibt.delivery.client.view.aidi.CurrentChoicesList;
import org.synorel.ibt.delivery.client.view.aidi.inst.InstitutionSelectMode;
import org.synorel.ibt.delivery.client.view.aidi.praxis.PraxisScoreRecipientTable;
import org.synorel.ibt.plugin.client.InstitutionResponse;
import org.synorel.ibt.plugin.client.UtilityServices;

public class PraxisScoreSendSelectPanel extends JPanel
{
  private UtilityServices utilityServices;
  private AIDIController aidiController;
  private InstitutionSelectMode mode;
  private PraxisScoreSelectListener selectListener;
  
  private javax.swing.JPanel jRadioPanelScores;
  private javax.swing.JPanel jPanelButtonPanel;

  private CurrentChoicesList currentChoicesList;
  private PraxisScoreRecipientTable scoreRecipientTable;
  /**
   * Decides whether the recipient table exists at all; when false, scoreRecipientTable stays null
   * and changeRecipientList does nothing.
   */
  private boolean displayScoreRecipientList;
  private javax.swing.JButton continueButton;
  private ButtonGroup radioButtonGroup;
  

  
  public PraxisScoreSendSelectPanel(InstitutionSelectMode inMode, PraxisScoreSelectListener inSelectListener, AIDIController inAidiController, UtilityServices inUtilityServices, String[] inCurrentChoices, boolean inDisplayScoreRecipientList)
  {
    mode = inMode;
    selectListener = inSelectListener;
    utilityServices = inUtilityServices;
    aidiController = inAidiController;
    displayScoreRecipientList = inDisplayScoreRecipientList;
    
    // Built before initLayout runs, so the choices list is always added to the layout below the
    // optional table.
    currentChoicesList = new CurrentChoicesList(inCurrentChoices);
    
    initLayout();
  }
  
  
  private void initLayout()
  {
    this.setSize(AIDIConstants.AIDI_PANEL_SIZE_PRAXIS);
    this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    this.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
    this.setBackground(Color.white);
    
    if(displayScoreRecipientList)
    {
      // The table starts with no data and hidden, and only becomes visible once
      // changeRecipientList passes a non-empty list.
      scoreRecipientTable = new PraxisScoreRecipientTable(null);
      scoreRecipientTable.setAlignmentX(Component.LEFT_ALIGNMENT);
      
      this.add(scoreRecipientTable);
      this.add(Box.createRigidArea(new Dimension(0, 20)));
      
      scoreRecipientTable.setVisible(false);
    }
    
    if(currentChoicesList != null)
    {
      currentChoicesList.setAlignmentX(Component.LEFT_ALIGNMENT);
      this.add(currentChoicesList);
      this.add(Box.createRigidArea(new Dimension(0, 20)));
    }
    
    // Two 10-pixel spacers give a 20-pixel gap between the choices list and the button row.
    this.add(Box.createRigidArea(new Dimension(0, 10)));
    this.add(Box.createRigidArea(new Dimension(0, 10)));

    this.add(getButtonPanel(), null);
  }
  
  
  /**
   * Built lazily once and cached, so later calls return the same panel; continueButton is only
   * assigned here, which makes resetGUI depend on this having run, as it does from the
   * constructor.
   */
  private javax.swing.JPanel getButtonPanel()
  {
    if(jPanelButtonPanel == null)
    {
      jPanelButtonPanel = new JPanel();
      
      jPanelButtonPanel.setMaximumSize(new Dimension(950,40));
      jPanelButtonPanel.setMinimumSize(new Dimension(950,40));
      jPanelButtonPanel.setMaximumSize(new Dimension(950,40));
      jPanelButtonPanel.setMinimumSize(new Dimension(950,40));
      jPanelButtonPanel.setPreferredSize(new Dimension(950,40));
      jPanelButtonPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
      jPanelButtonPanel.setBackground(Color.white);
      jPanelButtonPanel.setBackground(Color.white);
      jPanelButtonPanel.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
      
      // set button label based on mode
      JButton changeInstitutoin = null;
      // ATTENDING mode labels the button "Change Institution"; every other mode gets "Change Score
      // Recipient", but both trigger the same controller call.
      if (mode == InstitutionSelectMode.ATTENDING)
      {
        changeInstitutoin = new javax.swing.JButton("Change Institution");
      }
      else
      {
        changeInstitutoin = new javax.swing.JButton("Change Score Recipient");
      }
      changeInstitutoin.setAlignmentX(Component.LEFT_ALIGNMENT);
      changeInstitutoin.setFont(AIDIConstants.DEFAULT_FONT);
      changeInstitutoin.addActionListener(new java.awt.event.ActionListener() { public void actionPerformed(java.awt.event.ActionEvent e) {aidiController.changeSelectedInsitution();}});
      
      continueButton = new javax.swing.JButton("Continue");
      continueButton.setAlignmentX(Component.LEFT_ALIGNMENT);
      continueButton.setFont(AIDIConstants.DEFAULT_FONT);
      continueButton.addActionListener(new java.awt.event.ActionListener() { public void actionPerformed(java.awt.event.ActionEvent e) {aidiController.finishedScoreSendSelection();}});
      continueButton.setEnabled(true);

      JButton cancelButton = null;
      // Cancel is offered only in DESIGNATED mode; otherwise cancelButton stays null and is
      // skipped when the right side is filled.
      if(mode == InstitutionSelectMode.DESIGNATED)
      {
        cancelButton = new javax.swing.JButton("Cancel");
        cancelButton.setAlignmentX(Component.LEFT_ALIGNMENT);
        cancelButton.setFont(AIDIConstants.DEFAULT_FONT);
        cancelButton.addActionListener(new java.awt.event.ActionListener() { public void actionPerformed(java.awt.event.ActionEvent e) {aidiController.cancelScoreSelect();}});
      }
      
      // One row and two columns split the 950-pixel strip into two 475-pixel halves: the left half
      // is left-aligned and holds the change button, while the right half is right-aligned and
      // holds Continue and any Cancel.
      jPanelButtonPanel.setLayout(new GridLayout(1, 2));
      
      JPanel panelUselessLeft = new JPanel(new FlowLayout(FlowLayout.LEFT));
      panelUselessLeft.setBackground(Color.WHITE);
      panelUselessLeft.add(changeInstitutoin);
      jPanelButtonPanel.add(panelUselessLeft);
      
      JPanel panelUselessRight = new JPanel(new FlowLayout(FlowLayout.RIGHT));
      panelUselessRight.setBackground(Color.WHITE);
      panelUselessRight.add(continueButton);
      if(cancelButton != null)
        panelUselessRight.add(cancelButton);
      
      jPanelButtonPanel.add(panelUselessRight);
    }
  
    return jPanelButtonPanel;
  }

  
  public UtilityServices getUtilityServices()
  {
    return utilityServices;
  }

  
  /**
   * Replaces the shown choices in place without rebuilding the layout.
   */
  public void changeCurrentChoices(String[] inCurrectChoices)
  {
    if(currentChoicesList != null)
      currentChoicesList.setListData(inCurrectChoices);
  }
  
  
  /**
   * The table receives the new data before visibility is decided, even when the list is null; a
   * null or empty list hides it, and for example a list of two institutions shows it.
   */
  public void changeRecipientList(ArrayList<InstitutionResponse> inRecipientList)
  {
    if(displayScoreRecipientList)
    {
      scoreRecipientTable.updateData(inRecipientList);
      
      if(inRecipientList != null)
        scoreRecipientTable.setVisible(!inRecipientList.isEmpty());
      else
        scoreRecipientTable.setVisible(false);
    }
  }
  
  
  /**
   * Sets Continue back to enabled, its state right after construction; the button always exists
   * here because the constructor builds the button panel.
   */
  public void resetGUI()
  {
    continueButton.setEnabled(true);
  }
}
