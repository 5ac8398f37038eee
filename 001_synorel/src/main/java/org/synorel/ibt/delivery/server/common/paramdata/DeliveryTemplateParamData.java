/*
 * Serializable holder for one delivery template of a package: identifying keys (package, test set,
 * admin code, template ID), the template XML as raw bytes, its compressed and uncompressed sizes
 * and a creation time. Keys come through the constructors, while content, sizes and time are
 * attached by setters; of the keys only templateID also has a setter.
 */
package org.synorel.ibt.delivery.server.common.paramdata;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * Class for parameter for a delivery template.
 */
public class DeliveryTemplateParamData implements Serializable {

	private static final long serialVersionUID = -7133298733980727040L;

	private String pkgId;

	private String testSetId;

	private String adminCode;

    private String templateID;
    
	private byte[] templateXMLData;

    private int compressedSize;
    
    private int unCompressedSize;
    
	private Timestamp createTime;
	
	/**
	 * Constructor.
	 * 
	 * @param pkgId
	 *            package ID
	 * @param testSetId
	 *            test set ID
	 * @param adminCode
	 *            admin code
	 */
	public DeliveryTemplateParamData(String pkgId, String testSetId, String adminCode) {

		this.pkgId = pkgId;
		this.testSetId = testSetId;
		this.adminCode = adminCode;
	}

	/**
	 * Leaves testSetId and templateID null, for templates keyed by package and admin code alone.
	 */
	public DeliveryTemplateParamData(String pkgId, String adminCode) {

		this.pkgId = pkgId;
		this.adminCode = adminCode;
	}

    public DeliveryTemplateParamData(String pkgId, String testSetId, String adminCode, String templateID)
    {   
    	// Delegates so the three shared keys are set in one place before templateID is added.
    	this(pkgId, testSetId, adminCode);
    	
        this.templateID = templateID;
    }

	public String getPkgId() {

		return pkgId;
	}

	public String getAdminCode() {

		return adminCode;
	}

	public String getTestSetId() {

		return testSetId;
	}

	public byte[] getTemplateXMLData() {

		return templateXMLData;
	}

	/**
	 * Keeps the given array itself, so later changes the caller makes to that array show through
	 * getTemplateXMLData.
	 */
	public void setTemplateXMLData(byte[] templateXMLData) {

		this.templateXMLData = templateXMLData;
	}

	public Timestamp getCreateTime() {

		return createTime;
	}

	public void setCreateTime(Timestamp data) {

		this.createTime = data;
	}

    public String getTemplateID()
    {    
        return templateID;
    }

    public void setTemplateID(String data)
    {    
        this.templateID = data;
    }

    /**
     * Both sizes default to 0 and are stored as given; nothing in this class derives them from
     * templateXMLData.
     */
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
