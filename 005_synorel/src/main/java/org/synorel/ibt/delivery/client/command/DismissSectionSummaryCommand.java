package org.synorel.ibt.delivery.client.command;

import org.synorel.ibt.delivery.client.control.AppCentral;
import org.synorel.ibt.delivery.client.state.TestStateNavigator;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DismissSectionSummary;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DismissSectionSummaryCommand extends ClientCommand {
    private static final Logger logger = LoggerFactory.getLogger(DismissSectionSummaryCommand.class);

    /**
     * Overridden constructor
     * @param instruction Instruction for which this command is generated
     */
    public DismissSectionSummaryCommand(DismissSectionSummary instruction) {
        super(instruction);
    }

    /**
     * We are not moving to a new item, don't move anywhere
     */
    @Override
    protected void doFinalMove() {
        // do nothing
    }

    @Override
    protected void commandSpecificExecute() throws Exception {
        // the default item display view is restored before moving on to the next instruction
        logger.debug("DismissSectionSummaryCommand: restoring default display.");
        // The default item display must be restored before moving next, so the next instruction
        // does not render into the summary layout.
        AppCentral.getItemView().getContainer().restoreDefaultItemDisplayView();

        logger.debug("DismissSectionSummaryCommand: moving next and executing.");
        // The move happens here rather than in doFinalMove, which is empty, so it runs only after
        // the display has been restored.
        TestStateNavigator.moveNextAndExecute();
    }

}
