package org.synorel.ibt.delivery.server.controller.candidate;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.synorel.ibt.delivery.common.componentdata.StatusUpdateData;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientInstruction;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.Shutdown;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.registration.StatusBroker;
import org.synorel.ibt.utilities.common.paramdata.ActiveCandidateData;
import org.synorel.ibt.utilities.common.paramdata.ActivityLogEntry;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps track of the active candidate sessions and their activity history.
 */
public class ActiveCandidateProcess implements Serializable {

	private static final Logger Log = LoggerFactory.getLogger(ActiveCandidateProcess.class);

	private static final long serialVersionUID = 2931132126131615697L;

	/**
	 * Activity log entries older than this many milliseconds are dropped: 1000 * 60 * 60 * 24 =
	 * 86,400,000, which is 24 hours.
	 */
	static final int EXPIRED_ACTIVITY_HISTORY_DURATION = 1000 * 60 * 60 * 24;// 24 hours

	/**
	 * Four minutes in milliseconds (60000 * 4 = 240,000). It is both the minimum gap between two
	 * purge passes and the idle age after which a Shutdown instruction forces the session closed.
	 */
	static final int PURGE_TIME_LIMIT = 60000 * 4;

    /**
     * Keyed by candidateId + "." + regSysId, so candidate "A1" in system "R2" is stored under
     * "A1.R2". The map and history are static, so every instance and caller shares one registry.
     */
    private static Map<String, ActiveCandidateData> activeCandidates = Collections
            .synchronizedMap(new Hashtable<String, ActiveCandidateData>());
	private static List<ActivityLogEntry> activityHistory = Collections.synchronizedList(new ArrayList<ActivityLogEntry>());
    /**
     * Starts at class load, so the first purge can run only after PURGE_TIME_LIMIT has passed.
     */
    private static long lastPurgeTimestamp = System.currentTimeMillis();

    /**
     * Vector is synchronized per call, but iterating it while another thread adds or removes a
     * listener can throw ConcurrentModificationException.
     */
    private static Vector<ActiveCandidateListener> candidateListeners = new Vector<ActiveCandidateListener>();

    /**
     * Initializes the list maintained in the process.
     */
	static void clearData() {
        activeCandidates.clear();
		activityHistory.clear();
        lastPurgeTimestamp = System.currentTimeMillis();
	}

    /**
     * Returns <code>ActiveCandidateData</code> object for the specified
     * candidate identifier and registration system identifier.
     *
     * @param candidateId
     *            The candidate identifier.
     * @param regSysId
     *            The registration system identifier.
     * @return <code>ActiveCandidateData</code> object or null.
     */
	public static ActiveCandidateData getActiveCandidateData(String candidateId, String regSysId) {
		return activeCandidates.get(candidateId + "." + regSysId);
	}

    /**
     * Adds a newly registered candidate data to the
     * process.
     *
     * @param activeCandidate
     *            The <code>ActiveCandidateData</code> object to be added.
     */
	public static void addActiveCandidate(ActiveCandidateData activeCandidate) {
		// An entry with the same candidate and registration system replaces the earlier one, and
		// listeners are still notified as a new start.
		activeCandidates.put(activeCandidate.getCandidateId() + "." + activeCandidate.getRegSysId(), activeCandidate);
        Vector<ActiveCandidateListener> listeners = getCandidateListeners();
        for (ActiveCandidateListener listener : listeners) {
            listener.candidateStarted(activeCandidate.getRegSysId(),
                    activeCandidate.getCandidateId());
        }
    }

    /**
     * Updates the active timestamp of a candidate for the given candidate
     * identifier and registration system identifier.
     *
     * @param candidateId
     *            The candidate identifier.
     * @param regSysId registration system Id
     */
	public static void updateActiveTimestamp(String candidateId, String regSysId) {
		ActiveCandidateData candidate = null;
		candidate = getActiveCandidateData(candidateId, regSysId);
		if (candidate != null) {
			candidate.setActiveTimestamp();
		}
	}

    /**
     * This method is used to set the CPU time of this candidate session data.
     *
     * @param candidateId
     *            The candidate identifier.
     * @param regSysId
     *            The registration system identifier.
     */
	public static void setCpuTime(String candidateId, String regSysId) {
		ActiveCandidateData candidate = null;
		candidate = getActiveCandidateData(candidateId, regSysId);
		if (candidate != null) {
			candidate.setCpuTime();
		}
	}

    /**
     * Removes a <code>ActiveCandidateData</code> object from the
     * active candidate list.
     *
     * @param candidateId
     *            The candidate identifier.
     * @param regSysId
     *            registration system Id
     * @return The <code>ActiveCandidateData</code> object that has been removed
     *         from the active candidate list.
     */
	public static ActiveCandidateData removeActiveCandidate(String candidateId, String regSysId) {
		return activeCandidates.remove(candidateId + "." + regSysId);
	}

    /**
     * This method is used to obtain the number of users that are in the system.
     *
     * @return The number of <code> ActiveCandidateData </code> objects in the
     *         active candidate list.
     */
	public static int getActiveCandidateCount() {
        // May remove stale candidates before counting, so the result can be smaller than
        // getActiveCandidateCountWoPurgeFailed().
        purgeFailed();
		int count = activeCandidates.size();
        Log.info("getActiveCandidateCount() = {}", count);
        return count;
	}

	/**
	 * Counts without purging first, so candidates whose heartbeat has lapsed are still included.
	 */
	public static int getActiveCandidateCountWoPurgeFailed() {
		return activeCandidates.size();
	}

	/**
	 * Obtains the section number that the specified candidate is currently taking.
	 * @param candidateId identifier of the candidate
	 * @param regSysId registration system's identifier
	 * @return the section number the specified candidate is currently taking; -1 if the
	 * candidate is not in the process
	 */
	public static int getSectionNumber(String candidateId, String regSysId) {
		ActiveCandidateData candidate = getActiveCandidateData(candidateId, regSysId);
		if (candidate != null) {
			return candidate.getSectionNumber();
		}
		return -1;
	}

	/**
	 * Get section list of all candidates in active candidate table
	 *
	 * @return
	 * 		"NA" (default when active candidate table is empty) or
	 * 		sections occupied by candidate1 (section number1), candidate2 (section number2),...
	 */
	public static String getAllSectionNumber() {
		HashMap<Integer, Integer> sectionList = new HashMap<>();
		synchronized (activeCandidates) {
		for(ActiveCandidateData data:activeCandidates.values()){
			if (null!=sectionList.get(data.getSectionNumber())){
				int number = sectionList.get(data.getSectionNumber());
				number +=1;
				sectionList.put(data.getSectionNumber(), number);
			}else{
				sectionList.put(data.getSectionNumber(),1);
			}
		}
		}
		if (sectionList.size()==0)
			return "NA";
		String s="";
		for (int sectionNumber:sectionList.keySet()){
			s= s+ sectionNumber +" ("+ sectionList.get(sectionNumber)+ "),";
		}
		// Drops the trailing comma. The map is non-empty at this point, so s holds at least one
		// entry.
		return s.substring(0,s.length()-1);
	}

	/**
	 * Sets the section number for a specified candidate.
	 * @param candidateId identifier of the candidate
	 * @param regSysId registration system's identifier
	 * @param sectionNumber section number of the candidate
	 */
	public static void setSectionNumber(String candidateId,String regSysId,int sectionNumber) {
		ActiveCandidateData candidate = getActiveCandidateData(candidateId, regSysId);
		if (candidate != null) {
			candidate.setSectionNumber(sectionNumber);
		}
	}

    /**
     * This method is used to obtain the list of <code>ActiveCandidateData</code>
     * that are in the active candidate list.
     *
     * @return An array of <code>ActiveCandidateData</code> objects or null.
     */
	public static ActiveCandidateData[] getActiveCandidates() {
        purgeFailed();
        return getActiveCandidatesWoPurgeFailed();
	}

	/**
	 * Returns null when the map is empty. Size is read twice without a lock, so a concurrent
	 * change can leave null slots or cause a larger array to be allocated.
	 */
	public static ActiveCandidateData[] getActiveCandidatesWoPurgeFailed() {
		ActiveCandidateData [] candidateList = null;
		if (activeCandidates.size() > 0) {
			candidateList = new ActiveCandidateData[activeCandidates.size()];
			activeCandidates.values().toArray(candidateList);
		}
		return candidateList;
	}

    /**
     * This method is used to obtain the instructions that has been sent from
     * Admin Console for a specific candidate.
     *
     * @param candidateId
     *            The candidate identifier.
     * @param regSysId
     *            The registration system identifier.
     * @return The instructions defined on the candidate, or null.
     */
	public static ClientInstruction[] getInstruction(String candidateId, String regSysId) {
		ActiveCandidateData candidate = getActiveCandidateData(candidateId, regSysId);
		if (candidate != null) {
			return candidate.getInstruction();
		}
		return null;
	}

    /**
     * This method is used to set the instructions.
     *
     * @param candidateId
     *            The candidate identifier.
     * @param regSysId
     *            The registration system identifier.
     * @param inst
     *            The client instruction.
     * @return The message that specifies the candidate has been updated or it
     *         is not in the active list.
     */
	public static String setInstruction(String candidateId, String regSysId, ClientInstruction[] inst) {
		String msg = null;
		ActiveCandidateData candidate = getActiveCandidateData(candidateId, regSysId);
		if (candidate != null) {
            // Every other instruction, and a Shutdown to a recently active candidate, is stored on
            // the candidate for the client to pick up.
            if (System.currentTimeMillis() - candidate.getActiveTimestamp() > PURGE_TIME_LIMIT
                    && inst[0] instanceof Shutdown) {
                if (candidate.getCandidateProcess() != null) {
                    try {
                        // If the candidate's process cannot be removed, the code falls back to
                        // writing status 33 with "Force Shutdown" directly and dropping the
                        // candidate from the map.
                        candidate.getCandidateProcess().removeAll(null, null);
                    } catch (Throwable t) {
                        Log.error("setInstruction()", t);
                        try {
                            StatusUpdateData statusData = new StatusUpdateData(candidateId, regSysId, StatusBroker.STATUS_CODE_SYSTEM_ERROR_RESTARTABLE);
                            statusData.setSubStatus("Force Shutdown");
                            statusData.setTimestamp(new Timestamp(System.currentTimeMillis()));
                            statusData.setTestModeCode(12);
                            ServerUtility.getResult1AccessTestSession().updateAppointmentStatus(statusData);
                            // Removal happens only after the status update succeeds. If the update
                            // fails, the candidate stays listed.
                            removeActiveCandidate(candidateId, regSysId);
                        } catch (Exception e) {
                            Log.error("Unable to set the status to 33 for [{}, {}]", candidateId, regSysId);
                        }
                    }
                } else {
                    try {
                        StatusUpdateData statusData = new StatusUpdateData(candidateId, regSysId, StatusBroker.STATUS_CODE_SYSTEM_ERROR_RESTARTABLE);
                        statusData.setSubStatus("Force Shutdown");
                        statusData.setTimestamp(new Timestamp(System.currentTimeMillis()));
                        statusData.setTestModeCode(12);
                        ServerUtility.getResult1AccessTestSession().updateAppointmentStatus(statusData);
                        removeActiveCandidate(candidateId, regSysId);
                    } catch (Exception e) {
                        Log.error("Unable to set the status to 33 for [{}, {}]", candidateId, regSysId);
                    }
                }
            } else {
                candidate.setInstruction(inst);
            }
            // The success message is returned even if the forced shutdown failed; the failure is
            // only logged.
            msg = "The instructions have set successfully for the candidate: " + candidateId + ", regSysId: " + regSysId;
		} else {
			msg = "The candidate: " + candidateId + ", regSysId: " + regSysId + ", is not in the active list!";
		}
		return msg;
	}

    /**
     * Ends the sessions of candidates whose last activity is older than two
     * heartbeat intervals.
     */
    public static void purgeFailed() {
        if (ServerProperties.getContainerType() == 1) {
            if (System.currentTimeMillis() - lastPurgeTimestamp > PURGE_TIME_LIMIT) {
	    		long heartbeatInterval = ServerProperties.getHeartbeatInterval();
                lastPurgeTimestamp = System.currentTimeMillis();
				List<ActiveCandidateData> removeList = new ArrayList<ActiveCandidateData>();
                synchronized (activeCandidates) {
                for (ActiveCandidateData data : activeCandidates.values()) {
                    Log.debug("Checking candidate {} with active timestamp = {}", data.getCandidateId(), data.getActiveTimestamp());
					// A candidate is stale when its last activity is older than two heartbeats.
					// For example, a 30,000 ms interval gives a 60,000 ms limit.
					if(lastPurgeTimestamp - data.getActiveTimestamp() > heartbeatInterval * 2) {
                        Log.debug("Adding candidate {} to remove list ", data.getCandidateId());
                        removeList.add(data);
                    }
                }
                }
                // Stale candidates are collected first and ended afterwards, because
                // setCandidateEnded removes map entries and doing so while iterating values()
                // would break the loop.
                for (ActiveCandidateData candidate : removeList) {
                    setCandidateEnded("SERVER ERROR", candidate.getCandidateId(), candidate.getRegSysId());
                }
            }
        }
    }

    /**
     * This method is invoked when the candidate has ended the session.
     *
     * @param status
     *            The status that will be recorded for the session.
     * @param candidateId
     *            The candidate identifier.
     * @param regSysId
     *            The registration system identifier
     */
	protected static void setCandidateEnded(String status, String candidateId, String regSysId) {
		ActiveCandidateData candidate = removeActiveCandidate(candidateId, regSysId);
		if (candidate != null) {
			activityHistory.add(new ActivityLogEntry(status, candidate.getCandidateId(), candidate.getRegSysId()));
		}

		removeExpiredActivityLog();

        Vector<ActiveCandidateListener> listeners = getCandidateListeners();
        for (ActiveCandidateListener listener : listeners) {
            listener.candidateEnded(regSysId, candidateId);
        }

    }

    /**
     * This method is used to obtain the activity history.
     *
     * @return The array of <code>ActivityLogEntry</code> tracked during the
     *         candidate sessions.
     */
	public static ActivityLogEntry[] getActivityHistory() {
		// Returns null, not an empty array, when the history is empty.
		ActivityLogEntry[] history = null;
		if (activityHistory.size() > 0) {
			history = new ActivityLogEntry[activityHistory.size()];
			activityHistory.toArray(history);
		}
		return history;
	}

    public static long getLastPurgeTimestamp() {
        return lastPurgeTimestamp;
    }

    public static void setLastPurgeTimestamp(long theTimestamp) {
        lastPurgeTimestamp = theTimestamp;
    }

    public static void removeExpiredActivityLog() {
		long now = System.currentTimeMillis();
		List<ActivityLogEntry> removeList = new ArrayList<ActivityLogEntry>();
		// Locks the synchronized list explicitly, since iterating it needs the lock even though
		// single calls do not.
		synchronized (activityHistory) {
			for (ActivityLogEntry entry : activityHistory) {
				if(now - entry.getTimeStamp() > EXPIRED_ACTIVITY_HISTORY_DURATION)
					removeList.add(entry);
			}
			for (ActivityLogEntry expiredEntry : removeList) {
				activityHistory.remove(expiredEntry);
			}
		}	
	}

    /**
     * This method adds an activity history entry based on the specified
     * parameters.
     * 
     * @param activity
     *            The activity that needs to be tracked.
     * @param candidateId
     *            The candidate identifier.
     * @param regSysId
     *            registration system Id
     */
    public static void addActiveHistory(String activity, String candidateId, String regSysId) {
        activityHistory.add(new ActivityLogEntry(activity, candidateId, regSysId));
    }

    /**
     * Returns the candidate listeners.
     * 
     * @return a vector holding the candidate listeners.
     */
    public static Vector<ActiveCandidateListener> getCandidateListeners() {
        return candidateListeners;
    }

    /**
     * Adds a candidate listener.
     * 
     * @param candidateListener
     *            a candidate listener.
     */
    public static void addCandidateListener(ActiveCandidateListener candidateListener) {
        candidateListeners.add(candidateListener);
    }

    /**
     * Removes a candidate listener.
     * 
     * @param candidateListener
     *            a candidate listener.
     */
    public static void removeCandidateListener(ActiveCandidateListener candidateListener) {
        candidateListeners.remove(candidateListener);
    }
}
