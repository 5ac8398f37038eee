/*
 * Holds timer applet settings on top of the id, groups and view alignment kept by InstructionBase:
 * whether to show the applet, which way the timer counts, an int leader prep time and the applet
 * text. The constructor fixes these fields, and the getters read them; equals compares all four,
 * and hashCode uses the prep time and the text.
 */
package org.synorel.iset.instructionset;

import java.util.Vector;

/**
 * Represents the timer applet data to be displayed/stored.
 */
public class TimerAppletData extends InstructionBase {

    private boolean bCanDisplayApplet;

    private boolean bCountDirectionDown;

    private int nLeaderPrepTime;

    private String strAppletText;

    public TimerAppletData(int nID, Vector vGroupIDs,
            boolean bCanDisplayApplet, boolean bCountDirectionDown,
            String strViewAlignment, int nLeaderPrepTime, String strAppletText) {

        super(nID, vGroupIDs, strViewAlignment);

        this.bCanDisplayApplet = bCanDisplayApplet;
        this.bCountDirectionDown = bCountDirectionDown;
        this.nLeaderPrepTime = nLeaderPrepTime;
        this.strAppletText = strAppletText;
    }

    public boolean canDisplayTimerApplet() {
        return this.bCanDisplayApplet;
    }

    public boolean isCountDirectionDown() {
        return this.bCountDirectionDown;
    }

    /**
     * This is derived from the single down flag, so exactly one of the two direction methods
     * returns true.
     */
    public boolean isCountDirectionUp() {
        return !this.bCountDirectionDown;
    }

    public int getLeaderPrepTime() {
        return this.nLeaderPrepTime;
    }

    public String getAppletText() {
        return this.strAppletText;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof TimerAppletData))
            return false;
        if (!super.equals(obj))
            return false;

        final TimerAppletData other = (TimerAppletData) obj;

        if (bCanDisplayApplet != other.bCanDisplayApplet)
            return false;
        if (bCountDirectionDown != other.bCountDirectionDown)
            return false;
        // After InstructionBase's check, the two flags and the prep time are compared before the
        // text.
        if (nLeaderPrepTime != other.nLeaderPrepTime)
            return false;
        if (!this.strAppletText.equals(other.strAppletText))
            return false;

        return true;
    }

    /**
     * The hash comes from the fields that equals compares.
     */
    @Override
    public int hashCode() {
        // Example: a base hash of 2 and a prep time of 5 give h = 31 * 2 + 5 = 67; with null text
        // the result is 31 * 67 = 2077.
        int h = 31 * super.hashCode() + nLeaderPrepTime;
        return 31 * h + (strAppletText != null ? strAppletText.hashCode() : 0);
    }

}
