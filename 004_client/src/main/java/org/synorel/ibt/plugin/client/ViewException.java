package org.synorel.ibt.plugin.client;

/**
 * <p>
 * The <code>ViewException</code> is the superclass of all view exceptions.
 * The user of the view should deal with this exception or any of the subclasses.
 * </p>
 * 
 */
public class ViewException extends Exception {

  /**
   * Constructor using only a message.
   * 
   * @param message description of the exception
   */
  public ViewException(String message) {
    // Base of the view exceptions, so callers can catch this one type for ToolbarException,
    // ViewContainerException and any other subclass.
    super(message);
  }

  /**
   * Constructor that includes the message and a Throwable.
   * 
   * @param message description of the exception
   * @param cause specific Exception which caused this exception
   */
  public ViewException(String message, Throwable cause) {
    // Keeps the underlying exception as the cause.
    super(message, cause);
  }

}
