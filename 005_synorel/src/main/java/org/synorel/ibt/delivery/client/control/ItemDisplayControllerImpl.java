package org.synorel.ibt.delivery.client.control;

import java.util.ArrayList;

import org.synorel.ibt.delivery.client.collector.Dumper;
import org.synorel.ibt.delivery.client.control.viewevent.ViewEventExecuter;
import org.synorel.ibt.delivery.client.state.AudioStatus;
import org.synorel.ibt.delivery.client.state.ClientEventExecuter;
import org.synorel.ibt.delivery.client.state.ItemTimerWorker;
import org.synorel.ibt.delivery.client.state.TestStateNavigator;
import org.synorel.ibt.delivery.client.view.ToolbarUtilities;
import org.synorel.ibt.delivery.client.view.View;
import org.synorel.ibt.delivery.common.collector.Payload;
import org.synorel.ibt.delivery.common.componentdata.ButtonAttributes;
import org.synorel.ibt.delivery.common.componentdata.CandidateKeyFactory;
import org.synorel.ibt.delivery.common.componentdata.ClientEvent;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.LogEvent;
import org.synorel.ibt.delivery.common.state.ClientTimerData;
import org.synorel.ibt.delivery.common.state.Item;
import org.synorel.ibt.delivery.common.state.TestStateException;
import org.synorel.ibt.delivery.common.view.ToolbarButton;
import org.synorel.ibt.plugin.client.ControllerException;
import org.synorel.ibt.plugin.client.InputTextLocale;
import org.synorel.ibt.plugin.client.ItemDisplayController;
import org.synorel.ibt.plugin.client.Response;
import org.synorel.ibt.plugin.client.ToolbarController;
import org.synorel.ibt.plugin.client.ToolbarElement;
import org.synorel.ibt.plugin.client.ToolbarException;
import org.synorel.ibt.plugin.client.ToolbarView;
import org.synorel.ibt.plugin.client.ViewEvent;
import org.synorel.ibt.plugin.client.ViewType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * interface ItemDisplayController
 * This class implements the interface for a controller to interact with
 * the application.  The ItemDisplayController object provides an abstraction
 * over the actual implementation of the state machine.  It allows a
 * ItemViewPlugin to achieve operations such as changing views or accessing actual
 * application data;
 */
public class ItemDisplayControllerImpl implements ItemDisplayController {
    private static final Logger LOG = LoggerFactory.getLogger(ItemDisplayControllerImpl.class);
    
    /** The InputTextLocale for all subclasses to reference.  */
    private InputTextLocale inputTextLocale = InputTextLocale.US;
    
    /** 
     * Constructor for ItemDisplayController
     */
    public ItemDisplayControllerImpl()
    {
        // A new controller resets all three audio flags, so audio state never carries over from an
        // earlier controller.
        AudioStatus.setAudioSystemInitialized(false);
        AudioStatus.setAudioCaptureSaving(false);
        AudioStatus.setAudioPlayback(false);
    }
    
    /**
     * Fire event for this view
     * @param event
     * @throws ControllerException
     */
    public void fireViewEvent(ViewEvent event)
        throws ControllerException
    {
        LOG.info("Processing ItemEvent: {}", event);
        ViewEventExecuter.executeViewEvent(event);
    }

    /**
     * @return the itemState for the current item.
     */
    public byte[] getItemState() throws ControllerException {
        return AppCentral.getTestState().getCurrentItem().getItemState();
    }
    
    /**
     * Saves item state to the test state data model for the current 
     * item in the reference.
     * 
     * @param itemState the item state information.
     * @throws ControllerException
     */
    public void setItemState(byte[] itemState) throws ControllerException {
        LOG.debug("Setting item state: {}", itemState);
        AppCentral.getTestState().getCurrentItem().setItemState(itemState);
    }
    
    
    /**
     * Saves item state to the test state data model for all items in the reference
     * which matches the provided list of component IDs.
     * @param itemState the item state information.
     * @param compIds arraylist of component IDs of the item(s) to be updated.
     * @throws ControllerException
     * @throws IllegalArgumentException
     */
    
    public void setItemState(byte[] itemState, ArrayList<String> compIds)
                            throws ControllerException, IllegalArgumentException
    {
        // A null list is rejected before anything is logged or written.
        if (compIds == null) {
            throw new IllegalArgumentException("compIds cannot be null");
        }
        LOG.debug("Setting item state for a set of items to: {}", itemState);
        
        // Every item in the test state is checked against every ID, so several items can receive
        // the same itemState array. An empty compIds list changes nothing.
        for (Item itm : AppCentral.getTestState().getAllItems()) {
            for (String compId : compIds) {
                // Items with no component ID are skipped rather than compared.
                if (itm.getComponentId() != null) {
                    // A 23-character ID must equal the whole component ID. An 8-character ID is
                    // matched against characters 6 to 13 of the component ID; for example,
                    // "ABCDEF12345678XYZ" matches "12345678". IDs of any other length never match,
                    // and an 8-character match needs component IDs at least 14 characters long.
                    if ((compId.length() == 23 && itm.getComponentId().equals(compId))
                        || (compId.length() == 8 && itm.getComponentId().substring(6, 14).equals(compId))) {
                        itm.setItemState(itemState);
                    }
                }
            }
        }
    }
    
    /**
     * A plugin can call this method to post an ITEM_DISPLAY log event when a particular item
     * goes on the screen.
     * @param logEventInfo the log content to be posted. 
     * 
     */
    public void sendLogEventMessage(String logEventInfo) {
        // Create LogEvent object with LOG_EVENT_TYPE set to ITEM_DISPLAY (enum 40)
        LogEvent logEvent = new LogEvent(40,
                            AppCentral.getTestState().getCurrentItem().getComponentId(),
                            logEventInfo); 

        // Queue the log event for the server
        AppCentral.getTestStateSynchronizer().addServerInstruction(logEvent);
        LOG.debug("Posting an ITEM_DISPLAY log event now");
    }
    
    /**
     * @return the displayState information for the current state.
     * @throws ControllerException
     */
    public byte[] getDisplayState()
        throws ControllerException
    {
        return AppCentral.getTestState().getDisplayState();
    }

    /**
     * Sets the display state for the current item.
     * @param displayState
     */
    public void setDisplayState(byte[] displayState)
        throws ControllerException
    {
        LOG.debug("Setting display state: {}", displayState);
        AppCentral.getTestState().setDisplayState(displayState);
    }
    
    /**
     * Starts an item timer for the specified time in seconds.
     * @param seconds number of seconds the timer should be active.  If
     * there is already an item timer running, the new time limit will not
     * be set.  
     */
    public void startItemTimer(int seconds)
        throws ControllerException
    {
        // Only one item timer named ITEM_TIMER may run. A second call never resets the time limit;
        // it only makes the timer group visible again.
        if (!AppCentral.getGlobalTimer().timerExists("ITEM_TIMER")) {
            
            try {
                // The ITEM_TIME_STARTED client event is executed before the timer is built, and a
                // failure in it is routed to the fatal error handler.
                ClientEventExecuter.execute(ClientEvent.ITEM_TIME_STARTED);
            } catch (Exception ex) {
                ErrorHandler.fatalError("Failed to process client event: "
                    + ClientEvent.ITEM_TIME_STARTED, ex);
            }
            
            try {
                // The instructions of the ITEM_TIME_EXPIRED event are cloned into the timer data,
                // so they run when the timer reaches zero.
                ClientEvent clientEvent = AppCentral.getTestState().getClientEvent(ClientEvent.ITEM_TIME_EXPIRED);
                ClientTimerData itemTimerData = new ClientTimerData("ITEM_TIMER", 9, 
                    seconds, clientEvent.getInstructionsCloned(), ToolbarButton.ELEMENT_TIME);
                itemTimerData.setSaveRecoveryInterval(30);
                // When the timer runs out, the current response is saved rather than discarded.
                itemTimerData.setTimeoutSavesResponse(true);
                itemTimerData.setTimerDisplayed(true);
                itemTimerData.setTimeInitialyDisplayable(true);
                
                // Set the item's time remaining to the number of seconds specified
                AppCentral.getTestState().getCurrentItem().setTimeRemaining(seconds);
                
                LOG.debug("Starting item timer: {}", itemTimerData);
                // The item's remaining time is set before the worker starts, so the worker and the
                // item begin with the same number of seconds.
                TestStateNavigator.startItemTimer(new ItemTimerWorker(itemTimerData));
            } catch (Exception ex) {
                ErrorHandler.fatalError("Failed to start item timer ", ex);
            }
        } else {
            LOG.debug("The item timer is already running, don't start a new one");
            
            // Update the item toolbar to display the running item timer
            ButtonAttributes timerAttributes = new ButtonAttributes(ToolbarButton.GROUP_TIME);
            // When the timer is already running, only the time group's visibility is changed.
            timerAttributes.setVisible(true);
            ButtonAttributes[] toolbarAttrs = {timerAttributes};
            try {
                ToolbarUtilities.updateItemToolbar(toolbarAttrs);
            }
            catch (ToolbarException e_tool) {
                ErrorHandler.fatalError("Failed to display item timer", e_tool);
            }
        }
    }
    
    /**
     * Notify event listener that the item's response has been changed.  The response
     * is stored on the current item, or on the matching item in the test state
     * (which also triggers a log upload).
     * @param itemId the ID for the item on which the response changed.
     * @param response the responses from the item
     */
    public void responseChanged(String itemId, Response response)
        throws ControllerException
    {
        if (itemId == null) {
            throw new IllegalArgumentException("itemId cannot be null");
        }
        if (response == null) {
            throw new IllegalArgumentException("response cannot be null");
        }
        
        // In review mode responses are dropped without any change to the test state or toolbar.
        if (AppCentral.getProperties().isReviewLaunch()) {
            LOG.debug("Ignoring response because we are in review mode");
            return;
        }
        
        try {
            String currentItemId = AppCentral.getTestState().getCurrentItem().getComponentId();
            LOG.info("Setting revised response for itemId = {}", itemId);
            // Normally the response belongs to the current item. Any other ID is treated as an
            // error condition that is still recovered from by storing the response on the matching
            // item.
            if (itemId.equals(currentItemId)) {
                AppCentral.getTestState().getCurrentItem().setResponse(response);
            } else {
                LOG.error("Item ID {} is not current item. Attempting to locate item in test state..", itemId);
                Item revisedItem = findItemByComponentId(itemId);
                revisedItem.setResponse(response);
                
                LOG.error("Item ID {} is not current item. Current item is {}.  " +
                        "For now, response is stored in the test state, " +
                        "but this is an error condition so triggering a log upload.",
                        itemId, currentItemId);
                
                // The log upload is keyed by candidate, site and registration IDs. The key type
                // depends on whether the client runs standalone.
                Payload payload = Payload.create(Payload.Type.RESPONSE_ORDER,
                        Dumper.getLogFilesAndScreenCap(null),
                        CandidateKeyFactory.buildKey(AppCentral.getProperties().getCandidateId(), 
                                AppCentral.getProperties().getPrometricSitecode(),
                                AppCentral.getProperties().getRegistrationSystemId(),
                                CandidateKeyFactory.Type.getDefault(AppCentral.getProperties().isStandalone())));
                
                Dumper.flush(payload, null);
            }

            // Now update the toolbar.
            ToolbarView toolbarView = AppCentral.getItemView().getToolbar();
            // The toolbar changes only when the Confirm button is visible. A new response then
            // requires Confirm to be disabled and Next enabled.
            if (toolbarView.isVisible(ToolbarButton.TOOL_CONFIRM)) {
                toolbarView.setEnabled(ToolbarButton.TOOL_CONFIRM, false);
                toolbarView.setEnabled(ToolbarButton.TOOL_NEXT, true);
            }
        } catch (Exception ex) {
            // Any failure here, including an item that cannot be found, is treated as fatal rather
            // than returned to the plugin.
            ErrorHandler.fatalError("Failed while processing response updates", ex);
        }
        
    }
    
    /**
     * Searches backward from the item just before the current one down to the first item, then
     * forward from that same index to the end. Nearby earlier items are found first. Items with no
     * response are skipped. If nothing matches, a TestStateException is thrown.
     */
    private static Item findItemByComponentId(String id) throws TestStateException {
        Item[] items;
        Item item;
        items = AppCentral.getTestState().getAllItems();
        int index = AppCentral.getTestState().getCurrentItemIndex()-1;
        for (int j=index;j>=0;j--) {
            item = items[j];
            if (!item.isNonResponseItem()) {
                String compId = item.getComponentId();
                if (compId.equals(id)) {
                    return item;
                }   
            }
        }
        // The forward pass starts at index again, so the item just before the current one is
        // checked twice. The current item itself is also covered.
        for (int j=Math.max(index, 0);j<items.length;j++) {
            item = items[j];
            if (!item.isNonResponseItem()) {
                String compId = item.getComponentId();
                if (compId.equals(id)) {
                    return item;
                }   
            }
        }
        throw new TestStateException("ResponseChangeListenerImpl.findItemByComponentId failed to locate the component in the test state: " + id);
    }

    /**
     * Gets the value of an item token to be displayed in the item 
     * @param tokenName the name of the token to be displayed.
     * @return the Object (String, Integer, etc.) being displayed for the 
     * token.
     */
    public Object getItemTokenValue(String tokenName) throws ControllerException {
        return AppCentral.getTestState().getItemTokenValue(tokenName);
    }
    
    /**
     * Get the ToolbarView for this item display 
     * @param  viewType one of types defined by ViewType class
     * @return the ToolbarView for this item display
     * @throws ControllerException an exception occurred processing this instruction.
     */
    public ToolbarView getToolbarView(ViewType viewType) 
        throws ControllerException {
        View view = null;
        // Only POPUP and ITEM views have toolbars here. Any other type is wrapped in a
        // ControllerException.
        if (viewType == ViewType.POPUP) {
            view = AppCentral.getPopupView();
        } 
        else if (viewType == ViewType.ITEM) {
            view = AppCentral.getItemView();
        } else {
            throw new ControllerException("Failed to get toolbar view", 
                new IllegalArgumentException("Unsupported view type: " + viewType));
        }
        // A supported type whose view has not been created yet is also reported as a
        // ControllerException.
        if (view == null) {
            throw new ControllerException("Failed to get toolbar view", 
                new IllegalStateException("View type does not exist: " + viewType));
        }
        return view.getToolbar();
    }
    
    /**
     * add a toolbar controller for controlling toolbar view
     * @param controller the new controller to add.
     */
    public void addToolbarController(ToolbarController controller) {
        // The item controller's toolbar controller must be a ToolbarControllerImpl, or this cast
        // throws ClassCastException.
        ToolbarControllerImpl controllerService = (ToolbarControllerImpl)
            AppCentral.getItemController().getToolbarController();
        controllerService.addToolbarController(controller);
    }
    
    /**
     * remove a toolbar controller for controlling toolbar view
     * @param controller the old controller to remove.
     */
    public void removeToolbarController(ToolbarController controller) {
        ToolbarControllerImpl controllerService = (ToolbarControllerImpl)
            AppCentral.getItemController().getToolbarController();
        controllerService.removeToolbarController(controller);
    }
    
    /**
     * Gets the help group of the current item and returns the
     * testing tools to display on the Help screen.
     * 
     * @return A ToolbarElement array consisting of items available testing tools.
     * @throws ControllerException
     */
    public ToolbarElement[] getTestingToolsForHelpScreen() 
            throws ControllerException {
        return AppCentral.getTestState().getCurrentItem().getHelpGroup().getTestingToolsToDisplay();
    }  
    
    /**
     * Get the InputTextLocale object to access localized values.
     */
    public InputTextLocale getInputTextLocale() 
    {
        return inputTextLocale;
    }

    /**
     * get the current item component ID under active use
     * @return a string with the component ID of the current item
     */
    public String getCurrentComponentId() 
    {
        return AppCentral.getTestState().getCurrentItem().getComponentId();
    }

    /**
     * Set the InputTextLocale object for use in the current object
     */
    void setInputTextLocale(InputTextLocale locale)
    {
        this.inputTextLocale = locale;
    }
}
