/*
 * Checked exception raised by the upload classes for failed requests or initialization, or
 * rethrown when found among a CFAppException's causes.
 */
package org.synorel.ibt.resultscollector.common.upload;

/**
 * Exception for Results Upload.
 */
public class ResultsUploadException extends Exception {

  private static final long serialVersionUID = -7647191318895778865L;

  public ResultsUploadException(String m) {
    super(m);
  }

  public ResultsUploadException(Throwable cause) {
    super(cause);
  }

  public ResultsUploadException(String m, Throwable cause) {
    super(m, cause);
  }

}
