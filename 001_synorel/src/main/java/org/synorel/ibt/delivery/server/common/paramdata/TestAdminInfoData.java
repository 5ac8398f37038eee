package org.synorel.ibt.delivery.server.common.paramdata;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * A test admin of a package as stored in the test admin table.
 */
public class TestAdminInfoData implements Serializable {
	private static final long serialVersionUID = 993407106009021123L;

	private String pkgId;
	private String adminCode;
	private String adminName;
	private String deliveryModeCode;
	private String ibisProgramCode;
	private String testCode;
	private Timestamp startDate;
	private Timestamp endDate;

	public String getPkgId() {
		return pkgId;
	}

	public void setPkgId(String pkgId) {
		this.pkgId = pkgId;
	}

	public String getAdminCode() {
		return adminCode;
	}

	public void setAdminCode(String adminCode) {
		this.adminCode = adminCode;
	}

	public String getAdminName() {
		return adminName;
	}

	public void setAdminName(String adminName) {
		this.adminName = adminName;
	}

	public String getDeliveryModeCode() {
		return deliveryModeCode;
	}

	public void setDeliveryModeCode(String deliveryModeCode) {
		this.deliveryModeCode = deliveryModeCode;
	}

	public String getIbisProgramCode() {
		return ibisProgramCode;
	}

	public void setIbisProgramCode(String ibisProgramCode) {
		this.ibisProgramCode = ibisProgramCode;
	}

	public String getTestCode() {
		return testCode;
	}

	public void setTestCode(String testCode) {
		this.testCode = testCode;
	}

	public Timestamp getStartDate() {
		return startDate;
	}

	public void setStartDate(Timestamp startDate) {
		this.startDate = startDate;
	}

	public Timestamp getEndDate() {
		return endDate;
	}

	public void setEndDate(Timestamp endDate) {
		this.endDate = endDate;
	}

	// Read from the IBIS admin of a draft package (internal.services.ibis.draftpkg.mst.MSTLoader).
	private org.synorel.mst.cache.ibisschema.AdmincontroldefinitionType acdDataType;
	private java.util.List<org.synorel.mst.cache.ibisschema.DeliverytemplateType> deliverytemplateType;
	private String manualQCLockRequired;

	/** The admin control definition (ACD) reference of the admin. */
	public org.synorel.mst.cache.ibisschema.AdmincontroldefinitionType getAcdDataType() {
		return acdDataType;
	}

	public void setAcdDataType(org.synorel.mst.cache.ibisschema.AdmincontroldefinitionType acdDataType) {
		this.acdDataType = acdDataType;
	}

	/** The delivery template references of the admin. */
	public java.util.List<org.synorel.mst.cache.ibisschema.DeliverytemplateType> getDeliverytemplateType() {
		return deliverytemplateType;
	}

	public void setDeliverytemplateType(java.util.List<org.synorel.mst.cache.ibisschema.DeliverytemplateType> deliverytemplateType) {
		this.deliverytemplateType = deliverytemplateType;
	}

	public String getManualQCLockRequired() {
		return manualQCLockRequired;
	}

	public void setManualQCLockRequired(String manualQCLockRequired) {
		this.manualQCLockRequired = manualQCLockRequired;
	}
}
