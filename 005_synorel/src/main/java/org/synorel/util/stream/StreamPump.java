package org.synorel.util.stream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Copies an input stream to an output stream on its own thread until the input ends; waitFor()
 * returns when it is done. Neither stream is closed.
 */
public class StreamPump extends Thread {

    private static Logger LOG = LoggerFactory.getLogger(StreamPump.class);

    private final OutputStream out;
    private final InputStream in;

    public StreamPump(OutputStream out, InputStream in) {
        super("StreamPump");
        this.out = out;
        this.in = in;
        setDaemon(true);
        start();
    }

    @Override
    public void run() {
        byte[] buffer = new byte[8192];
        try {
            for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
            out.flush();
        } catch (IOException e) {
            LOG.error("StreamPump stopped by IOException", e);
        }
    }

    /** Waits until the whole input has been copied. */
    public void waitFor() throws InterruptedException {
        join();
    }
}
