package org.synorel.util.logging;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.Appender;
import ch.qos.logback.core.FileAppender;

/**
 * Moves the program's log files. The file appenders are those of the root logger in the logback
 * configuration; the application log is the one named IBT_APPLICATION_APPENDER. Each application
 * keeps its logs under {@code <user.home>/IBT/<application>}, optionally in a folder per site.
 */
public final class IbtLogUtil {

    private static final Logger LOG = LoggerFactory.getLogger(IbtLogUtil.class);

    private static final String APPLICATION_APPENDER = "IBT_APPLICATION_APPENDER";

    /** The applications that keep their logs under the IBT log root. */
    public enum IbtApplicationId {
        CACHEPROXY
    }

    private IbtLogUtil() {
    }

    /**
     * @return the log root of the application, {@code <user.home>/IBT/<application in lower case>}
     */
    public static String getRootLogDir(IbtApplicationId applicationId) {
        return System.getProperty("user.home") + File.separator + "IBT" + File.separator
                + applicationId.toString().toLowerCase();
    }

    /**
     * @return the directory the application log is written to; the working directory if there is
     *         no application log appender
     */
    public static File getLogDir() {
        File logFile = getCurrentLogFile();
        return logFile == null ? new File(System.getProperty("user.dir")) : logFile.getAbsoluteFile().getParentFile();
    }

    /**
     * Moves the application log into the application's log root.
     */
    public static boolean overrideAppLogDirectoryAndFileName(IbtApplicationId applicationId, String fileName) {
        return overrideAppLogDirectoryAndFileName(null, applicationId, fileName);
    }

    /**
     * Moves the application log into the site's folder of the application's log root; with no site
     * code, into the log root itself.
     */
    public static boolean overrideAppLogDirectoryAndFileName(String siteCode, IbtApplicationId applicationId,
            String fileName) {
        return overrideAppLogDirectoryAndFileNameForAppender(siteCode, applicationId, APPLICATION_APPENDER, fileName);
    }

    /**
     * Moves the named appender's log into the application's log root.
     */
    public static boolean overrideAppLogDirectoryAndFileNameForAppender(IbtApplicationId applicationId,
            String appenderName, String fileName) {
        return overrideAppLogDirectoryAndFileNameForAppender(null, applicationId, appenderName, fileName);
    }

    /**
     * Moves the named appender's log into the site's folder of the application's log root; with no
     * site code, into the log root itself.
     */
    public static boolean overrideAppLogDirectoryAndFileNameForAppender(String siteCode,
            IbtApplicationId applicationId, String appenderName, String fileName) {
        String dir = getRootLogDir(applicationId);
        if (siteCode != null && siteCode.trim().length() > 0) {
            dir = dir + File.separator + siteCode.trim();
        }
        return overrideLogDirectoryAndFileName(appenderName, dir, fileName);
    }

    /**
     * Makes the named file appender write to the given file from now on; the directory is
     * created if needed.
     *
     * @param appenderName the appender's name in the logback configuration
     * @param logDir the new log directory
     * @param fileName the new log file name
     * @return true if the appender exists and was moved
     */
    public static boolean overrideLogDirectoryAndFileName(String appenderName, String logDir,
            String fileName) {
        if (logDir == null) {
            // No directory given: the appender keeps its configured file.
            return false;
        }
        FileAppender<ILoggingEvent> appender = getFileAppender(appenderName);
        if (appender == null) {
            LOG.warn("No file appender named {} to move to {}", appenderName, logDir);
            return false;
        }
        File dir = new File(logDir);
        dir.mkdirs();
        appender.stop();
        appender.setFile(new File(dir, fileName).getPath());
        appender.start();
        return true;
    }

    /**
     * Applies the test center's log level override: every logger logs at the given level (e.g.
     * "DEBUG"), except the loggers in the exclude list, which keep the level they have.
     *
     * @param override the level name; null or empty for no override
     * @param excludeList comma-separated logger names, may be null
     */
    public static void checkLogOverrideProperties(String override, String excludeList) {
        if (override == null || override.trim().length() == 0) {
            return;
        }
        LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();
        if (excludeList != null) {
            for (String name : excludeList.split(",")) {
                if (name.trim().length() > 0) {
                    ch.qos.logback.classic.Logger excluded = context.getLogger(name.trim());
                    excluded.setLevel(excluded.getEffectiveLevel());
                }
            }
        }
        Level level = Level.toLevel(override.trim(), Level.INFO);
        for (ch.qos.logback.classic.Logger logger : context.getLoggerList()) {
            boolean excluded = excludeList != null && ("," + excludeList.replace(" ", "") + ",")
                    .contains("," + logger.getName() + ",");
            if (!excluded && (logger.getLevel() != null || Logger.ROOT_LOGGER_NAME.equals(logger.getName()))) {
                logger.setLevel(level);
            }
        }
        LOG.info("Test center log override: level {}, excluded: {}", level, excludeList);
    }

    /**
     * @return the file the application log is written to, or null if there is no application
     * log appender
     */
    public static File getCurrentLogFile() {
        FileAppender<ILoggingEvent> appender = getFileAppender(APPLICATION_APPENDER);
        return appender == null ? null : new File(appender.getFile());
    }

    private static FileAppender<ILoggingEvent> getFileAppender(String appenderName) {
        LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();
        Appender<ILoggingEvent> appender =
                context.getLogger(Logger.ROOT_LOGGER_NAME).getAppender(appenderName);
        return appender instanceof FileAppender ? (FileAppender<ILoggingEvent>) appender : null;
    }
}
