package org.synorel.ibt.delivery.grepractice.view.screens;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.synorel.ibt.delivery.grepractice.view.TransparentPanel;
import org.synorel.ibt.delivery.grepractice.view.View;
import org.synorel.ibt.delivery.grepractice.view.WizardCard;

/**
 * Utility panel class that displays text in the center panel
 * of the application view
 */
public class MessagePanel extends WizardCard
{
    /**
     * Holds the text shown in the center; it starts empty until setMessage is called.
     */
    private JLabel msgLabel;

    public MessagePanel(View view)
    {
        super(view);
        // The label is created before the controls are hidden and added below, so setMessage can
        // be called once construction ends.
        msgLabel = new JLabel("");
        // This wizard control not necessary.
        getPrev().setVisible(false);
        getNext().setVisible(false);

        // The label sits in a transparent panel so the center panel's background shows through
        // around the text.
        JPanel jPanel = new TransparentPanel();
        jPanel.add(msgLabel);
        getCenterPanel().add(jPanel);
    }

    /**
     * Implements validation of user input. Always valid.
     */
    protected boolean validateInput()
    {
        return true;
    }

    /**
     * Set the text to be displayed centered.  The parameter
     * string may include simple HTML.
     */
    public void setMessage(String msg)
    {
        msgLabel.setText(msg);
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
}
