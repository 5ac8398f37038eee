package org.synorel.ibt.delivery.client.view;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.synorel.ibt.delivery.client.control.AppCentral;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ServerInstruction;
import org.synorel.ibt.plugin.client.ViewException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p> A transitionController is responsible for coordinating the user-facing gui views (item and popup) while a transition
 * is occurring. Starting a transition pauses all running timers and starts the transition on all views; ending it ends the
 * transition on all views and resumes the timers. Transitions may be nested. */
public class TransitionController {
    private final static Logger logger = LoggerFactory.getLogger(TransitionController.class);
    
    //used to indicate when the gui is in a transition state, the value of this counter indicates how nested the transition is.
    private final AtomicInteger transitionCounter = new AtomicInteger(0);

    /**
     * These are only internal tokens for applyTransition. Their values have no other meaning.
     */
    private static final int START_TRANSITION = 5;
    private static final int END_TRANSITION = 55;
    
    private ArrayList<ServerInstruction> instsToSendOnEndTransition = new ArrayList<ServerInstruction>();
    private ArrayList<ServerInstruction> instsToTimestampOnStartTransition = new ArrayList<ServerInstruction>();
    

    public boolean startTransitionIfNotInTransition() throws ViewException{

        logger.debug("Checking if we are in transition...");
        // All counter checks and changes lock on transitionCounter, the same monitor used by wait
        // and notifyAll. Because the check and the start are one atomic step, only one caller can
        // begin a transition from zero.
        synchronized (transitionCounter) {    
            if (isTransitionState()) {
                logger.debug("Already in transition..returning");
                return false;
            } else {
                logger.debug("Not in transition, so starting transition");
                applyTransition(START_TRANSITION);
                return true;
            }
        }
    }
    
    /**
     * If a transition is currently happening, this method blocks the caller until the transition has been stopped, then it does a transition.  So cause a "regular" transition to happen, 
     * the caller would call startTransition and then endTransition.  Use this method in those situations where you are not 100% sure you aren't already in a transition, 
     * or if you want to make sure that the changes you are making to the gui happen *after* a transition has finished happening.
     * @throws ViewException
     */
    public void startTransitionWhenNotInTransition() throws ViewException {

        logger.info("Checking if we are in transition...");
        synchronized (transitionCounter) {            
            while (isTransitionState()) {
                try {
                    logger.info("We are already in transition.  Waiting on transitionLock...");
                    // Waits in a loop. After waking, the counter is checked again before the
                    // transition starts.
                    transitionCounter.wait();
                    //when we get here we should not be in a transition because another thread that was doing the transition called notification
                    //when it ended the transition   
                    logger.debug("Back from waiting on transitionLock..");
                } catch (InterruptedException e) {
                    throw new ViewException("Interrupted while waiting for transition lock", e);
                }
            }
            logger.info("Starting transition when not in transition.");
            applyTransition(START_TRANSITION);
        }
    }
    
    /**
     * De facto way to start an item gui transition
     * @throws ViewException
     */
    public void startTransition() throws ViewException {
        logger.info("Starting transition.");
        synchronized (transitionCounter) {
            applyTransition(START_TRANSITION);
        }

    }
    /**
     * De facto way to end an item gui transition
     * @throws ViewException
     */
    public void endTransition() throws ViewException {
        logger.info("Ending transition");
        synchronized (transitionCounter) {        
            applyTransition(END_TRANSITION);
            
            //if we are no longer in transition (nested transitions would be over), then notify anyone waiting on transitionCounter
            //that we are ready for them!
            if (!isTransitionState()) {
                logger.debug("Notifying all on transitionLock");
                // This notifies only when the nesting count reaches zero, so waiters are not woken
                // by the end of an inner nested transition. Queued instructions are also sent only
                // at this outermost end.
                transitionCounter.notifyAll();
                
                if (!instsToSendOnEndTransition.isEmpty()) {
                    logger.info("instsToSendOnEndTransition is not empty, posting all instructions on list");
                    //send any instructions that were waiting for a transition to complete
                    for (ServerInstruction inst: instsToSendOnEndTransition) {
                        AppCentral.getTestStateSynchronizer().addServerInstruction(inst);
                    }
                    instsToSendOnEndTransition.clear();
                }
            }
        }
    }

    /**
     * Returns true if we are in transition state, false otherwise.
     */
    public boolean isTransitionState() {
        
        boolean inTransition;
        synchronized (transitionCounter) {
           inTransition = transitionCounter.get() != 0;
        }
        return inTransition;
    }

    private void applyTransition(int transitionType) throws ViewException {

        if (transitionType == START_TRANSITION) {
            // Timestamps are reset only when the counter goes from 0 to 1. Nested starts do not
            // touch them. The list is not cleared here, so its entries are reset again at the next
            // outermost start until sendInstsTimestampedOnLastStartTransition empties it.
            if (!isTransitionState()) {  

                // Reset the timestamp on all instructions waiting for the first start of a transition
                for (ServerInstruction si : instsToTimestampOnStartTransition) {
                    logger.info("Starting transition for first time, so marking timestamp on instruction from list instsToTimestampOnStartTransition (type ={})",
                            si.getType());
                    si.resetTimestamp();
                }
            }
            // Every start pauses timers and starts the views, even when nested, so each start must
            // be paired with exactly one endTransition. An extra end drives the counter below
            // zero, and isTransitionState would then report true.
            transitionCounter.incrementAndGet();
            logger.info("Starting transition on all views, transition count incremented to {}", transitionCounter.get());
            AppCentral.getGlobalTimer().pauseAllRunning();
            AppCentral.getItemView().startViews();
            AppCentral.getPopupView().startViews();
            logger.info("Transition is started");
        } else if (transitionType == END_TRANSITION) {
            // This ends the views and resumes the timers before decrementing the counter, so
            // isTransitionState stays true while the views finish.
            AppCentral.getItemView().endViews();
            AppCentral.getPopupView().endViews();
            AppCentral.getGlobalTimer().resumeAllRunning();
            transitionCounter.decrementAndGet();
            logger.info("Transition is ended, transition count is now {}", transitionCounter.get());
        }
    }
    
    public void addInstToSendOnNextEndTransition(ServerInstruction inst) {
        synchronized (transitionCounter) {
            instsToSendOnEndTransition.add(inst);
        }
    }
    
    public void addInstToTimestampOnStartTransition(ServerInstruction inst) {
        synchronized (transitionCounter) {
            instsToTimestampOnStartTransition.add(inst);
        }
    }
    
    /*
     * Send the ServerInstructions currently waiting for a start transition out to the server immediately,
     * without waiting for the transition to end, and clear the list.
     */
    public void sendInstsTimestampedOnLastStartTransition() {
        synchronized (transitionCounter) {
            if (!instsToTimestampOnStartTransition.isEmpty()) {
                logger.info("instsToTimestampOnStartTransition list is not empty, posting all instructions on list");
                //send any instructions that were waiting for a start transition
                for (ServerInstruction inst: instsToTimestampOnStartTransition) {
                    AppCentral.getTestStateSynchronizer().addServerInstruction(inst);
                }
                instsToTimestampOnStartTransition.clear();
            }
        }
    }
    
    /**
     * These return the live lists. Changes made through them bypass the transitionCounter lock.
     */
    public ArrayList<ServerInstruction> getInstsToSendOnEndTransition() {
        return instsToSendOnEndTransition;
    }
    
    public ArrayList<ServerInstruction> getInstsToTimestampOnStartTransition() {
        return instsToTimestampOnStartTransition;
    }
}
