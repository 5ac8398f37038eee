package org.synorel.ibt.external.clients.crds;

import java.io.Serializable;

import org.apache.axis.types.NonNegativeInteger;
import org.apache.axis.types.Token;
import org.apache.axis.types.URI;

/**
 * Data of the CRDS results web service.
 */
public class PerformanceItem_t implements Serializable {

	private static final long serialVersionUID = 1L;
	private URI fileLocation;
	private NonNegativeInteger fileSize;
	private Token fileType;
	private String itemID;

	public URI getFileLocation() {
		return fileLocation;
	}

	public void setFileLocation(URI fileLocation) {
		this.fileLocation = fileLocation;
	}

	public NonNegativeInteger getFileSize() {
		return fileSize;
	}

	public void setFileSize(NonNegativeInteger fileSize) {
		this.fileSize = fileSize;
	}

	public Token getFileType() {
		return fileType;
	}

	public void setFileType(Token fileType) {
		this.fileType = fileType;
	}

	public String getItemID() {
		return itemID;
	}

	public void setItemID(String itemID) {
		this.itemID = itemID;
	}
}
