package org.synorel.ibt.delivery.client.state;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.synorel.ibt.delivery.client.command.ClientCommand;
import org.synorel.ibt.delivery.client.command.ClientCommandFactory;
import org.synorel.ibt.delivery.client.control.AppCentral;
import org.synorel.ibt.delivery.client.control.ErrorHandler;
import org.synorel.ibt.delivery.client.control.ToolbarControllerImpl;
import org.synorel.ibt.delivery.common.componentdata.ClientEvent;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientInstruction;
import org.synorel.ibt.delivery.common.state.Item;
import org.synorel.ibt.delivery.common.state.ResponseClass;
import org.synorel.ibt.delivery.common.state.ResponseType;
import org.synorel.ibt.delivery.common.state.TestState;
import org.synorel.ibt.delivery.common.state.TestStateException;
import org.synorel.ibt.plugin.client.ToolbarException;
import org.synorel.iset.common.GenericItemResponse;
import org.synorel.util.command.CommandStatus;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is responsible for updating the test state data in response to
 * request events and movements.
 */
public final class TestStateNavigator {

    /** Logger */
    private static final Logger LOG = LoggerFactory
            .getLogger(TestStateNavigator.class);

    /**
     * Item timers started since the last cancel; every read and write happens under itemTimerLock
     * so timer threads and the UI see one list.
     */
    private static ArrayList<ItemTimerWorker> itemTimers =
        new ArrayList<ItemTimerWorker>();

    private static ReentrantLock itemTimerLock = new ReentrantLock();

    /**
     * Guards the end item so its shutdown instructions run at most once per test; cleared only by
     * startTest.
     */
    private static boolean endExecuted = false;

    /**
     * Starts the test state
     * 
     * @throws TestStateException
     *             Thrown when update of test state fails.
     */
    public static void startTest() {
        // Reset first so a restarted test can reach its end item again.
        endExecuted = false;

        // Drops timer references from any earlier run without removing them from the global timer,
        // so call cancelItemTimers beforehand if old timers may still be live.
        itemTimers.clear();
        // The start item runs with the pointer held, so executeCurrent then picks up wherever the
        // start instructions left the state pointer.
        executeStartItem();
        executeCurrent();
    }

    /**
     * Execute current test state location. If the current instruction is
     * disabled, the state pointer is moved on and the next location is
     * executed instead. When the state pointer is at the end index (-200), the
     * special end item is executed.
     */
    public static void executeCurrent() {
        TestState testState = AppCentral.getTestState();

        int currentItemIndex = testState.getCurrentItemIndex();
        int currentInstructionIndex = testState.getCurrentInstructionIndex();

        // -200 is the end index; no regular item is stored there, so it has to be routed to
        // executeEndItem before getItem is called.
        if (currentItemIndex == -200) {
            executeEndItem();
            return;
        }

        // A disabled instruction is skipped by moving on, which can recurse back into
        // executeCurrent once per disabled instruction in a row.
        if (testState.getItem(currentItemIndex)
            .getInstruction(currentInstructionIndex).isEnabled()
            == false) {
            // current instruction isn't enabled. try moving onwards and
            // forwards
            moveNextAndExecute();
        } else {
            // Any failure while building or running the command is fatal; nothing retries it and
            // the pointer is left where it was.
            try {
                ClientCommandFactory.buildCommand(testState.getItem(
                    currentItemIndex).getInstruction(currentInstructionIndex))
                    .execute();
            } catch (Exception ex) {
                ErrorHandler.fatalError(
                    "TestStateNavigator.executeCurrent() " + " with itemIndex = " +
                            currentItemIndex + " and instruction index " +
                            currentInstructionIndex, ex);
            }
        }
    }

    /**
     * Executes the special start item.
     */
    static void executeStartItem() {
        LOG.info("Processing start item");
        executeItemInstructions(AppCentral.getTestState().getStartItem());
        LOG.info("Finish processing start item");
    }

    /**
     * Executes a special item that contains test shutdown instructions. The
     * item passed in will always be the special end item.
     */
    static void executeEndItem() {
        // A second call throws rather than repeating shutdown instructions or calling
        // setTestCompleted twice.
        if (endExecuted) {
            throw new RuntimeException("Cannot run test state end item a second time");
        }
        endExecuted = true;

        LOG.info("Begin processing end item");
        executeItemInstructions(AppCentral.getTestState().getEndItem());
        LOG.info("Finish processing end item");
        // Marked complete only after every end instruction ran, or after fatalError was reported
        // for one of them.
        AppCentral.setTestCompleted();
    }

    /**
     * Go through list of instructions for special start or end item and execute
     * the instructions
     *
     * All instructions are executed without the move that normally occurs
     * between instructions in order to keep the state pointer on the begin and
     * end item.
     *
     * @param item
     *            The special start item or end item.
     */
    private static void executeItemInstructions(Item item) {
        // Instruction indexes are 1-based, running from 1 up to getNumberOfInstructions inclusive.
        List<ClientInstruction> instList = new ArrayList<ClientInstruction>() ;

        for (int i = 1; i <= item.getNumberOfInstructions(); i++) {
            if (item.getInstruction(i).isEnabled()) {
                instList.add(item.getInstruction(i));
            }
        }
        ClientInstruction[] instructions =
                new ClientInstruction[instList.size()];
        instList.toArray(instructions);
        try {
            // The state pointer is kept fixed so it stays on the start or end index while their
            // instructions run.
            executeInstructionsNoFinalMove(instructions);
        } catch (Exception ex) {
            ErrorHandler.fatalError("Error executing item instructions",
                ex);
        }
    }

    /**
     * Finds the next enabled item relative to a given item index.
     * 
     * @param itemIndex
     *            index of the item to find next item relative to
     * 
     * @return index of the next enabled item, or -200 (end index) if no more
     *         enabled items exist
     * 
     * @throws TestStateException
     *             Throws when traversal fails
     */
    public static int findNextEnabledItem(int itemIndex)
            throws TestStateException {

        TestState testState = AppCentral.getTestState();

        // Item indexes are 1-based and the upper bound is inclusive; with 5 items and itemIndex 3,
        // only 4 and 5 are checked.
        for (int i = itemIndex + 1; i <= testState.getNumberOfItems(); ++i) {
            if (testState.getItem(i).isEnabled()) {
                return i;
            }
        }

        // -200 doubles as the end index that executeCurrent and
        // moveStatePointerToNextValidLocation test for.
        return -200;
    }

    /**
     * Finds the previous enabled item relative to a given item index.
     * 
     * @param itemIndex
     *            index of the item to find previous item relative to
     * 
     * @return index of the previous enabled item, or -100 (start index) if no
     *         more enabled items exist
     * 
     * @throws TestStateException
     *             Throws when traversal fails
     */
    public static int findPreviousEnabledItem(int itemIndex)
            throws TestStateException {

        TestState testState = AppCentral.getTestState();

        // Index 0 is never examined; from itemIndex 1 the loop body does not run and -100, the
        // start index, comes back.
        for (int i = itemIndex - 1; i >= 1; --i) {
            if (testState.getItem(i).isEnabled()) {
                return i;
            }
        }

        return -100;
    }

    /**
     * Finds the next enabled instruction relative to a given instruction.
     * 
     * @param itemIndex
     *            index of the item to find instruction in
     * @param instructionIndex
     *            index of the instruction find next instruction relative to
     * 
     * @return index of the next enabled instruction, or -1 if no more enabled
     *         instructions exist
     * 
     * @throws TestStateException
     *             Throws when traversal fails
     */
    public static int findNextEnabledInstruction(int itemIndex,
            int instructionIndex) throws TestStateException {

        Item item = AppCentral.getTestState().getItem(itemIndex);

        // Passing 0 as instructionIndex finds the first enabled instruction, starting the scan at
        // 1.
        for (int i = instructionIndex + 1; i <= item.getNumberOfInstructions(); ++i) {
            if (item.getInstruction(i).isEnabled()) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Moves the state pointer to the next enabled instruction on the current
     * item, or else to the first enabled instruction of the next enabled item
     * that has one, or else to the end index. Does nothing when the state
     * pointer is at the start or end index.
     */
    public static void moveStatePointerToNextValidLocation() {
        TestState testState = AppCentral.getTestState();
        int currentItemIndex = testState.getCurrentItemIndex();

        // The start and end indexes name no regular item, so getItem must not be called with them
        // here.
        if (currentItemIndex == -200
            || currentItemIndex == -100) {
            return;
        }

        int nextInstIndex = findNextEnabledInstruction(currentItemIndex,
            testState.getCurrentInstructionIndex());

        // An enabled instruction later on the same item comes first, before any move to another
        // item.
        if (nextInstIndex != -1) {
            LOG.info("moveStatePointerToNextValidLocation(): " +
                    "found enabled instruction {} on current item.  " + 
                    "Moving state pointer and exiting", nextInstIndex);
            testState.moveStatePointer(currentItemIndex, nextInstIndex);
            return;
        }

        // look for the first enabled instruction on the following enabled
        // items
        for (int nextItemIndex = findNextEnabledItem(currentItemIndex);
                nextItemIndex != -200;
                nextItemIndex = findNextEnabledItem(nextItemIndex)) {
            int firstInstIndex =
                findNextEnabledInstruction(nextItemIndex, 0);

            if (firstInstIndex != -1) {
                LOG.info("moveStatePointerToNextValidLocation: " + 
                        "found enabled instruction {} on item {}.  " + 
                        "Moving state pointer and exiting", firstInstIndex,
                        nextItemIndex);
                testState.moveStatePointer(nextItemIndex, firstInstIndex);
                return;
            }
        }

        LOG.info("moveStatePointerToNextValidLocation: No more enabled items," +
                " so setting state pointer to END_INDEX");
        // no valid location found, indicate we are done by moving locators
        // to item end index
        testState.moveStatePointer(-200, 1);
    }

    /**
     * Move state pointer to next valid location and execute it. Does nothing
     * when the state pointer is at the start or end index.
     */
    public static void moveNextAndExecute() {
        int currentItemIndex =
            AppCentral.getTestState().getCurrentItemIndex();

        // Stops recursion at the boundaries; at -200 executeCurrent would instead run the end
        // item, which must happen only once.
        if (currentItemIndex == -200
                || currentItemIndex == -100) {
            return;
        }

        // always call the one choke point that is designed to find the next
        // valid location
        TestStateNavigator.moveStatePointerToNextValidLocation();
        // execute whatever we land on
        TestStateNavigator.executeCurrent();
    }

    /**
     * Add an item timer and start timing.
     *
     * @param itemTimer
     *            Item timer to add
     */
    public static void startItemTimer(ItemTimerWorker itemTimer) {

        // lockInterruptibly lets a waiting thread give up; the interrupt is rethrown as an
        // unchecked TestStateException.
        try {
            itemTimerLock.lockInterruptibly();
        } catch (InterruptedException ex) {
            throw new TestStateException("Item timer lock interrupted", ex);
        }

        try {
            // The timer is registered with the global timer before it is listed; if add throws, it
            // is never listed and so never cancelled here.
            AppCentral.getGlobalTimer().add(itemTimer);
            itemTimers.add(itemTimer);
        } finally {
            itemTimerLock.unlock();
        }
    }

    /**
     * Cancel all item timers. This should be called when we exit the item.
     */
    public static void cancelItemTimers() {

        try {
            itemTimerLock.lockInterruptibly();
        } catch (InterruptedException ex) {
            throw new TestStateException("Item timer lock interrupted", ex);
        }

        try {
            // Timers are removed by timer id, so each worker's client timer data must still hold
            // its id at cancel time.
            for (ItemTimerWorker itemTimer : itemTimers) {
                AppCentral.getGlobalTimer().remove(
                    itemTimer.getClientTimerData().getTimerId());
            }

            itemTimers.clear();
        } finally {
            itemTimerLock.unlock();
        }
    }

    /**
     * Examines response and performs required response checks. The checks are
     * run in order and stop at the first one that triggers a client event.
     * 
     * @return true if any check results in a request event being queued for
     *         delivery to the client.
     * @throw UnsupportedClientEventException if the client's properties file
     *        provides an action name with no implementation in ClientEventExecuter
     * @throw Exception if the client action executed as a result of the client
     *        event's triggering throws an exception.
     */
    public static boolean triggerResponseCheckEvents()
        throws ClientEventExecuter.UnsupportedClientEventException, Exception {

        // Order matters: once one check has triggered an event the later checks are skipped, so
        // the candidate sees only the first problem.
        if (checkMustAnswerSingle()) {
            return true;
        }

        if (checkMustAnswerMultiple()) {
            return true;
        }

        if (checkIncorrectNumChoices()) {
            return true;
        }

        if (checkDuplicateChoices()) {
            return true;
        }

        if (checkEarlyEssayExit()) {
            return true;
        }

        return false;
    }

    /**
     * Triggers the MUST_ANSWER client event if the current item requires a
     * response, is of type SINGLE_SELECTION, and is not answered.
     *
     * Returns true if an event is added to the request queue during the call,
     * otherwise false.
     *
     * @return true if a request event was added to the request event queue
     * @throw UnsupportedClientEventException if the client's properties file
     *        provides an action name regarding a ClientEvent with no
     *        implementation in ClientEventExecuter.
     * @throw Exception if the client action executed as a result of the client
     *        event's triggering throws an exception.
     */
    static boolean checkMustAnswerSingle()
            throws ClientEventExecuter.UnsupportedClientEventException, Exception {

        Item item = AppCentral.getTestState().getCurrentItem();

        // Applies only when a response is required and the class is SINGLE_SELECTION; other
        // classes fall through to the later checks.
        if (item.isResponseRequired()
                && ResponseClass.SINGLE_SELECTION.equals(
                    item.getResponseClass())) {
            if (item.isAnswered()) {
                return false;
            } else {
                ClientEventExecuter.execute(ClientEvent.MUST_ANSWER);
                return true;
            }
        }
        return false;
    }

    /**
     * Triggers the MUST_ANSWER_COMPLETE client event if the current item
     * requires a response, is of type MULTIPLE_SELECTION, and is not answered.
     *
     * Returns true if an event is added to the request queue during the call,
     * otherwise false.
     * 
     * @return true if a request event was added to the request event queue
     * @throw UnsupportedClientEventException if the client's properties file
     *        provides an action name regarding a ClientEvent with no
     *        implementation in ClientEventExecuter.
     * @throw Exception if the client action executed as a result of the client
     *        event's triggering throws an exception.
     */
    static boolean checkMustAnswerMultiple()
            throws ClientEventExecuter.UnsupportedClientEventException, Exception {

        Item item = AppCentral.getTestState().getCurrentItem();

        if (item.isResponseRequired()
                && ResponseClass.MULTIPLE_SELECTION.equals(
                    item.getResponseClass())) {
            if (item.isAnswered()) {
                return false;
            } else {
                ClientEventExecuter.execute(ClientEvent.MUST_ANSWER_COMPLETE);
                return true;
            }
        }
        return false;
    }

    /**
     * Triggers the INCORRECT_NUM_CHOICES client event if the current item
     * requires a response, is of class MULTIPLE_SELECTION with type
     * MULTIPLE_CHOICE, COMPLEX_TABLE_GRID, ORDERING or GRID, complete response
     * is required, and the incorrect number of responses are given.
     *
     * Rather than checking the contents of the response, this check is done
     * according to the item display's required response methods.
     *
     * Returns true if an event is added to the request queue during the call,
     * otherwise false.
     * 
     * @return true if a request event was added to the request event queue
     * @throw UnsupportedClientEventException if the client's properties file
     *        provides an action name regarding a ClientEvent with no
     *        implementation in ClientEventExecuter.
     * @throw Exception if the client action executed as a result of the client
     *        event's triggering throws an exception.
     */
    static boolean checkIncorrectNumChoices()
            throws ClientEventExecuter.UnsupportedClientEventException,
            Exception {

        Item item = AppCentral.getTestState().getCurrentItem();
        ResponseClass responseClass = item.getResponseClass();
        ResponseType responseType = item.getResponseType();
        // The count is taken from the item display rather than the stored response, so the display
        // for the current item has to be loaded.
        if (item.isResponseRequired() && item.isCompleteResponseRequired()
                && ResponseClass.MULTIPLE_SELECTION.equals(responseClass)
                && (ResponseType.MULTIPLE_CHOICE.equals(responseType)
                        || ResponseType.COMPLEX_TABLE_GRID
                                .equals(responseType)
                        || ResponseType.ORDERING.equals(responseType) ||
                        ResponseType.GRID.equals(responseType))
                && AppCentral.getItemView().getItemDisplay() .
                    hasNumberRequiredResponses() == false) {
            ClientEventExecuter.execute(ClientEvent.INCORRECT_NUM_CHOICES);
            return true;
        }
        return false;
    }

    /**
     * Triggers the USE_CHOICE_ONCE client event if the current item is of
     * class MULTIPLE_SELECTION with type MULTIPLE_CHOICE, ORDERING or
     * COMPLEX_TABLE_GRID, complete response is required, the item is answered,
     * and duplicate responses are found.
     *
     * Returns true if an event is added to the request queue during the call,
     * otherwise false.
     * 
     * @return true if a request event was added to the request event queue
     * @throw UnsupportedClientEventException if the client's properties file
     *        provides an action name regarding a ClientEvent with no
     *        implementation in ClientEventExecuter.
     * @throw Exception if the client action executed as a result of the client
     *        event's triggering throws an exception.
     */
    static boolean checkDuplicateChoices()
            throws ClientEventExecuter.UnsupportedClientEventException,
            Exception {

        Item item = AppCentral.getTestState().getCurrentItem();
        ResponseClass responseClass = item.getResponseClass();
        ResponseType responseType = item.getResponseType();
        // Unlike the count check, isResponseRequired is not tested here and GRID is left out;
        // isAnswered has to be true before the cast to GenericItemResponse.
        if (item.isCompleteResponseRequired()
                && (ResponseClass.MULTIPLE_SELECTION.equals(responseClass))
                && (ResponseType.MULTIPLE_CHOICE.equals(responseType)
                        || ResponseType.ORDERING.equals(responseType)
                        || ResponseType.COMPLEX_TABLE_GRID
                                .equals(responseType))
                && item.isAnswered()) {
            GenericItemResponse genericResponse =
                (GenericItemResponse)item.getResponse();
            if (genericResponse.containsDuplicateResponses()) {
                ClientEventExecuter.execute(ClientEvent.USE_CHOICE_ONCE);
                return true;
            }
        }
        return false;
    }

    /**
     * Triggers the ITEM_CONFIRM_EARLY_EXIT client event if the current item is
     * of type ESSAY, and there is remaining time on the item.
     *
     * Returns true if an event is added to the request queue during the call,
     * otherwise false.
     * 
     * @return true if a client event request was triggered
     * @throw UnsupportedClientEventException if the client's properties file
     *        provides an action name regarding a ClientEvent with no
     *        implementation in ClientEventExecuter.
     * @throw Exception if the client action executed as a result of the client
     *        event's triggering throws an exception.
     */
    static boolean checkEarlyEssayExit()
            throws ClientEventExecuter.UnsupportedClientEventException,
            Exception {

        TestState testState = AppCentral.getTestState();
        Item item = testState.getCurrentItem();
        // Fires whenever an essay still has time left, whether or not it was answered.
        if (ResponseType.ESSAY.equals(item.getResponseType())
            && item.getTimeRemaining() > 0) {
            ClientEventExecuter.execute(ClientEvent.ITEM_CONFIRM_EARLY_EXIT);
            return true;
        }
        return false;
    }

    /**
     * Moves the state pointer to the next enabled section end item and
     * executes its first instruction.
     */
    public static void exitSection() {
        LOG.info("exitSection(): Exiting section.");
        TestState testState = AppCentral.getTestState();

        int startIndex = testState.getCurrentItemIndex();
        // Scans forward from the current item only, so a section end item behind the pointer is
        // never found.
        for (int i = findNextEnabledItem(startIndex); i != -200; 
                i = findNextEnabledItem(i)) {

            Item item = testState.getItem(i);
            // Section end items are found by a component id prefix; a null id is skipped, not
            // treated as a match.
            if (item.getComponentId() != null && item.getComponentId().startsWith(
                "Section end instructions")) {
                LOG.info("exitSection(): found end of section at item index {}" +
                        ", moving there and executing instruction 1 to " +
                        "exit section.", i);
                // Instruction 1 is taken without checking that it is enabled; if it is not,
                // executeCurrent moves on to the next valid location.
                testState.moveStatePointer(i, 1);
                executeCurrent();
                return;
            }
        }
        LOG.info("exitSection(): unable to find end of section item.");
    }

    /**
     * Execute an array of instructions, but keep the state pointer fixed so
     * calling this method won't cause a change in the item or instruction
     * pointer. Disabled instructions are skipped, and execution stops at the
     * first command that does not finish normally.
     *
     * @param instructions
     *            An array of instructions to execute
     * 
     * @return Command status of execution
     * 
     * @throws Exception
     *             Throws when command execution encounters problems
     */
    public static CommandStatus executeInstructionsNoFinalMove(
            ClientInstruction[] instructions) throws Exception {

        for (ClientInstruction inst : instructions) {
            if (inst.isEnabled()) {
                ClientCommand command = ClientCommandFactory.buildCommand(inst);
                command.executeWithoutFinalMove();
                // The first status other than FINISHED_NORMAL is returned straight away and the
                // remaining instructions are not run.
                if (command.getStatus() != CommandStatus.FINISHED_NORMAL) {
                    return command.getStatus();
                }
            } else {
                LOG.info("Skipping instruction of type {} because it is " + 
                        "disabled", inst.getType());
            }
        }
        // An empty array, or one in which every instruction is disabled, counts as a normal
        // finish.
        return CommandStatus.FINISHED_NORMAL;
    }
    
    /**
     * Notifies the toolbar controller that a condition that prevents the
     * client from moving to a different item is active and it should block
     * any test mode buttons.
     * 
     * @param thisAction
     *      Button group that called this method
     */
    public static void blockTestModeMove(String thisAction) {
        // When the test mode group is hidden nothing is blocked, and the toolbar cast is never
        // attempted.
        if (AppCentral.getProperties().showTestModeGroup()) {
            try {
                ((ToolbarControllerImpl)AppCentral.getItemController()
                    .getToolbarController()).blockTestModeMove(thisAction);
            } catch (ToolbarException ex) {
                ErrorHandler.fatalError("Can't block test mode buttons", ex);
            }
        }
    }
    
    /**
     * Notifies the toolbar controller that it should revert the block of test
     * mode buttons that was done by the same button group.
     * 
     * @param thisAction
     *      Button group that called this method
     */
    public static void unblockTestModeMove(String thisAction) {
        // Blocks are matched by button group, so each unblock should pass the same thisAction as
        // its block.
        if (AppCentral.getProperties().showTestModeGroup()) {
            try {
                ((ToolbarControllerImpl)AppCentral.getItemController()
                    .getToolbarController()).unblockTestModeMove(thisAction);
            } catch (ToolbarException ex) {
                ErrorHandler.fatalError("Can't unblock test mode buttons", ex);
            }
        }
    }

}
