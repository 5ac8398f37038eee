/*
 * Assigns the integer codes that instruction classes return from getType, so that each kind of
 * message can be told apart by number. Every code is one of two bases plus an offset, and changing
 * a base shifts every code built on it. Most constants without a RESPONSE suffix are built on 9000
 * and most RESPONSE constants on 8000, but some of each sit in the other block. The range alone
 * therefore does not tell which way a message goes. A request and its response pair by name, and
 * their offsets agree only in some stretches. All values shown here are distinct.
 */
package org.synorel.ibt.delivery.admin.common.instruction;

/**
 * Represents a manifest of the message types exchanged between the admin server and the station clients. Each message object is identified by the type code defined
 * here. Codes based on BASE_STATION_INSTRUCTION start at 8000 and codes based on BASE_ADMIN_SERVER_INSTRUCTION start at 9000.
 * 
 * 
 */
public interface AdminInstructionTypes
{
    /** Base code for station instructions **/
    public static final int BASE_STATION_INSTRUCTION = 8000;

    /** Indicates a station startup response instruction object **/
    public static final int STATION_STARTUP_RESPONSE = BASE_STATION_INSTRUCTION + 1;

    /**
     * Evaluates to 8002, the same offset as GET_STN_ROSTER (9002).
     */
    public static final int GET_STN_ROSTER_RESPONSE = BASE_STATION_INSTRUCTION + 2;
    /**
     * Evaluates to 8003 while GET_WORKSTATION_LIST is 9006, so in this early block a response's
     * offset cannot be derived from its request's.
     */
    public static final int GET_WORKSTATION_LIST_RESPONSE = BASE_STATION_INSTRUCTION + 3;
    /**
     * Evaluates to 8004, carries no RESPONSE suffix, and no constant built on the admin server
     * base shares its name.
     */
    public static final int SHUTDOWN_STATION = BASE_STATION_INSTRUCTION + 4;

    public static final int GET_ADMIN_ALERTS_RESPONSE = BASE_STATION_INSTRUCTION + 5;

    /**
     * Evaluates to 8006 and has no RESPONSE suffix, while the similarly named GET_CP_UPLOAD_STATUS
     * is 9009.
     */
    public static final int SET_CP_UPLOAD_STATUS = BASE_STATION_INSTRUCTION + 6;
    public static final int GET_CANDIDATE_PHOTO_RESPONSE = BASE_STATION_INSTRUCTION + 7;

    public static final int GET_SYSTEM_REQUIREMENT_RESPONSE = BASE_STATION_INSTRUCTION + 8;

    public static final int GET_CLIENT_PROPERTIES_RESPONSE = BASE_STATION_INSTRUCTION + 9;

    public static final int GET_LB_CP_URL_RESPONSE = BASE_STATION_INSTRUCTION + 10;

    public static final int LOCK_RESPONSE = BASE_STATION_INSTRUCTION + 11;

    public static final int GET_CP_LIST_RESPONSE = BASE_STATION_INSTRUCTION + 12;
    public static final int GET_PROGRAM_ADMIN_RESPONSE = BASE_STATION_INSTRUCTION + 13;

    public static final int POST_CANDIDATE_PHOTO_RESPONSE = BASE_STATION_INSTRUCTION + 14;

    public static final int UPDATE_STN_ROSTER_SYNCH_RESPONSE = BASE_STATION_INSTRUCTION + 15;

    public static final int GET_PROGRAM_SPECIFIC_DATA_RESPONSE = BASE_STATION_INSTRUCTION + 16;

    public static final int POST_PROGRAM_SPECIFIC_DATA_RESPONSE = BASE_STATION_INSTRUCTION + 17;
    
    public static final int CLEAR_XBT_UPLOADLOG_COMMAND_RESPONSE = BASE_STATION_INSTRUCTION + 18;
    
    public static final int GET_XBT_UPLOADLOG_COMMAND_RESPONSE = BASE_STATION_INSTRUCTION + 19;
    
    public static final int UPLOAD_ALL_XBT_LOG_RESPONSE = BASE_STATION_INSTRUCTION + 20;

    /** Base code for admin server instructions **/
    public static final int BASE_ADMIN_SERVER_INSTRUCTION = 9000;

    /**
     * Evaluates to 9001 and shares its offset with STATION_STARTUP_RESPONSE (8001).
     */
    public static final int STATION_STARTUP = BASE_ADMIN_SERVER_INSTRUCTION + 1;
    public static final int GET_STN_ROSTER = BASE_ADMIN_SERVER_INSTRUCTION + 2;

    public static final int SEND_CPR = BASE_ADMIN_SERVER_INSTRUCTION + 3;
    public static final int SEND_PR = BASE_ADMIN_SERVER_INSTRUCTION + 4;

    /**
     * Offset 5 is skipped, so no constant here evaluates to 9005 and this one is 9006.
     */
    public static final int GET_WORKSTATION_LIST = BASE_ADMIN_SERVER_INSTRUCTION + 6;
    public static final int UPDATE_STN_ROSTER = BASE_ADMIN_SERVER_INSTRUCTION + 7;

    public static final int GET_ADMIN_ALERTS = BASE_ADMIN_SERVER_INSTRUCTION + 8;

    public static final int GET_CP_UPLOAD_STATUS = BASE_ADMIN_SERVER_INSTRUCTION + 9;
    public static final int GET_CANDIDATE_PHOTO = BASE_ADMIN_SERVER_INSTRUCTION + 10;

    public static final int GET_SYSTEM_REQUIREMENT = BASE_ADMIN_SERVER_INSTRUCTION + 11;

    public static final int GET_CLIENT_PROPERTIES = BASE_ADMIN_SERVER_INSTRUCTION + 12;

    public static final int GET_LB_CP_URL = BASE_ADMIN_SERVER_INSTRUCTION + 13;

    public static final int LOCK_STN_CANDIDATE = BASE_ADMIN_SERVER_INSTRUCTION + 14;
    public static final int UNLOCK_STN_CANDIDATE = BASE_ADMIN_SERVER_INSTRUCTION + 15;

    public static final int LOCK_PROGRAM_ADMIN = BASE_ADMIN_SERVER_INSTRUCTION + 16;
    public static final int UNLOCK_PROGRAM_ADMIN = BASE_ADMIN_SERVER_INSTRUCTION + 17;

    public static final int GET_CP_LIST = BASE_ADMIN_SERVER_INSTRUCTION + 18;

    public static final int GET_PROGRAM_ADMIN = BASE_ADMIN_SERVER_INSTRUCTION + 19;
    public static final int POST_CANDIDATE_PHOTO = BASE_ADMIN_SERVER_INSTRUCTION + 20;
    public static final int UPDATE_STN_ROSTER_SYNCH = BASE_ADMIN_SERVER_INSTRUCTION + 21;

    public static final int GET_HD_CHECK_INFO = BASE_ADMIN_SERVER_INSTRUCTION + 22;

    public static final int LOCK_WORKSTATION = BASE_ADMIN_SERVER_INSTRUCTION + 23;
    public static final int UNLOCK_WORKSTATION = BASE_ADMIN_SERVER_INSTRUCTION + 24;

    public static final int GET_PROGRAM_SPECIFIC_DATA = BASE_ADMIN_SERVER_INSTRUCTION + 25;

    public static final int POST_PROGRAM_SPECIFIC_DATA = BASE_ADMIN_SERVER_INSTRUCTION + 26;

    public static final int CLEAR_XBT_UPLOADLOG_COMMAND = BASE_ADMIN_SERVER_INSTRUCTION + 27;
    
    public static final int GET_XBT_UPLOADLOG_COMMAND = BASE_ADMIN_SERVER_INSTRUCTION + 28;
    
    public static final int UPLOAD_ALL_XBT_LOG = BASE_ADMIN_SERVER_INSTRUCTION + 29;
    
    public static final int GET_CLEP_ROSTER = BASE_ADMIN_SERVER_INSTRUCTION + 30;

    /**
     * Built on the station base, so it evaluates to 8031 while its request GET_CLEP_ROSTER just
     * above is 9030.
     */
    public static final int GET_CLEP_ROSTER_RESPONSE = BASE_STATION_INSTRUCTION + 31;
    
    public static final int GET_ROUND_TRIP_FLAG = BASE_ADMIN_SERVER_INSTRUCTION + 32;

    /**
     * Built on the admin server base, so this response is 9033, directly after its request at 9032
     * in the same block.
     */
    public static final int GET_ROUND_TRIP_FLAG_RESPONSE = BASE_ADMIN_SERVER_INSTRUCTION + 33;
    
    public static final int CLEP_CHECKIN_REQUEST = BASE_ADMIN_SERVER_INSTRUCTION + 34;

    /**
     * The CLEP check-in, cancel and consume responses (9035, 9037, 9039) all use the admin server
     * base, each one above its own request.
     */
    public static final int CLEP_CHECKIN_RESPONSE = BASE_ADMIN_SERVER_INSTRUCTION + 35;
    
    public static final int CLEP_CANCEL_REQUEST = BASE_ADMIN_SERVER_INSTRUCTION + 36;

    public static final int CLEP_CANCEL_RESPONSE = BASE_ADMIN_SERVER_INSTRUCTION + 37;
    
    public static final int CLEP_CONSUME_REQUEST = BASE_ADMIN_SERVER_INSTRUCTION + 38;

    public static final int CLEP_CONSUME_RESPONSE = BASE_ADMIN_SERVER_INSTRUCTION + 39;
    
    public static final int ADD_STN_ROSTER_SYNCH = BASE_ADMIN_SERVER_INSTRUCTION + 40;

    /**
     * Evaluates to 8041, one past the offset of ADD_STN_ROSTER_SYNCH (9040);
     * DELETE_STN_ROSTER_SYNCH follows the same pattern with 9042 and 8043.
     */
    public static final int ADD_STN_ROSTER_SYNCH_RESPONSE = BASE_STATION_INSTRUCTION + 41;
    
    public static final int DELETE_STN_ROSTER_SYNCH = BASE_ADMIN_SERVER_INSTRUCTION + 42;

    public static final int DELETE_STN_ROSTER_SYNCH_RESPONSE = BASE_STATION_INSTRUCTION + 43;
    
    /**
     * Evaluates to 8044, a request built on the station base, as are GET_CP_INFO (8046) and
     * GET_PROGRAM_DATA (8048), each followed by its response at the next value.
     */
    public static final int GET_CLEP_QUICKLAUNCH_CAND = BASE_STATION_INSTRUCTION + 44;
    
    public static final int GET_CLEP_QUICKLAUNCH_CAND_RESPONSE = BASE_STATION_INSTRUCTION + 45;
    
    public static final int GET_CP_INFO = BASE_STATION_INSTRUCTION + 46;
    
    public static final int GET_CP_INFO_RESPONSE = BASE_STATION_INSTRUCTION + 47;

    public static final int GET_PROGRAM_DATA = BASE_STATION_INSTRUCTION + 48;
   
    public static final int GET_PROGRAM_DATA_RESPONSE = BASE_STATION_INSTRUCTION + 49;
    
    /**
     * Staff authentication, biometric and emergency pause requests (9050 to 9064) and their
     * responses (8050 to 8062).
     */
    public static final int AUTHENTICATE_USER_SYNCH = BASE_ADMIN_SERVER_INSTRUCTION + 50;
    public static final int GET_AUTHENTICATION_TYPE = BASE_ADMIN_SERVER_INSTRUCTION + 51;
    public static final int GET_BIO_IDENTITY = BASE_ADMIN_SERVER_INSTRUCTION + 52;
    public static final int GET_BIO_SERVICE_AVAILABILITY = BASE_ADMIN_SERVER_INSTRUCTION + 53;
    public static final int GET_OTP_SYNCH = BASE_ADMIN_SERVER_INSTRUCTION + 54;
    public static final int GET_SERVER_DATA = BASE_ADMIN_SERVER_INSTRUCTION + 55;
    public static final int GET_STAFF_ROSTER = BASE_ADMIN_SERVER_INSTRUCTION + 56;
    public static final int GET_TCM_REQUEST = BASE_ADMIN_SERVER_INSTRUCTION + 57;
    /**
     * Neither 9058 nor 9059 has a response constant below, so after them the response offset runs
     * two lower than the request's: POST_CANDIDATE_BIOMETRIC_DATA is 9060 with response 8058, and
     * VERIFY_OTP_SYNCH is 9064 with response 8062.
     */
    public static final int LOCK_STAFF_MEMBER = BASE_ADMIN_SERVER_INSTRUCTION + 58;
    public static final int UNLOCK_STAFF_MEMBER = BASE_ADMIN_SERVER_INSTRUCTION + 59;
    public static final int POST_CANDIDATE_BIOMETRIC_DATA = BASE_ADMIN_SERVER_INSTRUCTION + 60;
    public static final int POST_CANDIDATE_VOICE = BASE_ADMIN_SERVER_INSTRUCTION + 61;
    public static final int SHUTDOWN_ALL_SESSIONS = BASE_ADMIN_SERVER_INSTRUCTION + 62;
    public static final int VALIDATE_PIN_SYNCH = BASE_ADMIN_SERVER_INSTRUCTION + 63;
    public static final int VERIFY_OTP_SYNCH = BASE_ADMIN_SERVER_INSTRUCTION + 64;
    /**
     * From 8050 to 8057 each response uses its request's offset, for example 9050 and 8050 here.
     */
    public static final int AUTHENTICATE_USER_SYNCH_RESPONSE = BASE_STATION_INSTRUCTION + 50;
    public static final int GET_AUTHENTICATION_TYPE_RESPONSE = BASE_STATION_INSTRUCTION + 51;
    public static final int GET_BIO_IDENTITY_RESPONSE = BASE_STATION_INSTRUCTION + 52;
    public static final int GET_BIO_SERVICE_AVAILABILITY_RESPONSE = BASE_STATION_INSTRUCTION + 53;
    public static final int GET_OTP_SYNCH_RESPONSE = BASE_STATION_INSTRUCTION + 54;
    public static final int GET_SERVER_DATA_RESPONSE = BASE_STATION_INSTRUCTION + 55;
    public static final int GET_STAFF_ROSTER_RESPONSE = BASE_STATION_INSTRUCTION + 56;
    /**
     * Evaluates to 8057 and pairs by offset with GET_TCM_REQUEST (9057), although the names
     * differ.
     */
    public static final int GET_TCM_VERIFY_RESPONSE = BASE_STATION_INSTRUCTION + 57;
    public static final int POST_CANDIDATE_BIOMETRIC_DATA_RESPONSE = BASE_STATION_INSTRUCTION + 58;
    public static final int POST_CANDIDATE_VOICE_RESPONSE = BASE_STATION_INSTRUCTION + 59;
    public static final int SHUTDOWN_ALL_SESSIONS_RESPONSE = BASE_STATION_INSTRUCTION + 60;
    public static final int VALIDATE_PIN_SYNCH_RESPONSE = BASE_STATION_INSTRUCTION + 61;
    public static final int VERIFY_OTP_SYNCH_RESPONSE = BASE_STATION_INSTRUCTION + 62;
}
