package org.synorel.ibt.delivery.server.controller.process;

import org.synorel.ibt.delivery.common.instruction.serverinstruction.ScoreData;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;

/**
 * ScoreDataCommand handles ScoreData command for Adaptive Test Package. CM
 * doesn't need to do anything here.
 */
public class ScoreDataCommand extends TestStateProcessCommand {

    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = -1469350289492112696L;

    /**
     * Constructor.
     * 
     * @param instruction ScoreData server instruction
     * @param dataBundle CM DataBundle object
     * @param testStateProcess the TestStateProcess object
    */
    public ScoreDataCommand(
            ScoreData instruction, DataBundleIF dataBundle,
            TestStateProcess testStateProcess) {
            
        // There is no commandSpecificExecute override here. Running this command does only what
        // TestStateProcessCommand defines.
        super(instruction, dataBundle, testStateProcess);
    }
}
