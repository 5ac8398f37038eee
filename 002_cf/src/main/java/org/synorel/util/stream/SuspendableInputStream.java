package org.synorel.util.stream;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads at most bufferSize bytes a call, waiting before each while suspended, so a suspend takes
 * effect within one buffer.
 */
public class SuspendableInputStream extends FilterInputStream implements SuspendableStream {

    private final SuspendGate gate = new SuspendGate();
    private final int bufferSize;

    public SuspendableInputStream(InputStream in, int bufferSize) {
        super(in);
        this.bufferSize = bufferSize;
    }

    @Override
    public int read() throws IOException {
        gate.await();
        return super.read();
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        gate.await();
        return super.read(b, off, Math.min(len, bufferSize));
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
