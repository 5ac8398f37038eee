/*
 * Holds the cached content of one package, tied to its PackageAdminData, in two separate stores: a
 * map of ByteData keyed by type string, filled through addData, and an ordered list of CacheData
 * entries, filled through addCacheData. The typed getters scan the list for the first entry whose
 * cache type equals one of the CACHE_ constants, and the remove methods also take that entry out
 * of the list. The two stores are not linked, so data added to one is not visible through the
 * other's methods. Both the class and its nested CacheData implement Serializable.
 */
package org.synorel.ibt.delivery.server.common.cachedata;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;

public class PackageCacheData implements Serializable {
	
	private static final long serialVersionUID = -2544026075581004461L;
	
	private PackageAdminData adminData;
	private List<CacheData> cacheDataList;
	
	/**
	 * The list lookups compare these strings with equals against CacheData.getCacheType(), so
	 * matching is exact and case-sensitive.
	 */
	public static final String CACHE_TYPE_PACKAGE = "Package";
	public static final String CACHE_PRE_BUILT_OBJECT = "Pre-Built Object";
	public static final String CACHE_TYPE_CONFIG = "Test Configuration";
	public static final String CACHE_FORM_BLOCK = "Form Blocking";
	public static final String CACHE_TYPE_ACD = "Admin Control Definition";
	public static final String CACHE_TYPE_SCORE_DATA = "Score Data";
	
	public PackageCacheData(PackageAdminData adminData) {
		this.cacheDataList = new ArrayList<CacheData>();
		this.adminData = adminData;
	}
	
	/** the cache data of the package by type ("Package", "Admin Control Definition", ...) */
	private Map<String, ByteData> dataMap = new LinkedHashMap<String, ByteData>();
	private boolean pkgAdminUpdated;

	/**
	 * Putting a type that is already present replaces its ByteData, and the LinkedHashMap keeps
	 * the key in its first insertion position, so getAllType keeps first-added order.
	 */
	public void addData(String type, ByteData data) {
		dataMap.put(type, data);
	}

	public ByteData getData(String type) {
		return dataMap.get(type);
	}

	/**
	 * Returns the map's live key view, so removing a key through it also removes that entry from
	 * dataMap.
	 */
	public Set<String> getAllType() {
		return dataMap.keySet();
	}

	/** @param pkgAdminUpdated whether the package admin data changed since the requester's copy */
	public void setPkgAdminUpdated(boolean pkgAdminUpdated) {
		this.pkgAdminUpdated = pkgAdminUpdated;
	}

	public PackageAdminData getPackageAdminData() {
		return this.adminData;
	}
	
	/**
	 * Returns the internal list itself, so a caller's additions or removals change what the
	 * getters below find.
	 */
	public List<CacheData> getCacheDataList() {
		return cacheDataList;
	}
	
	public void addCacheData(CacheData cacheData) {
		this.cacheDataList.add(cacheData);
	}
	
	/**
	 * Returns the first matching entry, or null if there is none; later entries of the same type
	 * are never returned. An entry built with a null type makes this scan throw
	 * NullPointerException.
	 */
	public CacheData getPackageCacheData() {
		CacheData cacheData = null;
		for(CacheData tmpCacheData: this.cacheDataList) {
			if (tmpCacheData.getCacheType().equals(CACHE_TYPE_PACKAGE)) {
				cacheData = tmpCacheData;
				break;
			}
		}
		return cacheData;
	}
	
	/**
	 * Removes only the first matching entry; breaking right after remove(i) avoids reading the
	 * shifted indices. With no match, it returns null and leaves the list unchanged.
	 */
	public CacheData removePreBuiltObjectCacheData() {
		CacheData cacheData = null;
		for(int i = 0; i < this.cacheDataList.size(); i++) {
			CacheData tmp = this.cacheDataList.get(i);
			if (tmp.getCacheType().equals(CACHE_PRE_BUILT_OBJECT)) {
				cacheData = this.cacheDataList.remove(i);
				break;
			}
		}
		return cacheData;
	}
	
	public CacheData getTestConfigCacheData() {
		CacheData cacheData = null;
		for(CacheData tmp: this.cacheDataList) {
			if (tmp.getCacheType().equals(CACHE_TYPE_CONFIG)) {
				cacheData = tmp;
				break;
			}
		}
		return cacheData;
	}
	
	public CacheData getFormBlockCacheData() {
		CacheData cacheData = null;
		for(CacheData tmp: this.cacheDataList) {
			if (tmp.getCacheType().equals(CACHE_FORM_BLOCK)) {
				cacheData = tmp;
				break;
			}
		}
		return cacheData;
	}
	
	public CacheData getScoreCacheData() {
		CacheData cacheData = null;
		for(CacheData tmp: this.cacheDataList) {
			if (tmp.getCacheType().equals(CACHE_TYPE_SCORE_DATA)) {
				cacheData = tmp;
				break;
			}
		}
		return cacheData;
	}
		
	public CacheData removeScoreCacheData() {
		CacheData cacheData = null;
		for(int i = 0; i < this.cacheDataList.size(); i++) {
			CacheData tmp = this.cacheDataList.get(i);
			if (tmp.getCacheType().equals(CACHE_TYPE_SCORE_DATA)) {
				cacheData = this.cacheDataList.remove(i);
				break;
			}
		}
		return cacheData;
	}
	
	public CacheData getACDCacheData() {
		CacheData cacheData = null;
		for(CacheData tmp: this.cacheDataList) {
			if (tmp.getCacheType().equals(CACHE_TYPE_ACD)) {
				cacheData = tmp;
				break;
			}
		}
		return cacheData;
	}

	/**
	 * Joins the types with "; " after a two-space prefix, then drops the last two characters:
	 * Package and Score Data give "  Package; Score Data; ", which becomes "  Package; Score
	 * Data". An empty list gives "", because "  " is cut to length 0.
	 */
	public String getCacheTypes() {
		String result = "  ";
		for(CacheData cacheData: this.cacheDataList)
			result += cacheData.getCacheType() + "; ";

		return result.substring(0, result.length() - 2);
	}

	public static class CacheData implements Serializable {
		
		private String cacheType;
		private byte[] data;
		private int unCompressSize;
		
		public CacheData(String cacheType) {
			this.cacheType = cacheType;
		}
		
		public String getCacheType() {
			return cacheType;
		}
		
		public byte[] getData() {
			return data;
		}
		
		public void setData(byte[] data) {
			this.data = data;
		}
		
		public int getUnCompressSize() {
			return unCompressSize;
		}
		
		public void setUnCompressSize(int unCompressSize) {
			this.unCompressSize = unCompressSize;
		}
		
	}
	

}
