package org.synorel.ibt.delivery.server.common.componentdata;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.synorel.ibt.delivery.common.componentdata.ButtonAttributes;
import org.synorel.ibt.delivery.common.componentdata.ClientEvent;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.CheckClientEvent;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientInstruction;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.MoveToNextItem;
import org.synorel.ibt.delivery.server.common.paramdata.TimerParam;

/**
 * ItemSetData is the data class that control an item set.
 *
 */
public class ItemSetData extends NodeCompDataBase implements DirectionIF {
	private static final long serialVersionUID = -7508131531917311740L;

	private String paraphrase;

	private DirectionData directionData;

	private String setLeaderId;

	private boolean displayStimulus;

	private boolean displayStimulusBar;

	// parameters for handling setTimeLimit
	private TimerParam timerParam;
	// remaining time for timer if error occurs
	private long remainingTime;
	// set leader button
	private ButtonAttributes setLeaderButton;

	// member set
	private Set<String> memberSet;

	/**
	 * Constructor.
	 */
	public ItemSetData() {

		// A fresh set has an empty timer parameter, no members, and uses the Linear selection
		// algorithm unless attributes change it.
		this.timerParam = new TimerParam();
		this.memberSet = new HashSet<String>();
		super.setCompClassName("org.synorel.ibt.delivery.server.controller.component.ItemSet");
		super.setSelAlgName("org.synorel.ibt.delivery.server.controller.algorithm.Linear");
	}

	/**
	 * Get the paraphrase of this item set.
	 * 
	 * @return paraphrase of this item set
	 */
	public String getParaphrase() {
		return this.paraphrase;
	}

	/**
	 * Set the paraphrase of this item set.
	 * 
	 * @param setParaphrase
	 *            paraphrase of this item set
	 */
	public void setParaphrase(String setParaphrase) {
		this.paraphrase = setParaphrase;
	}

	/**
	 * Check if there is a direction data associated with this item set.
	 * 
	 * @return Direction data in the component data
	 */
	@Override
	public boolean hasDirection() {
		return (this.directionData != null);
	}

	/**
	 * Get the DirectionData of this set.
	 * 
	 * @return DirectionData of this set
	 */
	@Override
	public DirectionData getDirection() {
		if (this.directionData != null) {
			this.directionData.setPkgId(super.getPkgId());
		}
		return this.directionData;
	}

	/**
	 * Set the DirectionData of this set.
	 * 
	 * @param directData
	 *            DirectionData of this set
	 */
	@Override
	public void setDirection(DirectionData directData) {
		this.directionData = directData;
	}

	/**
	 * Get the item id of the set leader.
	 * 
	 * @return item id of the set leader
	 */
	public String getSetLeaderID() {
		return this.setLeaderId;
	}

	/**
	 * Set the item id of the set leader.
	 * 
	 * @param leaderID
	 *            item id of the set leader
	 */
	public void setSetLeaderID(String leaderID) {
		this.setLeaderId = leaderID;
	}

	/**
	 * Check the flag to display stimulus.
	 * 
	 * @return flag to display stimulus
	 */
	public boolean isDisplayStimulus() {
		return this.displayStimulus;
	}

	/**
	 * Set the flag to display stimulus.
	 * 
	 * @param displayStimulus
	 *            flag to display stimulus
	 */
	public void setDisplayStimulus(boolean displayStimulus) {
		this.displayStimulus = displayStimulus;
	}

	/**
	 * Check the flag to display stimulus bar.
	 * 
	 * @return flag to display stimulus bar
	 */
	public boolean isDisplayStimulusBar() {
		return this.displayStimulusBar;
	}

	/**
	 * Set the flag to display the stimulus bar.
	 * 
	 * @param displayStimulusBar
	 *            flag to display the stimulus bar
	 */
	public void setDisplayStimulusBar(boolean displayStimulusBar) {
		this.displayStimulusBar = displayStimulusBar;
	}

	/**
	 * Get the timer parameter associated with this item set.
	 * 
	 * @return timer parameter associated with this item set
	 */
	public TimerParam getTimerParam() {
		return this.timerParam;
	}

	/**
	 * set the timer parameter associated with this item set.
	 * 
	 * @param timerParam
	 *            timer parameter associated with this item set
	 */
	public void setTimerParam(TimerParam timerParam) {
		this.timerParam = timerParam;
	}

	/**
	 * Get the remaining time.
	 * 
	 * @return Remaining time associated with this item set
	 */
	public long getRemainingTime() {
		return this.remainingTime;
	}

	/**
	 * Set the remaining time.
	 * 
	 * @param remainingTime
	 *            Remaining time associated with this item set
	 */
	public void setRemainingTime(long remainingTime) {
		this.remainingTime = remainingTime;
	}

	/**
	 * Get the set leader button.
	 * 
	 * @return set leader button
	 */
	public ButtonAttributes getSetLeaderButton() {
		return this.setLeaderButton;
	}

	/**
	 * Set the set leader button.
	 * 
	 * @param setLeaderButton
	 *            set leader button
	 */
	public void setSetLeaderButton(ButtonAttributes setLeaderButton) {
		this.setLeaderButton = setLeaderButton;
		ClientInstruction[] instructionList = new ClientInstruction[2];
		instructionList[0] = new CheckClientEvent(ClientEvent.SET_LEADER_NOT_SCROLLED);
		instructionList[1] = new MoveToNextItem();
		this.setLeaderButton.setInstructions(instructionList);
	}

	/**
	 * check if this is a CAT item.
	 * 
	 * @return flag if this is a CAT item
	 */
	public boolean isCatItemOperational() {
		CompDataBase[] itemList = this.getCompList();
		if (itemList != null && itemList.length > 0) {
			return (itemList[0] instanceof CatItemData);
		} else {
			return false;
		}
	}

	/**
	 * check whether an itemId is in the item set.
	 * 
	 * @param itemId
	 *            the item Id to check
	 * @return whether the item is in the set
	 */
	public boolean isMember(String itemId) {
		return this.memberSet.contains(itemId);
	}

	/**
	 * Set member set.
	 * 
	 * @param memberList
	 *            member list
	 */
	public void setMemberSet(List<String> memberList) {
		this.memberSet = new HashSet<String>(memberList);
	}

}
