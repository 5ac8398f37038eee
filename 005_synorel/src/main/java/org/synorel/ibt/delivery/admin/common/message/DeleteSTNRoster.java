/*
 * Asynchronous message listing STNCandidate entries to delete, together with their ProgramAdminKey
 * and the station doing the deletion. Passing a single candidate wraps it in a new one-element
 * list, while the list constructor keeps the caller's list as given. The admin code and program
 * are always read through the key.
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
 * Delete candidate data from STNRoster.
 */
public class DeleteSTNRoster extends AsynchMessageBase implements Serializable {
	private ArrayList<STNCandidate> candidates; // all supervisor would have
												// this
	private ProgramAdminKey programAdminKey; // all supervisor would have this
	/**
	 * Separate from the base class's sender station and not printed, so it plays no part in
	 * equality.
	 */
	private StationId updatingStation; // the station who is deleting candidates from DB

	public DeleteSTNRoster(ProgramAdminKey key,
			ArrayList<STNCandidate> candidates, StationId updatingStation) {
		this.programAdminKey = key;
		this.candidates = candidates;
		this.updatingStation = updatingStation;
	}

	public DeleteSTNRoster(ProgramAdminKey key, STNCandidate candidate, StationId updatingStation) {
		this.programAdminKey = key;
		// A fresh list, so the message owns it and no caller shares it.
		this.candidates = new ArrayList<STNCandidate>();
		this.candidates.add(candidate);
		this.updatingStation = updatingStation;
	}
	
	public StationId getUpdatingStation(){
		return updatingStation;
	}

	/**
	 * Reads through programAdminKey, so a null key makes this and getProgram throw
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
	 * Prints the key and the candidate list only. Two deletions that differ just in
	 * updatingStation produce the same text and so compare equal.
	 */
	public String myToString() {
		StringBuffer buf = new StringBuffer();
		buf.append("\t" + "programAdminKey = " + programAdminKey + "\n");
		buf.append("\t" + StringHelper.listToString("candidates", candidates));
		return buf.toString();
	}
}
