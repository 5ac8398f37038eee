/*
 * Serves candidate registration data and biometric media for a local test-delivery client. It
 * reads files kept in each candidate's directory and falls back to the IBT server through
 * CacheProxy's local-server service, a CLEP stored candidate, or an in-memory roster.
 * getCompleteRegData is the central lookup; getExtraRegData and getRegistrationData unwrap its
 * result, and writeRegDataFiles caches what it finds so later calls are answered from disk.
 * Photos, voice, biometric data and launch parameters are encrypted with a key generated from the
 * appointment or candidate id, so writers and readers must pass the same id. The roster is a
 * static array shared by all instances that readRosterFile or setRoster must fill before roster
 * lookups return anything.
 */
package org.synorel.ibt.delivery.cacheproxy.client.localserver;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.crypto.SecretKey;

import org.synorel.ibt.delivery.admin.common.STNADAOption;
import org.synorel.ibt.delivery.admin.common.STNCandidate;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxy;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyConfiguration;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyMode5;
import org.synorel.ibt.delivery.cacheproxy.client.KeyChain;
import org.synorel.ibt.delivery.cacheproxy.client.LocalServerManager;
import org.synorel.ibt.delivery.common.BiometricData;
import org.synorel.ibt.delivery.common.serverdata.ADAMapDataProvider;
import org.synorel.ibt.delivery.localserver.common.LSCreateApptEvent;
import org.synorel.ibt.delivery.localserver.common.LSMessageQueue;
import org.synorel.ibt.delivery.localserver.common.LSService;
import org.synorel.ibt.delivery.server.common.exception.DatabaseAccessException;
import org.synorel.ibt.delivery.server.common.paramdata.NoteAppointmentData;
import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.delivery.server.common.paramdata.TestAppointmentData;
import org.synorel.ibt.delivery.server.controller.common.EmailAlertData;
import org.synorel.ibt.delivery.server.model.cache.CacheManager;
import org.synorel.ibt.delivery.server.model.result1.Result1AccessRegistrationIF;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.registration.CompleteRegistrationData;
import org.synorel.ibt.registration.ExtraRegData;
import org.synorel.ibt.registration.PackageMapping;
import org.synorel.ibt.registration.RegData;
import org.synorel.ibt.registration.RegMiscProperties;
import org.synorel.ibt.registration.RegistrationException;
import org.synorel.util.encryption.EncryptionHelper;
import org.synorel.util.io.FileUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Result1AccessRegistrationLocalServer implements
		Result1AccessRegistrationIF {
	private static final Logger LOGGER = LoggerFactory
			.getLogger(Result1AccessRegistrationLocalServer.class);
	/**
	 * Shared by every instance and replaced wholesale by readRosterFile or setRoster; null until
	 * one of them runs, which findRegistrations and findRegInRoster treat as an empty roster while
	 * writeRosterFile needs it non-null.
	 */
	private static CompleteRegistrationData[] roster;
	/**
	 * Kept in the results directory from CacheProxyConfiguration, not in a candidate directory;
	 * getRosterFile creates that directory when it is missing.
	 */
	private static final String ROSTER_FILE_NAME = "roster.dat";
	/**
	 * The photo and voice files hold encrypted bytes; an empty file records that the server had no
	 * media, and the getters turn it into null without asking the server again.
	 */
	private static final String CAND_PHOTO_FILE_NAME = "candphoto.dat";
	private static final String CAND_VOICE_FILE_NAME = "candvoice.dat";
	private static final String LAUNCH_PARAMS_FILE_NAME = "launchparams.dat";
	public static final String REG_DATA_FILE_NAME = "RegData.xml";
	private static final String EXTRA_REG_DATA_FILE_NAME = "ExtraRegData.xml";
	private static final String COMPLETE_REG_DATA_FILE_NAME = "CompleteRegData.xml";
	/**
	 * Written by the finally block of getCompleteRegData with the system version id whenever the
	 * candidate directory exists but this file does not.
	 */
	private static final String VERSION_FILENAME = "version.ignore";
	private static final String VERSION_FULL_FILENAME = "versionfull.dat";
	/**
	 * appointmentSource.txt receives one of the two markers below, chosen by the fromRoster flag
	 * of writeRegDataFiles.
	 */
	private static final String APNTMT_SOURCE = "appointmentSource.txt";
	private static final String APNTMT_SOURCE_ROSTER = "roster";
	private static final String APNTMT_SOURCE_SERVER = "server";
	/**
	 * Only its modification time is read here, by getStatusFileTimestamp.
	 */
	private static final String STATUS_FILE_NAME = "status.txt";
	public static final String PKGID_FILENAME = "upload_details.txt"; 	//Encrypted test package code, cached in the candidate dir
	
	/**
	 * Per-instance counter for quick-launch sequence numbers; it starts at 0 and is not persisted,
	 * so a new instance restarts the sequence.
	 */
	private int qlaunch;
	
	/**
	 * Site package registration counts are not kept on the local client; this method and its
	 * increment and set counterparts throw RegistrationException.
	 */
	@Override
	public int decrementPkgRegCountForSite(String sitecode, String pkgCode, Calendar admindate) throws RegistrationException, DatabaseAccessException {
		throw new RegistrationException("Not supported");
	}

	@Override
	/**
	 * Not supported in this implementation
	 */
	public void deleteRegistration(String apntmtId, String regSysId) throws RegistrationException, DatabaseAccessException {
		throw new RegistrationException("Not supported");
	}

	@Override
	/**
	 * String whereClause is just ignored in this implementation; contract says it is where clause to filter registration records.  
	 * Returned registrations are identified by apptId and RegSys-id in hashmap
	 */
	public CompleteRegistrationData[] findRegistrations(String whereClause) throws RegistrationException, DatabaseAccessException {
		// Keys have the form regSysId.apptId, for example REG1.1001, so a roster entry and a
		// launched candidate for the same appointment collapse into one; because
		// getLaunchedCandidates is merged second, the copy read from disk replaces the roster
		// copy. The result order follows HashMap iteration and is not stable.
		HashMap<String, CompleteRegistrationData> map = new HashMap<String, CompleteRegistrationData>();
		// A null roster is iterated as an empty array, so only launched candidates are returned.
		for (CompleteRegistrationData rosterItem: roster != null ? roster : new CompleteRegistrationData[0]) {
			String key = rosterItem.getRegData().getRegistrationSystemId() + "." + rosterItem.getRegData().getAppointmentId();
			LOGGER.debug("findRegistrations(): Reg found:[{}]",key);
			map.put(key, rosterItem);
		}
		LOGGER.debug("findRegistrations(): CP0:map.size=[{}]",map.size());
		map.putAll(getLaunchedCandidates());
		LOGGER.debug("findRegistrations(): CP1:map.size=[{}]",map.size());
		CompleteRegistrationData[] allCands = map.values().toArray(new CompleteRegistrationData[] {});
		LOGGER.info("findRegistrations(): returning [{}] candidates.",allCands.length);
		return allCands;
	}

	/**
	 * Scans the test-launch root for directories named regSysId-candId and loads the complete
	 * registration stored in each. A name must split on '-' into exactly two parts: ABC-1001 gives
	 * regSysId ABC and candId 1001, while ABC-10-01 or a name without '-' is skipped. Entries are
	 * keyed regSysId.candId to match findRegistrations.
	 */
	public HashMap<String, CompleteRegistrationData> getLaunchedCandidates() {
		HashMap<String, CompleteRegistrationData> map = new HashMap<String,  CompleteRegistrationData>();
		// Now go in launched directories and get ids form there
		File candDirBase  = new File(ServerProperties.getTestLaunchDataRootDirectory()); 

		if (candDirBase.exists()) {
			File[] candDirs = candDirBase.listFiles();
			for (File candDir: candDirs) {
				if (candDir.isDirectory()) {
					String[] parts = candDir.getName().split("-");
					if (parts.length == 2) {
						String regSysId = parts[0];
						String candId = parts[1];
						try {
							// appointment.bin only acts as a marker that the candidate was
							// launched; the data itself comes from CompleteRegData.xml via
							// readCompleteRegDataFromCandDir, which locates the directory again
							// through LocalServerManager.getCandDir rather than using the scanned
							// File.
							File appointmentFile  = new File(candDir, "appointment.bin"); 
							CompleteRegistrationData cRegData = null;
							if (appointmentFile.exists()) {
								cRegData = readCompleteRegDataFromCandDir(regSysId, candId);
							}
							if  (cRegData != null)
								map.put(regSysId + "." + candId, cRegData);
						} catch (Exception e) { 
							LOGGER.error("Exception trying to read candidate dir [{}]", candDir.getAbsolutePath(), e);
						}
					}
				}
			}
			
		}
		return map;
	}

	/**
	 * Default lookup, which writes any server-fetched data back to the candidate directory.
	 */
	public CompleteRegistrationData getCompleteRegData(String candId, String regSysId) throws Exception {
		return getCompleteRegData(candId, regSysId, true);
	}
	
	/**
	 * getCompleteRegData(); retrieves CompleteRegistrationData object reflective of candidate-specific 
	 *    registration data. The source for the information is:
	 *        (1) Locally, via file system lookup
	 *        (2) In an attached resource, via call to the IBT Server application
	 *        (3) In CLEP mode, the stored roster candidate; otherwise the loaded roster
	 * 
	 * @param String candId 
	 * @param String regSysId 
	 * @param boolean updateRegData whether data retrieved from the IBT Server is written to the candidate dir
	 * @return CompleteRegistrationData object sourced from above-cited options
	 * @throws Exception  For many potential occurrences
	 */
	public CompleteRegistrationData getCompleteRegData(String candId, String regSysId, boolean updateRegData) throws Exception {
		// Sources are tried in a fixed order and the first hit returns: CompleteRegData.xml in the
		// candidate directory, then the IBT server when connected and not in CLEP mode, then in
		// CLEP mode the stored STN candidate, and finally the roster. Server data still goes on to
		// the roster step, which then only fills a missing date of birth.
		LOGGER.info("getCompleteRegData candId is [{}] for [{}]",candId, regSysId);		
		File candDir = LocalServerManager.getCandDir(regSysId, candId);
		LOGGER.debug("candDir is [{}] for [{}]",candDir, regSysId);

		try {
			if (candDir.exists()) {
				// Getting record from the result directory
				LOGGER.debug("candDir exists");
			} else {
				LOGGER.debug("candDir does not exist");
			}
			
			LOGGER.debug("Looking for [{}] in [{}]",COMPLETE_REG_DATA_FILE_NAME, candDir);
			File regFile = new File(candDir, COMPLETE_REG_DATA_FILE_NAME);
			CompleteRegistrationData allData = null;
			
			// A cached file wins outright; its status field is overwritten with the value
			// ServerUtility.readStatusFromCandDir reads from the same directory before returning.
			if  (regFile.exists()) {
				// Getting extra info from result/complete reg data
				LOGGER.debug("regFile exists");
				allData = readCompleteRegDataFromCandDir(regSysId, candId);
				int statusCode = ServerUtility.readStatusFromCandDir(regSysId, candId);
				allData.setStatus(statusCode); 
				return allData;

			} else if (allData == null) {
				try {
					CacheProxy cp = CacheProxy.getInstance();
					// CLEP mode is excluded here because its data comes from the stored STN
					// candidate below, even when connected.
					if (cp.isConnected() && !(cp instanceof CacheProxyMode5 && ((CacheProxyMode5)cp).isCLEP())) {
						LOGGER.info("Getting Registration Data for {}.{} from IBT server.", regSysId, candId);						
						LocalServerManager lsm = cp.getLocalServerManager();
						LSService lssvc = lsm.getLSService();
						allData = lssvc.getRegistration(regSysId, candId);
						LOGGER.info("Registration Data retrieved for {}.{} from IBT server.", regSysId, candId);						
						// With updateRegData false the server copy is returned without writing
						// files and without the roster date-of-birth check.
						if (!updateRegData) {
							return allData;
						}
						// Written with fromRoster false, so appointmentSource.txt records server.
						Result1AccessRegistrationLocalServer.writeRegDataFiles(allData, false);
					}
				} catch (Throwable e) {
					// Any server failure, Errors included, is only logged; allData keeps whatever
					// was assigned before the failure (null if the fetch itself failed), and the
					// lookup falls through to the CLEP or roster sources.
					LOGGER.error("Exception getting reg data from IBT server", e);
				}
			}
			
			// If not connected, will try reading from roster
			CacheProxy cp = CacheProxy.getInstance();
			
			///////////////////////////////////////
			// CLEP Work-around to "download"
			///////////////////////////////////////
			if (cp instanceof CacheProxyMode5 && ((CacheProxyMode5)cp).isCLEP()) {
				// Two CLEP paths share the same package fix-up. Without the serverless portal
				// flag, the appointment is created in the local-server database synchronously and
				// re-read through getRegistration. With it, ADA options are folded in, the record
				// is built directly from the candidate's XML, and creation is posted to
				// LSMessageQueue to run later.
				if (!CacheProxyConfiguration.isServerLessClepPortalCall()) {
					LOGGER.info("Clep mode:Reading registration Data retrieved for {}.{} from ias roster candidate.", regSysId, candId);	
					STNCandidate candidate = CacheProxyMode5.getInstance().getPersistableObject().findSTNCandidate(candId, regSysId);
					RegData regData = (RegData) ServerUtility.fromXML(candidate.getRegDataXML());
					// The administration id is replaced by the admin code of the package that
					// CacheManager has loaded for this test package code. The XML is then
					// re-serialized so the stored candidate carries that id into createApptInDB.
					PackageAdminData packageAdminData = CacheManager.getInstance().getLoadedPackage(regData.getTestPackageCode());
					LOGGER.info("Test Package Code:{}\nPackageAdminData:{}",regData.getTestPackageCode(), packageAdminData);
					regData.setAdministrationId(packageAdminData.getAdminCode());
					candidate.setRegDataXML(ServerUtility.toXML(regData));
					LocalServerManager lsm = CacheProxyMode5.getInstance().getLocalServerManager();
					LSService clientService = lsm.getLSService();
					// createApptInDB runs before getRegistration so the record read back is the
					// one just created from the adjusted XML.
					clientService.createApptInDB(candidate);
					allData = clientService.getRegistration(regSysId, candId);
					// Both CLEP paths mark appointmentSource.txt as roster.
					Result1AccessRegistrationLocalServer.writeRegDataFiles(allData, true);
					return allData;
				} else {
					LOGGER.info("Clep mode:Reading registration Data retrieved for {}.{} from ias roster candidate.", regSysId, candId);	
					STNCandidate candidate = CacheProxyMode5.getInstance().getPersistableObject().findSTNCandidate(candId, regSysId);
					LOGGER.info("Clep mode:  before set ada parameters for {}.{}", regSysId, candId);
					// setADAParams rewrites the candidate's RegData XML, so it must run before
					// that XML is parsed on the next line.
					setADAParams(candidate);
					LOGGER.info("Clep mode: set ada parameters finished  {}.{}", regSysId, candId);
					RegData regData = (RegData) ServerUtility.fromXML(candidate.getRegDataXML());
					PackageAdminData packageAdminData = CacheManager.getInstance().getLoadedPackage(regData.getTestPackageCode());
					LOGGER.info("Test Package Code:{}\nPackageAdminData:{}",regData.getTestPackageCode(), packageAdminData);
					regData.setAdministrationId(packageAdminData.getAdminCode());
					candidate.setRegDataXML(ServerUtility.toXML(regData));
					ExtraRegData extraRegData=  (ExtraRegData) ServerUtility.fromXML(candidate.getExtraRegDataXML());
					// The complete record is assembled from the candidate's own RegData and
					// ExtraRegData XML without any server call.
					allData = new CompleteRegistrationData(regData, extraRegData);
					Result1AccessRegistrationLocalServer.writeRegDataFiles(allData, true);
					//now save these result to db and upload 
					LSMessageQueue.getInstance().postMessage(new LSCreateApptEvent(candidate));
					return allData;
				}
			}
			///////////////////////////////////////
			// END CLEP Work-around to "download"
			///////////////////////////////////////			
			CompleteRegistrationData rosterData = findRegInRoster(candId, regSysId);

			// rosterData is null when no roster is loaded or no entry matches. With no server
			// data, a roster entry is returned and cached as roster-sourced; a miss returns null
			// without writing anything.
			if (allData == null) {
				allData = rosterData;
				if  (allData != null) {
					Result1AccessRegistrationLocalServer.writeRegDataFiles(allData, true);
				}
				return allData;
			} else if (allData.getDateOfBirthString() == null || "(Not Available)".equals(allData.getDateOfBirthString())) {
				if (rosterData != null) {
					String dob = rosterData.getDateOfBirthString();
					if (dob != null && !dob.equals("(Not Available)")) {
						allData.setDateOfBirthString(dob);
						Result1AccessRegistrationLocalServer.writeRegDataFiles(allData, false);
					}
				}
				return allData;
			} else {
				return allData;
			}
		} finally {
			// Runs on every exit, including early returns and exceptions, so the version file is
			// created as soon as any branch has produced the candidate directory.
			if (candDir.exists()) {
				// Check that version file exists, don't let an exception hide
				try {
					File versionFile = new File(candDir, Result1AccessRegistrationLocalServer.VERSION_FILENAME);
					if (!versionFile.exists()) {
						FileUtil.writeFile(
								versionFile, (""
										+ ServerUtility.getSystemVersionId()).getBytes(), true);
					}
				} catch (IOException e) { // Blind eye time
					// Only an IOException from the version write is caught. It is logged and
					// reported as an email alert through LSMessageQueue instead of replacing the
					// method's own result or exception.
					LOGGER.error("getCompleteRegData(); Error\n",e);
					String subject = "client IOException writing version file, at site "	+ ServerProperties.getServerId() + "; " + e.getMessage();
					String body = ServerUtility.stackTraceToString(e);
					EmailAlertData ead = new EmailAlertData();
					ead.setSubject(subject);
					ead.setEmailText(body);
					LSMessageQueue.getInstance().postMessage(ead);					
				}
			}
		}
	}
	

	@Override
	public ExtraRegData getExtraRegData(String apntmtId, String regSysId) throws RegistrationException, DatabaseAccessException {
		try {
			// A RegistrationException passes through unchanged; any other failure is wrapped in a
			// new RegistrationException carrying only its text. This includes the dereference of a
			// null result when no source has a record.
			return getCompleteRegData(apntmtId, regSysId).getExtraRegData();
		} catch (RegistrationException e) {
			throw e;
		} catch (Exception e) {
			throw new RegistrationException(
					"Exception while getting Extra Reg Data:" + e.toString());
		}
	}

	/**
	 * Returns the decrypted photo from candphoto.dat and fetches it from the IBT server only when
	 * the file is absent; an empty file yields null. When the file is missing and the proxy is not
	 * connected, the result is null and nothing is written. A fetched photo is encrypted and
	 * cached, and a null from the server is cached as an empty file. Any exception becomes a
	 * RegistrationException.
	 */
	@Override
	public byte[] getPhoto(String apntmtId, String regSysId) throws RegistrationException, DatabaseAccessException {
		try {
			File candDir = LocalServerManager.getCandDir(regSysId, apntmtId);			
			LOGGER.debug("getPhoto(): Candidate dir is [{} and its existence is [{}]",candDir.getAbsolutePath(),candDir.exists());

			File photoFile = new File(candDir, CAND_PHOTO_FILE_NAME);
			// The key is generated from the appointment id, matching savePhoto, which uses its
			// candidateId argument for the same file.
			SecretKey key = ServerUtility.generateSecretKey(apntmtId);
			LOGGER.debug("getPhoto(): Fetching photo for [{},{}]",apntmtId, regSysId);
			if  (photoFile.exists()) {
				byte[] encryptedPhoto = FileUtil.readAll(photoFile);
				LOGGER.debug("getPhoto(): Finished reading file [{}]",photoFile.getAbsolutePath());
				if (encryptedPhoto.length > 0) {
					byte[] photo = EncryptionHelper.decrypt(encryptedPhoto, key);
					LOGGER.debug("getPhoto(): Returning [{}] bytes after decrypting", photo.length);
					return photo;
				} else {
					LOGGER.debug("getPhoto(): Returning null photo");
					return null;					
				}
			} else {
				CacheProxy cp = CacheProxy.getInstance();
				if  (!cp.isConnected()) {
					return null;
				}
				LocalServerManager lsm = cp.getLocalServerManager();
				LSService lssvc = lsm.getLSService();
				byte[] photo = lssvc.getPhoto(regSysId, apntmtId);
				LOGGER.info("Retrieved photo for {}.{} from IBT server.", regSysId, apntmtId);
				
				// For good measure and performance write this file
				byte[] encryptedPhoto = new byte[0];
				if (photo != null) {
					 	encryptedPhoto = EncryptionHelper.encrypt(photo, key);
				}
				// The directory is created here because a server fetch can happen before anything
				// else has written to this candidate.
				if (!candDir.exists()) {
					candDir.mkdirs();
				}
				FileUtil.writeFile(photoFile, encryptedPhoto);
				return photo;
			} 
		} catch (Exception e) {
			LOGGER.error("Exception getting reg data from IBT server:" + e, e);
			throw new RegistrationException(
					"Exception getting reg data from IBT server:" + e);
		}
	}

	/**
	 * Same flow as getPhoto for candvoice.dat: an empty file gives null, and a missing file with
	 * no connection gives null. A server result is cached encrypted, or as an empty file when the
	 * server returns null, before the fetched bytes are returned.
	 */
	@Override
	public byte[] getVoice(String apntmtId, String regSysId) throws RegistrationException, DatabaseAccessException {
		byte[] voice;
		byte[] encryptedVoice;
		try {
			File candDir = LocalServerManager.getCandDir(regSysId, apntmtId);			
			LOGGER.debug("getVoice(): Candidate dir is [{} and its existence is [{}]",candDir.getAbsolutePath(),candDir.exists());
			File voiceFile = new File(candDir, CAND_VOICE_FILE_NAME);
			SecretKey key = ServerUtility.generateSecretKey(apntmtId);
			LOGGER.debug("getVoice(): Fetching voice for [{},{}]",apntmtId, regSysId);
			if  (voiceFile.exists()) {
				encryptedVoice = FileUtil.readAll(voiceFile);
				LOGGER.debug("getPhoto(): Finished reading file [{}]",voiceFile.getAbsolutePath());
				if (encryptedVoice.length > 0 ) {
					voice = EncryptionHelper.decrypt(encryptedVoice, key);
					LOGGER.debug("getVoice(): Returning [{}] bytes after decrypting", voice.length);
					return voice;
				} else {
					LOGGER.debug("getVoice(): Returning null voice");
					return null;					
				}
			} else {
				CacheProxy cp = CacheProxy.getInstance();
				if  (!cp.isConnected()) {
					return null;
				}
				LocalServerManager lsm = cp.getLocalServerManager();
				LSService lssvc = lsm.getLSService();
				voice = lssvc.getVoice(regSysId, apntmtId);
				LOGGER.info("Retrieved voice for {}.{} from IBT server.", regSysId, apntmtId);
				
				encryptedVoice = new byte[0];
				if (voice != null) {
					encryptedVoice = EncryptionHelper.encrypt(voice, key);
				}
				if (!candDir.exists()) {
					candDir.mkdirs();
				}
				FileUtil.writeFile(voiceFile, encryptedVoice);
			} 
		} catch (Exception e) {
			LOGGER.error("Exception getting reg data from IBT server:" + e, e);
			throw new RegistrationException(
					"Exception getting reg data from IBT server:" + e);
		}
		return voice;
	}

	/**
	 * Reads only the cached photo and never contacts the server, so a missing file and an empty
	 * file both return null.
	 */
	@Override
	public byte[] getPhotoLocal(String apntmtId, String regSysId) throws RegistrationException {
		try {
			File candDir = LocalServerManager.getCandDir(regSysId, apntmtId);
			LOGGER.debug("getPhotoLocal(): Fetching photo for [{}.{}]. Candidate dir is [{}] and it existence is [{}]", 
					apntmtId, regSysId,candDir.getAbsolutePath(), candDir.exists());

			File photoFile = new File(candDir, CAND_PHOTO_FILE_NAME);
			SecretKey key = ServerUtility.generateSecretKey(apntmtId);
			if  (!photoFile.exists()) {
				return null;
			} else {
				byte[] encryptedPhoto = FileUtil.readAll(photoFile);
				LOGGER.debug("getPhotoLocal(): Finished reading file [{}]", photoFile.getAbsolutePath() );
				if (encryptedPhoto.length > 0) {
					byte[] photo = EncryptionHelper.decrypt(encryptedPhoto, key);
					LOGGER.info("getPhotoLocal(): Returning [{}] bytes after decrypting", photo.length);
					return photo;
				} else {
					LOGGER.info("getPhotoLocal(): Returning null photo");
					return null;					
				}
			} 
		} catch (Exception e) {
			LOGGER.error("Exception getting reg data from local", e);
			throw new RegistrationException(
					"Exception getting reg data from local" + e);
		} 
	}

	@Override
	public String getResultSubDir(String candidateId, String regSysId) throws RegistrationException {
		return null;
	}

	/**
	 * Post-increment: the first call on a new instance returns 0, the next 1.
	 */
	@Override
	public int getQuickLaunchNextSeqNumber() throws DatabaseAccessException {
		return qlaunch++;
	}

	@Override
	public long getParaProLaunchNextSeqNumber() throws DatabaseAccessException {
		return 0;
	}

	@Override	
	public int getRoundTripNextSeqNumber() throws DatabaseAccessException {
		// Round trips not supported on local
		return -1;
	}

	/**
	 * Unlike getExtraRegData, non-registration failures are logged and wrapped with the original
	 * exception kept as the cause.
	 */
	@Override
	public RegData getRegistrationData(String candidateId, String regSysId) throws RegistrationException, DatabaseAccessException {
		try {
			return getCompleteRegData(candidateId, regSysId).getRegData();
		} catch (RegistrationException e) {
			throw e;
		} catch (Exception e) {
			LOGGER.error("getRegistrationData(): Error getting reg data:", e);
			throw new RegistrationException("Error getting reg data:", e);
		}
	}

	@Override
	public int incrementPkgRegCountForSite(String sitecode, String pkgCode, Calendar admindate) throws RegistrationException, DatabaseAccessException {
		throw new RegistrationException("Not supported");
	}

	/**
	 * Throws an unchecked RuntimeException rather than a declared exception, so callers catching
	 * only DatabaseAccessException see it propagate.
	 */
	@Override
	public ArrayList<PackageMapping> loadTestCodeMap() throws DatabaseAccessException {
		throw new RuntimeException("Not supported");
	}

	@Override
	public long getTestCodeMapUpdateTimestamp() {
		return 0;
	}

	/**
	 * A null photo is stored as encrypted empty bytes rather than rejected, and the candidate
	 * directory is created when missing. The key comes from candidateId, so getPhoto must be
	 * called with the same id as its apntmtId.
	 */
	@Override
	public void savePhoto(String candidateId, String regSysId, byte[] inPhoto) throws RegistrationException, DatabaseAccessException {
		LOGGER.debug("savePhoto(): called for [{},{}]",candidateId, regSysId);
		try {
			byte[] photo = inPhoto;
			if  (photo == null) {
				LOGGER.error("savePhoto(): NULL image posted for {}.{}",	regSysId, candidateId);
				photo = new byte[0];
			}
				  
			File resultDir = LocalServerManager.getCandDir(regSysId, candidateId);
			if (!resultDir.exists()) {
				LOGGER.debug("savePhoto(): Calling resultDir.mkdirs()");
				resultDir.mkdirs();
			}
			
			File photoFile = new File(resultDir, CAND_PHOTO_FILE_NAME);
			SecretKey key = ServerUtility.generateSecretKey(candidateId);
			byte[] encryptedPhoto = EncryptionHelper.encrypt(photo, key);
			FileUtil.writeFile(photoFile, encryptedPhoto);
			LOGGER.info("savePhoto(): Done writing file [{}]", photoFile.getAbsolutePath() );
			return;
		} catch (Exception e) {
			LOGGER.error("savePhoto(): Exception during savePhoto:" + e, e);
			throw new RegistrationException("Exception during savePhoto:" + e);
		}
	}
	
	/** Store data which has been retrieved from a biometric device.
	 *
	 * @param candidateId The candidate id
	 * @param regSystemId The registration system id
	 * @param biometricData Data retrieved from biometric capture device
	 */
	@Override
	public void saveBiometricData(String candidateId, String regSystemId, BiometricData biometricData) {
		// Each modality type gets its own file named after the enum constant plus .ser, so a
		// second capture of the same modality replaces the first. The object is serialized,
		// encrypted with the candidate-id key, and written. Unlike savePhoto and saveVoice,
		// failures are only logged and never reach the caller.
		LOGGER.debug("saveBiometricData(): called for [{},{}]", candidateId, regSystemId);
		
		try {
			if (biometricData == null) {
				LOGGER.info("saveBiometricData(): NULL biometric data posted for {}.{}", regSystemId, candidateId);
				// A null argument is replaced by a fresh BiometricData, whose modality type then
				// decides the file name.
				biometricData = new BiometricData();
			}
			
			File resultDir = LocalServerManager.getCandDir(regSystemId, candidateId);
			if (!resultDir.exists()) {
				LOGGER.debug("saveBiometricData(): Calling resultDir.mkdirs()");
				resultDir.mkdirs();
			}
			
			SecretKey secretKey = ServerUtility.generateSecretKey(candidateId);
			String fileName = (biometricData.getModalityType()).name() +".ser";
			File biometricDataFile = new File(resultDir, fileName);
			// Write encrypted biometric data into file
			byte[] unencrytpedBytes = FileUtil.convertObjectToByte(biometricData);
			byte[] encryptedBiometricData = EncryptionHelper.encrypt(unencrytpedBytes, secretKey);
			FileUtil.writeFile(biometricDataFile, encryptedBiometricData);
			
			LOGGER.info("saveBiometricData(): Done writing file [{}]", biometricDataFile.getAbsolutePath() );

		} catch (Exception e) {
			LOGGER.error("saveBiometricData(): Exception during saveBiometricData:" + e, e);
		}
		return;
	}

	/**
	 * Mirrors savePhoto for candvoice.dat: null becomes encrypted empty bytes, the directory is
	 * created when missing, and failures are wrapped in RegistrationException.
	 */
	@Override
	public void saveVoice(String candidateId, String regSysId, byte[] inVoice) throws RegistrationException, DatabaseAccessException {
		LOGGER.debug("saveVoice(): called for [{},{}]", candidateId, regSysId);
		byte[] voice, encryptedVoice;
		try {
			voice = inVoice;
			if (voice == null) {
				LOGGER.error("saveVoice(): NULL voice snippet posted for {}.{}", regSysId, candidateId);
				voice = new byte[0];
			}
			
			File resultDir = LocalServerManager.getCandDir(regSysId, candidateId);
			if (!resultDir.exists()) {
				LOGGER.debug("saveVoice(): Calling resultDir.mkdirs()");
				resultDir.mkdirs();
			}
			
			File voiceFile = new File(resultDir, CAND_VOICE_FILE_NAME);
			SecretKey key = ServerUtility.generateSecretKey(candidateId);
			encryptedVoice = EncryptionHelper.encrypt(voice, key);
			FileUtil.writeFile(voiceFile, encryptedVoice);
			LOGGER.info("saveVoice(): Done writing file [{}]", voiceFile.getAbsolutePath() );
			return;
		} catch (Exception e) {
			LOGGER.error("saveVoice(): Exception during saveVoice:" + e, e);
			throw new RegistrationException(
					"Exception during saveVoice:" + e);
		}
	}

	@Override
	public int setPkgRegCountForSite(String sitecode, String pkgCode, Calendar admindate, int newCount) throws RegistrationException, DatabaseAccessException {
		throw new RegistrationException("Not supported");
	}

	@Override
	/**
	 * Not supported in this implementation
	 */
	public void updateRegistration(RegData regData, ExtraRegData extraData) throws RegistrationException, DatabaseAccessException {
		throw new RegistrationException("Not supported");
	}

	/**
	 * Checks only the in-memory roster. Candidates known solely from launched directories or the
	 * server report false, as does every candidate when no roster is loaded.
	 */
	@Override
	public boolean verifyRegistration(String appointmentId, String registrationSystemId) throws RegistrationException,
			DatabaseAccessException {
		return findRegInRoster(appointmentId, registrationSystemId) != null;
	}
	
	/**
	 * The two-argument form passes overwrite false to writeXMLFile.
	 */
	public static void writeRegDataFiles(CompleteRegistrationData completeRegistrationData, boolean fromRoster) throws Exception {
		writeRegDataFiles(completeRegistrationData, fromRoster, false);
	}
	
	/**
	 * writeRegDataFiles(); Writes the registration XML files (RegData.xml, ExtraRegData.xml, 
	 * CompleteRegData.xml), appointmentSource.txt and the encrypted package code file to the 
	 * local system for a given appointment record 
	 * 
	 * @param CompleteRegistrationData object from which method derives its data
	 * @param boolean fromRoster indicates the source of the data 
	 * @param boolean overwrite passed on when writing the XML files
	 * @throws Exception when something goes wrong during write to disk
	 */
	public static void writeRegDataFiles(
			CompleteRegistrationData completeRegistrationData, boolean fromRoster, boolean overwrite) throws Exception {
		// Both the directory and the key are derived from the registration system id and
		// appointment id, so the record must carry non-null RegData.
		RegData regData = completeRegistrationData.getRegData();
		ExtraRegData extraRegData = completeRegistrationData.getExtraRegData();
		String regSysId = regData.getRegistrationSystemId();
		String apptId = regData.getAppointmentId();
		LOGGER.info("writeRegDataFiles(): ApptId:[{}]", apptId);

		File candDir = LocalServerManager.getCandDir(regSysId, apptId);
		
		if (!candDir.exists()) {
			candDir.mkdirs();
		}
		// readCompleteRegDataFromCandDir and readRegDataFromCandDir generate the same key from the
		// appointment id, so changing the key input here breaks reading files already on disk.
		SecretKey secretKey = ServerUtility.generateSecretKey(apptId);

		File regDataFile = new File(candDir, REG_DATA_FILE_NAME);
		ServerUtility.writeXMLFile(regDataFile, regData, secretKey, overwrite);

		File extraRegDataFile = new File(candDir, EXTRA_REG_DATA_FILE_NAME);
		ServerUtility.writeXMLFile(extraRegDataFile, extraRegData, secretKey, overwrite);

		File completeRegDataFile = new File(candDir, COMPLETE_REG_DATA_FILE_NAME);
		ServerUtility.writeXMLFile(completeRegDataFile, completeRegistrationData, secretKey, overwrite);
		
		// The marker records which source produced the files: roster for roster or CLEP data,
		// server otherwise.
		File appointmentSource = new File(candDir, APNTMT_SOURCE);
		FileUtil.writeFile(appointmentSource, (fromRoster ? APNTMT_SOURCE_ROSTER : APNTMT_SOURCE_SERVER).getBytes());
		
		// Unlike the XML files, the package code is encrypted with the two server secret keys from
		// ServerProperties rather than the appointment-id key, then stored as the bytes of the
		// resulting string.
		File pkgIdFile = new File(candDir, PKGID_FILENAME);
		String key1 = ServerProperties.getSecretKey1();
		String key2 = ServerProperties.getSecretKey2();
		FileUtil.writeFile(pkgIdFile, EncryptionHelper.encrypt(key1, key2, regData.getTestPackageCode()).getBytes(), true); 
	}


	/**
	 * Returns null only when the candidate directory is missing; otherwise it reads
	 * CompleteRegData.xml with the appointment-id key that writeRegDataFiles used.
	 */
	public static CompleteRegistrationData readCompleteRegDataFromCandDir(String regSysId, String apptId) throws Exception {
		LOGGER.info("readCompleteRegDataFromCandDir(): For [{},{}]",regSysId, apptId);
		File candDir = LocalServerManager.getCandDir(regSysId, apptId);
		if (!candDir.exists()) {
			return null;
		} else {
			SecretKey secretKey = ServerUtility.generateSecretKey(apptId);
			File file  = new File(candDir, COMPLETE_REG_DATA_FILE_NAME);
			return (CompleteRegistrationData) ServerUtility.readXMLFile(file, secretKey);
		}
	}
	
	/**
	 * Reads RegData.xml, or returns null when the directory is missing. If the first read throws,
	 * the same file is read once more with the same key, and an exception from that second read
	 * propagates to the caller.
	 */
	public static RegData readRegDataFromCandDir(String regSysId, String apptId) throws Exception {
		RegData result;
		File candDir = LocalServerManager.getCandDir(regSysId, apptId);
		LOGGER.debug("Looking for candidate directory [{}].", candDir.getAbsolutePath() );
		if (!candDir.exists()) {
			LOGGER.debug("Candidate directory [{}] does not exist.", candDir.getAbsolutePath());
			return null;
		} else {
			SecretKey secretKey = ServerUtility.generateSecretKey(apptId);
			File file;
			try {
				LOGGER.debug("Reading [{}] for [{}], first pass",REG_DATA_FILE_NAME, apptId);
				file = new File(candDir, REG_DATA_FILE_NAME);
				result = (RegData) ServerUtility.readXMLFile(file, secretKey);
			} catch (Exception e) {
				LOGGER.debug("Reading [{}] for [{}], second pass",REG_DATA_FILE_NAME, apptId);
				file = new File(candDir, REG_DATA_FILE_NAME);
				result = (RegData) ServerUtility.readXMLFile(file, secretKey);
			}
		}
		return result;
	}

	/**
	 * Returns 0 directly only when both the directory and status.txt are absent. Otherwise
	 * File.lastModified is used, which itself gives 0 for a file that does not exist, so a
	 * directory without status.txt also yields 0.
	 */
	public static long getStatusFileTimestamp(String regSysId, String apptId) {
		File candDir = LocalServerManager.getCandDir(regSysId, apptId);
		File candStatusFile = new File(candDir, STATUS_FILE_NAME);
		if (!candDir.exists() && !candStatusFile.exists()) {
			return 0;
		} else {
			return candStatusFile.lastModified();
		}
	}
	
	/**
	 * Logs every roster entry, then encrypts the whole array to roster.dat with the given
	 * KeyChain. The roster must be non-null and each entry needs an admin date, since both are
	 * dereferenced while logging. Encryption failures are rethrown as IOException.
	 */
	public static void writeRosterFile(KeyChain keychain) throws IOException {
		File rosterFile= getRosterFile();
		
		LOGGER.info("writeRosterFile():storing [{}] candidates to roster file " + rosterFile.getAbsolutePath());
		for (CompleteRegistrationData compRegData:roster) {
			RegData reg = compRegData.getRegData();
			LOGGER.info("Candidate:[{},{}]  Pkg:[{}]  AdminDate:[{}]", 
					reg.getRegistrationSystemId(), reg.getAppointmentId(),reg.getTestPackageCode(),reg.getAdminDate().getTime());
		} 
		try {
			keychain.encryptToFile(roster, rosterFile);
		} catch (Exception e) {
			LOGGER.error("Exception while writing roster file", e);
			throw new IOException("Exception while writing roster file:" + e);
		}
		LOGGER.info("storeRosterFile(): stored successfully.");
	}
	
	/**
	 * Replaces the static roster with the decrypted array. On a decrypt or cast failure the
	 * exception is wrapped in IOException and the previous roster stays in place, because the
	 * assignment is skipped.
	 */
	public static void readRosterFile(KeyChain keychain) throws IOException {
		File rosterFile = getRosterFile();
		LOGGER.info("readRosterFile(): Loading from roster file: [{}]",rosterFile.getAbsolutePath());
		
		try {
			roster = (CompleteRegistrationData[]) keychain.decryptFromFile(rosterFile);
		} catch (Exception e) {
			LOGGER.error("Failed to read roster data file.", e);
			throw new IOException("Failed to read roster data file", e);
		} 
		LOGGER.info("readRosterFile(): [{}] candidates loaded",roster.length);
	}
	
	/**
	 * checkDir creates the results directory when it is missing and throws IOException when mkdirs
	 * reports failure, so both roster read and write fail early on an unusable directory.
	 */
	private static File getRosterFile() throws IOException {
		File resultsDirectory = checkDir(CacheProxyConfiguration
				.getResultsDirectory());
		return new File(resultsDirectory, ROSTER_FILE_NAME);
	}

	private static File checkDir(String dir) throws IOException {
		File dirFile = new File(dir);
		if (!dirFile.exists()) {
			if (!dirFile.mkdirs()) {
				throw new IOException("Unable to create directory " + dirFile.getAbsolutePath());
			}
		}
		return dirFile;
	}

	/**
	 * Linear search that returns the first entry whose registration system id and appointment id
	 * both equal the arguments, or null when no roster is loaded or nothing matches. The
	 * appointment id comes first in the argument order.
	 */
	private static CompleteRegistrationData findRegInRoster(String appointmentId, String registrationSystemId) {
		if (roster != null) {
			for (CompleteRegistrationData compData:roster) {
				if (compData.getRegData().getRegistrationSystemId().equals(registrationSystemId) &&
					compData.getRegData().getAppointmentId().equals(appointmentId)) {
					return compData;
				}
			}
		}
		return null;
	}
	
	/**
	 * Returns the shared array itself, so changes to its elements are seen by every later lookup.
	 */
	public static CompleteRegistrationData[] getRoster() {
		return roster;
	}

	/**
	 * The argument must be non-null, because its length is logged after assignment.
	 */
	public static void setRoster(CompleteRegistrationData[] roster) {
		Result1AccessRegistrationLocalServer.roster = roster;
		LOGGER.info("setRoster(): Roster with [{}] candidates.",roster.length);
	}
	
	/**
	 * Serializes the properties, encrypts them with the candidate-id key, and writes
	 * launchparams.dat. Unlike the save methods, it does not create the candidate directory first.
	 */
	public static void storeCandLaunchParameters(String regSysId, String candId, Properties launchParams) throws Exception {
		File candDir = LocalServerManager.getCandDir(regSysId, candId);
		File launchParamsFile = new File(candDir, LAUNCH_PARAMS_FILE_NAME);
		byte[] launcParamsData = ServerUtility.convertObjectToByte(launchParams);
		SecretKey secretKey = ServerUtility.generateSecretKey(candId);
		byte[] encrypted = EncryptionHelper.encrypt(launcParamsData, secretKey);
		FileUtil.writeFile(launchParamsFile, encrypted);
	}

	@Override
	public Map<String, List<Integer>> getSiteTypeMapByPrefixFromPgmDetails() {
		throw new RuntimeException("Not supported");
	}

	@Override
	public Set<String> getAllSiteCodesForAppointments(int rosterDaysBack, int rosterDaysForward,
			boolean includeIbt1Sites) {
		throw new RuntimeException("Not supported");
	}

	@Override
	public CompleteRegistrationData[] findRPRegistrations(String rpTestCenters, int daysBackToRPLoadAppts, int daysInAdvanceToRPLoadAppts) {
		throw new RuntimeException("Not supported");
	}

	@Override
	/**
	 * This functionality is not applicable to this implementation
	 */
	public String getReqdTextData(String appointmentId, String registrationSystemId) throws RegistrationException, DatabaseAccessException {
		return null;
	}

	@Override
	/**
	 * No-op in this implementation
	 */
	public void updateRegDataReqdTxt(String testAdminNum, String regSystemId, String sessionSpecificXml) 
			throws RegistrationException {
	}

	@Override
	/**
	 * No-op in this implementation
	 */
	public void updateRegistrationExtraRegData(String testAdminNum, String regSystemId, String softwarePlatformVersionNumber,
			ExtraRegData extraData) throws RegistrationException {

	}

	@Override
	public void updateRegistrationExtraRegData(List<NoteAppointmentData> noteAppointmentDataList) throws RegistrationException {

	}

	@Override
	public TestAppointmentData createRegistration(RegData regData, ExtraRegData extraData) throws RegistrationException {
		throw new RegistrationException("Not supported");

	}

	@Override
	public TestAppointmentData createRegistration(RegData regData, ExtraRegData extraData, RegMiscProperties regMiscProperties, boolean fromATS)
			throws RegistrationException, DatabaseAccessException {
		throw new RegistrationException("Not supported");

	}

	@Override
	/**
	 * Not applicable to this implementation
	 */
	public String getExternalApptNum(String candidateId, String regSysId) {
		return null;
	}

	@Override
	public void updateRegistration(RegData regData, ExtraRegData extraData, boolean isRegSystem) throws RegistrationException, DatabaseAccessException {
		//FIXME: not implemented yet

	}

	@Override
	public CompleteRegistrationData[] findRegistrationsForToday(String regSysIdIn, String apptIdIn) throws RegistrationException, DatabaseAccessException {
		//FIXME:not implemented yet
		return null;
	}

	@Override
	public CompleteRegistrationData[] findRegistrations(String siteCode, int daysBack, int daysAdvance) throws RegistrationException, DatabaseAccessException {
		//FIXME:not implemented yet
		return null;
	}

	@Override
	public CompleteRegistrationData[] findRegistrations(String regSysIdIn, String apptIdIn) throws RegistrationException, DatabaseAccessException {
		//FIXME:not implemented yet
		return null;
	}

	public RegData getRegistrationData(String apptId, String regSysId, String version) throws RegistrationException, DatabaseAccessException {
		return null;
	}

	public ExtraRegData getExtraRegData(String apptId, String regSysId, String version) throws RegistrationException, DatabaseAccessException {
		return null;
	}
	
	/**
	 * Converts the candidate's ADA options into RegData ADA parameters and stores the updated
	 * RegData XML back on the candidate. Each option's alternate code is looked up as ada.desc.
	 * followed by the code, so code X1 needs the key ada.desc.X1. A missing description aborts
	 * with an Exception before the XML is changed. Time multipliers are copied only when present,
	 * and with no options the candidate is left unchanged and not marked as an ADA candidate.
	 */
	public void setADAParams(STNCandidate candidate ) throws Exception {
		RegData regData = (RegData) ServerUtility.fromXML(candidate.getRegDataXML());
		if(candidate.getAdaOptions() != null && candidate.getAdaOptions().size() >0){
			RegData.ADAParameter[] list = new RegData.ADAParameter[candidate.getAdaOptions().size()];
			Properties properties = ADAMapDataProvider.getInstance().getData().getADAProperties();
			for(int i = 0;i<candidate.getAdaOptions().size();i++){
				STNADAOption option = candidate.getAdaOptions().get(i);
				String code = option.getAdaAltCode();
				RegData.ADAParameter param = new RegData.ADAParameter();
				param.setCode(code, false);
				String description = properties.getProperty("ada.desc."+code);
				if(description == null){
					throw new Exception("RegData.ADAParameter.setCode():  cannot find description for ADA code '"+code+"' in ada.properties");
				}
				param.setDescription(description);
				if(option.getTimeMultiplier() != null){					
					param.setTimeMultiplier(option.getTimeMultiplier());
				}
				list[i] = param;
			}
			regData.setAdaParameters(list);
			regData.setAdaCandidate(true);
			candidate.setRegDataXML(ServerUtility.toXML(regData));
		}
		
	}

	public TestAppointmentData createRegistration(RegData regData, ExtraRegData extraData, String password)
			throws RegistrationException,  DatabaseAccessException {
		return null;
	}

	public TestAppointmentData createRegistration(RegData regData, ExtraRegData extraData, String password,
			RegMiscProperties regMiscProperties, boolean fromATS) throws RegistrationException, DatabaseAccessException {
		return null;
	}
}
