/*
 * Runs four workstation checks in one pass and reports them as the Results "jreversion",
 * "keydriver", "locale" and "procmon". runTest first checks the Java version from system
 * properties. It then loads the native library and, only if that load succeeds, sets and verifies
 * the U.S. locale and keyboard against the given frame. Next it hands a ProcessMonitorServices
 * callback object to Native.checkProcesses; the object records any reported fatal error in its
 * fields, which runTest reads afterwards to decide the process result. The test passes only when
 * all four Results pass, and each step writes its progress to the status panel.
 */
package org.synorel.ibt.delivery.client.verification;

import javax.swing.JFrame;

import org.synorel.ibt.delivery.client.collector.Dumper;
import org.synorel.ibt.delivery.client.wnative.Native;
import org.synorel.ibt.delivery.common.componentdata.CandidateKey;
import org.synorel.ibt.delivery.common.view.LocaleVerify;
import org.synorel.ibt.plugin.client.AudioServices;
import org.synorel.ibt.plugin.client.DumperServices;
import org.synorel.ibt.plugin.client.LocaleViewException;
import org.synorel.ibt.plugin.client.LogLevel;
import org.synorel.ibt.plugin.client.UtilityServices;
import org.synorel.ibt.plugin.client.ViewProperties;
import org.synorel.speech.base.TTSEngine;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Environment Test does the following: - Java version check - Keyboard driver and input locale check - Process monitor check
 */
final class EnvironmentTest extends BaseTest {

    private static final Logger logger = LoggerFactory.getLogger(EnvironmentTest.class);

    /**
     * Lowest accepted update number after the underscore in a version string that starts with
     * JAVA_VERSION_REQUIRED_MAJOR_VERSION.
     */
    public static final int JAVA_VERSION_REQUIRED_PATCH = 45;

    /**
     * Prefix the java.version property must start with before its update number is compared.
     */
    public static final String JAVA_VERSION_REQUIRED_MAJOR_VERSION = "1.7.0";

    /**
     * Window passed to the locale and keyboard check.
     */
    private JFrame frame;

    public EnvironmentTest(Dumper.DumpProgressPanel panel, JFrame frame, VerificationTool.OpMode mode, CandidateKey key) {
        super(" Verify Java Web Start, Java Runtime Environment, and Input Locale ",
                "ETS iBT testing software requires a specific version of Java Web Start (JWS) and the Java Runtime Environment (JRE).\n"
                        + "\nSince you have launched this tool successfully, this computer seems to already have Java Web Start and Java Runtime"
                        + " Environment.\n"
                        + "\niBT testing software also requires that the operating system support U.S. English language input and a U.S. English "
                        + "keyboard layout.\n" + "\nClick on \"Run Test\" to determine the exact versions of JWS and JRE on this computer, and to "
                        + "verify locale and keyboard layout settings.\n" + "\n   ", panel, false, mode, key);
        this.frame = frame;
    }

    /**
     * Callback given to Native.checkProcesses. Both fatalError overloads record the error and
     * write it to the status, and runTest inspects errorMessage and fatalCause once the check
     * returns. Apart from the two fatalError methods and getViewProperty, its own members throw
     * IllegalStateException. Of its view properties, only getProcessMonitorKillList and
     * disableButtonsOnPopupDialogHide return values; the rest throw the same exception.
     */
    private final class ProcessMonitorServices implements UtilityServices {

        /**
         * Null until a fatal error is reported; runTest treats a non-null value as a process check
         * failure and uses it as the Result message.
         */
        private String errorMessage;

        /**
         * Set only by the two-argument fatalError; a non-null value on its own also fails the
         * process check.
         */
        private Throwable fatalCause;

        public void fatalError(String errorMessage) {
            this.errorMessage = errorMessage;
            reportProcessFailure(this.errorMessage);
        }

        @Override
        public void fatalError(String errorMessage, Throwable t) {
            // The stored message is the caller's text, but the status line shows the cause's own
            // message instead.
            this.errorMessage = errorMessage;
            fatalCause = t;
            reportProcessFailure(fatalCause.getMessage());
        }

        public void log(LogLevel arg0, String arg1) {
            throw new IllegalStateException("Method not implemented.");
        }

        public void log(LogLevel arg0, String arg1, Throwable arg2) {
            throw new IllegalStateException("Method not implemented.");
        }

        @Override
        public void logToServer(String arg0) {
            throw new IllegalStateException("Method not implemented.");
        }

        /**
         * Built once per services object and returned by getViewProperty.
         */
        private final ViewProperties viewProperties = new ViewProperties() {

            public void setTestMode(boolean isTestMode) {
                throw new IllegalStateException("Method not implemented.");
            }

            public boolean isTestMode() {
                throw new IllegalStateException("Method not implemented.");
            }

            public void setShowSilkModeGroup(boolean showSilkModeGroup) {
                throw new IllegalStateException("Method not implemented.");
            }

            public boolean showSilkModeGroup() {
                throw new IllegalStateException("Method not implemented.");
            }

            public void setShowTestModeGroup(boolean showTestModeGroup) {
                throw new IllegalStateException("Method not implemented.");
            }

            public boolean showTestModeGroup() {
                throw new IllegalStateException("Method not implemented.");
            }

            public void setShowStartupParameters(boolean showStartupParameters) {
                throw new IllegalStateException("Method not implemented.");
            }

            public boolean showStartupParameters() {
                throw new IllegalStateException("Method not implemented.");
            }

            public boolean isTimerPromptMode() {
                throw new IllegalStateException("Method not implemented.");
            }

            public void setFullScreen(boolean isFullScreen) {
                throw new IllegalStateException("Method not implemented.");
            }

            public boolean isFullScreen() {
                throw new IllegalStateException("Method not implemented.");
            }

            public boolean isKeyboardFilterActive() {
                throw new IllegalStateException("Method not implemented.");
            }

            public boolean isLocaleUS() {
                throw new IllegalStateException("Method not implemented.");
            }

            public long getMonitorFrequency() {
                throw new IllegalStateException("Method not implemented.");
            }

            // The kill list is read from a system property on each call and is null when the
            // property is unset.
            public String getProcessMonitorKillList() {
                return System.getProperty("ibt.client.monitor.process.kill");
            }

            public String getMonitorKill() {
                throw new IllegalStateException("Method not implemented.");
            }

            public String getMonitorAllow() {
                throw new IllegalStateException("Method not implemented.");
            }

            public double getTimeMultiplier() {
                throw new IllegalStateException("Method not implemented.");
            }

            public boolean isIMERequired() {
                throw new IllegalStateException("Method not implemented.");
            }

            public boolean isColorFilteringAllowed() {
                throw new IllegalStateException("Method not implemented.");
            }

            public boolean isNavigationMenuRequired() {
                throw new IllegalStateException("Method not implemented.");
            }

            public boolean isScreenMagnificationAllowed() {
                throw new IllegalStateException("Method not implemented.");
            }

            public boolean isVoicingRequired() {
                throw new IllegalStateException("Method not implemented.");
            }

            public long getEssaySavePeriod() {
                throw new IllegalStateException("Method not implemented.");
            }

            public boolean disableButtonsOnPopupDialogHide() {
                return true;
            }
        };

        public ViewProperties getViewProperty() {
            return viewProperties;
        }

        @Override
        public AudioServices getAudioServices() {
            throw new IllegalStateException("Method not implemented.");
        }

        public DumperServices getDumperServices() {
            throw new IllegalStateException("Method not implemented.");
        }

        public TTSEngine getTTSEngine() {
            throw new IllegalStateException("Method not implemented.");
        }
    }

    /**
     * Four not-run Results, named the same as the four Results runTest returns.
     */
    @Override
    protected Result[] getDefaultFailedResults() {
        return new Result[] {Result.notRunResult("jreversion"), Result.notRunResult("keydriver"), Result.notRunResult("locale"),
                Result.notRunResult("procmon")};
    }

    /**
     * Results keep a fixed order: Java version, keyboard driver, locale, process monitor.
     */
    @Override
    public Result[] runTest() {
        // jreversion
        final Result java = checkJREVersion();

        // keydriver & locale
        appendStatus("Checking input locale and keyboard layout ...");
        boolean localeResultPass;
        boolean driverResultPass = false;
        String driverResultMessage = "Unknown";
        String localeResultMessage;
        try {
            appendStatus("Loading driver ...");
            // If loading throws, the locale step below is skipped and both the driver and the
            // locale Results fail.
            Native.loadLibrary();
            driverResultPass = true;
            driverResultMessage = "Driver loaded successfully.";
            appendStatus(driverResultMessage);

            appendStatus("Performing locale check...");
            LocaleVerify.setAndVerifyUSLocaleAndKeyboard(frame);

            // Reached only when the locale call returns without throwing.
            localeResultPass = true;
            localeResultMessage = "Locale set successfully.";
        } catch (LocaleViewException e) {
            appendStatus("Input locale check failed!  Error message: " + e.getMessage());
            localeResultMessage = e.getMessage();
            localeResultPass = false;
        } catch (Throwable t) {
            logger.error("runTest(): Driver failed to load. Trace.", t);
            appendStatus("Driver failed to load.");
            appendStatus("ERROR : " + t.getMessage());
            appendStatus("Troubleshooting checklist:");
            appendStatus("(1) Re-install the ETS iBT driver as per instructions.");

            localeResultPass = false;
            localeResultMessage = "Locale check did not run due to keyboard driver failure.";
            driverResultPass = false;
            driverResultMessage = t.getMessage();
        }

        // On success the Result message is "passed"; the detailed message is kept only for
        // failures.
        final Result key = new Result("keydriver", driverResultPass, driverResultPass ? "passed" : driverResultMessage);
        final Result locale = new Result("locale", localeResultPass, localeResultPass ? "passed" : localeResultMessage);

        // procmon
        final ProcessMonitorServices pms = new ProcessMonitorServices();
        boolean procmonResultPass;
        String procmonResultMessage;
        try {
            appendStatus("Performing process check...");
            // Errors reported through the pms callbacks are recorded in its fields and checked
            // once this call returns; anything thrown is handled by the catch below.
            Native.checkProcesses(pms);

            // Either field being set fails the check; the Result message is errorMessage as the
            // callback stored it.
            if ((pms.errorMessage == null) && (pms.fatalCause == null)) {
                procmonResultPass = true;
                procmonResultMessage = "Process Monitor ran successfully.";
            } else {
                procmonResultPass = false;
                procmonResultMessage = pms.errorMessage;
            }
        } catch (Throwable t) {
            logger.error("runTest(): Severe error.", t);
            // Writes the same failure lines the callbacks write, using the thrown message.
            reportProcessFailure(t.getMessage());

            procmonResultPass = false;
            procmonResultMessage = t.getMessage();
        }

        // Shows the success text or the failure message, whichever branch set it.
        appendStatus(procmonResultMessage);

        final Result procmon = new Result("procmon", procmonResultPass, procmonResultPass ? "passed" : procmonResultMessage);

        final Result[] results = new Result[] {java, key, locale, procmon};

        // One failed Result fails the whole test, while the array still reports each check
        // separately.
        if (Result.isAllResultsPassed(results)) {
            pass();
        } else {
            fail();
        }

        return results;
    }

    /**
     * Passes a 1.7.0 version whose update number is at least 45. For example, "1.7.0_51" starts
     * with "1.7.0", its underscore is at index 5, and "51" parses to 51. Any other version, such
     * as "1.8.0_20", is then compared for exact equality with the older accepted version string,
     * and only that exact match also passes.
     */
    Result checkJREVersion() {
        Result java;

        // java version check
        final int JAVA_VERSION_PATCH_REQUIRED = JAVA_VERSION_REQUIRED_PATCH;
        String javaVersionOlder = "1.6.0_30";

        appendStatus("Your Java Version is " + System.getProperty(SYS_PROP_JAVA_VERSION) + " (" + System.getProperty("java.vm.version")
                + " ) ");
        appendStatus("Your Java installation directory is " + System.getProperty("java.home"));
        appendStatus("Your temp directory is " + System.getProperty("java.io.tmpdir"));
        appendStatus("Performing check for Java Runtime version " + JAVA_VERSION_REQUIRED_MAJOR_VERSION + "_" + JAVA_VERSION_PATCH_REQUIRED
                + " or higher...");

        final String version = System.getProperty(SYS_PROP_JAVA_VERSION);
        // Is -1 when there is no underscore; the condition tests this before calling substring, so
        // a version like "1.7.0" fails instead of the whole string being parsed.
        final int beginIndex = version.indexOf("_");

        // Everything after the underscore must be a plain integer, since Integer.parseInt is
        // applied to the whole remainder.
        if (version.startsWith(JAVA_VERSION_REQUIRED_MAJOR_VERSION) && (beginIndex != -1)
                && (Integer.parseInt(version.substring(beginIndex + 1)) >= JAVA_VERSION_PATCH_REQUIRED)) {
            java = new Result("jreversion", true, version);
        } else {
            appendStatus("Java version check failed!");
            // Provisional failure, replaced by the outcome of the older-version check below.
            java = new Result("jreversion", false, "Java version check failed! " + version);

            appendStatus("Performing check for Java Runtime version " + javaVersionOlder + " ...");
            // Exact string equality, so the older version passes only with this precise text;
            // other updates of that version do not.
            if (javaVersionOlder.equals(version)) {
                appendStatus("(" + javaVersionOlder + " is acceptable, but support will be removed soon)");
                java = new Result("jreversion", true, version);
            } else {
                appendStatus("Java version check failed!");
                java = new Result("jreversion", false, "Java version check failed! " + version);
            }
        }
        return java;
    }

    /**
     * Shared failure report used by both fatalError callbacks and by runTest when the process
     * check throws.
     */
    private void reportProcessFailure(String errorMessage) {
        appendStatus("Process Monitor failed.");
        appendStatus("ERROR : " + errorMessage);
        appendStatus("Troubleshooting checklist:");
        appendStatus("(1) Ensure the process detected is not running.");

    }

    /**
     * System property holding the running JRE's version string, read by checkJREVersion.
     */
    static final String SYS_PROP_JAVA_VERSION = "java.version";

}
