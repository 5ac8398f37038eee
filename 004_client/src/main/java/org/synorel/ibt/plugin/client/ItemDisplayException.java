package org.synorel.ibt.plugin.client;

/**
 * The ItemDisplayException is thrown by implementers of the ItemDisplayView interface to indicate
 * an error.
 *
 * @see ItemDisplayView
 */
public class ItemDisplayException extends ViewException {

  /**
   * Constructs a new ItemDisplayException with the specifed detail message.
   */
  public ItemDisplayException(final String message) {
    super(message);
  }

  /**
   * Constructs a new ItemDisplayException with the specifed detail message and cause.
   */
  public ItemDisplayException(final String message, final Throwable cause) {
    super(message, cause);
  }
}
