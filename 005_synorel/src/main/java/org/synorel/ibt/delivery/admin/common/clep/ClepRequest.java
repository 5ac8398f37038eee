/*
 * Carries one ticket's data into the XML builders of ClepWSHelper: the check-in, cancel and
 * consumption requests all read the last name, round-trip flag, clepDICode and test center code
 * from it. The constructor trims its strings and stamps the check-in time. candidateID and
 * clepDICode arrive later through setters, and the candidate ID is what the cancel and consume
 * requests send.
 */
package org.synorel.ibt.delivery.admin.common.clep;

import java.io.Serializable;
import java.util.Calendar;

import org.synorel.ibt.delivery.admin.common.ProgramAdmin;

/**
 * Hold CLEP Request information, that will be converted to xml, and sent to the webservice <br>
 * 
 * 
 */
public class ClepRequest implements Serializable {

	private static final long serialVersionUID = -5532680057816902915L;

	private String ticketID = null;
	private String lastName = null;
	private String testCenterCode = null;
	private String clepDICode=null;
	private boolean roundTripTestInd = false;
	private Calendar checkinTime = null;
	private String candidateID = null;
	private ProgramAdmin progAdmin = null;
	private boolean skipClepPortalCall = false;
	private boolean unify = false;
	/** Set when the candidate rejected the CLEP policy; a cancel then keeps the appointment. */
	private boolean rejectedClepPolicy = false;

	/**
	 * Same as the full constructor with skipClepPortalCall false.
	 */
	public ClepRequest(final ProgramAdmin pProgAdmin, final String pTicketID, final String pLastName, final String pTestCenterCode,
			final boolean pRoundTripTestInd) {
		this(pProgAdmin, pTicketID, pLastName, pTestCenterCode, pRoundTripTestInd, false);
	}
	
	public ClepRequest(final ProgramAdmin pProgAdmin, final String pTicketID, final String pLastName, final String pTestCenterCode,
			final boolean pRoundTripTestInd, final boolean pSkipClepPortalCall) {
		progAdmin = pProgAdmin;
		ticketID = pTicketID.trim();
		lastName = pLastName.trim();
		roundTripTestInd = pRoundTripTestInd;
		// Taken once, when the request is built; the check-in XML sends this time, while the
		// cancel and consume requests stamp their own current time.
		checkinTime = Calendar.getInstance();
		testCenterCode=pTestCenterCode.trim();
		skipClepPortalCall = pSkipClepPortalCall;
		// Keeps at most the first nine characters: a code of "ABCDEFGHIJK" becomes "ABCDEFGHI",
		// and shorter codes stay as they are.
		if (testCenterCode != null && testCenterCode.length() >= 9) {
			testCenterCode = testCenterCode.substring(0, 9);
		}
	}

	public String getTicketID() {
		return ticketID;
	}

	public String getLastName() {
		return lastName;
	}

	public String getTestCenterCode() {
		return testCenterCode;
	}

	public boolean isRoundTripTestInd() {
		return roundTripTestInd;
	}

	public ProgramAdmin getProgAdmin() {
		return progAdmin;
	}

	public String getCandidateID() {
		return candidateID;
	}

	public void setCandidateID(String candidateID) {
		this.candidateID = candidateID;
	}

	public Calendar getCheckinTime() {
		return checkinTime;
	}

	public String getClepDICode() {
		return clepDICode;
	}

	public void setClepDICode(String sclepDICode) {

		// Trimmed like the constructor's strings; ClepWSHelper sends this value as the
		// testCenterCode element and getTestCenterCode as testCenterSiteCode.
		this.clepDICode = sclepDICode.trim();
	}

	public boolean getSkipClepPortalCall() {
		return skipClepPortalCall;
	}

	public void setSkipClepPortalCall(boolean skipClepPortalCall) {
		this.skipClepPortalCall = skipClepPortalCall;
	}

	/** @return true for a Unify test center, which maps a round trip exam to its unified test code */
	public boolean isUnify() {
		return unify;
	}

	public void setUnify(boolean unify) {
		this.unify = unify;
	}

	public boolean isRejectedClepPolicy() {
		return rejectedClepPolicy;
	}

	public void setRejectedClepPolicy(boolean rejectedClepPolicy) {
		this.rejectedClepPolicy = rejectedClepPolicy;
	}

}
