/*
 * Checked exception that carries only a message text, with no cause.
 */
package org.synorel.ibt.delivery.server.model.cache;

public class PackageTokenRestClientException extends Exception {
  private static final long serialVersionUID = 590542155210066219L;

  public PackageTokenRestClientException(String msg) {
    super(msg);
  }

}
