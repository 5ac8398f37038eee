package org.synorel.ibt.delivery.admin.cp;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.synorel.ibt.delivery.admin.common.ProgramAdmin;
import org.synorel.ibt.delivery.admin.common.STNCandidate;
import org.synorel.ibt.delivery.admin.common.STNRoster;
import org.synorel.ibt.delivery.admin.common.StaffMember;
import org.synorel.ibt.delivery.admin.common.StationId;
import org.synorel.ibt.delivery.admin.common.instruction.stationinstruction.LockResponse;
import org.synorel.ibt.delivery.admin.common.ProgramAdminKey;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manages the locks held by stations on program admins, candidates, staff
 * members and other stations.
 */
class IASLocker implements Serializable {
    private static Logger LOGGER = LoggerFactory.getLogger(IASLocker.class);
    private static final long serialVersionUID = 740130445160123264L;
    /**
     * A list of all stations which are locked in an IAS send list.
     */
    private ArrayList<StationId> lockedStations = new ArrayList<StationId>();
    /**
     * reference to parent DTO.
     */
    private transient IASPersistableObject iasParent;

    /**
     * Constructor.
     *
     * @param iasParent is the parent DTO containing this IASLocker.
     */
    protected IASLocker(IASPersistableObject iasParent) {
        super();
        this.iasParent = iasParent;
    }

    /**
     * Must be called after deserialization, since iasParent comes back null.
     */
    public void setIasParent(IASPersistableObject iasParent) {
        this.iasParent = iasParent;
    }

    /**
     * Lock the complete program admin.
     *
     * @param stationId request station
     * @param progAdminKey key to locate ProgramAdmin to lock.
     * @param lockReason is the reason for lock.
     *
     * @return LockResponse return status +  error message.
     */
    public LockResponse lockProgramAdmin(StationId stationId, ProgramAdminKey progAdminKey, String lockReason) {
        LOGGER.info("ProgramAdminKey: " + progAdminKey + ", Station: " + stationId.getName() + ", Reason: " + lockReason);
        // first check to see if this Programadmin exists.
        ProgramAdmin programAdmin = iasParent.progAdminList.get(progAdminKey);
        if (programAdmin == null) {
            String retString = "";
            LOGGER.info("The program admin does not exist");
            retString = progAdminKey + " does not exist";
            return new LockResponse(false, retString);
        }

        // Check to see if the program admin is itself locked.
        if (programAdmin.getLockedStationId() != null) {
            String retString = programAdmin.buildLockFailureErrorMessage();
            LOGGER.info("lockProgramAdmin(): " + retString);
            return new LockResponse(false, retString);
        }

        // get the roster
        STNRoster roster = iasParent.rosterList.get(progAdminKey);
        // With no roster for this key there are no candidates to check, so the admin can be locked
        // straight away.
        if (roster != null) {
            for (STNCandidate candidate : roster.getCandidates()) {  // candidate is in the roster
                if (candidate.getLockedStationId() != null) {    // the candidate is locked
                    // The message reports the first locked candidate found, not the admin itself.
                    String retString = programAdmin.buildLockFailureErrorMessage(candidate.getLockedStationId(), candidate.getLockedTimestamp(), candidate.getLockReason());
                    LOGGER.info("lockProgramAdmin(): " + retString);
                    return new LockResponse(false, retString);
                }
            }
        }

        // lock the program admin.
        programAdmin.lock(stationId, lockReason);
        LOGGER.info(progAdminKey + "is now locked by station " + stationId.getName());
        return new LockResponse(true);
    }

    /**
     * unlockProgramAdmin() unlock the program admin.
     *
     * @param stationId request station, may be null
     * @param progAdminKey key to locate ProgramAdmin to unlock.
     * @return LockResponse return status +  error message.
     */
    public LockResponse unlockProgramAdmin(StationId stationId, ProgramAdminKey progAdminKey) {
        LOGGER.info("Program/Admin " + progAdminKey + ((stationId != null) ? " Station " + stationId.getName() : ""));
        // first check to see if this ProgramAdmin exists.
        ProgramAdmin programAdmin = iasParent.progAdminList.get(progAdminKey);
        if (programAdmin == null) {
            String retString = "";
            LOGGER.info("The admin does not exist");
            retString = progAdminKey + " does not exist";
            return new LockResponse(false, retString);
        }

        // Check to see if the program admin is locked by someone else, if so we can't unlock it.
        if (programAdmin.getLockedStationId() != null && !programAdmin.getLockedStationId().equals(stationId)) {
            String retVal = programAdmin.buildLockFailureErrorMessage();
            return new LockResponse(false, retVal);
        }

        // Either the program admin is not locked or the same station locked it.
        programAdmin.unlock();
        LOGGER.info(progAdminKey + " has been unlocked" + ((stationId != null) ? " by station " + stationId.getName() : "") + ".");
        return new LockResponse(true);
    }

    /**
     * Administrative release by name. The name match ignores case, every matching admin is
     * unlocked whatever station holds it, and no match is a silent no-op.
     */
    public void unlockProgramAdmin(String adminCode) {
        for (ProgramAdmin progAdmin : iasParent.progAdminList.values()) {
            if (progAdmin.getAdminName().equalsIgnoreCase(adminCode)) {
                progAdmin.unlock();
                LOGGER.info(adminCode + " unlocked.");
            }
        }
    }

    /**
     * Attempt to lock the STNCandidate specified in the Candidate ID and RegSys
     * ID. We should get back the same LockResponse as requesting the admin lock,
     * with the exception that we will also check for an existing admin lock.
     *
     * @param stationId request station
     * @param candidateId appointment number of the candidate
     * @param regSysId registration system id of the candidate
     * @param lockReason is the reason for lock.
     *
     * @return LockResponse return status +  error message.
     */
    public LockResponse lockSTNCandidate(StationId stationId, String candidateId, String regSysId, String lockReason) {
        LOGGER.info("Candidate ID: " + candidateId + " Station: " + stationId.getName() + " RegSysID: " + regSysId);
        STNCandidate candidate = findSTNCandidate(candidateId, regSysId);   // unique appt/regsysid

        if (candidate == null) {
            LOGGER.info("The appointment does not exist");
            return new LockResponse(false, "The appointment [" + candidateId + ", " + regSysId + "] does not exist");
        }

        // The holder check comes before the admin check. A candidate held by another station is
        // therefore reported as such even when the admin is also locked.
        StationId lockedID = candidate.getLockedStationId();
        if (lockedID != null && !lockedID.equals(stationId)) {
            String retVal = candidate.buildLockFailureErrorMessage();
            return new LockResponse(false, retVal);
        }

        ProgramAdmin programAdmin = iasParent.progAdminList.get(candidate.getProgramAdminKey());
        if (programAdmin.getLockedStationId() != null) {
            String retVal = programAdmin.buildLockFailureErrorMessage();
            return new LockResponse(false, retVal);
        }


        // Now lock it.
        candidate.lock(stationId, lockReason);
        LOGGER.info("The appointment [" + candidateId + ", " + regSysId + "] is locked by station " + stationId.getName());
        return new LockResponse(true);
    }

    /**
     * unlockSTNCandidate() unlock the candidate.
     *
     * @param stationId request station
     * @param candidateId appointment number of the candidate
     * @param regSysId registration system id of the candidate
     * @return LockResponse return status +  error message.
     */
    public LockResponse unlockSTNCandidate(StationId stationId, String candidateId, String regSysId) {
        LOGGER.info("Candidate ID: " + candidateId + ", Station: " + stationId.getName() + ", RegSysID: " + regSysId);
        STNCandidate candidate = findSTNCandidate(candidateId, regSysId);

        if (candidate == null) {
            LOGGER.info("The appointment does not exist");
            return new LockResponse(false, "The appointment [" + candidateId + ", " + regSysId + "] does not exist");
        } // else the candidate is in the roster

        if (candidate.getLockedStationId() != null && !candidate.getLockedStationId().equals(stationId)) {
            String retString = candidate.buildLockFailureErrorMessage();
            return new LockResponse(false, retString);
        }

        candidate.unlock();
        LOGGER.info("The appointment [" + candidateId + ", " + regSysId + "] is unlocked by station " + stationId.getName());
        return new LockResponse(true);
    }

    /**
     * Releases the candidate whatever station holds it. An unknown candidate is only logged.
     */
    public void unlockSTNCandidate(String candidateId, String regSysId) {
        STNCandidate candidate = findSTNCandidate(candidateId, regSysId);
        if (candidate == null) {
            LOGGER.info("The appointment does not exist");
        } else {
            candidate.unlock();
            LOGGER.info("The appointment [" + candidateId + ", " + regSysId + "] is unlocked");
        }
    }

    /**
     * Matches by equals, but returns the stored instance. Only that instance carries the lock
     * holder set by lockStation, so callers must read getLockedStationId from the result, not from
     * findMe.
     */
    public StationId findLockedStation(StationId findMe) {
        for (StationId id : lockedStations) {
            if (id.equals(findMe)) {
                return id;
            }
        }
        return null;
    }

    /**
     * Only the list is reset. unlock() is not called on the stations that were in it, so their own
     * lock fields keep their values.
     */
    public void removeStationLocks() {
        lockedStations = new ArrayList<StationId>();
    }

    /**
     * A station lock is recorded twice: on the target StationId object through lock(), and in
     * lockedStations. If the requester already holds the target, success is returned without
     * calling lock again, so the earlier reason stays. candidateId and regSysId are only logged.
     */
    public LockResponse lockStation(StationId requestStation, StationId targetStation, String candidateId, String regSysId, String reason) {
        LockResponse resp;

        if (requestStation != null && targetStation != null) {
            LOGGER.info("targetStation=" + targetStation.getName() + ", requestStation=" + requestStation.getName() + ", candidateId=" + candidateId + ", regSysId= " + regSysId);

            StationId stationLock = findLockedStation(targetStation);
            if (stationLock != null) {
                // The holder is read from the stored instance, because targetStation may be a
                // different but equal object with no lock data.
                if (requestStation.equals(stationLock.getLockedStationId())) {
                    LOGGER.info("Lock denied for station " + targetStation.getName() + ".  Station is already locked by requesting station.");
                    resp = new LockResponse(true, "Locking station " + targetStation.getName());

                } else {
                    LOGGER.info("Lock denied for station" + targetStation.getName() + ". Station is already locked by " + stationLock.getLockedStationId().getName());
                    resp = new LockResponse(false, "Cannot lock " + targetStation.getName() + ". Locked by a different station.");
                }
            } else {
                LOGGER.info("Locking station " + targetStation.getName());
                // The passed targetStation object becomes the stored instance, so later lookups
                // return this object.
                targetStation.lock(requestStation, reason);
                lockedStations.add(targetStation);
                resp = new LockResponse(true, "Locking station " + targetStation.getName());
            }

        } else {
            LOGGER.info("Request and target stations must not be null");
            resp = new LockResponse(false, "Request and target stations must not be null");
        }

        return resp;
    }

    /**
     * Only the station that holds the lock can release it. An unlocked target is reported as a
     * failure, not as success. candidateId and regSysId are only logged.
     */
    public LockResponse unlockStation(StationId requestStation, StationId targetStation, String candidateId, String regSysId) {
        LOGGER.info("Candidate ID: " + candidateId + " RegSysID: " + regSysId);
        LockResponse resp;

        if (requestStation != null && targetStation != null) {
            LOGGER.info("TargetStation=" + targetStation.getName() + ", requestStation=" + requestStation.getName() + ", candidateId=" + candidateId + ", regSysId= " + regSysId);

            StationId stationLock = findLockedStation(targetStation);
            if (stationLock != null) {
                if (stationLock.getLockedStationId().equals(requestStation)) {
                    LOGGER.info("Unlocking station " + targetStation.getName());
                    stationLock.unlock();
                    // Removal uses equals, and stationLock is the stored instance, so exactly this
                    // entry is dropped.
                    lockedStations.remove(stationLock);
                    resp = new LockResponse(true, "Unlocking station " + targetStation.getName());

                } else {
                    LOGGER.info("Cannot unlock " + targetStation.getName() + ". Requester does not have the lock");
                    resp = new LockResponse(false, "Cannot unlock " + targetStation.getName() + ". Requester does not have the lock.");
                }
            } else {
                LOGGER.info("Cannot unlock " + targetStation.getName() + ". Station is not locked.");
                resp = new LockResponse(false, "Cannot unlock " + targetStation.getName() + ". Station is not locked.");
            }

        } else {
            LOGGER.info("Request and target stations must not be null");
            resp = new LockResponse(false, "Request and target stations must not be null");
        }

        return resp;
    }

    /** Finds candidate based on the appt number and reg system id **/
    public STNCandidate findSTNCandidate(String candidateId, String regSysId) {
        // iterate through all rosters and search for the appt # and regsystem
        for (STNRoster roster : iasParent.rosterList.values()) { // loop through all the rosters, i.e. programadmin keys
            for (STNCandidate candidate : roster.getCandidates()) {
                if (candidate.getApptNum().equals(candidateId) && candidate.getRegSysId().equals(regSysId)) {
                    return candidate;
                }
            }
        }
        return null;
    }

    /**
     * Searches only the staff list of the given program admin and matches by profile equality. It
     * returns the stored member, which holds the lock state, not the passed-in object. It returns
     * null when the key has no staff list.
     */
    public StaffMember findStaffMember(StaffMember member, ProgramAdminKey programAdminKey) {
        List<StaffMember> list = iasParent.staffRosterMap.get(programAdminKey);
        if (list == null) {
            return null;
        }
        for (StaffMember m : list) {
            if (m.getProfile().equals(member.getProfile())) {
                return m;
            }
        }
        return null;
    }

    /**
     * Matches on the assigned workstation's name, exactly and case-sensitive. Returns the first
     * match across all rosters.
     */
    public STNCandidate findSTNCandidate(String wksId) {
        // iterate through all rosters and search for the candidate assigned to the workstation
        for (STNRoster roster : iasParent.rosterList.values()) { // loop through all the rosters, i.e. programadmin keys
            for (STNCandidate candidate : roster.getCandidates()) {
                LOGGER.info(candidate.getAssignedWorkstation().getName() + " - " + wksId);
                if (candidate.getAssignedWorkstation().getName().equals(wksId)) {
                    return candidate;
                }
            }
        }
        return null;
    }

    /**
     * Releases every admin, candidate and staff member lock held by stationId. Station locks in
     * lockedStations are left as they are.
     */
    public void removeLock(StationId stationId) {
        for (ProgramAdmin progAdmin : iasParent.getProgramAdmin()) {
            // The null check comes first, so unlocked entries are skipped without calling equals
            // on null.
            if (progAdmin.getLockedStationId() != null && progAdmin.getLockedStationId().equals(stationId)) {
                progAdmin.unlock();
                LOGGER.info(progAdmin.getProgramAdminKey() + " unlocked.");
            }
        }

        for (STNRoster roster : iasParent.rosterList.values()) {
            for (STNCandidate candidate : roster.getCandidates()) {
                if (candidate.getLockedStationId() != null && candidate.getLockedStationId().equals(stationId)) {
                    candidate.unlock();
                    LOGGER.info("[" + candidate.getApptNum() + "/" + candidate.getRegSysId() + "] unlocked");
                }
            }
        }

        for (List<StaffMember> list : iasParent.staffRosterMap.values()) {
            for (StaffMember member : list) {
                if (member.getLockedStationId() != null && member.getLockedStationId().equals(stationId)) {
                    member.unlock();
                    LOGGER.info("[" + member.getProfile().getFirstName() + "/" + member.getProfile().getLastName() + "] unlocked");
                }
            }
        }
    }

    /**
     * Unlocks every program admin whatever station holds it. Candidate and staff locks are
     * untouched.
     */
    public void removeAdminLock() {
        for (ProgramAdmin progAdmin : iasParent.getProgramAdmin()) {
            progAdmin.unlock();
        }
    }

    /**
     * A repeat request from the current holder succeeds and relocks with the new reason. Unlike
     * candidates, staff members are not blocked by an admin lock. stationId must not be null
     * because its name is logged.
     */
    public LockResponse lockStaffMember(StationId stationId, StaffMember staffMember, ProgramAdminKey programAdminKey, String lockReason) {
        LOGGER.info("Candidate ID: " + staffMember + " Station: " + stationId.getName());
        StaffMember member = findStaffMember(staffMember, programAdminKey);
        if (member == null) {
            LOGGER.info("The staff member does not exist");
            return new LockResponse(false, "The staff member[" + staffMember.getProfile().getFirstName() + ", " + staffMember.getProfile().getLastName() + "] does not exist");
        }

        StationId lockedID = member.getLockedStationId();
        if (lockedID != null && !lockedID.equals(stationId)) {
            String retVal = member.buildLockFailureErrorMessage();
            return new LockResponse(false, retVal);
        }
        member.lock(stationId, lockReason);
        LOGGER.info("The staff member " + staffMember.getProfile().getFirstName() + ", " + staffMember.getProfile().getLastName() + " is locked by station " + stationId.getName());
        return new LockResponse(true);
    }

    /**
     * Succeeds when the member is unlocked or is held by stationId. The names logged and returned
     * come from the passed-in staffMember, not from the stored member.
     */
    public LockResponse unlockStaffMember(StationId stationId, StaffMember staffMember, ProgramAdminKey programAdminKey) {
        LOGGER.info("staff member " + staffMember.getProfile().getFirstName() + ", " + staffMember.getProfile().getLastName());
        StaffMember member = findStaffMember(staffMember, programAdminKey);
        if (member == null) {
            LOGGER.info("The staff member " + staffMember.getProfile().getFirstName() + ", " + staffMember.getProfile().getLastName() + " does not exist");
            return new LockResponse(false, "The staff member[" + staffMember.getProfile().getFirstName() + ", " + staffMember.getProfile().getLastName() + "] does not exist");
        }
        
        if (member.getLockedStationId() != null && !member.getLockedStationId().equals(stationId)) {
            String retString = member.buildLockFailureErrorMessage();
            return new LockResponse(false, retString);
        }
        
        member.unlock();
        LOGGER.info("The staff member " + staffMember.getProfile().getFirstName() + ", " + staffMember.getProfile().getLastName() + " is un locked by station " + stationId.getName());
        return new LockResponse(true);
    }

}
