package org.synorel.ibt.delivery.cacheproxy.client;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.synorel.ibt.delivery.cacheproxy.client.gui.CacheProxyMainFrame;
import org.synorel.ibt.delivery.cacheproxy.common.CacheProxyStatus;

/**
 * The super class of all the STN Login dialogs.
 * 
 * 
 */
public abstract class STNLoginBase extends JDialog {

	/**
	 * Field typed as the main frame so that getParent() can return it and subclasses can reach the
	 * cache proxy without casting.
	 */
	private CacheProxyMainFrame parent;
	/**
	 * Default used only when the dialog is built with a null parent; otherwise the constructor
	 * replaces it with the proxy's site code.
	 */
	private String siteCode = "STNIBTDEV1";
	private JButton cancelButton = new JButton("Exit");
	private JButton okButton = new JButton("Ok");
	private JButton passwordButton = new JButton("Forgot STN Credentials");
	private JTextField userIdTextField = new JTextField();
	private JPasswordField passwordField = new JPasswordField();
	private JLabel msgLabel = new JLabel();

	private JLabel userIdLabel = new JLabel("Username:");
	private JLabel passwordLabel = new JLabel("Password:");

	private boolean actionPerforming = false;

	/**
	 * Constructs the <code>STNLoginBase</code> object.
	 * 
	 * @param parent
	 *            the parent of the dialog
	 */
	public STNLoginBase(CacheProxyMainFrame parent) {
		// Modal: setVisible(true) in showDialog blocks the caller until the dialog is hidden or
		// disposed.
		super(parent, true);
		setSize(350, 160);
		setTitle("Cache Proxy Login");

		this.parent = parent;

		if (parent != null) {
			siteCode = parent.getCacheProxy().getSitecode();
		}

		JPanel mainPanel = new JPanel(new BorderLayout());
		JPanel northPanel = new JPanel(new GridBagLayout());
		JPanel southPanel = new JPanel();

		getContentPane().add(mainPanel);
		mainPanel.add(northPanel, BorderLayout.CENTER);
		mainPanel.add(southPanel, BorderLayout.SOUTH);

		southPanel.add(okButton);
		southPanel.add(cancelButton);
		southPanel.add(passwordButton);

		northPanel.add(userIdLabel, new GridBagConstraints(0, 0, 1, 1, 2.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
		        new Insets(0, 0, 5, 5), 0, 0));
		northPanel.add(passwordLabel, new GridBagConstraints(0, 1, 1, 1, 2.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
		        new Insets(0, 0, 10, 5), 0, 0));

		northPanel.add(userIdTextField, new GridBagConstraints(1, 0, 1, 1, 8.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
		        new Insets(0, 0, 5, 20), 0, 0));
		northPanel.add(passwordField, new GridBagConstraints(1, 1, 1, 1, 8.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
		        new Insets(0, 0, 10, 20), 0, 0));
		northPanel.add(msgLabel, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 20,
		        0, 20), 0, 0));
		msgLabel.setForeground(Color.red);

		// Pressing Enter in either field triggers the Ok action.
		getRootPane().setDefaultButton(okButton);

		// The threshold merges rapid clicks at the button level; the actionPerforming flag below
		// guards against re-entry.
		okButton.setMultiClickThreshhold(1000); // clicks within one second are merged

		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// - Prevent repeated clicks from starting several logins
				// at once
				if (actionPerforming) {
					return;
				}

				// The flag and the disabled button are cleared only after okButtonActionPerformed
				// returns, so a nested event loop (such as a message dialog it opens) cannot start
				// a second login. If the subclass throws, both stay set and Ok stays disabled.
				actionPerforming = true;
				okButton.setEnabled(false);
				okButtonActionPerformed();
				okButton.setEnabled(true);
				actionPerforming = false;
			}
		});

		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cancelButtonActionPerformed();
			}
		});

		passwordButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				passwordButtonActionPerformed();
			}
		});

		// Closing the window first runs the shutdown path, and processWindowEvent then exits the
		// JVM.
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent evt) {
				cancelButtonActionPerformed();
			}
		});

	}

	/**
	 * Implemented by the derived classes to take specific action whenever the
	 * <code>okButton</code> is clicked.
	 * 
	 */
	public abstract void okButtonActionPerformed();

	/**
	 * Implemented by the derived classes to take specific action whenever the
	 * <code>passwordButton</code> is clicked.
	 * 
	 */
	public abstract void passwordButtonActionPerformed();

	/**
	 * Takes specific action whenever the <code>cancelButton</code> is clicked.
	 */
	public void cancelButtonActionPerformed() {
		// Uses getParent(), so a null parent would fail when shutdown is called.
		JOptionPane.showMessageDialog(getParent(), "Cache Proxy is shutting down.");

		// have the cache proxy shut down gracefully
		getParent().getCacheProxy().shutdown(CacheProxyStatus.STATUS_STOPPING_USER);
	}

	/**
	 * After the normal handling (which fires windowClosing listeners), WINDOW_CLOSING terminates
	 * the whole process with status 0.
	 */
	protected void processWindowEvent(WindowEvent e) {
		super.processWindowEvent(e);

		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			System.exit(0);
		}
	}

	/**
	 * Shows the login dialog.
	 * 
	 */
	public void showDialog() {
		// Fields are cleared on every show so credentials from an earlier attempt never reappear.
		userIdTextField.setText("");
		passwordField.setText("");

		setVisible(true);

		// Runs only after the modal dialog has been closed, because setVisible(true) blocks.
		userIdTextField.requestFocusInWindow();
	}

	/**
	 * @return the parent
	 */
	public CacheProxyMainFrame getParent() {
		return parent;
	}

	/**
	 * @return the siteCode
	 */
	public String getSiteCode() {
		return siteCode;
	}

	/**
	 * @return the cancelButton
	 */
	public JButton getCancelButton() {
		return cancelButton;
	}

	/**
	 * @return the okButton
	 */
	public JButton getOkButton() {
		return okButton;
	}

	/**
	 * @return the passwordButton
	 */
	public JButton getPasswordButton() {
		return passwordButton;
	}

	/**
	 * @return the userIdTextField
	 */
	public JTextField getUserIdTextField() {
		return userIdTextField;
	}

	/**
	 * @return the passwordField
	 */
	public JPasswordField getPasswordField() {
		return passwordField;
	}

	/**
	 * @return the msgLabel
	 */
	public JLabel getMsgLabel() {
		return msgLabel;
	}

	/**
	 * @return the userIdLabel
	 */
	public JLabel getUserIdLabel() {
		return userIdLabel;
	}

	/**
	 * @return the passwordLabel
	 */
	public JLabel getPasswordLabel() {
		return passwordLabel;
	}

}
