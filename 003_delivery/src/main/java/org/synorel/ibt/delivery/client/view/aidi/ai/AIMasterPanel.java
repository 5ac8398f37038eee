package org.synorel.ibt.delivery.client.view.aidi.ai;

import java.awt.Color;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

import org.synorel.ibt.delivery.client.view.aidi.AIDIConstants;
import org.synorel.ibt.delivery.client.view.aidi.dept.DepartmentSelectPanel;
import org.synorel.ibt.delivery.client.view.aidi.inst.InstitutionSelectMode;
import org.synorel.ibt.delivery.client.view.aidi.inst.InstitutionSelectPanel;
import org.synorel.ibt.delivery.client.view.aidi.scores.ScoreSendSelectPanel;
import org.synorel.ibt.delivery.client.view.toefl.ItemViewContainer;
import org.synorel.ibt.plugin.client.DepartmentList;
import org.synorel.ibt.plugin.client.InstitutionList;
import org.synorel.ibt.plugin.client.ProgramTypeConstant;
import org.synorel.ibt.plugin.client.UtilityServices;
import org.synorel.ibt.plugin.client.ViewContainerController;

/**
 * This class displays the main panel for the additional institution/department recipient panel. It
 * swaps between sub panels in which the user can choose the institution to send the report to,
 * choose the department, choose the scores that are sent, and finally confirm the choices.
 */
public class AIMasterPanel extends JPanel {
  /**
   * The holder panel always contains exactly one sub panel; showPanel swaps it and all steps reuse
   * the cached sub panels.
   */
  private JPanel jPanelHolderPanel;
  private DepartmentSelectPanel departmentSelectPanel;
  private InstitutionSelectPanel institutionSelectPanel;
  private ScoreSendSelectPanel scoreSendSelectPanel;
  private AIConfirmExitPanel confirmExitPanel;
  /**
   * The mode is fixed for the life of this panel and is handed to every sub panel it creates.
   */
  private InstitutionSelectMode mode = InstitutionSelectMode.ATTENDING;
  private DepartmentList departmentList;
  private InstitutionList institutionList;
  private ItemViewContainer viewContainer;
  private UtilityServices utilityServices;
  /** Here is where we communicate back to the plugin */
  private ViewContainerController viewController;
  /** This is the controller of the AI */
  private AIControllerImpl controller;

  /**
   * Class construtor. Here is where the panel is initialized.
   * 
   * @param departmentList type DepartmentList list of departments
   * @param institutionList type InstitutionList list of instutions
   * @param viewContainer type ItemViewContainer contain all of the views to be displayed
   */
  public AIMasterPanel(DepartmentList departmentList, InstitutionList institutionList,
          ItemViewContainer viewContainer, UtilityServices utilityServices,
          ViewContainerController viewController, int aiDiType) {
    this.departmentList = departmentList;
    this.institutionList = institutionList;
    this.viewContainer = viewContainer;
    this.utilityServices = utilityServices;
    this.viewController = viewController;
    // The controller is created with a reference to this panel before initialize runs, since the
    // sub panels built there need the controller as their listener.
    this.controller = new AIControllerImpl(this, viewContainer, utilityServices, viewController,
                                           aiDiType);
    initialize();
  }

  /**
   * Here start building the panel
   */
  private void initialize() {
    this.setBackground(Color.WHITE);

    // add scrolling capability directly
    JScrollPane jScrollPane = new JScrollPane(getHolderPanel());
    jScrollPane.setBorder(new EmptyBorder(0, 0, 0, 0));
    jScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    jScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
    jScrollPane.getViewport().setPreferredSize(AIDIConstants.AIDI_PANEL_SIZE);
    this.add(jScrollPane);
  }

  /**
   * create the holding panel - the main panel that contains the current sub panel.
   * 
   * @return JPanel the holding panel that the subpanels are place
   */
  private JPanel getHolderPanel() {
    if (jPanelHolderPanel == null) {
      jPanelHolderPanel = new JPanel();
      jPanelHolderPanel.setBackground(Color.WHITE);
      // The flow always starts at institution selection, which is the first sub panel placed in
      // the holder.
      jPanelHolderPanel.add(getInstitutionSelectPanel());
    }
    return jPanelHolderPanel;
  }

  /**
   * @return DepartmentSelectPanel a panel for selecting a department
   */
  private DepartmentSelectPanel getDepartmentSelectPanel() {
    if (departmentSelectPanel == null) {
      departmentSelectPanel = new DepartmentSelectPanel(mode, departmentList, controller,
              controller, utilityServices, new String[] { "Undergraduate Institution" }, false);
    }
    return departmentSelectPanel;
  }

  /**
   * @return InstitutionSelectPanel a panel for selecting an institution
   */
  private InstitutionSelectPanel getInstitutionSelectPanel() {
    if (institutionSelectPanel == null) {
      institutionSelectPanel = new InstitutionSelectPanel(mode, controller, controller,
              institutionList, utilityServices, false, ProgramTypeConstant.GRE);
    }
    return institutionSelectPanel;
  }

  /**
   * @return ScoreSendSelectPanel a panel for selecting the scores to send
   */
  private ScoreSendSelectPanel getScoreSendSelectPanel() {
    if (scoreSendSelectPanel == null) {
      scoreSendSelectPanel = new ScoreSendSelectPanel(mode, controller, controller, utilityServices,
              new String[] { "Undergraduate Institution" }, false);
    }
    return scoreSendSelectPanel;
  }

  private AIConfirmExitPanel getConfirmExitPanel() {
    if (confirmExitPanel == null) {
      confirmExitPanel = new AIConfirmExitPanel(controller, utilityServices);
    }
    return confirmExitPanel;

  }

  /**
   * Swaps out the current panel and shows the department select panel
   */
  public void showDepartmentSelect() {
    // Each show method resets the cached panel and, where it has one, refreshes its header lines
    // from the controller before it is shown, so choices from an earlier pass do not remain.
    getDepartmentSelectPanel().resetGUI();
    getDepartmentSelectPanel().changeCurrentChoices(controller.getDepartmentPanelCurrentChoices());
    showPanel(getDepartmentSelectPanel());
  }

  /**
   * Swaps out the current panel and shows the institution select panel
   */
  public void showInstitutionSelect() {
    getInstitutionSelectPanel().resetGUI();
    showPanel(getInstitutionSelectPanel());
  }

  /**
   * Swaps out the current panel and shows the score select panel
   */
  public void showScoreSelect() {
    getScoreSendSelectPanel().resetGUI();
    getScoreSendSelectPanel().changeCurrentChoices(controller.getScoreSelectPanelCurrentChoices());
    showPanel(this.getScoreSendSelectPanel());
  }

  /**
   * Swaps out the current panel and shows the confirmation/exit panel
   */
  public void showConfirmExitPanel() {
    // The confirm panel is not reset, because its text and buttons never change.
    showPanel(getConfirmExitPanel());
  }

  private void showPanel(JPanel panel) {
    // Both the holder and this panel are revalidated and repainted so the scroll pane picks up the
    // size of the new sub panel.
    jPanelHolderPanel.removeAll();
    jPanelHolderPanel.add(panel);
    jPanelHolderPanel.revalidate();
    jPanelHolderPanel.repaint();
    this.revalidate();
    this.repaint();
  }
}
