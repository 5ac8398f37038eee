/*
 * Serializable record of one package exception. It holds the PackageAdminData it concerns and the
 * time it was created, plus an index and an instance id that callers set afterwards.
 */
package org.synorel.ibt.delivery.server.common.paramdata;

import java.io.Serializable;

public class PackageExceptionData implements Serializable {
	private static final long serialVersionUID = 1986422091151689428L;
	
	private long timestamp;
	private PackageAdminData adminDate;
	private int exceptionIndex;
	private String instanceId;
	
	/**
	 * Stamps the record with the current wall-clock milliseconds when it is constructed, and no
	 * setter changes it later.
	 */
	public PackageExceptionData(PackageAdminData adminDate) {
		this.adminDate = adminDate;
		this.timestamp = System.currentTimeMillis();
	}
	
	public long getTimestamp() {
		return timestamp;
	}
	
	public PackageAdminData getAdminDate() {
		return adminDate;
	}

	/**
	 * exceptionIndex reads 0 and instanceId reads null until their setters are called.
	 */
	public int getExceptionIndex() {
		return exceptionIndex;
	}

	public void setExceptionIndex(int exceptionIndex) {
		this.exceptionIndex = exceptionIndex;
	}

	public String getInstanceId() {
		return instanceId;
	}

	public void setInstanceId(String instanceId) {
		this.instanceId = instanceId;
	}
	
}
