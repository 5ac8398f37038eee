/*
 * Keeps the toolbar set-up for one test section: a map from each toolbar button to its attributes,
 * filled from a control bitmask by setPrimaryControls or directly by addTool. Queries test key
 * presence, and the builders return cloned attributes so the stored entries never change. For
 * server-handled buttons, createButtonAttributes attaches the client instructions each press runs,
 * and the nested ButtonData sorts built buttons into test and review lists. The calculator
 * settings (calcType, calcTypeBitMask, isRpnCalc) must be set before setPrimaryControls, because
 * it reads them to decide whether to add the calculator tool.
 */
package org.synorel.ibt.delivery.server.common.componentdata;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.synorel.ibt.delivery.common.componentdata.ButtonAttributes;
import org.synorel.ibt.delivery.common.componentdata.UIData;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientInstruction;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplayHelp;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplayReference;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplayReview;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplayVolumeControl;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.MoveToNextItem;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.MoveToPreviousItem;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ServerCallback;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.SetCandidateAnswer;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.SetCorrectAnswer;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ToggleCalculator;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ToggleTimerDisplay;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.UIInstruction;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.LogEvent;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.SetTerminationCode;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.ToggleItemMarked;
import org.synorel.ibt.delivery.common.view.ToolbarButton;
import org.synorel.ibt.delivery.server.common.exception.CandidateProcessException;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the per-section tool map that every method here reads or writes, on top of the node data
 * kept by NodeCompDataBase.
 */
public abstract class SectionDataBase extends NodeCompDataBase{
	private static final Logger LOGGER = LoggerFactory.getLogger(SectionDataBase.class);
	/**
	 * Single-bit flags tested by setPrimaryControls; they combine by OR, e.g. 1 | 4 | 128 = 133
	 * adds the quit, timer and next tools, and 0 adds none.
	 */
	final static int TOOL_NONE_MASK = 0;
	final static int TOOL_QUIT_MASK = 1;
	final static int TOOL_EXIT_MASK = 2;
	final static int TOOL_TIMER_MASK = 4;
	final static int TOOL_REVIEW_MASK = 8;
	final static int TOOL_MARK_MASK = 16;
	final static int TOOL_ERASE_MASK = 32;
	final static int TOOL_CALCULATOR_MASK = 64;
	final static int TOOL_NEXT_MASK = 128;
	final static int TOOL_PREVIOUS_MASK = 256;
	final static int TOOL_CONFIRM_MASK = 512;
	final static int TOOL_HELP_MASK = 1024;
	final static int TOOL_QUIT_SAVE_MASK = 2048;	
	final static int TOOL_VOLUME_MASK = 4096;	
	final static int TOOL_EXPLAIN_MASK = 8192;
	final static int TOOL_CHECK_MASK = 16384;
	final static int TOOL_REFERENCE_MASK = 32768;
	
	/**
	 * Calculator bits, read only when calcType is still -1 (scientific and RPN in the
	 * is...Calculator checks, mouse-and-key in isMouseAndKey) and also in setPrimaryControls.
	 */
	final static int CALC_SCIENTIFIC_MASK = 1;
	final static int CALC_MOUSEKEY_MASK = 2;
	final static int CALC_RPN_MASK = 4;
	final static int TEST_LINEAR = 0;
	final static int TEST_ADAPTIVE = 1;
	final static int TEST_ESSAY = 2;
	final static int TEST_CMT = 3;
	final static int TEST_SST = 4;
	private static final long serialVersionUID = 8541390481778853962L;
	private int calcTypeBitMask;
	/**
	 * -1 means unset; while it stays -1 the calculator checks fall back to calcTypeBitMask, and
	 * once set it overrides the mask in them.
	 */
	private int calcType = -1;
	/**
	 * Nullable on purpose: null means not configured, so isMouseAndKey falls back to the mask bit
	 * and the RPN check treats it as false.
	 */
	private Boolean isRpnCalc;
	private Boolean isMouseAndKey;
	private int primaryControls;
	/**
	 * One attributes entry per button; a later put for the same button replaces the earlier entry,
	 * including any custom text on it.
	 */
	private HashMap<ToolbarButton, ButtonAttributes> toolList = new HashMap<ToolbarButton, ButtonAttributes>();
	/**
	 * Buttons dropped by getToolsForSetUIStatus when its excludeExExit flag is true.
	 */
	private static final ToolbarButton[] EXCLUDED_TOOLS = {ToolbarButton.TOOL_EXIT};
	/**
	 * Position table for getToolByIndex on component type 103: 18 entries, so valid indexes are 0
	 * to 17, and reordering it changes which button an index selects.
	 */
	private static final ToolbarButton[] TSP_TOOLS = {ToolbarButton.TOOL_MARK,ToolbarButton.TOOL_QUIT,ToolbarButton.TOOL_SAVE,ToolbarButton.TOOL_TIMER,ToolbarButton.TOOL_EXIT,ToolbarButton.TOOL_ERASE,ToolbarButton.TOOL_VOLUME,ToolbarButton.TOOL_PLAY,
														ToolbarButton.TOOL_REVIEW,ToolbarButton.TOOL_PREVIOUS,ToolbarButton.TOOL_HELP,ToolbarButton.TOOL_NEXT,
														ToolbarButton.TOOL_CALCULATOR,ToolbarButton.TOOL_CONFIRM,ToolbarButton.TOOL_REFERENCE,ToolbarButton.TOOL_CHECK,
														ToolbarButton.TOOL_VIEW_CORRECT_ANSWER,ToolbarButton.TOOL_VIEW_MY_ANSWER};
	/**
	 * Position table for getToolByIndex on every other component type: 13 entries, valid indexes 0
	 * to 12.
	 */
	private static final ToolbarButton[] ECP_TOOLS = {ToolbarButton.TOOL_MARK,ToolbarButton.TOOL_QUIT,ToolbarButton.TOOL_SAVE,ToolbarButton.TOOL_TIMER,ToolbarButton.TOOL_EXIT,ToolbarButton.TOOL_ERASE,
														 ToolbarButton.TOOL_REVIEW,ToolbarButton.TOOL_PREVIOUS,ToolbarButton.TOOL_HELP,ToolbarButton.TOOL_NEXT,
														 ToolbarButton.TOOL_CALCULATOR,ToolbarButton.TOOL_CONFIRM,ToolbarButton.TOOL_CHECK};
	/**
	 * Every section starts with the two answer-view tools, labelled here; ButtonData.addButton
	 * routes these two into its review list.
	 */
	public SectionDataBase() {
		ButtonAttributes toolCorrectAns = new ButtonAttributes(ToolbarButton.TOOL_VIEW_CORRECT_ANSWER);
		toolCorrectAns.setText("Correct Answer");
		addTool(toolCorrectAns);
		ButtonAttributes toolMyAns = new ButtonAttributes(ToolbarButton.TOOL_VIEW_MY_ANSWER);
		toolMyAns.setText("My Answer");
		addTool(toolMyAns);
	}
	
	public int getCalcType() {
		return calcType;
	}
	public void setCalcType(int calcType) {
		this.calcType = calcType;
	}
	public void setCalcTypeBitMask(int calcTypeBitMask) {
		this.calcTypeBitMask = calcTypeBitMask;
	}
	public void setRpnCalc(Boolean isRpnCalc) {
		this.isRpnCalc = isRpnCalc;
	}
	public void setMouseAndKey(Boolean isMouseAndKey) {
		this.isMouseAndKey = isMouseAndKey;
	}
	public int getPrimaryControls() {
		return primaryControls;
	}
	public boolean isQuitTool() {
		return toolList.containsKey(ToolbarButton.TOOL_QUIT);
	}
	public boolean isExitTool() {
		return toolList.containsKey(ToolbarButton.TOOL_EXIT);
	}
	public boolean isTimeTool() {
		return toolList.containsKey(ToolbarButton.TOOL_TIMER);
	}
	public boolean isReviewTool() {
		return toolList.containsKey(ToolbarButton.TOOL_REVIEW);
	}
	public boolean isMarkTool() {
		return toolList.containsKey(ToolbarButton.TOOL_MARK);
	}
	public boolean isEraseTool() {
		return toolList.containsKey(ToolbarButton.TOOL_ERASE);
	}
	public boolean isCalculatorTool() {
		return toolList.containsKey(ToolbarButton.TOOL_CALCULATOR);
	}
	public boolean isNextTool() {
		return toolList.containsKey(ToolbarButton.TOOL_NEXT);
	}
	public boolean isPreviousTool() {
		return toolList.containsKey(ToolbarButton.TOOL_PREVIOUS);
	}
	public boolean isConfirmTool() {
		return toolList.containsKey(ToolbarButton.TOOL_CONFIRM);
	}
	public boolean isHelpTool() {
		return toolList.containsKey(ToolbarButton.TOOL_HELP);
	}
	public boolean isQuitSaveTool() {
		return toolList.containsKey(ToolbarButton.TOOL_SAVE);
	}
	public boolean isVolumeTool() {
		return toolList.containsKey(ToolbarButton.TOOL_VOLUME);
	}	
	public boolean isExplainTool() {
		return toolList.containsKey(ToolbarButton.TOOL_EXPLAIN);
	}
	public boolean isCheckTool() {
		return toolList.containsKey(ToolbarButton.TOOL_CHECK);
	}	
	public boolean isReferenceTool() {
		return toolList.containsKey(ToolbarButton.TOOL_REFERENCE);
	}
	
	/**
	 * An explicit calcType wins: value 1 means scientific; otherwise the scientific bit decides,
	 * e.g. calcType -1 and mask 5 (1 | 4) gives true.
	 */
	public boolean isScientificCalculator() {
		if (calcType != -1) {
			return calcType == 1;
		} else {
			return (this.calcTypeBitMask & CALC_SCIENTIFIC_MASK) == CALC_SCIENTIFIC_MASK;
		}
	}
	/**
	 * Only an explicit calcType of 3 yields true; the mask has no graphic bit, so an unset
	 * calcType always gives false.
	 */
	public boolean isGraphicCalculator() {
		if (calcType != -1) {
			return calcType == 3;
		}
		return false;
	}	
	/**
	 * With calcType set, RPN needs calcType 1 and isRpnCalc explicitly true; with it unset, only
	 * the RPN bit (4) counts, whatever the scientific bit is.
	 */
	public boolean isScientificRPNCalculator() {
		if (calcType != -1) {
			return calcType == 1 && isRpnCalc != null && isRpnCalc;
		} else {
			return (this.calcTypeBitMask & CALC_RPN_MASK) == CALC_RPN_MASK;
		}
	}
	public boolean isShowTimeTool() {
		return toolList.containsKey(ToolbarButton.TIME_SHOW);
	}
	public boolean isHideTimeTool() {
		return toolList.containsKey(ToolbarButton.TIME_HIDE);
	}
	
	public boolean isPlayTool() {
		return toolList.containsKey(ToolbarButton.TOOL_PLAY);
	}
	public ButtonAttributes getViewText() {
		return toolList.get(ToolbarButton.TOOL_VIEW_TEXT);
	}	
	public ButtonAttributes getViewQuestion() {
		return toolList.get(ToolbarButton.TOOL_VIEW_QUESTION);
	}	
	/**
	 * An explicit setMouseAndKey value wins; otherwise bit 2 of the calculator mask decides.
	 */
	public boolean isMouseAndKey() {
		if (isMouseAndKey != null) {
			return isMouseAndKey;
		}
		return (this.calcTypeBitMask & CALC_MOUSEKEY_MASK) == CALC_MOUSEKEY_MASK;
	}
	/**
	 * Only adds entries and never removes them, so a second call with fewer bits keeps the tools
	 * added earlier; each set bit replaces that button's entry with fresh attributes and drops any
	 * text set before.
	 */
	public void setPrimaryControls(int controls) {
		this.primaryControls = controls;
		if ((controls & TOOL_QUIT_MASK) == TOOL_QUIT_MASK) {
			toolList.put(ToolbarButton.TOOL_QUIT,new ButtonAttributes(ToolbarButton.TOOL_QUIT));
		}
		if ((controls & TOOL_EXIT_MASK) == TOOL_EXIT_MASK) {
			toolList.put(ToolbarButton.TOOL_EXIT, new ButtonAttributes(ToolbarButton.TOOL_EXIT));
		}
		if ((controls & TOOL_TIMER_MASK) == TOOL_TIMER_MASK) {
			toolList.put(ToolbarButton.TOOL_TIMER, new ButtonAttributes(ToolbarButton.TOOL_TIMER));
		}
		if ((controls & TOOL_REVIEW_MASK) == TOOL_REVIEW_MASK) {
			toolList.put(ToolbarButton.TOOL_REVIEW, new ButtonAttributes(ToolbarButton.TOOL_REVIEW));
		}
		// The mark bit adds the check tool as well, so controls 16 yields both MARK and CHECK even
		// without bit 16384.
		if ((controls & TOOL_MARK_MASK) == TOOL_MARK_MASK) {
			toolList.put(ToolbarButton.TOOL_MARK, new ButtonAttributes(ToolbarButton.TOOL_MARK));
			toolList.put(ToolbarButton.TOOL_CHECK, new ButtonAttributes(ToolbarButton.TOOL_CHECK));
		}
		if ((controls & TOOL_ERASE_MASK) == TOOL_ERASE_MASK) {
			toolList.put(ToolbarButton.TOOL_ERASE, new ButtonAttributes(ToolbarButton.TOOL_ERASE));
		}
		if ((controls & TOOL_CALCULATOR_MASK) == TOOL_CALCULATOR_MASK) {
			toolList.put(ToolbarButton.TOOL_CALCULATOR, new ButtonAttributes(ToolbarButton.TOOL_CALCULATOR));
		}
		if ((controls & TOOL_NEXT_MASK) == TOOL_NEXT_MASK) {
			toolList.put(ToolbarButton.TOOL_NEXT, new ButtonAttributes(ToolbarButton.TOOL_NEXT));
		}
		if ((controls & TOOL_PREVIOUS_MASK) == TOOL_PREVIOUS_MASK) {
			toolList.put(ToolbarButton.TOOL_PREVIOUS, new ButtonAttributes(ToolbarButton.TOOL_PREVIOUS));
		}
		if ((controls & TOOL_CONFIRM_MASK) == TOOL_CONFIRM_MASK) {
			toolList.put(ToolbarButton.TOOL_CONFIRM, new ButtonAttributes(ToolbarButton.TOOL_CONFIRM));
		}
		if ((controls & TOOL_HELP_MASK) == TOOL_HELP_MASK) {
			toolList.put(ToolbarButton.TOOL_HELP, new ButtonAttributes(ToolbarButton.TOOL_HELP));
		}
		if ((controls & TOOL_QUIT_SAVE_MASK) == TOOL_QUIT_SAVE_MASK) {
			toolList.put(ToolbarButton.TOOL_SAVE, new ButtonAttributes(ToolbarButton.TOOL_SAVE));
		}
		if ((controls & TOOL_VOLUME_MASK) == TOOL_VOLUME_MASK) {
			toolList.put(ToolbarButton.TOOL_VOLUME, new ButtonAttributes(ToolbarButton.TOOL_VOLUME));
		}		
		if ((controls & TOOL_EXPLAIN_MASK) == TOOL_EXPLAIN_MASK) {
			toolList.put(ToolbarButton.TOOL_EXPLAIN, new ButtonAttributes(ToolbarButton.TOOL_EXPLAIN));
		}
		if ((controls & TOOL_CHECK_MASK) == TOOL_CHECK_MASK) {
			toolList.put(ToolbarButton.TOOL_CHECK, new ButtonAttributes(ToolbarButton.TOOL_CHECK));
		}
		if ((controls & TOOL_REFERENCE_MASK) == TOOL_REFERENCE_MASK) {
			toolList.put(ToolbarButton.TOOL_REFERENCE, new ButtonAttributes(ToolbarButton.TOOL_REFERENCE));
		}		
		// The calculator is also added without its control bit whenever a scientific or RPN
		// calculator is configured, which is why the calculator setters must run first.
		if (calcType == 1 || (this.calcTypeBitMask & CALC_SCIENTIFIC_MASK) == CALC_SCIENTIFIC_MASK) {
			toolList.put(ToolbarButton.TOOL_CALCULATOR, new ButtonAttributes(ToolbarButton.TOOL_CALCULATOR));
		}
		if ((calcType == 1 && isRpnCalc != null && isRpnCalc) || (this.calcTypeBitMask & CALC_RPN_MASK) == CALC_RPN_MASK) {
			toolList.put(ToolbarButton.TOOL_CALCULATOR, new ButtonAttributes(ToolbarButton.TOOL_CALCULATOR));
		}
	}
	/**
	 * A null id is ignored; an existing entry for the id is replaced by default attributes.
	 */
	public void addTool(ToolbarButton toolId) {
		if (toolId != null) {
			toolList.put(toolId, new ButtonAttributes(toolId));
		}
	}
	/**
	 * The map key comes from the attributes' own button id, so adding attributes for an existing
	 * button overwrites it.
	 */
	public void addTool(ButtonAttributes toolAtts) {
		if (toolAtts != null) {
			toolList.put(toolAtts.getToolbarButtonID(), toolAtts);
		}
	}
	public void removeTool(ToolbarButton toolbarButtonId) {
		toolList.remove(toolbarButtonId);
	}
	/**
	 * Maps an index to a button through TSP_TOOLS when the component type is 103, else through
	 * ECP_TOOLS; returns null if the button at that position is not in the map. E.g. index 2 on
	 * type 103 gives the SAVE entry.
	 */
	public ButtonAttributes getToolByIndex(int index) {
		if(ServerUtility.getCompType(super.getCompId()) == 103) {
			if(index >= 0 && index <= 17)
				return toolList.get(TSP_TOOLS[index]);
			else {
				// An out-of-range index is logged and then rejected with CandidateProcessException
				// rather than returning null.
				LOGGER.info("TSP tool's override ID is out of range: {}", index);
				throw new CandidateProcessException("Section tool's ID is out of range: " + index);
			}
		} else {
			if(index >= 0 && index <= 12)
				return toolList.get(ECP_TOOLS[index]);
			else {
				LOGGER.info("ECP tool's override ID is out of range: {}", index);
				throw new CandidateProcessException("Section tool's ID is out of range: " + index);
			}
		}
	}
	
	/**
	 * Returns the stored objects, not copies, in HashMap iteration order, which need not match the
	 * order the tools were added.
	 */
	public ButtonAttributes[] getAllTools() {
		ArrayList<ButtonAttributes> tools = new ArrayList<ButtonAttributes>();
		for (ButtonAttributes toolAtts : toolList.values()) {
			tools.add(toolAtts);
		}
		ButtonAttributes[] toolArray = new ButtonAttributes[tools.size()];
		tools.toArray(toolArray);
		return toolArray;
	}
	
	/**
	 * Returns clones of the tools the client handles itself (TIME_SHOW, TIME_HIDE, VIEW_TEXT,
	 * VIEW_QUESTION) plus the two answer tools when addAnswerTools is true; returns null, not an
	 * empty array, when none qualify.
	 */
	public ButtonAttributes[] getClientHandlingTools(boolean addAnswerTools) {
		ArrayList<ButtonAttributes> clientHandlTools = new ArrayList<ButtonAttributes>();
		for (ButtonAttributes toolAtts:toolList.values()) {
			if (!toolAtts.getToolbarButtonID().equals(ToolbarButton.TIME_SHOW) && 
					!toolAtts.getToolbarButtonID().equals(ToolbarButton.TIME_HIDE) && 
					!toolAtts.getToolbarButtonID().equals(ToolbarButton.TOOL_VIEW_TEXT) && 
					!toolAtts.getToolbarButtonID().equals(ToolbarButton.TOOL_VIEW_QUESTION)) {
				// other tools are handled by the server, except the answer tools when requested
				if (addAnswerTools && (toolAtts.getToolbarButtonID().equals(ToolbarButton.TOOL_VIEW_CORRECT_ANSWER) ||
					     toolAtts.getToolbarButtonID().equals(ToolbarButton.TOOL_VIEW_MY_ANSWER))) {
						clientHandlTools.add((ButtonAttributes)toolAtts.clone());
				}
			} else {
				clientHandlTools.add((ButtonAttributes)toolAtts.clone());
			}
				
		}
		ButtonAttributes[] buttons = null;
		if (clientHandlTools.size() > 0) {
			buttons = new ButtonAttributes[clientHandlTools.size()];
			clientHandlTools.toArray(buttons);
		}
		return buttons;
	}
	
	/**
	 * The complement of getClientHandlingTools: every other present button, built by
	 * createButtonAttributes so each carries its press instructions; the answer tools land in the
	 * review list through addButton.
	 */
	public ButtonData getServerHandlingTools(boolean isVisible, boolean isEnabled) {
		ButtonData data = new ButtonData();
		for (ToolbarButton toolButton:toolList.keySet()) {
			if (!toolButton.equals(ToolbarButton.TIME_SHOW) && 
					!toolButton.equals(ToolbarButton.TIME_HIDE) && 
					!toolButton.equals(ToolbarButton.TOOL_VIEW_TEXT) &&
					!toolButton.equals(ToolbarButton.TOOL_VIEW_QUESTION)) {
				ButtonAttributes newButton = this.createButtonAttributes(toolButton, isVisible, isEnabled);
				if (newButton != null) {
					data.addButton(newButton);
				}
			}
		}
		return data;
	}
	/**
	 * Builds a toolbar state update from clones without attaching any instructions; confirm is
	 * forced disabled and check forced hidden and disabled whatever the arguments say.
	 */
	public ButtonData getToolsForSetUIStatus(boolean isVisible, boolean isEnabled, boolean excludeExExit) {
		ButtonData data = new ButtonData();
		for (ButtonAttributes toolAtts:toolList.values()) {
			if (excludeExExit) {
				boolean exclude = false;
				for (ToolbarButton excludeToolId: EXCLUDED_TOOLS) {
					if (toolAtts.getToolbarButtonID().equals(excludeToolId)) {
						exclude = true;
						break;
					}
				}
				if (exclude) {
					continue;
				}
			}
			ToolbarButton toolbarButtonID = toolAtts.getToolbarButtonID();
			if (!toolbarButtonID.equals(ToolbarButton.TIME_SHOW) &&
				!toolbarButtonID.equals(ToolbarButton.TIME_HIDE) &&
				!toolbarButtonID.equals(ToolbarButton.TOOL_VIEW_TEXT) &&
				!toolbarButtonID.equals(ToolbarButton.TOOL_VIEW_QUESTION)) {
				// The clone keeps the stored entry untouched while visibility and enabled state
				// are overridden.
				ButtonAttributes newBttons = (ButtonAttributes)toolAtts.clone();
				newBttons.setVisible(isVisible);
				if(newBttons.getToolbarButtonID().equals(ToolbarButton.TOOL_CONFIRM)) {
					newBttons.setEnabled(false);
				} else {
					newBttons.setEnabled(isEnabled);
				}
				if(newBttons.getToolbarButtonID().equals(ToolbarButton.TOOL_CHECK)) {
					newBttons.setVisible(false);
					newBttons.setEnabled(false);
				}
				data.addButton(newBttons);
			}
		}
		return data;
	}
	
	public boolean isToolExist(ToolbarButton toolId) {
		return toolList.containsKey(toolId);
	}
	/**
	 * Returns null if the button is not in the map; otherwise a clone, so setting instructions and
	 * state here never alters the stored entry.
	 */
	public ButtonAttributes createButtonAttributes(ToolbarButton toolbarButtonId, boolean isVisible, boolean isEnable) {
		ButtonAttributes baseToolAtts = toolList.get(toolbarButtonId);
		if (baseToolAtts == null) {
			return null;
		}
		ButtonAttributes toolAtts = (ButtonAttributes)baseToolAtts.clone();
		if (toolbarButtonId.equals(ToolbarButton.TOOL_REFERENCE)) {
			toolAtts.setInstructions(new ClientInstruction[]{new DisplayReference()});;
		} else if (toolbarButtonId.equals(ToolbarButton.TOOL_HELP)) {
			UIData uiData = new UIData();
			uiData.setTitleRight("");
			toolAtts.setInstructions(new ClientInstruction[] {new UIInstruction(uiData), new DisplayHelp()});
		} else if (toolbarButtonId.equals(ToolbarButton.TOOL_NEXT)) {
			// With a confirm tool present, next does not move: it sends a toolbar update in which
			// every tool but exit is visible and disabled, except confirm and help, which are
			// enabled; moving on is left to confirm's own instructions.
			if (this.isConfirmTool()) {
				// The third argument drops the exit tool from this update, and the returned
				// buttons are clones, so enabling them below does not touch the map.
				ButtonData navigateButtonData = this.getToolsForSetUIStatus(true, false, true);
				ButtonAttributes[] navigateButtons = navigateButtonData.getTestButtons();
				for (ButtonAttributes navigateButton: navigateButtons) {
						if (navigateButton.getToolbarButtonID().equals(ToolbarButton.TOOL_CONFIRM) ||
							navigateButton.getToolbarButtonID().equals(ToolbarButton.TOOL_HELP)) {
								navigateButton.setEnabled(true);
						}
				}
				UIData uiData = new UIData();
				uiData.addAllToolbarButtons(navigateButtons);
				toolAtts.setInstructions(new ClientInstruction[] { new UIInstruction(uiData) });
			} else {
				// Without confirm, next reports termination code "0" to the server and then moves
				// to the next item; previous below uses "1" and moves back.
				toolAtts.setInstructions(new ClientInstruction[] { new ServerCallback(new SetTerminationCode("0"))
				, new MoveToNextItem(true) });
			}
		} else if (toolbarButtonId.equals(ToolbarButton.TOOL_PREVIOUS)) {
			toolAtts.setInstructions(new ClientInstruction[] { new ServerCallback(new SetTerminationCode("1"))
					, new MoveToPreviousItem(true) });
		} else if (toolbarButtonId.equals(ToolbarButton.TOOL_CONFIRM)) {
			toolAtts.setInstructions(new ClientInstruction[] { new ServerCallback(new SetTerminationCode("0")) 
					, new MoveToNextItem(true)});
    	} else if (toolbarButtonId.equals(ToolbarButton.TOOL_CALCULATOR)) {
    		// Check order decides the result: calcType 1 with RPN still gives 1, because the
    		// scientific test runs first; with calcType -1, mask 4 gives 4 and mask 5 gives 1;
    		// calcType 3 gives 3; anything else gives 0.
    		int calcType = 0;
			if (this.isScientificCalculator()) {
				calcType = 1;
			} else if(this.isScientificRPNCalculator()) {
				calcType = 4;
			} else if (this.isGraphicCalculator()) {
				calcType = 3;
			}
    		toolAtts.setInstructions(new ClientInstruction[] {new ToggleCalculator(calcType)});
		} else if (toolbarButtonId.equals(ToolbarButton.TOOL_TIMER)) {
			toolAtts.setInstructions(new ClientInstruction[] { new ToggleTimerDisplay() });
		} else if (toolbarButtonId.equals(ToolbarButton.TOOL_MARK)) {
			toolAtts.setInstructions(new ClientInstruction[] { new ToggleItemMarked() });
		} else if (toolbarButtonId.equals(ToolbarButton.TOOL_CHECK)) {
			toolAtts.setInstructions(new ClientInstruction[] { new ToggleItemMarked() });
		} else if (toolbarButtonId.equals(ToolbarButton.TOOL_VOLUME)) {
			// Pressing volume logs an event to the server before the volume control opens on the
			// client.
			toolAtts.setInstructions(new ClientInstruction[] { new ServerCallback(new LogEvent(30,"Volume Tool")), new DisplayVolumeControl() });			
		} else if (toolbarButtonId.equals(ToolbarButton.TOOL_REVIEW)) {
			toolAtts.setInstructions(new ClientInstruction[] { new DisplayReview() });			
		} else if (toolbarButtonId.equals(ToolbarButton.TOOL_VIEW_CORRECT_ANSWER)) {
			toolAtts.setInstructions(new ClientInstruction[] { new SetCorrectAnswer() });
		} else if (toolbarButtonId.equals(ToolbarButton.TOOL_VIEW_MY_ANSWER)) {
			toolAtts.setInstructions(new ClientInstruction[] { new SetCandidateAnswer() });
		} else if (toolbarButtonId.equals(ToolbarButton.TOOL_PLAY)) {
		} else if (toolbarButtonId.equals(ToolbarButton.TIME_SHOW)) {
		} else if (toolbarButtonId.equals(ToolbarButton.TIME_HIDE)) {
		} else if (toolbarButtonId.equals(ToolbarButton.TOOL_ERASE)) {
		} else if (toolbarButtonId.equals(ToolbarButton.TOOL_EXPLAIN)) {
		} else if (toolbarButtonId.equals(ToolbarButton.TOOL_EXIT)) {
		} else if (toolbarButtonId.equals(ToolbarButton.TOOL_SAVE)) {
		} else if (toolbarButtonId.equals(ToolbarButton.TOOL_QUIT)) {
		}
		// Check is always returned hidden and confirm always disabled, overriding the arguments as
		// getToolsForSetUIStatus does.
		if(toolAtts.getToolbarButtonID().equals(ToolbarButton.TOOL_CHECK)) {
			toolAtts.setVisible(false);
		} else {
			toolAtts.setVisible(isVisible);
		}
		if(toolAtts.getToolbarButtonID().equals(ToolbarButton.TOOL_CONFIRM)) {
			toolAtts.setEnabled(false);
		} else {
			toolAtts.setEnabled(isEnable);
		}
		return toolAtts;
	}
	/**
	 * Sorts built buttons into two lists: the two answer-view tools go to review and everything
	 * else goes to test.
	 */
	public static class ButtonData implements Serializable {
		private List<ButtonAttributes> testButtonList = new ArrayList<ButtonAttributes>();
		private List<ButtonAttributes> reviewButtonList = new ArrayList<ButtonAttributes>();
		public void addButton(ButtonAttributes button) {
			if (button.getToolbarButtonID().equals(ToolbarButton.TOOL_VIEW_CORRECT_ANSWER) || 
					button.getToolbarButtonID().equals(ToolbarButton.TOOL_VIEW_MY_ANSWER)) {
				reviewButtonList.add(button);
			} else {
				testButtonList.add(button);
			}
		}
		/**
		 * Returns a new zero-length array when empty, unlike getClientHandlingTools, which returns
		 * null.
		 */
		public ButtonAttributes[] getTestButtons() {
			ButtonAttributes[] buttonArray = new ButtonAttributes[0]; 
			if (testButtonList.size() > 0) {
				buttonArray = new ButtonAttributes[testButtonList.size()];
				testButtonList.toArray(buttonArray);
			}
			return buttonArray;
		}
		/**
		 * Returns the live list, so changes by the caller show up in this ButtonData.
		 */
		public List<ButtonAttributes> getReviewButtons() {
			return reviewButtonList;
		}
		/**
		 * Test buttons come first, then review buttons, each list in the order its buttons were
		 * added.
		 */
		public  ArrayList<Object> getAllButtons(){
			ArrayList<Object> allBttons = new ArrayList<Object>(); 
			allBttons.addAll(testButtonList);
			allBttons.addAll(reviewButtonList);
			return allBttons;
		}
	}
}
