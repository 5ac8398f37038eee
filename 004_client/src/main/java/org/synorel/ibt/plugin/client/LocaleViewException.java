/*
 * Signals a locale-related view failure, with an optional cause.
 */
package org.synorel.ibt.plugin.client;

public class LocaleViewException extends ViewException {

  public LocaleViewException(String message) {
    super(message);
  }

  public LocaleViewException(String message, Throwable cause) {
    super(message, cause);
  }

}
