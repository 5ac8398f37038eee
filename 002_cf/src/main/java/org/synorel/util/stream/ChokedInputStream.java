package org.synorel.util.stream;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads no faster than the transfer rate.
 */
public class ChokedInputStream extends FilterInputStream implements ChokedStream {

    private final Choke choke;

    public ChokedInputStream(InputStream in, int bytesPerSecond) {
        super(in);
        choke = new Choke(bytesPerSecond);
    }

    @Override
    public int read() throws IOException {
        int b = super.read();
        if (b != -1) {
            choke.transferred(1);
        }
        return b;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (len == 0) {
            return 0;
        }
        int n = super.read(b, off, choke.piece(len));
        choke.transferred(n);
        return n;
    }

    public void setTransferRate(int bytesPerSecond) {
        choke.setTransferRate(bytesPerSecond);
    }
}
