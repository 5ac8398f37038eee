package org.synorel.ibt.delivery.server.common.exception;

import org.synorel.ibt.delivery.server.common.paramdata.ServerExceptionData;
import org.synorel.ibt.delivery.server.controller.common.EmailAlertData;

/**
 * This is an application fatal error.
 *
 */
public class ShutdownException extends RuntimeException {

	/**
	 * Unchecked, so a fatal error can unwind through any call path without declarations.
	 */
	private static final long serialVersionUID = 4511388220852855976L;

	/**
	 * 
	 * @param message
	 */
	public ShutdownException(String message) {
		super(message);
	}

	/**
	 * 
	 * @param cause
	 */
	public ShutdownException(Exception cause) {
		super(cause);
	}

	/**
	 * 
	 * @param message
	 * @param cause
	 */
	public ShutdownException(String message, Exception cause) {
		super(message, cause);
	}

	/**
	 * Null unless setEmailAlter is called; none of the constructors set it.
	 */
	private EmailAlertData emailAlter;

	/**
	 * 
	 * @return EmailAlertData
	 */
	public EmailAlertData getEmailAlter() {
		// May return null when no email alert was attached.
		return emailAlter;
	}

	/**
	 * 
	 * @param emailAlter
	 */
	public void setEmailAlter(EmailAlertData emailAlter) {
		this.emailAlter = emailAlter;
	}

	/**
	 * Shares the EmailAlertData type with emailAlter but is held separately; also null until set.
	 */
	private EmailAlertData shortMessageAlert;

	/**
	 * @return EmailAlertData
	 */
	public EmailAlertData getShortMessageAlert() {
		return shortMessageAlert;
	}

	/**
	 * 
	 * @param shortMessageAlert
	 */
	public void setShortMessageAlert(EmailAlertData shortMessageAlert) {
		this.shortMessageAlert = shortMessageAlert;
	}

	/**
	 * This allows specific data related to this exception to be added in process
	 */
	private ServerExceptionData serverExceptionData;

	/**
	 * @return ServerExceptionData
	 */
	public ServerExceptionData getServerExceptionData() {
		return serverExceptionData;
	}

	/**
	 * Use this method to set specific data related to the exception
	 * @param serverExceptionData
	 */
	public void setServerExceptionData(ServerExceptionData serverExceptionData) {
		this.serverExceptionData = serverExceptionData;
	}

}
