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
import org.synorel.ibt.delivery.server.model.xmlwriter.crdsschema.CalculationsType;
import org.synorel.ibt.delivery.server.model.xmlwriter.crdsschema.CustomerRecord;
import org.synorel.ibt.delivery.server.model.xmlwriter.crdsschema.EventLogType;
import org.synorel.ibt.delivery.server.model.xmlwriter.crdsschema.ObjectFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class contains utility methods to maintain a log of user events. It also
 * calculates event reaction times (timing events) and keeps track of timing
 * events so that they can be included later on timing records.
 */
public class CustomerEvents {
	private static final Logger logger = LoggerFactory.getLogger(CustomerEvents.class);

	private ObjectFactory objectFactory;
	private CustomerRecord.CustomerEventData customerEventData;

	// Store completed events to be added on the XML output
	private Hashtable<String, Event> completedEvents = new Hashtable<String, Event>();
	// Stack is used to keep track of events needed for timing calculations
	private TimingStack timingStack = new TimingStack();
	// Used to mark when a displayable event happens
	private boolean inDisplayableContainer;
	// Keeps track of a down event
	private Event pendingDownEvent;
	// Reference timestamp from the most recent timing event
	private Calendar referenceTime;

	/** Flag when timing calculation errors occur. */
	private boolean timingCalcError;
	/** Last pushed into the timing stack. */
	private Event lastPushedEvent;
	/** last open container. */
	private Event openContainer, currentEvent;
	/** itemset ID of current items. */
	private String itemSetComponentId;

	/** Flags when there are events awaiting recovery. */
	private boolean awaitingRecovery;
	/** calculator usage event timings */
	private Event calculatorEvent;

	/** test section calculator timing. */
	private Event calculatorTiming;

	/** flag for in calculator or not. */
	private boolean calculatorActive;
	
	private XMLWriter xmlWriter;

	/**
	 * Constructor.
	 * 
	 * @param xmlWriter
	 *            writer providing the JAXB context
	 * @param factory
	 *            object factory used to create the event nodes
	 * @throws JAXBException
	 *             handles errors thrown from JAXB
	 */
	public CustomerEvents(XMLWriter xmlWriter, ObjectFactory factory) throws JAXBException {
		this(xmlWriter.getJaxbCtx(), factory);
		this.xmlWriter = xmlWriter;
	}

	/**
	 * Constructor.
	 * 
	 * @param jaxbCtx
	 *            model
	 * @param objectFactory
	 *            object factory used to create the event nodes
	 * @throws JAXBException
	 *             handles errors thrown from JAXB
	 */
	public CustomerEvents(JAXBContext jaxbCtx, ObjectFactory objectFactory) throws JAXBException {
		this.objectFactory = objectFactory;
		customerEventData = new CustomerRecord.CustomerEventData();

	}

	/**
	 * Getter method to return the log xml node.
	 * 
	 * @return CustomerEventLogs-xml node
	 */
	public CustomerRecord.CustomerEventData getLog() {
		return customerEventData;
	}

	/**
	 * Used to check & determine if timing events were calculated without problem. If some
	 * timing error is found then this will break the execution and flag an exception.
	 * 
	 * @return True if timing calculation errors were found
	 */
	public boolean isTimingCalcError() {
		return timingCalcError;
	}

	/**
	 * Create a timing node from an event, returns null if event does not exist.
	 * 
	 * @param componentId
	 *            component id of event
	 * @return timing object for component, if no component has the given id, return null
	 */
	public CalculationsType getTimingsNode(String componentId) {
		// After any timing failure no timings node is returned, so partial results never reach the
		// output.
		if (!timingCalcError) {
			final Event event = completedEvents.get(componentId);
			if (event != null) {
				try {
					return XMLGenUtility.createTimingsNode(objectFactory, event);
				} catch (Exception e) {
					logger.error("getTimingsNode() caused an error...", e);
				}
			}
		}

		return null;
	}

	/**
	 * Add another event to this log.
	 * 
	 * @param eventType
	 *            jpd event type
	 * @param sequenceNo
	 *            event sequence number
	 * @param timeStamp
	 *            event Occurrence Date-Time
	 * @param component
	 *            component id
	 * @param parentComponent
	 *            parent component id
	 * @param eventReason
	 *            event reason type
	 * @param detailText
	 *            event detail text
	 * @param eventStatus
	 *            event status code
	 * @throws XMLWriterException 
	 * @throws XMLTimingCalcException 
	 */
	public void addEvent(final String eventType, final int sequenceNo, final Calendar timeStamp,
			final String component, final String parentComponent, final String eventReason,
			final String detailText, final String eventStatus) throws XMLWriterException, XMLTimingCalcException {
		// Verify fields that cannot be null :
		if (eventType == null || eventStatus == null) {
			throw new XMLWriterException("Cannot create log event for component ["
					+ component + "], sequence = " + sequenceNo
					+ ". The event type or status code is null.");
		}

		try {
			// Get the JPD numeric event type value
			final int jpdEvent = XMLGenUtility.getEventTypeCode(eventType);
			final int jpdEventStatus = XMLGenUtility.getEventStatusCode(eventStatus);

			// add even to customer event log
			final JAXBElement<EventLogType> event = createEventLog(eventType,
					new BigInteger(Integer.toString(sequenceNo)), timeStamp, component, parentComponent, eventReason, detailText, eventStatus);

			// The event goes into the XML log before the timing checks below, so it is recorded
			// even if timing later fails.
			customerEventData.getAdminOverrideEventOrAudioPlaybackDirectionEventOrAudioRecordDirectionEvent().add(event);

			// Ignored event types still appear in the log but never reach the timing stack.
			if (!Event.isIgnoredEvent(jpdEvent)) {
				final Event newEvent = new Event(jpdEvent, jpdEventStatus, sequenceNo, timeStamp,
						component, parentComponent);

				// If timing errors occurred, then there's no need to keep track of events
				if (!timingCalcError) {
					// This call will process the added event such that timings are correctly
					// calculated
					processEvent(newEvent);
				}
			}
		} catch (NumberFormatException e) {
			logger.error("addEvent() exception when formatting sequence number", e);
			throw new XMLWriterException(e);
		} catch (XMLWriterException e) {
			logger.error("addEvent()", e);
			throw new XMLWriterException(e);
		} catch (Exception e) {
			timingCalcError = true;
			logger.error("addEvent() for log event # {}", sequenceNo, e);
			throw new XMLTimingCalcException(e);
		}
	}

	/**
	 * Close containers that remain on the stack when all records have been processed. This seems to
	 * happen when one or more containers didn't have their respective ENDED event.
	 */
	public void closeAllOpenContainers() {
		// Runs only after at least one END or DOWN has set currentEvent; every entry left on the
		// stack is closed against that last event.
		Event next = timingStack.pop();
		while ((next != null) && (currentEvent != null)) {
			next.close(xmlWriter, currentEvent);
			completedEvents.put(next.getComponentID(), next);

			next = timingStack.pop();
		}
	}

	/**
	 * Create an event log element with the given event values.
	 * 
	 * @param eventType
	 *            jpd event type
	 * @param sequence
	 *            number
	 * @param timeStamp
	 *            event occurrence
	 * @param component
	 *            id
	 * @param parentComponent
	 *            id
	 * @param eventReason
	 *            type
	 * @param eventText
	 *            details on the event
	 * @param eventStatus
	 *            reported
	 * @return the event element created for the event type
	 * @throws XMLWriterException
	 *             thrown when any error is generated while setting event values
	 */
	private JAXBElement<EventLogType> createEventLog(final String eventType,
			final BigInteger sequence, final Calendar timeStamp, final String component,
			final String parentComponent, final String eventReason, final String eventText,
			final String eventStatus) throws XMLWriterException {
		try {
			final int jpdEvent = XMLGenUtility.getEventTypeCode(eventType);

			final EventLogType event = new EventLogType();
			// A null detail text is replaced with "No detail".
			if (eventText != null) {
				event.setDetailText(eventText);
			} else {
				event.setDetailText("No detail");
			}
			event.setEventReasonType(eventReason);
			event.setEventStatusCode(XMLGenUtility.getEventStatusDesc(eventStatus));
			event.setParentTestComponentCode(parentComponent);
			event.setSequenceNo(sequence);
			event.setTestComponentCode(component);
			event.setTimeStamp(XMLGenUtility.getGregCal(timeStamp));

			// Invoke the specific method in the object factory
			JAXBElement<EventLogType> el = null;
			// The numeric type code picks the JAXB element name. Codes without a case fall back to
			// the generic Event element.
			switch (jpdEvent) {
			case 2:
				el = objectFactory.createCustomerRecordCustomerEventDataComponentEvent(event);
				break;
			case 3:
				el = objectFactory.createCustomerRecordCustomerEventDataReviewEvent(event);
				break;
			case 4:
				el = objectFactory.createCustomerRecordCustomerEventDataScheduledBreakEvent(event);
				break;
			case 5:
				el = objectFactory.createCustomerRecordCustomerEventDataUnscheduledBreakEvent(event);
				break;
			case 6:
				el = objectFactory.createCustomerRecordCustomerEventDataHelpEvent(event);
				break;
			case 7:
				el = objectFactory.createCustomerRecordCustomerEventDataReferenceEvent(event);
				break;
			case 8:
				el = objectFactory.createCustomerRecordCustomerEventDataGISEvent(event);
				break;
			case 9:
				el = objectFactory.createCustomerRecordCustomerEventDataMessageEvent(event);
				break;
			case 10:
				el = objectFactory.createCustomerRecordCustomerEventDataScoreEvent(event);
				break;
			case 11:
				el = objectFactory.createCustomerRecordCustomerEventDataCalculatorEvent(event);
				break;
			case 12:
				el = objectFactory.createCustomerRecordCustomerEventDataBlockingEvent(event);
				break;
			case 13:
				el = objectFactory.createCustomerRecordCustomerEventDataTestDirectionEvent(event);
				break;
			case 14:
				el = objectFactory.createCustomerRecordCustomerEventDataSectionDirectionEvent(event);
				break;
			case 15:
				el = objectFactory.createCustomerRecordCustomerEventDataSetDirectionEvent(event);
				break;
			case 16:
				el = objectFactory.createCustomerRecordCustomerEventDataGroupDirectionEvent(event);
				break;
			case 17:
				el = objectFactory.createCustomerRecordCustomerEventDataSetLeaderEvent(event);
				break;
			case 18:
				el = objectFactory.createCustomerRecordCustomerEventDataTestSessionEvent(event);
				break;
			case 19:
				el = objectFactory.createCustomerRecordCustomerEventDataSessionEvent(event);
				break;
			case 20:
				el = objectFactory.createCustomerRecordCustomerEventDataTestEvent(event);
				break;
			case 21:
				el = objectFactory.createCustomerRecordCustomerEventDataSectionEvent(event);
				break;
			case 22:
				el = objectFactory.createCustomerRecordCustomerEventDataItemSetEvent(event);
				break;
			case 23:
				el = objectFactory.createCustomerRecordCustomerEventDataItemEvent(event);
				break;
			case 24:
				el = objectFactory.createCustomerRecordCustomerEventDataTutorialEvent(event);
				break;
			case 25:
				el = objectFactory.createCustomerRecordCustomerEventDataVolumeControlEvent(event);
				break;
			case 27:
				el = objectFactory.createCustomerRecordCustomerEventDataWorkstationEvent(event);
				break;
			case 28:
				el = objectFactory.createCustomerRecordCustomerEventDataServerEvent(event);
				break;
			case 30:
				el = objectFactory.createCustomerRecordCustomerEventDataAdminOverrideEvent(event);
				break;
			case 31:
				el = objectFactory.createCustomerRecordCustomerEventDataAudioPlaybackDirectionEvent(event);
				break;
			case 32:
				el = objectFactory.createCustomerRecordCustomerEventDataAudioRecordDirectionEvent(event);
				break;
			default:
				el = objectFactory.createCustomerRecordCustomerEventDataEvent(event);
				break;
			}

			return el;
		} catch (DatatypeConfigurationException e) {
			logger.error("createEvent()", e);
			throw new XMLWriterException(e);
		}
	}

	/**
	 * Process the incoming event in order to perform required timing calculations.
	 * 
	 * @param event
	 *            to process
	 * @throws XMLTimingCalcException 
	 */
	private void processEvent(final Event event) throws XMLTimingCalcException {
		if (event == null) {
			return;
		}

		switch (event.getStatusCode()) {
		case 2:
			pushStartEvent(event);
			openContainer = null;
			break;
		case 3:
		case 5:
			// END, and the status handled alongside it, are processed the same way;
			// lastPushedEvent is cleared so the same component can be pushed again afterwards.
			currentEvent = event;
			lastPushedEvent = null;
			openContainer = null;
			handleEndEvent(event);
			if (event.isDisplayabledEvent()) {
				awaitingRecovery = false;
			}
			break;
		case 4:
			// Only the first DOWN event after other activity is handled; repeated DOWN events with
			// no START/END/calculated event in between are ignored until something clears
			// openContainer.
			if (openContainer == null) {
				handleDownEvent(event);
				openContainer = event;
				currentEvent = event;
			}
			lastPushedEvent = null;
			// Set on every DOWN event, so mismatched ENDED events are tolerated until a
			// displayable ENDED event clears it.
			awaitingRecovery = true;
			break;
		case 7:
			checkCalculatedEvent(event);
			lastPushedEvent = null;
			openContainer = null;
			break;
		default:
			// don't care for any other statuses.
			break;
		}
	}

	/**
	 * Add a STARTED event to the timing stack.
	 * 
	 * @param event
	 *            to push
	 */
	private void pushStartEvent(final Event event) {
		// Set timing data
		event.getCalculations().setComponentStartDateTime(event.getTimeStamp());

		// 18: test session event
		if ((pendingDownEvent != null) && (event.getEventType() == 18)) {
			// Set timing data in events after "Down"
			pendingDownEvent.getCalculations().setElapsedTime(
					new JPDDuration(event.getTimeStamp().getTimeInMillis()
							- pendingDownEvent.getTimeStamp().getTimeInMillis()));
			pendingDownEvent.getCalculations().setRestartCount(1);

			timingStack.addEventTiming(pendingDownEvent, itemSetComponentId);
			pendingDownEvent = null;
			inDisplayableContainer = false;
		}

		// Set the itemset ID
		if (event.getEventType() == 22) {
			itemSetComponentId = event.getComponentID();
		}

		// Data level 3 starts a fresh context: the reference time is reset to the epoch and the
		// item set is cleared, so no working time is carried over from before it.
		if (event.getDataLevel() == 3) {
			inDisplayableContainer = false;
			referenceTime = Calendar.getInstance();
			referenceTime.setTimeInMillis(0);
			itemSetComponentId = null;
		}

		// 23: item event
		if (inDisplayableContainer && (event.getEventType() == 23)) {
			event.getCalculations().addComputerWorkingTime(
					new JPDDuration(event.getTimeStamp().getTimeInMillis()
							- referenceTime.getTimeInMillis()));
		}

		// checkCalculatorEvent
		if (calculatorActive && (event.getEventType() == 23)) {
			calculatorEvent = event;
		}

		// checkEnd-of-sectionCalEvent
		if (event.getEventType() == 11) {
			calculatorActive = true;
			calculatorEvent = event;
		} else if (event.getEventType() != 18) {
			// A repeated STARTED for the component just pushed is dropped, so restarts of the same
			// component never stack two entries that one ENDED event could not both close.
			if ((lastPushedEvent != null)
					&& (0 == lastPushedEvent.getComponentID().compareToIgnoreCase(
							event.getComponentID()))) {
				return;
			}

			// Pushes only when the top of the stack is a different component; the comparison
			// ignores case, so "A1" and "a1" count as the same component.
			if (timingStack.isEmpty()) {
				timingStack.push(event);
				lastPushedEvent = event;
			} else if (0 != timingStack.peek().getComponentID()
					.compareToIgnoreCase(event.getComponentID())) {
				timingStack.push(event);
				lastPushedEvent = event;
			}
		}
	}

	/**
	 * Find the corresponding STARTED event for the given ending event.
	 * 
	 * @param event
	 *            that ends
	 * @throws XMLTimingCalcException 
	 */
	private void handleEndEvent(final Event event) throws XMLTimingCalcException {
		Event tcCalcEvent = null;

		// Test session events are never pushed in pushStartEvent, so their end has no stack entry
		// to match.
		if (event.getEventType() == 18) {
			// Do not process ending for Test Sessions
			return;
		}

		if (event.getEventType() == 22) {
			itemSetComponentId = null;
		}

		// Calculator ENDED event: the time since the calculator STARTED is kept in
		// calculatorTiming and later folded into the next container that ends, instead of popping
		// the stack.
		if (event.getEventType() == 11) {
			// check Calculator Event and assign timing info
			if (calculatorEvent != null) {
				// A placeholder event of type 11 with status 2, sequence 0 and empty component ids
				// that only carries the elapsed time.
				calculatorTiming = new Event(11, 2, 0,
						Calendar.getInstance(), "", "");
				calculatorTiming.getCalculations().setElapsedTime(
						new JPDDuration(event.getTimeStamp().getTimeInMillis()
								- calculatorEvent.getTimeStamp().getTimeInMillis()));
				calculatorEvent = null;
			}
			calculatorActive = false;
			return;
		}

		event.getCalculations().setComponentEndDateTime(event.getTimeStamp());

		// folding calculator timings area to new event...
		if (calculatorActive && (calculatorEvent != null)) {
			tcCalcEvent = new Event(11, 2, 0,
					Calendar.getInstance(), "", "");
			tcCalcEvent.getCalculations().setElapsedTime(
					new JPDDuration(event.getTimeStamp().getTimeInMillis()
							- calculatorEvent.getTimeStamp().getTimeInMillis()));
		}

		// The ending event marks its displayable container whether or not a start matches it.
		if (event.isDisplayabledEvent()) {
			inDisplayableContainer = true;
			referenceTime = event.getTimeStamp();
		}

		// Pops before the match check. During recovery an empty stack is skipped and a mismatched
		// start is pushed back untouched; otherwise the mismatch branch below fails the whole log.
		Event peekEvent = timingStack.pop();
		if (peekEvent == null && awaitingRecovery) {
			return;
		}
		if (awaitingRecovery
				&& 0 != event.getComponentID().compareToIgnoreCase(peekEvent.getComponentID())) {
			timingStack.push(peekEvent);
			return;
		}

		// An item that ends while the calculator is still open gets the partial calculator time,
		// and calculatorEvent is cleared so the same span is never counted twice.
		if (calculatorActive && event.getEventType() == 23) {
			// if calculator is on, add calculator timing to item.
			peekEvent.addTiming(tcCalcEvent, itemSetComponentId);
			timingStack.addEventTiming(tcCalcEvent, itemSetComponentId);
			calculatorEvent = null;
		} else if (calculatorTiming != null) {
			// Store calculator timings in test section
			peekEvent.addTiming(calculatorTiming, itemSetComponentId);
			timingStack.addEventTiming(calculatorTiming, itemSetComponentId);
			calculatorTiming = null;
		}

		// Initial exposure is item end minus item start, for example 30 seconds between STARTED
		// and ENDED; the visit count goes up by one on each close.
		if (event.getEventType() == 23) {
			inDisplayableContainer = true;
			peekEvent.getCalculations().addItemVisitCount(1);
			peekEvent.getCalculations().setInitialItemExposureTime(
					new JPDDuration(event.getTimeStamp().getTimeInMillis()
							- peekEvent.getTimeStamp().getTimeInMillis()));
		}

		// Process the corresponding ENDED event

		peekEvent.close(xmlWriter, event);

		// Checking on the ending component
		if (0 != event.getComponentID().compareToIgnoreCase(peekEvent.getComponentID())) {
			// Try recovering from this error!
			if (awaitingRecovery) {
				// Recovery after a DOWN event: the unmatched start is put back so a later ENDED
				// event can still close it, instead of aborting timing for the log.
				timingStack.push(peekEvent);
		
			} else {
				// Outside recovery a mismatched end means the stack no longer mirrors the
				// start/end nesting; addEvent turns this into timingCalcError, which stops all
				// further timing work.
				throw new XMLTimingCalcException(
						new StringBuffer("Error processing ending event at sequence ")
							.append(event.getSequenceNo())
							.append(".  Start component not found for this ending component->")
							.append(event.getComponentID()).append(". Got ").append(peekEvent.getComponentID())
							.append(" instead.").toString());
			}
		} else if (event.isCalculatedEvent()) {
			timingStack.addEventTiming(peekEvent, itemSetComponentId);
		} else if (event.getEventType() != 11) {
			storeCompletedEvent(peekEvent);
		}

	}

	/**
	 * Add a DOWN event to the timing stack looking for closing events.
	 * 
	 * @param event
	 *            Marked as DOWN
	 * @throws XMLTimingCalcException 
	 */
	private void handleDownEvent(final Event event) throws XMLTimingCalcException {
		Event peekEvent;
		Event downCalcCalEvent;

		// With nothing open there is nothing to close; pendingDownEvent is also left untouched in
		// this case.
		if (timingStack.isEmpty()) {
			return;
		}

		JPDDuration temp;
		pendingDownEvent = event;
		peekEvent = timingStack.peek();

		if (peekEvent == null) {
			throw new XMLTimingCalcException(
					new StringBuffer("Error processing down event at sequence ").append(
							event.getSequenceNo()).append(". No previous events found.").toString());
		}

		// The calculator was not terminated: record its timing up to the down event
		if (calculatorActive && (calculatorEvent != null)) {
			downCalcCalEvent = new Event(11, 2, 0,
					event.getTimeStamp(), "", "");
			downCalcCalEvent.getCalculations().setElapsedTime(
					new JPDDuration(downCalcCalEvent.getTimeStamp().getTimeInMillis()
							- calculatorEvent.getTimeStamp().getTimeInMillis()));
			timingStack.addEventTiming(downCalcCalEvent, itemSetComponentId);
		}

		calculatorEvent = null;
		calculatorActive = false;

		// Pops only a recoverable or displayable top entry. When it is displayable but not
		// recoverable, the nearest displayable entry still below is also closed, searching from
		// the top.
		if (peekEvent.isRecoverableEvent() || peekEvent.isDisplayabledEvent()) {
			peekEvent = timingStack.pop();

			if (peekEvent.getEventType() == 23) {
				temp = new JPDDuration(event.getTimeStamp().getTimeInMillis()
						- peekEvent.getTimeStamp().getTimeInMillis());
				peekEvent.getCalculations().setInitialItemExposureTime(temp);
			}

			peekEvent.close(xmlWriter, event);
			recordEventTiming(peekEvent);
			if (!peekEvent.isRecoverableEvent()) {
				final Stack<Event> eventStack = timingStack.getTimingStack();
				// Walks from the top of the stack down and stops at the first displayable match.
				for (int i = eventStack.size() - 1; i >= 0; i--) {
					final Event tempEvent = eventStack.get(i);
					if (tempEvent.isDisplayabledEvent()) {
						peekEvent = timingStack.pop(tempEvent.getComponentID());
						if (peekEvent.getEventType() == 23) {
							temp = new JPDDuration(event.getTimeStamp().getTimeInMillis()
									- peekEvent.getTimeStamp().getTimeInMillis());
							peekEvent.getCalculations().setInitialItemExposureTime(temp);
						}
						peekEvent.close(xmlWriter, event);
						recordEventTiming(peekEvent);
						break;
					}
				}
			}
		}

	}

	/**
	 * Adds event to paren event's timing or to the store of completed events.
	 * 
	 * @param event
	 *            to be added to paren event
	 */
	private void recordEventTiming(final Event event) {
		if (event.isCalculatedEvent()) {
			timingStack.addEventTiming(event, itemSetComponentId);
		} else {
			storeCompletedEvent(event);
		}
	}

	/**
	 * Verifies that a calculated event occurred in the appropriate container.
	 * 
	 * @param event
	 *            to be calculated
	 * @throws XMLTimingCalcException 
	 */
	private void checkCalculatedEvent(final Event event) throws XMLTimingCalcException {
		// Only event type 25 is checked; it must land inside some timing container, otherwise the
		// log's timing is flagged as broken.
		if ((event.getEventType() == 25)
				&& !timingStack.addEventTiming(event, itemSetComponentId)) {
			throw new XMLTimingCalcException(
					new StringBuilder("Error processing event log sequence ")
						.append(event.getSequenceNo())
						.append(". Calculated event did not occurr within a ")
						.append("timing container.").toString());
		}
	}

	/**
	 * Add an event to be stored at the "completed events" hashtable. If two versions of the event
	 * exist, then accumulate the timings in the existing event and store again in the hashtable.
	 * 
	 * @param event
	 *            to be stored
	 */
	private void storeCompletedEvent(final Event event) {
		// Add event to the table.
		// If the event ID already exists, then check the event type.
		// If event type is ITEMS then we need to acumulate timing info.
		if (23 == event.getEventType()) {
			final Event tableEvent = completedEvents.get(event.getComponentID());
			if (tableEvent != null) {
				tableEvent.accummulateItemCalculations(event);
				completedEvents.put(tableEvent.getComponentID(), tableEvent);
				return;
			}
		}
		// Any other type overwrites an earlier entry with the same component id.
		completedEvents.put(event.getComponentID(), event);
	}

}
