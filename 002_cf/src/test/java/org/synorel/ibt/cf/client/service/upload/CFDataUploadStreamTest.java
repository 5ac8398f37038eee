package org.synorel.ibt.cf.client.service.upload;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;

import org.junit.jupiter.api.Test;

/**
 * The upload stream with a client whose remote calls are replaced, so no server is needed.
 */
class CFDataUploadStreamTest {

    /** Fails every chunk with a non-IO exception, as a throwing listener would; records the close. */
    private static class FailingClient extends CFDataUploadClient {
        boolean remoteClosed;

        FailingClient() throws IOException {
            super("http://localhost:9/");
        }

        @Override
        protected void appendDataImpl(byte[] data) {
            throw new IllegalStateException("listener failed");
        }

        @Override
        protected void uploadCloseImpl() {
            remoteClosed = true;
        }
    }

    @Test
    void closeReportsAChunkThatFailedWithANonIOException() throws Exception {
        FailingClient client = new FailingClient();
        OutputStream out = client.getUploadStream();
        client.startSending();
        out.write(new byte[] { 1, 2, 3 });
        assertThrows(IOException.class, out::close);
        assertFalse(client.remoteClosed);
    }

    @Test
    void shutdownEndsTheSenderWaitingForChunks() throws Exception {
        FailingClient client = new FailingClient();
        client.startSending();
        Field field = CFDataUploadStream.class.getDeclaredField("senderThread");
        field.setAccessible(true);
        Thread sender = (Thread) field.get(client.getUploadStream());
        while (sender.getState() != Thread.State.WAITING) {
            Thread.sleep(10);
        }
        client.shutdown();
        sender.join(2000);
        assertFalse(sender.isAlive());
    }
}
