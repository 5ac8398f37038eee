/*
 * Checked exception for registration operations; the constants are stock messages for a duplicate
 * or missing registration.
 */
package org.synorel.ibt.registration;

public class RegistrationException extends Exception {
  public static final String REG_ALREADY_EXISTS = "Registration already exists.";
  public static final String REG_NOT_FOUND = "Registration not found.";

  public RegistrationException(String message) {
    super(message);
  }

  public RegistrationException(Exception cause) {
    super(cause);
  }

  public RegistrationException(String message, Exception cause) {
    super(message, cause);
  }

}
