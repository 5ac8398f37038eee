/*
 * Builds and compares metadata records (relative name, size, modification time, checksum) for the
 * files under a local directory. getFilesInfo walks the directory tree through listFilesRecursive,
 * skips lock and ignore files, and records each remaining file by its path relative to the scanned
 * root, with '/' as the separator. The checksum stays zero until getData reads the file and
 * computes it. equals compares name, size, time and checksum, while compareTo orders records by
 * name alone.
 */
package org.synorel.ibt.delivery.cacheproxy.client;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.zip.CRC32;

import org.synorel.util.io.FileUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocalFileInfo implements Comparable, Serializable {

	/*
	 * Store metadata information for a file in the local server's file
	 * directory.
	 */

	private static final Logger LOG = LoggerFactory.getLogger(LocalFileInfo.class);
	/**
	 * Names are kept relative to this directory, so getData can locate the file again from both
	 * parts.
	 */
	private static final long serialVersionUID = 676973191942882854L;
	private String fileName;
	private long crc32;
	private long lastModified;
	private long size;
	private File baseDir;
	public static final char NORMALIZED_FILE_SEPARATOR = '/';

	public LocalFileInfo() {
	}

	public LocalFileInfo(long lastModified, long size, File baseDir, String fileName) {
		this.lastModified = lastModified;
		this.size = size;
		this.baseDir = baseDir;
		this.fileName = fileName;
	}

	public long getCrc32() {
		return crc32;
	}

	public void setCrc32(long crc32) {
		this.crc32 = crc32;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * Throws if the directory is missing or if a file's time or length cannot be read. For root
	 * /srv and file /srv/a/b.txt, the stored name is "a/b.txt", and on Windows C:\srv\a\b.txt
	 * gives the same name.
	 */
	public static LocalFileInfo[] getFilesInfo(File dir) throws Exception {
		if (!dir.exists()) {
			LOG.error("Cannot find directory: '{}'", dir.getAbsolutePath());
			throw new Exception("Cannot find directory " + dir.getAbsolutePath());
		}
		String baseName = dir.getAbsolutePath();
		File files[] = listFilesRecursive(dir);
		ArrayList<LocalFileInfo> fileinfos = new ArrayList<LocalFileInfo>();
		for (File file : files) {
			// Files ending in .lock, .lck or .ignore are left out of the result.
			if (!file.getName().endsWith(".lock") && !file.getName().endsWith(".lck") && !file.getName().endsWith(".ignore")) {
				LocalFileInfo localFileInfo = new LocalFileInfo();
				// The extra 1 drops the separator that follows the root path.
				String relativeName = file.getAbsolutePath().substring(baseName.length() + 1);				
				localFileInfo.setFileName(normalizeSeparator(relativeName));
				localFileInfo.baseDir = dir;
				try {
					localFileInfo.setLastModified(file.lastModified());
					localFileInfo.setSize(file.length());
				} catch (Exception e) {
					LOG.error("Failed to read file: '{}'", file.getAbsolutePath());
					throw new Exception("File to read server file:" + file.getAbsolutePath());
				}
				fileinfos.add(localFileInfo);
			}
		}
		return fileinfos.toArray(new LocalFileInfo[fileinfos.size()]);
	}

	@Override
	public int hashCode() {
		// The checksum is left out, but the three fields used here are all compared in equals, so
		// equal records still hash alike.
		return (fileName + "." + size + "." + lastModified).hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		LocalFileInfo other = (LocalFileInfo) obj;
		if (crc32 != other.crc32)
			return false;
		if (fileName == null) {
			if (other.fileName != null)
				return false;
		} else if (!fileName.equals(other.fileName))
			return false;
		if (lastModified != other.lastModified)
			return false;
		if (size != other.size)
			return false;
		return true;
	}

	@Override
	public int compareTo(Object o) {
		if (!(o instanceof LocalFileInfo)) {
			throw new RuntimeException("Incompatible type " + o.getClass().getName());
		}
		LocalFileInfo another = (LocalFileInfo) o;
		// Records sort by relative name only, so records with equal names compare as 0 even when
		// size or time differ.
		return getFileName().compareTo(another.getFileName());
	}

	@Override
	public String toString() {
		return getFileName();
	}

	public static File[] listFilesRecursive(File dir) {
		ArrayList<File> list = new ArrayList<File>();
		listFilesRecursiveImpl(dir, list);
		return list.toArray(new File[list.size()]);
	}

	private static void listFilesRecursiveImpl(File dir, ArrayList<File> list) {
		File files[] = dir.listFiles();
		// Only regular files are collected, and subdirectories are walked depth first into the
		// same list.
		for (File file : files) {
			if (file.isFile()) {
				list.add(file);
			}
			if (file.isDirectory()) {
				listFilesRecursiveImpl(file, list);
			}
		}
	}
	
	private static String localizeSeparator(String in) {
		if ( File.separatorChar != NORMALIZED_FILE_SEPARATOR) {
			return in.replace(NORMALIZED_FILE_SEPARATOR, File.separatorChar);
		}
		return in;
	}

	/**
	 * Only backslashes are replaced, so names from Windows and Unix paths end up in the same form.
	 */
	private static String normalizeSeparator(String in) {
		return in.replace('\\',NORMALIZED_FILE_SEPARATOR);
	}


	public long getLastModified() {
		return lastModified;
	}

	public void setLastModified(long lastModified) {
		this.lastModified = lastModified;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	/**
	 * Reads the whole file into memory. When the computed CRC32 differs from the stored one (for
	 * example the initial 0), it stores the new value and refreshes lastModified from disk, which
	 * also changes equals and hashCode.
	 */
	public byte[] getData() throws IOException {
		File inFile = new File(baseDir, fileName);
		byte[] data = FileUtil.readAll(inFile);
		CRC32 crc32 = new CRC32();
		crc32.update(data);
		long cs = crc32.getValue();
		if (cs != getCrc32()) {
			LOG.info("LocalServerUpload.getData:check sum changed.");
			setCrc32(cs);
			lastModified = inFile.lastModified();
		}
		return data;
	}
}
