/*
 * Holds the int codes for logged candidate activity and turns a code back into its log name
 * through a fixed 100-slot String array that a static block fills once, when the class loads.
 * getLogName does a bare array lookup, so a code with no name assigned in the static block reads
 * back as null. The class has no instance fields, so serializing an instance carries no data.
 */
package org.synorel.ibt.delivery.common.eventlog;

import java.io.Serializable;

/**
 * <code>EventLogger</code> - event codes for user activity and their log names
 * 
 */
public class EventLogger implements Serializable {
  
    private static final long serialVersionUID = 8045001849510845950L;
    
    /**
     * No name is stored for 0, so getLogName(NO_EVENT) returns null.
     */
    public static final int NO_EVENT = 0;
    
    /**
     * From 1 to 28 and from 31 to 36 each STARTED code is odd and its ENDED code is one higher,
     * for example BREAK_STARTED 15 and BREAK_ENDED 16.
     */
    public static final int GIS_STARTED = 1;
    public static final int GIS_ENDED = 2;
    public static final int MESSAGE_STARTED = 3;
    public static final int MESSAGE_ENDED = 4;

    public static final int DIRECTION_STARTED = 5;
    public static final int DIRECTION_ENDED = 6;
    public static final int HELP_STARTED = 7;
    public static final int HELP_ENDED = 8;

    public static final int REVIEW_STARTED = 9;
    public static final int REVIEW_ENDED = 10;
    public static final int REFERENCE_STARTED = 11;
    public static final int REFERENCE_ENDED = 12;

    public static final int CALCULATOR_STARTED = 13;
    public static final int CALCULATOR_ENDED = 14;
    public static final int BREAK_STARTED = 15;
    public static final int BREAK_ENDED = 16;

    public static final int SCORE_REPORT_STARTED = 17;
    public static final int SCORE_REPORT_ENDED = 18;
    public static final int ITEM_STARTED = 19;
    public static final int ITEM_ENDED = 20;

    public static final int SET_LEADER_STARTED = 21;
    public static final int SET_LEADER_ENDED = 22;
    public static final int TEST_STARTED = 23;
    public static final int TEST_ENDED = 24;

    public static final int CANCEL_TIMER_STARTED = 25;
    public static final int CANCEL_TIMER_ENDED = 26;
    public static final int ADMIN_OVERRIDE_STARTED = 27;
    public static final int ADMIN_OVERRIDE_ENDED = 28;
    /**
     * 29 and 30 are single codes with no STARTED/ENDED partner, so the odd/even pairing picks up
     * again at 31.
     */
    public static final int ADMIN_OVERRIDE_CANCELLED = 29;
    public static final int TOOL_VOLUME_INVOLKED = 30;

    public static final int UNSCHEDULED_BREAK_STARTED = 31;
    public static final int UNSCHEDULED_BREAK_ENDED = 32;
    public static final int EMBEDDED_BREAK_STARTED = 33;
    public static final int EMBEDDED_BREAK_ENDED = 34;

    public static final int ADA_BREAK_STARTED = 35;
    public static final int ADA_BREAK_ENDED = 36;

    /**
     * Another single code; 38 and 39 after it form a success/fail pair rather than a start/end
     * pair.
     */
    public static final int ADA_BREAK_CANCELLED = 37;

    public static final int MICROPHONE_CHECK_SUCCESS = 38;
    public static final int MICROPHONE_CHECK_FAIL = 39;
    
    /**
     * Highest code in use; any new code must stay below 100, the size of logNames.
     */
    public static final int ITEM_DISPLAY = 40;

    /**
     * Slots 0 and 41 to 99 stay null. Assigning a code of 100 or more in the static block would
     * throw ArrayIndexOutOfBoundsException while the class initialises, which leaves EventLogger
     * unusable.
     */
    private static final String[] logNames = new String[100];

    static {
        // Every new constant needs its own line here, or getLogName returns null for it.
        logNames[GIS_STARTED] = "GIS_STARTED";
        logNames[GIS_ENDED] = "GIS_ENDED";
        logNames[MESSAGE_STARTED] = "MESSAGE_STARTED";
        logNames[MESSAGE_ENDED] = "MESSAGE_ENDED";

        logNames[DIRECTION_STARTED] = "DIRECTION_STARTED";
        logNames[DIRECTION_ENDED] = "DIRECTION_ENDED";
        logNames[HELP_STARTED] = "HELP_STARTED";
        logNames[HELP_ENDED] = "HELP_ENDED";

        logNames[REVIEW_STARTED] = "REVIEW_STARTED";
        logNames[REVIEW_ENDED] = "REVIEW_ENDED";
        logNames[REFERENCE_STARTED] = "REFERENCE_STARTED";
        logNames[REFERENCE_ENDED] = "REFERENCE_ENDED";

        logNames[CALCULATOR_STARTED] = "CALCULATOR_STARTED";
        logNames[CALCULATOR_ENDED] = "CALCULATOR_ENDED";
        logNames[BREAK_STARTED] = "BREAK_STARTED";
        logNames[BREAK_ENDED] = "BREAK_ENDED";

        logNames[SCORE_REPORT_STARTED] = "SCORE_REPORT_STARTED";
        logNames[SCORE_REPORT_ENDED] = "SCORE_REPORT_ENDED";
        logNames[ITEM_STARTED] = "ITEM_STARTED";
        logNames[ITEM_ENDED] = "ITEM_ENDED";

        logNames[SET_LEADER_STARTED] = "SET_LEADER_STARTED";
        logNames[SET_LEADER_ENDED] = "SET_LEADER_ENDED";
        logNames[TEST_STARTED] = "TEST_STARTED";
        logNames[TEST_ENDED] = "TEST_ENDED";

        logNames[CANCEL_TIMER_STARTED] = "CANCEL TIMER_STARTED";
        logNames[CANCEL_TIMER_ENDED] = "CANCEL_TIMER_ENDED";
        logNames[ADMIN_OVERRIDE_STARTED] = "ADMIN_OVERRIDE_STARTED";
        logNames[ADMIN_OVERRIDE_ENDED] = "ADMIN_OVERRIDE_ENDED";
        logNames[ADMIN_OVERRIDE_CANCELLED] = "ADMIN_OVERRIDE_CANCELLED";
        logNames[TOOL_VOLUME_INVOLKED] = "TOOL_VOLUME_INVOLKED";

        logNames[UNSCHEDULED_BREAK_STARTED] = "UNSCHEDULED_BREAK_STARTED";
        logNames[UNSCHEDULED_BREAK_ENDED] = "UNSCHEDULED_BREAK_ENDED";
        logNames[EMBEDDED_BREAK_STARTED] = "EMBEDDED_BREAK_STARTED";
        logNames[EMBEDDED_BREAK_ENDED] = "EMBEDDED_BREAK_ENDED";

        logNames[ADA_BREAK_STARTED] = "ADA_BREAK_STARTED";
        logNames[ADA_BREAK_ENDED] = "ADA_BREAK_ENDED";

        logNames[ADA_BREAK_CANCELLED] = "ADA_BREAK_CANCELLED";
        logNames[MICROPHONE_CHECK_SUCCESS] = "MICROPHONE_CHECK_SUCCESS";
        logNames[MICROPHONE_CHECK_FAIL] = "MICROPHONE_CHECK_FAIL";
        logNames[ITEM_DISPLAY] = "ITEM_DISPLAY";
    }
    
    /**
     * Indexes logNames directly: getLogName(16) returns "BREAK_ENDED", getLogName(0) or
     * getLogName(50) returns null, and a negative code or one of 100 or more throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String getLogName(int event) {
        return logNames[event];
    }
}
