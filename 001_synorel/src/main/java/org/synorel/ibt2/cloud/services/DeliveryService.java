package org.synorel.ibt2.cloud.services;

import java.util.List;

import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;

/**
 * The cloud delivery service: the packages of an application version. A Spring bean of the cloud
 * deployment.
 */
public interface DeliveryService {

	List<PackageAdminData> getPackageAdminDataListByVersion(int applicationVersion);

	/** The package content: component id to component data. */
	Object getPackageByVersion(String pkgCode, PackageAdminData packageAdminData, int applicationVersion);

	/** The S3 key of the server content file of a package. */
	String getServerCFileUrlByVersion(String pkgId, int applicationVersion);
}
