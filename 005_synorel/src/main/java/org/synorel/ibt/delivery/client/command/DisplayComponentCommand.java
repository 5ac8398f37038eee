package org.synorel.ibt.delivery.client.command;

import org.synorel.ibt.delivery.client.control.AppCentral;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplayComponent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Command responsible for handling a DisplayComponent instruction. It shows the
 * instruction's component in the item display.
 */
public class DisplayComponentCommand extends DisplayCommand {
    private static final Logger logger = LoggerFactory.getLogger(DisplayComponentCommand.class);

    /**
     * Basic Constructor
     * @param instruction DisplayComponent instruction
     */
    public DisplayComponentCommand(DisplayComponent instruction) {
        super(instruction);
    }

    /**
     * CommandSpecificExecution
     * 
     * This method displays an item.
     *     
     * @throws Exception If displaying the item fails
     */
    protected void commandSpecificExecute() throws Exception {
        DisplayComponent di = (DisplayComponent) getInstruction();
        logger.debug("DisplayComponentCommand: displaying screen " + di.getComponentId());
        logger.debug("DisplayComponentCommand: suppress audio flag = " + di.isSuppressAudio());
        // Passing null applies only the instruction's UI data, if there is any.
        updateItemToolbar(null);
        // Nulls and -1 are passed for the optional arguments of showItem.
        AppCentral.getItemView().getItemDisplay().showItem(di.getComponentId(), null,
                                                            null,
                                                            di.isSuppressAudio(), -1);
    }
}
