package org.synorel.ibt.external.services;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.net.Inet4Address;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.Timestamp;

import javax.servlet.http.HttpServletRequest;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.namespace.QName;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;
import javax.xml.transform.stream.StreamSource;
import javax.xml.ws.handler.MessageContext;

import org.synorel.ibt.delivery.server.controller.common.EmailAlertData;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.ws.data.ErrorCodeType;
import org.synorel.ibt.ws.data.IBTEntryType;
import org.synorel.ibt.ws.data.IBTResponseType;
import org.synorel.ibt.ws.data.ReturnCodeType;
import org.synorel.ibt.ws.data.ScoreConfigUpdateType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class contains methods that help processing request, creating response, alert.
 *
 */
public class IbtWSHelpers {

    // This is the root node of all XML documents passed between client and host.
    private static final String IBT_ENTRY_ROOT_NODE = "ibtEntry";
    private static final Logger LOGGER = LoggerFactory.getLogger(IbtWSHelpers.class);

    /**
     * Create a standard IBT response XML stream for database error.
     * @return a standard IBT response XML stream.
     */
    public synchronized static String createDatabaseErrorResp() {
        // Every method in this class is static synchronized and locks the class. A slow database
        // lookup or mail send in one call therefore holds up response building in all the others.
        IBTResponseType resp = new IBTResponseType();
        resp.setReturnCode(ReturnCodeType.ERROR);
        resp.setError(ErrorCodeType.DATABASE_ERROR);
        resp.setDescription("A database error occurred on the host service.");

        IBTEntryType entry = new IBTEntryType();
        entry.setResponse(resp);

        return createXMLFromObj(entry);
    }

    /**
     * Create a standard IBT response XML stream for application error.
     * An optional user supplied message may be provided.  If so, it will be appended
     * to the standard application error message.
     * @param userMsg user message appended to the standard message
     * @return a standard IBT response XML stream.
     */
    public synchronized static String createApplicationErrorResp(String userMsg) {
        IBTResponseType resp = new IBTResponseType();
        resp.setReturnCode(ReturnCodeType.ERROR);
        resp.setError(ErrorCodeType.APPLICATION_ERROR);

        String msg = "An application error has occurred on the host service.";
        // A null or empty userMsg leaves the standard text alone. Otherwise the user text follows
        // it on a new line.
        if (userMsg != null && userMsg.length() > 0) {
            msg += "\n" + userMsg;
        }
        resp.setDescription(msg);

        IBTEntryType entry = new IBTEntryType();
        entry.setResponse(resp);

        return createXMLFromObj(entry);
    }

    /**
     * Create a standard IBT response XML stream for data validation error.
     * The error parameter may contain one more invalid fields.
     * @param error contains data validation errors
     * @return a standard IBT response XML stream.
     */
    public synchronized static String createDataValidationErrorResp(String error) {
        IBTResponseType resp = new IBTResponseType();
        resp.setReturnCode(ReturnCodeType.ERROR);
        resp.setError(ErrorCodeType.DATA_VALIDATION_ERROR);
        // The error text is appended as given. A null error appears as the word "null" after the
        // newline.
        resp.setDescription("One or more input parameters are invalid.\n" + error);

        IBTEntryType entry = new IBTEntryType();
        entry.setResponse(resp);

        return createXMLFromObj(entry);
    }

    /**
     * Create a standard IBT response XML stream.
     * No error message
     * @return a standard IBT response XML stream.
     */
    public synchronized static String createSuccessResp() {
        IBTResponseType resp = new IBTResponseType();
        resp.setReturnCode(ReturnCodeType.SUCCESS);
        IBTEntryType entry = new IBTEntryType();
        entry.setResponse(resp);

        return createXMLFromObj(entry);
    }

    /**
     * Create a standard IBT response XML stream.
     * @return a standard IBT response XML stream.
     */
    public synchronized static String createSuccessResp(String detailMessage) {
        IBTResponseType resp = new IBTResponseType();
        resp.setReturnCode(ReturnCodeType.SUCCESS);
        IBTEntryType entry = new IBTEntryType();
        entry.setResponse(resp);
        // entry.getResponse() is the resp built above, so this sets the description on the same
        // object.
        entry.getResponse().setDescription(detailMessage);

        return createXMLFromObj(entry);
    }

    /**
     * This method invokes the JAXB marshaler to get the XML output.
     * @param obj the object to marshal
     * @return a XML output stream
     */
    public synchronized static String createXMLFromObj(Object obj) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            // A new JAXBContext is built from the generated data package on every call.
            JAXBContext jbc = JAXBContext.newInstance("org.synorel.ibt.ws.data");
            Marshaller marsh = jbc.createMarshaller();
            // Formatted output adds indentation and line breaks to the returned string.
            marsh.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
            marsh.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");

            JAXBElement element = new JAXBElement(new QName("", ""), obj.getClass(), obj);
            // node is the obj passed in. The element built above only carries it to the wrapper
            // below, which names the root ibtEntry with no namespace.
            Object node = element.getValue();
            // wrap the node in the IBT root element
            marsh.marshal(new JAXBElement(new QName("", IBT_ENTRY_ROOT_NODE), obj.getClass(), node), os);
        } catch (Exception e) {
            // Marshalling failures are printed and swallowed, so this method never throws. It
            // returns whatever was written before the failure, which may be an empty string.
            System.out.println(e);
        }

        return os.toString();
    }

    /**
     * This method invokes the JAXB unmarshaler to get the root node object.
     * @param xml the xml to unmarshal
     * @return a root node object
     * @throws Exception general exception
     */
    public synchronized static IBTEntryType getIBTRootNode(String xml) throws Exception {
        IBTEntryType root = null;

        try {
            JAXBContext jbc = JAXBContext.newInstance("org.synorel.ibt.ws.data");
            Unmarshaller unmarsh = jbc.createUnmarshaller();
            XMLInputFactory xif = XMLInputFactory.newInstance();
            // DTD support and external entities are turned off, so a DOCTYPE or an entity
            // reference in the request is not resolved while parsing.
            xif.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
            xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
            XMLStreamReader xsr = xif.createXMLStreamReader(new StringReader(xml));
            // The cast expects the unmarshaller to return a JAXBElement wrapper. Any other result,
            // or a null xml, fails and reaches the catch below.
            JAXBElement element = (JAXBElement) unmarsh.unmarshal(xsr);

            root = (IBTEntryType) element.getValue();
        } catch (Exception e) {
            System.out.println("getIBTRootNode() failed to get the root node: " + e);
            // The original exception is rethrown after printing, so callers see the real cause.
            throw e;
        }

        return root;
    }

    /**
     * This method accepts a String parameter and converts it to the GMT Timestamp.
     * The String time parameter is expected in the following format:
     * yyyy-mm-dd hh:mm:ss
     * A ".0" fractional part is appended when the value does not already end with it.
     * @param time the timestamp string
     * @return the GMT Timestamp, or null for a null or empty string
     */
    public synchronized static Timestamp getTimestamp(String time) {
        // Only null and "" return null. A blank or otherwise malformed string reaches
        // Timestamp.valueOf, which throws IllegalArgumentException.
        if (time != null && !time.equals("")) {
            // append a zero fractional second part before parsing
            if (!time.endsWith(".0")) {
                time += ".0";
            }
            // Timestamp.valueOf reads the text in the JVM default time zone before the millisecond
            // value is passed on.
            return new Timestamp(ServerUtility.convertToGMTTimestamp(Timestamp.valueOf(time).getTime()));
        } else {
            return null;
        }
    }

    /**
     * This method sends the email notification for the ACD submission
     * @param mc message context
     * @param adminCode the administration code
     * @param packageCode package Code
     * @param acdID the ACD id
     * @param subject the subject of the email
     * @param text the email text
     */
    public synchronized static void sendACDNotification(javax.xml.ws.handler.MessageContext mc,
            String adminCode, String packageCode, String acdID, String subject, String text) {
        try {
            // getDbURL catches connection failures itself and returns null. In that case no mail
            // is built or sent.
            String dbUrl = getDbURL();
            if (dbUrl != null) {
                StringBuffer emailText = new StringBuffer("ACD data has been submitted with the following details:\n");
                // A missing servlet request in the context causes an exception here, which ends up
                // in the generic catch below.
                HttpServletRequest request =
                    (HttpServletRequest) mc.get(MessageContext.SERVLET_REQUEST);
                String ipAddress = request.getRemoteAddr();
                emailText.append("\tFrom Client IP: ").append(ipAddress).append("\n");
                emailText.append("\tTo User/Host: ").append(System.getProperty("user.name")).
                    append("@").append(getHostandName()).append("\n");
                emailText.append("\tFor Database: ").append(dbUrl).append("\n");
                emailText.append("\tDetails:\n");
                emailText.append("\t\tAdmin: ").append(adminCode).append("\n");
                emailText.append("\t\tPackage: ").append(packageCode).append("\n");
                emailText.append("\t\tACD ID: ").append(acdID).append("\n");

                if (text != null) {
                    emailText.append("\n" + text);
                }

                String[] toList = ServerProperties.getACDDataNotify();
                // An empty recipient list means nothing is logged or mailed.
                if (toList.length != 0) {
                    LOGGER.info(emailText.toString());
                    EmailAlertData ead = new EmailAlertData();
                    ead.setToMailAddress(toList);
                    ead.setFromMailAddress(ServerProperties.getEmailSender());
                    ead.setSubject(subject + " from " + ServerProperties.getServerId());
                    ead.setEmailText(emailText.toString());

                    ServerUtility.sendEmailAlert(ead);
                }
            }
        } catch (UnknownHostException uhe) {
            LOGGER.error("sendACDNotification(): can't get host information\n",
                 uhe);
        } catch (Exception e) {
            LOGGER.error("sendACDNotification(): can't get db URL.\n",
                         e);
        }
    }

    public synchronized static void sendMQAlertMessage(String subject, String message) {
        try {
            // The server id heads the text, followed by a blank line and then the message.
            StringBuffer emailText = new StringBuffer("From iBT Server:" + ServerProperties.getServerId()).append("\n\n");
            emailText.append(message);

            String[] toList = ServerProperties.getMQAlertEmailList();
            // Unlike the other notifications, the subject is used as given, without the server id
            // suffix.
            if (toList.length != 0) {
                LOGGER.error(emailText.toString());
                EmailAlertData ead = new EmailAlertData();
                ead.setToMailAddress(toList);
                ead.setFromMailAddress(ServerProperties.getEmailSender());
                ead.setSubject(subject);
                ead.setEmailText(emailText.toString());

                ServerUtility.sendEmailAlert(ead);
            }
        } catch (Exception e) {
            // Send failures are logged and never reach the caller.
            LOGGER.error("Problem sending the email alert for a failed CPR post:\n", e);
        }
    }

    /**
     * This method sends the email notification for the score configuration submission
     * @param mc message context
     * @param request the request object
     * @param subject the subject of the email
     */
    public synchronized static void sendScoreConfigUpdateNotification(
        MessageContext mc, ScoreConfigUpdateType request, String subject) {
        try {
            String dbUrl = getDbURL();
            // No mail is sent when the database URL cannot be read.
            if (dbUrl != null) {
                StringBuffer emailText = new StringBuffer("Score configuration data has been submitted with the " +
                    "following details:\n");
                HttpServletRequest httpRequest = (HttpServletRequest) mc.get(MessageContext.SERVLET_REQUEST);
                String ipAddress = httpRequest.getRemoteAddr();
                emailText.append("\n").append("  From Client IP: ").append(ipAddress);
                emailText.append("\n").append("  To User/Host: ").append(System.getProperty("user.name")).
                    append("@").append(getHostandName()).append("\n");
                emailText.append("  For Database: ").append(dbUrl).append("\n");
                emailText.append("        Details:\n");
                // The request fields are appended as given. A null field prints as "null", and a
                // null request fails into the generic catch.
                emailText.append("     Admin Code: ").append(request.getAdminCode()).append("\n");
                emailText.append("   Package Code: ").append(request.getPackageCode()).append("\n");
                emailText.append("   Program Code: ").append(request.getProgramCode()).append("\n");
                emailText.append("      Test Code: ").append(request.getTestCode()).append("\n");
                emailText.append(" Config Version: ").append(request.getCfgVersion()).append("\n");

                // Score configuration mail goes to the admin-data list, not the ACD list.
                String[] toList = ServerProperties.getSubmitAdminDataNotify();
                if (toList.length != 0) {
                    LOGGER.error(emailText.toString());
                    EmailAlertData ead = new EmailAlertData();
                    ead.setToMailAddress(toList);
                    ead.setFromMailAddress(ServerProperties.getEmailSender());
                    ead.setSubject(subject + " from " + ServerProperties.getServerId());
                    ead.setEmailText(emailText.toString());
                    ServerUtility.sendEmailAlert(ead);
                }
            }
        } catch (UnknownHostException uhe) {
            LOGGER.error("IbtWSHelpers.sendScoreConfigUpdateNotification()..." + "can't get host information\n", uhe);
        } catch (Exception e) {
            LOGGER.error("IbtWSHelpers.sendScoreConfigUpdateNotification()..." + "can't get db URL.\n", e);
        }
    }

    /**
     * This method sends the email notification for the Admin data submission
     * @param mc message context
     * @param subject the subject of the email message
     * @param msgText the message text
     */
    public synchronized static void sendAdminDataNotification(javax.xml.ws.handler.MessageContext mc,
            String subject,
            String msgText) {
        try {
            HttpServletRequest request =
                (HttpServletRequest) mc.get(MessageContext.SERVLET_REQUEST);
            String ipAddress = request.getRemoteAddr();
            StringBuffer text = new StringBuffer();
            text.append("Admin submission client IP: ").append(ipAddress).append("\n");
            text.append("To User/Host: ").append(System.getProperty("user.name")).
                append("@").append(getHostandName()).append("\n");
            // Here a null URL is not checked. It prints as "null", and the mail is still sent.
            text.append("For Database: ").append(getDbURL()).append("\n");
            text.append(msgText);

            // Admin submissions reuse the ACD recipient list.
            String []toList = ServerProperties.getACDDataNotify();
            if (toList.length != 0) {
                LOGGER.error(text.toString());
                EmailAlertData ead = new EmailAlertData();
                ead.setToMailAddress(toList);
                ead.setFromMailAddress(ServerProperties.getEmailSender());
                ead.setSubject(subject + " from " + ServerProperties.getServerId());
                ead.setEmailText(text.toString());
                ServerUtility.sendEmailAlert(ead);
            }
        } catch (UnknownHostException uhe) {
            LOGGER.error("IbtWSHelpers.sendAdminDataNotification()..." +
                 "can't get host information\n",
                 uhe);
        } catch (Exception e) {
            LOGGER.error("IbtWSHelpers.sendAdminDataNotification()..." +
                         "can't get db URL.\n", e);
        }
    }

    /**
     * Connection and metadata errors are logged and swallowed, so failures show up as a null
     * return rather than an exception.
     */
    public synchronized static String getDbURL() throws Exception {
        Connection conn = null;
        String dbUrl = null;

        try {
            conn = ServerUtility.getPackageDBConnection();
            dbUrl = conn.getMetaData().getURL();
        } catch (Exception e) {
            LOGGER.error("IbtWSHelpers.getDbURL()..." + "can't get db URL. ");
        } finally {
            if (conn != null) {
                try {
                    // A failure while closing is ignored, so an URL already read is still
                    // returned.
                    conn.close();
                } catch (Exception e1) {
                }
            }
        }

        // shorten the URL to its first part plus the SERVICENAME part
        if (dbUrl != null) {
            int index1 = dbUrl.indexOf(";");
            int index2 = dbUrl.indexOf("SERVICENAME");
            if (index1 > 0 && index2 > 0) {
                dbUrl = dbUrl.substring(0, index1) + "; " +
                    dbUrl.substring(index2);
            }
        }

        return dbUrl;
    }

    private synchronized static String getHostandName() throws UnknownHostException {
        // The result has the form "name [address]". Each part calls getLocalHost separately.
        return Inet4Address.getLocalHost().getHostName() + " [" + Inet4Address.getLocalHost().getHostAddress() + "]";
    }

    /**
     * This method adds the uploaded ACD to the Admin Cache.
     * @param pkgCode The package code for which ACD data are to be updated
     * @param testSetId The administration unique ID
     * @param admCode The administration code
     * @param acdData The ACD data to be added
     * @param acdVersion The version of the ACD to be added
     * @throws Throwable In case of any error
     */
    public synchronized static void updateACDinCache(String pkgCode, String testSetId, String admCode, String acdData,
            int acdVersion) throws Throwable {
        // The cache option must equal "MASTER" or "LOCAL" exactly, case included. Any other value
        // only logs and leaves the cache as it is.
        if (ServerProperties.getCacheOption().equals("MASTER") ||
            ServerProperties.getCacheOption().equals("LOCAL")) {
            // The update is stamped with the current time in milliseconds.
            ServerUtility.getAdminCacheAccess().updateACD(pkgCode, testSetId, admCode, acdData,
                acdVersion, System.currentTimeMillis(), true);
        } else {
            LOGGER.info("ACD is not updated to Admin Cache since the post is not make to master or local instance");
        }
    }
}
