/*
 * Defines every instruction type code as a public static int, formed by adding an offset to one of
 * seven base values a thousand apart, and maps a code back to its constant name by reflection.
 * typeToString builds that map from the class's own public static int fields on its first call and
 * reuses it afterwards. InstructionBase.toString prints the name and code through typeToString,
 * and InstructionBase.equals and hashCode work on that toString text, so these names take part in
 * instruction equality and hashing. Adding a public static int here is enough for typeToString to
 * report its name; nothing else needs registering.
 */
package org.synorel.ibt.delivery.common.instruction;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;

/**
 * The public static fields that appear in this class are numeric command
 * values for instructions.
 */

public class InstructionTypes {

	/**
	 * Each base starts a block of a thousand codes, and the bases are public static ints too, so
	 * typeToString(3000) returns "BASE_STATE_INSTRUCTION". No code reaches the next base: the
	 * largest offset used is 202, in the process block.
	 */
	public static final int BASE_CLIENT_INSTRUCTION = 1000;
	public static final int BASE_SERVER_INSTRUCTION = 2000;
	public static final int BASE_STATE_INSTRUCTION = 3000;
	public static final int BASE_CACHE_INSTRUCTION = 4000;
	public static final int BASE_PROCESS_INSTRUCTION = 5000;
	public static final int BASE_TEST_BUILDER_CLIENT_BASE_INSTRUCTION = 6000;
	public static final int BASE_TEST_BUILDER_SERVER_BASE_INSTRUCTION = 7000;

	/**
	 * State codes use offsets 1 to 9, 18 to 20 and 26 to 42 of 3000; 3010 to 3017 and 3021 to 3025
	 * have no constant, so typeToString returns null for them.
	 */
	public static final int ENABLE_ITEM = BASE_STATE_INSTRUCTION + 1;
	public static final int ENABLE_INSTRUCTION = BASE_STATE_INSTRUCTION + 2;
	public static final int ENABLE_INSTRUCTION_TYPE = BASE_STATE_INSTRUCTION + 3;
	public static final int REPLACE_INSTRUCTION = BASE_STATE_INSTRUCTION + 4;
	public static final int MOVE_STATE_ITEM_POINTER = BASE_STATE_INSTRUCTION + 5;
	public static final int MOVE_STATE_INSTRUCTION_POINTER = BASE_STATE_INSTRUCTION + 6;
	public static final int SET_ITEM_RESPONSE = BASE_STATE_INSTRUCTION + 7;
	public static final int SET_ITEM_SEEN = BASE_STATE_INSTRUCTION + 8;
	public static final int TOGGLE_ITEM_MARKED = BASE_STATE_INSTRUCTION + 9;
	public static final int ADD_ITEM = BASE_STATE_INSTRUCTION + 18;
	public static final int ADD_HELP_GROUP = BASE_STATE_INSTRUCTION + 19;
	public static final int ADD_REFERENCE_GROUP = BASE_STATE_INSTRUCTION + 20;
	public static final int SET_AOGROUP_IN_CURRENT_ITEM = BASE_STATE_INSTRUCTION + 26;
	public static final int ADD_ADMIN_OVERRIDE_GROUP = BASE_STATE_INSTRUCTION + 27;
	public static final int SET_ITEM_REMAINING_TIME = BASE_STATE_INSTRUCTION + 28;
	public static final int SET_ITEM_STATE = BASE_STATE_INSTRUCTION + 29;
	public static final int ADD_INSTRUCTION = BASE_STATE_INSTRUCTION + 30;
	public static final int SET_ITEM_PROPERTIES = BASE_STATE_INSTRUCTION + 31;
	public static final int ITEM_TOKEN_OVERRIDE = BASE_STATE_INSTRUCTION + 32;
	public static final int SET_DISPLAY_STATE = BASE_STATE_INSTRUCTION + 33;
	public static final int ADD_CACHE_LIST = BASE_STATE_INSTRUCTION + 34;
	public static final int ADD_CLIENT_EVENT = BASE_STATE_INSTRUCTION + 35;
	public static final int ADD_ITEM_TOKEN = BASE_STATE_INSTRUCTION + 36;
	/**
	 * These three take 3037 to 3039; the client block has the matching display codes
	 * DISPLAY_AI_SELECT, DISPLAY_DI_SELECT and DISPLAY_MAJOR_FIELD_SELECT at 1069 to 1071.
	 */
	public static final int SET_AI_RESPONSE = BASE_STATE_INSTRUCTION + 37;
	public static final int SET_DI_RESPONSE =  BASE_STATE_INSTRUCTION + 38;
	public static final int SET_MAJOR_RESPONSE =  BASE_STATE_INSTRUCTION + 39;
	public static final int SET_IME_SELECTION = BASE_STATE_INSTRUCTION + 40;

	/**
	 * These two continue the state run at 3041 and 3042, the highest state codes.
	 */
	public static final int SET_LANGUAGE_SELECTION = BASE_STATE_INSTRUCTION + 41;
	public static final int SET_DEMOGRAPHIC_RESPONSE = BASE_STATE_INSTRUCTION + 42;

	/**
	 * Client codes run from 1001 to 1085 with no constant at 1014, 1016 to 1020, 1022, 1027, 1043
	 * and 1065; for example DISPLAY_ITEM is 1000 + 2 = 1002, and typeToString(1002) returns
	 * "DISPLAY_ITEM".
	 */
	public static final int NOOP = BASE_CLIENT_INSTRUCTION + 1;
	public static final int DISPLAY_ITEM = BASE_CLIENT_INSTRUCTION + 2;
	public static final int DISPLAY_GIS = BASE_CLIENT_INSTRUCTION + 3;
	public static final int DISPLAY_DIR = BASE_CLIENT_INSTRUCTION + 4;
	public static final int DISPLAY_MSG = BASE_CLIENT_INSTRUCTION + 5;
	public static final int DISPLAY_BREAK = BASE_CLIENT_INSTRUCTION + 6;
	public static final int UI_INSTRUCTION = BASE_CLIENT_INSTRUCTION + 7;
	public static final int START_TIMER = BASE_CLIENT_INSTRUCTION + 8;
	public static final int CANCEL_TIMER = BASE_CLIENT_INSTRUCTION + 9;
	public static final int PAUSE_TIMER = BASE_CLIENT_INSTRUCTION + 10;
	public static final int RESUME_TIMER = BASE_CLIENT_INSTRUCTION + 11;
	public static final int START_ALL_TIMERS = BASE_CLIENT_INSTRUCTION + 12;
	public static final int EXECUTE_EXTERNAL_APP = BASE_CLIENT_INSTRUCTION + 13;
	public static final int ASK_SERVER = BASE_CLIENT_INSTRUCTION + 15;
	public static final int STARTUP = BASE_CLIENT_INSTRUCTION + 21;
	public static final int SHUTDOWN = BASE_CLIENT_INSTRUCTION + 23;
	public static final int PAUSE_CLIENT = BASE_CLIENT_INSTRUCTION + 24;
	public static final int RESUME_CLIENT = BASE_CLIENT_INSTRUCTION + 25;
	public static final int SET_HEARTBEAT_PERIOD = BASE_CLIENT_INSTRUCTION + 26;
	public static final int MOVE_TO_NEXT_ITEM = BASE_CLIENT_INSTRUCTION + 28;
	public static final int MOVE_TO_PREVIOUS_ITEM = BASE_CLIENT_INSTRUCTION + 29;
	public static final int ADD_REVIEW_GROUP = BASE_CLIENT_INSTRUCTION + 30;
	public static final int REDISPLAY_CURRENT_ITEM = BASE_CLIENT_INSTRUCTION + 31;
	public static final int DISPLAY_REVIEW = BASE_CLIENT_INSTRUCTION + 32;
	public static final int DISPLAY_CALCULATOR = BASE_CLIENT_INSTRUCTION + 33;
	public static final int DISPLAY_VOLUME_CONTROL = BASE_CLIENT_INSTRUCTION + 34;
	public static final int DISPLAY_HELP = BASE_CLIENT_INSTRUCTION + 35;
	public static final int DISPLAY_REFERENCE = BASE_CLIENT_INSTRUCTION + 36;
	public static final int TOGGLE_TIMER_DISPLAY = BASE_CLIENT_INSTRUCTION + 37;
	public static final int SERVER_CALLBACK = BASE_CLIENT_INSTRUCTION + 38;
	public static final int DISPLAY_SET_LEADER = BASE_CLIENT_INSTRUCTION + 39;
	public static final int RETURN_TO_WHERE_I_WAS = BASE_CLIENT_INSTRUCTION + 40;
	public static final int CLIENT_EVENT_OVERRIDE = BASE_CLIENT_INSTRUCTION + 41;
	public static final int DISPLAY_SELECTED_REVIEW_ITEM = BASE_CLIENT_INSTRUCTION + 42;
	public static final int CANCEL_MESSAGE_TIMER = BASE_CLIENT_INSTRUCTION + 44;
	public static final int MOVE_TO_NEXT_ITEM_WAIT = BASE_CLIENT_INSTRUCTION + 45;
	public static final int CANDIDATE_PROCESS = BASE_CLIENT_INSTRUCTION + 46;
	public static final int DISPLAY_COMPONENT = BASE_CLIENT_INSTRUCTION + 47;
	public static final int CHECK_CLIENT_EVENT = BASE_CLIENT_INSTRUCTION + 48;
	public static final int DISPLAY_UNSCHEDULED_BREAK = BASE_CLIENT_INSTRUCTION + 49;
	public static final int DISMISS_UNSCHEDULED_BREAK = BASE_CLIENT_INSTRUCTION + 50;
	public static final int COMMIT_ALL = BASE_CLIENT_INSTRUCTION + 51;

	public static final int DISPLAY_ADA_BREAK = BASE_CLIENT_INSTRUCTION + 52;
	public static final int DISMISS_ADA_BREAK = BASE_CLIENT_INSTRUCTION + 53;
	public static final int DISMISS_BREAK = BASE_CLIENT_INSTRUCTION + 54;
	public static final int RESET_CURRENT_ITEM_UI = BASE_CLIENT_INSTRUCTION + 55;
	public static final int UPLOAD_LOG = BASE_CLIENT_INSTRUCTION + 56;
	public static final int SET_SYSTEM_PROPS = BASE_CLIENT_INSTRUCTION + 57;
	public static final int DISPLAY_ADA_OPTIONS = BASE_CLIENT_INSTRUCTION + 58;
	/**
	 * SECTION_START and SECTION_END here (1059, 1060) are separate codes from SECTION_ENDED in the
	 * server block (2024); each name maps to its own value.
	 */
	public static final int SECTION_START = BASE_CLIENT_INSTRUCTION + 59;
	public static final int SECTION_END = BASE_CLIENT_INSTRUCTION + 60;
	public static final int FORCE_LRC_FAILOVER = BASE_CLIENT_INSTRUCTION + 61;
	public static final int CANCEL_ALL_TIMERS = BASE_CLIENT_INSTRUCTION + 62;
	public static final int TOGGLE_CALCULATOR = BASE_CLIENT_INSTRUCTION + 63;
	public static final int DISMISS_CALCULATOR = BASE_CLIENT_INSTRUCTION + 64;
	public static final int PAUSE_ALL_TIMERS = BASE_CLIENT_INSTRUCTION + 66;
	public static final int RESUME_ALL_TIMERS = BASE_CLIENT_INSTRUCTION + 67;
	public static final int DISPLAY_CANDIDATE_INFO_DIALOG = BASE_CLIENT_INSTRUCTION + 68;
	public static final int DISPLAY_AI_SELECT = BASE_CLIENT_INSTRUCTION + 69;
	public static final int DISPLAY_DI_SELECT = BASE_CLIENT_INSTRUCTION + 70;
	public static final int DISPLAY_MAJOR_FIELD_SELECT = BASE_CLIENT_INSTRUCTION + 71;
	public static final int SET_CORRECT_ANSWER = BASE_CLIENT_INSTRUCTION + 72;
	public static final int SET_CANDIDATE_ANSWER = BASE_CLIENT_INSTRUCTION + 73;
	public static final int DISPLAY_SECTION_SUMMARY = BASE_CLIENT_INSTRUCTION + 74;
	public static final int DISMISS_SECTION_SUMMARY = BASE_CLIENT_INSTRUCTION + 75;
	public static final int DISPLAY_IME_SELECT = BASE_CLIENT_INSTRUCTION + 76;
	public static final int DISPLAY_CLEP_POLICY_SCREENS = BASE_CLIENT_INSTRUCTION + 77;
	public static final int AUTH_TYPE_RESPONSE = BASE_CLIENT_INSTRUCTION + 78;
	public static final int DISPLAY_DEMOGRAPHIC_SCREEN = BASE_CLIENT_INSTRUCTION + 79;
	public static final int DISPLAY_FACETS_ITEM = BASE_CLIENT_INSTRUCTION + 80;
	public static final int DISPLAY_NEXT_FACETS_ITEM = BASE_CLIENT_INSTRUCTION + 81;
	public static final int DISPLAY_GPO_FREE_SUMMARY = BASE_CLIENT_INSTRUCTION + 82;
	public static final int DISPLAY_GPO_PAID_SUMMARY = BASE_CLIENT_INSTRUCTION + 83;
	public static final int DISPLAY_TOEFL_FREE_SCORE_REPORT = BASE_CLIENT_INSTRUCTION + 84;
	/**
	 * Highest client code, 1085; the next free offset at the end of the block is 86.
	 */
	public static final int DISPLAY_RATIONALE = BASE_CLIENT_INSTRUCTION + 85;

	/**
	 * Server codes fill 2001 to 2034 with no gaps.
	 */
	public static final int SEND_BATCH = BASE_SERVER_INSTRUCTION + 1;
	public static final int SCORE_DATA = BASE_SERVER_INSTRUCTION + 2;
	public static final int LOG_EVENT = BASE_SERVER_INSTRUCTION + 3;
	public static final int CLIENT_STARTED = BASE_SERVER_INSTRUCTION + 4;
	public static final int TIMER_EXPIRED = BASE_SERVER_INSTRUCTION + 5;
	public static final int UPDATE_TIMER_DATA = BASE_SERVER_INSTRUCTION + 6;
	public static final int CLIENT_ACTION = BASE_SERVER_INSTRUCTION + 7;
	public static final int TEST_COMPLETED = BASE_SERVER_INSTRUCTION + 8;
	public static final int CLIENT_FAILED = BASE_SERVER_INSTRUCTION + 9;
	public static final int GENERATE_TEST = BASE_SERVER_INSTRUCTION + 10;
	public static final int AO_STOP_TEST = BASE_SERVER_INSTRUCTION + 11;
	public static final int SET_TERMINATION_CODE = BASE_SERVER_INSTRUCTION + 12;
	public static final int CLIENT_AUTHENTICATE = BASE_SERVER_INSTRUCTION + 13;
	public static final int GET_CANDIDATE_PROCESS = BASE_SERVER_INSTRUCTION + 14;
	public static final int GET_NEXT_COMPONENT = BASE_SERVER_INSTRUCTION + 15;
	public static final int SET_ROLLBACK_POINT = BASE_SERVER_INSTRUCTION + 16;
	public static final int SET_COMMIT_POINT = BASE_SERVER_INSTRUCTION + 17;
	public static final int CLIENT_ADMIN_ALERT = BASE_SERVER_INSTRUCTION + 18;
	public static final int CLIENT_STATUS_ALERT = BASE_SERVER_INSTRUCTION + 19;
	public static final int EXIT_ON_CONFIRMATION = BASE_SERVER_INSTRUCTION + 20;
	public static final int CLIENT_ENDED = BASE_SERVER_INSTRUCTION + 21;
	public static final int PRINT_SERVER_LOG_MESSAGE = BASE_SERVER_INSTRUCTION + 22;
	public static final int SESSION_START = BASE_SERVER_INSTRUCTION + 23;
	public static final int SECTION_ENDED = BASE_SERVER_INSTRUCTION + 24;
	public static final int START_DELIVERY_STEP = BASE_SERVER_INSTRUCTION + 25;
	public static final int END_DELIVERY_STEP = BASE_SERVER_INSTRUCTION + 26;
	public static final int BREAK_LOCK_TIME_EXPIRED = BASE_SERVER_INSTRUCTION + 27;
	public static final int REJECT_CLEP_POLICY = BASE_SERVER_INSTRUCTION + 28;
	public static final int ACCEPT_CLEP_POLICY = BASE_SERVER_INSTRUCTION + 29;
	public static final int SAVE_TEST_STATE = BASE_SERVER_INSTRUCTION + 30;
	public static final int RECOVERY_POINT = BASE_SERVER_INSTRUCTION + 31;
	public static final int AUDIO_INFORMATION = BASE_SERVER_INSTRUCTION + 32;
	public static final int KEYSTROKE_LOGGING = BASE_SERVER_INSTRUCTION + 33;
	/**
	 * Highest server code; a new server code would be BASE_SERVER_INSTRUCTION + 35 = 2035.
	 */
	public static final int OAAM_AUTHENTICATE = BASE_SERVER_INSTRUCTION + 34;

	/**
	 * Cache codes skip offset 4, so typeToString(4004) returns null.
	 */
	public static final int GET_COMPONENTS = BASE_CACHE_INSTRUCTION + 1;
	public static final int CACHE_FETCH_LIST = BASE_CACHE_INSTRUCTION + 2;
	public static final int CACHE_DEPENDENCY_LIST = BASE_CACHE_INSTRUCTION + 3;
	public static final int CACHE_PURGE_LIST = BASE_CACHE_INSTRUCTION + 5;
	public static final int CACHED_COMPONENTS = BASE_CACHE_INSTRUCTION + 6;

	/**
	 * Process codes run 5001 to 5013 in steps of one; TIMER_EXPIRED_SERVER (5001) and
	 * LOG_EVENT_SERVER (5004) are separate codes from TIMER_EXPIRED (2005) and LOG_EVENT (2003).
	 */
	public static final int TIMER_EXPIRED_SERVER = BASE_PROCESS_INSTRUCTION + 1;
	public static final int SAVE_REMAINING_TIME = BASE_PROCESS_INSTRUCTION + 2;
	public static final int TEST_STATE_GOTO = BASE_PROCESS_INSTRUCTION + 3;
	public static final int LOG_EVENT_SERVER = BASE_PROCESS_INSTRUCTION + 4;
	public static final int SET_COMPONENT_CURRENT = BASE_PROCESS_INSTRUCTION + 5;
	public static final int WORKSTATION_STATUS = BASE_PROCESS_INSTRUCTION + 6;
	public static final int SERVER_STATUS = BASE_PROCESS_INSTRUCTION + 7;
	public static final int CLEAN_COMPONENT = BASE_PROCESS_INSTRUCTION + 8;
	public static final int ADD_ITEM_IN_SET = BASE_PROCESS_INSTRUCTION + 9;
	public static final int GOTO_NEXT_ITEM = BASE_PROCESS_INSTRUCTION + 10;
	public static final int GOTO_COMPONENT = BASE_PROCESS_INSTRUCTION + 11;
	public static final int DO_NOTHING = BASE_PROCESS_INSTRUCTION + 12;
	public static final int SCORE_ITEM = BASE_PROCESS_INSTRUCTION + 13;
	
	/**
	 * These three sit at 5200 to 5202, apart from the 5001 to 5013 run above but still inside the
	 * 5000 block.
	 */
	public static final int GET_NEXT_COMP = BASE_PROCESS_INSTRUCTION + 200;
	public static final int GET_PREVIOUS_COMP = BASE_PROCESS_INSTRUCTION + 201;
	public static final int GOTO_COMP = BASE_PROCESS_INSTRUCTION + 202;
	
	/**
	 * Test builder server codes 7001 to 7006 build on the 7000 base and are declared before the
	 * 6000-based test builder client codes 6001 to 6004 below.
	 */
	public static final int TEST_BUILDER_STARTED = BASE_TEST_BUILDER_SERVER_BASE_INSTRUCTION + 1;
	public static final int COMPONENT_SELECTION = BASE_TEST_BUILDER_SERVER_BASE_INSTRUCTION + 2;
	public static final int BUILD_COMPONENT_LIST = BASE_TEST_BUILDER_SERVER_BASE_INSTRUCTION + 3;
	public static final int ITEM_SELECTION = BASE_TEST_BUILDER_SERVER_BASE_INSTRUCTION + 4;
	public static final int BUILD_ITEM_LIST	= BASE_TEST_BUILDER_SERVER_BASE_INSTRUCTION + 5;
	public static final int SET_ITEM_SCORE = BASE_TEST_BUILDER_SERVER_BASE_INSTRUCTION + 6;
	
	public static final int COMPONENT_LIST = BASE_TEST_BUILDER_CLIENT_BASE_INSTRUCTION + 1;
	public static final int ITEM_LIST = BASE_TEST_BUILDER_CLIENT_BASE_INSTRUCTION + 2;
	public static final int TEST_BUILDER_COMPLETED = BASE_TEST_BUILDER_CLIENT_BASE_INSTRUCTION + 3;
	public static final int TEST_SCORE = BASE_TEST_BUILDER_CLIENT_BASE_INSTRUCTION + 4;
	
	/**
	 * Filled on the first typeToString call and never rebuilt; it holds one entry per distinct
	 * value among the public static int fields, keyed by value, with the field name as the entry.
	 */
	private static HashMap<Integer, String> typeNames; 

	/**
	 * Returns the name of the instruction type that has the specified numeric value.
	 * @param type
	 * @return string representation of the instruction type
	 */
	public static String typeToString(int type){
		// A null map means no call has built it yet; after the first build every call goes
		// straight to the lookup.
		if (typeNames == null){
			buildTypeNames();
		}
		// Boxing the int matches keys by value. A code with no constant, such as 1014, gives null,
		// so InstructionBase.toString would show "null (1014)".
		return typeNames.get(new Integer(type));
	}
	
	
	private static void buildTypeNames() {
		Field fields[];
		String fieldType;
		Field field;
		typeNames = new HashMap<Integer, String>();
		// The instance is made only to call getClass; getInt ignores its object argument for
		// static fields, so the values read do not depend on this instance.
		InstructionTypes inst = new InstructionTypes();
		// getFields returns only public fields, inherited ones included, so the private typeNames
		// map is never read. The order of the returned array is not fixed, which matters only if
		// two constants ever share a value; the later put then replaces the earlier name.
		fields = inst.getClass().getFields();
		for (int i = 0; i < fields.length; i++) {
			field = fields[i];
			// For a primitive int field the type name is "int", so a field declared as Integer or
			// long is skipped.
			fieldType = field.getType().getName();
			if (fieldType.equals("int")) {
				// Only static int fields are mapped; an instance int field added to this class
				// would be ignored by typeToString.
				if (Modifier.isStatic(field.getModifiers())) {
					try {
						// The boxed value is the key and the field's identifier is the entry, for
						// example 5202 mapped to "GOTO_COMP".
						typeNames.put(new Integer(field.getInt(inst)), field.getName());
					} catch (Exception e) {
						// A field that cannot be read is reported on standard error and left out
						// of the map, and the loop goes on with the remaining fields.
						e.printStackTrace();
					}
				}
			}
		}
	}

}
