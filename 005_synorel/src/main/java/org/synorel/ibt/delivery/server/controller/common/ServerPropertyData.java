/*
 * Serializable holder for server configuration values: each field is plain state written by a
 * setter and read back by a getter, with no validation, derivation or cross-field checks. The
 * no-argument constructor assigns nothing, so until a setter runs, numbers read as 0, flags as
 * false and names as null. Instances can be serialized, so renaming or retyping a field changes
 * the serialized form that serialVersionUID is tied to.
 */
package org.synorel.ibt.delivery.server.controller.common;

import java.io.Serializable;

/**
 * This class contains server property values.
 * 
 */
public class ServerPropertyData implements Serializable {

	/**
	 * Serial Id
	 */
	private static final long serialVersionUID = 6698144959514487212L;

	/**
	 * Stored exactly as given; no range is enforced, so zero or negative counts are kept.
	 */
	private int recoverCount;

	private int numHeartbeatWriteDB;

	private String packageConnectionPoolName;

	private String packageSchemaName;

	private String result1ConnectionPoolName;

  private String result1SchemaName;

	/**
	 * The boolean fields keep an "is" prefix that their accessors drop, e.g. setProduction writes
	 * isProduction.
	 */
	private boolean isProduction;

	private boolean isGenerateXMLOnTestCompleted;

  private boolean isPostXMLResult;

	private boolean isDebugSKM;

	/**
	 * This and the next two int fields hold codes whose meanings are not defined in this class;
	 * any int is accepted.
	 */
	private int cmpContainerType;

	private int storageType;

	private int systemVersion;

	/**
	 * Read and written only through get/setInstTimeDifferenceAllowed, whose names differ from this
	 * field's.
	 */
	private long instTimeDifference;

	/**
	 * Read and written only through get/setWorkstationTimeDifferenceAllowed, so a search for the
	 * field name alone will not find its accessors.
	 */
	private long workTimeDifference;

	public ServerPropertyData() {
	}

	public int getSystemVersion() {
		return systemVersion;
	}

	public void setSystemVersion(int systemVersion) {
		this.systemVersion = systemVersion;
	}

	public boolean isDebugSKM() {
		return isDebugSKM;
	}

	public void setDebugSKM(boolean isDebugSKM) {
		this.isDebugSKM = isDebugSKM;
	}

	public boolean isGenerateXMLOnTestCompleted() {
		return isGenerateXMLOnTestCompleted;
	}

	public void setGenerateXMLOnTestCompleted(
			boolean isGenerateXMLOnTestCompleted) {
		this.isGenerateXMLOnTestCompleted = isGenerateXMLOnTestCompleted;
	}

	public int getNumHeartbeatWriteDB() {
		return numHeartbeatWriteDB;
	}

	public void setNumHeartbeatWriteDB(int numHeartbeatWriteDB) {
		this.numHeartbeatWriteDB = numHeartbeatWriteDB;
	}

	public String getPackageConnectionPoolName() {
		return packageConnectionPoolName;
	}

	public void setPackageConnectionPoolName(String packageConnectionPoolName) {
		this.packageConnectionPoolName = packageConnectionPoolName;
	}

	public String getPackageSchemaName() {
		return packageSchemaName;
	}

	public void setPackageSchemaName(String packageSchemaName) {
		this.packageSchemaName = packageSchemaName;
	}

	public String getResult1ConnectionPoolName() {
		return result1ConnectionPoolName;
	}

	public void setResult1ConnectionPoolName(String result1ConnectionPoolName) {
		this.result1ConnectionPoolName = result1ConnectionPoolName;
	}

	public String getResult1SchemaName() {
		return result1SchemaName;
	}

	public void setResult1SchemaName(String result1SchemaName) {
		this.result1SchemaName = result1SchemaName;
	}

	public boolean isProduction() {
		return isProduction;
	}

	public void setProduction(boolean isProduction) {
		this.isProduction = isProduction;
	}

	/**
	 * The accessor pair spells CMP in upper case while the field is cmpContainerType, so anything
	 * reading properties by name must use the method spelling.
	 */
	public int getCMPContainerType() {
		return cmpContainerType;
	}

	public void setCMPContainerType(int cmpContainerType) {
		this.cmpContainerType = cmpContainerType;
	}

	public int getStorageType() {
		return storageType;
	}

	public void setStorageType(int storageType) {
		this.storageType = storageType;
	}

	/**
	 * Get the time difference allowed on instruction.
	 * 
	 * @return The time difference allowed on instruction
	 */
	public long getInstTimeDifferenceAllowed() {
		return instTimeDifference;
	}

	/**
	 * Set the time difference allowed on instruction.
	 * 
	 * @param diff - The time difference allowed on instruction
	 */
	public void setInstTimeDifferenceAllowed(long diff) {
		// Overwrites any earlier value; the long is stored with no unit conversion or sign check.
		instTimeDifference = diff;
	}

	/**
	 * Get the time difference allowed on workstation.
	 * 
	 * @return The time difference allowed on workstation
	 */
	public long getWorkstationTimeDifferenceAllowed() {
		return workTimeDifference;
	}

	/**
	 * Set the time difference allowed on workstation.
	 * 
	 * @param diff - The time difference allowed on workstation
	 */
	public void setWorkstationTimeDifferenceAllowed(long diff) {
		workTimeDifference = diff;
	}
	
  public int getRecoverCount() {
    return recoverCount;
  }

  public void setRecoverCount(int recoverCount) {
    this.recoverCount = recoverCount;
  }

  public boolean isPostXMLResult() {
    return isPostXMLResult;
  }

  public void setPostXMLResult(boolean isPostXMLResult) {
    this.isPostXMLResult = isPostXMLResult;
  }

}
