/*
 * Records a check-in posting event for an appointment, naming the appointment, the registration
 * system and the package. The event code arrives either as a CandidatePostingEventType or as a raw
 * string, depending on the constructor used, and getEventCode merges the two into one string.
 */
package org.synorel.ibt.delivery.localserver.common;

import java.io.Serializable;
import java.util.Date;

import org.synorel.ibt.delivery.common.programdata.CandidatePostingEventType;

/**
 * <p>Cache Message class.</p>
 * 
 */
public class LSCandCheckinEvent implements Serializable 
{
    private String apntmtId;
    
    private String regSysId;
    
    private String pkgId;
    
    private String eventCode;

    private CandidatePostingEventType eventCodeEnum;
    
    private static final long serialVersionUID = -8233427633344125574L;
    
	/**
	 * Set to the construction time by either constructor, because the field initializer runs
	 * before each constructor body.
	 */
	private Date timestamp = new Date();
    
    public LSCandCheckinEvent(String apntmtId, String regSysId,
            String pkgId,
			CandidatePostingEventType eventCodeEnum) {
        super();
        this.apntmtId = apntmtId;
        this.regSysId = regSysId;
        this.pkgId = pkgId;
        this.eventCodeEnum = eventCodeEnum;
		this.timestamp = new Date();
    }

	public LSCandCheckinEvent(String apntmtId, String regSysId, 
            String pkgId, String eventCode)
    {
        super();
        this.apntmtId = apntmtId;
        this.regSysId = regSysId;
        this.pkgId = pkgId;
        this.eventCode = eventCode;
    }

    public String getAppointmentId() {
        return apntmtId;
    }
    
    public String getRegSysId()
    {
        return regSysId;
    }

    public String getPkgId() {
        return pkgId;
    }

    /**
     * Prefers the enum's name, then the raw string if it is not blank, and otherwise returns null;
     * a code of "  " yields null.
     */
    public String getEventCode() {
		String modeStr = null;
		if (eventCodeEnum != null) {
			modeStr = eventCodeEnum.getName();
		}
		else if (eventCode != null && !eventCode.trim().equals(""))
        {
			modeStr = eventCode;
        }
		return modeStr;
    }
    /**
     * Null for events built from a raw string code.
     */
    public CandidatePostingEventType getEventCodeEnum() {
		return eventCodeEnum;
    }
	public Date getTimestamp() {
		return timestamp;
	}
}
