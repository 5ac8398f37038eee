/*
 * Carries a language selection string in a state instruction with type code 3041.
 */
package org.synorel.ibt.delivery.common.instruction.stateinstruction;

public class SetLanguageSelect extends StateInstructionBase {

    private static final long serialVersionUID = -1672115900871391189L;
    private String languageSelection;

    public SetLanguageSelect(String selection) {
        this.languageSelection = selection;
    }

    public SetLanguageSelect() {
    }

    public String getLanguageSelection() {
        return this.languageSelection;
    }

    @Override
    public int getType() {
        return 3041;
    }

    @Override
    public String myServerInstructionToString() {
        // Unlike the other instructions, this returns the selection itself with no tab, label or
        // newline. It returns null when the object was built with the no-argument constructor.
        return languageSelection;
    }
}
