package org.synorel.ibt.delivery.cacheproxy.common;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Used to indicate that the local CP has file(s) pending for upload.
 * CandidateID contains CPID
 * StationID contains a list of stations that requested this upload
 *  
 */
public class XbtUploadLogCommand implements CacheProxyCommand {

	/********************************************
	 * Fields
	 ********************************************/
	private static final long serialVersionUID = -5357942831964564105L;
	private String cpID;
	private ArrayList<String> stationID = new ArrayList<String>();  //list of stations from which the requests were received
	private long expiration;
	/**
	 * Not set by the constructor, so it stays 0 until setCommandSeq is called.
	 */
	private int commandSeq;
	private String reason;
	/** Appointment whose logs are asked for; null when the request is not for one appointment. */
	private String apptId;

	/********************************************
	 * Methods
	 ********************************************/
	/**
	 * Constructor
	 * @param cpID 
	 * @param stationID semicolon-separated list of station ids
	 * @param expiration 
	 * @param reason 
	 * 
	 */
	public XbtUploadLogCommand(String cpID, String stationID, long expiration, String reason) {
		super();
		this.cpID = cpID;
		this.expiration = expiration;
		// Throws on a null stationID. An empty string gives a list with one empty id. Trailing
		// empty segments are dropped, so "a;b;" gives [a, b].
		String[] split = stationID.split(";");
		Collections.addAll(this.stationID, split);
		this.reason = reason;
	}

	public String getCPID() { return cpID; }
	public void setCPID(String cpID) { this.cpID = cpID; }
	/**
	 * Returns the live list, so changes by the caller change this command.
	 */
	public ArrayList<String> getStationID(){ return stationID; }
	public String getStationIdString() { 
		String retVal = "";
		for(int i = 0; i<stationID.size(); i++){
			// Rebuilds the semicolon-joined form, so an input such as "a;b" round-trips unchanged.
			retVal += (i==0?"" : ";") + stationID.get(i);
		}
		return retVal; 
	}
	/**
	 * Accepts any list, including null, which would make getStationIdString throw.
	 */
	public void setStationID(ArrayList<String> stationID){ this.stationID = stationID; }
	public long getExpiration() { return expiration; }
	public void setExpiration(long expiration) { this.expiration = expiration;}
	
	@Override
	public void execute() {
		// Not used
	}

	public int getCommandSeq() { return commandSeq; }
	public void setReason(String reason) {this.reason =reason; }
	public String getReason() { return this.reason; }
	public String getApptId() { return apptId; }
	public void setApptId(String apptId) { this.apptId = apptId; }
	public void setCommandSeq(int cmdSeq) {this.commandSeq=cmdSeq; }
	
	@Override
	public String toString() { return "XbtUploadLogCommand with CPID = "+cpID+" stationID = "+ this.stationID +" expirationDate = "+this.expiration+" seq = "+this.commandSeq+" reason = "+reason;}
}
