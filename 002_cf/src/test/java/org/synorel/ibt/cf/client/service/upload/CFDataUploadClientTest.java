package org.synorel.ibt.cf.client.service.upload;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * The upload client with its remote requests recorded instead of sent, so no server is needed.
 */
class CFDataUploadClientTest {

    /** Records each remote request; a chunk's request waits until the test lets it through. */
    private static class RecordingClient extends CFDataUploadClient {
        final List<String> requests = new CopyOnWriteArrayList<>();
        final CountDownLatch sendChunks = new CountDownLatch(1);

        RecordingClient() throws IOException {
            super("http://localhost:9/");
        }

        @Override
        protected Object makeRequest(String methodName, Object[] args) throws IOException {
            try {
                if (methodName.equals("appendData")) {
                    sendChunks.await();
                }
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            requests.add(methodName);
            return null;
        }
    }

    @Test
    void uploadCloseWithoutWaitingEndsTheRemoteUploadAfterTheQueuedData() throws Exception {
        RecordingClient client = new RecordingClient();
        client.startSending();
        client.setWaitOnClose(false);
        client.getUploadStream().write(new byte[] { 1, 2, 3 });
        client.uploadClose();
        assertEquals(List.of(), client.requests);

        client.sendChunks.countDown();
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (client.getStatus() != CFDataUploadStatus.DATA_SEND_COMPLETE && System.nanoTime() < end) {
            Thread.sleep(10);
        }
        assertEquals(List.of("appendData", "uploadClose"), client.requests);
    }
}
