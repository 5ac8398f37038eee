/*
 * Carries a boolean marked flag in a state instruction with type code 3009, despite the toggle in
 * its name.
 */
package org.synorel.ibt.delivery.common.instruction.stateinstruction;

public class ToggleItemMarked extends StateInstructionBase {

    private boolean isMarked;
    private static final long serialVersionUID = -6676732933648340287L;

    /**
     * Leaves isMarked at false, the Java default for boolean.
     */
    public ToggleItemMarked() {
    }

    public ToggleItemMarked(boolean isMarked) {
        this.isMarked = isMarked;
    }

    public boolean isMarked() {
        return this.isMarked;
    }

    @Override
    public int getType() {
        return 3009;

    }

    @Override
    public String myServerInstructionToString() {
        // Produces one tab-indented name = value line.
        return "\tisMarked = " + isMarked + "\n";
    }
}
