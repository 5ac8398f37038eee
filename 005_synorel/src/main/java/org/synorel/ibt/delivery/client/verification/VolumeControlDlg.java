/*
 * Edits the recording and playback volume preferences with two 0–100 sliders. The constructor
 * fills the sliders from AudioSettings and queues labels, sliders and spacers in the controls
 * list. displayWindow reloads the preferences into the sliders and shows the controls list as the
 * message of an OK/Cancel dialog, one entry per row in list order. The slider values are written
 * back to the preferences only when OK is pressed.
 */
package org.synorel.ibt.delivery.client.verification;

import java.awt.Component;
import java.awt.Font;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.JOptionPane;
import javax.swing.JSlider;

import org.synorel.iset.audio.AudioUtil.AudioSettings;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VolumeControlDlg {
	
	private static final Logger log = LoggerFactory.getLogger(VolumeControlDlg.class);

	private ArrayList<Object> controls = new ArrayList<Object>();
	private Component parent = null;	

	/**
	 * The constants are compile-time values, so they can be used here even though they are
	 * declared below; both sliders start at 0 until initSlider sets the stored value.
	 */
	private JSlider sliderRecordingVolume = new JSlider(JSlider.HORIZONTAL, SLIDER_MIN, SLIDER_MAX, SLIDER_INIT);
	public JSlider sliderPlaybackVolume = new JSlider(JSlider.HORIZONTAL, SLIDER_MIN, SLIDER_MAX, SLIDER_INIT);


	public static final int SLIDER_MIN = 0;
	public static final int SLIDER_MAX = 100;
	public static final int SLIDER_INIT = 0;


	public VolumeControlDlg(Component parent) 
	{
		super();
		this.parent = parent; 
		
		
		// A stored value outside 0–100 is clamped by JSlider.setValue, so for example 150 shows as
		// 100 and would be saved as 100 on OK.
		int volRecording = AudioSettings.getRecordingVolumFromPreference();
		int volPlayback = AudioSettings.getPlaybackVolumFromPreference();
		
		log.info("Initial values from preference ; Recording : {}, Playback {}", volRecording, volPlayback);
		
		initSlider(sliderRecordingVolume, volRecording);
		initSlider(sliderPlaybackVolume, volPlayback);

		controls.add("Recording volume :");
		controls.add(sliderRecordingVolume);
		controls.add(Box.createVerticalStrut(5));
		controls.add("Playback volume :");
		controls.add(sliderPlaybackVolume);
		controls.add(Box.createVerticalStrut(5));

	}

	private void initSlider(JSlider slider, int initialValue)
	{
		// Major ticks every 10 and minor ticks every 5 give 11 labelled marks, 0 to 100.
		slider.setMajorTickSpacing(10);
		slider.setMinorTickSpacing(5);
		slider.setPaintTicks(true);
		slider.setPaintLabels(true);
		slider.setFont(new Font("Serif", Font.ITALIC, 8));
		slider.setValue(initialValue);

	}


	/**
	 * true copies the slider values into the preferences; false loads the preferences into the
	 * sliders.
	 */
	public void doDataExchange(boolean bToForm) 
	{
		if(bToForm)
		{
			int volRecording = sliderRecordingVolume.getValue();
			int volPlayback = sliderPlaybackVolume.getValue();	
			
			AudioSettings.setRecordingVolumInPreference(volRecording);
			AudioSettings.setPlaybackVolumInPreference(volPlayback);
			
			log.info("New values set to preference ; Recording : {}, Playback {}", volRecording, volPlayback);
		}
		else
		{
			int volRecording = AudioSettings.getRecordingVolumFromPreference();
			int volPlayback = AudioSettings.getPlaybackVolumFromPreference();			
			sliderRecordingVolume.setValue(volRecording);
			sliderPlaybackVolume.setValue(volPlayback);
		}
	}

	public void displayWindow() 
	{
		// Sliders are refreshed from the preferences each time, so edits discarded by Cancel never
		// reappear.
		doDataExchange(false);
		
		// Cancel or closing the dialog leaves the preferences unchanged.
		if(JOptionPane.showConfirmDialog(parent, controls.toArray(), "Audio Settings", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION)
		{
			doDataExchange(true);
		}
	}

	public static void main(String args[])
	{}
}
