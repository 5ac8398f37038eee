/*
 * Describes an item set node: its paraphrase, optional direction, set leader id and button,
 * stimulus display flags, timer parameters with remaining time, and member item ids. The
 * constructor fixes the controller class and a linear selection algorithm for its children.
 * getDirection stamps the node's package id onto the direction on every read. The set leader
 * button is given its client instructions at the moment it is stored.
 */
package org.synorel.ibt.delivery.server.common.componentdata;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.synorel.ibt.delivery.common.componentdata.ButtonAttributes;
import org.synorel.ibt.delivery.common.componentdata.ClientEvent;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.CheckClientEvent;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientInstruction;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.MoveToNextItem;
import org.synorel.ibt.delivery.server.common.paramdata.TimerParam;

public class ItemSetData extends NodeCompDataBase implements DirectionIF {
    private static final long serialVersionUID = -7508131531917311740L;
    private String paraphrase;
    private DirectionData directionData;
    private String setLeaderId;
    private boolean displayStimulus;
    private boolean displayStimulusBar;
    /**
     * Starts as a fresh TimerParam, so getTimerParam returns non-null unless null is set
     * explicitly.
     */
    private TimerParam timerParam = new TimerParam();
    private long remainingTime;
    private ButtonAttributes setLeaderButton;
    private Set<String> memberSet = new HashSet<String>();
    
    public ItemSetData() {
        super.setCompClassName("org.synorel.ibt.delivery.server.controller.component.ItemSet");
        super.setSelAlgName("org.synorel.ibt.delivery.server.controller.algorithm.Linear");
    }

    public String getParaphrase() {
        return paraphrase;
    }

    public void setParaphrase(final String paraphrase) {
        this.paraphrase = paraphrase;
    }
    
    @Override
    public boolean hasDirection() {
        return directionData != null;
    }

    @Override
    public DirectionData getDirection() {
        if(directionData != null) {
            directionData.setPkgId(super.getPkgId());
        }
        return directionData;
    }
    
    @Override
    public void setDirection(final DirectionData directionData) {
        this.directionData = directionData;
    }

    public String getSetLeaderID() {
        return setLeaderId;
    }

    public void setSetLeaderID(final String setLeaderId) {
        this.setLeaderId = setLeaderId;
    }

    public boolean isDisplayStimulus() {
        return displayStimulus;
    }

    public void setDisplayStimulus(final boolean displayStimulus) {
        this.displayStimulus = displayStimulus;
    }

    public boolean isDisplayStimulusBar() {
        return displayStimulusBar;
    }

    public void setDisplayStimulusBar(final boolean displayStimulusBar) {
        this.displayStimulusBar = displayStimulusBar;
    }

    public TimerParam getTimerParam() {
        return timerParam;
    }

    public void setTimerParam(final TimerParam timerParam) {
        this.timerParam = timerParam;
    }

    public long getRemainingTime() {
        return remainingTime;
    }

    public void setRemainingTime(final long remainingTime) {
        this.remainingTime = remainingTime;
    }

    public ButtonAttributes getSetLeaderButton() {
        return setLeaderButton;
    }

    public void setSetLeaderButton(final ButtonAttributes setLeaderButton) {
        // The button passed in must be non-null and is modified in place: its instructions are
        // replaced with a check for the SET_LEADER_NOT_SCROLLED client event followed by a move to
        // the next item, in that order.
        this.setLeaderButton = setLeaderButton;
        ClientInstruction[] inst = 
                {new CheckClientEvent(ClientEvent.SET_LEADER_NOT_SCROLLED), 
                        new MoveToNextItem()};
        this.setLeaderButton.setInstructions(inst);
    }
    
    public boolean isCatItemOperational(){
        // Only the first child decides: the result is true when it is a CatItemData, and false for
        // a null or empty child list, whatever the other children are.
        CompDataBase[] compList = this.getCompList();
        if(compList != null && compList.length > 0){
            return compList[0] instanceof CatItemData;
        } else {
            return false;
        }
    }

    public boolean isMember(String itemCompId) {        
        return memberSet.contains(itemCompId);
    }

    public List<String> getMemberSet() {        
        // Returns a new list on each call, in hash-set order rather than the order given to
        // setMemberSet; changing that list does not change membership.
        return new ArrayList<String>(memberSet);
    }
    public void setMemberSet(final List<String> memberList) {
        // Duplicates in the list collapse to one entry.
        this.memberSet = new HashSet<String>(memberList);
    }    
}
