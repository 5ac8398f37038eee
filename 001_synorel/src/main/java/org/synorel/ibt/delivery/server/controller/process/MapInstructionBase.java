package org.synorel.ibt.delivery.server.controller.process;

import java.io.Serializable;

import org.synorel.ibt.delivery.common.instruction.serverinstruction.ServerInstruction;

/**
 * The base class for the mapping-instruction classes.  The main purpose is to provide a uniform interface for the
 * factory class (InstructionMappingFactory) to create the instances of these classes via constructors (.newInstance())
 *
 * Valid client instructions require to be converted to mapping instructions to allow the server TestStateProcess
 * to perform functionality outside of the candidate / client.
 */
abstract public class MapInstructionBase implements Serializable {
    private TestStateProcess testStateProcess;
    private static final long serialVersionUID = -7232924756057206849L;

    /**
     * Constructor which sets the attributes of the base instruction class
     * @param testStateProcess the test state process associated with this instruction
     */
    public MapInstructionBase(TestStateProcess testStateProcess) {
        // Every mapper holds the process it was built for; the factory passes it as the only
        // constructor argument.
        this.testStateProcess = testStateProcess;
    }


    /**
     * Each child must implement this method in order to provide functionality to build the applicable
     * mapping instruction given the specified instruction.
     *
     * @param inst the instruction to build the mapping instruction on
     * @return the mapping instruction built from the inst parameter
     */
    abstract public ServerInstruction buildMapInstruction(ServerInstruction inst);

    /**
     * Accessor to return the test state process this mapping instruction is associated with.
     * @return the test state process this mapping instruction is associated with
     */
    public TestStateProcess getTestStateProcess() {
        return testStateProcess;
    }
}
