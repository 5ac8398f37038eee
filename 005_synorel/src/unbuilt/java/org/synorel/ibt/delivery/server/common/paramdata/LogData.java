package org.synorel.ibt.delivery.server.common.paramdata;

import java.io.Serializable;

import org.synorel.ibt.delivery.common.instruction.serverinstruction.LogEvent;
import org.synorel.util.classutil.ReflectionUtil;

/**
 * LogData represents the log data of a candidate's log event.
 */
public class LogData implements Serializable
{

	/* EVENT TYPES */
	public static final String COMPONENT = "1";
	public static final String REVIEW = "2";		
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

	/* EVENT STATUSES */
	public static final String STARTED = "1";
	public static final String ENDED = "2";
	public static final String DOWN = "3";
	public static final String TIME_EXPIRED = "4";
	public static final String CLIENT_MESSAGE = "5";
	public static final String PROCESSED = "6";
	public static final String BLOCKED = "7";
	public static final String BLOCKED_NO_SCORE = "8";
	public static final String BLOCKED_SCORE_RIGHT_SEEN = "9";
	public static final String BLOCKED_SCORE_RIGHT_ANSWERED = "10";
	
	public static final String RESPONSE_CHANGED = "11";
	public static final String UI_CHANGED = "12";
	
	public static final String EXCEPTION = "97";
	public static final String EVENT_TO_CLIENT = "98";
	public static final String EVENT_FROM_CLIENT = "99";	
	
	private static final long serialVersionUID = 924754846955640180L;	
	private String candidateId;	
	private int logSeq;		
	private long timeStamp;	
	private String compId;	
	private String parentCompId;	
	private String eventType;	
	private String eventStatus;	
	private String eventAction;	
	private String compDesc;	
	
	public LogData()
	{
		//nothing here
	}
	
	/**
	 * Builds an entry from a client log event. The event ID selects the type, status and
	 * description; the action starts as the given value and is cleared or replaced for some IDs.
	 */
	public LogData(final String candidateId, final LogEvent logEvent, final String value)
	{
		this.candidateId = candidateId;
		this.timeStamp = logEvent.getTimestamp();
		this.compId = logEvent.getComponentID();
		this.eventAction = value;
		
		// map the log event id to event type, status and description
		switch(logEvent.getLogEventID())
		{
			// ID 0 carries its text in the component ID. That text becomes the description, and
			// the component ID and action are blanked.
			case 0:
				eventType = EVENT;
				eventStatus = PROCESSED;
				this.compId = "";
				eventAction = "";
				compDesc = logEvent.getComponentID();
				break;

			case 2:
				eventType = GIS;
				eventStatus = STARTED;
				compDesc = "GIS Component";
				break;
				
			case 4:
				eventType = MESSAGE;
				eventStatus = STARTED;
				compDesc = "Message Component";
				break;

			case 8:
				eventType = HELP;
				eventStatus = STARTED;
				compDesc = "Help Component";
				break;

			case 10:
				eventType = REVIEW;
				eventStatus = STARTED;
				compDesc = "Review Component";
				break;
				
			case 12:
				eventType = REFERENCE;
				eventStatus = STARTED;
				compDesc = "Reference Component";
				break;

			// Calculator start and end override the component ID with a fixed name, so both ends
			// of a calculator use share one ID whatever the event carried.
			case 13:
				eventType = CALCULATOR;				
				eventStatus = STARTED;	
				compId = "Calculator";
				compDesc = "Calculator Component";
				break;
				
			case 14:
				eventType = CALCULATOR;				
				eventStatus = ENDED;	
				compId = "Calculator";
				compDesc = "Calculator Component";				
				break;

			// These literals equal SCHEDULED_BREAK and STARTED, so the entry matches the other
			// started events.
			case 16:
				eventType = "3";
				eventStatus = "1";
				compDesc = "Scheduled Break";
				break;
			
			case 18:
				eventType = SCORE_REPORT;				
				eventStatus = STARTED;			
				compDesc = "Score Report Component";
				break;

			// Item start and end leave the description null, and the action keeps the passed
			// value.
			case 19:
				this.eventType = ITEM;
				this.eventStatus = STARTED;	
				break;	
				
			case 20:
				this.eventType = ITEM;
				this.eventStatus = ENDED;
				break;

			case 22:
				eventType = SET_LEADER;
				eventStatus = STARTED;
				compDesc = "Set leader Component";
				break;

			case 23:
				eventType = TEST_SESSION;
				eventStatus = STARTED;
				compDesc = "Candidate starts the test";
				eventAction = "";
				break;
				
			case 24:
				eventType = TEST_SESSION;
				eventStatus = ENDED;
				compDesc = "Candidate completes the test";
				eventAction = "";
				break;
				
			// Admin override start replaces the action with a fixed text. End and cancel keep the
			// passed value and differ only in description.
			case 27:
				eventType = EVENT;
				eventStatus = STARTED;
				eventAction = "Admin override";
				compDesc = "Admin override is invoked";
				break;

			case 28:
				eventType = EVENT;
				eventStatus = ENDED;
				compDesc = "Admin override is ended";
				break;
				
			case 29:
				eventType = EVENT;
				eventStatus = ENDED;
				compDesc = "Admin override is cancelled";
				break;
				
			case 30:
				eventType = VOLUME_TOOL;
				eventStatus = PROCESSED;
				compDesc = "Volume Tool is invoked";
				break;

			case 32:
				eventType = UNSCHEDULED_BREAK;
				eventStatus = STARTED;
				compDesc = "Unscheduled break";
				break;

			// IDs 35, 36 and 37 take the description from the component ID and keep that ID as
			// well.
			case 35:
				eventType = UNSCHEDULED_BREAK;
				eventStatus = STARTED;
				compDesc = logEvent.getComponentID();
				break;
				
			case 36:
				eventType = UNSCHEDULED_BREAK;
				eventStatus = ENDED;
				compDesc = logEvent.getComponentID();
				break;

			case 37:
				eventType = EVENT;
				eventStatus = PROCESSED;
				compDesc = logEvent.getComponentID();
				break;
				
			// Microphone check results are recorded as events from the client with an empty
			// action.
			case 38:
				eventType = EVENT;
				eventStatus = EVENT_FROM_CLIENT;
				eventAction = "";
				compDesc = "Microphone check success";
				break;
			case 39:
				eventType = EVENT;
				eventStatus = EVENT_FROM_CLIENT;
				eventAction = "";
				compDesc = "Microphone check fail";
				break;
			// Any unlisted ID leaves type, status and description null. Timestamp, component ID
			// and action are still set.
			default:
				break;
				
		}		
	}

	/**
	 * Builds a direction entry with an explicit type, always with status STARTED. The event type
	 * must not be null, because the description lookup calls equals on it.
	 */
	public LogData(final String candidateId, final LogEvent logEvent, final String action, final String eventType)
	{
		this.candidateId = candidateId;
		this.timeStamp = logEvent.getTimestamp();
		this.compId = logEvent.getComponentID();
		this.eventAction = action;
		this.eventType = eventType;
		this.eventStatus = STARTED;
		this.compDesc = getDirectionDescription(eventType);
	}
	
	
	/**
	 * Clones the log data object.
	 * 
	 * @return	a cloned LogData object.
	 * @throws CloneNotSupportedException if an error occurs during cloning
	 */
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		// Any failure from the reflective copy is turned into CloneNotSupportedException, keeping
		// only the cause's message.
		try
		{
			return ReflectionUtil.clone(this);
		}
		catch(Exception ex)
		{
			throw new CloneNotSupportedException("Could not clone:"+ex.getMessage());
		}
	}
	
	/**
	 * Get the candidate id
	 * 
	 * @return candidate id
	 */
	public String getCandidateId() {
		return candidateId;
	}

	/**
	 * Set the candidate id
	 * 
	 * @param candidateId
	 */
	public void setCandidateId(String candidateId) {
		this.candidateId = candidateId;
	}

	/**
	 * Get the log sequence
	 * 
	 * @return the log sequence
	 */
	public int getLogSeq() {
		return logSeq;
	}

	/**
	 * Set the log sequence
	 * 
	 * @param logSeq
	 */
	public void setLogSeq(int logSeq) {
		this.logSeq = logSeq;
	}

	/**
	 * Get the time stamp
	 * 
	 * @return the time stamp
	 */
	public long getTimeStamp() {
		return timeStamp;
	}

	/**
	 * Set the time stamp
	 * 
	 * @param timeStamp
	 */
	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

	/**
	 * Get the component id
	 * 
	 * @return the component id
	 */
	public String getCompId() {
		return compId;
	}

	/**
	 * Set the component id
	 * 
	 * @param compId
	 */
	public void setCompId(String compId) {
		this.compId = compId;
	}

	/**
	 * Get the parent component id
	 * 
	 * @return parent component id
	 */
	public String getParentCompId() {
		return parentCompId;
	}

	/**
	 * Set the parent component id
	 * 
	 * @param parentCompId
	 */
	public void setParentCompId(String parentCompId) {
		this.parentCompId = parentCompId;
	}

	/**
	 * Get the event type
	 * 
	 * @return the event type
	 */
	public String getEventType() {
		return eventType;
	}

	/**
	 * Set the event type
	 * 
	 * @param eventType
	 */
	public void setEventType(String eventType) {
		this.eventType = eventType;
	}

	/**
	 * Get the event status
	 * 
	 * @return the event status
	 */
	public String getEventStatus() {
		return eventStatus;
	}

	/**
	 * Set the event status
	 * 
	 * @param eventStatus
	 */
	public void setEventStatus(String eventStatus) {
		this.eventStatus = eventStatus;
	}

	/**
	 * Get the event action
	 * 
	 * @return the event action
	 */
	public String getEventAction() {
		return eventAction;
	}

	/**
	 * Set the event action
	 * 
	 * @param eventAction
	 */
	public void setEventAction(String eventAction) {
		this.eventAction = eventAction;
	}

	/**
	 * Get the component description
	 * 
	 * @return the component description
	 */
	public String getCompDesc() {
		return compDesc;
	}

	/**
	 * Set the component description
	 * 
	 * @param compDesc
	 */
	public void setCompDesc(String compDesc) {
		this.compDesc = compDesc;
	}	
	
	/**
	 * Get appropriate directions description based on the event type
	 * 
	 * @param eventType
	 * @return appropriate directions description
	 */
	private String getDirectionDescription(String eventType) {
		// Only test, section, set and group directions have text. Any other type, including the
		// audio directions, gets an empty string.
		String directionDesc = "";
		
		if (eventType.equals(TEST_DIRECTION)) {
			directionDesc = "Test Direction Component";
		}
		else if (eventType.equals(SECTION_DIRECTION)) {
			directionDesc = "Section Direction Component";
		}
		else if (eventType.equals(SET_DIRECTION)) {
			directionDesc = "Item Set Direction Component";
		}
		else if (eventType.equals(GROUP_DIRECTION)) {
			directionDesc = "Group Direction Component";
		}
		
		return directionDesc;
	}
	
	/**
	 * Get the print form of the log data object
	 * 
	 * @return the print form of the log data object
	 */
	public String getLogDataPrintForm() {
		// The null fields print as "null". This happens with entries built by the default
		// constructor or for unmapped event IDs.
		StringBuffer output = new StringBuffer();
		
		output.append("Log event: ");
		output.append("time = ");
		output.append(timeStamp);
		output.append("; ID = ");
		output.append(compId);
		output.append("; parent = ");
		output.append(parentCompId);
		output.append("; type = ");
		output.append(eventType);
		output.append("; status = ");
		output.append(eventStatus);
		output.append("; action = ");
		output.append(eventAction);
		output.append("; desc = ");
		output.append(compDesc);
		
		return output.toString();
	}	
	
	/**
	 * Returns the entire LogData object as a readable string.
	 */
	@Override
	public String toString()
	{
		return this.getLogDataPrintForm();
	}	

}
