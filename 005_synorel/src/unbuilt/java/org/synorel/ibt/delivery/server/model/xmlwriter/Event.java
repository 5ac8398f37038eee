/*
 * Models one timed event from an appointment's event log and accumulates its timing statistics in
 * a Calculations object of its own, started at the event's time stamp. close() takes the matching
 * ending event, adds the gap between the two time stamps to the elapsed time and records the end.
 * Container events collect finished child events through addTiming(), which
 * TimingStack.addEventTiming calls on each container it holds. accummulateItemCalculations() rolls
 * a nested container's totals up into this one. The static and instance classification methods let
 * callers sort raw type codes into calculated, displayable, recoverable and ignored groups.
 */
package org.synorel.ibt.delivery.server.model.xmlwriter;

import java.util.ArrayList;
import java.util.Calendar;

import org.synorel.ibt.delivery.server.controller.common.EmailAlertData;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Event
{
  private static final Logger logger = LoggerFactory.getLogger(Event.class);

  /**
   * Event type codes stored in eventType; the classification methods below test them, some by name
   * and some by their literal values.
   */
  public static final int EC_UNKNOWN = 1;
  public static final int EC_COMPONENT = 2;
  public static final int EC_REVIEW = 3;
  public static final int EC_SCHEDULEDBREAK = 4;
  public static final int EC_UNSCHEDULED_BREAK = 5;
  public static final int EC_HELP = 6;
  public static final int EC_REFERENCE = 7;
  public static final int EC_GIS = 8;
  public static final int EC_MESSAGE = 9;
  public static final int EC_SCORE = 10;
  public static final int EC_CALCULATOR = 11;
  public static final int EC_BLOCKING = 12;
  public static final int EC_TEST_DIRECTION = 13;
  public static final int EC_SECTION_DIRECTION = 14;
  public static final int EC_SET_DIRECTION = 15;
  public static final int EC_GROUP_DIRECTION = 16;
  public static final int EC_STIMULUS = 17;
  public static final int EC_TEST_SESSION = 18;
  public static final int EC_SESSION = 19;
  public static final int EC_TEST = 20;
  public static final int EC_SECTION = 21;
  public static final int EC_ITEM_SET = 22;
  public static final int EC_ITEM = 23;
  public static final int EC_TUTORIAL = 24;
  public static final int EC_VOLUME_CONTROL = 25;
  public static final int EC_EVENT = 26;
  public static final int EC_WORKSTATION = 27;
  public static final int EC_SERVER = 28;
  public static final int EC_PACKAGE = 29;
  public static final int EC_AO_STOP_TEST = 30;
  public static final int EC_AUDIO_PLAYBACK_DIRECTION = 31;
  public static final int EC_AUDIO_RECORD_DIRECTION = 32;

  /**
   * Status codes kept in statusCode; nothing in this class branches on them.
   */
  public static final int SC_UNKNOWN = 1;
  public static final int SC_STARTED = 2;
  public static final int SC_ENDED = 3;
  public static final int SC_DOWN = 4;
  public static final int SC_TIME_EXPIRED = 5;
  public static final int SC_CLIENT_MESSAGE = 6;
  public static final int SC_PROCESSED = 7;
  public static final int SC_BLOCKED = 8;
  public static final int SC_BLOCKED_WITHOUT_SCORE = 9;
  public static final int SC_BLOCKED_RIGHT_IF_SEEN = 10;
  public static final int SC_BLOCKED_SCORE_RIGHT_IF_ANSWERED = 11;
  public static final int SC_EVENT_SEND_TO_CLIENT = 12;
  public static final int SC_EVENT_FROM_CLIENT = 13;
  public static final int SC_RESPONSE_CHANGED = 14;
  public static final int SC_UI_CHANGED = 15;
  public static final int SC_EXCEPTION = 16;

  /**
   * Data levels assigned in the constructor; an event that gets none keeps dataLevel at the int
   * default 0.
   */
  public static final int DL_SESSION_LEVEL = 1;
  public static final int DL_TEST_LEVEL = 2;
  public static final int DL_SECTION_LEVEL = 3;
  public static final int DL_ITEM_SET_LEVEL = 4;
  public static final int DL_ITEM_LEVEL = 5;

  private int eventType;
  private int statusCode;
  private int dataLevel;
  /**
   * Position of the event in the log; in this class it is read only for the negative-elapsed-time
   * message in close().
   */
  private int sequenceNo;
  private String componentID;
  private String parent;
  /**
   * Each event owns its own totals, so every container on a TimingStack accumulates independently
   * of the others.
   */
  private Calculations calculations;
  private Calendar timeStamp;

  public Event(int eventTypeIn, int statusCodeIn, int sequenceNoIn, Calendar timeStampIn, String componentIDIn, String parentIn)
  {
    eventType = eventTypeIn;
    statusCode = statusCodeIn;
    sequenceNo = sequenceNoIn;
    timeStamp = timeStampIn;
    componentID = componentIDIn;
    parent = parentIn;

    // Calculations is keyed by the component ID and starts at this event's time stamp, the point
    // close() later measures from.
    calculations = new Calculations(componentID);
    calculations.setComponentStartDateTime(timeStamp);

    // Only session, test, section and item events pass isTimingContainer, so only those reach the
    // switch; every other event keeps dataLevel 0.
    if(isTimingContainer())
    {
      switch(eventType)
      {
        case EC_SESSION         : dataLevel = DL_SESSION_LEVEL; break;
        case EC_TEST            : dataLevel = DL_TEST_LEVEL; break;
        case EC_SECTION         : dataLevel = DL_SECTION_LEVEL; break;
        case EC_ITEM_SET        : dataLevel = DL_ITEM_SET_LEVEL; break;
        case EC_ITEM            : dataLevel = DL_ITEM_LEVEL; break;
        default                 : break;
      }
    }
  }

  public int getEventType()
  {
    return eventType;
  }

  public int getStatusCode()
  {
    return statusCode;
  }

  public int getDataLevel()
  {
    return dataLevel;
  }

  public int getSequenceNo()
  {
    return sequenceNo;
  }

  public Calculations getCalculations()
  {
    return calculations;
  }

  public Calendar getTimeStamp()
  {
    return timeStamp;
  }

  public String getComponentID()
  {
    return componentID;
  }

  public String getParent()
  {
    return parent;
  }

  /**
   * Returns true for 19 literal type codes, each equal to an EC_ constant, e.g. 3 is EC_REVIEW and
   * 32 is EC_AUDIO_RECORD_DIRECTION; the session, test, section and item codes (19, 20, 21, 23)
   * return false.
   */
  public boolean isCalculatedEvent()
  {
    boolean status = false;
    switch(eventType)
    {
      case 3: case 4: case 5: case 6: case 7: case 8: case 10: case 11:
      case 13: case 14: case 16: case 17: case 22: case 24: case 25:
      case 27: case 28: case 31: case 32: status = true;break;
    }
    return status;
  }

  /**
   * Same literal-code scheme with 16 codes; unlike isCalculatedEvent it includes 9 (EC_MESSAGE),
   * 15 (EC_SET_DIRECTION) and 23 (EC_ITEM) and omits 10, 11, 22, 25, 27 and 28.
   */
  public boolean isDisplayabledEvent()
  {
    boolean status = false;
    switch(eventType)
    {
      case 3: case 4: case 5: case 6: case 7: case 8: case 9: case 13:
      case 14: case 15: case 16: case 17: case 23: case 24: case 31:
      case 32: status = true; break;
    }
    return status;
  }

  /**
   * True for nine codes: GIS, item, tutorial and all six direction types, including both audio
   * directions.
   */
  public boolean isRecoverableEvent()
  {
    boolean status = false;
    switch(eventType)
    {
      case 8: case 13: case 14: case 15: case 16: case 23: case 24:
      case 31: case 32: status = true; break;
    }
    return status;
  }

  /**
   * Decides which events collect child timings when addEventTiming walks the stack, and which get
   * a data level in the constructor.
   */
  public boolean isTimingContainer()
  {
    boolean status = false;
    switch(eventType)
    {
      case EC_SESSION :
      case EC_TEST     :
      case EC_SECTION  :
      case EC_ITEM     : status = true; break;
    }
    return status;
  }

  /**
   * Static and taking a raw code, so it works without an Event instance; true for exactly six
   * codes: unknown, component, message, blocking, event and package.
   */
  public static boolean isIgnoredEvent(int type)
  {
    boolean status = false;
    switch(type)
    {
      case EC_UNKNOWN :
      case EC_COMPONENT :
      case EC_MESSAGE :
      case EC_BLOCKING :
      case EC_EVENT :
      case EC_PACKAGE : status = true; break;
    }
    return status;
  }

  /**
   * Ends this event with the given ending event and adds the gap between their time stamps to this
   * event's elapsed time. Returns false only when the end precedes the start. In that case the end
   * is moved to the start time, so the added time is zero: a start of 10:00:05 and an end of
   * 10:00:02 give 0 ms instead of -3000 ms. Processing continues either way.
   */
  public boolean close(XMLWriter xmlWriter, Event event)
  {
    boolean status = true;
    if( event.getTimeStamp().before(this.timeStamp) )
    {
      status = false;
      // Mutates the passed event's Calendar in place, so the caller's ending event also carries
      // the corrected time afterwards.
      event.getTimeStamp().setTimeInMillis(timeStamp.getTimeInMillis());
      String tn = xmlWriter.getAppointmentNum();
      String message = "NEGATIVE ELAPSED TIME for appointment: " + tn + ".";
      message += "Event at sequence " + event.getSequenceNo() +
                 " has an earlier time than the starting event at sequence "+sequenceNo + "." +
                 " The starting and ending times have been set to the same time, resulting in a" +
                 " zero elapsed time. Continuing processing of this appointment.";
      logger.info("{}", message);

      // An alert email is sent only when at least one notify address is configured; a zero-length
      // array skips it.
      String[] emailTo = ServerProperties.getSubmitAdminDataNotify();
      if (emailTo.length != 0)
      {
        EmailAlertData emailData = new EmailAlertData();

        emailData.setToMailAddress(emailTo);
        emailData.setFromMailAddress(ServerProperties.getEmailSender());
        emailData.setSubject("NEGATIVE ELAPSED TIME for appointment: "+tn + "...");
        emailData.setEmailText(message);
        emailData.setHost("mailhost.example");

        ServerUtility.sendEmailAlert(emailData);
      }

    }
    // Computed after the clamp above, so it is never negative; normally it is the end minus the
    // start in milliseconds.
    long difference = (event.timeStamp.getTimeInMillis() - this.timeStamp.getTimeInMillis());
    calculations.addElapsedTime(difference);
    calculations.setComponentEndDateTime(event.timeStamp);
    return status;
  }

  /**
   * Routes a finished child event's elapsed time into the total of this container that matches the
   * child's type; some types also raise a counter by one. Types with no case, such as EC_MESSAGE,
   * EC_ITEM or EC_TUTORIAL, leave the totals unchanged. The componentID argument is used only by
   * the workstation/server case.
   */
  public void addTiming(Event event, String componentID)
  {
    // Read before the switch; close() is where an event's elapsed time is added, so the child
    // should already be closed.
    JPDDuration duration = event.getCalculations().getElapsedTime();

    switch(event.eventType)
    {
      case EC_AUDIO_PLAYBACK_DIRECTION :
        calculations.addAudioPlaybackDirectionTime(duration);
        break;

      case EC_AUDIO_RECORD_DIRECTION :
        calculations.addAudioRecordDirectionTime(duration);
        break;

      case EC_CALCULATOR :
        calculations.addCalculatorTime(duration);
        calculations.addCalculatorUsageCount(1);
        break;

      case EC_GIS :
        calculations.addGisTime(duration);
        break;

      case EC_GROUP_DIRECTION :
        calculations.addGroupDirectionTime(duration);
        break;

      case EC_HELP :
        calculations.addHelpTime(duration);
        calculations.addHelpVisitCount(1);
        break;

      case EC_ITEM_SET :
        calculations.addItemSetTime(event.getComponentID(), duration);
        break;

      case EC_REFERENCE :
        calculations.addReferenceTime(duration);
        calculations.addReferenceCount(1);
        break;

      case EC_REVIEW :
        calculations.addReviewTime(duration);
        calculations.addReviewCount(1);
        break;

      // The duration counts as restart time and is also taken back out of this container's elapsed
      // time and out of the item set time under the given componentID. For example, 300000 ms
      // elapsed with a 60000 ms restart leaves 240000 ms.
      case EC_WORKSTATION :
      case EC_SERVER :
        calculations.addRestartTime(duration);
        calculations.addRestartCount(1);
        calculations.subtractElapsedTime(duration);
        calculations.subtractItemSetTime(componentID, duration);
        break;

      case EC_SCHEDULEDBREAK :
        calculations.addScheduledBreakTime(duration);
        calculations.addTotalBreakCount(1);
        break;

      case EC_SECTION_DIRECTION :
        calculations.addSectionDirectionTime(duration);
        break;

      case EC_TEST_DIRECTION :
        calculations.addTestDirectionTime(duration);
        break;

      case EC_STIMULUS :
        calculations.addStimulusTime(duration);
        break;

      case EC_UNSCHEDULED_BREAK :
        calculations.addUnscheduledBreakTime(duration);
        calculations.addTotalBreakCount(1);
        break;

      // Volume control only counts uses; its duration is added to no total.
      case EC_VOLUME_CONTROL :
        calculations.addVolumeControlCount(1);
        break;

      //All other events will be ignored but let them anyhow be here.
    }
  }

  /**
   * Rolls a nested container's Calculations into this one: matching item set durations, the end
   * time, nine counters, fourteen time totals, then elapsed and computer working time.
   */
  public void accummulateItemCalculations(Event event)
  {
    Calculations calcInner = event.getCalculations();

    // Item set durations merge only for IDs already in this event's list. For example, outer {A}
    // and inner {A: 40 s, B: 10 s} add 40 s to A, and B is not carried over.
    ArrayList itemSetTimingOuter = calculations.getItemSetTimings();
    if( (itemSetTimingOuter != null) && (itemSetTimingOuter.size()>0) )
    {
      for(int jj=0; jj<itemSetTimingOuter.size(); jj++)
      {
        ItemSetTiming ISTO = (ItemSetTiming)itemSetTimingOuter.get(jj);

        ArrayList itemSetTimingInner = calcInner.getItemSetTimings();
        if( (itemSetTimingInner != null) && (itemSetTimingInner.size()>0) )
        {
          for(int ii=0; ii<itemSetTimingInner.size(); ii++)
          {
            ItemSetTiming ISTI = (ItemSetTiming)itemSetTimingInner.get(ii);
            if( ISTO.getItemSetID().compareTo(ISTI.getItemSetID()) == 0 )
            {
              // The inner item set duration with the same ID is added to the outer item set
              // total. Only the first match for each ID is added.
              calculations.addItemSetTime(ISTO.getItemSetID(), ISTI.getDuration());
              break;
            }
          }
        }
      }
    }

    calculations.setComponentEndDateTime(calcInner.getComponentEndDateTime());

    calculations.addCalculatorUsageCount(calcInner.getCalculatorUsageCount());
    calculations.addItemVisitCount(calcInner.getItemVisitCount());
    calculations.addItemRevisedCount(calcInner.getItemRevisedCount());
    calculations.addHelpVisitCount(calcInner.getHelpVisitCount());
    calculations.addReferenceCount(calcInner.getReferenceCount());
    calculations.addReviewCount(calcInner.getReviewCount());
    calculations.addRestartCount(calcInner.getRestartCount());
    calculations.addVolumeControlCount(calcInner.getVolumeControlCount());
    calculations.addTotalBreakCount(calcInner.getTotalBreakCount());

    calculations.addAudioPlaybackDirectionTime(calcInner.getAudioPlaybackDirectionTime());
    calculations.addAudioRecordDirectionTime(calcInner.getAudioRecordDirectionTime());
    calculations.addCalculatorTime(calcInner.getCalculatorTime());
    calculations.addHelpTime(calcInner.getHelpTime());
    calculations.addGisTime(calcInner.getGisTime());
    calculations.addGroupDirectionTime(calcInner.getGroupDirectionTime());
    calculations.addReferenceTime(calcInner.getReferenceTime());
    calculations.addRestartTime(calcInner.getRestartTime());
    calculations.addReviewTime(calcInner.getReviewTime());
    calculations.addScheduledBreakTime(calcInner.getScheduledBreakTime());
    calculations.addTestDirectionTime(calcInner.getTestDirectionTime());
    calculations.addSectionDirectionTime(calcInner.getSectionDirectionTime());
    calculations.addStimulusTime(calcInner.getStimulusTime());
    calculations.addUnscheduledBreakTime(calcInner.getUnscheduledBreakTime());

    // The child's elapsed time is added on top of whatever this container's own close() already
    // added.
    calculations.addElapsedTime(calcInner.getElapsedTime());
    calculations.addComputerWorkingTime(calcInner.getComputerWorkingTime());
  }

}
