package org.synorel.ibt.delivery.common.standalone;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The name, size and time of last change of an uploaded file.
 */
public class FileInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String fileName;
	private long size;
	private long lastModified;

	public FileInfo(String fileName, long size, long lastModified) {
		this.fileName = fileName;
		this.size = size;
		this.lastModified = lastModified;
	}

	public String getFileName() {
		return fileName;
	}

	public long getSize() {
		return size;
	}

	public long getLastModified() {
		return lastModified;
	}

	/**
	 * @return the information of the files directly in the directory; none if it does not exist
	 */
	public static FileInfo[] getFilesInfo(File dir) {
		List<FileInfo> infos = new ArrayList<FileInfo>();
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isFile()) {
					infos.add(new FileInfo(f.getName(), f.length(), f.lastModified()));
				}
			}
		}
		return infos.toArray(new FileInfo[infos.size()]);
	}

	@Override
	public String toString() {
		return "FileInfo [fileName=" + fileName + ", size=" + size + ", lastModified=" + lastModified + "]";
	}
}
