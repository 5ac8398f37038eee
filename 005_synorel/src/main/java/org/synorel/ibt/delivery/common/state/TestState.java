package org.synorel.ibt.delivery.common.state;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import javax.crypto.SecretKey;

import org.synorel.ibt.delivery.common.componentdata.ButtonAttributes;
import org.synorel.ibt.delivery.common.componentdata.ClientEvent;
import org.synorel.ibt.delivery.common.componentdata.ClientEvent.ClientEventID;
import org.synorel.ibt.delivery.common.componentdata.UIData;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.MoveStateInstructionPointer;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.MoveStateItemPointer;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.SetAiResponse;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.SetDiResponse;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.SetDisplayState;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.SetIMESelect;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.SetLanguageSelect;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.SetMajorFieldResponse;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.StateInstruction;
import org.synorel.ibt.plugin.client.DesignatedInstitutionResponse;
import org.synorel.ibt.plugin.client.InstitutionResponse;
import org.synorel.ibt.plugin.client.MajorFieldResponse;

/**
 * <p>
 * The state of a candidate's test: the list of items with their instructions, the special start
 * and end items, the review, help, reference and admin override groups the items refer to, the
 * active timers, client events, item tokens and the state pointer (current item and instruction).
 * </p>
 *
 * <p>
 * The server builds it and sends it to the client in the Startup instruction. Changes that the
 * client makes (moving the state pointer, item responses, selections) are reported to the
 * registered {@link TestStateDeltaListener}s as state instructions, which the client sends back
 * so that the server's copy follows. Changes received from the server are applied without being
 * reported.
 * </p>
 *
 * <p>
 * Items are numbered from 1; instructions within an item are numbered from 1. The start item has
 * the index {@link #START_INDEX} and the end item {@link #END_INDEX}.
 * </p>
 */
public class TestState implements Serializable {
	private static final long serialVersionUID = 1L;

	/** The item index of the special start item. */
	public static final int START_INDEX = -100;
	/** The item index of the special end item. */
	public static final int END_INDEX = -200;

	/**
	 * An action run while the test state is held still: no other thread changes the state while
	 * it runs.
	 */
	public interface Doable {
		public void doAction();
	}

	private String candidateId;
	private String testPackageCode;
	private String cacheAuthToken;
	private SecretKey cacheEncryptionPassword;
	private int mode;
	private String targetLocale;
	private long serverTestStartTime;
	private boolean hasAudio;
	private boolean hasSpeaking;

	private Item startItem = new Item();
	private Item endItem = new Item();
	private ArrayList<Item> items = new ArrayList<Item>();

	/** The state pointer: the item index, and the index of the instruction within that item. */
	private int currentItemIndex = START_INDEX;
	private int currentInstructionIndex = 1;

	private ArrayList<ReviewGroup> reviewGroups = new ArrayList<ReviewGroup>();
	private ArrayList<HelpGroup> helpGroups = new ArrayList<HelpGroup>();
	private ArrayList<ReferenceGroup> referenceGroups = new ArrayList<ReferenceGroup>();
	private ArrayList<AdminOverrideGroup> adminOverrideGroups = new ArrayList<AdminOverrideGroup>();

	/** The running timers by timer id, in the order they were started. */
	private LinkedHashMap<String, ClientTimerData> activeTimers = new LinkedHashMap<String, ClientTimerData>();
	/** The client events by their id. */
	private HashMap<ClientEventID, ClientEvent> clientEvents = new HashMap<ClientEventID, ClientEvent>();
	private HashMap<ItemTokenKey, Object> itemTokens = new HashMap<ItemTokenKey, Object>();

	/** The toolbar and titles currently shown. */
	private UIData uiState = new UIData();
	/** The serialized state of the display. */
	private byte[] displayState;
	private String imeSelection;
	private String languageSelection;
	private InstitutionResponse aiResponse;
	private DesignatedInstitutionResponse diResponse;
	private ArrayList<MajorFieldResponse> majorResponses = new ArrayList<MajorFieldResponse>();

	private transient ArrayList<TestStateDeltaListener> listeners;

	public TestState() {
	}

	/**
	 * @param candidateId     the candidate taking the test
	 * @param testPackageCode the code of the test package
	 */
	public TestState(String candidateId, String testPackageCode) {
		this.candidateId = candidateId;
		this.testPackageCode = testPackageCode;
	}

	/**
	 * Prepares the state for use after it was built or received: attaches every item to this
	 * state again at its index.
	 */
	public synchronized void initialize() {
		startItem.addedToTestState(this, START_INDEX);
		endItem.addedToTestState(this, END_INDEX);
		for (int i = 0; i < items.size(); i++) {
			items.get(i).addedToTestState(this, i + 1);
		}
	}

	/**
	 * Releases the listeners and the items of this state.
	 */
	public synchronized void destroy() {
		if (listeners != null) {
			listeners.clear();
		}
		items.clear();
		activeTimers.clear();
		clientEvents.clear();
		itemTokens.clear();
	}

	/**
	 * Runs the action while no other thread changes this state.
	 */
	public synchronized void synchronizedDoAction(Doable doable) {
		doable.doAction();
	}

	public synchronized void addTestStateDeltaListener(TestStateDeltaListener listener) {
		if (listeners == null) {
			listeners = new ArrayList<TestStateDeltaListener>();
		}
		listeners.add(listener);
	}

	/**
	 * Reports a change of this state to the listeners.
	 *
	 * @param delta the state instruction that repeats the change
	 */
	public void fireTestStateDelta(StateInstruction delta) {
		TestStateDeltaListener[] current;
		synchronized (this) {
			if (listeners == null || listeners.isEmpty()) {
				return;
			}
			current = listeners.toArray(new TestStateDeltaListener[listeners.size()]);
		}
		for (TestStateDeltaListener listener : current) {
			listener.testStateDeltaOccurred(delta);
		}
	}

	// ---- items and the state pointer

	/**
	 * Adds an item at the end of the item list.
	 *
	 * @return the index of the added item (the first item has index 1)
	 */
	public synchronized int addItem(Item item) {
		items.add(item);
		int index = items.size();
		item.addedToTestState(this, index);
		return index;
	}

	/**
	 * @param index the item index; {@link #START_INDEX} and {@link #END_INDEX} give the start and
	 *              end items
	 * @return the item at that index
	 * @throws TestStateException if no item has that index
	 */
	public synchronized Item getItem(int index) {
		if (index == START_INDEX) {
			return startItem;
		}
		if (index == END_INDEX) {
			return endItem;
		}
		if (index < 1 || index > items.size()) {
			throw new TestStateException("TestState.getItem: item index " + index
					+ " is invalid (not within range 1-" + items.size() + ")");
		}
		return items.get(index - 1);
	}

	public synchronized int getNumberOfItems() {
		return items.size();
	}

	public synchronized Item[] getAllItems() {
		return items.toArray(new Item[items.size()]);
	}

	public Item getStartItem() {
		return startItem;
	}

	public void setStartItem(Item startItem) {
		this.startItem = startItem;
		startItem.addedToTestState(this, START_INDEX);
	}

	public Item getEndItem() {
		return endItem;
	}

	public void setEndItem(Item endItem) {
		this.endItem = endItem;
		endItem.addedToTestState(this, END_INDEX);
	}

	public synchronized int getCurrentItemIndex() {
		return currentItemIndex;
	}

	public synchronized int getCurrentInstructionIndex() {
		return currentInstructionIndex;
	}

	public synchronized Item getCurrentItem() {
		return getItem(currentItemIndex);
	}

	/**
	 * Moves the state pointer and reports the move: a move to another item as a
	 * MoveStateItemPointer, a move within the current item as a MoveStateInstructionPointer.
	 *
	 * @param itemIndex        the item index to move to
	 * @param instructionIndex the instruction index within that item
	 */
	public void moveStatePointer(int itemIndex, int instructionIndex) {
		StateInstruction delta;
		synchronized (this) {
			if (itemIndex != currentItemIndex) {
				delta = new MoveStateItemPointer(itemIndex, instructionIndex);
			} else {
				delta = new MoveStateInstructionPointer(instructionIndex);
			}
			currentItemIndex = itemIndex;
			currentInstructionIndex = instructionIndex;
		}
		fireTestStateDelta(delta);
	}

	/**
	 * Enables or disables the instruction with the given index in each item of a range.
	 *
	 * @param startRange the first item index
	 * @param endRange   the last item index, inclusive
	 */
	public synchronized void enableInstruction(int startRange, int endRange, int instructionIndex, boolean enable) {
		for (int i = startRange; i <= endRange; i++) {
			getItem(i).getInstruction(instructionIndex).setEnabled(enable);
		}
	}

	/**
	 * Enables or disables every instruction of a type in each item of a range.
	 *
	 * @param startRange the first item index
	 * @param endRange   the last item index, inclusive
	 */
	public synchronized void enableInstructionType(int startRange, int endRange, int type, boolean enable) {
		for (int i = startRange; i <= endRange; i++) {
			Item item = getItem(i);
			for (int j = 1; j <= item.getNumberOfInstructions(); j++) {
				if (item.getInstruction(j).getType() == type) {
					item.getInstruction(j).setEnabled(enable);
				}
			}
		}
	}

	// ---- groups; each add returns the index of the group, the first having index 0

	public synchronized int addReviewGroup(ReviewGroup group) {
		reviewGroups.add(group);
		return reviewGroups.size() - 1;
	}

	public List<ReviewGroup> getReviewGroups() {
		return reviewGroups;
	}

	public synchronized int addHelpGroup(HelpGroup group) {
		helpGroups.add(group);
		return helpGroups.size() - 1;
	}

	public List<HelpGroup> getHelpGroups() {
		return helpGroups;
	}

	public synchronized int addReferenceGroup(ReferenceGroup group) {
		referenceGroups.add(group);
		return referenceGroups.size() - 1;
	}

	public List<ReferenceGroup> getReferenceGroups() {
		return referenceGroups;
	}

	public synchronized int addAdminOverrideGroup(AdminOverrideGroup group) {
		adminOverrideGroups.add(group);
		return adminOverrideGroups.size() - 1;
	}

	public List<AdminOverrideGroup> getAdminOverrideGroups() {
		return adminOverrideGroups;
	}

	// ---- timers

	/**
	 * Records a timer as running; a timer with the same id is replaced.
	 */
	public synchronized void addActiveTimer(ClientTimerData timer) {
		activeTimers.put(timer.getTimerId(), timer);
	}

	/**
	 * @return true if a running timer with that id was removed
	 */
	public synchronized boolean removeActiveTimer(String timerId) {
		return activeTimers.remove(timerId) != null;
	}

	/**
	 * @return the running timer with that id, or null
	 */
	public synchronized ClientTimerData findActiveTimer(String timerId) {
		return activeTimers.get(timerId);
	}

	public synchronized ClientTimerData[] getActiveTimers() {
		return activeTimers.values().toArray(new ClientTimerData[activeTimers.size()]);
	}

	// ---- client events and item tokens

	/**
	 * Adds a client event, replacing the event with the same id.
	 */
	public synchronized void setClientEvent(ClientEvent event) {
		clientEvents.put(event.getEventId(), event);
	}

	/**
	 * Replaces all client events with the given ones.
	 */
	public synchronized void setClientEvent(ClientEvent[] events) {
		clientEvents.clear();
		if (events != null) {
			for (ClientEvent event : events) {
				clientEvents.put(event.getEventId(), event);
			}
		}
	}

	/**
	 * @return the client event with that id, or null
	 */
	public synchronized ClientEvent getClientEvent(ClientEventID eventId) {
		return clientEvents.get(eventId);
	}

	public synchronized void setItemTokenValue(ItemTokenKey key, Object value) {
		itemTokens.put(key, value);
	}

	/**
	 * Sets the value of a token of the whole test.
	 */
	public void setItemTokenValue(String token, Object value) {
		setItemTokenValue(new ItemTokenKey(token), value);
	}

	public synchronized Object getItemTokenValue(ItemTokenKey key) {
		return itemTokens.get(key);
	}

	/**
	 * @return the value of a token of the whole test, or null
	 */
	public Object getItemTokenValue(String token) {
		return getItemTokenValue(new ItemTokenKey(token));
	}

	public synchronized void removeItemToken(ItemTokenKey key) {
		itemTokens.remove(key);
	}

	// ---- display and selections; the changes the client makes are reported

	public synchronized UIData getUIState() {
		return uiState;
	}

	/**
	 * Records the toolbar and titles now shown: as on the client, a UI change sets the titles it
	 * gives and the buttons it names, and a button given without instructions keeps the ones it had.
	 */
	public synchronized void updateUIState(UIData uiData) {
		if (uiData.getTitleLeft() != null) {
			uiState.setTitleLeft(uiData.getTitleLeft());
		}
		if (uiData.getTitleCenter() != null) {
			uiState.setTitleCenter(uiData.getTitleCenter());
		}
		if (uiData.getTitleRight() != null) {
			uiState.setTitleRight(uiData.getTitleRight());
		}
		ButtonAttributes[] buttons = uiData.getToolbarButtons();
		ButtonAttributes[] shown = uiState.getToolbarButtons();
		for (int i = 0; buttons != null && i < buttons.length; i++) {
			for (int j = 0; shown != null && j < shown.length; j++) {
				if (shown[j].getToolbarButtonID().equals(buttons[i].getToolbarButtonID())
						&& buttons[i].getInstructions() == null && shown[j].getInstructions() != null) {
					buttons[i].replaceInstructions(shown[j].getInstructions());
				}
			}
			uiState.removeToolbarButton(buttons[i].getToolbarButtonID());
			uiState.addToolbarButton(buttons[i]);
		}
	}

	public synchronized byte[] getDisplayState() {
		return displayState;
	}

	public void setDisplayState(byte[] displayState) {
		synchronized (this) {
			this.displayState = displayState;
		}
		fireTestStateDelta(new SetDisplayState(displayState));
	}

	public synchronized String getIMESelection() {
		return imeSelection;
	}

	public void setIMESelection(String imeSelection) {
		synchronized (this) {
			this.imeSelection = imeSelection;
		}
		fireTestStateDelta(new SetIMESelect(imeSelection));
	}

	public synchronized String getLanguageSelection() {
		return languageSelection;
	}

	public void setLanguageSelection(String languageSelection) {
		synchronized (this) {
			this.languageSelection = languageSelection;
		}
		fireTestStateDelta(new SetLanguageSelect(languageSelection));
	}

	public synchronized InstitutionResponse getAiResponse() {
		return aiResponse;
	}

	public void setAiResponse(InstitutionResponse aiResponse) {
		synchronized (this) {
			this.aiResponse = aiResponse;
		}
		fireTestStateDelta(new SetAiResponse(aiResponse));
	}

	public synchronized DesignatedInstitutionResponse getDiResponse() {
		return diResponse;
	}

	public void setDiResponse(DesignatedInstitutionResponse diResponse) {
		synchronized (this) {
			this.diResponse = diResponse;
		}
		fireTestStateDelta(new SetDiResponse(diResponse));
	}

	public synchronized List<MajorFieldResponse> getMajorResponses() {
		return majorResponses;
	}

	public void addMajorResponse(MajorFieldResponse response) {
		synchronized (this) {
			majorResponses.add(response);
		}
		fireTestStateDelta(new SetMajorFieldResponse(response));
	}

	// ---- test data

	public String getCandidateId() {
		return candidateId;
	}

	public void setCandidateId(String candidateId) {
		this.candidateId = candidateId;
	}

	public String getTestPackageCode() {
		return testPackageCode;
	}

	public String getCacheAuthToken() {
		return cacheAuthToken;
	}

	public void setCacheAuthToken(String cacheAuthToken) {
		this.cacheAuthToken = cacheAuthToken;
	}

	public SecretKey getCacheEncryptionPassword() {
		return cacheEncryptionPassword;
	}

	public void setCacheEncryptionPassword(SecretKey cacheEncryptionPassword) {
		this.cacheEncryptionPassword = cacheEncryptionPassword;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public String getTargetLocale() {
		return targetLocale;
	}

	public void setTargetLocale(String targetLocale) {
		this.targetLocale = targetLocale;
	}

	public long getServerTestStartTime() {
		return serverTestStartTime;
	}

	public void setServerTestStartTime(long serverTestStartTime) {
		this.serverTestStartTime = serverTestStartTime;
	}

	public boolean isHasAudio() {
		return hasAudio;
	}

	public void setHasAudio(boolean hasAudio) {
		this.hasAudio = hasAudio;
	}

	public boolean isHasSpeaking() {
		return hasSpeaking;
	}

	public void setHasSpeaking(boolean hasSpeaking) {
		this.hasSpeaking = hasSpeaking;
	}
}
