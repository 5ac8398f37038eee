/*
 * Carries one ProgramSpecificData object as a station instruction and builds a short summary of it
 * for the shared instruction text. The summary gives only the element counts of the check-in and
 * test-setup collections, not their contents, and handles the object or either collection being
 * null.
 */
package org.synorel.ibt.delivery.admin.common.instruction.stationinstruction;

import java.io.Serializable;

import org.synorel.ibt.delivery.admin.common.ProgramSpecificData;

public class PostProgramSpecificDataResponse extends StationInstructionBase
		implements Serializable {

	private ProgramSpecificData psd;

	public PostProgramSpecificDataResponse(ProgramSpecificData psd) {
		this.psd = psd;
	}

	public ProgramSpecificData getPsd() {
		return psd;
	}

	/**
	 * Returns early with a fixed note when psd is null, so the size calls below never run on a
	 * null object. Otherwise each collection adds either its element count or a "No ..." line.
	 */
	public String myStationInstructionToString() {
		StringBuffer sb = new StringBuffer("PostProgramSpecificDataResponse:");
		if (psd == null) {
			sb.append("NO ProgramSpecificData object exists!");
			return sb.toString();
		}

		if (psd.getCheckInData() != null) {
			sb.append("CheckinData has ").append(psd.getCheckInData().size())
					.append(" elements.");
		} else {
			sb.append("No CheckInData\n");
		}

		if (psd.getTestSetupData() != null) {
			sb.append("TestSetupData has ")
					.append(psd.getTestSetupData().size()).append(" elements.");
		} else {
			sb.append("No TestSetupData\n");
		}

		return sb.toString();
	}

	@Override
	public int getType() {
		return 8016;
	}

}
