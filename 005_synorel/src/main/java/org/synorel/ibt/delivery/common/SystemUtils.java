package org.synorel.ibt.delivery.common;

/**
 * Helpers for writing secrets such as tokens to the logs.
 */
public final class SystemUtils {

    /** Characters left visible at each end of an obfuscated value. */
    private static final int VISIBLE = 4;

    private SystemUtils() {
    }

    /**
     * @return the value with all but its first and last four characters replaced by '*'; values
     *         of eight characters or fewer are replaced entirely; null stays null
     */
    public static String obfuscateString(String value) {
        if (value == null) {
            return null;
        }
        int len = value.length();
        if (len <= 2 * VISIBLE) {
            return repeat('*', len);
        }
        return value.substring(0, VISIBLE) + repeat('*', len - 2 * VISIBLE) + value.substring(len - VISIBLE);
    }

    private static String repeat(char c, int n) {
        StringBuilder sb = new StringBuilder(n);
        for (int i = 0; i < n; i++) {
            sb.append(c);
        }
        return sb.toString();
    }
}
