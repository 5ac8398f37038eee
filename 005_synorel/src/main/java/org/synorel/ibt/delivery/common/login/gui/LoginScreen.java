package org.synorel.ibt.delivery.common.login.gui;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URI;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import org.synorel.ibt.delivery.common.OAAMParams;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The dialog in which a test center administrator logs in with an STN username and password.
 * Subclasses carry out the login in {@link #okButtonActionPerformed()}; the dialog is modal, so
 * {@link #showDialog()} returns when it is closed. When the URLs of the username and password
 * recovery pages are given, links to them are shown.
 */
public class LoginScreen extends JDialog {

    private static final long serialVersionUID = 1L;

    private static final Logger LOG = LoggerFactory.getLogger(LoginScreen.class);

    public static final String ACCT_LOCKED = "Your account has been locked because of too many failed login attempts. "
            + "Select the Forgot Username/Password link for assistance.";
    public static final String PROFILE_NOT_SET = "Your security profile has not been set up. "
            + "Log in to STN to set up your profile, then retry.";
    public static final String OAAM_BLOCK_MSG = "You are not allowed to log in from this computer. "
            + "Please contact the help desk for assistance.";
    public static final String OAAM_SYSTEM_ERROR_MSG = "The login could not be verified because of a system error. "
            + "Please retry later or contact the help desk. Error code: ";
    public static final String OAAM_UNIFY_ERROR_MSG = "The login could not be verified by the identity service. "
            + "Please retry later or contact the help desk.";
    public static final String NOT_CACHED_UNLOCK = "This cache proxy can only be unlocked by a TCA who has logged in "
            + "on it while it was connected.";
    public static final String TRY_TCA_MSG = "The unlock failed. Please ask the TCA who started the cache proxy to unlock it.";
    public static final String NOT_TCA_MSG = "Only a test center administrator can unlock the cache proxy.";

    /** The site code of the station, from the OAAM parameters. */
    protected String siteCode;

    /** The error to report once the dialog is closed, or null. */
    protected String errorMessage;

    private final OAAMParams oaamParams;

    private final JLabel userIdLabel = new JLabel("STN Username:");
    private final JTextField userIdTextField = new JTextField(20);
    private final JLabel passwordLabel = new JLabel("STN Password:");
    private final JPasswordField passwordField = new JPasswordField(20);
    private final JPanel errorPanel = new JPanel(new BorderLayout(5, 5));
    private final JLabel errorLabel = new JLabel("Error:");
    private final JTextArea errorTextArea = new JTextArea(3, 30);

    /**
     * @param parent      the owner of the dialog
     * @param params      the OAAM parameters of the station
     * @param userIdUrl   the page where a forgotten username is recovered, or null
     * @param passwordUrl the page where a forgotten password is recovered, or null
     */
    public LoginScreen(JFrame parent, OAAMParams params, String userIdUrl, String passwordUrl) {
        super(parent, true);
        this.oaamParams = params;
        this.siteCode = (params == null) ? null : params.getSiteCode();
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                cancelButtonActionPerformed();
            }
        });

        JPanel fields = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(5, 5, 5, 5);
        c.anchor = GridBagConstraints.WEST;
        c.gridx = 0;
        c.gridy = 0;
        fields.add(userIdLabel, c);
        c.gridx = 1;
        fields.add(userIdTextField, c);
        c.gridx = 0;
        c.gridy = 1;
        fields.add(passwordLabel, c);
        c.gridx = 1;
        fields.add(passwordField, c);
        c.gridy = 2;
        if (userIdUrl != null) {
            fields.add(link("Forgot Username", userIdUrl), c);
            c.gridy++;
        }
        if (passwordUrl != null) {
            fields.add(link("Forgot Password", passwordUrl), c);
        }

        errorTextArea.setEditable(false);
        errorTextArea.setLineWrap(true);
        errorTextArea.setWrapStyleWord(true);
        errorTextArea.setOpaque(false);
        errorPanel.add(errorLabel, BorderLayout.WEST);
        errorPanel.add(errorTextArea, BorderLayout.CENTER);
        errorPanel.setVisible(false);

        JButton ok = new JButton("OK");
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                okButtonActionPerformed();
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
        buttons.add(exit);

        JPanel content = new JPanel(new BorderLayout(5, 5));
        content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        content.add(fields, BorderLayout.NORTH);
        content.add(errorPanel, BorderLayout.CENTER);
        content.add(buttons, BorderLayout.SOUTH);
        setContentPane(content);
        pack();
    }

    private JLabel link(String text, final String url) {
        JLabel label = new JLabel("<html><u>" + text + "</u></html>");
        label.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        label.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                try {
                    Desktop.getDesktop().browse(new URI(url));
                } catch (Exception ex) {
                    LOG.warn("Unable to open {}", url, ex);
                }
            }
        });
        return label;
    }

    /**
     * Shows the dialog and returns when it is closed.
     */
    public void showDialog() {
        pack();
        setVisible(true);
    }

    /**
     * Called when OK is pressed; subclasses carry out the login.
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

    public JTextField getUserIdTextField() {
        return userIdTextField;
    }

    public JLabel getUserIdLabel() {
        return userIdLabel;
    }

    public JPasswordField getPasswordField() {
        return passwordField;
    }

    public JLabel getPasswordLabel() {
        return passwordLabel;
    }

    public JPanel getErrorPanel() {
        return errorPanel;
    }

    public JLabel getErrorLabel() {
        return errorLabel;
    }

    public JTextArea getErrorTextArea() {
        return errorTextArea;
    }

    public String getSiteCode() {
        return siteCode;
    }

    public OAAMParams getOaamParams() {
        return oaamParams;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
