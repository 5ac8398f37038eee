package org.synorel.util.classutil;

import java.awt.Font;
import java.awt.FontFormatException;
import java.io.FileNotFoundException;
import java.io.IOException;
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

    /**
     * Loads a TrueType font from a class path resource, at size 1 and plain style; callers
     * derive the size and style they need.
     */
    public static Font loadFont(String resourcePath) throws IOException, FontFormatException {
        InputStream in = ClassUtil.class.getResourceAsStream(resourcePath);
        if (in == null) {
            throw new FileNotFoundException(resourcePath + " not found on the class path");
        }
        try {
            return Font.createFont(Font.TRUETYPE_FONT, in);
        } finally {
            in.close();
        }
    }
}
