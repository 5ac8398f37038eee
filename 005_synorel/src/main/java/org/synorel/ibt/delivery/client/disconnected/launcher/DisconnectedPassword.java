/*
 * Modal dialog that asks for a user ID and disconnected password, checks them through the parent's
 * launch service, then hands control back to the parent launcher. Most outcomes hide the dialog
 * and call the parent's no-argument validatePasswordAndDisplayRoster. Only code 0 passes the
 * returned value to the one-argument overload, and code 3 shuts the launcher down instead. An
 * invalid-credentials reply clears the fields and keeps the dialog open, for up to three tries.
 */
package org.synorel.ibt.delivery.client.disconnected.launcher;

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
import javax.swing.JTextField;

import org.synorel.ibt.delivery.client.disconnected.DisconnectedLauncherAbstract;
import org.synorel.util.gui.GUIUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DisconnectedPassword extends JDialog {
	private static final Logger logger = LoggerFactory.getLogger(DisconnectedPassword.class);

	private DisconnectedLauncherAbstract parent;
	private String siteCode;
	/**
	 * Attempt number, starting at 1 and raised only on an invalid-credentials reply; the dialog
	 * gives up once it passes 3.
	 */
	private int tryCount;

	private JButton cancelButton;
	private JButton okButton;
	private JLabel msgLabel;
	private JPasswordField passwordField;
	private JTextField userIdTextField;

	public DisconnectedPassword(DisconnectedLauncherAbstract parent) {
		// Modal, so showing it blocks the caller until one of the paths below hides it.
		super(parent, "STN Authentication", true);
		tryCount = 1;
		cancelButton = new JButton("Cancel");
		okButton = new JButton("Ok");
		userIdTextField = new JTextField();
		passwordField = new JPasswordField();
		msgLabel = new JLabel();
		setSize(280, 160);
		this.parent = parent;
		siteCode = parent.getSiteCode();

		JLabel userIdLabel = new JLabel("User ID:");
		JLabel passwordLabel = new JLabel("Disconnected Password:");
		JPanel eastPanel = new JPanel(new BorderLayout());
		JPanel middlePanel = new JPanel(new GridBagLayout());
		JPanel southPanel = new JPanel();
		JPanel buttonPanel = new JPanel(new GridLayout(1, 2, 5, 0));

		getContentPane().add(eastPanel);
		eastPanel.add(middlePanel, BorderLayout.CENTER);
		eastPanel.add(southPanel, BorderLayout.SOUTH);

		southPanel.add(buttonPanel);
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);

		// Labels take column 0 with weight 2 and fields take column 1 with weight 8, so extra
		// width splits 2:8; the message label spans both columns on row 2.
		middlePanel.add(userIdLabel, new GridBagConstraints(0, 0, 1, 1, 2.0D, 0.0D, //
				GridBagConstraints.EAST, GridBagConstraints.NONE, //
				new Insets(0, 0, 5, 5), 0, 0));

		middlePanel.add(passwordLabel, new GridBagConstraints(0, 1, 1, 1, 2.0D, 0.0D, //
				GridBagConstraints.EAST, GridBagConstraints.NONE, //
				new Insets(0, 0, 10, 5), 0, 0));

		middlePanel.add(userIdTextField, new GridBagConstraints(1, 0, 1, 1, 8.0D, 0.0D, //
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, //
				new Insets(0, 0, 5, 20), 0, 0));

		middlePanel.add(passwordField, new GridBagConstraints(1, 1, 1, 1, 8.0D, 0.0D, //
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, //
				new Insets(0, 0, 10, 20), 0, 0));

		middlePanel.add(msgLabel, new GridBagConstraints(0, 2, 2, 1, 0.0D, 0.0D, //
				GridBagConstraints.CENTER, GridBagConstraints.NONE, //
				new Insets(0, 20, 0, 20), 0, 0));

		msgLabel.setForeground(Color.red);

		okButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				attemptLogin();
			}
		});
		cancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				onCancel();
			}
		});

		GUIUtil.moveToScreenCenter(this);
	}

	private void attemptLogin() {
		String response[];
		// A blank user ID or empty password only shows an error and returns, without using up a
		// try.
		if (userIdTextField.getText() == null || userIdTextField.getText().trim().length() == 0 || passwordField.getPassword() == null
				|| passwordField.getPassword().length == 0) {
			JOptionPane.showMessageDialog(this, "You must enter both User ID and password", "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		if (tryCount <= 3) {
			try {
				// The reply's first element is a status code, and for codes 0 and 3 the second
				// element carries the value used below. Any exception here falls back to the
				// parent's default path rather than failing.
				response = parent.getLaunchService().getPasswordAkamai(userIdTextField.getText(), new String(passwordField.getPassword()), siteCode);
			} catch (Exception e) {
				logger.error("getPasswordAkamai()", e);
				setVisible(false);
				parent.validatePasswordAndDisplayRoster();
				return;
			}
			if (response.length == 0) {
				setVisible(false);
				parent.validatePasswordAndDisplayRoster();
			} else if (response[0].equals("0")) {
				try {
					// False from the parent means the returned value was not accepted, so the
					// default path runs; an exception from it is treated as fatal.
					if (!parent.validatePasswordAndDisplayRoster(response[1])) {
						setVisible(false);
						parent.validatePasswordAndDisplayRoster();
					} else {
						setVisible(false);
					}
				} catch (Exception e) {
					setVisible(false);
					parent.fatalError("Error starting launch service", e);
				}
			} else if (response[0].equals("1")) {
				setVisible(false);
				parent.validatePasswordAndDisplayRoster();
			} else if (response[0].equals("2")) {
				msgLabel.setText("Invalid user ID/password.");
				userIdTextField.setText("");
				passwordField.setText("");
				// Example: three invalid replies take tryCount from 1 to 4, and the check below
				// then closes the dialog.
				tryCount++;
			} else if (response[0].equals("3")) {
				// Shows the server's message, then shuts the launcher down with the same text.
				JOptionPane.showMessageDialog(this, response[1]);
				setVisible(false);
				parent.shutdown(response[1]);
			} else if (response[0].equals("4")) {
				setVisible(false);
				parent.validatePasswordAndDisplayRoster();
			}
		}
		// Checked after the request so that the third invalid reply closes the dialog at once; a
		// code outside 0 to 4 leaves tryCount and the dialog as they were.
		if (tryCount > 3) {
			setVisible(false);
			parent.validatePasswordAndDisplayRoster();
		}
	}

	private void onCancel() {
		// Cancel takes the same default path as a failed or skipped login.
		setVisible(false);
		parent.validatePasswordAndDisplayRoster();
	}
}
