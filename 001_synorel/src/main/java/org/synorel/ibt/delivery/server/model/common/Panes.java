package org.synorel.ibt.delivery.server.model.common;

import java.io.Serializable;
import org.synorel.ibt.delivery.common.componentdata.DisplayComp;

/**
 * One pane of a display component as read from the package database: its place in the component tree, its type and its (compressed) data.
 */
public class Panes implements Serializable {
	private static final long serialVersionUID = 107577091687858109L;

	private String compId;
	private String parentId;
	private String name;
	private String type;
	private byte[] paneData;
	private int compressedSize;
	private int unCompressedSize;
	private int encryptedSize;
	private int orderIndex;

	public String getCompId() {
		return compId;
	}

	public void setCompId(String compId) {
		this.compId = compId;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public byte[] getPaneData() {
		return paneData;
	}

	public void setPaneData(byte[] paneData) {
		this.paneData = paneData;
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

	public void setOrderIndex(int orderIndex) {
		this.orderIndex = orderIndex;
	}

	/**
	 * @return the display component of this pane (without its data)
	 */
	public DisplayComp getDisplayComp() {
		DisplayComp comp = new DisplayComp();
		comp.setCompId(compId);
		comp.setParentId(parentId);
		comp.setName(name);
		comp.setCompressedSize(compressedSize);
		comp.setUnCompressedSize(unCompressedSize);
		comp.setEncryptedSize(encryptedSize);
		return comp;
	}
}
