package org.synorel.iset.audio;

/**
 * Holds the sample recorded by the last PC check (WAV data), for the audio test to dump.
 */
public final class PCCheckAudio {

    private static byte[] capturedData;

    private PCCheckAudio() {
    }

    /** The last PC check's sample, or null. */
    public static synchronized byte[] getCapturedData() {
        return capturedData;
    }

    public static synchronized void clearCapturedData() {
        capturedData = null;
    }

    static synchronized void setCapturedData(byte[] data) {
        capturedData = data;
    }
}
