/*
 * Declares data access for delivery-server administration: appointment versions and lookups,
 * package caches and pre-built objects, score and test configuration, admin and block-form data,
 * ACD and delivery-template settings, result-process logs, STN logs, site and cache-proxy
 * connectivity, and override and command data. Most operations are keyed by a test-center string
 * and an instance string, or by a package name with an int delivery type or version. Nearly every
 * method declares DatabaseAccessException. getAppointmentsForXMLGeneration and getTestPkgList
 * declare no checked exception, and getXBTinfoForAppointment declares plain Exception, so callers
 * must handle that wider type. The interface holds no state.
 */
package org.synorel.ibt.delivery.server.model.result1;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.synorel.ibt.delivery.admin.common.ProgramAdminKey;
import org.synorel.ibt.delivery.admin.common.SiteInfoData;
import org.synorel.ibt.delivery.cacheproxy.common.XbtUploadLogCommand;
import org.synorel.ibt.delivery.cacheproxy.server.CacheProxyInfoData;
import org.synorel.ibt.delivery.server.common.cachedata.ItemInfoCacheData;
import org.synorel.ibt.delivery.server.common.cachedata.PackageCacheData;
import org.synorel.ibt.delivery.server.common.componentdata.CommandInfoData;
import org.synorel.ibt.delivery.server.common.exception.DatabaseAccessException;
import org.synorel.ibt.delivery.server.common.paramdata.ACDParamData;
import org.synorel.ibt.delivery.server.common.paramdata.AdminData;
import org.synorel.ibt.delivery.server.common.paramdata.ApplicationVersionData;
import org.synorel.ibt.delivery.server.common.paramdata.BlockFormData;
import org.synorel.ibt.delivery.server.common.paramdata.CMPStartParameter;
import org.synorel.ibt.delivery.server.common.paramdata.DeliveryTemplateParamData;
import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.delivery.server.common.paramdata.PreBuildObjectData;
import org.synorel.ibt.delivery.server.common.paramdata.ResultProcessLogData;
import org.synorel.ibt.delivery.server.common.paramdata.ResultProcessStatus;
import org.synorel.ibt.delivery.server.common.paramdata.ScoreConfigData;
import org.synorel.ibt.delivery.server.common.paramdata.TestAppointmentData;
import org.synorel.ibt.delivery.server.common.paramdata.TestConfigData;
import org.synorel.ibt.delivery.server.common.paramdata.TestParamData;
import org.synorel.ibt.delivery.server.common.paramdata.TestPkgList;
import org.synorel.ibt.delivery.server.common.paramdata.XMLGenerationParameters;
import org.synorel.ibt.delivery.server.model.common.STNLogData;
import org.synorel.ibt.utilities.common.paramdata.AppointmentStatusData;
import org.synorel.ibt.utilities.common.paramdata.CenterWksReportData;
import org.synorel.ibt.utilities.common.paramdata.PropertyOverrideData;
import org.synorel.ibt.utilities.common.paramdata.TestSessionOverrideData;
import org.synorel.skm.oasys.service.fieldscoring.ScoreConfig;

public interface Result1AccessUtilitiesIF {

    public void updateAppointmentVersion(String testCenterId, String instance,
            int version) throws DatabaseAccessException;

    public ApplicationVersionData getApplicationVersionData(int version)
            throws DatabaseAccessException;

    /**
     * The no-argument overload returns a List, where the int overload returns a single record.
     */
    public List<ApplicationVersionData> getApplicationVersionData() throws DatabaseAccessException;

    /**
     * The appointment finders return arrays: by instance or by test center they also filter on an
     * int status and an int type, while by package they take a name and a version string.
     */
    public TestAppointmentData[] getAppointmentByInstance(int status,
            String instance, int type) throws DatabaseAccessException;

    public TestAppointmentData[] getAppointmentByTestCenter(int status,
            String testCenter, int type) throws DatabaseAccessException;

    public TestAppointmentData[] getAppointmentByPackage(String packageName,
            String pkgVersion) throws DatabaseAccessException;

    /**
     * Returns a boolean outcome rather than void and takes both an adminStatus and a
     * deactivateStatus, along with site and user strings.
     */
    public boolean updateAppointmentStatusConditional(String testCenterId,
            String instance, int adminStatus, int deactivateStatus,
            String siteId, String user, int type)
            throws DatabaseAccessException;

    public String getCacheProxyURL(String testCenter, String instance)
            throws DatabaseAccessException;

    /**
     * Combines single-value filters (test center, instance, taker id, sequence id, info type,
     * status) with list filters (test centers, statuses, types, versions) and name, email and
     * facility strings, and returns a concrete ArrayList.
     */
    public ArrayList<TestAppointmentData> getAppointmentData(String dbname,
            String testCenter, String instance, String testTakerId,
            String sequenceId, String infoType, int status,
            List<String> tcList, List<Integer> statusList,
            List<Integer> typeList, List<String> versionList, String firstName, String lastName, String email, String facility)
            throws DatabaseAccessException;

    /**
     * Because the return is a nested TreeMap, both the outer String keys and the inner Integer
     * keys iterate in ascending order. The filters match getAppointmentData, except that an int
     * isTest and an int period replace the sequence id, info type, single status and email.
     */
    public TreeMap<String, TreeMap<Integer, Integer>> getStatusSummary(
    String dbname,
    String testCenter, String instance, String testTakerId, int isTest,
    List<String> tcList, List<Integer> statusList, List<Integer> typeList,
    List<String> versionList, String firstName, String lastName, int period, String facility)
    throws DatabaseAccessException;

    public List<PackageAdminData> getPackageAdminCacheData()
            throws DatabaseAccessException;

    /**
     * Deletion is keyed by package name alone, while insertion takes a whole PackageCacheData.
     */
    public void deletePackageCacheData(String packageName) throws DatabaseAccessException;
    public void insertPackageCacheData(PackageCacheData data) throws DatabaseAccessException;


    /**
     * This overload selects by an int objectType and returns one object; the overload taking a
     * boolean isInstance returns an array.
     */
    public PreBuildObjectData getPreBuildObject(String packageName, int deliveryType, int objectType)
        throws DatabaseAccessException;

    /**
     * Takes an array, so several pre-built objects are stored in one call.
     */
    public void insertPreBuildObject(PreBuildObjectData[] objectDataArray) throws DatabaseAccessException;

    /**
     * Existence is checked by computer name, not by the object type used in the getter.
     */
    public boolean isPreBuildObjectExist(String packageName, int deliveryType, String computerName)
        throws DatabaseAccessException;

    public PreBuildObjectData[] getPreBuildObject(String packageName, int deliveryType, boolean isInstance)
        throws DatabaseAccessException;

    public void deletePreBuildObject(String packageName, int deliveryType) throws DatabaseAccessException;
    
    public CMPStartParameter getCMPParameterData(String packageName, int deliveryType)
        throws DatabaseAccessException;
    
    /**
     * Unlike getCMPParameterData, this takes no package name, only the delivery type and the
     * parameter object.
     */
    public void insertCMPParameterData(int deliveryType, CMPStartParameter data)
        throws DatabaseAccessException;
     
    /**
     * MST components travel as an untyped Object array in both directions, so callers cast the
     * elements themselves.
     */
    public Object[] getMSTComponent(String packageName, int deliveryType)
        throws DatabaseAccessException;
    
    public void insertMSTComponent(String packageName, int deliveryType, Object[] data)
        throws DatabaseAccessException;

    /**
     * Returns a single ScoreConfig from the fieldscoring library; the overload taking a test
     * center, an AdminData and a type returns a List of ScoreConfigData instead.
     */
    public ScoreConfig getSKMScoreConfig(String packageName, int deliveryType, String sectionId)
        throws DatabaseAccessException;

    /**
     * The parameter order here is package, section, delivery type, unlike the getter's package,
     * delivery type, section; because the String and int types differ, a swap fails to compile.
     */
    public boolean isSKMScoreConfigExist(String packageName, String sectionId, int deliveryType)
        throws DatabaseAccessException;

    public List<ScoreConfigData> getSKMScoreConfig(String testCenterId, AdminData adminData, int type)
        throws DatabaseAccessException;

    public void insertSKMSCoreConfig(String packageName, int deliveryType, String sectionId, ScoreConfigData data)
        throws DatabaseAccessException;

    public Map<String, ItemInfoCacheData> getItemInfoMap(String packageName, int version)
        throws DatabaseAccessException;

    /**
     * Item info uses the Map interface, while the form map methods below require a HashMap for
     * both reading and inserting.
     */
    public void insertItemInfoMap(String packageName, int version,
            Map<String, ItemInfoCacheData> map)
        throws DatabaseAccessException;

    public HashMap<String, String> getFormMap(String packageName, int version)
        throws DatabaseAccessException;

    public void insertFormMap(String packageName, int version, HashMap<String, String> map)
        throws DatabaseAccessException;

    public void deleteFormMap(String packageName, int version)
        throws DatabaseAccessException;

    /**
     * The latest-version reader returns a List, while getAllTestConfigData returns a concrete
     * ArrayList.
     */
    public List<TestConfigData> getTestConfigDataLatestVersion(String testCenter, String instance)
        throws DatabaseAccessException;

    public ArrayList<TestConfigData> getAllTestConfigData(String testCenter, String instance)
        throws DatabaseAccessException;

    public void insertTestConfigData(String testCenter, String instance, List<TestConfigData> data)
        throws DatabaseAccessException;

    public void updateTestConfigData(TestConfigData data) throws DatabaseAccessException;

    /**
     * This overload narrows the deletion by version and sequence; the two-argument overload below
     * takes no such narrowing.
     */
    public void deleteTestConfigData(String testCenter, String instance, int version, int sequence)
        throws DatabaseAccessException;

    /**
     * Deletes all test config rows of an instance.
     */
    public void deleteTestConfigData(String testCenter, String instance)
        throws DatabaseAccessException;

    public List<AdminData> getAdminInfoData(String testCenterId)
    throws DatabaseAccessException;

    /**
     * Groups AdminData lists under String keys in a Map, where getAdminInfoData returns one list
     * for a single test center.
     */
    public Map<String, List<AdminData>> getAllAdminInfoData()
        throws DatabaseAccessException;

    public List<AdminData> getUpdatedAdminData(PackageAdminData packageAdminData) 
    throws DatabaseAccessException;

    /**
     * The time here is a long, unlike the Timestamp and String date arguments used elsewhere in
     * this interface.
     */
    public boolean isUpdateAdmin (String testCenter, long time) 
    throws DatabaseAccessException;

    public boolean isAdminUpdateValid (String testCenter, String adminId) 
            throws DatabaseAccessException;

    public List<BlockFormData> getBlockFormData(String testCenter)
        throws DatabaseAccessException;

    public boolean isAdminInfoExist(String testCenter, String id)
        throws DatabaseAccessException;

    /**
     * Takes an AdminData and returns one, so the caller supplies the lookup values inside the same
     * type it gets back.
     */
    public AdminData findAdminData(AdminData data) throws DatabaseAccessException;

    public void insertAdminInfoData(AdminData data) throws DatabaseAccessException;

    public void updateAdminInfoData(AdminData data) throws DatabaseAccessException;

    public void deleteAdminInfoData(String testCenter, String adminId) throws DatabaseAccessException;

    public AppointmentStatusData[] getAppointmentStatusData() throws DatabaseAccessException;

    /**
     * Declares no checked exception, unlike most methods here, so callers are not forced to catch
     * DatabaseAccessException.
     */
    public ArrayList<TestAppointmentData> getAppointmentsForXMLGeneration(int status,
            XMLGenerationParameters[] parameters);

    public ArrayList<TestPkgList> getTestPkgList();

    public List<PackageAdminData> getPackageAdminList(String packageName, boolean info)
            throws DatabaseAccessException;

    /**
     * getAllTestCenter and getAllInstance both filter by an int type and return String arrays.
     */
    public String[] getAllTestCenter(int type) throws DatabaseAccessException;

    public String[] getAllInstance(int type) throws DatabaseAccessException;

    /**
     * Both getACDData overloads take the test center before the instance; the second adds an int
     * objectType.
     */
    public ACDParamData getACDData(String testCenter, String instance)
        throws DatabaseAccessException;

    /**
     * This method gets what objectType is defined.
     */
    public ACDParamData getACDData(String testCenterId, String instanceId, int objectType)
        throws DatabaseAccessException;

    public void insertACDData(ACDParamData data) throws DatabaseAccessException;

    /**
     * Insert and update are separate calls, so the caller decides which one applies.
     */
    public void updateACDData(ACDParamData data) throws DatabaseAccessException;

    /**
     * Both delivery-template readers take the instance before the test center, the reverse of most
     * methods here; both are Strings, so swapped arguments compile without error.
     */
    public List<DeliveryTemplateParamData> getDeliveryTemplateData(String instanceId, String testCenterId)
        throws DatabaseAccessException;

    public DeliveryTemplateParamData getDeliveryTemplateData(String instanceId,
            String testCenterId, String name)
        throws DatabaseAccessException;

    public void insertDeliveryTemplateData(DeliveryTemplateParamData data)
        throws DatabaseAccessException;

    public TestParamData getTestData(String testCenter, String instance)
        throws DatabaseAccessException;

    public void insertTestData(TestParamData data)
    throws DatabaseAccessException;

    /**
     * The five getResultProcessLogData overloads differ in their arguments: none; test center and
     * instance; those two plus an int sequence for a single record; those two plus a user; or a
     * full filter set.
     */
    public List<ResultProcessLogData> getResultProcessLogData(String testCenter, String instance)
        throws DatabaseAccessException;
    
    public ResultProcessLogData getResultProcessLogData(String testCenter, String instance, int sequence)
        throws DatabaseAccessException;
    
    public List<ResultProcessLogData> getResultProcessLogData(String testCenter,
                                                              String instance,
                                                              String user) 
        throws DatabaseAccessException;

    public List<ResultProcessLogData> getResultProcessLogData()
        throws DatabaseAccessException;
    
    /**
     * The start and end dates are passed as Strings rather than as Timestamps.
     */
    public List<ResultProcessLogData> getResultProcessLogData(String testCenter,
                String instance, int status, String startDate, String endDate, String user,
                boolean isTestTaker)
        throws DatabaseAccessException;

    /**
     * Takes the filters of the full getResultProcessLogData overload minus user and isTestTaker,
     * and returns an int count.
     */
    public int getResultProcessLogDataCount(String testCenter, String instance,
        int status, String startDate, String endDate)
    throws DatabaseAccessException;

    public void updateResultProcessLogData(ResultProcessLogData data)
        throws DatabaseAccessException;

    public void deleteResultProcessLogData(String testCenter, String instance)
        throws DatabaseAccessException;

    public List<ResultProcessStatus> getAllResultProcessStatus()
            throws DatabaseAccessException;

    public List<String> getUniqueXmlProcessRuleCodes() throws DatabaseAccessException;

    public void insertSTNLogData(STNLogData data) throws DatabaseAccessException;

    /**
     * Besides String start and end dates, takes op, dir, sort and filter strings that the
     * implementation interprets.
     */
    public List<STNLogData> getSTNLogData(String testCenter, String instance, String startDate, String endDate,
                                              String op, String dir, String sort,String filter) throws DatabaseAccessException;

    /**
     * Unlike the log queries, the range here is given as two java.sql.Timestamp values.
     */
    public List<TestAppointmentData> getMultiDaysAppointment(String testCenter, Timestamp startTime, Timestamp endTime) throws DatabaseAccessException;

    public List<String> getAllPackageMappingName() throws DatabaseAccessException;

    /**
     * Takes a List of SiteInfoData and returns a List of the same type.
     */
    public List<SiteInfoData> getConnectedSite(List<SiteInfoData> siteList) throws DatabaseAccessException;

    public CacheProxyInfoData getCacheProxyInfoData(String id) throws DatabaseAccessException;

    public List<CacheProxyInfoData> getConnectedCacheProxy(String siteId) throws DatabaseAccessException;

    public void markXbtUploadLogRequestSent(XbtUploadLogCommand command) throws DatabaseAccessException;

    /**
     * Declares plain Exception, the only method here to do so, and takes the test session before
     * the test center.
     */
    public Map<String, String> getXBTinfoForAppointment(String testSession, String testCenter) throws Exception;

    /**
     * Keyed by a ProgramAdminKey plus the test center and instance.
     */
    public List<TestSessionOverrideData> getTestSessionOverrideData(ProgramAdminKey key, String testCenter, String instance)
        throws DatabaseAccessException;

    public void insertTestSessionOverrideData(TestSessionOverrideData data)
        throws DatabaseAccessException;

    public PropertyOverrideData getPropertyOverrideData(String testCenter, String instance)
        throws DatabaseAccessException;

    /**
     * The two getPropertyOverrideData overloads differ in what they return: by test center and
     * instance a single record comes back, and by test center and a list of component strings a
     * List comes back.
     */
    public List<PropertyOverrideData> getPropertyOverrideData(String testCenter, List<String> componentList)
        throws DatabaseAccessException;

    public void insertOrUpdatePropertyOverrideData(PropertyOverrideData data)
        throws DatabaseAccessException;

    public List<CenterWksReportData> getCenterWksReportData(String testCenter)
        throws DatabaseAccessException;

    public List<CommandInfoData> getCommandInfoDataList(String testCenterId, String instanceId)
        throws DatabaseAccessException;

    public void insertOrUpdateCommandInfoData(CommandInfoData data)
        throws DatabaseAccessException;

    /**
     * Returns a String rather than an appointment record.
     */
    public String findLastUnusedAppointment(String testCenter, String admin)
        throws DatabaseAccessException;
}
