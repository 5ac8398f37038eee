package org.synorel.iset.audio;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.BooleanControl;
import javax.sound.sampled.CompoundControl;
import javax.sound.sampled.Control;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.Port;

/**
 * The sound card's port controls: whether there are any (a "no ports" mixer leaves the volumes to
 * the operating system's own settings) and the mute of the microphone monitor, which plays the
 * microphone through the speakers and can cause feedback.
 */
public final class AudioMixer {

    private static boolean forceNoPorts = Boolean.getBoolean("org.synorel.iset.audio.AudioMixer.ForceNoPorts");
    private static Boolean micPlayMuteBefore;

    private AudioMixer() {
    }

    /** A port control could not be read or set. */
    public static class AudioMixerException extends Exception {
        private static final long serialVersionUID = 1L;

        public AudioMixerException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    /** When set, the port controls are not used even where the sound card has them. */
    public static void setForceNoPorts(boolean noPorts) {
        forceNoPorts = noPorts;
    }

    public static boolean isForceNoPorts() {
        return forceNoPorts;
    }

    /** True when the port controls are not used: forced, or the sound card has none. */
    public static boolean isNoPortsMixer() {
        if (forceNoPorts) {
            return true;
        }
        for (Mixer.Info info : AudioSystem.getMixerInfo()) {
            Mixer mixer = AudioSystem.getMixer(info);
            if (mixer.isLineSupported(Port.Info.SPEAKER) || mixer.isLineSupported(Port.Info.HEADPHONE)
                    || mixer.isLineSupported(Port.Info.MICROPHONE)) {
                return false;
            }
        }
        return true;
    }

    /** True when the speaker port has a mute for the microphone monitor. */
    public static boolean hasMicPlayControl() {
        try {
            return withMicPlayMute(null) != null;
        } catch (AudioMixerException e) {
            return false;
        }
    }

    /** Mutes or unmutes the microphone monitor; the first change is undone by restoreState. */
    public static void setMuteMicPlay(boolean mute) throws AudioMixerException {
        Boolean before = withMicPlayMute(Boolean.valueOf(mute));
        if (before != null && micPlayMuteBefore == null) {
            micPlayMuteBefore = before;
        }
    }

    /** Gives the microphone monitor back the mute it had before setMuteMicPlay. */
    static void restoreState() throws AudioMixerException {
        if (micPlayMuteBefore != null) {
            withMicPlayMute(micPlayMuteBefore);
            micPlayMuteBefore = null;
        }
    }

    /** Reads the microphone monitor's mute and sets it when mute is not null; null if none. */
    private static Boolean withMicPlayMute(Boolean mute) throws AudioMixerException {
        if (forceNoPorts) {
            return null;
        }
        for (Mixer.Info info : AudioSystem.getMixerInfo()) {
            Mixer mixer = AudioSystem.getMixer(info);
            if (!mixer.isLineSupported(Port.Info.SPEAKER)) {
                continue;
            }
            try {
                Line port = mixer.getLine(Port.Info.SPEAKER);
                boolean wasOpen = port.isOpen();
                port.open();
                try {
                    for (Control control : port.getControls()) {
                        if (control instanceof CompoundControl && control.getType().toString().toLowerCase().contains("mic")) {
                            for (Control member : ((CompoundControl) control).getMemberControls()) {
                                if (member.getType() == BooleanControl.Type.MUTE) {
                                    BooleanControl muteControl = (BooleanControl) member;
                                    Boolean before = Boolean.valueOf(muteControl.getValue());
                                    if (mute != null) {
                                        muteControl.setValue(mute.booleanValue());
                                    }
                                    return before;
                                }
                            }
                        }
                    }
                } finally {
                    if (!wasOpen) {
                        port.close();
                    }
                }
            } catch (LineUnavailableException | SecurityException e) {
                throw new AudioMixerException("Speaker port of " + info.getName() + " not available", e);
            }
        }
        return null;
    }
}
