/*
 * Receives a SOAP posting that carries a zipped score configuration for a package, test and admin,
 * checks it, and stores it in the in-memory eSKM cache or in the database. setScoreConfig parses
 * the XML, forwards a copy through the reposter, resolves the package and test set ids, and then
 * runs a fixed chain of checks; after id resolution, each failed check logs, sends an email alert
 * and returns an error response. validateEntry, isPostingIgnored and getDeliverableForm serve
 * those checks. The cache option from ServerProperties decides between loading into the cache and
 * a direct database insert.
 */
package org.synorel.ibt.external.services.eskm;

import java.rmi.RemoteException;
import java.sql.Timestamp;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Resource;
import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebService;
import javax.servlet.http.HttpServletRequest;
import javax.xml.ws.BindingType;
import javax.xml.ws.WebServiceContext;
import javax.xml.ws.handler.MessageContext;

import org.synorel.ibt.delivery.server.common.exception.DatabaseAccessException;
import org.synorel.ibt.delivery.server.common.paramdata.AdminData;
import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.delivery.server.common.paramdata.ScoreConfigData;
import org.synorel.ibt.delivery.server.common.paramdata.TestSetAdminData;
import org.synorel.ibt.delivery.server.model.cache.CacheLoader;
import org.synorel.ibt.delivery.server.model.cache.CacheManager;
import org.synorel.ibt.delivery.server.model.cache.ESKMCache;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.external.services.IbtWSHelpers;
import org.synorel.ibt.utilities.common.request.GetDeliverableForm;
import org.synorel.ibt.utilities.common.request.UpdateScoreConfig;
import org.synorel.ibt.ws.data.IBTEntryType;
import org.synorel.ibt.ws.data.ScoreConfigUpdateType;
import org.synorel.skm.oasys.service.fieldscoring.FieldScoringTestInfo;
import org.synorel.skm.oasys.service.fieldscoring.ScoreConfig;
import org.synorel.skm.oasys.service.fieldscoring.ScoreConfigDataService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Published as a JAX-WS endpoint with the SOAP 1.2 HTTP binding.
 */
@WebService
@BindingType("http://www.w3.org/2003/05/soap/bindings/HTTP/")
public class ScoreConfigurationService {

	private static final Logger LOG = LoggerFactory.getLogger(ScoreConfigurationService.class);

	/**
	 * Injected by the JAX-WS runtime; read for the client address and again when the update
	 * notification is sent.
	 */
	@Resource
	private WebServiceContext wsContext;

	@WebMethod()
	public String setScoreConfig(@WebParam(name = "requestXML") String requestXML) throws RemoteException, Exception {

		// Assigned inside the first try and read later by the empty-data check, which runs only
		// after the code checks.
		int dataLength;
		ScoreConfigUpdateType request;

		// Any parse failure, including a null request element or a missing servlet request,
		// returns a validation error with the exception message before anything is forwarded or
		// stored.
		try {
			// Retrieve the incoming request and client IP
			IBTEntryType root = IbtWSHelpers.getIBTRootNode(requestXML);
			request = root.getScoreConfigUpdateRequest();

			MessageContext mc = wsContext.getMessageContext();
			HttpServletRequest webReq = (HttpServletRequest) mc.get(MessageContext.SERVLET_REQUEST);
			String ipAddress = webReq.getRemoteAddr();

			// Null data counts as length 0, so logging does not fail and the later check rejects
			// it.
			dataLength = request.getCfgData() == null ? 0 : request.getCfgData().length;
			LOG.info("Score Configuration posting arrived from client {}:"
					+ "\n\tProgramCode = {}\n\tTestCode = {}\n\tPackage Id = {}\n\tAdminCode = {}\n\tVersion = {}\n\tScoreConfig zipped size = {}",
					ipAddress, request.getProgramCode(), request.getTestCode(), request.getPackageCode(),
					request.getAdminCode(), request.getCfgVersion(), dataLength);
		} catch (Exception e) {
			LOG.error("Exception", e);
			return IbtWSHelpers.createDataValidationErrorResp(e.getMessage());
		}

		// Forward the score configuration request to the reposter
		ScoreConfigurationServiceReposter.postScoreConfigData(request.getPackageCode(), request.getProgramCode(),
				request.getTestCode(), request.getAdminCode(), request.getCfgVersion(), request.getCfgData());

		// Retrieve the associated packageId and testSetId
		String[] s = ServerUtility.getPackageAndTestSetId(request.getPackageCode(), request.getAdminCode());
		// s[0] is the package id and s[1] the test set id; either may be null, which sends control
		// to the final else branch.
		final String pkgId = s[0], testSetId = s[1];
		LOG.info("setScoreConfig(): Resolved package = {}, test set = {}", pkgId, testSetId);
		// When either id is unresolved, no validation runs and no alert is emailed; the error
		// response names both ids.
		if (pkgId != null && testSetId != null) {
			final String adminCode = request.getAdminCode();
			// Validation steps
			if (!this.validateEntry(request.getProgramCode(), 3)) {
				String msg = "Failure due to invalid program code";
				LOG.error(msg);
				ServerUtility.sendEmailAlertScoreConfig(request.getPackageCode(), request.getProgramCode(),
						request.getTestCode(), request.getAdminCode(), request.getCfgVersion(), msg, null);
				return IbtWSHelpers.createDataValidationErrorResp("Invalid Program Code");
			}

			// validateEntry checks only exact length: program and test codes must be 3 characters,
			// and a null code fails.
			if (!this.validateEntry(request.getTestCode(), 3)) {
				String msg = "Failure due to invalid test code";
				LOG.error(msg);
				ServerUtility.sendEmailAlertScoreConfig(request.getPackageCode(), request.getProgramCode(),
						request.getTestCode(), request.getAdminCode(), request.getCfgVersion(), msg, null);
				return IbtWSHelpers.createDataValidationErrorResp("Invalid Test Code");
			}

			// The package code must be exactly 23 characters long.
			if (!this.validateEntry(request.getPackageCode(), 23)) {
				String msg = "Failure due to invalid package code";
				LOG.error(msg);
				ServerUtility.sendEmailAlertScoreConfig(request.getPackageCode(), request.getProgramCode(),
						request.getTestCode(), request.getAdminCode(), request.getCfgVersion(), msg, null);
				return IbtWSHelpers.createDataValidationErrorResp("Invalid Package Code");
			}

			// Data is rejected as empty only after the three code checks, so the alert still
			// carries the posted codes.
			if (dataLength == 0) {
				String msg = "No ScoreConfig data supplied";
				LOG.error(msg);
				ServerUtility.sendEmailAlertScoreConfig(request.getPackageCode(), request.getProgramCode(),
						request.getTestCode(), request.getAdminCode(), request.getCfgVersion(), msg, null);
				return IbtWSHelpers.createDataValidationErrorResp("No ScoreConfig data supplied");
			}

			ScoreConfig sc = null;
			// Any failure while building the ScoreConfig from the bytes is alerted with the
			// exception attached.
			try {
				sc = ScoreConfigDataService.createScoreConfig(request.getCfgData());
			} catch (Exception e) {
				String msg = "Error to create ScoreConfig";
				LOG.error(msg, e);
				ServerUtility.sendEmailAlertScoreConfig(request.getPackageCode(), request.getProgramCode(),
						request.getTestCode(), request.getAdminCode(), request.getCfgVersion(), msg, e);
				return IbtWSHelpers.createDataValidationErrorResp("Error to create ScoreConfig");
			}
			final FieldScoringTestInfo scInfo = sc.getTestInfo();

			// Example: the config holds admin "ABC" and scoring version "2", giving "ABC.2". A
			// request version of "2" has no dot and becomes "ABC.2" using the request's admin
			// code, so it matches. A request version of "ABC.3" is kept as posted and fails. A
			// request admin code that differs from the config's also fails.
			String scVersion = scInfo.getAdminCode() + "." + scInfo.getAdminScoringVersion();
			String cfgVersion = request.getCfgVersion();
			// The normalized cfgVersion is also what isPostingIgnored checks and what the
			// cache-option database insert stores.
			if (!cfgVersion.contains(".")) {
				cfgVersion = request.getAdminCode() + "." + cfgVersion;
			}
			if (!scVersion.equals(cfgVersion)) {
				String msg = "Score versions do not match: " + cfgVersion + " != " + scVersion;
				LOG.error(msg);
				ServerUtility.sendEmailAlertScoreConfig(request.getPackageCode(), request.getProgramCode(),
						request.getTestCode(), request.getAdminCode(), request.getCfgVersion(), msg, null);
				return IbtWSHelpers.createDataValidationErrorResp("Invalid Score Version");
			}

			// The format version stored in the config must be compatible with the eSKM jar's
			// format version.
			if (!ServerUtility.isFormatVersionCompatible(scInfo.getFormatVersion())) {
				String msg = "eSKM ScoreConfig format is not compatible with eSKM jar: eSKM jar = "
						+ ServerUtility.getESKMJarFormatVersion() + ", ScoreConfig = " + scInfo.getFormatVersion();
				LOG.error(msg);
				ServerUtility.sendEmailAlertScoreConfig(request.getPackageCode(), request.getProgramCode(),
						request.getTestCode(), request.getAdminCode(), request.getCfgVersion(), msg, null);
				return IbtWSHelpers.createDataValidationErrorResp("eSKM ScoreConfig format is not compatible with eSKM jar");
			}

			// Based on the validation conditions, we need to decide whether to process
			// the incoming score config or not

			if (this.isPostingIgnored(pkgId, testSetId, adminCode, cfgVersion)) {
				// An ignored posting (duplicate, unknown package or inactive admin) still triggers
				// an email alert, but the reply is a success response rather than an error.
				String msg = "ScoreConfig posting is ignored";
				LOG.error(msg);
				ServerUtility.sendEmailAlertScoreConfig(request.getPackageCode(), request.getProgramCode(),
						request.getTestCode(), request.getAdminCode(), request.getCfgVersion(), msg, null);
				return IbtWSHelpers.createSuccessResp();
			}

			// Forms verification
			try {
				PackageAdminData pkgAdminData = ServerUtility.getPackageAdminData(pkgId, 0);
				AdminData adminData = pkgAdminData.getAdminData(adminCode);

				// Forms are verified only for the "Legacy" package structure. Every deliverable
				// form must appear among the config's subforms; extra subforms are allowed. For
				// example, forms [A, B] against subforms [A, B, C] pass, while subforms [A] fail
				// at B.
				if (pkgAdminData.getPkgStructure().equals("Legacy")) {
					List<String> formList = this.getDeliverableForm(pkgId, testSetId, adminCode);
					// If the form list cannot be obtained, the failure is only logged and the
					// posting continues unverified.
					if (formList != null) {
						Set<String> set = new HashSet<String>(scInfo.getSubForms());
						for (String form : formList) {
							if (!set.contains(form)) {
								String msg = "ScoreConfig does not contain the form: " + form
										+ "\nScoreConfig supplied forms: " + scInfo.getSubForms() + "\niBT deliverable forms: " + formList
										+ "\nInvalid ScoreConfig - eSKM forms are not matching with iBT forms";
								LOG.info(msg);
								ServerUtility.sendEmailAlertScoreConfig(request.getPackageCode(),
										request.getProgramCode(), request.getTestCode(), request.getAdminCode(),
										request.getCfgVersion(), msg, null);
								return IbtWSHelpers.createDataValidationErrorResp("Invalid ScoreConfig - eSKM forms are not matching with iBT forms");
							}
						}
					} else {
						LOG.error("Can't retrieve the form from master, unable to verify the forms from eSKM {}. Package = {}, test set = {}, admin = {}",
								scInfo.getSubForms(), pkgId, testSetId, adminCode);
					}
				}
				// Equal in value to cfgVersion, because the version check above has already
				// passed.
				String scoreVersion = scInfo.getAdminCode() + "." + scInfo.getAdminScoringVersion();

				ScoreConfigData data = new ScoreConfigData();
				data.setAdminCode(adminCode);
				data.setAdminStartDate(adminData.getAdjAdminStartDate());
				data.setAdminEndDate(adminData.getAdjAdminEndDate());
				data.setAdminLoadDate(adminData.getAdminLoadDate());
				data.setAdminExpDate(adminData.getAdminExpDate());
				data.setAdminCreateTime(adminData.getCreateTime());
				// The create timestamp is the server's current time, not a value taken from the
				// request.
				data.setCreateTimestamp(new Timestamp(System.currentTimeMillis()));
				data.setScoreConfig(sc);

				// Under LOCAL or MASTER, a loaded ESKMCache gets the config and the admin's eSKM
				// version list is updated; without a cache the config goes to the database. Only
				// this branch sends the update notification. Any other option inserts directly and
				// sends none.
				if (ServerProperties.getCacheOption().equals("LOCAL")
						|| ServerProperties.getCacheOption().equals("MASTER")) {
					ESKMCache cache = CacheManager.getInstance().getESKMCache(pkgId, testSetId);
					if (cache != null) {
						TestSetAdminData testSetAdminData = pkgAdminData.getTestSetAdminData(testSetId);
						// Update the eSKM collection for admin
						testSetAdminData.addESKMVersion(adminCode, scoreVersion);
						// Runs after addESKMVersion, and the package admin file is rebuilt only
						// after both the version list and the cache are updated.
						cache.loadScoreConfig(adminCode, scoreVersion, data, true);
						CacheLoader.getInstance().buildPackageAdminFile(pkgAdminData);
					} else {
						ServerUtility.getResult1AccessUtilities().insertScoreConfig(pkgId, testSetId, adminCode,
								cfgVersion, data);
						LOG.info("eSKM: ScoreConfig is inserted into database. {}", data.getScoreConfigDataLog());
					}

					// Send the score config update notification
					IbtWSHelpers.sendScoreConfigUpdateNotification(wsContext.getMessageContext(), request,
							"Score Config Data Submission ...");
				} else {
					ServerUtility.getResult1AccessUtilities().insertScoreConfig(pkgId, testSetId, adminCode,
							scoreVersion, data);
					LOG.info("eSKM: ScoreConfig is inserted into database. {}", data.getScoreConfigDataLog());
				}
			} catch (DatabaseAccessException ex) {
				String msg = "Database Exception";
				LOG.error(msg, ex);
				ServerUtility.sendEmailAlertScoreConfig(request.getPackageCode(), request.getProgramCode(),
						request.getTestCode(), request.getAdminCode(), request.getCfgVersion(), msg, ex);
				return IbtWSHelpers.createDatabaseErrorResp();
			} catch (Exception ex) {
				String msg = "Exception";
				LOG.error(msg, ex);
				ServerUtility.sendEmailAlertScoreConfig(request.getPackageCode(), request.getProgramCode(),
						request.getTestCode(), request.getAdminCode(), request.getCfgVersion(), msg, ex);
				return IbtWSHelpers.createDataValidationErrorResp(ex.getMessage());
			}

			return IbtWSHelpers.createSuccessResp();
		} else {
			return IbtWSHelpers.createDataValidationErrorResp("Unable to resolve package Id or test set Id"
					+ ", pkgId = " + pkgId + ", testSetId = " + testSetId);
		}
	}

	/**
	 * Looks up the first loaded package whose id matches and sends it an UpdateScoreConfig request
	 * at that package's URL. A reply other than "SUCCESS" is alerted and the config is inserted
	 * into the database. If the package list is null or no package matches, the config also goes
	 * straight to the database.
	 */
	private void routeToMaster(ScoreConfigData sc, String pkgId, String testSetId, String adminCode) {
		List<PackageAdminData> packageList = ServerUtility.getAllLoadedPackages();
		boolean isPackageFound = false;

		if (packageList != null) {
			for (PackageAdminData pkgAdminData : packageList) {
				if (pkgAdminData.getPkgId().equals(pkgId)) {
					isPackageFound = true;
					// Send the request to remote URL
					UpdateScoreConfig scRequest = new UpdateScoreConfig(pkgAdminData.getPkgId(), testSetId, adminCode,
							sc.getScoringVersion(), sc);
					scRequest.setRemoteURL(pkgAdminData.getURL());

					String msg = (String) ServerUtility.sendRequestCFSession(scRequest);
					// An exact, case-sensitive comparison; any other status string is treated as a
					// failure.
					if (msg.equals("SUCCESS")) {
						LOG.info("eSKM Update: Updating ScoreConfig is sent to {}; status = {}",
								pkgAdminData.getURL(), msg);
					} else {
						msg = "eSKM Update: Updating ScoreConfig is failed on " + pkgAdminData.getURL() + "; status = "
								+ msg;
						LOG.info(msg);
						ServerUtility.sendEmailAlertScoreConfig(pkgAdminData.getPkgId(),
								pkgAdminData.getProgramSystemCode(), testSetId, adminCode, sc.getScoringVersion(), msg,
								null);
						ServerUtility.getResult1AccessUtilities().insertScoreConfig(pkgId, testSetId, adminCode,
								sc.getScoringVersion(), sc);
						LOG.info("eSKM: ScoreConfig is inserted into database. {}", sc.getScoreConfigDataLog());
					}
					// Only the first matching package is contacted.
					break;
				}
			}
		}

		if (!isPackageFound) {
			ServerUtility.getResult1AccessUtilities().insertScoreConfig(pkgId, testSetId, adminCode,
					sc.getScoringVersion(), sc);
			LOG.info("eSKM: ScoreConfig is inserted into database. {}", sc.getScoreConfigDataLog());
		}
	}

	/**
	 * If the package is in the local CacheManager, its forms come from the cache access layer.
	 * Otherwise the first loaded package with a matching id is asked remotely at its URL. The
	 * result is null if neither applies, which the caller treats as unverifiable.
	 */
	private List<String> getDeliverableForm(String pkgId, String testSetId, String adminCode) {
		List<String> deliverableForm = null;
		PackageAdminData pkgAdminData = CacheManager.getInstance().getLoadedPackage(pkgId);
		if (pkgAdminData != null) {
			deliverableForm = ServerUtility.getCacheAccess().getDeliverableForm(pkgId, testSetId, adminCode);
		} else {
			List<PackageAdminData> packageList = ServerUtility.getAllLoadedPackages();
			if (packageList != null) {
				for (PackageAdminData data : packageList) {
					if (data.getPkgId().equals(pkgId)) {
						// Send the request to remote URL
						GetDeliverableForm request = new GetDeliverableForm(pkgId, testSetId, adminCode);
						request.setRemoteURL(data.getURL());
						// The remote reply is cast to a list of form names without a type check.
						deliverableForm = (List<String>) ServerUtility.sendRequestCFSession(request);
						break;
					}
				}
			}
		}
		return deliverableForm;
	}

	/**
	 * Returns true when the package is not configured, when the same version is already held in
	 * the cache or the database, or when the admin is missing, inactive or ended. The duplicate
	 * check runs before the admin-state check, so a duplicate is reported as such even for an
	 * ended admin.
	 */
	private boolean isPostingIgnored(String pkgId, String testSetId, String adminCode, String scVersion) {
		LOG.info("isPostingIgnored(): package = {}, tss = {}, admin = {}, version = {}",
				pkgId, testSetId, adminCode, scVersion);

		PackageAdminData pkgAdminData = ServerUtility.getPackageAdminData(pkgId, 0);
		if (pkgAdminData != null) {
			// In case existing package
			// Check whether ScoreConfig with same version is already loaded
			ESKMCache eSKMCache = CacheManager.getInstance().getESKMCache(pkgId, testSetId);
			// When a cache exists, only the cache is consulted; the database is checked only when
			// the package has no ESKMCache.
			if (eSKMCache != null) {
				if (eSKMCache.getScoreConfigSession(adminCode, scVersion) != null) {
					LOG.info("ScoreConfig [{}] is already loaded", scVersion);
					return true;
				}
			} else {
				// check in DB for this config version exists in DB
				LOG.info("Package [{}] is not loaded", pkgId);
				boolean isScoreExist = ServerUtility.getResult1AccessUtilities().isScoreConfigExist(pkgId, testSetId,
						adminCode, scVersion);
				if (isScoreExist) {
					LOG.info("ScoreConfig [{}] exists in DB", scVersion);
					return true;
				}
			}

			long currTime = System.currentTimeMillis();
			AdminData adminData = pkgAdminData.getAdminData(adminCode);
			// Both sides are epoch milliseconds. A posting that arrives exactly at the adjusted
			// end time counts as ended, because the comparison is greater than or equal.
			if ((adminData == null) || !adminData.isActive() || (currTime >= adminData.getAdjAdminEndDate())) {
				if (adminData == null) {
					LOG.info("ScoreConfig update is posted for an un-configured/invalid admin");
				} else if (!adminData.isActive()) {
					LOG.info("ScoreConfig update is posted for a non-active admin");
				} else {
					LOG.info("ScoreConfig update is posted for a ended admin");
				}

				return true;
			}

			return false;
		} else {
			LOG.info("Package [{}] has not been configured! ScoreConfig update is ignored", pkgId);
			return true;
		}
	}

	/**
	 * Checks length only, not content. For example, with length 3, "AB" and "ABCD" fail, "A1!"
	 * passes, and null fails.
	 */
	private boolean validateEntry(String input, int length) {
		boolean bRet = false;
		if ((input != null) && (input.length() == length)) {
			bRet = true;
		}
		return bRet;
	}

	/**
	 * Returns the first id from the package reader's test set list (called with false), or null
	 * when the list is null or empty. setScoreConfig does not use it.
	 */
	public String getNonCompositePackageChildId(String pkgId) {
		String childId = null;
		List<String> ids = ServerUtility.getPackageReader().getTestSetIdList(pkgId, false);
		if (ids != null && ids.size() > 0) {
			childId = ids.get(0);
		}
		return childId;
	}
}
