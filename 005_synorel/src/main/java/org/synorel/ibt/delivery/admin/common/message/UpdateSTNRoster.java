/*
 * Carries a list of STNCandidate entries for one program administration together with the
 * StationId that sent them. Three constructors cover a ready list, a ready list flagged as the
 * full roster, and a single candidate wrapped in a new one-element list. The list is held by
 * reference and can be swapped through setCandidates, while the admin name and Program are read
 * through the key.
 */
package org.synorel.ibt.delivery.admin.common.message;

import java.io.Serializable;
import java.util.ArrayList;

import org.synorel.ibt.delivery.admin.common.ProgramAdminKey;
import org.synorel.ibt.delivery.admin.common.STNCandidate;
import org.synorel.ibt.delivery.admin.common.StationId;
import org.synorel.ibt.delivery.common.componentdata.Program;
import org.synorel.util.str.StringHelper;

public class UpdateSTNRoster extends AsynchMessageBase implements Serializable {

	private ArrayList<STNCandidate> candidates;
	private ProgramAdminKey programAdminKey;
	private StationId updatingStation;
	/** True when the candidates are the administration's whole roster, not only changed ones. */
	private boolean fullRoster;

	/**
	 * Leaves fullRoster at its default false, so isFullRoster reports false for messages built
	 * this way.
	 */
	public UpdateSTNRoster(ProgramAdminKey inProgramAdminKey,
			ArrayList<STNCandidate> inCandidates, StationId updatingSTN) {
		super();
		this.programAdminKey = inProgramAdminKey;
		this.candidates = inCandidates;
		this.updatingStation = updatingSTN;
	}

	/**
	 * Sends the candidates, marked as the whole roster of the administration when fullRoster is
	 * true.
	 */
	public UpdateSTNRoster(ProgramAdminKey inProgramAdminKey,
			ArrayList<STNCandidate> inCandidates, StationId updatingSTN, boolean fullRoster) {
		// Chains to the three-argument constructor first, so setting the flag is the only thing
		// this one adds.
		this(inProgramAdminKey, inCandidates, updatingSTN);
		this.fullRoster = fullRoster;
	}

	public UpdateSTNRoster(ProgramAdminKey inProgramAdminKey,
			STNCandidate inCandidate, StationId updatingSTN) {
		super();
		this.programAdminKey = inProgramAdminKey;
		// A fresh list lets one candidate travel through the same list getter as the other
		// constructors; fullRoster stays false here too.
		this.candidates = new ArrayList<STNCandidate>();
		this.candidates.add(inCandidate);
		this.updatingStation = updatingSTN;
	}

	public boolean isFullRoster() {
		return fullRoster;
	}

	public StationId getUpdatingStation() {
		return updatingStation;
	}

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

	@Override
	public String myToString() {
		StringBuffer sb = new StringBuffer();
		sb.append("\tprogramAdminKey = ").append(programAdminKey).append("\n");
		sb.append("\t").append(StringHelper.listToString("candidates", candidates));
		return sb.toString();
	}

}
