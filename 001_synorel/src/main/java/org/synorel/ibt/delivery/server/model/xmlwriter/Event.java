package org.synorel.ibt.delivery.server.model.xmlwriter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import org.synorel.ibt.delivery.server.controller.common.EmailAlertData;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Represents a single Event.  Events represent a type of usage or an item
 * response and its score (if a score exists).  Events are used in a flat file
 * format and processed into a hierarchical format for perusal by administrative
 * processes.  
 */
public class Event {
    private static final Logger Log = LoggerFactory.getLogger(Event.class);
    
    // The message used when an event is found to have a time stamp before the
    // timer has started.
    private final String NEG_ELAP_MESSAGE ="NEGATIVE ELAPSED TIME for appointment: %s.\n" +
    		"Event at sequence %d has an earlier time than the starting event at sequence %d.\n" +
    		"The starting and ending times have been set to the same time, resulting in a zero elapsed time. Continuing processing this appointment.";
    
    
    /**
     * The numeric values are held for mapping, and per the note they must begin at 1. Reordering
     * or renumbering the constants changes the codes they map to.
     */
    public enum EEC {
        // Must start at one.
       
        UNKNOWN(1), 
        COMPONENT(2), 
        REVIEW(3), 
        SCHEDULEDBREAK(4), 
        UNSCHEDULED_BREAK(5), 
        HELP(6), 
        REFERENCE(7), 
        GIS(8), 
        MESSAGE(9), 
        SCORE(10), 
        CALCULATOR(11), 
        BLOCKING(12), 
        TEST_DIRECTION(13), 
        SECTION_DIRECTION(14), 
        SET_DIRECTION(15),
        GROUP_DIRECTION(16), 
        STIMULUS(17), 
        TEST_SESSION(18), 
        SESSION(19), 
        TEST(20), 
        SECTION(21), 
        ITEM_SET(22), 
        ITEM(23), 
        TUTORIAL(24), 
        VOLUME_CONTROL(25),
        EVENT(26),
        WORKSTATION(27),
        SERVER(28),
        PACKAGE(29),
        AO_STOP_TEST(30),
        AUDIO_PLAYBACK_DIRECTION(31),
        AUDIO_RECORD_DIRECTION(32),
        ;
        
        private int value;
        private EEC(int value){
            this.value = value;
        }
    };
    
    public enum ESC {
        // Must start at one.
        UNKNOWN(1), 
        STARTED(2), 
        ENDED(3), 
        DOWN(4), 
        TIME_EXPIRED(5),
        CLIENT_MESSAGE(6),
        PROCESSED(7), 
        BLOCKED(8), 
        BLOCKED_WITHOUT_SCORE(9), 
        BLOCKED_RIGHT_IF_SEEN(10), 
        BLOCKED_SCORE_RIGHT_IF_ANSWERED(11), 
        EVENT_SEND_TO_CLIENT(12), 
        EVENT_FROM_CLIENT(13), 
        RESPONSE_CHANGED(14), 
        UI_CHANGED(15),
        EXCEPTION(16)
        ;
        
        private int value;
        private ESC(int value){
            this.value = value;
        }
    };
    
    /**
     * The levels run from 1 at the session to 5 at the item, so a larger value means a deeper
     * level.
     */
    public enum EDL {
        // Must start at one.
        SESSION_LEVEL(1), 
        TEST_LEVEL(2), 
        SECTION_LEVEL(3), 
        ITEM_SET_LEVEL(4), 
        ITEM_LEVEL(5)
        ;
        
        private int value;
        private EDL(int value){
            this.value = value;
        }
    }
    
    private Calculations calculations;
    private int sequenceNo;
    private Calendar timeStamp;
    private String componentID;
    private String parent;
    private EEC eventType;
    private ESC statusCode;
    private EDL dataLevel;
    
    
    /**
     * Constructor.
     * 
     * @param eventType - Component type for the component logged against this Event.
     * @param statusCode - Status code associated with this Event
     * @param sequenceNo - Sequence number for this Event.
     * @param timeStamp - Time stamp for this Event.
     * @param componentID - Unique component identifier for which this Event occurred.
     * @param parentComponentID - Unique component identifier which is the parent to this event.
     */
    public Event(EEC eventType, ESC statusCode, int sequenceNo, Calendar timeStamp, String componentID, String parentComponentID) {
        this.eventType = eventType;
        this.statusCode = statusCode;
        this.sequenceNo = sequenceNo;
        this.timeStamp = timeStamp;
        this.componentID = componentID;
        this.parent = parentComponentID;
        // Each Event owns its Calculations, and the start time is the Event's own timestamp
        // Calendar, shared rather than copied.
        calculations = new Calculations(componentID);
        calculations.setComponentStartDateTime(timeStamp);
    
        // Only SESSION, TEST, SECTION and ITEM get past this check, so dataLevel stays null for
        // every other type. ITEM_SET never reaches its case in the switch.
        if (!isTimingContainer()) return;
        switch(eventType) {
	        case SESSION: this.dataLevel = EDL.SESSION_LEVEL; break;
        	case TEST: this.dataLevel = EDL.TEST_LEVEL; break;
        	case SECTION: this.dataLevel = EDL.SECTION_LEVEL; break;
        	case ITEM_SET: this.dataLevel = EDL.ITEM_SET_LEVEL; break;
        	case ITEM: this.dataLevel = EDL.ITEM_LEVEL; break;
        	default: break;
        }
    }

    /**
     * This method returns the event type for this event as an enum.
     * 
     * @return the event type.
     */
    public EEC getEventType() {
        return this.eventType;
    }

    /**
     * This method returns the status code for this event as an enum.
     * 
     * @return the status code.
     */
    public ESC getStatusCode() {
        return this.statusCode;
    }
    
    /**
     * This method returns the Data Level, or null if this event is not a
     * timing container with a data level.
     * 
     * @return Enum Data Level or null.
     * 
     */
    public EDL getDataLevel(){
    	return this.dataLevel;
    }

    /**
     * This method returns the sequence number for this event.
     * 
     * @return  integer for the sequence number.
     */
    public int getSequenceNo() {
        return this.sequenceNo;
    }
    
    /**
     * This method returns the Calculations field for this event.
     * 
     * @return the Calculations of this event.
     */
    public Calculations getCalculations() {
        return this.calculations;
    }
    
    /**
     * This method returns the time stamp for this event.
     * 
     * @return Calendar object for the event time stamp.
     */
    public Calendar getTimeStamp() {
        return this.timeStamp;
    }
    
    /**
     * This method returns the unique component identifier for this event.
     * 
     * @return Unique component identifier for this event.
     */
    public String getComponentID() {
        return this.componentID;
    }
    
	/**
	 * This method returns the unique component identifier for the parent of this
	 * event.
	 * 
	 * @return Unique component identifier of the parent to this event.
	 */
    public String getParent() {
        return this.parent;
    }
    
    /**
	 * This method indicates if this type of Event (which type is specified
	 * in the Event's EventType without regard for the statusCode) contains
	 * Calculations that should be captured into the post-processed XML file.
     * 
     * @return True if this Event has Calculations that should be captured
     * in the post-processed XML file.
     */
    public boolean isCalculatedEvent() {
        boolean bRet = false;
        switch (eventType) {
            case ITEM_SET:
            case REVIEW:
            case SCHEDULEDBREAK:
            case UNSCHEDULED_BREAK:
            case HELP:
            case REFERENCE:
            case GIS:
            case SCORE:
            case CALCULATOR:
            case AUDIO_PLAYBACK_DIRECTION:
            case AUDIO_RECORD_DIRECTION:
            case TEST_DIRECTION:
            case SECTION_DIRECTION:
            case GROUP_DIRECTION:
            case STIMULUS:
            case TUTORIAL:
            case VOLUME_CONTROL:
            case WORKSTATION:
            case SERVER:
                bRet = true;
            break;
        }
        return bRet;
    }

    /**
     * This method indicates if this type of Event (which type is specified
     * in the Event's EventType without regard for the statusCode) contains
     * information that should be displayed in the CATS.
     * 
     * @return True if this Event has information that should be displayed in
     * the CATS.
     */
    public boolean isDisplayableEvent() {
        boolean bRet = false;
        switch (eventType) {
        case ITEM:
        case REVIEW:
        case SCHEDULEDBREAK:
        case UNSCHEDULED_BREAK:
        case HELP:
        case REFERENCE:
        case GIS:
        case AUDIO_PLAYBACK_DIRECTION:
        case AUDIO_RECORD_DIRECTION:
        case TEST_DIRECTION:
        case SECTION_DIRECTION:
        case GROUP_DIRECTION:
        case STIMULUS:
        case TUTORIAL:
        case MESSAGE:
        case SET_DIRECTION:
            bRet = true;
            break;
        }
        return bRet;
    }
    
    /**
     * This method indicates if this type of Event (which type is specified
     * in the Event's EventType without regard for the statusCode) is a
     * recoverable event.
     * 
     * @return True if this Event type is recoverable.
     */
    public boolean isRecoverableEvent() {
        boolean bRet = false;
        switch (eventType) {
        case ITEM:
        case GIS:
        case AUDIO_PLAYBACK_DIRECTION:
        case AUDIO_RECORD_DIRECTION:
        case TEST_DIRECTION:
        case SECTION_DIRECTION:
        case GROUP_DIRECTION:
        case TUTORIAL:
        case SET_DIRECTION:
            bRet = true;
            break;
        }
        return bRet;
    }
    
    /**
	 * Indicates whether this event's type is possibly a timing container.  A timing container has timing resources for children that should be aggregated in it's calculations.
     * 
     * @return True if this event type is possibly a timing container.
     */
    public boolean isTimingContainer() {
        boolean bRet = false;
        // There is no break after the cases. This is harmless only because the group is last and
        // has no default.
        switch (eventType) {
        case SESSION:
        case TEST:
        case SECTION:
        case ITEM:
        	bRet = true;
        }
        return bRet;
    }
    
    /**
	 * Indicates whether this event's type specifically identifies an ignored
	 * event type.
	 * 
	 * @param code
	 *            the event type of an Event.
	 * @return True if this event type should be ignored.
	 */
    public static boolean isIgnoredEvent(EEC code) {
        // The default is written out, so any type not listed here, including types added later,
        // counts as not ignored.
        boolean bRet = false;
        switch (code) {
            case MESSAGE:
            case UNKNOWN:
            case COMPONENT:
            case BLOCKING:
  		    case PACKAGE:
            case EVENT:
                bRet = true;
                break;
            default:
                bRet = false;
        }
        return bRet;
    }
    
    /**
	 * Closes this Event with the matching end Event and accumulates the
	 * elapsed time between the two into this Event's calculations.
     * 
     * @param parent the Xml Writer object containing the event to be closed
     * @param endEvent - Matching Event to this one used to shut down timing
     * and event checking.
     * @return False if the end Event's time stamp was earlier than this
     * Event's and had to be reset, otherwise true.
     */
    public boolean close(XMLWriter parent, Event endEvent) {
    	boolean bRet = true;
    	
    	//Check the starting and ending times to make sure they were not out of order.
    	//If they are, reset the end time to the start time to produce a 0 elapsed time and log an error.
    	//Then send an email indicating this.
    	if (endEvent.getTimeStamp().before(timeStamp)){
    		bRet = false;
    		// This changes the end Event's own Calendar in place, so every later reader of that
    		// Event sees the clamped time. An end at 10:00:05 after a start at 10:00:10 becomes
    		// 10:00:10, which gives 0 ms.
    		endEvent.getTimeStamp().setTimeInMillis(timeStamp.getTimeInMillis());
    		
    		String apptID = parent.getAppointmentNum();    		
    		// The format takes the appointment number, then the end sequence, then this Event's
    		// sequence, matching the three placeholders in NEG_ELAP_MESSAGE.
    		String message = String.format(NEG_ELAP_MESSAGE, apptID, endEvent.getSequenceNo(), this.sequenceNo);

    		Log.error("{}", message);
    		
    		//Send an email alert to the administrator letting them know.
    		String[] toList = ServerProperties.getSubmitAdminDataNotify();
    		// No mail is sent when no recipients are configured; the error is still logged above.
    		if (toList.length != 0){
    			EmailAlertData ead = new EmailAlertData();
    			ead.setToMailAddress(toList);
    			ead.setFromMailAddress(ServerProperties.getEmailSender());
    			ead.setSubject("NEGATIVE ELAPSED TIME for appointment: " + apptID + "...");
    			ead.setEmailText(message);
    			// In a serverless container the mail goes out through the Lambda path; otherwise
    			// it is sent directly.
    			if (ServerProperties.isServerlessContainer()){
    				ServerUtility.sendEmailAlertFromLambda(ead);
    			}
				else{
					ServerUtility.sendEmailAlert(ead);
				}
    		}
    	}
    	
        //Calculate the accumulated time since the event was started.
    	this.calculations.addElapsedTime(endEvent.timeStamp.getTimeInMillis() - this.timeStamp.getTimeInMillis());
		this.calculations.setComponentEndDateTime(endEvent.timeStamp);
		return bRet;
	}
    
    /**
	 * Adds the specified Event's duration to the proper field in the Activity
	 * Summary based on the type of the Even encountered.
     * 
     * @param eventLog Event containing the duration value to be added into the
     * accumulations.
     * @param currentISC Current item set ID from which restart time is subtracted.
     */
    public void addTiming(Event eventLog,  String currentISC) {
        JPDDuration time = eventLog.getCalculations().getElapsedTime();
        
        switch (eventLog.eventType) {
        case ITEM_SET: 
            this.calculations.addItemSetTime(eventLog.getComponentID(), time);
            break;
        case REVIEW:
            this.calculations.addReviewTime(time);
            this.calculations.addReviewCount(1);
            break;
        case SCHEDULEDBREAK:
            this.calculations.addScheduledBreakTime(time);
            this.calculations.addTotalBreakCount(1);
            break;
        case UNSCHEDULED_BREAK:
            this.calculations.addUnscheduledBreakTime(time);
            this.calculations.addTotalBreakCount(1);
            break;
        case HELP:
            this.calculations.addHelpTime(time);
            this.calculations.addHelpVisitCount(1);
            break;
        case REFERENCE:
            this.calculations.addReferenceTime(time);
            this.calculations.addReferenceCount(1);
            break;
        case GIS:
            this.calculations.addGisTime(time);
            break;
        case CALCULATOR:
            this.calculations.addCalculatorTime(time);
            this.calculations.addCalculatorUsageCount(1);
            break;
            // VOLUME_CONTROL, below, adds only a count and no time.
            case AUDIO_PLAYBACK_DIRECTION: {
                this.calculations.addAudioPlaybackDirectionTime(time);
                break;
            }
            case AUDIO_RECORD_DIRECTION: {
                this.calculations.addAudioRecordDirectionTime(time);
                break;
            }
        case TEST_DIRECTION:
            this.calculations.addTestDirectionTime(time);
            break;
        case SECTION_DIRECTION:
            this.calculations.addSectionDirectionTime(time);
            break;
        case GROUP_DIRECTION:
            this.calculations.addGroupDirectionTime(time);
            break;
        case STIMULUS:
            this.calculations.addStimulusTime(time);
            break;
        case VOLUME_CONTROL:
            this.calculations.addVolumeControlCount(1);
            break;
        case WORKSTATION:
        case SERVER:
            this.calculations.addRestartTime(time);
            this.calculations.addRestartCount(1);
            // Restart time is taken out of both the total elapsed time and the current item set,
            // so time spent down is never counted as testing time. If currentISC has no matching
            // item set, what the subtraction does is up to Calculations.
            this.calculations.subtractElapsedTime(time);
            this.calculations.subtractItemSetTime(currentISC, time);
            break;
        case COMPONENT:
        case MESSAGE:
        case SCORE:
        	break;
        default:
        	break;
        }
    }

    /**
	 * Adds the calculations for the Item Event into the accumulated results
	 * levied on the Item Set that contains this Item Event.  Cumulative times
	 * will be built for each Item Set the Item Event contains.
     * 
     * @param newEvent - Event to add into this Event's accumulations.
     */
    public void accummulateItemCalculations(Event newEvent) {
        Calculations calcs = newEvent.getCalculations(); 
        ItemSetTimings srcTimes = null;
        // A null end time from the item overwrites this Event's end time.
        calculations.setComponentEndDateTime(calcs.getComponentEndDateTime());
        // ItemSet level calculations.
        ArrayList<ItemSetTimings> destList = calculations.getItemSetTimings();
        // An empty or null item-set list here skips the merge entirely, so a fresh container with
        // no item sets never copies the item's per-set times.
        if (null != destList && 0 < destList.size()) {
            // Add in item set times.
            for (ItemSetTimings data : destList) {
                // The source list is fetched once for each destination entry. The cost is
                // destination size times source size, for example 3 × 4 = 12 comparisons.
                ArrayList<ItemSetTimings> srcList = calcs.getItemSetTimings();
                if (null != srcList && 0 < srcList.size()) {
                    for (Iterator<ItemSetTimings> iter = srcList.iterator(); iter.hasNext();) {
                        srcTimes = iter.next();
                        if (0 == data.getComponentID().compareTo(srcTimes.getComponentID())) {
                            // This Event's ItemSetTimings entry is the one that grows, taking in
                            // the item's per-set time.
                            // Only the first source entry with an equal component ID is added;
                            // later duplicates are left alone.
                            data.addElapsedTime(srcTimes.getElapsedTime());
                            break;
                        }
                    }
                }
            }
        }
        
        // Add in general calculations.
        calculations.addCalculatorUsageCount(calcs.getCalculatorUsageCount());
        calculations.addItemVisitCount(calcs.getItemVisitCount());
        calculations.addItemRevisedCount(calcs.getItemRevisedCount());
        calculations.addHelpVisitCount(calcs.getHelpVisitCount());
        calculations.addReferenceCount(calcs.getReferenceCount());
        calculations.addReviewCount(calcs.getReviewCount());
        calculations.addRestartCount(calcs.getRestartCount());
        calculations.addVolumeControlCount(calcs.getVolumeControlCount());
        calculations.addTotalBreakCount(calcs.getTotalBreakCount());
        
        // Add in duration values.
        
        calculations.addAudioPlaybackDirectionTime(calcs.getAudioPlaybackDirectionTime());
        calculations.addAudioRecordDirectionTime(calcs.getAudioRecordDirectionTime());
        calculations.addCalculatorTime(calcs.getCalculatorTime());
        calculations.addHelpTime(calcs.getHelpTime());
        calculations.addGisTime(calcs.getGisTime());
        calculations.addGroupDirectionTime(calcs.getGroupDirectionTime());
        calculations.addReferenceTime(calcs.getReferenceTime());
        calculations.addRestartTime(calcs.getRestartTime());
        calculations.addReviewTime(calcs.getReviewTime());
        calculations.addScheduledBreakTime(calcs.getScheduledBreakTime());
        calculations.addTestDirectionTime(calcs.getTestDirectionTime());
        calculations.addSectionDirectionTime(calcs.getSectionDirectionTime());
        calculations.addStimulusTime(calcs.getStimulusTime());
        calculations.addUnscheduledBreakTime(calcs.getUnscheduledBreakTime());
        // The item's elapsed time already includes its restart subtractions from addTiming, so
        // they are not taken out a second time here.
        calculations.addElapsedTime(calcs.getElapsedTime());
        calculations.addComputerWorkingTime(calcs.getComputerWorkingTime());
    }
}
