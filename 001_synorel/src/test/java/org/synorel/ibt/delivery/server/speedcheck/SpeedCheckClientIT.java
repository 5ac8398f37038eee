package org.synorel.ibt.delivery.server.speedcheck;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Properties;

import org.junit.jupiter.api.Test;

/** The speed check client measures upload and download speed against the server's speed check servlet. */
class SpeedCheckClientIT {

    @Test
    void uploadAndDownloadSpeedsAreMeasured() {
        String url = System.getProperty("ibt.server.url", "http://localhost:8080") + "/collector/speedcheck";
        Properties speeds = new SpeedCheckClient(url, 1024 * 1024, 60).doSpeedCheck();
        assertTrue(String.valueOf(speeds.getProperty(SpeedCheckClient.UPLOAD_SPEED)).endsWith("Mbps"), speeds.toString());
        assertTrue(String.valueOf(speeds.getProperty(SpeedCheckClient.DOWNLOAD_SPEED)).endsWith("Mbps"), speeds.toString());
    }
}
