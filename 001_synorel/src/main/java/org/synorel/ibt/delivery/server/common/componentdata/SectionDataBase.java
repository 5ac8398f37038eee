package org.synorel.ibt.delivery.server.common.componentdata;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.synorel.ibt.delivery.common.componentdata.ButtonAttributes;
import org.synorel.ibt.delivery.common.componentdata.UIData;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientInstruction;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplayHelp;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplayRationale;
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
 * SectionDataBase is an abstract base class for section(item set) data.
 */

public abstract class SectionDataBase extends NodeCompDataBase {
	
	//Fields
	
	// for logging
	private static final Logger Log = 
									LoggerFactory.getLogger(SectionDataBase.class);
	
	/**
	 * Primary control "none"
	 */
	final static int TOOL_NONE_MASK = 0x0000;

	/**
	 * Primary control "quit"
	 */
	final static int TOOL_QUIT_MASK = 0x0001;

	/**
	 * Primary control "exit"
	 */
	final static int TOOL_EXIT_MASK = 0x0002;

	/**
	 * Primary control "timer"
	 */
	final static int TOOL_TIMER_MASK = 0x0004;

	/**
	 * Primary control "review"
	 */
	final static int TOOL_REVIEW_MASK = 0x0008;

	/**
	 * Primary control "mark"
	 */
	final static int TOOL_MARK_MASK = 0x0010;

	/**
	 * Primary control "erase"
	 */
	final static int TOOL_ERASE_MASK = 0x0020;

	/**
	 * Primary control "calculator"
	 */
	final static int TOOL_CALCULATOR_MASK = 0x0040;

	/**
	 * Primary control "next"
	 */
	final static int TOOL_NEXT_MASK = 0x0080;

	/**
	 * Primary control "previous"
	 */
	final static int TOOL_PREVIOUS_MASK = 0x0100;

	/**
	 * Primary control "confirm"
	 */
	final static int TOOL_CONFIRM_MASK = 0x0200;

	/**
	 * Primary control "help"
	 */
	final static int TOOL_HELP_MASK = 0x0400;

	/**
	 * Primary control "quit save" 
	 */
	final static int TOOL_QUIT_SAVE_MASK = 0x0800;

	/**
	 * Primary control "volume"
	 */
	final static int TOOL_VOLUME_MASK = 0x1000;

	/**
	 * Primary control "explain"
	 */
	final static int TOOL_EXPLAIN_MASK = 0x2000;

	/**
	 * Primary control "check"
	 */
	final static int TOOL_CHECK_MASK = 0x4000;
	
	/**
	 * Primary control "reference"
	 */
	final static int TOOL_REFERENCE_MASK = 0x8000;
	
	/**
	 * Calculator type: Scientific
	 */
	final static int CALC_SCIENTIFIC_MASK = 0x0001;
	
	/**
	 * Calculator type: Mouse and Key
	 */
	final static int CALC_MOUSEKEY_MASK = 0x0002;
	
	/**
	 * Calculator type: RPN
	 */
	final static int CALC_RPN_MASK = 0x0004;	
	
	/**
	 * Test delivery engine mode: Linear
	 */
	final static int TEST_LINEAR = 0;
	
	/**
	 * Test delivery engine mode: Adaptive
	 */
	final static int TEST_ADAPTIVE = 1;
	
	/**
	 * Test delivery engine mode: Essay
	 */
	final static int TEST_ESSAY = 2;
	
	/**
	 * Test delivery engine mode: CMT
	 */
	final static int TEST_CMT = 3;
	
	/**
	 * Test delivery engine mode: SST
	 */
	final static int TEST_SST = 4;
	
	/**
	 * Serial version number
	 */
	private static final long serialVersionUID = 8541390481778853962L;

	/**
	 * Calculator type
	 */
	private int calcType = -1;
	
	private int calcTypeBitMask;

    /**
    *  Whether the scientific calculator uses RPN mode
    */
    private Boolean isRpnCalc = null;
	
	/**
	 * Whether using mouse and key mode
	 */
	private Boolean isMouseAndKey = null;
	
	/**
	 * Primary controls so defined
	 */
	private int primaryControls;
		
	/**
	 * Array of tools {@link ButtonAttributes}
	 */
	private HashMap<ToolbarButton, ButtonAttributes> toolList = new HashMap<ToolbarButton, ButtonAttributes>();
	
	/**
	 * Each entry listed here is skipped by getToolsForSetUIStatus whenever the client controls the
	 * UI.
	 */
	private static final ToolbarButton[] TOOL_NOT_SET_UI_STATUS = new ToolbarButton[1];
	static {
        // Buttons left out of setUIStatus when the client controls the UI.
		TOOL_NOT_SET_UI_STATUS[0] = ToolbarButton.TOOL_EXIT;
	}
	
	/**
	 * Order matters: getToolByIndex maps an override ID straight to a slot here, so reordering
	 * entries changes which button every existing ID refers to.
	 */
	private static final ToolbarButton[] TOOL_TSP = new ToolbarButton[18];
	static {
		TOOL_TSP[0] = ToolbarButton.TOOL_MARK;
		TOOL_TSP[1] = ToolbarButton.TOOL_QUIT;
		TOOL_TSP[2] = ToolbarButton.TOOL_SAVE;
		TOOL_TSP[3] = ToolbarButton.TOOL_TIMER;
		TOOL_TSP[4] = ToolbarButton.TOOL_EXIT;
		TOOL_TSP[5] = ToolbarButton.TOOL_ERASE;
		TOOL_TSP[6] = ToolbarButton.TOOL_VOLUME;
		TOOL_TSP[7] = ToolbarButton.TOOL_DISPLAY_RATIONAL;
		TOOL_TSP[8] = ToolbarButton.TOOL_REVIEW;
		TOOL_TSP[9] = ToolbarButton.TOOL_PREVIOUS;
		TOOL_TSP[10] = ToolbarButton.TOOL_HELP;
		TOOL_TSP[11] = ToolbarButton.TOOL_NEXT;
		TOOL_TSP[12] = ToolbarButton.TOOL_CALCULATOR;
		TOOL_TSP[13] = ToolbarButton.TOOL_CONFIRM;
		TOOL_TSP[14] = ToolbarButton.TOOL_REFERENCE;
		TOOL_TSP[15] = ToolbarButton.TOOL_CHECK;
		TOOL_TSP[16] = ToolbarButton.TOOL_VIEW_CORRECT_ANSWER;
		TOOL_TSP[17] = ToolbarButton.TOOL_VIEW_MY_ANSWER;
	}

	/**
	 * Same rule as TOOL_TSP. The index is the override ID, and the length must stay 13 to agree
	 * with the bound checked in getToolByIndex.
	 */
	private static final ToolbarButton[] TOOL_ECP = new ToolbarButton[13];
	static {
		TOOL_ECP[0] = ToolbarButton.TOOL_MARK;
		TOOL_ECP[1] = ToolbarButton.TOOL_QUIT;
		TOOL_ECP[2] = ToolbarButton.TOOL_SAVE;
		TOOL_ECP[3] = ToolbarButton.TOOL_TIMER;
		TOOL_ECP[4] = ToolbarButton.TOOL_EXIT;
		TOOL_ECP[5] = ToolbarButton.TOOL_ERASE;
		TOOL_ECP[6] = ToolbarButton.TOOL_REVIEW;
		TOOL_ECP[7] = ToolbarButton.TOOL_PREVIOUS;
		TOOL_ECP[8] = ToolbarButton.TOOL_HELP;
		TOOL_ECP[9] = ToolbarButton.TOOL_NEXT;
		TOOL_ECP[10] = ToolbarButton.TOOL_CALCULATOR;
		TOOL_ECP[11] = ToolbarButton.TOOL_CONFIRM;
		TOOL_ECP[12] = ToolbarButton.TOOL_CHECK;
	}

	//Constructor
	
	/**
	 * Constructor.
	 */
	public SectionDataBase() {
		// Both answer-view buttons are registered in every section, with their labels. A later
		// setPrimaryControls never removes them.
		super();
		ButtonAttributes correctAnswerBtn = new ButtonAttributes(ToolbarButton.TOOL_VIEW_CORRECT_ANSWER);
		correctAnswerBtn.setText("Correct Answer");
        addTool(correctAnswerBtn);
        ButtonAttributes myAnswerBtn = new ButtonAttributes(ToolbarButton.TOOL_VIEW_MY_ANSWER);
        myAnswerBtn.setText("My Answer");
        addTool(myAnswerBtn);
	}
	
	//Methods
	
	/**
	 * @return the calcType
	 */
	public int getCalcType() {
		return calcType;
	}

	/**
	 * @param calcType the calcType to set
	 */
	public void setCalcType(int calcType) {
		this.calcType = calcType;
	}
	
	/**
	 * @param calcType the calculator type bitmask
	 */
	public void setCalcTypeBitMask(int calcType) {
		this.calcTypeBitMask = calcType;
	}
	
	/**
	 * @param isRpnCalc the isRpnCalc to set
	 */
	public void setRpnCalc(Boolean isRpnCalc) {
		this.isRpnCalc = isRpnCalc;
	}
	
	/**
	 * @param isMouseAndKey the isMouseAndKey
	 */
	public void setMouseAndKey(Boolean isMouseAndKey) {
		this.isMouseAndKey = isMouseAndKey;
	}

	/**
	 * @return the primaryControls
	 */
	public int getPrimaryControls() {
		return primaryControls;
	}
	
	/**
	 * @return true, if quit tool exists; false otherwise
	 */
	public boolean isQuitTool() {
		return toolList.containsKey(ToolbarButton.TOOL_QUIT);
	}
	
	/**
	 * @return true, if exit tool exists; false otherwise
	 */
	public boolean isExitTool() {
	    return toolList.containsKey(ToolbarButton.TOOL_EXIT);
	}
	
	/**
     * @return true, if time tool exists; false otherwise
     */
	public boolean isTimeTool() {
	    return toolList.containsKey(ToolbarButton.TOOL_TIMER);
	}
	
	/**
	 * @return true, if review tool exists; false otherwise
	 */
	public boolean isReviewTool() {
	    return toolList.containsKey(ToolbarButton.TOOL_REVIEW);
	}
	
	/**
	 * @return true, if mark tool exists; false otherwise
	 */
	public boolean isMarkTool() {
	    return toolList.containsKey(ToolbarButton.TOOL_MARK);
	}
	
	/**
	 * @return true, if erase tool exists; false otherwise
	 */
	public boolean isEraseTool() {
	    return toolList.containsKey(ToolbarButton.TOOL_ERASE);
	}
	
	/**
     * @return true, if calculator tool exists; false otherwise
     */
	public boolean isCalculatorTool() {
	    return toolList.containsKey(ToolbarButton.TOOL_CALCULATOR);
	}
	/**
	 * @return true, if next tool exists; false otherwise
	 */
	public boolean isNextTool() {
	    return toolList.containsKey(ToolbarButton.TOOL_NEXT);
	}
	
	/**
     * @return true, if previous tool exists; false otherwise
     */
	public boolean isPreviousTool() {
	    return toolList.containsKey(ToolbarButton.TOOL_PREVIOUS);
	}
	
	/**
     * @return true, if confirm tool exists; false otherwise
     */
	public boolean isConfirmTool() {
	    return toolList.containsKey(ToolbarButton.TOOL_CONFIRM);
	}
	
	/**
     * @return true, if help tool exists; false otherwise
     */
	public boolean isHelpTool() {
	    return toolList.containsKey(ToolbarButton.TOOL_HELP);
	}
	
	/**
     * @return true, if quit save tool exists; false otherwise
     */
	public boolean isQuitSaveTool() {
	    return toolList.containsKey(ToolbarButton.TOOL_SAVE);
	}
	
	/**
     * @return true, if volume tool exists; false otherwise
     */
	public boolean isVolumeTool() {
	    return toolList.containsKey(ToolbarButton.TOOL_VOLUME);
	}
	
	/**
     * @return true, if explain tool exists; false otherwise
     */
	public boolean isExplainTool() {
	    return toolList.containsKey(ToolbarButton.TOOL_EXPLAIN);
	}
	
	/**
     * @return true, if check tool exists; false otherwise
     */
	public boolean isCheckTool() {
	    return toolList.containsKey(ToolbarButton.TOOL_CHECK);
	}
	
	/**
     * @return true, if reference tool exists; false otherwise
     */
	public boolean isReferenceTool() {
	    return toolList.containsKey(ToolbarButton.TOOL_REFERENCE);
	}
	
	/**
	 * @return true, if scientific calculator; false otherwise
	 */
	public boolean isScientificCalculator() {
		// A calcType other than -1 takes precedence, and calcTypeBitMask is consulted only while
		// calcType is still unset.
		if (this.calcType != -1) {
		    return (this.calcType == 1);
	    } else {
	        // CALC_SCIENTIFIC_MASK is 0x0001, so the masked value is either 0 or 1, and comparing
	        // against 1 works the same as comparing against the mask.
	        return ((this.calcTypeBitMask & CALC_SCIENTIFIC_MASK) == 1);
        }
	}
	
	/**
	 * @return true, if scientific graphic calculator; false otherwise
	 */
	public boolean isGraphicCalculator() {
		// Only calcType identifies the graphic calculator. The bitmask has no graphic flag, so
		// this is false whenever calcType is -1.
		return (this.calcType != -1) &&
                (this.calcType == 3);
	}
	
	/**
	 * @return true, if scientific RPN calculator; false otherwise
	 */
	public boolean isScientificRPNCalculator() {
		// In calcType mode, RPN needs calcType 1 and an explicit TRUE isRpnCalc. A null isRpnCalc
		// counts as false.
		if (this.calcType != -1) {
		    return (this.calcType == 1) &&
                    (this.isRpnCalc != null) && 
                    (this.isRpnCalc.booleanValue()); 
	    } else {
	        return ((this.calcTypeBitMask & CALC_RPN_MASK) == CALC_RPN_MASK);
        }
	}
	
	/**
     * @return true, if time tool, with a show setting, exists; false otherwise
     */
    public boolean isShowTimeTool() {
        return toolList.containsKey(ToolbarButton.TIME_SHOW);
    }

    /**
     * @return true, if time tool, with a hide setting, exists; false otherwise
     */
    public boolean isHideTimeTool() {
        return toolList.containsKey(ToolbarButton.TIME_HIDE);
    }
	
	/**
	 * @return true, if play tool exists; false otherwise
	 */
	public boolean isPlayTool() {
	    return toolList.containsKey(ToolbarButton.TOOL_DISPLAY_RATIONAL);
	}

	/**
     * @return View Test as Text button attributes, or null if DNE
     */
	public ButtonAttributes getViewText() {
	    return toolList.get(ToolbarButton.TOOL_VIEW_TEXT);
	}
	
	/**
     * @return View Test Question button attributes, or null if DNE
     */
    public ButtonAttributes getViewQuestion() {
        return toolList.get(ToolbarButton.TOOL_VIEW_QUESTION);
    }
	
	/**
	 * @return true, if mouse an key calculator selected; false otherwise
	 */
	public boolean isMouseAndKey() {
		// An explicit setMouseAndKey value, true or false, overrides the CALC_MOUSEKEY_MASK bit;
		// the bit is used only while the field is null.
		if (this.isMouseAndKey != null) {
			return this.isMouseAndKey.booleanValue();
		} else {
			return ((this.calcTypeBitMask & CALC_MOUSEKEY_MASK) == CALC_MOUSEKEY_MASK);
		}
	}
	
	/**
	 * @param primaryControls the primaryControls to set
	 */
	public void setPrimaryControls(int primaryControls) {
		// This method only adds tools and never removes them. Clearing a bit in a later call
		// leaves the earlier button in toolList, and a bit that is set replaces any custom
		// ButtonAttributes for that button with a fresh default.
		this.primaryControls = primaryControls;
		
		if ((primaryControls & TOOL_QUIT_MASK) == TOOL_QUIT_MASK)
			toolList.put(ToolbarButton.TOOL_QUIT, new ButtonAttributes(ToolbarButton.TOOL_QUIT));
		
		if ((primaryControls & TOOL_EXIT_MASK) == TOOL_EXIT_MASK)
			toolList.put(ToolbarButton.TOOL_EXIT, new ButtonAttributes(ToolbarButton.TOOL_EXIT));
		
		if ((primaryControls & TOOL_TIMER_MASK) == TOOL_TIMER_MASK)
			toolList.put(ToolbarButton.TOOL_TIMER, new ButtonAttributes(ToolbarButton.TOOL_TIMER));
		
		if ((primaryControls & TOOL_REVIEW_MASK) == TOOL_REVIEW_MASK)
			toolList.put(ToolbarButton.TOOL_REVIEW, new ButtonAttributes(ToolbarButton.TOOL_REVIEW));
		
		// The mark bit also adds TOOL_CHECK, so TOOL_CHECK is present even when TOOL_CHECK_MASK is
		// clear.
		if ((primaryControls & TOOL_MARK_MASK) == TOOL_MARK_MASK) {
			toolList.put(ToolbarButton.TOOL_MARK, new ButtonAttributes(ToolbarButton.TOOL_MARK));
			toolList.put(ToolbarButton.TOOL_CHECK, new ButtonAttributes(ToolbarButton.TOOL_CHECK));
		}
		
		if ((primaryControls & TOOL_ERASE_MASK) == TOOL_ERASE_MASK)
			toolList.put(ToolbarButton.TOOL_ERASE, new ButtonAttributes(ToolbarButton.TOOL_ERASE));
		
		if ((primaryControls & TOOL_CALCULATOR_MASK) == TOOL_CALCULATOR_MASK)
			toolList.put(ToolbarButton.TOOL_CALCULATOR, new ButtonAttributes(ToolbarButton.TOOL_CALCULATOR));
		
		if ((primaryControls & TOOL_NEXT_MASK) == TOOL_NEXT_MASK)
			toolList.put(ToolbarButton.TOOL_NEXT, new ButtonAttributes(ToolbarButton.TOOL_NEXT));
		
		if ((primaryControls & TOOL_PREVIOUS_MASK) == TOOL_PREVIOUS_MASK)
			toolList.put(ToolbarButton.TOOL_PREVIOUS, new ButtonAttributes(ToolbarButton.TOOL_PREVIOUS));
		
		if ((primaryControls & TOOL_CONFIRM_MASK) == TOOL_CONFIRM_MASK)
			toolList.put(ToolbarButton.TOOL_CONFIRM, new ButtonAttributes(ToolbarButton.TOOL_CONFIRM));
		
		if ((primaryControls & TOOL_HELP_MASK) == TOOL_HELP_MASK)
			toolList.put(ToolbarButton.TOOL_HELP, new ButtonAttributes(ToolbarButton.TOOL_HELP));
		
		// TOOL_QUIT_SAVE_MASK maps to the TOOL_SAVE button, which is the key isQuitSaveTool tests.
		if ((primaryControls & TOOL_QUIT_SAVE_MASK) == TOOL_QUIT_SAVE_MASK)
			toolList.put(ToolbarButton.TOOL_SAVE, new ButtonAttributes(ToolbarButton.TOOL_SAVE));
		
		if ((primaryControls & TOOL_VOLUME_MASK) == TOOL_VOLUME_MASK)
			toolList.put(ToolbarButton.TOOL_VOLUME, new ButtonAttributes(ToolbarButton.TOOL_VOLUME));
		
		if ((primaryControls & TOOL_EXPLAIN_MASK) == TOOL_EXPLAIN_MASK)
			toolList.put(ToolbarButton.TOOL_EXPLAIN, new ButtonAttributes(ToolbarButton.TOOL_EXPLAIN));
		
		if ((primaryControls & TOOL_CHECK_MASK) == TOOL_CHECK_MASK)
			toolList.put(ToolbarButton.TOOL_CHECK, new ButtonAttributes(ToolbarButton.TOOL_CHECK));
		
		if ((primaryControls & TOOL_REFERENCE_MASK) == TOOL_REFERENCE_MASK)
			toolList.put(ToolbarButton.TOOL_REFERENCE, new ButtonAttributes(ToolbarButton.TOOL_REFERENCE));
		
		// A scientific or RPN calculator setting adds TOOL_CALCULATOR even without
		// TOOL_CALCULATOR_MASK. This reads calcType, calcTypeBitMask and isRpnCalc as they are
		// now, so setting those after this method has no effect on toolList.
		if ((this.calcType == 1) 
				|| ((this.calcTypeBitMask & CALC_SCIENTIFIC_MASK) == 1)) 
			toolList.put(ToolbarButton.TOOL_CALCULATOR, new ButtonAttributes(ToolbarButton.TOOL_CALCULATOR));
		
		if (((this.calcType == 1) &&
				(this.isRpnCalc != null) &&
				(this.isRpnCalc.booleanValue())) ||
				((this.calcTypeBitMask & CALC_RPN_MASK) == CALC_RPN_MASK))
			toolList.put(ToolbarButton.TOOL_CALCULATOR, new ButtonAttributes(ToolbarButton.TOOL_CALCULATOR));
	}
	
	/**
	 * Adds a tool by its type.
	 * @param tool Tool type.
	 */
	public void addTool(ToolbarButton tool) {
		// A null type is ignored instead of being inserted as a null key.
		if (tool != null) {
			toolList.put(tool, new ButtonAttributes(tool));
		}
	}
	
	/**
	 * Adds a tool by ButtonAttributes.
	 * @param tool ButtonAttributes.
	 */
	public void addTool(ButtonAttributes tool) {
		if (tool != null) {
			// The button's own ID is the key, so adding a second button with the same ID replaces
			// the first.
			toolList.put(tool.getToolbarButtonID(), tool);
		}
	}
	
	/**
	 * Removes a tool by its type.
	 * @param tool Tool type.
	 */
	public void removeTool(ToolbarButton tool) {
		toolList.remove(tool);
	}
	
	/**
	 * @param id Tool ID.
	 * @return Tool display data at the specified index.
	 */
	public ButtonAttributes getToolByIndex(int id) {
		// Component type 103 selects the 18-entry TOOL_TSP table; any other type uses the 13-entry
		// TOOL_ECP table. Index 5 therefore means TOOL_ERASE in both, but index 6 means
		// TOOL_VOLUME for 103 and TOOL_REVIEW otherwise.
		if (ServerUtility.getCompType(super.getCompId()) == 103) {
			// The bound 17 is the last index of TOOL_TSP. Entries added to TOOL_TSP need this
			// bound raised to match, or they can never be reached.
			if (id >= 0 && id <= 17) {
				// A valid index whose tool is not in toolList returns null rather than throwing,
				// so callers must handle a null result.
				return toolList.get(TOOL_TSP[id]);
			}
			else {
				Log.info("TSP tool's override ID is out of range: {}", id);
				throw new CandidateProcessException("Section tool's ID is out of range: " + id);
			}
		} 
		else { 
			// The bound 12 is the last index of TOOL_ECP and must change together with that
			// array's length.
			if (id >= 0 && id <= 12) {
				return toolList.get(TOOL_ECP[id]);
			}
			else {
				Log.info("ECP tool's override ID is out of range: {}", id);
				throw new CandidateProcessException("Section tool's ID is out of range: " + id);
			}
		}
	}	
	
	/**
	 * @return Returns all tools information.
	 */
	public ButtonAttributes[] getAllTools() {
	    List<ButtonAttributes> list = new ArrayList<ButtonAttributes>();
	    
	    for (ButtonAttributes tool : toolList.values()) {
            list.add(tool);
        }
	    
	    ButtonAttributes[] tools = new ButtonAttributes[list.size()];
	    list.toArray(tools);
	    
	    return tools;
	}
	
	/**
     * @return Returns the tools that are to be processed/handled by the client 
     *          in response to a button's press.
	 * @param isReviewLaunch boolean that is true if the launch is review  
     */
	public ButtonAttributes[] getClientHandlingTools(boolean isReviewLaunch) {
        List<ButtonAttributes> list = new ArrayList<ButtonAttributes>();
        
        for (ButtonAttributes tool : toolList.values()) {
            // Time show/hide and view text/question buttons are always returned to the client as
            // clones. The answer and rationale buttons are returned only for a review launch.
            if (tool.getToolbarButtonID().equals(ToolbarButton.TIME_SHOW) || 
                tool.getToolbarButtonID().equals(ToolbarButton.TIME_HIDE) ||
                tool.getToolbarButtonID().equals(ToolbarButton.TOOL_VIEW_TEXT) ||
                tool.getToolbarButtonID().equals(ToolbarButton.TOOL_VIEW_QUESTION)) {
                ButtonAttributes clonedTool = (ButtonAttributes) tool.clone();
                list.add(clonedTool);
            } else if (isReviewLaunch && 
                    (tool.getToolbarButtonID().equals(ToolbarButton.TOOL_VIEW_CORRECT_ANSWER) ||
                    tool.getToolbarButtonID().equals(ToolbarButton.TOOL_VIEW_MY_ANSWER) ||
                    tool.getToolbarButtonID().equals(ToolbarButton.TOOL_DISPLAY_RATIONAL))) {
                ButtonAttributes clonedTool = (ButtonAttributes) tool.clone();
                list.add(clonedTool);
            }
        }
        
        // Returns null, not an empty array, when no tool qualifies, so callers must check for
        // null.
        ButtonAttributes[] tools = null;
        
        if (list.size() > 0) {
            tools = new ButtonAttributes[list.size()];
            list.toArray(tools);
        }
        
        return tools;
	}
	
	/**
	 * @return Returns the tools that are to be processed/handled by the server
	 *          in response to a button's press.
	 */
	public ButtonData getServerHandlingTools(boolean isVisible, boolean isEnabled) {
	    ButtonData buttonData = new ButtonData();
	    
	    for (ToolbarButton tool : toolList.keySet()) {
	        // This excludes the same four client-handled buttons, so each tool is handled by
	        // either client or server, never both.
	        if (!tool.equals(ToolbarButton.TIME_SHOW) &&
	            !tool.equals(ToolbarButton.TIME_HIDE) &&
	            !tool.equals(ToolbarButton.TOOL_VIEW_TEXT) &&
	            !tool.equals(ToolbarButton.TOOL_VIEW_QUESTION)) {
                // The result is null only when the key is missing, which cannot happen while
                // iterating keySet without concurrent changes.
                ButtonAttributes button = createButtonAttributes(tool, isVisible, isEnabled);
                if (button != null) {
                  buttonData.addButton(button);
                }
	        }
	    }
	    
	    return buttonData;
	}
	
	/**
     * @return Returns copies of the tools with the UI status to be sent
	 *          in setUIStatus
     */
	public ButtonData getToolsForSetUIStatus(boolean isVisible, boolean isEnabled, boolean isUIControlledByClient) {
	    ButtonData buttonData = new ButtonData();
	    	    
	    // The label lets the inner loop over TOOL_NOT_SET_UI_STATUS skip the whole outer
	    // iteration.
	    nextButton:
	    for (ButtonAttributes button : toolList.values()) {
	    	//check the array of buttons
        	//not to send to client in setUIStatus
        	//for buttons that are handled on client
			if (isUIControlledByClient) {
				for (ToolbarButton tool : TOOL_NOT_SET_UI_STATUS) {
					if (button.getToolbarButtonID().equals(tool)) {
						continue nextButton;
					}
				} 
			}
	        ToolbarButton tool = button.getToolbarButtonID();
	        if (!tool.equals(ToolbarButton.TIME_SHOW) &&
    	        !tool.equals(ToolbarButton.TIME_HIDE) &&
    	        !tool.equals(ToolbarButton.TOOL_VIEW_TEXT) &&
    	        !tool.equals(ToolbarButton.TOOL_VIEW_QUESTION)) {
	        	// Changes go on a clone, so toolList entries keep their stored visibility and
	        	// enabled state.
	        	ButtonAttributes clonedTool = (ButtonAttributes) button.clone();
	        	clonedTool.setVisible(isVisible);
	        	// Confirm is forced disabled and check is forced hidden and disabled, whatever
	        	// isVisible and isEnabled are.
	        	if (clonedTool.getToolbarButtonID().equals(ToolbarButton.TOOL_CONFIRM)) {
	        		//always keep confirm button disabled for UIStatus
	        		clonedTool.setEnabled(false);
	        	} else {
	        		clonedTool.setEnabled(isEnabled);
	        	}
	            //hide and disable the check button for UIStatus
	        	if (clonedTool.getToolbarButtonID().equals(ToolbarButton.TOOL_CHECK)) {
	        		clonedTool.setVisible(false);
	        		clonedTool.setEnabled(false);
	        	} 
	        	buttonData.addButton(clonedTool);
	        }
	    }
	    return buttonData;
	}
		
	/**
	 * @param tool tool button.
	 * @return true, if tool exist.
	 */
	public boolean isToolExist(ToolbarButton tool) {
		return toolList.containsKey(tool);
	}
	
	/**
	 * Creates a ButtonAttributes given a toolId.
	 * @param toolId ID of the tool whose attributes are to be created
	 * @param isVisible whether or not the button is visible
	 * @param isEnabled whether or not the button is enabled
	 * @return the button attributes, or null if the tool does not exist
	 */
	public ButtonAttributes createButtonAttributes(ToolbarButton toolId, boolean isVisible, boolean isEnabled) 
	{
	    // Returns null for an absent tool. The clone keeps the instructions set below out of the
	    // stored attributes.
	    ButtonAttributes button = this.toolList.get(toolId);
	    
	    ButtonAttributes toolAttributes = (button == null) ? null : (ButtonAttributes) button.clone();

	    if (toolAttributes == null) {
	        return null;
	    }
	    
	    if (toolId.equals(ToolbarButton.TOOL_REFERENCE)) {
	    	// create DisplayReference instruction, and set it to the button
            ClientInstruction[] inst = { new DisplayReference() };
            toolAttributes.setInstructions(inst);
        } else if (toolId.equals(ToolbarButton.TOOL_HELP)) {
            //create DisplayHelp instruction, and set it to the button
            UIData ui = new UIData();
            // The help button first clears the right title through a UIInstruction and then shows
            // help; the order in this array is the order they run.
            ui.setTitleRight("");
            ClientInstruction[] inst = {
                    new UIInstruction(ui),
                    new DisplayHelp()
            };
            toolAttributes.setInstructions(inst);
        } else if (toolId.equals(ToolbarButton.TOOL_NEXT)) {
        	// When a confirm tool exists, Next sends no server callback. It only re-sends the
        	// toolbar with Confirm and Help enabled, so the candidate must press Confirm to
        	// advance.
        	if (isConfirmTool()) {
                // The client-controlled flag drops TOOL_EXIT, and the enabled flag is false, so
                // every other button is sent disabled and hidden-check rules apply.
                ButtonData buttonData = getToolsForSetUIStatus(true, false, true);
                ButtonAttributes[] testToolList = buttonData.getTestButtons();
                for(ButtonAttributes tool : testToolList) {
                   // Help is re-enabled along with Confirm so it stays usable while the candidate
                   // waits to confirm.
                   if (tool.getToolbarButtonID().equals(ToolbarButton.TOOL_CONFIRM)||tool.getToolbarButtonID().equals(ToolbarButton.TOOL_HELP)) {
                      tool.setEnabled(true);
                    }//end if
                }//end for
                UIData ui = new UIData();
                ui.addAllToolbarButtons(testToolList);

                ClientInstruction[] inst = { new UIInstruction(ui) };
                toolAttributes.setInstructions(inst);
            } else {
            	// create ServerCallback & MoveToNextItem instructions, and set them to the button
            	ClientInstruction[] inst = {
            			new ServerCallback(new SetTerminationCode("0")),
            			new MoveToNextItem(true)
            	};
            	toolAttributes.setInstructions(inst);
            }
        } else if (toolId.equals(ToolbarButton.TOOL_PREVIOUS)) {
        	ClientInstruction[] inst = {
        			new ServerCallback(new SetTerminationCode("1")),
        			new MoveToPreviousItem(true)
        	};
        	toolAttributes.setInstructions(inst);
        } else if (toolId.equals(ToolbarButton.TOOL_CONFIRM)) {
        	// create ServerCallback & MoveToNextItem instructions, and set them to the button
        	ClientInstruction[] inst = {
        			new ServerCallback(new SetTerminationCode("0")),
        			new MoveToNextItem(true)
        	};
        	toolAttributes.setInstructions(inst);
        } else if (toolId.equals(ToolbarButton.TOOL_CALCULATOR)) {
        	// create ToggleCalculator instruction, and set it to the button
        	int type = 0;
        	// Scientific is tested before RPN. Under calcType 1 an RPN calculator also satisfies
        	// isScientificCalculator and gets type 1; type 4 is reached only through the bitmask
        	// path with the scientific bit clear. Type 0 is the default when none match.
        	if (this.isScientificCalculator()) {
        		type = 1;
        	} else if (this.isScientificRPNCalculator()) {
            	type = 4;
            } else if (this.isGraphicCalculator()) {
        		type = 3;
        	}

        	ClientInstruction[] inst = { new ToggleCalculator(type) };
        	toolAttributes.setInstructions(inst);
        } else if (toolId.equals(ToolbarButton.TOOL_TIMER)) {
        	// create ToggleTimerDisplay instruction, and set it to the button
        	ClientInstruction[] inst = { new ToggleTimerDisplay() };
        	toolAttributes.setInstructions(inst);
        } else if (toolId.equals(ToolbarButton.TOOL_MARK)) {
        	// create ToggleItemMarked instruction, and set it to the button
        	ClientInstruction[] inst = { new ToggleItemMarked() };
        	toolAttributes.setInstructions(inst);
        } else if (toolId.equals(ToolbarButton.TOOL_CHECK)) {
        	// create ToggleItemMarked instruction, and set it to the button
            ClientInstruction[] inst = { new ToggleItemMarked() };
            toolAttributes.setInstructions(inst);
        } else if (toolId.equals(ToolbarButton.TOOL_VOLUME)) {
        	// create DisplayVolumeControl, & ServerCallback(LogEvent) instructions, and set it to the button
        	ClientInstruction[] inst = { 
        			new ServerCallback(new LogEvent(30, "Volume Tool")),
        			new DisplayVolumeControl() 
        	};
        	toolAttributes.setInstructions(inst);
        } else if (toolId.equals(ToolbarButton.TOOL_REVIEW)) {
        	// create DisplayReview instruction, and set it to the button
        	ClientInstruction[] inst = { new DisplayReview() };
        	toolAttributes.setInstructions(inst);
        } else if(toolId.equals(ToolbarButton.TOOL_VIEW_CORRECT_ANSWER)) {
        	// create SetCorrectAnswer instruction, and set it to the button
        	ClientInstruction[] inst = { new SetCorrectAnswer() };
        	toolAttributes.setInstructions(inst);
        } else if(toolId.equals(ToolbarButton.TOOL_VIEW_MY_ANSWER)) {
        	// create SetCandidateAnswer instruction, and set it to the button
        	ClientInstruction[] inst = { new SetCandidateAnswer() };
        	toolAttributes.setInstructions(inst);
        } else if (toolId.equals(ToolbarButton.TOOL_DISPLAY_RATIONAL)) {
        	// create DisplayRationale instruction, and set it to the button
        	ClientInstruction[] inst = { new DisplayRationale() };
        	toolAttributes.setInstructions(inst);
        }
        
        // don't show the check button
        if (toolAttributes.getToolbarButtonID().equals(ToolbarButton.TOOL_CHECK)) {
    	    toolAttributes.setVisible(false);
        } else {
            toolAttributes.setVisible(isVisible);
        }
        if (toolAttributes.getToolbarButtonID().equals(ToolbarButton.TOOL_CONFIRM)) {
    		//always keep confirm button disabled for UIStatus
        	toolAttributes.setEnabled(false);
    	} else {
            toolAttributes.setEnabled(isEnabled);
    	}  
	    
	    return toolAttributes;
	}
	
	//Classes

	/**
	 * Contains the information about the buttons on the Section
	 *   which will be used to set the state of the UI of these
	 *   buttons.
	 * This is broken into two groups of buttons so that the
	 *   test buttons can be displayed while the review ones
	 *   are not.
	 */
	public static class ButtonData implements Serializable {
	    
	    //Fields
	    
	    /**
	     * List of buttons used during the test
	     */
	    private List<ButtonAttributes> testButtonList;

	    /**
	     * List of buttons used during review
	     */
	    private List<ButtonAttributes> reviewButtonList;
	    
	    //Constructor
	    
        /**
         * Default Constructor
         */
	    public ButtonData() {
	        this.testButtonList = new ArrayList<ButtonAttributes>();
	        this.reviewButtonList = new ArrayList<ButtonAttributes>();
	    }
	    
	    //Methods
	    
        /**
         * Adds the given button to the corresponding list based
         * on the button's type
         * @param button ButtonAttributes
         */
	    public void addButton(ButtonAttributes button) {
	        // The three answer and rationale buttons go to the review list and all others to the
	        // test list, so test buttons can be shown without the review ones.
	        if (button.getToolbarButtonID().equals(ToolbarButton.TOOL_VIEW_CORRECT_ANSWER) ||
	            button.getToolbarButtonID().equals(ToolbarButton.TOOL_VIEW_MY_ANSWER) ||
                button.getToolbarButtonID().equals(ToolbarButton.TOOL_DISPLAY_RATIONAL)) {
	            this.reviewButtonList.add(button);
	        } else {
	            this.testButtonList.add(button);
	        }
	    }
        
        /**
         * @return list of buttons used during the test
         */
	    public ButtonAttributes[] getTestButtons() {
            // Always returns an array, empty when there are no test buttons, never null.
            ButtonAttributes[] buttons = new ButtonAttributes[0];
            
            if (this.testButtonList.size() > 0) {
                buttons = new ButtonAttributes[this.testButtonList.size()];
                this.testButtonList.toArray(buttons);
            }
            
            return buttons;
        }
        
        /**
         * @return list of buttons used during the review
         */
        public List<ButtonAttributes> getReviewButtons() {
            // This returns the internal list itself, so changes a caller makes show up in this
            // ButtonData.
            return this.reviewButtonList;
        }
        
        /**
         * @return all the buttons. Note this will be a list of
         *         ButtonAttributes objects
         */
        public ArrayList<Object> getAllButtons() {
            // Test buttons come first, then review buttons.
            ArrayList<Object> list = new ArrayList<Object>();
            
            list.addAll(this.testButtonList);
            list.addAll(this.reviewButtonList);
            
            return list;
        }
	}
}
