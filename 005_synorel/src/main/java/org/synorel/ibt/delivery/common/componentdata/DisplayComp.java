package org.synorel.ibt.delivery.common.componentdata;

import java.io.Serializable;

/**
 * Holds names and byte sizes for one component; all sizes default to 0 when unset.
 */
public class DisplayComp implements Serializable{

	private static final long serialVersionUID = -5601307228501337230L;

	private String compId;
	private String name;
	private int compressedSize;
	private int unCompressedSize;
	private int encryptedSize;
	private String parentId;

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getCompId() {
		return compId;
	}

	public void setCompId(String compId) {
		this.compId = compId;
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

	public int getEncryptedSize() {
		return encryptedSize;
	}

	public void setEncryptedSize(int encryptedSize) {
		this.encryptedSize = encryptedSize;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String toString() {
		StringBuffer buffer = new StringBuffer();
		
		buffer.append("DisplayComp:\n");
		buffer.append("\tcompId = ").append(compId).append("\n");
		buffer.append("\tname = ").append(name).append("\n");
		buffer.append("\tunCompressedSize = ").append(unCompressedSize).append("\n");
		buffer.append("\tcompressedSize = ").append(compressedSize).append("\n");
		buffer.append("\tencryptedSize = ").append(encryptedSize).append("\n");
		 
		return buffer.toString();
	}
	
	/**
	 * Simplistic implementation of equals, based on comparison of string
	 * representation objects. This is a bit tacky, but it does answer
	 * the semantics of equal.
	 */
	public boolean equals(Object o) {
		// Compares toString output, so two instances with the same id, name and three sizes are
		// equal regardless of identity.
		return o == null ? false : o.toString().compareTo(this.toString()) == 0;
	}
	
	/**
	 * To be consistent with equals, uses the hash code of the toString method
	 * to answer equality.
	 */
	public int hashCode() {
		// Hash is taken from the same string equals compares, which keeps equal objects at equal
		// hash codes.
		return this.toString().hashCode();
	}
}
