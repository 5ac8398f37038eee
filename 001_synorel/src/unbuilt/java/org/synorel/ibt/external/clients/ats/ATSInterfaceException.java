/*
 * Checked exception that carries a message and, optionally, an underlying cause.
 */
package org.synorel.ibt.external.clients.ats;

public class ATSInterfaceException extends Exception {


	  public ATSInterfaceException(String message) {
	    super(message);
	  }

	  public ATSInterfaceException(String message, Throwable cause) {
	    super(message, cause);
	  }

}
