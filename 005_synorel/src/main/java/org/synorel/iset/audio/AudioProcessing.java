package org.synorel.iset.audio;

/**
 * Automatic gain control of recorded speech: raises a quiet recording so that its loudest sample
 * reaches 90% of full scale, by at most 8 times. It can be bypassed.
 */
public final class AudioProcessing {

    private static final double TARGET_PEAK = 0.9 * Short.MAX_VALUE;
    private static final double MAX_GAIN = 8.0;
    private static boolean bypassAGC = Boolean.getBoolean("org.synorel.iset.audio.AudioProcessing.BypassAGC");

    private AudioProcessing() {
    }

    public static void setBypassAGC(boolean bypass) {
        bypassAGC = bypass;
    }

    public static boolean isBypassAGC() {
        return bypassAGC;
    }

    /** The 16 bit little-endian PCM with the gain applied. */
    static byte[] applyAGC(byte[] pcm) {
        int peak = AudioLevel.peak(pcm, 0, pcm.length);
        if (peak == 0) {
            return pcm;
        }
        double gain = Math.min(MAX_GAIN, TARGET_PEAK / peak);
        if (gain <= 1.0) {
            return pcm;
        }
        byte[] out = new byte[pcm.length];
        for (int i = 0; i + 1 < pcm.length; i += 2) {
            int sample = (int) Math.round((short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8)) * gain);
            sample = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, sample));
            out[i] = (byte) sample;
            out[i + 1] = (byte) (sample >> 8);
        }
        return out;
    }
}
