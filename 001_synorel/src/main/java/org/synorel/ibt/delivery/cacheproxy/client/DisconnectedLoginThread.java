/*
 * Shows a modal password dialog over the main frame before the cache proxy starts in disconnected
 * mode, and records whether the local server manager accepted the password. Calling run() centers
 * the dialog, clears the password field and shows it, and that call blocks until a handler hides
 * the dialog. OK hides the dialog on any authentication result, so the caller reads isLoggedIn()
 * once run() returns. Exit never hides it: it shuts the cache proxy down with result uploads
 * disabled and without waiting for sessions to end.
 */
package org.synorel.ibt.delivery.cacheproxy.client;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

import org.synorel.ibt.delivery.cacheproxy.client.gui.CacheProxyMainFrame;
import org.synorel.ibt.delivery.cacheproxy.common.CacheProxyStatus;
import org.synorel.util.gui.GUIUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Thread class to show the dialog to enter password, prior to starting cacheproxy disconnected mode.
 */
public class DisconnectedLoginThread extends JDialog implements Runnable {

    /** Logger for this class. */
    private static final Logger LOG = LoggerFactory.getLogger(DisconnectedLoginThread.class);

    private static final long serialVersionUID = 101920120324L;

    /**
     * Written only by the OK handler from the authentication result; stays false if authentication
     * throws or the user exits.
     */
    private boolean loggedin;

    /**
     * Shown in red under the password field and returned unchanged by getMessage().
     */
    private String msg;

    /**
     * Serves as both the dialog's owner frame and the route to the cache proxy and its local
     * server manager.
     */
    private CacheProxyMainFrame cpmf;

    private static final int MAX_PASSWORD_ATTEMPTS = 3;

    private int tryCount = 1;

    private JButton okButton = new JButton("Ok");

    private JButton cancelButton = new JButton("Exit");

    private JPasswordField passwordField = new JPasswordField();

    /**
     * Creates the disconnected mode login dialog.
     */
    DisconnectedLoginThread(
            CacheProxyMainFrame cpmf,
            String cpid,
            String msg
    ) {
        // The true flag makes the dialog modal, which is why setVisible(true) in run() does not
        // return until a handler calls setVisible(false).
        super(cpmf, true);
        this.cpmf = cpmf;
        this.msg = msg;

        setTitle("Cache Proxy Disconnected Mode Login");
        setSize(380, 200);

        JPanel mPanel = new JPanel(); // Main Panel
        JPanel cPanel = new JPanel(); // Center Panel
        JPanel btnPanel1 = new JPanel(); // Button Panel1
        JPanel btnPanel2 = new JPanel(); // Button Panel2
        JLabel passwordLabel = new JLabel("Disconnected Password:");
        JLabel msgLabel1 = new JLabel("Please contact the Help Desk or the Interactive");
        JLabel msgLabel2 = new JLabel("Voice Response (IVR) system to receive your");
        JLabel msgLabel3 = new JLabel("disconnected password.");
        JLabel msgLabel4 = new JLabel(msg);
        msgLabel4.setForeground(Color.RED);

        getContentPane().add(mPanel);
        mPanel.setLayout(new BorderLayout());
        btnPanel2.setLayout(new GridLayout(1, 2, 5, 0));
        cPanel.setLayout(new GridBagLayout());
        mPanel.add(cPanel, BorderLayout.CENTER);
        // The first three rows hold the help text across both columns, with a 20 pixel bottom
        // inset after the third row.
        cPanel.add(msgLabel1, new GridBagConstraints(
                        0, 0, 2, 1, 0.0, 0.0, GridBagConstraints.WEST,
                        GridBagConstraints.NONE, new Insets(0, 20, 0, 0),
                        0, 0));
        cPanel.add(msgLabel2, new GridBagConstraints(
                        0, 1, 2, 1, 0.0, 0.0, GridBagConstraints.WEST,
                        GridBagConstraints.NONE, new Insets(0, 20, 0, 0),
                        0, 0));
        cPanel.add(msgLabel3, new GridBagConstraints(
                        0, 2, 2, 1, 0.0, 0.0, GridBagConstraints.WEST,
                        GridBagConstraints.NONE, new Insets(0, 20, 20, 0),
                        0, 0));
        // Row 3 pairs the label with the field, and the weights 1.0 and 9.0 give the field nine
        // tenths of any extra width.
        cPanel.add(passwordLabel, new GridBagConstraints(
                        0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.EAST,
                        GridBagConstraints.NONE, new Insets(0, 0, 0, 5),
                        0, 0));
        cPanel.add(passwordField, new GridBagConstraints(
                        1, 3, 1, 1, 9.0, 0.0, GridBagConstraints.CENTER,
                        GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 20),
                        0, 0));
        // Row 4 spans both columns so a long red message is not squeezed into the label column.
        cPanel.add(msgLabel4, new GridBagConstraints(
                        0, 4, 2, 1, 0.0, 0.0, GridBagConstraints.WEST,
                        GridBagConstraints.NONE, new Insets(0, 20, 0, 0),
                        0, 0));
        mPanel.add(btnPanel1, BorderLayout.SOUTH);
        btnPanel1.add(btnPanel2);
        btnPanel2.add(okButton);
        btnPanel2.add(cancelButton);

        // Pressing Enter anywhere in the dialog runs the OK handler.
        getRootPane().setDefaultButton(okButton);

        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(
                    ActionEvent e
            ) {
                DisconnectedLoginThread.this.okButtonActionPerformed();
            }
        });

        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(
                    ActionEvent e
            ) {
                cancelButtonActionPerformed();
            }
        });
    }

    /**
     * Method to return success if the user is logged in by successfully entering the password.
     * 
     * @return true if logged in, false otherwise
     */
    public boolean isLoggedIn() {
        return loggedin;
    }

    /**
     * Returns the message from when the dialog was created.
     * 
     * @return dialog message
     */
    public String getMessage() {
        return msg;
    }

    /**
     * Centers the dialog on the main frame and shows it with an empty password field.
     */
    public void run() {
        GUIUtil.moveToParentCenter(this, cpmf);

        // clear the password field
        passwordField.setText("");
        // Blocks here while the modal dialog is open.
        setVisible(true);
        passwordField.requestFocusInWindow();
    }

    /**
     * Handles actions for OK button.
     */
    // if user clicks OK
    public void okButtonActionPerformed() {
        // An empty password only shows a notice and leaves the dialog open, so no authentication
        // call is made.
        if (null == passwordField.getPassword() || passwordField.getPassword().length == 0) {
            JOptionPane.showMessageDialog(cpmf, "Password cannot be empty!");
        } else {
            try {
                String pwd = new String(getPasswordField().getPassword());
                // A false result still closes the dialog on the next line, so a wrong password
                // ends the prompt and leaves isLoggedIn() false.
                loggedin = cpmf.getCacheProxy().getLocalServerManager().authenticateDisconnected(pwd);
                setVisible(false);
            } catch (Exception e) {
                JOptionPane.showMessageDialog(
                        cpmf,
                        "Unable to start Cache Proxy Disconnected Mode.\n" + e.getMessage());
                LOG.warn("Failed to load server properties", e);
            }
        }
    }

    /**
     * Handles actions for cancel button.
     */
    public void cancelButtonActionPerformed() {
        JOptionPane.showMessageDialog(getParent(), "Cache Proxy is shutting down.");
        // Uploads are disabled and session waiting is turned off before shutdown, so the stop does
        // not wait on sessions or send results.
        cpmf.getCacheProxy().setResultsUploadAllowed(false);
        cpmf.getCacheProxy().setWaitForSessionsToEnd(false);
        cpmf.getCacheProxy().shutdown(CacheProxyStatus.STATUS_STOPPING_USER);
    }

    public JPasswordField getPasswordField() {
        return passwordField;
    }
}
