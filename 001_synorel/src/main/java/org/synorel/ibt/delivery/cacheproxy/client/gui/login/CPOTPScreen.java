/*
 * One-time password dialog for the cache proxy login. It sends the site code, proxy id, login user
 * id and password, the typed one-time password and the OTP request to verifyOneTimePassword, and
 * sorts the reply by list size the way the login screen does. While the dialog is up, a static
 * Timer shared by all instances pings the state communication's keepAlive once a minute, for at
 * most ten runs. Hiding the dialog through setVisible(false), or pressing cancel, cancels that
 * Timer and nulls it, so the next screen built creates a fresh Timer and resets the run count.
 */
package org.synorel.ibt.delivery.cacheproxy.client.gui.login;

import java.util.List;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.synorel.ibt.cacheserver.common.PPVCheckException;
import org.synorel.ibt.cacheserver.common.VersionMismatchException;
import org.synorel.ibt.delivery.admin.common.TCAProfile;
import org.synorel.ibt.delivery.admin.common.instruction.stationinstruction.AuthenticateUserSynchronousResponse;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxy;
import org.synorel.ibt.delivery.cacheproxy.client.OAAMCache;
import org.synorel.ibt.delivery.cacheproxy.client.communication.CPCommunicationException;
import org.synorel.ibt.delivery.cacheproxy.client.gui.CacheProxyMainFrame;
import org.synorel.ibt.delivery.cacheproxy.common.CacheProxyStatus;
import org.synorel.ibt.delivery.client.cache.communication.CacheCommunicationException;
import org.synorel.ibt.delivery.common.AuthResponse;
import org.synorel.ibt.delivery.common.GlobalServerDataSingleton;
import org.synorel.ibt.delivery.common.OTPRequest;
import org.synorel.ibt.delivery.common.SiteAttributes;
import org.synorel.ibt.delivery.common.login.gui.LoginScreen;
import org.synorel.ibt.delivery.common.login.gui.OTPScreen;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CPOTPScreen extends OTPScreen {

	private CacheProxy cp;
	private String siteCode;
	private String cpId;
	private String userId;
	private String passwd;
	private AuthResponse resp;
	private final static Logger LOGGER = LoggerFactory.getLogger(CPOTPScreen.class);
	private Properties properties;
	private TCAProfile profile;
	private SiteAttributes siteAttributes;
	private boolean isLoginSuccess;
	private GlobalServerDataSingleton gsd;
	private Exception excption;
	/**
	 * This Timer is static and shared by every instance. Null means it was cancelled and must be
	 * recreated before scheduling, because a cancelled java.util.Timer rejects new tasks.
	 */
	private static Timer keepAlive=new Timer();
	private static final int keepAliveTimems = 60000; // timer interval without user interaction

	/**
	 * Remaining keep-alive runs; it starts at 10 and is reset only when the constructor creates a
	 * new Timer.
	 */
	private static int timercount=10; // to kill the timer after certain number of iterations

	/**
	 * Each run decrements the count and pings only when cp is set, and the task cancels itself
	 * once the count reaches 0. Starting at 10, with one run at once and then one every 60000 ms,
	 * the tenth run comes about nine minutes in and ends the task.
	 */
	class KeepAliveTimer extends TimerTask{
		@Override
		public void run(){
			try {
				if(cp!=null) {
					timercount--;
					boolean ret = cp.getStateCommunication().keepAlive();
					LOGGER.info("Keeping it alive****"+ret + " "+timercount);
				}
					if(timercount==0){
						LOGGER.info("Keepalive timer ran 10 times Cancelling it now****"+timercount);
						cancel();
					}
			} catch (CacheCommunicationException e) {
				// A failed ping is only logged, so the task keeps its schedule and later runs
				// still ping.
				LOGGER.info("CPLoginScreen - Keeping it alive Timertask",e);			}
			
		}
	}

	public CPOTPScreen(JFrame parent,OTPRequest req, String siteCode, String cpId, String userId, String passwd){
		super(parent,req);
		this.setTitle("One Time Password ");
		cp = ((CacheProxyMainFrame)parent).getCacheProxy();
		this.siteCode = siteCode;
		this.cpId = cpId;
		this.userId = userId;
		this.passwd = passwd;
		
		// After a cancel the field is null, so a new Timer is made and the count goes back to 10;
		// if the Timer is still live, the count carries over from the earlier screen.
		if(keepAlive==null){
			keepAlive = new Timer();
			LOGGER.info("KeepAlive Timer restarted TimerCount reset***");
			timercount=10; // reset the iteration count for the new timer
		}
			
		// Schedule thread which keeps alive OTP screen
		keepAlive.schedule(new KeepAliveTimer(), 0, keepAliveTimems);
		LOGGER.info("KeepAlive Timer started ***");
		}
	@Override
	public void cancelButtonActionPerformed() {
		LOGGER.info("User has clicked the exit button, shutting down the cache proxy");
		JOptionPane.showMessageDialog(getParent(),  "Shutting down the cache proxy...");
		LOGGER.info("KeepAlive Timer cancelled - cancelButtonActionPerformed");
		// Stops the keep-alive before the proxy shuts down; nulling the field lets a later screen
		// build a new Timer.
		if(keepAlive!=null) {
			keepAlive.cancel();
			LOGGER.info("KeepAlive Timer restarted TimerCount reset***"+timercount);
			keepAlive=null;
		}
		cp.shutdown(CacheProxyStatus.STATUS_STOPPING_USER);
		
	}
	
	
	/**
	 * Blank input only shows an error dialog and sends nothing.
	 */
	public void okButtonActionPerformed() {
		if (getOtpTextField().getText() == null || getOtpTextField().getText().trim().equals("")) {
			JOptionPane.showMessageDialog(this, "You must enter a valid password", "Error", JOptionPane.ERROR_MESSAGE);
		} else {
			String pwd =new String(getOtpTextField().getText());
			try {
				// Both the login password from the constructor and the typed one-time password are
				// sent; otpRequest is inherited from the base screen.
				List<Object> dataList = cp.getStateCommunication().verifyOneTimePassword(siteCode, cpId, userId, passwd, pwd, otpRequest);
				// In a two-element reply, the message becomes errorMessage and the dialog closes,
				// except for the invalid Unify site code text, which is raised as a
				// CPCommunicationException.
				if(dataList.size()==2){
					String resp = (String)dataList.get(0);
					if(resp.equals("Invalid Unify Site Code: "+getSiteCode())){
						throw new CPCommunicationException(resp,null);
					}
					this.errorMessage = resp;
					AuthResponse response = (AuthResponse)dataList.get(1);
					LOGGER.info("Authentication response: actionCode:{}, reasonCode:{}, unifyResponseCode:{}", response.getActionCode()
							, response.getReasonCode(),response.getUnifyResponseCode());

					this.errorMessage = resp;
					setVisible(false);
					return;
				}
				else if(dataList.size()!=1){
					properties= (Properties)dataList.get(0);
					profile =(TCAProfile)dataList.get(1);
					siteAttributes =  (SiteAttributes)dataList.get(2);
					gsd = (GlobalServerDataSingleton)dataList.get(3);
					if(dataList.size()==5){
						AuthResponse resp = (AuthResponse)dataList.get(4);
						LOGGER.info("Authentication response: actionCode:{}, reasonCode:{}, unifyResponseCode:{}", resp.getActionCode()
								, resp.getReasonCode(),resp.getUnifyResponseCode());
						// When that fifth response counts as a success, fallback included, it is
						// wrapped and cached in OAAMCache under the user id, the login password
						// and the OTP request's function code and digital signature.
						if(resp.isSuccessIncludeFallBack()){
							AuthenticateUserSynchronousResponse authResponse = new AuthenticateUserSynchronousResponse();
							authResponse.setAuthResponse(resp);
							OAAMCache.getInstance().addAuthCredential(getUserId(), passwd, otpRequest.getOaamParams().getFunctionCode(), otpRequest.getOaamParams().getDigitalSignature(), null, authResponse);
						}
					}
					
					// The login password, not the one-time password, is stored on the profile.
					profile.setStnPassword(passwd);
					isLoginSuccess = true;
					cp.setDisconnectedCPstart(false);
					setVisible(false);
					
				}
				else{
					// A single AuthResponse: fallback and Unify errors are checked first, then the
					// action code. Codes other than 20, 30 and 40 do nothing and leave the dialog
					// open.
					AuthResponse response = (AuthResponse)dataList.get(0);
					this.setResponse(response);
					int actionCode =response.getActionCode();
					
					LOGGER.info("Authentication response: actionCode:{}, reasonCode:{}, unifyResponseCode:{}", response.getActionCode()
							, response.getReasonCode(),response.getUnifyResponseCode());

					if(response.isFallBackError()){
						String msg = response.getUnifyReason();
						this.setErrorMessage(msg);
						setVisible(false);
						return;
					}
				  else if(response.isUnifyError()){
					  this.setErrorMessage(LoginScreen.OAAM_UNIFY_ERROR_MSG);
					  setVisible(false);
					  return;
					  }
					
					else  if(actionCode ==40){
 						this.setErrorMessage(LoginScreen.OAAM_SYSTEM_ERROR_MSG+response.getReasonCode());
						setVisible(false);
						return;

					}
					else if(actionCode==20){
  						getErrorTextArea().setText("Incorrect Password - Please enter a valid password or click on 'Send another one time password' to request a new password.");
						getErrorPanel().setVisible(true);
						getOtpTextField().setText("");
						getOtpTextField().requestFocusInWindow();
						return;
					}
					else if(actionCode ==30 ){
						// Reason 503 or 504 keeps the dialog open but makes the field read-only,
						// so no new value can be typed into it. Any other reason closes the dialog
						// with the block message.
						if(response.getReasonCode()==504 || response.getReasonCode()==503){
 							getErrorTextArea().setText("One time password is no longer valid.Please click on 'Send another one time password' to request a new password.");
							getErrorPanel().setVisible(true);
							getOtpTextField().setText("");
							getOtpTextField().setEditable(false);
						
						}
						else {
							this.setErrorMessage(LoginScreen.OAAM_BLOCK_MSG);
							setVisible(false);
						}
						
						
					}
				}
			} catch (CacheCommunicationException e) {
				// Same split as the login screen: version or PPV root causes are kept for
				// getException, and other failures keep their message. Both close the dialog and
				// so stop the keep-alive.
				if( ServerUtility.getRootCause(e) instanceof VersionMismatchException || ServerUtility.getRootCause(e) instanceof PPVCheckException){
					LOGGER.info("CPLoginScreen",e);
					this.excption = e;
					setVisible(false);
				} else {
					
					LOGGER.info("STNLoginServer",e);
					this.errorMessage = e.getMessage();
					setVisible(false);
				}
			}
		}
	}
	public void setResponse(AuthResponse resp){
		this.resp = resp;
	}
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
	
	/**
	 * Every hide, including those in okButtonActionPerformed, cancels and nulls the shared Timer.
	 * Showing the dialog again does not restart it; only the constructor schedules the task.
	 */
	@Override
	public void setVisible(boolean b){
		super.setVisible(b);
		if(b==false){
			LOGGER.info("KeepAlive Timer cancelled - setvisible"+b+timercount);
			//cancels the timer if its not already cancelled.
			if(keepAlive!=null) {
				keepAlive.cancel();
				keepAlive=null;
			}
		}
	}
	
	
	
}
