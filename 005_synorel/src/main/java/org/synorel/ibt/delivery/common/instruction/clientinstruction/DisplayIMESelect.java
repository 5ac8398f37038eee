/*
 * Carries client instruction type 1076, which holds only a program type and a position index. Both
 * are set together by the two-argument constructor and are read-only afterwards.
 */
package org.synorel.ibt.delivery.common.instruction.clientinstruction;

import org.synorel.ibt.plugin.client.ProgramTypeConstant;

public class DisplayIMESelect extends Displayable implements Indexical {
    private static final long serialVersionUID = 8223067974782022012L;
    private ProgramTypeConstant progType;
    private int index;

    public DisplayIMESelect(ProgramTypeConstant progType, int index) {
        this.index = index;
        this.progType = progType;
    }
    public DisplayIMESelect() {
    }
    public ProgramTypeConstant getProgramType() {
        return progType;
    }
    public int getIndex() {
        return index;
    }
    public int getType() {
        return 1076;
    }
    /**
     * Prints progType, or "null" when it is absent, then index, one tab-indented line each,
     * without the Displayable base fields.
     */
    public String myToString() {
        StringBuffer xmlBuffer = new StringBuffer();
        xmlBuffer.append("\t").append(
                "progType = "
                        + (progType == null ? "null" : progType.toString()))
                .append("\n");
        xmlBuffer.append("\t").append("index = " + index).append("\n");
        return xmlBuffer.toString();
    }
}
