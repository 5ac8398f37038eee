/*
 * Identity verification dialog for the cache proxy. It passes the e-mail, phone numbers and OAAM
 * parameters to the shared identity verification screen and overrides only the cancel action,
 * which announces the shutdown and then stops the whole cache proxy instead of just closing the
 * dialog.
 */
package org.synorel.ibt.delivery.cacheproxy.client.gui.login;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.synorel.ibt.delivery.cacheproxy.client.CacheProxy;
import org.synorel.ibt.delivery.cacheproxy.client.gui.CacheProxyMainFrame;
import org.synorel.ibt.delivery.cacheproxy.common.CacheProxyStatus;
import org.synorel.ibt.delivery.common.OAAMParams;
import org.synorel.ibt.delivery.common.login.gui.IndentityVerificationScreen;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CPIdentityVerificationScreen extends IndentityVerificationScreen {
	private CacheProxy cp;
	private final static Logger LOGGER = LoggerFactory.getLogger(CPIdentityVerificationScreen.class);
	public CPIdentityVerificationScreen(JFrame parent,String emailId,
			String primaryPhone, String secondaryPhone, OAAMParams params) {
		super(parent, emailId, primaryPhone, secondaryPhone, params);
		setTitle("Identity verification");
		// The parent must be a CacheProxyMainFrame, or this cast throws ClassCastException; the
		// proxy reference is kept for the cancel action.
		cp = ((CacheProxyMainFrame)parent).getCacheProxy();
	}
	@Override
	public void cancelButtonActionPerformed() {
		LOGGER.info("User has clicked the exit button, shutting down the cache proxy");
		JOptionPane.showMessageDialog(getParent(),  "Shutting down the cache proxy...");
		cp.shutdown(CacheProxyStatus.STATUS_STOPPING_USER);
	}
}
