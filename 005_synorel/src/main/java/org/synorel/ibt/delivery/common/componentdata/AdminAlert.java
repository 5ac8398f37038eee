/*
 * Defines a fixed set of named alert constants, each carrying a three-character code, an stnCode
 * text and a cbsrCode, any of which may be null. Each is...Alert method reports whether one of the
 * three codes is set by a null check, while the getters and toString expose the values. No listed
 * constant sets cbsrCode, so isCBSRAlert is false for each of them. The public no-arg constructor
 * sets all three codes to empty strings, so every check is true for such an instance.
 */
package org.synorel.ibt.delivery.common.componentdata;

import org.synorel.util.classutil.ConstantObject;

public final class AdminAlert extends ConstantObject {
    /** UID for serialization */
    private static final long serialVersionUID = 4739488487090915671L;

    /**
     * Builds an unnamed alert whose codes are empty strings rather than null, so all three
     * is...Alert checks return true for it.
     */
    public AdminAlert()
    {
        super("");
        prometricCode = "";
        stnCode = "";
        cbsrCode = "";
        
    }

    /**
     * Three-character code set by every listed constant, e.g. 001 for START_USB, and empty for the
     * no-arg instance.
     */
    private final String prometricCode;

    /**
     * Null for REGISTRATION_NOT_AVAILABLE, REGISTRATION_NOT_AVAILABLE_DISCONN,
     * IAS_BROADCAST_MESSAGE and the four constants from AUDIO_SIZE_ERROR on, so isSTNAlert is
     * false for those.
     */
    private final String stnCode;

    /**
     * Null in every listed constant and without a getter; only isCBSRAlert and toString read it.
     */
    private final String cbsrCode;

    /**
     * Every constant and the no-arg instance set this code, so the check is true for all of them.
     */
    public boolean isPrometricAlert()
    {
        if (prometricCode != null)
        {
            return true;
        }
        return false;
    }

    public boolean isCBSRAlert()
    {
        if (cbsrCode != null)
        {
            return true;
        }
        return false;
    }

    /**
     * True for e.g. START_BREAK, false for e.g. EMERGENCY_PAUSE, whose stnCode is null.
     */
    public boolean isSTNAlert()
    {
        if (stnCode != null)
        {
            return true;
        }
        return false;
    }

    /**
     * Used only by the constants below; the name goes to ConstantObject and the three codes are
     * stored as given, nulls included.
     */
    private AdminAlert(String name, String prometricCode, String stnCode, String cbsrCode)
    {
        super(name);
        this.prometricCode = prometricCode;
        this.stnCode = stnCode;
        this.cbsrCode = cbsrCode;
    }

    /**
     * Most constants pass their own field name as the name; the three portal error constants after
     * REAUTHENTICATION_REQUIRED pass names that differ from their field names.
     */
    public final static AdminAlert START_USB =              new AdminAlert("START_USB", "001", "alert_unsched_break_start", null);
    public final static AdminAlert END_USB =                new AdminAlert("END_USB", "002", "alert_unsched_break_end", null);
    public final static AdminAlert START_BREAK =            new AdminAlert("START_BREAK", "003", "alert_sched_break_start", null);
    public final static AdminAlert BREAK_TIME_EXPIRED =     new AdminAlert("BREAK_TIME_EXPIRED", "004", "alert_sched_break_time_expired", null);
    public final static AdminAlert CANDIDATE_INVOKED_UUB =  new AdminAlert("CANDIDATE_INVOKED_UUB", "005", "alert_unlimited_untimed_break_start", null);
    public final static AdminAlert CANDIDATE_ENDED_UUB =    new AdminAlert("CANDIDATE_ENDED_UUB", "006", "alert_unlimited_untimed_break_end", null);
    public final static AdminAlert CACHE_PROXY_ERROR =      new AdminAlert("CACHE_PROXY_ERROR", "007", "alert_cache_proxy_error", null);
    public final static AdminAlert FATAL_ERROR =            new AdminAlert("FATAL_ERROR", "008", "alert_driver_error", null);
    public final static AdminAlert US_LOCALE_NOT_AVAILABLE= new AdminAlert("US_LOCALE_NOT_AVAILABLE", "009", "alert_us_locale_unavail", null);
    public final static AdminAlert MICROPHONE_CHECK_FAILED = new AdminAlert("MICROPHONE_CHECK_FAILED", "010", "alert_mic_check_fail", null);
    public final static AdminAlert ZOOM_TEXT_ERROR =        new AdminAlert("ZOOM_TEXT_ERROR", "011", "alert_zoomtext_error", null);
    public final static AdminAlert PACKAGE_NOT_AVAILABLE =  new AdminAlert("PACKAGE_NOT_AVAILABLE", "018", "alert_pkg_unavail", null);
    public final static AdminAlert IME_NOT_AVAILABLE =      new AdminAlert("IME_NOT_AVAILABLE", "019", "alert_ime_unavail", null);
    public final static AdminAlert FONT_NOT_AVAILABLE =     new AdminAlert("FONT_NOT_AVAILABLE", "020", "alert_font_unavail", null);
    public final static AdminAlert REGISTRATION_NOT_AVAILABLE = new AdminAlert("REGISTRATION_NOT_AVAILABLE", "021", null, null);
    public final static AdminAlert REGISTRATION_NOT_AVAILABLE_DISCONN = new AdminAlert("REGISTRATION_NOT_AVAILABLE_DISCONN", "022", null, null);
    public final static AdminAlert BREAK_LOCK_EXPIRED =     new AdminAlert("BREAK_LOCK_EXPIRED", "023", "alert_sched_break_lock_expired", null);
    public final static AdminAlert IAS_BROADCAST_MESSAGE =  new AdminAlert("IAS_BROADCAST_MESSAGE", "999", null, null);
    /**
     * Its code 098 breaks the ascending order of codes, and its stnCode and those of the next five
     * constants are plain phrases rather than alert_ keys.
     */
    public final static AdminAlert REAUTHENTICATION_REQUIRED = new AdminAlert("REAUTHENTICATION_REQUIRED", "098", "reauthentication required", null);
    /**
     * Registered under a name that differs from the field name, so the field name alone does not
     * match the name this constant carries.
     */
    public final static AdminAlert CLEP_PORTAL_CHECK_IN_ERROR = new AdminAlert("CLEP_CHECK_IN_ERROR", "024", "Checkin Error from CLEP Portal", null);
    public final static AdminAlert CLEP_PORTAL_CANCEL_ERROR = new AdminAlert("CLEP_CANCEL_CHECK_IN_ERROR", "025", "Cancel Checkin Error from CLEP Portal", null);
    public final static AdminAlert CLEP_PORTAL_CONSUME_ERROR = new AdminAlert("CLEP_CONSUME_ERROR", "026", "Consume Error from CLEP Portal", null);
    public final static AdminAlert CLEP_END_OF_DAY_CLEAN_UP = new AdminAlert("CLEP_END_OF_DAY_CLEAN_UP", "027", "Clep End of day roster cleanup", null);
    public final static AdminAlert CLEP_POLICY_SCREEN_REJECTED = new AdminAlert("CLEP_POLICY_SCREEN_REJECTED", "028", "Candidate rejected the policy Screen", null);
    /**
     * Alerts raised by the server and the cache proxy; like REGISTRATION_NOT_AVAILABLE they have
     * only a prometricCode.
     */
    public final static AdminAlert AUDIO_SIZE_ERROR = new AdminAlert("AUDIO_SIZE_ERROR", "029", null, null);
    public final static AdminAlert CP_CONNECTION_REQUIRED = new AdminAlert("CP_CONNECTION_REQUIRED", "030", null, null);
    public final static AdminAlert DISCONNECTED_PASSWD_REQUIRED = new AdminAlert("DISCONNECTED_PASSWD_REQUIRED", "031", null, null);
    public final static AdminAlert EMERGENCY_PAUSE = new AdminAlert("EMERGENCY_PAUSE", "032", null, null);

    /**
     * Returns the three-character code, or an empty string for the no-arg instance.
     */
    public String getPrometricCode()
    {
        return prometricCode;
    }

    /**
     * May be null, as described for isSTNAlert.
     */
    public String getSTNCode()
    {
        return stnCode;
    }

    public String toString()
    {
        // Appends the three codes after the ConstantObject text, with null printed as null, so
        // START_USB ends with stnCode = alert_unsched_break_start, cbsrCode = null.
        return super.toString()+", prometricCode = " + prometricCode + ", stnCode = " + stnCode + ", cbsrCode = " + cbsrCode;  
    }
    
}
