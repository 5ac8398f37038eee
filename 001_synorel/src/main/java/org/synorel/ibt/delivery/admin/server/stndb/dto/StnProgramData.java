/*
 * Read-only pair of a program sequence number and a program id.
 */
package org.synorel.ibt.delivery.admin.server.stndb.dto;

public class StnProgramData {
    private int pgmSeqNo;
    private String pgmId;
    
    public int getPgmSeqNo() {
        return pgmSeqNo;
    }
    public String getPgmId() {
        return pgmId;
    }
}
