package org.synorel.ibt.delivery.server.common.paramdata;

import java.io.Serializable;
import java.sql.Date;

/**
 * Package information read from the package database.
 */
public class PackageInfoData implements Serializable {
	private static final long serialVersionUID = 112769975786965412L;

	private String pkgId;
	private int releaseNumber;
	private String pkgDescription;
	private Date earlyDeliveryDate;
	private Date laterDeliveryDate;
	private String programSystemCode;
	private String functionCode;
	private String scoreTest;
	private String skmCode;
	private String XMLType;
	private String pkgStructure;
	private String deliveryMethod;
	private String scoreModule;
	private boolean compositePackage;
	private String targetSystem;
	private long formRelationTimestamp;

	public String getPkgId() {
		return pkgId;
	}

	public void setPkgId(String pkgId) {
		this.pkgId = pkgId;
	}

	public int getReleaseNumber() {
		return releaseNumber;
	}

	public void setReleaseNumber(int releaseNumber) {
		this.releaseNumber = releaseNumber;
	}

	public String getPkgDescription() {
		return pkgDescription;
	}

	public void setPkgDescription(String pkgDescription) {
		this.pkgDescription = pkgDescription;
	}

	public Date getEarlyDeliveryDate() {
		return earlyDeliveryDate;
	}

	public void setEarlyDeliveryDate(Date earlyDeliveryDate) {
		this.earlyDeliveryDate = earlyDeliveryDate;
	}

	public Date getLaterDeliveryDate() {
		return laterDeliveryDate;
	}

	public void setLaterDeliveryDate(Date laterDeliveryDate) {
		this.laterDeliveryDate = laterDeliveryDate;
	}

	public String getProgramSystemCode() {
		return programSystemCode;
	}

	public void setProgramSystemCode(String programSystemCode) {
		this.programSystemCode = programSystemCode;
	}

	public String getFunctionCode() {
		return functionCode;
	}

	public void setFunctionCode(String functionCode) {
		this.functionCode = functionCode;
	}

	public String getScoreTest() {
		return scoreTest;
	}

	public void setScoreTest(String scoreTest) {
		this.scoreTest = scoreTest;
	}

	public String getSkmCode() {
		return skmCode;
	}

	public void setSkmCode(String skmCode) {
		this.skmCode = skmCode;
	}

	public String getXMLType() {
		return XMLType;
	}

	public void setXMLType(String XMLType) {
		this.XMLType = XMLType;
	}

	public String getPkgStructure() {
		return pkgStructure;
	}

	public void setPkgStructure(String pkgStructure) {
		this.pkgStructure = pkgStructure;
	}

	public String getDeliveryMethod() {
		return deliveryMethod;
	}

	public void setDeliveryMethod(String deliveryMethod) {
		this.deliveryMethod = deliveryMethod;
	}

	public String getScoreModule() {
		return scoreModule;
	}

	public void setScoreModule(String scoreModule) {
		this.scoreModule = scoreModule;
	}

	public boolean isCompositePackage() {
		return compositePackage;
	}

	public void setCompositePackage(boolean compositePackage) {
		this.compositePackage = compositePackage;
	}

	public String getTargetSystem() {
		return targetSystem;
	}

	public void setTargetSystem(String targetSystem) {
		this.targetSystem = targetSystem;
	}

	public long getFormRelationTimestamp() {
		return formRelationTimestamp;
	}

	public void setFormRelationTimestamp(long formRelationTimestamp) {
		this.formRelationTimestamp = formRelationTimestamp;
	}
}
