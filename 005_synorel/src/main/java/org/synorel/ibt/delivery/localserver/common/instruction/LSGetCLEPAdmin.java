package org.synorel.ibt.delivery.localserver.common.instruction;

import java.io.Serializable;

/**
 * Get CLEP Admins for the Site
 */
public class LSGetCLEPAdmin implements Serializable, CPServerInstruction {
    /**
     * No serialVersionUID is declared, so any change to this class changes its default serial
     * identity.
     */
    private String siteCode;

    public LSGetCLEPAdmin(String siteCode) {
        this.siteCode = siteCode;
    }

    public String getSiteCode() {
        return siteCode;
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer();

        buffer.append("\tsiteCode = ").append(siteCode);

        return buffer.toString();
    }

    /**
     * Return the generic type for this request.
     * 
     * @return int Instruction Type
     */
    public int getType() {
        // Code 20006 identifies this request and must stay distinct from the other instruction
        // types.
        return 20006;
    }
}
