package org.synorel.iset.audio;

import java.awt.Component;
import java.awt.GridLayout;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Lets the user choose the recording and playback devices where there are several, and keeps the
 * choice in the preferences that AudioMixerFinder reads.
 */
public class AudioMixerChooser {

    private final Component parent;
    private boolean displayChooseDevices;

    public AudioMixerChooser(Component parent) {
        this.parent = parent;
    }

    /** True when there is more than one recording or more than one playback device. */
    public boolean isMultipleDevicesFound() {
        return AudioMixerFinder.getSourceMicrophoneMixers().size() > 1
                || AudioMixerFinder.getTargetSpeakerMixers().size() > 1;
    }

    /** Whether doMixerPreferenceSelection asks the user. */
    public void setDisplayChooseDevices(boolean display) {
        displayChooseDevices = display;
    }

    /** Asks the user for the devices, when set to, and keeps the answer. */
    public void doMixerPreferenceSelection() {
        if (!displayChooseDevices) {
            return;
        }
        JComboBox<String> mics = combo(AudioMixerFinder.getSourceMicrophoneMixers(),
                AudioMixerFinder.getSourceMicrophoneMixerPreference());
        JComboBox<String> speakers = combo(AudioMixerFinder.getTargetSpeakerMixers(),
                AudioMixerFinder.getTargetSpeakerMixerPreference());
        JPanel panel = new JPanel(new GridLayout(4, 1));
        panel.add(new JLabel("Microphone:"));
        panel.add(mics);
        panel.add(new JLabel("Speakers:"));
        panel.add(speakers);
        if (JOptionPane.showConfirmDialog(parent, panel, "Choose Audio Devices", JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION) {
            AudioMixerFinder.setSourceMicrophoneMixerPreference((String) mics.getSelectedItem());
            AudioMixerFinder.setTargetSpeakerMixerPreference((String) speakers.getSelectedItem());
        }
    }

    private static JComboBox<String> combo(List<String> names, String selected) {
        JComboBox<String> box = new JComboBox<String>(names.toArray(new String[0]));
        if (names.contains(selected)) {
            box.setSelectedItem(selected);
        }
        return box;
    }
}
