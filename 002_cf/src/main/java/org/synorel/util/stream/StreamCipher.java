package org.synorel.util.stream;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The cipher of the encrypted streams: AES in counter mode, a stream mode, so every byte written
 * can be flushed at once. The key is the first 16 bytes of the SHA-256 of the password; each
 * stream starts with its own random 16-byte counter block, sent in the clear.
 */
final class StreamCipher {

    static final int IV_LENGTH = 16;

    private StreamCipher() {
    }

    static Cipher create(int mode, String password, byte[] iv) throws IOException {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(password.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            cipher.init(mode, new SecretKeySpec(Arrays.copyOf(digest, 16), "AES"),
                    new IvParameterSpec(iv));
            return cipher;
        } catch (GeneralSecurityException e) {
            throw new IOException("Cannot set up stream cipher: " + e, e);
        }
    }
}
