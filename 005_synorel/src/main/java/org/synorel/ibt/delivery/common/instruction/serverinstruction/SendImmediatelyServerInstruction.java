package org.synorel.ibt.delivery.common.instruction.serverinstruction;

import org.synorel.ibt.delivery.common.instruction.SendImmediately;

/**
 *  SendImmediatelyServerInstruction allows the sender to specify that this instruction 
 * must be sent to the receiver upon generation.
 */

public abstract class SendImmediatelyServerInstruction extends ServerInstructionBase
        implements SendImmediately {
    /**
     * Set to true for every subclass instance by the initializer below.
     */
    private boolean sendImmediately;
    
    {
        // The instance initializer runs before each subclass constructor body, so every subclass
        // is flagged for immediate sending without setting it itself.
        sendImmediately = true;
    }

	
}
