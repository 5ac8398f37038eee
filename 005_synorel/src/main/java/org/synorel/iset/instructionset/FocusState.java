/*
 * Marks the start or end of a focus region identified by a focus ID. The state code is
 * START_STATE, END_STATE or another value such as INVALID_STATE, for which neither isStartFocus
 * nor isEndFocus holds. The isInFocus flag can be changed at any time and plays no part in equals
 * or hashCode.
 */
package org.synorel.iset.instructionset;

import java.util.Vector;

public class FocusState extends InstructionBase {

    public static final int START_STATE = 0;
    public static final int END_STATE = 1;
    public static final int INVALID_STATE = -1;
    private int nFocusState;
    private String strFocusID;
    private boolean isInFocus;

    public FocusState(int nNumericID, Vector vtChildren, int nFocusState,
                      String strFocusID, String strCaption) {
        super(nNumericID, vtChildren, strCaption);

        this.nFocusState = nFocusState;
        this.strFocusID = strFocusID;
    }

    public boolean isStartFocus() {
        return (nFocusState == START_STATE);
    }

    public boolean isEndFocus() {
        return (nFocusState == END_STATE);
    }

    public String getFocusID() {
        return strFocusID;
    }

    public void setFocusID(String strFocusID) {
        this.strFocusID = strFocusID;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FocusState)) return false;
        if (!super.equals(o)) return false;

        final FocusState focusState = (FocusState) o;

        if (nFocusState != focusState.nFocusState) return false;
        if (strFocusID != null ? !strFocusID.equals(focusState.strFocusID) : focusState.strFocusID != null) return false;

        return true;
    }

    public int hashCode() {
        // The focus ID is left out of the hash, so setFocusID changes equality but never the hash
        // value.
        return 31 * super.hashCode() + nFocusState;
    }

    public boolean isInFocus() {
        return isInFocus;
    }

    public void setInFocus(boolean isInFocus) {
        this.isInFocus = isInFocus;
    }

}
