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
import javax.xml.datatype.XMLGregorianCalendar;

import org.synorel.ibt.delivery.server.model.xmlwriter.Event.EEC;
import org.synorel.ibt.delivery.server.model.xmlwriter.Event.ESC;
import org.synorel.ibt.delivery.server.model.xmlwriter.crdsschema.ApntmtMetaDataFieldType;
import org.synorel.ibt.delivery.server.model.xmlwriter.crdsschema.CalculationsType;
import org.synorel.ibt.delivery.server.model.xmlwriter.crdsschema.CustomerRecord;
import org.synorel.ibt.delivery.server.model.xmlwriter.crdsschema.EventStatusCodeType;
import org.synorel.ibt.delivery.server.model.xmlwriter.crdsschema.NonStandardAccommodationType;
import org.synorel.ibt.delivery.server.model.xmlwriter.crdsschema.ObjectFactory;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.registration.RegistrationSubsystem;
import org.synorel.ibt.registration.ap.APExtraRegData;
import org.synorel.ibt.registration.ats.ATSExtraRegData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class XMLGenUtility.java purpose: This is a utility class for XML generation
 * and consists of static (shared) <code>checkForNull()</code> methods for the
 * convenience of all of the writers (this allows to check for null and prevent
 * from nullPointer exception, this allows for
 * checking for non-null values from the data model. Also, all Log Event strings
 * to fixed number mapping is done here to write code that is compliant with XML
 * schema.
 */

public class XMLGenUtility {
	private static final Logger Log = LoggerFactory
			.getLogger(XMLGenUtility.class);

	/** default component id -- 23 underscores to allow placeholder for component id */
	public static final String BLANK_COMPONENT_ID = "_______________________";

	/**
	 * Lazily filled by getEducationalStaus. The check-then-assign is not synchronized, so
	 * concurrent first calls may each build the array.
	 */
	private static String[] EDUCATIONAL_STATUS;

	/**
	 * Static map to add additional event types, there should be matching event
	 * (IBT client) for each additional event mapping
	 */
	private final static HashMap<String, String> EVENT_TO_LOG_MAP = new HashMap<String, String>();
	/**
	 * Keys are the numeric log type codes as strings. Several codes may share one EEC value, as 9
	 * and 26 do for SCORE.
	 */
	private final static HashMap<String, EEC> EVENT_TYPE_CODE = new HashMap<String, EEC>();
	/**
	 * Each value is a pair: index 0 holds the EventStatusCodeType and index 1 holds the ESC. The
	 * getters below cast by position.
	 */
	private final static HashMap<String, Object[]> EVENT_STATUS_CODE = new HashMap<String, Object[]>();

	static {
		// 16 Audio Playback Direction
		// 17 Audio Record Direction
		// 29 Volume control
		EVENT_TYPE_CODE.put("16", EEC.AUDIO_PLAYBACK_DIRECTION);
		EVENT_TYPE_CODE.put("17", EEC.AUDIO_RECORD_DIRECTION);
		EVENT_TYPE_CODE.put("28", EEC.AO_STOP_TEST);
		EVENT_TYPE_CODE.put("11", EEC.BLOCKING);
		EVENT_TYPE_CODE.put("10", EEC.CALCULATOR);
		EVENT_TYPE_CODE.put("1", EEC.COMPONENT);
		EVENT_TYPE_CODE.put("97", EEC.EVENT);
		EVENT_TYPE_CODE.put("7", EEC.GIS);
		EVENT_TYPE_CODE.put("15", EEC.GROUP_DIRECTION);
		EVENT_TYPE_CODE.put("5", EEC.HELP);
		EVENT_TYPE_CODE.put("24", EEC.ITEM);
		EVENT_TYPE_CODE.put("23", EEC.ITEM_SET);
		EVENT_TYPE_CODE.put("8", EEC.MESSAGE);
		EVENT_TYPE_CODE.put("19", EEC.PACKAGE);
		EVENT_TYPE_CODE.put("6", EEC.REFERENCE);
		EVENT_TYPE_CODE.put("2", EEC.REVIEW);
		EVENT_TYPE_CODE.put("3", EEC.SCHEDULEDBREAK);
		// both 26 and 9 map to SCORE
		EVENT_TYPE_CODE.put("26", EEC.SCORE);
		EVENT_TYPE_CODE.put("9", EEC.SCORE);
		EVENT_TYPE_CODE.put("22", EEC.SECTION);
		EVENT_TYPE_CODE.put("13", EEC.SECTION_DIRECTION);
		EVENT_TYPE_CODE.put("99", EEC.SERVER);
		EVENT_TYPE_CODE.put("20", EEC.SESSION);
		EVENT_TYPE_CODE.put("14", EEC.SET_DIRECTION);
		EVENT_TYPE_CODE.put("18", EEC.STIMULUS);
		EVENT_TYPE_CODE.put("21", EEC.TEST);
		EVENT_TYPE_CODE.put("12", EEC.TEST_DIRECTION);
		EVENT_TYPE_CODE.put("27", EEC.TEST_SESSION);
		EVENT_TYPE_CODE.put("25", EEC.TUTORIAL);
		EVENT_TYPE_CODE.put("4", EEC.UNSCHEDULED_BREAK);
		EVENT_TYPE_CODE.put("29", EEC.VOLUME_CONTROL);
		EVENT_TYPE_CODE.put("98", EEC.WORKSTATION);

		// Status code -> { schema status type, internal status code }
		EVENT_STATUS_CODE.put(
				"1",
				new Object[] { EventStatusCodeType.STARTED,
						ESC.STARTED });
		EVENT_STATUS_CODE.put(
				"2",
				new Object[] { EventStatusCodeType.ENDED, ESC.ENDED });
		EVENT_STATUS_CODE.put(
				"3",
				new Object[] { EventStatusCodeType.DOWN, ESC.DOWN });
		EVENT_STATUS_CODE.put(
				"4",
				new Object[] { EventStatusCodeType.TIME_EXPIRED,
						ESC.TIME_EXPIRED });
		EVENT_STATUS_CODE.put(
				"5",
				new Object[] { EventStatusCodeType.CLIENT_MESSAGE,
						ESC.CLIENT_MESSAGE });
		EVENT_STATUS_CODE.put(
				"6",
				new Object[] { EventStatusCodeType.PROCESSED,
						ESC.PROCESSED });
		EVENT_STATUS_CODE.put(
				"7",
				new Object[] { EventStatusCodeType.BLOCKED, ESC.BLOCKED });
		EVENT_STATUS_CODE.put(
				"8",
				new Object[] { EventStatusCodeType.BLOCKED_WITHOUT_SCORE,
						ESC.BLOCKED_WITHOUT_SCORE });
		EVENT_STATUS_CODE.put(
				"9",
				new Object[] {
						EventStatusCodeType.BLOCKED_SCORE_RIGHT_IF_SEEN,
						ESC.BLOCKED_RIGHT_IF_SEEN });
		EVENT_STATUS_CODE.put(
				"10",
				new Object[] {
						EventStatusCodeType.BLOCKED_SCORE_RIGHT_IF_ANSWERED,
						ESC.BLOCKED_SCORE_RIGHT_IF_ANSWERED });
		EVENT_STATUS_CODE.put(
				"98",
				new Object[] { EventStatusCodeType.EVENT_SEND_TO_CLIENT,
						ESC.EVENT_SEND_TO_CLIENT });
		EVENT_STATUS_CODE.put(
				"99",
				new Object[] { EventStatusCodeType.EVENT_FROM_CLIENT,
						ESC.EVENT_FROM_CLIENT });
		EVENT_STATUS_CODE
				.put("11",
						new Object[] { EventStatusCodeType.RESPONSE_CHANGED,
								ESC.RESPONSE_CHANGED });
		EVENT_STATUS_CODE.put("12", new Object[] { EventStatusCodeType.UI_CHANGED,ESC.UI_CHANGED});
		EVENT_STATUS_CODE.put("97", new Object[] { EventStatusCodeType.EXCEPTION,ESC.EXCEPTION});

		// Keys are simple event class names and values are the log type codes used as keys in
		// EVENT_TYPE_CODE.
		EVENT_TO_LOG_MAP.put("ComponentEvent", "1");
		EVENT_TO_LOG_MAP.put("ReviewEvent", "2");
		EVENT_TO_LOG_MAP.put("ScheduledBreakEvent", "3");
		EVENT_TO_LOG_MAP.put("UnscheduledBreakEvent", "4");
		EVENT_TO_LOG_MAP.put("HelpEvent", "5");
		EVENT_TO_LOG_MAP.put("ReferenceEvent", "6");
		EVENT_TO_LOG_MAP.put("GISEvent", "7");
		EVENT_TO_LOG_MAP.put("MessageEvent", "8");
		EVENT_TO_LOG_MAP.put("ScoreEvent", "9");
		EVENT_TO_LOG_MAP.put("CalculatorEvent", "10");
		EVENT_TO_LOG_MAP.put("BlockingEvent", "11");
		EVENT_TO_LOG_MAP.put("TestDirectionEvent", "12");
		EVENT_TO_LOG_MAP.put("SectionDirectionEvent", "13");
		EVENT_TO_LOG_MAP.put("SetDirectionEvent", "14");
		EVENT_TO_LOG_MAP.put("GroupDirectionEvent", "15");
		EVENT_TO_LOG_MAP.put("SetLeaderEvent", "18");
		EVENT_TO_LOG_MAP.put("SessionEvent", "20");
		EVENT_TO_LOG_MAP.put("TestEvent", "21");
		EVENT_TO_LOG_MAP.put("SectionEvent", "22");
		EVENT_TO_LOG_MAP.put("ItemSetEvent", "23");
		EVENT_TO_LOG_MAP.put("ItemEvent", "24");
		EVENT_TO_LOG_MAP.put("TutorialEvent", "25");
		EVENT_TO_LOG_MAP.put("TestSessionEvent", "27");

		EVENT_TO_LOG_MAP.put("WorkstationEvent", "98");
		EVENT_TO_LOG_MAP.put("ServerEvent", "99");
		EVENT_TO_LOG_MAP.put("VolumeControlEvent", "29");

		EVENT_TO_LOG_MAP.put("AudioPlaybackDirectionEvent", "16");
		EVENT_TO_LOG_MAP.put("AudioRecordDirectionEvent", "17");
		
		EVENT_TO_LOG_MAP.put("AdminOverrideEvent", "28");
		// catch all for the generic event
		EVENT_TO_LOG_MAP.put("Event", "97");
	}

	/**
	 * Maps from event class names to their log type code.
	 * 
	 * @param eventName
	 *            The name of the class of the specified event.
	 * @return the mapped code
	 */
	public static String getLogTypeFromEventName(String eventName) {
		// Returns null for class names not in the map. Note that "SetDirectionEvent" maps to "14",
		// not to "13", the code of SectionDirectionEvent.
		return EVENT_TO_LOG_MAP.get(eventName);
	}

	/**
	 * Maps from event logical status code to the internal status code
	 * 
	 * @param statusName
	 *            SBT stored status string
	 * @return ESC value or UNKNOWN
	 */
	public static ESC getEventStatusCode(String statusName) {
		Object[] value = EVENT_STATUS_CODE.get(statusName);
		if (value != null) {
			return (ESC) value[1];
		}
		// Unmapped or null status names give UNKNOWN rather than null.
		return ESC.UNKNOWN;
	}

	/**
	 * Maps from event logical status code to EventStatusCodeType table
	 * 
	 * @param statusName
	 *            The name of the status
	 * @return EventStatusCodeType value
	 */
	public static EventStatusCodeType getEventStatusDesc(String statusName) {
		Object[] value = EVENT_STATUS_CODE.get(statusName);
		if (value != null) {
			return (EventStatusCodeType) value[0];
		} else {
			// returns the status name if some new status is added
			return EventStatusCodeType.fromValue(statusName);
		}
	}

	/**
	 * Maps Event Status Type description to numerical code
	 * 
	 * @param desc
	 *            The status description
	 * @return the status name
	 */
	public static String getEventStatusName(String desc) {
		// This is a linear scan comparing the schema type's string form, ignoring case. HashMap
		// order is unspecified, so if two keys shared a description the one returned would be
		// arbitrary. Returns null when nothing matches.
		Iterator<String> iter = EVENT_STATUS_CODE.keySet().iterator();
		EventStatusCodeType escType;
		String key;
		String statusDesc;
		while (iter.hasNext()) {
			key = iter.next();
			escType = (EventStatusCodeType) EVENT_STATUS_CODE.get(key)[0];
			statusDesc = escType.toString();
			if (statusDesc.equalsIgnoreCase(desc)) {
				return key;
			}
		}
		return null;
	}

	/**
	 * Maps from event name to EEC table value
	 * 
	 * @param eventTypeName
	 *            The name of the class of the specified event.
	 * @return EEC event code
	 */
	public static EEC getEventTypeCode(String eventTypeName) {
		EEC value = EVENT_TYPE_CODE.get(eventTypeName);
		if (value != null) {
			return value;
		}
		return EEC.UNKNOWN;
	}

	/**
	 * Determines whether a string is null, if it is null, it returns blank
	 * string, otherwise it returns the input string
	 * 
	 * @param value
	 *            the string to examine
	 * @return empty string for null, the input value for non-null
	 */
	public static String checkForNull(String value) {
		return value == null ? "" : value;
	}

	/**
	 * Given an int, it returns big integer
	 * 
	 * @param value
	 *            to be in big integer format
	 * 
	 * @return big integer representation of the input
	 */
	public static BigInteger getBigInt(int value) {
		return getBigInt(Integer.toString(value));
	}

	/**
	 * Given an string, it returns big integer
	 * 
	 * @param value
	 *            to be in big integer format
	 * 
	 * @return big integer representation of the input
	 */
	public static BigInteger getBigInt(String value) {
		if (value == null) {
			return new BigInteger("0");
		} else {
			// A non-numeric string throws NumberFormatException. Only null is mapped to zero.
			return new BigInteger(value);
		}
	}

	/**
	 * Given a big integer, it returns integer
	 * 
	 * @param bigInt
	 *            big integer to be converted
	 * 
	 * @return int value of the input, 0 for null
	 */
	public static int getInt(BigInteger bigInt) {
		int ret = 0;
		if (bigInt != null) {
			// Values outside the int range wrap, because intValue keeps only the low 32 bits.
			ret = bigInt.intValue();
		}
		return ret;
	}

	/**
	 * Converts a double to a big decimal
	 * 
	 * @param value
	 *            a value
	 * @return The value in a big decimal format
	 */
	public static BigDecimal getBigDecimal(double value) {
		// The double's exact binary value is kept, so 0.1 becomes a long decimal expansion rather
		// than exactly 0.1.
		return new BigDecimal(value);
	}

	/**
	 * Gets an integer value from a string
	 * 
	 * @param value
	 *            The value to convert
	 * @return the integer value
	 */
	public static int getInt(String value) {
		// Null or non-numeric input gives 0, so a real 0 and bad input cannot be told apart.
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return 0;
		} catch (NullPointerException e) {
			return 0;
		}
	}

	/**
	 * Replaces a null component ID with 23 underscores and pads or truncates
	 * any other component ID to 23 characters
	 * 
	 * @param compID
	 *            The compID to validate
	 * @return the validated compID
	 */
	public static String getValidCompID(String compID) {
		if (compID == null) {
			return BLANK_COMPONENT_ID;
		} else {
			if (compID.length() != 23) {
				// Padding with the 23-character blank and then cutting to 23 handles both cases.
				// For example, "ABC" becomes "ABC" followed by 20 underscores, and a 30-character
				// id keeps its first 23 characters.
				String sNewCompID = compID + BLANK_COMPONENT_ID;
				return sNewCompID.substring(0, 23);
			} else {
				return compID;
			}
		}
	}

	/**
	 * Simple method to ensure generated comp IDs are 23 char IF sent non-null
	 * comp ID
	 * 
	 * @param compID
	 *            The compID to validate
	 * @return the validated compID
	 */
	public static String makeValidCompID(String compID) {
		// Unlike getValidCompID, a null id stays null here instead of becoming the blank id.
		if (compID != null) {
			if (compID.length() != 23) {
				String sNewCompID = compID + BLANK_COMPONENT_ID;
				return sNewCompID.substring(0, 23);
			} else {
				return compID;
			}
		}
		return compID;
	}

	/**
	 * termination code of -99 means not seen
	 * 
	 * @param value
	 *            value
	 * @return value as int
	 */
	public static int getTerminationCode(String value) {
		return XMLGenUtility.checkForNotSeen(value);
	}

	/**
	 * -99 for not seen, this is used for exceution times for sections/testsets
	 * of items
	 * 
	 * @param value
	 *            value
	 * @return -99 for not seen or the value, it parses input to a number
	 */
	public static int checkForNotSeen(String value) {
		// Null or non-numeric input returns -99, the not-seen marker. Unlike getInt, which returns
		// 0 in that case.
		try {
			return Integer.parseInt(value);
			// catch exception, it is ok - set to not seen tag
		} catch (NumberFormatException ex) {
			// for exceution times
			return -99;
		} catch (NullPointerException exNull) {
			// exceution times
			return -99;
		}
	}

	/**
	 * Create a CalculationsType XML node
	 * 
	 * @param factory
	 *            factory object
	 * @param event
	 *            event object
	 * @return the CalculationsType XML node
	 * @throws JAXBException
	 * @throws DatatypeConfigurationException
	 */
	public static CalculationsType createTimingsNode(ObjectFactory factory,
			Event event)
			throws JAXBException, DatatypeConfigurationException {
		if (event == null) {
			return null;
		}

		CalculationsType node = factory.createCalculationsType();

		// OPTIONAL ELEMENTS
		// Counts are written only when non-zero
		Calculations calcs = event.getCalculations();
		int count;
		// A count of zero leaves the element out, so the XML shows absence rather than 0.
		if (0 != (count = calcs.getCalculatorUsageCount())) {
			node.setCalculatorUsageCount(new BigInteger(Integer.toString(count)));
		}

		if (0 != (count = calcs.getHelpVisitCount())) {
			node.setHelpVisitCount(new BigInteger(Integer.toString(count)));
		}

		if (0 != (count = calcs.getItemRevisedCount())) {
			node.setItemRevisedCount(new BigInteger(Integer.toString(count)));
		}

		if (0 != (count = calcs.getItemVisitCount())) {
			node.setItemVisitCount(new BigInteger(Integer.toString(count)));
		}

		if (0 != (count = calcs.getReferenceCount())) {
			node.setReferenceCount(new BigInteger(Integer.toString(count)));
		}

		if (0 != (count = calcs.getRestartCount())) {
			node.setRestartCount(new BigInteger(Integer.toString(count)));
		}

		if (0 != (count = calcs.getReviewCount())) {
			node.setReviewCount(new BigInteger(Integer.toString(count)));
		}

		if (0 != (count = calcs.getVolumeControlCount())) {
			node.setVolumeControlCount(new BigInteger(Integer.toString(count)));
		}

		if (0 != (count = calcs.getTotalBreakCount())) {
			node.setTotalBreakCount(new BigInteger(Integer.toString(count)));
		}

		// The start and end times must be non-null, because getGregCal dereferences them.
		node.setComponentEndDateTime(getGregCal(calcs.getComponentEndDateTime()));
		node.setComponentStartDateTime(getGregCal(calcs.getComponentStartDateTime()));
		// Elapsed time is written even when it is zero
		if (calcs.getElapsedTime().getMillis() >= 0) {
			node.setElapsedTime(calcs.getElapsedTime().getDuration());
		}

		if (calcs.getCalculatorTime().getMillis() > 0) {
			node.setCalculatorTime(calcs.getCalculatorTime().getDuration());
		}

		if (calcs.getComputerWorkingTime().getMillis() > 0) {
			node.setComputerWorkingTime(calcs.getComputerWorkingTime().getDuration());
		}

		if (calcs.getGisTime().getMillis() > 0) {
			node.setGISTime(calcs.getGisTime().getDuration());
		}

		if (calcs.getGroupDirectionTime().getMillis() > 0) {
			node.setGroupDirectionTime(calcs.getGroupDirectionTime().getDuration());
		}

		if (calcs.getHelpTime().getMillis() > 0) {
			node.setHelpTime(calcs.getHelpTime().getDuration());
		}

		if (calcs.getInitialItemExposureTime().getMillis() > 0) {
			node.setInitialItemExposureTime(calcs.getInitialItemExposureTime().getDuration());
		}

		if (calcs.getReferenceTime().getMillis() > 0) {
			node.setReferenceTime(calcs.getReferenceTime().getDuration());
		}

		if (calcs.getRestartTime().getMillis() > 0) {
			node.setRestartTime(calcs.getRestartTime().getDuration());
		}

		if (calcs.getReviewTime().getMillis() > 0) {
			node.setReviewTime(calcs.getReviewTime().getDuration());
		}

		if (calcs.getScheduledBreakTime().getMillis() > 0) {
			node.setScheduledBreakTime(calcs.getScheduledBreakTime().getDuration());
		}

		if (calcs.getUnscheduledBreakTime().getMillis() > 0) {
			node.setUnscheduledBreakTime(calcs.getUnscheduledBreakTime().getDuration());
		}

		// The total break time is the sum of the scheduled and unscheduled break times, not a
		// separately stored value. For example, 60000 ms plus 30000 ms gives 90000 ms.
		JPDDuration totalBreakTime = new JPDDuration(calcs.getUnscheduledBreakTime().getMillis()
				+ calcs.getScheduledBreakTime().getMillis());
		if (totalBreakTime.getMillis() > 0) {
			node.setTotalBreakTime(totalBreakTime.getDuration());
		}

		if (calcs.getSectionDirectionTime().getMillis() > 0) {
			node.setSectionDirectionTime(calcs.getSectionDirectionTime().getDuration());
		}

		if (calcs.getSetDirectionTime().getMillis() > 0) {
			node.setSetDirectionTime(calcs.getSetDirectionTime().getDuration());
		}

		if (calcs.getStimulusTime().getMillis() > 0) {
			node.setStimulusTime(calcs.getStimulusTime().getDuration());
		}

		if (calcs.getTestDirectionTime().getMillis() > 0) {
			node.setTestDirectionTime(calcs.getTestDirectionTime().getDuration());
		}

		if (calcs.getAudioPlaybackDirectionTime().getMillis() > 0) {
			node.setAudioPlaybackDirectionTime(calcs.getAudioPlaybackDirectionTime().getDuration());
		}

		if (calcs.getAudioRecordDirectionTime().getMillis() > 0) {
			node.setAudioRecordDirectionTime(calcs.getAudioRecordDirectionTime().getDuration());
		}

		ArrayList<ItemSetTimings> list = event.getCalculations().getItemSetTimings();

		// Item set times are written in list order, one node per entry, and an empty or null list
		// adds none.
		if ((list != null) && (list.size() > 0)) {
			for (ItemSetTimings setTimes : list) {
				CalculationsType.ItemSetTime itemSet = new CalculationsType.ItemSetTime();
				itemSet.setComponentID(setTimes.getComponentID());
				itemSet.setValue(setTimes.getElapsedTime().getDuration());
				node.getItemSetTime().add(itemSet);
			}
		}
		return node;
	}

	/**
	 * Logs an XML node
	 * 
	 * @param object
	 *            The XML object to log
	 * @param nodeName
	 *            The name to use for logging for the object
	 */
	public static void logXMLNode(Object object, String nodeName) {
		JAXBContext jc;
		Marshaller m;
		try {
			Log.info("logging XML Node for '{}'", nodeName);
			// A new JAXB context is built on every call, which is costly. This makes the method
			// suited to diagnostics only.
			jc = JAXBContext.newInstance("org.synorel.ibt.delivery.server.model.xmlwriter.crdsschema");
			m = jc.createMarshaller();
			m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
			m.setEventHandler(null);

			// The output is decoded with the platform default charset when it is logged.
			ByteArrayOutputStream bao = new ByteArrayOutputStream(2048);
			m.marshal(object, bao);

			Log.info("{}", bao.toString());
		} catch (JAXBException e) {
			Log.error("logXMLNode() JAXBException", e);
		}
	}

	/**
	 * Creates non-standard accommodation nodes
	 * 
	 * @param results
	 *            The CustomerresultData node to add the NSAT node to
	 * @param factory
	 *            The object factory to generate the nodes
	 * @param code
	 *            The code the NSAT
	 * @param description
	 *            The descriton to write in the node (optional)
	 * @param timeMultiplier
	 *            The multiplier to write in the node (optional)
	 */
	public static void createNSAT(CustomerRecord.CustomerResultData results, ObjectFactory factory,
			String code, String description, Float timeMultiplier) {
		// Codes starting with "1000" are never written to the output record. Here code must be
		// non-null.
		if (code.startsWith("1000")) {
			Log.info("createNSAT(): skipping NSAT (code = {}) as it is for IBT internal use only", code);
			return;
		}
		NonStandardAccommodationType nsat = factory
				.createNonStandardAccommodationType();
		nsat.setValue(code);
		if (description != null) {
			nsat.setDescription(description);
		}
		if (timeMultiplier != null) {
			nsat.setTimeMultiplier(timeMultiplier);
		}
		// This assumes the results already hold a NonStandardAccomodations container; if that
		// getter returns null, the add fails.
		results.getNonStandardAccomodations().getNonStandardAccomodation().add(nsat);
	}
	
	
	/**
	 * Use Java Reflection API to auto create all custom data fields as
	 * appointment metadata
	 * 
	 * @param results
	 *            The CustomerresultData node to add the metadata to
	 * @param factory
	 *            The object factory to generate the nodes
	 * @param xmlObj
	 *            The extended data class that holds all the custom data fields
	 * @param rpVendorId
	 *            The vendor id to post as metadata (optional)
	 */
	public static void createMetaData(CustomerRecord.CustomerResultData results, ObjectFactory factory,
			Object xmlObj,String rpVendorId) {
		try {
			if (xmlObj instanceof APExtraRegData) {
				CustomerRecord.CustomerResultData.ApntmtMetaData amd = results.getApntmtMetaData();
				if (amd == null) {
					amd = new CustomerRecord.CustomerResultData.ApntmtMetaData();
				}
				// Every declared field of the concrete class becomes one metadata entry, with the
				// field name as its name and its value as a string. A null field value is written
				// as "null". Inherited fields are not included.
				Field[] fields = xmlObj.getClass().getDeclaredFields();
				for (Field field : fields) {
					field.setAccessible(true);
					ApntmtMetaDataFieldType md = factory.createApntmtMetaDataFieldType();
					md.setApntmtMetaDataFieldName(field.getName());
					md.setApntmtMetaDataFieldValue("" + field.get(xmlObj));
					amd.getApntmtMetaDataField().add(md);
				}
				results.setApntmtMetaData(amd);
			} else if(xmlObj instanceof ATSExtraRegData) {
				CustomerRecord.CustomerResultData.ApntmtMetaData amd = results.getApntmtMetaData();
				if (amd == null) {
					amd = new CustomerRecord.CustomerResultData.ApntmtMetaData();
				}
				ATSExtraRegData eR = (ATSExtraRegData)xmlObj;
				String subProgramCode = RegistrationSubsystem.getSubProgramCode(eR);
				ApntmtMetaDataFieldType md = null;
				// The length check is always true once the code is non-null, so an empty
				// sub-program code is still written.
				if ((subProgramCode != null) && (subProgramCode.length() >=0)){
					md = factory.createApntmtMetaDataFieldType();
					md.setApntmtMetaDataFieldName("subProgramCode");
					md.setApntmtMetaDataFieldValue("" + subProgramCode);
					amd.getApntmtMetaDataField().add(md);
					results.setApntmtMetaData(amd);
				}
				
				
				Log.info("CHECKING TO SEE IF META SHOULD BE GEN FOR APPT WITH VENDORID={}, ENABLEPOSTVENDOR={}"
						, rpVendorId, ServerProperties.isEnablePostVendorId());
				// The vendor code is posted only when the server property enables it and the id is
				// non-blank after trimming.
				if (ServerProperties.isEnablePostVendorId() && (rpVendorId != null) &&
					(rpVendorId.trim().length() > 0)) {
					Log.info("POSTING XML ApntmtMetaDataFieldType for VENDORID={}, ENABLEPOSTVENDOR={}",
							rpVendorId, ServerProperties.isEnablePostVendorId());
					md = factory.createApntmtMetaDataFieldType();
					md.setApntmtMetaDataFieldName("RPVendorCode");
					md.setApntmtMetaDataFieldValue("" + rpVendorId);
					amd.getApntmtMetaDataField().add(md);
					results.setApntmtMetaData(amd);
				}
				
			}
		} catch (Throwable e) {
			Log.error("createMetaData() Exception", e);
		}
	}

	/**
	 * Creates XML calendar objects
	 * 
	 * @param cal
	 *            Calendar to "Clone" to XML calendar
	 * @return The XML calendar object for the specified calendar
	 * @throws DatatypeConfigurationException
	 */
	public static XMLGregorianCalendar getGregCal(java.util.Calendar cal)
			throws DatatypeConfigurationException {
		// A new GregorianCalendar is built in the source calendar's zone and set to the same
		// instant, so the XML value keeps that zone's offset. A null calendar throws
		// NullPointerException here.
		GregorianCalendar gcal = new GregorianCalendar(cal.getTimeZone());
		gcal.setTimeInMillis(cal.getTimeInMillis());
		return DatatypeFactory.newInstance().newXMLGregorianCalendar(gcal);
	}

	/**
	 * java.util.Calendar "clones" an XML calendar
	 * 
	 * @param xgcal
	 *            XML Cal to clone
	 * @return The clone of the XMLGregorianCalendar
	 */
	public static java.util.Calendar getCalendar(
			javax.xml.datatype.XMLGregorianCalendar xgcal) {
		// The zone comes from the XML value's own timezone offset. The fields are cleared first so
		// that no part of the current time survives in the result.
		Calendar cal = Calendar.getInstance(xgcal
				.getTimeZone(xgcal.getTimezone()));
		cal.clear();

		cal.set(Calendar.YEAR, xgcal.getYear());
		// CAUTION: Calendar stores month from 0
		cal.set(Calendar.MONTH, xgcal.getMonth() - 1);
		cal.set(Calendar.DATE, xgcal.getDay());

		// Calendar.HOUR is the 12-hour field, so an XML hour of 13 or more is carried forward
		// through the lenient calendar rather than stored as is.
		cal.set(Calendar.HOUR, xgcal.getHour());
		cal.set(Calendar.MINUTE, xgcal.getMinute());
		cal.set(Calendar.SECOND, xgcal.getSecond());
		if (xgcal.getMillisecond() != DatatypeConstants.FIELD_UNDEFINED) {
			cal.set(Calendar.MILLISECOND, xgcal.getMillisecond());
		}

		return cal;
	}

	/**
	 * Gets the XML duration.
	 * 
	 * @param value
	 *            of the duration in milliseconds
	 * @return The duration value
	 * @throws DatatypeConfigurationException
	 */
	public static javax.xml.datatype.Duration getDuration(int value)
			throws DatatypeConfigurationException {
		return DatatypeFactory.newInstance()
				.newDuration(value);
	}

	/**
	 * Gets the XML duration.
	 * 
	 * @param value
	 *            of the duration in milliseconds
	 * @return The duration value
	 * @throws DatatypeConfigurationException
	 */
	public static javax.xml.datatype.Duration getDuration(long value)
			throws DatatypeConfigurationException {
		return DatatypeFactory.newInstance()
				.newDuration(value);
	}

	/**
	 * Gets the appropriate string for GRE educational status
	 * 
	 * @param index
	 *            The codified value for the status
	 * @return The string value for the status
	 */
	public static String getEducationalStaus(String index) {
		String status = null;

		// The status list is built once, on first use, from the server property, and cached for
		// the life of the class. Later changes to the property are not seen. Empty tokens between
		// adjacent '|' separators are dropped by StringTokenizer, so the positions shift.
		if (EDUCATIONAL_STATUS == null) {
			ArrayList<String> names = new ArrayList<String>();
			String entry = ServerProperties.getGREEducationalStatus();
			StringTokenizer tok = new StringTokenizer(entry, "|", false);
			while (tok.hasMoreElements()) {
				names.add((String) tok.nextElement());
			}
			EDUCATIONAL_STATUS = new String[names.size()];
			names.toArray(EDUCATIONAL_STATUS);
		}

		if (index != null) {
			int nIndex = Integer.parseInt(index);
			// The index is 1-based: "1" returns the first '|'-separated entry from the GRE
			// educational status property. A non-numeric index throws NumberFormatException, and
			// "0" or a negative index throws ArrayIndexOutOfBoundsException, because only the
			// upper bound is checked.
			if (nIndex <= EDUCATIONAL_STATUS.length) {
				status = EDUCATIONAL_STATUS[nIndex - 1];
			}
		}

		return status;
	}

}
