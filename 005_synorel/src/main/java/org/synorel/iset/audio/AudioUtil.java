package org.synorel.iset.audio;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.prefs.Preferences;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;

import org.synorel.audiodsp.AudioDSPEvent;
import org.synorel.audiodsp.AudioDSPListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Plays and records item audio through Java Sound: one player and one recorder at a time, the
 * play and record levels, and the microphone and PC checks. Recordings are 16 kHz 16 bit mono
 * PCM; the formats that need a codec (Vorbis, Speex, MP3) play where an installed Java Sound
 * provider decodes them and are otherwise refused with an AudioUtilException.
 */
public final class AudioUtil {

    private static final Logger LOG = LoggerFactory.getLogger(AudioUtil.class);

    /** Test setting: play everything faster (a "chipmunk" voice), by UTEST_FAST_PLAYBACK_SPEED. */
    public static final String UTEST_FORCE_FAST_PLAYBACK = "org.synorel.iset.audio.AudioUtil.ForceFastPlayback";
    /** Test setting: the speed factor of the fast playback, 2 if unset. */
    public static final String UTEST_FAST_PLAYBACK_SPEED = "org.synorel.iset.audio.AudioUtil.FastPlaybackSpeed";
    /** Test setting: the microphone level check always fails. */
    public static final String UTEST_FORCE_MIC_LEVEL_FAIL = "org.synorel.iset.audio.AudioUtil.ForceMicLevelFail";
    /** The record format (PCM, SPEEX or VORBIS), PCM if unset. */
    public static final String RECORD_FORMAT = "org.synorel.iset.audio.AudioUtil.RecordFormat";
    /** When true the record reader thread keeps its normal priority. */
    public static final String SKIP_THREAD_PRIORITY_RECORD = "org.synorel.iset.audio.AudioUtil.SkipThreadPriorityRecord";
    /** The priority of the record reader thread, Thread.MAX_PRIORITY if unset. */
    public static final String THREAD_PRIORITY_RECORD = "org.synorel.iset.audio.AudioUtil.ThreadPriorityRecord";

    /** The format of every recording: 16 kHz, 16 bit, mono, signed, little endian. */
    static final AudioFormat RECORD_PCM = new AudioFormat(16000f, 16, 1, true, false);

    /** Length of the sample recorded and played back by the PC check. */
    static final int PC_CHECK_RECORD_MILLIS = 5000;

    private static final List<UpdateListenerAdapter> playerAdapters = new CopyOnWriteArrayList<UpdateListenerAdapter>();
    private static Player player;
    private static TargetDataLine recordLine;
    private static RecordStream recordStream;
    private static AudioDSPListener recorderDSPListener;
    private static volatile boolean micCheckRunning;
    private static int levelPlay = AudioSettings.getPlaybackVolumFromPreference();
    private static int levelRecord = AudioSettings.getRecordingVolumFromPreference();

    private AudioUtil() {
    }

    /** A failure of the sound system or of the audio data. */
    public static class AudioUtilException extends Exception {
        private static final long serialVersionUID = 1L;

        public AudioUtilException(String message) {
            super(message);
        }

        public AudioUtilException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    /** The microphone check did not find a usable input level. */
    public static class MicrophoneCheckException extends AudioUtilException {
        private static final long serialVersionUID = 1L;

        public MicrophoneCheckException(String message) {
            super(message);
        }
    }

    /** The data formats of item audio and recordings. */
    public enum AudioDataFormat {
        PCM, AU, VORBIS, SPEEX, MP3;

        /** The format recordings are made in: the RECORD_FORMAT setting, PCM by default. */
        public static AudioDataFormat getDefaultRecordFormat() {
            return valueOf(System.getProperty(RECORD_FORMAT, "PCM").trim().toUpperCase());
        }

        /** Bytes read from the recorder at a time: 100 ms of recorded PCM. */
        public static int getRecordBufferSize() {
            return (int) (RECORD_PCM.getFrameRate() / 10) * RECORD_PCM.getFrameSize();
        }
    }

    /** A change of the player's state. */
    public static class UpdateEvent {
        public static final String START = "START";
        public static final String FINISHED = "FINISHED";

        private final String type;

        UpdateEvent(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }
    }

    /** Told when the player starts and when it reaches the end of the audio. */
    public interface UpdateListener {
        void audioUpdate(UpdateEvent e);
    }

    /** Registration of an UpdateListener with the player. */
    public static final class UpdateListenerAdapter {
        private final UpdateListener listener;

        UpdateListenerAdapter(UpdateListener listener) {
            this.listener = listener;
        }
    }

    /** The steps of the PC check. */
    public enum PCCheckEvent {
        PCC_EVENT_MICCHECK_SUCCESS, PCC_EVENT_RECORD_STOPPED
    }

    /** Told about the steps of the PC check. */
    public interface PCCheckListener {
        void pcCheckActionPerformed(PCCheckEvent event);
    }

    /** The record and playback volumes (0 to 100) kept in the user's preferences. */
    public static final class AudioSettings {
        private static final Preferences PREFS = Preferences.userNodeForPackage(AudioUtil.class);
        private static final int DEFAULT_VOLUME = 80;

        private AudioSettings() {
        }

        public static int getRecordingVolumFromPreference() {
            return PREFS.getInt("recordingVolume", DEFAULT_VOLUME);
        }

        public static int getPlaybackVolumFromPreference() {
            return PREFS.getInt("playbackVolume", DEFAULT_VOLUME);
        }

        public static void setRecordingVolumInPreference(int volume) {
            PREFS.putInt("recordingVolume", volume);
        }

        public static void setPlaybackVolumInPreference(int volume) {
            PREFS.putInt("playbackVolume", volume);
        }
    }

    public static UpdateListenerAdapter createUpdateListenerAdapter(UpdateListener listener) {
        return new UpdateListenerAdapter(listener);
    }

    public static void addPlayerUpdateAdapter(UpdateListenerAdapter adapter) {
        playerAdapters.add(adapter);
    }

    public static void removePlayerUpdateAdapter(UpdateListenerAdapter adapter) {
        playerAdapters.remove(adapter);
    }

    private static void firePlayerUpdate(String type) {
        UpdateEvent event = new UpdateEvent(type);
        for (UpdateListenerAdapter adapter : playerAdapters) {
            adapter.listener.audioUpdate(event);
        }
    }

    /** Starts playing the data; any playback still running is stopped first. */
    public static void play(AudioDataFormat format, byte[] data, ProgressListener progress) throws AudioUtilException {
        play(format, new ByteArrayInputStream(data), progress);
    }

    /** Starts playing the stream; any playback still running is stopped first. */
    public static synchronized void play(AudioDataFormat format, InputStream data, ProgressListener progress)
            throws AudioUtilException {
        playerClose();
        AudioInputStream pcm = openPcm(format, data);
        AudioFormat lineFormat = pcm.getFormat();
        if (Boolean.getBoolean(UTEST_FORCE_FAST_PLAYBACK)) {
            float speed = Integer.getInteger(UTEST_FAST_PLAYBACK_SPEED, 2);
            lineFormat = new AudioFormat(lineFormat.getEncoding(), lineFormat.getSampleRate() * speed,
                    lineFormat.getSampleSizeInBits(), lineFormat.getChannels(), lineFormat.getFrameSize(),
                    lineFormat.getFrameRate() * speed, lineFormat.isBigEndian());
        }
        SourceDataLine line = (SourceDataLine) openLine(AudioMixerFinder.findTargetSpeakerMixer(),
                new DataLine.Info(SourceDataLine.class, lineFormat), lineFormat);
        setGain(line, levelPlay);
        player = new Player(pcm, line, progress);
        player.start();
    }

    /** Plays the data and returns when it has been played. */
    public static void playBlockUntilEnd(AudioDataFormat format, byte[] data, ProgressListener progress)
            throws AudioUtilException {
        Player p;
        synchronized (AudioUtil.class) {
            play(format, data, progress);
            p = player;
        }
        try {
            p.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new AudioUtilException("Interrupted while playing", e);
        }
    }

    /** Stops the playback, if one runs. */
    public static synchronized void playerClose() {
        if (player != null) {
            player.stopPlaying();
            player = null;
        }
    }

    /** Starts recording from the microphone. */
    public static synchronized void record(AudioDataFormat format) throws AudioUtilException {
        if (format != AudioDataFormat.PCM) {
            throw new AudioUtilException("No " + format + " encoder available; set " + RECORD_FORMAT + " to PCM");
        }
        recorderClose();
        recordLine = (TargetDataLine) openLine(AudioMixerFinder.findSourceMicrophoneMixer(),
                new DataLine.Info(TargetDataLine.class, RECORD_PCM), RECORD_PCM);
        setGain(recordLine, levelRecord);
        recordLine.start();
        recordStream = new RecordStream(new AudioInputStream(recordLine));
        LOG.info("Recording started on {}", recordLine.getLineInfo());
    }

    /** The recorded PCM data while the recorder runs; it ends when the recorder is closed. */
    public static synchronized InputStream getAudioDataStreamRecorder() {
        return recordStream;
    }

    public static synchronized boolean isRunningRecorder() {
        return recordLine != null && recordLine.isOpen();
    }

    /** Stops the recording and reports its levels to the recorder's DSP listener. */
    public static synchronized void recorderClose() {
        if (recordLine == null) {
            return;
        }
        recordLine.stop();
        recordLine.close();
        recordLine = null;
        RecordStream stream = recordStream;
        AudioDSPListener dsp = recorderDSPListener;
        if (dsp != null && stream != null) {
            dsp.analyzed(new AudioDSPEvent(AudioDSPEvent.Type.INFO, null,
                    "bytes=" + stream.bytes + ", peak=" + stream.peak));
            if (stream.bytes > 0 && stream.peak == 0) {
                // C1: the microphone delivered silence only
                dsp.analyzed(new AudioDSPEvent(AudioDSPEvent.Type.PROBLEM_WARNING, "C1", "no input signal"));
            }
            dsp.analyzed(new AudioDSPEvent(AudioDSPEvent.Type.DETECTION_COMPLETED, null, "recording closed"));
        }
    }

    public static boolean isSkipThreadPriorityRecord() {
        return Boolean.getBoolean(SKIP_THREAD_PRIORITY_RECORD);
    }

    public static int getThreadPriorityRecord() {
        return Integer.getInteger(THREAD_PRIORITY_RECORD, Thread.MAX_PRIORITY);
    }

    /** Sets the listener told about the levels of the next recordings. */
    public static synchronized void setRecorderDSPListener(AudioDSPListener listener) throws AudioUtilException {
        if (isRunningRecorder()) {
            throw new AudioUtilException("The DSP listener cannot change while recording");
        }
        recorderDSPListener = listener;
    }

    /** Sets the playback volume, 0 to 100. */
    public static synchronized void setLevelPlay(int level) throws AudioUtilException {
        levelPlay = checkLevel(level);
        if (player != null) {
            setGain(player.line, levelPlay);
        }
    }

    public static synchronized int getLevelPlay() throws AudioUtilException {
        return levelPlay;
    }

    /** Sets the recording volume, 0 to 100. */
    public static synchronized void setLevelRecord(int level) throws AudioUtilException {
        levelRecord = checkLevel(level);
        if (recordLine != null) {
            setGain(recordLine, levelRecord);
        }
    }

    public static synchronized int getLevelRecord() throws AudioUtilException {
        return levelRecord;
    }

    private static int checkLevel(int level) throws AudioUtilException {
        if (level < 0 || level > 100) {
            throw new AudioUtilException("Volume level out of range 0..100: " + level);
        }
        return level;
    }

    /** Stops playback and recording and gives the mixers back their settings. */
    public static void closeAllAndRestoreState() throws AudioUtilException {
        playerClose();
        recorderClose();
        try {
            AudioMixer.restoreState();
        } catch (AudioMixer.AudioMixerException e) {
            throw new AudioUtilException("Could not restore the mixer state", e);
        }
    }

    /** Number of PCM bytes the data decodes to. */
    public static long getPCMTotalBytes(AudioDataFormat format, byte[] data) throws AudioUtilException {
        return getPCMTotalBytes(format, new ByteArrayInputStream(data), data.length);
    }

    /** Number of PCM bytes the stream of the given length decodes to; the stream is read through. */
    public static long getPCMTotalBytes(AudioDataFormat format, InputStream data, long length) throws AudioUtilException {
        AudioInputStream pcm = openPcm(format, data);
        try {
            long frames = pcm.getFrameLength();
            if (frames != AudioSystem.NOT_SPECIFIED) {
                return frames * pcm.getFormat().getFrameSize();
            }
            long total = 0;
            byte[] buffer = new byte[8192];
            for (int n; (n = pcm.read(buffer)) != -1;) {
                total += n;
            }
            return total;
        } catch (IOException e) {
            throw new AudioUtilException("Could not read " + format + " audio of " + length + " bytes", e);
        } finally {
            try {
                pcm.close();
            } catch (IOException e) {
                LOG.debug("close failed", e);
            }
        }
    }

    /** A description of the audio format found at the start of the data, e.g. a RIFF header. */
    public static String getAudioFormatInfo(byte[] header) {
        try {
            AudioFileFormat fileFormat = AudioSystem.getAudioFileFormat(new ByteArrayInputStream(header));
            return fileFormat.getType() + ", " + fileFormat.getFormat();
        } catch (UnsupportedAudioFileException | IOException e) {
            return "unknown audio format";
        }
    }

    public static boolean isRunningMicCheck() {
        return micCheckRunning;
    }

    /** Checks that the microphone delivers a usable level; the listener gets the check's sample. */
    public static void checkMicrophone(AudioLevel.MicCheckListener listener) throws AudioUtilException {
        synchronized (AudioUtil.class) {
            if (micCheckRunning) {
                throw new IllegalStateException("A microphone check is already running");
            }
            micCheckRunning = true;
        }
        try {
            if (Boolean.getBoolean(UTEST_FORCE_MIC_LEVEL_FAIL)) {
                throw new MicrophoneCheckException("Microphone level check failed (forced by " + UTEST_FORCE_MIC_LEVEL_FAIL + ")");
            }
            AudioLevel.checkLevel(listener);
        } finally {
            micCheckRunning = false;
        }
    }

    /**
     * The PC check: the microphone check, then a short recording that is kept in PCCheckAudio and
     * played back. A listener that is also an AudioDSPListener gets the recording's levels.
     */
    public static void doPCCheck(PCCheckListener listener, AudioLevel.MicCheckListener micListener) throws AudioUtilException {
        checkMicrophone(micListener);
        listener.pcCheckActionPerformed(PCCheckEvent.PCC_EVENT_MICCHECK_SUCCESS);
        if (listener instanceof AudioDSPListener) {
            setRecorderDSPListener((AudioDSPListener) listener);
        }
        ByteArrayOutputStream sample = new ByteArrayOutputStream();
        record(AudioDataFormat.PCM);
        try {
            InputStream in = getAudioDataStreamRecorder();
            byte[] buffer = new byte[AudioDataFormat.getRecordBufferSize()];
            long end = System.currentTimeMillis() + PC_CHECK_RECORD_MILLIS;
            while (System.currentTimeMillis() < end) {
                int n = in.read(buffer);
                if (n == -1) {
                    break;
                }
                sample.write(buffer, 0, n);
            }
        } catch (IOException e) {
            throw new AudioUtilException("Recording failed", e);
        } finally {
            recorderClose();
        }
        listener.pcCheckActionPerformed(PCCheckEvent.PCC_EVENT_RECORD_STOPPED);
        byte[] pcm = sample.toByteArray();
        if (!AudioProcessing.isBypassAGC()) {
            pcm = AudioProcessing.applyAGC(pcm);
        }
        byte[] wav = AudioLevel.toWav(pcm);
        PCCheckAudio.setCapturedData(wav);
        playBlockUntilEnd(AudioDataFormat.PCM, wav, null);
    }

    /** Decodes the data to 16 bit signed PCM. */
    static AudioInputStream openPcm(AudioDataFormat format, InputStream data) throws AudioUtilException {
        try {
            AudioInputStream in = AudioSystem.getAudioInputStream(data.markSupported() ? data : new BufferedInputStream(data));
            AudioFormat src = in.getFormat();
            if (!AudioFormat.Encoding.PCM_SIGNED.equals(src.getEncoding()) || src.getSampleSizeInBits() != 16) {
                AudioFormat pcm = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, src.getSampleRate(), 16,
                        src.getChannels(), src.getChannels() * 2, src.getSampleRate(), false);
                in = AudioSystem.getAudioInputStream(pcm, in);
            }
            return in;
        } catch (UnsupportedAudioFileException | IllegalArgumentException e) {
            throw new AudioUtilException("No decoder available for " + format + " audio", e);
        } catch (IOException e) {
            throw new AudioUtilException("Could not read " + format + " audio", e);
        }
    }

    private static Line openLine(Mixer mixer, DataLine.Info info, AudioFormat format) throws AudioUtilException {
        try {
            Line line = (mixer != null && mixer.isLineSupported(info)) ? mixer.getLine(info) : AudioSystem.getLine(info);
            if (line instanceof SourceDataLine) {
                ((SourceDataLine) line).open(format);
            } else {
                ((TargetDataLine) line).open(format);
            }
            return line;
        } catch (LineUnavailableException | IllegalArgumentException | SecurityException e) {
            throw new AudioUtilException("No audio device for " + format, e);
        }
    }

    /** Sets a line's gain from a volume of 0 to 100, where the line has a gain control. */
    private static void setGain(Line line, int level) {
        if (line.isControlSupported(FloatControl.Type.MASTER_GAIN)) {
            FloatControl gain = (FloatControl) line.getControl(FloatControl.Type.MASTER_GAIN);
            float db = level <= 0 ? gain.getMinimum() : (float) (20 * Math.log10(level / 100.0));
            gain.setValue(Math.max(gain.getMinimum(), Math.min(gain.getMaximum(), db)));
        }
    }

    /** Feeds decoded audio to the sound device and tells the listeners about start and end. */
    private static final class Player extends Thread {
        private final AudioInputStream pcm;
        private final SourceDataLine line;
        private final ProgressListener progress;
        private volatile boolean stopped;

        Player(AudioInputStream pcm, SourceDataLine line, ProgressListener progress) {
            super("AudioUtil player");
            this.pcm = pcm;
            this.line = line;
            this.progress = progress;
            setDaemon(true);
        }

        void stopPlaying() {
            stopped = true;
            line.stop();
            line.flush();
            line.close();
        }

        @Override
        public void run() {
            byte[] buffer = new byte[line.getBufferSize() > 0 ? Math.min(line.getBufferSize(), 16384) : 16384];
            buffer = new byte[buffer.length - buffer.length % Math.max(1, line.getFormat().getFrameSize())];
            try {
                line.start();
                firePlayerUpdate(UpdateEvent.START);
                for (int n; !stopped && (n = pcm.read(buffer)) != -1;) {
                    line.write(buffer, 0, n);
                    if (progress != null) {
                        progress.bytesRead(n);
                    }
                }
                if (!stopped) {
                    line.drain();
                    line.close();
                    firePlayerUpdate(UpdateEvent.FINISHED);
                }
            } catch (IOException e) {
                LOG.error("Playback failed", e);
                line.close();
            } finally {
                try {
                    pcm.close();
                } catch (IOException e) {
                    LOG.debug("close failed", e);
                }
            }
        }
    }

    /** The recorder's data, with its peak level kept for the DSP report. */
    private static final class RecordStream extends InputStream {
        private final AudioInputStream in;
        private long bytes;
        private int peak;

        RecordStream(AudioInputStream in) {
            this.in = in;
        }

        @Override
        public int read() throws IOException {
            byte[] one = new byte[1];
            return read(one, 0, 1) == -1 ? -1 : one[0] & 0xff;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            int n = in.read(b, off, len - len % 2);
            if (n <= 0) {
                return n == 0 && !isRunningRecorder() ? -1 : n;
            }
            bytes += n;
            peak = Math.max(peak, AudioLevel.peak(b, off, n));
            return n;
        }

        @Override
        public void close() throws IOException {
            in.close();
        }
    }
}
