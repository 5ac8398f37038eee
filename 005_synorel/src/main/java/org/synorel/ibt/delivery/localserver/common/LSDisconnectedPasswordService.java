package org.synorel.ibt.delivery.localserver.common;

import java.io.IOException;

import org.synorel.ibt.cf.common.CFAppException;

/**
 * A service to retrieve passwords from the Local Server when operating in
 * disconnected mode.
 */
public interface LSDisconnectedPasswordService {
  /**
   * This method is used to get a list of secrets from the Local Server.
   *
   * @return a 2 dimensional array of String holding the secrets
   */
  public String[][] getSecrets(String regSysId, String siteCode)
    throws CFAppException, IOException;
}
