/*
 * Holds one program administration: its id, program sequence number, program id and name, type,
 * description and date, exposed through getters only.
 */
package org.synorel.ibt.delivery.admin.server.stndb.dto;

import java.util.Date;

public class StnProgramAdminData {
    private String adminId;

    private int programSeqNo;
    
    private String programId;
    
    private String programName;
    
    /**
     * The admin type here is an int, whereas StnAdmData keeps pgmAdminType as a String.
     */
    private int adminType;
    
    private String adminDesc;
    
    /**
     * A java.util.Date, whereas StnAdmData holds its administration date as a java.sql.Timestamp.
     */
    private Date adminDate;

    public String getAdminId() {
        return adminId;
    }

    public int getProgramSeqNo() {
        return programSeqNo;
    }

    public String getProgramId() {
        return programId;
    }

    public String getProgramName() {
        return programName;
    }

    public int getAdminType() {
        return adminType;
    }

    public String getAdminDesc() {
        return adminDesc;
    }

    public Date getAdminDate() {
        return adminDate;
    }
}
