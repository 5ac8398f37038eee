package org.synorel.ibt.delivery.common.instruction.clientinstruction;

import org.synorel.ibt.delivery.common.componentdata.UIData;

/**
 * Instructs the client to update its toolbar and titles from the UI data it carries.
 */
public class UIInstruction extends ClientInstructionBase {

    private static final long serialVersionUID = 1L;

    private UIData uiData;

    public UIInstruction() {
    }

    public UIInstruction(UIData uiData) {
        this.uiData = uiData;
    }

    public UIData getUIData() {
        return uiData;
    }

    public void setUIData(UIData uiData) {
        this.uiData = uiData;
    }

    public int getType() {
        return 1007;
    }

    public String myToString() {
        return "\tuiData = " + (uiData == null ? "null" : uiData.toString().replaceAll("\n", "\n\t").trim()) + "\n";
    }
}
