/*
 * Checked exception for status-update failures, carrying a message and optionally its underlying
 * cause.
 */
package org.synorel.ibt.external.clients.iser;

public class StatusUpdateInterfaceException extends Exception {

  public StatusUpdateInterfaceException (String message) {
    super(message);
  }

  public StatusUpdateInterfaceException (String message, Throwable cause) {
    super(message, cause);
  }
}
