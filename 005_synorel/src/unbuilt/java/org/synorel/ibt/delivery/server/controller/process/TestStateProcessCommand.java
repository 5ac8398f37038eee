package org.synorel.ibt.delivery.server.controller.process;

import java.io.Serializable;

import org.synorel.ibt.delivery.common.instruction.serverinstruction.ServerInstruction;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;
import org.synorel.util.command.Command;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  <P>Title: TestStateProcessCommand </p>
 *  <P>Description: Parent command object for TestStateProcess</p>
 *
 */
public abstract class TestStateProcessCommand extends Command implements Serializable {
    
    /**
     * Base of the per-instruction commands; each holds the instruction, data bundle and owning
     * TestStateProcess.
     */
    private static final Logger logger = LoggerFactory.getLogger(TestStateProcessCommand.class);
    private static final long serialVersionUID = 5849451649416456311L;

    private ServerInstruction instruction;
    private DataBundleIF dataBundle;
    private TestStateProcess testStateProcess; //context

    /**
     * Constructor.
     * 
     * @param instruction ServerInstruction
     * @param dataBundle DataBundleIF
     * @param testStateProcess TestStateProcess
     */
    protected TestStateProcessCommand(ServerInstruction instruction, DataBundleIF dataBundle,
            TestStateProcess testStateProcess) {
        this.instruction = instruction;
        this.dataBundle = dataBundle;
        this.testStateProcess = testStateProcess;
    }

    /**
     * Get instruction
     * 
     * @return ServerInstruction
     */
    public ServerInstruction getInstruction() {
        return instruction;
    }
    
    /**
     * Get data bundle
     * 
     * @return DataBundleIF
     */
    public DataBundleIF getDataBundle() {
        return dataBundle;
    }

    /**
     * Get test state process
     * 
     * @return TestStateProcess
     */
    public TestStateProcess getTestStateProcess() {
        return this.testStateProcess;
    }
    
    /**
     * Command specific pre execution steps. 
     * 
     * @throws Exception generic exception
     */
    protected void commandSpecificPreExecute() throws Exception {
    }
	  
    /**
     * Command specific post execution steps. 
     * 
     * @throws Exception generic exception
     */
    protected void commandSpecificPostExecute() throws Exception {
    }

    /**
     * Command specific execution steps. Descendant classes override this
     * method; the default only logs that there is no specific logic.
     */
	protected void commandSpecificExecute() {
		logger.debug("TestStateProcessCommand.commandSpecificExecute(): no instruction specific logic for {}", instruction
				.getClass().getName());
	}

}
