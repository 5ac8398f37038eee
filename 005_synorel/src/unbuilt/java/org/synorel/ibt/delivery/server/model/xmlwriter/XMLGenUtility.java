/*
 * Static helpers that turn delivery-event data into values for JAXB-generated schema objects.
 * Lookup tables turn event names and string codes into numeric codes or enum constants, and small
 * converters move values between int, String, BigInteger, BigDecimal, Calendar,
 * XMLGregorianCalendar and Duration. Builder methods take an ObjectFactory and fill
 * CalculationsType, non-standard accommodation and appointment metadata nodes. The lookup maps are
 * filled once in static initializers and only read after that, while the educational-status array
 * is loaded from ServerProperties on the first getEducationalStaus call and reused. logXMLNode
 * marshals a schema-package node to the log for inspection.
 */
package org.synorel.ibt.delivery.server.model.xmlwriter;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeConstants;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.Duration;
import javax.xml.datatype.XMLGregorianCalendar;

import org.synorel.ibt.delivery.server.model.xmlwriter.crdsschema.ApntmtMetaDataFieldType;
import org.synorel.ibt.delivery.server.model.xmlwriter.crdsschema.CalculationsType;
import org.synorel.ibt.delivery.server.model.xmlwriter.crdsschema.CustomerRecord;
import org.synorel.ibt.delivery.server.model.xmlwriter.crdsschema.EventStatusCodeType;
import org.synorel.ibt.delivery.server.model.xmlwriter.crdsschema.NonStandardAccommodationType;
import org.synorel.ibt.delivery.server.model.xmlwriter.crdsschema.ObjectFactory;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.registration.ap.APExtraRegData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XMLGenUtility {
  private static final Logger logger = LoggerFactory.getLogger(XMLGenUtility.class);

  /**
   * Component ID made of 23 underscores, used when no component ID is given
   */
  public final static String BLANK_COMPONENT_ID = "_______________________";
  /**
   * Stays null until the first getEducationalStaus call, then holds the '|'-separated property
   * entries in their original order for the rest of the class's life.
   */
  private static String educationalStatuses[] = null;
  /**
   * Keys are event class names and values are log-type codes kept as strings.
   * SectionDirectionEvent and SetDirectionEvent both give "13".
   */
  private final static HashMap<String, String> logTypeByEventName = new HashMap<>();

  static {
    logTypeByEventName.put("ComponentEvent", "1");
    logTypeByEventName.put("ReviewEvent", "2");
    logTypeByEventName.put("ScheduledBreakEvent", "3");
    logTypeByEventName.put("UnscheduledBreakEvent", "4");
    logTypeByEventName.put("HelpEvent", "5");
    logTypeByEventName.put("ReferenceEvent", "6");
    logTypeByEventName.put("GISEvent", "7");
    logTypeByEventName.put("MessageEvent", "8");
    logTypeByEventName.put("ScoreEvent", "9");
    logTypeByEventName.put("CalculatorEvent", "10");
    logTypeByEventName.put("BlockingEvent", "11");
    logTypeByEventName.put("TestDirectionEvent", "12");
    logTypeByEventName.put("SectionDirectionEvent", "13");
    logTypeByEventName.put("SetDirectionEvent", "13");
    logTypeByEventName.put("GroupDirectionEvent", "15");
    logTypeByEventName.put("SetLeaderEvent", "18");
    logTypeByEventName.put("SessionEvent", "20");
    logTypeByEventName.put("TestEvent", "21");
    logTypeByEventName.put("SectionEvent", "22");
    logTypeByEventName.put("ItemSetEvent", "23");
    logTypeByEventName.put("ItemEvent", "24");
    logTypeByEventName.put("TutorialEvent", "25");
    logTypeByEventName.put("TestSessionEvent", "27");
    logTypeByEventName.put("WorkstationEvent", "98");
    logTypeByEventName.put("ServerEvent", "99");
    logTypeByEventName.put("VolumeControlEvent", "29");
    logTypeByEventName.put("AudioPlaybackDirectionEvent", "16");
    logTypeByEventName.put("AudioRecordDirectionEvent", "17");
    logTypeByEventName.put("AdminOverrideEvent", "28");
    logTypeByEventName.put("Event", "97");
  }

  public static String getLogTypeFromEventName(String eventName) {
    // Gives null for any name that is not in the table, and also for a null name, since
    // HashMap.get accepts a null key.
    return logTypeByEventName.get(eventName);
  }

  /**
   * Maps an IBT event status code to its CRDS status type and numeric CRDS status code
   */
  private final static HashMap<String, Object[]> eventStatusInfo =
      new HashMap<>();
  static {
    // Each value is a two-slot array: slot 0 is the enum constant and slot 1 is the autoboxed
    // Integer code. The keys are strings, not numbers, so "01" does not match "1".
    eventStatusInfo.put("1", new Object[] {EventStatusCodeType.STARTED, 2});
    eventStatusInfo.put("2", new Object[] {EventStatusCodeType.ENDED, 3});
    eventStatusInfo.put("3", new Object[] {EventStatusCodeType.DOWN, 4});
    eventStatusInfo.put("4", new Object[] {EventStatusCodeType.TIME_EXPIRED, 5});
    eventStatusInfo.put("5", new Object[] {EventStatusCodeType.CLIENT_MESSAGE, 6});
    eventStatusInfo.put("6", new Object[] {EventStatusCodeType.PROCESSED, 7});
    eventStatusInfo.put("7", new Object[] {EventStatusCodeType.BLOCKED, 8});
    eventStatusInfo.put("8", new Object[] {EventStatusCodeType.BLOCKED_WITHOUT_SCORE, 9});
    eventStatusInfo.put("9",
        new Object[] {EventStatusCodeType.BLOCKED_SCORE_RIGHT_IF_SEEN, 10});
    eventStatusInfo.put("10",
        new Object[] {EventStatusCodeType.BLOCKED_SCORE_RIGHT_IF_ANSWERED, 11});
    eventStatusInfo.put("98",
        new Object[] {EventStatusCodeType.EVENT_SEND_TO_CLIENT, 12});
    eventStatusInfo.put("99",
        new Object[] {EventStatusCodeType.EVENT_FROM_CLIENT, 13});
    eventStatusInfo.put("11", new Object[] {EventStatusCodeType.RESPONSE_CHANGED, 14});
    eventStatusInfo.put("12", new Object[] {EventStatusCodeType.UI_CHANGED, 15});
    eventStatusInfo.put("97", new Object[] {EventStatusCodeType.EXCEPTION, 16});
  }

  public static int getEventStatusCode(String eventStatusDesc) {
    // -1 marks an unknown code. For example, "4" finds TIME_EXPIRED and returns 5, while "42"
    // returns -1.
    int result = -1;
    Object[] statusInfo = eventStatusInfo.get(eventStatusDesc);
    if (statusInfo != null) {
      result = ((Integer) statusInfo[1]).intValue();
    }

    return result;
  }


  /**
   * A known code returns the enum constant from slot 0. Any other input is passed to
   * EventStatusCodeType.fromValue as the enum's own text form.
   */
  public static EventStatusCodeType getEventStatusDesc(String eventStatusDesc) {
    Object[] statusInfo = eventStatusInfo.get(eventStatusDesc);
    if (statusInfo != null) {
      return (EventStatusCodeType) statusInfo[0];
    } else {
      return EventStatusCodeType.fromValue(eventStatusDesc);
    }
  }


  /**
   * Reverse lookup: scans every key and compares the stored constant's toString text, ignoring
   * case, with the input. Returns the matching key, e.g. "ended" gives "2", or null when nothing
   * matches or the input is null.
   */
  public static String getEventStatusName(String eventStatusDesc) {
    String result = null;
    Object[] statusInfo;
    for (String statusName : eventStatusInfo.keySet()) {
      statusInfo = eventStatusInfo.get(statusName);
      if (((EventStatusCodeType) statusInfo[0]).toString()
          .equalsIgnoreCase(eventStatusDesc)) {
        result = statusName;
        break;
      }
    }
    return result;
  }

  /**
   * The keys use the same strings that logTypeByEventName yields, so
   * getEventTypeCode(getLogTypeFromEventName("ItemEvent")) goes "24" to 23. "26" and "9" both map
   * to 10.
   */
  private static final HashMap<String, Integer> eventTypeCodes = new HashMap<>();
  static {
    eventTypeCodes.put("16", 31);
    eventTypeCodes.put("17", 32);
    eventTypeCodes.put("28", 30);
    eventTypeCodes.put("11", 12);
    eventTypeCodes.put("10", 11);
    eventTypeCodes.put("1", 2);
    eventTypeCodes.put("97", 26);
    eventTypeCodes.put("7", 8);
    eventTypeCodes.put("15", 16);
    eventTypeCodes.put("5", 6);
    eventTypeCodes.put("24", 23);
    eventTypeCodes.put("23", 22);
    eventTypeCodes.put("8", 9);
    eventTypeCodes.put("19", 29);
    eventTypeCodes.put("6", 7);
    eventTypeCodes.put("2", 3);
    eventTypeCodes.put("3", 4);
    eventTypeCodes.put("26", 10);
    eventTypeCodes.put("9", 10);
    eventTypeCodes.put("22", 21);
    eventTypeCodes.put("13", 14);
    eventTypeCodes.put("99", 28);
    eventTypeCodes.put("20", 19);
    eventTypeCodes.put("14", 15);
    eventTypeCodes.put("18", 17);
    eventTypeCodes.put("21", 20);
    eventTypeCodes.put("12", 13);
    eventTypeCodes.put("27", 18);
    eventTypeCodes.put("25", 24);
    eventTypeCodes.put("4", 5);
    eventTypeCodes.put("29", 25);
    eventTypeCodes.put("98", 27);
  }

  /**
   * Returns the CRDS Event Type Category Value given an IBT Event Type Code
   */
  public static int getEventTypeCode(String eventTypeCode) {
    Integer newCode = eventTypeCodes.get(eventTypeCode);
    // Codes not in the table fall back to category 1. For example, "30" or null gives 1, while
    // "14" gives 15.
    return newCode != null ? newCode.intValue() : 1;
  }

  /**
   * Checks the input string for a null string object and returns an empty string if the input value
   * is null
   */
  public static String checkForNull(String inputStr) {
    return (inputStr == null) ? "" : inputStr;
  }

  /**
   * Method to convert an integer to a BigInteger
   *
   */
  public static BigInteger getBigInt(int val) {
    // Goes through the decimal string form. A negative int such as -7 becomes "-7", which
    // BigInteger parses to the same value.
    return getBigInt(Integer.toString(val));
  }

  /**
   * 
   * Method to convert a string representation of an integer to a BigInteger object
   *
   */
  public static BigInteger getBigInt(String strVal) {
    // Null gives zero. An empty or non-numeric string makes the BigInteger constructor throw
    // NumberFormatException, which reaches the caller.
    return strVal == null ? new BigInteger("0") : new BigInteger(strVal);
  }

  /**
   * Method to convert a BigInteger to integer, will return 0 for null objects
   */
  public static int getInt(BigInteger bi) {
    int ret = 0;
    if (bi != null) {
      // BigInteger.intValue keeps only the low 32 bits, so a value outside the int range wraps
      // around rather than failing.
      ret = bi.intValue();
    }
    return ret;
  }

  /**
   * Method to convert a double to a BigDecimal
   */
  public static BigDecimal getBigDecimal(double val) {
    // The BigDecimal(double) constructor keeps the exact binary value of the double, so 0.1 comes
    // out as 0.1000000000000000055511151231257827021181583404541015625.
    return new BigDecimal(val);
  }

  /**
   * Method to format an integer number of seconds into the CRDS specified duration format
   */
  public static String createDurationTime(int iSeconds) {
    // Integer division splits the seconds into days, hours, minutes and seconds, each taken from
    // what the larger units leave over. For example, 93784 is 1 day (86400), 2 hours (7200), 3
    // minutes (180) and 4 seconds, giving "P1DT2H3M4S". Zero gives "P0DT0H0M0S".
    int iDays = iSeconds / (24 * 60 * 60);
    int iHrs = (iSeconds - (iDays * 24 * 60 * 60)) / (60 * 60);
    int iMins = (iSeconds - (iDays * 24 * 60 * 60) - (iHrs * 60 * 60)) / 60;
    int iSecs =
        iSeconds - (iDays * 24 * 60 * 60) - (iHrs * 60 * 60) - (iMins * 60);
    StringBuffer durationTime = new StringBuffer();
    durationTime.append("P");
    durationTime.append(iDays);
    durationTime.append("DT");
    durationTime.append(iHrs);
    durationTime.append("H");
    durationTime.append(iMins);
    durationTime.append("M");
    durationTime.append(iSecs);
    durationTime.append("S");
    return durationTime.toString();
  }

  /**
   * Method to convert a string representation of an integer to an integer
   */
  public static int getInt(String strVal) {
    // Null, empty and non-numeric input all give 0, so a result of 0 does not show whether the
    // text was "0" or unparsable.
    int ret = 0;
    try {
      ret = Integer.parseInt(strVal);
    } catch (NumberFormatException nfe) {
    } catch (NullPointerException npe) {
    }
    return ret;
  }

  /**
   * Method to convert an alphanumeric string into a 23 character Component ID
   *
   */
  public static String getValidCompID(String sCompID) {
    // Null becomes all 23 underscores. Shorter IDs are padded on the right with underscores and
    // longer ones are cut to their first 23 characters. For example, "AB12" becomes "AB12"
    // followed by 19 underscores. An ID of exactly 23 characters is returned unchanged.
    if (sCompID == null) {
      sCompID = BLANK_COMPONENT_ID;
    } else if (sCompID.length() != 23) {
      sCompID = (sCompID + BLANK_COMPONENT_ID).substring(0, 23);
    }

    return sCompID;
  }

  /**
   * Method to convert an alphanumeric string into a 23 character Component ID
   *
   */
  public static String makeValidCompID(String sCompID) {
    // Same padding and cutting as getValidCompID, except that null is returned as null instead of
    // becoming the blank ID.
    if (sCompID != null && sCompID.length() != 23) {
      sCompID = (sCompID + BLANK_COMPONENT_ID).substring(0, 23);
    }

    return sCompID;
  }

  /**
   * Shares checkForNotSeen's sentinel, so a missing or unparsable code gives -99.
   */
  public static int getTerminationCode(String terminationCode) {
    return checkForNotSeen(terminationCode);
  }

  public static int getResponseFormatCode(String responseFormatCode) {
    return checkForNotSeen(responseFormatCode);
  }

  /**
   * Unlike getInt(String), which uses 0, the fallback here is -99. For example, "7" gives 7, while
   * null or "x" gives -99.
   */
  public static int checkForNotSeen(String val) {
    int ret = -99;
    if (val == null) {
      return ret;
    }
    try {
      ret = Integer.parseInt(val);
    } catch (NumberFormatException nfe) {
    } catch (NullPointerException npe) {
    }
    return ret;
  }

  /**
   * Method to create Timings node from the event.
   */
  public static CalculationsType createTimingsNode(ObjectFactory objectFactory,
      Event event) throws JAXBException, DatatypeConfigurationException {
    // A null event yields null rather than an empty CalculationsType.
    if (event == null) {
      return null;
    }

    CalculationsType calTypeNode = objectFactory.createCalculationsType();
    // The counts and times below read from this object, so the event's calculations must be
    // non-null.
    Calculations cals = event.getCalculations();

    // Write out all the counts
    int iCalcUsageCount = cals.getCalculatorUsageCount();
    // A zero count leaves the BigInteger property unset (null), so that element is left out of the
    // marshalled node. The same rule holds for each count below.
    if (0 != iCalcUsageCount) {
      calTypeNode
          .setCalculatorUsageCount(new BigInteger(Integer.toString(iCalcUsageCount)));
    }
    int iHelpVisitCount = cals.getHelpVisitCount();
    if (0 != iHelpVisitCount) {
      calTypeNode.setHelpVisitCount(new BigInteger(Integer.toString(iHelpVisitCount)));
    }
    int iItemRevisedCount = cals.getItemRevisedCount();
    if (0 != iItemRevisedCount) {
      calTypeNode.setItemRevisedCount(new BigInteger(Integer.toString(iItemRevisedCount)));
    }
    int iItemVisitCount = cals.getItemVisitCount();
    if (0 != iItemVisitCount) {
      calTypeNode.setItemVisitCount(new BigInteger(Integer.toString(iItemVisitCount)));
    }
    int iReferenceCount = cals.getReferenceCount();
    if (0 != iReferenceCount) {
      calTypeNode.setReferenceCount(new BigInteger(Integer.toString(iReferenceCount)));
    }
    int iRestartCount = cals.getRestartCount();
    if (0 != iRestartCount) {
      calTypeNode.setRestartCount(new BigInteger(Integer.toString(iRestartCount)));
    }
    int iReviewCount = cals.getReviewCount();
    if (0 != iReviewCount) {
      calTypeNode.setReviewCount(new BigInteger(Integer.toString(iReviewCount)));
    }
    int iVolumeControlCount = cals.getVolumeControlCount();
    if (0 != iVolumeControlCount) {
      calTypeNode.setVolumeControlCount(new BigInteger(Integer.toString(iVolumeControlCount)));
    }
    int iTotalBreakCount = cals.getTotalBreakCount();
    if (0 != iTotalBreakCount) {
      calTypeNode.setTotalBreakCount(new BigInteger(Integer.toString(iTotalBreakCount)));
    }

    // start, end and durations always required
    calTypeNode.setComponentEndDateTime(XMLGenUtility.getGregCal(cals.getComponentEndDateTime()));
    calTypeNode
        .setComponentStartDateTime(XMLGenUtility.getGregCal(cals.getComponentStartDateTime()));
    // The elapsed time is set when it is zero or more, while the other times need to be strictly
    // positive. A zero elapsed time therefore still appears.
    if (cals.getElapsedTime().getMillis() >= 0) {
      calTypeNode.setElapsedTime(cals.getElapsedTime().getDuration());
    }

    // Only add elements if there is actual time logged for them.
    if (cals.getCalculatorTime().getMillis() > 0) {
      calTypeNode.setCalculatorTime(cals.getCalculatorTime().getDuration());
    }
    if (cals.getComputerWorkingTime().getMillis() > 0) {
      calTypeNode.setComputerWorkingTime(cals.getComputerWorkingTime().getDuration());
    }
    if (cals.getGisTime().getMillis() > 0) {
      calTypeNode.setGISTime(cals.getGisTime().getDuration());
    }
    if (cals.getGroupDirectionTime().getMillis() > 0) {
      calTypeNode.setGroupDirectionTime(cals.getGroupDirectionTime().getDuration());
    }
    if (cals.getHelpTime().getMillis() > 0) {
      calTypeNode.setHelpTime(cals.getHelpTime().getDuration());
    }
    if (cals.getInitialItemExposureTime().getMillis() > 0) {
      calTypeNode
          .setInitialItemExposureTime(cals.getInitialItemExposureTime().getDuration());
    }
    if (cals.getReferenceTime().getMillis() > 0) {
      calTypeNode.setReferenceTime(cals.getReferenceTime().getDuration());
    }
    if (cals.getRestartTime().getMillis() > 0) {
      calTypeNode.setRestartTime(cals.getRestartTime().getDuration());
    }
    if (cals.getReviewTime().getMillis() > 0) {
      calTypeNode.setReviewTime(cals.getReviewTime().getDuration());
    }
    if (cals.getScheduledBreakTime().getMillis() > 0) {
      calTypeNode.setScheduledBreakTime(cals.getScheduledBreakTime().getDuration());
    }
    if (cals.getUnscheduledBreakTime().getMillis() > 0) {
      calTypeNode
          .setUnscheduledBreakTime(cals.getUnscheduledBreakTime().getDuration());
    }

    // Calculate total break time from unscheduled + scheduled
    JPDDuration unscheBreakTime = new JPDDuration(cals.getUnscheduledBreakTime().getMillis()
        + cals.getScheduledBreakTime().getMillis());
    // The sum of the two break times, e.g. 30000 + 60000 ms = 90000 ms, is written only when
    // positive. It is written whether or not either part was written above.
    if (unscheBreakTime.getMillis() > 0) {
      calTypeNode.setTotalBreakTime(unscheBreakTime.getDuration());
    }
    if (cals.getSectionDirectionTime().getMillis() > 0) {
      calTypeNode.setSectionDirectionTime(cals.getSectionDirectionTime().getDuration());
    }
    if (cals.getSetDirectionTime().getMillis() > 0) {
      calTypeNode.setSetDirectionTime(cals.getSetDirectionTime().getDuration());
    }
    if (cals.getStimulusTime().getMillis() > 0) {
      calTypeNode.setStimulusTime(cals.getStimulusTime().getDuration());
    }
    if (cals.getTestDirectionTime().getMillis() > 0) {
      calTypeNode.setTestDirectionTime(cals.getTestDirectionTime().getDuration());
    }
    if (cals.getAudioPlaybackDirectionTime().getMillis() > 0) {
      calTypeNode.setAudioPlaybackDirectionTime(
          cals.getAudioPlaybackDirectionTime().getDuration());
    }

    if (cals.getAudioRecordDirectionTime().getMillis() > 0) {
      calTypeNode.setAudioRecordDirectionTime(
          cals.getAudioRecordDirectionTime().getDuration());
    }

    // Raw list: each element is cast to ItemSetTiming. It becomes one ItemSetTime entry, in list
    // order, carrying its component ID and duration, appended to the node's live list.
    ArrayList setTimings = event.getCalculations().getItemSetTimings();
    if (setTimings != null && setTimings.size() > 0) {
      CalculationsType.ItemSetTime itemSetTime;
      ItemSetTiming setTiming;
      for (Iterator iter = setTimings.iterator(); iter.hasNext();) {
        itemSetTime = new CalculationsType.ItemSetTime();
        setTiming = (ItemSetTiming) iter.next();
        itemSetTime.setComponentID(setTiming.getComponentId());
        itemSetTime.setValue(setTiming.getTime().getDuration());
        calTypeNode.getItemSetTime().add(itemSetTime);
      }
    }

    return calTypeNode;
  }

  public static void logXMLNode(Object node, String nodeName) {
    try {
      logger.info("logging XML Node for '{}'", nodeName);

      // The context is built from the schema package name, so the node must be a class JAXB can
      // marshal from that package. Otherwise the JAXBException is logged below.
      JAXBContext jaxbContext =
          JAXBContext.newInstance("org.synorel.ibt.delivery.server.model.xmlwriter.crdsschema");
      Marshaller marshaller = jaxbContext.createMarshaller();
      marshaller.setProperty("jaxb.formatted.output", Boolean.TRUE);
      // Passing null restores the marshaller's default validation event handler.
      marshaller.setEventHandler(null);
      ByteArrayOutputStream outputXml = new ByteArrayOutputStream(2048);
      marshaller.marshal(node, outputXml);
      // ByteArrayOutputStream.toString decodes the bytes with the platform default charset.
      logger.info("{}", outputXml.toString());
    } catch (JAXBException exp) {
      // Marshalling errors are only logged and never rethrown, so the caller carries on
      // unaffected.
      logger.error("logXMLNode() JAXBException", exp);
    }
  }

  /**
   * Method to insert NSAT information into CRDS. Codes starting with "1000" are skipped.
   *
   */
  public static void createNSAT(CustomerRecord.CustomerResultData custResultData,
      ObjectFactory objectFactory, String value, String description,
      Float timeMultiplier) {
    // value must be non-null, because startsWith is called on it. Any code with the prefix is
    // skipped, e.g. "1000" and "10005", while "2000" is added.
    if (value.startsWith("1000")) {
      logger.info("createNSAT(): skipping NSAT (code = {}) as it is for IBT internal use only", value);
      return;
    }

    NonStandardAccommodationType nsat = objectFactory.createNonStandardAccommodationType();
    nsat.setValue(value);

    // Description and multiplier are optional and are set only when non-null.
    if (description != null) {
      nsat.setDescription(description);
    }

    if (timeMultiplier != null) {
      nsat.setTimeMultiplier(timeMultiplier);
    }

    // The NonStandardAccomodations container must already exist on custResultData. Each call
    // appends one entry, so repeating a value adds a duplicate.
    custResultData.getNonStandardAccomodations().getNonStandardAccomodation().add(nsat);
  }

  /**
   * Copies the declared fields of an APExtraRegData object into the appointment metadata of the
   * customer result data.
   *
   */
  public static void createMetaData(CustomerRecord.CustomerResultData custResultData,
      ObjectFactory objectFactory, Object metaData) {
    // Only APExtraRegData instances are handled, and any other object is ignored without a log
    // entry. Any Throwable is logged and swallowed.
    try {
      CustomerRecord.CustomerResultData.ApntmtMetaData thisMetaData;
      ApntmtMetaDataFieldType apntmtMetaData;
      if (metaData instanceof APExtraRegData) {
        thisMetaData = custResultData.getApntmtMetaData();
        // An existing metadata block is extended rather than replaced, so repeated calls append
        // the same field names again.
        if (thisMetaData == null) {
          thisMetaData = new CustomerRecord.CustomerResultData.ApntmtMetaData();
        }
        // getDeclaredFields returns every field declared on the runtime class, private and static
        // ones included, but not inherited fields. Its order is not specified.
        Field[] declaredFields = metaData.getClass().getDeclaredFields();
        Field field;
        for (int i = 0, max = declaredFields.length; i < max; i++) {
          field = declaredFields[i];
          field.setAccessible(true);
          apntmtMetaData = objectFactory.createApntmtMetaDataFieldType();
          apntmtMetaData.setApntmtMetaDataFieldName(field.getName());
          // String concatenation turns a null field value into the text "null" and a primitive
          // into its decimal form.
          apntmtMetaData.setApntmtMetaDataFieldValue("" + field.get(metaData));
          thisMetaData.getApntmtMetaDataField().add(apntmtMetaData);
        }
        // Set only after the loop finishes. If reflection fails partway, a newly created block is
        // never attached, while an existing one keeps the entries already added.
        custResultData.setApntmtMetaData(thisMetaData);
      }
    } catch (Throwable t) {
      logger.error("createMetaData() Exception", t);
    }
  }

  public static XMLGregorianCalendar getGregCal(Calendar cal)
      throws DatatypeConfigurationException {
    // Copies the source calendar's time zone and instant into a fresh GregorianCalendar, so the
    // XML value keeps that zone's offset. A null cal throws NullPointerException.
    GregorianCalendar gc = new GregorianCalendar(cal.getTimeZone());
    Calendar myCal = gc;
    myCal.setTimeInMillis(cal.getTimeInMillis());
    DatatypeFactory df = DatatypeFactory.newInstance();
    return df.newXMLGregorianCalendar(gc);
  }

  /**
   * This is a very simple function to convert the XMLGregorianCalendar to a Calendar obj.
   */
  public static Calendar getCalendar(XMLGregorianCalendar xgDate) {
    // Uses the XML value's own offset when it is defined. With no offset,
    // getTimeZone(FIELD_UNDEFINED) falls back to the host's default zone.
    Calendar cal = Calendar.getInstance(xgDate.getTimeZone(xgDate.getTimezone()));
    // clear() zeroes every field, so nothing from the current time leaks into fields the XML value
    // does not set.
    cal.clear();

    cal.set(Calendar.YEAR, xgDate.getYear());
    // XML months run 1 to 12 and Calendar months from 0, so March (3) becomes 2.
    cal.set(Calendar.MONTH, xgDate.getMonth() - 1);
    cal.set(Calendar.DAY_OF_MONTH, xgDate.getDay());
    cal.set(Calendar.HOUR, xgDate.getHour());
    cal.set(Calendar.MINUTE, xgDate.getMinute());
    cal.set(Calendar.SECOND, xgDate.getSecond());
    // Milliseconds are set only when present; otherwise they stay 0 from clear().
    if (xgDate.getMillisecond() != DatatypeConstants.FIELD_UNDEFINED) {
      cal.set(Calendar.MILLISECOND, xgDate.getMillisecond());
    }

    return cal;
  }

  /**
   * The int widens to DatatypeFactory.newDuration(long), so it is read as milliseconds. For
   * example, 90000 gives 1 minute 30 seconds.
   */
  public static Duration getDuration(int duration)
      throws DatatypeConfigurationException {
    DatatypeFactory datatypeFactory = DatatypeFactory.newInstance();
    return datatypeFactory.newDuration(duration);
  }

  public static Duration getDuration(long msec) throws DatatypeConfigurationException {
    DatatypeFactory datatypeFactory = DatatypeFactory.newInstance();
    return datatypeFactory.newDuration(msec);
  }

  /**
   * Gives a zero-length duration.
   */
  public static Duration createDuration() throws DatatypeConfigurationException {
    DatatypeFactory datatypeFactory = DatatypeFactory.newInstance();
    return datatypeFactory.newDuration(0L);
  }

  /**
   * The input is a 1-based position in the configured list, e.g. "1" gives the first entry. A
   * position past the end gives null, and non-numeric text throws NumberFormatException.
   */
  public static String getEducationalStaus(String educationStatus) {
    String status = null;
    // The list is loaded once per class load, so property changes after the first call are not
    // seen.
    if (educationalStatuses == null) {
      ArrayList list = new ArrayList();
      String statusList = ServerProperties.getGREEducationalStatus();
      // StringTokenizer skips empty tokens, so "a||b" yields two entries, and positions count only
      // non-empty ones.
      StringTokenizer statuses = new StringTokenizer(statusList, "|", false);
      while (statuses.hasMoreElements()) {
        list.add((String) statuses.nextElement());
      }
      educationalStatuses = new String[list.size()];
      list.toArray(educationalStatuses);
    }

    if (null != educationStatus) {
      int index = Integer.parseInt(educationStatus);
      if (index <= educationalStatuses.length) {
        status = educationalStatuses[index - 1];
      }
    }

    return status;
  }
}
