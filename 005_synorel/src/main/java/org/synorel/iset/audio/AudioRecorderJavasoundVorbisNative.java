package org.synorel.iset.audio;

import java.io.File;

import ws.schild.jave.AudioAttributes;
import ws.schild.jave.Encoder;
import ws.schild.jave.EncoderException;
import ws.schild.jave.EncodingAttributes;
import ws.schild.jave.MultimediaObject;

/**
 * Converts recorded speech files (Opus or Speex in Ogg) to Ogg Vorbis through the ffmpeg encoder
 * of JAVE.
 */
public final class AudioRecorderJavasoundVorbisNative {

    private AudioRecorderJavasoundVorbisNative() {
    }

    /** A file could not be converted. */
    public static class AudioConversionException extends Exception {
        private static final long serialVersionUID = 1L;

        public AudioConversionException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    /** Told about a damaged source file: whether the conversion got over it, and the error. */
    public interface ProblemListener {
        void problemOccurred(File sourceFile, boolean isCorrected, Exception originalException);
    }

    public static void convertFileOpusToVorbisNoStreams(File source, File ogg, ProblemListener listener)
            throws AudioConversionException {
        convert(source, ogg, listener);
    }

    public static void convertFileSpeexToVorbisNoStreams(File source, File ogg, ProblemListener listener)
            throws AudioConversionException {
        convert(source, ogg, listener);
    }

    private static void convert(File source, File ogg, ProblemListener listener) throws AudioConversionException {
        AudioAttributes audio = new AudioAttributes();
        audio.setCodec("libvorbis");
        EncodingAttributes attributes = new EncodingAttributes();
        attributes.setFormat("ogg");
        attributes.setAudioAttributes(audio);
        try {
            new Encoder().encode(new MultimediaObject(source), ogg, attributes);
        } catch (EncoderException | IllegalArgumentException e) {
            if (listener != null) {
                listener.problemOccurred(source, false, e);
            }
            throw new AudioConversionException("Could not convert " + source + " to Ogg Vorbis", e);
        }
    }

    /**
     * Adds read and execute permission for everyone to an encoder executable (outside Windows).
     */
    public static void chmodAddPermsRX(File executable) {
        executable.setReadable(true, false);
        executable.setExecutable(true, false);
    }
}
