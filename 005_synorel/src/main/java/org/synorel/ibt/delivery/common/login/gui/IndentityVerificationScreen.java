package org.synorel.ibt.delivery.common.login.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.WindowConstants;

import org.synorel.ibt.delivery.common.OAAMParams;
import org.synorel.ibt.delivery.common.OTPRequest;

/**
 * The dialog in which the administrator chooses where a one time password is sent to verify
 * their identity: the e-mail address or one of the phones on file (only those known are
 * offered). The dialog is modal; once it is closed with Send, {@link #getOTPRequest()} gives the
 * request.
 */
public class IndentityVerificationScreen extends JDialog {

    private static final long serialVersionUID = 1L;

    private final OAAMParams params;
    private final JRadioButton emailButton;
    private final JRadioButton primaryPhoneButton;
    private final JRadioButton secondaryPhoneButton;
    private final String emailId;
    private final String primaryPhone;
    private final String secondaryPhone;
    private OTPRequest otpRequest;

    public IndentityVerificationScreen(JFrame parent, String emailId, String primaryPhone, String secondaryPhone,
            OAAMParams params) {
        super(parent, true);
        this.emailId = emailId;
        this.primaryPhone = primaryPhone;
        this.secondaryPhone = secondaryPhone;
        this.params = params;
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                cancelButtonActionPerformed();
            }
        });

        JPanel choices = new JPanel(new GridLayout(0, 1, 5, 5));
        choices.add(new JLabel("To verify your identity, a one time password will be sent to:"));
        ButtonGroup group = new ButtonGroup();
        emailButton = option("E-mail: " + emailId, emailId, choices, group);
        primaryPhoneButton = option("Phone: " + primaryPhone, primaryPhone, choices, group);
        secondaryPhoneButton = option("Phone: " + secondaryPhone, secondaryPhone, choices, group);

        JButton send = new JButton("Send");
        send.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                sendButtonActionPerformed();
            }
        });
        JButton exit = new JButton("Exit");
        exit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancelButtonActionPerformed();
            }
        });
        getRootPane().setDefaultButton(send);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(send);
        buttons.add(exit);

        JPanel content = new JPanel(new BorderLayout(5, 5));
        content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        content.add(choices, BorderLayout.CENTER);
        content.add(buttons, BorderLayout.SOUTH);
        setContentPane(content);
        pack();
    }

    /**
     * Adds a choice for a known destination; the first one is selected.
     */
    private JRadioButton option(String text, String destination, JPanel panel, ButtonGroup group) {
        JRadioButton button = new JRadioButton(text);
        if (destination == null || destination.trim().length() == 0) {
            return button;
        }
        button.setSelected(group.getButtonCount() == 0);
        group.add(button);
        panel.add(button);
        return button;
    }

    /**
     * Makes the request for the chosen destination and closes the dialog.
     */
    protected void sendButtonActionPerformed() {
        if (emailButton.isSelected()) {
            otpRequest = new OTPRequest(OTPRequest.DELIVERY_EMAIL, emailId, params);
        } else if (primaryPhoneButton.isSelected()) {
            otpRequest = new OTPRequest(OTPRequest.DELIVERY_PHONE, primaryPhone, params);
        } else if (secondaryPhoneButton.isSelected()) {
            otpRequest = new OTPRequest(OTPRequest.DELIVERY_PHONE, secondaryPhone, params);
        }
        setVisible(false);
    }

    /**
     * Called when Exit is pressed or the dialog is closed.
     */
    public void cancelButtonActionPerformed() {
        setVisible(false);
    }

    /**
     * Shows the dialog and returns when it is closed.
     */
    public void showDialog() {
        pack();
        setVisible(true);
    }

    /**
     * @return the request for the chosen destination, or null if none was chosen
     */
    public OTPRequest getOTPRequest() {
        return otpRequest;
    }
}
