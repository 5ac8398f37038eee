/*
 * Wraps a single file name, set once at construction with no setter, as the whole serialized
 * payload of a delete request.
 */
package org.synorel.ibt.delivery.cacheproxy.server;

import java.io.Serializable;

/**
 * Remote operation that deletes a file.
 */
public class DeleteFile implements Serializable {

	private String fileName;
	
	private static final long serialVersionUID = 2403834527366394177L;

	public DeleteFile(String fileName) {
		this.fileName = fileName;
	}

	public String getFileName() {
		return fileName;
	}

	
	/**
	 * Produces the class name followed by one tab-indented fileName line.
	 */
	public String toString(){
		StringBuffer sb = new StringBuffer("DeleteFile");
		sb.append("\n\t");
		sb.append("fileName").append(" = ").append(fileName).append("\n");
		return sb.toString();
	}
}
