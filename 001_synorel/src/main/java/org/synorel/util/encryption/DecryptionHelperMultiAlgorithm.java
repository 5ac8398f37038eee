package org.synorel.util.encryption;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.SealedObject;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Decrypts data whose cipher is not known in advance: data written with the AES keys of
 * {@link EncryptionHelper} or with triple-DES keys made from the same password.
 */
public final class DecryptionHelperMultiAlgorithm {

    private static final Logger LOG = LoggerFactory.getLogger(DecryptionHelperMultiAlgorithm.class);

    private DecryptionHelperMultiAlgorithm() {
    }

    /**
     * @return the keys of the password, one per algorithm: AES first, then triple-DES
     */
    public static SecretKey[] generateSecretKeys(String password) {
        return new SecretKey[] { EncryptionHelper.generateSecretKey(password),
                new SecretKeySpec(Arrays.copyOf(EncryptionHelper.sha256(password), 24), "DESede") };
    }

    /**
     * Tries the keys in turn.
     *
     * @return the data decrypted with the first key that fits
     * @throws GeneralSecurityException the last failure when no key fits
     */
    public static byte[] decrypt(byte[] data, SecretKey[] keys) throws GeneralSecurityException {
        GeneralSecurityException failure = new GeneralSecurityException("No key given");
        for (SecretKey key : keys) {
            try {
                return EncryptionHelper.decrypt(data, key);
            } catch (GeneralSecurityException e) {
                LOG.debug("Data cannot be decrypted with the {} key", key.getAlgorithm());
                failure = e;
            }
        }
        throw failure;
    }

    /**
     * Unseals the object with the key material, used for whichever algorithm the object was sealed
     * with.
     */
    public static Object decryptObject(SealedObject sealed, SecretKey key)
            throws GeneralSecurityException, IOException, ClassNotFoundException {
        String algorithm = sealed.getAlgorithm();
        int slash = algorithm.indexOf('/');
        String keyAlgorithm = slash < 0 ? algorithm : algorithm.substring(0, slash);
        if (!keyAlgorithm.equalsIgnoreCase(key.getAlgorithm())) {
            key = new SecretKeySpec(key.getEncoded(), keyAlgorithm);
        }
        return sealed.getObject(key);
    }
}
