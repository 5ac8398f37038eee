package org.synorel.ibt.delivery.common.instruction.serverinstruction;

import org.synorel.ibt.delivery.common.instruction.clientinstruction.Indexical;

/**
 * This Server Instruction instructs the <code>DeliveryServerComponent</code>
 * to step to the given component identified by the description in the
 * <code>Indexical</code> class.
 */
public class GotoComponent extends ServerInstructionBase
        implements Indexical {
    private static final long serialVersionUID = -3250392139074359520L;

    // Fields.
    private int index;

    /**
     * The index is read back through Indexical.getIndex.
     */
    public GotoComponent(int index) {
        this.index = index;
    }
    
    public GotoComponent() {
    }

    // ServerInstruction method
    @Override
    public int getType() {
        // Type code 5011 is in a separate range from the 2000-series instructions.
        return 5011;
    }

    // Indexical method
    @Override
    public int getIndex() {
        return index;
    }

    @Override
    public String myServerInstructionToString() {
        // No trailing newline, unlike most string forms in this package.
        return "\tindex = " + index;
    }
}
