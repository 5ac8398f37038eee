package org.synorel.util.logging;

/**
 * Common parts of log messages.
 */
public final class LogFormatter {

    private LogFormatter() {
    }

    /**
     * @return " apptId=..., regSysId=...", appended to a message so the candidate's log lines can be
     *         found
     */
    public static String getLogMsgSuffix(String apptId, String regSysId) {
        return " apptId=" + apptId + ", regSysId=" + regSysId;
    }
}
