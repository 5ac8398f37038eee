package org.synorel.ibt.cacheserver.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import org.synorel.util.str.StringHelper;

/**
 * Serialization and MD5 checksums of cached objects. Objects written to a stream are each
 * preceded by their length, so several can follow one another in one file and a reader can refuse
 * an object longer than it expects.
 */
public class SerializeHelper {

    private static byte[] toBytes(Serializable obj) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (ObjectOutputStream oos = new ObjectOutputStream(bos)) {
            oos.writeObject(obj);
        }
        return bos.toByteArray();
    }

    public static byte[] generateMD5CheckSum(Serializable obj) throws IOException, NoSuchAlgorithmException {
        return MessageDigest.getInstance("MD5").digest(toBytes(obj));
    }

    /** True when the object's checksum equals the one given. */
    public static boolean checkChecksum(byte[] checksum, Serializable obj) throws IOException, NoSuchAlgorithmException {
        return areByteArraysEqual(checksum, generateMD5CheckSum(obj));
    }

    public static boolean areByteArraysEqual(byte[] a, byte[] b) {
        return Arrays.equals(a, b);
    }

    public static String convertChecksumToString(byte[] checksum) {
        return checksum == null ? "null" : StringHelper.toHex(checksum, 0, checksum.length);
    }

    public static void writeObjectToStream(Serializable obj, OutputStream out) throws IOException {
        byte[] data = toBytes(obj);
        DataOutputStream dos = new DataOutputStream(out);
        dos.writeInt(data.length);
        dos.write(data);
        dos.flush();
    }

    public static Object readObjectFromStream(InputStream in) throws IOException, ClassNotFoundException {
        return readObjectFromStream(in, Integer.MAX_VALUE);
    }

    /**
     * Reads the next object, refusing it if it is longer than maxSize bytes.
     */
    public static Object readObjectFromStream(InputStream in, int maxSize) throws IOException, ClassNotFoundException {
        DataInputStream dis = new DataInputStream(in);
        int length = dis.readInt();
        if (length < 0 || length > maxSize) {
            throw new StreamCorruptedException("Object length " + length + " is not within 0.." + maxSize);
        }
        byte[] data = new byte[length];
        dis.readFully(data);
        try (ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data))) {
            return ois.readObject();
        }
    }
}
