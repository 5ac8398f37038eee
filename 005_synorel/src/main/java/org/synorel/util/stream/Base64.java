package org.synorel.util.stream;

import java.nio.charset.StandardCharsets;

/**
 * Base64 (RFC 4648, standard alphabet with padding) between bytes and characters.
 */
public final class Base64 {

    private Base64() {
    }

    /** The Base64 characters of the data, on one line. */
    public static char[] encode(byte[] data) {
        return new String(java.util.Base64.getEncoder().encode(data), StandardCharsets.US_ASCII).toCharArray();
    }

    /**
     * The bytes of Base64 text given as its (ASCII) bytes; line breaks in the text are allowed.
     */
    public static byte[] decode(byte[] base64) {
        return java.util.Base64.getMimeDecoder().decode(base64);
    }
}
