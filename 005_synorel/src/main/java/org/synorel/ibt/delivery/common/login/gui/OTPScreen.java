package org.synorel.ibt.delivery.common.login.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import org.synorel.ibt.delivery.common.OTPRequest;

/**
 * The dialog in which the administrator enters the one time password that was sent as the OTP
 * request asked. Subclasses verify it in {@link #okButtonActionPerformed()}; Back lets the
 * administrator choose another way to receive a password. The dialog is modal, so
 * {@link #showDialog()} returns when it is closed.
 */
public class OTPScreen extends JDialog {

    private static final long serialVersionUID = 1L;

    /** The request the password was sent for. */
    protected OTPRequest otpRequest;

    /** The error to report once the dialog is closed, or null. */
    protected String errorMessage;

    private boolean goBack;

    private final JTextField otpTextField = new JTextField(12);
    private final JPanel errorPanel = new JPanel(new BorderLayout(5, 5));
    private final JTextArea errorTextArea = new JTextArea(3, 30);

    public OTPScreen(JFrame parent, OTPRequest otpRequest) {
        super(parent, true);
        this.otpRequest = otpRequest;
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                cancelButtonActionPerformed();
            }
        });

        JPanel entry = new JPanel(new FlowLayout(FlowLayout.LEFT));
        entry.add(new JLabel("One time password:"));
        entry.add(otpTextField);

        errorTextArea.setEditable(false);
        errorTextArea.setLineWrap(true);
        errorTextArea.setWrapStyleWord(true);
        errorTextArea.setOpaque(false);
        errorPanel.add(new JLabel("Error:"), BorderLayout.WEST);
        errorPanel.add(errorTextArea, BorderLayout.CENTER);
        errorPanel.setVisible(false);

        JButton ok = new JButton("OK");
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                okButtonActionPerformed();
            }
        });
        JButton back = new JButton("Back");
        back.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                goBack = true;
                setVisible(false);
            }
        });
        JButton exit = new JButton("Exit");
        exit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancelButtonActionPerformed();
            }
        });
        getRootPane().setDefaultButton(ok);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(back);
        buttons.add(exit);

        JPanel content = new JPanel(new BorderLayout(5, 5));
        content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        content.add(entry, BorderLayout.NORTH);
        content.add(errorPanel, BorderLayout.CENTER);
        content.add(buttons, BorderLayout.SOUTH);
        setContentPane(content);
        pack();
    }

    /**
     * Shows the dialog and returns when it is closed.
     */
    public void showDialog() {
        goBack = false;
        pack();
        setVisible(true);
    }

    /**
     * @return true if the dialog was closed with Back
     */
    public boolean goBack() {
        return goBack;
    }

    /**
     * Called when OK is pressed; subclasses verify the password.
     */
    public void okButtonActionPerformed() {
        setVisible(false);
    }

    /**
     * Called when Exit is pressed or the dialog is closed.
     */
    public void cancelButtonActionPerformed() {
        setVisible(false);
    }

    public JTextField getOtpTextField() {
        return otpTextField;
    }

    public JPanel getErrorPanel() {
        return errorPanel;
    }

    public JTextArea getErrorTextArea() {
        return errorTextArea;
    }

    /**
     * @return the site code of the station that asked for the password
     */
    public String getSiteCode() {
        return (otpRequest == null || otpRequest.getOaamParams() == null) ? null
                : otpRequest.getOaamParams().getSiteCode();
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
