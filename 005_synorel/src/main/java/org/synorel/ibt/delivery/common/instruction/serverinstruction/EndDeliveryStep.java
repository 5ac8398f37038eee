/*
 * An instruction with type code 2026 that names a test set ID, which only the one-argument
 * constructor sets. Its text form is empty, so the ID never appears there.
 */
package org.synorel.ibt.delivery.common.instruction.serverinstruction;

public class EndDeliveryStep extends ServerInstructionBase {
    private static final long serialVersionUID = 3168897336448145144L;

    @Override
    public int getType() {
        return 2026;
    }
    
    @Override
    public String myServerInstructionToString() {
        return "";
    }

    /** The test set whose delivery step ends. */
    private String testSetId;

    public EndDeliveryStep() {
    }

    public EndDeliveryStep(String testSetId) {
        this.testSetId = testSetId;
    }

    public String getTestSetId() {
        return testSetId;
    }
}
