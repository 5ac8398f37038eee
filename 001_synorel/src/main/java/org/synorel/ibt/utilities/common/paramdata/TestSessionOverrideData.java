/*
 * Serializable record of one test session override. It holds the admin, site, candidate and
 * registration ids it applies to, an override type code, start and end times, minimum and maximum
 * values kept as text, and comments. Fields start null and are set and read through plain
 * accessors, and toString prints every field.
 */
package org.synorel.ibt.utilities.common.paramdata;

import java.io.Serializable;
import java.sql.Timestamp;

public class TestSessionOverrideData implements Serializable
{
	private static final long serialVersionUID = -5630599884605090414L;
	/**
	 * A value for overrideType; since it is a String, compare it with equals rather than ==.
	 */
	public static final String TEST_SESSION_OVERRIDE_TYPE_LAUNCH_TIME = "1";
	
	private String adminCode;
    private String siteCode;
    private String candidateId;
    private String regSysId;
    private String overrideType;
    /**
     * Setters keep, and getters return, the same Timestamp object, and Timestamp is mutable, so a
     * caller's later changes to it show up here.
     */
    private Timestamp startDate;
    private Timestamp endDate;
    /**
     * Held as plain text, with no parsing and no range check between min and max.
     */
    private String minValue;
    private String maxValue;
    private String comments;
    
    public String getAdminCode()
    {
    	return adminCode;
    }
    
    public void setAdminCode(String adminCode)
    {
    	this.adminCode = adminCode;
    }
    
    public String getSiteCode()
    {
    	return siteCode;
    }
    
    public void setSiteCode(String siteCode)
    {
    	this.siteCode = siteCode;
    }
 
    public String getCandidateId()
    {
    	return candidateId;
    }
    
    public void setCandidateId(String candidateId)
    {
    	this.candidateId = candidateId;
    }
    
    public String getRegSysId()
    {
    	return regSysId;
    }
    
    public void setRegSysId(String regSysId)
    {
    	this.regSysId = regSysId;
    }
   
    public String getOverrideType()
    {
    	return overrideType;
    }
    
    public void setOverrideType(String overrideType)
    {
    	this.overrideType = overrideType;
    }
  
    public Timestamp getStartDate()
    {
    	return startDate;
    }
    
    public void setStartDate(Timestamp startDate)
    {
    	this.startDate = startDate;
    }

    public Timestamp getEndDate()
    {
    	return endDate;
    }
    
    public void setEndDate(Timestamp endDate)
    {
    	this.endDate = endDate;
    }

    public String getMinValue()
    {
    	return minValue;
    }
    
    public void setMinValue(String minValue)
    {
    	this.minValue = minValue;
    }

    public String getMaxValue()
    {
    	return maxValue;
    }
   
    public void setMaxValue(String maxValue)
    {
    	this.maxValue = maxValue;
    }

    public String getComments()
    {
    	return comments;
    }
    
    public void setComments(String comments)
    {
    	this.comments = comments;
    }
    
    public String toString()
    {
            // Each field goes on its own tab-indented line ending in a space and a newline; null
            // fields print as "null", and the Timestamps print in their own toString form.
            StringBuffer sbuf = new StringBuffer("TestSessionOverrideData:\n");
            sbuf.append("\tadminCode = ").append(adminCode).append(" \n");
            sbuf.append("\tsiteCode = ").append(siteCode).append(" \n");
            sbuf.append("\tcandidateId = ").append(candidateId).append(" \n");
            sbuf.append("\tregSysId = ").append(regSysId).append(" \n");
            sbuf.append("\toverrideType = ").append(overrideType).append(" \n");
            sbuf.append("\tstartDate = ").append(startDate).append(" \n");
            sbuf.append("\tendDate = ").append(endDate).append(" \n");
            sbuf.append("\tminValue = ").append(minValue).append(" \n");
            sbuf.append("\tmaxValue = ").append(maxValue).append(" \n");
            sbuf.append("\tcomments = ").append(comments).append(" \n");
            return sbuf.toString();
    }
}
