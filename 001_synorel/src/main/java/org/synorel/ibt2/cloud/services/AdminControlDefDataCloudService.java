package org.synorel.ibt2.cloud.services;

/**
 * Reads the admin control definitions (MST) of packages from the cloud database. A Spring bean
 * of the cloud deployment.
 */
public interface AdminControlDefDataCloudService {

	/** The AdminControlDef list of a package. */
	Object readAdminControlDefDataByPackageCodeFileTypeAndVersion(String pkgCode, String fileType,
			int applicationVersion);
}
