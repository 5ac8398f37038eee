/*
 * Runs the audio verification step as a Swing test panel, in one of two forms: a full
 * record-and-playback check, or a play-only check. The first constructor builds the extra
 * controls. These are "Use Windows Settings", "Choose Audio Devices", "Bypass AGC" and the audio
 * settings button. showPreImpl attaches them and their listeners, and showPostImpl detaches them
 * again. runTest loads the native library and then either plays bundled instructions or runs a
 * microphone calibration, recording and playback cycle. In that cycle, CaptureListener events
 * advance the user dialogs and MicCheckDumpListener dumps the calibration files. The outcome
 * depends on the user's yes/no answer. The checkbox states are mirrored into static settings on
 * AudioMixer and AudioProcessing, and the captured audio lives in PCCheckAudio, so both outlive
 * this object.
 */
package org.synorel.ibt.delivery.client.verification;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.BooleanControl;
import javax.sound.sampled.CompoundControl;
import javax.sound.sampled.Control;
import javax.sound.sampled.EnumControl;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.ToolTipManager;

import org.synorel.audiodsp.AudioDSPEvent;
import org.synorel.ibt.delivery.client.collector.AudioDSPListenerImpl;
import org.synorel.ibt.delivery.client.collector.Dumper;
import org.synorel.ibt.delivery.client.collector.DumperServicesImpl;
import org.synorel.ibt.delivery.client.wnative.Native;
import org.synorel.ibt.delivery.common.componentdata.CandidateKey;
import org.synorel.ibt.delivery.common.verification.VerificationToolConstants;
import org.synorel.ibt.plugin.client.ControllerException;
import org.synorel.ibt.plugin.client.DumperServices;
import org.synorel.iset.audio.AudioLevel;
import org.synorel.iset.audio.AudioMixer;
import org.synorel.iset.audio.AudioMixerChooser;
import org.synorel.iset.audio.AudioMixerFinder;
import org.synorel.iset.audio.AudioProcessing;
import org.synorel.iset.audio.AudioUtil;
import org.synorel.iset.audio.PCCheckAudio;
import org.synorel.util.os.Platform;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Encapsulation of the audio test.
 */
final class AudioTest extends BaseTest {

	/**
	 * the logger
	 */
	private static final Logger logger = LoggerFactory
			.getLogger(AudioTest.class);

	/**
	 * play type audio.
	 */
	boolean isPlayOnly = false;

	/**
	 * Dialog titles for the calibration, recording, playback and play-only prompts used by runTest
	 * and the event handlers.
	 */
	static final String MIC_CHECK_TITLE = "Microphone Calibration";
	static final String RECORDING_CHECK_TITLE = "Recording Check";
	static final String PLAYBACK_CHECK_TITLE = "Playback Check";
	static final String PLAY_ONLY_CHECK_TITLE = "Audio Play Check";

	/**
	 * the audio test description.
	 */
	static final String AUDIO_TEST_DESCRIPTION = "For some assessments delivered via ETS iBT delivery, audio recording and \n"
			+ "playback may be necessary. This test will verify this computer's capability to capture speech as well as to play audio.\n\n"
			+ "The test includes the following three steps:\n"
			+ "(1) Calibrate microphone.\n"
			+ "(2) Record a speech sample.\n" + "(3) Play back the speech sample.";

	/**
	 * Description shown by the play-only constructor in place of AUDIO_TEST_DESCRIPTION.
	 */
	static final String AUDIO_TEST_PLAY_ONLY_DESCRIPTION = "For some assessments, audio play may be necessary. This test will verify this\n" +
			"computer's capability to play audio.\n\n" +
			"To carry out this test, first plug in your headset. Next, click 'Run Test' and listen to\n" +
			"the instructions that are read to you. If you cannot hear them, check\n" +
			"your headset and audio settings and try the test again.";

	/**
	 * Starts with a literal "<HTML>" prefix, which runTest strips when it prepends
	 * NOPORTS_MIXER_MESSAGE, so the combined text keeps a single HTML wrapper.
	 */
	static final String MIC_CHECK_MESSAGE = "<HTML>After you click \"OK\" below, the microphone calibration will begin.<BR>"
			+ "Please speak clearly into your microphone and continue speaking <BR>"
			+ "until the next message appears.<BR><BR>Click on \"OK\" to begin microphone calibration.</HTML>";

	/**
	 * Shown by onMicCheckSuccess once calibration has succeeded.
	 */
	static final String RECORDING_CHECK_MESSAGE = "<HTML>The microphone calibration was successful.<BR><BR>After you click \"OK\" below, the recording check will begin.<BR>"
			+ "Please read the text displayed on the screen. Speak clearly into<BR>"
			+ "your microphone and continue speaking until the next message<BR>"
			+ "appears.<BR><BR>Click on \"OK\" to start the recording check.</HTML>";

	/**
	 * Plain text, not HTML, because it replaces the description area for the duration of the
	 * recording; onRecordStopped puts AUDIO_TEST_DESCRIPTION back.
	 */
	static final String RECORDING_CHECK_PHRASE_MESSAGE = "Please record the following passage. Repeat if necessary:\n\n"
			+ "\"I am a test center administrator at [name of your center].\n"
			+ "This test center is located in the city of [name of your city] in the\n"
			+ "country of [name of your country].\n"
			+ "My name is [your name].\n"
			+ "I will be administering the test on [today's month,day,and year].\"";

	/**
	 * Shown by onRecordStopped before the recorded sample is played back.
	 */
	static final String PLAYBACK_CHECK_MESSAGE = "<HTML>Recording has stopped. You will now hear what was recorded.<BR><BR>Click on \"OK\" to start playback.</HTML>";

	static final String PLAYBACK_CHECK_DISAPPROVAL_MESSAGE = "<html>Please correct the audio problem and repeat the test,<br>"
			+ "or call the helpdesk for support.<br><br>"
			+ "<FONT color='red'>DO NOT test the candidate until the audio problem<br>has been resolved.</FONT></html>";

	// No-ports mixer warning dialog info.
	static final String NOPORTS_MIXER_TITLE = "Verify Native Mixer Settings";

	/**
	 * Has no enclosing HTML tags, because runTest wraps it together with the calibration message.
	 */
	static final String NOPORTS_MIXER_MESSAGE = "Important: Before running this audio test, ensure that your audio devices are"
			+ "<BR>functioning properly by carrying out the following steps:"
			+ "<BR>   1. Plug the headset into your computer's audio jacks, if not already done."
			+ "<BR>   2. Use Windows Sound Recorder to record a speech sample."
			+ "<BR>   3. Play back the recorded sample to confirm that it is clearly audible.";

	/**
	 * Checkbox to disable port support.
	 */
	private final JCheckBox chkNoPorts;

	/**
	 * Listener for checkbox to disable port support.
	 */
	private final ActionListener atnListenerChkNoPorts;

	/**
	 * Panel for checkbox and button to disable port support.
	 */
	private final JPanel pnlNoPorts;

	/**
	 * Panel for the choose devices and bypass AGC checkboxes.
	 */
	private final JPanel pnlBypassAGC;

	/**
	 * Panel for audio volume settings button.
	 */
	private final JPanel pnlAudioSettings;

	/**
	 * Checkbox to bypass AGC.
	 */
	private final JCheckBox chkBypassAGC;

	/**
	 * Listener for checkbox to bypass AGC.
	 */
	private final ActionListener atnListenerChkBypassAGC;

	/**
	 * Mouse listener for Bypass AGC test panel.
	 */
	private final MouseAdapter msaBypassAGC;

	/**
	 * Checkbox to choose audio devices.
	 */
	private final JCheckBox chkChooseDevices;

	/**
	 * Listener for checkbox to choose audio devices.
	 */
	private final ActionListener atnListenerChkChooseDevices;

	/**
	 * Created as the first constructor's last step and never set by the play-only constructor; the
	 * listeners and device checks below dereference it.
	 */
	private AudioMixerChooser audioMixerChooser = null;

	/**
	 * Button to open the volume controls dialog.
	 */
	private static JButton btnAudioSettings = new JButton("Audio Settings");
	
	/**
	 * Opens dlgVolumeControl; registered on the static btnAudioSettings, which is one button
	 * shared by every AudioTest instance.
	 */
	private final ActionListener atnListenerBtnVolume;

	/**
	 * Volume controls dialog.
	 */
	private VolumeControlDlg dlgVolumeControl = new VolumeControlDlg(this);

	/**
	 * Create a test object.
	 */
	public AudioTest(final Dumper.DumpProgressPanel dumpProgressPanel,
			final VerificationTool.OpMode opMode, CandidateKey candidateKey) {
		// Builds the record-and-playback controls and their listeners; the listeners are only
		// registered on the checkboxes and panel later, in showPreImpl.
		super(" Verify Audio Recording and Playback ", AUDIO_TEST_DESCRIPTION,
				dumpProgressPanel, true, opMode, candidateKey);

		// Add checkbox to disable port support.
		chkNoPorts = new JCheckBox("Use Windows Settings");
		chkNoPorts.setOpaque(false);
		chkNoPorts
				.setToolTipText("<html>&nbsp;Check this box if your audio hardware is not detected by iBT.&nbsp;"
						+ "<p>&nbsp;You must then use Windows audio controls to adjust audio settings as needed.&nbsp;</html>");

		// Writes the checkbox state into the static AudioMixer flag first, then updates the
		// choose-devices controls, and shows the instructions dialog only when the box is turned
		// on.
		this.atnListenerChkNoPorts = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				AudioMixer.setForceNoPorts(chkNoPorts.isSelected());
				if (chkNoPorts.isSelected()) {
					// Mode 1 hides the choose-devices checkbox, because chkNoPorts is now selected
					// and visible.
					switchAudioMode(1);
					audioMixerChooser
							.setDisplayChooseDevices(shouldDisplayChooseDevices());
				} else {
					// With the box now cleared, bNoPortsOn evaluates false inside
					// isChooseDevicesAllowed, so the checkbox reappears only if platform, device
					// count and stored preference allow it.
					chkChooseDevices.setVisible(isChooseDevicesAllowed());
					audioMixerChooser
							.setDisplayChooseDevices(shouldDisplayChooseDevices());
				}

				if (chkNoPorts.isSelected()) {
					final String strInstructions1 = "<HTML>Selecting \"Use Windows Settings\" checkbox will allow you to "
							+ "<BR>manually configure the audio recording/playback devices on this <BR>computer. "
							+ "The test delivery software will not make any automatic"
							+ "<BR>audio hardware adjustments.";
					final String strInstructions2 = "<BR><BR>Important: Before running this audio test, ensure that your audio devices are"
							+ "<BR>functioning properly by carrying out the following steps:"
							+ "<BR>   1. Plug the headset into your computer's audio jacks, if not already done."
							+ "<BR>   2. Use Windows Sound Recorder to record a speech sample."
							+ "<BR>   3. Play back the recorded sample to confirm that it is clearly audible."
							+ "</HTML>";
					// The two halves open and close one HTML block between them.
					final String strInstructions = strInstructions1 +

					strInstructions2;

					JOptionPane.showMessageDialog(AudioTest.this,
							strInstructions, NOPORTS_MIXER_TITLE,
							JOptionPane.INFORMATION_MESSAGE);
				}
			}
		};

		// Add a button to open the volume controls dialog.
		this.pnlAudioSettings = new JPanel(new FlowLayout(FlowLayout.LEFT));
		// The button sits above the no-ports checkbox in pnlNoPorts.
		this.pnlAudioSettings.add(btnAudioSettings);

		this.atnListenerBtnVolume = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dlgVolumeControl.displayWindow();
			}
		};
		btnAudioSettings.addActionListener(atnListenerBtnVolume);

		// Two rows with a computed column count, holding the choose-devices checkbox over the
		// bypass checkbox.
		this.pnlBypassAGC = new JPanel(new GridLayout(2, 0));
		this.pnlBypassAGC.setOpaque(false);

		final String chooseDevicesText = "Choose Audio Devices";
		chkChooseDevices = new JCheckBox(chooseDevicesText);
		chkChooseDevices.setOpaque(false);
		chkChooseDevices
				.setToolTipText("<html>&nbsp;Check this box only if the audio check is failing and &nbsp;"
						+ "<p>&nbsp;you need to change the input or output device(s) used by iBT.&nbsp;</html>");
		// Hidden until updateDeviceControls decides whether choosing devices is allowed.
		chkChooseDevices.setVisible(false);
		
		// Added to the main panel only in showPreImpl and removed again in showPostImpl.
		pnlNoPorts = new JPanel(new GridLayout(2, 0));
		pnlNoPorts.setOpaque(false);
		pnlNoPorts.add(pnlAudioSettings);
		pnlNoPorts.add(chkNoPorts);

		// Selecting hides "Use Windows Settings" via mode 2, and clearing shows it again; either
		// way the chooser's device display follows the checkbox.
		this.atnListenerChkChooseDevices = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				if (chkChooseDevices.isSelected()) {
					switchAudioMode(2);
				} else {
					chkNoPorts.setVisible(true);
				}
				audioMixerChooser.setDisplayChooseDevices(chkChooseDevices
						.isSelected());
			}
		};

		final String bypassText = "Bypass AGC";
		this.chkBypassAGC = new JCheckBox(bypassText);
		this.chkBypassAGC.setOpaque(false);
		this.chkBypassAGC
				.setToolTipText("<html>&nbsp;Use only if your audio recordings sound noisey.&nbsp;"
						+ "<p><p>&nbsp;If checked, software Automatic Gain Control (AGC) will&nbsp;"
						+ "<p>&nbsp;be disabled.</html>");
		// Stays hidden until the user shift-clicks the left panel or bypass is already on in
		// AudioProcessing.
		this.chkBypassAGC.setVisible(false);

		// Stores the choice in the static AudioProcessing flag, and confirms with a dialog only
		// when bypass is switched on.
		this.atnListenerChkBypassAGC = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				AudioProcessing.setBypassAGC(chkBypassAGC.isSelected());

				if (chkBypassAGC.isSelected()) {
					String msg = "<HTML>Selecting \"Bypass AGC\" will disable software based "
							+ "<BR>Automatic Gain Control. The test delivery software will not"
							+ "<BR>make any automatic software adjustments to recording levels.<BR></HTML>";
					JOptionPane.showMessageDialog(AudioTest.this, msg,
							NOPORTS_MIXER_TITLE, JOptionPane.INFORMATION_MESSAGE);
				}
			}
		};

		// Reveals the bypass checkbox but never hides it again; once shown it stays visible until
		// a new panel setup, where showPreImpl keeps it visible.
		this.msaBypassAGC = new MouseAdapter() {
			/*
			 * To reveal Bypass AGC Checkbox, user must click the mouse while holding the
			 * 'SHIFT' key.
			 */
			@Override
			public void mouseClicked(MouseEvent e) {
				// Uses the extended modifier mask, so a shift-click counts even when other
				// modifier keys are held as well.
				if ((e.getModifiersEx() & InputEvent.SHIFT_DOWN_MASK) == InputEvent.SHIFT_DOWN_MASK) {
					if (!chkBypassAGC.isVisible()) {
						chkBypassAGC.setVisible(true);
					}
				}
			}

		};

		// Add the checkbox.
		this.pnlBypassAGC.add(this.chkChooseDevices);
		this.pnlBypassAGC.add(this.chkBypassAGC);

		// Built last and given this panel; isChooseDevicesAllowed and shouldDisplayChooseDevices
		// read its multiple-devices result.
		audioMixerChooser = new AudioMixerChooser(this);
	}

	/**
	 * Create a test object for play only check.
	 */
	public AudioTest(final Dumper.DumpProgressPanel dumpProgressPanel,
			final VerificationTool.OpMode opMode, CandidateKey candidateKey,
			VerificationToolConstants.AudioTestOption audioTestOption) {
		// Play-only constructor: every control field is null, and isPlayOnly is set only when the
		// option is PLAY_ONLY.
		super(" Verify Audio Play ", AUDIO_TEST_PLAY_ONLY_DESCRIPTION,
				dumpProgressPanel, true, opMode, candidateKey);
		
		if (audioTestOption == VerificationToolConstants.AudioTestOption.PLAY_ONLY) {
			this.isPlayOnly = true;
		}
		this.chkNoPorts = null;
		this.atnListenerChkNoPorts = null;
		this.pnlNoPorts = null;
		this.pnlBypassAGC = null;
		this.pnlAudioSettings = null;
		this.atnListenerChkChooseDevices = null;
		this.chkChooseDevices = null;
		this.atnListenerBtnVolume = null;
		this.atnListenerChkBypassAGC = null;
		this.chkBypassAGC = null;
		this.msaBypassAGC = null;
		
	}

	/** Microphone check failed if false. */
	private final AtomicBoolean _isPassedMicCheck = new AtomicBoolean(false);

	/** Tooltip dismiss delay to restore when the test panel is left. */
	private int origTooltipDismissDelay;

	/**
	 * Set by onMicCheckSuccess; nothing in this class ever resets it to false.
	 */
	void setPassedMicCheck() {
		_isPassedMicCheck.set(true);
	}

	boolean isPassedMicCheck() {
		return _isPassedMicCheck.get();
	}

	/**
	 * Listener for PC check events that also dumps the captured audio.
	 */
	private final class CaptureListener extends AudioDSPListenerImpl implements
			AudioUtil.PCCheckListener {

		/**
		 * Binds the candidate key and the test's dump progress panel so that dumped audio is
		 * attributed and reported.
		 */
		private CaptureListener(CandidateKey candidateKey) {
			super();
			setCandidateKey(candidateKey);
			setProgress(getDumpProgress());
		}

		/** Advances the test dialogs on PC check events. */
		@Override
		public void pcCheckActionPerformed(AudioUtil.PCCheckEvent event) {
			// Only calibration success and recording stop are acted on; any other PC check event
			// is ignored.
			if (AudioUtil.PCCheckEvent.PCC_EVENT_MICCHECK_SUCCESS.equals(event)) {
				onMicCheckSuccess();
			} else if (AudioUtil.PCCheckEvent.PCC_EVENT_RECORD_STOPPED.equals(event)) {
				onRecordStopped();
			}
		}

		/**
		 * @return captured audio written to a temporary file, or null
		 * @param event
		 *            - audio dsp event
		 * @see PCCheckAudio
		 */
		@Override
		protected File getAttachment(final AudioDSPEvent event) {
			// Without captured audio there is nothing to attach, so null is returned.
			if (PCCheckAudio.getCapturedData() == null) {
				return null;
			}

			try {
				// A new temporary .spx file holds the raw captured bytes and is scheduled for
				// deletion when the JVM exits. A write failure is logged and yields null.
				final File attachment = File.createTempFile("verifyAudio-",
						".spx");
				attachment.deleteOnExit();
				final FileOutputStream fout = new FileOutputStream(attachment);
				fout.write(PCCheckAudio.getCapturedData());
				fout.close();
				return attachment;

			} catch (IOException e) {
				logger.error("Audio Capture Data Dump Failed", e);
				return null;
			}
		}
	}

	/**
	 * Set Verify Audio Recording and Playback description. Shows message for
	 * speech sample capture.
	 */
	private void onMicCheckSuccess() {
		// Marks calibration as passed before the modal dialog, so the flag is already set while
		// the user reads the recording instructions.
		setPassedMicCheck();

		appendStatus("Microphone calibration was successful.");
		JOptionPane.showMessageDialog(AudioTest.this, RECORDING_CHECK_MESSAGE,
				RECORDING_CHECK_TITLE, JOptionPane.INFORMATION_MESSAGE);
		appendStatus("Audio recording started...");
		updateDescText(RECORDING_CHECK_PHRASE_MESSAGE);
	}

	/**
	 * Set Verify Audio Recording and Playback description. Shows message for
	 * playback.
	 */
	private void onRecordStopped() {
		appendStatus("Audio recording has stopped.");
		// Restores the description that onMicCheckSuccess replaced with the passage to read.
		super.updateDescText(AUDIO_TEST_DESCRIPTION);
		JOptionPane.showMessageDialog(AudioTest.this, PLAYBACK_CHECK_MESSAGE,
				PLAYBACK_CHECK_TITLE, JOptionPane.INFORMATION_MESSAGE);
		appendStatus("Audio playback started...");
	}

	@Override
	protected Result[] getDefaultFailedResults() {
		// A single not-run "audio" result is used when the test never ran.
		return new Result[] { Result.notRunResult("audio") };
	}

	/** @return always true. */
	static boolean isByPassShowable() {
		// Because this always returns true, the bypass blocks in showPreImpl and showPostImpl
		// always run for a non-play-only test.
		return true;
	}

	@Override
	void showPreImpl() {

		// A play-only test has no extra controls to attach.
		if (isPlayOnly)
			return;

		if (isByPassShowable()) {

			// The checkbox is synced from the static flag before its listener is attached, and
			// setSelected fires no action event, so no instructions dialog pops up here.
			this.chkNoPorts.setSelected(AudioMixer.isForceNoPorts());
			this.chkNoPorts.addActionListener(atnListenerChkNoPorts);
			getPanel().add(this.pnlNoPorts);

			// Saved so that showPostImpl can put the shared tooltip delay back.
			origTooltipDismissDelay = ToolTipManager.sharedInstance().getDismissDelay();

			// Fallback dismiss delay of 4000ms, used when the current value
			// is out of range.
			final int defaultDelay = 4000;

			// Accepted range is [1, 10000).
			if (origTooltipDismissDelay <= 0 || origTooltipDismissDelay >= 10000) {
				logger.debug("Invalid origTooltipDismissDelay: {}, overriding to: {}",
						origTooltipDismissDelay, defaultDelay);
				// Out-of-range values are replaced, for example 0 or 12000 becomes 4000. A valid
				// 4000 is then multiplied by 5, giving a 20000 ms dismiss delay.
				origTooltipDismissDelay = defaultDelay;
			}

			// Factor by which the tooltip dismiss delay is extended.
			final int dismissSecs = 5;
			// Multiply original dismiss delay by a factor of dismissSecs.
			ToolTipManager.sharedInstance().setDismissDelay(
					dismissSecs * origTooltipDismissDelay);
		}

		// Set the panel based on the user default
		final boolean isBypassAGC = AudioProcessing.isBypassAGC();
		// Also shown when bypass is already on in the stored setting, or when the checkbox has
		// already been revealed by a shift-click.
		getPanelLeft().add(pnlBypassAGC);
		chkBypassAGC.setVisible(isBypassAGC || chkBypassAGC.isVisible());
		chkBypassAGC.setSelected(isBypassAGC);

		chkBypassAGC.addActionListener(atnListenerChkBypassAGC);

		// Hook up the MouseListener
		getPanelLeft().addMouseListener(msaBypassAGC);

		this.chkChooseDevices.addActionListener(atnListenerChkChooseDevices);
		
		// Runs after the listeners are attached, so the visibility and selection of the device
		// controls start from the current platform, device and preference state.
		updateDeviceControls();
	}
	
	/**
	 * Only hides the opposite checkbox, and only when the named one is both visible and selected.
	 * Any mode other than 1 or 2 does nothing, and nothing is made visible here.
	 */
	public void switchAudioMode(int mode) {
		// switch mode from NoPorts to ChooseDevices and vice versa
		if (mode == 1) { //noports
			if (chkNoPorts.isVisible() && chkNoPorts.isSelected()) {
				chkChooseDevices.setVisible(false);
			}			
		} else if (mode == 2) { // choosedevice
			if (chkChooseDevices.isVisible() && chkChooseDevices.isSelected()) {
				chkNoPorts.setVisible(false);
			}
		}		
	}
	
	/**
	 * Null and empty strings both count as no preference; a non-empty value for either the
	 * microphone or the speaker is enough.
	 */
	private boolean hasMixerPreference() {
		String preMic = AudioMixerFinder.getSourceMicrophoneMixerPreference();
		String preSpeaker = AudioMixerFinder.getTargetSpeakerMixerPreference();
		
		// A preference for either the microphone or the speaker counts
		if (preMic != null && preMic.length() > 0 ||
			preSpeaker != null && preSpeaker.length() > 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * All four conditions must hold: the isVistaOrNewer platform check, multiple devices found by
	 * the chooser, a stored mixer preference, and "Use Windows Settings" not active.
	 */
	private boolean isChooseDevicesAllowed() {
		boolean hasMultiDevices = false;

		boolean bIsVistaOrGreater = Platform.isVistaOrNewer();
		
		hasMultiDevices = audioMixerChooser.isMultipleDevicesFound();
		boolean hasPreference = hasMixerPreference();
		boolean bNoPortsOn = (chkNoPorts.isVisible() && chkNoPorts.isSelected()) ? true : false;
		
		return (bIsVistaOrGreater && hasMultiDevices && hasPreference && !bNoPortsOn) ? true : false;
	}
	
	/**
	 * Starts from platform, device count and no-ports state. If no-ports is off and a preference
	 * exists, the result becomes the checkbox selection alone. Example: preference stored and box
	 * unchecked gives false even with several devices; with no preference and several devices on a
	 * newer platform it gives true.
	 */
	private boolean shouldDisplayChooseDevices() {
		boolean rc = false;
		
		boolean bIsVistaOrGreater = Platform.isVistaOrNewer();
		boolean hasMultiDevices = audioMixerChooser.isMultipleDevicesFound();
			
		boolean unChecked = !chkChooseDevices.isSelected();
		boolean bNoPortsOn = (chkNoPorts.isVisible() && chkNoPorts.isSelected()) ? true : false;
		
		rc = (bIsVistaOrGreater && hasMultiDevices && !bNoPortsOn) ? true : false;
		if (!bNoPortsOn)
			if (hasMixerPreference()) {
				rc = unChecked ? false : true;
			}
		return rc;				
	}
	
	private boolean isNotChooseDevices() {
		return !chkChooseDevices.isSelected();
	}
	
	/**
	 * Order matters here. The chooser display is computed while the checkbox still holds its old
	 * selection, and only then is the box cleared. As a result isNotChooseDevices is true
	 * afterwards, and "Use Windows Settings" always ends visible.
	 */
	private void updateDeviceControls() {
		// Refresh the choose devices and "use windows settings" controls
		this.chkChooseDevices.setVisible(isChooseDevicesAllowed());
		this.audioMixerChooser.setDisplayChooseDevices(shouldDisplayChooseDevices());
		this.chkChooseDevices.setSelected(false);
		this.chkNoPorts.setVisible(isNotChooseDevices());
	}

	@Override
	void showPostImpl() {

		if (isPlayOnly)
			return;

		if (isByPassShowable()) {
			// Reverses showPreImpl, including restoring the tooltip delay saved there.
			getPanel().remove(this.pnlNoPorts);
			this.chkNoPorts.removeActionListener(atnListenerChkNoPorts);
			ToolTipManager.sharedInstance().setDismissDelay(origTooltipDismissDelay);
		}

		getPanelLeft().remove(pnlBypassAGC);
		getPanelLeft().removeMouseListener(msaBypassAGC);
		chkBypassAGC.removeActionListener(atnListenerChkBypassAGC);

		this.chkChooseDevices.removeActionListener(atnListenerChkChooseDevices);
	}

	@Override
	public Result[] runTest() {

		// failureMessage stays "Unknown" when the user merely answers no, since only thrown
		// failures replace it.
		boolean hasTestFailed = false;
		boolean showTroubleshootInfo = false;
		String failureMessage = "Unknown";

		try {
			// initialize natives, in case they have not been loaded yet
			setStatus("Loading driver ...");
			// Any Throwable, including linkage errors, marks the test failed and skips both audio
			// paths.
			Native.loadLibrary();
			appendStatus("Driver loaded successfully.");
		} catch (Throwable t) {
			logger.error("Load Lib failure.", t);
			appendStatus("ERROR : Driver failed to load.");
			appendStatus("Driver failed to load.");
			appendStatus("ERROR : " + t.getMessage());
			appendStatus("Troubleshooting checklist:");
			appendStatus("(1) Re-install the ETS iBT driver as per instructions.");

			hasTestFailed = true;
			failureMessage = t.getMessage();
		}

		if (!hasTestFailed) {
			// Play-only path: plays the bundled instructions and lets the user's answer decide the
			// result.
			if (isPlayOnly) {
				appendStatus("Audio test started...");

				// initialize capture data
				PCCheckAudio.clearCapturedData();
				// create instance of CaptureListener to set CandidateKey
				new CaptureListener(getCandidateKey());

				// The CaptureListener constructed just above is not kept and is used only for its
				// constructor's setup. Loading or playback exceptions are only logged, so the
				// question below is still asked.
				try {
					// The resource path is relative to this class's package; readAll reads it
					// fully into memory and closes the stream.
					final InputStream in = AudioTest.class
							.getResourceAsStream("resources/check_audio_instructions.ogg");				
					AudioUtil.playBlockUntilEnd(AudioUtil.AudioDataFormat.VORBIS,
							readAll(in), null);
				} catch (final IOException e) {
					logger.error("Error testing audio play.", e);
				} catch (final Exception e) {
					logger.error("Error testing audio play.", e);
				}

				// Only YES passes; NO or closing the dialog fails the test and requests the
				// troubleshooting dialog.
				if (JOptionPane.showConfirmDialog(this,
						"Did you clearly hear the instructions?",
						PLAY_ONLY_CHECK_TITLE, JOptionPane.YES_NO_OPTION,
						JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
					hasTestFailed = false;
					appendStatus("Audio check was successful.");
				} else {
					appendStatus("Troubleshooting checklist:");
					appendStatus("(1) Ensure that speakers (or headphones) are installed and turned on if necessary.");
					appendStatus("(2) Check volume control on speakers (or headphones).");
					appendStatus("(3) Install the latest driver software for your audio hardware.");
				
					hasTestFailed = true;
					showTroubleshootInfo = true;
				}

			} else {
				try {
					// Applies the stored mixer preference before calibration, so the chosen
					// devices are the ones the check exercises.
					audioMixerChooser.doMixerPreferenceSelection();

					appendStatus("Microphone calibration started...");

					String msg = MIC_CHECK_MESSAGE;
					// For a no-ports mixer, the playback level is set directly and the device info
					// is logged, since no automatic port adjustments happen.
					if (AudioMixer.isNoPortsMixer()) {
						// Play Audio
						AudioUtil.setLevelPlay(80);

						// Drops the six-character "<HTML>" prefix so that a single wrapper
						// encloses both messages.
						msg = MIC_CHECK_MESSAGE.substring("<HTML>".length());
						msg = "<HTML>" + NOPORTS_MIXER_MESSAGE + "<BR><BR>" + msg;

						logAudioDeviceInfo();
					}

					JOptionPane.showMessageDialog(AudioTest.this, msg,
							MIC_CHECK_TITLE, JOptionPane.INFORMATION_MESSAGE);

					// initialize capture data
					PCCheckAudio.clearCapturedData();

					// CaptureListener turns the calibration and recording events into the dialogs,
					// while MicCheckDumpListener dumps the calibration files. The confirmation
					// below is asked after doPCCheck returns.
					AudioUtil.doPCCheck(new CaptureListener(getCandidateKey()),
							new MicCheckDumpListener(getCandidateKey()));

					if (JOptionPane
							.showConfirmDialog(this,
									"Did you clearly hear your recording?",
									PLAYBACK_CHECK_TITLE,
									JOptionPane.YES_NO_OPTION,
									JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
						hasTestFailed = false;
						appendStatus("Audio check was successful.");
					} else {
						hasTestFailed = true;
						showTroubleshootInfo = true;
					}

				} catch (final Throwable th) {
					logger.error("Mic Check failure.", th);
					appendStatus("ERROR : " + th.getMessage());
					appendStatus("Troubleshooting checklist:");
					appendStatus("(1) Ensure that a microphone and speakers (or headphones) are installed and turned on if necessary.");
					appendStatus("(2) Check volume control on speakers (or headphones).");
					appendStatus("(3) Install the latest driver software for your audio hardware.");

					// The fourth item is shown only when the failure is not a level timeout, the
					// platform fails the isVistaOrNewer check, and no-ports mode is not already in
					// use.
					if (!(th instanceof AudioLevel.AudioLevelTimeoutException) && 
						  !Platform.isVistaOrNewer() && !AudioMixer.isNoPortsMixer()) {
						appendStatus("(4) Check the \"Use Windows Settings\" box and follow the directions displayed.");
					}	
					hasTestFailed = true;
					failureMessage = th.getMessage();
				}
			}
		}

		// test failed
		Result[] result = null;
		// A failure records the message that was gathered; only a "no" answer from the user also
		// brings up the troubleshooting dialog, while thrown errors rely on the status checklist.
		if (hasTestFailed) {
			fail();
			result = new Result[] { new Result("audio", false, failureMessage) };

			if (showTroubleshootInfo) {
				final String title = isPlayOnly ? PLAY_ONLY_CHECK_TITLE
						: PLAYBACK_CHECK_TITLE;

				final String strInstructions1 = "<html>Please correct the audio problem and repeat the test,<br>"
				+ "or call the helpdesk for support.<br><br>";
				
				final String strInstructions2 = "<FONT color='red'>DO NOT test the candidate until the audio problem<br>has been resolved.</FONT></html>";				
				final String strInstructions = strInstructions1 + strInstructions2;				
				JOptionPane.showMessageDialog(this, strInstructions, title,
						JOptionPane.WARNING_MESSAGE);

			}

		} else {
			pass();
			result = new Result[] { new Result("audio", true, "completed") };
		}

		// Refresh the device controls after the test
		if (!isPlayOnly) {
			updateDeviceControls();
		}
		
		return result;
	}

	/**
	 * Logs every mixer, its source and target lines, and their controls. Port lines are opened
	 * briefly so their control values can be read, and an unavailable line is logged and skipped.
	 */
	private void logAudioDeviceInfo() {
		logger.info("\"Use Windows Settings\" audio info ......");
		for (Mixer.Info mixerInfo : AudioSystem.getMixerInfo()) {
			logger.info("Mixer: {}", mixerInfo.toString());
			final Mixer mixer = AudioSystem.getMixer(mixerInfo);

			// Input lines
			for (Line.Info lineInfo : mixer.getSourceLineInfo()) {
				logger.info("  Input Line: {}", lineInfo.toString());
				try {
					Line line = mixer.getLine(lineInfo);
					// Matches by class name, so only lines whose class is exactly
					// javax.sound.sampled.Port are opened.
					if (lineInfo.getLineClass().getName().equals("javax.sound.sampled.Port")) {
						line.open();
						for (Control control : line.getControls()) {
							logger.info(describeControl(control));
						}
						line.close();
					} else {
						for (Control control : line.getControls()) {
							logger.info("Control: {}", control.toString());
						}
					}
				} catch (LineUnavailableException e) {
					logger.error("Input Line is unavailable: {}", lineInfo.toString());
				}
			}

			// Output lines
			for (Line.Info lineInfo : mixer.getTargetLineInfo()) {
				logger.info("  Output Line: {}", lineInfo.toString());
				try {
					Line line = mixer.getLine(lineInfo);
					if (lineInfo.getLineClass().getName().equals("javax.sound.sampled.Port")) {
						line.open();
						for (Control control : line.getControls()) {
							logger.info(describeControl(control));
						}
						line.close();
					} else {
						for (Control control : line.getControls()) {
							logger.info("Control: {}", control.toString());
						}
					}
				} catch (LineUnavailableException e) {
					logger.error("Output Line is unavailable: {}", lineInfo.toString());
				}
			}
		}
	}
	
	/**
	 * Formats one control for the log. A compound control recurses into its members, one line
	 * each, and the trailing newline is trimmed. Example: two float members give "  <first>\n
	 * <second>".
	 */
	private String describeControl(Control control) {
		String ctlType = control.getType().toString();
		
		if (control instanceof BooleanControl) {
			BooleanControl ctlBool = (BooleanControl)control;
			return "    Control: type = " + ctlType + " (boolean); value = " + ctlBool.getValue();
		}
		if (control instanceof CompoundControl) {
			logger.info("Control: type = {} (compound - values below)", ctlType);
			String sub = "";
			for (Control c : ((CompoundControl)control).getMemberControls()) {
				sub += "  " + describeControl(c) + "\n";
			}
			return sub.substring(0, sub.length() - 1);
		}
		if (control instanceof EnumControl) {	
			return "    Control: type = " + ctlType + " (enum: " + control.toString() + ")";
		}
		if (control instanceof FloatControl) {
			FloatControl ctlFloat = (FloatControl)control;
			return "    Control: type = " + ctlType + "; value = " + ctlFloat.getValue() +
				" (float: from " + ctlFloat.getMinimum() + " to " + ctlFloat.getMaximum() + ")";		
		}
		return "    Control: unknown type";
	}

	/**
	 * Dumps the microphone check files for the candidate.
	 */
	private static class MicCheckDumpListener implements
			AudioLevel.MicCheckListener {

		/**
		 * One static dumper service is shared by all listener instances.
		 */
		private static final DumperServices dumperServices = new DumperServicesImpl();
		private final CandidateKey candidateKey;

		private MicCheckDumpListener(final CandidateKey candidateKey) {
			super();
			logger.debug("Set MicCheck CandidateKey: {}",
					candidateKey.toString());
			this.candidateKey = candidateKey;
		}

		/**
		 * @param event
		 *            - audiolevel event
		 * @see AudioLevel.MicCheckListener#eventOccurred(AudioLevel.MCEventType,File)
		 */
		@Override
		public void eventOccurred(final AudioLevel.MCEventType event,
				final File attachment) {

			try {
				// Without an attachment, a null file array is passed instead of an empty one. Dump
				// failures are logged and do not stop the check.
				final File[] files = (attachment != null) ? new File[] { attachment }
						: null;

				dumperServices.dumpFiles(candidateKey.getCandidateId(),
						candidateKey.getSiteCode(), files);

			} catch (ControllerException e) {
				logger.error("Dump in VerificationTool MicCheck failed.", e);
			}
		}
	}

	/**
	 * Reads in 1024-byte chunks until end of stream and closes the stream even when a read fails.
	 * Example: 2500 bytes arrive as reads of 1024, 1024 and 452, then -1.
	 */
	private byte[] readAll(final InputStream in) throws IOException {
		try {
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] b = new byte[1024];
			int r;
			while ((r = in.read(b)) != -1) {
				out.write(b, 0, r);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
