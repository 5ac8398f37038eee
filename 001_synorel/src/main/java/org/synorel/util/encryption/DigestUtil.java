package org.synorel.util.encryption;

import java.nio.charset.StandardCharsets;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * Message digests of texts.
 */
public final class DigestUtil {

    private DigestUtil() {
    }

    /**
     * @return the MD5 of the text's UTF-8 bytes, as 32 lower-case hex digits
     */
    public static String md5(String text) {
        return DigestUtils.md5Hex(text.getBytes(StandardCharsets.UTF_8));
    }
}
