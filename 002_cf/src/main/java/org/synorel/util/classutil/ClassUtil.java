package org.synorel.util.classutil;

import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Class naming and class-relative resource helpers.
 */
public final class ClassUtil {

    private ClassUtil() {
    }

    /** Class name as written in source: arrays read "java.lang.String[][]". */
    public static String getName(Class<?> cls) {
        if (cls.isArray()) {
            return getName(cls.getComponentType()) + "[]";
        }
        return cls.getName();
    }

    /**
     * Opens a file that sits beside the calling class (in its package directory on the class
     * path).
     */
    public static InputStream loadFileFromCallersClassDirectory(String fileName)
            throws FileNotFoundException {
        Class<?> caller = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE)
                .getCallerClass();
        InputStream in = caller.getResourceAsStream(fileName);
        if (in == null) {
            throw new FileNotFoundException(fileName + " not found beside " + caller.getName());
        }
        return in;
    }
}
