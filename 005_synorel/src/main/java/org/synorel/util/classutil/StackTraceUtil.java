package org.synorel.util.classutil;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Stack trace helpers for logging.
 */
public final class StackTraceUtil {

    private StackTraceUtil() {
    }

    /** The stack trace of the throwable as printed by printStackTrace. */
    public static String getStackTrace(Throwable t) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        t.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

    /** The stack of the calling thread, from the caller down, one frame a line. */
    public static String getCurrentTraceStack() {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i < stack.length; i++) {
            sb.append("\tat ").append(stack[i]).append('\n');
        }
        return sb.toString();
    }

    /**
     * Name of the method that called the method calling this one: called from notify() inside
     * write(), it gives "write".
     */
    public static String getCallerMethodName() {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        return stack.length > 2 ? stack[2].getMethodName() : "unknown";
    }
}
