package org.synorel.ibt.delivery.client.command;

import org.synorel.ibt.delivery.client.control.AppCentral;
import org.synorel.ibt.delivery.client.state.TestStateNavigator;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DismissCalculator;

/**
 * Dismisses the calculator by hiding the window
 */
public class DismissCalculatorCommand extends ClientCommand {

    public DismissCalculatorCommand(DismissCalculator instruction) {
        super(instruction);
    }

    /**
     * Moves to the next instruction and executes it
     */
    @Override
    protected void doFinalMove() {
        // Unlike the break dismissals, closing the calculator is not a screen change, so the test
        // moves straight on to the next instruction.
        TestStateNavigator.moveNextAndExecute();
    }

    protected void commandSpecificExecute() {
        // This hides the window only; the calculator's count of dialog hides is left unchanged.
        AppCentral.getItemView().getContainer().getCalcWindowController().hideCalc();
    }

}
