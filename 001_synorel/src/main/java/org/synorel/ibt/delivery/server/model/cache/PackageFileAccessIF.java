/*
 * Declares the file-system operations the package cache layer relies on: finding the newest
 * version or timestamp of a named file in a directory, checking existence, size and modification
 * time, reading and writing objects with a password, writing strings, scanning a directory for
 * package administration data, listing expired and suspended packages, and reading and writing
 * content maps under a SecretKey. It extends Serializable, so an implementation can be kept inside
 * serialized state.
 */
package org.synorel.ibt.delivery.server.model.cache;

import java.io.File;
import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.SecretKey;

import org.synorel.ibt.delivery.server.common.exception.PackageFileException;
import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;

/**
 * This interface declares the APIs to access package file system
 *
 */
public interface PackageFileAccessIF extends Serializable {
	public String findFileLatestVersion(File directory, String fileFirstName,
			String fileExt, boolean splitFileFlag);

	public String findFileLatestTimestamp(File directory, String fileFirstName,
			String fileExt);

	/**
	 * exists, existsPrefix, getFileSize and lastModified declare no checked exception, unlike the
	 * read, write and scan methods, which throw PackageFileException.
	 */
	public boolean exists(File file);

	public boolean existsPrefix(File file);

	public long getFileSize(File file);

	public long lastModified(File file);

	public Object readObjectFromFile(File file, String password)
			throws PackageFileException;

	public void writeObjectToFile(File directory, String fileFirstName,
			String fileExt, Object obj, String password)
			throws PackageFileException;

	public void writeStringToFile(File directory, String content)
			throws PackageFileException;

	public List<PackageAdminData> scanPackageAdminData(File directory,
			Set<String> forms, Set<String> parts, String pkgType)
			throws PackageFileException;

	// scan expired folder
	public Set<String> getExpiredPackages(File directory)
			throws PackageFileException;

	// scan suspended folder
	public Set<String> getSuspendedPackages(File directory)
			throws PackageFileException;

	/**
	 * read the content file
	 * 
	 * @param key
	 */
	public Map<String, Object> readContentFile(File file, SecretKey key)
			throws PackageFileException;

	/**
	 * write content back to the content file
	 * 
	 * @param content
	 */
	public void writeContentFile(File file, String attrName, Map<String, Object> content,
			SecretKey key) throws PackageFileException;

}
