/*
 * One station log entry as a serializable bean. Every field starts at its default (0 or null)
 * until its setter is called. The timestamp can be set from a Timestamp or from epoch
 * milliseconds. Paired code and description fields, for station type and log type, are stored
 * independently, so nothing keeps a code and its description in step; callers must set both.
 * toString prints every field for logging.
 */
package org.synorel.ibt.delivery.server.model.common;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * Simple log entry container for station log data.
 */

public class STNLogData implements Serializable
{
    private static final long serialVersionUID = -4864510072367920922L;

    private int               logSeq;
    private Timestamp         logTimestamp;
    private String            siteCode;
    private String            adminCode;
    private String            stnProgramCode;
    private String            stationName;
    private String            stationTypeCode;
    private String            stationTypeDesc;
    private String            candidateId;
    private String            regSysId;
    private String            logTitle;
    private String            logTypeCode;
    private String            logTypeDesc;
    private String            logText;

    /**
     * Default constructor.
     */
    public STNLogData()
    {
        // Leaves all fields at defaults; logSeq reads 0 and the rest null until set.
        super();
    }

    public int getLogSeq()
    {
        return this.logSeq;
    }

    public void setLogSeq(int logSeq)
    {
        this.logSeq = logSeq;
    }

    /**
     * Returns the stored Timestamp without copying, so changes made to it through the caller alter
     * this entry.
     */
    public Timestamp getLogTimestamp()
    {
        return this.logTimestamp;
    }

    /**
     * Keeps the caller's Timestamp reference and accepts null, which getLogTimestamp then returns.
     */
    public void setLogTimestamp(Timestamp logTimestamp)
    {
        this.logTimestamp = logTimestamp;
    }

    /**
     * Wraps the milliseconds in a new Timestamp, so 0 stores the epoch instant, not null.
     */
    public void setLogTimestamp(long logTimestamp)
    {
        this.logTimestamp = new Timestamp(logTimestamp);
    }

    public String getSiteCode()
    {
        return this.siteCode;
    }

    public void setSiteCode(String siteCode)
    {
        this.siteCode = siteCode;
    }

    public String getAdminCode()
    {
        return this.adminCode;
    }

    public void setAdminCode(String adminCode)
    {
        this.adminCode = adminCode;
    }

    public String getStnProgramCode()
    {
        return this.stnProgramCode;
    }

    public void setStnProgramCode(String stnProgramCode)
    {
        this.stnProgramCode = stnProgramCode;
    }

    public String getStationName()
    {
        return this.stationName;
    }

    public void setStationName(String stationName)
    {
        this.stationName = stationName;
    }

    public String getStationTypeCode()
    {
        return this.stationTypeCode;
    }

    /**
     * Does not update stationTypeDesc; set both when the type changes.
     */
    public void setStationTypeCode(String stationTypeCode)
    {
        this.stationTypeCode = stationTypeCode;
    }

    public String getStationTypeDesc()
    {
        return this.stationTypeDesc;
    }

    public void setStationTypeDesc(String stationTypeDesc)
    {
        this.stationTypeDesc = stationTypeDesc;
    }

    public String getCandidateId()
    {
        return this.candidateId;
    }

    public void setCandidateId(String candidateId)
    {
        this.candidateId = candidateId;
    }

    public String getRegSysId()
    {
        return this.regSysId;
    }

    public void setRegSysId(String regSysId)
    {
        this.regSysId = regSysId;
    }

    public String getLogTitle()
    {
        return this.logTitle;
    }

    public void setLogTitle(String logTitle)
    {
        this.logTitle = logTitle;
    }

    public String getLogTypeCode()
    {
        return this.logTypeCode;
    }

    /**
     * Does not update logTypeDesc; set both when the type changes.
     */
    public void setLogTypeCode(String logTypeCode)
    {
        this.logTypeCode = logTypeCode;
    }

    public String getLogTypeDesc()
    {
        return this.logTypeDesc;
    }

    public void setLogTypeDesc(String logTypeDesc)
    {
        this.logTypeDesc = logTypeDesc;
    }

    public String getLogText()
    {
        return this.logText;
    }

    public void setLogText(String logText)
    {
        this.logText = logText;
    }

    @Override
    public String toString()
    {
        // The header has no separator after it, so the first field follows it on the same line.
        // Each field line starts with a tab. Unset values print as "null".
        StringBuffer buf = new StringBuffer("STNLogData");

        buf.append("\tlogSeq = ").append(this.logSeq).append("\n");
        buf.append("\tlogTimestamp = ").append(this.logTimestamp).append("\n");
        buf.append("\tsiteCode = ").append(this.siteCode).append("\n");
        buf.append("\tadminCode = ").append(this.adminCode).append("\n");
        buf.append("\tstnProgramCode = ").append(this.stnProgramCode).append("\n");
        buf.append("\tstationName = ").append(this.stationName).append("\n");
        buf.append("\tstationTypeCode = ").append(this.stationTypeCode).append("\n");
        buf.append("\tstationTypeDesc = ").append(this.stationTypeDesc).append("\n");
        buf.append("\tcandidateId = ").append(this.candidateId).append("\n");
        buf.append("\tregSysId = ").append(this.regSysId).append("\n");
        buf.append("\tlogTitle = ").append(this.logTitle).append("\n");
        buf.append("\tlogTypeCode = ").append(this.logTypeCode).append("\n");
        buf.append("\tlogTypeDesc = ").append(this.logTypeDesc).append("\n");
        // The final field gets no trailing newline, unlike the lines above it.
        buf.append("\tlogText = ").append(this.logText);

        return buf.toString();
    }
}
