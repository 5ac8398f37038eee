/*
 * Names a station by a unique string that equality and hashing rest on, and can lock it through
 * its superclass. It also records the station's type, host name, IP address and the operating
 * system of the creating JVM. Each constructor chains to a shorter one and adds one or two fields.
 * generateUniqueStationId builds the name from the local host.
 */
package org.synorel.ibt.delivery.admin.common;

import java.io.Serializable;
import java.net.Inet4Address;
import java.net.UnknownHostException;
import java.util.Date;

public class StationId extends LockableObject implements Serializable {

	private String name;
	private String hostName;
	private StationType type;
	private String ipAddress;
	private String osName;

	public StationId(String name){
		this.name = name;
		// Read from the JVM that builds the object, not from the station that name describes.
		osName = System.getProperty("os.name");
	}

	public StationId(String name, StationType type){
		this(name);
		this.type = type;
	}
	
	public StationId(String name, StationType type, String ipAddress){
		this(name, type);
		this.ipAddress = ipAddress;
	}
	
	public StationId(String name, String hostName, StationType type, String ipAddress){
		this(name, type, ipAddress);
		this.hostName = hostName;
	}
	
	public String getOsName() {
		return osName;
	}

	public String getName() {
		return name;
	}

	public StationType getType() {
		return type;
	}

	public String getIpAddress(){
		return ipAddress;
	}

	public String getHostName(){
		return hostName;
	}

	public static StationId generateUniqueStationId(StationType type) throws UnknownHostException{
		
		final int MAX_LENGTH = 100;
		final String HOST_NAME_SEPARATOR = "::";
	   
		final String hostIpAddress = Inet4Address.getLocalHost().getHostAddress().trim();
		final String hostName = Inet4Address.getLocalHost().getHostName().trim();
		
		final int maxLengthAllowedForNodeName = MAX_LENGTH - type.getAbbreviation().length() -
				HOST_NAME_SEPARATOR.length() - hostIpAddress.length() - HOST_NAME_SEPARATOR.length();
		
		String truncatedHostName = hostName;
		if(hostName.length() >= maxLengthAllowedForNodeName){
			truncatedHostName = hostName.substring(0, maxLengthAllowedForNodeName);
		}
		
		final String name = type.getAbbreviation() + HOST_NAME_SEPARATOR + truncatedHostName + HOST_NAME_SEPARATOR + hostIpAddress;
		
		// The stored hostName is the full name; only the composed name uses the truncated one.
		return new StationId(name,hostName,type,hostIpAddress);
	}
	
	public String toString(){
		StringBuffer buf = new StringBuffer("StationId:\n");
		buf.append("\tname = ").append(name).append("\n");
		buf.append("\ttype = ").append(type).append("\n");
		buf.append("\tipAddress = ").append(ipAddress).append("\n");
		buf.append("\tos = ").append(osName);
		
		return buf.toString();
	}
	/**
	 * Compares names only, so two ids with the same name but different type or IP are equal.
	 */
	public boolean equals(Object obj){
		if(obj != null){
			if(obj instanceof StationId){
				return ((StationId)obj).getName().equals(name);
			}
		}
		return false;
	}
	
	public int hashCode(){
		return name.hashCode();
	}

	@Override
	public String buildLockFailureErrorMessage(){
		// Built from the lock details held by the LockableObject superclass.
		return "This station is locked by station " + getLockedStationId().getName() + "\n"
				+ "Lock Time: " + new Date(getLockedTimestamp()) + "\n"
				+ "Lock Reason: " + getLockReason();
	}
	
	@Override
	public String buildLockFailureErrorMessage(StationId lockedStationId, long lockTimestamp,
			String lockReason){
		// The message uses the passed lock details rather than this object's own lock state.
		return "This station is locked by station " + (lockedStationId == null ? null : lockedStationId.getName()) + "\n"
				+ "Lock Time: " + new Date(lockTimestamp) + "\n"
				+ "Lock Reason: " + lockReason;
	}
}
