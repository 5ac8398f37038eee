/*
 * Checked exception with a message, thrown by ScoreReportFactory for an unsupported registration
 * system id.
 */
package org.synorel.ibt.registration;

public class ScoreReportException extends Exception {
  public ScoreReportException(String message) {
    super(message);
  }
}
