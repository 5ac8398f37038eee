/*
 * Shows the policy screens carried by a DisplayClepPolicyScreens instruction in the item
 * container, after all toolbar groups are hidden. The pre-execute step and the final move, which
 * marks the instruction as displayed, come from DisplayCommand.
 */
package org.synorel.ibt.delivery.client.command;

import org.synorel.ibt.delivery.client.control.AppCentral;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplayClepPolicyScreens;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A command to display the clep policy screens
 *
 */
public class DisplayClepPolicyScreensCommand extends DisplayCommand {
    private static final Logger logger = LoggerFactory.getLogger(DisplayClepPolicyScreensCommand.class);

    /**
     * Overridden constructor
     * @param instruction Instruction for which this command is generated
     */
    public DisplayClepPolicyScreensCommand(DisplayClepPolicyScreens instruction) {
        super(instruction);
    }

    @Override
    protected void commandSpecificExecute() throws Exception {
        logger.info("Displaying Clep Policy screens.");
        // Sets all four toolbar groups invisible on the item toolbar, merged with any UI data the
        // instruction carries.
        hideAllGroupsImmediate(true);
        
        // This cast is valid because the constructor accepts only this instruction type.
        DisplayClepPolicyScreens cps = (DisplayClepPolicyScreens) getInstruction();

        AppCentral.getItemView().getContainer()
            .showClepPolicyScreens(cps.getScreens(), cps.isDantes(), cps.isADA());
    }
}
