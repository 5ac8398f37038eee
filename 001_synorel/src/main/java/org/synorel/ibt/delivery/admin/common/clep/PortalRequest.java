package org.synorel.ibt.delivery.admin.common.clep;

import java.io.Serializable;

/**
 * A request to the serverless CLEP portal service. Its type says what is asked: 1 check-in,
 * 2 cancel, 3 consume, 4 remote proctored check-in, 5 final status.
 */
public class PortalRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private int requestType;
    private String ticketID;
    private String lastName;
    private String testCenterCode;
    private boolean roundTripTestInd;
    private boolean skipClepPortalCall;
    private String candidateID;
    private String clepDICode;
    private String cognitoToken;
    private boolean requestFromCP;
    private boolean removeAppt;
    private boolean unify;
    private int status;
    private String password;

    public PortalRequest(int requestType, String ticketID, String lastName, String testCenterCode, boolean roundTripTestInd) {
        this(requestType, ticketID, lastName, testCenterCode, roundTripTestInd, false);
    }

    public PortalRequest(int requestType, String ticketID, String lastName, String testCenterCode, boolean roundTripTestInd,
            boolean skipClepPortalCall) {
        this.requestType = requestType;
        this.ticketID = ticketID;
        this.lastName = lastName;
        this.testCenterCode = testCenterCode;
        this.roundTripTestInd = roundTripTestInd;
        this.skipClepPortalCall = skipClepPortalCall;
    }

    public int getRequestType() {
        return requestType;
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

    public void setTestCenterCode(String testCenterCode) {
        this.testCenterCode = testCenterCode;
    }

    public boolean isRoundTripTestInd() {
        return roundTripTestInd;
    }

    public boolean getSkipClepPortalCall() {
        return skipClepPortalCall;
    }

    public void setSkipClepPortalCall(boolean skipClepPortalCall) {
        this.skipClepPortalCall = skipClepPortalCall;
    }

    public String getCandidateID() {
        return candidateID;
    }

    public void setCandidateID(String candidateID) {
        this.candidateID = candidateID;
    }

    public String getClepDICode() {
        return clepDICode;
    }

    public void setClepDICode(String clepDICode) {
        this.clepDICode = clepDICode;
    }

    public String getCognitoToken() {
        return cognitoToken;
    }

    public void setCognitoToken(String cognitoToken) {
        this.cognitoToken = cognitoToken;
    }

    public boolean getRequestFromCP() {
        return requestFromCP;
    }

    public void setRequestFromCP(boolean requestFromCP) {
        this.requestFromCP = requestFromCP;
    }

    public boolean isRemoveAppt() {
        return removeAppt;
    }

    public void setRemoveAppt(boolean removeAppt) {
        this.removeAppt = removeAppt;
    }

    public boolean getUnify() {
        return unify;
    }

    public void setUnify(boolean unify) {
        this.unify = unify;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setPassword(String password) {
        this.password = password;
    }

}
