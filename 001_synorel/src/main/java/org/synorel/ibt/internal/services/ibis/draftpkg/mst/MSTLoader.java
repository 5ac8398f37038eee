/*
 * Fetches a package's MST data from the IBIS SOAP service and writes it to the database.
 * loadMstData drives the whole load: it builds a JAXB unmarshaller, then for every test set id
 * gathers admin info, compressed test data, ACD data and delivery templates into maps keyed by
 * that id. Only after all four fetches succeed does it delete the old MST rows and upload each
 * id's data in turn. The unmarshaller and the admin window length are instance state:
 * getAdminInfoData needs um set by loadMstData first, and getAcdDiffTime reports the window of the
 * last test set uploaded.
 */
package org.synorel.ibt.internal.services.ibis.draftpkg.mst;

import java.io.IOException;
import java.io.StringReader;
import java.rmi.RemoteException;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.transform.stream.StreamSource;

import org.synorel.ibt.delivery.server.common.paramdata.ACDParamData;
import org.synorel.ibt.delivery.server.common.paramdata.DeliveryTemplateParamData;
import org.synorel.ibt.delivery.server.common.paramdata.TestAdminInfoData;
import org.synorel.ibt.delivery.server.common.paramdata.TestParamData;
import org.synorel.ibt.delivery.server.model.result1.Result1AccessUtilitiesIF;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.external.clients.ibis.IBISServicesSoapBindingStub;
import org.synorel.mst.cache.ibisschema.AdminType;
import org.synorel.mst.cache.ibisschema.ClassificationsType;
import org.synorel.mst.cache.ibisschema.DeliverytemplateType;
import org.synorel.mst.cache.ibisschema.QtimetadataType;
import org.synorel.mst.cache.ibisschema.QtimetadatafieldType;
import org.synorel.mst.cache.ibisschema.QuestestinteropType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * This Class will contain parsing and object mapping utilities for MST
 * 
 */
public class MSTLoader {
	/**
	 * Created in loadMstData and used by getAdminInfoData, so it is null until loadMstData has
	 * run.
	 */
	Unmarshaller um;
	/**
	 * Holds the admin element from the most recent getAdminInfoData call; each call replaces it.
	 */
	private AdminType adminTypeNode;
	private static Logger LOG = LoggerFactory.getLogger(MSTLoader.class);

	Result1AccessUtilitiesIF dbAccess = ServerUtility.getResult1AccessUtilities();
	/**
	 * End minus start of the admin window in milliseconds. Each uploadAdminData call rewrites it,
	 * and it is zero before any upload.
	 */
	private long acdDiffTime;

	/**
	 * Each test set id needs at least six characters: the first three are the program code and the
	 * next three the test code, so ABCDEF01 gives ABC and DEF. Any failure is wrapped in an
	 * Exception that names the step that failed.
	 */
	public void loadMstData(String ibisEnvUrl, String deliveryPkgId, List<String> tssComponentList, String adminCode,
	        boolean prodIbis) throws Exception {
		// Built on each call from the generated ibisschema package, so the unmarshaller knows the
		// classes of the IBIS admin XML.
		um = JAXBContext.newInstance("org.synorel.mst.cache.ibisschema").createUnmarshaller();
		IBISServicesSoapBindingStub stub = MSTUtil.createIBISServices(ibisEnvUrl, prodIbis);
		// get stubs data
		Map<String, TestAdminInfoData> testAdminInfoDataMap;
		try {
			long startTime = System.currentTimeMillis();
			LOG.info("GETTING AdminInfoData FROM IBIS FOR ADMINCODE '{}'", adminCode);
			testAdminInfoDataMap = getAdminInfo(stub, tssComponentList, deliveryPkgId, adminCode);
			LOG.info("GOT AdminInfoData FROM IBIS FOR ADMINCODE '{}' IN {} ms", adminCode, System.currentTimeMillis()
			        - startTime);
		} catch (Exception e) {
			LOG.error("Could not get Admin Info from the Stub...{}", e);
			throw new Exception("Could not get Admin Info from the Stub...{}", e);
		}
		long startTime;
		Map<String, byte[]> compressedTestDataMap;
		try {
			startTime = System.currentTimeMillis();
			LOG.info("GETTING TestData FROM IBIS FOR ADMINCODE '{}'", adminCode);
			compressedTestDataMap = getTestData(stub, tssComponentList, adminCode);
			LOG.info("GOT TestData FROM IBIS FOR ADMINCODE '{}' IN {} ms", adminCode, System.currentTimeMillis()
			        - startTime);
		} catch (Exception e) {
			LOG.error("Could not get Test Data from the Stub...{}", e);
			throw new Exception("Could not get Test Data from the Stub...{}", e);
		}
		Map<String, byte[]> compressedAcdDataMap;
		try {
			// Needs the admin info map, because each request carries the ACD identifier read from
			// that test set's admin XML.
			compressedAcdDataMap = getAcdData(stub, tssComponentList, adminCode, testAdminInfoDataMap);
			LOG.info("GOT AcdData FROM IBIS FOR ADMINCODE '{}' IN {} ms", adminCode, System.currentTimeMillis()
			        - startTime);
		} catch (Exception e) {
			throw new Exception("Could not get ACD Data from the Stub...{}", e);
		}
		Map<String, Map<String, byte[]>> compressedDeliveryTemplateMap;
		try {
			startTime = System.currentTimeMillis();
			LOG.info("GETTING DeliveryTemplateData FROM IBIS FOR ADMINCODE '{}'", adminCode);
			// Also depends on the admin info: one template request is made for each delivery
			// template listed in the admin XML.
			compressedDeliveryTemplateMap = getDeliveryTemplateData(stub, tssComponentList, testAdminInfoDataMap);
			LOG.info("GOT DeliveryTemplateData FROM IBIS FOR ADMINCODE '{}' IN {} ms", adminCode,
			        System.currentTimeMillis() - startTime);
		} catch (Exception e) {
			LOG.error("Could not get Delivery Template Data from the Stub...{}", e);
			throw new Exception("Could not get Delivery Template Data from the Stub...{}", e);
		}
		// upload data
		try {
			// The pkg id is shortened the same way as in uploadAdminData (an id over 23 characters
			// keeps its first 22), so the delete matches the key the new rows are stored under.
			dbAccess.deleteMSTData(deliveryPkgId.length() > 23 ? deliveryPkgId.substring(0, 22) : deliveryPkgId, adminCode);
			for (String tssComponent : tssComponentList) {
				TestAdminInfoData adminInfoData = testAdminInfoDataMap.get(tssComponent);
				byte[] compressedTestData = compressedTestDataMap.get(tssComponent);
				byte[] compressedAcdData = compressedAcdDataMap.get(tssComponent);
				Map<String, byte[]> compressedDTMap = compressedDeliveryTemplateMap.get(tssComponent);
				// Admin data goes first because uploadAdminData shortens the pkg id and admin name
				// on adminInfoData, and the later uploads read that shortened pkg id.
				uploadAdminData(adminInfoData, tssComponent);
				LOG.info("MST Data Upload packageId:{}: Admin Data Uploaded Successfully", deliveryPkgId);
				uploadTestData(compressedTestData, adminInfoData, tssComponent);
				LOG.info("MST Data Upload: Test Data Uploaded Successfully");
				uploadACDData(compressedAcdData, adminInfoData, tssComponent);
				LOG.info("MST Data Upload: ACD Data Uploaded Successfully");
				uploadDeliveryTemplateData(compressedDTMap, adminInfoData, tssComponent);
				LOG.info("MST Data Upload: Delivery Template Data Uploaded Successfully");
			}
			LOG.info("**** Completed MST Data Upload for 'Admin Code':{} ****", adminCode);
		} catch (Exception ex) {

			throw new Exception("MSTController: Failed to upload data:{}", ex);

		}
	}

	/**
	 * Makes one getAugDataCompress call per test set id and keeps the returned bytes as they
	 * arrive; a repeated id overwrites its earlier entry.
	 */
	public Map<String, byte[]> getTestData(IBISServicesSoapBindingStub stub, List<String> tssComponentList,
	        String adminCode) throws Exception {
		Map<String, byte[]> compressedTestDataMap = new HashMap<String, byte[]>();
		for (String tssComponent : tssComponentList) {
			String progCode = tssComponent.substring(0, 3);
			String testCode = tssComponent.substring(3, 6);
			byte[] compressedTestData = stub.getAugDataCompress(progCode, testCode, adminCode);
			compressedTestDataMap.put(tssComponent, compressedTestData);
		}
		return compressedTestDataMap;
	}

	private Map<String, byte[]> getAcdData(IBISServicesSoapBindingStub stub, List<String> tssComponentList,
	        String adminCode, Map<String, TestAdminInfoData> testAdminInfoDataMap) throws Exception {
		Map<String, byte[]> compressedAcdDataMap = new HashMap<String, byte[]>();
		for (String tssComponent : tssComponentList) {
			String progCode = tssComponent.substring(0, 3);
			String testCode = tssComponent.substring(3, 6);
			// getAdminInfo must have filled an entry for every id in the list, or this lookup
			// throws a NullPointerException.
			byte[] compressedAcdData = stub.getACDDataCompress(progCode, testCode, adminCode,
			        testAdminInfoDataMap.get(tssComponent).getAcdDataType().getIdent());
			compressedAcdDataMap.put(tssComponent, compressedAcdData);
		}
		return compressedAcdDataMap;
	}

	private Map<String, TestAdminInfoData> getAdminInfo(IBISServicesSoapBindingStub stub,
	        List<String> tssComponentList, String deliveryPkgId, String adminCode) throws Exception {
		Map<String, TestAdminInfoData> testAdminInfoDataMap = new HashMap<String, TestAdminInfoData>();
		for (String tssComponent : tssComponentList) {
			// get the admin info data
			TestAdminInfoData testAdminInfoData = getAdminInfoData(stub, adminCode, tssComponent);
			// Stamps the entry with the package, program, test and admin codes, which the upload
			// methods later use as database keys.
			testAdminInfoData.setPkgId(deliveryPkgId);
			testAdminInfoData.setIbisProgramCode(tssComponent.substring(0, 3));
			testAdminInfoData.setTestCode(tssComponent.substring(3, 6));
			testAdminInfoData.setAdminCode(adminCode);
			testAdminInfoDataMap.put(tssComponent, testAdminInfoData);
		}
		return testAdminInfoDataMap;
	}

	private TestAdminInfoData getAdminInfoData(IBISServicesSoapBindingStub stub, String adminCode, String pkgName)
	        throws RemoteException, JAXBException {
		TestAdminInfoData testAdminInfoData = new TestAdminInfoData();
		String progCode = pkgName.substring(0, 3);
		String testCode = pkgName.substring(3, 6);
		// Admin data arrives as an XML string, and only the first admin element under the root is
		// read.
		String retData = stub.getAdminData(progCode, testCode, adminCode);
		JAXBElement element = (JAXBElement) um.unmarshal(new StreamSource(new StringReader(retData)));
		QuestestinteropType root = (QuestestinteropType) element.getValue();
		adminTypeNode = root.getAdmin().get(0);
		Timestamp startDate = null, endDate = null;
		// The field labels Name, StartDate and EndDate match ignoring case, while
		// ManualQCLockRequired matches only in exact case. Other labels are ignored, and a later
		// duplicate label overwrites the earlier value.
		for (QtimetadataType data : adminTypeNode.getQtimetadata()) {
			for (QtimetadatafieldType entry : data.getQtimetadatafield()) {
				String prop = entry.getFieldlabel();
				String value = entry.getFieldentry();
				if ("Name".equalsIgnoreCase(prop)) {
					testAdminInfoData.setAdminName(value);
				} else if ("StartDate".equalsIgnoreCase(prop)) {
					testAdminInfoData.setStartDate(toTimestamp(MSTUtil.getCalendar(value)));
					startDate = testAdminInfoData.getStartDate();
				} else if ("EndDate".equalsIgnoreCase(prop)) {
					testAdminInfoData.setEndDate(toTimestamp(MSTUtil.getCalendar(value)));
					endDate = testAdminInfoData.getEndDate();
				} else if ("ManualQCLockRequired".equals(prop)) {
					testAdminInfoData.setManualQCLockRequired(value);
				}
			}
		}
		// For the Test Delivery Mode classification, the value name of its first entry becomes the
		// delivery mode code, so that list must not be empty.
		for (ClassificationsType classif : adminTypeNode.getClassifications()) {
			if ("Test Delivery Mode".equalsIgnoreCase(classif.getId())) {
				List<ClassificationsType.Classification> list = classif.getClassification();
				ClassificationsType.Classification entry = list.get(0);
				testAdminInfoData.setDeliveryModeCode(entry.getValueName());
			}
		}
		// The ACD definition and the delivery template list are kept on the data object so that
		// getAcdData and getDeliveryTemplateData can make their requests.
		testAdminInfoData.setAcdDataType(adminTypeNode.getAdmincontroldefinition());
		testAdminInfoData.setDeliverytemplateType(adminTypeNode.getDeliverytemplate());
		return testAdminInfoData;
	}

	/** The time of a calendar as a timestamp; null for null (an empty or unreadable date). */
	private static Timestamp toTimestamp(java.util.Calendar calendar) {
		return calendar == null ? null : new Timestamp(calendar.getTimeInMillis());
	}

	private Map<String, Map<String, byte[]>> getDeliveryTemplateData(IBISServicesSoapBindingStub stub,
	        List<String> tssComponentList, Map<String, TestAdminInfoData> testAdminInfoDataMap) throws Exception {
		Map<String, Map<String, byte[]>> compressedDeliveryTemplateDataMap = new HashMap<String, Map<String, byte[]>>();
		for (String tssComponent : tssComponentList) {
			String progCode = tssComponent.substring(0, 3);
			String testCode = tssComponent.substring(3, 6);
			// Templates are keyed by their ident. Each response string is turned into bytes with
			// the platform default charset and stored uncompressed; compression happens later in
			// uploadDeliveryTemplateData.
			Map<String, byte[]> deliveryTemplateDatas = new HashMap<String, byte[]>();
			for (DeliverytemplateType devEntry : testAdminInfoDataMap.get(tssComponent).getDeliverytemplateType()) {
				String deliveryTemplateData = stub.getDeliveryTemplate(progCode, testCode, devEntry.getIdent());
				deliveryTemplateDatas.put(devEntry.getIdent(), deliveryTemplateData.getBytes());
			}
			compressedDeliveryTemplateDataMap.put(tssComponent, deliveryTemplateDatas);
		}
		return compressedDeliveryTemplateDataMap;
	}

	/**
	 * Method uploads test admin information and records the admin window length.
	 * 
	 * 
	 * @param adminInfoData
	 *            test admin information.
	 * @throws Exception
	 */
	private void uploadAdminData(TestAdminInfoData adminInfoData, String testSetId) throws Exception {
		String newPkgCode = adminInfoData.getPkgId();
		// Pkg ids longer than 23 characters keep only their first 22, and admin names longer than
		// 20 keep their first 19. A 25-character id is stored as 22 characters, while an id of
		// exactly 23 stays whole.
		newPkgCode = newPkgCode.length() > 23 ? newPkgCode.substring(0, 22) : newPkgCode;
		adminInfoData.setPkgId(newPkgCode);

		String newAdminName = adminInfoData.getAdminName();
		newAdminName = newAdminName.length() > 20 ? newAdminName.substring(0, 19) : newAdminName;
		adminInfoData.setAdminName(newAdminName);

		/** Calculating the diff between accommodation (start/end date)
		 *  admin date. 
		 */
		Timestamp startDate = adminInfoData.getStartDate();
		Timestamp endDate = adminInfoData.getEndDate();
		// Both the start and the end date must be set here, because getTime is called on each.
		long start = startDate.getTime();
		long end = endDate.getTime();
		long diff = end - start; 
		
		
		LOG.info("Draft pkg:{}, admin:{}, testSetId:{}, start:{}, end:{}",
		        new Object[] {newPkgCode, adminInfoData.getAdminCode(), testSetId, startDate, endDate });
		// The last test set uploaded decides the value that DraftPackageLoadService later adds to
		// the load date for expiry. A start and end ten days apart give 864,000,000 ms.
		acdDiffTime =  diff;// stored for setting acd data expiry time.
		LOG.info("Draft pkg:{}, admin:{}, acd time diff:{}", new Object[] {newPkgCode, adminInfoData.getAdminCode(),
		        acdDiffTime });
		try {
			dbAccess.insertTestAdminInfoData(adminInfoData, testSetId);
		} catch (Exception ex) {
			LOG.error("MSTController: uploadAdminData failed." + ex.getMessage());
			throw new Exception("MSTController: uploadAdminData failed:", ex);
		}

	}

	/**
	 * Method to upload test information.
	 * 
	 * @param compressedTestDataXML
	 *            as compressed string.
	 * @param adminInfoData
	 *            telling test information.
	 * @throws Exception
	 */
	private void uploadTestData(byte[] compressedTestDataXML, TestAdminInfoData adminInfoData, String testSetId)
	        throws Exception {
		try {
			// A null payload for a test set is skipped, and no row is inserted for it.
			if (compressedTestDataXML != null) {
				String adminCode = adminInfoData.getAdminCode();
				String packageCode = adminInfoData.getPkgId();
				try {
					// The IBIS payload is unzipped and packed again with MSTUtil, and both the
					// packed and the unpacked lengths are stored with the row.
					byte[] deCompressed = MSTUtil.getUnzippedString(compressedTestDataXML);
					byte[] compressed = MSTUtil.compressData(deCompressed);
					TestParamData testData = new TestParamData(packageCode, testSetId, adminCode);
					testData.setTestXMLData(compressed);
					testData.setCompressedSize(compressed.length);
					testData.setUnCompressedSize(deCompressed.length);
					dbAccess.insertTestData(testData);
				} catch (IOException ex) {
					LOG.debug("MSTController: uploadTestData failed" + ex.getMessage());
					throw ex;
				} catch (Exception ex) {
					LOG.debug("MSTController: uploadTestData failed" + ex.getMessage());
					throw ex;
				}
			}
		} catch (Exception e) {
			LOG.debug("MSTController: uploadTestData failed" + e.getMessage());
			throw e;
		}
	}

	/**
	 * Method uploads admin control data into DB, increasing the ACD version if one is already stored.
	 * 
	 * @param compressedACDData
	 *            compressed string.
	 * @param adminInfoData
	 *            test information.
	 * @throws Exception
	 */
	public void uploadACDData(byte[] compressedACDData, TestAdminInfoData adminInfoData, String testSetId)
	        throws Exception {
		String pkgCode = adminInfoData.getPkgId();
		String admCode = adminInfoData.getAdminCode();
		// Keyed by pkg, test set and admin code, the same three values used to look up the stored
		// version below.
		ACDParamData data = new ACDParamData(pkgCode, testSetId, admCode);
		data.setAcdId(adminInfoData.getAcdDataType().getIdent());
		data.setAcdVersion(1);
		try {
			byte[] rawData = MSTUtil.getUnzippedString(compressedACDData);
			byte[] deflatedData = MSTUtil.compressData(rawData);
			// The version is one more than that of the stored row, or 1 when there is none, so a
			// stored version 3 makes this row version 4.
			ACDParamData retData = dbAccess.getACDData(pkgCode, testSetId, admCode);
			if (retData != null) {
				data.setAcdVersion(retData.getAcdVersion() + 1);
			} else {
				data.setAcdVersion(1);
			}
			data.setAcdXMLData(deflatedData);
			data.setUnCompressedSize(rawData.length);
			data.setCompressedSize(deflatedData.length);
			dbAccess.insertACDData(data);
		} catch (Exception ex) {
			throw new Exception("MSTController: uploadACDData failed", ex);
		}
	}

	/**
	 * Compresses each delivery template and stores it in the DB.
	 * 
	 * @param compressedDTMap
	 *            delivery template data by template id.
	 * @param adminInfoData
	 *            test admin information.
	 * @throws Exception
	 */
	public void uploadDeliveryTemplateData(Map<String, byte[]> compressedDTMap, TestAdminInfoData adminInfoData,
	        String testSetId) throws Exception {
		try {
			// One row per template ident, and an empty map inserts nothing. The entry values are
			// the raw bytes from getDeliveryTemplateData and are compressed here.
			for (Map.Entry<String, byte[]> entry : compressedDTMap.entrySet()) {
				DeliveryTemplateParamData deliveryTemplateParamData = new DeliveryTemplateParamData(
				        adminInfoData.getPkgId(), testSetId, adminInfoData.getAdminCode(), entry.getKey());

				byte[] uncompressedData = entry.getValue();
				byte[] compressedData = MSTUtil.compressData(uncompressedData);
				deliveryTemplateParamData.setCompressedSize(compressedData.length);
				deliveryTemplateParamData.setUnCompressedSize(uncompressedData.length);
				deliveryTemplateParamData.setTemplateXMLData(compressedData);
				dbAccess.insertDeliveryTemplateData(deliveryTemplateParamData);

			}
		} catch (Exception ex) {
			throw new Exception("MSTController: uploadDeliveryTemplateData failed", ex);
		}
	}

	/**
	 * Meaningful only after loadMstData has uploaded at least one test set.
	 * DraftPackageLoadService reads it right after loadMstData returns.
	 */
	public long getAcdDiffTime() {
		return acdDiffTime;
	}

}
