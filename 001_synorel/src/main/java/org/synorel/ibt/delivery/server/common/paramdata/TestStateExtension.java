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
import org.synorel.ibt.delivery.common.instruction.stateinstruction.AddReferenceGroup;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.AddReviewGroup;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.ItemTokenOverride;
import org.synorel.ibt.delivery.common.state.AdminOverrideGroup;
import org.synorel.ibt.delivery.common.state.ClientTimerData;
import org.synorel.ibt.delivery.common.state.HelpGroup;
import org.synorel.ibt.delivery.common.state.Item;
import org.synorel.ibt.delivery.common.state.ItemTokenKey;
import org.synorel.ibt.delivery.common.state.ReferenceGroup;
import org.synorel.ibt.delivery.common.state.ReviewGroup;
import org.synorel.ibt.delivery.common.state.TestState;
import org.synorel.ibt.delivery.common.view.ToolbarButton;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.util.classutil.ReflectionUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is use to keep track item/instruction indexes and other parameters.
 *
 */
public class TestStateExtension implements Serializable{
	/**
	 * Tracks what the current section build adds to the test state: current item and group
	 * indexes, instruction groups, review-mode disable lists, and the new items, instructions,
	 * events, tokens and groups that the getters turn into state instructions.
	 */
	private static final Logger Log = LoggerFactory.getLogger(TestStateExtension.class);
	private static final long serialVersionUID = 8410721040458403047L;

	private TestState testState;
	private String baseFormTemplate;
	private Item item;												// the last item used in the test state
	private int itemIndex = 1;										// the item index use in test state
	private int instIndex = 1;										// the instruction index use in item
	private int helpGroupIndex;										// the index of help group
	private int referenceGroupIndex;								// the index of reference group
	private int reviewGroupIndex;									// the index of review group
	private HelpGroup helpGroup;									// the last help group
	private ReviewGroup reviewGroup;								// the last review group
	private ReferenceGroup referenceGroup;							// the last reference group
	private int sectionTimerItemIndex;								// the timer item index in test state
	private int sectionTimerInstIndex;								// the timer instruction index in item
	private int toolItemIndex;										// use for restore (ICR) index
	private int toolInstIndex;										// use for restore (ICR) index
	private int speakItemStartIndex;								// use for Speaking Task item index
	private int speakItemEndIndex;									// use for Speaking Task item index
	private Map<Integer, HashMap<Integer, InstructionGroup>> instGroupLookup
		= new HashMap<Integer, HashMap<Integer, InstructionGroup>>();	// use for instruction group disabling in review mode
	private InstructionGroup currInstructionGroup;					// use for instruction group
	private List<Item> reviewDisableItemList = new ArrayList<Item>();	// use for item disabling in review mode
	private List<ClientInstruction> reviewDisableInstList = new ArrayList<ClientInstruction>(); // use for instruction disabling in review mode
	private List<ClientInstruction> replaceInstList = new ArrayList<ClientInstruction>();
	private Map<String, ArrayList<ButtonAttributes>> reviewBtnList = new HashMap<String, ArrayList<ButtonAttributes>>();
	private Map<Integer, ReviewGroup> reviewModeReviewGroup = new TreeMap<Integer, ReviewGroup>();
	private Map<Integer, ArrayList<ClientInstruction>> newInstList = new HashMap<Integer, ArrayList<ClientInstruction>>();
	private Map<Integer, Item> newItemList = new TreeMap<Integer, Item>();
	private Map<String, ClientEvent> clientEvents = new HashMap<String, ClientEvent>();
	private Map<ItemTokenKey, Object> itemTokens = new HashMap<ItemTokenKey, Object>();
	private List<ReviewGroup> reviewGroups = new ArrayList<ReviewGroup>();
	private List<AdminOverrideGroup> adminOverrideGroups = new ArrayList<AdminOverrideGroup>();
	private List<ReferenceGroup> referenceGroups = new ArrayList<ReferenceGroup>();
	private List<HelpGroup> helpGroups = new ArrayList<HelpGroup>();
	private List<ClientInstruction> eSKMInstList = new ArrayList<ClientInstruction>();
	private Map<Integer, Displayable> aidiInstList = new HashMap<Integer, Displayable>();
	private List<ClientInstruction> executeInstList = new ArrayList<ClientInstruction>();

	/**
	 * Create a new <code>TestStateExtension</code>.
	 * @param testState	the main test state
	 */
	public TestStateExtension(TestState testState) {
		this.testState = testState;
	}

	/**
	 * Initial <code>TestStateExtension</code> for a new section
	 */
	public void initialSectionParameter(){
		// -1 means no help, reference or review group has been added in the new section yet; the
		// add methods overwrite it with the index the test state returns.
		this.helpGroupIndex = -1;
		this.referenceGroupIndex = -1;
		this.reviewGroupIndex = -1;
		this.helpGroup = null;
		this.reviewGroup = null;
		this.referenceGroup = null;
	}

	/**
	 * Add a new item into test state
	 * @param item <code>Item</code>
	 * @param isReviewDisabled is it ok to disable this item in review mode
	 */
	public void addItem(Item item, boolean isReviewDisabled){
		this.item = item;
		// The item index comes from the test state, not a local counter, so it matches the index
		// that getItem(i) later uses.
		this.itemIndex = testState.addItem(item);
		// keep track of the new item by its index
		this.newItemList.put(itemIndex, item);
		// Instruction indexes are 1-based per item; this reset sets the starting point for the new
		// item.
		this.instIndex = 1;
		if (isReviewDisabled){
			this.reviewDisableItemList.add(item);
		}
	}

	/**
	 * Add a new instruction to current item
	 * @param inst the <code>ClientInstructoin</code> object
	 * @param isReviewDisabled is it ok to disable this instruction in review mode
	 * @return the instruction index for this instruction use
	 */
	public int addInstruction(ClientInstruction inst, boolean isReviewDisabled){
		instIndex = item.addInstruction(inst);
		// Only instructions added to an item that existed before this extension (one not in
		// newItemList) go into newInstList, keyed by item index, so getInstructions() can send
		// them as AddInstruction entries.
		if (this.newItemList.get(itemIndex) == null){
			ArrayList<ClientInstruction> instList = newInstList.get(itemIndex);
			if (instList == null){
				instList = new ArrayList<ClientInstruction>();
				newInstList.put(itemIndex, instList);
			}
			instList.add(inst);
		}
		if (isReviewDisabled){
			this.reviewDisableInstList.add(inst);
		}

		return instIndex;
	}

	/**
	 * Add a instruction group into item.
	 * @param inst the <code>ClientInstruction</code> object for group instructions
	 * @param groupType the <code>InstructionGroup</code> type
	 * @param isReviewDisabled is it ok to disable this instruction group in review mode
	 * @return the instruction index for this instruction use
	 */
	public int addGroupInstruction(ClientInstruction inst, int groupType, boolean isReviewDisabled){
		// The instruction has to be added first, since the group records the instIndex it was
		// given as its start or member index.
		int index = addInstruction(inst, isReviewDisabled);
		// A null current group means this is the first instruction of a new group; later
		// instructions join it until groupInstructionFinalize() clears it.
		if (currInstructionGroup == null){
			currInstructionGroup = new InstructionGroup(groupType);
			currInstructionGroup.setStartInstIndex(instIndex);
			HashMap<Integer, InstructionGroup> list = instGroupLookup.get(itemIndex);
			if (list == null){
				list = new HashMap<Integer, InstructionGroup>();
				instGroupLookup.put(itemIndex, list);
			}
			list.put(instIndex, currInstructionGroup);
		} else{
			// The lookup map for this item already exists because the group's first instruction
			// created it, as long as itemIndex has not changed while the group is open.
			instGroupLookup.get(itemIndex).put(instIndex, currInstructionGroup);
		}
		currInstructionGroup.addInstruction(inst);

		return index;
	}

	/**
	 * Update old instruction group into item.
	 * @param isEnabled default enable/disable setting
	 * @param isExecuteOnce if true, only execute once within an adaptive item
	 */
	public void groupInstructionFinalize(boolean isEnabled, boolean isExecuteOnce){
		if (currInstructionGroup != null){
			// The end index is the index of the last instruction added, so a group whose
			// instructions were added at 3, 4 and 5 spans 3 to 5.
			currInstructionGroup.setEndInstIndex(instIndex);
			currInstructionGroup.setEnabled(isEnabled);
			currInstructionGroup.setExecuteOnce(isExecuteOnce);
			// Clearing the group makes the next addGroupInstruction() start a new group.
			currInstructionGroup = null;
		}
	}

	/**
	 * Find old instruction group for this item by instruction index.
	 * @param itemIndex item index
	 * @param instIndex instruction index
	 * @return the <code>InstructionGroup</code> group
	 */
	public InstructionGroup findInstructionGroup(int itemIndex, int instIndex){
		HashMap<Integer, InstructionGroup> list = instGroupLookup.get(itemIndex);
		if (list != null){
			return list.get(instIndex);
		}
		return null;
	}

	/**
	 * Disable old instructions for Review Mode.
	 */
	public void disableReviewInstruction(){
		for (Item item : this.reviewDisableItemList){
			// Instruction indexes are 1-based and inclusive of getNumberOfInstructions().
			for (int i = 1; i <= item.getNumberOfInstructions(); ++i){
				item.getInstruction(i).setEnabled(false);
			}
		}
		for (ClientInstruction inst : this.reviewDisableInstList){
			inst.setEnabled(false);
		}
	}

	/**
	 * Remove the ADA break and volume buttons of the start item, and the ADA options
	 * button unless the test is a practice or GPO test
	 * @param type the type of the test
	 */
	public void disableUIStartItem(String type){
		// for the uiInstruction, remove the tools
		for (int i = 1; i <= testState.getStartItem().getNumberOfInstructions(); ++i){
			ClientInstruction inst = testState.getStartItem().getInstruction(i);

			if(inst instanceof UIInstruction)
			{
				UIData uiData = ((UIInstruction)inst).getUIData();
				if (uiData != null && uiData.getToolbarButtons() != null){
					ArrayList<ToolbarButton> remoteList = new ArrayList<ToolbarButton>();
					for (ButtonAttributes btn : uiData.getToolbarButtons()){
						// ADA options is removed only when type is non-null and is not PRACTICE,
						// GPOPAID or GPOFREE; the break and volume buttons are always removed.
						if ((btn.getToolbarButtonID().equals(ToolbarButton.ADA_OPTIONS) && type != null && !type.equals("PRACTICE") && !type.equals("GPOPAID") && !type.equals("GPOFREE"))
								|| (btn.getToolbarButtonID().equals(ToolbarButton.ADA_BREAK))
								|| (btn.getToolbarButtonID().equals(ToolbarButton.VOLUME_SLIDER))
								|| (btn.getToolbarButtonID().equals(ToolbarButton.VOLUME_SLIDER_KNOB)) ){
							// The IDs are collected first and removed after the loop, so the
							// button list is not changed while it is being iterated.
							remoteList.add(btn.getToolbarButtonID());
						}
					}
					for (ToolbarButton tool : remoteList){
						uiData.removeToolbarButton(tool);
					}
				}
			}
		}
	}

	/**
	 * Remove all current active timer from test state.
	 */
	public void removeAllActiveTimer(){
		ClientTimerData[] activeTimerList = testState.getActiveTimers();
		if (activeTimerList != null){
			for (ClientTimerData timer : activeTimerList) {
					testState.removeActiveTimer(timer.getTimerId());
			}
		}
	}

	/**
	 * Stored instructions that need to be added to the start item for
	 * Review Mode.
	 * @param inst the <code>ClientInstructoin</code> object
	 */
	public void addReviewReplaceInstruction(ClientInstruction inst){
		this.replaceInstList.add(inst);
	}

	/**
	 * Set new instructions to the start item for Review Mode.
	 */
	public void repalceReviewInstruction(){
		for (ClientInstruction inst : this.replaceInstList){
			testState.getStartItem().addInstruction(inst);
		}
	}

	/**
	 * Disable all instructions within speaking task items
	 */
	public void disableSpeakingSection(){
		// The range is only disabled when end is greater than start, so a one-item range (start ==
		// end) or unset zero indexes leave everything enabled.
		if (speakItemEndIndex > speakItemStartIndex){
			for (int i = speakItemStartIndex; i <= speakItemEndIndex; ++i){
				Item item = testState.getItem(i);
				for (int j = 1; j <= item.getNumberOfInstructions(); ++j){
					item.getInstruction(j).setEnabled(false);
				}
			}
		}
	}

	/**
	 * Store ADA toolbar buttons for a review group.
	 * @param itemId the review group item id
	 * @param button a list of <code>ButtonAttributes</code> objects
	 */
	public void addReviewButton(String itemId, List<ButtonAttributes> button) {
		// The list is cast to ArrayList, so passing any other List implementation throws
		// ClassCastException.
		reviewBtnList.put(itemId, (ArrayList<ButtonAttributes>)button);
	}

	/**
	 * Set ADA review buttons for the UIInstruction of a review group.
	 * @param itemId the review group item id
	 * @param uiData the <code>UIData</code> object of the review group UIIntruction
	 */
	public void setReviewButton(String itemId, UIData uiData) {
		if (uiData == null){
			return;
		}
		ArrayList<ButtonAttributes> btnList = reviewBtnList.get(itemId);
		if (btnList != null){
			for (ButtonAttributes button : btnList){
				uiData.addToolbarButton(button);
			}
		}
	}

	/**
	 * Stored a review group for the Review Mode.
	 * @param reviewGroup the <code>ReviewGroup</code>object
	 */
	public void addReviewModeReviewGroup(ReviewGroup reviewGroup){
		// The key is the index of the current review group, so addReviewGroup() must be called
		// before this; a second call under the same index replaces the first.
		reviewModeReviewGroup.put(reviewGroupIndex, reviewGroup);
	}

	/**
	 * Add all stored review groups into test state for the Review Mode.
	 */
	public void setReviewGroupForReviewMode(){
		// clear the original review groups
		testState.getReviewGroups().clear();

		// TreeMap values come back in ascending review-group index order.
		for (ReviewGroup reviewGroup : reviewModeReviewGroup.values()){
			try {
				ReviewGroup rvGroup = (ReviewGroup)ReflectionUtil.clone(reviewGroup);
				rvGroup.getReviewParam().removeReviewButton(ToolbarButton.REVIEW_RETURN_TO_WHERE_I_WAS);
				rvGroup.getReviewParam().setSelectedItemIndex(rvGroup.getItemStartIndex());
				testState.addReviewGroup(rvGroup);
				} catch (Exception e) {
				Log.info("setReviewGroupForReviewMode(): unable to clone", e);
				testState.addReviewGroup(reviewGroup);
			}
		}
	}

	/**
	 * Add section timer into current test state.
	 * @param timer the <code>StartTimer</code> events
	 * @return the instruction index for this start timer
	 */
	public int addSectionTimer(StartTimer timer){
		// The timer is always added as review-disabled, and its index is the current item's
		// instruction count plus one (1-based).
		sectionTimerInstIndex = addInstruction(timer, true);	// following the getNumberOfInstruction(),
																						// plus 1, the index is base 1
		sectionTimerItemIndex = itemIndex;						// current current item index, base 1
		return sectionTimerInstIndex;
	}

	/**
	 * Get the current help group in use.
	 * @return the last help group in current section
	 */
	public HelpGroup getHelpGroup(){
		return helpGroup;
	}

	/**
	 * Add a new help group into test state and change the current help group in use
	 * @param helpGroup
	 */
	public void addHelpGroup(HelpGroup helpGroup) {
		this.helpGroup = helpGroup;
		this.helpGroupIndex = testState.addHelpGroup(helpGroup);
		helpGroups.add(helpGroup);
	}

	/**
	 * Get the button (index) position within a help group.
	 * @param id ToolbarButton ID
	 * @return the position for the screen in the help group
	 */
	public int getHelpScreenIndex(ToolbarButton id){
		if (helpGroup != null){
			HelpGroup.HelpScreen[] helpScreen = helpGroup.getHelpScreens();
			// The result is a 0-based screen position, or -1 when there is no current help group
			// or no screen matches.
			for (int i = 0; i < helpScreen.length; ++i){
				if (helpScreen[i].getButton().getToolbarButtonID().equals(id)){
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Get the current review group in use.
	 * @return the last review group in current section
	 */
	public ReviewGroup getReviewGroup() {
		return reviewGroup;
	}

	/**
	 * Add a new review group into test state and change the current review group in use
	 * @param reviewGroup
	 */
	public void addReviewGroup(ReviewGroup reviewGroup) {
		this.reviewGroup = reviewGroup;
		// The review group index comes from the test state, so it matches the key used in
		// reviewModeReviewGroup and in setReviewGroupEndIndex().
		this.reviewGroupIndex = testState.addReviewGroup(reviewGroup);
		reviewGroups.add(reviewGroup);
	}

	/**
	 * Set the ending index to last review group in current section
	 */
	public void setReviewGroupEndIndex(){
		if (this.reviewGroup != null){
			this.reviewGroup.setItemEndIndex(itemIndex);
			// The stored review-mode copy gets the same end index, so the groups added in
			// setReviewGroupForReviewMode() cover the same items.
			ReviewGroup reviewGroup = reviewModeReviewGroup.get(reviewGroupIndex);
			if (reviewGroup != null){
				reviewGroup.setItemEndIndex(itemIndex);	// same as the current group
			}
		}
	}

	/**
	 * Get the current reference group in use.
	 * @return the last reference group in current section
	 */
	public ReferenceGroup getReferenceGroup() {
		return referenceGroup;
	}

	/**
	 * Add a new reference group into test state and change the current reference group in use
	 * @param referenceGroup
	 */
	public void addReferenceGroup(ReferenceGroup referenceGroup) {
		this.referenceGroup = referenceGroup;
		this. referenceGroupIndex = testState.addReferenceGroup(referenceGroup);
		referenceGroups.add(referenceGroup);
	}

	/**
	 * Get the current test state.
	 * @return the test state
	 */
	public TestState getTestState() {
		return testState;
	}

	/**
	 * Get the current item in use.
	 * @return the last item
	 */
	public Item getItem() {
		return item;
	}

	/**
	 * Get the current item index in use.
	 * @return the last item index
	 */
	public int getItemIndex(){
		return itemIndex;
	}

	/**
	 * Get the current instruction index in use.
	 * @return the last instruction index
	 */
	public int getInstructionIndex(){
		return instIndex;
	}

	/**
	 * Get the index of the current help group in use.
	 * @return the index of the last help group in current section
	 */
	public int getHelpGroupIndex(){
		return helpGroupIndex;
	}

	/**
	 * Get the index of the current reference group in use.
	 * @return the index of the last reference group in current section
	 */
	public int getReferenceGroupIndex(){
		return referenceGroupIndex;
	}

	/**
	 * Get the index of the current review group in use.
	 * @return the index of the last review group in current section
	 */
	public int getReviewGroupIndex(){
		return reviewGroupIndex;
	}

	/**
	 * Get the item index of the section timer.
	 * @return the item index
	 */
	public int getSectionTimerItemIndex(){
		return sectionTimerItemIndex;
	}

	/**
	 * Get the instruction index of the section timer.
	 * @return the instruction index
	 */
	public int getSectionTimerInstIndex(){
		return sectionTimerInstIndex;
	}

	/**
	 * Get the item index of the ICR.
	 * @return the item index
	 */
	public int getToolItemIndex() {
		return toolItemIndex;
	}

	/**
	 * Set the item index of the ICR.
	 * @param toolItemIndex the item index
	 */
	public void setToolItemIndex(int toolItemIndex) {
		this.toolItemIndex = toolItemIndex;
	}

	/**
	 * Get the instruction index of the ICR.
	 * @return the instruction index
	 */
	public int getToolInstIndex() {
		return toolInstIndex;
	}

	/**
	 * Set the instruction index of the ICR.
	 * @param toolInstIndex the instruction index
	 */
	public void setToolInstIndex(int toolInstIndex) {
		this.toolInstIndex = toolInstIndex;
	}

	/**
	 * Get the start item index of the speaking section.
	 * @return the start item index
	 */
	public int getSpeakItemStartIndex() {
		return speakItemStartIndex;
	}

	/**
	 * Set the start item index of the speaking section.
	 * @param speakItemStartIndex the start item index
	 */
	public void setSpeakItemStartIndex(int speakItemStartIndex) {
		this.speakItemStartIndex = speakItemStartIndex;
	}

	/**
	 * Get the ending item index of the speaking section.
	 * @return the ending item index
	 */
	public int getSpeakItemEndIndex() {
		return speakItemEndIndex;
	}

	/**
	 * Set the ending item index of the speaking section.
	 * @param speakItemEndIndex the ending item index
	 */
	public void setSpeakItemEndIndex(int speakItemEndIndex) {
		this.speakItemEndIndex = speakItemEndIndex;
	}

	/**
	 * Find the item with the input component id within the current test.
	 * @param  compId the target item component id
	 * @return the <code>Item</code> object if this item exists, otherwise null
	 */
	public Item findItem(String compId) {
		// A null id returns null before the loop; an item whose component id is null would throw.
		if (compId == null) return null;
		for (Item item : testState.getAllItems()){
			if (item.getComponentId().equals(compId)){
				return item;
			}
		}
		return null;
	}

	/**
	 * Does a button with this icon id exist in the current UIState
	 * @param  compId the icon id for the button
	 * @return true if this button exist otherwise false
	 */
	public boolean isExistInUIState(String compId) {
		ButtonAttributes[] buttonList = testState.getUIState().getToolbarButtons();
		if (buttonList != null){
			for (ButtonAttributes button : buttonList){
				// Only the main icon id is null-checked; the gray, over and pressed ids are
				// assumed to be non-null whenever it is set.
				if(button.getIconID() != null && (button.getIconID().equals(compId) ||
						button.getIconIDGray().equals(compId) ||
						button.getIconIDOver().equals(compId) ||
						button.getIconIDPressed().equals(compId))){
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Get a list of <code>AddInstruction</code> objects.
	 * @return the list of <code>AddInstruction</code> objects
	 */
	public List<AddInstruction> getInstructions() {

		List<AddInstruction> instList = new ArrayList<AddInstruction>();
		// HashMap key order is unspecified, so the AddInstruction entries are not sorted by item
		// index.
		for (Integer index : newInstList.keySet()){
			ArrayList<ClientInstruction> insts = newInstList.get(index);
			ClientInstruction[] instArray = new ClientInstruction[insts.size()];
			insts.toArray(instArray);
			instList.add(new AddInstruction(index, instArray));
		}
		return instList;
	}

	/**
	 * Get a new list of <code>AddItem</code> object.
	 * @return the list of the new items
	 */
	public List<AddItem> getNewItemList(){
		List<AddItem> instList = new ArrayList<AddItem>();
		// newItemList is a TreeMap, so items come out in ascending item index order.
		for (Item item : newItemList.values()){
			instList.add(new AddItem(item));
		}
		return instList;
	}

	/**
	 * Get a list of <code>AddClientEvent</code> object.
	 * @return the list of the client events
	 */
	public List<AddClientEvent> getClientEvents(){
		List<AddClientEvent> instList = new ArrayList<AddClientEvent>();
		for (ClientEvent value : clientEvents.values()){
			instList.add(new AddClientEvent(value));
		}
		return instList;
	}

	/**
	 * Add a new client event.
	 * @param event the client event
	 */
	public void addClientEvent(ClientEvent event){
		this.testState.setClientEvent(event);
		// Events are keyed by the string form of their id, so a later event with the same id
		// replaces the earlier one.
		this.clientEvents.put(event.getEventId().toString(), event);
	}

	/**
	 * Get a list of <code>AddReviewGroup</code> object.
	 * @return the list of the review groups
	 */
	public List<AddReviewGroup> getReviewGroups(){
		List<AddReviewGroup> instList = new ArrayList<AddReviewGroup>();
		for (ReviewGroup data : reviewGroups){
			instList.add(new AddReviewGroup(data));
		}
		return instList;
	}

	/**
	 * Get a list of <code>AddAdminOverrideGroup</code> object.
	 * @return the list of the admin override groups
	 */
	public List<AddAdminOverrideGroup> getAdminOverrideGroups(){
		List<AddAdminOverrideGroup> instList = new ArrayList<AddAdminOverrideGroup>();
		for (AdminOverrideGroup data : adminOverrideGroups){
			instList.add(new AddAdminOverrideGroup(data));
		}
		return instList;
	}

	/**
	 * Add a new admin override group.
	 * @return the group index
	 */
	public int addAdminOverrideGroup(AdminOverrideGroup aoGroup){
		int index = testState.addAdminOverrideGroup(aoGroup);
		this.adminOverrideGroups.add(aoGroup);
		return index;
	}

	/**
	 * Get a list of <code>AddReferenceGroup</code> object.
	 * @return the list of the reference groups
	 */
	public List<AddReferenceGroup> getReferenceGroups(){
		List<AddReferenceGroup> instList = new ArrayList<AddReferenceGroup>();
		for (ReferenceGroup data : referenceGroups){
			instList.add(new AddReferenceGroup(data));
		}
		return instList;
	}

	/**
	 * Get a list of <code>AddHelpGroup</code> object.
	 * @return the list of the help groups
	 */
	public List<AddHelpGroup> getHelpGroups(){
		List<AddHelpGroup> instList = new ArrayList<AddHelpGroup>();
		for (HelpGroup data : helpGroups){
			instList.add(new AddHelpGroup(data));
		}
		return instList;
	}

	/**
	 * Get a list of <code>ItemTokenOverride</code>.
	 * @return all key/value pairs as a list
	 */
	public List<ItemTokenOverride> getItemToken() {
		List<ItemTokenOverride> instList = new ArrayList<ItemTokenOverride>();
		for (ItemTokenKey key : itemTokens.keySet()){
			instList.add(new ItemTokenOverride(key, itemTokens.get(key)));
		}
		return instList;
	}

	/**
	 * Add a key/value pair into test state.
	 */
	public void addItemToken(String token, Object value){
		ItemTokenKey tokenKey = new ItemTokenKey(token);
		testState.setItemTokenValue(tokenKey, value);
		itemTokens.put(tokenKey, value);
	}

	/**
	 * Get TestState.baseFormTemplate value
	 */
	public String getBaseFormTemplate(){
		return this.baseFormTemplate;
	}

	/**
	 * Set TestState.baseFormTemplate value
	 */
	public void setBaseFormTemplate(String baseTemplate){
		this.baseFormTemplate = baseTemplate;
	}

	/**
	 * Get eSKMInstructions.
	 * @return the eSKM instruction list
	 */
	public List<ClientInstruction> geteSKMInstructions() {
		return eSKMInstList;
	}

	/**
	 * Check whether an AIDI instruction exists at or after the current item
	 */
	public boolean isSetAIDIData(){
		if (aidiInstList.size() > 0){
			// AIDI data counts as needed while the current item is at or before the highest item
			// index holding an AIDI instruction.
			int last = (int)(new TreeSet<Integer>(aidiInstList.keySet()).last());
			return (testState.getCurrentItemIndex() <= last ? true : false);
		}
		return false;
	}

	/**
	 * Add the AIDI instruction to the Item instruction List
	 */
	public void addAIDIInstruction(Displayable inst){
		// DisplayItem instructions are not tracked; at most one instruction is kept per item
		// index, and a later one replaces it.
		if (!(inst instanceof DisplayItem) ){
			aidiInstList.put(itemIndex, inst);
		}
	}

	/**
	 * Set the AIDI data for the appropriate responses
	 */
	public void setAIDIData(AIDIData aidiData){
		List<Integer>removeList = new ArrayList<Integer>();
		for (int index : aidiInstList.keySet()) {
			Displayable inst = aidiInstList.get(index);
			// Instructions on items already passed get their lists cleared and are dropped from
			// tracking; the rest get the new data, or stay as they are when aidiData is null.
			boolean isSetNull = (testState.getCurrentItemIndex() > index) ? true : false;

			if (inst instanceof DisplayMajorFieldSelect) {
				DisplayMajorFieldSelect majorInst = (DisplayMajorFieldSelect)inst;
				if (isSetNull){
					majorInst.setMajors(null);
				} else if (aidiData != null) {
					majorInst.setMajors(aidiData.getMajorFieldList());
				}

			} else if (inst instanceof DisplayAISelect) {
				DisplayAISelect aiInst = (DisplayAISelect)inst;
				if (isSetNull){
					aiInst.setAiInstitutions(null);
					aiInst.setDepartments(null);
				} else if (aidiData != null) {
					aiInst.setAiInstitutions(aidiData.getAttendingInstitutionList());
					aiInst.setDepartments(aidiData.getDepartmentList());
				}

			} else if (inst instanceof DisplayDISelect) {
				DisplayDISelect diInst = (DisplayDISelect)inst;
				if (isSetNull){
					diInst.setDiInstitutions(null);
					diInst.setDepartments(null);
				} else if (aidiData != null) {
					diInst.setDiInstitutions(aidiData.getDesignatedInstitutionList());
					diInst.setDepartments(aidiData.getDepartmentList());
				}
			}
			if (isSetNull){
				removeList.add(index);
			}
		}

		// remove all invalid instructions
		for (int index : removeList) {
			aidiInstList.remove(index);
		}
	}

	/**
	 * Get executeInstLists.
	 * @return the execute instruction list
	 */
	public List<ClientInstruction> getExecuteInstList() {
		return executeInstList;
	}

	/**
	 * Add to the executeInstLists
	 */
	public void addExecuteInstList(ClientInstruction executeInst) {
		executeInstList.add(executeInst);
	}

	/**
	 * This method is used to check if the current state of the test points to the last section.
	 * It returns false when it encounters the start instruction of a section, that comes after the current
	 * state of the test, before encountering the end instruction of the current section. Otherwise returns
	 * true
	 *
	 * @return boolean
	 **/
	public boolean isCurrentStatePointInLastSection(){
		int itemIndex = testState.getCurrentItemIndex();
		if(itemIndex > 0){
			Item[] items = testState.getAllItems();
			int i;
			//search for the item id "Section end instructions"
			for(i = itemIndex + 1; i < items.length; i++){
				// An end marker counts when its attributes are missing, shorter than 23
				// characters, or their first 23 characters give component type 103. The search
				// starts after the current item.
				if(items[i].getComponentId().equals("Section end instructions") &&
						((items[i].getAttributes() == null || items[i].getAttributes().length() < 23) || ServerUtility.getCompType(items[i].getAttributes().substring(0, 23)) == 103)){
						break;
				}
			}
			//if we've found the end section instructions component before the end of the test
			if(i < items.length){
				for(int j = i + 1; j < items.length; j++){
					if(items[j].getComponentId().equals("Section start instructions") &&
							(items[j].getAttributes() == null || items[j].getAttributes().length() < 23 || ServerUtility.getCompType(items[j].getAttributes().substring(0, 23)) == 103)){
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * This method is used clear the extra object used in the <code>TestStateExtension</code>.
	 */
	public void clear() {
		// Only the lists sent as state instructions are cleared; indexes, the review-disable
		// lists, the review-mode groups and the AIDI map are kept.
		newInstList.clear();
		newItemList.clear();
		clientEvents.clear();
		itemTokens.clear();
		reviewGroups.clear();
		adminOverrideGroups.clear();
		referenceGroups.clear();
		helpGroups.clear();
		executeInstList.clear();
	}
}
