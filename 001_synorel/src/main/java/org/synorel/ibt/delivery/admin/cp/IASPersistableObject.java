package org.synorel.ibt.delivery.admin.cp;

import java.io.File;
import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.synorel.ibt.delivery.admin.common.AdminAlertQueueEntry;
import org.synorel.ibt.delivery.admin.common.CountryData;
import org.synorel.ibt.delivery.admin.common.IASStaticData;
import org.synorel.ibt.delivery.admin.common.ProgramAdmin;
import org.synorel.ibt.delivery.admin.common.ProgramCert;
import org.synorel.ibt.delivery.admin.common.ProgramSpecificData;
import org.synorel.ibt.delivery.admin.common.STNAdmin;
import org.synorel.ibt.delivery.admin.common.STNCandidate;
import org.synorel.ibt.delivery.admin.common.STNRoster;
import org.synorel.ibt.delivery.admin.common.SiteInfoData;
import org.synorel.ibt.delivery.admin.common.StaffMember;
import org.synorel.ibt.delivery.admin.common.StaffMemberStatus;
import org.synorel.ibt.delivery.admin.common.StateData;
import org.synorel.ibt.delivery.admin.common.StationId;
import org.synorel.ibt.delivery.admin.common.SystemCheck;
import org.synorel.ibt.delivery.admin.common.TCAProfile;
import org.synorel.ibt.delivery.admin.common.WebLinkData;
import org.synorel.ibt.delivery.admin.common.adminsettings.CIStep;
import org.synorel.ibt.delivery.admin.common.instruction.stationinstruction.GetCPListResponse;
import org.synorel.ibt.delivery.admin.common.instruction.stationinstruction.LockResponse;
import org.synorel.ibt.delivery.admin.common.message.DataPersistMsg;
import org.synorel.ibt.delivery.admin.common.message.UpdateStaffRoster;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyConfiguration;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyMode5;
import org.synorel.ibt.delivery.cacheproxy.common.XbtUploadLogCommand;
import org.synorel.ibt.delivery.admin.common.ProgramAdminKey;
import org.synorel.ibt.delivery.common.componentdata.Program;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IASPersistableObject implements Serializable {

	private static Logger LOGGER = LoggerFactory
			.getLogger(IASPersistableObject.class);
	private static final long serialVersionUID = -4416307960244007385L;
	protected static final String IAS_STATE_FILE = "state.bin.gz.enc";
	protected static final String IAS_STATE_BACKUP_FILE = "ias-state-bak.bin";
	protected static final String IAS_STATIC_DATA_FILE = "static_data.bin.gz.enc";

	private String aoPassword;
	private List<XbtUploadLogCommand> xbtUploadLogCommand = new ArrayList<XbtUploadLogCommand>();
	protected final Map<ProgramAdminKey, ArrayList<AdminAlertQueueEntry>> adminAlertList = Collections
			.synchronizedMap(new HashMap<ProgramAdminKey, ArrayList<AdminAlertQueueEntry>>());
	protected final Map<ProgramAdminKey, ProgramAdmin> progAdminList = Collections
			.synchronizedMap(new HashMap<ProgramAdminKey, ProgramAdmin>());
	protected Map<ProgramAdminKey, STNRoster> rosterList = new HashMap<ProgramAdminKey, STNRoster>();

	// Backup maps, loaded from the IAS state backup file
	protected HashMap<String, String> progAdminBackup = new HashMap<String, String>();
	protected HashMap<String, HashMap<String, String>> rosterBackup = new HashMap<String, HashMap<String, String>>();

	// These fields are part of this main object and are persisted with it.
	protected HashMap<Program, ProgramSpecificData> progSpecificData = new HashMap<Program, ProgramSpecificData>();
	protected SiteInfoData siteInfoData;
	protected List<TCAProfile> tcaProfileList = new ArrayList<TCAProfile>();
	protected IASLocker iasLocker;
	protected IASRoster iasRoster;
	protected IASHelper iasHelper;
	// The static data is loaded from a separate file but managed here:
	protected transient IASStaticData iasStaticData;
	protected transient CacheProxyMode5 cpParent;

	private final static transient long TEN_DAYS_IN_MILLIS = 1000L * 60
			* 60 * 24 * 10;

	protected Map<ProgramAdminKey, List<StaffMember>> staffRosterMap = new HashMap<ProgramAdminKey, List<StaffMember>>();
	
	public IASPersistableObject(CacheProxyMode5 cpParent) {
		this.cpParent = cpParent;
		this.iasLocker = new IASLocker(this);
		this.iasRoster = new IASRoster(this);
		this.iasHelper = new IASHelper(this);
		this.iasStaticData = new IASStaticData();

		// Try to load the IAS state backup file:
		File bakFile = new File(CacheProxyConfiguration
				.getResultsDirectory(), IAS_STATE_BACKUP_FILE);
		if (bakFile.exists()) {
			try {
				// The backup file holds a list whose element 0 is the program-admin backup map and
				// element 1 is the roster backup map, and the order matters. A list with fewer
				// than two entries throws, and the catch below only logs it, so any maps already
				// assigned stay in place.
				@SuppressWarnings("unchecked")
				ArrayList<HashMap> list = (ArrayList<HashMap>) cpParent
						.getLocalServerManager().getSecretKey()
						.decryptFromFile(bakFile);
				if (list != null) {
					progAdminBackup = list.get(0);
					rosterBackup = list.get(1);

					LOGGER.info("Load IAS state backup file, progAdminBackup = "
							+ progAdminBackup.size()
							+ ", rosterBackup = " + rosterBackup.size());
					for (String key : progAdminBackup.keySet()) {
						LOGGER.info("AdminBackup Key:[" + key
								+ "]    value:["
								+ progAdminBackup.get(key) + "]");
					}
					for (String key : rosterBackup.keySet()) {
						LOGGER.info("RosterBackup Key:[" + key
								+ "]    value:["
								+ rosterBackup.get(key) + "]");
					}
				}
			} catch (Throwable e) {
				LOGGER.error("Failed to read file: "
						+ IAS_STATE_BACKUP_FILE, e);
			}
		}

		// Start the persistence timer:
		LOGGER.info("Creating the persistence timer.");
		iasHelper.startPersistTimer();
	}

	/**
	 * Load the IAS fields from the serialized persistent store file.
	 * 
	 * @param cpParent
	 *            The cache proxy to link to the loaded IAS object
	 * @return the loaded object, or null if it could not be loaded
	 */
	public static IASPersistableObject loadFromFile(CacheProxyMode5 cpParent) {
		IASPersistableObject ias = null;
		// fileName tracks which file was being read, so the error log names the file that failed.
		String fileName = "";
		try {
			// Load the state file:
			fileName = IAS_STATE_FILE;
			LOGGER.info("Attempting to load " + fileName + ".");
			ias = (IASPersistableObject) IASHelper.readEncryptedObjectFile(
					cpParent, IAS_STATE_FILE);
			if (ias != null) {
				LOGGER.info("Loading of " + fileName + " succeeded.");
				// Relink the transient and helper fields to the loaded object.
				ias.cpParent = cpParent;
				ias.iasLocker = new IASLocker(ias);
				ias.iasRoster = new IASRoster(ias);
				ias.iasHelper = new IASHelper(ias);
				// This default static data is kept if the static data file cannot be read, so the
				// getters that delegate to iasStaticData never see null after a load.
				ias.iasStaticData = new IASStaticData();
				// Load the static data file:
				fileName = IAS_STATIC_DATA_FILE;
				LOGGER.info("Attempting to load " + fileName + ".");
				IASStaticData iasStaticData = (IASStaticData) IASHelper
						.readEncryptedObjectFile(cpParent, IAS_STATIC_DATA_FILE);
				if (iasStaticData != null) {
					LOGGER.info("Loading of " + fileName + " succeeded.");
					ias.iasStaticData = iasStaticData;
				}
			}
		} catch (Throwable e) {
			LOGGER.error("Failed to read file:" + fileName, e);
		}
		// At this point, if we have not loaded the persisted object, it is null

		return ias;
	}

	public String getAoPassword() {
		return aoPassword;
	}

	public IASStaticData getIasStaticData() {
		return iasStaticData;
	}

	public void setIasStaticData(IASStaticData iasStaticData) {
		this.iasStaticData = iasStaticData;
	}

	public void setAoPassword(String aoPassword) {
		this.aoPassword = aoPassword;
	}

	public List<XbtUploadLogCommand> getXbtUploadLogCommand() {
		// A state object deserialized from an older file can carry a null list, so it is created
		// lazily here.
		if (xbtUploadLogCommand == null) {
			xbtUploadLogCommand = new ArrayList<>();
		}
		return xbtUploadLogCommand;
	}
	
	/**
	 * Removes expired commands, then adds the given one if not yet present.
	 * 
	 * @param xbtUploadLogCmd
	 */
	public void addXbtUploadLogCommand(XbtUploadLogCommand xbtUploadLogCmd) {
		List<XbtUploadLogCommand> toRemove = new ArrayList<XbtUploadLogCommand>();
		// getXbtUploadLogCommand() is called before the direct field access below, which makes
		// sure the field is not null.
		for (XbtUploadLogCommand x :getXbtUploadLogCommand()) {
			// A command is expired once its expiration time in epoch milliseconds is earlier than
			// now. Duplicates are detected through equals on XbtUploadLogCommand.
			if (x.getExpiration() < Calendar.getInstance().getTimeInMillis()) {
				toRemove.add(x);
			}
		}
		this.xbtUploadLogCommand.removeAll(toRemove);
		LOGGER.info("remove expired xbtUploadLogCommand: " + toRemove);
		if (!this.xbtUploadLogCommand.contains(xbtUploadLogCmd)) {
			this.xbtUploadLogCommand.add(xbtUploadLogCmd);
			LOGGER.info("adding xbtUploadLogCommand: " + xbtUploadLogCmd.toString());
		}
		
	}

	public void setParent(CacheProxyMode5 cpParent) {
		this.cpParent = cpParent;
		// The helpers keep a reference back to this object, so they are re-pointed here along with
		// the parent.
		this.iasHelper.setIasParent(this);
		this.iasLocker.setIasParent(this);
		this.iasRoster.setIasParent(this);
	}

	public List<WebLinkData> getWebLinkList() {
		return iasStaticData.getWebLinkList();
	}

	public List<CountryData> getCountryList() {
		return iasStaticData.getCountryList();
	}

	public List<StateData> getUSAStateList() {
		return iasStaticData.getUSAStateList();
	}

	public List<String> getNamePrefixList() {
		return iasStaticData.getNamePrefixList();
	}

	public List<String> getNameSuffixList() {
		return iasStaticData.getNameSuffixList();
	}

	public List<String> getGenderList() {
		return iasStaticData.getGenderList();
	}

	/**
	 * Removes a program administration from the ProgramAdmin Hash Map
	 * 
	 * @param key
	 */
	public void removeProgramAdmin(ProgramAdminKey key) {
		progAdminList.remove(key);

	}

	public void removeExpiredProgramAdmin() {
		// Admins whose date is more than ten days old are expired. TEN_DAYS_IN_MILLIS is 1000 * 60
		// * 60 * 24 * 10 = 864,000,000 ms, and the long literal keeps the product from overflowing
		// int.
		long time = System.currentTimeMillis() - (TEN_DAYS_IN_MILLIS);
		LOGGER.info("Expired time = " + new Timestamp(time));
		ArrayList<ProgramAdminKey> expiredProgAdminList = new ArrayList<ProgramAdminKey>();
		// Collect information about all Program-Admins who should be retired:
		LOGGER.info("Checking " + progAdminList.size() + " program-admins.");
		// The synchronized map does not lock this iteration, so a concurrent put or remove can
		// throw ConcurrentModificationException during the scan.
		for (ProgramAdminKey programAdminKey : progAdminList.keySet()) {
			ProgramAdmin progAdmin = progAdminList.get(programAdminKey);
			LOGGER.info("Checking admin " + programAdminKey + " with time = "
					+ progAdmin.getAdminDate());
			if (progAdmin.getAdminDate().getTime() < time) {
				LOGGER.info("Adding "
						+ progAdmin.getProgramAdminKey()
						+ " to the list of Program-Admins to be expired");
				expiredProgAdminList.add(programAdminKey);
			}
		}

		// Retire all Program-Admins who have been designated for retirement:
		LOGGER.info("Expiring " + expiredProgAdminList.size()
				+ " program-admins.");
		// The expired keys are gathered first and removed afterwards, so that the map's key set is
		// never changed while it is being iterated.
		synchronized (progAdminList) {
			for (ProgramAdminKey key : expiredProgAdminList) {
				LOGGER.info("Expiring program-admin: " + key);
				this.progAdminList.remove(key);
			}
		}
	}

	/**
	 * @param progAdmin
	 */
	public synchronized void addProgramAdmin(ProgramAdmin progAdmin) {
		this.progAdminList.put(progAdmin.getProgramAdminKey(), progAdmin);
	}

	/**
	 * Gets the program administration object for the given key.
	 * 
	 * @param progAdminKey
	 * @return
	 */
	public ProgramAdmin getProgramAdmin(ProgramAdminKey progAdminKey) {
		return this.progAdminList.get(progAdminKey);
	}

	/**
	 * Gets all program administrations.
	 * 
	 * @return
	 */
	public ArrayList<ProgramAdmin> getProgramAdmin() {
		ArrayList<ProgramAdmin> list = new ArrayList<ProgramAdmin>();

		// The values are copied into a fresh list, so callers may iterate it or change it without
		// affecting the map.
		list.addAll(this.progAdminList.values());

		return list;
	}

	public Set<ProgramAdminKey> getProgramAdminKey() {
		// A copy of the key set is returned, so callers can iterate it without holding the map
		// lock.
		return new HashSet<ProgramAdminKey>(this.progAdminList.keySet());
	}

	/**
	 * Gets all program administrations for a list of certifications
	 * 
	 * @param certList
	 * @return
	 */
	public ArrayList<ProgramAdmin> getProgramAdmin(List<ProgramCert> certList) {
		ArrayList<ProgramAdmin> programAdminList = new ArrayList<ProgramAdmin>();

		for (ProgramCert cert : certList) {
			for (ProgramAdmin progAdmin : this.getProgramAdmin()) {
				// Admin names starting with "RND" are matched by the three characters that begin
				// eleven characters before the end of the name, not by program. Example: for a
				// name of length 20 the code is the substring [9, 12). Names shorter than eleven
				// characters throw StringIndexOutOfBoundsException here.
				if (progAdmin.getAdminName().startsWith("RND")) {
					// "RND" admins: match on the STN program code taken from
					// the admin name rather than on the program.
					String stnProgramCode = progAdmin.getAdminName().substring(
							progAdmin.getAdminName().length() - 11,
							progAdmin.getAdminName().length() - 11 + 3);
					// An admin only matches when its date falls before the certificate expiration
					// timestamp. A certificate that matches several admins adds each of them.
					if (cert.getProgram().getSTNProgramCode()
							.equals(stnProgramCode)
							&& progAdmin.getAdminDate().getTime() < cert
									.getExpirationTimestamp()) {
						programAdminList.add(progAdmin);
					}
				} else {
					// Normal case: match on the program and the certificate
					// expiration.
					if (cert.getProgram().equals(progAdmin.getProgram())
							&& progAdmin.getAdminDate().getTime() < cert
									.getExpirationTimestamp()) {
						programAdminList.add(progAdmin);
					}
				}
			}
		}

		return programAdminList;
	}

	public int getProgramAdminSize() {
		return progAdminList.size();
	}

	public ProgramSpecificData getProgSpecificData(ProgramAdminKey key) {
		return this.progSpecificData.get(key.getProgram());
	}

	public ProgramSpecificData setProgSpecificData(ProgramAdminKey key,
			ProgramSpecificData newPSD) {
		ProgramSpecificData psd = this.progSpecificData
				.get(key.getProgram());
		if (psd == null) {
			psd = new ProgramSpecificData();
			this.progSpecificData.put(key.getProgram(), psd);
		}
		// Only parts that are non-null in newPSD overwrite the stored data, so a partial update
		// leaves the other part untouched.
		if (newPSD.getCheckInData() != null) {
			psd.setCheckInData(newPSD.getCheckInData());
		}
		if (newPSD.getTestSetupData() != null) {
			psd.setTestSetupData(newPSD.getTestSetupData());
		}

		return psd;
	}

	public ProgramSpecificData addProgSpecificData(ProgramAdminKey key,
			ProgramSpecificData newPSD) {
		ProgramSpecificData psd = this.progSpecificData
				.get(key.getProgram());
		if (psd == null) {
			psd = new ProgramSpecificData();
			this.progSpecificData.put(key.getProgram(), psd);
		}
		if (newPSD.getCheckInData() != null) {
			// Check-in steps are added one by one to the existing data instead of replacing it.
			// Test setup data is ignored by this method.
			for (CIStep step : newPSD.getCheckInData()) {
				psd.addCheckInData(step);
			}
		}
		return psd;
	}

	/**
	 * Expire all program admins (if it is time to do so).
	 */
	public void expireAllAdminsAsNeeded() {
		LOGGER.info("Expiring admins as needed");
		for (ProgramAdmin admin : getProgramAdmin()) {
			admin.expireAdminIfNeeded();
		}
	}

	/**
	 * Initializes the roster of Students which will be taking the test in the
	 * local Session.
	 */
	public void initializeSTNRoster() {
		this.iasRoster.initializeSTNRoster();
	}

	/**
	 * Resets the Student Roster for the session
	 * 
	 * @param machineOrURL
	 */
	public void resetSTNRoster(String machineOrURL) {
		this.iasRoster.resetSTNRoster(machineOrURL);
	}

	/**
	 * Get a STNRoster for the given program-administration key
	 * 
	 * @param programAdminKey
	 * @return
	 */
	public STNRoster getSTNRoster(ProgramAdminKey programAdminKey) {
		return this.rosterList.get(programAdminKey);
	}

	/**
	 * Sets the STN roster and staff roster from the given STN admin data.
	 * 
	 * @param stnAdmin
	 * @param isCPStartUp
	 */
	public void setSTNRoster(STNAdmin stnAdmin, boolean isCPStartUp) {
		this.iasRoster.setSTNRoster(stnAdmin, isCPStartUp);
		this.tcaProfileList = stnAdmin.getTCAProfileList();
		// staffRosterMap can be null after loading an older persisted state, so it is created
		// before the roster update fills it.
		if (staffRosterMap == null) {
			staffRosterMap = new HashMap<ProgramAdminKey, List<StaffMember>>();
		}
		this.iasRoster.updateStaffRoster(tcaProfileList, isCPStartUp);

		// Pass the TCA profiles to the cache proxy
		this.cpParent.setPrimaryTCAProfile(this.tcaProfileList);

		// Static data is updated and forwarded only at cache proxy start-up. Later STN admin
		// requests leave the earlier static data in place.
		if (isCPStartUp) {
			// Static data will not be persisted if the STN ADMIN request was
			// not made at Cache Proxy Startup:
			this.iasStaticData.setWebLinkList(stnAdmin.getWebLinkList());
			this.iasStaticData.setCountryList(stnAdmin.getCountryList());
			this.iasStaticData.setUsStateList(stnAdmin.getUSAStateList());
			this.iasStaticData.setNamePrefixList(stnAdmin.getNamePrefixList());
			this.iasStaticData.setNameSuffixList(stnAdmin.getNameSuffixList());
			this.iasStaticData.setGenderList(stnAdmin.getGenderList());

			try {
				this.iasHelper.forwardStaticObject(iasStaticData);
			} catch (Throwable thr) {
				LOGGER.error("setSTNRoster(): Error:\n", thr);
			}

		}

		cpParent.verifySystemRequirement();
	}

	public void refreshSTNRoster(ProgramAdminKey progAdminKey, STNAdmin stnAdmin) {
		this.iasRoster.refreshSTNRoster(progAdminKey, stnAdmin);
	}

	/**
	 * Adds STNCandidates to the STNCandidate Roster of a specific program
	 * administration.
	 * 
	 * @param candidates
	 * @param updatingStation
	 */
	public synchronized ArrayList<STNCandidate> addSTNRoster(
			List<STNCandidate> candidates, StationId updatingStation) {
		return this.iasRoster.addSTNRoster(candidates, updatingStation);
	}

	/**
	 * 
	 * @param candidates
	 * @param updatingStation
	 */
	public synchronized ArrayList<STNCandidate> deleteSTNRoster(
			List<STNCandidate> candidates, StationId updatingStation) {
		return this.iasRoster.deleteSTNRoster(candidates, updatingStation);
	}

	/**
	 * 
	 * @param candidates
	 * @param updatingStation
	 */
	public synchronized ArrayList<STNCandidate> updateSTNRoster(
			List<STNCandidate> candidates, StationId updatingStation) {
		return this.iasRoster.updateSTNRoster(candidates, updatingStation);
	}

	/**
	 * 
	 * @param staffMembers
	 * @param updatingStation
	 * @param pgKey
	 * @return
	 */
	public synchronized ArrayList<StaffMember> updateStaffRoster(
			List<StaffMember> staffMembers, StationId updatingStation,
			ProgramAdminKey pgKey) {
		return this.iasRoster.updateStaffRoster(staffMembers,
				updatingStation, pgKey);
	}

	/**
	 *
	 * @param candidate
	 * @param linkedCandidates
	 * @param updatingStation
	 * @return
	 */
	public synchronized ArrayList<STNCandidate> updateSTNRosterForLinkedAppts(
			STNCandidate candidate, List<STNCandidate> linkedCandidates,
			StationId updatingStation) {
		return this.iasRoster.updateSTNRosterForLinkedAppts(candidate,
				linkedCandidates, updatingStation);
	}

	/**
	 * This method will helps in handling conflict if two alerts is sent with
	 * the same admin key one with sequence number as if it was -1 like it was
	 * sent from TestCenter and one with valid sequence number like SERVER.
	 * 
	 * 
	 * @param adminAlert
	 *            - Alert to be added/Replaced
	 */
	public void addOrReplaceAdminAlertQueueEntry(AdminAlertQueueEntry adminAlert) {
		ProgramAdminKey key = adminAlert.getProgAdmKey();
		LOGGER.info("Admin Alert Recieved in CP for key={} alertNote={}", key,
				adminAlert.getNote());
		ArrayList<AdminAlertQueueEntry> candidateList = adminAlertList.get(key);
		if (candidateList == null) {
			candidateList = new ArrayList<AdminAlertQueueEntry>();
			adminAlertList.put(key, candidateList);
		}
		// A sequence number of -1 means the entry arrives without a position: it is appended and
		// given the current list size as its number, so the first entry gets 0, the next 1, and so
		// on.
		if (adminAlert.getSequenceNum() == -1) {
			// Append, set sequence number:
			adminAlert.setSequenceNum(candidateList.size());
			candidateList.add(adminAlert);
		} else {
			// Set the queue entry at the expected location.
			synchronized (this.adminAlertList) {
				LOGGER.info(
						"Admin Alert Recieved in CP with +ve seqNum={} alertNote={}",
						key, adminAlert.getNote());
				// An entry with a sequence number replaces the one at that index. When the index
				// is not yet in the list, the entry is appended instead.
				if (adminAlert.getSequenceNum() < candidateList.size()) {
					candidateList.remove(adminAlert.getSequenceNum());
					candidateList.add(adminAlert.getSequenceNum(), adminAlert);
				} else {
					candidateList.add(adminAlert);
				}
			}
		}
	}

	public List<AdminAlertQueueEntry> getAdminAlertQueueEntry(
			ProgramAdminKey progAdminKey) {
		return adminAlertList.get(progAdminKey);
	}

	public List<TCAProfile> getTCAProfileList() {
		return tcaProfileList;
	}

	/**
	 * Gets the primary cache proxy and the secondary IAS servers, each with
	 * its hardware check info when available.
	 * 
	 * @return
	 */
	public ArrayList<GetCPListResponse.CPListData> getAllConnectedServers() {

		int cpMaxLoad = CacheProxyConfiguration.getMaxCandidateLoad();
		ArrayList<GetCPListResponse.CPListData> list = new ArrayList<GetCPListResponse.CPListData>();

		GetCPListResponse.CPListData primaryCPData = 
				new GetCPListResponse.CPListData(
						cpParent.getStationId().getIpAddress(), true, cpMaxLoad);
		primaryCPData.setHDCheckInfo(cpParent.getHardwareCheckInfo());
		list.add(primaryCPData);

		String[] secondaryIAS = IASHelper.getSecondaryIASServers();
		// With no secondary servers configured, only the primary entry is returned.
		if (secondaryIAS != null) {
			for (String target : secondaryIAS) {
				GetCPListResponse.CPListData cpData = 
						new GetCPListResponse.CPListData(target, false, cpMaxLoad);
				
				HashMap<Program, SystemCheck> hdCheckInfo = cpParent.getHDCheckInfo(target);
				// A secondary server is still listed even when its hardware check info is missing.
				// It just carries no check info.
				if (hdCheckInfo == null) {
					LOGGER.info("HD check info is not avaiable, ip = " + target);
				} else {
					cpData.setHDCheckInfo(hdCheckInfo);
				}
				
				list.add(cpData);
			}
		}

		return list;
	}

	/**
	 * Locks the given Program Administration
	 * 
	 * @param stationId
	 * @param progAdminKey
	 * @param lockReason
	 * @return
	 */
	public LockResponse lockProgramAdmin(StationId stationId,
			ProgramAdminKey progAdminKey, String lockReason) {
		return this.iasLocker.lockProgramAdmin(stationId, progAdminKey,
				lockReason);
	}

	/**
	 * Unlocks the given Program Administration
	 * 
	 * @param stationId
	 * @param progAdminKey
	 * @return
	 */
	public LockResponse unlockProgramAdmin(StationId stationId,
			ProgramAdminKey progAdminKey) {
		return this.iasLocker.unlockProgramAdmin(stationId, progAdminKey);
	}

	/**
	 * Removes all locks that have been placed on a program administration
	 * regardless of who has placed them
	 * 
	 * @param adminCode
	 */
	public void unlockProgramAdmin(String adminCode) {
		this.iasLocker.unlockProgramAdmin(adminCode);
	}

	/**
	 * Locks the STNCandidate with the given candidate Id
	 * 
	 * @param stationId
	 * @param candidateId
	 * @param regSysId
	 * @param lockReason
	 * @return
	 */
	public LockResponse lockSTNCandidate(StationId stationId,
			String candidateId, String regSysId, String lockReason) {
		return this.iasLocker.lockSTNCandidate(stationId, candidateId,
				regSysId, lockReason);
	}
	
	/**
	 * Locks the given staff member
	 * 
	 * @param stationId
	 * @param member
	 * @param key
	 * @param lockReason
	 * @return
	 */
	public LockResponse lockStaffMember(StationId stationId,
			StaffMember member, ProgramAdminKey key, String lockReason) {
		return this.iasLocker.lockStaffMember(stationId,
				member, key, lockReason);
	}

	/**
	 * Unlocks the STNCandidate given the candidate Id. This method will unlock as long as the
	 * candidate has been locked by the requesting station. In other words, it cannot
	 * unlock the locks placed by other stations.
	 * 
	 * @param stationId
	 * @param candidateId
	 * @param regSysId
	 * @return
	 */
	public LockResponse unlockSTNCandidate(StationId stationId,
			String candidateId, String regSysId) {
		return this.iasLocker.unlockSTNCandidate(stationId, candidateId,
				regSysId);
	}
	
	/**
	 * Unlocks the STNCandidate given the candidate Id. This method clears all locks regardless
	 * of who has placed them.
	 *
	 * @param candidateId
	 * @param regSysId
	 */
	public void unlockSTNCandidate(String candidateId, String regSysId) {
		this.iasLocker.unlockSTNCandidate(candidateId, regSysId);
	}
	
	/**
	 * Locks the target station
	 * 
	 * @param requestStation
	 * @param targetStation
	 * @return
	 */
	public LockResponse lockStation(StationId requestStation, StationId targetStation,
			String candidateId, String regSysId, String reason) {
		return this.iasLocker.lockStation(requestStation, targetStation,
				candidateId, regSysId, reason);
	}
	
	/**
	 * Returns the locked station. It will be null if the station
	 * has not been locked
	 * 
	 * @return
	 */
	public StationId findLockedStation(StationId stationId) {
		return this.iasLocker.findLockedStation(stationId);
	}
	
	
	/**
	 * Removes the lock on a station
	 * 
	 * @param requestStation
	 * @param targetStation
	 * @return
	 */
	public LockResponse unlockStation(StationId requestStation, StationId targetStation,
			String candidateId, String regSysId) {
		return this.iasLocker.unlockStation(requestStation, targetStation,
				candidateId, regSysId);
	}
	
	/**
	 * Removes all the stations locks
	 * 
	 */
	public void removeStationLocks() {
		this.iasLocker.removeStationLocks();
	}

	/**
	 * Removes the stationLock placed by the given station.
	 * 
	 * @param stationId
	 */
	public void removeLock(StationId stationId) {
		this.iasLocker.removeLock(stationId);
	}
	
	/**
	 * Removes all the locks placed by administrators over the global admin lock
	 * 
	 */
	public void removeAdminLock() {
		this.iasLocker.removeAdminLock();
	}

	/**
	 * Look for a candidate with the given candidate Id
	 * 
	 * @param candidateId
	 * @param regSysId
	 * @return
	 */
	public STNCandidate findSTNCandidate(String candidateId, String regSysId) {
		return this.iasLocker.findSTNCandidate(candidateId, regSysId);
	}

	/**
	 * Forwards the IAS state for persistence.
	 */
	public synchronized void persistNow() {
		this.iasHelper.forwardPrimaryObject();
	}

	/**
	 * Save the data object on disk and memory
	 * 
	 * @param msg
	 */
	public void handlePersistDataObject(
			DataPersistMsg msg) {
		if (msg == null) {
			LOGGER.info("Null message received. Not continuing to persist.");
			return;
		}
		// Messages with no data are dropped without touching the files on disk.
		if (msg.getCompressedData() == null) {
			LOGGER.info("No compressed data received. Not continuing to persist.");
			return;
		}

		LOGGER.info("Received data persist message for [" +
				(DataPersistMsg.DATA_TYPE.PRIMARY_DATA == msg.getDataType() ? "Primary"
						: "Static") + "] type message");
		// Any data type other than PRIMARY_DATA is written to the static data file.
		String fileName = msg.getDataType() == DataPersistMsg.DATA_TYPE.PRIMARY_DATA ? IASPersistableObject.IAS_STATE_FILE
				: IASPersistableObject.IAS_STATIC_DATA_FILE;
		this.iasHelper.saveObjectToDiskAndMemory(msg, fileName);
	}

	/**
	 * Forwards the IAS state for persistence.
	 */
	public void doPersistAndReplicate() {
		this.iasHelper.forwardPrimaryObject();
	}

	/**
	 * Start the persistence timer
	 */
	public void startPersistTimer() {
		this.iasHelper.startPersistTimer();
	}

	/**
	 * Resets program admin date and clears all admin alerts.
	 * 
	 * @param key
	 */
	public void resetProgramAdminDate(ProgramAdminKey key) {
		ProgramAdmin admin = this.progAdminList.get(key);
		if (admin != null) {
			admin.setAdminDate(new Date());
			// This clears the alert queues of every program admin, not only the queue for the
			// given key.
			this.adminAlertList.clear();
		}
	}
	
	/**
	 * Gets the STN Rosters list
	 * 
	 * @return
	 */
	public  Map<ProgramAdminKey, STNRoster>  getRosterList(){
		return this.rosterList;
	}

	public SiteInfoData getSiteInfoData() {
		return this.siteInfoData;
	}
	
	public List<StaffMember> getStaffRoster(ProgramAdminKey key){
		return this.staffRosterMap.get(key);
	}
	
	public LockResponse unlockStaffMember(StationId stationId,
			StaffMember member, ProgramAdminKey programAdminKey) {
		return this.iasLocker.unlockStaffMember(stationId, member, programAdminKey);	
	}
	
	/**
	 * This method will reset already check in staff,
	 * if userId specified then it will reset only userId if checked in.
	 * 
	 * @param userId
	 */
	public void resetStaffCheckIn(String userId) {
		// When no staff roster exists, nothing is sent to the cache proxy.
		if (staffRosterMap == null || staffRosterMap.isEmpty()) {
			return;
		}
		for (ProgramAdminKey key : staffRosterMap.keySet()) {
			ArrayList<StaffMember> resetList = new ArrayList<StaffMember>();
			List<StaffMember> list = staffRosterMap.get(key);
			if (list == null) {
				continue;
			}
			for (StaffMember m : list) {
				if (m.isCheckedIn()) {
					// A null userId resets every checked-in member. Otherwise only the member
					// whose STN username matches, ignoring case, is reset.
					if (userId == null) {
						m.setStatus(StaffMemberStatus.NOT_CHECKED_IN);
						resetList.add(m);
					} else if (m.getProfile().getStnUsername().equalsIgnoreCase(userId)) {
						m.setStatus(StaffMemberStatus.NOT_CHECKED_IN);
						resetList.add(m);
					}
				}
			}
			// Send the reset entries to the cache proxy
			this.cpParent
					.updateStaffRoster(new UpdateStaffRoster(key, resetList,
							this.cpParent.getStationId()));
		}
	}

}
