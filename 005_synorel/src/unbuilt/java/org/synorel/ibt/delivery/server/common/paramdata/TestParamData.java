package org.synorel.ibt.delivery.server.common.paramdata;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * TestParamData
 */
public class TestParamData implements Serializable {
	/**
	 * Serializable with a fixed id, so serialized forms stay readable as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 623018131404915827L;
	private String pkgId;
	private String adminCode;
	private byte[] testXMLData;
	/**
	 * Both sizes default to 0 and are stored separately from testXMLData; nothing here keeps them
	 * in step with the array.
	 */
	private int compressedSize;
	private int unCompressedSize;
	private Timestamp createTime;

	/**
	 * Constructor
	 *
	 * @param tempPackageId
	 *            Package Id
	 * @param tempAdminCode
	 *            Admin Code
	 */
	public TestParamData(String tempPackageId, String tempAdminCode) {
		// XML data, sizes and create time stay null or 0 until their setters run.
		pkgId = tempPackageId;
		adminCode = tempAdminCode;
	}

	/**
	 * Get Test Package Id.
	 *
	 * @return pkgId
	 */
	public String getPkgId() {
		return pkgId;
	}

	/**
	 * Set Test Package Id.
	 *
	 * @param tempPackageId
	 *            String
	 */
	public void setPkgId(String tempPackageId) {
		pkgId = tempPackageId;
	}

	/**
	 * Get Admin Code.
	 *
	 * @return adminCode
	 */
	public String getAdminCode() {
		return adminCode;
	}
	/**
	 * Set admin code.
	 *
	 * @param tempAdminCode
	 *            String
	 */
	public void setAdminCode(String tempAdminCode) {
		adminCode = tempAdminCode;
	}

	/**
	 * Get Test XML Data.
	 *
	 * @return testXMLData
	 */
	public byte[] getTestXMLData() {
		return testXMLData;
	}
	/**
	 * Set Test XML Data.
	 *
	 * @param tempTestXMLData
	 *            byte[]
	 */
	public void setTestXMLData(byte[] tempTestXMLData) {
		// The array is kept by reference, not copied.
		testXMLData = tempTestXMLData;
	}

	/**
	 * Get Create Time.
	 *
	 * @return createTime
	 */
	public Timestamp getCreateTime() {
		return createTime;
	}
	/**
	 * Set create time.
	 *
	 * @param tempCreateTime
	 *            Timestamp
	 */
	public void setCreateTime(Timestamp tempCreateTime) {
		createTime = tempCreateTime;
	}

	/**
	 * Get the compressed testPackage size.
	 *
	 * @return int
	 */
	public int getCompressedSize() {
		return compressedSize;
	}

	/**
	 * Set the compressed testPackage size.
	 *
	 * @param tempCompressedSize
	 *            int
	 */
	public void setCompressedSize(int tempCompressedSize) {
		compressedSize = tempCompressedSize;
	}

	/**
	 * Get the uncompressed testPackage size.
	 *
	 * @return int
	 */
	public int getUnCompressedSize() {
		return unCompressedSize;
	}

	/**
	 * Set the uncompressed testPackage size.
	 *
	 * @param tempCompressedSize
	 *            int
	 */
	public void setUnCompressedSize(int tempCompressedSize) {
		// Despite the parameter name, this sets the uncompressed size.
		unCompressedSize = tempCompressedSize;
	}
}
