/*
 * Stand-in for the Windows capture classes of JMF (com.sun.media.protocol.vfw), which use Video
 * for Windows drivers through a native library. No such driver exists here, so no capture device
 * is found.
 */
package com.sun.media.protocol.vfw;

/**
 * Access to the Video for Windows capture drivers.
 */
public final class VFWCapture {

    private VFWCapture() {
    }

    /**
     * @return the description of the capture driver at the index, or null if there is none
     */
    public static String capGetDriverDescriptionName(int driverIndex) {
        return null;
    }
}
