package org.synorel.ibt.delivery.client.view.toolbar;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.SoftBevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.synorel.ibt.delivery.common.view.AdvancedAction;
import org.synorel.ibt.delivery.common.view.ToolbarButton;
import org.synorel.ibt.plugin.client.LogLevel;
import org.synorel.ibt.plugin.client.ToolbarElement;
import org.synorel.ibt.plugin.client.ToolbarException;
import org.synorel.ibt.plugin.client.UtilityServices;
import org.synorel.ibt.plugin.client.ViewException;
import org.synorel.speech.base.TTSVoice;
import org.synorel.util.gui.GUIUtil;
import org.synorel.util.gui.GradientPanel;
import org.synorel.wnative.zoomtext.ZoomColorScheme;
import org.synorel.wnative.zoomtext.ZoomMode;

/**
 * The control that contains components for ADA controls
 * 
 * 
 */
class ADAControl extends JDialog {

	static final String ADA_DIALOG_TITLE = "ADA Options";
	static final String ADA_DIALOG_NAME = "ADAOptions";

	/**
	 * A reference to the utility services from the client
	 */
	private UtilityServices utilityServices;

	/**
	 * Built once in initialize; its flags and layout are fixed when the dialog is created.
	 */
	private ADAControlPanel adaControlPanel;

	/**
	 * The popup is placed just below this component each time it is shown.
	 */
	private Component adaButton;

	/**
	 * Set only after the panel is laid out, so events fired while the controls are being built can
	 * tell they happened during construction.
	 */
	private boolean initialized;

	/**
	 * Constructor for this class
	 */
	ADAControl(ToolbarHelper toolbarHelper, JFrame parent, Component adaButton)
			throws ToolbarException {
		super(parent);
		initialize(toolbarHelper, adaButton);
	}

	ADAControl(ToolbarHelper toolbarHelper, JDialog parent, Component adaButton)
			throws ToolbarException {
		super(parent);
		initialize(toolbarHelper, adaButton);
	}

	/**
	 * Shared by both constructors. The permission flags must be set on the panel before
	 * layoutADAControls, because layout reads them to decide which control groups to build.
	 */
	private void initialize(ToolbarHelper toolbarHelper, Component adaButton)
			throws ToolbarException {
		// Save a references to the utility services from the client
		utilityServices = toolbarHelper.getUtilityServices();

		this.adaButton = adaButton;

		// The title uses the name constant, not ADA_DIALOG_TITLE; the dialog is undecorated, so
		// the title bar is not shown anyway.
		setTitle(ADA_DIALOG_NAME); // set dialog title
		setName(ADA_DIALOG_NAME); // set dialog name
		setUndecorated(true);

		// Layout the dialog contents
		adaControlPanel = new ADAControlPanel(toolbarHelper);
		// Screen magnification, color filtering and voicing come from the client's view
		// properties. A control group whose flag is false is left out of the panel entirely.
		adaControlPanel
				.setScreenMagnificationAllowed(utilityServices
						.getViewProperty()
						.isScreenMagnificationAllowed());
		adaControlPanel.setColorFilteringAllowed(utilityServices
				.getViewProperty().isColorFilteringAllowed());
		// Voice controls are tied to voicing being required, not merely allowed.
		adaControlPanel.setVoicingAllowed(utilityServices.getViewProperty()
				.isVoicingRequired());

		// This must come after all three setters, or every control group is skipped.
		adaControlPanel.layoutADAControls();
		adaControlPanel.setBorder(new SoftBevelBorder(SoftBevelBorder.RAISED));

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(adaControlPanel, BorderLayout.CENTER);

		// Hide the control panel
		setVisible(false);

		// Setting this last keeps the voice combo's initial default selection from being announced
		// as a voice change.
		initialized = true;
	}

	private boolean isInitialized() {
		return initialized;
	}

	/**
	 * A method that is used to setup the navigation sub menu and keyboard
	 * shortcuts for the ADA controls
	 * 
	 * @param subMenu
	 *            A reference to the sub menu for the ADA controls
	 */
	void setupNavigationSubMenuAndKeyboardShortcuts(JMenu subMenu) {
		// A failure here is treated as fatal and is not rethrown to the caller.
		try {
			adaControlPanel.addNavigationMenuItems(subMenu);

		} catch (ViewException e) {
			// Terminate the app since we could not setup menu items for
			// ADA controls
			utilityServices.fatalError(
					"Failed to setup navigation menu for ADA controls", e);
		}
	}

	/**
	 * Toggle the visibility. The work is done on the swing event dispatching
	 * thread.
	 */
	public void toggle() {

		// All position, size and visibility changes run on the event dispatch thread.
		GUIUtil.runOnDispatchThread(new Runnable() {

			public void run() {
				try {
					// Placement is worked out only when showing, so hiding leaves the location as
					// it is.
					if (!isVisible()) {
						// Figure out the location for the popup
						Point position = new Point(new Point((int) adaButton
								.getLocationOnScreen().getX(), (int) adaButton
								.getLocationOnScreen().getY()
								+ adaButton.getHeight()));
						// The popup's left edge lines up with the button's left edge, and its top
						// sits at the button's bottom.
						setLocation(position);

						// If it goes off screen on the right, move it to the
						// left
						long screenWidth = Math.round(Toolkit.getDefaultToolkit().getScreenSize().getWidth());
						
						// Keeps the right edge on screen. For example, with a 1280 pixel screen, a
						// button at x 1200 and a dialog 300 wide, the dialog moves to x 980.
						if ((position.getX() + getWidth()) > screenWidth) {
							setLocation((int) (screenWidth - getWidth()), (int) position
									.getY());
						}
						
						// Pack the contents
						pack();
					}

					// Toggle the visibility
					setVisible(!isVisible());

					// Request focus so that ADA controls will
					// work with keyboard
					if (isVisible()) {
						// Focus is needed so the keyboard accelerators and controls respond while
						// the popup is open.
						requestFocus();
					}
				} catch (Exception e) {
					// Any failure while toggling, including a button that is not yet on screen,
					// ends the application through fatalError.
					utilityServices.fatalError("Failed to toggle the ada control", e);
				}
			}
		});
	}

	/**
	 * Return the swing component for the specified toolbar element
	 * 
	 * @param toolbarElement
	 *            The element for which we need the swing component
	 * 
	 * @return The swing component for a given toolbar element. If the toolbar
	 *         element is not part of this dialog, it returns null.
	 */
	AbstractButton getButtonComponent(ToolbarElement toolbarElement) {
		// Matching is done by element id, so any element with the ZOOM_PLUS or ZOOM_MINUS id maps
		// to these buttons.
		if (toolbarElement.getId() == ToolbarButton.ZOOM_PLUS.getId()) {
			return adaControlPanel.zoomInButton;
		} else if (toolbarElement.getId() == ToolbarButton.ZOOM_MINUS.getId()) {
			return adaControlPanel.zoomOutButton;
		}

		// Return null if this does not belong to this dialog
		return null;
	}

	/**
	 * This inner class implements the panel that contains various controls for
	 * ADA options
	 * 
	 * 
	 */
	class ADAControlPanel extends GradientPanel implements ActionListener {

		/**
		 * These component names identify the sub-panels, for example when they are looked up by
		 * name.
		 */
		static final String ADA_ZOOM_CONTROL_NAME = "ZoomControl";

		static final String ADA_ZOOM_MODE_CONTROL_NAME = "ZoomModeControl";

		static final String ADA_COLOR_CONTROL_NAME = "ColorFilteringControl";

		static final String ADA_VOICE_CONTROL_NAME = "VoiceControl";

		static final String ADA_VOICE_SPEED_CONTROL_NAME = "VoiceSpeedControl";

		static final String ADA_VOICE_VOLUME_CONTROL_NAME = "VoiceVolumeControl";

		static final String ADA_VOICE_PUNCTUATION_CONTROL_NAME = "VoicePunctuationControl";

		/**
		 * The same helper that built the dialog; it provides fonts, labels, buttons and menu
		 * items.
		 */
		private final ToolbarHelper toolbar;

		private JComboBox cbZoomMode;

		private JComboBox cbColor;
		
		private JLabel zoomLevel;

		private JButton zoomInButton;

		private JButton zoomOutButton;

		private boolean colorFilteringAllowed;

		private boolean screenMagnificationAllowed;

		private boolean voicingAllowed;

		private JComboBox voices;

		private JSlider voiceSpeed;

		private JSlider voiceVolume;

		private JCheckBox voicePunctuation;

		/**
		 * The zoom buttons are created here, before layout, so they exist even when magnification
		 * is not allowed and getButtonComponent can always return them.
		 */
		public ADAControlPanel(ToolbarHelper toolbarHelper)
				throws ToolbarException {
			super(new BorderLayout(), toolbarHelper.getPrimaryColor(), toolbarHelper
					.getSecondaryColor());

			// Save the reference to the toolbar
			this.toolbar = toolbarHelper;

			// Setup the zoom in button
			zoomInButton = toolbarHelper.createButton(ToolbarButton.ZOOM_PLUS,
					ToolbarButton.ZOOM_PLUS.getText(), (Icon) null, this);
			// The matching toolbar element for each zoom button is made visible as well.
			toolbarHelper.getAction(ToolbarButton.ZOOM_PLUS).setVisible(true);

			// Setup the zoom out button
			zoomOutButton = toolbarHelper.createButton(ToolbarButton.ZOOM_MINUS,
					ToolbarButton.ZOOM_MINUS.getText(), (Icon) null, this);
			toolbarHelper.getAction(ToolbarButton.ZOOM_MINUS).setVisible(true);
		}

		/**
		 * @return the zoomInButton
		 */
		JButton getZoomInButton() {
			return zoomInButton;
		}

		/**
		 * @return the zoomOutButton
		 */
		JButton getZoomOutButton() {
			return zoomOutButton;
		}

		/**
		 * This method is used to reset state of this class
		 */
		void resetADAControlPanel() {
			// Remove all component
			removeAll();

			// The flags are cleared too, so a later layout builds nothing until the setters are
			// called again.
			colorFilteringAllowed = false;
			screenMagnificationAllowed = false;
			voicingAllowed = false;

			// ZoomText controls
			cbColor = null;
			cbZoomMode = null;
			zoomLevel = null;

			// TTS controls
			voices = null;
			voiceSpeed = null;
			voiceVolume = null;
			voicePunctuation = null;
		}

		/**
		 * Layout the controls for ADA options
		 */
		void layoutADAControls() {
			// Layout the color and zoom controls
			addColorAndZoomControls();

			// Layout the voice controls if voicing is allowed
			addVoiceControls();
		}

		/**
		 * This method will add voice controls for controlling text to speech
		 */
		private void addVoiceControls() {

			// When voicing is off, none of the voice fields are created and they stay null.
			if (voicingAllowed) {
				// Create a label for voice list
				JPanel voiceListLabel = new JPanel(new FlowLayout(
						FlowLayout.LEFT));
				voiceListLabel.setOpaque(false);

				voiceListLabel.add(toolbar.createLabel(toolbar.getPrimaryFont(),
						"Voice:", toolbar.isShadowsEnabled()));

				// Create subpanel for voice list
				JPanel voiceListSubPanel = new JPanel(new FlowLayout(
						FlowLayout.LEFT));
				voiceListSubPanel.setName(ADA_VOICE_CONTROL_NAME);
				voiceListSubPanel.setOpaque(false);

				// A failure to read the voice list is fatal; the combo is built from the engine's
				// voices in their original order.
				try {
					// Create a combo box to show the set of valid voices
					ArrayList voicesList = new ArrayList(Arrays
							.asList(utilityServices.getTTSEngine()
									.getVoices()));

					// Voices are shown in the engine's order, and the next and previous voice
					// actions cycle through that same order.
					voices = new JComboBox(voicesList.toArray());
					voices.setFont(toolbar.getSecondaryFont()
							.deriveFont(Font.PLAIN)); // Set
					// font

					voices.setBackground(Color.WHITE);
					voices.setRenderer(new ComboBoxRenderer(
							SwingConstants.LEFT));
					voices.setOpaque(true);
					// The listener is added before the default voice is selected, so that
					// selection reaches actionPerformed. The initialized flag keeps it from being
					// spoken.
					voices.addActionListener(this);
					voices.setEditable(false);

					// Set the selection to the default voice
					voices.setSelectedItem(utilityServices.getTTSEngine().getDefaultVoice());
				} catch (Throwable t) {
					// Fail if ADA controls could not be created
					utilityServices.fatalError("Failed to populate TTS voice list", t);
				} 
				
				// Add it to the panel
				voiceListSubPanel.add(voices);

				// Create a label for voice speed
				JPanel voiceSpeedLabel = new JPanel(new FlowLayout(
						FlowLayout.LEFT));
				voiceSpeedLabel.setOpaque(false);

				voiceSpeedLabel.add(toolbar.createLabel(toolbar.getPrimaryFont(),
						" Speed:", toolbar.isShadowsEnabled()));

				// Create subpanel for voice speed
				JPanel voiceSpeedSubPanel = new JPanel(new FlowLayout(
						FlowLayout.LEFT));
				voiceSpeedSubPanel.setName(ADA_VOICE_SPEED_CONTROL_NAME);
				voiceSpeedSubPanel.setOpaque(false);

				// The speaking rate runs from -20 to 20, with 0 as the starting value. Keyboard
				// actions change it one step at a time.
				voiceSpeed = new JSlider();
				voiceSpeed.setOpaque(false);
				voiceSpeed.setPreferredSize(new Dimension(100, 16));
				voiceSpeed.setMinimum(-20);
				voiceSpeed.setMaximum(20);
				voiceSpeed.setValue(0);
				// Each change is sent to the engine. The new rate is spoken only when nothing else
				// is queued, so the announcement never cuts off speech that is in progress.
				voiceSpeed.addChangeListener(new ChangeListener() {

					public void stateChanged(ChangeEvent event) {
						try {
							utilityServices.getTTSEngine().setSpeakingRate(voiceSpeed.getValue());
							if (utilityServices.getTTSEngine().isQueueEmpty()) {
								utilityServices.getTTSEngine().cancelAll();
								utilityServices.getTTSEngine().speak("Speed set to " + utilityServices.getTTSEngine().getSpeakingRate());
							}
						} catch (Throwable t) {
							utilityServices.fatalError("Failed to set voice speed", t);
						}
					}
				});
				
				// Add it to the panel
				voiceSpeedSubPanel.add(voiceSpeed);

				// Create a label for voice volume
				JPanel voiceVolumeLabel = new JPanel(new FlowLayout(
						FlowLayout.LEFT));
				voiceVolumeLabel.setOpaque(false);

				voiceVolumeLabel.add(toolbar.createLabel(toolbar
						.getPrimaryFont(), " Volume:", toolbar.isShadowsEnabled()));

				// Create subpanel for voice volume
				JPanel voiceVolumeSubPanel = new JPanel(new FlowLayout(
						FlowLayout.LEFT));
				voiceVolumeSubPanel.setName(ADA_VOICE_VOLUME_CONTROL_NAME);
				voiceVolumeSubPanel.setOpaque(false);

				// With no range set, the slider keeps the JSlider default range of 0 to 100.
				voiceVolume = new JSlider();
				voiceVolume.setOpaque(false);
				voiceVolume.setPreferredSize(new Dimension(100, 16));
				// The starting value is read from the audio services before the listener is
				// attached, so it is neither written back nor announced.
				try {
					voiceVolume.setValue(utilityServices.getAudioServices().getLevelPlay());
				} catch (Throwable t) {
					utilityServices.fatalError("Failed to initialize voice volume", t);
				}
				// This announces the level read back from the audio services, not the slider
				// value, and only when the speech queue is empty.
				voiceVolume.addChangeListener(new ChangeListener() {

					public void stateChanged(ChangeEvent event) {
						try {
							utilityServices.getAudioServices().setLevelPlay(voiceVolume.getValue());
							if (utilityServices.getTTSEngine().isQueueEmpty()) {
								utilityServices.getTTSEngine().cancelAll();
								utilityServices.getTTSEngine().speak("Volume set to " + utilityServices.getAudioServices().getLevelPlay());
							}
						} catch (Throwable t) {
							utilityServices.fatalError("Failed to set volume", t);
						}
					}
				});

				// Add it to the panel
				voiceVolumeSubPanel.add(voiceVolume);

				// Create a label for punctuation
				JPanel punctuationLabel = new JPanel(new FlowLayout(
						FlowLayout.LEFT));
				punctuationLabel.setOpaque(false);

				punctuationLabel.add(toolbar
						.createLabel(toolbar.getPrimaryFont(), " Explicit Punctuation Reading:",
								toolbar.isShadowsEnabled()));

				// Use a check box to toggle explicit punctuation reading
				voicePunctuation = new JCheckBox();
				voicePunctuation.setOpaque(false);
				voicePunctuation.setName(ADA_VOICE_PUNCTUATION_CONTROL_NAME);
				voicePunctuation.addItemListener(new ItemListener() {

					// This listener inverts the engine's current mode on each event, whether the
					// box was checked or unchecked, and always announces the new state.
					public void itemStateChanged(ItemEvent event) {
						try {
							boolean newState = !utilityServices
									.getTTSEngine().isPunctuationMode();
							utilityServices.getTTSEngine()
									.setPunctuationMode(newState);
							utilityServices.getTTSEngine().speak("Explicit punctuation reading is now "
											+ (newState ? "on" : "off"));
						} catch (Throwable t) {
							utilityServices.fatalError("Failed to set punctuation reading", t);
						}
					}
				});
				punctuationLabel.add(voicePunctuation);

				// Construct the panel containing previously constructed sub
				// panels
				add(createVoiceLayout(voiceListLabel, voiceListSubPanel,
						voiceSpeedLabel, voiceSpeedSubPanel, voiceVolumeLabel,
						voiceVolumeSubPanel, punctuationLabel), BorderLayout.SOUTH);
			}
		}

		/**
		 * Voice, speed and volume sit side by side in the top row, with 10 pixel gaps between
		 * them. Punctuation sits on its own row below.
		 */
		private JPanel createVoiceLayout(JPanel voiceListLabel,
				JPanel voiceListSubPanel, JPanel voiceSpeedLabel,
				JPanel voiceSpeedSubPanel, JPanel voiceVolumeLabel,
				JPanel voiceVolumeSubPanel, JPanel punctuationLabel) {
			
			JPanel voicePanel = new JPanel(new BorderLayout());
			voicePanel.setOpaque(false);

			Box voiceListBox = Box.createVerticalBox();
			voiceListBox.add(voiceListLabel);
			voiceListBox.add(Box.createVerticalStrut(5));
			voiceListBox.add(voiceListSubPanel);
			
			Box voiceSpeedBox = Box.createVerticalBox();
			voiceSpeedBox.add(voiceSpeedLabel);
			voiceSpeedBox.add(Box.createVerticalStrut(5));
			voiceSpeedBox.add(voiceSpeedSubPanel);

			Box voiceVolumeBox = Box.createVerticalBox();
			voiceVolumeBox.add(voiceVolumeLabel);
			voiceVolumeBox.add(Box.createVerticalStrut(5));
			voiceVolumeBox.add(voiceVolumeSubPanel);
			
			Box voiceLayoutFirstRow = Box.createHorizontalBox();
			voiceLayoutFirstRow.add(voiceListBox);
			voiceLayoutFirstRow.add(Box.createHorizontalStrut(10));
			voiceLayoutFirstRow.add(voiceSpeedBox);
			voiceLayoutFirstRow.add(Box.createHorizontalStrut(10));
			voiceLayoutFirstRow.add(voiceVolumeBox);

			voicePanel.add(voiceLayoutFirstRow, BorderLayout.NORTH);
			voicePanel.add(punctuationLabel, BorderLayout.SOUTH);
			
			return voicePanel;
		}

		/**
		 * This method will add controls for magnification and color filtering
		 * 
		 * @throws IllegalArgumentException
		 */
		private void addColorAndZoomControls() throws IllegalArgumentException {
			// Panel containing magnification and color filtering elements
			if (colorFilteringAllowed || screenMagnificationAllowed) {

				JPanel zoomPanel = new JPanel(new GridBagLayout());
				zoomPanel.setOpaque(false);

				// Despite the comment, this is the GridBag column (gridx). Row 0 holds the labels
				// and row 1 holds the controls.
				int rowIdx = 0; // Grid column index for items

				if (colorFilteringAllowed) {
					// Color schemes
					JPanel colorLabel = new JPanel(new FlowLayout(
							FlowLayout.LEFT));
					colorLabel.setOpaque(false);

					// Create a label for color schemes
					colorLabel.add(toolbar.createLabel(toolbar
							.getPrimaryFont(), "Color Scheme:", toolbar.isShadowsEnabled()));

					// Panel that contains combo box to select color schemes
					JPanel colorSubPanel = new JPanel(new FlowLayout(
							FlowLayout.LEFT));
					colorSubPanel.setName(ADA_COLOR_CONTROL_NAME); // set name
					colorSubPanel.setOpaque(false);

					ArrayList colorSchemesList = new ArrayList(Arrays
							.asList(ZoomColorScheme.COLOR_SCHEMES));
					// A "Default" entry goes in at index 0, ahead of the real schemes.
					// actionPerformed treats index 0 as "no filter".
					colorSchemesList.add(0, new ZoomColorScheme("Default",
							Color.BLACK, null));

					// Create a combo box to show the set of valid zoom colors
					cbColor = new JComboBox(colorSchemesList.toArray());
					cbColor.setFont(toolbar.getSecondaryFont()
							.deriveFont(Font.PLAIN)); // Set
					// font

					cbColor.setBackground(Color.WHITE);
					cbColor.setRenderer(new ComboBoxRenderer(
							SwingConstants.LEFT));
					cbColor.setOpaque(true);
					cbColor.addActionListener(this);
					cbColor.setEditable(false);
					// One extra row for the inserted "Default" entry, so every scheme shows
					// without scrolling.
					cbColor.setMaximumRowCount(ZoomColorScheme.COLOR_SCHEMES.length+1);
					colorSubPanel.add(cbColor);

					// Color scheme label: column rowIdx, row 0, with a 5 pixel left inset.
					zoomPanel.add(colorLabel, new GridBagConstraints(rowIdx, 0,
							1, 1, 1, 1, GridBagConstraints.SOUTHWEST,
							GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0,
							0));

					zoomPanel.add(colorSubPanel, new GridBagConstraints(rowIdx,
							1, 1, 1, 1, 0, GridBagConstraints.WEST,
							GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0,
							0));

					rowIdx++;
				}

				// If color filtering is off, the magnification controls start at column 0.
				// Otherwise they start at column 1.
				if (screenMagnificationAllowed) {
					// Label for magnification modes
					JLabel magnificationModesLabel = toolbar.createLabel(
							toolbar.getPrimaryFont(), "Magnification:",
							toolbar.isShadowsEnabled());

					JPanel magnificationModesLabelPanel = new JPanel(
							new FlowLayout(FlowLayout.LEFT));
					magnificationModesLabelPanel.setOpaque(false);
					magnificationModesLabelPanel.add(magnificationModesLabel);

					// Panel to contain zoom mode items
					JPanel zoomSubPanel = new JPanel(new FlowLayout(
							FlowLayout.LEFT));
					zoomSubPanel.setName(ADA_ZOOM_CONTROL_NAME); // set
					// name
					zoomSubPanel.setOpaque(false);

					// Panel to contain zoom mode combobox
					JPanel zoomModeSubPanel = new JPanel(new FlowLayout(
							FlowLayout.CENTER));
					zoomModeSubPanel.setName(ADA_ZOOM_MODE_CONTROL_NAME); // set
					// name
					zoomModeSubPanel.setOpaque(false);

					// Create a combo box to show the set of valid zoom modes
					cbZoomMode = new JComboBox(ZoomMode.ZOOM_MODES);
					cbZoomMode.setFont(toolbar.getSecondaryFont()
							.deriveFont(Font.PLAIN)); // Set
					// font
					cbZoomMode.setBackground(Color.WHITE);
					cbZoomMode.setRenderer(new ComboBoxRenderer(
							SwingConstants.LEFT));
					cbZoomMode.setOpaque(true);
					cbZoomMode.addActionListener(this);
					cbZoomMode.setEditable(false);
					cbZoomMode.setMaximumRowCount(ZoomMode.ZOOM_MODES.length);

					zoomModeSubPanel.add(cbZoomMode);
					zoomModeSubPanel.setAlignmentY(Component.CENTER_ALIGNMENT);

					// Panel for the zoom level label
					JPanel zoomSubPanel2 = new JPanel(new BorderLayout());
					zoomSubPanel2.setOpaque(false);

					// Create a label to display current zoom level
					zoomLevel = new JLabel(formatZoomLevel(ADAActionHandler.DEFAULT_MAGNIFICATION_LEVEL),
							SwingConstants.CENTER);
					zoomLevel.setFont(toolbar.getSecondaryFont()
							.deriveFont(Font.PLAIN)); // Set
					// font

					zoomLevel.setBorder(new BevelBorder(BevelBorder.LOWERED));
					zoomLevel.setBackground(Color.WHITE);
					zoomLevel.setOpaque(true);

					// Resize the label
					Dimension d = zoomLevel.getPreferredSize();
					// The width is doubled so that longer values such as "2.5x" fit without the
					// layout resizing.
					zoomLevel.setPreferredSize(new Dimension(d.width * 2,
							d.height));

					zoomSubPanel2.add(zoomLevel, BorderLayout.CENTER);

					// Arrange plus and minus vertically
					Box zoomSubPanel3 = Box.createVerticalBox();
					// The zoom buttons made in the constructor are placed here, so they appear in
					// the dialog only when magnification is allowed.
					zoomSubPanel3.add(zoomInButton);
					zoomSubPanel3.add(Box.createVerticalStrut(3));
					zoomSubPanel3.add(zoomOutButton);

					Box zoomSubPanel4 = Box.createHorizontalBox();
					zoomSubPanel4.add(zoomSubPanel2);
					zoomSubPanel4.add(Box.createHorizontalStrut(5));
					zoomSubPanel4.add(zoomSubPanel3);

					zoomSubPanel.add(zoomSubPanel4);

					// A gridwidth of 0 is GridBagConstraints.REMAINDER, so this label spans the
					// rest of row 0.
					zoomPanel.add(magnificationModesLabelPanel, new GridBagConstraints(rowIdx, 0,
							0, 1, 1, 0, GridBagConstraints.SOUTHWEST,
							GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0,
							0));
					
					zoomPanel.add(zoomModeSubPanel, new GridBagConstraints(
							rowIdx, 1, 1, 1, 1, 0,
							GridBagConstraints.WEST,
							GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0,
							0));

					// The level display and the plus and minus buttons take the next column of row
					// 1, and span the remainder.
					rowIdx++;
					zoomPanel
							.add(zoomSubPanel, new GridBagConstraints(
									rowIdx, 1, 0, 1, 1, 0,
									GridBagConstraints.WEST,
									GridBagConstraints.NONE, new Insets(0, 0,
											0, 5), 2, 0));
				}

				add(zoomPanel, BorderLayout.NORTH);
			}
		}

		/**
		 * Set screen magnification
		 * 
		 * @param screenMagnificationAllowed
		 *            true if screen magnification is allowed and false to
		 *            indicate otherwise
		 */
		public void setScreenMagnificationAllowed(
				boolean screenMagnificationAllowed) {
			this.screenMagnificationAllowed = screenMagnificationAllowed;
		}

		/**
		 * Set color filtering
		 * 
		 * @param colorFilteringAllowed
		 *            the colorFilteringAllowed to set
		 */
		public void setColorFilteringAllowed(boolean colorFilteringAllowed) {
			this.colorFilteringAllowed = colorFilteringAllowed;
		}

		public void setVoicingAllowed(boolean voicingAllowed) {
			this.voicingAllowed = voicingAllowed;
		}

		/**
		 * Converts hundredths to a one-decimal factor, truncating any finer part. For example, 100
		 * gives "1x", 250 gives "2.5x", and 125 gives "1.2x".
		 */
		private String formatZoomLevel(int barValue) {
			int levelPart = barValue / 100;
			int fractionPart = (barValue % 100) / 10;
			return (fractionPart == 0) ? levelPart + "x" : levelPart + "."
					+ fractionPart + "x";
		}

		/**
		 * Handles the zoom buttons and the three combo boxes. Any failure turns off ADA support
		 * and then ends the application.
		 */
		public void actionPerformed(ActionEvent e) {
			final Object source = e.getSource();

			try {
				if (source.equals(zoomInButton)) {
					// Zoom in
					ADAActionHandlerFactory.getInstance().zoomIn();

					// Update the zoom bar to reflect the new level
					zoomLevel.setText(formatZoomLevel(ADAActionHandlerFactory
							.getInstance().getZoomLevel()));
				} else if (source.equals(zoomOutButton)) {
					// Zoom out
					ADAActionHandlerFactory.getInstance().zoomOut();

					// Update the zoom bar to reflect the new level
					zoomLevel.setText(formatZoomLevel(ADAActionHandlerFactory
							.getInstance().getZoomLevel()));
				} else if (source.equals(cbZoomMode)) {
					// Change the zoom mode
					ADAActionHandlerFactory.getInstance().activateZoomMode(
							(ZoomMode) cbZoomMode.getSelectedItem());

				} else if (source.equals(cbColor)) {
					// De-activate currently active filter and activate the one
					// selected by the user
					ADAActionHandlerFactory.getInstance()
							.deactivateColorFilter();

					// Index 0 is the inserted "Default" entry. The filter has already been
					// deactivated above, so choosing it leaves no filter active.
					if (cbColor.getSelectedIndex() != 0) {
						ZoomColorScheme colorScheme = (ZoomColorScheme) cbColor
								.getSelectedItem();
						ADAActionHandlerFactory.getInstance()
								.activateColorFilter(colorScheme);
					}
				} else if (source.equals(voices)) {
					// Set the new default voice and speak to indicate the change
					utilityServices.getTTSEngine().setDefaultVoice((TTSVoice)voices.getSelectedItem());
					// Skips the announcement for the selection made during construction, when
					// initialized is still false.
					if (isInitialized()) {
						if (utilityServices.getTTSEngine().isQueueEmpty()) {
							utilityServices.getTTSEngine().cancelAll();
							utilityServices.getTTSEngine().speak("Using voice " + utilityServices.getTTSEngine().getDefaultVoice().getVoiceDesc());
						}
					}
				}
			} catch (Throwable t) {
				// Stop ADA support and fail if the ADA action failed
				try {
					// An error while deactivating is only logged, so that fatalError below is
					// still reached.
					ADAActionHandlerFactory.getInstance().deactivateADASupport(); 
				} catch (Throwable t1) {
					// This exception is only logged.
					toolbar.getUtilityServices().log(LogLevel.INFO,"Error stopping zoomtext during zoomtext error handling", t1);
				}
				toolbar.getUtilityServices().fatalError("ADA action failed", t);
			}
		}

		/**
		 * This method is used to add menu items for navigation purposes
		 * 
		 * @throws ViewException
		 */
		private void addNavigationMenuItems(JMenu subMenu)
				throws ViewException {
			// Figure out which menu items are required
			if (utilityServices.getViewProperty().isNavigationMenuRequired()) {

				// The scheme actions use cbColor, which exists only because the panel was laid out
				// with the same color filtering flag.
				if (utilityServices.getViewProperty().isColorFilteringAllowed()) {

					// Setup the menu item to change color scheme
					AdvancedAction colorAction = new AdvancedAction();
					colorAction.putValue(Action.NAME, "Change Color Scheme");

					JMenu colorSubMenu = toolbar
							.createMenu(null, colorAction);
					colorSubMenu.setVisible(true);
					colorSubMenu.setEnabled(true);

					// Next and previous scheme are bound to Shift+Alt+PageUp and
					// Shift+Alt+PageDown.
					AdvancedAction nextScheme = nextColorSchemeAction();
					colorSubMenu.add(toolbar.createMenuItem(null, nextScheme));
					nextScheme.setVisible(true);
					nextScheme.setEnabled(true);

					AdvancedAction previousScheme = previousColorSchemeAction();
					colorSubMenu.add(toolbar.createMenuItem(null, previousScheme));
					previousScheme.setVisible(true);
					previousScheme.setEnabled(true);

					subMenu.add(colorSubMenu);
				}

				if (utilityServices.getViewProperty()
						.isScreenMagnificationAllowed()) {

					// Setup the menu item to change zoom mode
					AdvancedAction zoomModeAction = new AdvancedAction();
					zoomModeAction.putValue(Action.NAME, "Change Magnification Mode");

					JMenu zoomModeMenu = toolbar
							.createMenu(null, zoomModeAction);
					zoomModeMenu.setVisible(true);
					zoomModeMenu.setEnabled(true);

					// Next and previous mode are bound to Ctrl+Alt+PageUp and Ctrl+Alt+PageDown.
					AdvancedAction nextMode = nextZoomModeAction();
					zoomModeMenu.add(toolbar.createMenuItem(null, nextMode));
					nextMode.setVisible(true);
					nextMode.setEnabled(true);

					AdvancedAction previousMode = previousZoomModeAction();
					zoomModeMenu.add(toolbar.createMenuItem(null, previousMode));
					previousMode.setVisible(true);
					previousMode.setEnabled(true);

					subMenu.add(zoomModeMenu);

					// Setup the menu item to change zoom level
					AdvancedAction zoomLevelAction = new AdvancedAction();
					zoomLevelAction.putValue(Action.NAME, "Change Magnification Level");

					JMenu zoomLevelMenu = toolbar.createMenu(null, zoomLevelAction);
					zoomLevelMenu.setVisible(true);
					zoomLevelMenu.setEnabled(true);

					// The magnification level is bound to Alt+PageUp and Alt+PageDown.
					AdvancedAction increase = increaseMagnificationAction();
					zoomLevelMenu.add(toolbar.createMenuItem(null, increase));
					increase.setVisible(true);
					increase.setEnabled(true);

					AdvancedAction decrease = decreaseMagnificationAction();
					zoomLevelMenu.add(toolbar.createMenuItem(null, decrease));
					decrease.setVisible(true);
					decrease.setEnabled(true);

					subMenu.add(zoomLevelMenu);
				}

				// This depends on the same property that decided whether the voice controls were
				// built; the actions below use those controls.
				if (utilityServices.getViewProperty().isVoicingRequired()) {
					addVoiceMenuItems(subMenu);
				}
			}
		}

		/**
		 * Add menu items that are required to control the voice properties
		 * 
		 * @param subMenu
		 *            The reference to the menu under which the menu items
		 *            needs to be added
		 * @throws ToolbarException 
		 */
		private void addVoiceMenuItems(JMenu subMenu) throws ToolbarException {
			// Setup the menu item to change default voice
			AdvancedAction defaultVoice = new AdvancedAction();
			defaultVoice.putValue(Action.NAME, "Change Default Voice");

			JMenu voiceMenu = toolbar.createMenu(null,
					defaultVoice);
			voiceMenu.setVisible(true);
			voiceMenu.setEnabled(true);

			// The voice actions are bound to Shift+Alt with the keypad plus or minus. Speed uses
			// Ctrl+Alt and volume uses Alt alone, with the same keys.
			AdvancedAction nextVoice = nextVoiceAction();
			voiceMenu.add(toolbar.createMenuItem(null, nextVoice));
			nextVoice.setVisible(true);
			nextVoice.setEnabled(true);

			AdvancedAction previousVoice = previousVoiceAction();
			voiceMenu.add(toolbar.createMenuItem(null, previousVoice));
			previousVoice.setVisible(true);
			previousVoice.setEnabled(true);

			subMenu.add(voiceMenu);

			// Setup the menu item to change voice speed
			AdvancedAction speedAction = new AdvancedAction();
			speedAction.putValue(Action.NAME, "Change Voice Speed");

			JMenu speedMenu = toolbar.createMenu(null, speedAction);
			speedMenu.setVisible(true);
			speedMenu.setEnabled(true);

			AdvancedAction increaseSpeed = increaseSpeedAction();
			speedMenu.add(toolbar.createMenuItem(null, increaseSpeed));
			increaseSpeed.setVisible(true);
			increaseSpeed.setEnabled(true);

			AdvancedAction decreaseSpeed = decreaseSpeedAction();
			speedMenu.add(toolbar.createMenuItem(null, decreaseSpeed));
			decreaseSpeed.setVisible(true);
			decreaseSpeed.setEnabled(true);

			subMenu.add(speedMenu);

			// Setup the menu item to change volume
			AdvancedAction volumeAction = new AdvancedAction();
			volumeAction.putValue(Action.NAME, "Change Volume");

			JMenu volumeMenu = toolbar.createMenu(null,
					volumeAction);
			volumeMenu.setVisible(true);
			volumeMenu.setEnabled(true);

			AdvancedAction increaseVolume = increaseVolumeAction();
			volumeMenu.add(toolbar.createMenuItem(null, increaseVolume));
			increaseVolume.setVisible(true);
			increaseVolume.setEnabled(true);

			AdvancedAction decreaseVolume = decreaseVolumeAction();
			volumeMenu.add(toolbar.createMenuItem(null, decreaseVolume));
			decreaseVolume.setVisible(true);
			decreaseVolume.setEnabled(true);

			subMenu.add(volumeMenu);

			// Setup the menu item to toggle explicit punctuation
			// reading
			AdvancedAction punctuationAction = togglePunctuationAction();
			JMenuItem punctuationMenuItem = toolbar.createMenuItem(
					null, punctuationAction);
			punctuationAction.setVisible(true);
			punctuationAction.setEnabled(true);
			subMenu.add(punctuationMenuItem);
		}

		/**
		 * Create advanced action that will toggle explicit punctuation reading
		 * 
		 * @return The advanced action that will toggle explicit punctuation
		 * reading
		 */
		private AdvancedAction togglePunctuationAction() {
			AdvancedAction punctuationAction = new AdvancedAction();
			punctuationAction.putValue(Action.NAME, "Toggle Explicit Punctuation Reading");
			punctuationAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_MASK | InputEvent.ALT_MASK));
			punctuationAction.setActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent arg0) {
					// Flipping the check box fires its item listener, which does the actual toggle
					// and announcement.
					voicePunctuation.setSelected(!voicePunctuation.isSelected());
				}});
			return punctuationAction;
		}

		/**
		 * Create advanced action that will decrease the volume of the TTS
		 * engine
		 * 
		 * @return The advanced action that will decrease the volume of the TTS
		 * engine
		 * 
		 */
		private AdvancedAction decreaseVolumeAction() {
			AdvancedAction decreaseVolume = new AdvancedAction();
			decreaseVolume.putValue(Action.NAME, "Decrease Volume");
			decreaseVolume.putValue(Action.ACCELERATOR_KEY, KeyStroke
					.getKeyStroke(KeyEvent.VK_SUBTRACT,
							InputEvent.ALT_MASK));
			decreaseVolume.setActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent arg0) {
					int currentState = voiceVolume.getValue();
					// Moves one step down. At the slider minimum it beeps instead of changing the
					// value.
					int newState = currentState - 1;
					if (newState >= voiceVolume.getMinimum()) {
						voiceVolume.setValue(newState);
					} else {
						Toolkit.getDefaultToolkit().beep();
					}
				}

			});
			return decreaseVolume;
		}

		/**
		 * Create advanced action that will increase the volume of the TTS
		 * engine
		 * 
		 * @return The advanced action that will increase the volume of the TTS
		 * engine
		 * 
		 */
		private AdvancedAction increaseVolumeAction() {
			AdvancedAction increaseVolume = new AdvancedAction();
			increaseVolume.putValue(Action.NAME, "Increase Volume");
			increaseVolume.putValue(Action.ACCELERATOR_KEY, KeyStroke
					.getKeyStroke(KeyEvent.VK_ADD,
							InputEvent.ALT_MASK));
			increaseVolume.setActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent arg0) {
					int currentState = voiceVolume.getValue();
					// Moves one step up. At the slider maximum it beeps instead of changing the
					// value.
					int newState = currentState + 1;
					if (newState <= voiceVolume.getMaximum()) {
						voiceVolume.setValue(newState);
					} else {
						Toolkit.getDefaultToolkit().beep();
					}
				}

			});
			return increaseVolume;
		}

		/**
		 * Create advanced action that will decrease the voice speed
		 * 
		 * @return The advanced action that will decrease the voice speed
		 */
		private AdvancedAction decreaseSpeedAction() {
			AdvancedAction decreaseSpeed = new AdvancedAction();
			decreaseSpeed.putValue(Action.NAME, "Decrease Speed");
			decreaseSpeed.putValue(Action.ACCELERATOR_KEY, KeyStroke
					.getKeyStroke(KeyEvent.VK_SUBTRACT,
							InputEvent.CTRL_MASK | InputEvent.ALT_MASK));
			decreaseSpeed.setActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent arg0) {
					int currentState = voiceSpeed.getValue();
					// Moves one rate step down. At -20 it beeps instead.
					int newState = currentState - 1;
					if (newState >= voiceSpeed.getMinimum()) {
						voiceSpeed.setValue(newState);
					} else {
						Toolkit.getDefaultToolkit().beep();
					}
				}

			});
			return decreaseSpeed;
		}

		/**
		 * Create advanced action that will increase the voice speed
		 * 
		 * @return The advanced action that will increase the voice speed
		 */
		private AdvancedAction increaseSpeedAction() {
			AdvancedAction increaseSpeed = new AdvancedAction();
			increaseSpeed.putValue(Action.NAME, "Increase Speed");
			increaseSpeed.putValue(Action.ACCELERATOR_KEY, KeyStroke
					.getKeyStroke(KeyEvent.VK_ADD,
							InputEvent.CTRL_MASK | InputEvent.ALT_MASK));
			increaseSpeed.setActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent arg0) {
					int currentState = voiceSpeed.getValue();
					// Moves one rate step up. At 20 it beeps instead.
					int newState = currentState + 1;
					if (newState <= voiceSpeed.getMaximum()) {
						voiceSpeed.setValue(newState);
					} else {
						Toolkit.getDefaultToolkit().beep();
					}
				}

			});
			return increaseSpeed;
		}

		/**
		 * Create and return an advanced action that will select the previous
		 * available voice when invoked
		 * 
		 * @return The advanced action that will select the previous voice when
		 * invoked
		 */
		private AdvancedAction previousVoiceAction() {
			AdvancedAction previousVoice = new AdvancedAction();
			previousVoice.putValue(Action.NAME, "Previous Voice");
			previousVoice.putValue(Action.ACCELERATOR_KEY, KeyStroke
					.getKeyStroke(KeyEvent.VK_SUBTRACT,
							InputEvent.SHIFT_MASK | InputEvent.ALT_MASK));
			previousVoice.setActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent arg0) {
					int currentIndex = voices.getSelectedIndex();
					// Wraps around. Moving back from the first voice selects the last one.
					int newIndex = currentIndex - 1;
					if (newIndex < 0) {
						newIndex = voices.getItemCount() - 1;
					}
					voices.setSelectedIndex(newIndex);
				}

			});
			return previousVoice;
		}

		/**
		 * Create and return an advanced action that will select the next
		 * available voice when invoked
		 * 
		 * @return The advanced action that will select the next voice when
		 * invoked
		 */
		private AdvancedAction nextVoiceAction() {
			AdvancedAction nextVoice = new AdvancedAction();
			nextVoice.putValue(Action.NAME, "Next Voice");
			nextVoice.putValue(Action.ACCELERATOR_KEY, KeyStroke
					.getKeyStroke(KeyEvent.VK_ADD, InputEvent.SHIFT_MASK | InputEvent.ALT_MASK));
			nextVoice.setActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent arg0) {
					int currentIndex = voices.getSelectedIndex();
					int newIndex = currentIndex + 1;
					// Wraps around. Moving forward from the last voice selects the first one.
					if (newIndex > (voices.getItemCount() - 1)) {
						newIndex = 0;
					}
					voices.setSelectedIndex(newIndex);
				}

			});
			return nextVoice;
		}

		/**
		 * Create and return an advanced action that will select the previous
		 * color scheme
		 * 
		 * @return The advanced action that will select the previous color
		 * scheme when invoked
		 */
		private AdvancedAction previousColorSchemeAction() {
			AdvancedAction previousColorScheme = new AdvancedAction();
			previousColorScheme.putValue(Action.NAME,
					"Previous Color Scheme");
			previousColorScheme.putValue(Action.ACCELERATOR_KEY, KeyStroke
					.getKeyStroke(KeyEvent.VK_PAGE_DOWN,
							InputEvent.SHIFT_MASK | InputEvent.ALT_MASK));
			previousColorScheme.setActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent arg0) {
					int currentIndex = cbColor.getSelectedIndex();
					// Wraps around. Stepping back from "Default" at index 0 selects the last
					// scheme.
					int newIndex = currentIndex - 1;
					if (newIndex < 0) {
						newIndex = cbColor.getItemCount() - 1;
					}
					// Changing the selection fires actionPerformed, which applies the filter.
					cbColor.setSelectedIndex(newIndex);
				}

			});
			return previousColorScheme;
		}

		/**
		 * Create and return an advanced action that will select the next color
		 * scheme
		 * 
		 * @return The advanced action that will select the next color scheme
		 * when invoked
		 */
		private AdvancedAction nextColorSchemeAction() {
			AdvancedAction nextColorScheme = new AdvancedAction();
			nextColorScheme.putValue(Action.NAME, "Next Color Scheme");
			nextColorScheme.putValue(Action.ACCELERATOR_KEY, KeyStroke
					.getKeyStroke(KeyEvent.VK_PAGE_UP,
							InputEvent.SHIFT_MASK | InputEvent.ALT_MASK));
			nextColorScheme.setActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent arg0) {
					int currentIndex = cbColor.getSelectedIndex();
					int newIndex = currentIndex + 1;
					// Wraps around to "Default" after the last scheme.
					if (newIndex > (cbColor.getItemCount() - 1)) {
						newIndex = 0;
					}
					cbColor.setSelectedIndex(newIndex);
				}

			});
			return nextColorScheme;
		}

		/**
		 * Create and return an advanced action that will select the previous
		 * magnification mode
		 * 
		 * @return The advanced action that will select the previous
		 * magnification mode when invoked
		 */
		private AdvancedAction previousZoomModeAction() {
			AdvancedAction previousMagnificationMode = new AdvancedAction();
			previousMagnificationMode.putValue(Action.NAME,
					"Previous Magnification Mode");
			previousMagnificationMode.putValue(Action.ACCELERATOR_KEY,
					KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN,
							InputEvent.CTRL_MASK | InputEvent.ALT_MASK));
			previousMagnificationMode.setActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent arg0) {
					int currentIndex = cbZoomMode.getSelectedIndex();
					int newIndex = currentIndex - 1;
					if (newIndex < 0) {
						newIndex = cbZoomMode.getItemCount() - 1;
					}
					// Changing the selection fires actionPerformed, which activates the mode.
					cbZoomMode.setSelectedIndex(newIndex);
				}

			});
			return previousMagnificationMode;
		}

		/**
		 * Create and return an advanced action that will select the next
		 * magnification mode
		 * 
		 * @return The advanced action that will select the next magnification
		 * mode when invoked
		 */
		private AdvancedAction nextZoomModeAction() {
			AdvancedAction nextMagnificationMode = new AdvancedAction();
			nextMagnificationMode
					.putValue(Action.NAME, "Next Magnification Mode");
			nextMagnificationMode.putValue(Action.ACCELERATOR_KEY, KeyStroke
					.getKeyStroke(KeyEvent.VK_PAGE_UP,
							InputEvent.CTRL_MASK | InputEvent.ALT_MASK));
			nextMagnificationMode.setActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent arg0) {
					int currentIndex = cbZoomMode.getSelectedIndex();
					int newIndex = currentIndex + 1;
					if (newIndex > (cbZoomMode.getItemCount() - 1)) {
						newIndex = 0;
					}
					// Wraps to the first mode after the last one.
					cbZoomMode.setSelectedIndex(newIndex);
				}

			});
			return nextMagnificationMode;
		}

		/**
		 * Create and return an advanced action that will decrease the current
		 * zoom level
		 * 
		 * @return The advanced action that will decrease the current zoom level
		 */
		private AdvancedAction decreaseMagnificationAction() {
			AdvancedAction decrease = new AdvancedAction();
			decrease.putValue(Action.NAME, "Decrease Magnification");
			decrease.putValue(Action.ACCELERATOR_KEY, KeyStroke
					.getKeyStroke(KeyEvent.VK_PAGE_DOWN,
							InputEvent.ALT_MASK));

			decrease.setActionListener(new ActionListener() {

				// Does the same work as the zoom out button, but only ViewException is caught
				// here.
				public void actionPerformed(ActionEvent e) {
					try {
						// Zoom out
						ADAActionHandlerFactory.getInstance().zoomOut();

						// Update the zoom bar to reflect the new level
						zoomLevel.setText(formatZoomLevel(ADAActionHandlerFactory
								.getInstance().getZoomLevel()));
					} catch (ViewException t) {
						// Stop ADA support and fail
						try {
							// An error while deactivating is only logged, so that fatalError below
							// is still reached.
							ADAActionHandlerFactory.getInstance().deactivateADASupport(); 
						} catch (Throwable t1) {
							// This exception is only logged.
							toolbar.getUtilityServices().log(LogLevel.INFO,"Error stopping zoomtext during zoomtext error handling", t1);
						}
						toolbar.getUtilityServices().fatalError("Failed to decrease magnification", t);
					}
				}

			});

			return decrease;
		}

		/**
		 * Create and return an advanced action that will increase the current
		 * zoom level
		 * 
		 * @return The advanced action that will increase the current zoom level
		 */
		private AdvancedAction increaseMagnificationAction() {
			AdvancedAction increase = new AdvancedAction();
			increase.putValue(Action.NAME, "Increase Magnification");
			increase.putValue(Action.ACCELERATOR_KEY, KeyStroke
					.getKeyStroke(KeyEvent.VK_PAGE_UP,
							InputEvent.ALT_MASK));

			increase.setActionListener(new ActionListener() {

				// Does the same work as the zoom in button, but only ViewException is caught here.
				public void actionPerformed(ActionEvent e) {
					try {
						// Zoom in
						ADAActionHandlerFactory.getInstance().zoomIn();

						// Update the zoom bar to reflect the new level
						zoomLevel.setText(formatZoomLevel(ADAActionHandlerFactory
								.getInstance().getZoomLevel()));
					} catch (ViewException t) {
						// Stop ADA support and fail
						try {
							ADAActionHandlerFactory.getInstance().deactivateADASupport(); 
						} catch (Throwable t1) {
							// This exception is only logged.
							toolbar.getUtilityServices().log(LogLevel.INFO,"Error stopping zoomtext during zoomtext error handling", t1);
						}
						toolbar.getUtilityServices().fatalError("Failed to increase magnification", t);
					}
				}

			});

			return increase;
		}

		/**
		 * This inner class implements the cell renderer for the combo boxes
		 * 
		 * 
		 */
		class ComboBoxRenderer extends JLabel implements ListCellRenderer {

			/**
			 * A single label instance is reused for every cell, as the renderer is called once per
			 * painted item.
			 */
			public ComboBoxRenderer(int alignment) {
				setOpaque(true);
				setBackground(Color.WHITE);
				setHorizontalAlignment(alignment);
				setVerticalAlignment(SwingConstants.CENTER);
			}

			/*
			 * This method sets the text corresponding to the value and
			 * returns the label
			 */
			public Component getListCellRendererComponent(JList list,
					Object value, int index, boolean isSelected,
					boolean cellHasFocus) {
				// Set the border based on whether the item is selected
				setBorder(isSelected ? new LineBorder(Color.BLACK, 2) : new LineBorder(
						Color.WHITE, 2));

				// Set the text
				setText((value.toString()));

				setBackground(Color.WHITE);
				setForeground(Color.BLACK);

				// If selected use the same scheme for the selection
				list.setSelectionBackground(Color.WHITE);
				list.setSelectionForeground(Color.BLACK);

				return this;
			}
		}
	}
}
