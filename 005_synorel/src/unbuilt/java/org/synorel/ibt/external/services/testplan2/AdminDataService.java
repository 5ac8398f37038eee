/*
 * Exposes a SOAP web method that accepts admin data for test packages, validates it and stores it.
 * submitAdminData copies the request into instance fields, runs each parameter check and then
 * every nested entry check in a fixed order, stopping at the first failure, and then passes the
 * entries to processConfigData. That method writes admin info and test config rows for each
 * package, refreshes the test config cache locally or on a remote server depending on the cache
 * option, and finally sends a notification. Every outcome, including a failure inside processing,
 * comes back as an IBTResponse rather than as an exception.
 */
package org.synorel.ibt.external.services.testplan2;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.annotation.Resource;
import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebService;
import javax.servlet.http.HttpServletRequest;
import javax.xml.ws.WebServiceContext;

import org.synorel.ibt.delivery.server.common.paramdata.AdminData;
import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.delivery.server.common.paramdata.TestConfigData;
import org.synorel.ibt.delivery.server.model.cache.CacheManager;
import org.synorel.ibt.delivery.server.model.cache.TestConfigCache;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.external.services.IbtWSHelpers;
import org.synorel.ibt.utilities.common.request.GetAllLoadedPackages;
import org.synorel.ibt.utilities.common.request.UpdateTestConfigCache;
import org.synorel.ibt.utilities.server.cfhandlers.GetAllLoadedPackagesCFHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@WebService
public class AdminDataService
{
	private static final Logger logger = LoggerFactory.getLogger(AdminDataService.class);

	/**
	 * These four fields take the request values in submitAdminData and are read by
	 * processConfigData; they keep the last request's values between calls.
	 */
	private String adminCode;

	private String adminName;

	private Calendar startDate;

	private Calendar endDate;

	//this is set by the application server when its initialized
	@Resource
	private WebServiceContext webServiceContext;

	/**
	 * Returns InvalidParameter or DataValidationFailure when a check fails, InvalidParameter or
	 * ServerError when processing stops, and Success otherwise.
	 */
	@WebMethod
	public synchronized IBTResponse submitAdminData(@WebParam(name = "programCode") String programCode,
			@WebParam(name = "testCode") String testCode, @WebParam(name = "adminName") String adminName,
			@WebParam(name = "adminCode") String adminCode, @WebParam(name = "startDate") Calendar startDate,
			@WebParam(name = "endDate") Calendar endDate, @WebParam(name = "status") String status,
			@WebParam(name = "packages") Packages packages)
	{
		// The request values are kept in fields because processConfigData reads adminCode,
		// adminName and the dates from them, so calls on one instance run one at a time to keep
		// requests apart.
		this.adminCode = adminCode;
		this.adminName = adminName;
		this.startDate = startDate;
		this.endDate = endDate;

		// A null packages argument or a null entry list throws here, before any check runs.
		List<Entry> entries = packages.getEntry();
		// The servlet request is read from the message context under the standard JAX-WS servlet
		// key and is used only to log the client address.
		HttpServletRequest request =
				(HttpServletRequest) webServiceContext.getMessageContext().get("javax.xml.ws.servlet.request");
		// The dates may still be null here, so the log guards them; validateDateRange rejects null
		// dates later.
		logger.info("Admin Data Service posting arrived from client '{}' for\n"
				+ "    admin:'{}'\nprog/test:'{}/{}'\n starting:'{}'\n   ending:'{}'\n  entries:'{}'",
				request.getRemoteAddr(), adminCode, programCode, testCode,
				startDate == null ? null : startDate.getTime(), endDate == null ? null : endDate.getTime(),
				entries.size());

		// Checks run in this order and the first failing one decides the response. Program and
		// test codes must be exactly 3 characters, so "AB" returns InvalidParameter with
		// description "Program Code:AB".
		IBTResponse response = checkParameterLength(programCode, 3, 3, "Program Code");
		if (response != null)
		{
			logger.error("Invalid program code");

			return response;
		}

		response = checkParameterLength(testCode, 3, 3, "Test Code");
		if (response != null)
		{
			return response;
		}

		response = checkParameterLength(adminName, 1, 50, "Admin Name");
		if (response != null)
		{
			return response;
		}

		response = checkParameterLength(adminCode, 1, 25, "Admin Code");
		if (response != null)
		{
			return response;
		}

		// The status must equal Finalized ignoring case, so "finalized" passes while null or
		// "Draft" fails.
		response = checkParameterValue(status, "Finalized", "Admin Status");
		if (response != null)
		{
			return response;
		}

		response = validateDateRange(startDate, endDate);
		if (response != null)
		{
			return response;
		}

		response = validateEntries(entries);
		if (response != null)
		{
			return response;
		}

		// processConfigData returns a response on every path, so the log call can read its
		// description.
		response = processConfigData(entries);
		logger.info("Webservice returning: {} ", response.getDescription());

		return response;
	}

	/**
	 * Walks entries, then their sub-forms, then their weights, returning the first
	 * DataValidationFailure or null when all pass. A null sub-form or weight list throws from its
	 * for-each loop. An empty entry list passes, and processConfigData then stores nothing but
	 * still reports success for 0 packages.
	 */
	private IBTResponse validateEntries(List<Entry> entries)
	{
		IBTResponse response = null;

		for (Entry entry : entries)
		{
			// A package name must be exactly 23 characters long.
			response = checkDataLength(entry.getPackageName(), 23, 23, "Package Name");
			if (response != null)
			{
				return response;
			}

			response = checkDataValue(entry.getPackageStatus(), "Certified", "Package Status");
			if (response != null)
			{
				return response;
			}

			List<SubFormData> subFormDataList = entry.getSubFormData();
			for (SubFormData subFormData : subFormDataList)
			{
				response = checkDataLength(subFormData.getSubFormCode(), 1, 20, "Sub Form Code");
				if (response != null)
				{
					return response;
				}

				List<WeightData> weightDataList = subFormData.getWeightData();
				for (WeightData weightData : weightDataList)
				{
					response = checkDataLength(weightData.getDeliveryGroupName(), 1, 100, "Delivery Group Name");
					if (response != null)
					{
						return response;
					}

					// The delivery group name takes 1 to 100 characters, and the weight format is
					// checked separately below.
					response = checkWeightFormat(weightData.getDeliveryGroupWeight());
					if (response != null)
					{
						return response;
					}
				}
			}
		}

		return response;
	}

	/**
	 * Returns null when the value fits, otherwise an InvalidParameter response naming the field
	 * and the value. Equal bounds demand that exact length; otherwise the range is inclusive, so
	 * with 1 and 50 a 50-character name passes and 51 characters fail. Null always fails, giving a
	 * description such as "Admin Code:null".
	 */
	private IBTResponse checkParameterLength(String parameter, int minLength, int maxLength, String dataType)
	{
		if (parameter != null)
		{
			if (minLength == maxLength)
			{
				//check exact length
				if (parameter.length() == minLength)
				{
					return null;
				}
			}
			else if (parameter.length() >= minLength && parameter.length() <= maxLength)
			{
				//check maximum and minimum length
				return null;
			}
		}

		logger.error("Invalid Parameter:'{}' of type:'{}'. Min length:{} Max Length:{}", parameter, dataType,
				minLength, maxLength);

		return new IBTResponse(ResponseCode._InvalidParameter, null, dataType + ":" + parameter);
	}

	/**
	 * Compares ignoring case against the single allowed value; null or any other text yields
	 * InvalidParameter.
	 */
	private IBTResponse checkParameterValue(String parameter, String defaultValue, String dataType)
	{
		if (parameter == null || !parameter.equalsIgnoreCase(defaultValue))
		{
			logger.error("Invalid Parameter:'{}' of type:'{}'. Value:{}", parameter, dataType, defaultValue);

			return new IBTResponse(ResponseCode._InvalidParameter, null, dataType + ":" + parameter);
		}

		return null;
	}

	/**
	 * Rejects a null date first, then an end time already past, then an end not after the start.
	 * Because the past-end check comes first, an end that is both past and before the start
	 * reports "Admin end date is invalid". A start at 10:00 today and an end at 10:00 tomorrow
	 * passes; an end equal to the start fails.
	 */
	private IBTResponse validateDateRange(Calendar admStartDate, Calendar admEndDate)
	{
		if (admStartDate == null || admEndDate == null)
		{
			logger.error("Invalid Date Range: at least one of the admin start/end dates is null.");

			return new IBTResponse(ResponseCode._InvalidParameter, null, "Admin date ranges are invalid");
		}
		else
		{
			long startTime = admStartDate.getTimeInMillis();
			long adminEndTime = admEndDate.getTimeInMillis();
			if (adminEndTime < System.currentTimeMillis())
			{
				logger.error("Invalid Date Range: the admin end date is before the current time.");

				return new IBTResponse(ResponseCode._InvalidParameter, null, "Admin end date is invalid");
			}
			else if (adminEndTime <= startTime)
			{
				logger.error("Invalid Date Range: the admin end date is on or before admin start date.");

				return new IBTResponse(ResponseCode._InvalidParameter, null, "Admin date range is invalid");
			}
			else
			{
				return null;
			}
		}
	}

	/**
	 * Same length rule as checkParameterLength, but it yields DataValidationFailure with a space
	 * after the colon, for example "Package Name: abc".
	 */
	private IBTResponse checkDataLength(String data, int minLength, int maxLength, String dataType)
	{
		if (data != null)
		{
			if (minLength == maxLength)
			{
				//check exact length
				if (data.length() == minLength)
				{
					return null;
				}
			}
			else if (data.length() >= minLength && data.length() <= maxLength)
			{
				//check maximum and minimum length
				return null;
			}
		}

		logger.error("Invalid Data:'{}' of type:'{}'. Min length:{} Max Length:{}", data, dataType, minLength,
				maxLength);

		return new IBTResponse(ResponseCode._DataValidationFailure, null, dataType + ": " + data);
	}

	/**
	 * Case-insensitive match against one allowed value; null or any other text yields
	 * DataValidationFailure.
	 */
	private IBTResponse checkDataValue(String data, String defaultValue, String dataType)
	{
		if (data == null || !data.equalsIgnoreCase(defaultValue))
		{
			logger.error("Invalid Data:'{}' of type:'{}'.", data, dataType);

			return new IBTResponse(ResponseCode._DataValidationFailure, null, dataType + ": " + data);
		}

		return null;
	}

	/*
	 * The weight may be at most 12 characters long with a maximum of 10 decimal places.
	 */
	private IBTResponse checkWeightFormat(String weight)
	{
		// Only the length and the digits after the first dot are counted: "0.1234567890" has 10
		// decimals in 12 characters and passes, while "0.12345678901" fails. The characters
		// themselves are not examined, so a text like "abc" passes here and is rejected later when
		// Double.parseDouble throws inside processConfigData, giving ServerError.
		if (weight != null && weight.length() <= 12)
		{
			//only allowed upto 10 decimal places
			int index = weight.indexOf('.');
			if (index == -1)
			{
				return null;
			}
			else if (weight.length() - index - 1 <= 10)
			{
				return null;
			}
		}

		logger.error("Invalid Weight:'{}'", weight);

		return new IBTResponse(ResponseCode._DataValidationFailure, null, "Group Weight not formatted correctly: "
				+ weight);
	}

	/*
	 * processConfigData() processes each package listed in the request by updating its admin info and test config
	 * data, then refreshes the test config cache where the package is loaded.
	 */
	public IBTResponse processConfigData(List<Entry> entries)
	{
		// pkgIds collects each package whose data was written, for the notification after the
		// loop. A failure or early return partway leaves earlier packages stored and sends no
		// notification.
		List<String> pkgIds = new ArrayList<String>();

		// Any exception from lookups, database writes, parsing or remote calls ends processing at
		// once with a ServerError response.
		try
		{
			for (Entry entry : entries)
			{
				String pkgId = entry.getPackageName();
				logger.info("processConfigData(): processing package {}", pkgId);
				// The cache copy is read before any writes so that later steps can tell whether
				// this server already holds the package; null means it is not loaded here.
				PackageAdminData packageAdminDataFromCache = CacheManager.getInstance().getLoadedPackage(pkgId);
				// package metadata from the database
				PackageAdminData packageAdminDataFromDB = ServerUtility.getPackageAdminData(pkgId);

				// check if this admin is an updated admin
				boolean isUpdatedAdmin = false;
				// Only eSKM packages go through the updated-admin and admin-code checks. If both
				// checks are false, InvalidParameter is returned at once, while earlier packages
				// stay written.
				String scoreModule = packageAdminDataFromDB.getScoreModule();
				if (scoreModule.equals("eSKM"))
				{
					// Uses the endDate field that submitAdminData stored for this request.
					isUpdatedAdmin =
							ServerUtility.getResult1AccessUtilities().isUpdateAdmin(pkgId, endDate.getTimeInMillis());
					boolean adminUpdateValid =
							ServerUtility.getResult1AccessUtilities().isAdminUpdateValid(pkgId, adminCode);

					//this is not an adjusted admin, so verify if the adminId and the end date is valid
					if (!isUpdatedAdmin && !adminUpdateValid)
					{
						logger.error("The admin code or the admin end date is invalid. adminCode = {}, admin end = {}",
								adminCode, new Timestamp(endDate.getTimeInMillis()));

						return new IBTResponse(ResponseCode._InvalidParameter, null,
								"The admin code or the admin end date is invalid");
					}
				}

				//Now create the adminData for the current package and update the admin data
				AdminData thisAdminData = new AdminData();
				// Both the regular and the adjusted admin dates take the request's start and end
				// times in epoch milliseconds.
				thisAdminData.setPkgId(pkgId);
				thisAdminData.setAdminCode(adminCode);
				thisAdminData.setAdminName(adminName);
				thisAdminData.setAdminStartDate(startDate.getTimeInMillis());
				thisAdminData.setAdminEndDate(endDate.getTimeInMillis());
				thisAdminData.setAdjAdminStartDate(startDate.getTimeInMillis());
				thisAdminData.setAdjAdminEndDate(endDate.getTimeInMillis());

				// Existing admin info for this package and admin code is updated and otherwise
				// inserted, so a repeated submission of the same package and admin takes the
				// update path.
				boolean adminExists =
						ServerUtility.getResult1AccessUtilities().isAdminInfoExist(pkgId, adminCode);
				if (adminExists)
				{
					ServerUtility.getResult1AccessUtilities().updateAdminInfoData(thisAdminData);
					logger.info("processConfigData(): AdminData is updated\n*** New **** {}", thisAdminData);
				}
				else
				{
					ServerUtility.getResult1AccessUtilities().insertAdminInfoData(thisAdminData);
					logger.info("processConfigData(): AdminData is inserted\n*** New **** {}", thisAdminData);
				}

				// Test config ids restart at 1 for each package and rise by one for each weight
				// across all its sub-forms; two sub-forms with 2 and 3 weights give ids 1 to 5.
				int testConfigId = 1;
				pkgIds.add(pkgId);
				ArrayList<TestConfigData> testConfigDataList = new ArrayList<TestConfigData>();
				List<SubFormData> subForms = entry.getSubFormData();
				for (SubFormData subForm : subForms)
				{
					String subFormCode = subForm.getSubFormCode();
					List<WeightData> weights = subForm.getWeightData();
					for (WeightData weight : weights)
					{
						String deliveryGroupName = weight.getDeliveryGroupName();
						String deliveryGroupWeight = weight.getDeliveryGroupWeight();

						TestConfigData confData = new TestConfigData();
						confData.setPkgId(pkgId);
						confData.setAdminCode(adminCode);
						confData.setForm(subFormCode);
						confData.setConstraint(deliveryGroupName);
						// A parse failure here throws NumberFormatException into the outer catch,
						// after this package's admin info has already been written.
						confData.setWeight(Double.parseDouble(deliveryGroupWeight));
						confData.setComment("Added via iBT webservice.");
						confData.setTestConfigId(testConfigId);
						testConfigId++;
						testConfigDataList.add(confData);
					}
				}

				// All rows for the package go in one call, keyed by package id and admin code.
				ServerUtility.getResult1AccessUtilities().insertTestConfigData(pkgId, adminCode, testConfigDataList);
				logger.info("processConfigData(): TestConfigData is inserted with admin = {}", adminCode);

				// for LOCAL Or master, need to update the TestConfigCache
				if (ServerProperties.getCacheOption().equals("LOCAL")
						|| ServerProperties.getCacheOption().equals("MASTER"))
				{

					// for updated admins, the admin will be loaded soon so skip this function

					if (isUpdatedAdmin)
					{

						logger.info("processConfigData(): the admin {} is an updated admin "
							+ "and will be loaded in next package pooling", adminCode);
						continue;
					}

					// for new packages, the admin will be loaded soon, skip this function
					else if (packageAdminDataFromDB.getScoreModule().equals("eSKM"))
					{

						// Every eSKM package that reaches this point stops here, and
						// isUpdatedAdmin can be true only for eSKM packages, so only non-eSKM
						// packages reach the in-memory and remote cache steps below.
						logger.info("processConfigData(): the admin {} is an new admin and will be loaded "
							+ "in next package pooling", adminCode);
						continue;
					}

					// if the package already exists in memory
					else if (packageAdminDataFromCache != null)
					{

						// The cached record takes the new admin data first; the cache is then
						// reloaded and given that updated record's admin info and latest load
						// timestamp.
						packageAdminDataFromCache.updateAdminData(thisAdminData);

						TestConfigCache testConfigCache = CacheManager.getInstance().getTestConfigCache(pkgId);
						testConfigCache.loadCache();
						testConfigCache.setTestConfigInfo(packageAdminDataFromCache, adminCode);
						testConfigCache.setLoadTimestamp(packageAdminDataFromCache
								.getLatestTestConfigLoadedTimestamp());
						logger.info("processConfigData(): test config cache is updated");

						continue;

					}
					// The package is not in memory, for MASTER, need to find other remote ibt servers containing the package.
					else if (ServerProperties.getCacheOption().equals("MASTER"))
					{
						// MASTER with no local copy asks the other servers for their loaded
						// packages and sends the update to the first server whose package id
						// matches. LOCAL with no local copy matches no branch and refreshes
						// nothing.
						GetAllLoadedPackages remoteRequest = new GetAllLoadedPackages();
						GetAllLoadedPackagesCFHandler remoteRequestHandler = new GetAllLoadedPackagesCFHandler(remoteRequest);
						List<PackageAdminData> remoteLoadedPackageList = remoteRequestHandler.processRequest();
						// A null or empty list only logs that no package info was found.
						if (remoteLoadedPackageList != null && remoteLoadedPackageList.size() > 0)
						{
							for (PackageAdminData remotePackageAdminData : remoteLoadedPackageList)
							{
								logger.info("Finding the instance where the package {} is loaded ......", pkgId);
								String remotePkgId = remotePackageAdminData.getPkgId();
								if (remotePkgId.equals(pkgId))
								{

									// Create a remote event to update the TestConfigCache
									UpdateTestConfigCache updateTestConfig =
											new UpdateTestConfigCache(pkgId, thisAdminData);
									updateTestConfig.setRemoteURL(remotePackageAdminData.getURL());

									//inserting admin and test config info to remote instance
									String status = (String) ServerUtility.sendRequestCFSession(updateTestConfig);
									// The remote server's status is only logged and does not
									// change the response.
									logger.info("processConfigData(): UpdateTestConfigCache is sent to '{}'; status= '{}' ",
											remotePackageAdminData.getURL(), status);
									// Stops the search after the first matching server, so at most
									// one remote server gets the update for each package.
									break;
								}
							}

						}
						else
						{
							logger.info("processConfigData(): no PackageAdminData info");
						}

					}
				}
				else
				{
					// Servers with any other cache option still store the data in the database but
					// refresh no cache.
					logger.info("processConfigData(): the current instance is not MASTER or LOCAL");
				}

			}
		}
		catch (Exception e)
		{
			logger.error("processConfigData() failed. CF failure", e);

			return new IBTResponse(ResponseCode._ServerError, null, "iBT internal error");
		}

		// The notification goes out only after every package is processed without an early return
		// or exception, and lists the ids collected in pkgIds.
		IbtWSHelpers.sendAdminDataNotification(webServiceContext.getMessageContext(), pkgIds,
			"TP Admin Data Submission Notification");

		// The count covers all submitted entries, for example "Loaded data for 3 packages."
		return new IBTResponse(ResponseCode._Success, null, "Loaded data for " + entries.size() + " packages.");
	}
}
