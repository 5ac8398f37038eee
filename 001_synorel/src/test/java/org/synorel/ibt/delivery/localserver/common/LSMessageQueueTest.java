package org.synorel.ibt.delivery.localserver.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LSMessageQueueTest {

    @TempDir
    Path resultsDir;

    @Test
    void aMessagePutFirstWhileABatchIsOutIsKeptForTheNextBatch() {
        String before = System.getProperty("ibt.cplaunch.param.resultsdir");
        System.setProperty("ibt.cplaunch.param.resultsdir", resultsDir.toString());
        try {
            LSMessageQueue queue = new LSMessageQueue();
            queue.postMessageToQueue("CP1-status-1");
            queue.postMessageToQueue("CP1-status-2");
            assertEquals(Arrays.asList("CP1-status-1", "CP1-status-2"), queue.getQueue().getMessages());

            queue.postMessageToFront("CP1-alert");
            queue.markSent();

            assertEquals(Arrays.asList("CP1-alert"), queue.getQueue().getMessages());
        } finally {
            if (before == null) {
                System.clearProperty("ibt.cplaunch.param.resultsdir");
            } else {
                System.setProperty("ibt.cplaunch.param.resultsdir", before);
            }
        }
    }
}
