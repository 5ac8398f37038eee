package org.synorel.ibt.delivery.localserver.common;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * This class holds the status event information of disconnected CP. 
 */
public class LSDisconnectedStatusEvent implements Serializable {
    
    /**
     * Shares this value with LSOfflineStatsEvent; the ids are checked per class.
     */
    private static final long serialVersionUID = 1230420348290898L;
    
    /**
     * Site code to which the CP belongs to
     */
    private String siteCode;
    
    /**
     * Id of the disconnected CP
     */
    private String cpId;
    
    /**
     * Disconnection start time
     */
	private String startTime;
	
	/**
	 * Disconnection end time
	 */
	private String endTime;
	
	/**
	 * Time duration of CP going offline
	 */
	private long durationInSec;

	/**
	 * Not static, so each event serializes its own formatter; the zone is the JVM default at
	 * construction. A start of 0 formats as the epoch in that zone.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss Z");

    /**
     * Constructor.
     * 
     * @param siteCode The site code to which the CP belongs to.
     * @param cpId The id of the disconnected CP.
     * @param startTime Disconnection start time in milliseconds.
     * @param endTime Disconnection end time in milliseconds.
     */
    public LSDisconnectedStatusEvent(String siteCode, String cpId, long startTime, long endTime) {
        super();
        this.siteCode = siteCode;
        this.cpId = cpId;
        this.startTime = sdf.format(new Date(startTime));
        this.endTime = sdf.format(new Date(endTime));
        // Truncates toward zero, so 1999 ms gives 1 second; an end before the start gives a
        // negative duration.
        this.durationInSec = (endTime - startTime) / 1000;
    }
    
    /**
     * This method return string representation of this object.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        
        sb.append("LSDisconnectedStatusEvent[");
        sb.append("siteCode=");
        sb.append(this.siteCode);
        sb.append(", cpId=");
        sb.append(this.cpId);
        sb.append(", startTime=");
        sb.append(this.startTime);
        sb.append(", endTime=");
        sb.append(this.endTime);
        sb.append(", offline duration=");
        sb.append(this.durationInSec);
        sb.append("secs]");

        return sb.toString();
    }
    
}
