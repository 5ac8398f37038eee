/*
 * Holds each screen of the recipient selection, creates its controller and shows one screen at a
 * time inside a scroll pane. The controller is created before buildUi because every screen is
 * constructed with it. The screens are built up front and cached by lazy getters, so later show
 * calls reuse the same instances. Each show method first refreshes its screen from the
 * controller's state, then swaps it in through showPanel.
 */
package org.synorel.ibt.delivery.client.view.aidi.di.praxis;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;

import org.synorel.ibt.delivery.client.view.aidi.AIDIConstants;
import org.synorel.ibt.delivery.client.view.aidi.dept.DepartmentSelectPanel;
import org.synorel.ibt.delivery.client.view.aidi.inst.InstitutionSelectMode;
import org.synorel.ibt.delivery.client.view.aidi.inst.InstitutionSelectPanel;
import org.synorel.ibt.delivery.client.view.aidi.scores.praxis.PraxisScoreSendSelectPanel;
import org.synorel.ibt.delivery.client.view.toefl.ItemViewContainer;
import org.synorel.ibt.plugin.client.InstitutionList;
import org.synorel.ibt.plugin.client.ProgramTypeConstant;
import org.synorel.ibt.plugin.client.UtilityServices;
import org.synorel.ibt.plugin.client.ViewContainerController;

/**
 * Masterpanel holds the different stages of DI selection, and switches which one 
 * to show at what time.
 * 
 */
public class PraxisDIMasterPanel extends JPanel
{
	
		
	private JPanel jPanelHolderPanel;
	private PraxisDIRecipientSummary summaryPanel;
        private DepartmentSelectPanel departmentSelectPanel;
	private InstitutionSelectPanel institutionSelectPanel;
        private PraxisScoreSendSelectPanel scoreSendSelectPanel;
        private PraxisDIConfirmExitPanel confirmExitPanel;
        private InstitutionSelectMode mode = InstitutionSelectMode.DESIGNATED;
        private InstitutionList institutionList;
	private ItemViewContainer viewContainer;
	private UtilityServices utilityServices;
        private ViewContainerController viewController;
        private PraxisDIControllerImpl controller;
	
	
	public PraxisDIMasterPanel(InstitutionList institutionList,  
						 ItemViewContainer viewContainer,
                                                 UtilityServices utilityServices,
                                                 ViewContainerController viewController)
	{
		super();
		this.institutionList = institutionList;
                this.viewContainer = viewContainer;
		this.utilityServices = utilityServices;
                this.viewController = viewController;
                
                //create the controller
                this.controller = new PraxisDIControllerImpl(this, viewContainer, utilityServices, viewController);
		
                //build the UI
		buildUi();		
			
	}
	
	private void buildUi()
	{
		//initialize the whole master panel
		setBackground(Color.WHITE);		
				
		//Add in the title.        
		JLabel topBanner = new JLabel();
		JLabel titleLabel = new JLabel(" SCORE RECIPIENTS ", SwingConstants.CENTER);
		titleLabel.setFont(AIDIConstants.LARGE_BOLD_FONT);
		titleLabel.setHorizontalTextPosition(SwingConstants.CENTER);
		titleLabel.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED, Color.white, Color.black));
		
		this.add(titleLabel);
		
		// getHolderPanel creates the holder with the summary panel already inside, so the summary
		// is the first screen shown.
		JScrollPane jScrollPane = new JScrollPane(getHolderPanel());
		jScrollPane.setBorder(new EmptyBorder(0, 0, 0, 0));
		jScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		jScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		// The viewport's preferred size sets the visible area; only vertical scrolling is allowed,
		// so taller screens scroll.
		jScrollPane.getViewport().setPreferredSize(AIDIConstants.AIDI_PANEL_SIZE_PRAXIS);                
                
                this.add(jScrollPane);     
                //initialize all panels
                this.getConfirmExitPanel();
                this.getInstitutionSelectPanel();
                this.getSummaryPanel();
                this.getScoreSendSelectPanel();
                
		    
	}
	
	private JPanel getHolderPanel()
	{
		if(jPanelHolderPanel == null)
		{
			jPanelHolderPanel = new JPanel();		
			jPanelHolderPanel.setBackground(Color.WHITE);
			jPanelHolderPanel.add(getSummaryPanel());
		}
		
		return jPanelHolderPanel;
	}
        
        
	
	public PraxisDIRecipientSummary getSummaryPanel()
	{
        	if(summaryPanel == null)
        	{
            		summaryPanel = new PraxisDIRecipientSummary(controller, utilityServices);
        	}
        	return summaryPanel;
	}
        
	public InstitutionSelectPanel getInstitutionSelectPanel()
	{
            if(institutionSelectPanel == null)
            {
                // Built in DESIGNATED mode, with the controller passed for two parameters because
                // it implements several listener interfaces.
                institutionSelectPanel = new InstitutionSelectPanel(mode, controller, controller, institutionList, utilityServices, true, ProgramTypeConstant.PRAXIS);
            }
            return institutionSelectPanel;
	}
  
      
        public PraxisScoreSendSelectPanel getScoreSendSelectPanel()
        {
            if(scoreSendSelectPanel == null)
            {
                scoreSendSelectPanel = new PraxisScoreSendSelectPanel(this.mode, controller, controller, utilityServices,
                                                                      new String[] {"Score Recipient"}, true);
            }
            
            return scoreSendSelectPanel;
        }
        
        public PraxisDIConfirmExitPanel getConfirmExitPanel()
        {
            if(confirmExitPanel == null)
            {
                confirmExitPanel = new PraxisDIConfirmExitPanel(controller, utilityServices);
            }
            
            return confirmExitPanel;
        }
        
        /**
         * Switches back to showing the summary screen
         */
	public void showSummary(boolean allowAddScoreRecipients)
	{
		//synch up the allow add button with whether we're allowed to add or not
                getSummaryPanel().allowAddScoreRecipients(allowAddScoreRecipients);
		// The Add button's enabled state is set before the summary becomes visible, so the user
		// never sees a stale state.
		showPanel(getSummaryPanel());
	}
	
	/**
	 * Switches to showing the institution select screen
	 */
	public void showInstitutionSelect()
	{
            //before we show the institution select, refresh the recipient list and reset the intitution select panel unto defaults
            getInstitutionSelectPanel().changeRecipientList(controller.getScoreRecipients());
            getInstitutionSelectPanel().resetGUI();
            showPanel(getInstitutionSelectPanel());
	}
        
        public void showScoreSelect()
        {
            //before we show the score select screen, refresh it's recipient list and reset it
            getScoreSendSelectPanel().changeRecipientList(controller.getScoreRecipients());
            // After the reset, the current choices come from the controller: one entry, or two
            // once an institution has been picked.
            getScoreSendSelectPanel().resetGUI();            
            //now, set the current recipient choices
            getScoreSendSelectPanel().changeCurrentChoices(controller.getScoreSelectPanelCurrentChoices());
            
            //show it
            showPanel(getScoreSendSelectPanel());            
        }
        
        public void showConfirmExitPanel()
        {
        	showPanel(getConfirmExitPanel());
        }
        
	
	private void showPanel(JPanel newPanel)
	{
		// The holder shows exactly one screen, so it is emptied before the new one is added. It
		// always exists because buildUi creates it. Both the holder and this panel are revalidated
		// and repainted so the scroll pane re-lays out for the new screen's height.
		jPanelHolderPanel.removeAll();
		jPanelHolderPanel.add(newPanel);
		jPanelHolderPanel.revalidate();
                jPanelHolderPanel.repaint();
                this.revalidate();
                this.repaint();
	}
        
        
		
}
