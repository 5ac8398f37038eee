/*
 * Item timer worker: each recovery save also writes the timer's remaining time, cast to int, onto
 * the test state's current item and queues a SetItemRemainingTime instruction for the server
 * carrying that item's component id.
 */
package org.synorel.ibt.delivery.client.state;

import org.synorel.ibt.delivery.client.control.AppCentral;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.SetItemRemainingTime;
import org.synorel.ibt.delivery.common.state.ClientTimerData;
import org.synorel.ibt.delivery.common.state.Item;

public class ItemTimerWorker extends TimerWorker {
    public ItemTimerWorker(ClientTimerData timerData) {
    	super(timerData);
    }
    
    @Override
    void saveRecovery() {
    	super.saveRecovery();
		Item item = AppCentral.getTestState().getCurrentItem();
    	int remainingTime = (int)getClientTimerData().getRemainingTime();
    	item.setTimeRemaining(remainingTime);
    	AppCentral.getTestStateSynchronizer().addServerInstruction(new SetItemRemainingTime(item.getComponentId(), remainingTime));
    }}
