/*
 * Keeps a static, process-wide registry of running test sessions keyed by candidateId + "." +
 * regSysId. It also keeps a rolling history of ended sessions and a list of listeners told when
 * sessions start or end. Callers add a candidate when its session starts, then update its
 * timestamp, section and pending client instructions while it runs. The count and list getters
 * first call purgeFailed, which ends candidates whose timestamp has gone stale. setCandidateEnded
 * moves an ended candidate into the history, drops entries older than a day and notifies
 * listeners.
 */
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

import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientInstruction;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.Shutdown;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.utilities.common.paramdata.ActiveCandidateData;
import org.synorel.ibt.utilities.common.paramdata.ActivityLogEntry;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActiveCandidateProcess implements Serializable {
	private	static final Logger logger = LoggerFactory.getLogger(ActiveCandidateProcess.class);
	
	private static final long serialVersionUID = 2931132126131615697L;
	
	/**
	 * 24 hours in milliseconds (86,400,000), which fits in an int; history entries older than this
	 * are dropped.
	 */
	static final int EXPIRED_ACTIVITY_HISTORY_DURATION = 24 * 60 * 60 * 1000;
	/**
	 * 4 minutes (240,000 ms). It is the minimum gap between purges, and the idle time after which
	 * setInstruction treats a Shutdown as a forced teardown.
	 */
	static final int PURGE_TIME_LIMIT = 4 * 60 * 1000;
	
	/**
	 * Every lookup builds the key the same way. Iterating the map's values must hold the map's
	 * lock, as getAllSectionNumber and purgeFailed do.
	 */
	private static Map<String, ActiveCandidateData> activeCandidates = Collections.synchronizedMap(new Hashtable<String, ActiveCandidateData>()); //<candidateId.regSysId, candidate>
	private static List<ActivityLogEntry> activityHistory = Collections.synchronizedList(new ArrayList<ActivityLogEntry>());
	/**
	 * Set at class load, so the first purge can run no sooner than four minutes later.
	 */
	private static long lastPurgeTimestamp = System.currentTimeMillis();
	private static Vector<ActiveCandidateListener> candidateListeners = new Vector<ActiveCandidateListener>();
	
	
	/**
	 * Empties both collections and restarts the purge timer, but leaves listeners registered.
	 */
	static void clearData(){
		activeCandidates.clear();
		activityHistory.clear();
		lastPurgeTimestamp = System.currentTimeMillis();
	}
	
	public static ActiveCandidateData getActiveCandidateData(String candidateId, String regSysId){
		return activeCandidates.get(candidateId + "." + regSysId);
	}
	
	/**
	 * An entry with the same key is replaced. Listeners are notified on every call, replacements
	 * included.
	 */
	public static void addActiveCandidate(ActiveCandidateData candidate){
		activeCandidates.put(candidate.getCandidateId()+"."+candidate.getRegSysId(), candidate);
		for(ActiveCandidateListener cl:getCandidateListeners())
			cl.candidateStarted(candidate.getRegSysId(), candidate.getCandidateId());
	}
	
	public static void updateActiveTimestamp(String candidateId, String regSysId){
		ActiveCandidateData candidate = getActiveCandidateData(candidateId, regSysId);
		if(candidate != null)
			candidate.setActiveTimestamp(); 
	}
	
	public static void setCpuTime(String candidateId, String regSysId){
		ActiveCandidateData candidate = getActiveCandidateData(candidateId, regSysId);
		if(candidate != null)
			candidate.setCpuTime();
	}
	
	public static ActiveCandidateData removeActiveCandidate(String candidateId, String regSysId){
		return activeCandidates.remove(candidateId + "." + regSysId);
	}
	
	
	/**
	 * @return The number of active test session 
	 */
	public static int getActiveCandidateCount(){
		// May end stale candidates first, so the count can drop between two calls with no explicit
		// removal.
		purgeFailed();

		logger.info("getActiveCandidateCount() = {}", activeCandidates.size());
		return activeCandidates.size();
	}
	
	/**
	 * Returns the number of active tests without purging the failed candidates. 
	 * Use it when we don't need to perform the purging operation. 
	 * @return The number of active candidates
	 */
	public static int getActiveCandidateCountWoPurgeFailed() {
		return activeCandidates.size();
	}

	public static int getSectionNumber(String candidateId, String regSysId) {
		int sectionNumber = -1;
		ActiveCandidateData candidate = getActiveCandidateData(candidateId, regSysId);
		if(candidate != null)
			sectionNumber = candidate.getSectionNumber();
		
		return sectionNumber;
	}
	
	/**
	 * Counts candidates per section and formats the result as comma-joined "section (count)"
	 * pairs. For example, candidates in sections 1, 1 and 2 give "1 (2),2 (1)". The order follows
	 * HashMap key iteration and is not sorted, and an empty registry gives "NA".
	 */
	public static String getAllSectionNumber(){
		HashMap<Integer, Integer> sectionCount = new HashMap<Integer, Integer>();
		synchronized(activeCandidates){
		for(ActiveCandidateData candidate:activeCandidates.values()){
			if(sectionCount.get(candidate.getSectionNumber()) != null){
				int count = sectionCount.get(candidate.getSectionNumber());
				sectionCount.put(candidate.getSectionNumber(), ++count);
			}else
				sectionCount.put(candidate.getSectionNumber(), 1);
		}
		}

		if(sectionCount.size() == 0)
			return "NA";
		else{
			//Convert it to this format section(# of candidates) for example
			// "1 (20),2 (30),3 (25),4 (2)"
			String value = "";
			for(int section:sectionCount.keySet()){
				value += (section + " (" + sectionCount.get(section) + "),");
			}
			// Drops the trailing comma the loop leaves after the last pair.
			return value.substring(0, value.length() - 1);
		}
	}
	
	public static void setSectionNumber(String candidateId, String regSysId, int sectionNumber) {
		ActiveCandidateData candidate = getActiveCandidateData(candidateId, regSysId);
		if(candidate != null)
			candidate.setSectionNumber(sectionNumber);
	}
	
	/**
	 * Like the WoPurgeFailed variant, returns null rather than an empty array when nobody is
	 * active.
	 */
	public static ActiveCandidateData[] getActiveCandidates(){
		purgeFailed();
		return getActiveCandidatesWoPurgeFailed();
	}
	
	/**
	 * Returns the candidates without performing the purge failed operation. 
	 * To be use when the purging operation is already done at another method. 
	 * @return Active candidates.  
	 */
	public static ActiveCandidateData[] getActiveCandidatesWoPurgeFailed(){
		ActiveCandidateData[] activeCandidatesArray = null;
		if(activeCandidates.size() > 0){
			activeCandidatesArray = new ActiveCandidateData[activeCandidates.size()]; 
			activeCandidates.values().toArray(activeCandidatesArray);
		}
		return activeCandidatesArray;
	}
	
	public static ClientInstruction[] getInstruction(String candidateId, String regSysId) {
		ClientInstruction[] instructions = null;
		ActiveCandidateData candidate = getActiveCandidateData(candidateId, regSysId);
		if(candidate != null)
			instructions = candidate.getInstruction();
		
		return instructions;
	}
	
	/**
	 * Returns a message instead of throwing when the candidate is unknown. If the candidate has
	 * been idle longer than PURGE_TIME_LIMIT and the first instruction is a Shutdown, the
	 * instructions are not stored and the session is torn down instead. Once the candidate is
	 * found, the success message is returned on every path, including the teardown path and failed
	 * status updates.
	 */
	public static String setInstruction(String candidateId, String regSysId, ClientInstruction[] instructions){
		ActiveCandidateData candidate = getActiveCandidateData(candidateId, regSysId);
		if(candidate == null)
			return "The candidate: " + candidateId + ", regSysId: "
					+ regSysId + ", is not in the active list!";
		
		long now = System.currentTimeMillis();
		// instructions[0] is read only when the candidate is stale, so an empty array fails only
		// in that case.
		if(now - candidate.getActiveTimestamp() > PURGE_TIME_LIMIT && instructions[0] instanceof Shutdown){
			if(candidate.getCandidateProcess() != null){
				try{
					// If removeAll completes, no status update or registry removal happens here;
					// both run only in the catch below.
					candidate.getCandidateProcess().removeAll();
				}catch(Throwable t){
					logger.error("setInstruction()", t);
					try{
						ServerUtility.getResult1AccessTestSession().updateAppointmentStatus(candidateId, regSysId, 33, "Force Shutdown", new Timestamp(System.currentTimeMillis()), 12);
						removeActiveCandidate(candidateId, regSysId);
					}catch (Exception e) {
						logger.error("Unable to set the status to 33 for [{}, {}]", candidateId, regSysId);
						}
				}
			}
			else{
				//Set DB status
				try{
					// With no candidate process to tear down, the database status is set and the
					// entry removed directly. If the update throws, the removal is skipped and the
					// candidate stays listed.
					ServerUtility.getResult1AccessTestSession().updateAppointmentStatus(candidateId, regSysId, 33, "Force Shutdown", new Timestamp(System.currentTimeMillis()), 12);
					removeActiveCandidate(candidateId, regSysId);
				}catch (Exception e) {
					logger.error("Unable to set the status to 33 for [{}, {}]", candidateId, regSysId);
				}
			}
		}
		else
			candidate.setInstruction(instructions);
		
		return "The instructions have set successfully for the candidate: " + candidateId + ", regSysId: " + regSysId;
	}
	
	
	/**
	 * Purge active test session if it has been inactive longer than a certain period
	 */
	public static void purgeFailed() {
		// Runs only for container type 1 and at most once per PURGE_TIME_LIMIT. The timestamp is
		// moved before the scan, so later calls within four minutes do nothing.
		if(ServerProperties.getContainerType() == 1)
			if(System.currentTimeMillis() - lastPurgeTimestamp > PURGE_TIME_LIMIT){
				long hearbeatInterval = ServerProperties.getHeartbeatInterval();
				long now = System.currentTimeMillis();
				lastPurgeTimestamp = now;
				ArrayList<ActiveCandidateData> removeList = new ArrayList<ActiveCandidateData>();
				synchronized(activeCandidates){
				for(ActiveCandidateData candidate:activeCandidates.values()){
					logger.debug("Checking candidate {} with active timestamp = {}", candidate.getCandidateId(), candidate.getActiveTimestamp());
					// A candidate is stale after two heartbeat intervals. With a 30,000 ms
					// interval, one idle for 60,001 ms or more is ended.
					if(now - candidate.getActiveTimestamp() > hearbeatInterval * 2){
						logger.debug("Adding candidate {} to remove list ", candidate.getCandidateId());
						removeList.add(candidate);
					}
				}
				}
				// Candidates are ended after the synchronized scan because setCandidateEnded
				// removes them from the map, which would break the iteration over its values.
				for(ActiveCandidateData candidate:removeList){
					setCandidateEnded("SERVER ERROR",
							candidate.getCandidateId(), candidate.getRegSysId());
				}
			}		
	}	

	/**
	 * Add the active candidate to the history record.
	 * 
	 * @param statusReason
	 * @param candidateId
	 * @param regSysId
	 */
	protected static void setCandidateEnded(String statusReason, String candidateId,
			String regSysId) {
		// The history entry is added only if the candidate was still registered, but listeners are
		// told in either case.
		ActiveCandidateData candidate = removeActiveCandidate(candidateId, regSysId);
		if(candidate != null)
			activityHistory.add(new ActivityLogEntry(statusReason, candidate
				.getCandidateId(), candidate.getRegSysId()));
		
		//Remove all expired activity log entries 
		removeExpiredActivityLog();
		
		for(ActiveCandidateListener cl:getCandidateListeners())
			cl.candidateEnded(regSysId, candidateId);
	}
	
	/**
	 * Returns null, not an empty array, when the history is empty.
	 */
	public static ActivityLogEntry[] getActivityHistory(){
		ActivityLogEntry[] history = null;
		if(activityHistory.size() > 0){
			history = new ActivityLogEntry[activityHistory.size()];
			activityHistory.toArray(history);
		}
		return history;
	}

	public static long getLastPurgeTimestamp() {
		return lastPurgeTimestamp;
	}

	public static void setLastPurgeTimestamp(long lastPurgeTimestamp) {
		ActiveCandidateProcess.lastPurgeTimestamp = lastPurgeTimestamp;
	}
	
	/**
	 * Collects expired entries first and removes them after the loop, because removing inside the
	 * for-each would throw ConcurrentModificationException.
	 */
	public static void removeExpiredActivityLog(){
		long now = System.currentTimeMillis();
		ArrayList<ActivityLogEntry> removeList = new ArrayList<ActivityLogEntry>();
		for(ActivityLogEntry log:activityHistory){
			if(now - log.getTimeStamp() > EXPIRED_ACTIVITY_HISTORY_DURATION)
				removeList.add(log);
		}
		
		for(ActivityLogEntry log:removeList){
			activityHistory.remove(log);
		}
	}
	
	/**
	 * Adds a history entry without touching the active registry or expiring old entries.
	 */
	public static void addActiveHistory(String statusReason, String candidateId, String regSysId){
		activityHistory.add(new ActivityLogEntry(statusReason, candidateId, regSysId));		
	}

	/**
	 * @return the candidateListeners
	 */
	public static Vector<ActiveCandidateListener> getCandidateListeners() {
		// Returns the live Vector, so changes to it change who is notified on start and end.
		return candidateListeners;
	}
	
	/**
	 * @param candidateListener the listener to add
	 */
	public static void addCandidateListener(ActiveCandidateListener candidateListener){
		candidateListeners.add(candidateListener);
	}
	
	public static void removeCandidateListener(ActiveCandidateListener candidateListener){
		candidateListeners.remove(candidateListener);
	}
}
