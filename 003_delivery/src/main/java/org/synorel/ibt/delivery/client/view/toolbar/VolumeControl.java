/*
 * Shows an undecorated popup dialog with a horizontal slider that sets the playback volume,
 * painted with track and knob icons taken from the toolbar. All setup happens in the constructor:
 * read the current play level into the slider, attach a listener that writes each change back to
 * the audio services, place the dialog below the volume button, and show it on the event dispatch
 * thread. After that, toggle shows or hides the dialog according to a flag that callers set
 * through setPreTransitionVolumeControlVisible. A listener on the volume button calls kill when
 * the button is hidden; kill removes that listener and disposes the dialog.
 */
package org.synorel.ibt.delivery.client.view.toolbar;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.basic.BasicSliderUI;

import org.synorel.ibt.delivery.client.wnative.Native;
import org.synorel.ibt.plugin.client.AudioServices;
import org.synorel.ibt.plugin.client.ControllerException;
import org.synorel.ibt.plugin.client.UtilityServices;
import org.synorel.util.gui.GUIUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A popup window which holds a volume control slider.
 */
class VolumeControl extends JDialog {

    /**
     * Used only when setting the video volume fails; failures to set the play level go to
     * fatalError instead.
     */
    private static final Logger LOGGER = LoggerFactory
            .getLogger(VolumeControl.class);

    private JPanel mainPanel;

    private JSlider slider;

    private AudioServices audioServices;

    private ComponentListener volumeControlIconListener;

    /**
     * Both the placement of the dialog and the hide listener depend on this component.
     */
    private final Component volumeButton;

    private final ToolbarHelper toolbar;

    private final UtilityServices utilityServices;

    /**
     * Defaults to false, so a toggle before any setter call shows the dialog.
     */
    private boolean preTransitionVolumeControlVisible;


    /**
     * The two constructors differ only in the type of owner window passed to JDialog.
     */
    VolumeControl(ToolbarHelper toolbar, UtilityServices utilityServices,
            Component volumeButton, JFrame frame) throws ControllerException {
        super(frame);
        this.toolbar = toolbar;
        this.utilityServices = utilityServices;
        this.volumeButton = volumeButton;
        initialize();
    }


    VolumeControl(ToolbarHelper toolbar, UtilityServices utilityServices,
            Component volumeButton, JDialog parent)
            throws ControllerException {
        super(parent);
        this.toolbar = toolbar;
        this.utilityServices = utilityServices;
        this.volumeButton = volumeButton;
        initialize();
    }


    /**
     * Order matters here: audioServices must be set before syncSliderValue reads from it, and the
     * slider takes its starting value before the change listener exists, so that initial setValue
     * does not push a level back to the audio services.
     */
    private void initialize() throws ControllerException {
        setTitle("IBT Client");
        setUndecorated(true);

        audioServices = utilityServices.getAudioServices();
        mainPanel = new JPanel(new BorderLayout());

        slider = new JSlider(SwingConstants.HORIZONTAL);
        mainPanel.add(slider, BorderLayout.CENTER);

        final Icon trackIcon = this.toolbar.getSliderIcon();
        final Icon thumbIcon = toolbar.getKnobIcon();

        getSlider().setUI(new BasicSliderUI(getSlider()) {

            // The reported thumb is one pixel wider and two pixels taller than the knob icon.
            private final Dimension thumbSize = new Dimension(thumbIcon
                    .getIconWidth() + 1, thumbIcon.getIconHeight() + 2);

            // Labels and ticks are suppressed so that only the icons are drawn.
            @Override
            public void paintLabels(Graphics g) {
                // ignore
            }


            @Override
            public void paintTicks(Graphics g) {
                // ignore
            }


            @Override
            public void paintTrack(Graphics g) {
                // The track icon is drawn from the slider's origin; together with the dialog size
                // set below, it fills the whole popup.
                trackIcon.paintIcon(slider, g, 0, 0);
            }


            @Override
            public void paintThumb(Graphics g) {
                // The knob's x position scales the value across the track width minus 20 pixels,
                // then shifts 4 pixels right. With the default 0 to 100 range and a 120-pixel
                // track, value 50 gives 50 + 4 = 54. The y position centres the knob: with a
                // 30-pixel track and a 10-pixel knob, 15 - 5 = 10.
                thumbIcon
                        .paintIcon(
                                slider,
                                g,
                                (int) (slider.getValue() * ((trackIcon
                                        .getIconWidth() - 20f) / 100f)) + 4,
                                trackIcon.getIconHeight() / 2
                                        - thumbIcon.getIconHeight() / 2);
            }


            @Override
            protected Dimension getThumbSize() {
                return this.thumbSize;
            }
        });
        
        // The dialog is sized to the track icon, so the track image sets the popup's size.
        setSize(trackIcon.getIconWidth(), trackIcon.getIconHeight());

        syncSliderValue();
        getContentPane().add(mainPanel, BorderLayout.CENTER);

        slider.addChangeListener(new ChangeListener() {

            // The two calls sit in separate try blocks: a failure to set the play level is fatal,
            // while a failure to set the video volume is only logged and does not block the play
            // level.
            public void stateChanged(ChangeEvent e) {
                try {
                    audioServices.setLevelPlay(slider.getValue());
                } catch (Exception ex) {
                    utilityServices.fatalError(
                            "Failed to change volume level", ex);
                }

                try {
                    audioServices.applyVolumeForVideo(slider.getValue());
                } catch (Exception ex) {
                    LOGGER.error("Volume for video can not be set.  "
                            + "Error = {}", ex);
                }
            }

        });

        // Registered before the dialog is shown, so hiding the button at any point after this
        // closes the popup.
        addIconListener(volumeButton);

        /*
         * Position the volume control just below the volume button
         */
        Point point = new Point(new Point((int) volumeButton
                .getLocationOnScreen().getX(), (int) volumeButton
                .getLocationOnScreen().getY()
                + volumeButton.getHeight()));

        setLocation(point);

        long width = Math.round(Toolkit.getDefaultToolkit()
                .getScreenSize()
                .getWidth());

        // Only the right edge is adjusted. Example: a 1920-pixel screen, a 200-pixel dialog and x
        // = 1800 give 2000 > 1920, so x moves to 1720 and y stays the same.
        if (point.getX() + this.getWidth() > width) {
            setLocation((int) (width - this.getWidth()), (int) point.getY());
        }

        try {
            // Showing and focusing run on the dispatch thread and the constructor waits for them;
            // any failure is reported as fatal.
            GUIUtil.runOnDispatchThreadAndWait(new Runnable() {

                public void run() {
                    setVisible(true);
                    requestFocus();
                }
            });
        } catch (Exception ex) {
            utilityServices.fatalError("Failed to set the volume control"
                    + " visible", ex);
        }
    }


    private JSlider getSlider() {
        return slider;
    }


    private void syncSliderValue() throws ControllerException {
        slider.setValue(audioServices.getLevelPlay());
    }


    /**
     * Once initialize has run, the change listener is attached, so a value that differs from the
     * current one also goes to the audio services.
     */
    void setSliderValue(int value) {
    	slider.setValue(value);
    }


    @Override
    public void requestFocus() {
        // The dialog is made focusable first, so the slider can actually take keyboard focus.
        setFocusable(true);
        slider.requestFocus();
    }


    @Override
    public void setBackground(Color bg) {
        mainPanel.setBackground(bg);
        slider.setBackground(bg);
    }


    /**
     * Shows or hides the volume control depending on the pre-transition
     * visibility flag.
     */
    public void toggle() {
        try {
            GUIUtil.runOnDispatchThreadAndWait(new Runnable() {

                public void run() {
                    // The new visibility is the inverse of the stored flag, not of the current
                    // state: with the flag set to true the dialog is hidden, whatever it showed
                    // before.
                    setVisible(!isPreTransitionVisible());

                    if (isVisible()) {
                        requestFocus();

                        /*
                         * Hide the IME window while the volume control is
                         * shown.
                         */
                        Native.setIMEWindowVisible(false);
                    }
                }
            });

        } catch (Exception ex) {
            utilityServices.fatalError("Failed to toggle the volume control",
                    ex);
        }
    }


    private boolean isPreTransitionVisible() {
        return preTransitionVolumeControlVisible;
    }


    public void setPreTransitionVolumeControlVisible(
            boolean preTransitionVolumeControlVisible) {
        this.preTransitionVolumeControlVisible = 
        	preTransitionVolumeControlVisible;
    }


    /*
     * Registers the listener only once; hiding the volume button closes the
     * volume control.
     */
    private synchronized void addIconListener(Component comp) {
        // The null check and synchronization keep the listener from being registered more than
        // once.
        if (volumeControlIconListener == null) {

            volumeControlIconListener = new ComponentAdapter() {

                @Override
                public void componentHidden(ComponentEvent e) {
                    kill();
                }
            };

            comp.addComponentListener(volumeControlIconListener);
        }
    }


    private synchronized void removeIconListener() {
        if (volumeControlIconListener != null) {
            // volumeButton is the same component that initialize passed to addIconListener, so
            // this detaches exactly that listener.
            volumeButton.removeComponentListener(volumeControlIconListener);
            volumeControlIconListener = null;
        }
    }


    void kill() {
        // The listener is removed before dispose, so later hide events on the button do not call
        // kill again.
        removeIconListener();
        dispose();
    }

}
