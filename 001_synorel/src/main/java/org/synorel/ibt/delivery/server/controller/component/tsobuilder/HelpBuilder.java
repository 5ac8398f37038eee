package org.synorel.ibt.delivery.server.controller.component.tsobuilder;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

import org.synorel.ibt.delivery.common.componentdata.ButtonAttributes;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ReturnToWhereIWas;
import org.synorel.ibt.delivery.common.state.HelpGroup;
import org.synorel.ibt.delivery.common.state.HelpGroup.HelpScreen;
import org.synorel.ibt.delivery.common.view.ToolbarButton;
import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.SectionData;
import org.synorel.ibt.delivery.server.common.exception.CandidateProcessException;
import org.synorel.ibt.delivery.server.common.paramdata.DirectionBehaviourData;
import org.synorel.ibt.delivery.server.common.paramdata.HelpLookupData;
import org.synorel.ibt.delivery.server.common.paramdata.HelpScreenData;
import org.synorel.ibt.delivery.server.common.paramdata.HelpSuppressedData;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF;
import org.synorel.ibt.delivery.server.controller.component.CompIF;
import org.synorel.ibt.delivery.server.model.cache.CacheAccessIF;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.utilities.common.paramdata.CacheCompData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The HelpBuilder class represents the builder of a help componentTestState object for the delivery
 * engine. It extends the LeafCompBuilderBase builder base class.
 */
public class HelpBuilder extends LeafCompBuilderBase {

	private static final Logger Log = LoggerFactory.getLogger(HelpBuilder.class);

	/**
	 * Serialization version of this builder.
	 */
	private static final long serialVersionUID = 6692723880183839527L;

	/**
	 * No state of its own; setup happens in compInitialization.
	 */
	public HelpBuilder() {
		super();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @seeorg.ets.ibt.delivery.server.controller.component.tsobuilder.
	 * CompBuilderBase#compInitialization(org.synorel.ibt.delivery.server.
	 * controller.component.CompIF,
	 * org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF
	 * , org.synorel.ibt.delivery.server.common.componentdata.CompDataBase)
	 */
	@Override
	public void compInitialization(CompIF parent, CandidateManagerProcessIF candidateManager,
			CompDataBase helpData) {
		// Help needs no setup of its own; the parent's initialization is enough.
		super.compInitialization(parent, candidateManager, helpData);
	}

	/**
	 * createHelpGroup builds the help group with the eligible help screens and
	 * testing tools, adding the referenced components to the cache list.
	 */
	public org.synorel.ibt.delivery.common.state.HelpGroup createHelpGroup(HashMap<String, ArrayList<CacheCompData>> cacheList,
			int itemIndex, int sectionNum) {
		// Any RemoteException from the cache is logged with the candidate id and rethrown as a
		// CandidateProcessException, so callers never see the checked exception.
		try {

			// get all screen help information
			org.synorel.ibt.delivery.server.common.componentdata.HelpData helpData = (org.synorel.ibt.delivery.server.common.componentdata.HelpData) super
					.getCompData();

			CacheAccessIF cache = this.getCandidateManager().getCacheAccess();

			// get help attribute
			HelpGroup helpGroup = new HelpGroup();
			helpGroup.setAttribute(cache.getHelpAttribute(helpData.getPkgId(),
					getCandidateManager().getComponentOverride().getAttributeLevelId()));

			// Get help suppress if it is defined
			HelpSuppressedData helpSuppress = cache.getHelpSuppress(helpData.getPkgId(),
					getCandidateManager().getComponentOverride().getHelpSuppressLevelId());
			
			// Suppress audio cue if audio is suppressed
			if (helpSuppress != null && helpSuppress.isAudioSuppressed()) {
				// Only the attribute's audio flag is changed; it relies on the attribute fetched
				// just above being non-null.
				helpGroup.getAttribute().setPlayAudio(false);
			}

			//
			// Create button array for all eligible screen help
			//
			HelpScreenData[] helpScreenList = cache.getAllHelpScreen(helpData.getPkgId(),
					getCandidateManager().getComponentOverride().getButtonLevelId());
			
			// Now sort the screen help by the order
			TreeMap<Integer, HelpScreen> sortList = new TreeMap<Integer, HelpScreen>();
			// A suppressed screen adds no button, no help screen and no cache entries at all.
			for (HelpScreenData helpScreenData : helpScreenList) {
				// ignore the help screen if it is suppressed
				if (!helpScreenData.isSuppressed()) {

					// set the button to visible and enabled
					ButtonAttributes button = helpScreenData.getButton();
					// Visibility and enabled state are forced on for every unsuppressed screen,
					// whatever the cached button held.
					button.setVisible(true);
					button.setEnabled(true);

					// How to answer screen takes the context setting of the help suppress
					if (button.getToolbarButtonID().equals(ToolbarButton.DIRECTION_HOW_TO_ANSWER)
							&& helpSuppress != null && helpSuppress.getContextSetting() == 0) {
						
						// clear the display priority of the help screen
						helpScreenData.setDisplayPriority(0);
					}

					// Handle return to where I was differently
					if (button.getToolbarButtonID().equals(ToolbarButton.DIRECTION_RETURN_TO_WHERE_I_WAS)) {

						// Assign ReturnToWhereIWas to the button instruction
						button.setInstruction(new ReturnToWhereIWas());
						// The return button is not sorted with the other screens; if more than one
						// screen carries this ID, the last one seen replaces the earlier button
						// set.
						ButtonAttributes[] buttons = {button};
						helpGroup.setButtons(buttons);
					} else {

						// Assign button instruction to the screen help
						String compId = getDirection(helpData.getPkgId(), button.getToolbarButtonID());
						// compId can be null when no direction or default help matches the button,
						// and it is still cached and used.
						HelpScreen helpScreen = new HelpScreen(button, compId);
						helpScreen.setDisplayPriority(helpScreenData.getDisplayPriority());
						// Screens are keyed by their order value, so two screens with the same
						// order keep only the last one put.
						sortList.put(new Integer(helpScreenData.getOrder()), helpScreen);
						
						// add compId to the cache list
						addComponentToCache(cacheList, compId, itemIndex, 0, sectionNum);
						
					}

					// add button keyboard component id to cache if it is defined
					if (button.getKeyboardCompId() != null) {
						// Keyboard components are cached for every unsuppressed button, including
						// the return button.
						addComponentToCache(cacheList, button.getKeyboardCompId(), itemIndex, 0,
								sectionNum);
					}

					// add button icons to cache if it is defined
					if (button.getIconID() != null) {
						addComponentToCache(cacheList, button.getIconID(), itemIndex, 0, sectionNum);
						// The gray, over and pressed icons are cached only when the base icon ID
						// is set.
						addComponentToCache(cacheList, button.getIconIDGray(), itemIndex, 0,
								sectionNum);
						addComponentToCache(cacheList, button.getIconIDOver(), itemIndex, 0,
								sectionNum);
						addComponentToCache(cacheList, button.getIconIDPressed(), itemIndex, 0,
								sectionNum);
					}
				}
			}

			// get sorted list
			HelpScreen[] helpScreen = new HelpScreen[sortList.size()];
			// TreeMap values come back in ascending order of key, so the array lists screens by
			// their order value.
			sortList.values().toArray(helpScreen);
			helpGroup.setHelpScreens(helpScreen);

			// Get the testing tool associate with this section
			this.setHelpTools(helpGroup);

			// return the help group object
			return helpGroup;
		} catch (RemoteException e) {
			Log.error("{}: Error to create help context", this.getCandidateManager()
					.getProcessData().getCandidateId());
			throw new CandidateProcessException(this.getCompName() + ".createHelpGroup()", e);
		}
	}

	/**
	 * getDirection looks for the direction associated with the specified tool
	 * bar button ID. This method could return null if direction is not defined
	 * on the ID.
	 * 
	 * @param pkgId
	 *            the package id.
	 * @param id
	 *            a ToolbarButton attribute value.
	 * @return a String attribute.
	 * @throws RemoteException
	 */
	private String getDirection(String pkgId, ToolbarButton id) throws RemoteException {

		// get the direction at the current direction level
		CacheAccessIF cache = this.getCandidateManager().getCacheAccess();
		// The level id is read from the override stack, which leaf builders push to and pop from
		// while items are processed.
		String dirLevelId = this.getCandidateManager().getComponentOverride()
				.getDirectionLevelId();
		// general and section directions of a type 103 level are qualified by the section's test component id
		if (dirLevelId != null && ServerUtility.getCompType(dirLevelId) == 103
				&& (id.equals(ToolbarButton.DIRECTION_GENERAL) || id.equals(ToolbarButton.DIRECTION_SECTION))) {
			// The parent component is expected to hold SectionData here; any other type throws
			// ClassCastException.
			SectionData sectionData = (SectionData) this.getParentComp().getCompData();
			// For example, a test component id "T1" and a level "L2" give the lookup key "T1:L2".
			dirLevelId = sectionData.getTestCompId() + ":" + dirLevelId;
		}
		DirectionBehaviourData[] direction = cache.getAllDirection(pkgId, dirLevelId);
		if (direction != null) {
			for (DirectionBehaviourData data : direction) {
				// The first direction whose type matches the button wins, and later matches are
				// ignored.
				if ((id.equals(ToolbarButton.DIRECTION_GENERAL) && data.getDirectionType() == 14)
						|| (id.equals(ToolbarButton.DIRECTION_SECTION) && data.getDirectionType() == 15)
						|| (id.equals(ToolbarButton.DIRECTION_ITEM_SET) && data.getDirectionType() == 17)
						|| (id.equals(ToolbarButton.DIRECTION_QUESTION) && data.getDirectionType() == 16)) {
					return data.getDirectionId();
				}
			}
		}

		// get default direction data if it does not exists
		if (id.equals(ToolbarButton.DIRECTION_HOW_TO_SCROLL)) {
			// now get the default help for the scroll
			HelpLookupData scrollHelp = cache.getHelp(pkgId,
					getCandidateManager().getComponentOverride().getHelpLevelId(),
					15);
			// These default lookups are reached only when no matching direction was found, and
			// they assume getHelp returns non-null.
			return scrollHelp.getCompId();
		} else if (id.equals(ToolbarButton.DIRECTION_TESTING_TOOL)) {
			HelpLookupData toolHelp = cache.getHelp(pkgId,
					this.getCandidateManager().getComponentOverride().getHelpLevelId(),
					5);
			return toolHelp.getCompId();
		} else if (id.equals(ToolbarButton.DIRECTION_MORE_INFORMATION)) {
			HelpLookupData toolHelp = cache.getHelp(pkgId,
					this.getCandidateManager().getComponentOverride().getHelpLevelId(),
					71);
			return toolHelp.getCompId();
		}

		// not able to find the attribute
		return null;
	}

	/**
	 * setHelpTools acquires the testing tools associated with the current
	 * section constraint.
	 * 
	 * @param helpGroup
	 *            a Helpgroup object.
	 * @throws RemoteException
	 */
	private void setHelpTools(HelpGroup helpGroup) throws RemoteException {

		// get all screen help information
		org.synorel.ibt.delivery.server.common.componentdata.HelpData helpData = (org.synorel.ibt.delivery.server.common.componentdata.HelpData) super
				.getCompData();

		// Suppression is read again here with the same key that createHelpGroup uses.
		CacheAccessIF cache = this.getCandidateManager().getCacheAccess();
		// get help suppress if it is defined
		HelpSuppressedData helpSuppress = cache.getHelpSuppress(helpData.getPkgId(),
				getCandidateManager().getComponentOverride().getHelpSuppressLevelId());

		// add the testing tool objects to the help group
		SectionData sectionData = this.getProcessData().getCurrSectionData();
		// Every tool below is looked up at this one help level.
		String helpLevelId = this.getCandidateManager().getComponentOverride().getHelpLevelId();

		// get tool list
		ArrayList<HelpLookupData> toolList = new ArrayList<HelpLookupData>();

		// Check to see the QUIT tool is allow
		if (sectionData.isQuitTool()
				&& (helpSuppress == null || !helpSuppress.isQuitSuppressed())) {
			// The order in which tools are added here is the order they are passed to the help
			// group.
			HelpLookupData toolHelp = cache.getHelp(helpData.getPkgId(), helpLevelId,
					12);
			toolList.add(toolHelp);
		}

		// Check to see the EXIT tool is allow
		if (sectionData.isExitTool()
				&& (helpSuppress == null || !helpSuppress.isExitSuppressed())) {
			HelpLookupData toolHelp = cache.getHelp(helpData.getPkgId(), helpLevelId,
					4);
			toolList.add(toolHelp);
		}

		// Check to see the TIME tool is allow
		if (sectionData.isTimeTool() && (helpSuppress == null || !helpSuppress.isTimeSuppressed())) {
			HelpLookupData toolHelp = cache.getHelp(helpData.getPkgId(), helpLevelId,
					16);
			toolList.add(toolHelp);
		}

		// Check to see the REVIEW tool is allow
		if (sectionData.isReviewTool()
				&& (helpSuppress == null || !helpSuppress.isReviewWOPSuppressed())
				&& (helpSuppress == null || !helpSuppress.isReviewWPSuppressed())) {
			// Review is left out if either of its two suppression flags is set.
			HelpLookupData toolHelp = cache.getHelp(helpData.getPkgId(), helpLevelId,
					13);
			toolList.add(toolHelp);

		}

		// Check to see the MARK tool is allow
		if (sectionData.isMarkTool() && (helpSuppress == null || !helpSuppress.isMarkSuppressed())) {
			HelpLookupData toolHelp = cache.getHelp(helpData.getPkgId(), helpLevelId,
					6);
			toolList.add(toolHelp);
		}

		// Check to see the ERASE tool is allow
		if (sectionData.isEraseTool()
				&& (helpSuppress == null || !helpSuppress.isEraseSuppressed())) {
			HelpLookupData toolHelp = cache.getHelp(helpData.getPkgId(), helpLevelId,
					3);
			toolList.add(toolHelp);
		}

		// Check to see the CALCULATOR tool is allow
		if (sectionData.isCalculatorTool()
				&& (helpSuppress == null || !helpSuppress.isCalcSuppressed())) {
			HelpLookupData toolHelp = cache.getHelp(helpData.getPkgId(), helpLevelId,
					1);
			toolList.add(toolHelp);
		}

		// Check to see the NEXT tool is allow
		if (sectionData.isNextTool()
				&& (helpSuppress == null || !helpSuppress.isNextSuppressed())) {
			HelpLookupData toolHelp = cache.getHelp(helpData.getPkgId(), helpLevelId,
					7);
			toolList.add(toolHelp);
		}

		// Check to see the PREVIOUS tool is allow
		if (sectionData.isPreviousTool()
				&& (helpSuppress == null || !helpSuppress.isPrevSuppressed())) {
			HelpLookupData toolHelp = cache.getHelp(helpData.getPkgId(), helpLevelId,
					9);
			toolList.add(toolHelp);
		}

		// Check to see the CONFIRM tool is allow
		if (sectionData.isConfirmTool()
				&& (helpSuppress == null || !helpSuppress.isConfirmSuppressed())) {
			HelpLookupData toolHelp = cache.getHelp(helpData.getPkgId(), helpLevelId,
					2);
			toolList.add(toolHelp);
		}

		// Check to see the HELP tool is allow
		if (sectionData.isHelpTool()
				&& (helpSuppress == null || !helpSuppress.isHelpSuppressed())) {
			HelpLookupData toolHelp = cache.getHelp(helpData.getPkgId(), helpLevelId,
					5);
			toolList.add(toolHelp);
		}

		// add quit and save tool if it is allowed
		if (sectionData.isQuitSaveTool()) {
			// Quit-and-save, explain and check have no suppression check, so only the section flag
			// controls them.
			HelpLookupData toolHelp = cache.getHelp(helpData.getPkgId(), helpLevelId,
					22);
			toolList.add(toolHelp);
		}

		// add volume tool if it is defined
		if (sectionData.isVolumeTool()
				&& (helpSuppress == null || !helpSuppress.isVolumeSuppressed())) {
			HelpLookupData toolHelp = cache.getHelp(helpData.getPkgId(), helpLevelId,
					66);
			toolList.add(toolHelp);
		}

		// add explain tool if it is defined
		if (sectionData.isExplainTool()) {
			HelpLookupData toolHelp = cache.getHelp(helpData.getPkgId(), helpLevelId,
					23);
			toolList.add(toolHelp);
		}

		// add check tool if it is defined
		if (sectionData.isCheckTool()) {
			HelpLookupData toolHelp = cache.getHelp(helpData.getPkgId(), helpLevelId,
					24);
			toolList.add(toolHelp);
		}

		// add reference tool if it is defined
		if (sectionData.isReferenceTool()
				&& (helpSuppress == null || !helpSuppress.isRefSuppressed())) {
			HelpLookupData toolHelp = cache.getHelp(helpData.getPkgId(), helpLevelId,
					60);
			toolList.add(toolHelp);
		}

		// Now add tool list to the help group object is the list exists
		if (toolList.size() > 0) {
			// When no tool qualifies, the help group's testing tools are left as they were.
			ToolbarButton[] toolSet = new ToolbarButton[toolList.size()];
			for (int i = 0; i < toolSet.length; i++) {
				HelpLookupData data = toolList.get(i);
				toolSet[i] = data.getTool();
			}
			helpGroup.addTestingToolToDisplay(toolSet);
		}
	}
}
