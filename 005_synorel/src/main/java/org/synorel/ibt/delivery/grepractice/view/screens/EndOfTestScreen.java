/*
 * Shows the final screen after a test: each time it becomes visible it reloads the registration
 * from file, reads the test status and builds an HTML message saying whether the test can be
 * resumed, reviewed or must be restarted. The status text is rebuilt in setVisible through
 * buildMessage, so it reflects whatever the registration file holds at that moment. The OK button
 * returns the view to the "Panel1" card and the Exit button asks the launcher to close the
 * application; the inherited wizard Back and Next controls are hidden and their handlers do
 * nothing.
 */
package org.synorel.ibt.delivery.grepractice.view.screens;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.synorel.ibt.delivery.grepractice.Registration;
import org.synorel.ibt.delivery.grepractice.view.TransparentPanel;
import org.synorel.ibt.delivery.grepractice.view.View;
import org.synorel.ibt.delivery.grepractice.view.WizardCard;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Screen used as final screen.
 */
public class EndOfTestScreen extends WizardCard implements ActionListener
{
    private static final Logger logger = LoggerFactory.getLogger(EndOfTestScreen.class);
    private JButton oKButton;
    private JButton exitButton;
    /**
     * Label whose HTML text is replaced by buildMessage on every show; it starts empty.
     */
    private JLabel message;

    public EndOfTestScreen(View view)
    {
        super(view);
        // These wizard controls are not needed
        getPrev().setVisible(false);
        getNext().setVisible(false);

        message = new JLabel("");

        oKButton = new JButton("OK");
        oKButton.addActionListener(this);
        exitButton = new JButton("Exit");
        exitButton.addActionListener(this);

        JPanel jPanel = getCenterPanel();
        jPanel.setLayout(new BorderLayout());
        jPanel = getCenterPanel();
        // Stacks the message row above the button row vertically.
        jPanel.setLayout(new BoxLayout(jPanel, BoxLayout.Y_AXIS));
        Box box = Box.createVerticalBox();
        box.add(createRow(message));
        jPanel.add(box);
        JPanel buttonsEndRow = new TransparentPanel();
        buttonsEndRow.setLayout(new FlowLayout(FlowLayout.CENTER));
        buttonsEndRow.add(oKButton);
        // Non-breaking spaces inside an HTML label act as a fixed gap between the OK and Exit
        // buttons.
        buttonsEndRow.add(new JLabel("<HTML>&nbsp;&nbsp;&nbsp;&nbsp;"));
        buttonsEndRow.add(exitButton);
        jPanel.add(buttonsEndRow);
    }

    public TransparentPanel createRow(JLabel label)
    {
        TransparentPanel panel = new TransparentPanel();
        panel.setLayout(new FlowLayout(FlowLayout.LEFT));
        panel.add(label);
        return panel;
    }

    /**
     * Override to implement behavior when the Back button is clicked.
     */
    protected void processPrev()
    {
        // This wizard control is not needed
    }

    /**
     * Override to implement behavior when the Next button is clicked.
     */
    protected void processNext()
    {
        // This wizard control is not needed
    }

    /**
     * Override to implement behavior when a button is clicked
     */
    public void actionPerformed(ActionEvent ae)
    {
        // The cast holds because this listener is registered only on the OK and Exit buttons.
        JButton button = (JButton) ae.getSource();
        if (oKButton == button)
        {
            getView().show("Panel1");
        }
        else if (exitButton == button)
        {
            getLauncher().exitApplication();
        }
    }

    /**
     * Override to validate the user input in the screen.
     */
    protected boolean validateInput()
    {
        // Default, valid
        return true;
    }

    public void setVisible(boolean visible)
    {
        // The message is refreshed only on show, not on hide, so hiding costs no file access.
        super.setVisible(visible);
        if (!visible)
        {
            return;
        }
        message.setText(buildMessage());
    }

    private String buildMessage()
    {
        // The string starts with the HTML tag so the label renders the br line breaks appended
        // below.
        String pause = "<HTML>";
        Registration registration = getView().getRegistration();
        try
        {
            // The file is reloaded before reading the status so the text reflects the state
            // written when the test ended, not a stale in-memory copy.
            registration.loadFromFile();
            String testStatus = registration.getTestStatus();
            // A non-numeric or null status throws here and is caught below, leaving the message as
            // just the opening tag.
            int testStatusInt = Integer.parseInt(testStatus);
            logger.warn("EndOfTest : Test Status determined to be [{}]", testStatusInt);
            registration.saveToFile();

            // Determine state of test.
            if (registration.isRestartable())
            {
                pause += "The test has not been completed.<br><br>";
                if (!getView().isDemoTest())
                {
                    pause += "The test may be resumed from the point at which it was stopped.<br>";
                    pause += "The test may be reviewed without having been completed.<br>";
                }
            }
            else if (testStatusInt == 51 || testStatusInt == 52 || testStatusInt == 53)
            {
                pause += "The test has been stopped and may not be restarted.<br>This test should be started from the beginning.";
            }
            else if (testStatusInt == 500)
            {
                pause += "The test has been completed.<br>";
                if (!getView().isDemoTest())
                {
                    pause += "The test may be reviewed.";
                }
            }
            // Added in every path that reaches here, so the user is always told what OK and Exit
            // do unless an exception cut the build short.
            pause += "<br><br><br>Click on OK to begin another test session.<br>Click on Exit to leave this application.";
        }
        catch (Throwable t)
        {
            // On failure the error is logged and the partial string built so far is returned
            // rather than propagating into setVisible.
            logger.error("Error in reading status:\n", t);
        }

        return pause;
    }
}
