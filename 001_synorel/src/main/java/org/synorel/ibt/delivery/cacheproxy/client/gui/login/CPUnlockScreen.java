/*
 * Unlock dialog that checks a user name and a secret when OK is pressed, in one of two ways chosen
 * by CacheProxyConfiguration. In PIN mode, the upper-cased name must match a TCA profile held by
 * the cache proxy, and the PIN is then checked through PinCache. Otherwise an
 * AuthenticateUserSynchronous request goes through its handler, and the returned action code picks
 * the outcome. Each outcome is left in fields (success flag, exception, response, error message)
 * for the caller to read through the getters once the dialog has hidden itself.
 */
package org.synorel.ibt.delivery.cacheproxy.client.gui.login;

import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.synorel.ibt.delivery.admin.common.TCAProfile;
import org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction.AuthenticateUserSynchronous;
import org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction.ValidatePinSynchronous;
import org.synorel.ibt.delivery.admin.common.instruction.stationinstruction.AuthenticateUserSynchronousResponse;
import org.synorel.ibt.delivery.admin.common.instruction.stationinstruction.ValidatePinSynchronousResponse;
import org.synorel.ibt.delivery.admin.cp.cfhandlers.AuthenticateUserSynchronousCFHandler;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxy;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyConfiguration;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyMode5;
import org.synorel.ibt.delivery.cacheproxy.client.PinCache;
import org.synorel.ibt.delivery.cacheproxy.client.gui.CacheProxyMainFrame;
import org.synorel.ibt.delivery.common.AuthResponse;
import org.synorel.ibt.delivery.common.OAAMParams;
import org.synorel.ibt.delivery.common.login.gui.LoginScreen;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("serial")
/**
 * login dialog
 * 
 */
public class CPUnlockScreen extends LoginScreen {
	private static final long serialVersionUID = 1L;
	/**
	 * Taken from the parent frame in the constructor; both OK paths cast it to CacheProxyMode5.
	 */
	private CacheProxy cp;
	private static final Logger LOGGER = LoggerFactory
			.getLogger(CPUnlockScreen.class);
	/**
	 * Only ever set to true here: on a successful PIN check, or when isSuccessIncludeFallBack
	 * holds.
	 */
	private boolean isLoginSuccess;
	/**
	 * Holds the exception caught by either OK path; it stays null when authentication completes
	 * without throwing.
	 */
	private Exception excption;
	/**
	 * Set to null when the PIN path fails the TCA check, and set to the service response for the
	 * action codes that close the dialog.
	 */
	private AuthResponse resp;
	private String userId;

	private String passwd;

	/**
	 * constructor
	 * 
	 * @param parent
	 *            parent JFrame
	 * @param params
	 *            OAAM parameters needed for authentication of the TCA
	 */
	public CPUnlockScreen(JFrame parent, OAAMParams params) {
		super(parent, params,null,null);
		setTitle("Unlock Cache Proxy");
		// In PIN mode the password field is relabelled and a fixed notice is shown in the error
		// panel, with the error label hidden until a real failure.
		if(CacheProxyConfiguration.isIdaasAuthenticaiton())
			{
			  this.getPasswordLabel().setText("PIN:" );
			  this.getErrorTextArea().setText("This step can only be performed by a TCA who has started the cache proxy/admin or has completed Staff Check-in.");
			  this.getErrorLabel().setVisible(false);
			  this.getErrorPanel().setVisible(true);
			}
		// A parent that is not a CacheProxyMainFrame throws ClassCastException here, and a null
		// parent fails on getCacheProxy.
		CacheProxyMainFrame frame = (CacheProxyMainFrame) parent;
		cp = frame.getCacheProxy();

	}
	 

	/**
	 * listener for the OK button
	 * 
	 */
	public void okButtonActionPerformed() {
		// In the PIN path, every branch returns, so a failed lookup or an exception does not
		// reach the password path below.
		if(CacheProxyConfiguration.isIdaasAuthenticaiton())
		{	
			// A blank or whitespace-only name, or an empty PIN, shows a modal error and leaves the
			// dialog open for another try.
			if (this.getUserIdTextField().getText() == null
					|| this.getUserIdTextField().getText().trim().length() == 0
					|| this.getPasswordField().getPassword() == null
					|| this.getPasswordField().getPassword().length == 0) {

				JOptionPane.showMessageDialog(this,
						"You must enter both STN username and PIN", "Error",
						JOptionPane.ERROR_MESSAGE);
				return;
			}
			String pwd = new String(this.getPasswordField().getPassword());
			String userId = this.getUserIdTextField().getText();
			// Profile names are upper-cased too, so "jdoe" matches a profile stored as "JDoe".
			if(userId!=null){ userId=userId.toUpperCase();}
			boolean isTca=false;
			List<TCAProfile> profileList=((CacheProxyMode5)cp).getPersistableObject().getTCAProfileList();
				
			if(userId !=null)
				{
					// Only profiles flagged as TCA users are compared, and the scan stops at the
					// first match.
					for(TCAProfile profile:profileList){
						if(profile.isTCAUser()){	
								if(profile.getStnUsername().toUpperCase().equals(userId))
								{
									isTca=true;
									break;
								}
						}
					}// tca profile forloop
				// Without a match the PIN is never checked: the dialog closes with TRY_TCA_MSG, a
				// null response and no success.
				if(!isTca) {
				      this.setErrorMessage(TRY_TCA_MSG);
					  this.setResponse(null);
				      this.setVisible(false);
				      return;
				  
					}
		   }else{isTca = false;}
				
			//no call to oaam service
			ValidatePinSynchronous inst= new ValidatePinSynchronous(userId,pwd);	
			try {
				// Validation goes through the PinCache singleton rather than the handler used by
				// the password path.
				ValidatePinSynchronousResponse response =PinCache.getInstance().validatePin(inst);
				if(response.getValidatePinResponse().isSuccess()){
					this.isLoginSuccess=true;
					this.setVisible(false);
					return;
				}else{
					// A wrong PIN keeps the dialog open, clears both fields, refocuses the name
					// field and shows the error label as well as the panel.
					this.getErrorTextArea().setText("Invalid Credentials. Retry or reset your PIN on the admin station. If you have not perfomed Staff Check-in, complete the process on the admin station to create a PIN.");
					this.getUserIdTextField().setText("");
					this.getPasswordField().setText("");
					this.getUserIdTextField().requestFocusInWindow();
					this.getErrorPanel().setVisible(true);
					this.getErrorLabel().setVisible(true);
					return;
				}
			} 
			catch (Exception e) {
				// Any exception closes the dialog with its message and no response, so the caller
				// can tell it apart through getException.
				this.setErrorMessage(e.getMessage());
				this.excption = e;
				this.setResponse(null);
				this.setVisible(false);
				return;
               }

		}
		
				
		
		// Reached only when PIN mode is off; like the PIN check, empty input keeps the dialog
		// open.
		if (this.getUserIdTextField().getText() == null
				|| this.getUserIdTextField().getText().trim().length() == 0
				|| this.getPasswordField().getPassword() == null
				|| this.getPasswordField().getPassword().length == 0) {

			JOptionPane.showMessageDialog(this,
					"You must enter both STN username and STN password",
					"Error", JOptionPane.ERROR_MESSAGE);
		} else {
		
			try {
				String pwd = new String(this.getPasswordField().getPassword());			
				// Only the user id and OAAM parameters are logged; the password is not.
				LOGGER.info(
					"sending OAAM authenticate request:userId:{}, oaamParams:{}",
					this.getUserIdTextField().getText(), this.getOaamParams());
				AuthenticateUserSynchronous inst = new AuthenticateUserSynchronous(
					((CacheProxyMode5) cp).getStationId(), this
						.getUserIdTextField().getText(), pwd, this
						.getOaamParams());
				AuthenticateUserSynchronousCFHandler handler = new AuthenticateUserSynchronousCFHandler(
					inst);
				// The handler is called synchronously on this thread, and its AuthResponse decides
				// the outcome.
				AuthenticateUserSynchronousResponse resp = handler
						.processRequest();
				AuthResponse response = resp.getAuthResponse();
				LOGGER
					.info(
						"Authentication response: actionCode:{}, reasonCode:{}, unifyResponseCode:{}",
						response.getActionCode(), response.getReasonCode(),
						response.getUnifyResponseCode());

				// 20-authentication fails, credential is not correct
				int actionCode = response.getActionCode();

				// Success, including fallback, is tested before any action code, so a successful
				// response is never treated as a failure.
				if (response.isSuccessIncludeFallBack()) {
					this.isLoginSuccess = true;
					this.setVisible(false);
				    return;
				} else if (actionCode == 20) {
					// Code 20 keeps the dialog open with cleared fields, but unlike the PIN
					// failure it does not make the error label visible.
					this
						.getErrorTextArea()
						.setText(
							"The username and/or password you entered is invalid. Passwords are case sensitive. Make sure your CAPS LOCK key is off. Please retry.");
					this.getUserIdTextField().setText("");
					this.getPasswordField().setText("");
					this.getUserIdTextField().requestFocusInWindow();
					this.getErrorPanel().setVisible(true);
					return;

				} else if (actionCode == AuthResponse.CP_DISCONNECTED) {
					// Each remaining listed code stores its message constant and the response,
					// then closes the dialog with isLoginSuccess still false. Any other code
					// leaves the dialog open with no message.
					this.setErrorMessage(NOT_CACHED_UNLOCK);
					this.setResponse(response);
					this.setVisible(false);

				} else if (actionCode == 97) {
					this.setErrorMessage(TRY_TCA_MSG);
					this.setResponse(response);
					this.setVisible(false);
				} else if (actionCode == 98) {
					this.setErrorMessage(NOT_TCA_MSG);
					this.setResponse(response);
					this.setVisible(false);
				} else if (actionCode == 30) {
					this.setErrorMessage(OAAM_BLOCK_MSG);
					this.setResponse(response);
					this.setVisible(false);
				} 
			} catch (Exception e) {
				// Handled like the PIN-path exception: the message and the exception are kept, and
				// the response is cleared.
				this.setErrorMessage(e.getMessage());
				this.excption = e;
				this.setResponse(null);
				this.setVisible(false);
			}
		}
	}

	/**
	 * listener for the cancel button
	 * 
	 */
	public void cancelButtonActionPerformed() {
		// Cancel only hides the dialog; the earlier result fields keep their values.
		setVisible(false);
	}

	/**
	 * setter for the response returned by OAAM service
	 * 
	 * @param resp
	 *            authentication response
	 */
	public void setResponse(AuthResponse resp) {
		this.resp = resp;
	}

	/**
	 * get exception thrown during authentication
	 * 
	 * @return exception
	 */
	public Exception getException() {
		return excption;
	}

	/**
	 * return status of the authentication
	 * 
	 * @return true if successful, false otherwise
	 */
	public boolean isLoginSuccess() {
		return isLoginSuccess;
	}

	/**
	 * returns the authentication response
	 * 
	 * @return authentication response
	 */
	public AuthResponse getAuthResponse() {
		return resp;
	}

	/**
	 * getter for userId
	 * 
	 * @return userId
	 */
	public String getUserId() {
		return userId;
	}

	/**
	 * getter for passwd
	 * 
	 * @return password
	 */
	public String getPasswd() {
		return passwd;
	}

	@Override
	protected void processWindowEvent(final WindowEvent e) {
		// Closing the window just hides the dialog, the same as Cancel, instead of passing the
		// closing event on; all other events go to the superclass.
		if (e.getID() == WindowEvent.WINDOW_CLOSING)
			this.setVisible(false);
		else
			super.processWindowEvent(e);
	}
}
