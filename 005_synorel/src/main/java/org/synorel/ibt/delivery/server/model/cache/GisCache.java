/*
 * Holds GIS data per component id for one package, filled through setGIS rather than at
 * construction. Entries are stored under the package's latest component id and handed out as
 * clones.
 */
package org.synorel.ibt.delivery.server.model.cache;

import java.util.HashMap;

import org.synorel.ibt.delivery.common.componentdata.GISData;
import org.synorel.ibt.delivery.server.common.exception.PackageCacheException;
import org.synorel.util.classutil.ReflectionUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GisCache extends CacheableImpl {

	private static final Logger logger = LoggerFactory.getLogger(GisCache.class);
	
	private static final long serialVersionUID = 8255431258162268847L;
	
	private String pkgId;
	private HashMap<String,GISData> gisList = new HashMap<String,GISData>();
	
	public GisCache(String pkgId) {
		this.pkgId = pkgId;
	}
	
	@Override
	public String getIdentifier() {
		return "GIS";		
	}

	@Override
	public boolean isLoaded() {	
		// Counts as loaded once any entry has been stored.
		return !gisList.isEmpty();
	}

	public GISData getGIS(String componentId) {
		try {
			// Callers get the result of ReflectionUtil.clone, not the stored object; a clone
			// failure is logged and rethrown as PackageCacheException.
			return (GISData) ReflectionUtil.clone(gisList.get(componentId));
		} catch (Exception e) {
			logger.info("Could not clone {}",componentId,e);
			throw new PackageCacheException("Could not clone: "+e.getMessage());
		}
	}

	protected synchronized void setGIS(GISData gis) {

		// The first entry for an id wins; the check uses the id as passed, before
		// LatestCompIdCache maps it to the latest id.
		if(gis!=null && gisList.get(gis.getComponentId())==null) {
			gis.setComponentId(CacheLoader.getInstance().getLatestCompIdCache(pkgId).getLatestCompId(gis.getComponentId()));
			gisList.put(gis.getComponentId(), gis);
		}
	}

}
