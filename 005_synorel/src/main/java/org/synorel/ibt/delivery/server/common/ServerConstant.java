/*
 * Defines named server-side values in groups: int codes for recovery, help components, examinee
 * actions and help pages, modes, container and storage types, test modes, algorithms, restart
 * reasons and programs, and String texts for termination codes, attributes, sub-statuses, button
 * labels, thread names, client actions, calculators and cache options. Every field of an interface
 * is implicitly public, static and final, and implementing classes use the names unqualified. Java
 * copies constant values like these into each class that uses them, so a changed value reaches a
 * user only when that user is rebuilt.
 */
package org.synorel.ibt.delivery.server.common;

/**
 * Server-side constants.
 */
public interface ServerConstant {
    // Recovery related
    public static final int USING_PRE_BUILD_OBJECT = 1;
    /**
     * The int groups reuse small numbers. For example, 1 is USING_PRE_BUILD_OBJECT, CALC,
     * PRODUCTION_MODE, CMP_CONTAINER_TYPE_EJB, STORAGE_TYPE_DATABASE, TEST_MODE_CODE_REGISTRATION,
     * ALGORITHM_UNDEFINED, RESTART_REASON_CODE_EXAMINEE_QUIT and PROGRAM_CODE_AP_CHINESE. So a
     * bare int only means something together with the group it came from.
     */
    public static final int RECOVERY_CLIENT_FROM_CMP = 2;
    public static final int RECOVERY_SERVER_FROM_CMP = 3;
    public static final int RECOVERY_FROM_TSO = 4;
    public static final int RECOVERY_WITH_LRC = 5;
    public static final int RECOVERY_FROM_STANDALONE = 6;
    /**
     * TEST_BUILDER is 8, the same as TEST_MODE_CODE_TEST_BUILDER, but TEST_BUILDER_MODE is 6.
     * Names that look alike across groups are not interchangeable.
     */
    public static final int TEST_BUILDER = 8;
    public static final int TEST_VIEWER = 9;
    public static final int SCORE_TEST = 10;
    public static final int PRE_GENERATE_TEST = 11;

    // Test tool state
    public static final int HELP_TEST_DIRECTION = 14;
    /**
     * The direction values 14 to 17 equal REVIEWWO, SCROLL, TIME and DDIR among the actions below.
     * A switch that mixes the two groups cannot tell them apart.
     */
    public static final int HELP_SECTION_DIRECTION = 15;
    public static final int HELP_ITEM_GROUP_DIRECTION = 16;
    public static final int HELP_ITEM_SET_DIRECTION = 17;

    // Termination Code Constants
    public static final String TERMINATION_CODE_NORMALLY = "0";
    /**
     * Termination codes are decimal Strings, so they compare by content with equals. Sorted as
     * text, "10" to "14" and "300" come before "2".
     */
    public static final String TERMINATION_CODE_PREVIOUS_TOOL = "1";
    public static final String TERMINATION_CODE_REVIEW_TOOL = "2";
    public static final String TERMINATION_CODE_TIME_EXPIRED = "3";
    /**
     * The item time limit uses "300". Every other termination code here runs from "0" to "14".
     */
    public static final String TERMINATION_CODE_ITEM_TIME_EXPIRED = "300";
    public static final String TERMINATION_CODE_SECTION_EXIT = "4";
    public static final String TERMINATION_CODE_TEST_QUIT = "5";
    public static final String TERMINATION_CODE_ADMIN_OVERRIDE = "6";
    public static final String TERMINATION_CODE_CLIENT_FAILED = "7";
    public static final String TERMINATION_CODE_FATAL_ERROR = "8";
    public static final String TERMINATION_CODE_UNREACHED_COMPONENT = "9";
    public static final String TERMINATION_CODE_STOP_DAY = "10";
    public static final String TERMINATION_CODE_BRANCH = "11";
    public static final String TERMINATION_CODE_SESSION_SEAT_EXPIRED = "12";
    public static final String TERMINATION_CODE_TIME_EXPIRED_WITH_CONFIRMED_ANSWER = "13";
    public static final String TERMINATION_CODE_TIME_EXPIRED_WITH_DECLINE_ANSWER = "14";

    // Test Help Component Types
    public static final int PKG = 99;
    /**
     * Component types run from 99 (PKG) to 116 (MST). No other int constant here reaches 99, so
     * these values cannot clash with the other groups.
     */
    public static final int SES = 100;
    public static final int TSS = 101;
    public static final int TST = 102;
    public static final int TSP = 103;
    public static final int IBS = 104;
    public static final int IBK = 105;
    public static final int ITS = 106;
    public static final int ITB = 107;
    public static final int ECS = 108;
    public static final int ECP = 109;
    public static final int CTL = 110;
    public static final int TCS = 111;
    public static final int CTB = 112;
    public static final int ISC = 113;
    public static final int DIR = 114;
    public static final int IGC = 115;
    public static final int MST = 116;

    // Common help Test Action on examinee tool
    public static final int CALC = 1;
    /**
     * Action ids 1 to 24 continue without a break into the help ids, which start at HIQUIT = 25.
     * One int can therefore name either an action or a help page.
     */
    public static final int CONFIRM = 2;
    public static final int ERASE = 3;
    public static final int EXIT = 4;
    public static final int HELP = 5;
    public static final int MARK = 6;
    public static final int NEXT = 7;
    public static final int NEXTC = 8;
    public static final int PREVIOUS = 9;
    public static final int QDIR = 10;
    public static final int QDIRS = 11;
    public static final int QUIT = 12;
    public static final int REVIEWW = 13;
    public static final int REVIEWWO = 14;
    public static final int SCROLL = 15;
    public static final int TIME = 16;
    public static final int DDIR = 17;
    public static final int REVIEWK = 18;
    public static final int KQDIR = 19;
    public static final int KDDIR = 20;
    public static final int EXITDOOR = 21;
    public static final int NEWEXIT = 22;
    public static final int EXPLAIN = 23;
    public static final int CHKANS = 24;

    // Help on Test Actions
    public static final int HIQUIT = 25;
    /**
     * These help ids each pair with an action above, e.g. HIQUIT (25) with QUIT (12). Only the
     * names tie them together; the numbers do not.
     */
    public static final int HIEXIT = 26;
    public static final int HITIME = 27;
    public static final int HIREVWO = 28;
    public static final int HIHELP = 29;
    public static final int HICALC = 30;
    public static final int HISCICAL = 31;
    public static final int HINEXT = 32;
    public static final int HIPREVI = 33;
    public static final int HIMARK = 34;

    // Help on item types
    // Single Select Multiple Choice
    public static final int HISSMC01 = 35;
    /**
     * Item-type help ids continue the same sequence from HISSMC01 (35) upward. A new entry needs a
     * number not already taken anywhere in 1 to 71.
     */
    public static final int HISCROLL = 36;
    public static final int HIQDIR = 37;
    public static final int HIQDIRS = 38;
    public static final int HIREF001 = 39;
    // Select Station Select Area Select Station Help
    public static final int SSMCH001 = 40;
    // Select Station Select Area SSMC Help
    public static final int SSMC0001 = 41;
    // Select Station Select Area Choose a Postion for Valentine
    public static final int SSMCCPT = 42;
    // Select Station Select Area Choose a Postion for Keyboard
    // Workstations
    public static final int SSMCCPTK = 43;

    // Multiple Select Multiple Choice
    public static final int MSMCO002 = 44;
    public static final int MSMC0001 = 45;

    // Graph
    // Graph item help
    public static final int GRAPH001 = 46;

    // Numeric entry mouse
    public static final int NUMENT01 = 47;
    // Numeric entry mouse and/or keyboard
    public static final int NUMENTF1 = 48;

    // Drag and drop
    public static final int ORDMAT01 = 49;
    /**
     * The drag-and-drop group continues without a break: ORDMAT01 is 49 and CPTEDCMS is 52, before
     * SHADE001 takes 54.
     */
    public static final int SCALE001 = 50;
    public static final int ATYPEINF = 51;
    public static final int CPTEDCMS = 52;
    public static final int CPTEDCFR = 53;

    // Shading
    public static final int SHADE001 = 54;

    public static final int GRID0001 = 55;
    public static final int ZONES001 = 56;

    // Drag-and- Drop information
    public static final int DRAG0001 = 57;

    // Mathematical Response
    public static final int MATHRESP = 58;

    // Inserted Text
    public static final int INSRTTXT = 59;

    // Help on Reference Help
    public static final int REF00001 = 60;

    // Help on the scientific Calculator
    public static final int SCICALC1 = 61;

    // Help on Constructed Response
    public static final int ESSYMCPT = 62;

    // Help on No Constructed Response
    public static final int ESSAYMRS = 63;

    // Help on Keyboard Constructed Response
    public static final int ESSYKCPT = 64;

    // Help on SAT Essay:Writing Tips
    public static final int SATHELP2 = 65;

    // Help on TFL Volume Setting
    public static final int TFLVOLUM = 66;

    // Help on RPN Calculator
    public static final int RPNCALC1 = 67;

    /**
     * This id is 71, above the last help id RPNCALC1 (67), so 68 to 70 are taken by no constant in
     * this interface.
     */
    public static final int HELP_MORE_INFORMATION = 71;

    // ACE Mode
    public static final int NORMAL_MODE = 0;
    /**
     * Modes start at 0, so an int field left at Java's default of 0 reads as NORMAL_MODE. The same
     * holds for PROGRAM_CODE_US and RESTART_REASON_CODE_SYSTEM_FAILURE.
     */
    public static final int PRODUCTION_MODE = 1;
    public static final int DEVELOPMENT_MODE = 2;
    public static final int XML_RESULT_MODE = 3;
    public static final int GENERATE_TEST_MODE = 4;
    public static final int CLIENT_MODE = 5;
    public static final int TEST_BUILDER_MODE = 6;

    // CMP Container type
    public static final int CMP_CONTAINER_TYPE_EJB = 1;
    /**
     * Container types run 1 to 4.
     */
    public static final int CMP_CONTAINER_TYPE_APCJ = 2;
    public static final int CMP_CONTAINER_TYPE_LOCAL_SERVER = 3;
    public static final int CMP_CONTAINER_TYPE_STANDALONE = 4;

    // CMP Data Storage Types
    public static final int STORAGE_TYPE_DATABASE = 1;
    /**
     * Storage types run 1 to 5, and the local server has a different number in each group: 3 as a
     * container type, 5 as a storage type.
     */
    public static final int STORAGE_TYPE_QUEUE = 2;
    public static final int STORAGE_TYPE_FILE = 3;
    public static final int STORAGE_TYPE_NONE = 4;
    public static final int STORAGE_TYPE_LOCAL_SERVER = 5;

    // Test mode code
    public static final int TEST_MODE_CODE_REGISTRATION = 1;
    /**
     * Test mode codes run without a break from 1 to 13. TEST_MODE_CF and the entries after it drop
     * "CODE" from the name but continue the same sequence.
     */
    public static final int TEST_MODE_CODE_TSO = 2;
    public static final int TEST_MODE_CODE_CMP = 3;
    public static final int TEST_MODE_CODE_RESULTS_COLLECTOR = 4;
    public static final int TEST_MODE_CODE_XML_GEN_THREAD = 5;
    public static final int TEST_MODE_CODE_XML_GEN_SERVLET = 6;
    public static final int TEST_MODE_CODE_TEST_UTILITIES = 7;
    public static final int TEST_MODE_CODE_TEST_BUILDER = 8;
    public static final int TEST_MODE_CODE_STARTUP_PROCESS = 9;
    public static final int TEST_MODE_CF = 10;
    public static final int TEST_MODE_MASTER_SERVER = 11;
    public static final int TEST_MODE_CACHE_PROXY = 12;
    public static final int TEST_MODE_HELP_DESK = 13; // Help Desk

    // Round Robin algorithm
    public static final int ALGORITHM_UNDEFINED = 1;
    /**
     * Real algorithms take 2 to 4, and 1 is ALGORITHM_UNDEFINED. 0 is not one of this group's
     * values.
     */
    public static final int ALGORITHM_LINEAR = 2;
    public static final int ALGORITHM_RANDOM = 3;
    public static final int ALGORITHM_ROUND_ROBIN = 4;

    // Attributes
    public static final String ATTRIBUTE_RANDOM = "RANDOM";
    /**
     * Attribute texts must match exactly. "ROUND ROBIN" has a space where its constant name has an
     * underscore, and the GRE keys differ only by a trailing 2, as in "AI" and "AI2".
     */
    public static final String ATTRIBUTE_ROUND_ROBIN = "ROUND ROBIN";
    public static final String ATTRIBUTE_PRETEST = "PRETEST";
    public static final String ATTRIBUTE_SAMPLE = "SAMPLE";
    public static final String ATTRIBUTE_SCORE_REPORT = "SR";
    public static final String ATTRIBUTE_RESEARCH_PERMISSION = "RP";
    public static final String ATTRIBUTE_EDUCATION_STATUS = "ES";
    public static final String ATTRIBUTE_INTENDED_MAJOR = "IM";
    public static final String ATTRIBUTE_GRE_ATTENDED_INSTITUTION = "AI";
    public static final String ATTRIBUTE_GRE_DESTINATION_INSTITUTION = "DI";
    public static final String ATTRIBUTE_GRE_ATTENDED_INSTITUTION2 = "AI2";
    public static final String ATTRIBUTE_GRE_DESTINATION_INSTITUTION2 = "DI2";
    public static final String ATTRIBUTE_PRAXIS_UNDERGRADUATE_MAJOR = "PRXUM";
    public static final String ATTRIBUTE_PRAXIS_GRADUATE_MAJOR = "PRXGM";
    public static final String ATTRIBUTE_PRAXIS_CERTIFICATION_AREA = "PRXCA";
    public static final String ATTRIBUTE_PRAXIS_ATTENDED_INSTITUTION = "PRXAI";
    public static final String ATTRIBUTE_PRAXIS_DESTINATION_INSTITUTION = "PRXDI";
    public static final String ATTRIBUTE_PRAXIS_IME_SELECTION = "MNCHOICE";
    public static final String ATTRIBUTE_ADA_GIS = "ADAGIS";
    public static final String ATTRIBUTE_PRAXIS_PRXBIQ = "PRXBIQ";
    public static final String ATTRIBUTE_PRAXIS_RESPCODE = "RESPCODE";
    public static final String ATTRIBUTE_PRAXIS_MORERACE = "MORERACE";

    // Package restart reason code
    public static final int RESTART_REASON_CODE_SYSTEM_FAILURE = 0;
    /**
     * Restart reasons run 0 to 4, with 0 for system failure.
     */
    public static final int RESTART_REASON_CODE_EXAMINEE_QUIT = 1;
    public static final int RESTART_REASON_CODE_SUPERVISOR_TERMINATED = 2;
    public static final int RESTART_REASON_CODE_FATAL_ERROR = 3;
    public static final int RESTART_REASON_CODE_MULTI_DAY_TEST = 4;

    // ACE Operator button label
    public static final String AO_STOP_TEST = "Stop the Current Testing Session";
    public static final String AO_USB_STARTED = "Initiate an Unscheduled Break";
    public static final String AO_USB_ENDED = "Stop the Unscheduled Break";
    /**
     * AO_UUB_ENDED and AO_BREAK_ENDED hold the same text, "Stop the Break", so comparing the label
     * text cannot tell which one was used.
     */
    public static final String AO_UUB_ENDED = "Stop the Break";
    public static final String AO_BREAK_ENDED = "Stop the Break";

    public static final String AO_USB_POST_MESSAGE_BUTTON = "Information is Correct";

    // Sub Status constant
    public static final String SUBSTATUS_SYSTEM_FAIL_BEAN_TIMEOUT = "Bean Timeout";
    /**
     * Sub-statuses are readable phrases compared as whole strings.
     * SUBSTATUS_SESSION_SEAT_TIME_EXPIRED has the same text as
     * CLIENT_ACTION_SESSION_SEAT_TIME_EXPIRED.
     */
    public static final String SUBSTATUS_SYSTEM_FAIL_CLIENT_FAILED = "Client Failed";
    public static final String SUBSTATUS_SYSTEM_FAIL_SERVER_DOWN = "Server Down";
    public static final String SUBSTATUS_EXIT_ON_CONFORMATION = "Exit On Confirmation";
    public static final String SUBSTATUS_XML_GEN_NO_DELTAS = "No Deltas";
    public static final String SUBSTATUS_MICROPHONE_CHECK_FAILED = "Microphone Check Failed";
    public static final String SUBSTATUS_SYSTEM_EXCEPTION = "System Exception";
    public static final String SUBSTATUS_DATABASE_ACCESS_EXCEPTION = "Database Access Exception";
    public static final String SUBSTATUS_INCORRECT_WORKSTATION_TIMESTAMP = "Incorrect Workstation Timestamp";
    public static final String SUBSTATUS_CLIENT_ALTER_TIMESTAMP = "Client Alter Timestamp";
    public static final String SUBSTATUS_NO_CACHE_PROXY = "No Cache Proxy";
    public static final String SUBSTATUS_SESSION_SEAT_TIME_EXPIRED = "Session Seat Time Expired";

    // Client/Server communication
    public static final String SUBSTATUS_CLIENT_LAUNCH_ATTEMPED = "Launch Attempted";
    public static final String SUBSTATUS_CLIENT_SYSTEM_FAILURE = "Client System Failure";
    public static final String SUBSTATUS_CLIENT_STARTED = "Client Started";
    public static final String SUBSTATUS_TEST_DELIVERED = "Test Delivered";

    // Server side
    public static final String SUBSTATUS_AUTHENTICATION_FAILED = "Authentication Failed";
    public static final String SUBSTATUS_PACKAGE_NOT_LOADED = "Package Not Loaded";
    public static final String SUBSTATUS_IBT_XML_VALIDATION_FAILED = "iBT XML Validation Failed";
    /**
     * Each launch sub-status ends with its mode number, 1 to 6.
     */
    public static final String SUBSTATUS_CONNECTED_LAUNCH_1 = "Connected Launch Mode 1";
    public static final String SUBSTATUS_DISCONNECTED_LAUNCH_2 = "Connected Launch Mode 2";
    public static final String SUBSTATUS_DISCONNECTED_LAUNCH_3 = "Disconnected Launch Mode 3";
    public static final String SUBSTATUS_DISCONNECTED_LAUNCH_4 = "Connected Launch Mode 4";
    public static final String SUBSTATUS_CONNECTED_LAUNCH_5 = "Connected Launch Mode 5";
    public static final String SUBSTATUS_DISCONNECTED_LAUNCH_6 = "Disconnected Launch Mode 6";

    // Operator invoked
    public static final String SUBSTATUS_FORCE_SHUTDOWN = "Force Shutdown";

    // Scoring error resolution
    public static final String SUBSTATUS_RESULT_PENDING = "Result Pending";
    /**
     * These texts differ from the other sub-status groups only by their wording, so each new entry
     * needs text not already used.
     */
    public static final String SUBSTATUS_PROCESS_PENDING = "Process Pending";
    public static final String SUBSTATUS_DUPLICATE_UNRESOLVABLE = "Duplicate Unresolvable";
    public static final String SUBSTATUS_PROCESSING_FAILED = "Processing Failed";
    public static final String SUBSTATUS_INVESTIGATION = "Investigation";

    // Break deployment error
    public static final String SUBSTATUS_BREAK_LOCK_TIME_EXPIRED = "Break Lock Time Expired";

    // Clep Score Reporting
    public static final String REJECT_CLEP_POLICY = "Reject CLEP Policy";

    // Operation Thread Name, constants
    public static final String PACKAGE_CACHE_THREAD = "PACKAGE_CACHE";
    /**
     * Thread names are upper-case with underscores.
     */
    public static final String PACKAGE_POLLING_THREAD = "PACKAGE_POLLING";
    public static final String STATUS_UPDATE_THREAD = "STATUS_UPDATE";
    public final static String CLIENT_ACTION_QUIT_TEST_MICROPHONE_CHECK_FAILED = "Quit Test - Microphone Check Failed";

    // Score Key Manager Scoring Component Id
    public static final String SKM_SCORING_COMPONENT_ID = "SKM_COMPONENT_ID";

    // Score Unit Item name
    public static final String SCORE_UNIT_ITEM = "Score Unit";

    // Client Action
    public static final String CLIENT_ACTION_REPORT_SCORE = "Report Scores";
    /**
     * Report and cancel differ only in their first word, so compare the whole text.
     */
    public static final String CLIENT_ACTION_CANCEL_SCORE = "Cancel Scores";
    public static final String CLIENT_ACTION_SESSION_SEAT_TIME_EXPIRED = "Session Seat Time Expired";

    // Calculator Type
    public static final String CALCULATOR_TYPE_GENERIC = "Generic Calculator";
    public static final String CALCULATOR_TYPE_SCIENTIFIC = "Scientific Calculator";
    public static final String CALCULATOR_TYPE_RPN = "RPN Calculator";

    // Cache Option
    public static final String CACHE_OPTION_LOCAL = "LOCAL";
    /**
     * The backup master text uses a hyphen, "BACKUP-MASTER", where its constant name uses an
     * underscore.
     */
    public static final String CACHE_OPTION_REMOTE = "REMOTE";
    public static final String CACHE_OPTION_SLAVE = "SLAVE";
    public final static String CACHE_OPTION_MASTER = "MASTER";
    public final static String CACHE_OPTION_BACKUP_MASTER = "BACKUP-MASTER";

    // Program Code
    public static final int PROGRAM_CODE_US = 0;
    /**
     * Program codes run 0 to 10, with 0 for PROGRAM_CODE_US.
     */
    public static final int PROGRAM_CODE_AP_CHINESE = 1;
    public static final int PROGRAM_CODE_AP_JAPANESS = 2;
    public static final int PROGRAM_CODE_SPANISH = 3;
    public static final int PROGRAM_CODE_SPANISH_LOTE = 4;
    public static final int PROGRAM_CODE_GERMAN = 5;
    public static final int PROGRAM_CODE_FRENCH = 6;
    public static final int PROGRAM_CODE_WL_SPANISH = 7;
    public static final int PROGRAM_CODE_WL_GERMAN = 8;
    public static final int PROGRAM_CODE_WL_FRENCH = 9;
    public static final int PROGRAM_CODE_PRAXIS_CHINESE = 10;

    /**
     * This is a bare file name with no directory part.
     */
    public final static String APPOINTMENT_FILENAME = "appointment.bin";
    /**
     * This is the friendly name followed by ".*". As a java.util.regex pattern used with
     * String.matches, "GRIGEN01" matches and "XGRIGEN" does not.
     */
    public final static String GRE_PKGID_PATTERN = "GRIGEN.*";
    public final static String GRE_PKG_FRIENDLY_NAME = "GRIGEN";

    /**
     * Its constant name uses the prefix SUB_STATUS_, unlike the SUBSTATUS_ constants above.
     */
    public static final String SUB_STATUS_XML_IGNORED = "Not posted, status forced by XML thread";
}
