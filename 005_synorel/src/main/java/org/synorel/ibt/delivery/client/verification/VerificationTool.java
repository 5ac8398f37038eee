/*
 * Runs a Swing wizard that builds a list of environment-check panels from the operating mode and
 * the command-line options, shows them one at a time in a CardLayout with Previous and Next/Finish
 * buttons, and collects their results when the user finishes. On finish, standalone runs store the
 * combined results in a system property and close the frame; other runs notify the finished
 * listener, post the results as a form-encoded HTTP request on a background thread, and then exit
 * the JVM. main parses name=value arguments, builds the candidate key, creates the frame on the
 * dispatch thread and, in AUTO mode, drives every test by running it and clicking Next. Static
 * fields hold the current candidate key, instance and last posted results, shared between main,
 * the posting thread and the error-dump path, and an atomic flag lets only the first finish do any
 * work.
 */
package org.synorel.ibt.delivery.client.verification;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.event.MouseInputAdapter;

import org.synorel.ibt.delivery.client.collector.Dumper;
import org.synorel.ibt.delivery.client.verification.BaseTest.Result;
import org.synorel.ibt.delivery.common.JnlpUtil;
import org.synorel.ibt.delivery.common.componentdata.CandidateKey;
import org.synorel.ibt.delivery.common.componentdata.CandidateKeyFactory;
import org.synorel.ibt.delivery.common.verification.VerificationToolConstants;
import org.synorel.util.classutil.ConstantObject;
import org.synorel.util.gui.GUIUtil;
import org.synorel.util.lang.LocaleSwitch;
import org.synorel.util.logging.IbtLogUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Main Verification Tool class. This class provides a container for various environment checking tests and the UI for
 * viewing the results of those tests on the client. The class also provides features to post the test results back to
 * STN.
 */
public final class VerificationTool extends JFrame {

    private static final Logger logger = LoggerFactory.getLogger(VerificationTool.class);

    static {
        // Attempt to set the look and feel to something better.
        try {
            // Runs once at class load; any failure is swallowed so the frame still opens with the
            // default look and feel.
            UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
        } catch (Throwable t) {
            // ignore
        }
    }

    /**
     * Candidate id used for the candidate key when not running in standalone mode.
     */
    static final String CANDIDATEID_VERIFICATIONTOOL = "VerificationTool";

    public static final String LOG_FILE_NAME_VTOOL = "ibt_client.log";

    /**
     * Written by the full constructor and cleared at the end of finish; both accessors lock on the
     * same interned string literal, so they share one monitor.
     */
    private static CandidateKey currentCandidateKey;

    static void clearCurrentCandidateKey() {
        setCurrentCandidateKey(null);
    }

    private static void setCurrentCandidateKey(final CandidateKey key) {
        synchronized ("CURR_CAND_KEY_LOCK") {
            currentCandidateKey = key;
        }
    }

    public static CandidateKey getCurrentCandidateKey() {
        synchronized ("CURR_CAND_KEY_LOCK") {
            return currentCandidateKey;
        }
    }

    /**
     *  Option controlling whether to avoid performing a sysExit call at the end of the
     *  application life. The false default preserves legacy behavior in deployed code. The true option
     *  setting is used in unit-testing (and perhaps other venues as well).
     */
    private static boolean skipSysExit = false;

    /**
     * Static, so it affects every instance: when true, finish joins the posting thread instead of
     * letting it call System.exit, and promptForSiteCode shows no dialog.
     */
    static void setSkipSysExit(final boolean skipTheSysExit) {
        skipSysExit = skipTheSysExit;
    }

    static boolean getSkipSysExit() {
        return skipSysExit;
    }

    /**
     * Set on the posting thread in place of System.exit when skipSysExit is true.
     */
    private boolean _sysExitCalledWithSkip;

    boolean isSysExitCalledWithSkip() {
        return _sysExitCalledWithSkip;
    }

    /**
     * Set by main once the frame is built; main uses it to start AUTO runs and postResultsWithDump
     * uses it to reach the first test for an error dump.
     */
    private static VerificationTool currentInstance;

    static void setCurrentInstance(final VerificationTool instance) {
        currentInstance = instance;
    }

    static VerificationTool getCurrentInstance() {
        return currentInstance;
    }

    /**
     * Holds the array most recently handed to postResultsWithDump, set before the post is
     * attempted, so it is there even when posting fails.
     */
    private static BaseTest.Result[] currentResults;

    private static void setCurrentResults(final BaseTest.Result[] results) {
        currentResults = results;
    }

    static BaseTest.Result[] getCurrentResults() {
        return currentResults;
    }

    /**
     * One-based index of the shown test: card names are "1" to "n" and the shown panel is
     * tests[currentTest - 1], so the value stays between 1 and tests.length.
     */
    private int currentTest = 1;

    private final CardLayout layout = new CardLayout();
    private final JPanel center = new JPanel(layout);

    static final String BTN_NAME_NEXT = "btnNext";
    static final String BTN_TEXT_NEXT = "Next Test >";
    static final String BTN_TEXT_FINISH = "Finish";
    /**
     * The action listener decides between advancing and finishing by reading this button's text,
     * which updateNavigation sets.
     */
    private final JButton next = new JButton(BTN_TEXT_NEXT);

    static final String BTN_NAME_PREV = "btnPrev";
    static final String BTN_TEXT_PREV = "< Previous Test";
    private final JButton prev = new JButton(BTN_TEXT_PREV);

    /**
     * One panel shared by every test and placed in the middle cell of the button row; it starts
     * hidden with a 5 by 5 preferred size.
     */
    private final Dumper.DumpProgressPanel dumpProgressPanel;

    private final boolean initialShow;

    /**
     * If true, we were started in standalone mode, meaning we are not posting values back to STN.
     */
    private final boolean _isStandalone;

    /**
     * The postback URL provided to this VTool instance.
     */
    private final URL _resultURL;

    /**
     * The OpMode for this instance of the verification tool. The OpMode determines which tests will be
     * presented to the user and which result types will be posted back to STN.
     */
    private final OpMode _opMode;

    /**
     * Each of the values is an IBT test type for which the VerificationTool UI must be provided.
     */
    private final String[] _options;

    /**
     * If not null, we will notify this object when finished.
     */
    private final Object _finishedListener;

    /**
     * Every value returned by getOptionsFromArgs must be in this list, or parsing throws.
     */
    private static final List validOptions;

    static {
        // cache the 'options' parameter values that are recognized by this iteration of the software
        validOptions = Arrays.asList(VerificationToolConstants.VALID_OPTIONS);
    }

    /**
     * Has no handlers of its own; being registered on the glass pane makes that pane take mouse
     * events while it is visible, so clicks do not reach the test panels while finish runs.
     */
    private final MouseInputAdapter mouseEventEater = new MouseInputAdapter() {
    };

    private final BaseTest[] tests;

    public static final class OpMode extends ConstantObject {

        /**
         * Must be declared before the constants, because each constant's constructor appends
         * itself here during static initialisation.
         */
        private static final ArrayList<OpMode> allModes = new ArrayList<OpMode>();

        public static final OpMode FULL = new OpMode("full");
        public static final OpMode AUTO = new OpMode("auto");
        public static final OpMode MANUAL = new OpMode("manual");

        /**
         * Snapshot taken after the three constants are built, so it holds exactly FULL, AUTO and
         * MANUAL; placed above them it would be empty and every lookup would throw.
         */
        private static final OpMode[] modeArray = allModes.toArray(new OpMode[]{});

        /**
         * Null or empty gives FULL; otherwise the match is exact and case-sensitive, so "auto"
         * gives AUTO while "Auto" throws IllegalArgumentException.
         */
        public static OpMode fromString(final String name) {
            if ((null == name) || "".equals(name)) {
                return FULL;
            }

            for (final OpMode opMode : modeArray) {
                if (opMode.getName().equals(name)) {
                    return opMode;
                }
            }
            throw new IllegalArgumentException("Unknown mode name: " + name);
        }

        private OpMode(final String name) {
            super(name);
            allModes.add(this);
        }
    }

    /**
     * Checked wrapper for every failure in postResults; its constructor is private, so only this
     * class creates it.
     */
    public static class STNPostException extends Exception {
        private STNPostException(final String message, final Throwable t) {
            super(message, t);
        }
    }

    /**
     * Constructor without a finished listener.
     * 
     * @param url only required for some test types.
     * @param opMode only required for some test types.
     * @param candidateKey only required for some test types.
     * @param o the options packed on the command line.
     */
    public VerificationTool(final boolean standalone, final URL url, final OpMode opMode, final CandidateKey candidateKey, 
            	final String[] o) {
        this(standalone, url, opMode, candidateKey, o, null);
    }

    /**
     * Constructor that takes a "finishedListener" as well.
     * 
     * @param url only required for some test types.
     * @param opMode only required for some test types.
     * @param candidateKey only required for some test types.
     * @param o the options packed on the command line.
     * @param finishedListener will be notified when the VerificationTool's display has been stopped.
     */
    public VerificationTool(final boolean standalone, final URL url, final OpMode opMode,
            final CandidateKey candidateKey, final String[] o, final Object finishedListener) {
        // Delegates with initialShow set to true, so the frame is visible once construction ends.
        this(true, standalone, url, opMode, candidateKey, o, finishedListener);
    }

    /**
     * Constructor for standalone operation without a result URL; the UI is not shown initially.
     *
     * @param finishedListener will be notified when the VerificationTool's display has been stopped.
     * @param o the options packed on the command line.
     */
    public VerificationTool(final OpMode opMode, final CandidateKey candidateKey, final String[] o, 
    		final Object finishedListener) {
        // Standalone with no result URL; the frame stays hidden until something makes it visible.
        this(false, true, null, opMode, candidateKey, o, finishedListener);
    }
    
    
    /**
     * Full constructor.
     * @param initialShow Determines whether to show the UI when constructing VTool
     *
     */
    public VerificationTool(final boolean initialShow, boolean standalone, final URL url, 
    		final OpMode opMode, final CandidateKey candidateKey, final String[] o, 
    		final Object finishedListener) {
        super("ETS iBT Client Verification Tool");

        // Closing the window does nothing by itself, so the windowClosing handler below is the
        // only close path and it runs the same finish as the Finish button.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

        setCurrentCandidateKey(candidateKey);

        this.initialShow = initialShow;

        _isStandalone = standalone;
        _resultURL = url;
        _finishedListener = finishedListener;

        if (opMode == null) {
            throw new IllegalArgumentException("opMode parameter can not be null");
        }

        _opMode = opMode;
        _options = o;

        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(final WindowEvent we) {
                finish();
            }
        });

        // retarget all mouse events to the glass pane while we are running
        getGlassPane().addMouseListener(mouseEventEater);
        getGlassPane().addMouseMotionListener(mouseEventEater);

        // The wait cursor shows only while the glass pane is visible, which finish arranges.
        getGlassPane().setCursor(new Cursor(Cursor.WAIT_CURSOR));

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(center);

        // One row with equal-width cells: Previous on the left, the dump progress panel in the
        // middle, Next on the right.
        final JPanel south = new JPanel(new GridLayout(1, 0));

        prev.setName(BTN_NAME_PREV);
        // Runs the current test's post-show hook, steps back and runs the new test's pre-show
        // hook; updateNavigation disables this button on test 1, so the index never drops below 1.
        prev.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent evt) {
                tests[currentTest - 1].doShowPost(currentTest);
                currentTest--;
                tests[currentTest - 1].doShowPre(currentTest);
                updateNavigation();
            }
        });

        next.setName(BTN_NAME_NEXT);
        // The post-show hook runs even on Finish; the index is raised only while the text is not
        // Finish, which updateNavigation sets exactly when currentTest equals tests.length, so the
        // index never passes the array end.
        next.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent evt) {
                tests[currentTest - 1].doShowPost(currentTest);
                if (!BTN_TEXT_FINISH.equals(next.getText())) {
                    currentTest++;
                    tests[currentTest - 1].doShowPre(currentTest);
                    updateNavigation();
                } else {
                    finish();
                }
            }
        });

        final JPanel leftSouth = new JPanel(new FlowLayout(FlowLayout.LEFT));

        leftSouth.add(prev);
        south.add(leftSouth);

        dumpProgressPanel = new Dumper.DumpProgressPanel();
        dumpProgressPanel.setPreferredSize(new Dimension(5, 5));
        dumpProgressPanel.setVisible(false);
        south.add(dumpProgressPanel);

        final JPanel rightSouth = new JPanel(new FlowLayout(FlowLayout.RIGHT));

        rightSouth.add(next);
        south.add(rightSouth);

        // Card names "1" to "n" match the values of currentTest; an empty test list makes the
        // tests[0] access below throw.
        tests = getTestsForOpMode(candidateKey);
        for (int i = 0; i < tests.length; i++) {
            center.add(tests[i], String.valueOf(i + 1));
        }

        tests[currentTest - 1].doShowPre(currentTest);
        updateNavigation();

        getContentPane().add(center, BorderLayout.CENTER);
        getContentPane().add(south, BorderLayout.SOUTH);

        setSize(502, 450);
        setLocation(50, 50);

        logger.debug("START DEBUG");
        // Runs after every card and button is in place, so the first frame shown is complete.
        setVisible(initialShow);

        LocaleSwitch.switchDefaultLocaleToUS(this);

        next.requestFocus();

        // Prompt for the site code if none was provided; exit if it can not be obtained.
        try{
            // Runs the site-code prompt on the dispatch thread and waits for it; any failure is
            // logged and ends the run through finish.
            GUIUtil.runOnDispatchThreadAndWait(
            new Runnable(){
                public void run() {
                    promptForSiteCode(candidateKey,opMode);
                }	
            });
        }catch(Exception e){
            logger.warn("Unable to prompt for site code",e);
            finish();
        }
    }

    /**
     * Set by the first finish call; it blocks later finishes and also ends the site-code prompt
     * loop.
     */
    private final AtomicBoolean _isPosted = new AtomicBoolean(false);

    boolean isPosted() {
        return _isPosted.get();
    }

    /**
     * Only the first call goes on; later calls log a stack trace and return. Standalone runs
     * gather the results, store them, notify the listener, then always hide the glass pane and
     * dispose. Other runs notify the listener first and do the post and exit on a separate thread.
     * The candidate key is cleared in every case.
     */
    private void finish() {
        // Handles possible multi-finish scenario
        if (_isPosted.get()) {
            logger.error("Already posted results to STN, bypassing new attempt.",
                new RuntimeException("Dummy Exception - For StackTrace Only"));
            return;
        }

        _isPosted.set(true);

        final Component glassPane = getGlassPane();
        // A visible glass pane blocks mouse input to the tests and shows the wait cursor set in
        // the constructor.
        glassPane.setVisible(true);

        try {
            if (_isStandalone) {
                try {
                    final Result[] results = gatherTestResults();
                    logger.info("VTool Standalone Results:{}", Arrays.asList(results).toString());
                    // Stores the array itself, not a string, under the key that
                    // getStandaloneResults removes.
                    System.getProperties().put("ibt.standalone.vtool.result", results);
                    notifyFinished();
                } finally {
                    glassPane.setVisible(false);
                    dispose();
                }
            } else {
                notifyFinished();
                // Posting happens off the calling thread, which may be the dispatch thread, so the
                // UI does not freeze during HTTP. FULL mode with no result URL posts nothing but
                // still reaches the exit step.
                final Thread t = new Thread("STNPostResultsThread") {
                    @Override
                    public void run() {
                        if (OpMode.AUTO.equals(getOpMode())
                                || OpMode.MANUAL.equals(getOpMode())
                                || (OpMode.FULL.equals(getOpMode()) && (getResultURL() != null))) {
                            try {
                                final Result[] results = gatherTestResults();

                                postResultsWithDump(getOpMode(), getResultURL(), results);
                            } finally {
                                glassPane.setVisible(false);
                            }
                        }

                        // Reached even when posting failed, because postResultsWithDump logs
                        // failures and does not rethrow them.
                        if (skipSysExit == false) {
                            System.exit(0);
                        } else {
                            _sysExitCalledWithSkip = true;
                            logger.warn("Skipping Sys exit in Verification Tool.");
                        }
                    }
                };
                t.start();
                if (skipSysExit) {
                    try {
                        logger.warn("Joining Verification Tool thread in unit test.");
                        // Waits at most 300000 ms, which is five minutes, for the posting thread,
                        // so the caller sees the posted state and the skip flag.
                        t.join(300000);
                        logger.warn("Joining Verification Tool thread finished.");
                    } catch (final InterruptedException e) {
                        logger.debug(e.getMessage());
                    }
                }
            }
        } finally {
            setCurrentCandidateKey(null);
        }
    }

    /**
     * The notify happens inside the listener's own monitor, so a thread waiting on that object
     * wakes up; a null listener is skipped.
     */
    private void notifyFinished() {
        if (_finishedListener != null) {
            synchronized (_finishedListener) {
                _finishedListener.notifyAll();
            }
        }
    }

    /**
     * Concatenates each test's results in wizard order; for example, tests returning 2 and 3
     * results give a 5-element array with the first test's results first.
     */
    Result[] gatherTestResults() {
        final ArrayList list = new ArrayList();
        for (final BaseTest test : tests) {
            final Result[] results = test.getResults();
            list.addAll(Arrays.asList(results));
        }

        return (Result[]) list.toArray(new Result[]{});
    }

    /**
     * For each test, on the dispatch thread and waiting for it, runs the test and clicks Next; the
     * click after the last test lands on Finish and so calls finish. The Thread objects are used
     * only as Runnables and are never started.
     */
    public void runAllTests() {
        for (int i = 0; i < tests.length; i++) {
            final int index = i;
            try {
                GUIUtil.runOnDispatchThreadAndWait(new Thread("VToolAutoRunThread-" + i) {
                    @Override
                    public void run() {
                        tests[index].runTestTemplate();
                        next.doClick();
                    }
                });
            } catch (final InterruptedException e) {
                throw new RuntimeException("Error running automated tests.", e);
            } catch (final InvocationTargetException e) {
                throw new RuntimeException("Error running automated tests.", e);
            }
        }
    }

    /**
     * Builds the body, opens an HTTP POST to the URL and writes the body, then reads the whole
     * reply. The post counts as a success only if the trimmed reply equals the expected token;
     * every other outcome becomes an STNPostException. The finally block closes both streams and
     * disconnects on every path.
     */
    private static void postResults(final OpMode opMode, final URL url, final Result[] results) throws STNPostException {

        String body = null;

        try {
            body = resultsToPostFormat(opMode, results);
        } catch (final UnsupportedEncodingException e) {
            throw new STNPostException("Error building postMsg.", e);
        }

        logger.info("Posting Verification Tool results:{}", body);

        OutputStreamWriter out = null;
        BufferedReader in = null;
        HttpURLConnection urlConnection = null;

        try {
            // Reply lines are appended with no separator, so a reply split over several lines is
            // compared as one joined string.
            final StringBuffer responseData = new StringBuffer();

            try {
                urlConnection = (HttpURLConnection) url.openConnection();
            } catch (final IOException e) {
                throw new STNPostException("Error connecting to resultURL: " + url.toString(), e);
            }

            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            try {
                urlConnection.setRequestMethod("POST");
            } catch (final ProtocolException e) {
                throw new STNPostException("Error setting request method.", e);
            }

            // Must be set before getOutputStream, or that call fails.
            urlConnection.setDoOutput(true);

            try {
                // BEGIN POST
                out = new OutputStreamWriter(urlConnection.getOutputStream());

                out.write(body);
                out.flush();

                // READ RESPONSE
                final InputStreamReader isr = new InputStreamReader(urlConnection.getInputStream());
                in = new BufferedReader(isr);

                String str = null;

                while ((str = in.readLine()) != null) {
                    responseData.append(str);
                }
                // END READ RESPONSE
            } catch (final IOException e) {
                throw new STNPostException("Error posting Verification Tool results: " + body, e);
            }

            final String response = responseData.toString();
            if (!response.trim().equals("stnresp_success")) {
                final String errMsg = "Error posting Verification Tool results, response: " + response + ", url: "
                                      + url + ", data: " + body;
                logger.error(errMsg);
                throw new STNPostException("Error posting results: " + errMsg, null);
            }

            logger.info("Results Post completed successfully.");
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (final IOException e) {
                    logger.error("Error closing post output stream", e);
                }
            }

            if (in != null) {
                try {
                    in.close();
                } catch (final IOException e) {
                    logger.error("Error closing post input stream", e);
                }
            }

            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Builds a form body. For example, mode AUTO with results A passed "ok" and B failed "bad x"
     * gives
     * msgtype=verify&mode=auto&checklist=A%2CB&result_A=pass&msg_A=ok&result_B=fail&msg_B=bad+x.
     * Commas in the check list are encoded as %2C, while check IDs inside parameter names are
     * appended as they are. An empty array leaves "checklist=" empty with no result pairs.
     */
    static String resultsToPostFormat(final OpMode opMode, final Result[] results) throws UnsupportedEncodingException {
        final StringBuffer postMsg = new StringBuffer();

        postMsg.append("msgtype");
        postMsg.append("=");
        postMsg.append(URLEncoder.encode("verify", "UTF-8"));

        postMsg.append("&");
        postMsg.append("mode");
        postMsg.append("=");
        postMsg.append(URLEncoder.encode(opMode.getName(), "UTF-8"));

        postMsg.append("&");
        postMsg.append("checklist");
        postMsg.append("=");

        for (int i = 0; i < results.length; i++) {
            // Adds a comma after every ID except the last before encoding, so the commas come out
            // as %2C.
            postMsg.append(URLEncoder.encode(results[i].getCheckID() + ((i != (results.length - 1)) ? "," : ""),
                    "UTF-8"));
        }

        for (final Result result : results) {
            postMsg.append("&");
            postMsg.append("result");
            postMsg.append("_");
            postMsg.append(result.getCheckID());
            postMsg.append("=");
            postMsg.append(URLEncoder.encode((result.isPassed() ? "pass" : "fail"), "UTF-8"));

            postMsg.append("&");
            postMsg.append("msg");
            postMsg.append("_");
            postMsg.append(result.getCheckID());
            postMsg.append("=");
            postMsg.append(URLEncoder.encode(result.getMessage(), "UTF-8"));
        }

        return postMsg.toString();
    }

    private OpMode getOpMode() {
        return _opMode;
    }

    private URL getResultURL() {
        return _resultURL;
    }

    /**
     * Maps one option name to a new test; "audio" and "audioplayonly" both give AudioTest, the
     * second in play-only form, and any other name throws. It is reached only from the standalone
     * branch, which filters names first.
     */
    private BaseTest createTest(final String optionName, final CandidateKey candidateKey) {
        if ("optenv".equals(optionName)) {
            return new EnvironmentTest(this.dumpProgressPanel, this, this.getOpMode(), candidateKey);
        } else if ("optcomm".equals(optionName)) {
            return new CommunicationTest(this.dumpProgressPanel, this.getOpMode(), candidateKey);
        } else if ("optvideo".equals(optionName)) {
            return new VideoTest(this.dumpProgressPanel, this.getOpMode(), candidateKey);
        } else if ("audio".equals(optionName)) {
            return new AudioTest(this.dumpProgressPanel, this.getOpMode(), candidateKey);
        } else if ("audioplayonly".equals(optionName)) {
            return new AudioTest(this.dumpProgressPanel, this.getOpMode(), candidateKey,
            		VerificationToolConstants.AudioTestOption.PLAY_ONLY);
        } else if ("optmultimedia".equals(optionName)) {
            return new MultimediaTest(this.dumpProgressPanel, this.getOpMode(), candidateKey);
        } else if ("ada".equals(optionName)) {
            return new ADATest(this.dumpProgressPanel, this.getOpMode(), candidateKey);
        } else {
            throw new IllegalArgumentException("Unrecognized option: " + optionName);
        }
    }

    /**
     * Returns the tests that should be executed for this mode of operation.
     * @param candidateKey the candidate key passed to each test.
     * 
     * @return an Array of all BaseTest instances in which results should be collected.
     */
    BaseTest[] getTestsForOpMode(CandidateKey candidateKey) {
        // The standalone flag overrides the mode. The order of adds sets both the wizard page
        // order and the order of posted results. In the standalone branch _options must be
        // non-null because it is iterated directly.
        final ArrayList list = new ArrayList();

        if (this._isStandalone) {
            // In standalone mode we test for 'valid' non-IME tests in the options
            // *and* a set of provided IME tests as well.
            final List validOptionsNonIME = Arrays.asList(VerificationToolConstants.VALID_OPTIONS_NON_IME);

            for (final String optionName : _options) {
                if (validOptionsNonIME.contains(optionName)) {
                    list.add(createTest(optionName, candidateKey));
                }
            }

            // All IME-related options combine into a single IMETest, added only when at least one
            // is present.
            final VerificationToolConstants.IMEOption[] imeOptions = VerificationToolConstants.IMEOption.getIMEOptionsFromParmValues(
                    _options);
            if (imeOptions.length > 0) {
                list.add(new IMETest(this.dumpProgressPanel, this.getOpMode(), candidateKey, imeOptions));
            }

        } else if (OpMode.FULL.equals(getOpMode())) { // running tests in Full mode, using STN

            // FULL mode always builds the same fixed set in this order, whatever the options say.
            list.add(new EnvironmentTest(this.dumpProgressPanel, this, this.getOpMode(), candidateKey));
            list.add(new VideoTest(this.dumpProgressPanel, this.getOpMode(), candidateKey));
            list.add(new CommunicationTest(this.dumpProgressPanel, this.getOpMode(), candidateKey));

            if (false) {
                list.add(new AudioTest(this.dumpProgressPanel, this.getOpMode(), candidateKey,
                		VerificationToolConstants.AudioTestOption.PLAY_ONLY));
            } else {
                list.add(new AudioTest(this.dumpProgressPanel, this.getOpMode(), candidateKey));
            }

            list.add(new MultimediaTest(this.dumpProgressPanel, this.getOpMode(), candidateKey));
            list.add(new ADATest(this.dumpProgressPanel, this.getOpMode(), candidateKey));

            // In FULL mode all IME tests are executed
            list.add(new IMETest(this.dumpProgressPanel, this.getOpMode(), candidateKey, 
            				VerificationToolConstants.IMEOption.values()));
        } else if (OpMode.AUTO.equals(getOpMode())) { // running tests in Auto mode

            // AUTO always runs environment and communication; ADA and IME tests depend on the
            // options.
            list.add(new EnvironmentTest(this.dumpProgressPanel, this, this.getOpMode(), candidateKey));
            list.add(new CommunicationTest(this.dumpProgressPanel, this.getOpMode(), candidateKey));
            if (hasOption("ada")) {
                list.add(new ADATest(this.dumpProgressPanel, getOpMode(), candidateKey));
            }

            final VerificationToolConstants.IMEOption[] imeOptions = VerificationToolConstants.IMEOption.getIMEOptionsFromParmValues(
                    _options);
            if (imeOptions.length > 0) {
                list.add(new IMETest(this.dumpProgressPanel, this.getOpMode(), candidateKey, imeOptions));
            }

        } else if (OpMode.MANUAL.equals(getOpMode())) {  // running tests in manual mode

            // MANUAL always starts with the video test; audio, multimedia and ADA are added only
            // when named in the options.
            list.add(new VideoTest(this.dumpProgressPanel, OpMode.MANUAL, candidateKey));

            if (hasOption("audio")) {

                if (false) {
                    list.add(new AudioTest(this.dumpProgressPanel, OpMode.MANUAL, candidateKey,
                    		VerificationToolConstants.AudioTestOption.PLAY_ONLY));
                } else {
                    list.add(new AudioTest(this.dumpProgressPanel, OpMode.MANUAL, candidateKey));
                }
            }

            if (hasOption("optmultimedia")) {
                list.add(new MultimediaTest(this.dumpProgressPanel, OpMode.MANUAL, candidateKey));
            }

            if (hasOption("ada")) {
                list.add(new ADATest(this.dumpProgressPanel, getOpMode(), candidateKey));
            }
        } else {
            throw new IllegalArgumentException("Unknown OpMode: " + getOpMode());
        }

        return (BaseTest[]) list.toArray(new BaseTest[]{});
    }

    /**
     * Shows the card for currentTest, relabels Next as Finish on the last test, and disables
     * Previous on the first; validate lays out the newly shown card.
     */
    private void updateNavigation() {
        layout.show(center, String.valueOf(currentTest));

        if (currentTest == tests.length) {
            next.setText(BTN_TEXT_FINISH);
        } else {
            next.setText(BTN_TEXT_NEXT);
        }

        prev.setEnabled(currentTest != 1);
        center.validate();
    }

    public static void main(String[] args) {
        // Every later lookup reads the array returned by JnlpUtil.setEnvFromArgs, not the original
        // args.
        args = JnlpUtil.setEnvFromArgs(args);

        // Initialize log directory to be the temp directory.
        System.setProperty("ibt.testlaunch.param.logdir", System.getProperty("java.io.tmpdir")
                                                          + File.separator + "ibttmp");

        // Initialize the log file
        IbtLogUtil.overrideLogDirectoryAndFileName("IBT_APPLICATION_APPENDER",
        	System.getProperty("ibt.testlaunch.param.logdir"),
            LOG_FILE_NAME_VTOOL);

        // Logs the log file path once the log directory and file name have been set.
        logger.info("Log location is : '{}'", IbtLogUtil.getCurrentLogFile().getAbsolutePath());

        // new log file ready - log args
        logger.info("Verification Tool Args: " + ((args != null) ? Arrays.asList(args).toString() : "null"));

        // Arguments take the form name=value, for example "standalone=true", "resulturl=...",
        // "mode=auto", "options=optenv,ada" and "sitecode=...".
        final boolean standalone = parseStandalone(args);
        final URL resultUrl = parseResultUrl(args);
        final OpMode opMode = parseOpMode(args);

        // AUTO and MANUAL need a result URL unless standalone; FULL may run without one, in which
        // case finish posts nothing.
        if ((OpMode.AUTO.equals(opMode) || OpMode.MANUAL.equals(opMode))
            && (resultUrl == null)
            && !standalone) {
            throw new IllegalArgumentException("ResultURL must be provided in mode: " + opMode);
        }

        // Null when no usable options were given; an unknown option throws before any UI is built.
        final String[] options = getOptionsFromArgs(args);
        if (null != options) {
            logger.info("Verification Tool info: options: " + Arrays.asList(options).toString());
        }

        logArgument("sitecode", args);
        logArgument("labcode", args);
        logArgument("seatcode", args);

        logger.info("OS: " + System.getProperty("os.name"));
        logger.info("OS Ver: " + System.getProperty("os.version"));

        // Standalone runs use a fixed candidate id, others use CANDIDATEID_VERIFICATIONTOOL; a
        // missing sitecode leaves the key without one, which the constructor's site-code prompt
        // handles.
        final CandidateKey candidateKey = CandidateKeyFactory.buildKey(
                                standalone ? "VERITOOL.LAST.FIRST.02134567890123456789012" : CANDIDATEID_VERIFICATIONTOOL,
                                getArgValue("sitecode", args), "SYS",
                                CandidateKeyFactory.Type.getDefault(standalone));

        // The frame is built on the dispatch thread, and this thread waits for it, so
        // getCurrentInstance below is already set.
        try {
            GUIUtil.runOnDispatchThreadAndWait(new Thread("VToolCreationThread") {
                @Override
                public void run() {
                    try {
                        VerificationTool.setCurrentInstance(
                                new VerificationTool(standalone, resultUrl, opMode, candidateKey, options));
                    } catch (final Exception e1) {
                        throw new RuntimeException("Error creating VTool UI.");
                    }
                }
            });
        } catch (final Exception e) {
            throw new RuntimeException("Error creating VTool UI.", e);
        }

        // AUTO runs are driven from the main thread, each step handed to the dispatch thread by
        // runAllTests.
        if (OpMode.AUTO.equals(getCurrentInstance().getOpMode())) {
            getCurrentInstance().runAllTests();
        }
    }

    /**
     * Records the results, then posts them. On failure it logs the error, asks the first test of
     * the current instance for a dump, polls up to 10 times at 500 ms (about 5 seconds) for
     * Dumper's flush thread to appear, and then joins it for at most 60 ms. Failures are never
     * rethrown, so the caller always goes on to its exit step.
     */
    private static void postResultsWithDump(final OpMode opMode, final URL url, final Result[] results) {
        VerificationTool.setCurrentResults(results);

        try {
            postResults(opMode, url, results);
        } catch (final STNPostException e) {
            logger.error("Error posting results to STN:\n", e);

            if (VerificationTool.getCurrentInstance() == null) {
                logger.error("Current VTool instance was null, skipping error dump.");
            } else {
                VerificationTool.getCurrentInstance().tests[0].doDump(true);
                int count = 0;
                final int limit = 10;
                final long intervalMS = 500;
                // Try to give the flush some time to start.
                try {
                    // If its null and not over limit
                    while ((Dumper.getFlushThread() == null) && (count < limit)) {
                        Thread.sleep(intervalMS);
                        count++;
                    }

                    // Check again and join with it
                    if (Dumper.getFlushThread() != null) {
                        Dumper.getFlushThread().join(60);
                    }

                } catch (final InterruptedException e1) {
                    logger.error("Error flushing debug info:\n", e1);
                }
            }
        }
    }

    /**
     * Logs only the value, or "null" when the argument is absent, not the argument name.
     */
    private static void logArgument(final String parmRegistryKey, final String[] args) {
        logger.info("Verification Tool info: " + getArgValue(parmRegistryKey, args));
    }

    /**
     * Boolean.parseBoolean is true only for "true" in any case, so a missing or misspelled value
     * means not standalone.
     */
    private static boolean parseStandalone(final String[] args) {
        final String val = getArgValue("standalone", args);
        return Boolean.parseBoolean(val);
    }

    /**
     * A missing argument gives null; a malformed value, including an empty "resulturl=", throws a
     * RuntimeException.
     */
    private static URL parseResultUrl(final String[] args) {
        final String val = getArgValue("resulturl", args);

        if (val == null) {
            return null;
        }

        try {
            return new URL(val);
        } catch (final MalformedURLException e) {
            logger.error("Invalid result url:\n", e);
            throw new RuntimeException("Invalid result url.", e);
        }
    }

    private static OpMode parseOpMode(final String[] args) {
        final String val = getArgValue("mode", args);
        return OpMode.fromString(val);
    }

    /**
     * Splits the value on commas. StringTokenizer skips empty tokens, so "optenv,,ada" gives
     * [optenv, ada], and "," gives no tokens and so null. Duplicates are kept, and any value not
     * in validOptions throws IllegalArgumentException.
     */
    static String[] getOptionsFromArgs(final String[] args) {
        final String optionParmString = getArgValue("options", args);

        if (null == optionParmString) {
            return null;
        }

        final StringTokenizer tokens = new StringTokenizer(optionParmString, ",");
        final ArrayList optionsList = new ArrayList();

        while (tokens.hasMoreTokens()) {
            optionsList.add(tokens.nextToken());
        }

        if (optionsList.size() == 0) {
            return null;
        }

        final String[] options = (String[]) optionsList.toArray(new String[optionsList.size()]);

        for (final String candidateOption : options) {
            if (!validOptions.contains(candidateOption)) {
                logger.warn("Invalid option:{}\n\tValid Options:\n{}\n\tOptions:\n{}",
                    new Object[]{candidateOption, validOptions.toString(), optionsList.toString()});
                throw new IllegalArgumentException("Unrecognized 'option' value: " + candidateOption);
            }
        }

        return options;
    }

    /**
     * False when no options were parsed or the name is null; otherwise an exact, case-sensitive
     * match.
     */
    private boolean hasOption(final String option) {
        if ((null == _options) || (null == option)) {
            return false;
        }

        return Arrays.asList(_options).contains(option);
    }

    /**
     * Returns the text after "name=" in the first argument with that exact, case-sensitive prefix,
     * so later duplicates are ignored. "mode=" gives an empty string, which parseOpMode turns into
     * FULL. A null args array gives null.
     */
    private static String getArgValue(final String argName, final String[] args) {
        if (argName == null) {
            throw new IllegalArgumentException("argName can not be null");
        }

        if (args == null) {
            return null;
        }

        for (final String arg : args) {
            final String argNameWithEqual = argName + "=";

            if (arg.startsWith(argNameWithEqual)) {
                return arg.substring(argNameWithEqual.length());
            }
        }

        return null;
    }

    /**
     * Removing the property means only the first call after a standalone finish gets the array;
     * later calls, or calls before any finish, get null.
     */
    public static Result[] getStandaloneResults() {
        return (Result[]) System.getProperties().remove("ibt.standalone.vtool.result");
    }
	  
	/**
	 * Does nothing when skipSysExit is set or in AUTO mode. A blank site code or the placeholder
	 * value starts a dialog loop that ends when a valid code is stored on the key, or when
	 * _isPosted turns true because Cancel called finish.
	 */
	private void promptForSiteCode(CandidateKey ck, OpMode mode){
		if(getSkipSysExit() == false && mode != VerificationTool.OpMode.AUTO){
			String siteCode = ck.getSiteCode();
			if (siteCode == null || siteCode.trim().length() == 0 ||
					"uknsitecde".equals(siteCode.trim())){
				logger.info("No site code provided. Prompting for manual entry of site code...");
				// Loops until a valid code is stored on the candidate key or the user cancels out.
				while (!_isPosted.get()){
					// A null reply means the dialog was cancelled or closed, and it goes the same
					// way as an empty one.
					String response = JOptionPane.showInputDialog(VerificationTool.this,
				    		"Enter your site code in the box below.\n" +
				    		"The site code cannot be blank.\n" +
				    		"Valid characters for a Site Code include letters, numbers and \"-\" (dash).  \n" +
				    		"Example site codes: APCU-1111, STN1111.",
				    		"Enter site code",
				    		JOptionPane.PLAIN_MESSAGE);
					// Blankness is tested on the trimmed text but validity on the raw reply, so "
					// APCU-1111" with a leading space is rejected while "APCU-1111" is stored.
					if (response != null && response.trim().length() > 0){
						if(this.isValidSiteCode(response)){
							logger.info("User manually entered siteCode '{}'",response);
							ck.setSiteCode(response);
							break;
						}
						else{
							handleSiteCodeChoice(JOptionPane.showConfirmDialog(VerificationTool.this,
									"You have entered an invaild character in your Site Code.\n" +
									"Click OK to enter a new site code,\nor Cancel to exit this application.",
									"Invalid site code",
									JOptionPane.OK_CANCEL_OPTION,
									JOptionPane.WARNING_MESSAGE));
						}
					}
					else{
					    //OK to enter site code
					    //CANCEL to exit vtool
						handleSiteCodeChoice(JOptionPane.showConfirmDialog(VerificationTool.this,
								"Are you sure you want to exit? \n" +
								"Click OK to enter a new site code,\nor Cancel to exit this application.",
								"Empty site code",
								JOptionPane.OK_CANCEL_OPTION,
								JOptionPane.WARNING_MESSAGE));
					}                
				}
			}
		}        
    }
  
    /**
     * Only CANCEL_OPTION ends the run; OK, or closing the dialog, which gives CLOSED_OPTION,
     * leaves the caller's loop asking again.
     */
    private void handleSiteCodeChoice(int choice){
		//OK is the only button option while Cancel is the only way out
		if(choice == JOptionPane.CANCEL_OPTION){
			logger.info("No site code provided, and candidate cancelled out of manual site code entry");
			finish();
	    }
	    else{
	        //User hit OK
			logger.info("User entered empty site code, but will try again");
	    }   
	}
       
	/**
	 * matches needs the whole string to fit and "+" needs at least one character; the dash at the
	 * end of the class is literal. So "STN1111" passes and "STN 1111" fails on the space.
	 */
	private boolean isValidSiteCode(String siteCode){
		return siteCode.matches("[0-9a-zA-Z-]+");
	}
}
