package org.synorel.ibt.delivery.server.model.cache;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.synorel.ibt.cf.common.util.FileHashtable;
import org.synorel.ibt.delivery.server.common.IbisContPkgRequest;
import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt2.cloud.common.service.S3PackageManager;
import org.synorel.ibt2.cloud.common.util.Ibt2ApplicationUtil;
import org.synorel.ibt2.cloud.services.DeliveryService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CacheManager extends PackageCacheBaseImpl {
	private static final Logger Log = LoggerFactory.getLogger(CacheManager.class);
	private DeliveryService deliveryService = null;

	private S3PackageManager s3PackageManager = null;

	/**
	 * Looks up the S3 key for this package and the running application version, then loads that
	 * content file into a map. The result is null when loading fails.
	 */
	public Map<String, Object> getServerCFileUrlByVersion(PackageAdminData pad) {
		Log.info("getServerCFileUrlByVersion  pad = {}", pad);
		String s3key = deliveryService.getServerCFileUrlByVersion(pad.getPkgId(),
				Ibt2ApplicationUtil.getApplicationVersion());
		Log.info("getServerCFileUrlByVersion  s3key = {}", s3key);
		Map<String, Object> result = null;

		long startFile = System.currentTimeMillis();
		// The cast assumes readServerCFile hands back a File; the loader returns null when that
		// file is absent or unreadable, so callers must handle a null map.
		result = loadContentFromFileHashtable((File) s3PackageManager.readServerCFile(s3key));
		long endFile = System.currentTimeMillis();
		// Elapsed wall-clock milliseconds for the S3 read and map load together.
		float secFile = endFile - startFile;
		Log.info("Time taken to get content from S3 to populate contentMap : {}  miliseconds for pkg : {}", secFile,
				pad.getPkgId());
		Log.info("Returning content from CACHE for pkg: {} ", pad.getPkgId());
		return result;
	}

	/**
	 * Reads the S3 content file through a FileHashtable into a map and deletes
	 * the file afterwards. Returns null if the file is missing or cannot be read.
	 */
	@SuppressWarnings("unchecked")
	private HashMap<String, Object> loadContentFromFileHashtable(final File contentFile) {
		FileHashtable<String, Object> conFileHashtable = null;
		HashMap<String, Object> componentTable = null;
		try {
			Log.info("contentFile : {} ", contentFile);
			if (contentFile != null) {
				Log.info("contentFile : {}", contentFile.getAbsolutePath());
				Log.info("contentFile.exists : {} ", contentFile.exists());
			}
			if (contentFile != null && contentFile.exists()) {
				conFileHashtable = new FileHashtable<String, Object>(contentFile);
				if (conFileHashtable != null) {
					Log.info("conFileHashtable.keySet : {} ", conFileHashtable.keySet());
				}
				Log.info("Loading CFile from cloud conFileHashtable");
				// Entries are copied into a plain HashMap because the FileHashtable is closed and
				// its file deleted once this method returns.
				componentTable = new HashMap<String, Object>();
				final Set<Map.Entry<String, Object>> set = conFileHashtable.entrySet();
				for (final Map.Entry<String, Object> entry : set) {
					componentTable.put(entry.getKey(), entry.getValue());
				}
				Log.info("Complete Loading CFile from cloud conFileHashtable");
				return componentTable;
			}
		} catch (final Throwable e) {
			Log.error("Failed to read content from cloud conFileHashtable", e);
		} finally {
			// This finally block runs on the success return as well as on failure, so the table is
			// closed and the file removed in every case. Closing comes first so the backing file
			// is released before deletion is tried.
			if (conFileHashtable != null) {
				conFileHashtable.close();
			}
			try {
				// Delete the read content file to avoid accumulation
				if (contentFile != null && contentFile.exists()) {
					// Registering deleteOnExit before the immediate delete means a file that
					// cannot be removed now is still retried when the JVM exits.
					contentFile.deleteOnExit();
					contentFile.delete();
				}
			} catch (final Exception exc) {
				Log.error("Failed to delete the content file", exc);
			}
		}
		// Reached when the file is null, does not exist, or reading threw.
		Log.error("Returning NULL as failed to load S3 file.");
		return null;
	}

	/**
	 * Get Admin List from the Error String
	 */
	private static List<String> getAdminListFromError(Object[] errorDetails) {
		List<String> adminList = null;
		Throwable exception = null;
		if (errorDetails.length > 0) {
			if (errorDetails[0] != null && errorDetails[0] instanceof Throwable) {
				exception = (Throwable) errorDetails[0];
			} else if (errorDetails.length > 1 && errorDetails[1] != null && errorDetails[1] instanceof ArrayList) {
				adminList = (List<String>) errorDetails[1];
			}
		}
		return adminList;
	}

	/**
	 * Sends IBIS alerts for continuous packages
	 */
	private static void sendIBISAlertForContinuousPkg(PackageAdminData pkgAdminData, String alertStatus,
			Object... errorDetails) {
		try {
			boolean disabled = false;
			if (disabled)
				return;
			if (pkgAdminData == null) {
				Log.warn("Continuous Package - PAD is null, so not sending IBIS alert");
				return;
			}

			// An empty or null pkgId stops alerting, since requests are looked up by package.
			String pkgId = pkgAdminData.getPkgId();
			if (pkgId == null || pkgId.length() <= 0) {
				Log.warn("Continuous Package - pkgId is null, so not sending IBIS alert");
				return;
			}

			// The PAD's active admin codes are preferred. The error details are consulted only
			// when that list is null or empty, and without admins no alert is sent.
			List<String> adminList = pkgAdminData.getActiveAdminCodeList();
			if (adminList == null || adminList.size() <= 0) {
				adminList = getAdminListFromError(errorDetails);
				if (adminList == null || adminList.size() <= 0) {
					Log.debug(
							"Continuous Package - no active admins found in PAD or Error string, so not sending IBIS alert");
					return;
				}
			}

			Throwable exception = null;
			if (errorDetails.length > 0 && errorDetails[0] instanceof Throwable) {
				exception = (Throwable) errorDetails[0];
			}

			List<IbisContPkgRequest> listRequests = ServerUtility.getResult1AccessUtilities()
					.getIbisContPkgRequestList(pkgId, adminList);
			if (listRequests == null || listRequests.size() <= 0) {
				Log.debug("Continuous Package - No open IBIS request found in the admin list");
				return;
			}

			for (IbisContPkgRequest ibisContPkgRequest : listRequests) {
				boolean alertSuccess = false;
				boolean loadSuccessCase = false;

				// Status matching ignores case. Only these four values trigger a notification; any
				// other value sends nothing and updates nothing. A null alertStatus throws inside
				// the try and is only logged.
				if (alertStatus.equalsIgnoreCase("Loaded Package")) {
					// Both "Loaded Package" and "Loaded Admin" report "Success" with the same
					// "Loaded Admin <pkgId>" message. For example, pkgId "P1" gives "Loaded Admin
					// P1". The two error statuses likewise share "Error Admin <pkgId>".
					alertSuccess = ServerUtility.notifyIBISForContinuousPkg(pkgId, ibisContPkgRequest.getAdminCode(),
							ibisContPkgRequest.getRequestId(), "Success",
							"Loaded Admin " + pkgId, ibisContPkgRequest.getEnvironmentName(),
							ibisContPkgRequest.getProctoringEnvName());
					Log.info(
							"Continuous Package - Alert was attempted to send.  requestId={}, adminCode ={}, pkgId={}, msg={}, alertSent={}, unify-trigger={}",
							ibisContPkgRequest.getRequestId(), ibisContPkgRequest.getAdminCode(), pkgId, alertStatus,
							alertSuccess, "Loaded Package");
					loadSuccessCase = true;
				} else if (alertStatus.equalsIgnoreCase("Error Package")) {
					alertSuccess = ServerUtility.notifyIBISForContinuousPkg(pkgId, ibisContPkgRequest.getAdminCode(),
							ibisContPkgRequest.getRequestId(), "Error", "Error Admin " + pkgId,
							ibisContPkgRequest.getEnvironmentName(), ibisContPkgRequest.getProctoringEnvName());
					Log.info(
							"Continuous Package - Alert was attempted to send.  requestId={}, adminCode ={}, pkgId={}, msg={}, alertSent={}, unify-trigger={}",
							ibisContPkgRequest.getRequestId(), ibisContPkgRequest.getAdminCode(), pkgId, alertStatus,
							alertSuccess, "Error Package");
					loadSuccessCase = false;
				} else if (alertStatus.equalsIgnoreCase("Loaded Admin")) {
					alertSuccess = ServerUtility.notifyIBISForContinuousPkg(pkgId, ibisContPkgRequest.getAdminCode(),
							ibisContPkgRequest.getRequestId(), "Success",
							"Loaded Admin " + pkgId, ibisContPkgRequest.getEnvironmentName(),
							ibisContPkgRequest.getProctoringEnvName());
					Log.info(
							"Continuous Package - Alert was attempted to send.  requestId={}, adminCode ={}, pkgId={}, msg={}, alertSent={}, unify-trigger={}",
							ibisContPkgRequest.getRequestId(), ibisContPkgRequest.getAdminCode(), pkgId, alertStatus,
							alertSuccess, "Loaded Admin");
					loadSuccessCase = true;
				} else if (alertStatus.equalsIgnoreCase("Error Admin")) {
					alertSuccess = ServerUtility.notifyIBISForContinuousPkg(pkgId, ibisContPkgRequest.getAdminCode(),
							ibisContPkgRequest.getRequestId(), "Error", "Error Admin " + pkgId,
							ibisContPkgRequest.getEnvironmentName(), ibisContPkgRequest.getProctoringEnvName());
					Log.info(
							"Continuous Package - Alert was attempted to send.  requestId={}, adminCode ={}, pkgId={}, msg={}, alertSent={}, unify-trigger={}",
							ibisContPkgRequest.getRequestId(), ibisContPkgRequest.getAdminCode(), pkgId, alertStatus,
							alertSuccess, "Error Admin");
					loadSuccessCase = false;
				}

				// Update the result1db for load success alert delivery
				if (alertSuccess && loadSuccessCase) {
					ServerUtility.getResult1AccessUtilities().updateIbisAlertRequest(ibisContPkgRequest);
				}
			}
		} catch (Exception e) {
			Log.error("Continuous Package - Error while sending the IBIS alert, Error ={}", e);
		}
	}

}
