package org.synorel.ibt.utilities.server.cfhandlers;

import java.util.List;

import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.delivery.server.model.cache.CacheManager;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.utilities.common.request.GetAllLoadedPackages;

/**
 * Handles a GetAllLoadedPackages request: a MASTER server answers with the packages loaded on all
 * its servers, any other server with the packages it has loaded itself.
 */
public class GetAllLoadedPackagesCFHandler {

	private final GetAllLoadedPackages request;

	public GetAllLoadedPackagesCFHandler(GetAllLoadedPackages request) {
		this.request = request;
	}

	public List<PackageAdminData> processRequest() {
		if ("MASTER".equals(ServerProperties.getCacheOption())) {
			return ServerUtility.getAllLoadedPackages();
		}
		return CacheManager.getInstance().getLoadedPackages();
	}
}
