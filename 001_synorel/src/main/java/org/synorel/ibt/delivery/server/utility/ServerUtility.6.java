package org.synorel.ibt.delivery.server.utility;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.synorel.ibt.delivery.server.common.paramdata.AdminData;
import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.delivery.server.common.paramdata.ScoreConfigData;
import org.synorel.ibt.delivery.server.common.paramdata.TestSetAdminData;
import org.synorel.ibt.delivery.server.controller.common.EmailAlertData;
import org.synorel.mst.util.MSTUtilities;
import org.synorel.util.str.StringHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerUtility implements Serializable
{
   private static final Logger Log = LoggerFactory.getLogger(ServerUtility.class);

   /**
    * Lists the threads of the parent thread group with the top frame of each live thread.
    * 
    * @return One line per thread, or the exception text if listing failed
    */
   public static List<String> threadDump()
   {
      List<String> log = new ArrayList<String>();
      try
      {
         // This is a fixed-size array. enumerate silently drops any threads beyond 10000.
         Thread[] allThreads = new Thread[10000];
         // The threads are taken from the parent of the current thread's group, recursively. The
         // root found by the loop below is not used for the enumeration. If the current group has
         // no parent, getParent returns null, the next call throws, and the exception text is
         // returned instead.
         ThreadGroup root = Thread.currentThread().getThreadGroup().getParent();
         int activeCount = root.enumerate(allThreads, true);
         while (root.getParent() != null)
         {
            root = root.getParent();
         }
         for (int i = 0; i < activeCount; i++)
         {
            String stack = "";
            // A thread that has ended since enumeration is still listed, with an empty frame.
            if (allThreads[i].isAlive())
            {
               StackTraceElement[] stackTrace = allThreads[i].getStackTrace();
               if (stackTrace.length > 0)
               {
                  stack = stackTrace[0].getClassName() + "." + stackTrace[0].getMethodName();
               }
            }
            log.add(allThreads[i].toString() + ":" + stack);
         }
      }
      catch (Exception e)
      {
         log.add("Exception: " + e);
         try
         {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            e.printStackTrace(new PrintStream(buffer));
            buffer.close();
            log.add(new String(buffer.toByteArray()));
         }
         catch (Exception ex)
         {
            log.add("ByteArrayOutputStream Exception: " + ex);
         }
      }
      return log;
   }

   public static Throwable getRootCause(Throwable error)
   {
      Throwable rootCause = error;
      // This loops forever on a cause chain that cycles back to an earlier throwable other than
      // itself. It throws NullPointerException when error is null.
      while (rootCause.getCause() != null)
      {
         rootCause = rootCause.getCause();
      }
      return rootCause;
   }

   /**
    * Get list of outdated ScoreConfig version object identification
    * 
    * @param adminStart The admin start time
    * @param scoreConfigList List of ScoreConfigData object found from datastore
    * @param log The displayed log(s) about this list of ScoreConfig object
    * @return List of outdated ScoreConfig version IDs
    */
   public static List<String> getOutdatedScoreConfigObject(long adminStart,
            List<ScoreConfigData> scoreConfigList, String log)
   {

      Log.info(log);

      long currentTime = System.currentTimeMillis();
      long resultPendingTime = ServerProperties.getResultPendingTime();

      // The list passed in is sorted in place by create timestamp, so the caller's ordering
      // changes. The index arithmetic below relies on this ascending order.
      Collections.sort(scoreConfigList, new Comparator<ScoreConfigData>()
      {
         @Override
         public int compare(ScoreConfigData o1, ScoreConfigData o2)
         {
            return o1.getCreateTimestamp().compareTo(o2.getCreateTimestamp());
         }
      });

      int latestVersionBeforeAdmin = 0;

      long scTimeToCurrentTime = currentTime;

      int index1 = -1, index2 = -1;

      // The pending time is in milliseconds. Dividing by 8.64E07, the number of milliseconds in a
      // day, logs it as days; for example 172800000 logs as 2.0.
      Log.info("SCORE CONFIG: adminStart = {}, resultPendingTime = {} days", new Timestamp(adminStart),
               resultPendingTime / 8.64E07);

      for (int i = 0; i < scoreConfigList.size(); i++)
      {
         ScoreConfigData sc = scoreConfigList.get(i);
         Log.info("\t{} - {}, {}", i, sc.getScoringVersion(), sc.getCreateTimestamp());
         int v = sc.getScoringVersionNum();
         // This keeps the highest version number created at or before adminStart, and not the most
         // recently created one. A strictly greater comparison means versions of 0 or below are
         // never picked.
         if (sc.getCreateTimestamp().getTime() <= adminStart && v > latestVersionBeforeAdmin)
         {
            latestVersionBeforeAdmin = v;
            index1 = i;
         }
         // This picks the newest entry that is already at least resultPendingTime old. It does so
         // by keeping the smallest age that still meets the threshold; scTimeToCurrentTime starts
         // at currentTime, which is larger than any real age.
         if (currentTime - sc.getCreateTimestamp().getTime() >= resultPendingTime &&
                  (currentTime - sc.getCreateTimestamp().getTime() < scTimeToCurrentTime))
         {
            scTimeToCurrentTime = currentTime - sc.getCreateTimestamp().getTime();
            index2 = i;
         }
      }

      Log.info("SCORE CONFIG: index of latest version before admin = {}, ",
               index1);
      Log.info("SCORE CONFIG: index of last occurrence where currentTime - " +
               "SC >= resultPendingTime = {}", index2);

      List<String> removeList = new ArrayList<String>();
      // Entries are sorted oldest first, so every entry before the larger of the two indexes is
      // older than both kept versions and is reported as outdated. Example: index1 = 3, index2 = 5
      // gives the versions at positions 0 to 4. If neither index was found, max(-1, -1) is -1 and
      // the list comes back empty.
      for (int i = 0; i < Math.max(index1, index2); i++)
      {
         ScoreConfigData sc = scoreConfigList.get(i);
         removeList.add(sc.getScoringVersion());
      }
      return removeList;
   }

   public static Map<Long, List<AdminData>> makeAdminMap(List<AdminData> adminList)
   {
      Map<Long, List<AdminData>> adminEndDateMap = new HashMap<Long, List<AdminData>>();
      for (AdminData adminData : adminList)
      {
         // Admins with no end date (0) are kept out of grouping here and added individually below.
         if (adminData.getAdminEndDate() != 0)
         {
            List<AdminData> list = adminEndDateMap.get(adminData.getAdminEndDate());
            if (list == null)
            {
               list = new ArrayList<AdminData>();
               adminEndDateMap.put(adminData.getAdminEndDate(), list);
            }
            list.add(adminData);
         }
      }

      for (List<AdminData> list : adminEndDateMap.values())
      {
         Collections.sort(list, new Comparator<AdminData>()
         {
            @Override
            public int compare(AdminData admin1, AdminData admin2)
            {
               return Long.valueOf(admin1.getAdjAdminEndDate()).compareTo(
                        Long.valueOf(admin2.getAdjAdminEndDate()));
            }
         });

         // By default the whole group takes the latest adjusted end date. If the earliest entry's
         // adjusted end differs from its own end date, meaning it was already adjusted, that
         // earlier adjusted value wins instead. Either way every admin sharing an end date ends up
         // with the same adjusted end.
         long adjDate = list.get(list.size() - 1).getAdjAdminEndDate();
         if (list.get(0).getAdminEndDate() != list.get(0).getAdjAdminEndDate())
         {
            adjDate = list.get(0).getAdjAdminEndDate();
         }
         for (AdminData adminData : list)
         {
            adminData.setAdjAdminEndDate(adjDate,
                     ServerProperties.getDaysToExpirePostAdmin());
         }
      }

      Map<Long, List<AdminData>> adjAdminEndDateMap = new HashMap<Long, List<AdminData>>();
      for (List<AdminData> list : adminEndDateMap.values())
      {
         // The lists are re-keyed by the shared adjusted end date. Two end-date groups that end up
         // with the same adjusted end overwrite each other, and only the last one put survives.
         adjAdminEndDateMap.put(list.get(0).getAdjAdminEndDate(), list);
      }

      // Admins with no end date are left out of grouping and each gets its own single-entry list.
      // They are keyed by adjusted end, so they can also replace an existing group with the same
      // key.
      for (AdminData adminData : adminList)
      {
         if (adminData.getAdminEndDate() == 0)
         {
            List<AdminData> list = new ArrayList<AdminData>();
            list.add(adminData);
            adjAdminEndDateMap.put(adminData.getAdjAdminEndDate(), list);
         }
      }
      return adjAdminEndDateMap;
   }

   public static List<AdminData> consolidateAdminData(
            PackageAdminData pkgData, List<String> testSetList, List<AdminData> adminList,
            int checkScoreConfig, boolean isUpdate)
   {

      Map<Long, List<AdminData>> adminEndDateMap = new HashMap<Long, List<AdminData>>();
      for (AdminData adminData : adminList)
      {
         if (adminData.getAdminEndDate() != 0)
         {
            List<AdminData> list = adminEndDateMap.get(adminData.getAdminEndDate());
            if (list == null)
            {
               list = new ArrayList<AdminData>();
               adminEndDateMap.put(adminData.getAdminEndDate(), list);
            }
            list.add(adminData);
         }
      }

      Log.info("consolidateAdminData(): adminEndDateMap = {}", adminEndDateMap.keySet());

      List<Long> removeList = new ArrayList<Long>();
      for (Long l : adminEndDateMap.keySet())
      {
         long endDate = l.longValue();
         long startDate = 0, adjStartDate = 0, adjEndDate = 0;
         List<AdminData> list = adminEndDateMap.get(endDate);
         // The first admin that is not an update supplies the dates for the whole group. If every
         // admin in the group is an update, adjEndDate stays 0 and the group is handled by the
         // else branch.
         for (AdminData adminData : list)
         {
            if (!adminData.isUpdate())
            {
               startDate = adminData.getAdminStartDate();
               adjStartDate = adminData.getAdjAdminStartDate();
               adjEndDate = adminData.getAdjAdminEndDate();
               break;
            }
         }

         if (adjEndDate != 0)
         {
            for (AdminData adminData : list)
            {
               adminData.setAdminStartDate(startDate);
               adminData.setAdjAdminStartDate(adjStartDate, ServerProperties.getDaysToLoadPreAdmin());
               adminData.setAdjAdminEndDate(adjEndDate, ServerProperties.getDaysToExpirePostAdmin());
            }
         }
         else
         {
            // A group with no non-update admin is dropped only if its end date is before the
            // package load date. Otherwise it is kept with its dates unchanged.
            if (endDate < pkgData.getLoadDate())
            {
               removeList.add(endDate);
            }
         }
      }

      Log.info("consolidateAdminData(): removeList = {}", removeList);

      // Removal is done after the key loop, because removing from the map while iterating its key
      // set would throw ConcurrentModificationException.
      for (Long l : removeList)
      {
         long endDate = l.longValue();
         adminEndDateMap.remove(endDate);
      }

      Map<Long, List<AdminData>> adjAdminEndDateMap = new HashMap<Long, List<AdminData>>();
      for (List<AdminData> list : adminEndDateMap.values())
      {
         Collections.sort(list, new Comparator<AdminData>()
         {
            @Override
            public int compare(AdminData admin1, AdminData admin2)
            {
               return Long.valueOf(admin1.getCreateTime()).compareTo(
                        Long.valueOf(admin2.getCreateTime()));
            }
         });
         // Each group is sorted by create time, so the last element is the most recently created
         // admin. The map key comes from the first element's adjusted end date.
         adjAdminEndDateMap.put(list.get(0).getAdjAdminEndDate(), list);
      }

      for (AdminData adminData : adminList)
      {
         if (adminData.getAdminEndDate() == 0)
         {
            List<AdminData> list = new ArrayList<AdminData>();
            list.add(adminData);
            adjAdminEndDateMap.put(adminData.getAdjAdminEndDate(), list);
         }
      }

      Map<String, AdminData> adminMap = new HashMap<String, AdminData>();
      for (AdminData adminData : pkgData.getAdminList())
      {
         adminMap.put(adminData.getAdminCode(), adminData);
      }

      Log.info("consolidateAdminData(): adminMap = {}", adminMap.keySet());

      List<AdminData> resultList = new ArrayList<AdminData>();
      long currTime = System.currentTimeMillis();
      Map<String, AdminData> loadedAdminMap = pkgData.getLoadedAdminMap();
      
      for (List<AdminData> list : adjAdminEndDateMap.values())
      {
         //get last matched score config. for admin
         AdminData lastAdmin = null;
         // With eSKM scoring and score-config checking enabled, admins are scanned newest to
         // oldest. The first one that is expired or has a score config is chosen. If none
         // qualifies, lastAdmin stays null and the group adds nothing.
         if (checkScoreConfig >= 1 &&
            pkgData.getScoreModule().equals("eSKM"))
         {
            for (int i = list.size() - 1; i >= 0; i--)
            {
               lastAdmin = list.get(i);
               
               Log.info("consolidateAdminData(): admin = {}, admin exp = {}, current = {}",
                 lastAdmin.getAdminCode(), lastAdmin.getAdminExpDate(), currTime);
               
               //an expired admin is taken without checking its score config
               if (lastAdmin.getAdminExpDate() < currTime)
               {
                 break;
               }
               
               if (isScoreConfigAvailable(pkgData, testSetList, lastAdmin, checkScoreConfig))
               {
                  break;
               }
               else
               {
                  //other admin will be used for score config
                  lastAdmin = null;
               }
            }
         }
         else
         {
            lastAdmin = list.get(list.size() - 1);
         }

         
         boolean isLastAdminLoaded = false;
         boolean isTestConfigLoaded = false;
         if (lastAdmin != null)
         {
            isLastAdminLoaded = loadedAdminMap.get(lastAdmin.getAdminCode()) != null;
            isTestConfigLoaded = true;
            // This is true only when every test set has a nonzero test-config update time for this
            // admin. An empty testSetList leaves it true.
            for (String testSetId : testSetList)
            {
               TestSetAdminData testSetAdminData = pkgData.getTestSetAdminData(testSetId);
               isTestConfigLoaded =
                  isTestConfigLoaded
                     && testSetAdminData.getTestConfigUpdateTime(lastAdmin.getAdminCode()) != 0L;
            }
         }

         Log.info("consolidateAdminData(): lastAdmin = {}",
                  lastAdmin == null ? "null" : lastAdmin.getAdminCode());

         if (lastAdmin != null)
         {
            Log.info(
               "consolidateAdminData(): isUpdate = {}, isActive = {}, pkgStructure = {}, "
                  + "isLastAdminLoaded = {}, isTestConfigLoaded = {}, lastAdmin.isUpdate() = {}",
               isUpdate,
               adminMap.get(lastAdmin.getAdminCode()) == null ? "null"
                        : adminMap.get(lastAdmin.getAdminCode()).isActive(),
               pkgData.getPkgStructure(), isLastAdminLoaded, isTestConfigLoaded,
               lastAdmin.isUpdate());
         }

         // A new (non-update) request takes every chosen admin. An update takes it when no current
         // admins exist, when the admin is not among them, or when it is active and either an MST
         // package whose admin is not loaded yet, or a non-update admin whose test config is not
         // fully loaded.
         if (lastAdmin != null
            && (isUpdate == false
                  || adminMap.size() == 0
                  || adminMap.get(lastAdmin.getAdminCode()) == null
                  || (adminMap.get(lastAdmin.getAdminCode()).isActive() == true
                        && ((pkgData.getPkgStructure().equals("MST")
                           && isLastAdminLoaded == false)
                           || (adminMap.get(lastAdmin.getAdminCode()).isActive() == true
                                 && isTestConfigLoaded == false
                                 && !lastAdmin.isUpdate())))))
         {
            resultList.add(lastAdmin);
         }
      }
      return resultList;
   }

   public static List<AdminData> consolidateAdminDataMST(PackageAdminData pkgAdminData,
            List<AdminData> adminList, int checkScoreConfig)
   {
      // An empty input is returned as the same list instance, not a copy.
      if (adminList.isEmpty())
      {
         Log.info("consolidateAdminDataMST(): admin is empty, pkgId = {}, adminList = {}",
                  pkgAdminData.getPkgId(), adminList);
         return adminList;
      }

      List<String> invalidAdminList = new ArrayList<String>();

      List<String> testSetList = pkgAdminData.getTestSetIdList(false);

      for (AdminData adminData : adminList)
      {
         // An admin is invalid when its count of distinct test set IDs differs from the package's
         // count. Each missing test set is recorded as a message on the package.
         Set<String> tssSet = new HashSet<String>(adminData.getTestSetIdList());

         if (tssSet.size() != testSetList.size())
         {
            invalidAdminList.add(adminData.getAdminCode());
            for (String testSetId : testSetList)
            {
               if (!tssSet.contains(testSetId))
               {
                  Log.info("consolidateAdminDataMST(): ACD is missing for testSetId  = {}, adminCode = {}",
                           testSetId, adminData.getAdminCode());
                  pkgAdminData.addMessage("ACD is missing; testSetId  = " + testSetId + ", adminCode = "
                           + adminData.getAdminCode());
               }
            }
         }
      }

      List<AdminData> adminValidList = new ArrayList<AdminData>();
      long currTime = System.currentTimeMillis();
      if (invalidAdminList.size() > 0)
      {
         // Every admin other than the invalid one is re-added once for each invalid code. An
         // invalid admin is still added while another invalid code is being processed. Duplicates
         // collapse later in adminMap by admin code.
         for (String adminCode : invalidAdminList)
         {
            for (AdminData adminData : adminList)
            {
               if (!adminData.getAdminCode().equals(adminCode))
               {
                  if(checkScoreConfig >= 1 &&
                              pkgAdminData.getScoreModule().equals("eSKM"))
                  {

                     Log.info("consolidateAdminDataMST(): admin = {}, admin exp = {}, current = {}",
                              adminData.getAdminCode(), adminData.getAdminExpDate(), currTime);

                     // Expired admins pass without a score-config lookup. Unexpired admins need an
                     // available score config.
                     if((adminData.getAdminExpDate() >= currTime &&
                                 isScoreConfigAvailable(pkgAdminData, testSetList, adminData, checkScoreConfig)) || adminData.getAdminExpDate() < currTime)
                     {
                        adminValidList.add(adminData);
                     }
                  }
                  else
                  {
                     adminValidList.add(adminData);
                  }
               }
            }
         }
      }
      else
      {
         for (AdminData adminData : adminList)
         {
            if(checkScoreConfig >= 1 &&
                    pkgAdminData.getScoreModule().equals("eSKM"))
            {
               Log.info("consolidateAdminDataMST(): admin = {}, admin exp = {}, current = {}",
                       adminData.getAdminCode(), adminData.getAdminExpDate(), currTime);

               if((adminData.getAdminExpDate() >= currTime &&
                       isScoreConfigAvailable(pkgAdminData, testSetList, adminData, checkScoreConfig)) || adminData.getAdminExpDate() < currTime)
               {
                  adminValidList.add(adminData);
               }
            }
            else
            {
               adminValidList.add(adminData);
            }
         }
      }

      Map<String, AdminData> adminMap = new HashMap<String, AdminData>();
      for (AdminData adminData : adminValidList)
      {
         // The adjusted span is compared with the original ACD span, end minus start.
         if (adminData.getAdminStartDate() != 0 && adminData.getAdminEndDate() != 0)
         {
            long diffTimes = adminData.getAdjAdminEndDate() - adminData.getAdjAdminStartDate();
            long origDiffTimes = adminData.getAdminEndDate() - adminData.getAdminStartDate();

            if (adminData.isAdminExtended())
            {
               // An extended admin must not shrink its span, and the added time must be a whole
               // number of days. For example, an original span of 3 days with an adjusted span of
               // 5 days passes, but 5.5 days fails.
               if (diffTimes < origDiffTimes)
               {
                  Log.info("ACD extension is failed for testSetId = {}, adminCode = {}"
                           + " - extended period is less original ACD period:", adminData.getTestSetIdList(),
                           adminData.getAdminCode());
                  Log.info("ACD admin start = {}, admin end = {}, diff = {}",
                           MSTUtilities.formatTimestamp(adminData.getAdminStartDate()),
                           MSTUtilities.formatTimestamp(adminData.getAdminEndDate()),
                           origDiffTimes);
                  Log.info("Extend admin start = {}, admin end = {}, diff = {}",
                           MSTUtilities.formatTimestamp(adminData.getAdjAdminStartDate()),
                           MSTUtilities.formatTimestamp(adminData.getAdjAdminEndDate()),
                           diffTimes);
                  Log.info("The admin {} is removed from the admin list", adminData.getAdminCode());
                  pkgAdminData.addMessage("ACD extension is failed; testSetId = " +
                           adminData.getTestSetIdList() + ", adminCode = " + adminData.getAdminCode());
                  continue;
               }
               long remainder = (diffTimes - origDiffTimes)
                  % MSTUtilities.ONE_DAY_MILLISECOND;

               if (remainder != 0L)
               {
                  Log.info("ACD extension is failed for testSetId = {}, adminCode = {}"
                           + " - extended time must be multiple of days:", adminData.getTestSetIdList(),
                           adminData.getAdminCode());
                  Log.info("ACD admin start = {}, admin end = {}, remainder = {}",
                           MSTUtilities.formatTimestamp(adminData.getAdminStartDate()),
                           MSTUtilities.formatTimestamp(adminData.getAdminEndDate()),
                           remainder);
                  Log.info("Extend admin start = {}, admin end = {}, remainder = {}",
                           MSTUtilities.formatTimestamp(adminData.getAdjAdminStartDate()),
                           MSTUtilities.formatTimestamp(adminData.getAdjAdminEndDate()),
                           remainder);
                  Log.info("The admin {} is removed from the admin list", adminData.getAdminCode());
                  pkgAdminData.addMessage("ACD extension is failed; testSetId = " +
                           adminData.getTestSetIdList() + ", adminCode = " + adminData.getAdminCode());
                  continue;
               }
            }
            else
            {
               // An admin that is not extended may be shifted, but its span length must stay
               // exactly the same.
               if (diffTimes != origDiffTimes)
               {
                  Log.info("ACD adjustment is failed for testSetId = {}, adminCode = {}:",
                           adminData.getTestSetIdList(), adminData.getAdminCode());
                  Log.info("ACD adjustment is failed for admin = {}:", adminData.getAdminCode());
                  Log.info("  ACD admin start = {}, admin end = {}, diff = {}",
                           MSTUtilities.formatTimestamp(adminData.getAdminStartDate()),
                           MSTUtilities.formatTimestamp(adminData.getAdminEndDate()),
                           origDiffTimes);
                  Log.info("  Adjusted admin start = {}, admin end = {}, diff = {}",
                           MSTUtilities.formatTimestamp(adminData.getAdjAdminStartDate()),
                           MSTUtilities.formatTimestamp(adminData.getAdjAdminEndDate()),
                           diffTimes);
                  Log.info("  Adjusted - ACD = {}", diffTimes - origDiffTimes);
                  Log.info("The admin {} is removed from the admin list", adminData.getAdminCode());
                  pkgAdminData.addMessage("ACD adjustment is failed; testSetId = " +
                           adminData.getTestSetIdList() + ", adminCode = " + adminData.getAdminCode());
                  continue;
               }
            }
         }
         else
         {
            Log.info("Unable to verify the ACD adjustment or extension since "
                     + "the admin start or end is not specified");
         }
         // Keying by admin code removes duplicates; for equal codes the last entry wins. Order is
         // not preserved in the result.
         adminMap.put(adminData.getAdminCode(), adminData);
      }
      return new ArrayList<AdminData>(adminMap.values());
   }

   
   /**
    * Send E-Mail Alert
    * 
    * @param url The URL where this error occurs
    * @param pkgId Package ID
    * @param programCode Program Code
    * @param testCode Test Code
    * @param adminCode Admin Code
    * @param formatVersion the eSKM jar package version
    * @param e Exception object
    */
   public static void sendEmailAlertScoreConfig(String url, String pkgId, String programCode, String testCode, String adminCode, int formatVersion,
            Exception e)
   {
      // Alerts are skipped when the cache option is LOCAL.
      if (ServerProperties.getCacheOption().equals("LOCAL"))
         return;

      String exceptionText = StringHelper.getStackTrace(e);
      Throwable causeException = e;
      int level = 0;
      // This appends up to 10 causes. The self-reference check and the level cap keep a cyclic or
      // very deep cause chain from looping forever.
      while (causeException != null && causeException != causeException.getCause() && level < 10)
      {
         causeException = causeException.getCause();
         if (causeException != null)
            exceptionText += "\n" + StringHelper.getStackTrace(causeException);
         ++level;
      }

      // Create E-Mail
      EmailAlertData emailData = new EmailAlertData();
      emailData.setToMailAddress(ServerProperties.getESKMExceptionEmailList());
      emailData.setFromMailAddress(ServerProperties.getEmailSender());
      emailData.setSubject("eSKM ScoreConfig Retrieving Exception on " + ServerProperties.getServerId() + " - " + pkgId + ", " + adminCode);
      String text = "URL = " + url + "\nPackage Id = " + pkgId + "\nProgram Code = " + programCode + "\nTest Code = " + testCode
               + "\nAdmin Code = " + adminCode + "\neSKM jar Format Version = " + formatVersion + "\n\n" + exceptionText;
      emailData.setEmailText(text);
      emailData.setHost(ServerProperties.getEmailHost());
      sendEmailAlert(emailData);
   }

   /**
    * Send E-Mail Alert
    * 
    * @param pkgId Package ID
    * @param programCode Program Code
    * @param testCode Test Code
    * @param adminCode Admin Code
    * @param version Score Version
    * @param msg Exception Message
    * @param e Exception Object
    */
   public static void sendEmailAlertScoreConfig(String pkgId, String programCode, String testCode, String adminCode, String version, String msg,
            Exception e)
   {
      if (ServerProperties.getCacheOption().equals("LOCAL"))
         return;

      String exceptionText = "";
      // Here e may be null; the mail is then sent with no stack trace.
      if (e != null)
      {
         exceptionText = StringHelper.getStackTrace(e);
         Throwable causeException = e;
         int level = 0;
         while (causeException != null && causeException != causeException.getCause() && level < 10)
         {
            causeException = causeException.getCause();
            if (causeException != null)
               exceptionText += "\n" + StringHelper.getStackTrace(causeException);
            ++level;
         }
      }

      // Create E-Mail
      EmailAlertData emailData = new EmailAlertData();
      emailData.setToMailAddress(ServerProperties.getESKMExceptionEmailList());
      emailData.setFromMailAddress(ServerProperties.getEmailSender());
      emailData.setSubject("eSKM ScoreConfig Posting Exception - " + pkgId + ", " + adminCode);
      String text = "Package Id = " + pkgId + "\nProgram Code = " + programCode + "\nTest Code = " + testCode + "\nAdmin Code = " + adminCode
               + "\nScoreConfig Version = " + version + "\nScoreConfig Version = " + msg + "\n\n" + exceptionText;
      emailData.setEmailText(text);
      emailData.setHost(ServerProperties.getEmailHost());
      sendEmailAlert(emailData);
   }

}
