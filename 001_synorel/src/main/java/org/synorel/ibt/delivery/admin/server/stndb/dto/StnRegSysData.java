/*
 * Read-only pair of a sequence number and a registration system id.
 */
package org.synorel.ibt.delivery.admin.server.stndb.dto;

public class StnRegSysData {
    private int seqNo;

    private String regSysId;

    public int getSeqNo() {
        return seqNo;
    }

    public String getRegSysId() {
        return regSysId;
    }
}
