/*
 * Holds the state of one recipient-selection session and moves the master panel between its
 * screens. Two pieces of state are shared across calls: curScoreRecipient, the entry being built,
 * and diResponse, the saved list. Both are created lazily by their getters and reset to null at
 * fixed points. A typical path is addNewScoreRecipient, then institutionSelectionMade,
 * scoresSelectionMade and finishedScoreSendSelection, which returns to the summary. Continue leads
 * to the confirm panel, and finishedDI hands any saved recipients to the view controller and ends
 * the session.
 */
package org.synorel.ibt.delivery.client.view.aidi.di.praxis;

import java.util.ArrayList;

import org.synorel.ibt.delivery.client.view.aidi.AIDIController;
import org.synorel.ibt.delivery.client.view.aidi.ScoreRecipientChangeListener;
import org.synorel.ibt.delivery.client.view.aidi.inst.InstitutionSelectListener;
import org.synorel.ibt.delivery.client.view.aidi.scores.praxis.PraxisScoreSelectListener;
import org.synorel.ibt.delivery.client.view.toefl.ItemViewContainer;
import org.synorel.ibt.plugin.client.DesignatedInstitutionResponse;
import org.synorel.ibt.plugin.client.Institution;
import org.synorel.ibt.plugin.client.InstitutionResponse;
import org.synorel.ibt.plugin.client.LogLevel;
import org.synorel.ibt.plugin.client.UtilityServices;
import org.synorel.ibt.plugin.client.ViewContainerController;
import org.synorel.ibt.plugin.client.ViewEvent;

public class PraxisDIControllerImpl implements AIDIController, 
															ScoreRecipientChangeListener,
															InstitutionSelectListener,
															PraxisScoreSelectListener
{	
	  
        /**
         * aiDiType starts at 1 and this class has no setter for it, so the value returned here is
         * always 1.
         */
        public int getAiDiType() 
        {
            return aiDiType;
        }
	private PraxisDIMasterPanel masterPanel;
	/**
	 * Null until the first recipient is saved; sendResponseAndEndDI sets it back to null.
	 */
	private DesignatedInstitutionResponse diResponse;
	private InstitutionResponse curScoreRecipient;
	private UtilityServices utilityServices;
        private ViewContainerController viewController;
        private ItemViewContainer viewContainer;
        private int aiDiType = 1;
        
	
	public PraxisDIControllerImpl(PraxisDIMasterPanel masterPanel, 
                                      ItemViewContainer viewContainer, 
                                      UtilityServices utilityServices, 
                                      ViewContainerController viewController)
	{
		this.masterPanel = masterPanel;
		this.utilityServices = utilityServices;		
                this.viewContainer = viewContainer;
                this.viewController=viewController;
                
	}
        
	private void sendResponseAndEndDI()
	{
            utilityServices.log(LogLevel.DEBUG, "PraxisDIControllerImpl.sendResponseAndEndDI");
            // An absent or empty response is not forwarded, so the view controller only receives a
            // response holding at least one recipient.
            if(diResponse != null && diResponse.getDiList().size() > 0)
            {
                utilityServices.log(LogLevel.DEBUG, "PraxisDIControllerImpl.sendResponseAndEndDI - response is not empty, sending to view controller.");
                viewController.diResponseChanged(diResponse);
            }
            //reinitialize
            curScoreRecipient = null;
            diResponse = null;
            // Any exception while restoring the default view or firing the end event goes to
            // fatalError; by then the selection state has already been cleared.
            try
            {
                //turn off the DI screen.
                viewContainer.restoreDefaultItemDisplayView();   
                //signal that DI selection has ended
                viewController.fireViewEvent(ViewEvent.DI_SELECT_ENDED);
            }
            catch(Exception e)
            {
                utilityServices.fatalError("Error while signalling end of DI.", e);
            }
	}
        
        
	private void cancelCurrentScoreRecipient()
	{
            utilityServices.log(LogLevel.DEBUG, "PraxisDIControllerImpl.cancelCurrentScoreRecipient()");
            //reinitialize it
            curScoreRecipient = null;
            // Returns to the summary without rebuilding its list, since nothing was added; only
            // the Add button's enabled state is recomputed.
            masterPanel.showSummary(canAddScoreRecipients());            
	}
        
	public void cancelInstitutionSelect() 
	{
            utilityServices.log(LogLevel.DEBUG, "PraxisDIControllerImpl.cancelInstitutionSelect():  User has cancelled while on institution selection for DI.");
            cancelCurrentScoreRecipient();
	}
        
        public void changeSelectedInsitution()
        {
            utilityServices.log(LogLevel.DEBUG, "PraxisDIControllerImpl.changeSelectedInsitution()");
            //reinitialize it
            curScoreRecipient = null;  
            // Clearing the current entry means the next institution choice fills in a fresh
            // recipient through getCurScoreRecipient.
            masterPanel.showInstitutionSelect();
        }


	public void cancelDepartmentSelect() 
	{
	}


	public void cancelScoreSelect() 
	{
            utilityServices.log(LogLevel.DEBUG, "PraxisDIControllerImpl.cancelScoreSelect():  User has cancelled while on score selection for DI.");
            //cancel the current score recipient and show the summary panel
            cancelCurrentScoreRecipient();
	}
        
        public void changeSelectedDepartment()
        {
            utilityServices.log(LogLevel.DEBUG, "PraxisDIControllerImpl.changeSelectedDepartment()");
        }

	public void finishedScoreSendSelection() 
	{
            utilityServices.log(LogLevel.DEBUG, "PraxisDIControllerImpl.finishedScoreSendSelection():  Saving select score recipient to response, redisplaying the summary screen.");
            //save the completed score recipient to the recipient response
            getScoreRecipientsResponse().addInstitution(curScoreRecipient);
            //reinitialize the current one
            curScoreRecipient = null;

            //refresh the list on the summary screen and show it

            refreshRecipientListAndShowSummary();

	}
        
        private void refreshRecipientListAndShowSummary()
        {
            utilityServices.log(LogLevel.DEBUG, "PraxisDIControllerImpl.refreshRecipientListAndShowSummary()");
            //tell the summary panel to rebuild its list
            masterPanel.getSummaryPanel().changeRecipientList(diResponse.getDiList());
            masterPanel.showSummary(canAddScoreRecipients());   
        }


	public ArrayList<InstitutionResponse> getScoreRecipients() 
	{		
		// Returns null, not an empty list, when nothing has been saved, and the master panel
		// passes that null straight to its screens.
		if(diResponse == null)
                {
                    return null;
                }
		
		return diResponse.getDiList();
	}
	
        
        public String[] getDepartmentPanelCurrentChoices()
        {
            utilityServices.log(LogLevel.DEBUG, "PraxisDIControllerImpl.getDepartmentPanelCurrentChoices()");
            return null;
        }
        
        
	public String[] getScoreSelectPanelCurrentChoices() 
	{
		// The array holds one entry, or two once an institution is set. For example, a recipient
		// named Alpha with code 1234 gives "New Score Recipient" and "Institution - Alpha - 1234".
		String[] choices = null;			
		if(curScoreRecipient != null)
                {
                    choices = new String[2];    
                }
		else
                {
                    choices = new String[1];
                }
			
		choices[0] = "New Score Recipient";
		if(curScoreRecipient != null) 
		{
			choices[1] = "Institution - " + curScoreRecipient.getInstName() + 
											" - " + curScoreRecipient.getInstCode();			
				
		}
		
		return choices;
	}
	
	public void institutionSelectionMade(Institution institution) 
	{
            // addNewScoreRecipient cleared the current entry, so the first getter call here
            // creates a blank one, and both setters then work on that same object.
            getCurScoreRecipient().setInstCode(institution.getCode());
            getCurScoreRecipient().setInstName(institution.getName());                       
            utilityServices.log(LogLevel.DEBUG, "DIController: Institution changed. Institution response is now: " + getCurScoreRecipient());
            masterPanel.showScoreSelect();                     	
	}
        
	public void scoresSelectionMade(boolean sendGeneralScores, boolean sendSubjectScores) 
	{
		// Only records the two flags and changes no screen; the entry is saved later by
		// finishedScoreSendSelection.
		getCurScoreRecipient().setSendGeneralScores(sendGeneralScores);
                getCurScoreRecipient().setSendSubjectScores(sendSubjectScores);
                
                utilityServices.log(LogLevel.DEBUG, "DIController: scores response changed. Institution response is now: " + getCurScoreRecipient());                                               	
	}
	
	public InstitutionResponse getCurScoreRecipient() 
	{
		//if they haven't added a recipient yet, create one.
		if(curScoreRecipient == null)
                {
                    // The new entry starts with both constructor values null until an institution
                    // is chosen.
                    curScoreRecipient = new InstitutionResponse(null, null);
                }
		
		return curScoreRecipient;
	}	

	public DesignatedInstitutionResponse getScoreRecipientsResponse() 
	{		
		//if they haven't added a response yet, create one.
		if(diResponse == null)
                {
                    diResponse = new DesignatedInstitutionResponse();
                }
		
		return diResponse;
	}
	
        
        public void addNewScoreRecipient()
        {
            utilityServices.log(LogLevel.DEBUG, "PraxisDIControllerImpl.addNewScoreRecipient()");
            //just in case it leaves a trace of an old one            
            curScoreRecipient = null;
            //show the institution select screen
            masterPanel.showInstitutionSelect();
        }
        
	
        public void skipScoreRecipientSelection()
	{
            utilityServices.log(LogLevel.DEBUG, "PraxisDIControllerImpl.skipScoreRecipientSelection()");
            // Both this method and finishedSelectingScoreRecipients lead to the same confirm
            // panel, so the empty and non-empty cases meet there.
            masterPanel.showConfirmExitPanel();
	}
        
        public void finishedSelectingScoreRecipients()
	{
            utilityServices.log(LogLevel.DEBUG, "PraxisDIControllerImpl.finishedSelectingScoreRecipients()");
            //show the confirm & exit panel			
            masterPanel.showConfirmExitPanel();
	}
        
        public void removeScoreRecipient(InstitutionResponse response)
        {
            // List.remove(Object) removes the first element equal to the given response. The
            // refresh then recomputes the Add button, so going from three entries to two enables
            // it again.
            diResponse.getDiList().remove(response);
            refreshRecipientListAndShowSummary();
        }
        
        
        public void finishedDI()
        {
            utilityServices.log(LogLevel.DEBUG, "PraxisDIControllerImpl.finishedSelectingScoreRecipients()");
            sendResponseAndEndDI();
        }
        
        public void returnToSummaryScreen()
        {
            utilityServices.log(LogLevel.DEBUG, "PraxisDIControllerImpl.returnToSummaryScreen()");
            masterPanel.showSummary(canAddScoreRecipients());
        }
        
        private boolean canAddScoreRecipients()
        {
            //they can only add them when the response is null, or they haven't filled up the list yet
            //ie: have less than 3
            boolean canAdd = true;
            // A missing response allows adding. A size above 2 blocks it: two entries still allow
            // adding, while three entries block it.
            if(diResponse == null)
            {
                canAdd = true;
            }
            else if(diResponse.getDiList().size() > 2)
            {
                canAdd = false;
            }
            
            return canAdd;
        }
   
   
        
}
