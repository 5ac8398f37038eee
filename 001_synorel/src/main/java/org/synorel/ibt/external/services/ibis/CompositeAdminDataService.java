/*
 * Receives an administration record over SOAP, checks it, and writes admin dates and per-form
 * delivery weights for each delivery package it names. submitAdminData copies the request into
 * instance fields and groups the composite entries by delivery package ID. It then runs
 * request-level checks, and the first failure rejects the whole call. Package-level checks
 * (configuration, expired admin, entry data, test-set coverage) only remove packages from the
 * shared map and record messages in errorMsgMap, keyed by package ID. The packages that remain are
 * written through ServerUtility's result access utilities and, on LOCAL or MASTER instances, into
 * the loaded cache. One notification email and one response are then built from errorMsgMap, and
 * the call reports success only if no message was recorded.
 */
package org.synorel.ibt.external.services.ibis;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;
import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebService;
import javax.servlet.http.HttpServletRequest;
import javax.xml.ws.BindingType;
import javax.xml.ws.WebServiceContext;
import javax.xml.ws.handler.MessageContext;

import org.synorel.ibt.delivery.server.common.paramdata.AdminData;
import org.synorel.ibt.delivery.server.common.paramdata.DeliveryWeight;
import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.delivery.server.model.cache.CacheManager;
import org.synorel.ibt.delivery.server.model.cache.TestConfigCache;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.external.services.IbtWSHelpers;
import org.synorel.util.str.StringHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Published as a JAX-WS endpoint with the SOAP 1.2 over HTTP binding named by the BindingType URI;
 * the container injects wsContext, which is used for the client address and for the notification
 * emails.
 */
@WebService
@BindingType("http://www.w3.org/2003/05/soap/bindings/HTTP/")
public class CompositeAdminDataService {

	private final static Logger LOG = LoggerFactory
			.getLogger(CompositeAdminDataService.class);
	/**
	 * Length limits for the request-level admin name and admin code checks in submitAdminData.
	 */
	private final static int MAX_ADMIN_NAME_LENGTH = 50;
	private final static int MAX_ADMIN_CODE_LENGTH = 25;
	/**
	 * Required request status and per-entry package status; both are compared case-insensitively.
	 */
	private final static String ADMIN_STATUS = "Finalized";
	private final static String PACKAGE_STATUS = "Certified";
	/**
	 * A group weight may have at most 12 characters in total and at most 10 of them after the
	 * decimal point.
	 */
	private final static int WEIGHT_GROUP_MAX_LENGTH = 12;
	private final static int WEIGHT_GROUP_MAX_DECIMAL_DIGITS = 10;
	/**
	 * Field labels used in error texts and logs, so each message names the input that failed.
	 */
	private static final String PROGRAM_CODE_ID = "Program Code";
	private static final String TEST_CODE_ID = "Test Code";
	private static final String ADMIN_NAME_ID = "Admin Name";
	private static final String ADMIN_CODE_ID = "Admin Code";
	private static final String ADMIN_STATUS_ID = "Admin Status";
	private static final String DELIVERY_PACKAGE_ID = "Delivery Package ID";
	private static final String PACKAGE_NAME_ID = "Package Name";
	private static final String PACKAGE_STATUS_ID = "Package Status";
	private static final String SUB_FORM_CODE_ID = "Sub Form Code";
	private static final String DELIVERY_GROUP_NAME_ID = "Delivery Group Name";

	private static final String SUBMIT_ADMIN_WEBSERVICE = "Added via iBT webservice.";
	/**
	 * Per-request values that submitAdminData copies from its parameters so the helpers can read
	 * them without passing them along; they stay valid only until the next call overwrites them.
	 */
	private String adminCode;
	private String adminName;
	private Calendar startDate;
	private Calendar endDate;
	/**
	 * One clock reading taken at arrival; both the end-date check and the past-admin check compare
	 * against it, so they agree on what "now" is.
	 */
	private long postTimestamp;
	/**
	 * Messages collected per package ID (or per package name when no ID exists); each list holds
	 * Strings or Exceptions, and both kinds are rendered in the failure email.
	 */
	private Map<String /* deliveryPkgId */, List<Object>> errorMsgMap = new HashMap<String, List<Object>>();

	@Resource
	private WebServiceContext wsContext;

	/**
	 * Synchronized because every call overwrites the shared instance fields and errorMsgMap;
	 * without the lock, two concurrent posts would mix their admin values and error messages.
	 */
	@WebMethod
	public synchronized CompositeIBTResponse submitAdminData(@WebParam(name = "programCode") String programCode,
			@WebParam(name = "testCode") String testCode, @WebParam(name = "adminName") String adminName,
			@WebParam(name = "adminCode") String adminCode, @WebParam(name = "startDate") Calendar startDate,
			@WebParam(name = "endDate") Calendar endDate, @WebParam(name = "status") String status,
			@WebParam(name = "compositePackages") CompositePackages compositePackages) {
		CompositeIBTResponse resp;
		this.adminCode = adminCode;
		this.adminName = adminName;
		this.startDate = startDate;
		this.endDate = endDate;
		this.postTimestamp = System.currentTimeMillis();

		// Cleared so messages from an earlier call do not reach this call's response or email.
		errorMsgMap.clear();
		
		List<CompositeEntry> compositeEntries = compositePackages.getCompositeEntry();
		Map<String, List<CompositeEntry>> entryMap = groupCompositeEntry(compositeEntries);
		
		// The servlet request is taken from the injected context only to log the client address.
		HttpServletRequest httpRequest = (HttpServletRequest) wsContext
				.getMessageContext().get(MessageContext.SERVLET_REQUEST);
		String ipAddress = httpRequest.getRemoteAddr();

		LOG.info("Admin Data Service posting arrived from client {} for\n\t"
			+ "admin = {}\n\tprog/test = {}/{}\n\tstarting = {}\n\tending: = {}\n\t"
			+ "entries size = {}\n\tpackages = {}", 
			new Object[] { ipAddress, adminCode, programCode,
					testCode, startDate.getTime(), endDate.getTime(), 
					compositeEntries.size(), entryMap.keySet() } );

		try {
			// The raw request, converted by convertIBISFormat, is handed on before any validation
			// runs. An exception only triggers the authentication notification email, whose
			// returned response is not used, so validation and processing continue either way.
			CompositeAdminDataServiceReposter.postAdminService( programCode,
					testCode, adminCode, adminName, startDate,
					endDate, status, compositePackages.convertIBISFormat() );
		} catch( Exception ex ) {
			// failure came from authentication
			prepareEmailForAuthentication(adminCode);
		}

		// 1. validate Program Code
		resp = isParamValid(programCode, 3, 3, PROGRAM_CODE_ID);
		// Program code must be exactly three characters because min and max are both 3; "AB" or
		// "ABCD" returns an invalid-parameter response whose description reads "Program Code:AB".
		if (resp != null) {
			LOG.error("Invalid program code");
			return resp;
		}

		// 2. validate Admin Name
		resp = isParamValid(adminName, 1, MAX_ADMIN_NAME_LENGTH, ADMIN_NAME_ID);
		if (resp != null) {
			return resp;
		}

		// 3. validate Admin Code
		resp = isParamValid(adminCode, 1, MAX_ADMIN_CODE_LENGTH, ADMIN_CODE_ID);
		if (resp != null) {
			return resp;
		}

		// 4. validate Admin Status
		resp = isParamValid(status, ADMIN_STATUS, ADMIN_STATUS_ID);
		// The status must equal "Finalized" ignoring case, so "FINALIZED" passes and null fails.
		if (resp != null) {
			return resp;
		}

		// 5. validate AdminStartDate/AdminEndDate
		resp = isDateRangeValid(startDate, endDate);
		if (resp != null) {
			return resp;
		}

		// drop packages that are not configured or whose admin has already ended
		validatePackageConfiguredOrPastAdmin( entryMap );
		
		// 6. validate other remaining parameters
		validatePackageEntries(entryMap);
		
		// Only packages still in entryMap after both filtering passes reach processing; the
		// returned list names those written without error.
		List<String> processedPkgList = processPackageEntries(entryMap);
		
		resp = prepareEmailAndSubmissionResposnse(entryMap, processedPkgList);
		LOG.info("Webservice returning: {} ", resp.getDescription());
		return resp;
	}

	/**
	 * Sends a notification whose subject also serves as its body, and builds a server-error
	 * response describing the failure.
	 */
	private CompositeIBTResponse prepareEmailForAuthentication(String adminCode) {
		
		LOG.info("prepareEmailForAuthentication");
		
		String subject = "Failed Admin Data Submission Notification for Admin Code -- OAuth Authentication :: "  + adminCode ;
		String text = subject;
		
		IbtWSHelpers.sendAdminDataNotification( wsContext.getMessageContext(), subject, text);

		return new CompositeIBTResponse(
		CompositeResponseCode._ServerError, null, "Authentication failed");
	}

	/**
	 * Groups entries by delivery package ID, keeping arrival order within each list. An entry
	 * without an ID either takes its package name as the ID or is dropped with a message.
	 */
	private Map<String, List<CompositeEntry>> groupCompositeEntry(
			List<CompositeEntry> entries) {
		Map<String, List<CompositeEntry>> map = new HashMap<String, List<CompositeEntry>>();
		
		for (CompositeEntry entry : entries) {
			if (entry.getDeliveryPackageID() == null || entry.getDeliveryPackageID().isEmpty()) {
				// Looks at the package name from index 17 onward, which for a 23-character name is
				// its last six characters. When that tail starts with "PKG", the entry is a
				// standalone package and its own name becomes the delivery ID.
				if( entry.getPackageName().substring(17).matches("PKG.*") ) {
					entry.setDeliveryPackageID(entry.getPackageName());
				} else {
					// The message is keyed by the package name because the entry has no delivery
					// ID to key it by.
					addErrorMsg(entry.getPackageName(), "The delivery package field \"" + DELIVERY_PACKAGE_ID + "\" is empty");
					LOG.error("The entry is removed from the process since missing delivery package. Content package = {}", entry.getPackageName());
					continue;
				}
			}
				List<CompositeEntry> list = map.get(entry.getDeliveryPackageID());
				if (list == null) {
					list = new ArrayList<CompositeEntry>();
					map.put(entry.getDeliveryPackageID(), list);
				}
				list.add(entry);
		}
		return map;
	}

	/**
	 * Length check for a request parameter: when min equals max the length must match exactly,
	 * otherwise it must fall within the inclusive range. It returns null on success, so callers
	 * treat any non-null result as the response to send.
	 */
	private CompositeIBTResponse isParamValid(String param, int minLength,
			int maxLength, String type) {

		// Example: admin name with limits 1 and 50 passes at "A" or 50 characters and fails when
		// empty or null, because null is tested before length.
		if (param == null || !(minLength == maxLength ? param.length() == minLength
					: (param.length() >= minLength && param.length() <= maxLength))) {
			
			LOG.error("Invalid Parameter:'{}' of type:'{}'. Min length:{} Max Length:{}",
					new Object[] { param, type, minLength, maxLength });

			return new CompositeIBTResponse(
					CompositeResponseCode._InvalidParameter, null, type + ":"
							+ param);
		}

		return null;
	}

	/**
	 * Equality check for a request parameter against a fixed value, ignoring case; a null
	 * parameter always fails.
	 */
	private CompositeIBTResponse isParamValid(String param, String value,
			String type) {
		if (param == null || !param.equalsIgnoreCase(value)) {
			LOG.error("Invalid Parameter:'{}' of type:'{}'. Value:{}",
					new Object[] { param, type, value });

			return new CompositeIBTResponse(
					CompositeResponseCode._InvalidParameter, null, type + ":"
							+ param);
		}

		return null;
	}

	// Not less than current time
	private CompositeIBTResponse isDateRangeValid(Calendar startDate, Calendar endDate) {
		// Either date missing is reported with one combined message before any comparison.
		if (startDate == null || endDate == null) {
			LOG.error("Invalid Date Range: at least one of the admin start/end dates is null.");
			return new CompositeIBTResponse(CompositeResponseCode._InvalidParameter, null, "Admin date ranges are invalid");
		} else {
			long start = startDate.getTimeInMillis();
			long end = endDate.getTimeInMillis();
			// The end date is compared with the arrival time first, then with the start. For
			// example, an end one hour ahead but equal to the start gets past the first test and
			// fails the second as an invalid range.
			if ( end < postTimestamp ) {
				LOG.error("Invalid Date Range: the admin end date is before the current time." );
				return new CompositeIBTResponse(CompositeResponseCode._InvalidParameter, null, "Admin end date is invalid");
			} else if ( end <= start ) {
				LOG.error("Invalid Date Range: the admin end date is on or before admin start date." );
				return new CompositeIBTResponse(CompositeResponseCode._InvalidParameter, null, "Admin date range is invalid");
			}
		}
		return null;
	}

	/**
	 * Per-entry counterpart of the length check. The error records both the delivery ID and the
	 * package name, and formatForDisplay makes an empty or blank value visible in the text.
	 */
	private PackageValidationError isDataValid(String data,
			CompositeEntry entry, int minLength, int maxLength, String type) {
		if (data == null || !(minLength == maxLength ? data.length() == minLength
				: (data.length() >= minLength && data.length() <= maxLength))) {
			String errMsg = "[" + entry.getPackageName() + "] Invalid Data: '"
					+ formatForDisplay(data) + "' of type: '" + type
					+ "'. Min Length: " + minLength + " Max Length: "
					+ maxLength;
			LOG.error(errMsg);
			return new PackageValidationError(
					errMsg, entry.getDeliveryPackageID(), entry.getPackageName());
		}
		return null;
	}

	/**
	 * Per-entry equality check ignoring case; the message states the required value.
	 */
	private PackageValidationError isDataValid(String data,
			CompositeEntry entry, String value, String type) {
		if (data == null || !data.equalsIgnoreCase(value)) {
			String errMsg = "[" + entry.getPackageName() + "] Invalid Data: '"
					+ formatForDisplay(data) + "' of type: '" + type
					+ "'. Must be equal to '" + value + "'";
			LOG.error(errMsg);
			return new PackageValidationError(
					errMsg, entry.getDeliveryPackageID(), entry.getPackageName());
		}
		return null;
	}

	/**
	 * Checks only the total length and the number of digits after the first '.'; turning the text
	 * into a number happens later through Double.parseDouble in processPackageEntry.
	 */
	private PackageValidationError isWeightValid(String data,
			CompositeEntry entry) {

		if (data == null || data.length() > WEIGHT_GROUP_MAX_LENGTH) {
			String errMsg = "["
					+ entry.getPackageName()
					+ "] Group Weight not formatted correctly: "
					+ formatForDisplay(data);
			LOG.error(errMsg);
			return new PackageValidationError(
					errMsg, entry.getDeliveryPackageID(), entry.getPackageName());
		} else {
			// Example: "0.1234567890" has 12 characters and the dot at index 1, leaving 12 - 1 - 1
			// = 10 decimals, which passes; a weight with no dot passes once the length test has
			// passed.
			int begin = data.indexOf('.');
			if (begin == -1) {
				return null;
			}

			if (data.length() - begin - 1 > WEIGHT_GROUP_MAX_DECIMAL_DIGITS) {
				String errMsg = "["
						+ entry.getPackageName()
						+ "] Group Weight not formatted correctly: "
						+ formatForDisplay(data);
				LOG.error(errMsg);
				return new PackageValidationError(
						errMsg, entry.getDeliveryPackageID(), entry.getPackageName());
			}
		}

		return null;
	}
	
	/**
	 * Removes packages that have no admin data, or whose matching admin has already expired, and
	 * records one message for each removed package.
	 */
	private void validatePackageConfiguredOrPastAdmin( Map<String, List<CompositeEntry>> entryMap  ) {
		List<String /*deliveryPkgId*/> notConfigPkgList = new ArrayList<String>();
		Map<String /*deliveryPkgId*/, AdminData> passAdminPkgMap = new HashMap<String, AdminData>();

		PackageAdminData pkgAdminData;
		for( String deliveryPkgId : entryMap.keySet() ) {
			pkgAdminData = ServerUtility.getPackageAdminData(deliveryPkgId, 0);
			if (pkgAdminData == null) {
				LOG.info("The package {} has not been configured in the Test Manager. The admin data submission is ignored for this package!", deliveryPkgId);
				notConfigPkgList.add(deliveryPkgId);
				continue;
			} else {
				for( AdminData adminData : pkgAdminData.getAdminList() ) {
					// An existing admin matches when its end date equals the posted end date or
					// its code equals the posted code. It blocks the package only if its adjusted
					// end date is at or before the arrival time, and the first match found is the
					// one reported.
					if( (adminData.getAdminEndDate() == endDate.getTimeInMillis()
							|| adminData.getAdminCode().equals(adminCode)) 
							&& adminData.getAdjAdminEndDate() <= postTimestamp ) {
						LOG.info("Admin data submission passes the admin end date, ignored the posting! package = {}, admin = {}, admin end = {}", 
								new Object[] { deliveryPkgId, adminCode, adminData.getAdjAdminEndDateString() });
						passAdminPkgMap.put(deliveryPkgId, adminData);
						break;
					}
				}
			}
		}
		
		// Removal happens after the key-set loop, because removing from the HashMap while
		// iterating its key set would throw ConcurrentModificationException.
		for( String deliveryPkgId : notConfigPkgList ) {
			entryMap.remove(deliveryPkgId);
			addErrorMsg(deliveryPkgId, "The package " + deliveryPkgId + " has not been configured in the Test Manager. " +
					"The admin data submission is ignored for this package!");
		}

		for( String deliveryPkgId : passAdminPkgMap.keySet() ) {
			entryMap.remove(deliveryPkgId);
			AdminData adminData = passAdminPkgMap.get(deliveryPkgId);
			addErrorMsg(deliveryPkgId, "Admin data submission passes the admin end date, ignored the posting! admin = " + 
					adminData.getAdminCode() + ", admin end = " + adminData.getAdjAdminEndDateString() );
		}
	}

	/**
	 * Runs the entry checks for every remaining package and drops each package that produced an
	 * error, with the messages recorded under its delivery ID.
	 */
	private void validatePackageEntries(Map<String, List<CompositeEntry>> entryMap) {
		
		List<String /*deliveryPkgId*/> notProcessPkgList = new ArrayList<String>();
		List<PackageValidationError> pkgValidationErrorList;
		
		for( String deliveryPkgId : entryMap.keySet() ) {
			List<CompositeEntry> entries = entryMap.get(deliveryPkgId);
			pkgValidationErrorList = validatePackageEntry(deliveryPkgId, entries);
			// The returned list holds at most one error, because the entry checks stop at the
			// first failure and the test-set check runs only when there was none.
			for( PackageValidationError error : pkgValidationErrorList ) {
				String msg = error.getMessage();
				if( error.getContentPkgId() != null ) {
					msg += error.getContentPkgId() + ": " + msg;
				}
				addErrorMsg(deliveryPkgId, msg);
				notProcessPkgList.add(deliveryPkgId);
			}
		}
		
		// Removed in a second loop for the same reason as in validatePackageConfiguredOrPastAdmin:
		// the key set is still being iterated above.
		for( String deliveryPkgId : notProcessPkgList ) {
			entryMap.remove(deliveryPkgId);
			LOG.info("The package {} is been removed from the processing because of validation error", deliveryPkgId);
		}
	}

	/**
	 * Checks each entry in order and stops the whole package at the first failure. If every entry
	 * passes, it checks that the posted test-set IDs match the configured set exactly.
	 */
	private List<PackageValidationError> validatePackageEntry( String deliveryPkgId, 
			List<CompositeEntry> entries) {
		
		ArrayList<PackageValidationError> pkgValidationErrorList = new ArrayList<PackageValidationError>();
		PackageValidationError errorMsg;
		boolean isError = false;
		
		// validation stops at the first error found in any entry
		entryLoop:
		for (CompositeEntry entry : entries) {
			// 1. validate Package Name and <test_set_id>
			errorMsg = isDataValid(entry.getPackageName(), entry, 23, 23, PACKAGE_NAME_ID);
			// Both the package name and, for test-set entries, the delivery ID must be exactly 23
			// characters, which the substring at index 17 relies on.
			if (errorMsg != null) {
				pkgValidationErrorList.add(errorMsg);
				isError = true;
				break;
			} else if( entry.getPackageName().substring(17).matches("TSS.*") ) {
				errorMsg = isDataValid(entry.getDeliveryPackageID(), entry, 23, 23, DELIVERY_PACKAGE_ID);
				if (errorMsg != null) {
					pkgValidationErrorList.add(errorMsg);
					isError = true;
					break;
				} else if( !isCompositePackage(entry.getDeliveryPackageID()) ) {
					String msg = DELIVERY_PACKAGE_ID + " containing " + entry.getDeliveryPackageID() + " should be empty for a non-composite package." +
							" Package Name = " + entry.getPackageName(); 
					errorMsg = new PackageValidationError(msg, entry.getDeliveryPackageID(), entry.getPackageName());
					pkgValidationErrorList.add(errorMsg);
					isError = true;
					break;
				} else {
					// The boolean argument is passed on to the package reader as is; the list also
					// feeds the error text so the caller sees the valid IDs.
					List<String> tssList = ServerUtility.getPackageReader().getTestSetIdList(entry.getDeliveryPackageID(), true);
					if( !tssList.contains(entry.getPackageName())) {
						String msg = PACKAGE_NAME_ID + " containing " + entry.getPackageName() + " is not a valid TSS Id for " 
								+ entry.getDeliveryPackageID() + ". Valid TSS list: " + tssList;
						errorMsg = new PackageValidationError(msg, entry.getDeliveryPackageID(), entry.getPackageName());
						pkgValidationErrorList.add(errorMsg);
						isError = true;
						break;
					}
				}
			} else if( isCompositePackage(entry.getPackageName())) {
				// Error - it is a composite package, but PkgName does not contain a TSS Id.
				String msg = PACKAGE_NAME_ID + " containing " + entry.getPackageName() + " is invalid - it should contain TSS Id for a composite package";
				errorMsg = new PackageValidationError(msg, entry.getDeliveryPackageID(), entry.getPackageName());
				pkgValidationErrorList.add(errorMsg);
				isError = true;
				break;
			}
			
			// delivery package has not been configured in TM, should not processed
			PackageAdminData pkgAdminData = ServerUtility.getPackageAdminData(entry.getDeliveryPackageID(), 0);
			// Repeats the configuration lookup per entry, so an entry whose delivery ID is not
			// configured still fails here.
			if (pkgAdminData == null) {
				String msg = "This delivery package has not been configured in the Test Manager: " + entry.getDeliveryPackageID();
				errorMsg = new PackageValidationError(msg, entry.getDeliveryPackageID(), entry.getPackageName());
				pkgValidationErrorList.add(errorMsg);
				isError = true;
				break;
			}
			
			// 2. validate Package Status
			errorMsg = isDataValid(entry.getPackageStatus(), entry, PACKAGE_STATUS, PACKAGE_STATUS_ID);
			// Package status must equal "Certified" ignoring case.
			if (errorMsg != null) {
				pkgValidationErrorList.add(errorMsg);
				isError = true;
				break;
			}
			
			List<CompositeSubFormData> subForm = entry.getCompositeSubFormData();
	
			// Sub-form code must be 1 to 20 characters and group name 1 to 100. The labelled break
			// leaves the entry loop as well, so no later entry is checked.
			for (CompositeSubFormData sf : subForm) {
				// 3. validate Sub Form Code
				errorMsg = isDataValid(sf.getSubFormCode(), entry, 1, 20, SUB_FORM_CODE_ID);
				if (errorMsg != null) {
					pkgValidationErrorList.add(errorMsg);
					isError = true;
					break entryLoop;
				}
	
				List<CompositeWeightData> weights = sf.getCompositeWeightData();
				for (CompositeWeightData wd : weights) {
					// 5. validate Delivery Group Name
					errorMsg = isDataValid(wd.getDeliveryGroupName(), entry, 1, 100,
							DELIVERY_GROUP_NAME_ID);
					if (errorMsg != null) {
						pkgValidationErrorList.add(errorMsg);
						isError = true;
						break entryLoop;
					}
	
					// 11. validate Group Weight
					errorMsg = isWeightValid(wd.getDeliveryGroupWeight(), entry);
					if (errorMsg != null) {
						pkgValidationErrorList.add(errorMsg);
						isError = true;
						break entryLoop;
					}
				}
			}
		}
		
		// Skipped after any entry error, so a package reports at most one problem.
		if( !isError ) {
			ArrayList<PackageValidationError> errorList = validateTestSet(deliveryPkgId, entries);
			if( !errorList.isEmpty() ) {
				pkgValidationErrorList.addAll(errorList);
			}
		}
		
		return pkgValidationErrorList;
	}
	
	private void validateDuplication(Map<String, List<CompositeEntry>> entryMap, String adminCode, 
			Calendar startDate, Calendar endDate) {
		
		List<String /*deliveryPkgId*/> duplicatedAdminPkgList = new ArrayList<String>();
		long configTimeStamp;
		PackageAdminData pkgAdminData;
		
		for( String deliveryPkgId : entryMap.keySet() ) {
			pkgAdminData = ServerUtility.getPackageAdminData(deliveryPkgId, 0);
			if( pkgAdminData != null ) {
				AdminData adminData = pkgAdminData.getAdminData(adminCode);
				if( adminData != null && adminData.getAdminStartDate() == startDate.getTimeInMillis() 
						&& adminData.getAdminEndDate()== endDate.getTimeInMillis() ) {
					for( String testSetId : pkgAdminData.getTestSetIdList(false) ) {
						configTimeStamp = pkgAdminData.getTestSetAdminData(testSetId).getTestConfigUpdateTime(adminCode);
						if( configTimeStamp != 0 ) {
							LOG.info("validateDuplication(): duplicated post. pkgId = {}, admin = {}, start = {}, end = {}",
								new Object[] { deliveryPkgId, adminCode, new Timestamp(startDate.getTimeInMillis()), new Timestamp(endDate.getTimeInMillis()) } );
							addErrorMsg(deliveryPkgId, "The admin data is duplicated. The package " + deliveryPkgId + ", admin = " + adminCode);
							duplicatedAdminPkgList.add(deliveryPkgId);
							break;
						}
					}
				}
			}
		}
		
		for( String pkgId : duplicatedAdminPkgList ) {
			entryMap.remove(pkgId);
		}
	}
	
	/**
	 * Writes each remaining package and collects the IDs that finished without errors. Per-entry
	 * errors are recorded, and the package is left out of the returned list.
	 */
	private List<String> processPackageEntries( Map<String, List<CompositeEntry>> entryMap ) {

		LOG.info("The packages {} passed the validation check, now processing ......", entryMap.keySet() );
		
		List<String /*deliveryPkgId*/> processedPkgList = new ArrayList<String>();
		
		// The try surrounds the whole loop, so an AdminProcessException records its message under
		// the failing package and ends the loop; packages later in the map are not processed in
		// this call.
		try {
			for( String deliveryPkgId : entryMap.keySet() ) {
				List<CompositeEntry> processEntries = entryMap.get(deliveryPkgId);
				List<String> errorList = processPackageEntry(processEntries);
				if( errorList.isEmpty() ) {
					processedPkgList.add(deliveryPkgId);
				} else {
					for( String msg : errorList ) {
						addErrorMsg(deliveryPkgId, msg);
					}
				}
			}
		} catch (AdminProcessException e) {
			addErrorMsg(e.getDeliveryPkgId(), e.getMessage());
		}
		return processedPkgList;
	}

	/**
	 * Writes admin data and delivery weights for each entry of one delivery package, then
	 * refreshes the cache where allowed. It returns soft per-entry errors, and any exception is
	 * wrapped together with the delivery ID being processed.
	 */
	public List<String> processPackageEntry(List<CompositeEntry> entries) throws AdminProcessException {
		
		String deliveryPackageId = null;
		
		try {
			ArrayList<String> errorList = new ArrayList<String>();
			for (CompositeEntry entry : entries) {
				deliveryPackageId = entry.getDeliveryPackageID();
				LOG.info("processConfigData(): processing delivery package {} with content package {}",
						deliveryPackageId, entry.getPackageName());
				String testSetId;
				// For a composite package the entry's name is the test-set ID; otherwise the ID is
				// taken from the second element returned by ServerUtility.getPackageAndTestSetId.
				if( isCompositePackage(deliveryPackageId)) {
					testSetId = entry.getPackageName();
				} else {
					String[] s = ServerUtility.getPackageAndTestSetId(entry.getPackageName(), adminCode);
					testSetId = s[1];
				}
				
				// Read before any write, so the cache branch below updates the package object that
				// was already loaded.
				PackageAdminData loadedPkgAdminData = CacheManager.getInstance().getLoadedPackage(deliveryPackageId);
				
				PackageAdminData pkgAdminData = ServerUtility.getPackageAdminData(deliveryPackageId, 0);
				boolean isUpdateAdmin = false;
				// For the "eSKM" score module, the post must be either an update of an existing
				// admin or the first post for this admin code; other score modules skip this gate.
				if( pkgAdminData.getScoreModule().equals("eSKM")) {
					isUpdateAdmin = ServerUtility.getResult1AccessUtilities().isUpdateAdmin(deliveryPackageId, testSetId, endDate.getTimeInMillis());
					boolean isFirstPost = ServerUtility.getResult1AccessUtilities().isAdminUpdateValid(deliveryPackageId, testSetId, adminCode);
					// Example: if neither check is true, the entry gets an error and is skipped,
					// while the other entries of the same package are still written.
					if( !(isUpdateAdmin || isFirstPost) ) {
						String errMsg = String.format("%s: the admin code = %s or admin end date = %s is not valid. isUpdateAdmin = %s, isFirstPost = %s", 
								testSetId, adminCode, new Timestamp(endDate.getTimeInMillis()), Boolean.valueOf(isUpdateAdmin), Boolean.valueOf(isFirstPost));
						LOG.error(errMsg);
						errorList.add(errMsg);
						continue;
					}
				}
				
				// Updates Admin Data
				AdminData adminInfoData = new AdminData();
				adminInfoData.setPkgId(deliveryPackageId);
				adminInfoData.setAdminCode(adminCode);
				adminInfoData.setAdminName(adminName);
				adminInfoData.setAdminStartDate(startDate.getTimeInMillis());
				adminInfoData.setAdminEndDate(endDate.getTimeInMillis());
				// Raw and adjusted dates are both stored; the adjustment uses the configured days
				// to load before the admin and days to expire after it.
				adminInfoData.setAdjAdminStartDate(startDate.getTimeInMillis(), ServerProperties.getDaysToLoadPreAdmin());
				adminInfoData.setAdjAdminEndDate(endDate.getTimeInMillis(), ServerProperties.getDaysToExpirePostAdmin());
				
				// Updates the row when this admin already exists for the test set, otherwise
				// inserts it, so a repeated post does not create a second admin row.
				boolean isAdminExist = ServerUtility.getResult1AccessUtilities().isAdminInfoExist(deliveryPackageId, testSetId, adminCode);
				if (isAdminExist) {
					ServerUtility.getResult1AccessUtilities().updateAdminInfoData(testSetId, adminInfoData);
					LOG.info("processConfigData(): AdminData is updated\n*** New **** {}", adminInfoData);
				} else {
					ServerUtility.getResult1AccessUtilities().insertAdminInfoData(testSetId, adminInfoData);
					LOG.info("processConfigData(): AdminData is inserted for {}\n*** New **** {}",
							testSetId, adminInfoData);
				}

				// Updates Test Configuration Data
				ArrayList<DeliveryWeight> dataList = new ArrayList<DeliveryWeight>();

				List<CompositeSubFormData> subForm = entry.getCompositeSubFormData();
				// Test-config IDs are numbered across all sub-forms of one entry. For example, two
				// sub-forms with three and two weights get IDs 1 to 5.
				int seqNo = 1;
				for (CompositeSubFormData sf : subForm) {
					
					String subFormCode = sf.getSubFormCode();
					List<CompositeWeightData> weights = sf.getCompositeWeightData();
						
					for (CompositeWeightData wd : weights) {
						String constraint = wd.getDeliveryGroupName();
						String weight = wd.getDeliveryGroupWeight();
			
						DeliveryWeight data = new DeliveryWeight();
						data.setPkgId(deliveryPackageId);
						data.setTestSetId(testSetId);
						data.setAdminCode(adminCode);
						data.setForm(subFormCode);
						data.setConstraint(constraint);
						// Validation checked only the weight's length and decimals, so a
						// non-numeric weight throws here and is wrapped by the catch below.
						data.setWeight(Double.parseDouble(weight));
						data.setComment(SUBMIT_ADMIN_WEBSERVICE);
						data.setTestConfigId(seqNo++);
						dataList.add(data);
						
					}
				}

				ServerUtility.getResult1AccessUtilities().insertDeliveryWeight(
						deliveryPackageId, testSetId, adminCode, dataList);
				LOG.info("processConfigData(): TestConfigData is inserted with TSS = {}, admin = {}",
						testSetId, adminCode );
				
				// Only LOCAL or MASTER cache instances touch the in-memory cache; an updated
				// admin, or any "eSKM" admin, is left for the next package polling to load.
				if (ServerProperties.getCacheOption().equals("LOCAL") 
						|| ServerProperties.getCacheOption().equals("MASTER")) {
					
					if( isUpdateAdmin ) {
						LOG.info("processConfigData(): the admin {} is an updated admin and will be loaded in next package pooling", adminCode );
					} else if( pkgAdminData.getScoreModule().equals("eSKM")) {
						LOG.info("processConfigData(): the admin {} is a new admin and will be loaded in next package pooling", adminCode );
					} else if( loadedPkgAdminData != null ) {
	
						// Updates cache
						// adminInfoData already carries the adjusted (pre/post admin) dates
						loadedPkgAdminData.updateAdminData(adminInfoData);
	
						TestConfigCache cache = CacheManager.getInstance().getTestConfigCache(deliveryPackageId, testSetId);
						// The test configuration is reloaded before setTestConfigInfo so that the
						// admin's config info is built from the rows just inserted.
						cache.loadTestConfigData();
						cache.setTestConfigInfo(loadedPkgAdminData, adminCode);
						LOG.info("processConfigData(): test config cache is updated");
					}
				} else {
					LOG.info("processConfigData(): the current instance is not MASTER or LOCAL");
				}
			}
			return errorList;
		} catch (Exception e) {
			LOG.error("processConfigData()", e);
			throw new AdminProcessException(deliveryPackageId, e );
		}
	}
	
	/**
	 * Sends exactly one notification and returns the matching response. Success depends only on
	 * errorMsgMap being empty, so a package dropped during grouping or validation makes the call
	 * fail even if every other package was written.
	 */
	private CompositeIBTResponse prepareEmailAndSubmissionResposnse( Map<String, List<CompositeEntry>> entryMap, 
			List<String /*deliveryPkgId*/> processedPkgList ) {
				
		CompositeIBTResponse resp;
		
		if( errorMsgMap.isEmpty() ) {
			// email for success
			String subject = "Successful Admin Data Submission Notification for Admin Code \"" 
					+ adminCode + "\"";
			String text = "\nAdmin data submission is successful for the following packages:\n";
			// With no errors recorded, every key left in entryMap was processed, so the remaining
			// keys are the list of successful packages.
			for( String pkgId : entryMap.keySet() ) {
				text += "\t" + pkgId + "\n";
			}

			IbtWSHelpers.sendAdminDataNotification( wsContext.getMessageContext(), subject, text);

			resp = new CompositeIBTResponse(CompositeResponseCode._Success, null, "Successful Admin Data Submission for " + entryMap.size() + " packages.");
		} else {
			// email for failure
			String subject = "Failed Admin Data Submission Notification for Admin Code \"" 
					+ adminCode + "\"";
			String text = "";
			// The partial-success list comes from processedPkgList, because entryMap still holds
			// packages whose processing failed.
			if( !processedPkgList.isEmpty() ) {
				text = "\nAdmin data submission is successful for the following packages:\n";
				for( String pkgId : processedPkgList ) {
					text += "\t" + pkgId + "\n";
				}
			}
			
			text += "\nFailed admin data submission details:\n";
			String exceptionText;
			
			for( String pkgId : errorMsgMap.keySet() ) {
				text += "\t" + pkgId + "\n";
				for( Object msg : errorMsgMap.get(pkgId)) {
					if( msg instanceof String ) {
						text += "\t  " + msg + "\n";
					} else if( msg instanceof Exception) {
						Exception causeException = (Exception) msg;
						exceptionText = "\t  " + StringHelper.getStackTrace( causeException ) + "\n";
						int level = 0;
						// Follows the cause chain for at most 10 levels and stops when a cause
						// refers to itself, which keeps the loop finite; each stack trace is
						// appended as its own block.
						while( causeException != null && causeException != causeException.getCause() && level < 10 ) {
							causeException = (Exception) causeException.getCause();
							if( causeException != null ) {
								exceptionText += "\t  " + StringHelper.getStackTrace( causeException ) + "\n";
							}
							level++;
						}
						text += exceptionText;
					}
				}
			}
			IbtWSHelpers.sendAdminDataNotification( wsContext.getMessageContext(), subject, text);
			
			resp = new CompositeIBTResponse(CompositeResponseCode._ServerError, null, 
					"At least one package admin update has failed");
		}
		return resp;
	}
	
	/**
	 * Prefers the package already loaded in the cache and asks the package reader only when the
	 * package is not loaded.
	 */
	private boolean isCompositePackage( String deliveryPkgId ) {
		PackageAdminData pkgAdminData = CacheManager.getInstance().getLoadedPackage(deliveryPkgId);
		if( pkgAdminData != null ) {
			return pkgAdminData.isCompositePackage();
		}
		return ServerUtility.getPackageReader().isCompositePackage(deliveryPkgId);
	}

	/**
	 * For a composite package, compares the set of posted package names with the configured
	 * test-set IDs; a non-composite package always passes.
	 */
	private ArrayList<PackageValidationError> validateTestSet( String deliveryPkgId, List<CompositeEntry> entries ) {
		ArrayList<PackageValidationError> errorList = new ArrayList<PackageValidationError>();
		if( isCompositePackage( deliveryPkgId ) ) {
			PackageAdminData pkgAdminData = ServerUtility.getPackageAdminData(deliveryPkgId, 0);
			Set<String> tssSet = new HashSet<String>(pkgAdminData.getTestSetIdList(false));
			Set<String> postingTSSSet = new HashSet<String>();
			for( CompositeEntry entry : entries ) {
				postingTSSSet.add(entry.getPackageName());
			}

			String errMsg = "The submitted content package Ids are different than the configured package. " +
					"Submitted = " + postingTSSSet + "; configured = " + tssSet;

			// Sizes are compared after duplicates collapse. For example, configured {A, B} with
			// posted A, A, B passes, while posted A, C reaches the membership loop and fails on C.
			if( tssSet.size() != postingTSSSet.size() ) {
				PackageValidationError error = new PackageValidationError(errMsg, deliveryPkgId, null);
				errorList.add(error);
			} else {
				for( String id : postingTSSSet ) {
					if( !tssSet.contains(id) ) {
						PackageValidationError error = new PackageValidationError(errMsg, deliveryPkgId, id);
						errorList.add(error);
						break;
					}
				}
			}
		}
		return errorList;
	}
	
	/**
	 * Maps null or whitespace-only values to "_____" so an empty field is still visible inside
	 * error messages.
	 */
	private String formatForDisplay(String dataValue) {
		if (dataValue == null) {
			dataValue = "";
		}
		String formattedDataValue;
		if (dataValue.trim().equals("")) {
			formattedDataValue = "_____";
		} else {
			formattedDataValue = dataValue;
		}
		return formattedDataValue;
	}
	
	/**
	 * Carries the ID of the delivery package being processed so processPackageEntries can record
	 * the failure under that package.
	 */
	class AdminProcessException extends Exception {
		private static final long serialVersionUID = 2220528911271870481L;

		private String deliveryPkgId;
		
		public AdminProcessException( String deliveryPkgId, Exception e){
			super(e);
			this.deliveryPkgId = deliveryPkgId;
		}
		
		String getDeliveryPkgId( ) {
			return deliveryPkgId;
		}
	}
	
	/**
	 * One validation failure. The delivery ID says which package to drop, and the content package
	 * ID, when present, is prefixed to the message.
	 */
	class PackageValidationError {

		private String message;
		private String deliveryPkgId;
		private String contentPkgId;
		
		public PackageValidationError( String message, String deliveryPkgId, String contentPkgId ) {
			this.message = message;
			this.deliveryPkgId = deliveryPkgId;
			this.contentPkgId = contentPkgId;
		}
		
		public String getMessage() {
			if( contentPkgId != null ) {
				return contentPkgId + ": " + message;
			}
			return message;
		}

		public String getDeliveryPkgId() {
			return deliveryPkgId;
		}

		public String getContentPkgId() {
			return contentPkgId;
		}
	}

	/**
	 * Appends a message to the list for the given ID, creating the list on first use, so one
	 * package can collect several messages in order.
	 */
	private void addErrorMsg( String id, Object msg ) {
		List<Object> list = errorMsgMap.get(id);
		if( list == null ) {
			list = new ArrayList<Object>();
			errorMsgMap.put(id, list);
		}
		list.add(msg);
	}
}
