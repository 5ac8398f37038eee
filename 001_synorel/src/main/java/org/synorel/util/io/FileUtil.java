package org.synorel.util.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/**
 * File reading and writing helpers.
 */
public final class FileUtil {

    private FileUtil() {
    }

    /** The whole content of the file. */
    public static byte[] readAll(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            return readAll(in);
        } finally {
            in.close();
        }
    }

    /** The rest of the stream; the stream is left open. */
    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** The whole content of the file as text in the platform encoding. */
    public static String readAllToString(File file) throws IOException {
        return new String(readAll(file));
    }

    /** Writes the data to the file, replacing what it held. */
    public static void writeFile(File file, byte[] data) throws IOException {
        writeFile(file, data, true);
    }

    /**
     * Writes the data to the file; the parent directory is created if needed.
     *
     * @param overwrite whether an existing file may be replaced
     * @throws IOException also when the file exists and overwrite is false
     */
    public static void writeFile(File file, byte[] data, boolean overwrite) throws IOException {
        if (!overwrite && file.exists()) {
            throw new IOException("File already exists: " + file.getPath());
        }
        File dir = file.getAbsoluteFile().getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }

    /**
     * Deletes the directory with everything in it.
     *
     * @return true if it is gone
     */
    public static boolean rmdirs(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                rmdirs(f);
            }
        }
        return dir.delete() || !dir.exists();
    }

    /** The serialized form of the object. */
    public static byte[] convertObjectToByte(Object obj) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(obj);
        out.close();
        return bytes.toByteArray();
    }

    /** The object serialized in the bytes. */
    public static Object convertByteToObject(byte[] data) throws IOException, ClassNotFoundException {
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
        try {
            return in.readObject();
        } finally {
            in.close();
        }
    }
}
