package org.synorel.ibt.delivery.cacheproxy.server;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class SiteMessageTest {

    @Test
    void aSiteMessageIsWrittenAsXmlAndReadBack() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            SiteMessage.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        String text = printed.toString();
        assertTrue(text.contains("<subject>test</subject>") && text.contains("<stnAdminCode>admin1</stnAdminCode>"), text);
        assertTrue(text.trim().endsWith("mesage"), text);
    }
}
