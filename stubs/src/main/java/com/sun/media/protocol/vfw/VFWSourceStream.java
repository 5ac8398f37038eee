/*
 * Stand-in for the Windows capture classes of JMF (com.sun.media.protocol.vfw), which use Video
 * for Windows drivers through a native library. No such driver exists here, so no capture device
 * is found.
 */
package com.sun.media.protocol.vfw;

import javax.media.CaptureDeviceInfo;

/**
 * Video for Windows capture streams.
 */
public final class VFWSourceStream {

    private VFWSourceStream() {
    }

    /**
     * @return the capture device of the driver at the index, or null if there is none
     */
    public static CaptureDeviceInfo autoDetect(int driverIndex) {
        return null;
    }
}
