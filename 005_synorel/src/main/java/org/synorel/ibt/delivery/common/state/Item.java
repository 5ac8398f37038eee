package org.synorel.ibt.delivery.common.state;

import java.io.Serializable;
import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonBackReference;
import org.codehaus.jackson.annotate.JsonIgnore;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientInstruction;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.EnableInstruction;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.EnableInstructionType;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.EnableItem;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.ReplaceInstruction;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.SetItemResponse;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.SetItemSeen;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.SetItemState;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.StateInstruction;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.ToggleItemMarked;
import org.synorel.ibt.plugin.client.Response;
import org.synorel.util.str.StringHelper;

/**
 * <p>
 * The item class contains the data related to a particular item in a test. A
 * test form is a collection of items and that is managed in a list within a
 * TestState object. An item is NOT responsible for displaying itself in any
 * way. An Item keeps track of the state of the test item. Changes to the state
 * of an attached Item are reported to the TestState object that owns it.
 * </p>
 *
 * <p>
 * This object can be serialized to a JSON format. This object encapsulates all
 * of the data needed to represent this specific test item.
 * </p>
 *
 * <p>
 * ReviewGroup, ReferenceGroup, HelpGroup and AdminOverrideGroup: each item is
 * associated with one of the indices of the corresponding group list within the
 * TestState object that owns this Item. Whenever data about the group is needed
 * it is obtained from the associated TestState object. Therefore we only hold
 * the index within this object.
 * </p>
 *
 * <p>
 * TestState: an item is attached to a testState object through
 * addedToTestState. The group indices can only be set while the item is
 * attached.
 * </p>
 */
public class Item implements Serializable {
    private static final long serialVersionUID = -1913617342559934637L;
    /** Used as the componentId for the start section item. */
    public static final String START_OF_SECTION_ITEM_COMPONENT_ID = "Section start instructions";
    /** Used as the componentId for the end of section item. */
    public static final String END_OF_SECTION_ITEM_COMPONENT_ID = "Section end instructions";
    /** Used as the componentId for the break item. */
    public static final String BREAK_ITEM_INSTRUCTIONS = "Break Item Instructions";
    /** Used as the componentId for the gis item. */
    public static final String GIS_ITEM_INSTRUCTIONS = "GIS Item Instructions";
    /** Marks the start of the instruction list in toString. */
    public static final String START_ITEM_INSTRUCTIONS = "Begin Listing Item Instructions";
    /** Marks the end of the instruction list in toString. */
    public static final String END_ITEM_INSTRUCTIONS = "End Listing Item Instructions";

    /**
     * The TestState instance that this Item is connected to. Each item can ONLY be
     * connected to ONE TestState Object.
     */
    @JsonBackReference
    private TestState testState;
    /** The index of this Item in the testForm held by testState */
    private int indexInTestStateList = -1;
    /**
     * The componentId used to reference the location of this items definition (xml
     * file or database)
     */
    private String componentId;
    /**
     * This is a String containing comma separated pairs of label=value. ie,
     * isControlled=true,mode=popup, ...
     */
    private String attributes;
    /** True if this item is currently enabled, false otherwise. */
    private boolean enabled = true;
    /** This represents if the student has seen this item. */
    private boolean seen;
    /**
     * This represents if the student leader of the set containing this item has
     * seen this item.
     */
    private boolean leaderSeen;
    /**
     * True if the marked box has been checked, ie. student would like to come back
     * to this question, false otherwise.
     */
    private boolean marked;
    /** The index of the helpGroup with the help for this item. */
    private int helpGroupIndex = -1;
    /** The current list of help screen overrides for this item. */
    @JsonIgnore
    private ArrayList<HelpScreenOverride> helpScreenOverrides = new ArrayList<HelpScreenOverride>(7);
    /** The response of this item. null if no response has been set. */
    private Response response;
    /**
     * The correct response for this item. null if this item does not have a correct
     * answer.
     */
    private Response correctResponse;
    /** The score for this item. The value assigned to this item is defaulted as 3. */
    private String score = "3";
    /**
     * The set leader with the itemSetParaphrase to use as a prefix for the
     * itemParaphrase for this item.
     */
    private String setLeaderId;
    /**
     * The index of the reviewgroup with the review for this item. Default value is
     * -1.
     */
    private int reviewGroupIndex = -1;
    /**
     * The index of the referenceGroup with the references for this item. Default 
     * value is -1.
     */
    private int referenceGroupIndex = -1;
    /**
     * The index of the adminOverrideGroup with the admin override for this item.
     * Default value is -1.
     */
    private int adminOverrideGroupIndex = -1;
    /** The paraphrase for this item. */
    private String itemParaphrase;
    /** The paraphrase for the group of items. */
    private String groupParaphrase;
    /** The paraphrase used to refer to the section or item set. */
    private String itemSetParaphrase;
    /** True if this item requires a response, false if not. */
    private boolean responseRequired;
    /**
     * True if this item requires all pieces of the item to be answered, false if
     * not.
     */
    private boolean completeResponseRequired;
    /** The time remaining for the item */
    private int timeRemaining = -1;
    /** The serialized byte state of this Item. */
    private byte[] itemState;
    /** True if this item is a non-response item. */
    private boolean nonResponseItem;
    /** The response class of this item. */
    private ResponseClass responseClass;
    /** The response type of this item. */
    private ResponseType responseType;

    /**
     * Default constructor. This will create a new Item and default all instance
     * variables to default values.
     */
    public Item() {}

    /**
     * This will create a new Item object and reference the itemDefinition with the
     * componentId = componetId
     * @param componentId The componentId of the definition used to customize this
     *                    Item.
     *
     */
    public Item(String componentId) {
        // Only the componentId is set; every other field keeps its declared default, so the four
        // group indices, indexInTestStateList and timeRemaining all start at -1, enabled starts
        // true and score starts as "3".
        this.componentId = componentId;
    }

    /**
     * This will get the TestState object associated with this Item.
     * @return The TestState instance connected to this Item.
     */
    TestState getTestState() {
        return testState;
    }

    /**
     * This will tell the item that it has been added to a TestState object.
     * @param testState            The new TestState object that this Item is in.
     * @param indexInTestStateList The location within testState's list of Item
     *                             objects where this object exists.
     */
    public void addedToTestState(TestState testState, int indexInTestStateList) {
        // Both fields are overwritten with no check that the item was detached first or that the
        // index matches its real position in testState's list. Calling this again moves the item
        // and leaves the old TestState still holding it.
        this.indexInTestStateList = indexInTestStateList;
        this.testState = testState;
    }

    /**
     * This will return the value of the componentId instance variable. The
     * componentId is used to reference the location of this items definition (xml
     * file or database)
     * @return The value of the componentId instance variable
     *
     */
    public String getComponentId() {
        return componentId;
    }

    /**
     * This will set the value of the componentId instance variable. The componentId
     * is used to reference the location of this items definition (xml file or
     * database).
     * @param componentId The value to set the componentId instance variable to.
     *
     */
    public void setComponentId(String componentId) {
        this.componentId = componentId;
    }

    /**
     * This will get the attributes of this item. This is a String containing
     * comma separated pairs of label=value. ie, isControlled=true,mode=popup, ...
     * @return The attributes of this item.
     *
     */
    public String getAttributes() {
        return attributes;
    }

    /**
     * This will set the attributes of this item. pass in a String containing comma
     * separated pairs of label=value. ie, isControlled=true,mode=popup, ... null
     * can also be specified for attributes to erase any attributes for this item.
     * @param attributes The String containing the attributes of this item. null is
     *                   allowed.
     *
     */
    public void setAttributes(String attributes) {
        this.attributes = attributes;
    }

    /**
     * Get the index within testForm list of the current TestState object.
     * @return index of Item in the list within TestState object, -1 if never set.
     */
    public int getIndexInTestStateList() {
        return indexInTestStateList;
    }

    /** The list of instructions for this item. */
    private ArrayList<ClientInstruction> instructions = new ArrayList<>();

    /**
     * Get the number of instructions in this item.
     * @return number of instructions in this item.
     *
     */
    public synchronized int getNumberOfInstructions() {
        return instructions.size();
    }

    /**
     * Adds the instruction passed to this item.
     *
     * @param instruction
     *            The instruction to add.
     *
     * @return the instruction index of the added instruction (index of 1 is the
     *         first instruction).
     */
    public synchronized int addInstruction(ClientInstruction instruction) {
        // The returned index is 1-based, so an empty list yields 1 for the first instruction.
        // Every other instruction method expects that 1-based numbering.
        int index = instructions.size();
        instructions.add(instruction);
        return index + 1;
    }

    /**
     * Checks if a index to an instruction for this item is valid or not.
     *
     * @param index
     *            The index to check if it is valid or not for this item.
     *
     * @return True if the index to an instruction for this item is valid, false if
     *         not.
     */
    boolean checkIfValidInstructionIndex(int index) {
        // Valid indices run from 1 to size, both inclusive, so 0 and every index on an empty list
        // fail. For example, with 3 instructions only 1, 2 and 3 pass.
        return ((index >= 1) && (index <= instructions.size()));
    }

    /**
     * Returns the instruction at the index passed in this item.
     * 
     * @param index
     *            The 1-based index of the instruction.
     * @return The instruction at the index.
     * @exception ItemException
     *                If their is an error in the index passed for this item.
     */
    public synchronized ClientInstruction getInstruction(int index) throws ItemException {
        if (!checkIfValidInstructionIndex(index)) {
            throw new ItemException("Item.getInstruction: instruction index " + index
                    + " is invalid (not within range " + "1-" + instructions.size());
        } else {
            // This converts the 1-based caller index to the 0-based list index.
            return instructions.get(index - 1);
        }
    }

    /**
     * This will replace the instruction at index with newInstruction and report
     * the change to the attached TestState.
     *
     * @param index            The index to the instruction that must be replaced.
     *                         This must be within the range of 1 -
     *                         number of instructions.
     * @param newInstruction  The new instruction to add to this item at location
     *                         index.
     * @exception ItemException If their is an error in the index passed for this
     *                         item.
     *
     */
    public synchronized void replaceInstruction(int index, ClientInstruction newInstruction) {
        if (!checkIfValidInstructionIndex(index)) {
            // The message reports the upper bound as size + 1, but the check above accepts only up
            // to size.
            throw new ItemException(
                    "Item.replaceInstruction: instruction index " + index
                    + " is invalid (not within range " + "1-" + (instructions.size() + 1));
        } else {
            /* set the instruction */
            instructions.set(index - 1, newInstruction);
            // The delta is fired only after the list is updated, so a listener that reads the item
            // back sees the new instruction.
            notifyStateChange(new ReplaceInstruction(indexInTestStateList, index, newInstruction));
        }
    }

    /**
     * This will enable or disable the instruction with the specified index. This
     * will not enable or disable the item that this instruction is attached to.
     * @param index The index of the instruction to enable or disable.
     * @param enable True if the instruction is to be enabled, false if it is to be disabled.
     * @exception ItemException If the instruction index passed is bad.
     *
     */
    public synchronized void enableInstruction(int index, boolean enable) throws ItemException {
        // A bad index throws ItemException here, before any instruction is changed or any delta is
        // sent.
        ClientInstruction instruction = getInstruction(index);
        instruction.setEnabled(enable);
        // The item's list index is passed twice, once for each of two separate parameters of the
        // delta.
        notifyStateChange(new EnableInstruction(indexInTestStateList, indexInTestStateList,
                                                index, enable));
    }

    /**
     * This will enable or disable all instructions of the specified type. This will
     * not enable or disable the item that this instruction is attached to.
     * @param type   The type of instruction to enable.
     * @param enable True if the instruction is to be enabled, false if it is to be disabled.
     *
     */
    public synchronized void enableInstructionType(int type, boolean enable) {
        // This compares by type and changes every matching instruction. If nothing matches,
        // nothing changes, but the delta below is still sent.
        for (ClientInstruction instruction : instructions) {
            if (instruction.getType() == type) {
                instruction.setEnabled(enable);
            }
        }

        notifyStateChange(new EnableInstructionType(indexInTestStateList, indexInTestStateList,
                                                    type, enable));
    }

    /**
     * Notify the testState that a delta has occurred. Does nothing if this item
     * is not attached to a testState.
     * @param delta The delta of the change.
     */
    private void notifyStateChange(StateInstruction delta) {
        // A detached item changes its own state silently. No delta is kept or replayed when it is
        // attached later.
        if (testState != null) {
            testState.fireTestStateDelta(delta);
        }
    }

    /**
     * This will return the value of the seen instance variable.
     *
     * @return The value of the seen instance variable.
     *
     */
    public synchronized boolean isSeen() {
        return seen;
    }

    /**
     * This will set the seen instance variable to the value of seen. A delta is
     * sent to the attached testState.
     *
     * @param seen The new value of the seen instance variable.
     */
    public synchronized void setSeen(boolean seen) {
        this.seen = seen;
        // The delta carries only the new value and no item index.
        notifyStateChange(new SetItemSeen(seen));
    }

    /**
     * This will return the value of the leaderSeen instance variable.
     *
     * @return The value of the leaderSeen instance variable.
     */
    public synchronized boolean isLeaderSeen() {
        return leaderSeen;
    }

    /**
     * This will set the leaderSeen instance variable to the value of seen.
     *
     * @param leaderSeen The new value of the seen instance variable.
     * 
     */
    public synchronized void setLeaderSeen(boolean leaderSeen) {
        // Unlike setSeen, this sends no delta to the attached testState.
        this.leaderSeen = leaderSeen;
    }

    /**
     * This will return the value of the marked instance variable.
     *
     * @return The value of the marked instance variable.
     *
     */
    public synchronized boolean isMarked() {
        return marked;
    }

    /**
     * This will toggle the value of marked. So if it is currently true, it will get
     * set to false. If it is currently false, it will get set to true.
     */
    public synchronized void toggleMarked() {
        marked = !marked;
        // The delta is built from the value after the toggle.
        notifyStateChange(new ToggleItemMarked(marked));
    }

    /**
     * This will update marked to the parameter value.
     *
     * @param marked The new value of marked.
     *
     */
    public synchronized void setMarked(boolean marked) {
        this.marked = marked;
        // Unlike toggleMarked, this delta is built without the new value.
        notifyStateChange(new ToggleItemMarked());
    }

    /**
     * This will get the value of the enabled instance variable. This will not
     * consider if the testlet or section or test form is disabled.
     *
     * @return The value of the enabled instance variable.
     */
    public synchronized boolean isEnabled() {
        return enabled;
    }

    /**
     * This will set the value of the enabled instance variable and report the
     * change to the attached testState.
     * @param enabled The new value of enabled instance variable.
     *
     */
    public synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // The delta is sent even if the value did not change.
        notifyStateChange(new EnableItem(indexInTestStateList, indexInTestStateList, enabled));
    }

    /**
     * This will determine if this item is answered or not. To be answered, it must
     * have a non-null response that reports itself as answered.
     *
     * @return True if this answered state for this item is true, false if not.
     */
    public synchronized boolean isAnswered() {
        // Without a response the item counts as unanswered; the Response itself decides what
        // answered means.
        return (response != null) && response.isAnswered();
    }
    /**
     * This will determine if this item is partially answered or not.
     *
     * @return True if this item is partially answered, false if not.
     */
    public synchronized boolean isPartiallyAnswered() {
        return response != null && response.isPartiallyAnswered();
    }

    /**
     * This will get the response for this item.
     *
     * @return The response for this item, null if none has been set.
     *
     */
    public synchronized Response getResponse() {
        return response;
    }

    /**
     * This will set the response attribute for this item to 'response'. A delta
     * with the complete response data is sent to the attached testState.
     *
     * @param response The new value for the response attribute. A non-null
     *                 response must always be passed in.
     */
    public synchronized void setResponse(Response response) {
        // Null is rejected, so once a response is set it cannot be cleared through this method.
        if (response == null) {
            throw new IllegalArgumentException("Response cannot be null");
        }
        this.response = response;
        // The delta carries the complete response data, not a change relative to the previous
        // response.
        notifyStateChange(new SetItemResponse(response.getCompleteResponseData()));
    }

    /**
     * This will get the set leader id with the itemSetParaphrase to use as a prefix
     * for the itemParaphrase for this item.
     *
     * @return The component ID of set leader for this item.
     */
    public String getSetLeaderId() {
        return setLeaderId;
    }

    /**
     * This will set the setLeaderId for this item
     *
     * @param setLeaderId The component ID of set leader for this item.
     */
    public void setSetLeaderId(String setLeaderId) {
        this.setLeaderId = setLeaderId;
    }


    /**
     * This will get the associated review group for this item.
     *
     * @return The review group for this item.
     *
     * @exception ItemException if either 1. This item is not attached to a
     *                          TestState object. 2. reviewGroupIndex was not set yet
     *
     */
    public ReviewGroup getReviewGroup() {
        if (testState == null) {
            throw new ItemException("Item not connected to a TestState");
        } else if (reviewGroupIndex == -1) {
            throw new ItemException("ReviewGroupIndex was never set");
        } else {
            // This relies on the index checked when it was set; if the group list has since
            // shrunk, the get can fail here.
            return testState.getReviewGroups().get(reviewGroupIndex);
        }
    }

    /**
     * This will set the associated review group for this item using an index. The
     * valid range for this index must be from 0 to the number of review groups of
     * the testState - 1
     *
     * @param reviewGroupIndex The index of the review group for this item. This is
     *                         within the index range.
     *
     * @exception ItemException if either 1. This item is not attached to a
     *                          TestState object. 2. reviewGroupIndex is out of
     *                          range.
     *
     */
    public void setReviewGroupIndex(int reviewGroupIndex) throws ItemException {
        // The index can only be set while attached, because its range is checked against the
        // current testState's group list.
        if (testState == null) {
            throw new ItemException("Item.setReviewGroupIndex: cannot set reviewGroupIndex because "
                            + "this item is not attached to a" + "TestState object");
        } 
        else if (testState.getReviewGroups() == null
                        || !(reviewGroupIndex >= 0 && reviewGroupIndex < testState.getReviewGroups().size())) {
            throw new ItemException("Item.setReviewGroupIndex: cannot set" + "reviewGroupIndex = " + reviewGroupIndex
                            + " because it is"
                            + " out of range of the test state objects current review " + " list ");
        } else {
            this.reviewGroupIndex = reviewGroupIndex;
        }
    }

    /**
     * This will get the associated help group for this item.
     *
     * @return The help group for this item.
     *
     * @exception ItemException if either 1. This item is not attached to a
     *                          TestState object. 2. helpGroupIndex was not set yet
     *
     */
    public HelpGroup getHelpGroup() {
        if (testState == null) {
            throw new ItemException("Item not connected to a TestState");
        } else if (helpGroupIndex == -1) {
            throw new ItemException("helpGroupIndex was never set");
        } else {
            return testState.getHelpGroups().get(helpGroupIndex);
        }
    }

    /**
     * This will set the associated help group for this item using an index. The
     * valid range for this index must be from 0 to the number of help groups of
     * the testState - 1
     *
     * @param helpGroupIndex The index of the associated help group for this item.
     *                       This must be within the index range.
     *
     * @exception ItemException if either 1. This item is not attached to a
     *                          TestState object. 2. helpGroupIndex is out of range.
     *
     */
    public void setHelpGroupIndex(int helpGroupIndex) throws ItemException {
        // This follows the same rules as setReviewGroupIndex, checked against the help group list.
        if (testState == null) {
            throw new ItemException("Item.setHelpGroupIndex: cannot set helpGroupIndex because "
                            + "this item is not attached to a" + "TestState object");
        } else if (testState.getHelpGroups() == null
                        || !(helpGroupIndex >= 0 && helpGroupIndex < testState.getHelpGroups().size())) {
            throw new ItemException("Item.setHelpGroupIndex: cannot set" + "helpGroupIndex = " + helpGroupIndex
                            + " because it is"
                            + " out of range of the test state objects current help " + " list ");
        } else {
            this.helpGroupIndex = helpGroupIndex;
        }
    }

    /**
     * This will get the associated reference group for this item.
     *
     * @return The reference group for this item.
     *
     * @exception ItemException if either 1. This item is not attached to a
     *                          TestState object. 2. referenceGroupIndex was not set yet
     *
     */
    public ReferenceGroup getReferenceGroup() {
        if (testState == null) {
            throw new ItemException("Item not connected to a TestState");
        } else if (referenceGroupIndex == -1) {
            throw new ItemException("referenceGroupIndex was never set");
        } else {
            return testState.getReferenceGroups().get(referenceGroupIndex);
        }
    }

    /**
     * This will set the associated reference group for this item using an index. The
     * valid range for this index must be from 0 to the number of reference groups
     * of the testState - 1
     *
     * @param referenceGroupIndex The index of the associated reference group for this item.
     *                       This must be within the index range.
     *
     * @exception ItemException if either 1. This item is not attached to a
     *                          TestState object. 2. referenceGroupIndex is out of range.
     *
     */
    public void setReferenceGroupIndex(int referenceGroupIndex) throws ItemException {
        // This follows the same rules as setReviewGroupIndex, checked against the reference group
        // list.
        if (testState == null) {
            throw new ItemException("Item.setReferenceGroupIndex: cannot set referenceGroupIndex because "
                            + "this item is not attached to a" + "TestState object");
        }
        else if (testState.getReferenceGroups() == null
                        || !(referenceGroupIndex >= 0 && referenceGroupIndex < testState.getReferenceGroups().size())) {
            throw new ItemException("Item.setReferenceGroupIndex: cannot set" + "referenceGroupIndex = " + referenceGroupIndex
                            + " because it is"
                            + " out of range of the test state objects current reference " + "list ");
        } 
        else {
            this.referenceGroupIndex = referenceGroupIndex;
        }
    }
    
    /**
     * This will get the associated admin override group for this item.
     *
     * @return The admin override group for this item.
     *
     * @exception ItemException if either 1. This item is not attached to a
     *                          TestState object. 2. adminOverrideGroupIndex was not set yet
     */
    public AdminOverrideGroup getAdminOverrideGroup() {
        if (testState == null) {
            throw new ItemException("Item not connected to a TestState");
        } else if (adminOverrideGroupIndex == -1) {
            throw new ItemException("adminOverrideGroupIndex was never set");
        } else {
            return testState.getAdminOverrideGroups().get(adminOverrideGroupIndex);
        }
    }

    /**
     * Get the index of the associated admin override group for this item. 
     * @return The index of the associated admin override group for this item. 
     */
    public int getAdminOverrideGroupIndex() {
        return adminOverrideGroupIndex;
    }

    /**
     * Get the index of the associated help group for this item. 
     * @return The index of the associated help group for this item. 
     */
    public int getHelpGroupIndex() {
        return helpGroupIndex;
    }

    /**
     * Get the index of the associated review group for this item. 
     * @return The index of the associated review group for this item. 
     */
    public int getReviewGroupIndex() {
        return reviewGroupIndex;
    }
    
    /**
     * Get the index of the associated reference group for this item. 
     * @return The index of the associated reference group for this item. 
     */
    public int getReferenceGroupIndex() {
        return referenceGroupIndex;
    }

    /**
     * This will set the associated admin override group for this item using an
     * index. The valid range for this index must be from 0 to the number of admin
     * override groups of the testState - 1
     *
     * @param adminOverrideGroupIndex The index of the associated admin override group for this item.
     *                       This must be within the index range.
     *
     * @exception ItemException if either 1. This item is not attached to a
     *                          TestState object. 2. adminOverrideGroupIndex is out of range.
     *
     */
    public void setAdminOverrideGroupIndex(int adminOverrideGroupIndex) throws ItemException {
        // This follows the same rules as setReviewGroupIndex, checked against the admin override
        // group list.
        if (testState == null) {
            throw new ItemException("Item.setAdminOverrideGroupIndex: cannot set adminOverrideGroupIndex "
                            + "because this item is not attached to a" + "TestState object");
        } else if (testState.getAdminOverrideGroups() == null
                        || !(adminOverrideGroupIndex >= 0 && adminOverrideGroupIndex < testState.getAdminOverrideGroups().size())) {
            throw new ItemException("Item.setAdminOverrideGroupIndex: cannot set" + "adminOverrideGroupIndex = "
                            + adminOverrideGroupIndex + " because it is"
                            + " out of range of the test state objects current "
                            + "adminOverride list ");
        } else {
            this.adminOverrideGroupIndex = adminOverrideGroupIndex;
        }
    }

    /**
     * This will get the paraphrase for this item.
     *
     * @return The paraphrase for this item.
     *
     */
    public String getItemParaphrase() {
        return itemParaphrase;
    }

    /**
     * This will update the paraphrase for this item.
     *
     * @param itemParaphrase The new value of the paraphrase for this item.
     *
     */
    public void setItemParaphrase(String itemParaphrase) {
        this.itemParaphrase = itemParaphrase;
    }
    
    /**
     * This will get the group paraphrase for this item.
     *
     * @return The group paraphrase for this item.
     *
     */
    public String getGroupParaphrase() {
        return groupParaphrase;
    }

    /**
     * This will update the group paraphrase for this item.
     * @param groupParaphrase The new value of the group paraphrase for this item.
     */
    public void setGroupParaphrase(String groupParaphrase) {
        this.groupParaphrase = groupParaphrase;
    }

    /**
     * This will get the itemSetParaphrase for this item. 
     *
     * @return The itemSetParaphrase for this item. 
     *
     */
    public String getItemSetParaphrase() {
        return itemSetParaphrase;
    }

    /**
     * This will update the itemSetParaphrase for this item. 
     *
     * @param itemSetParaphrase The new value of the itemSetParaphrase for this item. 
     *
     */
    public void setItemSetParaphrase(String itemSetParaphrase) {
        this.itemSetParaphrase = itemSetParaphrase;
    }

    /**
     * This returns true if a response is required for this item.
     *
     * @return True if a response is required, false if one is not required.
     *
     */
    public boolean isResponseRequired() {
        return responseRequired;
    }

    /**
     * This will set responseRequired to the value of responseRequired.
     *
     * @param responseRequired The new value of responseRequired. True if this item
     *                         requires a response, false if not.
     */
    public void setResponseRequired(boolean responseRequired) {
        this.responseRequired = responseRequired;
    }

    /**
     * This returns true if all pieces of this item are required to be answered.
     *
     * @return True if a complete response is required, false if not.
     *
     */
    public boolean isCompleteResponseRequired() {
        return completeResponseRequired;
    }

    /**
     * Update the complete response required flag for the item to the parameter
     * value.
     *
     * @param completeResponseRequired
     */
    public void setCompleteResponseRequired(boolean completeResponseRequired) {
        this.completeResponseRequired = completeResponseRequired;
    }

    /**
     * This gets the remaining time.
     *
     * @return The remaining time. -1 if it was never set.
     *
     */
    public int getTimeRemaining() {
        return timeRemaining;
    }

    /**
     * This will set the remaining time for this item to the value of timeRemaining.
     *
     * @param timeRemaining The new remaining time for this item.
     *
     */
    public void setTimeRemaining(int timeRemaining) {
        this.timeRemaining = timeRemaining;
    }

    /**
     * This will get the serialized byte array representation of the internal state
     * of this Item.
     *
     * @return The itemState attribute is null if no state has been set yet for this
     *          Item. Non-null otherwise representing the state of this item.
     *
     */
    public byte[] getItemState() {
        return itemState;
    }

    /** the item state as text, as the client sends it with the bytes */
    private String itemStateStr;
    /** difficulty level and name of the item, from the package */
    private long itemDifficultyLevel;
    private String itemName;

    public void setItemStateStr(String itemStateStr) {
        this.itemStateStr = itemStateStr;
    }

    public void setItemDifficultyLevel(long itemDifficultyLevel) {
        this.itemDifficultyLevel = itemDifficultyLevel;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    /**
     * This will set the itemState of this item to the itemState specified by
     * itemState. A delta with the new state is sent to the attached testState.
     *
     * @param itemState The new value of itemState.
     */
    public void setItemState(byte[] itemState) {
        // The array is stored as given, and no synchronization is used here, unlike the other
        // delta-sending setters.
        this.itemState = itemState;
        /* Update the ItemState for testState. */
        notifyStateChange(new SetItemState(itemState));

    }

    /**
     * This returns true if this item is a non-response item.
     *
     * @return True if this item is a non-response item, false if not.
     *
     */
    public boolean isNonResponseItem() {
        return nonResponseItem;
    }

    /**
     * This will set the value of nonResponseItem to the value of nonResponseItem.
     *
     * @param nonResponseItem The new value of nonResponseItem.
     *
     */
    public void setNonResponseItem(boolean nonResponseItem) {
        this.nonResponseItem = nonResponseItem;
    }

    /**
     * This will get the responseClass for this item.
     *
     * @return The current value of responseClass.
     *
     */
    public ResponseClass getResponseClass() {
        return responseClass;
    }

    /**
     * This will set the response class for this item.
     *
     * @param responseClass
     *            The new value of responseClass.
     */
    public void setResponseClass(ResponseClass responseClass) {
        this.responseClass = responseClass;
    }

    /**
     * This will get the responseType for this item.
     *
     * @return The current value of responseType.
     */
    public ResponseType getResponseType() {
        return responseType;
    }

    /**
     * This will set the response type for this item.
     *
     * @param responseType
     *            The new value of responseType.
     */
    public void setResponseType(ResponseType responseType) {
        this.responseType = responseType;
    }

    /**
     * This will get the correct response for this item.
     *
     * @return The correct response for this item. null if this item does not have a
     *          correct answer.
     *
     */
    public Response getCorrectResponse() {
        return correctResponse;
    }

    /**
     * This will set the correct response for this response.
     *
     * @param correctResponse The correct response for this response.
     *
     */
    public void setCorrectResponse(Response correctResponse) {
        // Null is rejected, so once a correct response is set it cannot be cleared through this
        // method.
        if (correctResponse == null) {
            throw new IllegalArgumentException("Response cannot be null");
        }
        this.correctResponse = correctResponse;
    }
    /**
     * This will get the score for this item.
     *
     * @return The score for this item.
     *
     */
    public String getScore() {
        return score;
    }

    /**
     * This will set the score for this item.
     *
     * @param score The score for this item.
     *
     */
    public void setScore(String score) {
        this.score = score;
    }

    /**
     * This will add another help screen override to the list
     * helpScreenOverrides.
     *
     * @param index The index in the list of help screen objects to
     *              display when the student asks for help on the question
     *
     * @param componentId The id of the help screen object.
     */
    public void addHelpScreenOverride(int index, String componentId) {
        // Duplicates and any index value are accepted without checks.
        helpScreenOverrides.add(new HelpScreenOverride(index, componentId));
    }

    /**
     * Get the help screen overrides for this item.
     *
     * @return The current array of help screen overrides. null if there are none.
     */
    public HelpScreenOverride[] getHelpScreenOverrides() {
        // An empty list returns null rather than an empty array, so callers must check for null.
        if (helpScreenOverrides.size() == 0) {
            return null;
        }
        HelpScreenOverride[] overrides = new HelpScreenOverride[helpScreenOverrides.size()];
        return helpScreenOverrides.toArray(overrides);
    }

    /*
     * A help screen override for this item, holding the index and componentId of
     * the help screen object.
     */
    public class HelpScreenOverride implements Serializable {
        private static final long serialVersionUID = 8023695796415096319L;
        /** the index in the list of help screen objects */
        private int index;
        /** the id of the help screen object. */
        private String componentId;

        /**
         * Empty constructor.
         *
         */
        public HelpScreenOverride() {
        }

        /**
         * Constructor specifying the two instance variables.
         * @param index
         * @param componentId
         */
        public HelpScreenOverride(int index, String componentId) {
            this.componentId = componentId;
            this.index = index;
        }

        /**
         * the id of the help screen object.
         */
        public String getComponentId() {
            return componentId;
        }

        /**
         * the index in the list of help screen objects
         */
        public int getIndex() {
            return index;
        }

        /**
         * This will return a String representation of this HelpScreenOverride object.
         * This will return this objects: componentId, and index, in that order for all
         * attributes of this object.
         * @return The String representation of this Object.
         */
        @Override
        public String toString() {
            StringBuffer s = new StringBuffer("Item.HelpScreenOverride: ");
            s.append("\tcomponentId = ").append(componentId).append("\n");
            s.append("\tindex = ").append(index).append("\n");
            return s.toString();
        }

        /**
         * This will check if this HelpScreenOverride is equal or not equal to the
         * object o by comparing their String representations.
         * @param o The object who will be checked for if next object equals this object.
         * @return see return
         */
        @Override
        public boolean equals(Object o) {
            // Equality compares toString output, so two overrides are equal when componentId and
            // index match. Any object whose toString text happens to be identical is also treated
            // as equal.
            return (o != null) && (o.toString().compareTo(this.toString()) == 0);
        }

        /**
         * This will get the hash code representation of this object. This will only
         * perform a String representation on all variables in this object and put the
         * result in the hash. This method needs to be overrode because the equals
         * method was overrode.
         *
         * @return The hash of this object.
         */
        @Override
        public int hashCode() {
            // This hashes the same text that equals compares, keeping the two consistent.
            return toString().hashCode();
        }
    }

    /**
     * This will return a String representation of this object. This will return ALL
     * attributes of this object.
     *
     * @return The String representation of this Object.
     */
    @Override
    public String toString() {
        StringBuffer s = new StringBuffer(2048);
        
        s.append("Item = componentId = ").append(componentId).append("\n");
        s.append("\tadminOverrideGroupIndex = ").append(adminOverrideGroupIndex).append("\n");
        // The output depends on the response's answered state, so it changes as the response
        // changes.
        s.append("\tAnswered = ").append(isAnswered()).append("\n");
        s.append("\tattributes = ").append(attributes).append("\n");
        s.append("\tcompleteResponseRequired = ").append(completeResponseRequired).append("\n");
        s.append("\tcorrectResponse = ").append(correctResponse).append("\n");
        s.append("\tenabled = ").append(enabled).append("\n");
        s.append("\tgroupParaphrase = ").append(groupParaphrase).append("\n");
        s.append("\thelpGroupIndex = ").append(helpGroupIndex).append("\n");
        s.append("\t").append(StringHelper.listToString("helpScreenOverrides", helpScreenOverrides)).append("\n");
        s.append("\tindexInTestStateList = ").append(indexInTestStateList).append("\n");
        s.append("\titemParaphrase = ").append(itemParaphrase).append("\n");
        s.append("\titemSetParaphrase = ").append(itemSetParaphrase).append("\n");
        s.append("\titemState = ").append(itemState == null
                ? "null" : itemState.toString().replaceAll("\n", "\n\t").trim()).append("\n");
        s.append("\tleaderSeen = ").append(leaderSeen).append("\n");
        s.append("\tmarked = ").append(marked).append("\n");
        s.append("\tnonResponseItem = ").append(nonResponseItem).append("\n");
        s.append("\treferenceGroupIndex = ").append(referenceGroupIndex).append("\n");
        s.append("\tresponse = ").append(response).append("\n");
        s.append("\tresponseRequired = ").append(responseRequired).append("\n");
        s.append("\tresponseClass = ").append(responseClass).append("\n");
        s.append("\tresponseType = ").append(responseType).append("\n");
        s.append("\treviewGroupIndex = ").append(reviewGroupIndex).append("\n");
        s.append("\tscore = ").append(score).append("\n");
        s.append("\tseen = ").append(seen).append("\n");
        s.append("\tsetLeaderId = ").append(setLeaderId).append("\n");
        s.append("\ttimeRemaining = ").append(timeRemaining).append("\n");

        // Only whether testState is null is printed. Printing the whole testState would include
        // its items.
        if (testState != null) {
            s.append("\ttestState = not null\n");
        } else {
            s.append("\ttestState = null\n");
        }

        s.append("\t" + START_ITEM_INSTRUCTIONS + "\n");
        s.append("\t" + StringHelper.listToString("instructions", instructions) + "\n");
        s.append("\t" + END_ITEM_INSTRUCTIONS + "\n");

        return s.toString();
    }

    /**
     * This will check if this item is equal or not equal to the object o by
     * comparing their String representations.
     * @param o The object who will be checked for if next object equals this object.
     * @return see return
     */
    @Override
    public boolean equals(Object o) {
        // Equality compares the full toString output. Because that output includes the item state
        // array's identity text, items holding separate arrays are not equal even when the bytes
        // match.
        return (o != null) && (o.toString().compareTo(this.toString()) == 0);
    }

    /**
     * This will get the hash code representation of this object. This will only
     * perform a String representation on all variables in this object and put the
     * result in the hash. This method needs to be overrode because the equals
     * method was overrode.
     *
     * @return The hash of this object.
     */
    @Override
    public int hashCode() {
        // This hashes the full toString output, so the hash changes whenever any printed field
        // changes. A mutated item stored in a hashed collection is then not found by that
        // collection.
        return toString().hashCode();
    }

    /** The avatar assigned to this item, if any. */
    private String assignAvatar;

    public String getAssignAvatar() {
        return assignAvatar;
    }

    public void setAssignAvatar(String assignAvatar) {
        this.assignAvatar = assignAvatar;
    }
}
