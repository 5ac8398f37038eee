package org.synorel.ibt.registration;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.synorel.ibt.delivery.common.SiteTypeAttributes;

/**
 * Data of a registration system request or response.
 */
public class TestCodeMapDataResponse implements Serializable {

	private static final long serialVersionUID = 1L;
	private TreeMap<String, SiteTypeAttributes> siteAttributeList;
	private List<PackageMapping> listPkgMapping;
	private Map<String, Boolean> mapPkgScoreTest;
	private Map<String, String> mapPkgTestTitle;
	private Map<String, String> mapPkgType;
	private Map<String,List<String>> mapAdminList;
	private Map<String,Boolean> mapLoadedPackages;
	private Map<String,PackageObject> mapPackageObjects;
	private long loadTime;

	public List<PackageMapping> getListPkgMapping() {
		if (listPkgMapping == null) {
			listPkgMapping = new ArrayList<>();
		}
		return listPkgMapping;
	}

	public void setListPkgMapping(List<PackageMapping> listPkgMapping) {
		this.listPkgMapping = listPkgMapping;
	}

	public Map<String, Boolean> getMapPkgScoreTest() {
		if (mapPkgScoreTest == null) {
			mapPkgScoreTest = new HashMap<>();
		}
		return mapPkgScoreTest;
	}

	public void setMapPkgScoreTest(Map<String, Boolean> mapPkgScoreTest) {
		this.mapPkgScoreTest = mapPkgScoreTest;
	}

	public Map<String, String> getMapPkgTestTitle() {
		if (mapPkgTestTitle == null) {
			mapPkgTestTitle = new HashMap<>();
		}
		return mapPkgTestTitle;
	}

	public void setMapPkgTestTitle(Map<String, String> mapPkgTestTitle) {
		this.mapPkgTestTitle = mapPkgTestTitle;
	}

	public Map<String, String> getMapPkgType() {
		if (mapPkgType == null) {
			mapPkgType = new HashMap<>();
		}
		return mapPkgType;
	}

	public void setMapPkgType(Map<String, String> mapPkgType) {
		this.mapPkgType = mapPkgType;
	}

	public Map<String,List<String>> getMapAdminList() {
		if (mapAdminList == null) {
			mapAdminList = new HashMap<>();
		}
		return mapAdminList;
	}

	public void setMapAdminList(Map<String,List<String>> mapAdminList) {
		this.mapAdminList = mapAdminList;
	}

	public Map<String,Boolean> getMapLoadedPackages() {
		if (mapLoadedPackages == null) {
			mapLoadedPackages = new HashMap<>();
		}
		return mapLoadedPackages;
	}

	public void setMapLoadedPackages(Map<String,Boolean> mapLoadedPackages) {
		this.mapLoadedPackages = mapLoadedPackages;
	}

	public Map<String,PackageObject> getMapPackageObjects() {
		if (mapPackageObjects == null) {
			mapPackageObjects = new HashMap<>();
		}
		return mapPackageObjects;
	}

	public void setMapPackageObjects(Map<String,PackageObject> mapPackageObjects) {
		this.mapPackageObjects = mapPackageObjects;
	}

	public TreeMap<String, SiteTypeAttributes> getSiteAttributeList() {
		return siteAttributeList;
	}

	public void setSiteAttributeList(TreeMap<String, SiteTypeAttributes> siteAttributeList) {
		this.siteAttributeList = siteAttributeList;
	}

	/** Load time of the test code map, in milliseconds since 1970 (0 if not loaded). */
	public long getLoadTime() {
		return loadTime;
	}

	public void setLoadTime(long loadTime) {
		this.loadTime = loadTime;
	}
}
