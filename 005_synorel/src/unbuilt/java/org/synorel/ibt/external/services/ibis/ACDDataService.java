/*
 * Exposes SOAP operations that store test-administration records and compressed payloads through
 * ServerUtility.getResult1AccessUtilities(), each returning a response string built by
 * IbtWSHelpers. Each byte-array payload is passed through ServerUtility.getUnzippedString and then
 * ServerUtility.compressData, and the lengths of those two results are stored as the uncompressed
 * and compressed sizes. Only the admin-record operation runs inside a UserTransaction. ACD
 * submissions also raise a notification using the injected WebServiceContext. They then refresh
 * the package cache, either locally or, with the MASTER cache option, on the server that reports
 * the package as loaded.
 */
package org.synorel.ibt.external.services.ibis;

import java.io.IOException;
import java.util.List;

import javax.annotation.Resource;
import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebService;
import javax.transaction.Status;
import javax.transaction.UserTransaction;
import javax.xml.ws.WebServiceContext;

import org.synorel.ibt.delivery.server.common.paramdata.ACDParamData;
import org.synorel.ibt.delivery.server.common.paramdata.AdminData;
import org.synorel.ibt.delivery.server.common.paramdata.DeliveryTemplateParamData;
import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.delivery.server.common.paramdata.TestParamData;
import org.synorel.ibt.delivery.server.model.cache.CacheManager;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.external.services.IbtWSHelpers;
import org.synorel.ibt.utilities.common.request.GetAllLoadedPackages;
import org.synorel.ibt.utilities.common.request.UpdateACDCache;
import org.synorel.ibt.utilities.server.cfhandlers.GetAllLoadedPackagesCFHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@WebService
public class ACDDataService {

	@Resource
	private WebServiceContext webServiceContext;

	private static final Logger logger = LoggerFactory.getLogger(ACDDataService.class);

	/**
	 * Creates AdminData object and saves it to the database, replacing any existing admin info; the
	 * existing admin info is kept when a date cannot be parsed or the insert fails.
	 */
	@WebMethod
	public String setAdminData(@WebParam(name = "adminCode") String adminCode, @WebParam(name = "packageCode") String packageCode, @WebParam(name = "adminName") String adminName, @WebParam(name = "programCode") String programCode, @WebParam(name = "testCode") String testCode,
			@WebParam(name = "startDate") String startDate, @WebParam(name = "endDate") String endDate, @WebParam(name = "deliveryMode") String deliveryMode, @WebParam(name = "qcLock") String qcLock) {
		logger.info("setAdminData():\n   adminCode->{}\n packageCode->{}\n   adminName->{}\n    testCode->{}\n   startDate->{}\n     endDate->{}\ndeliveryMode->{}\n      qcLock->{}", adminCode, packageCode, adminName, testCode, startDate, endDate, deliveryMode,
				qcLock);
		UserTransaction transaction = ServerUtility.getUserTransaction();
		// begin() is inside the try, so a failure to start the transaction also reaches the
		// rollback handler below.
		try {
			transaction.begin();
			// The old record is deleted before the insert so that one admin record remains per
			// package/admin pair; both steps share the transaction.
			if (ServerUtility.getResult1AccessUtilities().isAdminInfoExist(packageCode, adminCode)) {
				logger.info("Deleting Admin Info for '{}'/'{}'", packageCode, adminCode);
				ServerUtility.getResult1AccessUtilities().deleteAdminInfoData(packageCode, adminCode);
			}

			AdminData adminData = new AdminData();
			adminData.setAdminCode(adminCode);
			adminData.setPkgId(packageCode);
			adminData.setAdminName(adminName);
			adminData.setIbisProgramCode(programCode);
			adminData.setTestCode(testCode);
			// Dates are parsed after the delete but inside the transaction, so a parse failure
			// rolls back the delete rather than leaving the pair without a record.
			adminData.setAdminStartDate(IbtWSHelpers.getTimestamp(startDate));
			adminData.setAdminEndDate(IbtWSHelpers.getTimestamp(endDate));
			adminData.setDeliveryModeCode(deliveryMode);
			adminData.setManualQCLockRequired(qcLock);
			ServerUtility.getResult1AccessUtilities().insertAdminInfoData(adminData);
			transaction.commit();
		}
		catch (Exception e) {
			logger.error("SubmitACD.setAdminData() failed:\n", e);
			try {
				// STATUS_NO_TRANSACTION means begin() itself failed, and calling rollback() then
				// would raise an IllegalStateException.
				if (transaction.getStatus() != Status.STATUS_NO_TRANSACTION) {
					transaction.rollback();
				}
			}
			catch (Exception ex) {
				// A failed rollback is only logged; the caller still receives the database error
				// response.
				logger.error("SubmitACD.setAdminData() rollback failed:\n", ex);
			}
			return IbtWSHelpers.createDatabaseErrorResp();
		}
		return IbtWSHelpers.createSuccessResp();
	}

	/**
	 * Creates TestParamData object and saves it to the database.
	 */
	@WebMethod
	public String setTestDataCompressed(@WebParam(name = "adminCode") String adminCode, @WebParam(name = "packageCode") String packageCode, @WebParam(name = "testDataXML") byte[] testDataXML) {
		// The array length is read outside the try, so a null testDataXML throws a
		// NullPointerException from the method instead of returning an error response.
		logger.info("setTestDataCompressed():\n   adminCode->{}\n packageCode->{}\ntestData size->{}", adminCode, packageCode, testDataXML.length);
		try {
			// The second result's length is stored as the compressed size and the first result's
			// length as the uncompressed size.
			byte[] unzippedBytes = ServerUtility.getUnzippedString(testDataXML);
			byte[] fuzzedZip = ServerUtility.compressData(unzippedBytes);

			TestParamData testData = new TestParamData(packageCode, adminCode);
			testData.setTestXMLData(fuzzedZip);
			testData.setCompressedSize(fuzzedZip.length);
			testData.setUnCompressedSize(unzippedBytes.length);
			ServerUtility.getResult1AccessUtilities().insertTestData(testData);
		}
		catch (IOException e) {
			// IOException from the payload handling maps to a validation error carrying its
			// message; any other failure, such as the insert, maps to a database error.
			logger.error("SubmitACD.setTestData() failed\n", e);
			return IbtWSHelpers.createDataValidationErrorResp(e.getMessage());
		}
		catch (Exception e) {
			logger.error("SubmitACD.setTestData() failed\n", e);
			return IbtWSHelpers.createDatabaseErrorResp();
		}
		return IbtWSHelpers.createSuccessResp();
	}

	/**
	 * Creates ACDParamData and saves it to the database.
	 */
	@WebMethod
	public String setACDDataCompressed(@WebParam(name = "admCode") String admCode, @WebParam(name = "pkgCode") String pkgCode, @WebParam(name = "acdID") String acdID, @WebParam(name = "gzipData") byte[] gzipData) {
		logger.info("setACDDataCompressed():\n     admCode->{}\n     pkgCode->{}\n       acdID->{}\nacdData size->{}", admCode, pkgCode, acdID, gzipData.length);
		ACDParamData acdData = new ACDParamData(pkgCode, admCode);
		// Declared outside the try because the cache update after the insert needs the same bytes.
		byte[] acdDataString = null;
		try {
			acdDataString = ServerUtility.getUnzippedString(gzipData);
			byte[] fuzzedZip = ServerUtility.compressData(acdDataString);

			// The new record's version follows the stored one, e.g. a stored version 3 yields 4;
			// with no stored record it starts at 1.
			ACDParamData tmpACDData = ServerUtility.getResult1AccessUtilities().getACDData(pkgCode, admCode);

			if (tmpACDData != null) {
				acdData.setAcdVersion(tmpACDData.getAcdVersion() + 1);
			}
			else {
				acdData.setAcdVersion(1);
			}

			acdData.setAcdId(acdID);
			acdData.setAcdXMLData(fuzzedZip);
			acdData.setUnCompressedSize(acdDataString.length);
			acdData.setCompressedSize(fuzzedZip.length);
			ServerUtility.getResult1AccessUtilities().insertACDData(acdData);
		}
		catch (IOException e) {
			logger.error("SubmitACD.setACDDataCompressed() failed:", e);
			return IbtWSHelpers.createDataValidationErrorResp(e.getMessage());
		}
		catch (Exception e) {
			logger.error("SubmitACD.setACDDataCompressed() failed:", e);
			return IbtWSHelpers.createDatabaseErrorResp();
		}
		// Reached only after a successful insert, since every failure above returns early.
		IbtWSHelpers.sendACDNotification(webServiceContext.getMessageContext(), admCode, pkgCode, acdID, "ACD Data Submission...");
		// Stays empty when the cache option is neither LOCAL nor MASTER, or when MASTER finds no
		// package list.
		String info = "";
		// with a local or master cache, update the package in cache
		if (ServerProperties.getCacheOption().equals("LOCAL") || ServerProperties.getCacheOption().equals("MASTER")) {
			// first assume we are on a server where the package is already loaded
			CacheManager cacheManager = CacheManager.getInstance();
			if (cacheManager.getLoadedPackage(pkgCode) != null) {
				// Throwable is caught so a cache failure cannot turn the already committed insert
				// into an error response.
				try {
					// new String(byte[]) decodes with the platform default charset.
					IbtWSHelpers.updateACDinCache(pkgCode, admCode, new String(acdDataString), acdData.getAcdVersion());
					info = "ACD updated in package cache on the server.";
				}
				catch (Throwable ex) {
					info = "Error updating package with ACD data. Package is probably not loaded on server.";
					logger.error("setACDDataCompressed(): Error when calling CacheManager to update itself:\n", ex);
				}

			}
			else if (ServerProperties.getCacheOption().equals("MASTER")) {
				// the package is not loaded here, so send the content to the server where our package is
				// first get all loaded packageAdmins to know where it is located
				GetAllLoadedPackages packReq = new GetAllLoadedPackages();
				// Retrieves every loaded package with its server URL so the server hosting pkgCode
				// can be located.
				GetAllLoadedPackagesCFHandler cfHandler = new GetAllLoadedPackagesCFHandler(packReq);
				List<PackageAdminData> respPackages = (List<PackageAdminData>) cfHandler.processRequest();
				if (respPackages != null && respPackages.size() > 0) {
					// Starting as "FAILED" makes a list without a matching package report the
					// failure message below.
					String status = "FAILED";
					for (PackageAdminData packageAdminData : respPackages) {
						// Only the first entry whose package id matches is used; the break stops
						// the search.
						if (packageAdminData.getPkgId().equals(pkgCode)) {
							UpdateACDCache updateACDCache = new UpdateACDCache(pkgCode, admCode, acdData.getAcdVersion(), new String(acdDataString));
							updateACDCache.setRemoteURL(packageAdminData.getURL());
							// The returned object is cast to String, and a result beginning with
							// "FAILED" counts as a failed update.
							status = (String) ServerUtility.sendRequestCFSession(updateACDCache);
							logger.info("UpdateACDCache is sent to:{}   status:{}", packageAdminData.getURL(), status);
							break;
						}
					}
					if (status.startsWith("FAILED")) {
						logger.info("Package not loaded on the server");
						info = "Package not loaded on the server.";
					}
					else {
						info = "ACD updated in package cache on the server.";
					}
				}
				else {
					// info stays empty here and the response is still a success.
					logger.info("no PackageAdminData info");
				}
			}
		}

		// Success is returned whatever the cache outcome; info carries that outcome to the caller.
		return IbtWSHelpers.createSuccessResp(info);
	}

	/**
	 * Creates DeliveryTemplateParamData and saves it to the database.
	 */
	@WebMethod
	public String setDelTempDataCompressed(@WebParam(name = "adminCode") String adminCode, @WebParam(name = "packageCode") String packageCode, @WebParam(name = "delTempID") String delTempID, @WebParam(name = "delTempXML") byte[] delTempXML) {
		logger.info("setDelTempDataCompressed():\n      adminCode->{}\n    packageCode->{}\n      delTempID->{}\ndelTempData size->{}", adminCode, packageCode, delTempID, delTempXML.length);
		try {
			// Unlike the test and ACD operations, an IOException here is not treated separately
			// and also produces the database error response.
			byte[] unzippedBytes = ServerUtility.getUnzippedString(delTempXML);
			byte[] fuzzedZip = ServerUtility.compressData(unzippedBytes);

			DeliveryTemplateParamData delTempData = new DeliveryTemplateParamData(packageCode, adminCode, delTempID);
			delTempData.setTemplateXMLData(fuzzedZip);
			delTempData.setUnCompressedSize(unzippedBytes.length);
			delTempData.setCompressedSize(fuzzedZip.length);
			ServerUtility.getResult1AccessUtilities().insertDeliveryTemplateData(delTempData);
		}
		catch (Exception e) {
			logger.error("SubmitACD.setDelTempDataCompressed:() failed.\n", e);
			return IbtWSHelpers.createDatabaseErrorResp();
		}
		return IbtWSHelpers.createSuccessResp();
	}
}
