package org.synorel.util.stream;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.SecureRandom;

import javax.crypto.Cipher;

/**
 * Encrypts what is written with a password, for a DecryptInputStream with the same password at
 * the other end. Bytes are passed on as soon as they are written, so flush works as usual.
 */
public class EncryptOutputStream extends FilterOutputStream {

    private final String password;
    private Cipher cipher;

    public EncryptOutputStream(String password, OutputStream out) {
        super(out);
        this.password = password;
    }

    private Cipher cipher() throws IOException {
        if (cipher == null) {
            byte[] iv = new byte[StreamCipher.IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            cipher = StreamCipher.create(Cipher.ENCRYPT_MODE, password, iv);
            out.write(iv);
        }
        return cipher;
    }

    @Override
    public void write(int b) throws IOException {
        write(new byte[] { (byte) b }, 0, 1);
    }

    @Override
    public synchronized void write(byte[] b, int off, int len) throws IOException {
        byte[] enc = cipher().update(b, off, len);
        if (enc != null) {
            out.write(enc);
        }
    }
}
