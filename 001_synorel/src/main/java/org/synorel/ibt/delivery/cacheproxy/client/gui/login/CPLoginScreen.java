/*
 * Cache proxy login dialog that sends the entered STN username and password to the state
 * communication's authenticate call, together with the site code, proxy id, jar versions and OAAM
 * parameters, and sorts the reply by its list size and content. A two-element reply is a rejected
 * login, a single AuthResponse carries an OAAM action code, and a longer reply carries the
 * configuration objects of a successful login. When an outcome ends the dialog, the screen hides
 * itself and leaves its results in fields the caller reads through the getters. When an outcome
 * allows a retry, the screen stays open and shows its error panel.
 */
package org.synorel.ibt.delivery.cacheproxy.client.gui.login;

import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.synorel.ibt.cacheserver.common.PPVCheckException;
import org.synorel.ibt.cacheserver.common.VersionMismatchException;
import org.synorel.ibt.delivery.admin.common.TCAProfile;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxy;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyConfiguration;
import org.synorel.ibt.delivery.cacheproxy.client.communication.CPCommunicationException;
import org.synorel.ibt.delivery.cacheproxy.client.gui.CacheProxyMainFrame;
import org.synorel.ibt.delivery.cacheproxy.common.CacheProxyStatus;
import org.synorel.ibt.delivery.client.cache.communication.CacheCommunicationException;
import org.synorel.ibt.delivery.common.AuthResponse;
import org.synorel.ibt.delivery.common.GlobalServerDataSingleton;
import org.synorel.ibt.delivery.common.OAAMParams;
import org.synorel.ibt.delivery.common.SiteAttributes;
import org.synorel.ibt.delivery.common.login.gui.LoginScreen;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CPLoginScreen extends LoginScreen {

	private CacheProxy cp;
	private HashMap<String, String> jarVersionMap;
    private String cpId;
    private final static Logger LOGGER = LoggerFactory.getLogger(CPLoginScreen.class);
    private Properties properties;
	private TCAProfile profile;
	private SiteAttributes siteAttributes;
	private boolean isLoginSuccess;
	private GlobalServerDataSingleton gsd;
	private Exception excption;
	private AuthResponse resp;
    private String userId;
	private String passwd;
	
	/**
	 * Rejection counter used only by the two-element reply branch; it belongs to this dialog
	 * instance, so a new screen starts again at 1.
	 */
	private int retryCount = 1;
	private static final int MAX_PASSWORD_ATTEMPTS =10;
	
    public CPLoginScreen(JFrame parent, OAAMParams params, HashMap<String, String> jarVersionMap, String cpId,
			String userIdUrl, String passwordUrl){
        super(parent,params,userIdUrl,passwordUrl);
        cp = ((CacheProxyMainFrame)parent).getCacheProxy();
        this.jarVersionMap = jarVersionMap;
        this.cpId = cpId;
        this.siteCode=cp.getSitecode();
        setTitle("Cache Proxy Login");     
    }
    
    /**
     * A blank username (after trimming) or an empty password only shows an error dialog and sends
     * nothing to the server.
     */
    public void okButtonActionPerformed() {
		if (getUserIdTextField().getText() == null || getUserIdTextField().getText().trim().length() == 0 ||
		getPasswordField().getPassword() == null || getPasswordField().getPassword().length == 0) {
			JOptionPane.showMessageDialog(this, "You must enter both STN username and STN password", "Error", JOptionPane.ERROR_MESSAGE);
		} else {
			try {
				// The password char array is turned into a String because authenticate, the stored
				// passwd and the profile all take a String.
				String pwd =new String(getPasswordField().getPassword());
				LOGGER.info("sending OAAM authenticate request:userId:{}, oaamParams:{}",getUserIdTextField().getText(),getOaamParams());

				List<Object> dataList = cp.getStateCommunication().authenticate(getUserIdTextField().getText(), pwd, getSiteCode(),cpId, jarVersionMap, CacheProxyConfiguration.isUnifyCP(), getOaamParams());

				// A two-element reply is a message plus an AuthResponse; a message equal to the
				// invalid Unify site code text for this site is raised as a
				// CPCommunicationException rather than treated as a bad password.
				if(dataList.size()==2){
					String resp = (String)dataList.get(0);
					if(resp.equals("Invalid Unify Site Code: "+getSiteCode())){
						throw new CPCommunicationException(resp,null);
					}
					AuthResponse response = (AuthResponse)dataList.get(1);
					LOGGER.info("Authentication response: actionCode:{}, reasonCode:{}, unifyResponseCode:{}", response.getActionCode()
							, response.getReasonCode(),response.getUnifyResponseCode());
					// With MAX_PASSWORD_ATTEMPTS at 10, rejections seen at counts 1 through 10
					// show the retry text and raise the count to 11. The eleventh and any later
					// rejection show the account-locked text, and the count stays at 11.
					if (retryCount <= MAX_PASSWORD_ATTEMPTS){
						retryCount++;
						getErrorTextArea().setText("The username and/or password you entered is invalid. Passwords are " +
								"case sensitive. Make sure your CAPS LOCK key is off. Please retry, or select the Forgot " +
								"Username/Password link for assistance.");
						getUserIdTextField().setText("");
						getPasswordField().setText("");
						getUserIdTextField().requestFocusInWindow();
						getErrorPanel().setVisible(true);
					}
					else {
						getErrorTextArea().setText(LoginScreen.ACCT_LOCKED);
						getUserIdTextField().setText("");
						getPasswordField().setText("");
						getUserIdTextField().requestFocusInWindow();
						getErrorPanel().setVisible(true);
					}
					// Returning here keeps the dialog open so the user can try again.
					return;
				}
				else if(dataList.size()==1 && dataList.get(0) instanceof AuthResponse){
					AuthResponse response = (AuthResponse)dataList.get(0);
					this.setResponse(response);
					LOGGER.info("Authentication response: actionCode:{}, reasonCode:{}, unifyResponseCode:{}", response.getActionCode()
							, response.getReasonCode(),response.getUnifyResponseCode());

					// Fallback and Unify errors are checked before the action code, so their
					// messages apply whatever code the response carries; both close the dialog
					// with an error message set.
					if (response.isFallBackError()) {
						String msg = response.getUnifyReason();
						this.setErrorMessage(msg);
						setVisible(false);
					} else if(response.isUnifyError()){
						String msg = LoginScreen.OAAM_UNIFY_ERROR_MSG;
						this.setErrorMessage(msg);
						setVisible(false);
					}
					else {

					int actionCode =response.getActionCode();
					
					// Action code 20 is treated as bad credentials: the fields are cleared and the
					// dialog stays open.
					if(actionCode==20){
						getErrorTextArea().setText("The username and/or password you entered is invalid. Passwords are " +
								"case sensitive. Make sure your CAPS LOCK key is off. Please retry, or select the Forgot " +
								"Username/Password link for assistance.");
						getUserIdTextField().setText("");
						getPasswordField().setText("");
						getUserIdTextField().requestFocusInWindow();
						getErrorPanel().setVisible(true);
						return;
					}else if(actionCode ==50){
						userId = getUserIdTextField().getText();
						passwd = pwd;
						this.setResponse(response);
						setVisible(false);
						return;						
					}else if(actionCode ==30){
						if(response.getReasonCode()==AuthResponse.PROFILE_NOT_SET){
							getErrorTextArea().setText(LoginScreen.PROFILE_NOT_SET);
							getUserIdTextField().setText("");
							getPasswordField().setText("");
							getUserIdTextField().requestFocusInWindow();
							getErrorPanel().setVisible(true);
							return;
						}else if(response.getReasonCode()==AuthResponse.ACCT_LOCKED){
							getErrorTextArea().setText(LoginScreen.ACCT_LOCKED);
							getUserIdTextField().setText("");
							getPasswordField().setText("");
							getUserIdTextField().requestFocusInWindow();
							getErrorPanel().setVisible(true);
							return;
						}
						String msg = LoginScreen.OAAM_BLOCK_MSG;
						this.setErrorMessage(msg);
						
					}
					else if(actionCode ==40 ){
						// Here resp is the field set earlier by setResponse, so it is this same
						// response; its reason code is appended to the system error text.
						String msg = LoginScreen.OAAM_SYSTEM_ERROR_MSG + resp.getReasonCode();
						this.setErrorMessage(msg);
					}
					// Any action code not handled above also reaches this point and closes the
					// dialog without setting a new error message.
					this.setResponse(response);
					setVisible(false);
					}
				}
				else {
				
					// In a success reply, the first four elements are, in order, the properties,
					// the TCA profile, the site attributes and the global server data; an optional
					// fifth element is the AuthResponse.
					properties= (Properties)dataList.get(0);
					profile =(TCAProfile)dataList.get(1);
					siteAttributes =  (SiteAttributes)dataList.get(2);
					gsd = (GlobalServerDataSingleton)dataList.get(3);
					if(dataList.size()==5){
						this.setResponse((AuthResponse)dataList.get(4));
						LOGGER.info("Authentication response: actionCode:{}, reasonCode:{}, unifyResponseCode:{}", this.resp.getActionCode()
								, this.resp.getReasonCode(),this.resp.getUnifyResponseCode());

					}
					
					// The entered password is stored on the returned profile; the user id is
					// trimmed here, unlike in the action code 50 branch.
					profile.setStnPassword(pwd);
					userId = getUserIdTextField().getText().trim();
					passwd = pwd;
					isLoginSuccess = true;
					cp.setDisconnectedCPstart(false);
					setVisible(false);
				}
			}catch (CacheCommunicationException e) {
				
				// A root cause of VersionMismatchException or PPVCheckException is kept whole for
				// getException; any other communication failure keeps only its message in
				// errorMessage. Both cases close the dialog.
				if( ServerUtility.getRootCause(e) instanceof VersionMismatchException || ServerUtility.getRootCause(e) instanceof PPVCheckException){
					LOGGER.info("CPLoginScreen",e);
					this.excption = e;
					setVisible(false);
				} else {
					
					LOGGER.info("CPLoginScreen",e);
					this.errorMessage = e.getMessage();
					setVisible(false);
				}
			}
		}
	}

	@Override
	public void cancelButtonActionPerformed() {
		LOGGER.info("User has clicked the exit button, shutting down the cache proxy");
		JOptionPane.showMessageDialog(getParent(),  "Shutting down the cache proxy...");
		cp.shutdown(CacheProxyStatus.STATUS_STOPPING_USER);
	}
	
	public void setResponse(AuthResponse resp){
		this.resp = resp;
	}
	
	/**
	 * Returns the version or PPV failure from the last attempt, or null if there was none.
	 */
	public Exception getException(){
		return excption;
	}
	public boolean isLoginSuccess(){
		return isLoginSuccess;
	}
	public AuthResponse getAuthResponse(){
		return resp;
	}

	public String getUserId() {
		return userId;
	}
	public String getPasswd() {
		return passwd;
	}
	
	public Properties getProperties() {
		return properties;
	}
	public TCAProfile getTCAProfile() {
		return profile;
	}
	public SiteAttributes getSiteAttributes() {
		return siteAttributes;
	}
	public GlobalServerDataSingleton getGsd() {
		return gsd;
	}
	
	
	
}
