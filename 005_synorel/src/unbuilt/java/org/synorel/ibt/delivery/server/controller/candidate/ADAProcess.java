/*
 * Turns a candidate's registration accommodation codes into feature flags, time multipliers and a
 * list of unrecognised codes, then builds the client toolbar buttons and dialog instructions that
 * use them. The constructor reads the codes once. createADAOptions and createADABreak later read
 * those flags and the candidate manager's package data, clone its button templates and register
 * each built component in the cache map the caller passes in. createADABreak chains three message
 * dialogs with an admin override group: the toolbar button pauses timers and opens a cancel
 * dialog, which leads to stay, leave or resume. getClientADAParameters packs the same state for
 * the client.
 */
package org.synorel.ibt.delivery.server.controller.candidate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.synorel.ibt.delivery.common.componentdata.ADAParameters;
import org.synorel.ibt.delivery.common.componentdata.ButtonAttributes;
import org.synorel.ibt.delivery.common.componentdata.UIData;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientInstruction;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DismissADABreak;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplayADABreak;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplayADAOptions;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.PauseAllTimers;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ResumeAllTimers;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ReturnToWhereIWas;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ServerCallback;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.Shutdown;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.UIInstruction;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.AOStopTest;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ClientAction;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.LogEvent;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.SetAOGroupInCurrentItem;
import org.synorel.ibt.delivery.common.state.AdminOverrideGroup;
import org.synorel.ibt.delivery.server.common.componentdata.MessageData;
import org.synorel.ibt.delivery.server.common.paramdata.TimeMultiplierData;
import org.synorel.ibt.delivery.server.controller.common.MessageInstruction;
import org.synorel.ibt.delivery.server.controller.component.CompBase;
import org.synorel.ibt.delivery.server.controller.component.tsobuilder.CompBuilderBase;
import org.synorel.ibt.delivery.server.controller.component.tsobuilder.MessageBuilder;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.registration.RegData;
import org.synorel.ibt.utilities.common.paramdata.CacheCompData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serializable, so every non-transient field, including the candidate manager reference, is part
 * of its serialized form.
 */
public class ADAProcess implements Serializable{
	private static final Logger logger = LoggerFactory.getLogger(ADAProcess.class);
	private static final long serialVersionUID = -1366857097062273137L;
	
	/**
	 * Created only for ADA candidates and null otherwise; getClientADAParameters reads it only
	 * under the isADA guard.
	 */
	private TimeMultiplierData timeMultiplierData;
	private CandidateManagerProcessIF candidateManager;
	
	private boolean adaBreak;
	private boolean zoomText;
	private boolean colorFiltering;
	private boolean voiced;
	/**
	 * Collects every code the constructor does not recognise, in registration order, with
	 * duplicates kept. The list is shared by reference through the getter and is passed to the
	 * client in getClientADAParameters.
	 */
	private ArrayList<String> additionalADAOptions;
	
	private boolean isADA;
	
	public ADAProcess(CandidateManagerProcessIF candidateManager, boolean isADA){
		this.candidateManager = candidateManager;
		this.isADA = isADA;
		this.additionalADAOptions = new ArrayList<String>();
		// Without the ADA flag or registration parameters, every feature flag stays false; an ADA
		// candidate still gets time multipliers at their defaults, a non-ADA one keeps null.
		if(isADA){
			timeMultiplierData = new TimeMultiplierData();
		}
		// The ADA flag is tested first, so non-ADA candidates never have their registration
		// parameters read.
		if(isADA && candidateManager.getRegistrationProcess().getRegistrationData().getAdaParameters() != null){
			RegData.ADAParameter[] adaParameters = candidateManager.getRegistrationProcess().getRegistrationData().getAdaParameters();
			for(int i=0;i<adaParameters.length;++i){
				logger.info("ADA Option {}: {}", i, adaParameters[i]);
				String code = adaParameters[i].getCode();
				logger.info("Code = {}", code);
				// Codes are compared as exact strings. Each matched code sets one flag or one
				// multiplier. A code given twice sets the same target again, and the later
				// multiplier wins.
				if (code.equals("20"))
					zoomText = true;
				else if(code.equals("21"))
					colorFiltering = true;
				else if(code.equals("22"))
					voiced = true;
				else if(code.equals("32"))//****Unlimited Untimed Break****
					adaBreak = true;
				else if(code.equals("84")) //****Extended Time****
				{
					// Unlike the other multiplier codes, this one also treats a zero multiplier as
					// missing. For example, 0 becomes the server default, while 1.5 is stored as
					// 1.5.
					if(adaParameters[i].getTimeMultiplier() != null && adaParameters[i].getTimeMultiplier().floatValue() != 0)
						timeMultiplierData.setSectionMultiplier((adaParameters[i].getTimeMultiplier()).doubleValue());
					else{
						timeMultiplierData.setSectionMultiplier((double)ServerProperties.getADADefaultTimeMultiplier());
					}
				}
				else if(code.equals("100001")) //****GIS****
				{
					// As for code 84, a null time multiplier falls back to the server default.
					timeMultiplierData.setGisMultiplier(adaParameters[i].getTimeMultiplier() != null ? (adaParameters[i].getTimeMultiplier()).doubleValue() : ServerProperties.getADADefaultTimeMultiplier());
				}
				else if(code.equals("100002")) //****Break Sec****
				{
					timeMultiplierData.setBreakMultiplier(adaParameters[i].getTimeMultiplier() != null ? (adaParameters[i].getTimeMultiplier()).doubleValue() : ServerProperties.getADADefaultTimeMultiplier());
				}
				else if(code.equals("100003")) //****Directions****
				{
					timeMultiplierData.setDirectionMultiplier(adaParameters[i].getTimeMultiplier() != null ? (adaParameters[i].getTimeMultiplier()).doubleValue() : ServerProperties.getADADefaultTimeMultiplier());
				}
				else if(code.equals("100004")) //****Item****
				{
					timeMultiplierData.setItemMultiplier(adaParameters[i].getTimeMultiplier() != null ? (adaParameters[i].getTimeMultiplier()).doubleValue() : ServerProperties.getADADefaultTimeMultiplier());
				}
				else
					additionalADAOptions.add(adaParameters[i].getCode());
			}//for
		}
	}
	
	/**
	 * Returns null unless zoom text, color filtering or voicing is on. Otherwise it builds one
	 * UIData holding three toolbar buttons in this order: the options button wired to
	 * DisplayADAOptions, then zoom up, then zoom down. Each button is a clone of a package
	 * template and is registered in the cache before it is added.
	 */
	public UIInstruction createADAOptions(CompBase compBase, HashMap<String, ArrayList<CacheCompData>> cache){
		if(isZoomText() || isColorFiltering() || isVoiced()){
			UIData uiData = new UIData();
			//The button displays the ADA options dialog
			ButtonAttributes button = (ButtonAttributes)candidateManager.getProcessData().getPackageData().getAdaOptionButton().clone();
			button.setVisible(true);
			button.setEnabled(true);
			button.setInstruction(new DisplayADAOptions());
			//Flag it for when we clear the cache
			((CompBuilderBase)compBase).addComponentToCache(cache, button, 1, 0, 1);
			uiData.addToolbarButton(button);
			
			ButtonAttributes zoomLevelUp = (ButtonAttributes)candidateManager.getProcessData().getPackageData().getZoomLevelUpButton().clone();
			((CompBuilderBase)compBase).addComponentToCache(cache, zoomLevelUp, 1, 0, 1);
			uiData.addToolbarButton(zoomLevelUp);
			
			ButtonAttributes zoomLevelDown = (ButtonAttributes)candidateManager.getProcessData().getPackageData().getZoomLevelDownButton().clone();
			((CompBuilderBase)compBase).addComponentToCache(cache, zoomLevelDown, 1, 0, 1);
			uiData.addToolbarButton(zoomLevelDown);
			return new UIInstruction(uiData);
		}
		return null;
	}

	/**
	 * Returns null unless the unlimited break flag is set. The build order matters: the admin
	 * override group and the leave and stay dialogs must exist before the cancel dialog, because
	 * its buttons reuse their instruction arrays. Every dialog goes into the cache map passed in.
	 */
	public UIInstruction createADABreak(CompBuilderBase compBase, HashMap<String, ArrayList<CacheCompData>> cache){
		if(isAdaBreak()){
			//Build the "leave" dialog
			MessageInstruction leaveMessage = ((MessageBuilder)compBase.loadComponent(new MessageData(49))).createMessageInstruction();
			leaveMessage.addInstruction(new ServerCallback(new LogEvent(35, "ADA Break - leave room")));
			
			//Admin override will come up
			int adminOverrideGroup = createAdaBreakAdminOverride(compBase, cache);
			leaveMessage.addInstruction(new SetAOGroupInCurrentItem(adminOverrideGroup));
			leaveMessage.addInstruction(new DisplayADABreak());
			//Flag it for when we clear the cache
			compBase.addComponentToCache(cache, leaveMessage.getAllCacheComponent(), 1, 0, 1);
			
			//Dialog will come up if they choose to stay
			MessageInstruction stayMessage = ((MessageBuilder)compBase.loadComponent(new MessageData(50))).createMessageInstruction();
			stayMessage.addInstruction(new ServerCallback(new LogEvent(35, "ADA Break - stay in room")));
			stayMessage.addInstruction(new DisplayADABreak());
			// Button 0 of the stay dialog does five things in order: re-enables the break tool,
			// logs, resumes timers, restores the package admin override group and dismisses the
			// break.
			stayMessage.setButtonInstruction(0, new ClientInstruction[] {makeADATool(true),
																		 new ServerCallback(new LogEvent(36, "ADA Break - stay in room")),
																		 new ResumeAllTimers(), 
																		 new SetAOGroupInCurrentItem(candidateManager.getProcessData().getPackageAdminOverrideIndex()), 
																		 new DismissADABreak()});
			//Flag it for when we clear the cache
			compBase.addComponentToCache(cache, stayMessage.getAllCacheComponent(), 1, 0, 1);
			
			//Build their "cancel" dialog:
			MessageInstruction cancelMessage = ((MessageBuilder)compBase.loadComponent(new MessageData(48))).createMessageInstruction();
			// Button 0 undoes what the toolbar button did before opening this dialog. It
			// re-enables the break tool, resumes timers, restores the package override group, then
			// runs ReturnToWhereIWas.
			cancelMessage.setButtonInstruction(0, new ClientInstruction[] {makeADATool(true),
																		   new ServerCallback(new LogEvent(37,"ADA Break is cancelled")),
																		   new ResumeAllTimers(), 
																		   new SetAOGroupInCurrentItem(candidateManager.getProcessData().getPackageAdminOverrideIndex()),
																		   new ReturnToWhereIWas()});
			// Button 1 reuses the stay dialog's instructions, which is why the stay dialog is
			// built first.
			cancelMessage.setButtonInstruction(1, stayMessage.getInstruction());
			//DO NOT SHOW THE LEAVE BUTTON IF THIS IS A PRACTICE TEST *****************************
			String pkgType = candidateManager.getProcessData().getPackageAdminData().getPkgType();
			// A null package type counts as non-practice and keeps the leave button, wired to the
			// leave dialog.
			if (pkgType != null && pkgType.equals("PRACTICE"))
				cancelMessage.removeButton(2);
			else
				cancelMessage.setButtonInstruction(2, leaveMessage.getInstruction());

			//Flag it for when we clear the cache
			compBase.addComponentToCache(cache, cancelMessage.getAllCacheComponent(), 1, 0, 1);
			
			//The ADA Break toolbar button opens the dialog with the timers paused
			UIData uiData = makeADATool(true, true);
			// makeADATool(true, true) puts exactly one button in the UIData, so index 0 is the
			// break button.
			ButtonAttributes[] button = uiData.getToolbarButtons();
			compBase.addComponentToCache(cache, button[0], 1, 0, 1);
			button[0].setInstructions(cancelMessage.getInstruction());
			// Each addInstructionFirst puts its instruction ahead of the others. After the three
			// calls the button runs, in order: switch to the empty override group, disable the
			// break tool, pause all timers, then show the cancel dialog.
			button[0].addInstructionFirst(new PauseAllTimers());
			button[0].addInstructionFirst(makeADATool(false));
			button[0].addInstructionFirst(new SetAOGroupInCurrentItem(candidateManager.getProcessData().getEmptyAdminOverrideIndex()));
			return new UIInstruction(uiData);
		}
		return null;
	}	
	public boolean isAdaBreak() {
		return adaBreak;
	}
	public boolean isZoomText() {
		return zoomText;
	}
	public boolean isColorFiltering() {
		return colorFiltering;
	}
	public boolean isVoiced() {
		return voiced;
	}
	
	/**
	 * Builds the override group used while a candidate is on break and returns the index that
	 * addAdminOverrideGroup assigned. Its Stop the Break option switches to the no-USB override
	 * group, reports the client action, logs two events, then shows the enter-pass dialog. The
	 * second option stops the test and shuts the client down.
	 */
	private int createAdaBreakAdminOverride(CompBuilderBase compBase, HashMap<String, ArrayList<CacheCompData>> cache){
		ArrayList<ClientInstruction> stopTheBreak = new ArrayList<ClientInstruction>();
		stopTheBreak.add(new SetAOGroupInCurrentItem(candidateManager.getProcessData().getAdminOverrideNoUSBIndex()));
		stopTheBreak.add(new ServerCallback(new ClientAction("Stop the Break")));
		stopTheBreak.add(new ServerCallback(new LogEvent(36, "ADA Break - leave room")));
		stopTheBreak.add(new ServerCallback(new LogEvent(28, "Admin Override")));
		
		// The enter-pass dialog's first button ends the break the same way the stay dialog does,
		// but without a log event.
		MessageInstruction enterPass = ((MessageBuilder)compBase.loadComponent(new MessageData(17))).createMessageInstruction();
		enterPass.setButtonInstruction(0, new ClientInstruction[] {makeADATool(true),
											 			           new ResumeAllTimers(), 
											 			           new SetAOGroupInCurrentItem(candidateManager.getProcessData().getPackageAdminOverrideIndex()),
											 			           new DismissADABreak()});
		//Flag it for when we clear the cache
		compBase.addComponentToCache(cache, enterPass.getAllCacheComponent(), 1, 0, 1);

		//Show the dialog after stopping the break
		stopTheBreak.addAll(Arrays.asList(enterPass.getInstruction()));

		// Copied to an array because addOptions takes a ClientInstruction array.
		ClientInstruction[] stopTheBreakInstructions = new ClientInstruction[stopTheBreak.size()];
		stopTheBreak.toArray(stopTheBreakInstructions);
		
		//Build the AO group
		AdminOverrideGroup aoGroup = new AdminOverrideGroup();
		//Register the group with the test state
		int groupIndex = candidateManager.getProcessData().getTestStateExtension().addAdminOverrideGroup(aoGroup);
		// Options are added after registration; the index returned below was fixed when the group
		// was registered.
		aoGroup.addOptions("Stop the Break", stopTheBreakInstructions);
		aoGroup.addOptions("Stop the Current Testing Session",
						   new ClientInstruction[] {new ServerCallback(new AOStopTest()),
						   							new ServerCallback(new LogEvent(28, "Admin Override")),
													new Shutdown("AO Shutdown", false, false, true)});
		return groupIndex;
	}
	
	/**
	 * Returns raw UIData holding one clone of the break button, with visibility and enablement as
	 * given; createADABreak uses it for the toolbar button itself.
	 */
	public UIData makeADATool(boolean showTool, boolean enabled){
		ButtonAttributes clock = (ButtonAttributes)candidateManager.getProcessData().getPackageData().getAdaBreakButton().clone();
		clock.setVisible(showTool);
		clock.setEnabled(enabled);
		UIData uiData = new UIData();
		uiData.addToolbarButton(clock);
		return uiData;
	}
	
	/**
	 * Used inside instruction sequences to toggle the break button. The clone has no icon IDs, is
	 * always visible, and only its enabled state follows show, so makeADATool(false) disables it
	 * and makeADATool(true) enables it.
	 */
	public UIInstruction makeADATool(boolean show){
		ButtonAttributes clock = (ButtonAttributes)candidateManager.getProcessData().getPackageData().getAdaBreakButton().clone();
		clock.setIconID(null);
		clock.setIconIDGray(null);
		clock.setIconIDOver(null);
		clock.setIconIDPressed(null);
		clock.setVisible(true);
		clock.setEnabled(show);
		UIData uiData = new UIData();
		uiData.addToolbarButton(clock);
		return new UIInstruction(uiData);
	}
	
	public TimeMultiplierData getTimeMultiplierData() {
		return timeMultiplierData;
	}
	
	public boolean isADACandidate() {
		return isADA;
	}
	
	/**
	 * Returns the live list, so a caller's changes appear in the list that getClientADAParameters
	 * later passes on.
	 */
	public ArrayList<String> getAdditionalADAOptions(){
		return additionalADAOptions;
	}

	/**
	 * Replaces the list reference outright; getClientADAParameters passes on whatever is set here,
	 * null included.
	 */
	public void setAdditionalADAOptions(ArrayList<String> additionalADAOptions) {
		this.additionalADAOptions = additionalADAOptions;
	}
	
	/**
	 * Returns null for non-ADA candidates.
	 */
	public ADAParameters getClientADAParameters(){
		ADAParameters params = null;
		if(isADA){
			params = new ADAParameters();
		
			params.setScreenMagnificationActive(isZoomText());
			params.setColorFilteringActive(isColorFiltering());
			params.setVoicingActive(isVoiced());
			params.setUnlimitedUntimedBreakAllowed(isAdaBreak());
			// timeMultiplierData is never null on this path, since the constructor creates it
			// whenever isADA is true. The item multiplier keeps the TimeMultiplierData default
			// unless code 100004 was given.
			params.setItemTimeMultiplier(timeMultiplierData.getItemMultiplier());
			params.setAdditionalADAOptions(additionalADAOptions);
		}
		return params;
	}
}
