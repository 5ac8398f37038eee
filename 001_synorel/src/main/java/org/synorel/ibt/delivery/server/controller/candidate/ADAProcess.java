/*
 * Turns a candidate's registration codes into accommodation flags and time multipliers, then uses
 * them to build toolbar buttons, the break message flow, an admin-override group and the parameter
 * object sent to the client. The constructor reads the codes once, first from the ADA parameters
 * and then from the APIP preferences, so a section multiplier from the preferences overwrites one
 * set by the parameters. The later methods only read these fields, except getAllADACode and
 * isAccessibility, which read the registration data again on each call. The builder methods
 * register every instruction set they create in the caller's cacheList.
 */
package org.synorel.ibt.delivery.server.controller.candidate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.Set;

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
import org.synorel.ibt.delivery.server.common.cachedata.MessageID;
import org.synorel.ibt.delivery.server.common.componentdata.MessageData;
import org.synorel.ibt.delivery.server.common.componentdata.PackageData;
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

public class ADAProcess implements Serializable {
	private static final Logger Log  = LoggerFactory.getLogger(ADAProcess.class);

	private static final long serialVersionUID = -1366857097062273137L;

	//APIP options from reg. server
	private static final String APIP_CODE_SPOKEN = "101";
	private static final String APIP_CODE_ANSWER_MASKING = "117";
	private static final String APIP_CODE_MAGNIFICATION = "120";
	private static final String APIP_CODE_ALTERNATE_TEXT = "121";
	private static final String APIP_CODE_SECTION_MULTIPLIER = "84";
	/**
	 * Properties key whose value holds the section multiplier when code 84 appears as a preference
	 * value.
	 */
	private static final String APIP_KEY_SECTION_MULTIPLIER = "sectionMult.timeMultiplier";

	
	// ADA-PP options from reg. server
	private static final String APIP_CODE_UUB = "32";
	private static final String APIP_CODE_ZOOM = "20";
	private static final String APIP_CODE_COLORFILER = "21";

	/**
	 * Stays null for non-ADA candidates, so getTimeMultiplierData returns null for them.
	 */
	private TimeMultiplierData timeMultiplierData;

	private CandidateManagerProcessIF candidateManager;

	private boolean adaBreak;
	private boolean zoomText;
	private boolean colorFiltering;
	private boolean voiced;
	private boolean spoken;
	private boolean answerMask;
	private boolean magnification;
	private boolean alternateText;
	/**
	 * Codes that match no case, in the order they were read; a code that appears twice, or in both
	 * sources, is added twice.
	 */
	private ArrayList<String> additionalADAOptions;
	/**
	 * Gates all parsing: when false, every flag stays false and no codes are collected.
	 */
	private boolean isADA;

	public ADAProcess(CandidateManagerProcessIF candidateManager, boolean isADA) {
		this.candidateManager = candidateManager;
		this.isADA = isADA;
		additionalADAOptions = new ArrayList<String>();
		
		RegData regData = candidateManager.getRegistrationProcess()
				.getRegistrationData();
		// Every ADA candidate gets time multipliers, at their defaults unless the ADA parameters or
		// APIP preferences below set them; non-ADA candidates keep null.
		if(isADA){
			timeMultiplierData = new TimeMultiplierData();
		}
		if(isADA && (regData.getAdaParameters() != null)){
	
			RegData.ADAParameter[] adaParams = regData.getAdaParameters();
			for (int i = 0; i < adaParams.length; i++) {
				String code = adaParams[i].getCode();
				Log.info("ADA Option {}: {} - {}",i, adaParams[i].getDescription(), code);
				switch (code) {
				case APIP_CODE_ZOOM:
					zoomText = true;
					break;
				case APIP_CODE_COLORFILER:
					colorFiltering = true;
					break;
				// Only the ADA-parameter source sets voiced; a preference value of "22" has no
				// case below and lands in additionalADAOptions.
				case "22":
					voiced = true;
					break;
				case APIP_CODE_SECTION_MULTIPLIER:
					// Both a missing multiplier and a zero multiplier fall back to the server
					// default, so 1.5 is kept and 0 becomes the default.
					if (adaParams[i].getTimeMultiplier() != null
							&& adaParams[i].getTimeMultiplier().floatValue() != 0) {
						timeMultiplierData
								.setSectionMultiplier(adaParams[i]
										.getTimeMultiplier().doubleValue());
					} else {
						timeMultiplierData
								.setSectionMultiplier(ServerProperties
										.getADADefaultTimeMultiplier());
					}
					break;
				case "100001":
					// As for the section multiplier, a missing multiplier falls back to the server's
					// ADA default.
					timeMultiplierData.setGisMultiplier(adaParams[i].getTimeMultiplier() != null ? adaParams[i].getTimeMultiplier().doubleValue() : ServerProperties.getADADefaultTimeMultiplier());
					break;					
				case "100002":
					timeMultiplierData.setBreakMultiplier(adaParams[i].getTimeMultiplier() != null ? adaParams[i].getTimeMultiplier().doubleValue() : ServerProperties.getADADefaultTimeMultiplier());
					break;					
				case "100003":
					timeMultiplierData.setDirectionMultiplier(adaParams[i].getTimeMultiplier() != null ? adaParams[i].getTimeMultiplier().doubleValue() : ServerProperties.getADADefaultTimeMultiplier());
					break;					
				case "100004":
					timeMultiplierData.setItemMultiplier(adaParams[i].getTimeMultiplier() != null ? adaParams[i].getTimeMultiplier().doubleValue() : ServerProperties.getADADefaultTimeMultiplier());
					break;					
				// Both sources can set adaBreak, so either one alone enables the break flow.
				case APIP_CODE_UUB:
					adaBreak = true;
					break;
				default:
					//all the other new added ADA options
					additionalADAOptions.add(code);
				}
			}
		}
		

		// APIP preferences from the registration data
		if(isADA && (regData.getApipPreferences() != null)&&(regData.getApipPreferences().size() > 0)){
			Properties apipParam = regData.getApipPreferences();
			
			// Switches on each property's value, not its key; the order follows the Properties key
			// set, so additionalADAOptions has no fixed order for codes from this source.
			for (Object key : apipParam.keySet()) {
				String code = (String) apipParam.get(key);
				Log.info("APIP Option: {} - {}",key, code);
				switch (code) {
				case APIP_CODE_SPOKEN:
					spoken = true;
					break;
				case APIP_CODE_ANSWER_MASKING:
					answerMask = true;
					break;
				case APIP_CODE_MAGNIFICATION:
					magnification = true;
					break;
				case APIP_CODE_ALTERNATE_TEXT:
					alternateText = true;
					break;
				case APIP_CODE_SECTION_MULTIPLIER:
					// The multiplier is read from its own key, e.g. "2" becomes 2.0; a non-numeric
					// string makes Double.parseDouble throw NumberFormatException, and unlike the
					// parameter path a value of 0 is kept.
					String multiplier = (String) apipParam.get(APIP_KEY_SECTION_MULTIPLIER);
					if(multiplier == null){
						timeMultiplierData.setSectionMultiplier(ServerProperties.getADADefaultTimeMultiplier());
					}else{
						timeMultiplierData.setSectionMultiplier(Double.parseDouble(multiplier));
					}
					break;
				case APIP_CODE_UUB:
					adaBreak = true;
					break;
				case APIP_CODE_ZOOM:
					zoomText = true;
					break;
				case APIP_CODE_COLORFILER:
					colorFiltering = true;
					break;
				default:
					//all the other new added ADA options
					additionalADAOptions.add(code);
				}
			}
		}
	}

	
	/**
	 * Returns null unless a display option is set; adaBreak on its own does not count. Otherwise
	 * it clones three button templates from the package, so the visibility changes apply to the
	 * copies, and caches each copy and adds it to one toolbar instruction.
	 */
	public UIInstruction createADAOptions(CompBase parent,
			HashMap<String, ArrayList<CacheCompData>> cacheList) {

		if (isZoomText() || isColorFiltering() || isVoiced() || spoken
				|| answerMask || magnification || alternateText) {
			UIData uiData = new UIData();
			PackageData pkgData = candidateManager.getProcessData()
					.getPackageData();

			ButtonAttributes adaOptions = (ButtonAttributes) pkgData
					.getAdaOptionButton().clone();
			adaOptions.setVisible(true);
			adaOptions.setEnabled(true);
			adaOptions.setInstruction(new DisplayADAOptions());
			((CompBuilderBase) parent).addComponentToCache(cacheList, adaOptions,
					1, 0, 1);

			uiData.addToolbarButton(adaOptions);

			ButtonAttributes zoomUpButton = (ButtonAttributes) pkgData
					.getZoomLevelUpButton().clone();
			((CompBuilderBase) parent).addComponentToCache(cacheList, zoomUpButton, 1,
					0, 1);
			uiData.addToolbarButton(zoomUpButton);

			ButtonAttributes zoomDownButton = (ButtonAttributes) pkgData
					.getZoomLevelDownButton().clone();
			((CompBuilderBase) parent).addComponentToCache(cacheList, zoomDownButton,
					1, 0, 1);
			uiData.addToolbarButton(zoomDownButton);

			return new UIInstruction(uiData);
		}

		return null;
	}

	
	/**
	 * Builds the ADA break messages and the ADA break tool if unlimited
	 * untimed breaks are allowed for the candidate.
	 *
	 * @return the tool instruction, or null if ADA breaks are not allowed
	 */
	public UIInstruction createADABreak(CompBuilderBase parent,
			HashMap<String, ArrayList<CacheCompData>> cacheList) {
	
		// Builds a leave-room message, a stay-in-room message and a top-level choice message that
		// links to them. It then attaches the choice to the toolbar tool.
		if (isAdaBreak()) {
			
			// Leave-room message: logs event 35, switches the current item to the break
			// admin-override group and shows the break screen.
			MessageData msgData1 = new MessageData(MessageID.MSG_BREAK_EXAM_LEAVE);
			MessageBuilder msgComp1 = (MessageBuilder) parent
					.loadComponent(msgData1);
			MessageInstruction msgInst1 = msgComp1.createMessageInstruction();
			msgInst1.addInstruction(new ServerCallback(new LogEvent(
					35, "ADA Break - leave room")));
			// Each call registers a new group in the test state extension, so calling
			// createADABreak twice adds two groups.
			int breakAOIndex = buildAdminOverride(parent, cacheList);
			msgInst1.addInstruction(new SetAOGroupInCurrentItem(breakAOIndex));
			msgInst1.addInstruction(new DisplayADABreak());
			parent.addComponentToCache(cacheList,
					msgInst1.getAllCacheComponent(), 1, 0, 1);
			
			
			// Stay-in-room message. Its button 0 re-enables the tool, logs the end, resumes
			// timers, restores the package admin-override group and dismisses the break.
			MessageData msgData2 = new MessageData(MessageID.MSG_BREAK_EXAM_STAY);
			MessageBuilder msgComp2 = (MessageBuilder) parent
					.loadComponent(msgData2);
			MessageInstruction msgInst2 = msgComp2.createMessageInstruction();
			msgInst2.addInstruction(new ServerCallback(new LogEvent(
					35, "ADA Break - stay in room")));
			msgInst2.addInstruction(new DisplayADABreak());
			ClientInstruction []returnInst = { makeADATool(true),
					new ServerCallback(new LogEvent(36,
							"ADA Break - stay in room")),
					new ResumeAllTimers(),
					new SetAOGroupInCurrentItem(candidateManager.getProcessData()
							.getPackageAdminOverrideIndex()),
					new DismissADABreak() };
			msgInst2.setButtonInstruction(0,returnInst);
			parent.addComponentToCache(cacheList,
					msgInst2.getAllCacheComponent(), 1, 0, 1);
	
			// Choice message: button 0 cancels and returns to where the candidate was, button 1
			// runs the stay message and button 2 runs the leave message.
			MessageData msgData = new MessageData(MessageID.MSG_BREAK_STAY_LEAVE);
			MessageBuilder msgComp = (MessageBuilder) parent
					.loadComponent(msgData);
			MessageInstruction msgInst = msgComp.createMessageInstruction();
			ClientInstruction []cancelInst = {makeADATool(true),
					new ServerCallback(new LogEvent(
							37, "ADA Break is cancelled")),
					new ResumeAllTimers(),
					new SetAOGroupInCurrentItem(candidateManager.getProcessData()
							.getPackageAdminOverrideIndex()),
					new ReturnToWhereIWas() };
			msgInst.setButtonInstruction(0,cancelInst);
			msgInst.setButtonInstruction(1,msgInst2.getInstruction());
			
			String pkgType = candidateManager.getProcessData().getPackageAdminData().getPkgType();
			// Exact, case-sensitive comparison. A null package type keeps the leave-room button.
			if (pkgType != null && (pkgType.equals("PRACTICE") || pkgType.equals("GPOPAID") || pkgType.equals("GPOFREE"))){
				// no leave-room option for these package types
				msgInst.removeButton(2);
			}else{
				msgInst.setButtonInstruction(2,msgInst1.getInstruction());
			}
			parent.addComponentToCache(cacheList,
					msgInst.getAllCacheComponent(), 1, 0, 1);
			
	
			// Visible, enabled tool; tools[0] is the only button makeADATool adds.
			UIData uiData = makeADATool(true,true);
			ButtonAttributes[] tools = uiData.getToolbarButtons();				
			parent.addComponentToCache(cacheList, tools[0], 1, 0,
					1);												
			tools[0].setInstructions(msgInst.getInstruction());
			// addInstructionFirst prepends, so the final order is: set the empty admin-override
			// group, disable the tool, pause the timers, then the choice message instructions.
			tools[0].addInstructionFirst(new PauseAllTimers());

			tools[0].addInstructionFirst(makeADATool(false));			
			tools[0].addInstructionFirst(new SetAOGroupInCurrentItem(
					candidateManager.getProcessData()
					.getEmptyAdminOverrideIndex()));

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
	 * Creates the break admin-override group and returns its index. It has two options. "Stop the
	 * Break" switches to the no-USB group, reports the action, logs two events and then shows the
	 * post-break message. "Stop the Current Testing Session" stops the test, logs and shuts down.
	 */
	private int buildAdminOverride(CompBuilderBase parent,
			HashMap<String, ArrayList<CacheCompData>> cacheList) {

		ArrayList<ClientInstruction> breakInstList = new ArrayList<ClientInstruction>();

		breakInstList.add(new SetAOGroupInCurrentItem(candidateManager
				.getProcessData().getAdminOverrideNoUSBIndex()));
		breakInstList.add(new ServerCallback(new ClientAction("Stop the Break")));
		breakInstList.add(new ServerCallback(new LogEvent(
				36, "ADA Break - leave room")));
		breakInstList.add(new ServerCallback(new LogEvent(
				28, "Admin Override")));

		MessageData msgData = new MessageData(MessageID.MSG_POSTBREAK);
		MessageBuilder msgComp = (MessageBuilder) parent.loadComponent(msgData);
		MessageInstruction msgInst = msgComp.createMessageInstruction();
		// Button 0 of the post-break message undoes the break state: re-enable the tool, resume
		// the timers, restore the package group and dismiss the break.
		ClientInstruction []inst = {makeADATool(true),
				new ResumeAllTimers(),
				new SetAOGroupInCurrentItem(candidateManager.getProcessData()
						.getPackageAdminOverrideIndex()),
				new DismissADABreak() };
		msgInst.setButtonInstruction(0, inst);

		parent.addComponentToCache(cacheList, msgInst.getAllCacheComponent(),
				1, 0, 1);

		// Appended after the callbacks, so the server is told before the post-break message is
		// shown.
		breakInstList.addAll(Arrays.asList(msgInst.getInstruction()));

		ClientInstruction[] breakInst = new ClientInstruction[breakInstList
				.size()];
		breakInstList.toArray(breakInst);

		AdminOverrideGroup aoStart = new AdminOverrideGroup();
		// The index is taken when the group is added, before its options are filled;
		// SetAOGroupInCurrentItem refers to the group by this index.
		int aoStartIndex = candidateManager.getProcessData()
				.getTestStateExtension().addAdminOverrideGroup(aoStart);
		aoStart.addOptions("Stop the Break", breakInst);

		ClientInstruction[] shutdownInst = {
				new ServerCallback(new AOStopTest()),
				new ServerCallback(new LogEvent(
						28, "Admin Override")),
				new Shutdown("AO Shutdown", false, false, true) };

		aoStart.addOptions("Stop the Current Testing Session", shutdownInst);

		return aoStartIndex;
	}

	/**
	 * Overload returning raw UIData with the template's icons kept and visibility chosen by the
	 * caller; createADABreak uses it for the real toolbar tool.
	 */
	public UIData makeADATool(boolean isVisible, boolean isEnable) {
		ButtonAttributes adaTool = (ButtonAttributes) candidateManager
				.getProcessData().getPackageData().getAdaBreakButton().clone();
		adaTool.setVisible(isVisible);
		adaTool.setEnabled(isEnable);

		UIData uiData = new UIData();
		uiData.addToolbarButton(adaTool);

		return uiData;
	}

	/**
	 * Overload returning an instruction for a clone of the template with all four icon IDs cleared
	 * and visibility forced on. It is placed inside instruction arrays to switch the tool's
	 * enabled state.
	 */
	public UIInstruction makeADATool(boolean isEnable) {
		ButtonAttributes adaTool = (ButtonAttributes) candidateManager
				.getProcessData().getPackageData().getAdaBreakButton().clone();
		adaTool.setIconID(null);
		adaTool.setIconIDGray(null);
		adaTool.setIconIDOver(null);
		adaTool.setIconIDPressed(null);
		adaTool.setVisible(true);
		adaTool.setEnabled(isEnable);
		UIData uiData = new UIData();
		uiData.addToolbarButton(adaTool);
		return new UIInstruction(uiData);
	}

	/**
	 * Null when the candidate is not ADA.
	 */
	public TimeMultiplierData getTimeMultiplierData() {
		return timeMultiplierData;
	}

	public boolean isADACandidate() {
		return isADA;
	}

	/**
	 * Returns the field itself, so changes by callers also show up in getClientADAParameters.
	 */
	public ArrayList<String> getAdditionalADAOptions() {
		return additionalADAOptions;
	}

	public void setAdditionalADAOptions(ArrayList<String> additionalADAOptions) {
		this.additionalADAOptions = additionalADAOptions;
	}

	/**
	 * Returns null if candidate is not ADA otherwise returns fully populated ADA parameters.
	 */
	public ADAParameters getClientADAParameters() {
		ADAParameters retVal = null;
	
		if (isADA) {
			retVal = new ADAParameters();
			retVal.setScreenMagnificationActive(isZoomText());
			retVal.setColorFilteringActive(isColorFiltering());
			retVal.setVoicingActive(isVoiced());
			retVal.setUnlimitedUntimedBreakAllowed(isAdaBreak());
			// Of the multipliers, only the item multiplier is sent. timeMultiplierData is non-null
			// here because the constructor creates it whenever isADA is true.
			retVal.setItemTimeMultiplier(timeMultiplierData.getItemMultiplier());
			retVal.setAdditionalADAOptions(additionalADAOptions);
		}
		return retVal;
	}

	/**
	 * get all ADA codes
	 */
	public List<String> getAllADACode(){
		// Only the ADA parameters are read, not the APIP preferences. Codes keep their
		// registration order, duplicates included, and the list is empty for non-ADA candidates.
		List<String> codeList = new ArrayList<String>();
		RegData regData = candidateManager.getRegistrationProcess()
				.getRegistrationData();
		if(isADA && (regData.getAdaParameters() != null)){
			RegData.ADAParameter[] adaParams = regData.getAdaParameters();			
			for (RegData.ADAParameter adaParam : adaParams) {
				String code = adaParam.getCode();
				codeList.add(code);
			}
		}
		return codeList;
	}

	/**
	 * Checks whether any ADA option triggers accessibility device detection.
	 * @return true if ADA provided ADA options need accessibility device detection
	 */
	public boolean isAccessibility() {
		RegData regData = candidateManager.getRegistrationProcess()
				.getRegistrationData();
		// Returns on the first parameter code found in the server's set. APIP preference codes are
		// not checked.
		Set<String> accessibilityCodes = ServerProperties.getADAAccessibilityCodes();
		if(isADA && (regData.getAdaParameters() != null)){
			RegData.ADAParameter[] adaParams = regData.getAdaParameters();
			for (RegData.ADAParameter adaParam : adaParams) {
				String code = adaParam.getCode();
				if(accessibilityCodes.contains(code)){
					return true;
				}
			}
		}
		
		return false;
	}
	
	
}
