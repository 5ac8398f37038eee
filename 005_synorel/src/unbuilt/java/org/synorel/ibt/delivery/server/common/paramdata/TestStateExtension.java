package org.synorel.ibt.delivery.server.common.paramdata;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import org.synorel.ibt.delivery.common.componentdata.ButtonAttributes;
import org.synorel.ibt.delivery.common.componentdata.ClientEvent;
import org.synorel.ibt.delivery.common.componentdata.UIData;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientInstruction;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplayAISelect;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplayDISelect;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplayItem;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplayMajorFieldSelect;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.Displayable;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.StartTimer;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.UIInstruction;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.AddAdminOverrideGroup;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.AddClientEvent;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.AddHelpGroup;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.AddInstruction;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.AddItem;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.AddItemToken;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.AddReferenceGroup;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.AddReviewGroup;
import org.synorel.ibt.delivery.common.state.AdminOverrideGroup;
import org.synorel.ibt.delivery.common.state.ClientTimerData;
import org.synorel.ibt.delivery.common.state.HelpGroup;
import org.synorel.ibt.delivery.common.state.Item;
import org.synorel.ibt.delivery.common.state.ReferenceGroup;
import org.synorel.ibt.delivery.common.state.ReviewGroup;
import org.synorel.ibt.delivery.common.state.TestState;
import org.synorel.ibt.delivery.common.view.ToolbarButton;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.util.classutil.ReflectionUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <CODE>TestStateExtension</CODE> contains section parameters that exist only during
 * a section. <CODE>TestStateExtension</CODE> contains link to <CODE>TestState</CODE>
 * 
 */
public class TestStateExtension implements Serializable  {
	private static final Logger LOGGER = LoggerFactory.getLogger(TestStateExtension.class);
	private static final long serialVersionUID = 8410721040458403047L;
	
    private TestState testState;
    private String baseFormTemplate;
    private Item item;
    /**
     * Starts at 1 because item and instruction positions in this class are 1-based, as the loops
     * over getInstruction(i) from 1 to getNumberOfInstructions() show.
     */
    private int itemIndex = 1;
    private int instIndex = 1;
    private int helpGroupIndex;
    private int referenceGroupIndex; 
    private int reviewGroupIndex;
    private HelpGroup helpGroup;
    private ReviewGroup reviewGroup;
    private ReferenceGroup referenceGroup;
    private int sectionTimerItemIndex;
    private int sectionTimerInstIndex;
    private int toolItemIndex;
    private int toolInstIndex;
    private int speakItemStartIndex;
	private int speakItemEndIndex;
	/**
	 * Keyed by item index, then by instruction index, so every instruction of a group maps to the
	 * same InstructionGroup. A lookup on any member instruction finds its group.
	 */
	private Map<Integer, HashMap<Integer, InstructionGroup>> instGroupLookup = new HashMap<Integer, HashMap<Integer, InstructionGroup>>();
	private InstructionGroup currInstructionGroup;
	private List<Item> reviewDisableItemList = new ArrayList<Item>();
	private List<ClientInstruction> reviewDisableInstList = new ArrayList<ClientInstruction>();
	private List<ClientInstruction> replaceInstList = new ArrayList<ClientInstruction>();
	private Map<String, ArrayList<ButtonAttributes>> reviewBtnList = new HashMap<String, ArrayList<ButtonAttributes>>();
	/**
	 * A TreeMap, so setReviewGroupForReviewMode walks the groups in ascending review group index
	 * order.
	 */
	private Map<Integer, ReviewGroup> reviewModeReviewGroup = new TreeMap<Integer, ReviewGroup>();
	private Map<Integer, ArrayList<ClientInstruction>> newInstList = new HashMap<Integer, ArrayList<ClientInstruction>>();
	/**
	 * A TreeMap, so getNewItemList returns items in ascending item index order. addInstruction
	 * also uses it to tell items created in this section from items that already existed.
	 */
	private Map<Integer, Item> newItemList = new TreeMap<Integer, Item>();
	private Map<String, ClientEvent> clientEvents = new HashMap<String, ClientEvent>();
	private Map<String, Object> itemTokens = new HashMap<String, Object>();
	private List<ReviewGroup> reviewGroups = new ArrayList<ReviewGroup>();
	private List<AdminOverrideGroup> adminOverrideGroups = new ArrayList<AdminOverrideGroup>();
	private List<ReferenceGroup> referenceGroups = new ArrayList<ReferenceGroup>();
	private List<HelpGroup> helpGroups = new ArrayList<HelpGroup>();
	
	//eSKM
	private List<ClientInstruction> eSKMInstList = new ArrayList<ClientInstruction>();
	
	//AIDI
	private Map<Integer, Displayable> aidiInstList = new HashMap<Integer, Displayable>();

	/**
	 * constructor
	 * @param testState
	 */
    public TestStateExtension(TestState testState) {
        this.testState = testState;
    }

	/**
	 * initial section parameter
	 */
    public void initialSectionParameter() {
        // -1 marks "no group yet in this section". The getters return it until the matching add
        // method runs.
        this.helpGroupIndex = -1;
        this.referenceGroupIndex = -1;
        this.reviewGroupIndex = -1;
        this.helpGroup = null;
        this.reviewGroup = null;
        this.referenceGroup = null;
    }
    
    /**
     * add item to current test state
     * @param item
     * @param isDisableReview
     */
    public void addItem(Item item, boolean isDisableReview) {
        this.item = item;
        // The index comes from the test state, so it is global across sections, not local to this
        // one. Later instructions are attached under this index.
        this.itemIndex = this.testState.addItem(item);
        this.newItemList.put(this.itemIndex, item);
        // Resets to 1 for the new item. If no instruction is added, getInstructionIndex reports 1
        // even though the item is empty.
        this.instIndex = 1;
        if (isDisableReview) {
        	reviewDisableItemList.add(item);
        }
    }

    /**
     * add instruction to current item
     * @param ins
     * @param isDisableReview
     * @return
     */
    public int addInstruction(ClientInstruction ins, boolean isDisableReview) {
    	// Requires addItem to have run first, because this.item is null until then.
    	this.instIndex = this.item.addInstruction(ins);
    	// Only instructions added to items from an earlier section are recorded separately.
    	// Instructions on items new to this section already travel with the item in
    	// getNewItemList.
    	if (newItemList.get(this.itemIndex) == null) {
    		ArrayList<ClientInstruction> instList = newInstList.get(this.itemIndex);
    		if (instList == null) {
    			instList = new ArrayList<ClientInstruction>();
    			newInstList.put(this.itemIndex, instList);
    		}
    		instList.add(ins);
    	}
    	if (isDisableReview) {
    		reviewDisableInstList.add(ins);
    	}
        return this.instIndex;
    }
    
    /**
     * add instruction to the current instruction group, starting a new group if none is open
     * @param ins
     * @param typeId
     * @param isDisableReview
     * @return
     */
    public int addGroupInstruction(ClientInstruction ins, int typeId, boolean isDisableReview) {
    	// The instruction is added first, so this.instIndex already holds its position when it is
    	// registered in the group lookup below.
    	int insIndex = addInstruction(ins, isDisableReview);
    	// No group is open, so this instruction starts one. Later calls join it until
    	// groupInstructionFinalize closes it. A group is assumed to stay within one item: the else
    	// branch expects the item's map to exist already.
    	if (currInstructionGroup == null) {
    		currInstructionGroup = new InstructionGroup(typeId);
        	currInstructionGroup.setStartInstIndex(this.instIndex);
        	HashMap<Integer, InstructionGroup> groups = instGroupLookup.get(this.itemIndex);
        	if (groups == null) {
        		groups = new HashMap<Integer, InstructionGroup>();
            	instGroupLookup.put(this.itemIndex, groups);
        	}
        	groups.put(this.instIndex, currInstructionGroup);	
    	} 
    	else {
    		instGroupLookup.get(this.itemIndex).put(this.instIndex, currInstructionGroup);	
    	}
    	currInstructionGroup.addInstruction(ins);
    	return insIndex;
    }
    
    /**
     * group instructions is complete indicate: enable, execute once or not
     * @param enable
     * @param execOnce
     */
    public void groupInstructionFinalize(boolean enable, boolean execOnce) {
    	if (currInstructionGroup != null) {
        	// The end index is the last instruction added. Calling this with no open group does
        	// nothing, so repeated calls are harmless.
        	currInstructionGroup.setEndInstIndex(this.instIndex);
        	currInstructionGroup.setEnabled(enable);
        	currInstructionGroup.setExecuteOnce(execOnce);
        	currInstructionGroup = null;
    	}
    }
    
    /**
     * find group by item index and instruction index
     * @param itemIndex
     * @param instructionIndex
     * @return
     */
    public InstructionGroup findInstructionGroup(int itemIndex, int instructionIndex) {
    	// Returns null both when the item has no groups and when the instruction belongs to no
    	// group.
    	HashMap<Integer, InstructionGroup> groups = instGroupLookup.get(itemIndex);
    	if (groups != null)
    		return groups.get(instructionIndex);
    	return null;
    }
    
    /**
     * disable the instructions of items and the instructions marked as disabled for review in this section.
     */
    public void disableReviewInstruction() {
    	// Whole items marked at addItem have every instruction disabled. Individually marked
    	// instructions are handled after that.
    	for (Item item : reviewDisableItemList) {
    		for (int i=1;i<=item.getNumberOfInstructions();i++) {
    			item.getInstruction(i).setEnabled(false);
    		}
    	}
    	for (ClientInstruction ins : reviewDisableInstList) {
			ins.setEnabled(false);
    	}
    }
    
    /**
     * remove ADA options (outside practice mode), break and volume tool bar buttons from the start item
     */
    public void disableUIStartItem(String testMode) {
    	for (int i=1;i<=testState.getStartItem().getNumberOfInstructions();i++) {
    		ClientInstruction ins = testState.getStartItem().getInstruction(i);
    		if (ins instanceof UIInstruction) {
    			UIData uiData =((UIInstruction)ins).getUIData();
    			if (uiData != null && uiData.getToolbarButtons() != null) {
    				ArrayList<ToolbarButton> removeBtnId = new ArrayList<ToolbarButton>();
    				for (ButtonAttributes button : uiData.getToolbarButtons()) {
						// ADA options are removed only when a test mode is given and it is not
						// PRACTICE. A null mode keeps them. Break and volume buttons are always
						// removed.
						if ((button.getToolbarButtonID().equals(ToolbarButton.ADA_OPTIONS) && testMode != null && !testMode.equals("PRACTICE")) 
								|| button.getToolbarButtonID().equals(ToolbarButton.ADA_BREAK) 
								|| button.getToolbarButtonID().equals(ToolbarButton.VOLUME_SLIDER)
								|| button.getToolbarButtonID().equals(ToolbarButton.VOLUME_SLIDER_KNOB)) {
							// The IDs are collected first and removed afterwards, so the toolbar
							// button array is not changed while it is being iterated.
							removeBtnId.add(button.getToolbarButtonID());
						}
					}
    				for (ToolbarButton btn : removeBtnId) {
    					uiData.removeToolbarButton(btn);
    				}
    			}
    		}
    	}
    }
    
    /**
     * remove all active timers
     */
    public void removeAllActiveTimer() {
    	// The timers are copied into an array first, so removing them one by one does not disturb
    	// the loop.
    	ClientTimerData[] clientStates = testState.getActiveTimers();
    	if (clientStates != null) {
	    	for (ClientTimerData timer : clientStates) {
	    		testState.removeActiveTimer(timer.getTimerId());
	    	}
    	}
    }
    
    /**
     * add replace instruction in review mode to list
     * @param ins
     */
    public void addReviewReplaceInstruction(ClientInstruction ins) {
    	replaceInstList.add(ins);
    }
    
    /**
     * add the review mode replace instructions to the start item
     */
    public void repalceReviewInstruction() {
    	for (ClientInstruction ins : replaceInstList) {
    		testState.getStartItem().addInstruction(ins);
    	}
    }
    
    /**
     * disable speaking section instructions.
     */
    public void disableSpeakingSection() {
    	// Runs only when the end index is strictly greater than the start. With the default 0/0,
    	// or a single-item range such as 5/5, nothing is disabled. For 3/6, items 3 through 6
    	// inclusive are disabled.
    	if (this.speakItemEndIndex > this.speakItemStartIndex) {
	    	for (int i = this.speakItemStartIndex; i <= this.speakItemEndIndex; i++) {
	    		Item item = testState.getItem(i);
	    		for (int j=1;j<=item.getNumberOfInstructions();j++) {
	    			item.getInstruction(j).setEnabled(false);
	    		}
	    	}
    	}
    }
    
	/**
	 * add a button attribute list to the review group. It is used to change toolbar button when set the instructions. 
	 * @param refComId
	 * @param buttons
	 */
    public void addReviewButton(String refComId, List<ButtonAttributes> buttons) {
    	// Requires an ArrayList. Any other List implementation fails the cast with a
    	// ClassCastException. A second call with the same refComId replaces the earlier list.
    	reviewBtnList.put(refComId, (ArrayList<ButtonAttributes>)buttons);
    }

	/**
	 * set review icon parameters
	 * @param refComId
	 * @param uiData
	 */
    public void setReviewButton(String refComId, UIData uiData) {
    	if (uiData == null)
    		return;
    	ArrayList<ButtonAttributes> buttons = reviewBtnList.get(refComId);
    	if (buttons != null) {
    		for (ButtonAttributes button : buttons) {
    			uiData.addToolbarButton(button);
    		}
    	}
    }
    
    /**
     * add review group for review mode under the current review group index.
     * @param reviewGroup
     */
    public void addReviewModeReviewGroup(ReviewGroup reviewGroup) {
    	// Stored under the index of the most recent addReviewGroup. Before any group exists it is
    	// stored under -1, or under 0 on an instance where initialSectionParameter was never
    	// called.
    	reviewModeReviewGroup.put(this.reviewGroupIndex, reviewGroup);
    }
    
    /**
     * sets review group for review mode
     */
	public void setReviewGroupForReviewMode() {
		// The test state's review groups are replaced entirely by those recorded for review mode.
		testState.getReviewGroups().clear();
		for (ReviewGroup group : reviewModeReviewGroup.values()) {
			try {
				ReviewGroup g = (ReviewGroup) ReflectionUtil.clone(group);
				g.getReviewParam().removeReviewButton(ToolbarButton.REVIEW_RETURN_TO_WHERE_I_WAS);
				g.getReviewParam().setSelectedItemIndex(g.getItemStartIndex());
				testState.addReviewGroup(g);
			} catch (Exception e) {
				LOGGER.info("setReviewGroupForReviewMode(): unable to clone", e);
				// The original group stands in only when its copy cannot be made.
				testState.addReviewGroup(group);
			}
		}
	}
	
    /**
     * add section timer
     * @param ins
     * @return
     */
    public int addSectionTimer(StartTimer ins) {
    	// Section timers are always marked review-disabled, so disableReviewInstruction turns them
    	// off.
    	this.sectionTimerInstIndex = addInstruction(ins, true);
    	this.sectionTimerItemIndex =  this.itemIndex;
    	return this.sectionTimerInstIndex;
    }
    
    /**
     * get the last help group.
     * @return
     */
    public HelpGroup getHelpGroup() {
    	return this.helpGroup;
    }
    
    /**
     * set the last help group. It will increase test state's helpGroupList
     * @param hg
     */
    public void addHelpGroup(HelpGroup hg) {
    	this.helpGroup = hg;
    	// Stores the index the test state assigns, so getHelpGroupIndex follows the latest
    	// addition.
    	this.helpGroupIndex = this.testState.addHelpGroup(hg);
    	helpGroups.add(hg);
    }
    
    /**
     * find help group screen index by help icon id
     * @param toolbarButtonId
     * @return
     */
    public int getHelpScreenIndex(ToolbarButton toolbarButtonId) {
    	// Returns the 0-based position in the last help group's screens, or -1 when no help group
    	// exists or no screen uses that button.
    	if (helpGroup != null) {
	    	HelpGroup.HelpScreen[] helpScreens = helpGroup.getHelpScreens();
	    	for (int i=0;i<helpScreens.length;i++) {
	    		if (helpScreens[i].getButton().getToolbarButtonID().equals(toolbarButtonId))
	    			return i;
	    	}
    	}
    	return -1;
    }
    
    /**
     * get the last review group.
     * @return
     */
    public ReviewGroup getReviewGroup() {
    	return this.reviewGroup;
    }
    
    
    /**
     * set a review group. It will increase test state's reviewGroupList.
     * @param reviewGroup
     */
    public void addReviewGroup(ReviewGroup reviewGroup) {
    	this.reviewGroup = reviewGroup;
    	this.reviewGroupIndex = this.testState.addReviewGroup(reviewGroup);
    	reviewGroups.add(reviewGroup);
    }
    
    /**
     * set review group's itemEndIndex that belongs to the current section to current item
     */
    public void setReviewGroupEndIndex() {
    	if (this.reviewGroup != null) {
        	this.reviewGroup.setItemEndIndex(this.itemIndex);
        	// The review-mode copy stored under the same index gets the same end item, so both
        	// versions cover the same range.
        	ReviewGroup reviewMode = reviewModeReviewGroup.get(this.reviewGroupIndex);
        	if (reviewMode != null) {
        		reviewMode.setItemEndIndex(this.itemIndex);
        	}
    	}
    }
    
    /**
     * get the last reference group.
     * @return
     */
    public ReferenceGroup getReferenceGroup()  {
    	return this.referenceGroup;
    }
    
    /**
     * set a reference group. It will increase test state's referenceGroupList. 
     * @param referenceGroup
     */
    public void addReferenceGroup(ReferenceGroup referenceGroup)  {
    	this.referenceGroup = referenceGroup;
    	this.referenceGroupIndex = this.testState.addReferenceGroup(referenceGroup);
    	referenceGroups.add(referenceGroup);
    }
    
	public TestState getTestState() {
		return testState;
	}
	
	public Item getItem() {
		return item;
	}
	
	/**
	 * get the index for current item
	 * @return
	 */
	public int getItemIndex() {
		return itemIndex;
	}
	
	/**
	 * get instruction index for current instruction
	 * @return
	 */
	public int getInstructionIndex() {
		return instIndex;
	}
	
    /**
     * get index for the last helpGroup.
     * @return
     */
    public int getHelpGroupIndex()  {
    	return this.helpGroupIndex;
    }
    
    /**
     * get index for the last referenceGroup.
     * @return
     */
    public int getReferenceGroupIndex()  {
    	return this.referenceGroupIndex;
    }
    
    /**
     * get index for the last reviewGroup.
     * @return
     */
    public int getReviewGroupIndex() {
    	return this.reviewGroupIndex;
    }

    /**
     * get index for where section timer is set
     * @return
     */
	public int getSectionTimerItemIndex() {
		return sectionTimerItemIndex;
	}

	/**
	 * get index for section timer is set
	 * @return
	 */
	public int getSectionTimerInstIndex() {
		return sectionTimerInstIndex;
	}
	
	/**
	 * get index for when tool bar is set
	 * @return
	 */
	public int getToolItemIndex() {
		return toolItemIndex;
	}
	
	/**
	 * set index for where tool bar is set
	 * @param toolItemIndex
	 */
	public void setToolItemIndex(int toolItemIndex) {
		this.toolItemIndex = toolItemIndex;
	}
	
	/**
	 * get index for where instruction that installed tool bar
	 * @return
	 */
	public int getToolInstIndex() {
		return toolInstIndex;
	}
	
	/**
	 * set index for  where instruction that installed tool bar
	 * @param index
	 */
	public void setToolInstIndex(int index) {
		this.toolInstIndex = index;
	}
	
	/**
	 * get index for speaking section start
	 * @return
	 */
	public int getSpeakItemStartIndex() {
		return speakItemStartIndex;
	}
	
	/**
	 * set index for speaking section start
	 * @param index
	 */
	public void setSpeakItemStartIndex(int index) {
		this.speakItemStartIndex = index;
	}
	
	/**
	 * get index for speaking section end
	 * @return
	 */
	public int getSpeakItemEndIndex() {
		return speakItemEndIndex;
	}
	
	/**
	 * set index for speaking section end
	 * @param index
	 */
	public void setSpeakItemEndIndex(int index) {
		this.speakItemEndIndex = index;
	}
	
	/**
	 * find item by componentId
	 * @param id
	 * @return
	 */
	public Item findItem(String id) {
		// Compares by exact component ID and returns the first match. A null ID returns null
		// without a search.
		if (id == null)
			return null;
		for (Item item : testState.getAllItems()) {
			if (item.getComponentId().equals(id)) {
				return item;
			}
		}
		return null;
	}
	
	/**
	 * check if icon Id exists in the UIState toolbar buttons.
	 * @param iconID
	 * @return
	 */
	public boolean isExistInUIState(String iconID) {
		ButtonAttributes[] buttons = testState.getUIState().getToolbarButtons();
		if (buttons != null) {
			for (ButtonAttributes button : buttons) {
				// Only getIconID is null-checked. The gray, over and pressed IDs are assumed
				// non-null whenever the main icon ID is set.
				if (button.getIconID() != null) {
					if (button.getIconID().equals(iconID) || button.getIconIDGray().equals(iconID) || 
							button.getIconIDOver().equals(iconID) || button.getIconIDPressed().equals(iconID))
						return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * get instruction Lists for every item
	 * @return
	 */
	public List<AddInstruction> getInstructions() {
		List<AddInstruction> addInstrList = new ArrayList<AddInstruction>();
		// HashMap iteration order, so the returned AddInstruction entries are not sorted by item
		// index.
		for (int itemIndex : newInstList.keySet()) {
			ArrayList<ClientInstruction> instList = newInstList.get(itemIndex);
			ClientInstruction[] instructions = new ClientInstruction[instList.size()];
			instList.toArray(instructions);
			AddInstruction addInstruction = new AddInstruction(itemIndex, instructions);
			addInstrList.add(addInstruction);
		}
		return addInstrList;
	}
	
	/**
	 * get items list
	 * @return
	 */
	public List<AddItem> getNewItemList() {
		List<AddItem> addItemList = new ArrayList<AddItem>();
		for (Item item : newItemList.values()) {
			AddItem addItem = new AddItem(item);
			addItemList.add(addItem);
		}
		return addItemList;
	}
	
	/**
	 * get client events
	 * @return
	 */
	public List<AddClientEvent> getClientEvents() {
		List<AddClientEvent> eventList = new ArrayList<AddClientEvent>();
		for (ClientEvent event : clientEvents.values()) {
			AddClientEvent addEvent = new AddClientEvent(event);
			eventList.add(addEvent);
		}
		return eventList;
	}
	
	/**
	 * add client event to the test state
	 * @param event
	 */
	public void addClientEvent(ClientEvent event) {
		testState.setClientEvent(event);
		// Keyed by the event ID's string form, so a later event with the same ID replaces the
		// earlier one in this section's list.
		clientEvents.put(event.getEventId().toString(), event);
	}
	
	public List<AddReviewGroup> getReviewGroups() {
		List<AddReviewGroup> addReviewList = new ArrayList<AddReviewGroup>();
		for (ReviewGroup reviewGroup : reviewGroups) {
			AddReviewGroup addReview = new AddReviewGroup(reviewGroup);
			addReviewList.add(addReview);
		}
		return addReviewList;
	}

	public List<AddAdminOverrideGroup> getAdminOverrideGroups() {
		List<AddAdminOverrideGroup> addAdminOverrideList = new ArrayList<AddAdminOverrideGroup>();
		for (AdminOverrideGroup aog : adminOverrideGroups) {
			AddAdminOverrideGroup addAdminOverride = new AddAdminOverrideGroup(aog);
			addAdminOverrideList.add(addAdminOverride);
		}
		return addAdminOverrideList;
	}

    /**
     * add an admin override group to the test state and to this section's list. 
     * @param adminOverrideGroup
     * @return
     */
    public int addAdminOverrideGroup(AdminOverrideGroup adminOverrideGroup) {
    	int index = testState.addAdminOverrideGroup(adminOverrideGroup);
    	adminOverrideGroups.add(adminOverrideGroup);
		return index;
    }

    public List<AddReferenceGroup> getReferenceGroups() {
		List<AddReferenceGroup> addReferenceList = new ArrayList<AddReferenceGroup>();
		for (ReferenceGroup referenceGroup : referenceGroups) {
			AddReferenceGroup addReference = new AddReferenceGroup(referenceGroup);
			addReferenceList.add(addReference);
		}
		return addReferenceList;
	}

	public List<AddHelpGroup> getHelpGroups() {
		List<AddHelpGroup> addHelpList = new ArrayList<AddHelpGroup>();
		for (HelpGroup helpGroup : helpGroups) {
			AddHelpGroup addHelp = new AddHelpGroup(helpGroup);
			addHelpList.add(addHelp);
		}
		return addHelpList;
	}
	
	/**
	 * get list of item token
	 * @return
	 */
	public List<AddItemToken> getItemToken() {
		List<AddItemToken> tokenList = new ArrayList<AddItemToken>();
		for (String name : itemTokens.keySet()) {
			AddItemToken addToken = new AddItemToken(name, itemTokens.get(name));
			tokenList.add(addToken);
		}
		return tokenList;
	}
	
	/**
	 * add item token
	 * @param name
	 * @param value
	 */
	public void addItemToken(String name, Object value) {
		testState.setItemTokenValue(name, value);
		// A repeated name overwrites the earlier value, so only the latest value is returned by
		// getItemToken.
		itemTokens.put(name, value);
	}
	
	public String getBaseFormTemplate() {
		return this.baseFormTemplate;
	}
	
	public void setBaseFormTemplate(String formPath) {
		this.baseFormTemplate = formPath;
	}
	
	/**
	 * get eSKM instruction list
	 * @return
	 */
	public List<ClientInstruction> geteSKMInstructions() {
		return eSKMInstList;
	}
	
	/**
	 * check if current state point is not past the last item holding an AIDI instruction. 
	 * @return
	 */
	public boolean isSetAIDIData() {
		if (aidiInstList.size() > 0) {
			// The largest item index that holds an AIDI instruction. True while the current item
			// has not passed it.
			int lastIndex = (Integer) new TreeSet<Integer>(aidiInstList.keySet()).last();
			return testState.getCurrentItemIndex() <= lastIndex;
		}
		return false;
	}
	
	/**
	 * add the Displayable instruction for the current item to list, except DisplayItem.
	 * @param ins
	 * 
	 */
	public void addAIDIInstruction(Displayable ins) {
		// DisplayItem is excluded. There is at most one entry per item, and a later call for the
		// same item replaces the earlier one.
		if ((ins instanceof DisplayItem))
			return;
		aidiInstList.put(this.itemIndex, ins);
	}
	
	/**
	 * clear AIDI data of passed items, fill AIDI data lists for upcoming items
	 * @param aidiData
	 */
	public void setAIDIData(AIDIData aidiData) {
		ArrayList<Integer> removeList = new ArrayList<Integer>();
		for (Integer instIndex : aidiInstList.keySet()) {
			Displayable ins = aidiInstList.get(instIndex);
			// An instruction counts as passed once the current item index is beyond its item. Its
			// lists are set to null, and the entry is dropped after the loop. For example, with
			// the current item at 7, an entry at item 5 is cleared and one at item 7 is filled.
			boolean isHitInstruction = testState.getCurrentItemIndex() > instIndex;
			if (ins instanceof DisplayMajorFieldSelect) {
				DisplayMajorFieldSelect majorIns = (DisplayMajorFieldSelect)ins;
				if (isHitInstruction)
					majorIns.setMajors(null);
				else {
					// A null aidiData leaves the lists of upcoming instructions unchanged rather
					// than clearing them.
					if (aidiData != null)
						majorIns.setMajors(aidiData.getMajorFieldList());
				}
			}
			else if (ins instanceof DisplayAISelect) {
				DisplayAISelect aiIns = (DisplayAISelect)ins;
				if (isHitInstruction) {
					aiIns.setAiInstitutions(null);
					aiIns.setDepartments(null);
				}
				else {
					if (aidiData != null) {
						aiIns.setAiInstitutions(aidiData.getAttendingInstitutionList());
						aiIns.setDepartments(aidiData.getDepartmentList());
					}
				}
			}
			else if (ins instanceof DisplayDISelect) {
				DisplayDISelect diIns = (DisplayDISelect)ins;
				if (isHitInstruction) {
					diIns.setDiInstitutions(null);
					diIns.setDepartments(null);
				}
				else {
					if (aidiData != null) {
						diIns.setDiInstitutions(aidiData.getDesignatedInstitutionList());
						diIns.setDepartments(aidiData.getDepartmentList());
					}
				}
			}
			if (isHitInstruction)
				removeList.add(instIndex);
		}
		// Removal happens after the loop so the key set is not changed while it is being iterated.
		for (Integer i : removeList) {
			aidiInstList.remove(i);
		}
	}
	
	/**
	 * check current state point is at last section or not if has instruction with Section End instruction
	 * @return
	 */
	public boolean isCurrentStatePointInLastSection() {
		int startIndex = testState.getCurrentItemIndex();
		Item[] items = testState.getAllItems();
		//find section end; items without a readable component type, or with type 103, count as a match
		int index = startIndex+1;
		// The search starts after the current item. If no section end qualifies, index reaches
		// items.length and the method returns true.
		for (; index<items.length;index++) {
			if (items[index].getComponentId().equals("Section end instructions")) {
				// Attributes shorter than 23 characters cannot supply the 23-character prefix
				// passed to getCompType, so they are treated as a match.
				if (items[index].getAttributes() == null || items[index].getAttributes().length() < 23
						|| ServerUtility.getCompType(items[index].getAttributes().substring(0, 23)) == 103)
					break;
			}
		}
		if (index < items.length) {
			// find section start
			for (int i=index+1;i<items.length;i++) {
				if (items[i].getComponentId().equals("Section start instructions")) {
					if (items[i].getAttributes() == null || items[i].getAttributes().length() < 23
							|| ServerUtility.getCompType(items[i].getAttributes().substring(0, 23)) == 103) {
						return false;
					}
				}
			}
		}
		return true;
	}
	
	/**
	 * clear item and instruction created for this section
	 */
	public void clear() {
		// Only the lists sent as state instructions are emptied. Indexes, the review-disable
		// lists, replace instructions, review buttons, review-mode groups and AIDI entries are
		// kept.
		newInstList.clear();
		newItemList.clear();
		clientEvents.clear();
		itemTokens.clear();
		reviewGroups.clear();
		adminOverrideGroups.clear();
		referenceGroups.clear();
		helpGroups.clear();
	}
}
