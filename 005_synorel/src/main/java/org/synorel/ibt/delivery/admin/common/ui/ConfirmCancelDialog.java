/*
 * Shows a message above Confirm and Cancel buttons in a JDialog that becomes visible inside its
 * own constructor, so with modal set to true the constructor only returns once the dialog is
 * hidden. A button click records which button was pressed and hides the dialog, after which the
 * caller reads isConfirmed or isCancelled. If the window is closed without either button, both
 * read false.
 */
package org.synorel.ibt.delivery.admin.common.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Dialog showing a message with Confirm and Cancel buttons; it is displayed as soon as it is constructed.
 */
public class ConfirmCancelDialog extends JDialog implements ActionListener 
{
    private Component parent;

    private JButton jbConfirm;
    private JButton jbCancel;
    private String message;
    /**
     * Both flags start false, and at most one becomes true, set by the last button pressed.
     */
    private boolean bConfirmed;
    private boolean bCancelled;
    
// -------------------------------------------------------------------------
    /**
     * Construct Dialog
     */
    public ConfirmCancelDialog(JFrame frame, boolean modal, String title, String message) 
    {    	
        super(frame, modal);
        this.parent = frame;
        this.message = message;
        setTitle(title);
        JPanel border = new JPanel(new BorderLayout());
        JPanel messagePanel = buildMessagePanel();
        border.add(messagePanel, BorderLayout.CENTER);
        // Fixed 50-pixel struts on each side pad the message horizontally.
        border.add(Box.createHorizontalStrut(50), BorderLayout.WEST);
        border.add(Box.createHorizontalStrut(50), BorderLayout.EAST);
        getContentPane().add(border);
        // Packing must follow adding the content so the size fits the message and buttons, and
        // must precede setLocationRelativeTo, which centres the dialog using that size.
        this.pack();

        setLocationRelativeTo(frame);
        // For a modal dialog this call blocks until actionPerformed hides the dialog, so it must
        // stay last; any setup placed after it would only take effect after the user answers.
        setVisible(true);
    }
	
// -------------------------------------------------------------------------
    @Override
    public void actionPerformed(ActionEvent e) 
    {
    	Object source = e.getSource();
        // Sources are compared by identity against the two buttons. An event from any other source
        // leaves the flags unchanged but still hides the dialog.
        if(jbConfirm == source) {
        	bConfirmed = true;
        	bCancelled = false;
        }
        else if (jbCancel == source) {
        	bConfirmed = false;
        	bCancelled = true;
        }
        setVisible(false);		
	}
	
// -------------------------------------------------------------------------
    /**
     * @return Returns whether confirm was clicked
     */
    public boolean isConfirmed() {
    	return bConfirmed;
    }
    
// -------------------------------------------------------------------------
    /**
     * @return Returns whether cancel was clicked
     */
    public boolean isCancelled() {
    	return bCancelled;
    }

// -------------------------------------------------------------------------
	/**
     * @return messagePanel
     */
    private JPanel buildMessagePanel() {
    	// Build a panel holding the message and the buttons
    	JPanel messagePanel = new JPanel();
    	messagePanel.setLayout(new BoxLayout(messagePanel, BoxLayout.Y_AXIS));
    	
    	// row 0
    	messagePanel.add(Box.createVerticalStrut(30));

    	// row 1
    	JLabel jlMessage = new JLabel(message);
    	// Centre alignment makes BoxLayout centre the label within the vertical stack.
    	jlMessage.setAlignmentX(Component.CENTER_ALIGNMENT);
    	messagePanel.add(jlMessage);

        // row 2
    	messagePanel.add(Box.createVerticalStrut(30));
    	
        // row 3
    	jbConfirm = new JButton("Confirm");
    	jbCancel = new JButton("Cancel");
    	JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
    	panel.add(jbConfirm);
    	panel.add(Box.createHorizontalStrut(20));
    	panel.add(jbCancel);
    	messagePanel.add(panel);
    	
    	// row 4
    	messagePanel.add(Box.createVerticalStrut(20));
    	
    	jbConfirm.addActionListener(this);
    	jbCancel.addActionListener(this);
    	
    	return messagePanel;
    }
}
