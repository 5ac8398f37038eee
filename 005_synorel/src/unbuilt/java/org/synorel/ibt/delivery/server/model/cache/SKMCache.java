/*
 * Loads the SKM test unit components for one package once, during construction, and keeps them for
 * later reads. The constructor records the package reader, logs memory before and after the load,
 * then logs the resulting status. Only packages whose admin data marks them as score tests get
 * data. For all other packages the field stays null and the status reads "Loaded/No Data".
 */
package org.synorel.ibt.delivery.server.model.cache;

import java.sql.Connection;
import java.sql.SQLException;

import org.synorel.ibt.delivery.server.common.exception.PackageCacheException;
import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.delivery.server.model.pkgreader.PackageReaderIF;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.skm.dbcache.SKMTestUnitComponents;
import org.synorel.skm.dbcache.TestUnitFactory;
import org.synorel.skm.tuncache.SKMTestUnitCache;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SKMCache extends CacheableImpl {
	private static final Logger logger = LoggerFactory.getLogger(SKMCache.class);
	private static final long serialVersionUID = -3194623104156942598L;

	private String pkgId;
	private SKMTestUnitComponents testUnitCache;

	public SKMCache(String pkgId, PackageReaderIF pkgReader) {
		super();
		this.pkgId = pkgId;
		setPackageReader(pkgReader);

		ServerUtility.printMemoryInfo("MEMORY: start loading SKM", true);
		loadTestUnitCache();
		ServerUtility.printMemoryInfo("MEMORY: completed loading SKM", true);
		logger.info("SKM Cache: {}", getStatusMessage());
	}

	private void loadTestUnitCache() {
		Connection conn = null;

		try {
			PackageAdminData pkgAdminData = CacheLoader.getInstance().getLoadedPackage(pkgId);
			// This relies on CacheLoader already holding the admin data for this package when the
			// cache is built.
			if (pkgAdminData.isScoreTest()) {
				TestUnitFactory.clearCacheByTunPkg(pkgAdminData.getPkgId());

				conn = ServerUtility.getSKMDBConnection();
				testUnitCache = (SKMTestUnitComponents) (Object) SKMTestUnitCache.getTestUnitDatabaseCache(pkgId, conn);
				logger.info("SKM Java Cache is successfully loaded for the package {}", pkgId);
			}
		} catch (Exception e) {
			// Any failure, whether in the lookup, the connection or the cache fetch, becomes a
			// PackageCacheException, so the constructor fails as well.
			throw new PackageCacheException("SKMCache.initialSKM90()", e);
		} finally {
			// The connection is closed on both success and failure. A close error is only logged,
			// so it never hides the exception already thrown.
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException sqle) {
					logger.error("Error to close the SKM connection", sqle);
				}
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see org.synorel.ibt.delivery.server.model.cache.CacheableIF#getIdentifier()
	 */
	public String getIdentifier() {
		return "SKM";
	}

	/*
	 * (non-Javadoc)
	 * @see org.synorel.ibt.delivery.server.model.cache.CacheableIF#isLoaded()
	 */
	public boolean isLoaded() {
		// Always true because loading happens in the constructor, while getStatusMessage tells
		// whether any data actually arrived.
		return true;
	}

	@Override
	public String getStatusMessage() {
		if (testUnitCache == null) {
			return "Loaded/No Data";
		} else {
			return "Loaded";
		}
	}

	/**
	 * Returns null for packages that are not score tests.
	 */
	public synchronized SKMTestUnitComponents getSKMTestUnitComponent() {
		return testUnitCache;
	}
}
