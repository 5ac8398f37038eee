/*
 * Holds a login's id, center and country, and whether disconnected use is allowed. That flag is a
 * primitive boolean, so it reads false when it was never set.
 */
package org.synorel.ibt.delivery.admin.server.stndb.dto;

public class StnLoginData {

  private String loginId;

  private String centerId;

  private String countryId;

  private boolean disconnectedAllowed; 

  public String getLoginId() {
    return loginId;
  }

  public String getCenterId() {
    return centerId;
  }

  public String getCountryId() {
    return countryId;
  }

  public boolean isDisconnectedAllowed() {
    return disconnectedAllowed;
  }

}
