/*
 * Checks the connection to the verification server by opening one session and sending a series of
 * random byte packets that the server is expected to echo back unchanged. runTest delegates to
 * runIncreasingPacketTest. That method opens the session, reads a four-value setting chosen by the
 * operating mode, and sends packets whose size grows by a fixed step from a minimum to a maximum.
 * Each successful packet's size and round-trip time are added to running totals. Each failure's
 * message is kept in errMsg, which runTest copies into its single "connectivity" Result. The test
 * passes when enough packets succeed, even if some fail.
 */
package org.synorel.ibt.delivery.client.verification;

import java.util.Arrays;
import java.util.Random;
import java.util.StringTokenizer;

import org.synorel.ibt.cf.client.CFClientSession;
import org.synorel.ibt.cf.client.CFClientSessionFactory;
import org.synorel.ibt.delivery.client.collector.Dumper;
import org.synorel.ibt.delivery.common.componentdata.CandidateKey;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class that sends data packets of increasing size to the ETS iBT server to check for communication health. The parameters for this
 * can be specified - packet size, number of iterations and etc.
 */
final class CommunicationTest extends BaseTest {

    private static final Logger logger = LoggerFactory.getLogger(CommunicationTest.class);

    /**
     * Overrides the packet settings in AUTO mode; the value is four comma-separated integers read
     * in the order minimum size, maximum size, number of iterations, minimum successful packets.
     */
    static final String PROPERTY_COMMTEST_OVERRIDE_AUTO = "ibt.delivery.client.verification.commtest.override.auto";

    /**
     * Same four-value override, read in MANUAL mode.
     */
    static final String PROPERTY_COMMTEST_OVERRIDE_MANUAL = "ibt.delivery.client.verification.commtest.override.manual";

    /**
     * Same four-value override, read for any mode other than AUTO and MANUAL.
     */
    static final String PROPERTY_COMMTEST_OVERRIDE_FULL = "ibt.delivery.client.verification.commtest.override.full";

    /**
     * Server address handed to the session factory; when the property is unset, System.getProperty
     * yields null and that null is what createSession receives.
     */
    static final String PROPERTY_VERIFICATION_URL = "ibt.delivery.client.verification.url";

    static final String MSG_TROUBLESHOOT_LIST = "Troubleshooting checklist:\n" + "(1) Ensure that your internet connectiion is functional.\n"
            + "(2) Check your proxy settings, if you are using a proxy server.\n" + "(3) Contact your System Administrator or Technical Support.";

    /**
     * Created lazily by getRandom, so one generator is shared by every packet this instance sends.
     */
    private Random rand;

    /**
     * Sum in milliseconds of the round-trip times of successful packets only; reset at the start
     * of each run of runIncreasingPacketTest.
     */
    private long timeTotal;

    /**
     * Sum in bytes of the sizes of successful packets only; reset together with timeTotal.
     */
    private long sizeTotal;

    public CommunicationTest(Dumper.DumpProgressPanel panel, VerificationTool.OpMode mode, CandidateKey key) {
        super(" Verify Communication with the ETS iBT Server via the Internet", "During actual candidate testing, the iBT test "
                + "delivery software will communicate frequently with the ETS server. This test will communicate via HTTPS with "
                + "the ETS server several times to verify connectivity and to determine an average of the time taken for such communication.\n"
                + "\nPlease note that this test may take a few minutes depending on your computer and the speed of your Internet connection.", panel,
                false, mode, key);
    }

    @Override
    protected Result[] getDefaultFailedResults() {
        return new Result[] {Result.notRunResult("connectivity")};
    }

    /**
     * Returns one "connectivity" Result; on failure its message is errMsg, which holds the
     * connection error or the last packet error recorded during the run.
     */
    @Override
    public Result[] runTest() {
        Result[] results;
        if (!runIncreasingPacketTest()) {
            fail();
            results = new Result[] {new Result("connectivity", false, errMsg)};
        } else {
            pass();
            results = new Result[] {new Result("connectivity", true, "passed")};
        }
        return results;
    }

    boolean runIncreasingPacketTest() {
        // The connection is attempted before the status header is written, so any connection error
        // lines appear above "Test 1"; a null session ends the test as failed without sending
        // packets.
        CFClientSession session = establishConnection(System.getProperty(PROPERTY_VERIFICATION_URL));
        appendStatus("Test 1: Sending increasing size data packets to ETS server.");
        if (session == null)
            return false;

        // Totals are cleared so a repeated run does not add to the previous run's figures.
        setTimeTotal(0);
        setSizeTotal(0);

        /*
         * This test sends packets to the server and shows the results. The packet sizes and the number of iterations can be configured at
         * run time. The following are default values used when there is no override setting.
         */
        String defaultValue;
        String propertyName;

        if (VerificationTool.OpMode.AUTO.equals(getMode())) {
            propertyName = PROPERTY_COMMTEST_OVERRIDE_AUTO;
            defaultValue = "2048,51200,2,2";
        } else if (VerificationTool.OpMode.MANUAL.equals(getMode())) {
            propertyName = PROPERTY_COMMTEST_OVERRIDE_MANUAL;
            defaultValue = "2048,51200,5,3";
        } else {
            propertyName = PROPERTY_COMMTEST_OVERRIDE_FULL;
            defaultValue = "2048,51200,5,3";
        }

        // A set property replaces the whole default string, so an override must supply all four
        // values; a missing token makes nextToken throw NoSuchElementException.
        String defaultSettings = System.getProperty(propertyName, defaultValue);

        StringTokenizer st = new StringTokenizer(defaultSettings, ",");

        final int minPacketSize = Integer.parseInt(st.nextToken());
        final int maxPacketSize = Integer.parseInt(st.nextToken());
        final int noIters = Integer.parseInt(st.nextToken());
        // Step that spreads noIters sizes evenly from min to max, truncated to an int; with the
        // manual default 2048,51200,5 it is (51200 - 2048) / 4 = 12288, giving sizes 2048, 14336,
        // 26624, 38912 and 51200.
        final int stepSize = (int) ((maxPacketSize - minPacketSize) / (double) (noIters - 1));
        final int minPacketsToSend = Integer.parseInt(st.nextToken());

        // Settings are echoed only when an override is set, not for the defaults.
        if (System.getProperty(propertyName) != null) {
            appendStatus("Running communication test with these override settings:");
            appendStatus("\tMin Size = " + minPacketSize);
            appendStatus("\tMax Size = " + maxPacketSize);
            appendStatus("\tNumber of Iterations = " + noIters);
            appendStatus("\tStep Size = " + stepSize);
        }

        int pktSize = minPacketSize;
        int noFailures = 0;
        String errorMessage;
        // A failed packet does not stop the loop, and the size still advances, so later packets
        // keep their planned sizes.
        for (int i = 1; i <= noIters; i++) {
            errorMessage = sendAndRecordSinglePacket(session, i, pktSize);
            if (errorMessage != null) {
                errMsg = errorMessage;
                noFailures++;
            }
            pktSize += stepSize;
        }

        // Failure is judged on the count of successful packets. With the auto default of 2
        // iterations and 2 required, a single failure fails the test. With the manual default of 5
        // and 3, up to two failures are tolerated.
        boolean testFailed = ((noIters - noFailures) < minPacketsToSend);
        if (testFailed) {
            appendStatus("ERROR : " + errMsg);
            appendStatus("Troubleshooting checklist:");
            appendStatus("(1) Ensure that your internet connectiion is functional.");
            appendStatus("(2) Check your proxy settings, if you are using a proxy server.");
            appendStatus("(3) Contact your System Administrator or Technical Support.");
        }

        // Bytes are divided by 1024 in long arithmetic before the cast to double, so the KB figure
        // is a whole number, e.g. 2048 + 51200 = 53248 bytes shows as 52.0.
        appendStatus("\n[AVERAGE] : Sent [" + (double) (getSizeTotal() / 1024L) + "] KB in [" + getTimeTotal() + "] ms");

        return !testFailed;
    }

    /**
     * Starts as "Unknown" and is overwritten by establishConnection on a connection error or by
     * each failing packet, so only the latest failure message is kept.
     */
    private String errMsg = "Unknown";

    /**
     * Returns the opened session, or null after writing the error and troubleshooting lines to the
     * status; any Throwable from createSession or from setting the timeout is caught here.
     */
    private CFClientSession establishConnection(String verifyServerURL) {
        CFClientSession session = null;
        try {
            appendStatus("Establishing initial connection to the ETS iBT server ...");
            session = CFClientSessionFactory.createSession(verifyServerURL, false);
            session.setInactivityTimeout(30000L);
        } catch (Throwable t) {
            logger.error("establishConnection: Severe error.", t);
            appendStatus("Failed to establish network connection to ETS : ");
            appendStatus("ERROR : " + t.toString());
            appendStatus("Troubleshooting checklist:");
            appendStatus("(1) Ensure that your internet connectiion is functional.");
            appendStatus("(2) Check your proxy settings, if you are using a proxy server.");
            appendStatus("(3) Contact your System Administrator or Technical Support.");

            errMsg = t.getMessage();
            return null;
        }
        return session;
    }

    /**
     * Returns null when the packet round trip succeeds and the error text otherwise;
     * runIncreasingPacketTest counts any non-null return as a failure.
     */
    String sendAndRecordSinglePacket(CFClientSession session, int packetCount, int packetSize) {
        String singlePacketFailErrorMessage = null;
        try {
            long startTS = System.currentTimeMillis();
            sendRandomDataPacket(session, packetSize);
            // The elapsed time covers filling the buffer with random bytes as well as the request
            // and its reply; the totals are updated only after the send returns without throwing.
            long elapsedTS = System.currentTimeMillis() - startTS;
            addSizeTotal(packetSize);
            addTimeTotal(elapsedTS);
            appendStatus("[" + packetCount + "] : PASSED : Sent [" + packetSize + "] bytes in [" + elapsedTS + "] ms");
            Thread.yield();
        } catch (Throwable t) {
            logger.error("sendAndRecordSinglePacket(): Severe error.", t);
            // Prefixing with "" turns a null exception message into the string "null", so the
            // return is non-null and the failure is still counted.
            singlePacketFailErrorMessage = "" + t.getMessage();

            appendStatus("[" + packetCount + "] : FAILED : Sent [" + packetSize + "] bytes; error was [" + t.getMessage() + "]");
        }

        return singlePacketFailErrorMessage;
    }

    /**
     * The server is expected to echo the request. A reply that is not byte-for-byte equal,
     * including a null reply, raises an exception here. A reply that is not a byte array fails the
     * cast. Both are caught by sendAndRecordSinglePacket.
     */
    void sendRandomDataPacket(CFClientSession session, int packetSize) throws Exception {
        // Sending a single packet
        byte[] data = new byte[packetSize];
        getRandom().nextBytes(data);
        byte[] recvData = (byte[]) session.sendRequest(data);
        if (!Arrays.equals(recvData, data)) {
            throw new Exception("Returned data is not the same as sent data");
        }
    }

    /**
     * Seeds the generator with the current time on first use, so packet contents differ between
     * runs.
     */
    private Random getRandom() {
        if (rand == null) {
            setRandom(new Random(System.currentTimeMillis()));
        }
        return rand;
    }

    private void setRandom(Random rnd) {
        rand = rnd;
    }

    private long getTimeTotal() {
        return timeTotal;
    }

    private void setTimeTotal(long tt) {
        timeTotal = tt;
    }

    private void addTimeTotal(long t) {
        timeTotal += t;
    }

    private long getSizeTotal() {
        return sizeTotal;
    }

    private void setSizeTotal(long st) {
        sizeTotal = st;
    }

    private void addSizeTotal(long s) {
        sizeTotal += s;
    }
}
