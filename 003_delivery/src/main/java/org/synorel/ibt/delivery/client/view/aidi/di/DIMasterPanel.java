package org.synorel.ibt.delivery.client.view.aidi.di;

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
 * Holds one visible screen at a time and switches between the summary, institution, department,
 * score and confirm-exit panels for its controller.
 */
public class DIMasterPanel extends JPanel {

	private JPanel jPanelHolderPanel;
	private DIRecipientSummary summaryPanel;
	private DepartmentSelectPanel departmentSelectPanel;
	private InstitutionSelectPanel institutionSelectPanel;
	private ScoreSendSelectPanel scoreSendSelectPanel;
	private DIConfirmExitPanel confirmExitPanel;
	/**
	 * Every sub-panel is built in designated-institution mode.
	 */
	private InstitutionSelectMode mode = InstitutionSelectMode.DESIGNATED;
	private DepartmentList departmentList;
	private InstitutionList institutionList;
	private ItemViewContainer viewContainer;
	private UtilityServices utilityServices;
	private ViewContainerController viewController;

	private DIControllerImpl controller;

	public DIMasterPanel(DepartmentList departmentList,
			InstitutionList institutionList, ItemViewContainer viewContainer,
			UtilityServices utilityServices,
			ViewContainerController viewController, int aiDiType) {
		this.departmentList = departmentList;
		this.institutionList = institutionList;
		this.viewContainer = viewContainer;
		this.utilityServices = utilityServices;
		this.viewController = viewController;
		// Setup the controller
		controller = new DIControllerImpl(this, viewContainer, utilityServices,
				viewController, aiDiType);
		// Build the panels
		buildLayout();
	}

	/**
	 * Build the basic layout
	 */
	private void buildLayout() {
		setBackground(Color.WHITE);
		// getHolderPanel must run here before any showPanel call, since showPanel uses the field
		// directly and would throw if it were still null.
		JScrollPane jScrollPane = new JScrollPane(getHolderPanel());
		jScrollPane.setBorder(new EmptyBorder(0, 0, 0, 0));
		// Horizontal scrolling is off, so content wider than the viewport is clipped rather than
		// scrollable.
		jScrollPane
				.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		jScrollPane
				.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		jScrollPane.getViewport().setPreferredSize(
				AIDIConstants.AIDI_PANEL_SIZE);
		add(jScrollPane);
		// Force the layout to be built. These should all return quickly
		// after
		// the first call.
		getConfirmExitPanel();
		getDepartmentSelectPanel();
		getInstitutionSelectPanel();
		getSummaryPanel();
		getScoreSendSelectPanel();
	}

	/**
	 * @return the jPanelHolderPanel
	 */
	private JPanel getHolderPanel() {
		if (jPanelHolderPanel == null) {
			jPanelHolderPanel = new JPanel();
			jPanelHolderPanel.setBackground(Color.WHITE);
			// By default the summary panel should displayed.
			jPanelHolderPanel.add(getSummaryPanel());
		}
		return jPanelHolderPanel;
	}

	/**
	 * @return a simple summary panel, lazy initialized the first call
	 */
	public DIRecipientSummary getSummaryPanel() {
		if (summaryPanel == null) {
			summaryPanel = new DIRecipientSummary(controller, utilityServices);
		}
		return summaryPanel;
	}

	/**
	 * @return the department select panel, lazy initialized the first call
	 */
	public DepartmentSelectPanel getDepartmentSelectPanel() {
		if (departmentSelectPanel == null) {
			// The controller serves both as the selection listener and as the source of current
			// choices.
			departmentSelectPanel = new DepartmentSelectPanel(mode,
					departmentList, controller, controller, utilityServices,
					new String[] { "Score Recipient" }, true);
		}
		return departmentSelectPanel;
	}

	/**
	 * @return the institution select panel, lazy initialized the first call
	 */
	public InstitutionSelectPanel getInstitutionSelectPanel() {
		if (institutionSelectPanel == null) {
			// The institution list is filtered for the GRE program type.
			institutionSelectPanel = new InstitutionSelectPanel(mode,
					controller, controller, institutionList, utilityServices,
					true, ProgramTypeConstant.GRE);
		}
		return institutionSelectPanel;
	}

	/**
	 * @return the score select panel, lazy initialized the first call
	 */
	public ScoreSendSelectPanel getScoreSendSelectPanel() {
		if (scoreSendSelectPanel == null) {
			scoreSendSelectPanel = new ScoreSendSelectPanel(mode, controller,
					controller, utilityServices,
					new String[] { "Score Recipient" }, true);
		}
		return scoreSendSelectPanel;
	}

	/**
	 * @return the confirmExitPanel
	 */
	public DIConfirmExitPanel getConfirmExitPanel() {
		if (confirmExitPanel == null) {
			confirmExitPanel = new DIConfirmExitPanel(controller,
					utilityServices);
		}
		return confirmExitPanel;
	}

	/**
	 * Show the summary panel
	 * 
	 * @param allowAdd
	 *            true to allow adding more score recipients, false to prevent
	 *            additional score recipients
	 */
	public void showSummary(boolean allowAdd) {
		getSummaryPanel().allowAddScoreRecipients(allowAdd);
		showPanel(getSummaryPanel());
	}

	/**
	 * Show the department select panel
	 */
	public void showDepartmentSelect() {
		// Reset list of recipients
		getDepartmentSelectPanel().changeRecipientList(
				controller.getScoreRecipients());
		// Reset GUI
		getDepartmentSelectPanel().resetGUI();
		// Set current Choices
		getDepartmentSelectPanel().changeCurrentChoices(
				controller.getDepartmentPanelCurrentChoices());
		// Show panel
		showPanel(getDepartmentSelectPanel());
	}

	/**
	 * Show the institution select panel
	 */
	public void showInstitutionSelect() {
		// Reset list of recipients
		getInstitutionSelectPanel().changeRecipientList(
				controller.getScoreRecipients());
		// Reset GUI
		getInstitutionSelectPanel().resetGUI();
		showPanel(getInstitutionSelectPanel());
	}

	/**
	 * Show the score select panel
	 */
	public void showScoreSelect() {
		// Reset list of recipients
		getScoreSendSelectPanel().changeRecipientList(
				controller.getScoreRecipients());
		// Reset GUI
		getScoreSendSelectPanel().resetGUI();
		// Set current Choices
		getScoreSendSelectPanel().changeCurrentChoices(
				controller.getScoreSelectPanelCurrentChoices());
		// Show panel
		showPanel(getScoreSendSelectPanel());
	}

	/**
	 * Show the confirm exit panel
	 */
	public void showConfirmExitPanel() {
		showPanel(getConfirmExitPanel());
	}

	/**
	 * Show the specified panel
	 * 
	 * @param panel
	 */
	private void showPanel(JPanel panel) {
		// The holder only ever holds one child; removing all first keeps earlier screens from
		// stacking.
		jPanelHolderPanel.removeAll();
		jPanelHolderPanel.add(panel);
		jPanelHolderPanel.revalidate();
		jPanelHolderPanel.repaint();
		// The outer panel is revalidated too, so the scroll pane picks up the new child's size.
		revalidate();
		repaint();
	}
}
