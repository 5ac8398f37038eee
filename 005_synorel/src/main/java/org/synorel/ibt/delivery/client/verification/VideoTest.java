/*
 * Runs a video check: it loads the native driver, blanks the screen, switches the resolution to
 * 1024x768, then shows a modal full-screen dialog outlined in red. The user presses OK or Fail to
 * judge the display. The dialog's buttons store that choice in _isPassed and restore the
 * resolution. runTest only reads the choice after the modal dialog has closed. It then turns the
 * outcome into a single "screen" Result and brings the verification frame back to the front on the
 * dispatch thread.
 */
package org.synorel.ibt.delivery.client.verification;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.synorel.ibt.delivery.client.collector.Dumper;
import org.synorel.ibt.delivery.client.wnative.Native;
import org.synorel.ibt.delivery.common.componentdata.CandidateKey;
import org.synorel.util.gui.GUIUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Changes the screen resolution to 1024x768 and lets the user check
 * the monitor calibration.
 */
final class VideoTest extends BaseTest
{
    private static final Logger log = LoggerFactory.getLogger(VideoTest.class);

    /**
     * Failure text used when every step succeeded but _isPassed is still false after the dialog
     * closed, meaning the user pressed Fail rather than OK.
     */
    static final String MSG_USER_FAIL = "User Failed Video Test";


    /**
     * Creates the video test.
     */
    public VideoTest(Dumper.DumpProgressPanel dumper,
                     VerificationTool.OpMode mode, CandidateKey candidateKey)
    {
        super(" Verify Resolution Change and Screen Calibration ",
                "During actual candidate testing, the ETS iBT software "
                        + "will change the computer's monitor resolution to 1024 x 768, "
                        + "with the best possible refresh rate and color depth. "
                        + "Running this test will allow you to see how this computer "
                        + "will behave during the test, and will allow you to adjust "
                        + "your monitor for that resolution mode, if necessary. ",
                dumper, false, mode, candidateKey);
    }

    @Override
    protected Result[] getDefaultFailedResults()
    {
        // Before the test runs, the default outcome is one "screen" result marked as not run.
        return new Result[] {Result.notRunResult("screen")};
    }


    private void setBlackWindow(Window blackWindow)
    {
        _blackWindow = blackWindow;
    }

    Window getBlackWindow()
    {
        return _blackWindow;
    }

    /**
     * Holds the dialog built by showBigVideoDialog; it stays null until that method runs.
     */
    private Window _blackWindow;


   /**
    * Written by the dialog's OK and Fail handlers and read by runTest once the dialog has closed.
    * It starts false, so any run that does not end with OK counts as a user failure.
    */
   private final AtomicBoolean _isPassed = new AtomicBoolean(false);

    /**
     * Runs the screen resolution test.
     */
    @Override
    public Result[] runTest()
    {
        // failed and message record the first step that throws; each later step is skipped once
        // failed is set, so message keeps that first error.
        boolean failed = false;
        String message = "Unknown";
        //Make sure to load the native lib
        try
        {
            appendStatus("Loading driver ...");
            // Native calls below depend on this library, so a load failure skips the resolution
            // change and the dialog.
            Native.loadLibrary();
            appendStatus("Driver loaded successfully.");
        }
        catch (Throwable e)
        {
            log.error("Error: Failed to load native driver.", e);
            appendStatus("Driver failed to load.");
            appendStatus("ERROR : " + e.getMessage());
            appendStatus("Troubleshooting checklist:");
            appendStatus("(1) Re-install the ETS iBT driver as per instructions.");

            failed = true;
            message = e.getMessage();
        }
        try
        {
            // Only attempted when the driver loaded, otherwise message would be overwritten by a
            // second, less useful error.
            if(!failed)
            {
                //Now do the actual resolution change
                Native.blankScreen();
                Native.doSetRes(1024, 768);
            }
        }
        catch (Throwable e)
        {
            log.error("An error occurred during resolution change", e);
            appendStatus("An error occurred during resolution change.\n\n");
            appendStatus("ERROR : " + e.getMessage());
            appendStatus("Troubleshooting checklist:");
            appendStatus("(1) Check your video card/video driver/monitor documentation to ensure that 1024x768 is supported.");
            appendStatus("(2) Contact your System Administrator or Technical Support");
            failed = true;
            message = e.getMessage();
        }

        if(!failed)
        {
            // showBigVideoDialog blocks here because the dialog is modal; control returns only
            // after finish hides it.
            try
            {
                //Now display the red rectangle viewer dialog
                showBigVideoDialog();
            }
            catch (Throwable e)
            {
                log.error("An error occurred during resolution change.", e);
                appendStatus("An error occurred during resolution change.\n\n");
                appendStatus("ERROR : " + e.getMessage());
                appendStatus("Troubleshooting checklist:");
                appendStatus("(1) Re-install the ETS iBT driver as per instructions.");
                appendStatus("(2) Check your video card/video driver/monitor documentation to ensure that 1024x768 is supported.");
                appendStatus("(3) Contact your System Administrator or Technical Support");
                failed = true;
                message = e.getMessage();
            }
        }

        Result results[];
        // Outcomes in priority order: a step threw and failTest uses its message, possibly null if
        // the exception had none; or the user did not press OK and MSG_USER_FAIL is used; or
        // pass() is called with a "completed" result.
        if (failed)
        {
            results = failTest(message);
        }
        else if (!_isPassed.get())
        {
            results = failTest(MSG_USER_FAIL);
        }
        else
        {
            pass();
            results =
                    new Result[] {
                            new Result("screen", true,
                                    "completed") };
        }

        JFrame f = (JFrame)SwingUtilities.windowForComponent(this);
        //Bring the verification window back to the front.

        try
        {
            // Runs on the event dispatch thread and waits, so the frame is re-shown and raised
            // before the results are returned; errors here are only logged and the computed
            // results are still returned.
            GUIUtil.runOnDispatchThreadAndWait(new Thread("VidTestToFront-Thread")
            {
                @Override
                public void run()
                {
                    f.setVisible(false);
                    f.setVisible(true);
                    f.toFront();
                }
            });
        }
        catch (InvocationTargetException e)
        {
            log.info("Error in VidTestToFront - ignored", e);
        }
        catch (InterruptedException e)
        {
            log.info("Error in VidTestToFront - ignored", e);
        }

        return results;
    }

    /**
     * BigVideoDialog dialog
     */
    private final class BigVideoDialog extends JDialog
    {
        /**
         * Component names set on the dialog and its buttons, so they can be found by name; the
         * values are used as they stand.
         */
        static final String NAME_WINDOW = "VideoTestWindow";
        static final String NAME_BTN_OK = "btnOK";
        static final String NAME_BTN_FAIL = "bntFail";
        
        /**
         * The button to get initial focus in response to window activation.
         */
        private final JButton _defaultButton;


        /**
         * Modal and undecorated, so showing it blocks the caller and no title bar covers the
         * screen; it is placed at 0,0 and sized to the screen size read at construction time. That
         * read happens after doSetRes, for example 1024x768.
         */
        private BigVideoDialog(Frame owner) throws HeadlessException
        {
            super(owner, true);
            setUndecorated(true);
            setName(NAME_WINDOW);
            getContentPane().setLayout(new BorderLayout());

            // page content container
            setLocation(0, 0);
            setSize(Toolkit.getDefaultToolkit().getScreenSize());
            JPanel pageLayout = new JPanel(new FlowLayout(FlowLayout.CENTER));
            // page content
            JPanel content = new JPanel(new BorderLayout());

            JPanel bottomPanel = new JPanel(new FlowLayout());

            Color backgroundColor = Color.white;

            pageLayout.setBackground(backgroundColor);
            content.setBackground(backgroundColor);
            bottomPanel.setBackground(backgroundColor);

            JLabel labelInfo =
                    new JLabel(
                            "<HTML><BR><BR><BR><BR><BR>"
                                    + "Your screen resolution has been changed to 1024x768."
                                    + "<BR><BR>"
                                    + "You should now see the outline of a red box. "
                                    + "<BR>"
                                    + "It may be necessary to adjust your monitor's horizontal "
                                    + "and vertical settings "
                                    + "<BR>"
                                    + "so that the entire box is visible."
                                    + "  Ideally, all edges of this box should "
                                    + "<BR>"
                                    + "coincide with the edges of your monitor."
                                    + "<BR><BR>"
                                    + "Press OK when you are finished "
                                    + "with adjustments and are satisfied "
                                    + "with your settings."
                                    + "<BR><BR>"
                                    + "If you are not satisfied with "
                                    + "the appearance, press Fail.<BR><BR><BR><BR><BR></HTML>");
            labelInfo.setFont(new Font("SanSerif", Font.PLAIN, 14));
            labelInfo.setBackground(backgroundColor);
            labelInfo.setForeground(Color.black);
            labelInfo.setOpaque(false);
            content.add(labelInfo, BorderLayout.CENTER);
            // BUTTONS
            JButton btnOK = new JButton("OK");
            btnOK.setName(NAME_BTN_OK);
            JButton btnCancel = new JButton("Fail");
            btnCancel.setName(NAME_BTN_FAIL);
            bottomPanel.add(btnOK);
            bottomPanel.add(btnCancel);
            content.add(bottomPanel, BorderLayout.SOUTH);
            // Fail holds the initial focus, so a keyboard press on the focused button records
            // Fail, not OK.
            _defaultButton = btnCancel;

            pageLayout.add(content);
            getContentPane().add(pageLayout);

            // pageLayout fills the content pane of the screen-sized dialog, so this 2-pixel red
            // border outside a 2-pixel black border traces the screen edges; this is the box the
            // label asks the user to adjust for.
            pageLayout.setBorder(BorderFactory.createCompoundBorder(
                    BorderFactory.createLineBorder(Color.red, 2),
                    BorderFactory.createLineBorder(Color.black, 2)));

            // event listeners
            btnOK.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent ae)
                {
                    finish(true);
                }
            });
            btnCancel.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent ae)
                {
                    finish(false);
                }
            });
            // Focus is requested again on every activation, not only the first, so Fail regains
            // focus after the dialog is reactivated.
            this.addWindowListener(new WindowAdapter()
            {
                @Override
                public void windowActivated(WindowEvent e)
                {
                    // The Fail button gets the focus when the dialog is activated.
                    _defaultButton.requestFocusInWindow();
                }
            });

        }

        /**
         * Close the dialog, thereby returning control to the main verification
         * screen.
         * 
         * @param pass as a true for OK Pressed and false for FAIL
         */
        private void finish(boolean pass)
        {

            // The choice is stored before setVisible(false), because hiding the modal dialog lets
            // runTest continue and read _isPassed. Only after that is the resolution set by
            // doSetRes reset and the screen redrawn.
            _isPassed.set(pass);
            setVisible(false);
            Native.doResetRes();
            Native.redrawScreen();
        }

    }

    /**
     * This method is invoked as a result of a call to runTest()
     */
    private void showBigVideoDialog()
    {
        //Use this component's frame as the owner of the dialog.
        JFrame f = (JFrame)SwingUtilities.windowForComponent(this);
        // The owner is the frame containing this test panel; the modal setVisible(true) call does
        // not return until finish hides the dialog.
        setBlackWindow(new BigVideoDialog(f));
        getBlackWindow().setVisible(true);
    }


    private Result[] failTest(String failureMessage)
    {
        // Marks the test as failed through the base class, then returns one "screen" result with
        // passed false and the given message.
        fail();

        Result[] results =
                new Result[] {new Result("screen", false,
                        failureMessage)};
        log.warn("VideoTest failed: {}", failureMessage);

        return results;
    }

}
