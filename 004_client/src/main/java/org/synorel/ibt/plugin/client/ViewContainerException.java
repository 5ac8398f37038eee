package org.synorel.ibt.plugin.client;

/**
 * <p>
 * The <code>ViewContainerException</code> is thrown when a problem occurs within the
 * <code>ViewContainer</code> interface implementation.
 * </p>
 */
public class ViewContainerException extends ViewException {

  /**
   * Constructor using only a message.
   * 
   * @param message description of the exception
   */
  public ViewContainerException(String message) {
    // Use this message-only form when there is no underlying exception to wrap.
    super(message);
  }

  /**
   * Constructor that includes the message and a Throwable.
   * 
   * @param message description of the exception
   * @param cause specific Exception which caused this exception
   */
  public ViewContainerException(String message, Throwable cause) {
    // Keeps the underlying exception as the cause so its stack trace is not lost.
    super(message, cause);
  }

}
