/*
 * Asynchronous message carrying a batch of STNCandidate entries to add, tagged with the
 * ProgramAdminKey they belong to and the station making the change. One constructor keeps the
 * caller's list as given. The other wraps a single candidate in a new one-element list. The admin
 * code and program are not stored separately; they are read through the key on each call.
 */
package org.synorel.ibt.delivery.admin.common.message;

import java.io.Serializable;
import java.util.ArrayList;

import org.synorel.ibt.delivery.admin.common.ProgramAdminKey;
import org.synorel.ibt.delivery.admin.common.STNCandidate;
import org.synorel.ibt.delivery.admin.common.StationId;
import org.synorel.ibt.delivery.common.componentdata.Program;
import org.synorel.util.str.StringHelper;

/**
 * Add new candidate data to STNRoster.
 */
public class AddSTNRoster extends AsynchMessageBase implements Serializable {
	private ArrayList<STNCandidate> candidates; // all supervisor would have
												// this
	
	private ProgramAdminKey programAdminKey; // all supervisor would have this
	/**
	 * Kept apart from the sender station held by the base class, and left out of the string form.
	 */
	private StationId updatingStation; // the station who is adding candidates to DB
	public AddSTNRoster(ProgramAdminKey key, ArrayList<STNCandidate> candidates, StationId updatingStation) {
		this.programAdminKey = key;
		this.candidates = candidates;
		this.updatingStation = updatingStation;
	}

	public AddSTNRoster(ProgramAdminKey key, STNCandidate candidate, StationId updatingStation) {
		this.programAdminKey = key;
		// A fresh list, so later setCandidates or additions do not touch any caller's list.
		this.candidates = new ArrayList<STNCandidate>();
		this.candidates.add(candidate);
		this.updatingStation = updatingStation;
	}
	
	public StationId getUpdatingStation(){
		return updatingStation;
	}
	
	/**
	 * Delegates to the key, so a null programAdminKey makes this and getProgram throw
	 * NullPointerException.
	 */
	public String getAdminCode() {
		return programAdminKey.getAdminName();
	}

	public Program getProgram() {
		return programAdminKey.getProgram();
	}

	public ProgramAdminKey getProgramAdminKey() {
		return programAdminKey;
	}
	
	public ArrayList<STNCandidate> getCandidates() {
		return candidates;
	}
	

	public void setCandidates(ArrayList<STNCandidate> candidates) {
		this.candidates = candidates;
	}

	/**
	 * updatingStation is not printed, and the base class bases equals and hashCode on this text.
	 * Two messages that differ only in updating station therefore compare equal.
	 */
	public String myToString() {
		StringBuffer buf = new StringBuffer();
		buf.append("\t" + "programAdminKey = " + programAdminKey + "\n");
		buf.append("\t" + StringHelper.listToString("candidates", candidates));
		return buf.toString();
	}
}
