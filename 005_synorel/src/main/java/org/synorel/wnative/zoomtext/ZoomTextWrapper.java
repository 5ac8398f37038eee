package org.synorel.wnative.zoomtext;

import java.awt.Color;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Java side of the ZoomText screen magnifier API, a Windows native library. The library is
 * loaded once, when this class loads; a failure is kept and returned by {@link #getLoadException()},
 * and callers must check it before using the other methods, which are bound by that load.
 */
public final class ZoomTextWrapper {

    private static final Logger LOG = LoggerFactory.getLogger(ZoomTextWrapper.class);

    /** Magnification is given in hundredths: 100 is 1x, 3600 is 36x. */
    private static final int MIN_ZOOM_POWER = 100;
    private static final int MAX_ZOOM_POWER = 3600;

    private static Throwable loadException;

    static {
        try {
            System.loadLibrary("zoomtext");
        } catch (Throwable t) {
            LOG.warn("Failed to load the ZoomText library", t);
            loadException = t;
        }
    }

    private ZoomTextWrapper() {
    }

    /**
     * @return the error that stopped the native library from loading, or null if it loaded
     */
    public static Throwable getLoadException() {
        return loadException;
    }

    /**
     * Sets the magnification.
     *
     * @param zoomPower the magnification in hundredths, 100 (1x) to 3600 (36x)
     * @throws IllegalArgumentException if the magnification is out of range
     */
    public static void setZoomPower(int zoomPower) {
        if (zoomPower < MIN_ZOOM_POWER || zoomPower > MAX_ZOOM_POWER) {
            throw new IllegalArgumentException("Magnification " + zoomPower + " is outside "
                    + MIN_ZOOM_POWER + " to " + MAX_ZOOM_POWER);
        }
        setZoomPowerNative(zoomPower);
    }

    public static void activateZoomMode(ZoomMode mode) {
        setZoomMode(mode.getId());
    }

    /**
     * Turns color filtering on with the given scheme, or off.
     *
     * @param enable true to filter the screen colors
     * @param colorScheme the scheme to use when enabling
     */
    public static void colorFiltering(boolean enable, ZoomColorScheme colorScheme) {
        if (!enable && colorScheme == null) {
            setColorFiltering(false, -1, -1);
            return;
        }
        setColorFiltering(enable, rgb(colorScheme.getForeground()), rgb(colorScheme.getBackground()));
    }

    /** A null color is passed as -1, meaning unchanged. */
    private static int rgb(Color color) {
        return color == null ? -1 : color.getRGB() & 0xFFFFFF;
    }

    /** @return true if ZoomText 9.2 or later is installed on this machine; false where its library can't load */
    public static boolean isZT920Installed() {
        return loadException == null && isZT920InstalledNative();
    }

    private static native boolean isZT920InstalledNative();

    /** @return true if ZoomText was started and answers through its API */
    public static native boolean startZoomText();

    public static native void stopZoomText();

    /** @return the magnification in hundredths */
    public static native int getZoomPower();

    public static native void zoomIn();

    public static native void zoomOut();

    public static native void resetColorFiltering();

    private static native void setZoomPowerNative(int zoomPower);

    private static native void setZoomMode(int mode);

    private static native void setColorFiltering(boolean enable, int foreground, int background);
}
