package org.synorel.ibt.delivery.cacheproxy.client;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.crypto.SealedObject;
import javax.crypto.SecretKey;

import org.synorel.util.encryption.DecryptionHelperMultiAlgorithm;
import org.synorel.util.encryption.EncryptionHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manages key chain used to encrypt files stored on disk.
 */
public class KeyChain implements Serializable {

    private static final long serialVersionUID = -2774710698150631121L;

    /** Java logger object. */
    private static Logger LOGGER = LoggerFactory.getLogger(KeyChain.class);

    /**
     * The transient fields are not serialized. After deserialization, keyId is 0 and currentKey is
     * null until getCurrentKey() picks or makes one.
     */
    private transient long keyId;

    private transient SecretKey currentKey;

    private transient boolean dirty;

    private transient boolean noUpdate;

    private Hashtable<Long, SecretKey> keyMap;

    private Hashtable<Long, Long> lastUseMap;

    public KeyChain() {
        LOGGER.debug("Initializing new key chain");
        keyMap = new Hashtable<Long, SecretKey>();
        lastUseMap = new Hashtable<Long, Long>();
        getCurrentKey();
    }

    /**
     * Expire only the keys that have not been used in a while and are also old enough.
     *
     * @param expirationPeriod in milliseconds
     */
    public synchronized void expireOldKeys(
            long expirationPeriod
    ) {
        if (isNoUpdate()) {
            return;
        }

        ArrayList<Long> keys = new ArrayList<Long>(keyMap.keySet());
        for (Long key : keys) {
            Long lastUse = lastUseMap.get(key);

            // Key ids are creation times in milliseconds. A key is removed only when it was both
            // created and last used before now minus the period, and it is never the current key.
            // For example, with a period of 86400000 a key created two days ago but used an hour
            // ago is kept.
            if (key < System.currentTimeMillis() - expirationPeriod &&
                    (lastUse == null || lastUse < (System.currentTimeMillis() - expirationPeriod)) &&
                    key != keyId) {
                LOGGER.info("Deleting old key");
                keyMap.remove(key);
                lastUseMap.remove(key);
                setDirty(true);
            }
        }
    }

    private SealedObject encryptUsingCurrentKey(
            Object raw
    )
                throws Exception {
        SecretKey key = getCurrentKey();
        return EncryptionHelper.encryptObject((Serializable) raw, key);
    }

    /*
     * Returns the current key. If updates are not allowed, the latest of the existing keys is used.
     */
    protected synchronized SecretKey getCurrentKey() {
        if (currentKey == null) {
            if (!isNoUpdate()) {
                generateKey();
            } else {
                // In no-update mode the newest key id, which is the most recent creation time,
                // becomes the current key. An empty chain throws instead of returning null.
                Long latestKeyId = Long.valueOf(0);
                for (Long keyId : keyMap.keySet()) {
                    if (keyId.compareTo(latestKeyId) > 0) {
                        latestKeyId = keyId;
                    }
                }
                if (latestKeyId == 0) {
                    throw new RuntimeException("Failed to get current key. Key Chain is not initialized.");
                }
                keyId = latestKeyId;
                currentKey = keyMap.get(latestKeyId);
                updateLastUseMap(keyId);
            }
        }
        return currentKey;
    }

    protected synchronized SecretKey getKey(
            long keyId
    ) {
        if (keyMap.containsKey(keyId)) {
            updateLastUseMap(keyId);
            return keyMap.get(keyId);
        }
        return null;
    }

    /* It updates the last use of key map only if the minimum wait (configurable using
     * ibt.cp.key.lastuse.update.min.wait system property in ms) has passed since the key was last used
     * Else we will be dirtying the filesystem on every key usage.
     */
    private void updateLastUseMap(
            long keyId
    ) {
        if (isNoUpdate()) {
            return;
        }
        Long lastUse = lastUseMap.get(keyId);
        // Writes a last-use time only when the previous one is older than the minimum wait, which
        // limits how often the chain is marked dirty. A wait of 0 updates on nearly every use.
        if (lastUse == null || (lastUse != null && lastUse < (System.currentTimeMillis() - getKeyLastUseUpdateMinWait()))) {
            lastUseMap.put(keyId, System.currentTimeMillis());
            setDirty(true);
        }
    }

    private static long keyLastUseUpdateMinWait = -1;

    protected static long getKeyLastUseUpdateMinWait() {
        // The property is read once and cached. A missing or non-numeric value becomes 0.
        if (keyLastUseUpdateMinWait == -1) {
            try {
                keyLastUseUpdateMinWait = Long.parseLong(System.getProperty("ibt.cp.key.lastuse.update.min.wait"));
            } catch (Throwable e) {
                keyLastUseUpdateMinWait = 0;
            }
        }
        return keyLastUseUpdateMinWait;
    }

    protected synchronized Long getKeyId() {
        // 0 means no key has been chosen yet, for example right after deserialization.
        if (keyId == 0) {
            getCurrentKey();
        }
        return keyId;
    }

    /**
     * Method to generate a new key and use this key from then on.
     */
    protected synchronized void renewKey() {
        generateKey();
    }

    private synchronized void generateKey() {
        if (isNoUpdate()) {
            LOGGER.debug("Update flag is not set");
            return;
        }
        SecureRandom rand;
        try {
            rand = SecureRandom.getInstance("SHA1PRNG");
            // Fresh random longs go into each key derivation, so every renewal gives a
            // different key.
            currentKey = EncryptionHelper.generateSecretKey(rand.nextLong() + "" + rand.nextLong() + rand.nextLong()
                    + rand.nextLong() + "KEY_SALT_PLACEHOLDER");
            long newkeyId = System.currentTimeMillis();
            // Ids come from the clock. Two keys made in the same millisecond would collide, so the
            // second one is shifted by 1.
            keyId = newkeyId == keyId ? newkeyId + 1 : newkeyId;
            keyMap.put(keyId, currentKey);
            setDirty(true);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("Failed to generate key for key chain");
        }
    }

    public synchronized SealedObject encrypt(
            Object obj
    )
                throws Exception {
        // keyId is refreshed before encrypting; if it is still 0 this records a last-use entry
        // under id 0.
        updateLastUseMap(keyId);
        return encryptUsingCurrentKey(obj);
    }

    public Object decrypt(
            long keyId,
            SealedObject encrypted
    )
                throws Exception {
        SecretKey key = getKey(keyId);
        if (key == null) {
            // key is not present
            LOGGER.error("Cannot find key for key id: '{}'", keyId);
            throw new Exception("Keychain does not have the right key.");
        }
        return DecryptionHelperMultiAlgorithm.decryptObject(encrypted, key);
    }

    /**
     * Serializes the specified Object
     *
     * @param obj object to be serialized
     * @return serialized object as byte[]
     * @throws IOException Exception during serialization of the object
     */
    public static byte[] serialize(
            Serializable obj
    )
                throws IOException {
        ByteArrayOutputStream buffer;
        ObjectOutputStream oOut = null;
        buffer = new ByteArrayOutputStream();
        oOut = new ObjectOutputStream(buffer);
        oOut.writeObject(obj);
        oOut.close();
        buffer.close();
        return buffer.toByteArray();
    }

    /**
     * Deserializes the specified byte array
     *
     * @param buffer serialized byte[] representing a Java Object
     * @return this converts byte[] to Java object
     * @throws IOException Exception during the deserialization of the object
     * @throws ClassNotFoundException Unable to find the class to deserialize
     */
    public static Object deserialize(
            byte[] buffer
    )
                throws IOException, ClassNotFoundException {
        ByteArrayInputStream inBuff;
        ObjectInputStream oin;
        Object ret;
        inBuff = new ByteArrayInputStream(buffer);
        oin = new ObjectInputStream(inBuff);
        ret = oin.readObject();
        oin.close();
        inBuff.close();
        return ret;
    }

    /**
     * Encrypts the object and stores it to a file on the file system, preceded by the key id
     *
     * @param obj the Java object to be serialized and written to a file
     * @param file the file where the object is to be serialized to
     * @throws Exception error in serialization
     */
    public void encryptToFile(
            Object obj,
            File file
    )
                throws Exception {
        FileOutputStream fOut = null;
        ObjectOutputStream oOut = null;
        try {
            LOGGER.debug("Save object to file {}", file);
            SealedObject encrypted;
            byte[] keyIdBytes;
            synchronized (this) {
                encrypted = encrypt(obj);
                // The 8-byte big-endian key id is written before the sealed object, and
                // decryptFromFile and extendsKeyInFile read it back in the same layout.
                keyIdBytes = ByteBuffer.allocate(8).putLong(getKeyId()).array();
            }
            fOut = new FileOutputStream(file);
            fOut.write(keyIdBytes); // preserving keychain identifier
            oOut = new ObjectOutputStream(fOut);
            oOut.writeObject(encrypted);
        } finally {
            if (oOut != null) {
                oOut.close();
            }
            if (fOut != null) {
                fOut.close();
            }
        }
    }

    /**
     * Reads an encrypted object from a file, decrypts it and returns the Java object
     *
     * @param file the file to be deserialized
     * @return this returns the Java object representing the deserialized file
     * @throws Exception the error when deserializing the file
     */
    public Object decryptFromFile(
            File file
    )
                throws Exception {
        FileInputStream fin = null;
        ObjectInputStream oin = null;
        try {
            LOGGER.debug("Load from file {}", file);
            fin = new FileInputStream(file);
            byte[] keyIdBytes = new byte[8];
            // The first 8 bytes must be the key id written by encryptToFile; the object stream
            // starts right after them.
            fin.read(keyIdBytes);
            long key = ByteBuffer.wrap(keyIdBytes).getLong();
            oin = new ObjectInputStream(fin);
            SealedObject encrypted = (SealedObject) oin.readObject();
            return decrypt(key, encrypted);
        } finally {
            if (oin != null) {
                oin.close();
            }
            if (fin != null) {
                fin.close();
            }
        }
    }

    public boolean extendsKeyInFile(
            File file
    )
                throws Exception {
        FileInputStream fin = null;
        try {
            LOGGER.debug("Extend file {}", file);
            fin = new FileInputStream(file);
            byte[] keyIdBytes = new byte[8];
            fin.read(keyIdBytes);
            long key = ByteBuffer.wrap(keyIdBytes).getLong();
            // Reading the key through getKey also refreshes its last-use time, which keeps it from
            // expiring; the result tells whether the file's key is still in the chain.
            return getKey(key) != null;
        } finally {
            if (fin != null) {
                fin.close();
            }
        }
    }

    /**
     * Displays the current key chain with the key id -> key type for each key in key chain
     * 
     * @return this method returns the String representation of the current keyChain
     */
    @Override
    public String toString() {
        String dumpString = "";
        if (currentKey != null) {
            dumpString = "KeyChain: " + keyId + "->" + currentKey.getClass().getSimpleName() + "[";
        } else {
            dumpString = "KeyChain: " + keyId + "->null[";
        }
        for (Long k : keyMap.keySet()) {
            dumpString = dumpString + k + "->" + keyMap.get(k).getClass().getSimpleName() + ",";
        }
        if (keyMap.size() > 0) {
            // Drops the trailing comma when there is at least one key.
            dumpString = dumpString.substring(0, dumpString.length() - 1);
        }
        dumpString = dumpString + "]";
        return dumpString;
    }

    public synchronized boolean isDirty() {
        return dirty;
    }

    public synchronized void setDirty(
            boolean dirty
    ) {
        this.dirty = dirty;
    }

    protected boolean isNoUpdate() {
        return noUpdate;
    }

    protected void setNoUpdate(
            boolean noUpdate
    ) {
        LOGGER.info("noUpdate = {}", noUpdate);
        this.noUpdate = noUpdate;
    }
}
