/*
 * Groups a package's form relationship records by form code, loading them once in the constructor
 * through loadCache. getFormRelationship looks up a form code and falls back to its 9-character
 * prefix. It never returns null.
 */
package org.synorel.ibt.delivery.server.model.cache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.delivery.server.model.common.FormRelationshipData;
import org.synorel.ibt.delivery.server.utility.ServerUtility;

public class FormRelationshipCache extends CacheableImpl {

	private static final long serialVersionUID = 6339386368983494655L;
	
	private String pkgId;
	private boolean isLoaded;
	private Map<String,List<FormRelationshipData>> formRelationshipMap = new HashMap<String,List<FormRelationshipData>>();
	
	public FormRelationshipCache(String pkgId) {
		this.pkgId = pkgId;
		loadCache();
	}

	public FormRelationshipCache(PackageAdminData pkgAdminData) {
		this(pkgAdminData.getPkgId());
	}

	public void loadCache() {
		
		// The map is not cleared first, so calling loadCache again appends every record a second
		// time to its list.
		List<FormRelationshipData> list = ServerUtility.getPackageReader().readFormRelationshipData(pkgId);
		
		for (FormRelationshipData rel: list) {
			// Records that share a form code are kept in one list, in read order.
			List<FormRelationshipData> relList = formRelationshipMap.get(rel.getFormCode());
			
			if (relList==null) {
				relList = new ArrayList<FormRelationshipData>();
				formRelationshipMap.put(rel.getFormCode(), relList);
			}
			
			relList.add(rel);
		}
		
		// Set even when the reader returns no records; getStatusMessage then reports "Loaded/No
		// Data".
		isLoaded = true;
		resetLoadTimestamp();
	}
	
	public Map<String, List<FormRelationshipData>> getFormRelationshipMap() {
		// Returns the live map, so changes by callers alter the cache.
		return formRelationshipMap;
	}

	public List<FormRelationshipData> getFormRelationship(String formCode) {
		
		List<FormRelationshipData> list = formRelationshipMap.get(formCode);
		
		// Falls back to the first nine characters of the form code; a code shorter than nine
		// characters skips the fallback.
		if (list==null && formCode.length() >= 9) {
			list = formRelationshipMap.get(formCode.substring(0, 9));
		}

		if (list==null) {
			// A fresh list that is not stored in the map, so adding to it changes nothing cached.
			list = new ArrayList<FormRelationshipData>();
		}
		
		return list;
	}

	@Override
	public String getIdentifier() {
		return "FORM RELATIONSHIP";
	}

	@Override
	public boolean isLoaded() {
		return isLoaded;
	}

	@Override
	public String getStatusMessage() {
		
		if(formRelationshipMap.size() == 0) {
			return "Loaded/No Data";
		}

		return "Loaded";
	}

}
