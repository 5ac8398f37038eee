package org.synorel.ibt.delivery.common;

import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Checks that a program runs on a Java version it supports.
 */
public final class VersionsCheck {

    private static final Logger LOG = LoggerFactory.getLogger(VersionsCheck.class);

    /** The oldest supported Java version (the feature release number). */
    private static final int MIN_JAVA_VERSION = 8;

    private VersionsCheck() {
    }

    /**
     * @param showDialog  whether to tell the user, in a dialog, when the version is not supported
     * @param programName the name of the program, for the message
     * @return true if the Java version is supported
     */
    public static boolean checkForSupportedVersions(boolean showDialog, String programName) {
        String spec = System.getProperty("java.specification.version");
        int version = Integer.parseInt(spec.startsWith("1.") ? spec.substring(2) : spec);
        if (version >= MIN_JAVA_VERSION) {
            LOG.info("{} runs on Java {} ({}), supported", programName, spec, System.getProperty("os.name"));
            return true;
        }
        String message = programName + " needs Java " + MIN_JAVA_VERSION + " or later; this is Java " + spec + ".";
        LOG.error(message);
        if (showDialog) {
            JOptionPane.showMessageDialog(null, message, programName, JOptionPane.ERROR_MESSAGE);
        }
        return false;
    }
}
