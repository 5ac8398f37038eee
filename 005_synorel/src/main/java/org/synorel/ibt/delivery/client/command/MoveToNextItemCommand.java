/*
 * Advances the test to the next valid location. It can first give response-check events the chance
 * to stop the move.
 */
package org.synorel.ibt.delivery.client.command;

import org.synorel.ibt.delivery.client.control.ErrorHandler;
import org.synorel.ibt.delivery.client.state.TestStateNavigator;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.MoveToNextItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MoveToNextItemCommand extends ClientCommand {

    private static final Logger logger = LoggerFactory.getLogger(MoveToNextItemCommand.class);

    public MoveToNextItemCommand(MoveToNextItem instruction) {
        super(instruction);
    }

    @Override
    protected void doFinalMove() {
        // Will advance state pointers, itself
    }

    @Override
    protected void commandSpecificExecute() {

        // When checking is requested and triggerResponseCheckEvents returns true, an event was
        // delivered and the command returns without moving. An exception from the check is passed
        // to the fatal error handler.
        if (((MoveToNextItem)getInstruction()).isCheckResponse()) {
            logger.debug("MoveToNextItemCommand: Checking response before executing move...");
            try {
                if (TestStateNavigator.triggerResponseCheckEvents()) {
                    logger.debug("MoveToNextItemCommand: Client response check event delivered - not moving next");
                    return;
                }
            } catch (Exception objException) {
                ErrorHandler.fatalError("MoveToNextItem failed on call to triggerResponseCheckEvents", objException);
            }
        }

        // Item timers are cancelled before the pointer moves, and then the new location is
        // executed. doFinalMove is empty because this method does the advancing itself.
        TestStateNavigator.cancelItemTimers();
        TestStateNavigator.moveStatePointerToNextValidLocation();
        TestStateNavigator.executeCurrent();
    }
}
