package org.synorel.ibt.delivery.common.instruction.clientinstruction;

/**
 * Tells the client that the section with the given number has started, so that its cache can follow.
 */
public class SectionStart extends ClientInstructionBase {

    private static final long serialVersionUID = 1L;

    private int sectionNumber;

    public SectionStart() {
    }

    public SectionStart(int sectionNumber) {
        this.sectionNumber = sectionNumber;
    }

    public int getSectionNumber() {
        return sectionNumber;
    }

    public int getType() {
        return 1059;
    }

    public String myToString() {
        return "\tsectionNumber = " + sectionNumber + "\n";
    }
}
