/*
 * Loads a package's form mapping, in which each record "FORM:id,id,..." ties a form code to its
 * item list, and answers lookups in both directions. The constructor calls reloadCache, which
 * reads the package's FORM_MAPPING blob line by line or, when there is no blob, the test set's
 * semicolon-separated mapping string. parseFormMappingLine turns each record into a FormData with
 * its 1-based order and a "|"-joined list of accession names. Two maps are filled together: item
 * list to FormData for getForm, and form code to item list for getTestletId.
 */
package org.synorel.ibt.delivery.server.model.cache;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;

import org.synorel.ibt.delivery.server.common.componentdata.TestSetData;
import org.synorel.ibt.delivery.server.common.exception.PackageCacheException;
import org.synorel.ibt.delivery.server.common.paramdata.FormData;
import org.synorel.ibt.delivery.server.model.common.ComponentData;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FormMappingCache extends CacheableImpl {
	
	private static final long serialVersionUID = 3560106396963028335L;

	private static final Logger logger = LoggerFactory.getLogger(FormMappingCache.class);
	
	private String pkgId;
	
	private TestSetData testSetData;
	
	public static final String COMP_ID="FORM_MAPPING";

	private HashMap<String,FormData> idFormMapping = new HashMap<String,FormData>();
	private HashMap<String,String> formIdMapping = new HashMap<String,String>();
	
	/**
	 * Holds "Not Loaded" until reloadCache finishes; isLoaded tests for exactly this text, so
	 * "Loaded/No Data" still counts as loaded.
	 */
	private String statusMsg = "Not Loaded";
	
	/** number of the ECS (extra content) components of the session */
	private int ecsNum;

	/** delivery template of each base form code */
	private HashMap<String,String> baseFormTemplateMap = new HashMap<String,String>();

	public FormMappingCache(TestSetData testSetData) {
		pkgId = testSetData.getPkgId();
		this.testSetData = testSetData;
		// the package cache builds it while it loads the test set: the form mapping is read at once
		reloadCache();
	}

	public void setECSNum(int ecsNum) {
		this.ecsNum = ecsNum;
	}

	/** Sets the delivery template of the given base forms. */
	public void setBaseFormToBaseFormTemplate(List<String> baseFormCodeList, String baseFormTemplate) {
		// A null list is ignored, and a code that is set again takes the newer template.
		if (baseFormCodeList != null) {
			for (String baseFormCode : baseFormCodeList) {
				baseFormTemplateMap.put(baseFormCode, baseFormTemplate);
			}
		}
	}

	public String getBaseFormTemplate(String baseFormCode) {
		return baseFormTemplateMap.get(baseFormCode);
	}

	/** @return the item list ("id|id|...") of each form */
	public Map<FormData,String> getFormToAUMap() {
		// Inverts idFormMapping; FormData values that are equal as map keys keep only one item
		// list.
		Map<FormData,String> map = new HashMap<FormData,String>();
		for (Map.Entry<String,FormData> entry : idFormMapping.entrySet()) {
			map.put(entry.getValue(), entry.getKey());
		}
		return map;
	}


	@Override
	public String getIdentifier() {
		return COMP_ID;
	}
	
	public void reloadCache() {
		try {
			// Both maps are cleared first, so if reading fails below they stay empty or partly
			// filled while statusMsg keeps its previous value.
			idFormMapping.clear();
			formIdMapping.clear();
			ComponentData comp = ServerUtility.getPackageReader().getBlob(pkgId, COMP_ID);
			
			if (comp!=null) {
				BufferedReader bufferReader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(comp.getData())));
				
				String line = bufferReader.readLine();
				
				Object[] obj;
				int order = 1;
				// Reading stops at the first blank line, so any records after it are ignored.
				while (line!=null && !line.trim().equals("")) {
					obj = parseFormMappingLine(line,order++);
					// A record with the same item list as an earlier one replaces it here, and one
					// with the same form code replaces it in formIdMapping.
					idFormMapping.put((String)obj[1], (FormData)obj[0]);
					formIdMapping.put((((FormData)obj[0]).getForm()), (String)obj[1]);
					line = bufferReader.readLine();
				}				
				setLoadTimestamp(System.currentTimeMillis());
				statusMsg = "Loaded";
			} else if(testSetData.getFormMapping() != null) {
				Object[] obj;
				// Each ";"-separated token is one record, e.g. "F1:a,b;F2:c" gives F1 order 1 and
				// F2 order 2.
				StringTokenizer st = new StringTokenizer(testSetData.getFormMapping(), ";");
				int order = 1;
				
				while(st.hasMoreTokens()) {
					String str = st.nextToken();
					obj = parseFormMappingLine(str, order++);
					idFormMapping.put((String)obj[1], (FormData)obj[0]);
					formIdMapping.put((((FormData)obj[0]).getForm()), (String)obj[1]);
				}	
				
				setLoadTimestamp(System.currentTimeMillis());
				statusMsg = "Loaded";
			} else {
				statusMsg = "Loaded/No Data";
				logger.info("\n\n****** The package {} does not have the form mapping data.\n" +
						"****** Therefore, the weight based selection is not applicable.\n\n",pkgId);				
			}
			
		} catch (Exception e) {
			// A record without ":" or without ids makes substring throw in parseFormMappingLine,
			// and that surfaces here as PackageCacheException.
			logger.info("Error to read form mapping data",e);			
			throw new PackageCacheException("FormMappingCache.reloadCache()",e);
		}
	}
	
	@Override
	public boolean isLoaded() {
		return !statusMsg.equals("Not Loaded");
	}
	
	@Override
	public String getStatusMessage() {
		return statusMsg;
	}

	private Object[] parseFormMappingLine(String line, int order) {
		// first have form, then list of item, sepearate by : then seperate by ,
		Object[] obj = new Object[2];

		// The text before the first ":" is the form code; with no ":" indexOf gives -1 and
		// substring throws.
		obj[0] = new FormData(line.substring(0,line.indexOf(":")),order);
		String tmpline = line.substring(line.indexOf(":")+1);
		StringTokenizer st = new StringTokenizer(tmpline,",");
		String subId;
		String finalSubId="";
		while (st.hasMoreTokens()) {
				subId = st.nextToken();
				// use accession name instead
				finalSubId += ServerUtility.getAccessionName(subId) +"|";
		}
		
		// Drops the trailing "|": ids a,b give "A|B", where A and B are their accession names; an
		// empty id list leaves "" and substring(0,-1) throws.
		obj[1] = finalSubId.substring(0,finalSubId.length()-1);
		return obj;
	}
	
	public FormData getForm(List<String> list) {
		
		if (list==null || list.size()==0) {
			return new FormData("NA",0);
		}
        

		// A "*" record maps every non-empty list to the same form.
		if(idFormMapping.get("*")!=null) {
		    return idFormMapping.get("*");			
		}

		// Elements are joined as given, e.g. ["x","y"] gives key "x|y", so they must already be
		// accession names in record order to match.
		String tmp = "";
	    for (Iterator i =list.iterator();i.hasNext();) {
	    	tmp+=i.next()+"|";
	    }
		
	    FormData obj = idFormMapping.get(tmp.substring(0,tmp.length()-1));
		// An unknown combination yields FormData("NA",0) rather than null, as an empty list does.
		if (obj==null) obj = new FormData("NA",0);
	    return obj;
	}

	public String[] getTestletId(String formId) {
		String allitems = formIdMapping.get(formId);
		// Returns null for an unknown form code.
		if (allitems==null) return null;
		StringTokenizer st = new StringTokenizer(allitems,"|");
		
		String item;
		List listItem = new ArrayList();
		
		while (st.hasMoreTokens()) {
			item = st.nextToken();
			// Each stored name goes through getAccessionName once more.
			listItem.add(ServerUtility.getAccessionName(item));
		}
		
		String[] subid = null;

		// Stays null when the stored list has no tokens.
		if (listItem.size()>0) {
			subid = new String[listItem.size()];
			listItem.toArray(subid);
		}
		
		return subid;
	}
	
	 public List<String> getAllForm() {
	        // Keyed by order, so forms come back in record order; a form whose item list was taken
	        // over by a later record is missing.
	        TreeMap map = new TreeMap();
	        for (Iterator i = idFormMapping.values().iterator(); i.hasNext();) {
	            FormData form = (FormData) i.next();
	            
	            map.put(form.getOrder(), form.getForm());
	        }

	        return new ArrayList(map.values());

	    }


	/**
	 * Returns the live map, so changes by callers alter the cache.
	 */
	public HashMap<String, String> getFormIdMapping() {
		return formIdMapping;
	}

}
