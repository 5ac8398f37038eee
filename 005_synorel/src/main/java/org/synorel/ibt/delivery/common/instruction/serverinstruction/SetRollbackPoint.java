/*
 * Holds one integer id alongside a constant type code. When built without arguments, the id stays
 * at its default of -1. The debug text shows just that id.
 */
package org.synorel.ibt.delivery.common.instruction.serverinstruction;

public class SetRollbackPoint extends ServerInstructionBase {

    private static final long serialVersionUID = 6229092782345238502L;
    private int id = -1;

    /**
     * Constructor.
     * 
     * @param id
     */
    public SetRollbackPoint(int id) {
        this.id = id;
    }

    public SetRollbackPoint() {
        
    }
    
    public int getId() {
        return id;
    }

    public int getType() {
        return 2016;
    }

    public String myServerInstructionToString() {
        final StringBuffer sb = new StringBuffer();

        sb.append("\tid = ").append(id).append("\n");

        return sb.toString();
    }
}
