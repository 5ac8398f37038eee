package org.synorel.ibt.delivery.server.model.parse;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Builds the tagged sections that the package parsers read: a two-byte little-endian tag, a
 * two-byte size, then the payload.
 */
final class ParseSections {

    private ParseSections() {
    }

    static void tag(ByteArrayOutputStream out, int tag) {
        out.write(tag & 0xFF);
        out.write(tag >> 8);
    }

    static void intSection(ByteArrayOutputStream out, int tag, int value) {
        tag(out, tag);
        tag(out, 10);
        tag(out, 0);
        tag(out, 6);
        tag(out, value);
    }

    static void strSection(ByteArrayOutputStream out, int tag, String value) {
        byte[] text = value.getBytes(StandardCharsets.US_ASCII);
        tag(out, tag);
        tag(out, 8 + text.length);
        tag(out, 0);
        tag(out, 4 + text.length);
        out.write(text, 0, text.length);
    }

    /** A node of the given tag whose parameter section (tag 300) holds the given bytes. */
    static byte[] node(int nodeTag, ByteArrayOutputStream param) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        tag(out, nodeTag);
        tag(out, 0);
        tag(out, 300);
        tag(out, param.size() + 4);
        out.write(param.toByteArray(), 0, param.size());
        return out.toByteArray();
    }
}
