package org.synorel.ibt.delivery.common.instruction.clientinstruction;

import org.synorel.ibt.delivery.common.instruction.SendImmediately;

/**
 * A base class for client instructions marked as {@link SendImmediately}.
 */
public abstract class SendImmediatelyClientInstruction extends ClientInstructionBase implements SendImmediately {

    private static final long serialVersionUID = 1L;
}
