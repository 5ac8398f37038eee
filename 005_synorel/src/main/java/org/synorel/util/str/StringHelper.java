package org.synorel.util.str;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Array;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * String utilities: splitting, labelled rendering of lists, arrays and maps for logs and
 * toString methods, hex, SQL quoting, line reading, macros and password hashes.
 */
public final class StringHelper {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private static final Pattern MACRO = Pattern.compile("%([^%\\s]+)%");

    private StringHelper() {
    }

    /**
     * Splits the text at each separator character; tokens are trimmed and empty ones dropped.
     * A null text gives null.
     */
    public static String[] getArray(String text, String separator) {
        List<String> list = getList(text, separator);
        return list == null ? null : list.toArray(new String[list.size()]);
    }

    /**
     * Same split as {@link #getArray(String, String)}, as a list. A null text gives null.
     */
    public static List<String> getList(String text, String separator) {
        if (text == null) {
            return null;
        }
        List<String> list = new ArrayList<String>();
        StringTokenizer st = new StringTokenizer(text, separator);
        while (st.hasMoreTokens()) {
            String token = st.nextToken().trim();
            if (token.length() > 0) {
                list.add(token);
            }
        }
        return list;
    }

    /** The text before the first separator, or the whole text if there is none. */
    public static String getFirstPart(String text, String separator) {
        int i = text.indexOf(separator);
        return i < 0 ? text : text.substring(0, i);
    }

    /** The text after the first separator, or null if there is none. */
    public static String getSecondPart(String text, String separator) {
        int i = text.indexOf(separator);
        return i < 0 ? null : text.substring(i + separator.length());
    }

    /** The text after the last separator, or the whole text if there is none. */
    public static String getLastPart(String text, String separator) {
        int i = text.lastIndexOf(separator);
        return i < 0 ? text : text.substring(i + separator.length());
    }

    /** Replaces every occurrence of a literal text. */
    public static String replace(String text, String from, String to) {
        return text == null ? null : text.replace(from, to);
    }

    /** Quotes a value for an SQL literal, doubling single quotes; null gives NULL. */
    public static String sqlQuoteString(String value) {
        if (value == null) {
            return "NULL";
        }
        return "'" + value.replace("'", "''") + "'";
    }

    public static String toHex(byte[] data) {
        return toHex(data, 0, data.length);
    }

    /** Lower-case hex of len bytes from off, two characters a byte. */
    public static String toHex(byte[] data, int off, int len) {
        StringBuilder sb = new StringBuilder(len * 2);
        for (int i = off; i < off + len; i++) {
            sb.append(HEX[(data[i] >> 4) & 0xf]).append(HEX[data[i] & 0xf]);
        }
        return sb.toString();
    }

    /** The stack trace of the throwable as printed by printStackTrace. */
    public static String getStackTrace(Throwable t) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        t.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

    /**
     * Text of any object for logs: a throwable gives its stack trace, an array its elements,
     * anything else String.valueOf.
     */
    public static String toString(Object obj) {
        if (obj instanceof Throwable) {
            return getStackTrace((Throwable) obj);
        }
        if (obj != null && obj.getClass().isArray()) {
            StringBuilder sb = new StringBuilder("[");
            int len = Array.getLength(obj);
            for (int i = 0; i < len; i++) {
                if (i > 0) {
                    sb.append(", ");
                }
                sb.append(toString(Array.get(obj, i)));
            }
            return sb.append(']').toString();
        }
        return String.valueOf(obj);
    }

    /** "name = [e1, e2]", or "name = null". */
    public static String listToString(String name, Collection<?> list) {
        return name + " = " + (list == null ? "null" : toString(list.toArray()));
    }

    /** "name = [e1, e2]" for an array of any type, or "name = null". */
    public static String arrayToString(String name, Object array) {
        return name + " = " + toString(array);
    }

    /** "name = {k1=v1, k2=v2}", or "name = null". */
    public static String hashToString(String name, Map<?, ?> map) {
        if (map == null) {
            return name + " = null";
        }
        StringBuilder sb = new StringBuilder(name).append(" = {");
        boolean first = true;
        for (Map.Entry<?, ?> e : map.entrySet()) {
            if (!first) {
                sb.append(", ");
            }
            first = false;
            sb.append(e.getKey()).append('=').append(toString(e.getValue()));
        }
        return sb.append('}').toString();
    }

    /**
     * Reads one line byte by byte, so nothing after it is consumed. The line end ("\n" or
     * "\r\n") is dropped; null at end of stream with nothing read.
     */
    public static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c = in.read();
        if (c == -1) {
            return null;
        }
        while (c != -1 && c != '\n') {
            line.write(c);
            c = in.read();
        }
        String s = line.toString();
        return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
    }

    /** Reads the rest of the stream as text. */
    public static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n = in.read(buf); n != -1; n = in.read(buf)) {
            out.write(buf, 0, n);
        }
        return out.toString();
    }

    /**
     * Capitalizes the first letter of each word and lower-cases the rest, e.g. "FRENCH" gives
     * "French". A null text gives null.
     */
    public static String toTitleCase(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        boolean wordStart = true;
        for (char c : text.toCharArray()) {
            sb.append(wordStart ? Character.toUpperCase(c) : Character.toLowerCase(c));
            wordStart = Character.isWhitespace(c);
        }
        return sb.toString();
    }

    /**
     * The text left-aligned in a field of the width: padded with spaces on the right, or cut to
     * the width.
     */
    public static String format(String text, int width) {
        return text.length() > width ? text.substring(0, width) : String.format("%-" + width + "s", text);
    }

    /**
     * Replaces each %name% in the text with the value of the property of that name; a macro whose
     * property is not set is left as it is. Null properties leave the text unchanged.
     */
    public static String processMacro(String text, Properties properties) {
        if (text == null || properties == null) {
            return text;
        }
        Matcher m = MACRO.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String value = properties.getProperty(m.group(1));
            m.appendReplacement(sb, Matcher.quoteReplacement(value == null ? m.group() : value));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /**
     * A salted hash of the password, to be checked with {@link #verifyPassword(String, String)}:
     * "salt:hash", both hex, the hash being the SHA-256 of the salt and the password.
     */
    public static String generatePasswordHash(String password) {
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        return toHex(salt) + ":" + toHex(passwordDigest(salt, password));
    }

    /**
     * @return true if the hash was made by {@link #generatePasswordHash(String)} from the password
     */
    public static boolean verifyPassword(String password, String hash) {
        if (password == null || hash == null || hash.indexOf(':') < 0) {
            return false;
        }
        String saltHex = getFirstPart(hash, ":");
        byte[] salt = new byte[saltHex.length() / 2];
        for (int i = 0; i < salt.length; i++) {
            salt[i] = (byte) Integer.parseInt(saltHex.substring(2 * i, 2 * i + 2), 16);
        }
        return MessageDigest.isEqual(toHex(passwordDigest(salt, password)).getBytes(StandardCharsets.US_ASCII),
                getSecondPart(hash, ":").getBytes(StandardCharsets.US_ASCII));
    }

    private static byte[] passwordDigest(byte[] salt, String password) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(salt);
            return digest.digest(password.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("SHA-256 is not available", e);
        }
    }
}
