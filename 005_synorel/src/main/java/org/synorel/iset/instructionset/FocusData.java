package org.synorel.iset.instructionset;

import java.util.Vector;

/**
* A focus marker instruction.
*/
public class FocusData extends InstructionBase
{
    /**
     * Expected values of nFocusState; the constructor does not check that it is one of them.
     */
    public static final int FOCUS_START = 0;
    public static final int FOCUS_END = 1;

    private boolean bEnabled;
    private int nFocusState;

    /**
     * The true default is always overwritten by the constructor argument.
     */
    private boolean bScrollable = true;

    /** Constructor for this instruction class. */
    public FocusData(int nId, Vector vChildren, int nFocusState, boolean bEnabled, boolean bScrollable, String name)
    {
        super(nId, vChildren, name);

        this.nFocusState = nFocusState;
        this.bEnabled = bEnabled;
        this.bScrollable = bScrollable;
    }

    /**
     * The enabled flag.
     *
     * @return A boolean indicating whether or not this marker is enabled.
     */
    public boolean isEnabled()
    {
        return bEnabled;
    }

    /**
     * The focus marker (start/end)
     *
     * @return an integer constant indicating the focus marker.
     */
    public int getFocusState()
    {
        return nFocusState;
    }

    /**
     * The scrollable flag
     *
     * @return A boolean indicating whether or not this marker is scrollable.
     */
    public boolean isScrollable()
    {
        return bScrollable;
    }

    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;

        if (!(obj instanceof FocusData))
            return false;

        if (!super.equals(obj))
            return false;

        FocusData bi = (FocusData) obj;

        if (bEnabled != bi.bEnabled)
            return false;

        if (bScrollable != bi.bScrollable)
            return false;

        if (nFocusState != bi.nFocusState)
            return false;

        return true;
    }

    /**
     * Combines the superclass hash with the focus state, which equals() compares, so equal
     * objects share a hash.
     */
    public int hashCode()
    {
        return 31 * super.hashCode() + nFocusState;
    }
}
