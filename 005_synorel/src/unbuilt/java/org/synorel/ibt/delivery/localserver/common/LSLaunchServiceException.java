package org.synorel.ibt.delivery.localserver.common;

import org.synorel.ibt.cacheserver.common.CacheServiceException;

/**
 * Top-level class for exceptions in the Launch Service
 */
public class LSLaunchServiceException extends CacheServiceException {
  /**
   * Creates a new LSLaunchServiceException object.
   */
  public LSLaunchServiceException(String msg, Exception ex) {
    // Message and cause go unchanged to CacheServiceException, so callers catching that type also
    // catch this one.
    super(msg, ex);
  }
}
