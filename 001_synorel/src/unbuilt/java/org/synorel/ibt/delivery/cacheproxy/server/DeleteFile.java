/*
 * Serializable holder of one file name to delete, set only by the constructor. toString prints the
 * class name and then the tab-indented name on the next line, and a null name appears as null.
 */
package org.synorel.ibt.delivery.cacheproxy.server;

import java.io.Serializable;

public class DeleteFile implements Serializable {
	private String fileName;

	private static final long serialVersionUID = 2403834527366394177L;

	public DeleteFile (String fileName) {
		this.fileName = fileName;
	}

	public String getFileName() {
		return fileName;
	}
	
	public String toString() {
            StringBuffer sf = new StringBuffer("DeleteFile\n");
            sf.append("\tfileName = ").append(fileName).append("\n");
            return sf.toString();
	}

}
