/*
 * Registers an "SKM" cache entry for one package. It stores the given package reader, logs memory
 * use and status during construction, and always reports itself as loaded.
 */
package org.synorel.ibt.delivery.server.model.cache;

import org.synorel.ibt.delivery.server.model.pkgreader.PackageReaderIF;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SKMCache extends CacheableImpl {
	private static final Logger Log = LoggerFactory.getLogger(SKMCache.class);
	private static final long serialVersionUID = -3194623104156942598L;
	private String pkgId;
	
	public SKMCache(String pkgId, PackageReaderIF packageReader){
		this.pkgId = pkgId;
		setPackageReader(packageReader);

		ServerUtility.printMemoryInfo("MEMORY: start loading SKM", true);
		
		ServerUtility.printMemoryInfo("MEMORY: completed loading SKM", true);
		
		Log.info("SKM Cache: {}", getStatusMessage());
	}

	@Override
	public String getIdentifier() {
		return "SKM";
	}

	@Override
	public boolean isLoaded() {
		// Returns true whatever has been stored.
		return true;
	}

}
