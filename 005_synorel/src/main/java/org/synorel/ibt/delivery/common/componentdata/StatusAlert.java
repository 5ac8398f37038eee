package org.synorel.ibt.delivery.common.componentdata;

import org.synorel.util.classutil.ConstantObject;

/**
 * <p>
 * Represents a possible status alert, for example a section being in STARTED
 * status. Each alert carries an optional Prometric, STN and CBSR code; a null
 * code means the alert is not of that kind.
 * </p>
 */
public final class StatusAlert extends ConstantObject {

    /**
     * Each field is final and set once. Null means the alert is not of that kind, and the is*Alert
     * checks depend on that.
     */
    private static final long serialVersionUID = -8651049452200738341L;
    private final String prometricCode;
    private final String stnCode;
    private final String cbsrCode;

    /**
     * Here all three codes are empty strings, not null, so an instance built this way reports true
     * from isPrometricAlert, isSTNAlert and isCBSRAlert alike.
     */
    public StatusAlert() {
        super("");
        prometricCode = "";
        stnCode = "";
        cbsrCode = "";
    }

    /*
     * //------------------------------------------------------ // S T A T I C
     * M E M B E R S //------------------------------------------------------
     */

    public static final StatusAlert TEST_IN_PROGRESS = new StatusAlert(
            "TEST_IN_PROGRESS", "event_inprogress", "event_inprogress", null);

    /**
     * The name given to ConstantObject is "TEST_COMPLETED", not the constant's own field name.
     */
    public static final StatusAlert TEST_SUCCESS = new StatusAlert(
            "TEST_COMPLETED", "event_success", "event_success", null);

    public static final StatusAlert TEST_FATAL_ERROR = new StatusAlert(
            "TEST_ENDED_FATAL_ERROR", "event_prog_error", "event_prog_error",
            null);

    public static final StatusAlert TEST_QUIT_BY_ADMIN = new StatusAlert(
            "TEST_QUIT_BY_ADMIN", "event_adminpaused", "event_adminpaused",
            null);

    public static final StatusAlert CANDIDATE_ON_BREAK = new StatusAlert(
            "CANDIDATE_ON_BREAK", "event_cand_on_break", "event_cand_on_break",
            null);

    // CBSR-only alerts
    public static final StatusAlert SECTION_STARTED = new StatusAlert(
            "SECTION_STARTED", null, null, "REPLACEME");

    /**
     * Only cbsrCode is non-null, so isCBSRAlert is true and isPrometricAlert and isSTNAlert are
     * false.
     */
    public static final StatusAlert SECTION_ENDED = new StatusAlert(
            "SECTION_ENDED", null, null, "REPLACEME");

    public static final StatusAlert TEST_INTERRUPTED = new StatusAlert(
            "TEST_INTERRUPTED", "event_interrupted", "event_interrupted", null);

    public static final StatusAlert TOKEN_INVALID = new StatusAlert(
            "TOKEN_INVALID", "event_invalid_token", "event_invalid_token", null);

    public static final StatusAlert WRONG_CANDIDATE = new StatusAlert(
            "WRONG_CANDIDATE", "event_wrong_cand", "event_wrong_cand", null);

    public static final StatusAlert CACHE_PROXY_STOPPING = new StatusAlert(
            "CACHE_PROXY_STOPPING", "svc_shutting_down", "svc_shutting_down",
            null);

    public static final StatusAlert CACHE_PROXY_STOPPED = new StatusAlert(
            "CACHE_PROXY_STOPPED", "svc_not_running", "svc_not_running", null);

    public static final StatusAlert CACHE_PROXY_LOADING = new StatusAlert(
            "CACHE_PROXY_LOADING", "svc_loading", "svc_loading", null);

    public static final StatusAlert CACHE_PROXY_LOADED = new StatusAlert(
            "CACHE_PROXY_LOADED", "svc_loaded", "svc_loaded", null);

    public static final StatusAlert CACHE_PROXY_ERROR = new StatusAlert(
            "CACHE_PROXY_ERROR", "svc_error", "svc_error", null);

    /*
     * //------------------------------------------------------ // C O N S T R U
     * C T O R S AND L I F E C Y C L E M E T H O D S
     * //-------------------------------------------------------------------
     */

    private StatusAlert(String name, String prometricCode, String stnCode,
            String cbsrCode) {
        // Every named constant passes through here; whichever code is null decides which is*Alert
        // methods return false.
        super(name);
        this.prometricCode = prometricCode;
        this.stnCode = stnCode;
        this.cbsrCode = cbsrCode;
    }

    /*
     * //------------------------------------------------------ // P U B L I C
     * M E T H O D S //------------------------------------------------------
     */

    public boolean isPrometricAlert() {
        // An empty code still counts as a Prometric alert; only null excludes it.
        return null != prometricCode;
    }

    public boolean isCBSRAlert() {
        return null != cbsrCode;
    }

    public boolean isSTNAlert() {
        return null != stnCode;
    }

    public String getSTNCode() {
        return stnCode;
    }

    public String getPrometricCode() {
        return prometricCode;
    }

    public String getCbsrCode() {
        return cbsrCode;
    }

    /**
     * 
     * @return a string representation of the StatusAlert
     * 
     */
    public String toString() {

        // Null codes print as "null", which shows which kinds an alert does not belong to.
        return super.toString() + ", prometricCode = " + prometricCode
                + ", stnCode = " + stnCode + ", cbsrCode = " + cbsrCode;
    }
}
