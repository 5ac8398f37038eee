/*
 * Builds a TestCodeMapDataResponse from the cached test code map and the package load cache.
 * getTestCodeMap reloads the map when it is empty. It fills per-package score, type and title
 * through populatePkgData, and replaces mapping test set lists with admin control constraints. It
 * then records the load time, which packages are loaded, their admin codes, one PackageObject per
 * package id, and the site attribute list. Package structure comes from the package reader outside
 * cloud mode and from the load cache in cloud mode.
 */
package org.synorel.ibt2.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.synorel.ibt.delivery.server.common.paramdata.AdminData;
import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.delivery.server.model.cache.CacheManager;
import org.synorel.ibt.delivery.server.model.cache.TestCodeMapCache;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.delivery.server.utility.SitePropertiesUtil;
import org.synorel.ibt.registration.PackageMapping;
import org.synorel.ibt.registration.PackageObject;
import org.synorel.ibt.registration.TestCodeMapDataResponse;
import org.synorel.mst.cache.AdminCacheManager;
import org.synorel.mst.cache.AdminControlDef;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PackageHelper {

	private static final Logger LOG = LoggerFactory.getLogger(PackageHelper.class);

	public TestCodeMapDataResponse getTestCodeMap() {

		TestCodeMapDataResponse tcmResponse = null;

		tcmResponse = new TestCodeMapDataResponse();

		List<PackageMapping> pkgMapList = TestCodeMapCache.getInstance().getTestCodeMap();

		// A null or empty cached map triggers one load, after which the map is read again.
		if (pkgMapList == null || pkgMapList.isEmpty()) {
			LOG.info("PackageHelper: load the test code map");
			TestCodeMapCache.getInstance().loadTestCodeMap();
			pkgMapList = TestCodeMapCache.getInstance().getTestCodeMap();
		}

		if (!pkgMapList.isEmpty()) {
			tcmResponse.setListPkgMapping(pkgMapList);
			populatePkgData(tcmResponse, pkgMapList);

			// Set the delivery group list of each package from its admin control definition
			try {
				// Only the first test set id is paired with the package admin code to look up the
				// admin control definition. Mappings whose package is not loaded, has no test
				// sets, has a blank admin code or has no matrix keep their existing list.
				for (PackageMapping packageMapping : pkgMapList) {

					String pkgId = packageMapping.getPkgId();
					PackageAdminData pkgAdminData = CacheManager.getInstance().getLoadedPackage(pkgId);
					if (pkgAdminData != null) {
						List<String> testSetIdList = pkgAdminData.getTestSetIdList(false);
						if (testSetIdList != null && testSetIdList.size() > 0) {
							String testSetId = testSetIdList.get(0);
							if (StringUtils.isNotBlank(pkgAdminData.getAdminCode())) {
								AdminControlDef acd = AdminCacheManager.getInstance().getACD(testSetId,
										pkgAdminData.getAdminCode());
								if (acd != null && acd.getACDMatrix() != null) {
									List<String> deliveryGroupList = acd.getACDMatrix().getConstraint();
									packageMapping.setTestSetIdList(deliveryGroupList);
								}
							}
						}
					}
				}
			} catch (Throwable e) {
				// Any Throwable, Errors included, is logged and swallowed. Mappings updated before
				// the failure keep their new list, the rest keep the old one, and the response is
				// still built.
				LOG.error("Error while populating the delivery group list", e);
			}
			LOG.info("tcmResponse.getMapPkgScoreTest() = {}", tcmResponse.getMapPkgScoreTest());
		}
		// The load time is stored as epoch milliseconds, and only when the cache reports a
		// timestamp.
		if (TestCodeMapCache.getInstance().getLoadTimestamp() != null) {
			tcmResponse.setLoadTime(TestCodeMapCache.getInstance().getLoadTimestamp().getTime());
		}

		List<PackageAdminData> listLoadedPackages = CacheManager.getInstance().getLoadedPackages();
		Map<String, Boolean> mapLoadedPackages = new HashMap<String, Boolean>();
		Map<String, List<String>> mapAdminList = new HashMap<String, List<String>>();
		Map<String, PackageObject> mapPackageObjects = new HashMap<String, PackageObject>();

		// Every package in the load cache is marked true. A package with an empty admin list gets
		// no entry in mapAdminList.
		for (PackageAdminData pad : listLoadedPackages) {
			mapLoadedPackages.put(pad.getPkgId(), true);

			if (pad.getAdminList().size() > 0) {
				List<String> adminList = new ArrayList<String>();

				for (AdminData adminData : pad.getAdminList()) {
					adminList.add(adminData.getAdminCode());
				}

				mapAdminList.put(pad.getPkgId(), adminList);
			}
		}

		// Mapped packages missing from the load cache are marked false. Example: loaded {A} and
		// mappings A, B give {A=true, B=false}.
		for (PackageMapping mapping : tcmResponse.getListPkgMapping()) {
			if (mapLoadedPackages.get(mapping.getPkgId()) == null) {
				mapLoadedPackages.put(mapping.getPkgId(), false);
			}

			PackageObject pkgObj = null;
			boolean composite = false;
			List<String> tssList = null;

			// A PackageObject is built once per package id; later mappings with the same id reuse
			// the first.
			if (mapPackageObjects.get(mapping.getPkgId()) == null) {
				pkgObj = new PackageObject(mapping.getPkgId());

				// In cloud mode, a package absent from the load cache is stored with only its id,
				// so composite and test set list stay unset.
				if (!ServerProperties.isServerCloudMode()) {
					composite = ServerUtility.getPackageReader().isCompositePackage(mapping.getPkgId());

					pkgObj.setComposite(composite);

					tssList = ServerUtility.getPackageReader().getTestSetIdList(mapping.getPkgId(), composite);
					pkgObj.setTssList(tssList);
				} else {
					PackageAdminData pkgAdminData = CacheManager.getInstance().getLoadedPackage(mapping.getPkgId());

					if (pkgAdminData != null) {
						LOG.debug("populatePkgData pkgAdminData is not null for mapping.getDataId() = {}",
								mapping.getPkgId());
						pkgObj.setComposite(pkgAdminData.isCompositePackage());
						pkgObj.setTssList(pkgAdminData.getTestSetIdList(false));
					} else {
						LOG.debug("populatePkgData pkgAdminData is null for mapping.getDataId() = {}",
								mapping.getPkgId());
					}

				}

				mapPackageObjects.put(mapping.getPkgId(), pkgObj);
			}
		}

		tcmResponse.setMapLoadedPackages(mapLoadedPackages);
		tcmResponse.setMapAdminList(mapAdminList);
		tcmResponse.setMapPackageObjects(mapPackageObjects);

		tcmResponse.setSiteAttributeList(SitePropertiesUtil.getSiteTypeAttributeList());

		return tcmResponse;
	}

	/**
	 * Adds score-test, type and title entries keyed by package id, only for packages found in the
	 * load cache. A null argument leaves the response untouched, and the response getters must
	 * return writable maps.
	 */
	public void populatePkgData(TestCodeMapDataResponse tcmResponse, List<PackageMapping> pkgMapList) {

		LOG.debug("populatePkgData");

		if (pkgMapList == null || tcmResponse == null) {
			LOG.info("populatePkgData pkgMapList/tcmResponse is null, returning");
			return;
		}

		if (pkgMapList != null) {
			LOG.info("pkgMapList is not null");
			for (PackageMapping packageMapping : pkgMapList) {

				String pkgId = packageMapping.getPkgId();
				PackageAdminData pkgAdminData = CacheManager.getInstance().getLoadedPackage(pkgId);
				if (pkgAdminData != null) {
					tcmResponse.getMapPkgScoreTest().put(pkgId, pkgAdminData.isScoreTest());
					tcmResponse.getMapPkgType().put(pkgId, pkgAdminData.getPkgType());
					tcmResponse.getMapPkgTestTitle().put(pkgId, pkgAdminData.getTitle());
				}
			}

			LOG.info("tcmResponse.getMapPkgScoreTest() = {}", tcmResponse.getMapPkgScoreTest());
			LOG.info("tcmResponse.getMapPkgType() = {}", tcmResponse.getMapPkgType());
		}
	}
}
