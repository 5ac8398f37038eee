/*
 * Turns CLEP requests into XML for the portal, and the portal's XML answers into response objects,
 * through one JAXB marshaller and one unmarshaller. The static initializer creates both for the
 * org.synorel.ibt.external.client.clep package. Each create method fills a generated JAXB object
 * from a request, marshals it under a root element with no namespace, then writes the portal's
 * xmlns into the first matching root start tag by text replacement. Each parse method strips that
 * xmlns from the root start tag so the unqualified mapping matches, unmarshals, and wraps the text
 * and object in a portal response. The public methods are static synchronized and so share the
 * class lock that guards the shared marshaller and unmarshaller.
 */
package org.synorel.ibt.delivery.admin.common.clep;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.xml.XMLConstants;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.namespace.QName;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;

import org.synorel.ibt.external.client.clep.Checkin;
import org.synorel.ibt.external.client.clep.CheckinCancellation;
import org.synorel.ibt.external.client.clep.Error;
import org.synorel.ibt.external.client.clep.FinalStatus;
import org.synorel.ibt.external.client.clep.ObjectFactory;
import org.synorel.ibt.external.client.clep.RpCheckin;
import org.synorel.ibt.external.client.clep.TicketConsumption;
import org.synorel.ibt.external.client.clep.YesOrNo;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClepWSHelper {
    private static final Logger LOGGER = LoggerFactory.getLogger(ClepWSHelper.class);

    /**
     * Shared by every create method; it only makes empty JAXB objects.
     */
    private static ObjectFactory objectFactory = new ObjectFactory();

    /**
     * Shared JAXB state; JAXB marshallers and unmarshallers are not thread-safe, which is why
     * every method that uses them runs under the class lock.
     */
    private static Marshaller marshaller;

    private static Unmarshaller unmarshaller;

    public static final String CLEP_CHECKIN_REQUEST_ROOT_NODE = "checkin";

    public static final String CLEP_CANCEL_REQUEST_ROOT_NODE = "checkinCancellation";

    public static final String CLEP_CONSUME_REQUEST_ROOT_NODE = "ticketConsumption";

    public static final String CLEP_RP_CHECKIN_REQUEST_ROOT_NODE = "rpCheckin";

    public static final String CLEP_FINAL_STATUS_REQUEST_ROOT_NODE = "finalStatus";
    
    /**
     * Code, user message and follow-up text for a test package missing from the IAS server; the
     * user message has one %s placeholder for String.format, to be filled with the test.
     */
    public static final String CLEP_NO_PKG_AVAILABLE_ERROR = "412";
    public static final String CLEP_NO_PKG_AVAILABLE_USER_MSG = "The test, '%s', indicated by this ticket is not available on the IAS server.";
    public static final String CLEP_NO_PKG_AVAILABLE_MORE_MSG = "The ticket has been cancelled.";

    static {
        try {
            // If the context cannot be created, the error is only logged and both fields stay
            // null. Each create method then fails inside its try, logs and returns null, while
            // parse methods that reach the unmarshaller throw.
            JAXBContext context = JAXBContext.newInstance("org.synorel.ibt.external.client.clep");
            marshaller = context.createMarshaller();
            unmarshaller = context.createUnmarshaller();
        } catch (JAXBException e) {
            LOGGER.error("Failed to create the JAXB instance for {} or failed to create marshaller/unmarshaller.",
                    "org.synorel.ibt.external.client.clep", e);
        }
    }

    /**
     * Returns null rather than throwing when building or marshalling fails, so callers must check
     * the result for null.
     */
    public synchronized static String createCheckinRequestXML(ClepRequest request) {
        String checkinRequestXML = null;
        try {
            Checkin checkin = objectFactory.createCheckin();
            checkin.setLastName(request.getLastName());
            checkin.setRoundTripTestInd(request.isRoundTripTestInd() ? YesOrNo.Y : YesOrNo.N);
            checkin.setTestCenterCode(request.getClepDICode());
            checkin.setTestCenterSiteCode(request.getTestCenterCode());
            // Uses the request's own check-in time, fixed when the ClepRequest was built.
            checkin.setTimeOfCheckin(getGregCal(request.getCheckinTime()));
            checkinRequestXML = marshalToXml(checkin, CLEP_CHECKIN_REQUEST_ROOT_NODE);
            // The marshaller writes the root with no namespace, so this adds the portal's
            // namespace to the first "<checkin>" start tag; being a literal match, it only finds a
            // tag with no attributes.
            checkinRequestXML = checkinRequestXML.replaceFirst("<checkin>", "<checkin xmlns=\"https://clep-api.example/schemas/clep\">");
        } catch (Exception e) {
            LOGGER.error("Error while creating the checkin request XML:\n", e);
        }

        return checkinRequestXML;
    }

    /** The check-in request of a ticket checked in with its password, as the portal's "tickets/rp" call takes it. */
    public synchronized static String createRPCheckinRequestXML(ClepRPRequest request) {
        String checkinRequestXML = null;
        try {
            RpCheckin checkin = objectFactory.createRpCheckin();
            // Sends the password where a plain check-in sends the last name.
            checkin.setPassword(request.getPassword());
            checkin.setRoundTripTestInd(request.isRoundTripTestInd() ? YesOrNo.Y : YesOrNo.N);
            checkin.setTestCenterCode(request.getClepDICode());
            checkin.setTestCenterSiteCode(request.getTestCenterCode());
            checkin.setTimeOfCheckin(getGregCal(request.getCheckinTime()));
            checkinRequestXML = marshalToXml(checkin, CLEP_RP_CHECKIN_REQUEST_ROOT_NODE);
            checkinRequestXML = checkinRequestXML.replaceFirst("<rpCheckin>", "<rpCheckin xmlns=\"https://clep-api.example/schemas/clep\">");
        } catch (Exception e) {
            LOGGER.error("Error while creating the RP checkin request XML:\n", e);
        }
        return checkinRequestXML;
    }

    /** The final status request of a checked-in ticket, timed now. */
    public synchronized static String createFinalStatusRequestXML(ClepFinalStatusRequest request) {
        String statusRequestXML = null;
        try {
            FinalStatus status = objectFactory.createFinalStatus();
            status.setCandidateId(request.getCandidateID());
            status.setLastName(request.getLastName());
            status.setRoundTripTestInd(request.isRoundTripTestInd() ? YesOrNo.Y : YesOrNo.N);
            status.setTestCenterCode(request.getClepDICode());
            status.setTestCenterSiteCode(request.getTestCenterCode());
            status.setStatus(request.getStatus());
            // Unlike check-in, the status time is taken now, not from the request.
            status.setTimeOfStatus(getGregCal(Calendar.getInstance()));
            statusRequestXML = marshalToXml(status, CLEP_FINAL_STATUS_REQUEST_ROOT_NODE);
            statusRequestXML = statusRequestXML.replaceFirst("<finalStatus>", "<finalStatus xmlns=\"https://clep-api.example/schemas/clep\">");
        } catch (Exception e) {
            LOGGER.error("Error while creating the final status request XML:\n", e);
        }
        return statusRequestXML;
    }

    public synchronized static String createCancelRequestXML(ClepRequest request) {
        String cancelRequestXML = null;
        try {
            CheckinCancellation cancel = objectFactory.createCheckinCancellation();
            // Sends the candidate ID, which ClepRequest only gets through its setter, along with
            // the last name.
            cancel.setCandidateId(request.getCandidateID());
            cancel.setLastName(request.getLastName());
            cancel.setRoundTripTestInd(request.isRoundTripTestInd() ? YesOrNo.Y : YesOrNo.N);
            cancel.setTestCenterCode(request.getClepDICode());
            cancel.setTestCenterSiteCode(request.getTestCenterCode());
            cancel.setTimeOfCancellation(getGregCal(Calendar.getInstance()));  // use now as the Cancel time
            cancelRequestXML = marshalToXml(cancel, CLEP_CANCEL_REQUEST_ROOT_NODE);
            cancelRequestXML = cancelRequestXML.replaceFirst("<checkinCancellation>",
                    "<checkinCancellation xmlns=\"https://clep-api.example/schemas/clep\">");
        } catch (Exception e) {
            LOGGER.error("Error while creating the cancel request XML:\n", e);
        }

        return cancelRequestXML;
    }

    public synchronized static String createErrorXML(final Error error) {
        String errorRequestXML = null;
        try {
            // The root element is named "error" and, unlike the request builders, gets no xmlns;
            // getCompleteErrorInfo reads such a document back.
            errorRequestXML = marshalToXml(error, "error");
        } catch (Exception e) {
            LOGGER.error("Error while creating the error XML:\n", e);
        }
        return errorRequestXML;
    }

    public static synchronized String createConsumeRequestXML(final ClepRequest request) {
        String consumeRequestXML = null;
        try {
            TicketConsumption consume = objectFactory.createTicketConsumption();
            consume.setCandidateId(request.getCandidateID());
            consume.setLastName(request.getLastName());
            consume.setRoundTripTestInd(request.isRoundTripTestInd() ? YesOrNo.Y : YesOrNo.N);
            consume.setTestCenterCode(request.getClepDICode());
            consume.setTestCenterSiteCode(request.getTestCenterCode());
            consume.setTimeOfConsumption(getGregCal(Calendar.getInstance())); // use now as the Consume time
            consumeRequestXML = marshalToXml(consume, CLEP_CONSUME_REQUEST_ROOT_NODE);
            consumeRequestXML = consumeRequestXML.replaceFirst("<ticketConsumption>",
            "<ticketConsumption xmlns=\"https://clep-api.example/schemas/clep\">");
        } catch (Exception e) {
            LOGGER.error("Error while creating the cancel request XML:\n", e);
        }

        return consumeRequestXML;
    }

    public synchronized static CheckinPortalResponse getCheckinObjFromXML(final String xml) throws Exception {
        try {
            LOGGER.info("The raw xml returned from the CLEP checkin call:\n{}", xml);
            // "<checkinInfo xmlns=\"...clep\">" becomes "<checkinInfo>". The dot in the pattern
            // does not cross line ends and is greedy, so it runs to the last "clep\">" on that
            // line. Only the first match of each pattern is replaced, and the normalized text, not
            // the raw one, is kept in the response.
            String normalizedXml = xml.replaceFirst("<checkinInfo xmlns.*clep\">", "<checkinInfo>")
                    .replaceFirst("<error xmlns.*clep\">", "<error>");
            Object obj = unmarshalXml(normalizedXml);
            // CheckinPortalResponse throws for an object that is neither CheckinInfo nor Error;
            // the catch below logs it and rethrows.
            return new CheckinPortalResponse(normalizedXml, obj);
        } catch (Exception e) {
            LOGGER.error("Failed to get Checkin response: " + e);
            // The same exception is rethrown after logging, so the caller still sees the failure.
            throw e;
        }
    }

    /** The portal answers an RP check-in as it answers a check-in: checkinInfo or an error. */
    public synchronized static CheckinPortalResponse getRPCheckinObjFromXML(final String xml) throws Exception {
        return getCheckinObjFromXML(xml);
    }

    /** The portal answers a final status call with nothing, links, or an error. */
    public synchronized static FinalStatusPortalResponse getFinalStatusObjFromXML(final String xml) throws Exception {
        // Null or blank text means the portal sent no body; the response then carries no object.
        if (xml == null || xml.trim().isEmpty()) {
            return new FinalStatusPortalResponse(xml, null);
        }
        try {
            String normalizedXml = xml.replaceFirst("<links xmlns.*clep\">", "<links>").replaceFirst("<error xmlns.*clep\">", "<error>");
            return new FinalStatusPortalResponse(normalizedXml, unmarshalXml(normalizedXml));
        } catch (Exception e) {
            LOGGER.error("Failed to get final status response: " + e);
            throw e;
        }
    }

    /** The error info of an error document, such as {@link #createErrorResponse} makes. */
    public synchronized static CompleteErrorInfo getCompleteErrorInfo(final String errorXml) throws Exception {
        // The cast throws ClassCastException when the document unmarshals to anything other than
        // an Error. Unlike the portal response classes, this keeps moreInfo and detailMessage in
        // their own slots.
        Error error = (Error) unmarshalXml(errorXml.replaceFirst("<error xmlns.*clep\">", "<error>"));
        return new CompleteErrorInfo(error.getErrorCode(), error.getUserMessage(), error.getMoreInfo(), error.getDetailMessage());
    }

    public synchronized static CancelPortalResponse getCancelObjFromXML(final String xml) throws Exception {
        try {
            LOGGER.info("The raw xml returned from the CLEP cancel call:\n{}", xml);
            String normalizedXml = xml.replaceFirst("<links xmlns.*clep\">", "<links>").replaceFirst("<error xmlns.*clep\">", "<error>");
            Object obj = unmarshalXml(normalizedXml);
            return new CancelPortalResponse(normalizedXml, obj);
        } catch (Exception e) {
            LOGGER.error("Failed to get Cancel response: " + e);
            throw e;
        }
    }

    public synchronized static ConsumePortalResponse getConsumeObjFromXML(final String xml) throws Exception {
        ConsumePortalResponse response = null;

        // Only null counts as no body here; any other text, blank included, goes to the
        // unmarshaller.
        if (xml == null) {
            response = new ConsumePortalResponse(null, null);
        } else {
            try {
                // Only an error root is normalized, so any other namespaced root is unmarshalled
                // as sent.
                String normalizedXml = xml.replaceFirst("<error xmlns.*clep\">", "<error>");
                Object obj = unmarshalXml(normalizedXml);
                response = new ConsumePortalResponse(normalizedXml, obj);
            } catch (Exception e) {
                LOGGER.error("Failed to get Cancel response: " + e);
                throw e;
            }
        }
        return response;
    }

    /**
     * Creates an XML representing an Error.
     * 
     * @param errorCode
     * @param userMessage
     * @param moreInfo
     * @return the XML representing error
     */
    public static synchronized String createErrorResponse(final String errorCode, final String userMessage, final String moreInfo) {
        final Error error = new Error();
        error.setErrorCode(errorCode);
        error.setUserMessage(userMessage);
        error.setMoreInfo(moreInfo);
        // An empty detail message is written into the document, not left out.
        error.setDetailMessage("");
        return createErrorXML(error);
    }

    private synchronized static String marshalToXml(final Object o, final String rootNodeName) throws Exception {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Set on every call because the one marshaller is shared by all callers.
        marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true); // so that the xml is readable
        marshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
        Object jaxbElement = new JAXBElement(new QName(XMLConstants.DEFAULT_NS_PREFIX, XMLConstants.DEFAULT_NS_PREFIX), o.getClass(), o);
        // Wrapping o and taking it back out gives value == o.
        Object value = ((JAXBElement) jaxbElement).getValue();
        // The root name, in no namespace, is the one the caller passes, so a generated class
        // marshals under whatever element name the request needs.
        marshaller.marshal(new JAXBElement(new QName(XMLConstants.DEFAULT_NS_PREFIX, rootNodeName), o.getClass(), value), baos);
        return baos.toString();
    }

    /**
     * Not synchronized itself, but every caller is a synchronized static method of this class, so
     * the shared unmarshaller is still used under the class lock.
     */
    private static Object unmarshalXml(final String xml) throws Exception {
        // DTDs and external entities are disabled for the portal's response
        XMLInputFactory factory = XMLInputFactory.newInstance();
        factory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
        factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
        XMLStreamReader reader = factory.createXMLStreamReader(new StringReader(xml));
        try {
            // The reader is closed even when unmarshalling throws.
            return unmarshaller.unmarshal(reader);
        } finally {
            reader.close();
        }
    }

    /**
     * Converts a normal calendar to XMLGregorianCalendar
     * 
     * @param cal
     * @return XMLGregorianCalendar
     * @throws DatatypeConfigurationException
     */
    public static XMLGregorianCalendar getGregCal(Calendar cal) throws DatatypeConfigurationException {
        // The copy keeps both the instant and the time zone of cal, so the XML value carries that
        // zone's offset; a null cal throws NullPointerException.
        GregorianCalendar gregCal = new GregorianCalendar(cal.getTimeZone());
        gregCal.setTimeInMillis(cal.getTimeInMillis());
        return DatatypeFactory.newInstance().newXMLGregorianCalendar(gregCal);
    }
}
