/*
 * Carries an integer id and a constant type code. An instance built with the no-argument
 * constructor keeps the field default and reports an id of -1. Only the id goes into the debug
 * text.
 */
package org.synorel.ibt.delivery.common.instruction.serverinstruction;

public class SetCommitPoint extends ServerInstructionBase {

    private static final long serialVersionUID = 8032926559378377415L;
    private int id = -1;

    /**
     * Constructor.
     * 
     * @param id
     */
    public SetCommitPoint(int id) {
        this.id = id;
    }

    public SetCommitPoint() {
        
    }
    
    public int getId() {
        return id;
    }

    public int getType() {
        return 2017;
    }

    public String myServerInstructionToString() {
        final StringBuffer sb = new StringBuffer();

        sb.append("\tid = ").append(id).append("\n");

        return sb.toString();
    }
}
