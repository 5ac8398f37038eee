/*
 * Reuses the base login layout as a modal dialog that shows the AO password once the entered
 * username and password match the STN credentials in the cache proxy's TCA profile. The username
 * is compared after upper-casing both sides, and the password is compared exactly. Each failed
 * attempt sets a red message, clears both fields and raises tryCount, and the third failure closes
 * the dialog. Cancel and the window close box only dispose this dialog, where the base class would
 * shut down the cache proxy.
 */
package org.synorel.ibt.delivery.cacheproxy.client;

import java.awt.event.WindowEvent;

import javax.swing.JOptionPane;

import org.synorel.ibt.delivery.cacheproxy.client.gui.CacheProxyMainFrameMode5;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Dialog used for recovering the AO password after checking the STN
 * credentials.
 * 
 * 
 */
public class STNLoginPwdRecovery extends STNLoginBase {
	private static final Logger LOG = LoggerFactory.getLogger(STNLoginPwdRecovery.class);

	private static final int MAX_PASSWORD_ATTEMPTS = 3;
	private CacheProxyMainFrameMode5 parent;
	/**
	 * Counts the attempt about to be made, so it starts at 1; after the third failure it becomes 4
	 * and exceeds MAX_PASSWORD_ATTEMPTS.
	 */
	private int tryCount = 1;

	/**
	 * Constructs the <code>STNLoginPwdRecovery</code> object.
	 * 
	 * @param parent
	 *            the parent of the dialog
	 */
	public STNLoginPwdRecovery(CacheProxyMainFrameMode5 parent) {
		super(parent);

		this.parent = parent;
		setTitle("AO Password Recovery");
		getPasswordButton().setVisible(false);
	}

	public void okButtonActionPerformed() {
		if ((getUserIdTextField().getText() == null) || (getUserIdTextField().getText().trim().length() == 0) || (getPasswordField().getPassword() == null)
		        || (getPasswordField().getPassword().length == 0)) {
			// The error text names CLEP or STN, depending on the cache proxy's mode.
			String program = (parent.getCacheProxy().isCLEP()) ? "CLEP" : "STN";
			JOptionPane.showMessageDialog(this, "You must enter both " + program + " username and " + program + " password", "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}

		String username = getUserIdTextField().getText().toUpperCase();
		String password = new String(getPasswordField().getPassword());
		CacheProxyMode5 cp5 = parent.getCacheProxy();

		// Example: a profile username of "jdoe" and an input of "JDoe" both upper-case to "JDOE"
		// and match, but the password must match case for case.
		if ((tryCount <= MAX_PASSWORD_ATTEMPTS) && (username.equals(cp5.getTCAProfile().getStnUsername().toUpperCase()) && password.equals(cp5.getTCAProfile().getStnPassword()))) {
			// we are going to show the AO password. So that we put that window
			// on top of this.
			JOptionPane.showMessageDialog(this, "AO Password: " + CacheProxyConfiguration.getAOPassword(), "Information", JOptionPane.INFORMATION_MESSAGE);
			dispose();
		} else {
			if (parent.getCacheProxy().isCLEP()) {
				getMsgLabel().setText("Invalid CLEP Username / Password");

			} else {
				getMsgLabel().setText("Invalid STN Username / Password");
			}
			getUserIdTextField().setText("");
			getPasswordField().setText("");
			getUserIdTextField().requestFocusInWindow();
			tryCount++;

		}

		// Checked after both branches, so the failure that raises tryCount from 3 to 4 shows the
		// error and closes the dialog in the same click.
		if (tryCount > MAX_PASSWORD_ATTEMPTS) {
			JOptionPane.showMessageDialog(this, "Maximum login attemps are reached!", "Error", JOptionPane.ERROR_MESSAGE);
			dispose();
		}

	}

	@Override
	public void passwordButtonActionPerformed() {

	}

	@Override
	public void cancelButtonActionPerformed() {

		dispose();
	}

	/**
	 * A closing event skips super, so the base class's System.exit and its window listener, which
	 * would shut down the proxy, never run.
	 */
	protected void processWindowEvent(WindowEvent e) {
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			dispose();
		} else {
			super.processWindowEvent(e);
		}
	}

}
