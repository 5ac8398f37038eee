/*
 * Carries one station log entry: station, type, program admin key, site code, timestamp, optional
 * candidate data and system-check values. The constructor stores the text in one of two fields by
 * size. getText returns whichever field is set and caches it.
 */
package org.synorel.ibt.delivery.admin.common;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * DataObject representing a message sent by a station for the station log.
 *
 */
public class StationLogMessage implements Serializable {

	private StationId id;
	/**
	 * Set again in the constructor, so this initialiser only matters to setTimestamp callers.
	 */
	private Date timestamp = new Date();
	private ProgramAdminKey progAdminKey;
	private String siteCode;
	private String clobText;
	private String stringText;
	/**
	 * Explicit text, or a cache that getText fills from the other two fields.
	 */
	private String text;
	private StationLogType type;
	private STNCandidate candidate;
	private List<STNCandidate> candidates;
	/**
	 * Filled only by setSystemCheck; read by getStationChecksum.
	 */
	private TestCenterStationLogData systemInfo;
	
	public StationLogMessage(StationId id, StationLogType type, ProgramAdminKey key, String siteCode, String text){
		this.id = id;
		this.timestamp = new Date();
		this.progAdminKey = key;
		this.siteCode = siteCode;
		this.type = type;
		// Exactly one text field is set: clobText when AdminUtilities.isStringGreaterThan2Kb says
		// the text is large, else stringText.
		if(AdminUtilities.isStringGreaterThan2Kb(text))
			clobText = text;
		else
			stringText = text;
	}

	public StationId getId() {
		return id;
	}

	public Date getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}

	public ProgramAdminKey getProgramAdminKey() {
		return progAdminKey;
	}

	public String getSiteCode() {
		return siteCode;
	}

	public StationLogType getType() {
		return type;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
        sb.append("\tid = ").append(id == null ? "null" : id.toString()).append("\n");
		sb.append("\ttype = ").append(type.toString()).append("\n");
        sb.append("\ttimestamp = ").append(timestamp.toString()).append("\n");
		sb.append("\tprogAdminKey = ").append(progAdminKey).append("\n");
		sb.append("\tsiteCode = ").append(siteCode).append("\n");
		sb.append("\tstringText = ").append(stringText).append("\n");
		sb.append("\ttext = ").append(text).append("\n");
		sb.append("\tclobText = ").append(clobText).append("\n");
		sb.append("\tcandidate = ").append(candidate).append("\n");
        return sb.toString();
	}

	public String getClobText() {
		return clobText;
	}

	public void setClobText(String clobText) {
		this.clobText = clobText;
	}

	public String getStringText() {
		return stringText;
	}

	public void setStringText(String stringText) {
		this.stringText = stringText;
	}

	public STNCandidate getCandidate() {
		return candidate;
	}

	public void setCandidate(STNCandidate candidate) {
		this.candidate = candidate;
	}

	public String getText() {
		// Once text is filled, later setClobText or setStringText calls no longer change the value
		// returned.
		if(text == null){
			if(clobText != null)
				text = clobText;
			else if(stringText != null)
				text = stringText;
		}
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public List<STNCandidate> getCandidates() {
		return candidates;
	}

	public void setCandidates(List<STNCandidate> candidates) {
		this.candidates = candidates;
	}
	

	/**
	 * Attaches the station's system values (from a system check that has run) to this log message.
	 */
	public void setSystemCheck(SystemCheck systemCheck) {
		// The system check must be non-null, as it is dereferenced here.
		this.systemInfo = systemCheck.getTestCenterStationLogInfo();
	}

	/**
	 * @return the checksum of the attached system values, or null when none is attached
	 */
	public String getStationChecksum() {
		return systemInfo == null ? null : systemInfo.getStationChecksum();
	}
}
