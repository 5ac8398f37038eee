/*
 * Builds a serializable log record for one candidate event from a LogEvent instruction. The record
 * translates the instruction's numeric event id into string type and status codes and a
 * description. The first constructor chooses these values through its switch. The second
 * constructor takes the type directly as a direction code and always marks it started. The log
 * sequence and parent component id are filled only through setters. toString renders every field
 * except candidateId and logSeq.
 */
package org.synorel.ibt.delivery.server.common.paramdata;

import java.io.Serializable;

import org.synorel.ibt.delivery.common.instruction.serverinstruction.LogEvent;
import org.synorel.util.classutil.ReflectionUtil;

public class LogData implements Serializable{
    
    /**
     * Event type codes are stored in eventType. Their values overlap with the status codes below
     * (for example "1" is both COMPONENT and STARTED), so a code can only be read together with
     * the field that holds it.
     */
    public static final String COMPONENT = "1" ;
    public static final String REVIEW =	"2"	;
    public static final String SCHEDULED_BREAK = "3"; 		
    public static final String UNSCHEDULED_BREAK = "4"; 	
    public static final String HELP = "5";			
    public static final String REFERENCE = "6";
    public static final String GIS = "7"; 	
    public static final String MESSAGE = "8";			
    public static final String SCORE_TEST = "9";	
    public static final String CALCULATOR = "10";		
    public static final String BLOCKING = "11";	
    public static final String TEST_DIRECTION = "12";	
    public static final String SECTION_DIRECTION = "13";		
    public static final String SET_DIRECTION = "14"; 	
    public static final String GROUP_DIRECTION = "15";	
    public static final String AUDIO_PLAYBACK_DIRECTION = "16";
    public static final String AUDIO_RECORD_DIRECTION = "17";
    public static final String SET_LEADER = "18";
	
    public static final String PACKAGE = "19";
    public static final String SESSION = "20";			
    public static final String TEST = "21";			
    public static final String SECTION = "22";			
    public static final String ITEM_SET = "23";			
    public static final String ITEM = "24";		
    public static final String TUTORIAL = "25";		
    public static final String SCORE_REPORT = "26";	
    public static final String TEST_SESSION = "27";	
    public static final String AO_STOP_TEST = "28";
    public static final String VOLUME_TOOL = "29";
    public static final String BREAK_LOCK_TIME_EXPIRED = "30";		
	
    public static final String EVENT = "97";
    public static final String WORKSTATION = "98";
    public static final String SERVER = "99";

	
    /**
     * Event status codes are stored in eventStatus.
     */
    public static final String STARTED = "1";			
    public static final String ENDED =	"2";		
    public static final String DOWN =	"3";
    public static final String TIME_EXPIRED = "4";			
    public static final String CLIENT_MESSAGE =	"5";		
    public static final String PROCESSED = "6"; 
	
    public static final String BLOCKED = "7";
    public static final String BLOCKED_NO_SCORE = "8";
    public static final String BLOCKED_SCORE_RIGHT_SEEN="9";
    public static final String BLOCKED_SCORE_RIGHT_ANSWERED = "10";
    public static final String RESPONSE_CHANGED = "11";
    public static final String UI_CHANGED = "12";
	 
    public static final String EXCEPTION = "97";
    public static final String EVENT_TO_CLIENT = "98";
    public static final String EVENT_FROM_CLIENT = "99"; 	
 
    private static final long serialVersionUID = 924754846955640180L;
    /**
     * candidateId and logSeq are never written by the constructors. logSeq stays 0 and
     * parentCompId stays null until their setters are called.
     */
    private String candidateId; 
    private int logSeq;  
    private long timeStamp;
    private String compId; 
    private String parentCompId;	  
    private String eventType;	
    private String eventStatus;
    private String eventAction;
    private String compDesc;

    public LogData() {
    }

	/**
	 * Starts from the instruction's timestamp and component id and the given action, then lets the
	 * switch override these per event id. Some cases clear compId or eventAction, or replace
	 * compId.
	 */
	public LogData(String candidateId, LogEvent inst, String action) {
		this.candidateId = candidateId;
		this.timeStamp = inst.getTimestamp();
		this.compId = inst.getComponentID();
		this.eventAction = action;
		// Map the numeric log event id onto an event type, status and description
		switch(inst.getLogEventID()) {
			// Id 0 moves the component id into compDesc and blanks both compId and eventAction.
			// The resulting record has type "97" and status "6".
			case 0:
				this.eventType = EXCEPTION;
				this.eventStatus = PROCESSED;
				this.compId = "";
				this.eventAction = "";
				this.compDesc = inst.getComponentID();
				break;
			case 2:
				this.eventType = LogData.GIS;
				this.eventStatus = LogData.STARTED;
				this.compDesc = "GIS Component";
				break;
			case 4:
				this.eventType = LogData.MESSAGE;
				this.eventStatus = LogData.STARTED;
				this.compDesc = "Message Component";
				break;
			case 8:
				this.eventType = LogData.HELP;
				this.eventStatus = LogData.STARTED;
				this.compDesc = "Help Component";
				break;
			case 10:
				this.eventType = LogData.REVIEW;
				this.eventStatus = LogData.STARTED;
				this.compDesc = "Review Component";
				break;	
			case 12:
				this.eventType = LogData.REFERENCE;
				this.eventStatus = LogData.STARTED;
				this.compDesc = "Reference Component";
				break;
			// Ids 13 and 14 replace the instruction's component id with the fixed string
			// "Calculator". They differ only in status: STARTED for 13, ENDED for 14.
			case 13:
				this.eventType = LogData.CALCULATOR;
				this.eventStatus = LogData.STARTED;
				this.compId = "Calculator"; 
				this.compDesc = "Calculator Component";
				break;
			case 14:
				this.eventType = LogData.CALCULATOR;
				this.eventStatus = LogData.ENDED;
				this.compId = "Calculator"; 
				this.compDesc = "Calculator Component";
				break;	
			case 16:
				this.eventType = LogData.SCHEDULED_BREAK;
				this.eventStatus = LogData.STARTED;
				this.compDesc = "Scheduled Break";
				break;
			case 32:
				this.eventType = LogData.UNSCHEDULED_BREAK;
				this.eventStatus = LogData.STARTED;
				this.compDesc = "Unscheduled break";
				break;
			// Ids 35, 36 and 37 keep compId as given and also copy the component id into compDesc,
			// instead of using a fixed description.
			case 35:
				this.eventType = LogData.UNSCHEDULED_BREAK;
				this.eventStatus = LogData.STARTED;
				this.compDesc = inst.getComponentID();
				break;
			case 36:
				this.eventType = LogData.UNSCHEDULED_BREAK;
				this.eventStatus = LogData.ENDED;
				this.compDesc = inst.getComponentID();
				break;

			// Ids 19 and 20 set no description, so compDesc stays null and prints as "null".
			case 19:
				this.eventType = LogData.ITEM;
				this.eventStatus = LogData.STARTED;
				break;
			case 20:
				this.eventType = LogData.ITEM;
				this.eventStatus = LogData.ENDED;
				break;

			// Ids 23 and 24 discard the action passed in and store "" in its place.
			case 23:
				this.eventType = LogData.TEST_SESSION;
				this.eventStatus = LogData.STARTED;
				this.compDesc = "Candidate starts the test";
				this.eventAction = "";
				break;
			case 24:
				this.eventType = LogData.TEST_SESSION;
				this.eventStatus = LogData.ENDED;
				this.compDesc = "Candidate completes the test";
				this.eventAction = "";
				break;
			// Id 27 overwrites the passed action with "Admin override". Ids 28 and 29 keep the
			// passed action and share the ENDED status, so only compDesc tells them apart.
			case 27:
				this.eventType = LogData.EVENT;
				this.eventStatus = LogData.STARTED;
				this.eventAction = "Admin override";
				this.compDesc = "Admin override is invoked";
				break;
			case 28:
				this.eventType = LogData.EVENT;
				this.eventStatus = LogData.ENDED;
				this.compDesc = "Admin override is ended";
				break;
			case 29:
				this.eventType = LogData.EVENT;
				this.eventStatus = LogData.ENDED;
				this.compDesc = "Admin override is cancelled";
				break;
			case 37:
				this.eventType = LogData.EVENT;
				this.eventStatus = LogData.PROCESSED;
				this.compDesc = inst.getComponentID();
				break;
			// Ids 41 and 42 take the description from the instruction's message rather than its
			// component id.
			case 41:
				this.eventType = LogData.EVENT;
				this.eventStatus = LogData.STARTED;
				this.compDesc = inst.getMessage();
				break;
			case 42:
				this.eventType = LogData.EVENT;
				this.eventStatus = LogData.ENDED;
				this.compDesc = inst.getMessage();
				break;
			case 18:
				this.eventType = LogData.SCORE_REPORT;
				this.eventStatus = LogData.STARTED;
				this.compDesc = "Score Report Component";
				break;
			case 22:
				this.eventType = LogData.SET_LEADER;
				this.eventStatus = LogData.STARTED;
				this.compDesc = "Set leader Component";
				break;
			case 30:
				this.eventType = LogData.VOLUME_TOOL;
				this.eventStatus = LogData.PROCESSED;
				this.compDesc = "Volume Tool is invoked";
				break;
			// Ids 38 and 39 use EVENT_FROM_CLIENT as their status and blank the action. Only the
			// description separates success from failure.
			case 38:
				this.eventType = LogData.EVENT;
				this.eventStatus = LogData.EVENT_FROM_CLIENT;
				this.eventAction = "";
				this.compDesc = "Microphone check success";
				break;
			case 39:
				this.eventType = LogData.EVENT;
				this.eventStatus = LogData.EVENT_FROM_CLIENT;
				this.eventAction = "";
				this.compDesc = "Microphone check fail";
				break;

			// Any other id leaves eventType, eventStatus and compDesc null. The record still
			// carries the timestamp, component id and passed action.
			default:
				break;
		}
	
	}

        /**
         * Used for direction events, with status always STARTED. directionType must not be null,
         * because getDirectionDesc calls equals on it.
         */
        public LogData(String candidateId, LogEvent inst, String action, String directionType) {
		this.candidateId = candidateId;
		this.timeStamp = inst.getTimestamp();
		this.compId = inst.getComponentID();
		this.eventAction = action;
		this.eventType = directionType;
                this.eventStatus = STARTED;
                this.compDesc = getDirectionDesc(directionType);
        }

    /** Creating a clone of the object.
     *  @return The clone of the object cast as an Object */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Delegates the copy to ReflectionUtil. Any exception it throws is rethrown as
        // CloneNotSupportedException, keeping the original message after "Could not clone:".
        try{
            return ReflectionUtil.clone(this);
        }catch (Exception e) {
            throw new CloneNotSupportedException("Could not clone:" + e.getMessage());
        }
    }

    public String getCandidateId() {
        return candidateId;
    }

    public void setCandidateId(String candidateId) {
        this.candidateId = candidateId;
    }

    public int getLogSeq() {
        return logSeq;
    }

    public void setLogSeq(int logSeq) {
        this.logSeq = logSeq;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getCompId() {
        return compId;
    }

    public void setCompId(String compId) {
        this.compId = compId;
    }

    public String getParentCompId() {
        return parentCompId;
    }

    public void setParentCompId(String parentCompId) {
        this.parentCompId = parentCompId;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public String getEventStatus() {
        return eventStatus;
    }

    public void setEventStatus(String eventStatus) {
        this.eventStatus = eventStatus;
    }

    public String getEventAction() {
        return eventAction;
    }

    public void setEventAction(String eventAction) {
        this.eventAction = eventAction;
    }

    public String getCompDesc() {
        return compDesc;
    }

    public void setCompDesc(String compDesc) {
        this.compDesc = compDesc;
    }

    /**
     * Only the four test, section, set and group direction codes get a description. Any other
     * code, such as AUDIO_PLAYBACK_DIRECTION "16", gets "".
     */
    private String getDirectionDesc(String type) {
        if(type.equals(TEST_DIRECTION))
            return "Test Direction Component";
        else if(type.equals(SECTION_DIRECTION))
            return "Section Direction Component";
        else if(type.equals(SET_DIRECTION))
            return "Item Set Direction Component";
        else if(type.equals(GROUP_DIRECTION))
            return "Group Direction Component";
        else return "";
    }

    /**
     * Fields are appended in a fixed order, and null fields print as "null". For example, a
     * calculator start at time 1000 with no parent and action "open" gives "Log event: time =
     * 1000; ID = Calculator; parent = null; type = 10; status = 1; action = open; desc =
     * Calculator Component".
     */
    public String getLogDataPrintForm(){
		StringBuffer buff = new StringBuffer("Log event: ");
		buff.append("time = ");
		buff.append(this.timeStamp);
		buff.append("; ID = ");
		buff.append(this.compId);
		buff.append("; parent = ");
		buff.append(this.parentCompId);
		buff.append("; type = ");
		buff.append(this.eventType);
		buff.append("; status = ");
		buff.append(this.eventStatus);
		buff.append("; action = ");
		buff.append(this.eventAction);
		buff.append("; desc = ");
		buff.append(this.compDesc);		
		
		return buff.toString();
	}

	/**
	 * Same text as getLogDataPrintForm, so logging the object directly gives the formatted line.
	 */
	@Override
	public String toString(){
		return getLogDataPrintForm();
	}
}
