package org.synorel.util.stream;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes no faster than the transfer rate.
 */
public class ChokedOutputStream extends FilterOutputStream implements ChokedStream {

    private final Choke choke;

    public ChokedOutputStream(OutputStream out, int bytesPerSecond) {
        super(out);
        choke = new Choke(bytesPerSecond);
    }

    @Override
    public void write(int b) throws IOException {
        out.write(b);
        choke.transferred(1);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        while (len > 0) {
            int n = choke.piece(len);
            out.write(b, off, n);
            choke.transferred(n);
            off += n;
            len -= n;
        }
    }

    public void setTransferRate(int bytesPerSecond) {
        choke.setTransferRate(bytesPerSecond);
    }
}
