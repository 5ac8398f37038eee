package org.synorel.ibt.delivery.client.view.aidi.major.praxis.certificationArea;

import java.util.ArrayList;

import org.synorel.ibt.delivery.client.view.aidi.AIDIController;
import org.synorel.ibt.delivery.client.view.toefl.ItemViewContainer;
import org.synorel.ibt.plugin.client.LogLevel;
import org.synorel.ibt.plugin.client.MajorField;
import org.synorel.ibt.plugin.client.MajorFieldResponse;
import org.synorel.ibt.plugin.client.UtilityServices;
import org.synorel.ibt.plugin.client.ViewContainerController;
import org.synorel.ibt.plugin.client.ViewEvent;

/**
 * Drives the certification area flow: selection, summary, add, remove, and handing the selected
 * areas to the view container at the end.
 */
public class PraxisCertificationAreaControllerImpl implements 
	AIDIController,
	PraxisCertificationAreaChangeListener,
	PraxisCertificationAreaSelectListener {
	
	private PraxisCertificationAreaMasterPanel masterPanel;
	private MajorFieldResponse certificationAreaResponse;
	private UtilityServices utilityServices;
	private ViewContainerController viewContainerController;
	private ItemViewContainer itemViewContainer;
	/**
	 * Stays null until the first selection is made, so code reading it must allow for null.
	 */
	private ArrayList<MajorFieldResponse> selectedAreas;
	
	/**
	 * Constructs controller.
	 * @param masterPanel PraxisCertificationAreaMasterPanel
	 * @param itemViewContainer ItemViewContainer 
	 * @param utilityServices UtilityServices
	 * @param viewContainerController ViewContainerController
	 */
	public PraxisCertificationAreaControllerImpl(
			PraxisCertificationAreaMasterPanel masterPanel,
			ItemViewContainer itemViewContainer,
			UtilityServices utilityServices,
			ViewContainerController viewContainerController) {
		super();
		this.masterPanel = masterPanel;
		this.utilityServices = utilityServices;
		this.itemViewContainer = itemViewContainer;
		this.viewContainerController = viewContainerController;
	}
	
	/**
	 * Notifies that user wants to cancel certification area selection process.
	 */
	public void cancelCertificationAreaSelect() {
		utilityServices.log(LogLevel.DEBUG, "AIControllerImpl.cancelCertificationAreaSelect():  User has cancelled while on CertificationArea " +
				"selection for AI.");
		signalEndOfCertificationArea();
	}

	/**
	 * Clears the current response and shows the selection panel again.
	 */
	public void changeSelectedCertificationArea() {
		// The current response is removed from selectedAreas and cleared; other areas are kept.
		if (selectedAreas != null) {
			selectedAreas.remove(certificationAreaResponse);
		}
		certificationAreaResponse = null;
		masterPanel.showCertificationAreaSelectPanel(moreAreasAllowed());
	}

	public void finishedCertificationAreaSelect() {
		utilityServices.log(LogLevel.DEBUG, "finishedCertificationAreaSelect");
	}
	
	/**
	 * Notifies that a certification area has been chosen.
	 */
	@Override
	public void certificationAreaSelectionMade(MajorField field) {
		// The list is created lazily on the first selection; after that each selection is
		// appended, so picking the same field twice adds a second entry.
		if(selectedAreas == null) {
			selectedAreas = new ArrayList<MajorFieldResponse>();
			certificationAreaResponse =  new MajorFieldResponse(
					field.getCode(),
					field.getDescription(),
					field.getMajorTypeConstant());
			selectedAreas.add(certificationAreaResponse);
		} else {
			certificationAreaResponse =  new MajorFieldResponse(
					field.getCode(),
					field.getDescription(),
					field.getMajorTypeConstant());
			selectedAreas.add(certificationAreaResponse);
		}
		utilityServices.log(
				LogLevel.DEBUG, 
				"PraxisCertificationAreaControllerImpl:CertificationArea response is now: " + 
				getCertificationAreaResponse());
		masterPanel.showCertificationAreaSummaryPanel();
	}
	
	/**
	 * Getter of certification area response.
	 * @return certificationAreaResponse, the response from a certification area selection.
	 */
	public MajorFieldResponse getCertificationAreaResponse() {
		// Never returns null: with no current selection it stores and returns a response whose
		// fields are all null.
		if (certificationAreaResponse == null) {
			certificationAreaResponse = new MajorFieldResponse(null,null,null);
		}
		return certificationAreaResponse;
	}
	
	public void cancelCerticiationAreaSelect() {
		utilityServices.log(LogLevel.DEBUG, "AIControllerImpl.cancelScoreSelect():  User has cancelled while on score selection for AI.");
		signalEndOfCertificationArea();
	}
	
	/**
	 * Sends each selected certification area to the view container and
	 * reverts back to the standard item display.
	 */
	private void signalEndOfCertificationArea() {
		utilityServices.log(LogLevel.DEBUG, "PraxisCertificationAreaControllerImpl ::::::::: signalEndOfCertificationArea()");
		try {
			// Every area in the list is sent in turn, then the default item display is restored
			// and MAJOR_SELECT_ENDED fired. When nothing was chosen no area is sent. An exception
			// anywhere in this block goes to fatalError.
			if (selectedAreas != null) {
				for (MajorFieldResponse _majorFieldResponse : selectedAreas) {
					utilityServices
							.log(LogLevel.DEBUG,
									"PraxisCertificationAreaControllerImpl -> sending _majorFieldResponse ->"
											+ _majorFieldResponse.toString());
					viewContainerController
							.majorResponseChanged(_majorFieldResponse);
				}
			}
			itemViewContainer.restoreDefaultItemDisplayView();
			viewContainerController
					.fireViewEvent(ViewEvent.MAJOR_SELECT_ENDED);
		} catch (Exception _e) {
			utilityServices.fatalError("Error while signalling end of AI.", _e);
		}
	}
	
	/**
	 * User would like to add another certification area.
	 */
	public void addNewCertificationArea() {
		masterPanel.showCertificationAreaSelectPanel(moreAreasAllowed());		
	}

	/**
	 * User does not want to make a certification area selection.
	 */
	public void skipCertificationAreaSelection() {
		utilityServices.log(LogLevel.DEBUG, "PraxisDIControllerImpl.skipScoreRecipientSelection()");
		signalEndOfCertificationArea();
	}

	/**
	 * Updates list of score recipients in the CertificationArea summary panel.
	 */
	private void refreshRecipientListAndShowSummary() {
		// Pushes the shared selectedAreas list into the summary panel and updates whether the add
		// control is enabled.
		utilityServices.log(LogLevel.DEBUG, "PraxisCertificationAreaControllerImpl.refreshRecipientListAndShowSummary()= " + getMajorFArrayList().size());
		masterPanel.getPraxisCertificationAreaSummaryPanel().changeRecipientList(getMajorFArrayList());
		masterPanel.getPraxisCertificationAreaSummaryPanel().allowAddCertificationArea(canAddCertificationArea());
		masterPanel.showCertificationAreaSummaryPanel();
	}

	/**
	 * Checks if more CertificationAreas can be added.
	 * @return boolean
	 */
	private boolean canAddCertificationArea() {
		// getMajorFArrayList() is called here before the null check in the return line.
		utilityServices.log(LogLevel.DEBUG,"canRecipientsBeAdded : The size of the list is =" + getMajorFArrayList().size());
		// Adding stays allowed while fewer than 3 areas are held, e.g. 2 gives true and 3 gives
		// false.
		return (getMajorFArrayList() == null || getMajorFArrayList().size() < 3);
	}

	/**
	 * Checks whether more areas are allowed.
	 * @return boolean
	 */
	private boolean moreAreasAllowed() {
		utilityServices.log(LogLevel.DEBUG,"areMoreScoreRecipientsAllowed : The size of the list is =" + (getMajorFArrayList() == null ? 0 : getMajorFArrayList().size()));
		// The select panel is told more areas are allowed while fewer than 2 are held, a lower
		// limit than canAddCertificationArea uses.
		return (getMajorFArrayList() == null || getMajorFArrayList().size() < 2);
	}

	/**
	 * Removes the certification area from the user selected list, updates the summary view.
	 *  @param majorFieldResponse MajorFieldResponse that holds the certification area info.
	 */
	@Override
	public void removeCertificationArea(MajorFieldResponse majorFieldResponse) {
		// Relies on MajorFieldResponse equality to find the entry; only the first match is
		// removed.
		getMajorFArrayList().remove(majorFieldResponse);
		refreshRecipientListAndShowSummary();
	}

	/**
	 * User has finished selecting certification areas.
	 */
	public void finishedCertificationAreaSelection() {
		utilityServices.log(LogLevel.DEBUG,"finishedCertificationAreaSelection");
		signalEndOfCertificationArea();
	}
	/**
	 * Getter for the Array list of selected certification areas.
	 * @return the selected certification areas.
	 */
	public ArrayList<MajorFieldResponse> getMajorFArrayList() {
		// Returns the live list, not a copy, so changes made by callers are seen by the
		// controller.
		return selectedAreas ;
	}
	/*
	 * Implemented by the interface but not used by PRAXIS.
	 */
	@Override
	public void cancelInstitutionSelect() {		
	}
	@Override
	public void finishedScoreSendSelection() {	
	}
	@Override
	public void cancelDepartmentSelect() {	
	}
	@Override
	public String[] getDepartmentPanelCurrentChoices() {
		return null;
	}
	@Override
	public String[] getScoreSelectPanelCurrentChoices() {
		return null;
	}
	@Override
	public void changeSelectedDepartment() {
	}
	@Override
	public int getAiDiType() {
		return aiDiType;
	}
	@Override
	public void changeSelectedInsitution() {
		
	}
	@Override
	public void cancelScoreSelect() {	
	}
	/**
	 * Fixed at 1 and reported through getAiDiType.
	 */
	private int aiDiType = 1;
	
}
