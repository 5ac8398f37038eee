/*
 * Serializable record of a delivery template: the package and admin code it belongs to, its ID,
 * its XML content as bytes, its compressed and uncompressed sizes and its creation time.
 */
package org.synorel.ibt.delivery.server.common.paramdata;

import java.io.Serializable;
import java.sql.Timestamp;

public class DeliveryTemplateParamData implements Serializable  {
	
	
	private static final long serialVersionUID = -7133298733980727040L;
	private String pkgId;
	private String adminCode;
	private String templateID;
	/**
	 * The setter and the getter store and return the same array reference, so any change a caller
	 * makes to the array after either call is seen through this object.
	 */
	private byte[] templateXMLData;
	/**
	 * Set separately from templateXMLData; nothing here checks that either size matches the array
	 * length, and both stay 0 until they are set.
	 */
	private int compressedSize;
	private int unCompressedSize;
	private java.sql.Timestamp  createTime;
	
	public DeliveryTemplateParamData(String pkgId, String adminCode){
		this.pkgId = pkgId;
		this.adminCode = adminCode;
	}
	
	public DeliveryTemplateParamData(String pkgId, String adminCode, String templateID){
		this(pkgId, adminCode);
		this.templateID = templateID;
	}
	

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
	public byte[] getTemplateXMLData() {
		return templateXMLData;
	}
	public void setTemplateXMLData(byte[] templateXMLData) {
		this.templateXMLData = templateXMLData;
	}
	public Timestamp getCreateTime() {
		return createTime;
	}
	public void setCreateTime(Timestamp createTime) {
		this.createTime = createTime;
	}
	public String getTemplateID() {
		return templateID;
	}
	public void setTemplateID(String templateID) {
		this.templateID = templateID;
	}

	public int getCompressedSize() {
		return compressedSize;
	}

	public void setCompressedSize(int compressedSize) {
		this.compressedSize = compressedSize;
	}

	public int getUnCompressedSize() {
		return unCompressedSize;
	}

	public void setUnCompressedSize(int unCompressedSize) {
		this.unCompressedSize = unCompressedSize;
	}
	
	

}
