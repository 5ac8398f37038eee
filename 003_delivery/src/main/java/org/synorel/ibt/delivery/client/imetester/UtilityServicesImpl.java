package org.synorel.ibt.delivery.client.imetester;

import org.synorel.ibt.plugin.client.AudioServices;
import org.synorel.ibt.plugin.client.DumperServices;
import org.synorel.ibt.plugin.client.LogLevel;
import org.synorel.ibt.plugin.client.UtilityServices;
import org.synorel.ibt.plugin.client.ViewProperties;
import org.synorel.speech.base.TTSEngine;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation for the UtilityServices interface defined by the platform.
 * Plugins use logging services, and ViewProperties to determine how the view
 * should react to changes in the IBT Engine.
 * 
 */
public class UtilityServicesImpl implements UtilityServices {
    /**
     * Slf4j logger factory.
     */
    private static final Logger logger = LoggerFactory
            .getLogger(UtilityServicesImpl.class);

    /** The concrete implementation of ViewProperties. */
    private ViewPropertiesImpl viewProperties;

    /**
     * Construct an instance of the UtilityServices.
     */
    public UtilityServicesImpl() {
        super();
        viewProperties = new ViewPropertiesImpl();
    }

    /**
     * Logs a fatal error to the logging service at INFO level.
     * 
     * @param msg
     *            diagnostic message to be logged.
     */
    public void fatalError(String msg) {
        // Fatal errors go to INFO level, not to a higher severity.
        this.log(LogLevel.INFO, msg);
    }

    /**
     * Logs a fatal error with exception to the logging service at INFO level.
     * 
     * @param msg message describing the nature of the error.
     * @param throwable encapsulates the error.
     */
    @Override
    public void fatalError(String msg, Throwable throwable) {
        // Same as the single-argument form, with the throwable logged alongside the message.
        this.log(LogLevel.INFO, msg, throwable);
    }

    /**
     * Logs a message to the logging service.
     * 
     * @param level
     *            severity level.
     * @param msg
     *            diagnostic message to be logged.
     */
    public void log(LogLevel level, String msg) {
        // Only INFO is logged at info level; every other LogLevel, including any error level, is
        // logged at debug.
        if (level == LogLevel.INFO) {
            logger.info(msg);
        } else {
            logger.debug(msg);
        }
    }

    /**
     * Logs a message to the logging service.
     * 
     * @param level
     *            severity level.
     * @param msg
     *            diagnostic message to be logged.
     * @param e
     *            encapsulates the error condition.
     */
    public void log(LogLevel level, String msg, Throwable e) {
        if (level == LogLevel.INFO) {
            logger.info(msg, e);
        } else {
            logger.debug(msg, e);
        }
    }

    /**
     * Logs a message to the logging service.
     * 
     * @param msg
     *            diagnostic message to be logged.
     */
    public void logToServer(String msg) {
        // Nothing is sent to a server; the message only goes to the local logger at info level.
        logger.info(msg);
    }

    /**
     * Returns the view properties of this implementation.
     * 
     * @return the view properties
     */
    @Override
    public ViewProperties getViewProperty() {
        return viewProperties;
    }

    /** Placeholder if someone wants a audio service. */
    public AudioServices getAudioServices() {
        // Callers get null here and from the dumper and TTS getters below, so they must check for
        // null.
        return null;
    }

    public DumperServices getDumperServices() {
        return null;
    }

    public TTSEngine getTTSEngine() {
        return null;
    }

}
