/*
 * Carries an integer launch mode for a candidate, keyed by candidate id, registration system id
 * and cpId. Only these four values are fixed by the constructor. The package, site, admin and STN
 * codes, the version and the timestamp are filled in afterwards through setters and read back by
 * whoever consumes the event.
 */
package org.synorel.ibt.delivery.localserver.common;

import java.io.Serializable;

public class LSLaunchModeEvent implements Serializable 
{
    
    private String candidateId;
    
    private String regSysId;

    private int launchMode;
    
    private String cpId;
    
    private String pkgId;
    
    private String siteCode;
    
    private String adminCode;
    
    private String stnAdminCode;
    
    private String stnProgramCode;  
    
    /**
     * Stays 0 until setVersion is called.
     */
    private int version; 
    
    /**
     * Stays 0 until setTimestamp is called; the class never stamps the time itself.
     */
    private long timestamp;
    
    /**
     * Fields not set here stay null for strings and 0 for version and timestamp.
     */
    public LSLaunchModeEvent(String candidateId,
            String regSysId, 
            int launchMode, 
            String cpId)
    {
        super();
        this.candidateId = candidateId;
        this.regSysId = regSysId;
        this.launchMode = launchMode;
        this.cpId = cpId;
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
     * @return the launchMode
     */
    public int getLaunchMode() {
        return launchMode;
    }
    
    /**
     * Returns the cpId passed to the constructor; the class has no separate cache proxy field.
     */
    public String getCacheProxyId()
    {
        return cpId;
    }

    public String getPkgId() {
        return pkgId;
    }

    public void setPkgId(String pkgId) {
        this.pkgId = pkgId;
    }

    public String getSiteCode() {
        return siteCode;
    }

    public void setSiteCode(String siteCode) {
        this.siteCode = siteCode;
    }

    public String getAdminCode() {
        return adminCode;
    }

    public void setAdminCode(String adminCode) {
        this.adminCode = adminCode;
    }

    public String getStnAdminCode() {
        return stnAdminCode;
    }

    public void setStnAdminCode(String stnAdminCode) {
        this.stnAdminCode = stnAdminCode;
    }

    public String getStnProgramCode() {
        return stnProgramCode;
    }

    public void setStnProgramCode(String stnProgramCode) {
        this.stnProgramCode = stnProgramCode;
    }
    
    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
