/*
 * Defines the integer message codes, 1 through 74, and two lookup tables that the static
 * initializer fills once when the class loads. One table turns a code into a text label, and the
 * other turns a ClientEventID into a message code. Both tables are filled before any static method
 * can run, so getName and getClientEventMessageLookup need no setup call. Since the class holds
 * only static members and is abstract, it is used through the class name and never instantiated
 * directly.
 */
package org.synorel.ibt.delivery.server.common.cachedata;

import java.util.HashMap;

import org.synorel.ibt.delivery.common.componentdata.ClientEvent;
import org.synorel.ibt.delivery.common.componentdata.ClientEvent.ClientEventID;

/**
 * Message ID's for messages that the client can handle presently.
 *
 */
public abstract class MessageID
{
    /**
     * Codes run from 1 to 74 with no gaps or repeats. Each one also appears as a key in
     * REVERSE_LOOKUP. A new constant needs its own put below, or getName returns null for it.
     * Reusing an existing number would make the later put replace the earlier label, because a
     * HashMap keeps one value per key.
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
     * The highest code in use is 74. A new message would normally take 75 and then get its label
     * in the static block, and an event mapping as well if a client event should trigger it.
     */
    public static final int MSG_INACTIVITY_TIMEOUT = 74;
    
    /**
     * Keyed by the boxed message code, with the label text as value. The key set matches the
     * constants above one for one, so it holds 74 entries after class initialization. Nothing in
     * this class changes the map after the static block.
     */
    private static final HashMap<Integer, String> REVERSE_LOOKUP = new HashMap<Integer, String>();
    /**
     * Maps a ClientEventID to the message code the client should show. Only sixteen events are
     * registered, so many codes, such as MSG_TIME_EXPIRED or MSG_PAUSE, have no event that leads
     * to them. An event missing from this map yields null on lookup.
     */
    private static final HashMap<ClientEventID, Integer> CLIENT_EVENT_MESSAGE_LOOKUP = new HashMap<ClientEventID, Integer>();
    
    static {
        // The int constants are autoboxed to Integer keys here. The JVM runs this block once,
        // during class initialization, before any other thread can see the class's static state.
        // So readers after initialization see the fully built maps without extra locking, as long
        // as nothing writes to them later.
        REVERSE_LOOKUP.put(MSG_MORE_DIRS, "MSG_MORE_DIRS");
        REVERSE_LOOKUP.put(MSG_TIME_EXPIRED, "MSG_TIME_EXPIRED");
        REVERSE_LOOKUP.put(MSG_END_OF_SECTION, "MSG_END_OF_SECTION");
        REVERSE_LOOKUP.put(MSG_END_OF_QUESTS, "MSG_END_OF_QUESTS");
        REVERSE_LOOKUP.put(MSG_EXIT_SECTION, "MSG_EXIT_SECTION");
        REVERSE_LOOKUP.put(MSG_QUIT_TEST, "MSG_QUIT_TEST");
        REVERSE_LOOKUP.put(MSG_CONFIRM_ANSWER, "MSG_CONFIRM_ANSWER");
        REVERSE_LOOKUP.put(MSG_MUST_ANSWER, "MSG_MUST_ANSWER");
        REVERSE_LOOKUP.put(MSG_MUST_ANSWER_WITH_COMPLETE_ANSWER, "MSG_MUST_ANSWER_WITH_COMPLETE_ANSWER");
        REVERSE_LOOKUP.put(MSG_USE_CHOICE_ONCE, "MSG_USE_CHOICE_ONCE");
        REVERSE_LOOKUP.put(MSG_INCOMPLETE_ANSWER, "MSG_INCOMPLETE_ANSWER");
        REVERSE_LOOKUP.put(MSG_INCORRECT_NUMBER_OF_CHOICES, "MSG_INCORRECT_NUMBER_OF_CHOICES");
        REVERSE_LOOKUP.put(MSG_PAUSE, "MSG_PAUSE");
        REVERSE_LOOKUP.put(MSG_BREAKYN, "MSG_BREAKYN");
        REVERSE_LOOKUP.put(MSG_ONBREAK, "MSG_ONBREAK");
        REVERSE_LOOKUP.put(MSG_DUMMY, "MSG_DUMMY");
        REVERSE_LOOKUP.put(MSG_POSTBREAK, "MSG_POSTBREAK");
        REVERSE_LOOKUP.put(MSG_DUMMY2, "MSG_DUMMY2");
        REVERSE_LOOKUP.put(MSG_UNSBREAK, "MSG_UNSBREAK");
        REVERSE_LOOKUP.put(MSG_BREAKNORESP, "MSG_BREAKNORESP");
        REVERSE_LOOKUP.put(MSG_BLANK_ANSWER, "MSG_BLANK_ANSWER");
        REVERSE_LOOKUP.put(MSG_TOO_MANY_WORDS, "MSG_TOO_MANY_WORDS");
        REVERSE_LOOKUP.put(MSG_REPLACE_TEXT, "MSG_REPLACE_TEXT");
        REVERSE_LOOKUP.put(MSG_EDIT_NOT_EMPTY, "MSG_EDIT_NOT_EMPTY");
        REVERSE_LOOKUP.put(MSG_GENERAL_INFO, "MSG_GENERAL_INFO");
        REVERSE_LOOKUP.put(MSG_SCORE_REPORT, "MSG_SCORE_REPORT");
        REVERSE_LOOKUP.put(MSG_REPORT_OR_CANCEL, "MSG_REPORT_OR_CANCEL");
        REVERSE_LOOKUP.put(MSG_CONFIRM_REPORT, "MSG_CONFIRM_REPORT");
        REVERSE_LOOKUP.put(MSG_CONFIRM_CANCEL, "MSG_CONFIRM_CANCEL");
        REVERSE_LOOKUP.put(MSG_PLEASE_WAIT, "MSG_PLEASE_WAIT");
        REVERSE_LOOKUP.put(MSG_CORRECT, "MSG_CORRECT");
        REVERSE_LOOKUP.put(MSG_INCORRECT, "MSG_INCORRECT");
        REVERSE_LOOKUP.put(MSG_RATIONALE, "MSG_RATIONALE");
        REVERSE_LOOKUP.put(MSG_CAT_EXIT_SECTION, "MSG_CAT_EXIT_SECTION");
        REVERSE_LOOKUP.put(MSG_NEND_SECTION, "MSG_NEND_SECTION");
        REVERSE_LOOKUP.put(MSG_LRNPLUS1, "MSG_LRNPLUS1");
        REVERSE_LOOKUP.put(MSG_LRNPLUS2, "MSG_LRNPLUS2");
        REVERSE_LOOKUP.put(MSG_TUTSKIP, "MSG_TUTSKIP");
        REVERSE_LOOKUP.put(MSG_CONFIRM_TUTSKIP, "MSG_CONFIRM_TUTSKIP");
        REVERSE_LOOKUP.put(MSG_CONFIRM_EXIT, "MSG_CONFIRM_EXIT");
        REVERSE_LOOKUP.put(MSG_SYNTAX_INCORRECT, "MSG_SYNTAX_INCORRECT");
        REVERSE_LOOKUP.put(MSG_ESS_COMP_OR_PAPER, "MSG_ESS_COMP_OR_PAPER");
        REVERSE_LOOKUP.put(MSG_ESS_COMP, "MSG_ESS_COMP");
        REVERSE_LOOKUP.put(MSG_ESS_HAND, "MSG_ESS_HAND");
        REVERSE_LOOKUP.put(MSG_ESS_SUPERVISOR, "MSG_ESS_SUPERVISOR");
        REVERSE_LOOKUP.put(MSG_ESS_EXAM_IDENT, "MSG_ESS_EXAM_IDENT");
        REVERSE_LOOKUP.put(MSG_SKM_MISMATCH, "MSG_SKM_MISMATCH");
        REVERSE_LOOKUP.put(MSG_BREAK_STAY_LEAVE, "MSG_BREAK_STAY_LEAVE");
        REVERSE_LOOKUP.put(MSG_BREAK_EXAM_LEAVE, "MSG_BREAK_EXAM_LEAVE");
        REVERSE_LOOKUP.put(MSG_BREAK_EXAM_STAY, "MSG_BREAK_EXAM_STAY");
        REVERSE_LOOKUP.put(MSG_SEATTIME_EXPIRED, "MSG_SEATTIME_EXPIRED");
        REVERSE_LOOKUP.put(MSG_SESSIONSEATTIME_EXPIRED, "MSG_SESSIONSEATTIME_EXPIRED");
        REVERSE_LOOKUP.put(MSG_VIEWBREAKTIME, "MSG_VIEWBREAKTIME");
        REVERSE_LOOKUP.put(MSG_VIEWAPPOINTTIME, "MSG_VIEWAPPOINTTIME");
        // The label stored for code 55 is the string given here, and getName returns it exactly as
        // written.
        REVERSE_LOOKUP.put(MSG_SIMPLIFY_YOUR_ANSWER, "MSG_55");
        REVERSE_LOOKUP.put(MSG_LASTQUESTION, "MSG_LASTQUESTION");
        REVERSE_LOOKUP.put(MSG_MOREPASSAGE, "MSG_MOREPASSAGE");
        REVERSE_LOOKUP.put(MSG_END_WRITING_SECTION, "MSG_END_WRITING_SECTION");
        REVERSE_LOOKUP.put(MSG_MICROPHONE_SUCCESSFULLY_ADJUSTED, "MSG_MICROPHONE_SUCCESSFULLY_ADJUSTED");
        REVERSE_LOOKUP.put(MSG_MICROPHONE_ADJUSTMENT_UNSUCCESSFUL, "MSG_MICROPHONE_ADJUSTMENT_UNSUCCESSFUL");
        REVERSE_LOOKUP.put(MSG_STOP_TALKING, "MSG_STOP_TALKING");
        REVERSE_LOOKUP.put(MSG_TIME_EXPIRED_ON_ESSAY_ITEM, "MSG_TIME_EXPIRED_ON_ESSAY_ITEM");
        REVERSE_LOOKUP.put(MSG_CONFIRM_EARLY_EXIT_ON_ESSAY, "MSG_CONFIRM_EARLY_EXIT_ON_ESSAY");
        REVERSE_LOOKUP.put(MSG_CONFIRM_EARLY_EXIT_FROM_SET, "MSG_CONFIRM_EARLY_EXIT_FROM_SET");
        REVERSE_LOOKUP.put(MSG_END_OF_ESSAY, "MSG_END_OF_ESSAY");
        REVERSE_LOOKUP.put(MSG_END_OF_SET, "MSG_END_OF_SET");
        REVERSE_LOOKUP.put(MSG_IN_ITEM_EARLY_DISMISSAL, "MSG_IN_ITEM_EARLY_DISMISSAL");
        REVERSE_LOOKUP.put(MSG_ITEM_TIME_EXPIRED, "MSG_ITEM_TIME_EXPIRED");
        REVERSE_LOOKUP.put(MSG_END_OF_HANDWRITTEN_ESSAY, "MSG_END_OF_HANDWRITTEN_ESSAY");
        REVERSE_LOOKUP.put(MSG_END_OF_REGULAR_ITEM, "MSG_END_OF_REGULAR_ITEM");
        REVERSE_LOOKUP.put(MSG_END_OF_ESSAY_SECTION, "MSG_END_OF_ESSAY_SECTION");
        REVERSE_LOOKUP.put(MSG_EARLY_EXIT_TIMED_DIRECTION, "MSG_EARLY_EXIT_TIMED_DIRECTION");
        REVERSE_LOOKUP.put(MSG_SECTION_EXIT_BEFORE_MIN_TIME, "MSG_SECTION_EXIT_BEFORE_MIN_TIME");
        REVERSE_LOOKUP.put(MSG_INACTIVITY_TIMEOUT, "MSG_INACTIVITY_TIMEOUT");
        
        // Each put pairs a ClientEvent constant with one of the codes above. Two events sharing
        // one code is allowed. Registering the same event twice would keep only the last code put
        // for it.
        CLIENT_EVENT_MESSAGE_LOOKUP.put(ClientEvent.MORE_DIRECTIONS, MSG_MORE_DIRS);
        CLIENT_EVENT_MESSAGE_LOOKUP.put(ClientEvent.MUST_ANSWER, MSG_MUST_ANSWER);
        CLIENT_EVENT_MESSAGE_LOOKUP.put(ClientEvent.MUST_ANSWER_COMPLETE, MSG_MUST_ANSWER_WITH_COMPLETE_ANSWER);
        CLIENT_EVENT_MESSAGE_LOOKUP.put(ClientEvent.USE_CHOICE_ONCE, MSG_USE_CHOICE_ONCE);
        CLIENT_EVENT_MESSAGE_LOOKUP.put(ClientEvent.INCOMPLETE_ANSWER, MSG_INCOMPLETE_ANSWER);
        CLIENT_EVENT_MESSAGE_LOOKUP.put(ClientEvent.INCORRECT_NUM_CHOICES, MSG_INCORRECT_NUMBER_OF_CHOICES);
        CLIENT_EVENT_MESSAGE_LOOKUP.put(ClientEvent.BLANK_ANSWER, MSG_BLANK_ANSWER);
        CLIENT_EVENT_MESSAGE_LOOKUP.put(ClientEvent.TOO_MANY_WORDS, MSG_TOO_MANY_WORDS);
        CLIENT_EVENT_MESSAGE_LOOKUP.put(ClientEvent.REPLACE_TEXT, MSG_REPLACE_TEXT);
        // Event and message names do not always match here. An unsaved-text event leads to
        // MSG_EDIT_NOT_EMPTY, and the next lines pair a malformed expression with
        // MSG_SYNTAX_INCORRECT and a set leader not scrolled with MSG_MOREPASSAGE. Go by these
        // pairings, not by the names, when tracing which message an event produces.
        CLIENT_EVENT_MESSAGE_LOOKUP.put(ClientEvent.UNSAVED_TEXT, MSG_EDIT_NOT_EMPTY);
        CLIENT_EVENT_MESSAGE_LOOKUP.put(ClientEvent.MALFORMED_EXPRESSION, MSG_SYNTAX_INCORRECT);              
        CLIENT_EVENT_MESSAGE_LOOKUP.put(ClientEvent.MICROPHONE_ADJUSTMENT_SUCCESS, MSG_MICROPHONE_SUCCESSFULLY_ADJUSTED);
        CLIENT_EVENT_MESSAGE_LOOKUP.put(ClientEvent.MICROPHONE_ADJUSTMENT_FAILURE, MSG_MICROPHONE_ADJUSTMENT_UNSUCCESSFUL);
        CLIENT_EVENT_MESSAGE_LOOKUP.put(ClientEvent.STOP_TALKING, MSG_STOP_TALKING);
        CLIENT_EVENT_MESSAGE_LOOKUP.put(ClientEvent.SET_LEADER_NOT_SCROLLED, MSG_MOREPASSAGE);
        CLIENT_EVENT_MESSAGE_LOOKUP.put(ClientEvent.INACTIVITY_TIMEOUT, MSG_INACTIVITY_TIMEOUT);
               
    }
 
    /**
     * Gets the name of the message.
     * 
     * @param msgId The message ID.
     * @return The name of the message.
     */
    public static String getName(int msgId)
    {
        // The int argument is autoboxed and looked up directly, with no range check. For example,
        // getName(7) returns "MSG_CONFIRM_ANSWER", while getName(0), getName(75) or any negative
        // value returns null, since no key was stored for them. Callers that print or compare the
        // result must handle that null.
        return REVERSE_LOOKUP.get(msgId);
    }
    
    /**
     * Gets a mapping between client event (server side client event constants)
     * and messages (client side constants).
     * 
     * @return HashMap with the mapping
     */
    public static HashMap<ClientEventID, Integer> getClientEventMessageLookup() {
        // Returns the same map instance the class holds, not a copy. Any put or remove by a caller
        // therefore changes what every later caller sees. Such a change would also happen outside
        // the once-only class initialization that makes the original entries visible to all
        // threads. Looking up an unregistered event yields null, so callers should check before
        // unboxing the result into an int.
        return CLIENT_EVENT_MESSAGE_LOOKUP;
    }
    
}
