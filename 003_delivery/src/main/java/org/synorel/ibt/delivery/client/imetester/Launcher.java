/*
 * Starts the IME test tool: it applies the Java Web Start fix, sends the log to an "ibttmp" folder
 * under the temp directory, and turns the optional first argument into a display mode. It then
 * sets the cross-platform look and feel and opens a window. Each toolbar demo and the Chinese
 * Pinyin demo open the test frame directly. DEV opens a configuration dialog, whose choices select
 * either the Pinyin configuration frame or the test frame. The log is redirected before the
 * argument is parsed, so a bad mode fails only after logging is set up.
 */
package org.synorel.ibt.delivery.client.imetester;

import java.io.File;

import javax.swing.UIManager;

import org.synorel.ibt.delivery.client.imetester.ImeTestFrame.DISPLAY_MODE;
import org.synorel.util.logging.IbtLogUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Pinyin configuration tool launch.
 * 
 */
public class Launcher {

    /**
     * Slf4j logger factory.
     */
    private static final Logger logger = LoggerFactory
            .getLogger(Launcher.class);

    /** engine log name. */
    public static final String LOG_FILE_NAME_IME = "ime.log";

    /**
     * Main method to launch the IME testing framework. This method also
     * handles some Java Web Start issues.
     * 
     * @param args
     *            optional display mode name
     */
    public static void main(String[] args) {
        /*
         * Handle the Java 1.7 web start fix.
         */
        try {
            JavaWebStartUtil jws = new JavaWebStartUtil();
            // If the fix fails, this is reported on stderr and in the log, and startup continues.
            jws.jws17fix();

        } catch (Exception e) {
            System.err.println("ERROR: Java 1.7 web start fix failed");

            logger.error("Java 1.7 web start fix failed");
        }

        // Reset logging properties
        IbtLogUtil.overrideLogDirectoryAndFileName(
                "IBT_APPLICATION_APPENDER", System
                        .getProperty("java.io.tmpdir")
                        + File.separator
                        + "ibttmp", LOG_FILE_NAME_IME);
        // Logs the file in use after the override, which was given the temp directory plus
        // "ibttmp" as its folder and LOG_FILE_NAME_IME as its name.
        logger.info("Log location is : '{}'", IbtLogUtil.getCurrentLogFile()
                .getAbsolutePath());

        // DEV is used when there are no arguments. Only args[0] is read, and any further arguments
        // are ignored.
        DISPLAY_MODE mode = DISPLAY_MODE.DEV;
        if (args.length > 0) {
            // Each branch compares the argument, ignoring case, with one mode's toString(). For
            // example, an argument equal to FRENCH_TOOLBAR_DEMO.toString() in any letter case
            // selects FRENCH_TOOLBAR_DEMO.
            if (args[0]
                    .equalsIgnoreCase(ImeTestFrame.DISPLAY_MODE.SPANISH_TOOLBAR_DEMO
                            .toString())) {
                mode = ImeTestFrame.DISPLAY_MODE.SPANISH_TOOLBAR_DEMO;
            } else if (args[0]
                    .equalsIgnoreCase(ImeTestFrame.DISPLAY_MODE.FRENCH_TOOLBAR_DEMO
                            .toString())) {
                mode = ImeTestFrame.DISPLAY_MODE.FRENCH_TOOLBAR_DEMO;
            } else if (args[0]
                    .equalsIgnoreCase(ImeTestFrame.DISPLAY_MODE.GERMAN_TOOLBAR_DEMO
                            .toString())) {
                mode = ImeTestFrame.DISPLAY_MODE.GERMAN_TOOLBAR_DEMO;
            } else if (args[0]
                    .equalsIgnoreCase(ImeTestFrame.DISPLAY_MODE.DEV.toString())) {
                mode = ImeTestFrame.DISPLAY_MODE.DEV;
            } else if (args[0]
                    .equalsIgnoreCase(ImeTestFrame.DISPLAY_MODE.CHINESE_PINYIN_DEMO
                            .toString())) {
                mode = ImeTestFrame.DISPLAY_MODE.CHINESE_PINYIN_DEMO;
            } else {
                // An unknown argument stops startup here, before the look and feel is set and
                // before any window opens.
                throw new IllegalArgumentException("Unknown display mode "
                        + args[0]);
            }
        }

        // The look and feel is set before any frame or dialog is created, so every window uses it.
        // Failing to set it ends the process with status 1.
        try {
            // use the cross-platform look and feel
            UIManager
                    .setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
        } catch (Exception ex) {
            ex.printStackTrace();
            System.exit(1);
        }

        if (mode == DISPLAY_MODE.SPANISH_TOOLBAR_DEMO) {
            // The toolbar demos open the test frame with both flags false, the matching toolbar
            // language and the chosen mode.
            ImeTestFrame.displayImeTestFrame(false, false,
                    ImeTestFrame.LANG.SPANISH_TOOLBAR, mode);
        } else if (mode == DISPLAY_MODE.FRENCH_TOOLBAR_DEMO) {
            ImeTestFrame.displayImeTestFrame(false, false,
                    ImeTestFrame.LANG.FRENCH_TOOLBAR, mode);
        } else if (mode == DISPLAY_MODE.GERMAN_TOOLBAR_DEMO) {
            ImeTestFrame.displayImeTestFrame(false, false,
                    ImeTestFrame.LANG.GERMAN_TOOLBAR, mode);
        } else if (mode == DISPLAY_MODE.CHINESE_PINYIN_DEMO) {
            // The Pinyin demo opens the test frame in Chinese but passes DEV as the mode, not
            // CHINESE_PINYIN_DEMO.
            ImeTestFrame.displayImeTestFrame(false, false,
                    ImeTestFrame.LANG.CHINESE, ImeTestFrame.DISPLAY_MODE.DEV);
        } else {
            // This branch is reached only for DEV. The dialog is seeded with Chinese as its
            // default language.
            ImeTestFrame.LANG defaultLanguage = ImeTestFrame.LANG.CHINESE;

            BasicConfigurationDialog basicConfig = new BasicConfigurationDialog(
                    defaultLanguage);
            // The dialog's choices are read as soon as setVisible(true) returns.
            basicConfig.setVisible(true);

            try {
                // The full-screen choice goes to whichever window is opened. Only this path passes
                // true as the test frame's second flag.
                if (basicConfig.isDisplayPinyinConfig()) {
                    new PinyinConfigurationFrame(basicConfig.isFullScreen())
                            .setVisible(true);
                } else {
                    ImeTestFrame.displayImeTestFrame(
                            basicConfig.isFullScreen(), true,
                            basicConfig.getSelectedLanguage(), mode);
                }
            } catch (Exception e) {
                // A failure while building either window ends the process with status 1. One such
                // failure is the RuntimeException the Pinyin frame throws when Chinese IMEs are
                // unsupported.
                e.printStackTrace();
                System.exit(1);
            }
        }

    }

}
