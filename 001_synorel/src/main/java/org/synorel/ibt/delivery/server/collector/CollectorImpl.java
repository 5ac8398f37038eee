package org.synorel.ibt.delivery.server.collector;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.synorel.ibt.delivery.common.collector.CollectorException;
import org.synorel.ibt.delivery.common.collector.FlushResult;
import org.synorel.ibt.delivery.common.collector.Payload;
import org.synorel.ibt.delivery.server.model.result1.Result1AccessFactory;
import org.synorel.ibt.delivery.server.model.result1.Result1AccessUtilitiesIF;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.system.server.Mailer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * IBT Collection Utility Collector implementation class. This is the class that implements the data processing as data
 * is delivered from the client side to the server. It stores received payloads on the file system, records them in
 * the database and sends notification mails when configured.
 *
 * @see     org.synorel.ibt.delivery.server.collector.Collector
 */
public final class CollectorImpl extends Collector {

    private static final Logger LOG = LoggerFactory.getLogger(CollectorImpl.class);


    /**
     * initial non-blank dot directory for storing data files.
     */
    private String rootCollectionDir;

    /**
     * Cached per instance once found; a missing value is not cached, so a later call reads the
     * property again.
     */
    private String dataCollectionDir;

    static final String SRVRPROP_NOTIFY_DETECTOR_SEVERE = "ibt.audiodetector.severe.notify.needed";
    /**
     * List of people to mail audio detector severe results
     */
    static final String SRVRPROP_NOTIFY_DETECTOR_LIST_SEVERE = "ibt.audiodetector.severe.notify.list";

    /**
     * notify warnings or NULL-OPT
     */
    private static final String SRVRPROP_NOTIFY_DETECTOR_WARNING = "ibt.audiodetector.warning.notify.needed";
    /**
     * List of people to mail audio detector warning results
     */
    private static final String SRVRPROP_NOTIFY_DETECTOR_LIST_WARNING = "ibt.audiodetector.warning.notify.list";

    /**
     * Send mail for not_available or NULL-OPT
     */
    private static final String SRVRPROP_NOTIFY_DETECTOR_NOT_AVAILABLE = "ibt.audiodetector.notavailable.notify.needed";
    /**
     * List of people to mail audio detector not available results
     */
    private static final String SRVRPROP_NOTIFY_DETECTOR_LIST_NOT_AVAILABLE = "ibt.audiodetector.notavailable.notify.list";

    /**
     * Whether to mail audio QC response order results
     */
    private static final String SRVRPROP_NOTIFY_DETECTOR_REPSONSE_ORDER = "ibt.audiodetector.responseorder.notify.needed";
    /**
     * List of people to mail audio QC response order results
     */
    private static final String SRVRPROP_NOTIFY_DETECTOR_LIST_REPSONSE_ORDER = "ibt.audiodetector.responseorder.notify.list";


    /**
     * Date format for the daily collection directory. SimpleDateFormat is not thread-safe, so storeImpl formats under its lock.
     */
    public static final SimpleDateFormat DF_YEAR_MONTH_DAY = new SimpleDateFormat( "yyyyMMdd" );

    /**
     * Name of the collector day index file.
     */
    public static final String FILENAME_COLLECTOR_DAY_INDEX = "collectorDay.idx";

    /**
     * Used to create line fields in the index.
     */
    public static final String IDX_FIELD_DELIM = "||";

    /**
     * Server ID, looked up on first insert into the collector table.
     */
    private static String serverID;

    /**
     * Writes the payload zip file into the collection directory hierarchy and records it in the collector table.
     *
     * @param  payload     Payload requiring storage in the Collector.
     * @return flush result including success flag, flush session time, if any, and cause, if appropriate, of failure.
     */
    @Override
    FlushResult storeImpl( Payload payload) {


        File zipFile;
        File payloadUploadedDir;
        try {
            LOG.info("Entering storeImpl");
            // The day directory follows the server's default time zone.
            Date today = new Date();
            // first level of hierarchy: collection date
            String collectorDayDir;
            synchronized (DF_YEAR_MONTH_DAY) {
                collectorDayDir = getDataCollectionDirectory() + File.separatorChar + DF_YEAR_MONTH_DAY.format( today );
            }
            // second level of hierarchy: Registration System ID
            // third level of hierarchy: Datatype
            // fourth level of hierarchy: Site code
            // fifth level of hierarchy: Candidate ID
            // sixth level of hierarchy: Client IP (server receiving remote client address
            String payloadDirPath = collectorDayDir + File.separatorChar + payload.getCandidateKey().getRegSysId() +
                File.separatorChar + payload.getType().getName() + File.separatorChar +
                payload.getCandidateKey().getSiteCode() + File.separatorChar +
                payload.getCandidateKey().getCandidateId() + File.separatorChar +
                payload.getReceivedFromIP();

            // Canonical form resolves ".." and symbolic links, so payload fields holding
            // separators or ".." are caught by the root check below.
            payloadUploadedDir = new File(payloadDirPath).getCanonicalFile();

            // The trailing separator stops a sibling from passing the prefix test: with root
            // "/data/col", "/data/col2/x" does not start with "/data/col/".
            String collectionRootPath = new File(getDataCollectionDirectory()).getCanonicalFile().getPath();
            if (!collectionRootPath.endsWith(File.separator)) {
                collectionRootPath += File.separator;
            }
            if (!payloadUploadedDir.getPath().startsWith(collectionRootPath)) {
                LOG.error("Payload directory is outside the collection directory: '{}' ", payloadUploadedDir.getAbsolutePath());
                return FlushResult.create(false, 0, FlushResult.ClogCause.SERVER_SIDE_FAILURE);
            }

            // Creates any missing levels of the hierarchy; if creation fails the payload is not
            // written.
            if (payloadUploadedDir.exists() || payloadUploadedDir.mkdirs()) {
                // Write the data to the file system.
                //
                zipFile = new File(payloadUploadedDir, payload.buildZipFileName());

                LOG.info("Collector writing payload (type: '{}]) to file: '{}'",
                        payload.getType().getName(), zipFile.getAbsolutePath());

                payload.writeZipFileBytesToFile(zipFile);
            } else {
                LOG.error("Failed to create sub-directory for payload: '{}' ", payloadUploadedDir.getAbsolutePath());
                return FlushResult.create(false, 0, FlushResult.ClogCause.SERVER_SIDE_FAILURE);
            }

            // Runs only after the file is written; if the insert throws, the zip file stays on
            // disk.
            insertIntoCollectorUtilTable(payload, zipFile.getName()); // this will store the data in db
        } catch (IOException e) {
            LOG.error("Exception in storeImpl.", e);
            return  FlushResult.create(false, 0, FlushResult.ClogCause.SERVER_SIDE_FAILURE);
        } catch (CollectorException e) {
            LOG.error("Exception in storeImpl.", e);
            return  FlushResult.create(false, 0, FlushResult.ClogCause.SERVER_SIDE_FAILURE);
        }
        // The result is fixed before notifying, so notification problems cannot turn a stored
        // payload into a failure.
        FlushResult flushResult = FlushResult.create(true, 0, null);

        notifyIfNeeded(payload, zipFile);

        return flushResult;
    }

    /**
     * Insert a row for the stored payload into the collector table.
     *
     * @param payload Payload requiring storage in the Collector
     * @param zipfilename non-blank String indicating name of zip file containing the (non-null) payload data to be stored
     */
    public static void insertIntoCollectorUtilTable(Payload payload, String zipfilename){

    	
		// Looked up on first use and then kept for the life of the class.
		if (serverID == null) {
			serverID = ServerProperties.getServerId();
		}

        Result1AccessUtilitiesIF result1Utilities = Result1AccessFactory.getResult1AccessUtilities();

        int rowsUpdated = result1Utilities.insertCollectorUtilData( payload, serverID, zipfilename );

		LOG.debug("{} rows inserted into the Collector table", rowsUpdated);
    }

    private static void notifyIfNeeded(Payload payload, File zipFile) {
        try {

            Payload.Type payloadType = payload.getType();

            // new Boolean(String) is true only for "true" in any letter case; a missing property
            // gives false. At most one branch runs, matched by payload type.
            if(Payload.Type.AUDIO_PROBLEM_SEVERE.equals(payloadType) &&
                    new Boolean(getPropValue(SRVRPROP_NOTIFY_DETECTOR_SEVERE, null))) {
                sendNotify(getAddressesFromSysProp(SRVRPROP_NOTIFY_DETECTOR_LIST_SEVERE), payload, zipFile, getPayloadBodyAsString(payload));
            } else if(Payload.Type.AUDIO_PROBLEM_WARNING.equals(payloadType) &&
                    new Boolean(getPropValue(SRVRPROP_NOTIFY_DETECTOR_WARNING, null))) {
                sendNotify(getAddressesFromSysProp(SRVRPROP_NOTIFY_DETECTOR_LIST_WARNING), payload, zipFile, getPayloadBodyAsString(payload));
            } else if(Payload.Type.AUDIO_PROBLEM_NOT_AVAILABLE.equals(payloadType) &&
                    new Boolean(getPropValue(SRVRPROP_NOTIFY_DETECTOR_NOT_AVAILABLE, null))) {
                sendNotify(getAddressesFromSysProp(SRVRPROP_NOTIFY_DETECTOR_LIST_NOT_AVAILABLE), payload, zipFile, getPayloadBodyAsString(payload));
            } else if(Payload.Type.RESPONSE_ORDER.equals(payloadType) &&
                    new Boolean(getPropValue(SRVRPROP_NOTIFY_DETECTOR_REPSONSE_ORDER, null))) {
                // Response order mails carry a fixed text instead of the zip contents.
                sendNotify(getAddressesFromSysProp(SRVRPROP_NOTIFY_DETECTOR_LIST_REPSONSE_ORDER), payload, zipFile, "<Response Order> problem detected. See Collector Utility for client log.");
            }
        } catch (Exception e) {
            LOG.warn("Error during Collector notify", e);
        }
    }

    private static String getPayloadBodyAsString(Payload payload) throws IOException {
        // The whole zip is decoded from memory and its text files are copied into the mail body.
        ZipInputStream zipInputStream = new ZipInputStream(new ByteArrayInputStream(payload.getZipFileBytes()));

        try {
            String retVal = "";
            ZipEntry zipEntry;
            while((zipEntry = zipInputStream.getNextEntry()) != null) {
                if(zipEntry.isDirectory()) continue;
                retVal += "Entry: " + zipEntry.getName() + "\n";
                // Only entry names ending in ".txt", case-sensitive, are copied; other entries
                // appear by name only.
                if (zipEntry.getName().endsWith(".txt")) {
                    // the reader is not closed so the zip stream stays open for the next entry
                    BufferedReader reader = new BufferedReader(new InputStreamReader(zipInputStream));
                    String newLine;
                    while((newLine = reader.readLine()) != null) {
                        retVal += newLine + "\n";
                    }
                    retVal += "\n";
                } else {
                    retVal += "non-text file excluded.\n";
                }
            }

            return retVal;

        } finally {
            zipInputStream.close();
        }
    }

    /**
     * Each system property that defines an email target should have the address listed separated by a comma
     * @param sysPropName
     * @return array of email addresses, one per array element
     */
    private static String[] getAddressesFromSysProp(String sysPropName) {
        final String addrs = getPropValue(sysPropName, null);
        // A notify flag set to true without its address list ends here; notifyIfNeeded catches and
        // logs the exception, so no mail is sent.
        if(addrs == null) throw new IllegalArgumentException("Property must not be null: " + sysPropName);
        // Tokens are not trimmed, so "a, b" yields " b" with a leading space; empty pieces such as
        // ",," are skipped.
        StringTokenizer st = new StringTokenizer(addrs, ",");
        final ArrayList<String> addrList = new ArrayList<String>();
        while(st.hasMoreTokens()) {
            addrList.add(st.nextToken());
        }
        return addrList.toArray(new String[addrList.size()]);
    }

    /**
     * Email problems detected with zipfile content
     * Recipients will be consolidated to one/same message
     * Need to send email quickly not to slow down calling thread
     *
     * @param addresses
     * @param payload
     * @param zipFile
     */
    private static void sendNotify(final String[] addresses,
            final Payload payload, final File zipFile, String msgBody) {

        String hostName = "unknownHost";
        try {
            // The "hostname" property overrides the lookup, but getLocalHost still runs first as
            // the argument, so the catch can fire even when the property is set.
            hostName = getPropValue("hostname", InetAddress.getLocalHost().getHostName());
        } catch (UnknownHostException e) {
            LOG.debug("couldn't read local host name", e);
        }

        final String serverInstance = hostName + ":" + getPropValue("port", "unknownPort");

        final String subject = "Collector Problem Detector - " + payload.getType().getName() + " - " + serverInstance;
        final String message = "Collector zipfile received:" + "\n" + zipFile.getAbsolutePath() + "\n\n" + payload.toString() + "\n\nMessage:\n" + msgBody;

        // Mail goes out on its own thread so the upload request does not wait for it; send
        // failures are only logged.
        new Thread("CollectorNotifier") {
            public void run() {
                try {
                    Mailer.sendMail(ServerProperties.getEmailSender(), addresses, subject, message, ServerProperties.getEmailHost());
                } catch(Exception e) {
                    LOG.warn("Collector notification failed.", e);
                }
            }
        }.start();

    }

    private String getDataCollectionDirectory() throws CollectorException {
        if (dataCollectionDir == null) {

            // A blank value counts as undefined, and the field is reset to null so a later call
            // tries the lookup again.
            dataCollectionDir = getPropValue( "ibt.collectorserver.data.dir", null );
            if (dataCollectionDir == null || dataCollectionDir.trim().equals( "" )) {
                dataCollectionDir = null;
                throw new CollectorException( "ibt.collectorserver.data.dir is undefined" );
            }
        }

        return dataCollectionDir;
    }

    /**
     * Lookup order is server properties, then system properties, then the default; a blank value
     * at any level counts as missing.
     */
    private static String getPropValue(String propName, final String defaultValue) {
        String propValue = null;

        final Properties serverProps = ServerProperties.getServerProperties();
        if (serverProps != null) {
            propValue = serverProps.getProperty(propName);
        }

        if (propValue == null || propValue.trim().equals( "" )) {
            propValue = System.getProperty(propName);

            if (propValue == null || propValue.trim().equals("")) {
                propValue = defaultValue;
            }
        }
        return propValue;
    }

}
