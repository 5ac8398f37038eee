package org.synorel.iset.audio;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The microphone level check: records until the input has been loud enough for a while, or fails
 * after a time-out. The recorded sample goes to the listener as a WAV file.
 */
public final class AudioLevel {

    private static final Logger LOG = LoggerFactory.getLogger(AudioLevel.class);

    /** Peak sample value (of 32767) that counts as speech. */
    static final int SPEECH_PEAK = 3000;
    /** Milliseconds of speech-level input the check needs. */
    static final int SPEECH_MILLIS = 1000;
    /** Milliseconds the check waits for that much speech. */
    static final int TIMEOUT_MILLIS = 15000;

    private AudioLevel() {
    }

    /** The outcomes of a microphone check. */
    public enum MCEventType {
        MC_SUCCESS, MC_FAILURE, MC_TIMEOUT
    }

    /** Told the outcome of a microphone check, with the sample it recorded (or null). */
    public interface MicCheckListener {
        void eventOccurred(MCEventType status, File file);
    }

    /** No speech-level input came within the time-out. */
    public static class AudioLevelTimeoutException extends AudioUtil.MicrophoneCheckException {
        private static final long serialVersionUID = 1L;

        public AudioLevelTimeoutException(String message) {
            super(message);
        }
    }

    static void checkLevel(MicCheckListener listener) throws AudioUtil.AudioUtilException {
        ByteArrayOutputStream sample = new ByteArrayOutputStream();
        long loudMillis = 0;
        long end = System.currentTimeMillis() + TIMEOUT_MILLIS;
        AudioUtil.record(AudioUtil.AudioDataFormat.PCM);
        try {
            InputStream in = AudioUtil.getAudioDataStreamRecorder();
            byte[] buffer = new byte[AudioUtil.AudioDataFormat.getRecordBufferSize()];
            while (loudMillis < SPEECH_MILLIS && System.currentTimeMillis() < end) {
                int n = in.read(buffer);
                if (n == -1) {
                    break;
                }
                sample.write(buffer, 0, n);
                if (peak(buffer, 0, n) >= SPEECH_PEAK) {
                    loudMillis += n * 1000L / (long) (AudioUtil.RECORD_PCM.getFrameRate() * AudioUtil.RECORD_PCM.getFrameSize());
                }
            }
        } catch (IOException e) {
            notify(listener, MCEventType.MC_FAILURE, sample.toByteArray());
            throw new AudioUtil.AudioUtilException("Recording failed during the microphone check", e);
        } finally {
            AudioUtil.recorderClose();
        }
        if (loudMillis < SPEECH_MILLIS) {
            notify(listener, MCEventType.MC_TIMEOUT, sample.toByteArray());
            throw new AudioLevelTimeoutException("No speech heard from the microphone within "
                    + TIMEOUT_MILLIS / 1000 + " seconds");
        }
        notify(listener, MCEventType.MC_SUCCESS, sample.toByteArray());
    }

    private static void notify(MicCheckListener listener, MCEventType status, byte[] pcm) {
        if (listener == null) {
            return;
        }
        File file = null;
        try {
            file = File.createTempFile("micCheck-", ".wav");
            file.deleteOnExit();
            AudioSystem.write(wavStream(pcm), AudioFileFormat.Type.WAVE, file);
        } catch (IOException e) {
            LOG.warn("Could not keep the microphone check sample", e);
            file = null;
        }
        listener.eventOccurred(status, file);
    }

    /** The largest absolute value of the 16 bit little-endian samples. */
    static int peak(byte[] pcm, int off, int len) {
        int peak = 0;
        for (int i = off; i + 1 < off + len; i += 2) {
            peak = Math.max(peak, Math.abs((short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8))));
        }
        return peak;
    }

    /** Recorded PCM as WAV file data. */
    static byte[] toWav(byte[] pcm) throws AudioUtil.AudioUtilException {
        ByteArrayOutputStream out = new ByteArrayOutputStream(pcm.length + 44);
        try {
            AudioSystem.write(wavStream(pcm), AudioFileFormat.Type.WAVE, out);
        } catch (IOException e) {
            throw new AudioUtil.AudioUtilException("Could not write WAV data", e);
        }
        return out.toByteArray();
    }

    private static AudioInputStream wavStream(byte[] pcm) {
        return new AudioInputStream(new ByteArrayInputStream(pcm), AudioUtil.RECORD_PCM,
                pcm.length / AudioUtil.RECORD_PCM.getFrameSize());
    }
}
