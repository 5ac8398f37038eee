package org.synorel.util.stream;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.crypto.Cipher;

/**
 * Decrypts what an EncryptOutputStream with the same password wrote.
 */
public class DecryptInputStream extends FilterInputStream {

    private final String password;
    private Cipher cipher;

    public DecryptInputStream(String password, InputStream in) {
        super(in);
        this.password = password;
    }

    /** Reads the stream's counter block on first use. */
    private Cipher cipher() throws IOException {
        if (cipher == null) {
            byte[] iv = new byte[StreamCipher.IV_LENGTH];
            for (int n = 0; n < iv.length;) {
                int r = in.read(iv, n, iv.length - n);
                if (r == -1) {
                    if (n == 0) {
                        return null; // empty stream: nothing was written
                    }
                    throw new EOFException("Stream ended before its cipher header");
                }
                n += r;
            }
            cipher = StreamCipher.create(Cipher.DECRYPT_MODE, password, iv);
        }
        return cipher;
    }

    @Override
    public int read() throws IOException {
        byte[] b = new byte[1];
        int n = read(b, 0, 1);
        return n == -1 ? -1 : b[0] & 0xff;
    }

    @Override
    public synchronized int read(byte[] b, int off, int len) throws IOException {
        Cipher c = cipher();
        if (c == null) {
            return -1;
        }
        int n = in.read(b, off, len);
        if (n > 0) {
            byte[] dec = c.update(b, off, n);
            System.arraycopy(dec, 0, b, off, n);
        }
        return n;
    }

    @Override
    public long skip(long n) throws IOException {
        // skipped bytes must still pass the cipher to keep the counter in step
        byte[] buf = new byte[(int) Math.min(n, 4096)];
        long done = 0;
        while (done < n) {
            int r = read(buf, 0, (int) Math.min(buf.length, n - done));
            if (r == -1) {
                break;
            }
            done += r;
        }
        return done;
    }

    @Override
    public int available() throws IOException {
        int a = in.available();
        return cipher == null ? Math.max(0, a - StreamCipher.IV_LENGTH) : a;
    }

    @Override
    public boolean markSupported() {
        return false;
    }
}
