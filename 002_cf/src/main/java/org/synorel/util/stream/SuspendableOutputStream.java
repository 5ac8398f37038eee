package org.synorel.util.stream;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes in pieces of at most bufferSize bytes, waiting before each while suspended, so a suspend
 * takes effect within one buffer.
 */
public class SuspendableOutputStream extends FilterOutputStream implements SuspendableStream {

    private final SuspendGate gate = new SuspendGate();
    private final int bufferSize;

    public SuspendableOutputStream(OutputStream out, int bufferSize) {
        super(out);
        this.bufferSize = bufferSize;
    }

    @Override
    public void write(int b) throws IOException {
        gate.await();
        out.write(b);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        while (len > 0) {
            gate.await();
            int n = Math.min(len, bufferSize);
            out.write(b, off, n);
            off += n;
            len -= n;
        }
    }

    public void suspend() {
        gate.suspend();
    }

    public void resume() {
        gate.resume();
    }

    public void cancel() {
        gate.cancel();
    }
}
