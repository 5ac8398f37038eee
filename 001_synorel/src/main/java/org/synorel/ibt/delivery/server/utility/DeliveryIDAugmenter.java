/*
 * Builds lookup maps that link loaded packages to delivery-group codes and to friendly names. A
 * static initializer fills a package-ID-to-friendly-name map once, when the class is first used.
 * initDeliveryGroupIDS walks the packages in CacheManager and fetches each admin's control
 * definition using the package's first test set ID. It stores the sorted constraint list in a
 * shared static map keyed by package ID and admin code. getDelivergroupID reads that map and
 * returns null until initDeliveryGroupIDS has stored at least one entry.
 */
package org.synorel.ibt.delivery.server.utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.synorel.ibt.delivery.server.common.paramdata.AdminData;
import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.delivery.server.model.cache.CacheManager;
import org.synorel.ibt.delivery.server.model.cache.TestCodeMapCache;
import org.synorel.ibt.registration.PackageMapping;
import org.synorel.mst.cache.AdminCacheManager;
import org.synorel.mst.cache.AdminControlDef;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class helps build utility maps for delivery id augmentation and display
 *
 */
public class DeliveryIDAugmenter {
	
	private static final Logger LOG = LoggerFactory.getLogger(DeliveryIDAugmenter.class);
	
	/**
	 * Map from package ID to friendly name
	 */
	private static HashMap<String, String> pkgIDfriendlyNameMap = new HashMap<String, String>();
	
	static {
		// Runs once per class load, so mappings added to the test code cache later are not seen;
		// if two mappings share a package ID, the later one wins.
		List<PackageMapping> mPkgMappinglist = TestCodeMapCache.getInstance().getTestCodeMap();	
		for (PackageMapping packageMapping : mPkgMappinglist) {
			pkgIDfriendlyNameMap.put(packageMapping.getPkgId(), packageMapping.getFriendlyName());
		}
	}

	/**
	 * Equality and hashing use only pkgID and adminCode, so the setters must not be called on a
	 * key already stored in a map, or its entry can no longer be found.
	 */
	public static class MapKey {
		public MapKey(String pkgID, String adminCode) {
			super();
			this.pkgID = pkgID;
			this.adminCode = adminCode;
		}
		@Override
		public int hashCode() {
			// Null fields contribute 0, so a key with both fields null hashes to 31 * (31 * 1 + 0)
			// + 0 = 961.
			final int prime = 31;
			int result = 1;
			result = prime * result + ((adminCode == null) ? 0 : adminCode.hashCode());
			result = prime * result + ((pkgID == null) ? 0 : pkgID.hashCode());
			return result;
		}
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			// Comparing exact classes means an instance of a subclass never equals a plain MapKey.
			if (getClass() != obj.getClass())
				return false;
			MapKey other = (MapKey) obj;
			if (adminCode == null) {
				if (other.adminCode != null)
					return false;
			} else if (!adminCode.equals(other.adminCode))
				return false;
			if (pkgID == null) {
				if (other.pkgID != null)
					return false;
			} else if (!pkgID.equals(other.pkgID))
				return false;
			return true;
		}
		public String getPkgID() {
			return pkgID;
		}
		public void setPkgID(String pkgID) {
			this.pkgID = pkgID;
		}
		public String getAdminCode() {
			return adminCode;
		}
		public void setAdminCode(String adminCode) {
			this.adminCode = adminCode;
		}
		@Override
		public String toString() {
			return "MapKey [pkgID=" + pkgID + ", adminCode=" + adminCode + "]";
		}
		private String pkgID;
		private String adminCode;
		/**
		 * Carried only for logging in initDeliveryGroupIDS; it takes no part in equals or
		 * hashCode, so keys with different friendly names but the same ID and code collide.
		 */
		private String fname;
		public String getFname() {
			return fname;
		}
		public void setFname(String fname) {
			this.fname = fname;
		}
	}
	
	/**
	 * Stays null until initDeliveryGroupIDS finds a constraint list; later calls put into the same
	 * map without clearing it, so entries for packages no longer loaded remain.
	 */
	private static HashMap<MapKey, ArrayList<String>> pkg_deliveryIDMap;
	
	/**
	 * This method will return the delivery group IDs for a package and admin code
	 */
	public ArrayList<String> getDelivergroupID(String pkgID, String admCode) {
		// The lookup key has no friendly name, but it still matches stored keys because fname is
		// ignored by equals and hashCode.
		if (pkgID != null && admCode != null && pkg_deliveryIDMap != null)
			return pkg_deliveryIDMap.get(new MapKey(pkgID, admCode));
		return null;
	}
	
	/**
	 * @return the map from pkgid to friendlyname
	 */
	public static HashMap<String, String> getFriendlyKeyMap(){
		LOG.info("<<<in getFriendlyKeyMap>>>");
		if (pkgIDfriendlyNameMap != null)
		{
			LOG.info("<<<pkgIDfriendlyNameMap >>>" + pkgIDfriendlyNameMap.size());
		}
		// Returns the live static map rather than a copy, so changes a caller makes are seen by
		// the other methods here.
		return pkgIDfriendlyNameMap;
	}
	
	/**
	 * This method takes the packages loaded in memory and matches it with the test set ID to find a delivery 
	 * group ID for that package-admin mode.
	 */
	public static HashMap<MapKey, ArrayList<String>> initDeliveryGroupIDS() {
		LOG.info("<<<initDeliveryGroupIDS>>>");
		List<PackageAdminData> listLoadedPackages = CacheManager.getInstance().getLoadedPackages();
		if (listLoadedPackages != null)
		{
			for (PackageAdminData pad :  listLoadedPackages)
			{


				if (pad != null) {
					LOG.info("Package Admin Data is available for::" + pad.getPkgId());
					if (pad.getAdminList() != null && pad.getAdminList().size() > 0) {
						LOG.info("Package Admin List is available for::" + pad.getPkgId());
						List<String> testSetIdListte = pad.getTestSetIdList(false);

						if (testSetIdListte != null && testSetIdListte.size() > 0)
						{
							// Only the first test set ID is used for every admin of the package,
							// so the order of getTestSetIdList matters.
							String testSetIdte = testSetIdListte.get(0);
							LOG.info("Package TestSetIDList is available for::" + pad.getPkgId() + "::" + testSetIdte);
							
							for(AdminData adminData : pad.getAdminList()){
								if (adminData != null){
									LOG.info("Looking for ACD for::" + pad.getPkgId());
									MapKey key = new MapKey(pad.getPkgId(), adminData.getAdminCode());
									
									AdminControlDef  acd = AdminCacheManager.getInstance().getACD(testSetIdte,adminData.getAdminCode());
									if (acd != null) {
									List<String> deliveryGroupList = acd.getACDMatrix().getConstraint();
									if (deliveryGroupList != null)
									{
										// Sorts in place the list object that getConstraint
										// returned.
										Collections.sort(deliveryGroupList);
										if (pkg_deliveryIDMap == null)
											pkg_deliveryIDMap = new HashMap<MapKey,  ArrayList<String>>();
										// Null when the package ID was absent from the test code
										// map at class load.
										String fn = pkgIDfriendlyNameMap.get(pad.getPkgId());
										key.setFname(fn);
										LOG.info("Found Delivery codes Sorting -  Mapkey :: id size<<<<<<<<<<<<<<<<<<<<<<" + key + "::" + key.getFname() + "::" + deliveryGroupList.size());
										// The cast requires getConstraint to return an ArrayList;
										// any other List type throws ClassCastException here.
										pkg_deliveryIDMap.put(key, (ArrayList<String>) deliveryGroupList);
									}										
									else
										LOG.info("Could not find Delivery codes for:" + pad.getPkgId());
									
									} else {
										LOG.info("ACD is null for this package <<<<<<<<<<<<<" + pad.getPkgId());
									}
								}
								else{
									LOG.info("Admindata is null for this package <<<<<<<<<<<<<" + pad.getPkgId());
								}
							}
						}
						else {
									LOG.info("testSetIdList is null or zero for this package <<<<<<<<<<<<<" + pad.getPkgId());
						}
					}
					else {
						LOG.info("PAD adminList is null or is the size is zero for<<<<<<<<<<<<<" + pad.getPkgId());
					}
				}
				else {
					LOG.info("PAD is null  <<<<<<<<<<<<<");
				}
			 }
		}
		if (pkg_deliveryIDMap != null){
			
			LOG.info("<<<End of initDeliveryGroupIDS- Returning map of size:>>>" + pkg_deliveryIDMap.size());
			
			
		}
		if (pkg_deliveryIDMap != null){
		   for (Iterator<MapKey> it = pkg_deliveryIDMap.keySet().iterator(); it.hasNext();) {
	            MapKey pair = it.next();
	            LOG.info("MapKey::" +  pair.toString());
		   }
		}
	
		  	    
		// Returns the shared static map itself, or null when no package produced a constraint
		// list.
		return pkg_deliveryIDMap;
	}
	
	/**
	 * Builds a map of the loaded MST packages, keyed by package ID and by friendly name, to their package structure
	 */
	public static HashMap<String,String> getLoadedMSTPkgs() {
		LOG.info("in getLoadedMSTPkgs::************");
		List<PackageAdminData> listLoadedPackages = CacheManager.getInstance().getLoadedPackages();
		// A new map is built on each call, so unlike the delivery map nothing carries over between
		// calls.
		HashMap<String,String> pkgId_pkgStrucMap = new HashMap<String,String>();
		
		if (listLoadedPackages != null)
		{
			LOG.info("in listLoadedPackages not null::************");
			
			for (PackageAdminData pad :  listLoadedPackages)
			{

				// The structure check ignores case, so "mst" and "Mst" both qualify.
				if ((pad != null) && (pad.getPkgStructure() != null) && pad.getPkgStructure().equalsIgnoreCase("MST")) {
					LOG.info("Package Admin Data is available for::" + pad.getPkgId() + "::" + pad.getPkgStructure() + "::" + pkgIDfriendlyNameMap.get(pad.getPkgId()) );
					if (pad.getPkgId() != null)
					{
						pkgId_pkgStrucMap.put(pad.getPkgId(), pad.getPkgStructure());
					}
					// Only logs; it flags a friendly name that is already a key, for example one
					// equal to another package's ID.
					if (pkgId_pkgStrucMap.get(pkgIDfriendlyNameMap.get(pad.getPkgId())) != null)
					{
						LOG.info("****Friendly name already exists for this ****" + pkgId_pkgStrucMap.get(pkgIDfriendlyNameMap.get(pad.getPkgId())));
					}
					if (pkgIDfriendlyNameMap.get(pad.getPkgId()) != null)
					{
						// Each MST package is stored twice, for example P1 with friendly name
						// Alpha gives P1 to MST and Alpha to MST, so callers can look up by either
						// key.
						pkgId_pkgStrucMap.put(pkgIDfriendlyNameMap.get(pad.getPkgId()), pad.getPkgStructure());
					}
				}
			}
		}
		else 
		{
			LOG.info("in getLoadedMSTPkgs::************ Cachemanager has no packages loaded" );
		}
		return pkgId_pkgStrucMap;
	}
}
