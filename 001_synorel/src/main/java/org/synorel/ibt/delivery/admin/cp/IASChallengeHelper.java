package org.synorel.ibt.delivery.admin.cp;

import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.util.encryption.EncryptionHelper;

/**
 * The challenge response (nut) an IAS launcher hands a mode 5 cache proxy (ias.challenge.response):
 * the time it was made, the TCA's user name and password, encrypted with the server's two secret keys
 * (time|user|password). The server takes the TCA from it while it is fresh.
 */
public final class IASChallengeHelper {

    private IASChallengeHelper() {
    }

    /**
     * @return true when the payload was made less than the given number of minutes ago
     */
    public static boolean isTimestampValid(String payload, int minutes) {
        try {
            long made = Long.parseLong(getPart(payload, 0));
            return System.currentTimeMillis() - made < minutes * 60L * 1000L;
        } catch (RuntimeException e) {
            return false;
        }
    }

    public static String getUserFromEncryptedPayload(String payload) {
        return getPart(payload, 1);
    }

    public static String getPasswordFromEncryptedPayload(String payload) {
        return getPart(payload, 2);
    }

    private static String getPart(String payload, int index) {
        String text = EncryptionHelper.decrypt(ServerProperties.getServerPropertyImpl("ibt.delivery.server.secret.key1"),
                ServerProperties.getServerPropertyImpl("ibt.delivery.server.secret.key2"), payload);
        return text.split("\\|", 3)[index];
    }
}
