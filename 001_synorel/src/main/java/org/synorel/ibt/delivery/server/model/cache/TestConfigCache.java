/*
 * Caches the delivery weights of one package and test set, per admin code and per form-blocking
 * window, and picks a form for a delivery request from them. The constructor loads the active
 * admins' weights, drops expired admins, loads the block forms, and then writes the update times
 * back into the package's admin data. Admin-level and block-level entries live in two separate
 * maps, and lookups choose between them by key prefix. Selection filters an admin's weights by
 * constraint, then drops blocked and excluded forms, then takes either the next round-robin
 * position or a random pick by weight. Each load records load timestamps through the base class.
 */
package org.synorel.ibt.delivery.server.model.cache;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.synorel.ibt.delivery.server.common.paramdata.AdminData;
import org.synorel.ibt.delivery.server.common.paramdata.DeliveryWeight;
import org.synorel.ibt.delivery.server.common.paramdata.FormBlockInfo;
import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.delivery.server.common.paramdata.TestConfigData;
import org.synorel.ibt.delivery.server.common.paramdata.TestSetAdminData;
import org.synorel.ibt.delivery.server.controller.algorithm.RandomMethods;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TestConfigCache extends CacheableImpl
{
   private static final Logger Log =
         LoggerFactory.getLogger(TestConfigCache.class);
   private static final long serialVersionUID = 4319527701730376251L;
   private String pkgId;
   private String testSetId;
   /**
    * Delivery weights per admin code, one TestConfigData per admin that had at least one weight
    * row.
    */
   private Map<String, TestConfigData> testConfigMap =
         new HashMap<String, TestConfigData>();
   /**
    * Delivery weights per form-block id, holding only block windows that had weight rows; the
    * clear-and-refill in loadBlockFormData keeps this same map instance.
    */
   private Map<String, TestConfigData> blockFormMap =
         new HashMap<String, TestConfigData>();
   /**
    * Last index handed out per constraint for round-robin selection; "No Constraint" is the key
    * for calls with a null constraint.
    */
   private HashMap<String,Integer> roundRobinIndex =
         new HashMap<String,Integer>();
   /**
    * Set to true once a bulk admin load or a block-form load completes without an exception, and
    * never reset to false here.
    */
   private boolean isLoaded;

   /**
    * Returns a new cache with the same package, test set and package reader but no loaded data, so
    * its isLoaded is false until one of the load methods runs on it.
    */
   public TestConfigCache getEmptyCache()
   {
      TestConfigCache tcCache = new TestConfigCache();
      tcCache.pkgId = this.pkgId;
      tcCache.testSetId = this.testSetId;
      tcCache.setPackageReader(this.getPackageReader());

      return tcCache;
   }

   public TestConfigCache(String pkgId, String testSetId)
   {
      this.pkgId = pkgId;
      this.testSetId = testSetId;
      // Seeding -1 makes the first unconstrained round-robin call return (−1 + 1) % range = 0.
      roundRobinIndex.put("No Constraint", -1);
      this.loadTestConfigData();
   }

   /**
    * Leaves both ids null and loads nothing; getEmptyCache uses this constructor and then fills in
    * the ids.
    */
   public TestConfigCache()
   {
      
   }

   @Override
   public String getIdentifier()
   {
      return "TEST_CONFIGURATION";
   }

   @Override
   public boolean isLoaded()
   {
      return this.isLoaded;
   }

   @Override
   public String getStatusMessage()
   {
      // Both maps must be empty for the "no data" message, so a cache that holds only block forms
      // still reports "Loaded".
      if(testConfigMap.size()==0 && blockFormMap.size()==0)
         return "Loaded/No Data";
      else
         return "Loaded";
   }

   public boolean isEmpty(String adminCode)
   {
      // True both when the admin was never loaded and when its fetch returned no weight rows,
      // since neither case puts an entry.
      return testConfigMap.get(adminCode) == null;
   }

   /**
    * The order matters: admins are loaded before expired ones are pruned, and the update times are
    * copied into the package admin data only after both maps are final. Passing 0 as the old block
    * time means the block loaded timestamp is refreshed whenever any block form has a non-zero
    * update time.
    */
   public void loadTestConfigData()
   {
      PackageAdminData pkgAdminData = getPackageAdminData();
      loadTestConfigData(pkgAdminData.getActiveAdmin());
      unloadExpiredAdmin();
      loadBlockFormData(pkgAdminData.getBlockFormList(testSetId));
      setTestConfigInfoForAdmin(pkgAdminData);
      setTestConfigInfoForBlocking(pkgAdminData, 0);
   }

   /**
    * Loads only the admins in the list that are not cached yet; when the cache is empty, the whole
    * list is loaded. An exception stops the loop but keeps the admins already put in the map, and
    * it leaves isLoaded unchanged.
    */
   public void loadTestConfigData(List<AdminData> adminList)
   {
      try
      {
         resetLoadTimestamp();
         PackageAdminData pkgAdminData = getPackageAdminData();
         List<AdminData> adminToBeLoad = new ArrayList<AdminData>();
         // Captured before the fetches, so the recorded load time is the start of this pass and
         // not its end.
         long currTime = System.currentTimeMillis();
         if (testConfigMap.size() > 0)
         {
            for(AdminData adminData : adminList)
            {
               boolean isToLoad = true;
               // Linear scan over the cached codes; the result is the same as
               // testConfigMap.containsKey on the admin code.
               for(String adminCode : testConfigMap.keySet())
               {
                  if (adminData.getAdminCode().equals(adminCode))
                  {
                     isToLoad = false;
                     break;
                  }
               }
               if (isToLoad)
               {
                  adminToBeLoad.add(adminData);
               }
            }
         }
         else
         {
            // Aliases the caller's list rather than copying it; it is only read below.
            adminToBeLoad = adminList;
         }

         for(AdminData adminData : adminToBeLoad)
         {
            List<DeliveryWeight> configDataList =
                  ServerUtility.getResult1AccessUtilities()
                        .getDeliveryWeightLatestVersion(pkgId, testSetId, adminData.getAdminCode());
            // An admin with no weight rows gets no map entry, so a later call will try to fetch it
            // again.
            if (configDataList.size() > 0)
            {
               TestConfigData testConfigData = new TestConfigData();
               testConfigData.setAdminCode(adminData.getAdminCode());
               testConfigData.setDeliveryWeights(configDataList);
               testConfigMap.put(adminData.getAdminCode(), testConfigData);
               // the file is named after the configuration's update time
               pkgAdminData.getTestSetAdminData(testSetId).setTestConfigUpdateTime(adminData.getAdminCode(), testConfigData.getUpdateTime());
               CacheLoader.getInstance().buildTestConfigFile(pkgAdminData, testSetId, adminData.getAdminCode(), testConfigData);
            }
            Log.info("Test Configuration is loaded for Admin Code = {}, Admin Start = {}, Admin End = {}",
                  adminData.getAdminCode(), adminData.getAdjAdminStartDateString(),
                  adminData.getAdjAdminEndDateString());
         }
         // The timestamp advances when at least one admin was attempted, even if none of them had
         // weight rows.
         if (adminToBeLoad.size() > 0)
         {
            setLoadTimestamp(currTime);
         }
         isLoaded = true;
      }
      catch(Exception e)
      {
         Log.error("loadTestConfigData(): Unable to load the TestConfigCache object", e);
      }
   }

   public void loadTestConfigData(AdminData adminData)
   {
      loadTestConfigData(adminData, false);
   }

   /**
    * With isForceToLoad false, an admin that is already cached is left alone and no load timestamp
    * is set; with true, its entry is replaced by the latest fetched version.
    */
   public void loadTestConfigData(AdminData adminData, boolean isForceToLoad)
   {
      try
      {
         resetLoadTimestamp();
         PackageAdminData pkgAdminData = getPackageAdminData();
         Log.info("Test Configuration is loading for Admin Code = {}, isForceToLoad = {}", adminData.getAdminCode(), isForceToLoad);
         if (isForceToLoad || testConfigMap.get(adminData.getAdminCode()) == null)
         {
            List<DeliveryWeight> configDataList =
                  ServerUtility.getResult1AccessUtilities()
                        .getDeliveryWeightLatestVersion(pkgId, testSetId, adminData.getAdminCode());
            if (configDataList.size() > 0)
            {
               TestConfigData testConfigData = new TestConfigData();
               testConfigData.setAdminCode(adminData.getAdminCode());
               testConfigData.setDeliveryWeights(configDataList);
               testConfigMap.put(adminData.getAdminCode(), testConfigData);
               // the file is named after the configuration's update time
               pkgAdminData.getTestSetAdminData(testSetId).setTestConfigUpdateTime(adminData.getAdminCode(), testConfigData.getUpdateTime());
               CacheLoader.getInstance().buildTestConfigFile(pkgAdminData, testSetId, adminData.getAdminCode(), testConfigData);
            }
            // Set after any fetch attempt, including one that returned no rows, and left unset
            // when the admin was skipped.
            setLoadTimestamp(System.currentTimeMillis());
            Log.info("Test Configuration is loaded for Admin Code = {}, Admin Start = {}, Admin End = {}",
                  adminData.getAdminCode(), adminData.getAdjAdminStartDateString(),
                  adminData.getAdjAdminEndDateString());
         }
      }
      catch(Exception e)
      {
         Log.error("loadTestConfigData(): Unable to load the TestConfigCache object", e);
      }
   }

   /**
    * Removes only admins that the package admin data still knows, that are inactive, and whose
    * expiry time has passed; cached codes missing from the package data are kept.
    */
   public void unloadExpiredAdmin()
   {
      PackageAdminData pkgAdminData = getPackageAdminData();
      // Codes are collected first and removed afterwards, because removing from a HashMap while
      // iterating its keySet would throw ConcurrentModificationException.
      List<String> adminToBeRemove = new ArrayList<String>();
      long currTime = System.currentTimeMillis();
      for(String adminCode : testConfigMap.keySet())
      {
         AdminData adminData = pkgAdminData.getAdminData(adminCode);
         if (adminData != null && !adminData.isActive() &&
               adminData.getAdminExpDate() < currTime)
         {
            adminToBeRemove.add(adminCode);
         }
      }
      for(String adminCode : adminToBeRemove)
      {
         testConfigMap.remove(adminCode);
         Log.info("Test Configuration is removed. adminCode = {}", adminCode);
      }
      if (adminToBeRemove.size() > 0)
      {
         setLoadTimestamp(currTime);
      }
   }

   /**
    * Each block window is keyed by its form-block id, which is also stored as the entry's admin
    * code so that getBlockForms can look it up again.
    */
   public void loadBlockFormData(List<FormBlockInfo> blockFormList)
   {
      try
      {
         // Block forms are rebuilt from scratch on every call. The new entries are collected first,
         // so a fetch that fails partway leaves the loaded block forms as they were.
         Map<String, TestConfigData> newBlockFormMap = new HashMap<String, TestConfigData>();
         resetLoadTimestamp();
         for(FormBlockInfo formBlockInfo : blockFormList)
         {
            List<DeliveryWeight> configDataList =
                  ServerUtility.getResult1AccessUtilities()
                        .getDeliveryWeightLatestVersion(pkgId, testSetId,
                              formBlockInfo.getFormBlockId());
            if (configDataList.size() > 0)
            {
               TestConfigData testConfigData = new TestConfigData();
               testConfigData.setAdminCode(formBlockInfo.getFormBlockId());
               testConfigData.setFormBlockStartDate(formBlockInfo
                     .getStartDate());
               testConfigData.setFormBlockEndDate(formBlockInfo.getEndDate());
               testConfigData.setDeliveryWeights(configDataList);
               newBlockFormMap.put(formBlockInfo.getFormBlockId(),
                     testConfigData);
            }

            Log.info("Form blocking is loaded for Admin Code = {}, Admin Start = {}, Admin End = {}",
                  formBlockInfo.getFormBlockId(), formBlockInfo.getStartDate(), formBlockInfo.getEndDate());
         }
         // Refilling the existing map instead of assigning newBlockFormMap keeps any reference
         // obtained from getBlockForms() in sync.
         blockFormMap.clear();
         blockFormMap.putAll(newBlockFormMap);
         PackageAdminData pkgAdminData = getPackageAdminData();
         // The block-form file is rebuilt from the whole map, including when the list is empty.
         CacheLoader.getInstance().buildBlockFormFile(pkgAdminData, testSetId, blockFormMap);
         setLoadTimestamp(System.currentTimeMillis());
         isLoaded = true;
      }
      catch(Exception e)
      {
         Log.error("loadTestConfigData(): Unable to load the TestConfigCache object", e);
      }
   }

   /**
    * Codes starting with "Blocked Forms" are looked up among the block windows and all other codes
    * among the admins; a null adminCode throws NullPointerException.
    */
   public TestConfigData getTestConfigData(String adminCode)
   {
      if (adminCode.startsWith("Blocked Forms"))
         return blockFormMap.get(adminCode);
      else
         return testConfigMap.get(adminCode);
   }

   public void setTestConfigData(String adminCode, TestConfigData testConfigData)
   {
      testConfigMap.put(adminCode, testConfigData);
   }

   public boolean removeTestConfigData(String adminCode)
   {
      return (testConfigMap.remove(adminCode) != null);
   }

   /**
    * Windows are half-open, so with start 100 and end 200, a time of 200 matches nothing. If
    * windows overlap, the one returned depends on HashMap iteration order.
    */
   public TestConfigData getBlockForm(long adminTime)
   {
      for(TestConfigData testConfigData : blockFormMap.values())
      {
         if (testConfigData.getFormBlockStartDate() <= adminTime &&
               adminTime < testConfigData.getFormBlockEndDate())
         {
            return testConfigData;
         }
      }
      return null;
   }
   
   /**
    * Returns the live map, so changes made by the caller affect this cache.
    */
   public Map<String,TestConfigData> getBlockForms()
   {
      return blockFormMap;
   }

   /**
    * Gives the set of form codes listed in the given window's weights. A null argument or an id
    * that is no longer cached gives an empty set, which means nothing is blocked.
    */
   public Set<String> getBlockForms(TestConfigData blockAdminData)
   {
      if (blockAdminData != null)
      {
         TestConfigData testConfigData = blockFormMap.get(blockAdminData.getAdminCode());
         if (testConfigData != null)
         {
            Set<String> dataSet = new HashSet<String>();
            for(DeliveryWeight data : testConfigData.getDeliveryWeights())
            {
               dataSet.add(data.getForm());
            }
            return dataSet;
         }
      }
      return new HashSet<String>();
   }

   public void setBlockForms(Map<String,TestConfigData> blockFormMap)
   {
      this.blockFormMap = blockFormMap;
   }

   public void clearBlockForms()
   {
      blockFormMap.clear();
   }

   /**
    * Selection runs in stages: validate the inputs and the admin window, filter by constraint and
    * weight, drop blocked forms, drop excluded forms, then take a round-robin position or a random
    * pick by weight. The DeliveryWeight returned from a successful pick is the cached object
    * itself, not a copy.
    */
   public DeliveryWeight getTestConfigData(String constraint, String adminCode,
         long adminTime, List<String> excludeForms)
   {
      DeliveryWeight notAppTC = new DeliveryWeight();
      notAppTC.setPkgId(pkgId);
      notAppTC.setAdminCode(adminCode);
      notAppTC.setConstraint(constraint);
      // Marked not applicable explicitly, which distinguishes this result from the empty result
      // built when every form was filtered out.
      notAppTC.setApplicable(false);

      if (constraint== null || constraint.equals("") ||
            adminCode==null || adminCode.equals(""))
      {
         return notAppTC;
      }

      // Clears the block marker that an earlier call may have left on the cached weights before
      // this call sets it again.
      resetTestConfigData(adminCode);
      TestConfigData testConfigData = getTestConfigData(adminCode);
      AdminData adminData = getPackageAdminData().getAdminData(adminCode);
      // The admin window is half-open on its adjusted dates, so a time equal to the adjusted end
      // is rejected.
      if (testConfigData == null || adminTime < adminData.getAdjAdminStartDate() ||
            adminData.getAdjAdminEndDate() <= adminTime)
      {
         Log.info("The admin {} is not applicable",
            adminCode +((testConfigData == null)? "" :
            " with start = " + new Timestamp(adminData.getAdjAdminStartDate())
            + " and end = " + new Timestamp(adminData.getAdjAdminEndDate())));
         return notAppTC;
      }

      // return if there is no default constraint specified and the constraint is
      // "000" (no constraint)
      if (!testConfigData.isDefaultConstraint() &&
            constraint.equals("000"))
      {
         return notAppTC;
      }

      TestConfigData blockForm = getBlockForm(adminTime);
      Set<String> blockFormSet = this.getBlockForms(blockForm);

      // get for corresponding constraint and remove the form blocked, get the
      // map for the selection
      Map<String,DeliveryWeight> resultMap = new HashMap<String,DeliveryWeight>();
      // The constraint match ignores case, and the 1e-09 cut-off drops zero-weight rows. Keying by
      // form keeps only the last matching row for a form.
      for(DeliveryWeight data : testConfigData.getDeliveryWeights())
      {
         if (data.getConstraint().equalsIgnoreCase(constraint) &&
               data.getWeight() > 1e-09)
         {
            resultMap.put(data.getForm(), data);
            Log.info("Constraint Selection: {}; weight = {}", data.getForm(), data.getWeight());
         }
      }

      // block form list
      List<String> blockFormList = new ArrayList<String>();
      // Forms that stay selectable get the active window's admin code recorded on them; this
      // writes into the cached DeliveryWeight objects.
      for(DeliveryWeight data : resultMap.values())
      {
         if (!blockFormSet.contains(data.getForm()))
         {
            if (blockForm != null)
            {
               data.setAppliedBlockAdminCode(blockForm.getAdminCode());
            }
            continue;
         }
         else
         {
            blockFormList.add(data.getForm());
            Log.info("Blocked Form: {}; weight = {}", data.getForm(), data.getWeight());
         }
      }
      // remove block form
      for(String formCode : blockFormList)
      {
         resultMap.remove(formCode);
      }

      // get the exclusion form list
      List<String> excludeFormList = new ArrayList<String>();
      if (excludeForms != null && excludeForms.size() > 0)
      {
         Set<String> set = new HashSet<String>(excludeForms);
         for(DeliveryWeight data : resultMap.values())
         {
            // A form is excluded on an exact match, or when its first nine characters equal an
            // excluded code; for example, an excluded "ABCDEFGHI" also removes "ABCDEFGHI02".
            if (set.contains(data.getForm()) || (data.getForm() != null &&
                  data.getForm().length() >= 9 && set.contains(data.getForm().substring(0, 9))))
            {
               Log.info("Excluded Form: {}", data.getForm());
               excludeFormList.add(data.getForm());
            }
         }
      }
      // remove the excluded forms
      for(String formCode : excludeFormList)
      {
         resultMap.remove(formCode);
      }

      // pick up the round robin index
      int index = getRoundRobinIndex(constraint, resultMap.size());
      if (index >= 0)
      {
         Log.info("Round Robin index = {}", index);
         // The position indexes the HashMap's value order, so which form a given index names can
         // change when the set of remaining forms changes.
         return new ArrayList<DeliveryWeight>(resultMap.values()).get(index);
      }

      // form for selection after applied block form, or excluded forms
      if (resultMap.size() > 0)
      {
         // random selection
         List<DeliveryWeight> resultList =
               new ArrayList<DeliveryWeight>(resultMap.values());
         // Weights are copied in list order, so the index from RandomMethods.getElement maps
         // straight back to resultList.
         double[] weight = new double[resultList.size()];
         Log.info("Random Selection:");
         for(int i=0; i<weight.length; i++)
         {
            weight[i] = resultList.get(i).getWeight();
            Log.info("Form = {}, weight = {}", resultList.get(i).getForm(), weight[i]);
         }
         index = RandomMethods.getElement(weight);
         Log.info("Random index = {}", index);
         return resultList.get(index);
      }
      else
      // no form left for selection
         {
            // Carries the package, admin and constraint but no form, and setApplicable(false) is
            // not called on it, unlike notAppTC.
            DeliveryWeight data = new DeliveryWeight();
            data.setPkgId(pkgId);
            data.setAdminCode(adminCode);
            data.setConstraint(constraint);
            return data;
         }
   }

   /**
    * Returns −1 unless range is positive and the package's first session uses selection algorithm
    * 4. Otherwise it advances the stored position for the constraint modulo range: a stored 2 with
    * range 3 gives (2 + 1) % 3 = 0, and a constraint seen for the first time starts at 0.
    */
   public int getRoundRobinIndex(String constraint, int range)
   {
      int index = -1;
      PackageCache packageCache =
            CacheManager.getInstance().getPackageCache(pkgId);
      // selection algorithm 4 is round robin
      if (range > 0 && packageCache.getPackage("Not Clone").getFirstSessionData().
            getSelAlg() == 4)
      {
         if (constraint != null)
         {
            Object object = roundRobinIndex.get(constraint);
            if (object != null)
            {
               // The modulo keeps the index in range when fewer forms remain than on the previous
               // call; for example, a stored 4 with range 2 gives 1.
               index = (((Integer)object).intValue() + 1) % range;
            }
            else
            {
               index = 0;
            }
            roundRobinIndex.put(constraint,  index);
         }
         else
         {
            index = (roundRobinIndex.get("No Constraint").intValue() + 1) % range;
            roundRobinIndex.put("No Constraint",  index);
         }
      }
      return index;
   }

   /**
    * Looks only among the admin entries. Constraint and form must match exactly, with case, and
    * the first matching row wins.
    */
   public DeliveryWeight getTestConfigData(String adminCode, String constraint, String form)
   {
      TestConfigData testConfigData = testConfigMap.get(adminCode);
      if (testConfigData != null)
      {
         for(DeliveryWeight data : testConfigData.getDeliveryWeights())
         {
            if (data.getConstraint().equals(constraint) && data.getForm().equals(form)) 
               return data;
         }
      }
      return null;
   }

   /**
    * Called after loading, so the test set's admin data reflects the final map. When the map is
    * empty, every admin in the package gets update time 0 and the loaded timestamp is cleared to
    * 0.
    */
   public void setTestConfigInfoForAdmin(PackageAdminData pkgAdminData)
   {
      TestSetAdminData testSetAdminData = pkgAdminData.getTestSetAdminData(testSetId);

      if (testConfigMap.size() > 0)
      {
         for(String adminCode : testConfigMap.keySet())
         {
            TestConfigData testConfigData = testConfigMap.get(adminCode);
            AdminData adminData = pkgAdminData.getAdminData(adminCode);
            // Cached admins that the package data no longer knows are skipped, so no update time
            // is written for them.
            if (adminData != null)
            {
               testSetAdminData.setTestConfigUpdateTime(adminCode,
                     testConfigData.getUpdateTime());
               Log.info("PACKAGE LOADING: Completed setting Test Configuration admin = {}, updateTime = {}",
                     adminCode, testConfigData.getUpdateTime());
            }
         }
         // set time as 0 if there is no test configuration for the admin
         for(String adminCode : testSetAdminData.getTestConfigAdminCodeList())
         {
            if (testConfigMap.get(adminCode) == null)
            {
               testSetAdminData.setTestConfigUpdateTime(adminCode, 0);
            }
         }
         testSetAdminData.setTestConfigLoadedTimestamp(System.currentTimeMillis());
      }
      else
      {
         for(AdminData adminData : pkgAdminData.getAdminList())
         {
            testSetAdminData.setTestConfigUpdateTime(adminData.getAdminCode(), 0);
         }
         testSetAdminData.setTestConfigLoadedTimestamp(0);
      }
   }

   /**
    * Publishes the latest update time across all block windows. The block loaded timestamp moves
    * only when that time differs from oldTime; for example, oldTime 500 and a latest time of 500
    * leave it as it was.
    */
   public void setTestConfigInfoForBlocking(PackageAdminData pkgAdminData, long oldTime)
   {
      TestSetAdminData testSetAdminData = pkgAdminData.getTestSetAdminData(testSetId);

      if (blockFormMap.size() > 0)
      {
         long time = 0;
         for(TestConfigData data : blockFormMap.values())
         {
            if (data.getUpdateTime() > time) time = data.getUpdateTime();
         }
         testSetAdminData.setBlockFormUpdateTime(time);
         long currTime = System.currentTimeMillis();
         if (oldTime != time)
         {
            testSetAdminData.setBlockFormLoadedTimestamp(currTime);
         }
         setLoadTimestamp(currTime);
      }
      else
      {
         testSetAdminData.setBlockFormUpdateTime(0);
         testSetAdminData.setBlockFormLoadedTimestamp(0);
      }
   }

   /**
    * An admin whose configuration is not loaded (an admin not active yet) has nothing to set: its configuration is
    * loaded once the admin is active.
    */
   public void setTestConfigInfo(PackageAdminData pkgAdminData, String adminCode)
   {
      long currTime = System.currentTimeMillis();
      TestConfigData testConfigData = testConfigMap.get(adminCode);
      if (testConfigData == null)
      {
         Log.info("PACKAGE LOADING: Test Configuration of admin = {} is not loaded, the admin is not active", adminCode);
         return;
      }
      TestSetAdminData testSetAdminData = pkgAdminData.getTestSetAdminData(testSetId);
      testSetAdminData.setTestConfigUpdateTime(adminCode,
            testConfigData.getUpdateTime());
      testSetAdminData.setTestConfigLoadedTimestamp(currTime);
      setLoadTimestamp(currTime);
      Log.info("PACKAGE LOADING: Completed setting Test Configuration admin = {}, updateTime = {}",
            adminCode, testConfigData.getUpdateTime());
   }

   /**
    * Applies only to admin entries; block-window entries keep their weights as they are.
    */
   private void resetTestConfigData(String adminCode)
   {
      TestConfigData testConfigData = testConfigMap.get(adminCode);
      if (testConfigData != null)
      {
         for(DeliveryWeight data : testConfigData.getDeliveryWeights())
         {
            data.setAppliedBlockAdminCode(null);
         }
      }
   }

   /**
    * Matches the form ignoring case and counts only rows with a weight above 0, so zero-weight
    * constraints are not reported.
    */
   public Set<String> findConstraint(String adminCode, String formCode)
   {
      Set<String> set = new HashSet<String>();
      TestConfigData testConfigData = testConfigMap.get(adminCode);
      if (testConfigData != null)
      {
         for(DeliveryWeight tsData : testConfigData.getDeliveryWeights())
         {
            if (tsData.getForm().equalsIgnoreCase(formCode) &&
                  tsData.getWeight()>0)
               set.add(tsData.getConstraint());
         }
      }
      return set;
   }

   /**
    * A prefix match with case; for example, the prefix "AB" returns every weighted form whose code
    * starts with "AB", in stored order, and repeats are possible when a form has several
    * constraints.
    */
   public List<String> findFullFormCode(String adminCode,
         String partialFormCode)
   {
      List<String> list = new ArrayList<String>();
      TestConfigData testConfigData = testConfigMap.get(adminCode);
      if (testConfigData != null)
      {
         for(DeliveryWeight tsData : testConfigData.getDeliveryWeights())
         {
            if (tsData.getForm().startsWith(partialFormCode) &&
                  tsData.getWeight()>0)
               list.add(tsData.getForm());
         }
      }
      return list;
   }

   /**
    * Drops admin entries whose code is not in the active admin list, and block windows whose id is
    * not in the test set's current block list. Codes are collected first so that neither map is
    * changed while it is being iterated.
    */
   public void removeInactiveAdmin()
   {
      PackageAdminData pkgAdminData = getPackageAdminData();
      Set<String> activeAdminSet = new HashSet<String>(pkgAdminData.getActiveAdminCodeList());
      // remove inactive config data
      List<String> removeTCList = new ArrayList<String>();
      for(String adminCode : testConfigMap.keySet())
      {
         if (!activeAdminSet.contains(adminCode))
         {
            removeTCList.add(adminCode);
         }
      }
      for(String adminCode : removeTCList)
      {
         testConfigMap.remove(adminCode);
         Log.info("TEST CONFIG: inactive admin is removed. pkgId = {}, testSetId = {}. adminCode = {}",
               pkgId, testSetId, adminCode);
      }
      // remove inactive block forms
      List<String> removeBlockList = new ArrayList<String>();
      TestSetAdminData testSetAdminData = pkgAdminData.getTestSetAdminData(testSetId);
      Set<String> activeBlockSet = new HashSet<String>();
      for(FormBlockInfo bf : testSetAdminData.getBlockFormList())
      {
         activeBlockSet.add(bf.getFormBlockId());
      }
      for(String blockId : blockFormMap.keySet())
      {
         if (!activeBlockSet.contains(blockId))
         {
            removeBlockList.add(blockId);
         }
      }
      for(String blockId : removeBlockList)
      {
         blockFormMap.remove(blockId);
         Log.info("FORM BLOCKING: form blocking is removed. pkgId = {}, testSetId = {}. adminCode = {}",
               pkgId, testSetId, blockId);
      }
   }

   /**
    * Removes only the admin entry; block windows and load timestamps are not touched.
    */
   public void removeAdmin(String adminCode)
   {
      testConfigMap.remove(adminCode);
      Log.info("TEST CONFIG: admin is removed. pkgId = {}, testSetId = {}. adminCode = {}",
            pkgId, testSetId, adminCode);
   }

   /**
    * Prefers the package data still held by CacheLoader under "PACKAGE_INFO", and falls back to
    * the package that CacheManager has already loaded when CacheLoader holds no entry for this
    * package.
    */
   private PackageAdminData getPackageAdminData()
   {
      HashMap<String,Object> packageList = CacheLoader.getInstance().getPackageCache().get(pkgId);
      if (packageList != null)
      {
         Log.info("TEST CONFIG: PackageAdminData is retrieved from CacheLoader");
         return (PackageAdminData) packageList.get("PACKAGE_INFO");
      }
      else
      {
         Log.info("TEST CONFIG: PackageAdminData is retrieved from CacheManager");
         return CacheManager.getInstance().getLoadedPackage(pkgId);
      }
   }

}
