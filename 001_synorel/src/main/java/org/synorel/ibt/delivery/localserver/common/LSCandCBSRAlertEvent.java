/*
 * Carries one alert about a candidate, identified by candidate id and registration system id, with
 * a numeric status and a sub-status string. All four values are set once in the constructor and
 * only read afterwards, and the class is Serializable so the event can be queued or sent as one
 * object.
 */
package org.synorel.ibt.delivery.localserver.common;

import java.io.Serializable;

/**
 * <p>Cache Message class.</p>
 * 
 */
public class LSCandCBSRAlertEvent implements Serializable 
{
     
    private String candidateId;
    
    private String regSysId;

    private int status;
    
    private String subStatus;
    
    public LSCandCBSRAlertEvent(String candidateId,
            String regSysId, 
            int status, 
            String subStatus)
    {
        super();
        this.candidateId = candidateId;
        this.regSysId = regSysId;
        this.status = status;
        this.subStatus = subStatus;
    }

    /**
     * @return the candidateId
     */
    public String getCandidateId() {
        return candidateId;
    }
    
    /**
     * 
     * @return the registration system id.
     */
    public String getRegSysId()
    {
        return regSysId;
    }
    
     /**
     * @return the status
     */
    public int getStatus() {
        return status;
    }
    
    public String getSubStatus()
    {
        return subStatus;
    }
    
    public String toString()
    {
        // The output lists regSysId before candidateId, and null fields print as the text null.
        StringBuilder sb = new StringBuilder();
        sb.append("LSCandCBSRAlertEvent[");
        sb.append("regSysId=");
        sb.append(getRegSysId());
        sb.append(",candidateId=");
        sb.append(getCandidateId());
        sb.append(",status=");
        sb.append(getStatus());
        sb.append(",subStatus=");
        sb.append(getSubStatus());
        sb.append("]");
        return sb.toString();
    }   
}
