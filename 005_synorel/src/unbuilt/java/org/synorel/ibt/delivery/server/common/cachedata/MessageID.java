/*
 * Gives each client-facing message a fixed int id from 1 to 74 and keeps two static lookup tables
 * that are built once, when the class initializes. One table maps an id to a printable label for
 * getName, and the other maps ClientEvent ids to message ids and is handed out by
 * getClientEventMessageLookup. The class is abstract and has only static members, so it is used
 * without instances. The maps are plain HashMaps, filled in the static blocks and read afterwards
 * through the two accessors.
 */
package org.synorel.ibt.delivery.server.common.cachedata;

import java.util.HashMap;

import org.synorel.ibt.delivery.common.componentdata.ClientEvent;

/**
 * Defines constants for all possible messages that can be sent to the client.
 *
 */
public abstract class MessageID {

	/**
	 * Ids run consecutively from 1 with no gaps and no 0. Because these are compile-time
	 * constants, other classes compile the numbers into their own code, so a changed value reaches
	 * them only after they are recompiled. The maps store the values, not the names, so
	 * renumbering a constant changes what both lookups return for its old number.
	 */
	public static final int MSG_MORE_DIRS = 1;
	public static final int MSG_TIME_EXPIRED = 2;
	public static final int MSG_END_OF_SECTION = 3;
	public static final int MSG_END_OF_QUESTS = 4;
	public static final int MSG_EXIT_SECTION = 5;
	public static final int MSG_QUIT_TEST = 6;
	public static final int MSG_CONFIRM_ANSWER = 7;
	public static final int MSG_MUST_ANSWER = 8;
	public static final int MSG_MUST_ANSWER_WITH_COMPLETE_ANSWER = 9;
	public static final int MSG_USE_CHOICE_ONCE = 10;
	public static final int MSG_INCOMPLETE_ANSWER = 11;
	public static final int MSG_INCORRECT_NUMBER_OF_CHOICES = 12;
	public static final int MSG_PAUSE = 13;
	public static final int MSG_BREAKYN = 14;
	public static final int MSG_ONBREAK = 15;
	public static final int MSG_DUMMY = 16;
	public static final int MSG_POSTBREAK = 17;
	public static final int MSG_DUMMY2 = 18;
	public static final int MSG_UNSBREAK = 19;
	public static final int MSG_BREAKNORESP = 20;
	public static final int MSG_BLANK_ANSWER = 21;
	public static final int MSG_TOO_MANY_WORDS = 22;
	public static final int MSG_REPLACE_TEXT = 23;
	public static final int MSG_EDIT_NOT_EMPTY = 24;
	public static final int MSG_GENERAL_INFO = 25;
	public static final int MSG_SCORE_REPORT = 26;
	public static final int MSG_REPORT_OR_CANCEL = 27;
	public static final int MSG_CONFIRM_REPORT = 28;
	public static final int MSG_CONFIRM_CANCEL = 29;
	public static final int MSG_PLEASE_WAIT = 30;
	public static final int MSG_CORRECT = 31;
	public static final int MSG_INCORRECT = 32;
	public static final int MSG_RATIONALE = 33;
	public static final int MSG_CAT_EXIT_SECTION = 34;
	public static final int MSG_NEND_SECTION = 35;
	public static final int MSG_LRNPLUS1 = 36;
	public static final int MSG_LRNPLUS2 = 37;
	public static final int MSG_TUTSKIP = 38;
	public static final int MSG_CONFIRM_TUTSKIP = 39;
	public static final int MSG_CONFIRM_EXIT = 40;
	public static final int MSG_SYNTAX_INCORRECT = 41;
	public static final int MSG_ESS_COMP_OR_PAPER = 42;
	public static final int MSG_ESS_COMP = 43;
	public static final int MSG_ESS_HAND = 44;
	public static final int MSG_ESS_SUPERVISOR = 45;
	public static final int MSG_ESS_EXAM_IDENT = 46;
	public static final int MSG_SKM_MISMATCH = 47;
	public static final int MSG_BREAK_STAY_LEAVE = 48;
	public static final int MSG_BREAK_EXAM_LEAVE = 49;
	public static final int MSG_BREAK_EXAM_STAY = 50;
	public static final int MSG_SEATTIME_EXPIRED = 51;
	public static final int MSG_SESSIONSEATTIME_EXPIRED = 52;
	public static final int MSG_VIEWBREAKTIME = 53;
	public static final int MSG_VIEWAPPOINTTIME = 54;
	public static final int MSG_SIMPLIFY_YOUR_ANSWER = 55;
	public static final int MSG_LASTQUESTION = 56;
	public static final int MSG_MOREPASSAGE = 57;
	public static final int MSG_END_WRITING_SECTION = 58;
	public static final int MSG_MICROPHONE_SUCCESSFULLY_ADJUSTED = 59;
	public static final int MSG_MICROPHONE_ADJUSTMENT_UNSUCCESSFUL = 60;
	public static final int MSG_STOP_TALKING = 61;
	public static final int MSG_TIME_EXPIRED_ON_ESSAY_ITEM = 62;
	public static final int MSG_CONFIRM_EARLY_EXIT_ON_ESSAY = 63;
	public static final int MSG_CONFIRM_EARLY_EXIT_FROM_SET = 64;
	public static final int MSG_END_OF_ESSAY = 65;
	public static final int MSG_END_OF_SET = 66;
	public static final int MSG_IN_ITEM_EARLY_DISMISSAL = 67;
	public static final int MSG_ITEM_TIME_EXPIRED = 68;
	public static final int MSG_END_OF_HANDWRITTEN_ESSAY = 69;
	public static final int MSG_END_OF_REGULAR_ITEM = 70;
	public static final int MSG_END_OF_ESSAY_SECTION = 71;
	public static final int MSG_EARLY_EXIT_TIMED_DIRECTION = 72;
	public static final int MSG_SECTION_EXIT_BEFORE_MIN_TIME = 73;
	/**
	 * Highest id in use; a new message would take 75 and needs its own put in messageNames, or
	 * getName returns null for it.
	 */
	public static final int MSG_INACTIVITY_TIMEOUT = 74;

	/**
	 * Keyed by the boxed int id, filled only in the static block that follows, and not changed
	 * afterwards by code in this class.
	 */
	private static final HashMap<Integer, String> messageNames = new HashMap<>();
	static {
		// All 74 ids from 1 to 74 get exactly one entry, so getName returns a non-null label for
		// exactly that range; a second put for the same id would silently overwrite the first
		// label.
		messageNames.put(MSG_MORE_DIRS, "MSG_MORE_DIRS");
		messageNames.put(MSG_TIME_EXPIRED, "MSG_TIME_EXPIRED");
		messageNames.put(MSG_END_OF_SECTION, "MSG_END_OF_SECTION");
		messageNames.put(MSG_END_OF_QUESTS, "MSG_END_OF_QUESTS");
		messageNames.put(MSG_EXIT_SECTION, "MSG_EXIT_SECTION");
		messageNames.put(MSG_QUIT_TEST, "MSG_QUIT_TEST");
		messageNames.put(MSG_CONFIRM_ANSWER, "MSG_CONFIRM_ANSWER");
		messageNames.put(MSG_MUST_ANSWER, "MSG_MUST_ANSWER");
		messageNames.put(MSG_MUST_ANSWER_WITH_COMPLETE_ANSWER, "MSG_MUST_ANSWER_WITH_COMPLETE_ANSWER");
		messageNames.put(MSG_USE_CHOICE_ONCE, "MSG_USE_CHOICE_ONCE");
		messageNames.put(MSG_INCOMPLETE_ANSWER, "MSG_INCOMPLETE_ANSWER");
		messageNames.put(MSG_INCORRECT_NUMBER_OF_CHOICES, "MSG_INCORRECT_NUMBER_OF_CHOICES");
		messageNames.put(MSG_PAUSE, "MSG_PAUSE");
		messageNames.put(MSG_BREAKYN, "MSG_BREAKYN");
		messageNames.put(MSG_ONBREAK, "MSG_ONBREAK");
		messageNames.put(MSG_DUMMY, "MSG_DUMMY");
		messageNames.put(MSG_POSTBREAK, "MSG_POSTBREAK");
		messageNames.put(MSG_DUMMY2, "MSG_DUMMY2");
		messageNames.put(MSG_UNSBREAK, "MSG_UNSBREAK");
		messageNames.put(MSG_BREAKNORESP, "MSG_BREAKNORESP");
		messageNames.put(MSG_BLANK_ANSWER, "MSG_BLANK_ANSWER");
		messageNames.put(MSG_TOO_MANY_WORDS, "MSG_TOO_MANY_WORDS");
		messageNames.put(MSG_REPLACE_TEXT, "MSG_REPLACE_TEXT");
		messageNames.put(MSG_EDIT_NOT_EMPTY, "MSG_EDIT_NOT_EMPTY");
		messageNames.put(MSG_GENERAL_INFO, "MSG_GENERAL_INFO");
		messageNames.put(MSG_SCORE_REPORT, "MSG_SCORE_REPORT");
		messageNames.put(MSG_REPORT_OR_CANCEL, "MSG_REPORT_OR_CANCEL");
		messageNames.put(MSG_CONFIRM_REPORT, "MSG_CONFIRM_REPORT");
		messageNames.put(MSG_CONFIRM_CANCEL, "MSG_CONFIRM_CANCEL");
		messageNames.put(MSG_PLEASE_WAIT, "MSG_PLEASE_WAIT");
		messageNames.put(MSG_CORRECT, "MSG_CORRECT");
		messageNames.put(MSG_INCORRECT, "MSG_INCORRECT");
		messageNames.put(MSG_RATIONALE, "MSG_RATIONALE");
		messageNames.put(MSG_CAT_EXIT_SECTION, "MSG_CAT_EXIT_SECTION");
		messageNames.put(MSG_NEND_SECTION, "MSG_NEND_SECTION");
		messageNames.put(MSG_LRNPLUS1, "MSG_LRNPLUS1");
		messageNames.put(MSG_LRNPLUS2, "MSG_LRNPLUS2");
		messageNames.put(MSG_TUTSKIP, "MSG_TUTSKIP");
		messageNames.put(MSG_CONFIRM_TUTSKIP, "MSG_CONFIRM_TUTSKIP");
		messageNames.put(MSG_CONFIRM_EXIT, "MSG_CONFIRM_EXIT");
		messageNames.put(MSG_SYNTAX_INCORRECT, "MSG_SYNTAX_INCORRECT");
		messageNames.put(MSG_ESS_COMP_OR_PAPER, "MSG_ESS_COMP_OR_PAPER");
		messageNames.put(MSG_ESS_COMP, "MSG_ESS_COMP");
		messageNames.put(MSG_ESS_HAND, "MSG_ESS_HAND");
		messageNames.put(MSG_ESS_SUPERVISOR, "MSG_ESS_SUPERVISOR");
		messageNames.put(MSG_ESS_EXAM_IDENT, "MSG_ESS_EXAM_IDENT");
		messageNames.put(MSG_SKM_MISMATCH, "MSG_SKM_MISMATCH");
		messageNames.put(MSG_BREAK_STAY_LEAVE, "MSG_BREAK_STAY_LEAVE");
		messageNames.put(MSG_BREAK_EXAM_LEAVE, "MSG_BREAK_EXAM_LEAVE");
		messageNames.put(MSG_BREAK_EXAM_STAY, "MSG_BREAK_EXAM_STAY");
		messageNames.put(MSG_SEATTIME_EXPIRED, "MSG_SEATTIME_EXPIRED");
		messageNames.put(MSG_SESSIONSEATTIME_EXPIRED, "MSG_SESSIONSEATTIME_EXPIRED");
		messageNames.put(MSG_VIEWBREAKTIME, "MSG_VIEWBREAKTIME");
		messageNames.put(MSG_VIEWAPPOINTTIME, "MSG_VIEWAPPOINTTIME");
		messageNames.put(MSG_SIMPLIFY_YOUR_ANSWER, "MSG_55");
		messageNames.put(MSG_LASTQUESTION, "MSG_LASTQUESTION");
		messageNames.put(MSG_MOREPASSAGE, "MSG_MOREPASSAGE");
		messageNames.put(MSG_END_WRITING_SECTION, "MSG_END_WRITING_SECTION");
		messageNames.put(MSG_MICROPHONE_SUCCESSFULLY_ADJUSTED,"MSG_MICROPHONE_SUCCESSFULLY_ADJUSTED");
		messageNames.put(MSG_MICROPHONE_ADJUSTMENT_UNSUCCESSFUL,"MSG_MICROPHONE_ADJUSTMENT_UNSUCCESSFUL");
		messageNames.put(MSG_STOP_TALKING,"MSG_STOP_TALKING");
		messageNames.put(MSG_TIME_EXPIRED_ON_ESSAY_ITEM, "MSG_TIME_EXPIRED_ON_ESSAY_ITEM");
		messageNames.put(MSG_CONFIRM_EARLY_EXIT_ON_ESSAY, "MSG_CONFIRM_EARLY_EXIT_ON_ESSAY");
		messageNames.put(MSG_CONFIRM_EARLY_EXIT_FROM_SET, "MSG_CONFIRM_EARLY_EXIT_FROM_SET");
		messageNames.put(MSG_END_OF_ESSAY, "MSG_END_OF_ESSAY");
		messageNames.put(MSG_END_OF_SET, "MSG_END_OF_SET");
		messageNames.put(MSG_IN_ITEM_EARLY_DISMISSAL, "MSG_IN_ITEM_EARLY_DISMISSAL");
		messageNames.put(MSG_ITEM_TIME_EXPIRED, "MSG_ITEM_TIME_EXPIRED");
		messageNames.put(MSG_END_OF_HANDWRITTEN_ESSAY, "MSG_END_OF_HANDWRITTEN_ESSAY");
		messageNames.put(MSG_END_OF_REGULAR_ITEM, "MSG_END_OF_REGULAR_ITEM");
		messageNames.put(MSG_END_OF_ESSAY_SECTION, "MSG_END_OF_ESSAY_SECTION");
		messageNames.put(MSG_EARLY_EXIT_TIMED_DIRECTION, "MSG_EARLY_EXIT_TIMED_DIRECTION");
		messageNames.put(MSG_SECTION_EXIT_BEFORE_MIN_TIME, "MSG_SECTION_EXIT_BEFORE_MIN_TIME");
		// Entries use the constants rather than literal numbers, so each key stays in step with
		// its constant if a value changes.
		messageNames.put(MSG_INACTIVITY_TIMEOUT, "MSG_INACTIVITY_TIMEOUT");
	}

	/**
	 * Autoboxes id and looks it up. Any id outside 1 to 74, such as 0 or a negative number,
	 * returns null instead of throwing, so callers must handle a null result.
	 */
	public static String getName(int id) {
		return messageNames.get(id);
	}

	/**
	 * Maps a client event id to the message id sent for it. The keys are ClientEvent.ClientEventID
	 * values, so lookups depend on that type's equals and hashCode.
	 */
	private static final HashMap<ClientEvent.ClientEventID, Integer> clientEventMessageIds = new HashMap<>();
	static {
		// Sixteen of the 74 messages are reachable through this table: ids 1, 8 to 12, 21 to 24,
		// 41, 57, 59 to 61 and 74. Each pair is set explicitly and need not share a name; for
		// example, UNSAVED_TEXT maps to MSG_EDIT_NOT_EMPTY (24) and SET_LEADER_NOT_SCROLLED maps
		// to MSG_MOREPASSAGE (57). An event with no put here gets null from the map.
		clientEventMessageIds.put(ClientEvent.MORE_DIRECTIONS,           MSG_MORE_DIRS);
		clientEventMessageIds.put(ClientEvent.MUST_ANSWER,               MSG_MUST_ANSWER);
		clientEventMessageIds.put(ClientEvent.MUST_ANSWER_COMPLETE,      MSG_MUST_ANSWER_WITH_COMPLETE_ANSWER);
		clientEventMessageIds.put(ClientEvent.USE_CHOICE_ONCE,           MSG_USE_CHOICE_ONCE);
		clientEventMessageIds.put(ClientEvent.INCOMPLETE_ANSWER,         MSG_INCOMPLETE_ANSWER);
		clientEventMessageIds.put(ClientEvent.INCORRECT_NUM_CHOICES,     MSG_INCORRECT_NUMBER_OF_CHOICES);
		clientEventMessageIds.put(ClientEvent.BLANK_ANSWER,              MSG_BLANK_ANSWER);
		clientEventMessageIds.put(ClientEvent.TOO_MANY_WORDS,            MSG_TOO_MANY_WORDS);
		clientEventMessageIds.put(ClientEvent.REPLACE_TEXT,              MSG_REPLACE_TEXT);
		clientEventMessageIds.put(ClientEvent.UNSAVED_TEXT,              MSG_EDIT_NOT_EMPTY);
		clientEventMessageIds.put(ClientEvent.MALFORMED_EXPRESSION,      MSG_SYNTAX_INCORRECT);
		clientEventMessageIds.put(ClientEvent.MICROPHONE_ADJUSTMENT_SUCCESS,  MSG_MICROPHONE_SUCCESSFULLY_ADJUSTED);
		clientEventMessageIds.put(ClientEvent.MICROPHONE_ADJUSTMENT_FAILURE,  MSG_MICROPHONE_ADJUSTMENT_UNSUCCESSFUL);
		clientEventMessageIds.put(ClientEvent.STOP_TALKING,                   MSG_STOP_TALKING);
		clientEventMessageIds.put(ClientEvent.SET_LEADER_NOT_SCROLLED,   MSG_MOREPASSAGE);
		clientEventMessageIds.put(ClientEvent.INACTIVITY_TIMEOUT,        MSG_INACTIVITY_TIMEOUT);
	}

	/**
	 * Returns the shared static map itself, not a copy, so a caller that puts or removes entries
	 * changes the lookup for every other caller. HashMap is not synchronized, so such writes must
	 * not overlap reads from other threads.
	 */
	public static HashMap<ClientEvent.ClientEventID, Integer> getClientEventMessageLookup() {
		return clientEventMessageIds;
	}

}
