/*
 * Stores the termination code from a SetTerminationCode instruction on the TestStateProcess, and
 * when that code is "5" also pushes the current progress out at once rather than leaving it for a
 * later write.
 */
package org.synorel.ibt.delivery.server.controller.process;

import org.synorel.ibt.delivery.common.instruction.serverinstruction.SetTerminationCode;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;

/**
 * Command object for SetTerminationCode
 */
public class SetTerminationCodeCommand extends TestStateProcessCommand {

    private static final long serialVersionUID = 7244488682321505177L;


    /**
     * Constructor
     * @param inst
     * @param dbif
     * @param testStateProcess
     */
    public SetTerminationCodeCommand(SetTerminationCode inst, DataBundleIF dbif, TestStateProcess testStateProcess) {
        super(inst, dbif, testStateProcess);
    }
    
    @Override
    protected void commandSpecificExecute() {
        SetTerminationCode setTerminationCode = (SetTerminationCode) getInstruction();
        String terminationCode = setTerminationCode.getCode();
        getTestStateProcess().setTerminationCode(terminationCode);        
        
        // On termination code "5", update status to DB and write persist file
		if (terminationCode.equals("5")) {
			if (!getTestStateProcess().getCandidateManager().isWriteResultToXML()) {
				// Reached only when results are not written to XML; the package's restart flag
				// picks which registration status is set, and then the queued deltas are written
				// and the test state persisted, in that order.
				if (getTestStateProcess().getCandidateManager().getProcessData().getPackageData().isRestart()) {
					getTestStateProcess().getCandidateManager().getRegistrationProcess()
							.setStatus(32, "");
				} else {
					getTestStateProcess().getCandidateManager().getRegistrationProcess()
							.setStatus(52, "");
				}						

                //Ensure to write out all immediately. 
                getTestStateProcess().writeAllDelta();

                //Ensure to persist immediately. 
                getTestStateProcess().getCandidateManager().persistTestState(2);                
                
			}
			// This sits outside the XML check, so every code "5" persists the event log queue even
			// when the steps above were skipped.
			getTestStateProcess().getEventLog().persistEventLogQueueXML();
		}        
        
    }    
}
