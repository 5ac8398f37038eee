package org.synorel.ibt2.cloud.common.util;

import java.util.Objects;

import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt2.common.model.AdmCompareResult;

/**
 * Compares the package admin data of the cloud with the one loaded on this server, to tell what
 * must be loaded again. A Spring bean of the cloud deployment (SpringServiceLookup).
 */
public class Ibt2PackageServiceUtil {

	/**
	 * @param remote the package admin data of the cloud
	 * @param local the package admin data loaded on this server
	 */
	public AdmCompareResult compare(PackageAdminData remote, PackageAdminData local) {
		AdmCompareResult result = new AdmCompareResult();
		result.setUpdateACD(!Objects.equals(remote.getACDVersionString(), local.getACDVersionString()));
		result.setUpdateCfile(!Objects.equals(remote.getContentChecksum(), local.getContentChecksum()));
		result.setUpdatePfile(!Objects.equals(remote.getPackageChecksum(), local.getPackageChecksum()));
		result.setUpdateAdm(!Objects.equals(remote.getAdminCodeList(), local.getAdminCodeList()));
		return result;
	}
}
