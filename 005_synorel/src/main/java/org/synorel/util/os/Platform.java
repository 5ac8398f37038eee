package org.synorel.util.os;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The operating system the program runs on, read once from the os.name and os.version system
 * properties.
 */
public final class Platform {

    private static final Logger LOG = LoggerFactory.getLogger(Platform.class);

    public static final Platform WINDOWS = new Platform("Windows");
    public static final Platform MACOS = new Platform("Mac OS");
    /** Any other operating system, such as Linux. */
    public static final Platform OTHER = new Platform("Other");

    private static Platform current;

    private final String name;

    private Platform(String name) {
        this.name = name;
    }

    /**
     * Detects the platform; later calls do nothing.
     */
    public static synchronized void init() {
        if (current == null) {
            String osName = System.getProperty("os.name");
            if (osName.startsWith("Windows")) {
                current = WINDOWS;
            } else if (osName.startsWith("Mac")) {
                current = MACOS;
            } else {
                current = OTHER;
            }
            LOG.info("Platform: {}", current);
        }
    }

    public static Platform getPlatform() {
        init();
        return current;
    }

    /** @return true on Windows Vista (NT 6.0) or newer */
    public static boolean isVistaOrNewer() {
        return getPlatform() == WINDOWS && windowsVersion() >= 6.0;
    }

    /** @return true on Windows 2000 (NT 5.0) or older */
    public static boolean isWin2KOrOlder() {
        return getPlatform() == WINDOWS && windowsVersion() <= 5.0;
    }

    /** The major and minor version, e.g. 6.1 for Windows 7. */
    private static double windowsVersion() {
        String[] parts = System.getProperty("os.version").split("\\.");
        return Double.parseDouble(parts[0] + "." + (parts.length > 1 ? parts[1] : "0"));
    }

    @Override
    public String toString() {
        return name + " (" + System.getProperty("os.name") + " " + System.getProperty("os.version")
                + ", " + System.getProperty("os.arch") + ")";
    }
}
