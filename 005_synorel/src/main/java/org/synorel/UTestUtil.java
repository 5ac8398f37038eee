package org.synorel;

import java.io.File;
import java.net.URISyntaxException;

/**
 * Locations for local test harnesses.
 */
public final class UTestUtil {

    private UTestUtil() {
    }

    /**
     * @return the class path root the program's classes are loaded from (e.g. target/classes), from
     *         which harnesses find their neighbouring directories
     */
    public static File getSourceRoot() {
        try {
            return new File(UTestUtil.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        } catch (URISyntaxException e) {
            throw new IllegalStateException("Class path root is not a file location", e);
        }
    }
}
