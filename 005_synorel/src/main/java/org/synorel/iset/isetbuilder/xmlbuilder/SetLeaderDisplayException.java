/*
 * Checked exception whose four constructors pass an optional message and cause straight to
 * Exception.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

public class SetLeaderDisplayException extends Exception {

  public SetLeaderDisplayException() {}

  public SetLeaderDisplayException(String message) {
    super(message);
  }

  public SetLeaderDisplayException(String message, Throwable cause) {
    super(message, cause);
  }

  public SetLeaderDisplayException(Throwable cause) {
    super(cause);
  }
}
