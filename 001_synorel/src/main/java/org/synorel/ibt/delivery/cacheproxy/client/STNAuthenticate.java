/*
 * Login dialog shown when the proxy's authentication is about to expire; it asks for the STN user
 * and password and checks them through the proxy's state communication. On success it marks the
 * disconnected login as done, clears the disconnected-start flag and hides itself. On failure it
 * clears both fields and puts focus back on the user field so the user can try again.
 */
package org.synorel.ibt.delivery.cacheproxy.client;

import javax.swing.JOptionPane;

import org.synorel.ibt.delivery.cacheproxy.client.gui.CacheProxyMainFrame;
import org.synorel.ibt.delivery.client.cache.communication.CacheCommunicationException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class STNAuthenticate extends STNLoginBase
{
	private static Logger LOGGER = LoggerFactory.getLogger(STNAuthenticate.class);

	private static final int MAX_PASSWORD_ATTEMPTS = 3;

	private int tryCount = 1;

	private boolean isLoginSuccess;

	private String msg;

	public STNAuthenticate(CacheProxyMainFrame parent)
	{
		super(parent);
		setTitle("CacheProxy Reauthetication");
		// The password button is hidden, so OK is the only action offered.
		getPasswordButton().setVisible(false);

		// Integer division turns the configured wait into whole minutes: 900 gives 15 and 119
		// gives 1.
		int waitTime = CacheProxyConfiguration.getReauthenticationWaitTime() / 60;
		getMsgLabel().setText("CacheProxy authentication expiring in " + waitTime + " minutes,\n reauthenticating...");
	}

	public void okButtonActionPerformed()
	{
		boolean authenticated;

		// check if user entered stn user and password
		if (getUserIdTextField().getText() == null || getUserIdTextField().getText().trim().length() == 0 || getPasswordField().getPassword() == null || getPasswordField().getPassword().length == 0)
			JOptionPane.showMessageDialog(this, "You must enter both STN username and STN password", "Error", JOptionPane.ERROR_MESSAGE);
		else
			try
			{
				// The password is sent with the proxy id from its startup info and the site code.
				String pwd = new String(getPasswordField().getPassword());
				//call the service to authenticated
				authenticated = getParent().getCacheProxy().getStateCommunication().authenticateUser(getParent().getCacheProxy().getCacheProxyStartupInfo().getCpId(), getUserIdTextField().getText(),
						pwd, getSiteCode());
				if (!authenticated)
				{
					getMsgLabel().setText("authentication failed");
					getUserIdTextField().setText("");
					getPasswordField().setText("");
					getUserIdTextField().requestFocusInWindow();
				}
				else if (authenticated)
				{
					isLoginSuccess = true;
					getParent().getCacheProxy().setDisconnectedLoginSuccess(true);
					getParent().getCacheProxy().setDisconnectedCPstart(false);
					setVisible(false);
				}

			}
			catch (CacheCommunicationException e)
			{
				// A communication error is shown to the user in the same way as a rejected login.
				getMsgLabel().setText("authentication failed");
				getUserIdTextField().setText("");
				getPasswordField().setText("");
				getUserIdTextField().requestFocusInWindow();
			}

	}

	public void passwordButtonActionPerformed()
	{
		//this is not used
		setVisible(false);
	}

	public boolean isLoginSuccess()
	{
		return isLoginSuccess;
	}

	public String getMessage()
	{
		return msg;
	}

}
