package org.synorel.util.logging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static logging for classes without a logger of their own; each call logs through the slf4j
 * logger named after the calling class. severe is logged at error level. debug returns true so it
 * can be called inside an assert statement.
 */
public final class Log {

    private static final StackWalker WALKER =
            StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE);

    private Log() {
    }

    public static void info(String message) {
        caller().info(message);
    }

    public static void info(String message, Throwable t) {
        caller().info(message, t);
    }

    public static boolean debug(String message) {
        caller().debug(message);
        return true;
    }

    public static void severe(String message) {
        caller().error(message);
    }

    public static void severe(String message, Throwable t) {
        caller().error(message, t);
    }

    private static Logger caller() {
        // frames: caller(), the Log method, then the class that called Log
        return LoggerFactory.getLogger(
                WALKER.walk(frames -> frames.skip(2).findFirst()).get().getDeclaringClass());
    }
}
