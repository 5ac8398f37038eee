/*
 * Hosts the attending-institution screens under a fixed heading. It swaps one of three panels at a
 * time into a scrollable holder: institution selection first, then score-send selection, then exit
 * confirmation. It creates the controller that receives every panel's callbacks and sends back the
 * show* requests, so the panel and the controller refer to each other. Each child panel is created
 * on first use and then reused, which is why the show methods reset a panel before displaying it.
 */
package org.synorel.ibt.delivery.client.view.aidi.ai.praxis;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;

import org.synorel.ibt.delivery.client.view.aidi.AIDIConstants;
import org.synorel.ibt.delivery.client.view.aidi.inst.InstitutionSelectMode;
import org.synorel.ibt.delivery.client.view.aidi.inst.InstitutionSelectPanel;
import org.synorel.ibt.delivery.client.view.aidi.scores.praxis.PraxisScoreSelectListener;
import org.synorel.ibt.delivery.client.view.aidi.scores.praxis.PraxisScoreSendSelectPanel;
import org.synorel.ibt.delivery.client.view.toefl.ItemViewContainer;
import org.synorel.ibt.plugin.client.DepartmentList;
import org.synorel.ibt.plugin.client.InstitutionList;
import org.synorel.ibt.plugin.client.LogLevel;
import org.synorel.ibt.plugin.client.ProgramTypeConstant;
import org.synorel.ibt.plugin.client.UtilityServices;
import org.synorel.ibt.plugin.client.ViewContainerController;

public class PraxisAIMasterPanel extends JPanel {

	/**
	 * The single container whose child showPanel replaces. It is created by init through
	 * getHolderPanel.
	 */
	private JPanel jPanelHolderPanel = null;

	private InstitutionSelectPanel institutionSelectPanel;

	private PraxisAIConfirmExitPanel confirmExitPanel;
	
	private PraxisScoreSendSelectPanel scoreSendSelectPanel;
	
	/**
	 * Passed to both the institution panel and the score panel.
	 */
	private InstitutionSelectMode mode = InstitutionSelectMode.ATTENDING;

	private PraxisScoreSelectListener listener;
	
	private InstitutionList institutionList;
	
    private DepartmentList departmentList;
	
	private ItemViewContainer viewContainer;
	
	private UtilityServices utilityServices;
	
	private ViewContainerController viewController;
	
	private  PraxisAIControllerImpl controller;
	
	public PraxisAIMasterPanel(DepartmentList departmentList, InstitutionList
			institutionList,
			ItemViewContainer viewContainer, UtilityServices utilityServices, ViewContainerController viewController) {
	
		this.departmentList = departmentList;
		this.institutionList = institutionList;
		this.viewContainer = viewContainer;
		this.utilityServices = utilityServices;
		this.viewController = viewController;
		// The controller must exist before init runs, because init builds the institution panel,
		// which is handed this controller. The controller gets a reference to this panel before
		// its layout is finished.
		controller = new PraxisAIControllerImpl(this, viewContainer, utilityServices, viewController);
		init();
	}

	private void init() {		
		this.setBackground(Color.WHITE);
		JLabel instDepLabel = new JLabel();			
		instDepLabel = new JLabel(" ATTENDING INSTITUTION ", SwingConstants.CENTER);
		instDepLabel.setFont(AIDIConstants.LARGE_BOLD_FONT);
		instDepLabel.setHorizontalTextPosition(SwingConstants.CENTER);
		instDepLabel.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED,Color.white,Color.black));
		add(instDepLabel);
		// The holder starts out showing the institution selection panel. Horizontal scrolling is
		// turned off and vertical scrolling appears only when needed, inside a viewport of the
		// Praxis panel size.
		JScrollPane scrollPane = new JScrollPane(getHolderPanel());
		scrollPane.setBorder(new EmptyBorder(0, 0, 0, 0));
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollPane.getViewport().setPreferredSize(AIDIConstants.AIDI_PANEL_SIZE_PRAXIS);
		add(scrollPane);
	}

	private JPanel getHolderPanel() {
		if (jPanelHolderPanel == null) {
			jPanelHolderPanel = new JPanel();
			jPanelHolderPanel.setBackground(Color.WHITE);
			jPanelHolderPanel.add(getInstitutionSelectPanel());
		}

		return jPanelHolderPanel;
	}

	private InstitutionSelectPanel getInstitutionSelectPanel() {
		if (institutionSelectPanel == null) {
			// The controller is passed twice, in two separate constructor parameters.
			institutionSelectPanel = new InstitutionSelectPanel(mode, controller, controller, institutionList, utilityServices, false,ProgramTypeConstant.PRAXIS);
		}

		return institutionSelectPanel;
	}

	private PraxisAIConfirmExitPanel getConfirmExitPanel() {
		
		if (confirmExitPanel == null) {
			confirmExitPanel = new PraxisAIConfirmExitPanel(controller, utilityServices);
		}
		
		return confirmExitPanel;
	}

	/**
	 * The cached panel keeps its earlier state, so it is reset before being shown again after
	 * Change Institution.
	 */
	public void showInstitutionSelect() {
		getInstitutionSelectPanel().resetGUI();
		showPanel(getInstitutionSelectPanel());
	}

	/**
	 * Resets the cached panel, then loads the current choices from the controller. On the first
	 * visit after a pick, that gives two labels, including the chosen institution.
	 */
	public void showScoreSelect() {
		utilityServices.log(LogLevel.DEBUG, "Inside showScoreSelect");
		getScoreSendSelectPanel().resetGUI();
		getScoreSendSelectPanel().changeCurrentChoices(controller.getScoreSelectPanelCurrentChoices());
		showPanel(getScoreSendSelectPanel());
	}
	
	private PraxisScoreSendSelectPanel getScoreSendSelectPanel() {
		if (scoreSendSelectPanel == null) {
			scoreSendSelectPanel = new PraxisScoreSendSelectPanel(mode, listener, controller, utilityServices, new String[] { "Attending Institution"}, false);
		}
		return scoreSendSelectPanel;
	}
	

	public void showConfirmExitPanel() {
		showPanel(getConfirmExitPanel());
	}

	/**
	 * Relies on init having built the holder panel. Revalidating and repainting both the holder
	 * and this panel recomputes the layout, so the scroll pane adjusts to the new child's size.
	 */
	private void showPanel(JPanel panel) {
		jPanelHolderPanel.removeAll();
		jPanelHolderPanel.add(panel);
		jPanelHolderPanel.revalidate();
		jPanelHolderPanel.repaint();
		this.revalidate();
		this.repaint();
	}
}
