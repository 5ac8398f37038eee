package org.synorel.ibt.delivery.common.instruction.serverinstruction;

/**
 * Sends the server the keystrokes logged on an item. The server adds the candidate's ETS id and
 * the section and item sequence numbers before it stores them.
 */
public class KeystrokeLogging extends ServerInstructionBase {

    private static final long serialVersionUID = 1L;

    private String keystroke;
    private String etsId;
    private int sectionNum;
    private int itemSeqNum;

    public KeystrokeLogging() {
    }

    public KeystrokeLogging(String keystroke) {
        this.keystroke = keystroke;
    }

    public String getKeystroke() {
        return keystroke;
    }

    public String getEtsId() {
        return etsId;
    }

    public void setEtsId(String etsId) {
        this.etsId = etsId;
    }

    public int getSectionNum() {
        return sectionNum;
    }

    public void setSectionNum(int sectionNum) {
        this.sectionNum = sectionNum;
    }

    public int getItemSeqNum() {
        return itemSeqNum;
    }

    public void setItemSeqNum(int itemSeqNum) {
        this.itemSeqNum = itemSeqNum;
    }

    public int getType() {
        return 2033;
    }

    public String myServerInstructionToString() {
        return "\tsectionNum = " + sectionNum + "\n\titemSeqNum = " + itemSeqNum + "\n";
    }
}
