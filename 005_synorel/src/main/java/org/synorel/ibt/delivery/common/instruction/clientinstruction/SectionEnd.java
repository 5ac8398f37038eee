package org.synorel.ibt.delivery.common.instruction.clientinstruction;

/**
 * Tells the client that the section with the given number has ended, so that its cache can follow.
 */
public class SectionEnd extends ClientInstructionBase {

    private static final long serialVersionUID = 1L;

    private int sectionNumber;

    public SectionEnd() {
    }

    public SectionEnd(int sectionNumber) {
        this.sectionNumber = sectionNumber;
    }

    public int getSectionNumber() {
        return sectionNumber;
    }

    public int getType() {
        return 1060;
    }

    public String myToString() {
        return "\tsectionNumber = " + sectionNumber + "\n";
    }
}
