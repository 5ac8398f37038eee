package org.synorel.iset.audio;

import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;

/**
 * Finds the sound devices for recording and playback: the ones named in the user's preferences,
 * else the system default (null).
 */
public final class AudioMixerFinder {

    private static final Preferences PREFS = Preferences.userNodeForPackage(AudioMixerFinder.class);
    private static final String MIC_PREFERENCE = "sourceMicrophoneMixer";
    private static final String SPEAKER_PREFERENCE = "targetSpeakerMixer";

    private AudioMixerFinder() {
    }

    /** Name of the preferred recording device, empty if none. */
    public static String getSourceMicrophoneMixerPreference() {
        return PREFS.get(MIC_PREFERENCE, "");
    }

    /** Name of the preferred playback device, empty if none. */
    public static String getTargetSpeakerMixerPreference() {
        return PREFS.get(SPEAKER_PREFERENCE, "");
    }

    static void setSourceMicrophoneMixerPreference(String name) {
        PREFS.put(MIC_PREFERENCE, name == null ? "" : name);
    }

    static void setTargetSpeakerMixerPreference(String name) {
        PREFS.put(SPEAKER_PREFERENCE, name == null ? "" : name);
    }

    /** Names of the devices that can record. */
    static List<String> getSourceMicrophoneMixers() {
        return mixersSupporting(new DataLine.Info(TargetDataLine.class, AudioUtil.RECORD_PCM));
    }

    /** Names of the devices that can play. */
    static List<String> getTargetSpeakerMixers() {
        return mixersSupporting(new DataLine.Info(SourceDataLine.class, AudioUtil.RECORD_PCM));
    }

    /** The preferred recording device, or null for the system default. */
    static Mixer findSourceMicrophoneMixer() {
        return find(getSourceMicrophoneMixerPreference());
    }

    /** The preferred playback device, or null for the system default. */
    static Mixer findTargetSpeakerMixer() {
        return find(getTargetSpeakerMixerPreference());
    }

    private static Mixer find(String name) {
        if (name.length() == 0) {
            return null;
        }
        for (Mixer.Info info : AudioSystem.getMixerInfo()) {
            if (info.getName().equals(name)) {
                return AudioSystem.getMixer(info);
            }
        }
        return null;
    }

    private static List<String> mixersSupporting(DataLine.Info line) {
        List<String> names = new ArrayList<String>();
        for (Mixer.Info info : AudioSystem.getMixerInfo()) {
            if (AudioSystem.getMixer(info).isLineSupported(line)) {
                names.add(info.getName());
            }
        }
        return names;
    }
}
