/*
 * Caches eSKM ScoreConfig data for one package and test set in a two-level map from admin code to
 * score version to ScoreConfigData. The constructor fills it from the database for the package's
 * active admins, and it can also be filled from the eSKM web service, from pushed-in objects, or
 * one admin or version at a time. Most loads also build a score config file through CacheLoader
 * and stamp the test set's eSKM loaded time. Outdated versions are pruned against each admin's
 * adjusted start date, and admins no longer active are dropped. Readers get a ScoreConfigSession
 * for an exact version or for the highest numbered version of an admin.
 */
package org.synorel.ibt.delivery.server.model.cache;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.synorel.ibt.delivery.server.common.exception.PackageCacheException;
import org.synorel.ibt.delivery.server.common.exception.PackageFileException;
import org.synorel.ibt.delivery.server.common.paramdata.AdminData;
import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.delivery.server.common.paramdata.ScoreConfigData;
import org.synorel.ibt.delivery.server.common.paramdata.TestSetAdminData;
import org.synorel.ibt.delivery.server.config.ConfigParamCache;
import org.synorel.ibt.delivery.server.model.pkgreader.PackageReaderIF;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt2.common.enums.OAuthEnums;
import org.synorel.ibt2.common.util.oauth.OauthServiceUtils;
import org.synorel.skm.oasys.service.fieldscoring.FieldScoringTestInfo;
import org.synorel.skm.oasys.service.fieldscoring.ScoreConfig;
import org.synorel.skm.oasys.service.fieldscoring.ScoreConfigDataService;
import org.synorel.skm.oasys.service.fieldscoring.ScoreConfigSession;
import org.synorel.skm.oasys.service.fieldscoring.ScoreConfigSessionManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is the class representing the cache of the eSKM Score Config objects for a package.
 * <p>
 * 
 */
public class ESKMCache extends CacheableImpl
{
    private static final Logger Log = LoggerFactory.getLogger(ESKMCache.class);

    private static final long serialVersionUID = 4916528292519539705L;

    /**
     * Identifies the package in the database, in CacheLoader's package cache and in CacheManager;
     * getPackageAdminData looks the admin data up again by this id on every call.
     */
    private String pkgId;
    private String testSetId;
    /**
     * Decides which id is sent to eSKM as the package id: the test set id when true, otherwise
     * pkgId.
     */
    private boolean isCompositePackage;

    /**
     * Outer key is the admin code, inner key the score version string. Versions fetched from eSKM
     * are keyed as adminCode + "." + scoring version, e.g. "A1.4", and
     * getScoreConfigSession(String) parses that form.
     */
    private Map<String, Map<String, ScoreConfigData>> skmScoreMap = new HashMap<String, Map<String, ScoreConfigData>>();
    
    /**
     * Stores the ids and reader before loading, because loading reads pkgId and testSetId and
     * fetches the package admin data through getPackageAdminData by pkgId rather than from the
     * argument, so the package must already be reachable through CacheLoader or CacheManager.
     */
    public ESKMCache(PackageAdminData pkgAdminData, String testSetId, PackageReaderIF packageReader)
    {
        this.pkgId = pkgAdminData.getPkgId();
        this.testSetId = testSetId;

        this.isCompositePackage = pkgAdminData.isCompositePackage();

        setPackageReader(packageReader);

        ServerUtility.printMemoryInfo("MEMORY: start loading eSKM", true);

        // Don't attempt to load ScoreConfig object for draft.
        if (!pkgAdminData.getPkgType().equals("DRAFT"))
        {
            // Initialize the score map first.
            skmScoreMap.clear();
            // Loads every active admin from the database. PackageCacheException is thrown without
            // a throws clause, so it is unchecked and escapes the constructor when any admin has
            // no stored ScoreConfig or nothing at all is loaded. A DRAFT package skips this and
            // keeps an empty map.
            this.loadScoreConfig(pkgAdminData.getActiveAdmin());
        }
        ServerUtility.printMemoryInfo("MEMORY: completed loading eSKM", true);
        
        // Reports "Loaded/No Data" for a draft and "Loaded" otherwise.
        Log.info("eSKM Cache: {}", this.getStatusMessage());
    }
    
    /**
     * Used by getEmptyESKMCache, which sets the fields itself; the map starts empty.
     */
    private ESKMCache()
    {
    }
    
    /**
     * Get an new scoring cache instance that does not have any scoring data.
     * 
     * @return
     */
    public ESKMCache getEmptyESKMCache()
    {
        // The copy shares the ids and the package reader but loads nothing, so its status is
        // "Loaded/No Data" until data is added.
        ESKMCache eskmCache = new ESKMCache();
        
        eskmCache.pkgId = this.pkgId;
        eskmCache.testSetId = this.testSetId;
        eskmCache.isCompositePackage = this.isCompositePackage;
        
        eskmCache.setPackageReader(this.getPackageReader());
        
        return eskmCache;
    }
    
    /**
     * Stores one pushed-in ScoreConfigData under the given admin and version, replacing an equal
     * version, then prunes that admin's outdated versions. When isAddToDB is set it also writes
     * the object to the database. It then stamps the test set's eSKM load time and builds the
     * score config file; a file build failure is only logged, so the cache and database keep the
     * new entry.
     */
    public void loadScoreConfig(String adminCode, String scoreVersion, ScoreConfigData scoreConfig, boolean isAddToDB)
    {
    	Map<String, ScoreConfigData> scoreMap = skmScoreMap.get(adminCode);
        if (scoreMap == null)
        {
        	scoreMap = new HashMap<String, ScoreConfigData>();
    		skmScoreMap.put(adminCode, scoreMap);
        }
        
        // Replace the old object if same version exists.
        if (scoreMap.get(scoreVersion) == null)
        {
        	Log.info("eSKM UPDATE: ScoreConfig is added to the cache. {}", scoreConfig.getScoreConfigDataLog());
        }
        else
        {
        	Log.info("eSKM UPDATE: ScoreConfig is updated to the cache. {}", scoreConfig.getScoreConfigDataLog());
        }
        
        // Put the new loaded object.
        scoreMap.put(scoreVersion, scoreConfig);

        // Remove the outdated ScoreConfig objects for this new score version.
        removeOutdatedScoreConfigObject(adminCode, "eSKM UPDATE: Optimizing the ScoreConfig loading list for loadScoreConfig(String, String, ScoreConfigData)");
        
        if (isAddToDB)
        {
			// Add the eSKM JSON data to the database for future usage.
	        ServerUtility.getResult1AccessUtilities().insertScoreConfig(pkgId, testSetId, adminCode, scoreVersion, scoreConfig);
	
	        Log.info("eSKM: ScoreConfig is inserted into database. {}", scoreConfig.getScoreConfigDataLog());
        }

        // The admin data comes from the package caches by pkgId, so the test set entry for
        // testSetId must exist there or the next line fails.
        PackageAdminData pkgAdminData = this.getPackageAdminData();
        TestSetAdminData testSetAdminData = pkgAdminData.getTestSetAdminData(this.testSetId);
        testSetAdminData.setESKMLoadedTimestamp(System.currentTimeMillis());
        
        try
		{
			CacheLoader.getInstance().buildScoreConfigFile(pkgAdminData, this.testSetId, adminCode, scoreVersion, scoreConfig);
		}
		catch (PackageFileException e)
		{
			Log.error("Error to generate scoer files", e);
		}
    }
    
	/**
	 * Load the ScoreConfig from the DB for all admins which were not loaded before.
	 * 
	 * @param adminList
	 * @throws Exception
	 */
    public void loadScoreConfig(List<AdminData> adminList)
    {
		PackageAdminData pkgAdminData = this.getPackageAdminData();

		List<AdminData> adminToBeLoad = new ArrayList<AdminData>();

		// An admin is skipped only if it is already cached and flagged for update. Every other
		// admin is loaded. Example: with A1 cached, A1 flagged for update is skipped, A1 not
		// flagged is reloaded, and an uncached A2 is loaded. With an empty map the whole list is
		// used as is.
		if (skmScoreMap.size() > 0)
		{
			for (AdminData adminData : adminList)
			{
				boolean found = false;
				Iterator<String> keyIt = skmScoreMap.keySet().iterator();
				while (keyIt.hasNext())
				{
					String adminCode = keyIt.next();
					if (adminData.getAdminCode().equals(adminCode))
					{
						if (adminData.isUpdate())
						{
							found = true;
							break;
						}
					}
				}
				
				if (!found)
				{
					// Skip loaded admins that are flagged for update.
					adminToBeLoad.add(adminData);						
				}
			}
		}
		else
		{
			adminToBeLoad = adminList;
		}
				
		// Cached admins missing from the active list are only collected here. They are removed
		// after the loads, so the emptiness check below still counts them.
		List<String> adminToBeRemove = new ArrayList<String>();
		if (skmScoreMap.size() > 0)
		{
			// Remove old adminCode which does not exist in new list.
			Set<String> adminSet = new HashSet<String>();
			for (AdminData adminData : pkgAdminData.getActiveAdmin())
			{
				adminSet.add(adminData.getAdminCode());
			}
			
			Iterator<String> keyIt = skmScoreMap.keySet().iterator();
			while (keyIt.hasNext())
			{
				String adminCode = keyIt.next();
				if (!adminSet.contains(adminCode))
				{
					adminToBeRemove.add(adminCode);
				}
			}
		}
		        
        long currTime = System.currentTimeMillis();

        ServerProperties.geteSKMWebServiceURL();
        Log.info("eSKM: start loading ScoreConfig {} ......", this.testSetId);

        for (AdminData admin : adminToBeLoad)
        {
            // Returns false both when the database has no rows for the admin and when the lookup
            // throws, and either case raises PackageCacheException.
            boolean flag = loadScoreConfigFromDB(admin, currTime);
            
            if (flag)
            {
            	// This admin exists in DB.
	            String adminCodeLoaded = findLoadedScoreConfig(admin.getAdminCode(), admin.getAdjAdminEndDate());
	            if (adminCodeLoaded != null)
	            {
	        		skmScoreMap.remove(adminCodeLoaded);

	        		Log.info("eSKM: loadScoreConfig(): ScoreConfig {} is removed", adminCodeLoaded);
	            }
            }
            else
            {
            	Log.info("eSKM: ScoreConfig object is not available in DB {}", this.pkgId);
            	throw new PackageCacheException("ScoreConfig object is not available in DB " + this.pkgId);
            }
        }
        
        // Fails when nothing is cached after loading, even if adminToBeLoad was empty.
        if (skmScoreMap.size() == 0)
        {
        	Log.info("eSKM: No ScoreConfig object is available {}", this.pkgId);
	        throw new PackageCacheException("No ScoreConfig object is available " + this.pkgId);        	
        }
        
        for (String adminCode : adminToBeRemove)
        {
        	// Remove old adminCode which does not exist in new list.
        	skmScoreMap.remove(adminCode);

        	Log.info("eSKM: ScoreConfig is removed. adminCode = {}", adminCode);
        }
        
        // Remove the outdated ScoreConfig objects for this new score version.
        removeOutdatedScoreConfigObject("eSKM: Optimizing the ScoreConfig loading list for loadScoreConfig(List<AdminData>)");

        Log.info("eSKM: complete loading ScoreConfig {}", this.testSetId);
    }
    
    /**
     * Load the ScoreConfig from DB for a specific admin.
     * 
     * @param adminData
     * @param scList
     */
    public void loadScoreConfig(AdminData adminData, List<String> scList)
    {
		PackageAdminData pkgAdminData = this.getPackageAdminData();

		List<String> adminToBeLoad = new ArrayList<String>();

		// Only score versions missing from this admin's map are fetched. If the admin has no entry
		// yet, every requested version is loaded.
		if (skmScoreMap.containsKey(adminData.getAdminCode()))
		{
			// Walks all keys only to reach this admin's own inner map, whose existence was checked
			// on the line above.
			Iterator<String> keyIt = skmScoreMap.keySet().iterator();
			while (keyIt.hasNext())
			{
				String adminCode = keyIt.next();
				if (adminData.getAdminCode().equals(adminCode))
				{
					Map<String, ScoreConfigData> map = skmScoreMap.get(adminCode);
					
					for (String sc: scList)
					{
						if (map.get(sc) == null)
						{
							// The combination of adminCode and scoreVersion does not exist.
							adminToBeLoad.add(sc);						
						}
					}
				}
			}
		}
		else
		{
			adminToBeLoad = scList;
		}
				
		// As in the list overload, inactive admins are gathered now and removed only after the
		// loads and the emptiness check.
		List<String> adminToBeRemove = new ArrayList<String>();
		if (skmScoreMap.size() > 0)
		{
			// Remove old adminCode which does not exist in new list.
			Set<String> adminSet = new HashSet<String>();
			for (AdminData admin : pkgAdminData.getActiveAdmin())
			{
				adminSet.add(admin.getAdminCode());
			}
			
			Iterator<String> keyIt = skmScoreMap.keySet().iterator();
			while (keyIt.hasNext())
			{
				String adminCode = keyIt.next();
				if (!adminSet.contains(adminCode))
				{
					adminToBeRemove.add(adminCode);
				}
			}
		}
		        
        long currTime = System.currentTimeMillis();

        ServerProperties.geteSKMWebServiceURL();
        Log.info("eSKM: start loading ScoreConfig {} ......", this.testSetId);

        for (String sc : adminToBeLoad)
        {
            // A version the database cannot return, or a database error, aborts with
            // PackageCacheException naming package and version. Versions already loaded in this
            // loop stay cached.
            boolean flag = loadScoreConfigFromDB(adminData, sc, currTime);
            
            if (!flag)
            {
            	Log.info("eSKM: ScoreConfig object is not available in DB {}, sc = {}", this.pkgId, sc);
            	throw new PackageCacheException("ScoreConfig object is not available in DB " + this.pkgId + "." + sc);
            }
        }
        
        if (skmScoreMap.size() == 0)
        {
        	Log.info("eSKM: No ScoreConfig object is available {}", this.pkgId);
	        throw new PackageCacheException("No ScoreConfig object is available " + this.pkgId);        	
        }
        
        for (String adminCode : adminToBeRemove)
        {
        	// Remove old adminCode which does not exist in new list.
        	skmScoreMap.remove(adminCode);

        	Log.info("eSKM: ScoreConfig is removed. adminCode = {}", adminCode);
        }
        
        // Remove the outdated ScoreConfig objects for this new score version.
        removeOutdatedScoreConfigObject("eSKM: Optimizing the ScoreConfig loading list for loadScoreConfig(List<AdminData>)");

        Log.info("eSKM: complete loading ScoreConfig {}", this.testSetId);
    }

	/**
     * Load ScoreConfig from eSKM for a specific admin.
     * 
	 * @param programCode
	 * @param adminData
	 * @param currTime
	 */
    private void loadScoreConfigFromESKM(String url, String programCode, AdminData adminData, long currTime)
    {
        String eSKMPkgId = (this.isCompositePackage) ? this.testSetId : this.pkgId;
        // The test code is the three characters at index 3 to 5 of the id chosen above. This runs
        // before the try block, so an id shorter than six characters throws to the caller.
        String testCode = eSKMPkgId.substring(3, 6);

        Log.info("eSKM: loading ScoreConfig from URL = {}, package = {}, admin = {}", url, eSKMPkgId, adminData.getAdminCode());

        // Found before the fetch but used only after a compatible ScoreConfig arrives, so a failed
        // fetch leaves the other admin's entry in place.
        String adminCodeLoaded = this.findLoadedScoreConfig(adminData.getAdminCode(), adminData.getAdjAdminEndDate());
        
        try
        {
            ScoreConfig scoreConfig = null;
            
            // With the flag on, a bearer token from the OAuth token cache is sent, built from a
            // client id and secret held as AWS Secrets Manager parameters. With it off, the
            // configured LDAP user name and password are sent.
            if(ServerProperties.isEskmScoreConfigFlag())
            {
            	String token = OAuthEnums.BEARER.getValue() + OauthServiceUtils.getInstance().getCachedOAuthTokenByUrl(OAuthEnums.UNIFY_EXTERNAL_OAUTH_CACHE_ESKM.getValue(), ServerProperties.getOauthTokenURL(), ConfigParamCache.getInstance().getAwsSecretsManagerParamValue(OAuthEnums.UNIFY_EXTERNAL_CLIENT_ID_ESKM.getValue()), ConfigParamCache.getInstance().getAwsSecretsManagerParamValue(OAuthEnums.UNIFY_EXTERNAL_CLIENT_SECRET_ESKM.getValue()), ServerProperties.getEskmScoreConfigAudience());        	
               scoreConfig = ScoreConfigDataService.getScoreConfig(url, programCode, testCode, adminData.getAdminCode(), eSKMPkgId, token);
            }else {
            	scoreConfig = ScoreConfigDataService.getScoreConfig(url, programCode, testCode, adminData.getAdminCode(), eSKMPkgId, ServerProperties.getiBTLDAPUserNameForESKM(), ServerProperties.getiBTLDAPPasswordForESKM());    
            }   
            
            // An incompatible format version throws into the catch below before any cache change,
            // so the cache keeps whatever it held.
            if (!ServerUtility.isFormatVersionCompatible(scoreConfig.getTestInfo().getFormatVersion()))
            {
            	throw new Exception("eSKM ScoreConfig format is not compatible with the eSKM jar: eSKM jar = " + 
                    ServerUtility.getESKMJarFormatVersion() + 
                    ", ScoreConfig = " + 
            		scoreConfig.getTestInfo().getFormatVersion());
            }
            
            if (adminCodeLoaded != null)
            {
        		skmScoreMap.remove(adminCodeLoaded);

        		Log.info("eSKM: loadScoreConfigFromESKM(): ScoreConfig {} is removed", adminCodeLoaded);
            }
            
            // Update the admin dates after retrieving ScoreConfig.
            ScoreConfigData scoreConfigData = new ScoreConfigData();
            // The admin dates copied here are later read by removePastAdmin for expiry, by
            // findLoadedScoreConfig for end dates, and by the pruning of outdated versions.
            scoreConfigData.setScoreConfig(scoreConfig);
            scoreConfigData.setCreateTimestamp(new Timestamp(currTime));
            scoreConfigData.setAdminCode(adminData.getAdminCode());
            scoreConfigData.setAdminStartDate(adminData.getAdjAdminStartDate());
            scoreConfigData.setAdminEndDate(adminData.getAdjAdminEndDate());
            scoreConfigData.setAdminLoadDate(adminData.getAdminLoadDate());
            scoreConfigData.setAdminExpDate(adminData.getAdminExpDate());
            scoreConfigData.setAdminCreateTime(adminData.getCreateTime());

        	Map<String, ScoreConfigData> scoreMap = skmScoreMap.get(scoreConfigData.getAdminCode());
            if (scoreMap == null)
            {
            	scoreMap = new HashMap<String, ScoreConfigData>();
        		skmScoreMap.put(adminData.getAdminCode(), scoreMap);
            }
            
        	FieldScoringTestInfo scoreInfo = scoreConfigData.getScoreConfig().getTestInfo();
    		// The version key comes from the fetched test info, not from adminData. Example: admin
    		// code "A1" and scoring version 4 give "A1.4".
    		String scVersion = scoreInfo.getAdminCode() + "." + scoreInfo.getAdminScoringVersion();
            
            // If the new ScoreConfig version is not loaded, then update the cache and save to database.
            if (scoreMap.get(scVersion) == null)
            {
                // Put the new loaded ScoreConfig in the cache.
            	scoreMap.put(scVersion, scoreConfigData);
                        
                // Generate score config file for future usage.
                PackageAdminData pkgAdminData = this.getPackageAdminData();
                TestSetAdminData testSetAdminData = pkgAdminData.getTestSetAdminData(this.testSetId);

                // Building the file can throw. Because the entry was put above, a failure here
                // leaves it cached but skips the timestamp and the database insert; the error is
                // caught below.
                CacheLoader.getInstance().buildScoreConfigFile(pkgAdminData, this.testSetId, adminData.getAdminCode(), scoreConfigData.getScoringVersion(), scoreConfigData);

                testSetAdminData.setESKMLoadedTimestamp(currTime);
                
                Log.info("eSKM Cache: ScoreConfig is loaded from eSKM. {}", scoreConfigData.getScoreConfigDataLog());

	            // Add the eSKM JSON data to the database for future usage.
	            ServerUtility.getResult1AccessUtilities().insertScoreConfig(this.pkgId, this.testSetId, adminData.getAdminCode(), scVersion, scoreConfigData);
	
	            Log.info("eSKM: ScoreConfig is inserted into database. {}", scoreConfigData.getScoreConfigDataLog());
            }
            else
            {
                Log.info("eSKM Cache: ScoreConfig version {}  from eSKM is already loaded.", scVersion);
            }
        }
        catch(Exception e)
        {
            Log.error("eSKM: loadScoreConfigFromESKM(), eSKM jar = {}", ServerUtility.getESKMJarFormatVersion(), e);
            
			ServerUtility.sendEmailAlertScoreConfig(url, this.pkgId, programCode, testCode, adminData.getAdminCode(), ServerUtility.getESKMJarFormatVersion(), e);
        }
    }
        
    /**
     * Return the admin code of a loaded score config of another admin whose admin end date matches the specified end date.
     * 
     * @param adminCode
     * @param endDate
     * @return
     */
    private String findLoadedScoreConfig(String adminCode, long endDate)
    {
        Iterator<Map<String, ScoreConfigData>> it1 = skmScoreMap.values().iterator();
        while (it1.hasNext())
        {
			Map<String, ScoreConfigData> map = it1.next();
			Iterator<ScoreConfigData> it2 = map.values().iterator();
			while (it2.hasNext())
			{
				ScoreConfigData scData = it2.next();
				
				if (!scData.getAdminCode().equals(adminCode))
				{
	        		if (endDate != 0 && scData.getAdminEndDate() == endDate)
	        		{
	        			return scData.getAdminCode();
	        		}
				}				
			}
		}
        
        return null;
    }
    
    /**
     * Load ScoreConfig from DB.
     * 
     * @param adminData
     * @param currTime
     * @return
     */
    private boolean loadScoreConfigFromDB(AdminData adminData, long currTime)
    {
        try
        {
            Log.info("eSKM: loading ScoreConfig from DB. admin = {}", adminData.getAdminCode());

            List<ScoreConfigData> dataList = ServerUtility.getResult1AccessUtilities().getScoreConfig(pkgId, testSetId, adminData);
            
            // The inner map is created only when rows exist, so an admin absent from the database
            // gets no empty entry.
            if (dataList != null && dataList.size() > 0)
            {
                Map<String, ScoreConfigData> scoreMap = skmScoreMap.get(adminData.getAdminCode());
                if (scoreMap == null)
                {
                	scoreMap = new HashMap<String, ScoreConfigData>();
            		skmScoreMap.put(adminData.getAdminCode(), scoreMap);
                }
                
	            TestSetAdminData testSetAdminData = this.getPackageAdminData().getTestSetAdminData(this.testSetId);	                    
	        	PackageAdminData pkgAdminData = this.getPackageAdminData();

				for (ScoreConfigData sc: dataList)
				{			        
		            scoreMap.put(sc.getScoringVersion(), sc);

		            CacheLoader.getInstance().buildScoreConfigFile(pkgAdminData, this.testSetId, adminData.getAdminCode(), sc.getScoringVersion(), sc);

		            Log.info("eSKM: ScoreConfig version [{}] is loaded from DB", sc.getScoreConfigDataLog());
				}
				
				testSetAdminData.setESKMLoadedTimestamp(currTime);
				
				return true;
            }
            else
            {
            	Log.info("eSKM: ScoreConfig is not found from DB");
            	return false;
            }
        }
        catch (Exception e)
        {
            // Every exception, including a file build failure partway through the rows, is logged
            // at info level and reported as false. Rows already put stay cached.
            Log.info("loadScoreConfigFromDB()", e);
        }
        
        return false;
    }

    /**
     * Load ScoreConfig from DB.
     * 
     * @param adminData
     * @param currTime
     * @return
     */
    private boolean loadScoreConfigFromDB(AdminData adminData, String scVersion, long currTime)
    {
        try
        {
            Log.info("eSKM: loading ScoreConfig from DB. admin = {}, sc = {}", adminData.getAdminCode(), scVersion);

            ScoreConfigData sc = ServerUtility.getResult1AccessUtilities().getScoreConfig(pkgId, testSetId, adminData, scVersion);
            
            if (sc != null)
            {
                Map<String, ScoreConfigData> scoreMap = skmScoreMap.get(adminData.getAdminCode());
                if (scoreMap == null)  
                {
                	scoreMap = new HashMap<String, ScoreConfigData>();
            		skmScoreMap.put(adminData.getAdminCode(), scoreMap);
                }
                
	            TestSetAdminData testSetAdminData = this.getPackageAdminData().getTestSetAdminData(this.testSetId);	                    
	        	PackageAdminData pkgAdminData = this.getPackageAdminData();

	            scoreMap.put(sc.getScoringVersion(), sc);
	            CacheLoader.getInstance().buildScoreConfigFile(pkgAdminData, this.testSetId, adminData.getAdminCode(), sc.getScoringVersion(), sc);

	            Log.info("eSKM: ScoreConfig version [{}] is loaded from DB", sc.getScoreConfigDataLog());
				
				testSetAdminData.setESKMLoadedTimestamp(currTime);
				
				return true;
            }
            else
            {
            	Log.info("eSKM: ScoreConfig is not found from DB, sc = {}", scVersion);
            	return false;
            }
        }
        catch (Exception e)
        {
            Log.info("loadScoreConfigFromDB()", e);
        }
        
        return false;
    }

    /*  ***********************************************************
     *   Cache API for the Aggregated Score Obj Cache
     *************************************************************
     */
	@Override
	public String getIdentifier()
	{
		return "eSKM";
	}

	@Override
	public boolean isLoaded()
	{
		// Always true, even for a draft or an empty map; use getStatusMessage to tell whether any
		// data is present.
		return true;
	}

	@Override
	public String getStatusMessage()
	{
		if (skmScoreMap.size() == 0)
		{
			return "Loaded/No Data";
		}
		else
		{
			return "Loaded";
		}
	}
	
	/**
	 * Picks the highest numbered version of the admin. It keeps keys that start with adminCode,
	 * parses the text after the first "." as an int, and takes the largest. Example: keys "A1.2"
	 * and "A1.10" give {2, 10}, so "A1.10" is used. A suffix that is not a number throws
	 * NumberFormatException.
	 */
	public synchronized ScoreConfigSession getScoreConfigSession(String adminCode)
    {
        if (adminCode == null)
        {
        	Log.info("eSKM Cache: AdminCode can't be null");
        	return null;
        }
        
        Map<String, ScoreConfigData> scoreMap = skmScoreMap.get(adminCode);
        if (scoreMap == null)
        {
        	Log.info("eSKM Cache: No ScoreConfig matches the adminCode = {}", adminCode);
        	printScoreMap();
        	return null;
        }
        
        // With container type 3, at most one expired admin is evicted before the lookup. The inner
        // map was already fetched above, so this call still reads it even if that admin is the one
        // evicted.
        if (ServerProperties.getContainerType() == 3)
        {
        	// Remove expired admin from the eSKM cache.
        	removePastAdmin();
        }
        
        TreeSet<Integer> map = new TreeSet<Integer>();

        Iterator<String> keyIt = scoreMap.keySet().iterator();
        while (keyIt.hasNext())
        {
            String v = keyIt.next();
            if (v.startsWith(adminCode))
            {
            	String s = v.substring(v.indexOf(".") + 1);
        		map.add(Integer.parseInt(s));
            }
        }
        
        if(map.size() == 0)
        {
        	Log.info("eSKM Cache: No ScoreConfig matches the adminCode = {}", adminCode);
        	printScoreMap();
        	return null;
        }
		        
        // Rebuilds the key from adminCode and the chosen number, so a key with leading zeros in
        // its suffix would not be found here.
        ScoreConfigData data = scoreMap.get(adminCode + "." + map.last());
        
        return ScoreConfigSessionManager.getScoreConfigSession(data.getScoreConfig());
    }

    /**
     * Finds the first cached version whose admin expiry time is at or before now, then drops that
     * admin's whole entry. The labeled break ends the scan at the first hit, so at most one admin
     * is removed per call, chosen by HashMap order.
     */
    public void removePastAdmin()
    {
    	long currTime = System.currentTimeMillis();
    	
    	List<String> pastAdminList = new ArrayList<String>();

    	Iterator<Map<String, ScoreConfigData>> it1 = skmScoreMap.values().iterator();
        loop:
        while (it1.hasNext())
        {
        	Map<String, ScoreConfigData> scMap = it1.next();
        	
			Iterator<ScoreConfigData> it2 = scMap.values().iterator();
			while (it2.hasNext())
			{
				ScoreConfigData data = it2.next();
				
				if(data.getAdminExpDate() <= currTime)
				{
					Log.info("eSKM Cache: ScoreConfig is removed due to admin expiration. adminCode = {}, expiration = {}", data.getAdminCode(), data.getAdminExpDateString());
					
					pastAdminList.add(data.getAdminCode());
					break loop;
				}
			}
        }
        
        for (String adminCode : pastAdminList)
        {
    		skmScoreMap.remove(adminCode);
		}
    }    

    /**
     * Exact lookup with no expiry handling; an unknown admin or version gives null.
     */
    public synchronized ScoreConfigSession getScoreConfigSession(String adminCode, String scoreVersion)
    {
    	Map<String, ScoreConfigData> scoreMap = skmScoreMap.get(adminCode);
    	if (scoreMap != null)
    	{
        	ScoreConfigData data = scoreMap.get(scoreVersion);
            if (data != null)
            {
    	        return ScoreConfigSessionManager.getScoreConfigSession(data.getScoreConfig());
            }
    	}
    	
        return null;
    }

    public synchronized ScoreConfigData getScoreConfig(String adminCode, String scoreVersion)
    {
    	Map<String, ScoreConfigData> scoreMap = skmScoreMap.get(adminCode);
    	if (scoreMap != null)
    	{
            return scoreMap.get(scoreVersion);
        }
    	
        return null;
    }
        
    /**
     * Returns new maps and lists, but the ScoreConfigData objects inside are the cached ones, so
     * changing them changes the cache.
     */
    public synchronized Map<String, List<ScoreConfigData>> getScoreConfigMap()
    {
    	Map<String, List<ScoreConfigData>> map = new HashMap<String, List<ScoreConfigData>>();
    	
    	Iterator<String> keyIt = skmScoreMap.keySet().iterator();
    	while (keyIt.hasNext())
    	{
    		String adminCode = keyIt.next();
    		
    		Map<String, ScoreConfigData> scoreMap = skmScoreMap.get(adminCode);
    		
    		map.put(adminCode, new ArrayList<ScoreConfigData>(scoreMap.values()));
    	}
    	
    	return map;
    }
    
    /**
     * True whenever an inner map exists, even one that pruning has left empty.
     */
    public boolean isAdminLoaded(String adminCode)
	{
    	return skmScoreMap.get(adminCode) != null;
	}

    /**
     * Returns the cached versions in the order requested and silently skips versions that are not
     * cached.
     */
    public synchronized List<ScoreConfigData> getScoreConfig(String adminCode, List<String> scoreVersion)
    {
        Map<String, ScoreConfigData> scoreMap = skmScoreMap.get(adminCode);

        List<ScoreConfigData> list = new ArrayList<ScoreConfigData>();
        // An admin that is not cached gives an empty list.
        if (scoreMap == null)
        {
            return list;
        }
        
        for (String ver : scoreVersion)
        {
            ScoreConfigData data = scoreMap.get(ver);
            if (data != null)
            {
            	list.add(data);
            }
        }
        
        return list;
    }

    /**
     * Adds pushed-in versions keyed by their scoring version, replacing equal keys. Unlike the
     * four-argument loadScoreConfig, it writes no database row, builds no file and stamps no time.
     * A null or empty list is a no-op that does not create an entry for the admin.
     */
    public synchronized void addScoreConfig(String adminCode, List<ScoreConfigData> scoreConfigList, boolean isValidate)
    {
    	if (scoreConfigList == null || scoreConfigList.size() <= 0)
		{
			return;
		}
    	
        Map<String, ScoreConfigData> scoreMap = skmScoreMap.get(adminCode);
        if (scoreMap == null)
        {
        	scoreMap = new HashMap<String, ScoreConfigData>();
    		skmScoreMap.put(adminCode, scoreMap);
        }
        
        for (ScoreConfigData sc : scoreConfigList)
        {
            scoreMap.put(sc.getScoringVersion(), sc);
            
        	Log.info("eSKM UPDATE: ScoreConfig is added to the cache. {}", sc.getScoreConfigDataLog());            
        }
        
        if (isValidate)
		{
			// Remove outdated ScoreConfig objects.
			removeOutdatedScoreConfigObject(adminCode, "eSKM UPDATE: Optimizing the ScoreConfig loading list for addScoreConfig()");
		}
    }

    /**
     * Keeps only the versions named in scList and removes every other cached version of the admin.
     * Example: cached "A1.1", "A1.2" and "A1.3" with scList ["A1.3"] removes the first two and
     * returns true. The admin's entry is dropped once none are left, and false means nothing was
     * removed.
     */
    public synchronized boolean removeScoreConfig(String adminCode, List<String> scList)
    {
    	boolean isRemoved = false;
        Map<String, ScoreConfigData> scoreMap = skmScoreMap.get(adminCode);
        if (scoreMap != null)
        {
        	Set<String> set = new HashSet<String>(scList);
        	
        	List<String> removeList = new ArrayList<String>();
        	
        	Iterator<String> it = scoreMap.keySet().iterator();
        	while (it.hasNext())
        	{
        		String ver = it.next();
        		if (!set.contains(ver))
        		{
        			removeList.add(ver);
        		}        		
        	}        	

        	// Keys are gathered first and removed afterwards, because removing from the HashMap
        	// while its key iterator runs would make the iterator throw
        	// ConcurrentModificationException.
        	for (String ver : removeList)
        	{
        		scoreMap.remove(ver);
        	}
        	
        	if (scoreMap.size() == 0)
            {
            	skmScoreMap.remove(adminCode);
            }
        	
        	if (removeList.size() > 0)
        	{
        		isRemoved = true;
        		
                Log.info("eSKM Cache: ScoreConfig {} are removed", removeList);
        	}
        }

        return isRemoved;
    }

    public List<String> getLoadedScoreVersions(String adminCode)
    {
        Map<String, ScoreConfigData> scoreMap = skmScoreMap.get(adminCode);

		// The admin must be cached. For an unknown code scoreMap is null and this line throws
		// NullPointerException.
		return new ArrayList<String>(scoreMap.keySet());
    }

    public boolean unloadScoreConfigObject(String adminCode)
    {
		boolean isRemoved = skmScoreMap.remove(adminCode) != null;
		
		if (isRemoved)
		{
			Log.info("eSKM Cache: ScoreConfig {} are removed", adminCode);			
		}
		
		return isRemoved;
    }
    
    public List<String> getLoadedAdminList()
    {
    	if (skmScoreMap.size() > 0)
		{
			return new ArrayList<String>(skmScoreMap.keySet());
		}
    	
		return new ArrayList<String>();		
    }

	/**
	 * The per-admin prune only changes inner maps, so this iteration over the outer key set is not
	 * disturbed.
	 */
	private void removeOutdatedScoreConfigObject(String log)
	{
		// Remove outdated ScoreConfig objects.
		Iterator<String> adminList = skmScoreMap.keySet().iterator();
		while (adminList.hasNext())
		{
			String adminCode = adminList.next();
			
			removeOutdatedScoreConfigObject(adminCode, log);
		}
	}

	/**
	 * Passes the admin's adjusted start date and all its cached versions to
	 * ServerUtility.getOutdatedScoreConfigObject. Each version key it returns is removed from the
	 * cache and from the test set's eSKM version record. An admin absent from the package admin
	 * data, or not cached, is left untouched. An emptied inner map keeps its admin key.
	 */
	public void removeOutdatedScoreConfigObject(String adminCode, String log)
	{
		PackageAdminData pkgAdminData = this.getPackageAdminData();

		// Find the admin.
		AdminData adminData = pkgAdminData.getAdminData(adminCode);
		if (adminData == null)
		{
			Log.info("eSKM Cache: can't find the AdminData for adminCode = {}", adminCode);
			return;
		}
		
		Map<String, ScoreConfigData> scoreMap = skmScoreMap.get(adminCode);
		if (scoreMap == null)
		{
			Log.info("eSKM Cache: ScoreConfig is not loaded for adminCode = {}", adminCode);
			return;
		}

		List<ScoreConfigData> list = new ArrayList<ScoreConfigData>(scoreMap.values());
		List<String> removeList = ServerUtility.getOutdatedScoreConfigObject(adminData.getAdjAdminStartDate(), list, log + ". Admin = " + adminCode);
		if (removeList.size() > 0)
		{
    		for (String ver : removeList)
    		{
    			// Remove this ScoreConfig version from the list.
        		scoreMap.remove(ver);
        		
    			// Remove this ScoreConfig version from the data entry.
        		pkgAdminData.getTestSetAdminData(testSetId).removeESKMVersion(adminCode, ver);

        		Log.info("eSKM Cache: ScoreConfig version = {} is removed", ver);
    		}
		}
	}

    /**
     * Drops cached admins whose code is not in the package's active admin code list. Codes are
     * collected first for the same iterator reason as in removeScoreConfig.
     */
    public void removeInactiveAdmin()
    {
    	PackageAdminData pkgAdminData = getPackageAdminData();

    	// Remove inactive admin from the list.
    	Set<String> activeAdminSet = new HashSet<String>(pkgAdminData.getActiveAdminCodeList());

    	List<String> removeList = new ArrayList<String>();
    	Iterator<String> it = skmScoreMap.keySet().iterator();
    	while (it.hasNext())
    	{
    		String adminCode = it.next();
    		
    		if (!activeAdminSet.contains(adminCode))
    		{
    			removeList.add(adminCode);
    		}
    	}
    	
    	for (String adminCode : removeList)
    	{
			skmScoreMap.remove(adminCode);
			
			Log.info("eSKM UPDATE: inactive admin is removed. pkgId = {}, testSetId = {}. adminCode = {}", pkgId, testSetId, adminCode);
    	}
    }
    
    /**
     * Get the cached PackageAdminData object in the cache.
     * 
     * @return
     */
	@SuppressWarnings("unchecked")
	private PackageAdminData getPackageAdminData()
	{
	    HashMap<String, Object> packageList = CacheLoader.getInstance().getPackageCache().get(this.pkgId);
	    if (packageList != null)	    	
	    {
	    	Log.info("eSKM: PackageAdminData is retrieved from CacheLoader");
	    	
	    	return (PackageAdminData) packageList.get("PACKAGE_INFO");
	    }
	    else
	    {
	    	Log.info("eSKM: PackageAdminData is retrieved from CacheManager");
	    	
	    	return CacheManager.getInstance().getLoadedPackage(this.pkgId);
	    }
	}
	
	/**
	 * Resets to an empty list the eSKM version record of each admin that has no inner map here, so
	 * the record lists no versions for admins this cache does not hold. An admin with an empty
	 * inner map keeps its record.
	 */
	public void setESKMForAdmin(PackageAdminData pkgAdminData)
	{
		TestSetAdminData testSetAdminData = pkgAdminData.getTestSetAdminData(this.testSetId);
		
		for (String adminCode : testSetAdminData.getESKMVersionAdminCodeList())
		{
	    	Map<String, ScoreConfigData> scoreMap = skmScoreMap.get(adminCode);
	    	if (scoreMap == null)
	        {
	        	testSetAdminData.setESKMVersion(adminCode, new ArrayList<String>());
	        }
		}		
	}
	
	/**
	 * Synchronize admin data when admin dates are updated.
	 * 
	 * @param pkgAdminData
	 */
	public void synchronizeAdmin(PackageAdminData pkgAdminData)
	{
		List<AdminData> adminList = pkgAdminData.getAdminList();
		
		for (AdminData adminData : adminList)
		{
			Map<String, ScoreConfigData> map = skmScoreMap.get(adminData.getAdminCode());
			
			if (map != null)
			{
				for (ScoreConfigData scData : map.values())
				{
					scData.setAdminStartDate(adminData.getAdjAdminStartDate());
					scData.setAdminEndDate(adminData.getAdjAdminEndDate());
					scData.setAdminLoadDate(adminData.getAdminLoadDate());
					scData.setAdminExpDate(adminData.getAdminExpDate());
				}
			}
		}
	}
	
	/**
	 * Logs every admin code with its version keys, in HashMap order.
	 */
	private void printScoreMap()
	{
		Log.info("eSKM ScoreConfig Map:");
		Iterator<String> keyIt = skmScoreMap.keySet().iterator();
        while (keyIt.hasNext())
        {
        	String adminCode = keyIt.next();
        	
        	Log.info("  admin = {}", adminCode);
        	Map<String, ScoreConfigData> scoreMap = skmScoreMap.get(adminCode);

        	Iterator<String> keyIt2 = scoreMap.keySet().iterator();
            while (keyIt2.hasNext())
            {
        		String v = keyIt2.next();
	        	
            	Log.info("    version = {}", v);
            }
        }
	}
}
