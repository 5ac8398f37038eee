package org.synorel.util.encryption;

import java.io.IOException;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SealedObject;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

/**
 * Password-based encryption of bytes, serializable objects and short texts.
 * <p>
 * A password gives an AES key: the first 16 bytes of the SHA-256 of the password, so the same
 * password always gives the same key on every machine. Data is encrypted in CBC mode; the random
 * initialization vector of each encryption is written in front of the encrypted bytes.
 */
public final class EncryptionHelper {

    private EncryptionHelper() {
    }

    /**
     * @return the AES key of the password
     */
    public static SecretKey generateSecretKey(String password) {
        return new SecretKeySpec(Arrays.copyOf(sha256(password), 16), "AES");
    }

    /**
     * Encrypts the bytes; the result starts with the initialization vector.
     */
    public static byte[] encrypt(byte[] data, SecretKey key) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(transformation(key));
        byte[] iv = new byte[cipher.getBlockSize()];
        new SecureRandom().nextBytes(iv);
        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(data);
        byte[] out = Arrays.copyOf(iv, iv.length + encrypted.length);
        System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
        return out;
    }

    /**
     * Decrypts what {@link #encrypt(byte[], SecretKey)} gave with the same key.
     */
    public static byte[] decrypt(byte[] data, SecretKey key) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(transformation(key));
        int ivLength = cipher.getBlockSize();
        if (data.length < 2 * ivLength || data.length % ivLength != 0) {
            throw new IllegalBlockSizeException("Not data encrypted with a " + key.getAlgorithm() + " key");
        }
        cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(data, 0, ivLength));
        return cipher.doFinal(data, ivLength, data.length - ivLength);
    }

    /**
     * Seals the object with the key; the sealed object carries its own cipher parameters.
     */
    public static SealedObject encryptObject(Serializable object, SecretKey key)
            throws GeneralSecurityException, IOException {
        Cipher cipher = Cipher.getInstance(transformation(key));
        cipher.init(Cipher.ENCRYPT_MODE, key, new SecureRandom());
        return new SealedObject(object, cipher);
    }

    /**
     * @return the object sealed by {@link #encryptObject(Serializable, SecretKey)}
     */
    public static Object decryptObject(SealedObject sealed, SecretKey key)
            throws GeneralSecurityException, IOException, ClassNotFoundException {
        return sealed.getObject(key);
    }

    /**
     * Encrypts a text with the key made of the two key texts; the result is Base64 text, so it can
     * be stored in a property, file or database column.
     */
    public static String encrypt(String key1, String key2, String text) {
        try {
            return Base64.encodeBase64String(
                    encrypt(text.getBytes(StandardCharsets.UTF_8), generateSecretKey(key1 + key2)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Cannot encrypt text", e);
        }
    }

    /**
     * Decrypts a text encrypted by {@link #encrypt(String, String, String)} with the same two
     * key texts.
     */
    public static String decrypt(String key1, String key2, String encrypted) {
        try {
            return new String(decrypt(Base64.decodeBase64(encrypted), generateSecretKey(key1 + key2)),
                    StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("Cannot decrypt text with the given keys", e);
        }
    }

    static String transformation(SecretKey key) {
        return key.getAlgorithm() + "/CBC/PKCS5Padding";
    }

    static byte[] sha256(String password) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("SHA-256 is not available", e);
        }
    }
}
