/*
 * Keeps the parent object's candidate rosters, program-admin records, per-program check-in data
 * and staff rosters in step with rosters from the server and with updates from workstations.
 * setSTNRoster and refreshSTNRoster install incoming rosters. They merge local per-candidate state
 * into them, derive statuses from appointment status or the backup maps, and give a shared linked
 * id to candidates that isSameCandidate pairs. The synchronized add, update and delete methods
 * change the stored candidate objects and end with one call to the parent's persist-and-replicate
 * step. initializeSTNRoster and resetSTNRoster move running candidates to computer down after a
 * restart or for one machine. Every method reads state through iasParent, so it must be set before
 * any call.
 */
package org.synorel.ibt.delivery.admin.cp;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.synorel.ibt.delivery.admin.common.AdminUtilities;
import org.synorel.ibt.delivery.admin.common.DemographicsInfoData;
import org.synorel.ibt.delivery.admin.common.GovernmentIdData;
import org.synorel.ibt.delivery.admin.common.ProgramAdmin;
import org.synorel.ibt.delivery.admin.common.ProgramAdminStatus;
import org.synorel.ibt.delivery.admin.common.ProgramAdminType;
import org.synorel.ibt.delivery.admin.common.ProgramCert;
import org.synorel.ibt.delivery.admin.common.ProgramSpecificData;
import org.synorel.ibt.delivery.admin.common.STNAdmin;
import org.synorel.ibt.delivery.admin.common.STNAdminData;
import org.synorel.ibt.delivery.admin.common.STNCandidate;
import org.synorel.ibt.delivery.admin.common.STNCandidateStatus;
import org.synorel.ibt.delivery.admin.common.STNRoster;
import org.synorel.ibt.delivery.admin.common.StaffMember;
import org.synorel.ibt.delivery.admin.common.StaffMemberStatus;
import org.synorel.ibt.delivery.admin.common.StationId;
import org.synorel.ibt.delivery.admin.common.TCAProfile;
import org.synorel.ibt.delivery.admin.common.adminsettings.CIVerifyDemographics;
import org.synorel.ibt.delivery.admin.common.adminsettings.CIVerifyId;
import org.synorel.ibt.delivery.admin.common.message.UpdateSTNRoster;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyMode5;
import org.synorel.ibt.delivery.admin.common.ProgramAdminKey;
import org.synorel.ibt.delivery.common.componentdata.Program;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * IASRoster contains logistics for managing STNRoster objects for the IAS.
 */
class IASRoster implements Serializable {
    private static Logger LOGGER = LoggerFactory.getLogger(IASRoster.class);
    private static final long serialVersionUID = 5316875164958677605L;
    /**
     * These strings are compared case-insensitively with backup status values. The replacement
     * value is then looked up in CANDIDATE_STATUS_MAP, so it has to be a key of that map for the
     * candidate to receive a real status.
     */
    private static final transient String STATUS_IN_PROGRESS = "In progress";
    private static final transient String STATUS_LAUNCH_REQUEST = "Launch request";
    private static final transient String STATUS_COMPUTER_DOWN = "Computer down";

    /**
     * Transient, so it is not serialized. After deserialization it stays null until setIasParent
     * is called, and every method dereferences it.
     */
    private transient IASPersistableObject iasParent;
	
    /**
     * Constructor.
     *
     * @param iasParent   the IAS parent object
     */
    protected IASRoster(IASPersistableObject iasParent) {
        this.iasParent = iasParent;
    }
    
    /**
     * Re-attaches the parent after deserialization, because the transient field comes back null.
     */
    protected void setIasParent(IASPersistableObject iasParent) {
        this.iasParent = iasParent;
    }

    /**
     * Initialize STN roster.
     */
    protected void initializeSTNRoster() {
        // A null map means no roster has been loaded yet, so there are no candidates to recover.
        if (iasParent.rosterList == null) {
            return;
        }

        // Every candidate is unlocked whatever its status, which releases locks held before the
        // restart. Only IN_PROGRESS, BREAK and LAUNCH_REQUEST candidates then move to
        // COMPUTER_DOWN.
        for (STNRoster roster : iasParent.rosterList.values()) {
            for (STNCandidate candidate : roster.getCandidates()) {
                candidate.unlock();

                if (candidate.getStatus().equals(STNCandidateStatus.IN_PROGRESS)
                                || candidate.getStatus().equals(STNCandidateStatus.BREAK)
                                || candidate.getStatus().equals(STNCandidateStatus.LAUNCH_REQUEST)) {
                    candidate.setStatus(STNCandidateStatus.COMPUTER_DOWN);

                    // The CLEP roster write happens only on the primary. If it throws, the error
                    // is logged and the local status change and its audit entry still go ahead.
                    if (CacheProxyMode5.getInstance().isCLEP() &&
                                    CacheProxyMode5.getInstance().getCPFinder().isPrimary()) {
                        try {
                            CacheProxyMode5.getInstance().writeClepRosterCandidate(candidate);
                        } catch (Exception e) {
                            LOGGER.error("Could not write clep roster", e);
                        }
                    }

                    iasParent.cpParent.logSTNCandidateStatusChange(candidate, "initializeSTNRoster");
                }
            }
        }
    }


    /**
     * Reset STN roster.
     *
     * @param machineOrURL   the machine or URL resetting the STN roster
     */
    protected void resetSTNRoster(String machineOrURL) {
        // Requires rosterList to be non-null; there is no null guard here, unlike
        // initializeSTNRoster.
        for (STNRoster roster : iasParent.rosterList.values()) {
            for (STNCandidate candidate : roster.getCandidates()) {
                // Candidates without a CP URL were never placed on a machine. Skipping them also
                // keeps the URL equals call below from dereferencing null.
                if (candidate.getCPurl() == null) {
                    continue;
                }

                // A match on either the URL or the machine id selects the candidate. For example,
                // machineOrURL "ws12" matches a candidate whose machine id is "ws12" even when its
                // URL differs.
                if ((candidate.getCPurl().equals(machineOrURL) || candidate.getCPmachineId().equals(machineOrURL))) {
                    // Unlike initializeSTNRoster, LAUNCH_REQUEST candidates are left as they are,
                    // and only matching IN_PROGRESS or BREAK candidates are unlocked.
                    if (candidate.getStatus().equals(STNCandidateStatus.IN_PROGRESS)
                                    || candidate.getStatus().equals(STNCandidateStatus.BREAK)) {
                        LOGGER.info("unlocking {}", candidate.getApptNum());
                        candidate.unlock();
                        LOGGER.info("setting status of {} to {}", candidate.getApptNum(),
                                    STNCandidateStatus.COMPUTER_DOWN);
                        candidate.setStatus(STNCandidateStatus.COMPUTER_DOWN);
                        iasParent.cpParent.logSTNCandidateStatusChange(candidate, "resetSTNRoster");

                        // Each reset candidate is pushed on its own, under its own program admin
                        // key and with this station's id, through the parent's updateAdminStation.
                        UpdateSTNRoster updateSTNRoster = new UpdateSTNRoster(candidate.getProgramAdminKey(), candidate,
                                                                iasParent.cpParent.getStationId());
                        iasParent.cpParent.updateAdminStation(updateSTNRoster, null);
                    }
                }
            }
        }
    }

    /**
     * Set STN roster.
     *
     * @param stnAdmin the STN admin object
     */
    @SuppressWarnings("unchecked")
    protected void setSTNRoster(STNAdmin stnAdmin, boolean isStartup) {
        // A null admin returns before siteInfoData is touched, so all earlier state stays in
        // place.
        if (stnAdmin == null) {
            LOGGER.info("setSTNRoster():STNAdmin is null!");
            return;
        }

        iasParent.siteInfoData = stnAdmin.getSiteInfoData();
        Map<ProgramAdminKey, STNRoster> stnRosterList =
                        stnAdmin.getRosterList();

        // ------------------------------------------------------------------
        // Remove all progAdmins not represented in the incoming stn roster.
        // But do it only at initial start up.
        // ------------------------------------------------------------------
        if (isStartup) {
                // Only at startup are program admins whose key is missing from the incoming map
                // removed; on later calls they stay even though their roster is dropped when
                // rosterList is replaced below.
                for (ProgramAdmin admin : iasParent.getProgramAdmin()) {
                        if (!stnRosterList.keySet().contains(admin.getProgramAdminKey())) {
                                iasParent.removeProgramAdmin(admin.getProgramAdminKey());
                            }
                    }
            }

        // For each incoming key, local state is first merged into the new roster. IBT status
        // translation then runs, but it changes only candidates still NOT_CHECKED_IN after the
        // merge. Links are built next, and finally the full candidate list is pushed with the flag
        // set to true.
        for (ProgramAdminKey programAdminKey : stnRosterList.keySet()) {
            STNRoster oldRoster = iasParent.rosterList.get(programAdminKey);
            STNRoster newRoster = stnRosterList.get(programAdminKey);

            if (oldRoster != null) {
                mergeRoster(newRoster, oldRoster);
            }

            setSTNStatusFromIBTApptStatus(newRoster);
            createLinkedAppointments(newRoster);

            UpdateSTNRoster updateSTNRoster = new UpdateSTNRoster(programAdminKey, newRoster.getCandidates(),
                            iasParent.cpParent.getStationId(), true);
            iasParent.cpParent.updateAdminStation(updateSTNRoster, null);
        }
        // The whole map is replaced, so rosters for keys absent from the incoming map disappear
        // whether or not this is startup.
        iasParent.rosterList = stnRosterList;

        ProgramSpecificData psd;
        ProgramAdmin progAdmin;
        Date date;

        // ProgramSpecificData is keyed by program, not by admin key. Several admins of one program
        // therefore share, and add check-in data to, the same object.
        for (STNAdminData stnAdminData : stnAdmin.getAdminList()) {
            psd = iasParent.progSpecificData.get(stnAdminData.getProgram());

            if (psd == null) {
                psd = new ProgramSpecificData();
                iasParent.progSpecificData.put(stnAdminData.getProgram(), psd);
            }

            ProgramAdminKey progAdminKey = stnAdminData.getProgramAdminKey();
            progAdmin = iasParent.progAdminList.get(progAdminKey);

            // A new admin is created from the incoming data, while an existing one keeps its admin
            // code and has its other fields overwritten. In both branches a missing admin date
            // becomes the current time and is copied into a fresh Date instance.
            if (progAdmin == null) {
                date = stnAdminData.getAdminDate();

                if (date == null) {
                    date = new Date();
                }

                progAdmin = new ProgramAdmin(stnAdminData.getAdminCode(), stnAdminData.getAdminDescription(),
                                new Date(date.getTime()), stnAdminData.getProgram(),
                                AdminUtilities.PROGRAM_TYPE_MAP.get(stnAdminData.getAdminType()),
                                stnAdmin.getSiteInfoData().getSeatCount());
                iasParent.progAdminList.put(progAdminKey, progAdmin);
            } else {
                date = stnAdminData.getAdminDate();

                if (date == null) {
                    date = new Date();
                }

                progAdmin.setAdminDescription(stnAdminData.getAdminDescription());
                progAdmin.setAdminDate(new Date(date.getTime()));
                progAdmin.setProgram(stnAdminData.getProgram());
                progAdmin.setType(AdminUtilities.PROGRAM_TYPE_MAP.get(stnAdminData.getAdminType()));
                progAdmin.setNumSeats(stnAdmin.getSiteInfoData().getSeatCount());
            }

            // Set unconditionally, so a null test list from the server replaces any earlier list.
            progAdmin.setStnTestList(stnAdminData.getStnTestList());

            // When no config parameters arrive, both the admin and the ProgramSpecificData keep
            // whatever value they had before.
            if (stnAdminData.getAdminConfigParam() != null) {
                LOGGER.info("Source \'{}\' adminConfigParam is:\n{} from", stnAdminData.getDataSource(),
                                stnAdminData.getAdminConfigParam());
                progAdmin.setAdminConfigParameters(stnAdminData.getAdminConfigParam());
                psd.setAdminConfigParam(stnAdminData.getAdminConfigParam());
            }

            // A demographics check-in step is added only when the list is non-empty. Each entry's
            // demographic is collected in the list's order.
            if ((stnAdminData.getDemographicsDataList() != null)
                            && (stnAdminData.getDemographicsDataList().size() > 0)) {
                ArrayList<CIVerifyDemographics.Demographic> demoList = new ArrayList<CIVerifyDemographics.Demographic>();

                for (DemographicsInfoData data : stnAdminData.getDemographicsDataList()) {
                    demoList.add(data.getDemographic());
                }

                psd.addCheckInData(new CIVerifyDemographics(demoList));
            }

            // Ids with type 1 go into usCitizenIdList and every other type into nonCitizenIdList.
            // Unlike demographics, an empty but non-null list still adds a CIVerifyId, with two
            // empty lists.
            if (stnAdminData.getGovernmentIdList() != null) {
                List<GovernmentIdData> usCitizenIdList = new ArrayList<GovernmentIdData>();
                List<GovernmentIdData> nonCitizenIdList = new ArrayList<GovernmentIdData>();

                for (GovernmentIdData data : stnAdminData.getGovernmentIdList()) {
                    if (data.getGovtIdType() == 1) {
                        usCitizenIdList.add(data);
                    } else {
                        nonCitizenIdList.add(data);
                    }
                }

                psd.addCheckInData(new CIVerifyId(usCitizenIdList, nonCitizenIdList));
            }
        }

        // Runs last, so statuses restored from backup override those set by the merge and by IBT
        // translation. This works because the candidates it changes are the same objects now held
        // in rosterList.
        setStatusFromBackup(stnAdmin);
    }
    
    /**
     * keepRoster, the incoming server roster, is changed in place. roster is the local copy and
     * only supplies candidate state. The incoming status overwrites the local one except where the
     * local candidate has a non-null status.
     */
    @SuppressWarnings("unchecked")
    private void mergeRoster(STNRoster keepRoster, STNRoster roster) {
        LOGGER.info("Merging rosters. Roster to keep has {} candidates. Roster with extra info has {} candidates.",
                      keepRoster.getCandidates().size(),
                      roster.getCandidates().size());

        LOGGER.info("Roster-Package-Type-Info (New) from Server ["
                        + keepRoster.getIbt1OrUnifyPackageTypeInfo() + "]");
        LOGGER.info("Roster-Package-Type-Info (Old) in CP ["
                        + roster.getIbt1OrUnifyPackageTypeInfo() + "]");

        LOGGER.info("mergeRoster(): Roster from Server (New) is : \n{}", keepRoster.toString());
        LOGGER.info("mergeRoster(): Roster at Local (Old) is : \n{}", roster.toString());
        // In CLEP mode no field-level merge happens: every local candidate is passed to
        // keepRoster.addCandidate, and server candidates keep their own field values.
        if (CacheProxyMode5.getInstance().isCLEP()) {
        	for (STNCandidate can : (List<STNCandidate>) roster.getCandidates()) {
        		keepRoster.addCandidate(can);
        	}
        	LOGGER.info("After merging roster(CLEP), new roster is:\n{}", keepRoster.toString());
        	return;
        }
        
    // Non-CLEP candidates are matched by appointment number only. Local candidates with no server
    // counterpart are not carried over, and server candidates with no local match are left
    // unchanged.
    ArrayList<STNCandidate> keepCandidates = keepRoster.getCandidates();

    for(STNCandidate keepCandidate: keepCandidates) {
      STNCandidate candidate = roster.findCandidateByAppointmentId(keepCandidate.getApptNum());

      if (candidate != null) {
        // The lock is always copied with the local station id and reason, whatever those values
        // are, so the lock state survives a server refresh.
        keepCandidate.lock(candidate.getLockedStationId(), candidate.getLockReason());

        // Each field is copied only when the local value is non-null, so server values survive
        // wherever the local candidate has none.
        if(candidate.getAssignedWorkstation() != null) {
          keepCandidate.setAssignedWorkstation(candidate.getAssignedWorkstation());
        }

        if(candidate.getRegSysId() != null) {
          keepCandidate.setRegSysId(candidate.getRegSysId());
        }

        if(candidate.getStatus() != null) {
          // The local status wins over the server status
          keepCandidate.setStatus(candidate.getStatus());
        }

        if(candidate.getCPurl() != null) {
          keepCandidate.setCPurl(candidate.getCPurl());
        }

        if(candidate.getCPMacAddress() != null) {
          keepCandidate.setCPMacAddress(candidate.getCPMacAddress());
        }

        if(candidate.getCPmachineId() != null) {
          keepCandidate.setCPmachineId(candidate.getCPmachineId());
        }

        // The launched flag is a primitive with no null case, so it is always copied.
        keepCandidate.setTestLaunched(candidate.isTestLaunched());
      }
    }

      LOGGER.info("After merging roster, new roster is:\n{}", keepRoster.toString());
  }

    /**
     * Refresh STN roster.
     *
     * @param progAdminKey the program admin key
     * @param stnAdmin     the STN admin
     */
    @SuppressWarnings("unchecked")
    protected void refreshSTNRoster(ProgramAdminKey progAdminKey, STNAdmin stnAdmin) {
        // A null admin leaves site info, rosters and TCA profiles unchanged.
        if (stnAdmin == null) {
            return;
        }

        iasParent.siteInfoData = stnAdmin.getSiteInfoData();
        Map<ProgramAdminKey, STNRoster> stnRosterList = 
                        stnAdmin.getRosterList();
        // Only the roster for progAdminKey is touched; rosters under other keys stay as they are.
        STNRoster oldRoster = iasParent.rosterList.get(progAdminKey);
        STNRoster newRoster = stnRosterList.get(progAdminKey);

        // With an old roster, local state is merged and IBT translation is skipped. Without one,
        // statuses come from IBT appointment status instead. This differs from setSTNRoster, which
        // translates in both cases.
        if (newRoster != null) {
            if (oldRoster != null) {
                mergeRoster(newRoster, oldRoster);
            }else {
                setSTNStatusFromIBTApptStatus(newRoster);
            }
            
            createLinkedAppointments(newRoster);
            iasParent.rosterList.put(progAdminKey, newRoster);
        } else {
            // When the server no longer has this key, both its roster and its program admin are
            // dropped.
            iasParent.rosterList.remove(progAdminKey);
            iasParent.progAdminList.remove(progAdminKey);
        }
        
        // The TCA profile list is replaced on every refresh, and the parent then picks the primary
        // profile from it.
        iasParent.tcaProfileList = stnAdmin.getTCAProfileList();
        iasParent.cpParent.setPrimaryTCAProfile(iasParent.tcaProfileList);
        
    // This loop only writes trace output for each incoming key and changes no state.
    if (stnAdmin.getRosterList() != null) {
        STNRoster roster = null;
        
        for (ProgramAdminKey programAdminKey : stnAdmin.getRosterList().keySet()) {
          LOGGER.trace("ProgramAdminKey = [{}]", programAdminKey);
          roster = stnAdmin.getSTNRoster(programAdminKey);
          if (roster != null){
              LOGGER.trace(roster.getIbt1OrUnifyPackageTypeInfo());
          }
        }
      }
    }

  /**
   * Update STN Roster candidate extra info.
   * 
   * @param candidates
   * @param updatingStation
   * @return the merged local candidates
   */
    @SuppressWarnings("unchecked") 
    protected synchronized ArrayList<STNCandidate> updateSTNRoster(
                    List<STNCandidate> candidates,
                    StationId updatingStation) {
        // The result holds the stored local candidates after the update, not the incoming objects.
        ArrayList<STNCandidate> mergedCandidates = new ArrayList<STNCandidate>();

        for (STNCandidate candidate : candidates) {
            // Each candidate's key must have a roster that contains the candidate. Otherwise
            // rosterLocal or candidateLocal is null and the next dereference throws a
            // NullPointerException.
            STNRoster rosterLocal = iasParent.rosterList.get(candidate.getProgramAdminKey());
            STNCandidate candidateLocal = rosterLocal.findCandidate(candidate.getApptNum(), candidate.getRegSysId());

            if (candidate.getAssignedWorkstation() != null) {
                candidateLocal.setAssignedWorkstation(candidate.getAssignedWorkstation());
            }

            // The CLEP write and the audit entry happen only when both statuses are non-null and
            // differ, and both use the incoming candidate. The local status is assigned whenever
            // the incoming one is non-null.
            if (candidate.getStatus() != null) {
                if (candidateLocal.getStatus() != null
                        && !candidateLocal.getStatus().equals(candidate.getStatus())) {

                    if (CacheProxyMode5.getInstance().isCLEP() &&
                            CacheProxyMode5.getInstance().getCPFinder().isPrimary()) {
                        CacheProxyMode5.getInstance().writeClepRosterCandidate(candidate);
                    }

                    iasParent.cpParent.logSTNCandidateStatusChange(candidate, "updateSTNRoster",updatingStation);
                }

                candidateLocal.setStatus(candidate.getStatus());
            }

            if(candidate.getCPurl() != null) {
              candidateLocal.setCPurl(candidate.getCPurl());
            }

            if(candidate.getCPMacAddress() != null) {
              candidateLocal.setCPMacAddress(candidate.getCPMacAddress());
            }

            if(candidate.getCPmachineId() != null) {
              candidateLocal.setCPmachineId(candidate.getCPmachineId());
            }
            
            if (candidate.getRegDataXML() != null) {
                candidateLocal.setRegDataXML(candidate.getRegDataXML());
            }
            
            if (candidate.getExtraRegDataXML() != null) {
                candidateLocal.setExtraRegDataXML(candidate.getExtraRegDataXML());
            }
            
            // ADA options are copied only in CLEP mode, when the incoming object is a different
            // instance from the stored one and carries a non-empty value.
            if (CacheProxyMode5.getInstance().isCLEP() &&
            		candidateLocal != candidate &&
            		candidate.getAdaOptions() != null && !candidate.getAdaOptions().isEmpty()) {
            	candidateLocal.setAdaOptions(candidate.getAdaOptions());
            }
    
            // The score flag travels with the score, and a non-null score is what triggers both
            // the copy and the CLEP write on the primary.
            if (candidate.getTestScore() != null) {
                candidateLocal.setTestScore(candidate.getTestScore());
                candidateLocal.setScoreFlag(candidate.getScoreFlag());
                
                if (CacheProxyMode5.getInstance().isCLEP() &&
                	CacheProxyMode5.getInstance().getCPFinder().isPrimary()) {
                	CacheProxyMode5.getInstance().writeClepRosterCandidate(candidate);
                }
            }

            // The CLEP check-in state is copied on every update, including false values.
            candidateLocal.setClepCheckedInState(candidate.isClepCheckedInState());
            LOGGER.error("CLEP candidatelocal.isClepCheckedInState = " + candidate.isClepCheckedInState());
            
            mergedCandidates.add(candidateLocal);
    }
        
    // One persist-and-replicate covers the whole batch, after every candidate has been merged.
    iasParent.doPersistAndReplicate();

        return mergedCandidates;
    }

   /**
    * Update Status of Linked Appointments to reflect status of base candidate.
    *
    * @param baseCandidate
    * @param candidates
    * @param updatingStation
    * @return the updated candidates
    */
    @SuppressWarnings("unchecked")
    protected synchronized ArrayList<STNCandidate> updateSTNRosterForLinkedAppts(
                STNCandidate baseCandidate,
                List<STNCandidate> candidates, 
                StationId updatingStation) {
    
        // Changes the sibling candidates passed in, not the stored ones by lookup, to follow
        // baseCandidate's status and machine fields.
        ArrayList<STNCandidate> mergedCandidates = new ArrayList<STNCandidate>();
    
        for (STNCandidate candidate : candidates) {    	 
        // The base candidate, found by equals, goes into the result unchanged.
        if (candidate.equals(baseCandidate)) {
        	mergedCandidates.add(baseCandidate);
        	continue;
        }
    	
        if(baseCandidate.getAssignedWorkstation() != null) {
        	candidate.setAssignedWorkstation(baseCandidate.getAssignedWorkstation());
        }
            
        // Only two transitions exist. If base A is IN_PROGRESS, a linked B that is NOT_CHECKED_IN
        // or LINKED_STARTABLE becomes LINKED_PENDING. When A is FINISHED, a LINKED_PENDING B
        // becomes LINKED_STARTABLE. Any other pair keeps its status. The sibling's status must be
        // non-null when the base has either of these statuses.
        if(baseCandidate.getStatus() != null){
        	if (baseCandidate.getStatus().equals(STNCandidateStatus.IN_PROGRESS) &&
        		(candidate.getStatus().equals(STNCandidateStatus.NOT_CHECKED_IN) ||
        		candidate.getStatus().equals(STNCandidateStatus.LINKED_STARTABLE))) {
        			LOGGER.info("Changing status to LINKED_PENDING for appointment {}", candidate.getApptNum());
        			candidate.setStatus(STNCandidateStatus.LINKED_PENDING);
        			iasParent.cpParent.logSTNCandidateStatusChange(candidate, "updateSTNRoster",updatingStation);
        	} else if (baseCandidate.getStatus().equals(STNCandidateStatus.FINISHED) &&
        		candidate.getStatus().equals(STNCandidateStatus.LINKED_PENDING)) {
        			LOGGER.info("Changing status to LINKED_STARTABLE for appointment {}", candidate.getApptNum());
        			candidate.setStatus(STNCandidateStatus.LINKED_STARTABLE);
        			iasParent.cpParent.logSTNCandidateStatusChange(candidate, "updateSTNRoster",updatingStation);
        	}
        }
       
        // Machine fields are copied from the base only where it has values, so linked appointments
        // point at the base candidate's workstation.
        if(baseCandidate.getCPurl()!= null) {
            candidate.setCPurl(baseCandidate.getCPurl());
        }

        if(baseCandidate.getCPMacAddress() != null) {
            candidate.setCPMacAddress(baseCandidate.getCPMacAddress());
        }

        if(baseCandidate.getCPmachineId() != null) {
            candidate.setCPmachineId(baseCandidate.getCPmachineId());
        }    
            
        mergedCandidates.add(candidate);
	}
    
        iasParent.doPersistAndReplicate();
    
        return mergedCandidates;
    }


    /**
     * Add candidates to STN Roster.
     *
     * @param candidates
     * @param updatingStation
     * @return the added candidates
     */
    @SuppressWarnings("unchecked")
    protected synchronized ArrayList<STNCandidate> addSTNRoster(List<STNCandidate> candidates,
                                    StationId updatingStation) {
        // Each candidate goes into the roster for its key, and a new roster is made when none
        // exists. Links are rebuilt across that whole roster after every addition, and the roster
        // is stored back so a new one is registered.
        for (STNCandidate candidate : candidates) {
            STNRoster rosterLocal = iasParent.rosterList.
                            get(candidate.getProgramAdminKey());

            if (rosterLocal == null) {
                rosterLocal = new STNRoster();
            }

            rosterLocal.addCandidate(candidate);
            createLinkedAppointments(rosterLocal);
            iasParent.rosterList.put(candidate.getProgramAdminKey(), rosterLocal);
        }

        iasParent.doPersistAndReplicate();
        // Returns the caller's own list, so the caller must pass an ArrayList for the cast to
        // succeed.
        return (ArrayList<STNCandidate>) candidates;
    }

    /**
     * Delete candidates from STN Roster.
     *
     * @param candidates
     * @param updatingStation
     * @return the deleted candidates
     */
    @SuppressWarnings("unchecked")
    protected synchronized ArrayList<STNCandidate> deleteSTNRoster(List<STNCandidate> candidates,
                                    StationId updatingStation) {
        // The roster for each key must exist, and the candidate is found by appointment number and
        // reg sys id before it is deleted.
        for (STNCandidate candidate : candidates) {
            STNRoster rosterLocal = iasParent.rosterList.
                            get(candidate.getProgramAdminKey());

            STNCandidate candidateLocal = rosterLocal.findCandidate(candidate.getApptNum(), candidate.getRegSysId());
            rosterLocal.deleteCandidate(candidateLocal);
            // After each deletion, candidates left without a link partner lose their linked id.
            resetLinkedAppointments(rosterLocal);
        }

        iasParent.doPersistAndReplicate();
        // Returns the caller's own list, so the caller must pass an ArrayList for the cast to
        // succeed.
        return (ArrayList<STNCandidate>) candidates;
    }



    /**
     * Sets the statuses for the admins and any candidates associated with the admins from the backup
     * status maps, then clears the backups.
     *
     * @param stnAdmin
     */
    @SuppressWarnings("unchecked")
    private void setStatusFromBackup(STNAdmin stnAdmin) {
        // For each admin, the status is looked up first under the full key string. If nothing is
        // found there, the bare admin code is tried as the older key form.
        if (iasParent.progAdminBackup.size() > 0) {
            // Set the admin status levels.
            List<STNAdminData> stnDataList = stnAdmin.getAdminList();

            for (STNAdminData stnAdminData : stnDataList) {
                Program program = stnAdminData.getProgram();
                String key = iasParent.iasHelper.buildFullKeyString(stnAdminData.getProgramAdminKey());
                String oldkey = stnAdminData.getAdminCode();
                String status = iasParent.progAdminBackup.get(key);

                if (status == null) {
                    status = iasParent.progAdminBackup.get(oldkey);
                    if(status != null) {
                        LOGGER.info("Older key found for admin: [{}]\'", oldkey);
                    }else {
                        LOGGER.info("No status found for admin [{}] OR [{}]", key, oldkey);
                    }
                }else {
                    LOGGER.info("New key found for admin: [{}]", key);
                }

                if (status != null) {
                    ProgramAdmin progAdmin = iasParent.getProgramAdmin(stnAdminData.getProgramAdminKey());

                    // A missing admin is created exactly as in setSTNRoster, with the current time
                    // standing in for a missing admin date.
                    if (progAdmin == null) {
                        Date date = stnAdminData.getAdminDate();

                        if (date == null) {
                            date = new Date();
                        }

                        progAdmin = new ProgramAdmin(stnAdminData.getAdminCode(), stnAdminData.getAdminDescription(),
                                new Date(date.getTime()), program, AdminUtilities.PROGRAM_TYPE_MAP.get(stnAdminData.getAdminType()),
                                stnAdmin.getSiteInfoData().getSeatCount());
                        iasParent.progAdminList.put(stnAdminData.getProgramAdminKey(), progAdmin);
                    }

                    progAdmin.addStatus(new ProgramAdminStatus(status));
                    LOGGER.info("Set the status [{}] for program-admin [{}", status, stnAdminData.getProgramAdminKey());
                }
            }

            // Cleared after use so backup statuses are applied only once.
            iasParent.progAdminBackup.clear();
        }

        // Each backup entry maps a full key, or an admin name as the older form, to candidate
        // statuses keyed "apptNum/regSysId". For example, appointment 1234 with reg sys id R9 is
        // looked up as "1234/R9".
        if (iasParent.rosterBackup.size() > 0) {
            // Set the admin/candidate status levels.
            Map<ProgramAdminKey, STNRoster> rosterMap = stnAdmin.getRosterList();
            Set<ProgramAdminKey> keySet = rosterMap.keySet();

            for (ProgramAdminKey paKey : keySet) {
                STNRoster roster = rosterMap.get(paKey);
                String fullKey = iasParent.iasHelper.buildFullKeyString(paKey);
                HashMap<String, String> candidateMap = iasParent.rosterBackup.get(fullKey);

                if (candidateMap == null) {
                    candidateMap = iasParent.rosterBackup.get(paKey.getAdminName());

                    if(candidateMap != null) {
                        LOGGER.info("Candidate map found for older key: [{}]", paKey.getAdminName());
                    }
                }

                if (candidateMap != null) {
                    for (STNCandidate candidate : roster.getCandidates()) {
                        String status = candidateMap.get(candidate.getApptNum() + "/" + candidate.getRegSysId());

                        if (status != null) {
                            // Candidates that were running are restored as computer down
                            if (status.equalsIgnoreCase(STATUS_IN_PROGRESS)
                                    || status.equalsIgnoreCase(STATUS_LAUNCH_REQUEST)) {
                                status = STATUS_COMPUTER_DOWN;
                            }

                            candidate.setStatus(STNCandidateStatus.CANDIDATE_STATUS_MAP.get(status));
                            iasParent.cpParent.logSTNCandidateStatusChange(candidate, "setStatusFromBackup");
                            LOGGER.info("Set the status [{}] for {}/{}", status, candidate.getApptNum(),
                                            candidate.getRegSysId());
                        }
                    }
                }
            }

            // Cleared after use so candidate statuses are restored only once.
            iasParent.rosterBackup.clear();
        }
    }

    /**
     * Helper method to create linked appointment definitions.
     *
     * @param roster roster to parse and create links for
     */
    private void createLinkedAppointments(STNRoster roster) {
        // Checks every ordered pair of distinct candidates. For example, if A and B are the same
        // person and have no ids, the pass with A outer gives A a new id such as "L7" and copies
        // it to B. The pass with B outer then copies B's id back to A, so both end up sharing it.
        LOGGER.info("Creating links for the current roster.");
        List<STNCandidate> candidates = roster.getCandidates();

        for (STNCandidate outerCandidate : candidates) {
            for (STNCandidate innerCandidate : candidates) {
                if (outerCandidate.equals(innerCandidate)) {
                    continue;
                }

                if (outerCandidate.isSameCandidate(innerCandidate)) {
                    if (outerCandidate.getLinkedId() == null) {
                        // The sequence counter is static on STNCandidate, so it is shared by every
                        // roster this class processes.
                        STNCandidate.incrementLinkSequenceNumber();
                        outerCandidate.setLinkedId("L" 
                                        + String.valueOf(STNCandidate.linkSequenceNumber));
                    }

                    innerCandidate.setLinkedId(outerCandidate.getLinkedId());

                    // Logs each pair once, when the inner appointment number sorts after the outer
                    // one.
                    if (0 < innerCandidate.getApptNum().compareTo(outerCandidate.getApptNum())) {
                             LOGGER.info(outerCandidate.getLinkedId() + " : " + outerCandidate.getApptNum() 
                                             + " <----> " + innerCandidate.getApptNum());
                    }
                }
            }
        }
    }

    /**
     * Helper method to reset linked appointment definitions.
     *
     * @param roster roster to parse and reset links for
     */
    private void resetLinkedAppointments(STNRoster roster) {
        // Clears the linked id of any candidate whose id no other candidate shares. For example,
        // if A and B share "L3" and B is deleted, A's id becomes null. Pairs that still share an
        // id keep it without being rechecked with isSameCandidate.
        LOGGER.info("Resetting links for the current roster.");

        List<STNCandidate> candidates = roster.getCandidates();
        for( STNCandidate outerCandidate : candidates) {

            boolean isLinked = false;

            if (outerCandidate.getLinkedId() == null) {
                continue;
            }

            for (STNCandidate innerCandidate : candidates) {
                if (outerCandidate.equals(innerCandidate)) {
                    continue;
                }

                if (innerCandidate.getLinkedId() != null) {
                    if (outerCandidate.getLinkedId().equals(innerCandidate.getLinkedId())) {
                        isLinked = true;
                    }
                }
            }

            if (!isLinked) {
                LOGGER.info("Candidate [{}] no longer has any links.", outerCandidate.getApptNum());
                outerCandidate.setLinkedId(null);
            }
        }      
    }


    /**
     * Set the STNCandidate status from the persisted ibtAppointmentStatus for candidates that are still
     * "Not Checked In".
     */
    private void setSTNStatusFromIBTApptStatus(STNRoster newRoster) {
        // Only candidates that have an IBT status and are still NOT_CHECKED_IN are changed.
        ArrayList<STNCandidate> keepCandidates = newRoster.getCandidates();

        for (STNCandidate keepCandidate : keepCandidates) {
                if (keepCandidate.getIbtApptStatus() != null && 
                                keepCandidate.getStatus().equals(STNCandidateStatus.NOT_CHECKED_IN)) {

                    STNCandidateStatus stnCandidateStatus;

                    // For example, IBT status 0 stays NOT_CHECKED_IN, 750 becomes FINISHED and 300
                    // becomes PAUSED.
                    if (keepCandidate.getIbtApptStatus() == 0) {
                        stnCandidateStatus = STNCandidateStatus.NOT_CHECKED_IN;
                    } else if (keepCandidate.getIbtApptStatus() >= 500) {
                        stnCandidateStatus = STNCandidateStatus.FINISHED;
                    } else {
                        stnCandidateStatus = STNCandidateStatus.PAUSED;
                    }

                    // The parameters are packed into an array to match the varargs form of debug
                    // with four placeholders.
                    Object[] logParms = {keepCandidate.getStatus(), 
                                    stnCandidateStatus, 
                                    keepCandidate.getIbtApptStatus(),
                                    keepCandidate.getApptNum()};

                    LOGGER.debug("Old STN Roster is missing, so setting \'STN Status\' from: \'{}\' to: \'{}\',"
                                    + "by translating from \'IBT appointment status\': \'{}\' for ApptNum: {}",
                                    logParms);
                    keepCandidate.setStatus(stnCandidateStatus);

                }
        }
    }
    
    /**
     * Works directly on the parent's staff map, so changes take effect without any persist call
     * here. A TCA user with certifications joins the staff of each admin key whose program matches
     * a certified program. Every other profile joins the staff of every admin key. Duplicates are
     * detected by profile equality, and at CP startup all members on every list are unlocked.
     */
    public void updateStaffRoster(List<TCAProfile> tcaProfileList, boolean isCPStartUp) {
    	Map<ProgramAdminKey, List<StaffMember>> existingRoster = iasParent.staffRosterMap;
    	for( TCAProfile profile : tcaProfileList ) {
    		List<ProgramCert> certList = profile.getProgramsCertified();
    		// getProgramsCertified is read for every profile, but isEmpty is evaluated only for
    		// TCA users.
    		if(profile.isTCAUser()  && !certList.isEmpty()) {
    			for( ProgramCert cert: certList) {
    				Program pgm = cert.getProgram();
    				for(ProgramAdminKey key: iasParent.getProgramAdminKey()) {
    					if(key.getProgram().equals(pgm)) {
    						List<StaffMember> list = existingRoster.get(key);
    						if(list == null) {
    							list = new ArrayList<StaffMember>();
    							list.add(new StaffMember(profile, StaffMemberStatus.NOT_CHECKED_IN));
    							existingRoster.put(key, list);
    						}else {
    							StaffMember sb = new StaffMember(profile, StaffMemberStatus.NOT_CHECKED_IN);
    							if(!staffMemberExists(list, sb)) {
    								list.add(new StaffMember(profile, StaffMemberStatus.NOT_CHECKED_IN));
    								existingRoster.put(key, list);
    							}
    						}
    					}
    				}
    			}
    		}else {
    			//check to see that this tca is not already on some roster
    			for(ProgramAdminKey key: iasParent.getProgramAdminKey()) {
    				List<StaffMember> list = existingRoster.get(key);
    				if(list == null) {
    					list = new ArrayList<StaffMember>();
    					list.add(new StaffMember(profile, StaffMemberStatus.NOT_CHECKED_IN));
    					existingRoster.put(key, list);
    				}else {
    					StaffMember sb = new StaffMember(profile, StaffMemberStatus.NOT_CHECKED_IN);
    					if(!staffMemberExists(list, sb)) {
    						list.add(sb);
							existingRoster.put(key, list);
						}
    				}
    			}
    		}
    	}
    	if(isCPStartUp) {
    		for(List<StaffMember> list : existingRoster.values()) {
    			if(list != null) {
    				for(StaffMember member: list) {
    					member.unlock();
    				}
    			}
    		}
    	}
    }
    
    /**
     * A linear scan that treats two members as the same when their profiles are equal, whatever
     * their status.
     */
    private boolean staffMemberExists(List<StaffMember> list, StaffMember sb) {
    	for(int i=0; i<list.size(); i++) {
    		StaffMember s = list.get(i);
    		if(s.getProfile().equals(sb.getProfile())) {
    			return true;
    		}
    	}
    	return false;
    }
    
    /**
     * Only members already on this key's staff roster are updated, matched by profile. The
     * incoming member, not the stored one, goes into the result, and unmatched members are left
     * out. getStaffRoster must return a non-null list for the key.
     */
    public ArrayList<StaffMember>  updateStaffRoster(List<StaffMember> staffMembers, StationId updatingStation, ProgramAdminKey key) {
    	ArrayList<StaffMember> mergedMembers = new ArrayList<StaffMember>();
    	for(StaffMember member: staffMembers) {
    		List<StaffMember> rosterList = iasParent.getStaffRoster(key);
    		for(StaffMember existing: rosterList) {
    			if(existing.getProfile().equals(member.getProfile())) {
    				existing.setStatus(member.getStatus());
    				mergedMembers.add(member);
    				break;
    			}
    		}
    		
    	}
    	// One persist-and-replicate runs after all statuses have been copied.
    	iasParent.doPersistAndReplicate();
    	return mergedMembers;
    }
}
