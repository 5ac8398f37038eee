package org.synorel.ibt.delivery.server.controller.process;

import org.synorel.ibt.delivery.common.instruction.serverinstruction.SaveTestState;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;

/**
 * SaveTestStateCommand saves TestState and state pointer.
 */
public class SaveTestStateCommand extends TestStateProcessCommand {

    /**
     * Serializable interface identifier.
     */
    private static final long serialVersionUID = -4339082653038478637L;

    /**
     * Save test state constructor. It calls superclass constructor.
     * 
     * @param instruction SaveTestState server instruction
     * @param dataBundle data bundle
     * @param testStateProcess the TestStateProcess object
     */
    public SaveTestStateCommand(
            SaveTestState instruction, DataBundleIF dataBundle,
            TestStateProcess testStateProcess) {

        super(instruction, dataBundle, testStateProcess);
    }

    /**
     * commandSpecificExecute saves TestState and state pointer.
     */
    @Override
    protected void commandSpecificExecute() {
        // Write all pending TestState deltas before persisting.
        getTestStateProcess().writeAllDelta();
        
        // Deltas are written first so the persisted state includes every pending change. Swapping
        // the two calls would persist without them.
        getTestStateProcess().getCandidateManager()
                .persistTestState(1);
    }
}
