/*
 * Serializable parameter holder keyed by a package id and an admin code, with an optional test set
 * id. Setters fill in XML bytes, their compressed and uncompressed sizes, a version and a creation
 * time after construction. Only the constructors set the three key fields, so they cannot change
 * later. Until set, the numeric fields read 0 and the others read null.
 */
package org.synorel.ibt.delivery.server.common.paramdata;

import java.io.Serializable;
import java.sql.Timestamp;

public class ACDParamData implements Serializable
{
	
	private static final long serialVersionUID = 8312899851984496939L;
	private String   pkgId;
	private String   testSetId;
	private String   adminCode;

    private String          acdId;
    /**
     * Holds the caller's array itself rather than a copy, so later changes to that array show
     * through getAcdXMLData.
     */
    private byte[]          acdXMLData;
    /**
     * Both sizes are stored as given; nothing here ties either one to the length of acdXMLData.
     */
    private int             compressedSize;
	private int             unCompressedSize;
	private int             acdVersion;
    private Timestamp    createTime;



	public ACDParamData(String pkgId, String testSetId, String adminCode)
	{
		this.pkgId = pkgId;
		this.testSetId = testSetId;
		this.adminCode = adminCode;
	}



	/**
	 * Leaves testSetId null, so getTestSetId returns null for objects built this way.
	 */
	public ACDParamData(String pkgId, String adminCode)
	{
		this.pkgId = pkgId;
		this.adminCode = adminCode;
	}



	public String getPkgId() {
		return pkgId;
	}



	public String getTestSetId() {
		return testSetId;
	}



	public String getAdminCode() {
		return adminCode;
	}



	public String getAcdId() {
		return acdId;
	}



	public void setAcdId(String acdId) {
		this.acdId = acdId;
	}



	public byte[] getAcdXMLData() {
		return acdXMLData;
	}



	public void setAcdXMLData(byte[] acdXMLData) {
		this.acdXMLData = acdXMLData;
	}



	public int getAcdVersion() {
		return acdVersion;
	}



	public void setAcdVersion(int acdVersion) {
		this.acdVersion = acdVersion;
	}



	public Timestamp getCreateTime() {
		return createTime;
	}



	public void setCreateTime(Timestamp data) {
		this.createTime = data;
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
