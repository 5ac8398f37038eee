/*
 * Runs the cache proxy's login as a modal dialog that authenticates through the proxy's state
 * communication and keeps the results for the caller to read once the dialog is hidden.
 * Credentials come from the text fields, or, under IDaaS authentication, from launch system
 * properties. A one-element reply is an error message shown in the dialog. A longer reply is
 * unpacked into properties, profile, site attributes, global server data, the PIN and the user PIN
 * list. The dialog hides itself on success, when attempts run out and on most communication
 * errors. The caller then reads isLoginSuccess, getMessage and getException to learn the outcome.
 */
package org.synorel.ibt.delivery.cacheproxy.client;

import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import javax.swing.JOptionPane;

import org.synorel.ibt.cacheserver.common.LoadBalancerDisabledException;
import org.synorel.ibt.cacheserver.common.PPVCheckException;
import org.synorel.ibt.cacheserver.common.VersionMismatchException;
import org.synorel.ibt.delivery.admin.common.TCAProfile;
import org.synorel.ibt.delivery.cacheproxy.client.communication.CPCommunicationException;
import org.synorel.ibt.delivery.cacheproxy.client.gui.CacheProxyMainFrame;
import org.synorel.ibt.delivery.client.cache.communication.CacheCommunicationException;
import org.synorel.ibt.delivery.common.GlobalServerDataSingleton;
import org.synorel.ibt.delivery.common.SiteAttributes;
import org.synorel.ibt.delivery.server.auth.UserPinEntry;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The dialog for user login and password entry.
 * 
 * 
 */
public class STNLoginServer extends STNLoginBase {

	private static Logger LOGGER = LoggerFactory.getLogger(STNLoginServer.class);

	private static final int MAX_PASSWORD_ATTEMPTS = 3;
	private String cpId;
	private Properties properties;
	private TCAProfile profile;
	private SiteAttributes siteAttributes;
	/**
	 * Starts at 1 and is raised only on a rejected attempt, so three rejections leave it at 4.
	 */
	private int tryCount = 1;

	private boolean isLoginSuccess;
	private String msg;
	private GlobalServerDataSingleton gsd;
	/**
	 * Holds only version-mismatch and PPV-check failures, which the caller reads through
	 * getException.
	 */
	private Exception excption;
	private String authPin;

	private List<UserPinEntry> userPinList;

	private HashMap<String, String> jarVersionMap;

	public List<UserPinEntry> getUserPinList() {
		return userPinList;
	}

	public void setUserPinList(List<UserPinEntry> userPinList) {
		this.userPinList = userPinList;
	}

	/**
	 * Constructs the <code>STNLoginServer</code> object.
	 * 
	 * @param parent
	 *            the parent of the dialog
	 */
	public STNLoginServer(CacheProxyMainFrame parent, String cpId) {
		super(parent);
		this.cpId = cpId;
		getPasswordButton().setVisible(false);
	}

	/**
	 * The jar version map is passed on to authenticate; the other constructor leaves it null.
	 */
	public STNLoginServer(CacheProxyMainFrame parent, String cpId, HashMap<String, String> jarVersionMap) {
		super(parent);
		this.jarVersionMap = jarVersionMap;
		this.cpId = cpId;
		getPasswordButton().setVisible(false);
	}

	public void okButtonActionPerformed() {
		String siteCode;
		String userId;
		String password;
		if (!CacheProxyConfiguration.isIdaasAuthenticaiton()) {
			if ((getUserIdTextField().getText() == null) || (getUserIdTextField().getText().trim().length() == 0) || (getPasswordField().getPassword() == null)
			        || (getPasswordField().getPassword().length == 0)) {
				JOptionPane.showMessageDialog(this, "You must enter both STN username and STN password", "Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
			siteCode = getSiteCode();
			userId = getUserIdTextField().getText();
			password = new String(getPasswordField().getPassword());
		} else {
			// These properties default to empty strings, and unlike the field path they are not
			// checked for emptiness.
			siteCode = System.getProperty("cpLaunchSiteCode", "");
			userId = System.getProperty("cpLaunchUserName", "");
			password = System.getProperty("cpLaunchIdaasToken", "");
		}
		try {

			// Must run before any result getter is read, since the result fields stay null until a
			// reply with several elements arrives.
			List<Object> dataList = getParent().getCacheProxy().getStateCommunication().authenticate(userId, password, siteCode, cpId, jarVersionMap,
			        CacheProxyConfiguration.isUnifyCP());

			// A reply with one element carries the server's rejection text, which is shown in the
			// message label.
			if ((dataList.size() == 1) && (tryCount <= MAX_PASSWORD_ATTEMPTS)) {

				getMsgLabel().setText((String) dataList.get(0));

				getUserIdTextField().setText("");
				getPasswordField().setText("");
				getUserIdTextField().requestFocusInWindow();
				tryCount++;
				// A site code rejection is thrown instead of left for the user to retry, because
				// re-entering credentials cannot change the site code.
				if (dataList.get(0).equals("Invalid Unify Site Code: " + getSiteCode())) {
					throw new CPCommunicationException((String) dataList.get(0), null);
				}

			} else {
				// The reply's order is fixed: properties, profile, site attributes, global data,
				// authentication PIN, then the user PIN list.
				properties = (Properties) dataList.get(0);
				profile = (TCAProfile) dataList.get(1);
				siteAttributes = (SiteAttributes) dataList.get(2);
				gsd = (GlobalServerDataSingleton) dataList.get(3);
				authPin = (String) dataList.get(4);
				userPinList = (List) dataList.get(5);

				if (!CacheProxyConfiguration.isIdaasAuthenticaiton()) {
					// Keep the entered password in the profile for
					// later use
					profile.setStnPassword(password);
				}

				isLoginSuccess = true;
				getParent().getCacheProxy().setDisconnectedCPstart(false);
				// Hiding the modal dialog returns control to the code that called showDialog.
				setVisible(false);
			}

			// Example: the third rejection raises tryCount to 4, so the dialog hides with this
			// message while isLoginSuccess stays false.
			if (tryCount > MAX_PASSWORD_ATTEMPTS) {
				msg = "You have reached the maximum number of login attempts.\nTo retrieve or reset your STN password, please open your\nIE browser to the STN Center URL.";
				setVisible(false);
			}
		} catch (CacheCommunicationException e) {
			// The original error arrives wrapped in a
			// CacheCommunicationException, so the root cause is checked
			// to propagate the error to the login window
			if (ServerUtility.getRootCause(e) instanceof VersionMismatchException || ServerUtility.getRootCause(e) instanceof PPVCheckException) {
				// The exception is kept rather than its message, so the caller can tell which kind
				// of failure stopped the login.
				LOGGER.info("STNLoginServer", e);
				excption = e;
				setVisible(false);
			} else if (ServerUtility.getRootCause(e) instanceof LoadBalancerDisabledException) {
				// When the load balancer has disabled the instance, the
				// Cache Proxy is made to quit here.
				getParent().getCacheProxy().fatalError(ServerUtility.getRootCause(e).getMessage(), e);
			} else {
				LOGGER.info("STNLoginServer", e);
				msg = e.getMessage();
				setVisible(false);
			}

		}

	}

	@Override
	public void passwordButtonActionPerformed() {

		// The password button is hidden by both constructors, so this only runs if a caller shows
		// the button again.
		setVisible(false);
	}

	/**
	 * @return the properties
	 */
	public Properties getProperties() {
		return properties;
	}

	/**
	 * @return the profile
	 */
	public TCAProfile getTCAProfile() {
		return profile;
	}

	/**
	 * @return the siteAttributes
	 */
	public SiteAttributes getSiteAttributes() {
		return siteAttributes;
	}

	public String getAuthPin() {
		return authPin;
	}

	public boolean isLoginSuccess() {
		return isLoginSuccess;
	}

	public String getMessage() {
		return msg;
	}

	/**
	 * @return the gsd
	 */
	public GlobalServerDataSingleton getGsd() {
		return gsd;
	}

	/**
	 * @param gsd
	 *            the gsd to set
	 */
	public void setGsd(GlobalServerDataSingleton gsd) {
		this.gsd = gsd;

	}

	public Exception getException() {
		return excption;
	}
}
