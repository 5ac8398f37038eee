/*
 * Wraps a MajorFieldResponse in a state instruction with type code 3039. The response is exposed
 * through a getter and rendered through its own toString.
 */
package org.synorel.ibt.delivery.common.instruction.stateinstruction;

import org.synorel.ibt.plugin.client.MajorFieldResponse;

public class SetMajorFieldResponse extends StateInstructionBase {

    private MajorFieldResponse majorFieldResponse;

    public SetMajorFieldResponse(MajorFieldResponse majorFieldResponse) {
        this.majorFieldResponse = majorFieldResponse;
    }

    public SetMajorFieldResponse() {
    }

    @Override
    public int getType() {
        return 3039;
    }

    public MajorFieldResponse getMajorFieldResponse() {
        return majorFieldResponse;
    }

    @Override
    public String myServerInstructionToString() {
        // Requires a non-null majorFieldResponse, which only the one-argument constructor
        // supplies.
        return "\tmajorFieldResponse = " + majorFieldResponse.toString() + "\n";
    }
}
