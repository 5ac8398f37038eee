package org.synorel.ibt.cf.common.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reading end of a pipe fed by an AltPipedOutputStream. Unlike java.io.PipedInputStream it does
 * not tie the pipe to the threads that last read or wrote, so short-lived writer and reader
 * threads may take turns on one pipe.
 */
public class AltPipedInputStream extends InputStream {

    private static final int PIPE_SIZE = 8192;

    private final byte[] buffer = new byte[PIPE_SIZE];
    /** Index where the next received byte is stored; -1 when the buffer is empty. */
    private int in = -1;
    /** Index of the next byte to read. */
    private int out = 0;
    private boolean connected;
    private boolean closedByWriter;
    private boolean closedByReader;

    public AltPipedInputStream() {
        super();
    }

    public AltPipedInputStream(AltPipedOutputStream src) throws IOException {
        super();
        src.connect(this);
    }

    public boolean isConnected() {
        return connected;
    }

    void setConnected(boolean connected) {
        this.connected = connected;
    }

    void setIn(int in) {
        this.in = in;
    }

    void setOut(int out) {
        this.out = out;
    }

    /** Stores one byte, waiting while the buffer is full. */
    synchronized void receive(int b) throws IOException {
        awaitSpace();
        if (in < 0) {
            in = 0;
            out = 0;
        }
        buffer[in++] = (byte) b;
        if (in >= buffer.length) {
            in = 0;
        }
        notifyAll();
    }

    synchronized void receive(byte[] b, int off, int len) throws IOException {
        while (len > 0) {
            awaitSpace();
            if (in < 0) {
                in = 0;
                out = 0;
            }
            int room = (out > in) ? out - in : buffer.length - in;
            int n = Math.min(room, len);
            System.arraycopy(b, off, buffer, in, n);
            in += n;
            if (in >= buffer.length) {
                in = 0;
            }
            off += n;
            len -= n;
            notifyAll();
        }
    }

    private void awaitSpace() throws IOException {
        if (!connected) {
            throw new IOException("Pipe not connected");
        } else if (closedByWriter || closedByReader) {
            throw new IOException("Pipe closed");
        }
        while (in == out) {
            notifyAll();
            try {
                wait(1000);
            } catch (InterruptedException e) {
                throw new java.io.InterruptedIOException();
            }
            if (closedByReader) {
                throw new IOException("Pipe closed");
            }
        }
    }

    /** The writing end was closed: readers get the rest of the data, then end of stream. */
    synchronized void receivedLast() {
        closedByWriter = true;
        notifyAll();
    }

    @Override
    public synchronized int read() throws IOException {
        if (!awaitData()) {
            return -1;
        }
        int b = buffer[out++] & 0xff;
        if (out >= buffer.length) {
            out = 0;
        }
        if (in == out) {
            in = -1;
        }
        notifyAll();
        return b;
    }

    @Override
    public synchronized int read(byte[] b, int off, int len) throws IOException {
        if (len == 0) {
            return 0;
        }
        if (!awaitData()) {
            return -1;
        }
        int count = 0;
        while (in >= 0 && count < len) {
            int avail = (in > out) ? in - out : buffer.length - out;
            int n = Math.min(avail, len - count);
            System.arraycopy(buffer, out, b, off + count, n);
            out += n;
            count += n;
            if (out >= buffer.length) {
                out = 0;
            }
            if (in == out) {
                in = -1;
            }
        }
        notifyAll();
        return count;
    }

    /** Waits for data; false at end of stream. */
    private boolean awaitData() throws IOException {
        if (!connected) {
            throw new IOException("Pipe not connected");
        } else if (closedByReader) {
            throw new IOException("Pipe closed");
        }
        while (in < 0) {
            if (closedByWriter) {
                return false;
            }
            notifyAll();
            try {
                wait(1000);
            } catch (InterruptedException e) {
                throw new java.io.InterruptedIOException();
            }
        }
        return true;
    }

    @Override
    public synchronized int available() throws IOException {
        if (in < 0) {
            return 0;
        } else if (in == out) {
            return buffer.length;
        } else if (in > out) {
            return in - out;
        } else {
            return in + buffer.length - out;
        }
    }

    @Override
    public void close() throws IOException {
        closedByReader = true;
        synchronized (this) {
            in = -1;
            notifyAll();
        }
    }
}
