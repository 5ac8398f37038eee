package org.synorel.ibt.delivery.client.collector;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.synorel.ibt.delivery.common.collector.FlushResult;
import org.synorel.ibt.delivery.common.collector.Payload;

/** A client log dump posted the way the dumper falls back to the collector servlet is stored by the server. */
class CollectorServletIT {

    @Test
    void aDumpPostedToTheCollectorServletIsFlushed(@TempDir Path dir) throws Exception {
        File log = Files.writeString(dir.resolve("client.log"), "collector test log line\n").toFile();
        Payload payload = Payload.create(new File[] { log }, null);
        String url = System.getProperty("ibt.server.url", "http://localhost:8080") + "/collector/CollectorServlet";
        FlushResult result = DumperImpl.flushViaServlet(payload, null, url);
        assertTrue(result.isFlushed(), String.valueOf(result));
    }
}
