package org.synorel.ibt.delivery.common;

import java.security.SecureRandom;

/**
 * Helpers shared by the delivery server and the local server.
 */
public final class CommonUtil {

    private static final SecureRandom RANDOM = new SecureRandom();

    private CommonUtil() {
    }

    /**
     * @return a random non-negative number from a secure random generator, as a string, for use
     *         as a token
     */
    public static String getSecuredRandomNumber() {
        return String.valueOf(RANDOM.nextLong() & Long.MAX_VALUE);
    }
}
