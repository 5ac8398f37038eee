package org.synorel.ibt.delivery.server.model.parse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.synorel.ibt.delivery.server.model.parse.ParseSections.intSection;
import static org.synorel.ibt.delivery.server.model.parse.ParseSections.tag;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.jupiter.api.Test;
import org.synorel.ibt.delivery.server.common.componentdata.GisData;

/**
 * GIS data holding a tag that the parser does not handle skips that section and reads the
 * sections after it.
 */
class ParseGisTest {

    @Test
    void unknownTagIsSkipped() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        tag(out, 50);                            // component ID "GIS", 7 bytes
        tag(out, 7);
        out.write("GIS".getBytes(StandardCharsets.US_ASCII), 0, 3);
        tag(out, 999);                           // unknown tag 999, 6 bytes
        tag(out, 6);
        tag(out, 1);
        intSection(out, 323, 5);                 // time limit 5

        byte[] data = out.toByteArray();

        GisData gis = assertTimeoutPreemptively(Duration.ofSeconds(10), () -> {
            GisData gisData = new GisData();
            new ParseGis("PKG", data).parseData(gisData);
            return gisData;
        });
        assertEquals("GIS", gis.getCompId());
        assertEquals(5, gis.getTimeLimit());
    }
}
