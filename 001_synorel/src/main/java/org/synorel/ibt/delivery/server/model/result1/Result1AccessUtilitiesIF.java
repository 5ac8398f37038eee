/*
 * Declares the data-access contract for a delivery server: reading and writing appointments, score
 * configurations, delivery weights, admin and package data, result-process logs, station logs,
 * overrides, keys and package mappings in a database reached through java.sql types. Callers hold
 * an implementation and invoke these methods independently. No state or call order is declared
 * here. Most methods report failure through DatabaseAccessException. Some throw SQLException, one
 * throws Exception, and some declare no checked exception. Only the two default methods have
 * bodies: they write a line to standard output and do nothing more.
 */
package org.synorel.ibt.delivery.server.model.result1;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.SecretKey;

import org.synorel.ibt.delivery.admin.common.SiteInfoData;
import org.synorel.ibt.delivery.admin.common.TestCenterStationLogData;
import org.synorel.ibt.delivery.cacheproxy.common.XbtUploadLogCommand;
import org.synorel.ibt.delivery.cacheproxy.server.CacheProxyInfoData;
import org.synorel.ibt.delivery.admin.common.ProgramAdminKey;
import org.synorel.ibt.delivery.common.collector.Payload;
import org.synorel.ibt.delivery.common.serverdata.AppointmentEvent;
import org.synorel.ibt.delivery.localserver.common.LSOfflineStatsEvent;
import org.synorel.ibt.delivery.server.common.IbisContPkgRequest;
import org.synorel.ibt.delivery.server.common.componentdata.CommandInfoData;
import org.synorel.ibt.delivery.server.common.exception.DatabaseAccessException;
import org.synorel.ibt.delivery.server.common.paramdata.ACDParamData;
import org.synorel.ibt.delivery.server.common.paramdata.AdminData;
import org.synorel.ibt.delivery.server.common.paramdata.ApplicationVersionData;
import org.synorel.ibt.delivery.server.common.paramdata.DeliveryTemplateParamData;
import org.synorel.ibt.delivery.server.common.paramdata.DeliveryWeight;
import org.synorel.ibt.delivery.server.common.paramdata.FormBlockInfo;
import org.synorel.ibt.delivery.server.common.paramdata.NoteAppointmentData;
import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.delivery.server.common.paramdata.ResultProcessLogData;
import org.synorel.ibt.delivery.server.common.paramdata.ResultProcessStatus;
import org.synorel.ibt.delivery.server.common.paramdata.ScoreConfigData;
import org.synorel.ibt.delivery.server.common.paramdata.TestAdminInfoData;
import org.synorel.ibt.delivery.server.common.paramdata.TestAppointmentData;
import org.synorel.ibt.delivery.server.common.paramdata.TestPackageAdminData;
import org.synorel.ibt.delivery.server.common.paramdata.TestPackageLoadData;
import org.synorel.ibt.delivery.server.common.paramdata.TestParamData;
import org.synorel.ibt.delivery.server.common.paramdata.TestPkgList;
import org.synorel.ibt.delivery.server.model.common.CollectorUtilData;
import org.synorel.ibt.delivery.server.model.common.STNLogData;
import org.synorel.ibt.delivery.server.standalone.APCJUploadStatusCollector;
import org.synorel.ibt.registration.PackageMapping;
import org.synorel.ibt.utilities.common.paramdata.AppointmentStatusData;
import org.synorel.ibt.utilities.common.paramdata.CenterWksReportData;
import org.synorel.ibt.utilities.common.paramdata.PropertyOverrideData;
import org.synorel.ibt.utilities.common.paramdata.TestSessionOverrideData;
import org.synorel.ibt2.cloud.services.rds.domain.ULTestCenter;
import org.synorel.skm.oasys.service.fieldscoring.ScoreConfig;

public interface Result1AccessUtilitiesIF {
	/**
	 * Returns nothing, so the caller learns of a failed update only through the
	 * DatabaseAccessException.
	 */
	public void updateAppointmentVersion(String appointmentID, String pkgId, int version)
	throws DatabaseAccessException;

	/**
	 * Overloaded lookup: this form takes an int id and returns a single object, while the
	 * no-argument form returns a List.
	 */
	public ApplicationVersionData getApplicationVersionData(int vid) throws DatabaseAccessException;

	public List<ApplicationVersionData> getApplicationVersionData() throws DatabaseAccessException;

	/**
	 * Takes the instance as an int, unlike getCacheProxyURL and getAppointmentData, which take it
	 * as a String. Filters by status and download version alongside it.
	 */
	public TestAppointmentData[] getAppointmentByInstance(int instanceId, String status, int downloadVersion)
	throws DatabaseAccessException;

	/**
	 * Same shape as the instance lookup but keyed by test center. Results come back as an array
	 * rather than a List.
	 */
	public TestAppointmentData[] getAppointmentByTestCenter(int testCenterId, String status, int downloadVersion)
	throws DatabaseAccessException;
	
	/**
	 * Unlike the two lookups above, this one takes no status or downloadVersion filter, only
	 * package and admin ids.
	 */
	public TestAppointmentData[] getAppointmentByPackage(String pkgId, String adminId)
	throws DatabaseAccessException;
	
	/**
	 * Update the status to the specified inValue only if the the current value
	 * of the status field is same as the specified matchValue
	 * 
	 * @param appointmentID
	 * @param pkgId
	 * @param instanceId
	 * @param testCenterId
	 * @param matchValue
	 * @param inValue
	 * @param nrFailuresToSet
	 * @param lastExecutedOn
	 * @return true if the update was successful, false otherwise
	 * @throws DatabaseAccessException
	 */
	public boolean updateAppointmentStatusConditional(String appointmentID, String pkgId, int instanceId,
			int testCenterId,
			String matchValue, String inValue, int nrFailuresToSet, Timestamp lastExecutedOn)
			throws DatabaseAccessException;

	/**
	 * Both keys are passed as Strings, so a caller holding an int instance id must convert it
	 * first.
	 */
	public String getCacheProxyURL(String instanceId, String testLevel)
	throws DatabaseAccessException;
	
	/**
	 * @param pkgId filter
	 * @param adminId filter
	 * @param instanceId filter
	 * @param testCenterId filter
	 * @param status filter
	 * @param downloadVersion filter
	 * @param inPackageList filter
	 * @param notInPackageList filter
	 * @param inTestCenterList filter
	 * @param inInstanceList filter
	 * @param notInInstanceList filter
	 * @param inStatusList filter
	 * @param notInTestCenterList filter
	 * @param versionList filter
	 * @return a list of appointments which match the specified filter params
	 * @throws DatabaseAccessException
	 */
	public ArrayList<TestAppointmentData> getAppointmentData(String pkgId,
			String adminId, String instanceId, String testCenterId, String status,
			int downloadVersion, List<String> inPackageList,
			List<String> notInPackageList, List<String> inTestCenterList,
			List<Integer> inInstanceList,
			List<Integer> notInInstanceList, List<String> inStatusList,
			String startDate, String endDate , String testDate , String candidateId,  String protocolCertificateId, String operatingNrFailuresToRetry, String siteId,
			List<String> notInTestCenterList, List<Integer> versionList) throws DatabaseAccessException;
	/**
	 * Returns a nested TreeMap, so iterating the outer String keys and the inner Integer keys
	 * yields ascending order. Here testCenterId and protocolCertificateId are int, whereas
	 * getAppointmentData takes them as Strings. This method also has no siteId or downloadVersion
	 * parameter.
	 */
	public TreeMap<String, TreeMap<Integer, Integer>> getStatusSummary(String pkgId, String adminId, String instanceId,
			int testCenterId, List<String> inPackageList, List<String> notInPackageList,
			List<String> inTestCenterList,
			List<Integer> inInstanceList, List<Integer> notInInstanceList,
			List<String> inStatusList, String startDate, String endDate,  String testDate , String candidateId, int protocolCertificateId, String operatingNrFailuresToRetry,
			List<String> notInTestCenterList, List<Integer> versionList)
			throws DatabaseAccessException;

	/**
	 * Takes no arguments and returns an array rather than a List.
	 */
	public AppointmentStatusData[] getAppointmentVideoStatusData() throws DatabaseAccessException;

	public String findClepAppointment(String pkgId, String adminId)
	throws DatabaseAccessException;

	/**
	 * This overload returns the library ScoreConfig type. It is keyed by test, section, name and
	 * version, plus an item count, whereas the other getScoreConfig forms return ScoreConfigData
	 * keyed by package and admin.
	 */
	public ScoreConfig getScoreConfig(String testId, String secId, String fName, String version, int totalItemCount) throws DatabaseAccessException;
	public ScoreConfigData getScoreConfig(String pkgId, String adminId, AdminData xmlAdmin, String testId) throws DatabaseAccessException;
	/**
	 * Shares its parameter list with the three-argument getScoreConfig below, both returning
	 * List<ScoreConfigData>, so only the method name separates them.
	 */
	public List<ScoreConfigData> getScoreConfigVersions(String pkgId, String adminId, AdminData xmlAdmin) throws DatabaseAccessException;
	public List<ScoreConfigData> getScoreConfig(String pkgId, String adminId, AdminData xmlAdmin) throws DatabaseAccessException;
	
	/**
	 * Takes the admin as a plain String, whereas the getScoreConfig forms above take an AdminData
	 * object.
	 */
	public boolean isScoreConfigExist(String pkgId, String adminId, String xmlAdm, String testId) throws DatabaseAccessException ;
	public void insertScoreConfig(String pkgId, String adminId, String xmlAdm, String testId, ScoreConfigData data)
	throws DatabaseAccessException;

	/**
	 * Returns the timestamp as a primitive long.
	 */
	public long getDeliveryWeightLatestTimestamp(String xmlAdm, String xmlTest, String jspResultDir)
	throws DatabaseAccessException;
	/**
	 * Keyed by the same three Strings as the timestamp lookup and returns a List of
	 * DeliveryWeight.
	 */
	public List<DeliveryWeight> getDeliveryWeightLatestVersion(String xmlAdm, String xmlTest, String jspResultDir) throws DatabaseAccessException;
	public List<DeliveryWeight> getAllDeliveryWeight(String xmlAdm, String xmlTest, String jspResultDir) throws DatabaseAccessException;
	/**
	 * Inserts a whole list at once under one package, admin and test.
	 */
	public void insertDeliveryWeight (String pkgId, String adminId, String xmlTest, List<DeliveryWeight> dwList) throws DatabaseAccessException ;
	public void updateDeliveryWeight (DeliveryWeight deliveryWeight) throws DatabaseAccessException;
	/**
	 * A row is identified by three Strings plus two int ids, so deletion needs all five values.
	 */
	public void deleteDeliveryWeight(String pkgId, String adminId, String xmlTest, int offlineCeId, int oasysItmId) throws DatabaseAccessException;

	/**
	 * @return a list of AdminData objects matching the admin id param
	 * @throws DatabaseAccessException 
	 ****/
	public List<AdminData> getAdminInfoData(String pkgId, String adminId) throws DatabaseAccessException;
	
	/**
	 * @return update admin data
	 * @throws DatabaseAccessException 
	 ****/
	public List<AdminData> getUpdatedAdminData(PackageAdminData packAdminData) throws DatabaseAccessException;
	
	/**
	 * The timestamp is a primitive long, so a caller holding a java.sql.Timestamp or Date passes
	 * its millisecond value.
	 */
	public boolean isUpdateAdmin(String pkgId, String adminId, long timestamp)
			throws DatabaseAccessException;
	/**
	 * @return Validates the admin update
	 * @throws DatabaseAccessException
	 */

	public boolean isAdminUpdateValid(String pkgId, String adminId, String formID)
            throws DatabaseAccessException;
	/**
	 * @param pkgId InternalPackageId
	 * @param formId formId
	 * @return Retrieves FormBlock data for a form
	 * @throws DatabaseAccessException
	 */
	public List<FormBlockInfo> getBlockFormData(String pkgId, String formId)
	throws DatabaseAccessException;
	
	/**
	 * Takes package, admin and form ids, while insert and update below take the package id plus an
	 * AdminData object.
	 */
	public boolean isAdminInfoExist(String pkgId, String adminId, String formId) throws DatabaseAccessException ;
	public void insertAdminInfoData(String pkgId, AdminData adminData)
	throws DatabaseAccessException;
	public void updateAdminInfoData(String pkgId, AdminData adminData)
	throws DatabaseAccessException;
	/**
	 * Deletion additionally takes a file path String alongside the package and admin ids.
	 */
	public void deleteAdminInfoData(String pkgId, String adminId,
			String jspFilePath) throws DatabaseAccessException;

	/**
	 * Same return type as getAppointmentVideoStatusData and likewise takes no arguments.
	 */
	public AppointmentStatusData[] getAppointmentStatusData() throws DatabaseAccessException ;
	
	/**
	 * Declares no checked exception, unlike its neighbours, so any database failure reaches the
	 * caller unchecked or is absorbed by the implementation.
	 */
	public ArrayList<TestAppointmentData> getAppointmentsForXMLGeneration(int instanceID, int testCenterID, ArrayList<String> packageMappingIds);

	/**
	 * Also declares no checked exception and takes no filter.
	 */
	public ArrayList<TestPkgList> getTestPkgList();
	
	public PackageAdminData getPackageAdminData(String pkgId) throws DatabaseAccessException;

	/**
	 * Returns a primitive int count for the package.
	 */
	public int getPackageDownloadHoursCount(String pkgId) throws DatabaseAccessException ;
	
	/**
	 * The boolean and the list of active admin ids narrow the returned admins for the package.
	 */
	public List<PackageAdminData> getPackageAdminList(String pkgId, boolean hasXML, List<String> activeAdminIds) throws DatabaseAccessException ;
	
	/**
	 * The read throws DatabaseAccessException, but updateKeyPassword below declares no checked
	 * exception.
	 */
	public String getKeyPassword(String keyId) throws DatabaseAccessException;

	/**
	 * Marking interface parameters final does not bind implementations, since final on parameters
	 * is not part of a method's signature in Java.
	 */
	public void updateKeyPassword(final String keyId, final long validity,
			final String encryptedPassword);

	/**
	 * Same input as getUpdatedAdminData plus an int site id.
	 */
	public List<AdminData> getAdminDataList(PackageAdminData packAdminData,  int siteID) throws DatabaseAccessException ;

	/**
	 * Differs from getAdminDataList only in taking a test center id instead of a site id.
	 */
	public List<AdminData> getAdminDataListMST(PackageAdminData packAdminData, int testCenterId) throws DatabaseAccessException;

	/**
	 * Both site-scoped lookups return String arrays rather than Lists.
	 */
	public String[] getAllTestCenter(int siteID) throws DatabaseAccessException; 
	public String[] getAllInstance(int siteID) throws DatabaseAccessException;

	//ACDParam
	public ACDParamData getACDData(String pkgId, String adminId, String testId) throws DatabaseAccessException;
	/**
	 * Returns the version number as an int, which has the type the four-argument getACDData
	 * accepts.
	 */
	public int getACDLatestVersion(String pkgId, String adminId, String testId) throws DatabaseAccessException ;
	/**
	 * Explicit-version overload; the three-argument form takes no version.
	 */
	public ACDParamData getACDData(String pkgId, String adminId, String testId, int version)  throws DatabaseAccessException;
	public void insertACDData(ACDParamData data) throws DatabaseAccessException;

	//DeliveryTemplate
	public List<DeliveryTemplateParamData> getDeliveryTemplateData(String pkgId, String adminId, String testId) throws DatabaseAccessException;
	/**
	 * The extra templatePath narrows the result from a List to one object.
	 */
	public DeliveryTemplateParamData getDeliveryTemplateData(String pkgId, String adminId, String testId, String templatePath) throws DatabaseAccessException;
	public void insertDeliveryTemplateData(DeliveryTemplateParamData data) throws DatabaseAccessException;

	//TestParam
	public TestParamData getTestData(String pkgId, String adminId, String testId) throws DatabaseAccessException;
	public void insertTestData(TestParamData data) throws DatabaseAccessException;

	/**
	 * Overloads are told apart by parameter types: an int third argument selects the processId
	 * form, while a String selects the testId form.
	 */
	public List<ResultProcessLogData> getResultProcessLogData(String pkgId, String adminId)
	throws DatabaseAccessException;
	public ResultProcessLogData getResultProcessLogData(String pkgId, String adminId, int processId)
	throws DatabaseAccessException ;
	public List<ResultProcessLogData> getResultProcessLogData(String pkgId, String adminId,  String testId)
	throws DatabaseAccessException;
	
	/**
	 * No-argument form with no filter.
	 */
	public List<ResultProcessLogData> getResultProcessLogData()
	throws DatabaseAccessException;
	
	/**
	 * The boolean fetchXMLResponse and the excAction String have no counterpart in
	 * getResultProcessLogDataCount, so the count and this list can be filtered differently.
	 */
	public List<ResultProcessLogData> getResultProcessLogData(String pkgId, String adminId, int portNum, String startDate, String endDate, String excAction, boolean fetchXMLResponse) throws DatabaseAccessException ;
	
	/*
	 * Returns the count of Result Process logs that match criteria
	 */
	public int getResultProcessLogDataCount(String pkgId, String adminId, int portNum, String startDate, String endDate) throws DatabaseAccessException ;
	
	/**
	 * Updates take a whole ResultProcessLogData object, while deletion below is keyed only by
	 * package and admin.
	 */
	public void updateResultProcessLogData(ResultProcessLogData data)
	throws DatabaseAccessException;
	public void deleteResultProcessLogData(String pkgId, String adminId) throws DatabaseAccessException ;

	public List<ResultProcessStatus> getAllResultProcessStatus() throws DatabaseAccessException ;
	
	/*
	 * Get the list of all unique RuleCodes that configured for port with XML Processing rule 
	 */
	public List<String>  getUniqueXmlProcessRuleCodes() throws DatabaseAccessException ;

	/**
	 * Unlike the other insert methods, this insert returns an int.
	 */
	public int insertSTNLogData(STNLogData data) throws DatabaseAccessException ;

	/*
	 * Get the LSStation Logs
	 */
	public List<STNLogData> getSTNLogData(String pkgId, String adminId, String testCenterId, String instanceId, 
			String startDate, String endDate, String protocolCertificateId, String actionCode) throws DatabaseAccessException ;
	/**
	 * The site id is passed separately from the log data object.
	 */
	public void insertOrUpdateTestCenterStationLogData(TestCenterStationLogData data, int siteId) throws DatabaseAccessException ;

	/*
	 * Get multi-day appointments
	 */
	public List<TestAppointmentData> getMultiDaysAppointment(String lastSync, Timestamp start, Timestamp end) throws DatabaseAccessException ;

	/*
	 * Get all the PkgCodes from PackageMapping
	 */
	public List<String> getAllPackageMappingName() throws DatabaseAccessException ;

	/**
	 * Takes a list of sites and returns a List of the same element type.
	 */
	public List<SiteInfoData> getConnectedSite(List<SiteInfoData> siteInfoDataList) throws DatabaseAccessException ;
	
	public CacheProxyInfoData getCacheProxyInfoData(String cacheProxyId) throws DatabaseAccessException; 
	
	/*
	 * Get the list of connected CacheProxy
	 */
	public List<CacheProxyInfoData> getConnectedCacheProxy(String type) throws DatabaseAccessException; 
	
	/**
	 * Takes the command object itself rather than separate ids.
	 */
	public void markXbtUploadLogRequestSent(XbtUploadLogCommand cmd) throws DatabaseAccessException;	

	/**
	 * Declares the broad Exception, so callers must catch Exception rather than
	 * DatabaseAccessException alone.
	 */
	public Map<String, String> getXBTinfoForAppointment(String apntmnetId,
			String accesCode) throws Exception;
	
	/**
	 * One overload identifies the program admin by a ProgramAdminKey plus a form id. The other
	 * uses separate package and admin Strings.
	 */
	public List<TestSessionOverrideData> getTestSessionOverrideData(ProgramAdminKey paKey, String testId, String formId) throws DatabaseAccessException ;
	public List<TestSessionOverrideData> getTestSessionOverrideData(String pkgId, String adminId, String testId) throws DatabaseAccessException ;
	public void insertTestSessionOverrideData(TestSessionOverrideData data) throws DatabaseAccessException ;
	
	/**
	 * Single-name lookup; the overload below takes a List of names and returns a List.
	 */
	public PropertyOverrideData getPropertyOverrideData(String pkgId, String propName) throws DatabaseAccessException; 
	
	public List<PropertyOverrideData> getPropertyOverrideData(String pkgId, List<String> propNames) throws DatabaseAccessException; 
	
	/**
	 * One call both inserts new rows and updates existing ones.
	 */
	public void insertOrUpdatePropertyOverrideData(PropertyOverrideData data) throws DatabaseAccessException;

	public List<CenterWksReportData> getCenterWksReportData(String instanceId) throws DatabaseAccessException ;

	/**
	 * Read and write for command info use the same data type.
	 */
	public List<CommandInfoData> getCommandInfoDataList(String pkgId, String adminId) throws DatabaseAccessException; 
	
	public void insertOrUpdateCommandInfoData(CommandInfoData commandInfoData) throws DatabaseAccessException; 

	public String findLastUnusedAppointment(String pkgId, String adminId)
	throws DatabaseAccessException;
	
	public String getParentPkgId(String pkgId, String adminId) throws DatabaseAccessException;

	/**
	 * Returns the enum-like Payload.Type values in an ArrayList.
	 */
	public ArrayList<Payload.Type> getPayloadTypeList() throws DatabaseAccessException;

	/**
	 * Uses java.util.Date for the range, unlike the java.sql.Timestamp used for multi-day
	 * appointments.
	 */
	public Map<String, String> getPackageCodeMappingForSite(String subProgram, Date startDate, Date endDate) throws DatabaseAccessException;

	/**
	 * The previous state is passed as a String array, and the boolean reports the outcome.
	 */
	public boolean updateAppointmentToPreviousState(String[] previousState) throws DatabaseAccessException;
	/**
	 * Two-argument overload of the long filtered getAppointmentData above.
	 */
	public ArrayList<TestAppointmentData> getAppointmentData(String packageId, String adminId) throws DatabaseAccessException;
	public ArrayList<TestAppointmentData> getAppointmentDataForOldtimeStamps(String packageId,String adminCode)throws DatabaseAccessException;
	/**
	 * Takes the statuses as an array and returns a list of Strings.
	 */
	public ArrayList<String> updateStaleXMLAppntmtsTocurrentDate(String[] status )throws DatabaseAccessException;
	
	/**
	 * None of the methods from here through getTestConfigForNoteFormAllocation declare a checked
	 * exception.
	 */
	public List<String> getPackageCodesByPrefix(String prefix);
	public List<String> getFormNamesByPackage(String pkgId);
	public ArrayList<NoteAppointmentData> getNoteAppointmentData(int testCenterID, String pkgCode, String exmCode, String testId);
	/**
	 * Mirrors getNoteAppointmentData's parameters exactly, so the two return sets for identical
	 * inputs.
	 */
	public ArrayList<NoteAppointmentData> getNonAdaNoteAppointmentData(int testCenterID, String pkgCode, String exmCode, String testId);
	public List<String> getNoteAppointmentPackages(int testCenterID, String pkgCode, String exmCode, String testId);
	public List<String> getNonAdaNoteAppointmentPackages(int testCenterID, String pkgCode, String exmCode, String testId);
	public List<DeliveryWeight> getTestConfigForNoteFormAllocation(String subProgram, String dslCode, String formId);

	/**
	 * Declares no checked exception, so insert failures cannot surface as DatabaseAccessException.
	 */
	public void insertLSOfflineStats(LSOfflineStatsEvent lsOfflineStatsEvent);
	
	/**
	 * Keys are returned as javax.crypto.SecretKey values in a Map keyed by String, per client.
	 */
	public Map<String, SecretKey> getAUKey(final String client );
	/**
	 * Stores the whole key map for a client together with a validity given as a long.
	 */
	public void updateAUKey(final String client, final long validity, final Map<String, SecretKey> encryptedPasswords);

	public boolean isDAWTestCenterData(String serverName);
	public String getLocalServerName(String siteID, String serverName);

	/**
	 * Site id and server name are both Strings here, as in getLocalServerName.
	 */
	public int insertCollectorUtilData(Payload payload, String siteID, String serverName);

	/**
	 * Takes a nested data type of APCJUploadStatusCollector.
	 */
	public void insertOrUpdateAPCJUploadStatusData(APCJUploadStatusCollector.APCJUploadStatusData data);

	/**
	 * types and reratorTypes are String arrays, while every other filter is a single String.
	 */
	public List<CollectorUtilData> getCollectorUtilData(String pkgId, String adminId, String testCenterId, 
			String stationId, String startDate, String endDate, String[] types, String[] reratorTypes, 
			String siteId, String instanceId, String testId);

	/**
	 * This method and the two below throw SQLException directly rather than
	 * DatabaseAccessException.
	 */
	public void insertTestAdminInfoData(TestAdminInfoData aness, String pkgId) throws SQLException;

	public void deleteMSTData(String pkgId, String mstId) throws SQLException;

	public void insertTestList(TestPkgList tpkg) throws SQLException;
	public void deleteTstPkgListEntry(String pkgId) throws SQLException; 
	/**
	 * Package-mapping and admin writes go back to DatabaseAccessException, while deletePkgData
	 * below again throws SQLException.
	 */
	public void insertPackageMapping(PackageMapping pkgMap)throws DatabaseAccessException;
	public void deletePackageMapping(String pkgId)throws DatabaseAccessException;
	public void deleteTestPackageAdmin(TestPackageLoadData data)throws DatabaseAccessException;
	public void insertTestPackageAdmin(TestPackageLoadData data)throws DatabaseAccessException;
	public void deletePkgData(String pkgId)throws SQLException;
	public void insertAdmList(TestPackageAdminData admData)throws DatabaseAccessException;
	
	/**
	 * Returns the IBIS content package requests for the package and admins.
	 * The default implementation only logs and returns null.
	 * @param pkgId
	 * @param adminList
	 * @return
	 */	
	public default List<IbisContPkgRequest> getIbisContPkgRequestList(String pkgId, List<String> adminList) {
		// An implementation that does not override this method hands back null, so callers must
		// check before iterating.
		System.out.println("getIbisContPkgRequestList - Default Method Executed");
		return null;
	}
	
	/**
	 * Updates the IBIS alert request.
	 * The default implementation only logs.
	 * @param request
	 */	
	public default void updateIbisAlertRequest(IbisContPkgRequest request) {
		// Without an override the request is not changed; only the message is printed.
		System.out.println("updateIbisAlertRequest - Default Method Executed");
	};

	/**
	 * Returns a cloud-domain ULTestCenter for a test center id given as a String.
	 */
	public ULTestCenter getULTestCenter(String testCenterId) throws DatabaseAccessException;

	public void insertApntmtEvent(AppointmentEvent event) throws DatabaseAccessException;
	/**
	 * Takes a caller-supplied java.sql.Connection, so the insert can run on a connection the
	 * caller already holds. The one-argument form takes none.
	 */
	public void insertApntmtEvent(AppointmentEvent event, Connection connection) throws DatabaseAccessException;

}
