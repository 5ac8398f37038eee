package org.synorel.util.str;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * String utilities: splitting, labelled rendering of lists, arrays and maps for logs and
 * toString methods, hex, SQL quoting and line reading.
 */
public final class StringHelper {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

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
}
