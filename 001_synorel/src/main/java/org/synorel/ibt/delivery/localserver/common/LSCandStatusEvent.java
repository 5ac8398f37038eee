package org.synorel.ibt.delivery.localserver.common;

import java.io.Serializable;

/**
 * <p>Cache Message class.</p>
 * 
 */
public class LSCandStatusEvent implements Serializable
{
	/**
	 * Changing this id makes instances already serialized, such as those in the local message
	 * queue file, unreadable.
	 */
	private static final long serialVersionUID = -5525087447960890504L;

	private String apntmtId;
    
    private String regSysId;

    private int status;
    
    private String subStatus;
    
    private long timestamp;
    
    private String instanceId;
    
    private String cpMacAddress;
    
    private String source;
    
    /**
     * Set only through the setter; no constructor takes it.
     */
    private String seatCode;
    private String digitalSignature;
    
    /**
     * The no-arg form leaves every field null or zero and is filled through the setters.
     */
    public LSCandStatusEvent() {}

	/**
	 * @param apntmtId
	 * @param regSysId
	 * @param status
	 * @param subStatus
	 * @param timestamp
	 * @param instanceId
	 * @param cpMacAddress
	 * @param digitalSignature
	 */
    public LSCandStatusEvent(String apntmtId, 
            String regSysId, 
            int status, 
            String subStatus, 
            long timestamp,
            String instanceId,
            String cpMacAddress,
            String digitalSignature)
    {
        super();
        this.apntmtId = apntmtId;
        this.regSysId = regSysId;
        this.status = status;
        this.subStatus = subStatus;
        this.timestamp = timestamp;
        this.instanceId = instanceId;
        this.cpMacAddress = cpMacAddress;
        this.digitalSignature = digitalSignature;
    }
    
    
          
	/**
	 * @param apntmtId
	 * @param regSysId
	 * @param status
	 * @param subStatus
	 * @param timestamp
	 * @param instanceId
	 * @param cpMacAddress
	 */
	public LSCandStatusEvent(String apntmtId, 
            String regSysId, 
            int status, 
            String subStatus, 
            long timestamp,
            String instanceId,
            String cpMacAddress)
    {
        super();
        this.apntmtId = apntmtId;
        this.regSysId = regSysId;
        this.status = status;
        this.subStatus = subStatus;
        this.timestamp = timestamp;
        this.instanceId = instanceId;
        this.cpMacAddress = cpMacAddress;
    }

    /**
     * Create a new LSCandStatusEvent object.
     */
    public LSCandStatusEvent(String apntmtId, String regSysId, int status,
            String subStatus, long timestamp, String instanceId)
    {
        this.apntmtId = apntmtId;
        this.regSysId = regSysId;
        this.status = status;
        this.subStatus = subStatus;
        this.timestamp = timestamp;
        this.instanceId = instanceId;
    }




	/**
     * @return the apntmtId
     */
    public String getApntmtId() {
        return apntmtId;
    }

	/**
	 * @param apntmtId the apntmtId to set
	 */
	public void setApntmtId(String apntmtId) {
		this.apntmtId = apntmtId;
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
	 * @param regSysId the regSysId to set
	 */
	public void setRegSysId(String regSysId) {
		this.regSysId = regSysId;
	}

	/**
     * 
     * @return the status
     */
    public int getStatus() {
        return status;
    }
    
    /**
     * 
     * @param status the status to set
     */
  	public void setStatus(int status) {
        this.status = status;
    }  

    
    public String getSubStatus()
    {
        return subStatus;
    }
    
	/**
	 * @param subStatus the subStatus to set
	 */
	public void setSubStatus(String subStatus) {
		this.subStatus = subStatus;
	}
	
	/**
     * 
     * @return the timestamp
     */
    public long getTimestamp() {
		return timestamp;
	}

	/**
	 * @param timestamp the timestamp to set
	 */
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	
	
    public String getInstanceId()
    {
        return instanceId;
    }
    
    public String getCPMacAddress()
    {
        return cpMacAddress;
    }
    
    /**
     * 
     * @param macAddress the macAddress to set
     */
    public void setCPMacAddress(String macAddress)
    {
    	cpMacAddress = macAddress;
	}


	/**
	 * @return the source
	 */
	public String getSource() {
		return source;
	}


	/**
	 * @param source the source to set
	 */
	public void setSource(String source) {
		this.source = source;
	}


	/**
	 * @return the digitalSignature
	 */
	public String getDigitalSignature() {
		return digitalSignature;
	}


	/**
	 * @param digitalSignature the digitalSignature to set
	 */
	public void setDigitalSignature(String digitalSignature) {
		this.digitalSignature = digitalSignature;
	}




	/**
	 * Leaves out instanceId, cpMacAddress, source and seatCode but prints the digital signature.
	 */
	public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("LSCandStatusEvent[");
        sb.append("apntmtId=");
        sb.append(this.apntmtId);
        sb.append(",regSysId=");
        sb.append(this.regSysId);
        sb.append(",status=");
        sb.append(this.status);
        sb.append(",subStatus=");
        sb.append(this.subStatus);
        sb.append(",digitalSignature=");
        sb.append(this.digitalSignature);
        sb.append(",timestamp=");
        sb.append(this.timestamp);
       
        sb.append("]");
        return sb.toString();
    }
    
    /**
     * 
     * @return the seatCode
     */
    public String getSeatCode() {
		return seatCode;
	}

	/**
	 * 
	 * @param seatCode the seatCode to set
	 */
	public void setSeatCode(String seatCode) {
		this.seatCode = seatCode;
	}

}
