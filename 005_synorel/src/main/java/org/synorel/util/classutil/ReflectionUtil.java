package org.synorel.util.classutil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Reflection and copying helpers.
 */
public final class ReflectionUtil {

    private ReflectionUtil() {
    }

    /**
     * Deep copy of an object graph through serialization, so the copy shares no state with the
     * original.
     */
    public static Object clone(Serializable obj) throws IOException, ClassNotFoundException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(obj);
        out.close();
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())) {
            @Override
            protected Class<?> resolveClass(java.io.ObjectStreamClass desc)
                    throws IOException, ClassNotFoundException {
                // resolve through the context loader first, so classes of plugged-in jars are found
                try {
                    return Class.forName(desc.getName(), false,
                            Thread.currentThread().getContextClassLoader());
                } catch (ClassNotFoundException e) {
                    return super.resolveClass(desc);
                }
            }
        };
        try {
            return in.readObject();
        } finally {
            in.close();
        }
    }

    /**
     * Value of the named static field of the class.
     */
    public static Object getField(Class<?> cls, String name)
            throws NoSuchFieldException, IllegalAccessException {
        return cls.getField(name).get(null);
    }
}
