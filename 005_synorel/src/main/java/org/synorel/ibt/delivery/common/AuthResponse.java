package org.synorel.ibt.delivery.common;

import java.io.Serializable;

/**
 * The answer of the adaptive access manager (OAAM) to an authentication request. The action code
 * says what to do next: 0 allowed, 20 bad credentials, 30 blocked (the reason code tells why), 40 system
 * error, 50 a second verification step is needed. When the unify identity service is used, its
 * response code and reason come along.
 */
public class AuthResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Action code given when the cache proxy cannot reach the server. */
    public static final int CP_DISCONNECTED = 99;

    /** Reason codes of a blocked (30) answer. */
    public static final int PROFILE_NOT_SET = 1;
    public static final int ACCT_LOCKED = 2;

    /** The unify response code of a successful authentication. */
    public static final String UNIFY_SUCCESS = "0";
    /** The unify response code of an authentication the unify service passed on to a fallback. */
    public static final String UNIFY_FALLBACK = "FALLBACK";

    private int actionCode;
    private int reasonCode;
    private String unifyResponseCode;
    private String unifyReason;
    private String email;
    private String primaryPhone;
    private String secondaryPhone;
    private String oaamSessionId;
    private String digitalCookie;

    public AuthResponse(int actionCode, int reasonCode, String unifyResponseCode, String unifyReason) {
        this.actionCode = actionCode;
        this.reasonCode = reasonCode;
        this.unifyResponseCode = unifyResponseCode;
        this.unifyReason = unifyReason;
    }

    public int getActionCode() {
        return actionCode;
    }

    public void setActionCode(int actionCode) {
        this.actionCode = actionCode;
    }

    public int getReasonCode() {
        return reasonCode;
    }

    public String getUnifyResponseCode() {
        return unifyResponseCode;
    }

    public String getUnifyReason() {
        return unifyReason;
    }

    /**
     * @return true if the unify service answered with an error
     */
    public boolean isUnifyError() {
        return unifyResponseCode != null && unifyResponseCode.length() > 0 && !UNIFY_SUCCESS.equals(unifyResponseCode)
                && !UNIFY_FALLBACK.equals(unifyResponseCode);
    }

    /**
     * @return true if the authentication failed after the unify service passed it on
     */
    public boolean isFallBackError() {
        return UNIFY_FALLBACK.equals(unifyResponseCode) && !isSuccess();
    }

    /**
     * @return true if the user is authenticated, directly or after a fallback
     */
    public boolean isSuccessIncludeFallBack() {
        return isSuccess() && !isUnifyError();
    }

    private boolean isSuccess() {
        return actionCode == 0;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPrimaryPhone() {
        return primaryPhone;
    }

    public void setPrimaryPhone(String primaryPhone) {
        this.primaryPhone = primaryPhone;
    }

    public String getSecondaryPhone() {
        return secondaryPhone;
    }

    public void setSecondaryPhone(String secondaryPhone) {
        this.secondaryPhone = secondaryPhone;
    }

    public String getOaamSessionId() {
        return oaamSessionId;
    }

    public void setOaamSessionId(String oaamSessionId) {
        this.oaamSessionId = oaamSessionId;
    }

    public String getDigitalCookie() {
        return digitalCookie;
    }

    public void setDigitalCookie(String digitalCookie) {
        this.digitalCookie = digitalCookie;
    }

    @Override
    public String toString() {
        return "AuthResponse [actionCode=" + actionCode + ", reasonCode=" + reasonCode + ", unifyResponseCode="
                + unifyResponseCode + ", unifyReason=" + unifyReason + "]";
    }
}
