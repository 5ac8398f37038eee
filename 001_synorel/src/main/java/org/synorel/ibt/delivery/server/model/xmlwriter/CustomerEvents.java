package org.synorel.ibt.delivery.server.model.xmlwriter;

import java.math.BigInteger;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Stack;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.datatype.DatatypeConfigurationException;

import org.synorel.ibt.delivery.server.common.exception.XMLTimingCalcException;
import org.synorel.ibt.delivery.server.common.exception.XMLWriterException;
import org.synorel.ibt.delivery.server.model.xmlwriter.Event.EEC;
import org.synorel.ibt.delivery.server.model.xmlwriter.Event.ESC;
import org.synorel.ibt.delivery.server.model.xmlwriter.crdsschema.CalculationsType;
import org.synorel.ibt.delivery.server.model.xmlwriter.crdsschema.CustomerRecord;
import org.synorel.ibt.delivery.server.model.xmlwriter.crdsschema.EventLogType;
import org.synorel.ibt.delivery.server.model.xmlwriter.crdsschema.ObjectFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CustomerEvents {

	private static final Logger Log = LoggerFactory.getLogger(CustomerEvents.class);

	private static final String NO_DETAIL = "No detail";

	private ObjectFactory factory;

	private CustomerRecord.CustomerEventData log;

	// key = log event's component ID
	private Hashtable<String, Event> eventList = new Hashtable<String, Event>();

	// Stack holding timing events (starting, ending, down) to determine
	// elapsed time and durations
	private TimingStack timingStack = new TimingStack();

	private boolean isComputerWorkingTime;

	private Event lastRestartEvent;

	private Calendar workingTimeLastItemTS;

	private boolean isTimingCalcError;

	private Event lastStartEvent;

	private Event lastDownEvent;

	// If testing resumes after a DOWN event has occurred, this event will
	// need to be closed for all open containers
	private Event endingEventForOpenContainers;

	private String currentISC;

	private boolean isAllowExtraEnd;

	// calculator related
	private Event calcStartEvent;

	private Event calcPopupEvent;

	private boolean isCalcOn;
	
	private XMLWriter parent;

	public CustomerEvents(XMLWriter parent, ObjectFactory factory) throws JAXBException {
		// The two-argument constructor leaves parent null; events closed through that path receive
		// a null parent.
		this(parent.getJaxbCtx(), factory);
		this.parent = parent;
	}
	
	public CustomerEvents(JAXBContext jaxbCtx, ObjectFactory factory) throws JAXBException {

		this.factory = factory;
		log = new CustomerRecord.CustomerEventData();

	}

	public CustomerRecord.CustomerEventData getLog() {
		return log;
	}

	public boolean isTimingCalcError() {
		return isTimingCalcError;
	}

	/**
	 * Get the calculated duration/timings for the given test component. 
	 * 
	 * @param compId
	 *            component id
	 * @return CalculationsType The parent class containing the calculated
	 *         timings; null if timing calc error occurred.
	 */
	public CalculationsType getTimingsNode(String compId) {
		if (!isTimingCalcError) {
			Event event = eventList.get(compId);
			if (event != null) {
				try {
					return XMLGenUtility.createTimingsNode(factory, event);
				} catch (Exception e) {
					Log.error("getTimingsNode() caused an error...", e);
				}
			}
		}

		return null;
	}

	/**
	 * Creates an event entry (JAXBElment object) and stores the object into the
	 * event log list. If this event is a Timing-related event, this event will
	 * be added to the timing event list/stack for timing calculations.
	 * 
	 * If the event log creation/addition fails, exception will be thrown and
	 * the exception should be logged.
	 * 
	 * @throws XMLWriterException
	 *             Issue with creating log event object. Cannot add event into
	 *             the list.
	 * @throws XMLTimingCalcException
	 *             Issue with Timing calculation exception. Event added into
	 *             Event object list prior to this...but won't be processed
	 *             anymore for Timing calculations.
	 */
	public void addEvent(String eventTypeName, int sequenceNo, Calendar timeStamp, String component,
			String parentComponent, String reason, String detail, String statusName) throws XMLWriterException,
			XMLTimingCalcException {
		// Both names are needed to choose the XML element and status; without them nothing is
		// logged.
		if (eventTypeName != null && statusName != null) {
			try {

				EEC eventCode = XMLGenUtility.getEventTypeCode(eventTypeName);
				ESC statusCode = XMLGenUtility.getEventStatusCode(statusName);
				// The sequence number is converted through its decimal string; the log entry is
				// added before timing processing, so it stays even if timing fails.
				JAXBElement<EventLogType> logEvent = createEvent(eventTypeName, new BigInteger(
						Integer.toString(sequenceNo)), timeStamp, component, parentComponent, reason, detail, statusName);
				log.getAdminOverrideEventOrAudioPlaybackDirectionEventOrAudioRecordDirectionEvent().add(logEvent);

				// build the event for timing determination later on
				if (!Event.isIgnoredEvent(eventCode)) {
					Event event = new Event(eventCode, statusCode, sequenceNo, timeStamp, component, parentComponent);
					if (!isTimingCalcError) {
						processEvent(event);
					}
				}

			} catch (NumberFormatException e) {
				Log.error("addEvent() exception when formatting sequence number", e);
				throw new XMLWriterException(e);
			} catch (XMLWriterException e) {
				Log.error("addEvent()", e);
				throw new XMLWriterException(e);
			} catch (Exception e) {
				isTimingCalcError = true;
				Log.error("addEvent() for log event # {}", sequenceNo, e);
				throw new XMLTimingCalcException(e);
			}
		} else {
			throw new XMLWriterException(String.format(
					"Cannot create log event for component [%s], sequence = %d. The event type or status code is null.",
					component, sequenceNo));
		}
	}

	public void closeAllOpenContainers() {
		Event openEvent = timingStack.pop();
		// Does nothing if no ending event was ever seen; in that case the first popped event is
		// discarded and the rest stay on the stack.
		while (openEvent != null && endingEventForOpenContainers != null) {
			openEvent.close(parent, endingEventForOpenContainers);
			timingStack.addEventTiming(openEvent, currentISC);
			saveEventEntry(openEvent);

			openEvent = timingStack.pop();
		}
	}

	private JAXBElement<EventLogType> createEvent(String eventName, BigInteger sequenceNo, Calendar timeStamp,
			String component, String parentComponent, String reason, String detail, String statusName)
			throws XMLWriterException {

		try {
			EEC eventType = XMLGenUtility.getEventTypeCode(eventName);

			EventLogType eventLog = new EventLogType();
			// A null detail is written as NO_DETAIL so the element always has text.
			if (detail != null) {
				eventLog.setDetailText(detail);
			} else {
				eventLog.setDetailText(NO_DETAIL);
			}
			eventLog.setEventReasonType(reason);
			eventLog.setEventStatusCode(XMLGenUtility.getEventStatusDesc(statusName));
			eventLog.setParentTestComponentCode(parentComponent);
			eventLog.setSequenceNo(sequenceNo);
			eventLog.setTestComponentCode(component);
			eventLog.setTimeStamp(XMLGenUtility.getGregCal(timeStamp));

			JAXBElement<EventLogType> logEntry;
			switch (eventType) {
			case COMPONENT:
				logEntry = factory.createCustomerRecordCustomerEventDataComponentEvent(eventLog);
				break;

			case REVIEW:
				logEntry = factory.createCustomerRecordCustomerEventDataReviewEvent(eventLog);
				break;

			case SCHEDULEDBREAK:
				logEntry = factory.createCustomerRecordCustomerEventDataScheduledBreakEvent(eventLog);
				break;

			case UNSCHEDULED_BREAK:
				logEntry = factory.createCustomerRecordCustomerEventDataUnscheduledBreakEvent(eventLog);
				break;

			case HELP:
				logEntry = factory.createCustomerRecordCustomerEventDataHelpEvent(eventLog);
				break;

			case REFERENCE:
				logEntry = factory.createCustomerRecordCustomerEventDataReferenceEvent(eventLog);
				break;

			case GIS:
				logEntry = factory.createCustomerRecordCustomerEventDataGISEvent(eventLog);
				break;

			case MESSAGE:
				logEntry = factory.createCustomerRecordCustomerEventDataMessageEvent(eventLog);
				break;

			case SCORE:
				logEntry = factory.createCustomerRecordCustomerEventDataScoreEvent(eventLog);
				break;

			case CALCULATOR:
				logEntry = factory.createCustomerRecordCustomerEventDataCalculatorEvent(eventLog);
				break;

			case BLOCKING:
				logEntry = factory.createCustomerRecordCustomerEventDataBlockingEvent(eventLog);
				break;

			case TEST_DIRECTION:
				logEntry = factory.createCustomerRecordCustomerEventDataTestDirectionEvent(eventLog);
				break;

			case SECTION_DIRECTION:
				logEntry = factory.createCustomerRecordCustomerEventDataSectionDirectionEvent(eventLog);
				break;

			case SET_DIRECTION:
				logEntry = factory.createCustomerRecordCustomerEventDataSetDirectionEvent(eventLog);
				break;

			case GROUP_DIRECTION:
				logEntry = factory.createCustomerRecordCustomerEventDataGroupDirectionEvent(eventLog);
				break;

			case STIMULUS:
				logEntry = factory.createCustomerRecordCustomerEventDataSetLeaderEvent(eventLog);
				break;

			case SESSION:
				logEntry = factory.createCustomerRecordCustomerEventDataSessionEvent(eventLog);
				break;

			case TEST:
				logEntry = factory.createCustomerRecordCustomerEventDataTestEvent(eventLog);
				break;

			case SECTION:
				logEntry = factory.createCustomerRecordCustomerEventDataSectionEvent(eventLog);
				break;

			case ITEM_SET:
				logEntry = factory.createCustomerRecordCustomerEventDataItemSetEvent(eventLog);
				break;

			case ITEM:
				logEntry = factory.createCustomerRecordCustomerEventDataItemEvent(eventLog);
				break;

			case TUTORIAL:
				logEntry = factory.createCustomerRecordCustomerEventDataTutorialEvent(eventLog);
				break;

			case TEST_SESSION:
				logEntry = factory.createCustomerRecordCustomerEventDataTestSessionEvent(eventLog);
				break;

			case WORKSTATION:
				logEntry = factory.createCustomerRecordCustomerEventDataWorkstationEvent(eventLog);
				break;

			case SERVER:
				logEntry = factory.createCustomerRecordCustomerEventDataServerEvent(eventLog);
				break;

			case VOLUME_CONTROL:
				logEntry = factory.createCustomerRecordCustomerEventDataVolumeControlEvent(eventLog);
				break;

			case AUDIO_PLAYBACK_DIRECTION:
				logEntry = factory.createCustomerRecordCustomerEventDataAudioPlaybackDirectionEvent(eventLog);
				break;

			case AUDIO_RECORD_DIRECTION:
				logEntry = factory.createCustomerRecordCustomerEventDataAudioRecordDirectionEvent(eventLog);
				break;

			case AO_STOP_TEST:
				logEntry = factory.createCustomerRecordCustomerEventDataAdminOverrideEvent(eventLog);
				break;

			// all others fall into the generic event element
			default:
				logEntry = factory.createCustomerRecordCustomerEventDataEvent(eventLog);
				break;
			}

			return logEntry;
		} catch (DatatypeConfigurationException e) {
			Log.error("createEvent()", e);
			throw new XMLWriterException(e);
		}
	}

	private void processEvent(Event event) throws XMLTimingCalcException {
		if (event == null) {
			return;
		}

		switch (event.getStatusCode()) {

		case STARTED:
			processStarted(event);
			lastDownEvent = null;
			break;

		case ENDED:
		case TIME_EXPIRED:
			// Remembered so closeAllOpenContainers can close whatever is still on the stack with
			// the last ENDED, TIME_EXPIRED or DOWN event.
			endingEventForOpenContainers = event;
			lastStartEvent = null;
			lastDownEvent = null;
			processEnded(event);
			if (event.isDisplayableEvent()) {
				isAllowExtraEnd = false;
			}
			break;

		case DOWN:
			// Only the first DOWN in a run is processed; repeated DOWNs before the next STARTED,
			// ENDED or PROCESSED are recorded in the log but change no timings.
			if (lastDownEvent == null) {
				processDown(event);
				lastDownEvent = event;
				endingEventForOpenContainers = event;
			}
			lastStartEvent = null;
			// After a DOWN, containers may receive ends that do not match the stack top; this
			// stays allowed until a displayable event ends.
			isAllowExtraEnd = true;
			break;

		case PROCESSED:
			processProcessed(event);
			lastStartEvent = null;
			lastDownEvent = null;
			break;
		}
	}

	private void processStarted(Event event) {
		event.getCalculations().setComponentStartDateTime(event.getTimeStamp());

		// after a PAUSE/CRASH the session restarts...
		if (lastRestartEvent != null && event.getEventType() == EEC.TEST_SESSION) {
			lastRestartEvent.getCalculations().setElapsedTime(
					new JPDDuration(event.getTimeStamp().getTimeInMillis()
							- lastRestartEvent.getTimeStamp().getTimeInMillis()));
			lastRestartEvent.getCalculations().setRestartCount(1);
			timingStack.addEventTiming(lastRestartEvent, currentISC);
			lastRestartEvent = null;
			isComputerWorkingTime = false;
		}

		if (event.getEventType() == EEC.ITEM_SET) {
			currentISC = event.getComponentID();
		}

		// reset working time if new section started...
		if (Event.EDL.SECTION_LEVEL == event.getDataLevel()) {
			isComputerWorkingTime = false;
			// Epoch zero marks that no item has ended in this section yet; isComputerWorkingTime
			// is false at the same time, so it is not used for a difference.
			workingTimeLastItemTS = Calendar.getInstance();
			workingTimeLastItemTS.setTimeInMillis(0);
			currentISC = null;
		}

		// Working time is the gap from the previous item's end to this item's start, e.g. end at
		// 12:00:10 and next start at 12:00:13 adds 3000 ms.
		if (isComputerWorkingTime && event.getEventType() == EEC.ITEM) {
			event.getCalculations().addComputerWorkingTime(
					new JPDDuration(event.getTimeStamp().getTimeInMillis()
							- workingTimeLastItemTS.getTimeInMillis()));
		}

		// While the calculator is open, each new item restarts calculator timing so its use is
		// split per item.
		if (isCalcOn && event.getEventType() == EEC.ITEM) {
			calcStartEvent = event;
		}

		// calculator event is not a timing event, so it will be ignored.
		// it is handled by completing the recorded start event
		if (event.getEventType() == EEC.CALCULATOR) {
			isCalcOn = true;
			calcStartEvent = event;
		} else {
			if (event.getEventType() == EEC.TEST_SESSION) {
				// session start events are not pushed onto the timing stack
			} else { // all other timing event
				// A repeated STARTED for the same component right after itself is dropped, so a
				// re-sent start does not open a second container.
				if (lastStartEvent != null
						&& 0 == lastStartEvent.getComponentID().compareToIgnoreCase(event.getComponentID())) {
					return;
				}

				if (timingStack.isEmpty()) {
					timingStack.push(event);
					lastStartEvent = event;
				} else {
					Event tempEvent = timingStack.peek();
					// Also skips pushing when the stack top already has this component ID,
					// compared without regard to case.
					if (0 != tempEvent.getComponentID().compareToIgnoreCase(event.getComponentID())) {
						timingStack.push(event);
						lastStartEvent = event;
					}
				}
			}
		}
	}

	private void processEnded(Event event) throws XMLTimingCalcException {
		Event calcEvent = null;

		if (event.getEventType() == EEC.TEST_SESSION) {
			// ignore
			return;
		}

		if (event.getEventType() == EEC.ITEM_SET) {
			currentISC = null;
		}

		if (event.getEventType() == EEC.CALCULATOR) {
			if (calcStartEvent != null) {
				// The calculator closed outside an item end; its elapsed time is kept as a popup
				// event and charged to the next container that ends.
				calcPopupEvent = new Event(EEC.CALCULATOR, ESC.STARTED, 0, Calendar.getInstance(), "", "");
				calcPopupEvent.getCalculations().setElapsedTime(
						new JPDDuration(event.getTimeStamp().getTimeInMillis()
								- calcStartEvent.getTimeStamp().getTimeInMillis()));
				calcStartEvent = null;
			}
			isCalcOn = false;
			return;
		}

		event.getCalculations().setComponentEndDateTime(event.getTimeStamp());

		// handle calculator
		if (isCalcOn && calcStartEvent != null) {
			calcEvent = new Event(EEC.CALCULATOR, ESC.STARTED, 0, Calendar.getInstance(), "", "");
			calcEvent.getCalculations().setElapsedTime(
					new JPDDuration(event.getTimeStamp().getTimeInMillis()
							- calcStartEvent.getTimeStamp().getTimeInMillis()));
		}

		// After a DOWN (isAllowExtraEnd) an ENDED event with nothing open is skipped; otherwise
		// the null startEvent makes the calls below throw, which addEvent turns into a timing
		// calc error.
		Event startEvent = timingStack.pop();
		if (startEvent == null && isAllowExtraEnd) {
			return;
		}
		boolean isSameComponent = 0 == event.getComponentID().compareToIgnoreCase(startEvent.getComponentID());

		// calcEvent is non-null here because isCalcOn and calcStartEvent were both checked above,
		// except when a prior branch cleared calcStartEvent. Calculator time goes only to the
		// matching start event; a mismatched one is pushed back below without it.
		if (isSameComponent && isCalcOn && event.getEventType() == EEC.ITEM) {
			startEvent.addTiming(calcEvent, currentISC);
			timingStack.addEventTiming(calcEvent, currentISC);
			calcStartEvent = null;
		} else if (isSameComponent && calcPopupEvent != null) {
			startEvent.addTiming(calcPopupEvent, currentISC);
			timingStack.addEventTiming(calcPopupEvent, currentISC);
			calcPopupEvent = null;
		}

		// if the ended event is a displayable, then it is the last event in the
		// parent component, i.e., working time
		if (event.isDisplayableEvent()) {
			isComputerWorkingTime = true;
			workingTimeLastItemTS = event.getTimeStamp();
		}

		// reset indicator
		if (event.getEventType() == EEC.ITEM) {
			isComputerWorkingTime = true;
		}
		if (event.getEventType() == EEC.ITEM && isSameComponent) {
			startEvent.getCalculations().addItemVisitCount(1);

			// For item ends, exposure is end minus start, e.g. started at 09:00:00 and ended at
			// 09:01:15 gives 75000 ms.
			startEvent.getCalculations().setInitialItemExposureTime(
					new JPDDuration(event.getTimeStamp().getTimeInMillis()
							- startEvent.getTimeStamp().getTimeInMillis()));
		}

		if (isSameComponent) {
			startEvent.close(parent, event);
		}

		// A mismatched end is tolerated only after a DOWN (isAllowExtraEnd); the popped start is
		// pushed back so a later matching end can still close it.
		if (0 != event.getComponentID().compareToIgnoreCase(startEvent.getComponentID())) {
			if (isAllowExtraEnd) {
				timingStack.push(startEvent);
			} else {
				// Any exception from timing processing sets isTimingCalcError in addEvent, after
				// which no further events are processed and getTimingsNode returns null for every
				// component.
				throw new XMLTimingCalcException(String.format(
						"Error processing ending event at sequence %d. Start component not found for this ending "
								+ "component->%s. Got %s instead.", event.getSequenceNo(), event.getComponentID(),
						startEvent.getComponentID()));
			}
		} else {
			// Calculated events are folded into their enclosing containers on the stack; other
			// matched containers are stored by component ID.
			if (event.isCalculatedEvent()) {
				timingStack.addEventTiming(startEvent, currentISC);
			} else if (event.getEventType() != EEC.CALCULATOR) {
				saveEventEntry(startEvent);
			}
		}
	}

	private void processDown(Event event) throws XMLTimingCalcException {
		if (timingStack.isEmpty()) {
			return;
		}

		// Stored so the next TEST_SESSION STARTED can compute the downtime; only set when
		// something was open.
		lastRestartEvent = event;

		Event startEvent = timingStack.peek();

		if (startEvent == null) {
			throw new XMLTimingCalcException(String.format(
					"Error processing down event at sequence %d. No previous events found.", event.getSequenceNo()));
		}

		// if calc is on, finish processing it
		if (isCalcOn && calcStartEvent != null) {
			// this started event is not placed on the stack, no destructor will
			// exist but will be handled when added.
			Event calcEvent = new Event(EEC.CALCULATOR, ESC.STARTED, 0, event.getTimeStamp(), "", "");
			calcEvent.getCalculations().setElapsedTime(
					new JPDDuration(calcEvent.getTimeStamp().getTimeInMillis()
							- calcStartEvent.getTimeStamp().getTimeInMillis()));
			timingStack.addEventTiming(calcEvent, currentISC);
		}

		// reset calc related indicators
		calcStartEvent = null;
		isCalcOn = false;

		// Only the top container is closed unless it is recoverable or displayable; other
		// containers stay open for closeAllOpenContainers or a later end.
		if (startEvent.isRecoverableEvent() || startEvent.isDisplayableEvent()) {
			startEvent = timingStack.pop();
			if (startEvent.getEventType() == EEC.ITEM) {
				startEvent.getCalculations().setInitialItemExposureTime(
						new JPDDuration(event.getTimeStamp().getTimeInMillis()
								- startEvent.getTimeStamp().getTimeInMillis()));
			}
			startEvent.close(parent, event);
			completeDownEvent(startEvent);

			// if not a recoverable event like ITEM, close the timing container
			// -- it could be a displayable item
			if (!startEvent.isRecoverableEvent()) {
				Stack<Event> eventList = timingStack.getTimingStack();

				// Scans from the top of the stack down and closes only the innermost displayable
				// container.
				for (int i = eventList.size() - 1; i >= 0; i--) {
					Event containerEvent = eventList.get(i);
					if (containerEvent.isDisplayableEvent()) {
						containerEvent = timingStack.pop(containerEvent.getComponentID());

						if (containerEvent.getEventType() == EEC.ITEM) {
							containerEvent.getCalculations().setInitialItemExposureTime(
									new JPDDuration(event.getTimeStamp().getTimeInMillis()
											- containerEvent.getTimeStamp().getTimeInMillis()));
						}

						containerEvent.close(parent, event);
						completeDownEvent(containerEvent);
						
						// exit here after processing the displayable timing container
						break;
					}
				}
			}
		}
	}

	private void completeDownEvent(Event event) {
		if (event.isCalculatedEvent()) {
			timingStack.addEventTiming(event, currentISC);
		} else {
			saveEventEntry(event);
		}
	}

	private void processProcessed(Event event) throws XMLTimingCalcException {
		// Only volume control PROCESSED events count, and they must fall inside an open timing
		// container.
		if (event.getEventType() == EEC.VOLUME_CONTROL) {
			boolean isFound = timingStack.addEventTiming(event, currentISC);
			if (!isFound) {
				throw new XMLTimingCalcException(String.format(
						"Error processing event log sequence %d. " + "Calculated event did not occur within a "
								+ "timing container.", event.getSequenceNo()));
			}
		}
	}

	private void saveEventEntry(Event event) {

		// A revisited item is merged into the entry already stored for that ID, so visit counts
		// and times accumulate instead of being replaced.
		if (EEC.ITEM == event.getEventType()) {
			Event orgEvent = eventList.get(event.getComponentID());
			if (orgEvent != null) {
				orgEvent.accummulateItemCalculations(event);
				eventList.put(orgEvent.getComponentID(), orgEvent);
				return;
			}
		}

		eventList.put(event.getComponentID(), event);
	}

}
