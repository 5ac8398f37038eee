package org.synorel.ibt.delivery.localserver.common;

import java.io.Serializable;
import java.util.Calendar;

/**
 * This class holds status data about CP being offline within a session. 
 */
public class LSOfflineStatsEvent implements Serializable {
	
	/**
	 * Same value as LSDisconnectedStatusEvent; the ids are checked per class.
	 */
	private static final long serialVersionUID = 1230420348290898L;

	/**
	 * CP Id
	 */
	private String cpId;
	
	/**
	 * Session start time
	 */
	private Calendar sessionStartTime;
	
	/**
	 * Number of times the CP disconnected(offline) within the session
	 */
	private int offlineCount;
	
	/**
	 * Time in seconds spent offline
	 */
	private int offlineTimeInSec;
	
	/**
	 * Offline percentage from start of the session.
	 */
	private float offlinePercentage;
	
	/**
	 * Constructor. 
	 * 
	 * @param cpId CP Id
	 * @param sessionStartTime Time at which the session started
	 * @param offlineCount Number of times the CP disconnected(offline) within the session
	 * @param offlineTimeInSec Time in seconds spent offline
	 * @param offlinePercentage Offline percentage from start of the session.
	 */
	public LSOfflineStatsEvent(String cpId,
			Calendar sessionStartTime,
			int offlineCount,
			int offlineTimeInSec,
			float offlinePercentage) {
		super();
		this.cpId = cpId;
		this.sessionStartTime = sessionStartTime;
		this.offlineCount = offlineCount;
		this.offlineTimeInSec = offlineTimeInSec;
		this.offlinePercentage = offlinePercentage;
	}
	
	public String getCpId() {
		return cpId;
	}
	public void setCpId(String cpId) {
		this.cpId = cpId;
	}
	public Calendar getSessionStartTime() {
		return this.sessionStartTime;
	}
	public void setSessionStartTime(Calendar sessionStartTime) {
		this.sessionStartTime = sessionStartTime;
	}
	public int getOfflineCount() {
		return this.offlineCount;
	}
	public void setOfflineCount(int offlineCount) {
		this.offlineCount = offlineCount;
	}
	public int getOfflineTimeInSec() {
		return this.offlineTimeInSec;
	}
	public void setOfflineTimeInSec(int offlineTimeInSec) {
		this.offlineTimeInSec = offlineTimeInSec;
	}
	public float getOfflinePercentage() {
		return this.offlinePercentage;
	}
	public void setOfflinePercentage(float offlinePercentage) {
		this.offlinePercentage = offlinePercentage;
	}
	/**
	 * Exposes the stream id; it is not used within this class.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
	/**
	 * This method return string representation of this object.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		
		sb.append("LSOfflineStatsEvent[");
		sb.append("cpId=");
		sb.append(this.cpId);
		sb.append(", sessionStartTime=");
		// Calendar's own toString, which is long and not a formatted date.
		sb.append(this.sessionStartTime);
		sb.append(", offlineCount=");
		sb.append(this.offlineCount);
		sb.append(", offlineTimeInSec=");
		sb.append(this.offlineTimeInSec);
		sb.append(", offlinePercentage=");
		sb.append(this.offlinePercentage);
		// Appends a percent sign, so the value is meant as 0 to 100, not a fraction.
		sb.append("%]");

		return sb.toString();
	}
}
