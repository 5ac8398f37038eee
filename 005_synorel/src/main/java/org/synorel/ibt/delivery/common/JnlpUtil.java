package org.synorel.ibt.delivery.common;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helps programs started by Java Web Start, which passes settings as program arguments.
 */
public final class JnlpUtil {

    private static final Logger LOG = LoggerFactory.getLogger(JnlpUtil.class);

    private JnlpUtil() {
    }

    /**
     * Sets each argument of the form -Dname=value as a system property.
     *
     * @param args the program arguments
     * @return the other arguments, in their order
     */
    public static String[] setEnvFromArgs(String[] args) {
        ArrayList<String> rest = new ArrayList<String>();
        if (args != null) {
            for (String arg : args) {
                int eq = (arg != null) ? arg.indexOf('=') : -1;
                if (arg != null && arg.startsWith("-D") && eq > 2) {
                    LOG.debug("Setting system property from argument: {}", arg.substring(2, eq));
                    System.setProperty(arg.substring(2, eq), arg.substring(eq + 1));
                } else {
                    rest.add(arg);
                }
            }
        }
        return rest.toArray(new String[rest.size()]);
    }

    /**
     * @return the operating system, Java version and memory of this JVM, for the log
     */
    public static String getBasicSystemInformation() {
        Runtime rt = Runtime.getRuntime();
        return "OS: " + System.getProperty("os.name") + " " + System.getProperty("os.version") + " ("
                + System.getProperty("os.arch") + "), Java: " + System.getProperty("java.version") + " "
                + System.getProperty("java.vendor") + ", processors: " + rt.availableProcessors()
                + ", max memory: " + rt.maxMemory() / (1024 * 1024) + " MB";
    }
}
