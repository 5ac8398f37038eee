/*
 * Lets the user choose Chinese IME settings before the test client starts. In full-screen mode the
 * constructor changes the resolution, blanks the screen and activates a native hook, and it
 * restores the desktop if that setup fails. It then lays out the window and checks that both
 * Chinese locales are supported, restoring the desktop and failing if they are not. "Start
 * Configuration" clicks the frame, focuses the text area and shows the IME window. "Launch Client"
 * opens the test frame and disposes this frame. "Exit" hides the IME window, restores the desktop
 * and ends the process.
 */
package org.synorel.ibt.delivery.client.imetester;

import java.awt.AWTException;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.HeadlessException;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;

import org.synorel.ibt.delivery.client.wnative.NativeUtils;
import org.synorel.ibt.plugin.client.LocaleViewException;
import org.synorel.util.gui.GUIUtil;

/**
 * The component fields start as null and are each created once, on first use, by their getter.
 */
public class PinyinConfigurationFrame extends JFrame {

    private javax.swing.JPanel jPanelButtonPanel = null;

    private javax.swing.JButton jButtonExit = null;

    private javax.swing.JButton jButtonGo = null;

    private JButton jButtonStartConfiguration = null;

    private JTextArea jTextArea = null;

    /**
     * Read again by the Launch Client handler, so the test frame opens in the same screen mode.
     */
    boolean fullScreen;

    /**
     * @param fullScreenMode
     *            whether the frame takes over the whole screen
     * @throws InterruptedException
     * @throws HeadlessException
     * 
     */
    public PinyinConfigurationFrame(boolean fullScreenMode)
            throws HeadlessException, InterruptedException {
        super();

        setTitle("IBT Client");

        this.fullScreen = fullScreenMode;
        if (fullScreen) {
            try {
                // For a full-screen size of W by H, the undecorated frame is sized (W-1) by (H-1).
                setSize(new Dimension(ImeTestFrame.FULL_SCREEN_WINDOW_SIZE.width - 1, ImeTestFrame.FULL_SCREEN_WINDOW_SIZE.height - 1));
                
                // no title bar in full screen mode
                setUndecorated(true);
           
                // The resolution change, screen blanking and native hook run in that order, and
                // only in full-screen mode.
                NativeUtils.doSetRes(ImeTestFrame.FULL_SCREEN_WINDOW_SIZE.width, ImeTestFrame.FULL_SCREEN_WINDOW_SIZE.height );

                NativeUtils.blankScreen();
                Thread.yield();
                // activate the native hook
                NativeUtils.activateHook();

            } catch (Exception e) {
                // Any setup failure restores the desktop and rethrows as unchecked, so the
                // constructor fails and Launcher exits.
                System.out
                        .println("Restoring desktop");
                NativeUtils
                        .restoreDesktop(false);
                System.out
                        .println("Desktop restored");
                throw new RuntimeException(e);
            }

        } else {
            // In windowed mode no native calls are made, so the error paths below skip restoring
            // the desktop.
            setSize(ImeTestFrame.NON_FULL_SCREEN_WINDOW_SIZE_DEV);
        }
        // Must run before the Start Configuration button can be used, because it creates
        // jTextArea, which activateImeWindow focuses.
        layoutComponents();
        Thread.yield();
        try {
            // Both Chinese locales are checked, and only a LocaleViewException from either call
            // changes the flow.
            ImeTestFrame
                    .isIMESupported(Locale.TRADITIONAL_CHINESE);
            ImeTestFrame
                    .isIMESupported(Locale.SIMPLIFIED_CHINESE);
        } catch (LocaleViewException e) {
            JOptionPane.showMessageDialog(this,
                    "Chinese IMEs not supported");
            // The desktop is restored only in full-screen mode, since only that path changed it.
            if (fullScreen) {
                System.out
                        .println("Restoring desktop");
                NativeUtils
                        .restoreDesktop(false);
                System.out
                        .println("Desktop restored");
            }
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Simulates a mouse click in the middle of the frame, focuses the text
     * area and shows the IME window.
     */
    private void activateImeWindow(){
        try {
            // The Robot clicks at the centre of the frame's screen bounds before the text area is
            // focused and the IME window is shown.
            Robot robot = new Robot();
            Rectangle bounds = this.getBounds();
            robot.mouseMove((int)bounds.getCenterX(), (int)bounds.getCenterY());
            robot.mousePress(InputEvent.BUTTON1_MASK);
            robot.mouseRelease(InputEvent.BUTTON1_MASK);
        } catch (AWTException e) {
            e.printStackTrace();
            // If the Robot cannot be created, the AWTException is rethrown as unchecked and the
            // rest of the method is skipped.
            throw new RuntimeException(e);
        }
        jTextArea.requestFocus();
        NativeUtils.setIMEWindowVisible(true);
    }

    private void layoutComponents() {
        // Buttons go in the south, the text area in the centre and the read-only instructions in
        // the north.
        setLayout(new BorderLayout());

        add(getButtonPanel(), BorderLayout.SOUTH);

        // center panel
        add(getTextArea(), BorderLayout.CENTER);

        // The instructions quote the button labels, so getButtonPanel must already have created
        // the buttons, which the call above ensures.
        JTextArea infoArea = new JTextArea("After clicking the '" + 
                jButtonStartConfiguration.getText() + "' button below,\n" +
                "The IME language bar will now be displayed at the bottom of the screen.\n" +
                "Please make your selection for Pinyan character set from the language bar.\n" +
                "You may use the text area below to test the IME settings.\n" + 
                "Once you have selected your character set, click the '" +
                jButtonGo.getText() + "' button. "); 
        infoArea.setEditable(false);
        add(infoArea, BorderLayout.NORTH);
    }

    private JPanel getButtonPanel() {
        if (jPanelButtonPanel == null) {
            jPanelButtonPanel = new JPanel();
            jPanelButtonPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
            // The buttons are added left-aligned in the order Start Configuration, Launch Client,
            // Exit.
            jPanelButtonPanel.add(getStartConfigurationButton(), null);
            jPanelButtonPanel.add(getGoButton(), null);
            jPanelButtonPanel.add(getExitButton(), null);
        }
        return jPanelButtonPanel;
    }

    /**
     * Exit button, restores the desktop and exits the calling process.
     */
    private JButton getExitButton() {
        if (jButtonExit == null) {
            jButtonExit = new JButton();
            jButtonExit.setText("Exit");
            jButtonExit.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // The IME window is hidden and the desktop restored with false. The handler
                    // then yields and sleeps two seconds before System.exit(0). An interrupted
                    // sleep is only printed.
                    NativeUtils.setIMEWindowVisible(false);

                    System.out
                            .println("Restoring desktop");
                    NativeUtils.restoreDesktop(false);
                    System.out
                            .println("Desktop restored");
                    Thread.yield();
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                    System.exit(0);
                }
            });
        }
        return jButtonExit;
    }
    
    private JButton getStartConfigurationButton() {
        if (jButtonStartConfiguration == null){
            jButtonStartConfiguration = new JButton();
            jButtonStartConfiguration.setText("Start Configuration");
            jButtonStartConfiguration.addActionListener(new ActionListener(){
                @Override
                public void actionPerformed(ActionEvent e) {
                    // activateImeWindow throws a RuntimeException if the Robot cannot be created.
                    activateImeWindow();
                }
            });
        }
        return jButtonStartConfiguration;
    }

    /**
     * Launch button, opens the IME test frame and closes this frame.
     */
    private JButton getGoButton() {
        // Creation here depends on jButtonExit being null. That holds on the one call from
        // getButtonPanel, which creates the Exit button afterwards. Later calls return the stored
        // jButtonGo.
        if (jButtonExit == null) {
            jButtonGo = new JButton();
            jButtonGo.setText("Launch Client");
            jButtonGo.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // The test frame is opened on the dispatch thread with Chinese, DEV and the
                    // same full-screen flag, then this frame is disposed right away. Unlike Exit,
                    // this handler does not restore the desktop.
                    GUIUtil.runOnDispatchThread(new Runnable() {
                        @Override
                        public void run() {
                            ImeTestFrame.displayImeTestFrame(
                                    fullScreen,
                                    false,
                                    ImeTestFrame.LANG.CHINESE,
                                    ImeTestFrame.DISPLAY_MODE.DEV);
                        }
                    });
                    dispose();
                }
            });
        }
        return jButtonGo;
    }

    private JTextArea getTextArea() {
        if (jTextArea == null) {
            // The test area uses its default font at 20 points and a 15-pixel square black border.
            jTextArea = new JTextArea();
            Font font = jTextArea.getFont();
            font = font.deriveFont(20f);
            jTextArea.setFont(font);
            Border border = new LineBorder(Color.BLACK, 15, false);
            jTextArea.setBorder(border);
        }
        return jTextArea;
    }

}
