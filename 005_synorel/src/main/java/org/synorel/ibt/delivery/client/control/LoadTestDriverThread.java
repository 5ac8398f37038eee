/*
 * Runs an unattended pass through a test when the load-test property is set. The run loop wakes
 * every 500 ms and reads the current item's current instruction. Breaks and selection or policy
 * screens are advanced directly. On other screens it scans ACTIVE_BUTTONS for a usable button on
 * the item toolbar, then on the popup toolbar, waits the configured delay, fills in a response
 * when showing an item, clicks the button through the matching toolbar controller, and waits for
 * the screen transition to finish. The loop ends when the shared stop flag is set, by stopThread
 * or after a fatal error, or when the thread is interrupted through shutdown.
 */
package org.synorel.ibt.delivery.client.control;

import java.util.concurrent.atomic.AtomicBoolean;

import org.synorel.ibt.delivery.client.state.TestStateNavigator;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientInstruction;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplayAISelect;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplayBreak;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplayClepPolicyScreens;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplayDISelect;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplayItem;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplayMajorFieldSelect;
import org.synorel.ibt.delivery.common.state.Item;
import org.synorel.ibt.delivery.common.state.ResponseClass;
import org.synorel.ibt.delivery.common.state.ResponseType;
import org.synorel.ibt.delivery.common.view.ToolbarButton;
import org.synorel.ibt.plugin.client.ControllerException;
import org.synorel.ibt.plugin.client.ItemDisplayException;
import org.synorel.ibt.plugin.client.Response;
import org.synorel.ibt.plugin.client.Service;
import org.synorel.ibt.plugin.client.ToolbarController;
import org.synorel.ibt.plugin.client.ToolbarException;
import org.synorel.ibt.plugin.client.ToolbarView;
import org.synorel.iset.audio.AudioUtil;
import org.synorel.iset.common.EssayItemResponse;
import org.synorel.iset.common.GenericItemResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Load testing driver.  This will simulate a test event by going through all sections
 * and navigating between items and presses all buttons available.  Navigation to next
 * question only occurs when no special buttons apply.
 */
public class LoadTestDriverThread 
    extends Thread 
    implements Service
{
    private static final Logger LOG = LoggerFactory.getLogger(LoadTestDriverThread.class);
    /**
     * Static, so one flag is shared by every instance of the driver. It is read once at the top of
     * each polling cycle, so setting it takes effect only after the current cycle's sleeps and
     * transition wait finish.
     */
    private static AtomicBoolean stopRequested = new AtomicBoolean(false);
    
    /**
     * Pairs a button with its group. On the item toolbar, the group must also be visible for the
     * button to count. On the popup toolbar, the group is not checked.
     */
    private static class ButtonGroupPair {
        private ToolbarButton button;
        private ToolbarButton group;
        
        private ButtonGroupPair(ToolbarButton button, ToolbarButton group) {
            this.button = button;
            this.group = group;
        }
        private ToolbarButton getButton() {
            return button;
        }
        private ToolbarButton getGroup() {
            return group;
        }
    }
    /**
     * The order of the entries matters. The scan takes the first pair that qualifies, so when
     * TOOL_NEXT and TOOL_CONFIRM are both usable, TOOL_NEXT is clicked.
     */
    private static final ButtonGroupPair[] ACTIVE_BUTTONS = {
        new ButtonGroupPair(ToolbarButton.TOOL_NEXT, ToolbarButton.GROUP_TESTING_TOOLS),
        new ButtonGroupPair(ToolbarButton.TOOL_CONFIRM, ToolbarButton.GROUP_TESTING_TOOLS), 
        new ButtonGroupPair(ToolbarButton.DIRECTION_DISMISS, ToolbarButton.GROUP_DIRECTIONS), 
        new ButtonGroupPair(ToolbarButton.GIS_DISMISS, ToolbarButton.GROUP_MESSAGE_TOOLS), 
        new ButtonGroupPair(ToolbarButton.BTN_ID_PROCEED, ToolbarButton.GROUP_MESSAGE_TOOLS),
        new ButtonGroupPair(ToolbarButton.MSG_BUTTON_NO_CONTINUE, ToolbarButton.GROUP_MESSAGE_TOOLS), 
        new ButtonGroupPair(ToolbarButton.MSG_BUTTON_PROCEED, ToolbarButton.GROUP_MESSAGE_TOOLS), 
        new ButtonGroupPair(ToolbarButton.MSG_BUTTON_PROCEED_NO_PAUSE, ToolbarButton.GROUP_MESSAGE_TOOLS), 
        new ButtonGroupPair(ToolbarButton.MSG_BUTTON_REPORT_SCORES, ToolbarButton.GROUP_MESSAGE_TOOLS),
        new ButtonGroupPair(ToolbarButton.BTN_ID_NO_CONTINUE, ToolbarButton.GROUP_MESSAGE_TOOLS), 
        new ButtonGroupPair(ToolbarButton.BTN_ID_PROCEED, ToolbarButton.GROUP_MESSAGE_TOOLS), 
        new ButtonGroupPair(ToolbarButton.BTN_ID_PROCEED_NO_PAUSE, ToolbarButton.GROUP_MESSAGE_TOOLS), 
        new ButtonGroupPair(ToolbarButton.BTN_ID_REPORT_SCR, ToolbarButton.GROUP_MESSAGE_TOOLS),
        new ButtonGroupPair(ToolbarButton.SET_LEADER, ToolbarButton.GROUP_MESSAGE_TOOLS),
    };
    
    /**
     * Runs the thread.
     */
    @Override
    public void run () {
        // Returns before any views or controllers are read, so nothing else is touched when the
        // property is off.
        if (!ClientProperties.isLoadTest()) {
            // Skip the load test since the property is not set
            return;
        }
        // Make sure the mic level test is not forced to fail.
        System.setProperty(AudioUtil.UTEST_FORCE_MIC_LEVEL_FAIL, "false");
        
        // cache references to original view/controller since we might temporarily change to popup
        ToolbarView itemToolbar = AppCentral.getItemView().getToolbar();
        // The popup view and controller are read once here, so both must already exist when the
        // thread starts, along with the item ones.
        ToolbarView popupToolbar = AppCentral.getPopupView().getToolbar();
        ToolbarController itemToolbarController = AppCentral.getItemController().getToolbarController();
        ToolbarController popupToolbarController = AppCentral.getPopupController().getToolbarController();
        
        try {
            LOG.info("LoadTestDriverThread is started");

            // Default time is 5 seconds per item
            int nextTime = 5000;
            // The value is in milliseconds. A value that is not an integer makes parseInt throw
            // NumberFormatException. Only InterruptedException is caught below, so that exception
            // ends the thread.
            String nextTimeProp = System.getProperty("Next.Sleep.Time");
            if (nextTimeProp != null) {
                nextTime = Integer.parseInt(nextTimeProp);
            }
            
            // Check for buttons every 1/2 second
            int buttonPollingTime = 500;
            
            // Loop periodically until stopped, paused by delays
            while (!stopRequested.get()) {
                // Sleeping at the start of the cycle means at least 500 ms passes between cycles,
                // including right after a click and its transition.
                Thread.sleep(buttonPollingTime);

                // Check the current index for an item which needs movement
                ClientInstruction currentInstruction = 
                    AppCentral.getTestState().getCurrentItem().getInstruction(
                        AppCentral.getTestState().getCurrentInstructionIndex()); 
                if (currentInstruction instanceof DisplayBreak) { 
                    // if on break, move past it
                    LOG.info("In a break buttons - move past it...");
                    // All running global timers are cleared first, then the test moves to the next
                    // instruction.
                    AppCentral.getGlobalTimer().removeAllRunning();
                    TestStateNavigator.moveNextAndExecute();
                }
                else if (currentInstruction instanceof DisplayAISelect
                    || currentInstruction instanceof DisplayDISelect
                    || currentInstruction instanceof DisplayMajorFieldSelect
                    || currentInstruction instanceof DisplayClepPolicyScreens) {
                    // These selection and policy screens require user interaction and not just
                    // the simple buttons (like next/confirm...).  In this case, we simply
                    // restore the default display and move on
                    LOG.info("On screen with no buttons - move past it...");
                    // If restoring fails, the stop flag is set, but moveNextAndExecute still runs
                    // in this cycle. The loop exits at its next check.
                    try {
                        AppCentral.getItemView().getContainer().restoreDefaultItemDisplayView();
                    } catch (ItemDisplayException ex) {
                        ErrorHandler.fatalError("Action cannot restore default item display", ex);
                        stopRequested.set(true);
                    }
                    TestStateNavigator.moveNextAndExecute();
                } else {
                    // Poll to see if we have an active button and action it
                    ToolbarButton actionableButton = null;
                    boolean onPopup = false;
                    // For each pair, the item toolbar is tried before the popup toolbar. The first
                    // qualifying pair on either toolbar ends the scan.
                    for (ButtonGroupPair pair : ACTIVE_BUTTONS) {
                        // A ToolbarException for one pair is swallowed, and the scan goes on to
                        // the next pair.
                        try {
                            if (itemToolbar.isVisible(pair.getButton()) 
                                && (itemToolbar.isEnabled(pair.getButton())) 
                                && (itemToolbar.isVisible(pair.getGroup()))) {
                                actionableButton = pair.getButton();
                                // exit the for loop
                                break;
                            } else if (popupToolbar.isVisible(pair.getButton()) 
                                && (popupToolbar.isEnabled(pair.getButton()))) {
                                actionableButton = pair.getButton();
                                onPopup = true;
                                // exit the for loop
                                break;
                            }
                        } catch (ToolbarException ex) {
                            // Button was not valid - this should not occur
                        }
                    }
                    // When no button qualifies, nothing happens this cycle, and the loop polls
                    // again after 500 ms.
                    if (actionableButton != null) {
                        String buttonDescr = "(text = " + actionableButton.getText() 
                            + ", id = " + actionableButton.getId() + ", onPopup = " + onPopup + ")";
                        try {
                            LOG.info("Found an active button " + buttonDescr 
                                + "to move forward.  Waiting for nextSleepTime = " + nextTime);
                            // With the default 5000 ms, a screen waits about 5.5 s before its
                            // click: 500 ms of polling plus 5000 ms here. An item screen waits 200
                            // ms more after the response is filled in.
                            Thread.sleep(nextTime);
                            
                            // If we have an item, then simulate response
                            if (AppCentral.getTestState().getCurrentItem().getInstruction(
                                AppCentral.getTestState().getCurrentInstructionIndex()) instanceof DisplayItem
                                && !onPopup) {
                                LOG.info("Ready to click active button, but we are on an item so simulate a response if we can");
                                simulateResponse();
                                
                                // Give the response setting time to complete before we perform action
                                Thread.sleep(200);                    
                            }
                                
                            // The click goes to the controller that owns the toolbar where the
                            // button was found.
                            if (onPopup) {
                                LOG.info("Executing instructions for active button " 
                                    + buttonDescr + " on popup view.");
                                popupToolbarController.actionPerformed(actionableButton);
                            } else {
                                LOG.info("Executing instructions for active button " 
                                    + buttonDescr + " on item view.");
                                itemToolbarController.actionPerformed(actionableButton);
                            }
                            
                            // wait until transition is complete
                            LOG.info("Waiting until transition is completed..");
                            // Polls every 500 ms with no timeout and without checking the stop
                            // flag, so a transition that never ends keeps the thread here.
                            while (AppCentral.getTransitionController().isTransitionState()) {
                                Thread.sleep(500);
                            }
                            LOG.info("Transition completed, continuing to poll for active buttons");
                        }catch (ControllerException ex) {
                            // Either failure is reported as fatal and sets the stop flag, ending
                            // the loop at its next check.
                            ErrorHandler.fatalError("Action failed for button " + buttonDescr, ex);
                            stopRequested.set(true);
                        } catch (ItemDisplayException ex) {
                            ErrorHandler.fatalError("Unable to set response", ex);
                            stopRequested.set(true);
                        }
                    }
                }
            }
        }catch (InterruptedException ex) {
            // Early exit
            LOG.info("LoadTestDriverThread is interrupted");
        }
        // Logged whether the loop ended through the stop flag or through an interrupt.
        LOG.info("LoadTestDriverThread has exited");
   }

   

    /**
     * Only sets the shared flag. A thread that is sleeping or waiting on a transition finishes
     * that wait before it sees the flag. Use shutdown to wake it sooner.
     */
    public void stopThread()
    {
        LOG.info("LoadTestDriverThread stopping thread");
        stopRequested.set(true);
    }   
    
    /**
     * Interrupts the thread.
     * @throws Exception
     */
    @Override
    public void shutdown() throws Exception {
        // Interrupting makes the current Thread.sleep in run throw InterruptedException. That
        // exception is caught around the whole loop, so the thread exits at once.
        interrupt();
    }

    /**
     * Simulate a response for the current item
     * @throws ControllerException
     * @throws ItemDisplayException
     */
    private void simulateResponse() throws ControllerException, ItemDisplayException {
        ResponseClass responseClass;
        ResponseType responseType;
        GenericItemResponse iSetResponse;
        Response response;
        
        // Items that take no response, or that already have an answer, are left untouched.
        Item currentItem = AppCentral.getTestState().getCurrentItem();
        if (!currentItem.isNonResponseItem()
            && !currentItem.isAnswered()) {
            responseClass = currentItem.getResponseClass();
            responseType = currentItem.getResponseType();
            // The response is built from the current item's class and type constants. Each branch
            // below adds tokens that fit that class and type.
            iSetResponse = new GenericItemResponse(
                AppCentral.getTestState().getCurrentItem().getResponseClass().getIsetConstantValue(), 
                AppCentral.getTestState().getCurrentItem().getResponseType().getIsetConstantValue(), 
                false);
            // Defaults to the generic response. Only the essay branch replaces it with another
            // object.
            response = iSetResponse;

            if (responseClass.equals(ResponseClass.SINGLE_SELECTION)) { 
                
                // A single-selection item gets choice token "1".
                iSetResponse.addResponse("1");
                
            } else if (responseClass.equals(ResponseClass.MULTIPLE_SELECTION)) {
                
                // Complex table grid responses have text responses
                if (responseType.equals(ResponseType.COMPLEX_TABLE_GRID)) {
                    // A complex table grid item gets the text token "1,1" instead of separate
                    // choice tokens.
                    iSetResponse.addResponse("1,1");
                } else {

                    // Loop through tokens looking for a valid one
                    for (int i=1; i<100; i++) {
                        // Attempt to put this token onto the response and check whether it was accepted
                        iSetResponse.addResponse(i+"");
                        // Tokens accumulate, and each one is pushed to the display before the
                        // required count is checked. For example, if two choices are required, "1"
                        // alone fails, "2" is added, and the loop stops. At most 99 tokens, 1 to
                        // 99, are tried.
                        AppCentral.getItemView().getItemDisplay().setResponse(iSetResponse);
                        if (AppCentral.getItemView().getItemDisplay().hasNumberRequiredResponses()) {
                            // Good choice, stop
                            break;
                        }
                    }
                } // else - not a complex table grid response (text-based)
                
            } else if (responseClass.equals(ResponseClass.FREE_RESPONSE)) {
                
                if (responseType.equals(ResponseType.ESSAY)) {
                    // An essay item gets a separate EssayItemResponse holding fixed text, so the
                    // tokens on iSetResponse are not used.
                    response = new EssayItemResponse("Load Test Essay");
                } else if (responseType.equals(ResponseType.FRACTION)) {
                    // A fraction item gets the token "1/2". Any other free-response type gets the
                    // token "1".
                    iSetResponse.addResponse("1/2");
                } else {
                    // Single text field (standard)
                    iSetResponse.addResponse("1");
                }
            }
            
            // A response class not handled above adds no token. The response goes to the display
            // only if it reports itself answered. Otherwise the unsupported class and type are
            // logged.
            if (response.isAnswered()) {
                AppCentral.getItemView().getItemDisplay().setResponse(response);
            } else {
                LOG.info("Cannot set response for unsupported response class = " 
                    + responseClass.getName() + ", type = " + responseType.getName());
            }
        }
    }
}
