/*
 * Handles a GetNextComponent request by asking the candidate manager for the client instructions
 * of the next component and adding them to the data bundle. The current component id comes from
 * the package's first session and its current test set. The database index to move to is read from
 * the instruction itself.
 */
package org.synorel.ibt.delivery.server.controller.process;

import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientInstruction;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.GetNextComponent;
import org.synorel.ibt.delivery.server.common.componentdata.SessionData;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcess;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;

/**
 * Class (command) used to process a GetNextComponent instruction.
 *
 * @see org.synorel.ibt.delivery.server.controller.process.TestStateProcessCommand
 */
public class GetNextComponentCommand extends TestStateProcessCommand {
    private static final long serialVersionUID = 6663151338438659131L;

    public GetNextComponentCommand(GetNextComponent getCompInst, DataBundleIF dataBundle, TestStateProcess testStateProcess) {
        super (getCompInst, dataBundle, testStateProcess);
    }

    @Override
    protected void commandSpecificExecute() {
        // Pass the request to the candidate manager
        GetNextComponent inst = (GetNextComponent) getInstruction();
        // The candidate manager is reached through the owning test state process, and all package
        // and session state below is read from it rather than held by this command.
        CandidateManagerProcess cm = getTestStateProcess().getCandidateManager();
        // Only the first session of the package is consulted, so the component id passed on is
        // that session's current test set component.
        SessionData sessionData = cm.getProcessData().getPackageData().getFirstSessionData();
        ClientInstruction [] instList = cm.processGetNextComponent(sessionData.getCurrentTestSetData().getCompId(),
                                                      inst.getNextDBIndex());
        // processGetNextComponent may return null; in that case the bundle is left unchanged and
        // this command produces no client instructions.
        if (instList != null) {
            getDataBundle().addInstruction(instList);
        }
    }
}
