/*
 * Read-only pair of a country id and a country name.
 */
package org.synorel.ibt.delivery.admin.server.stndb.dto;

public class StnCountryData {

  private String countryId;

  private String countryName;

  public String getCountryId() {
    return countryId;
  }

  public String getCountryName() {
    return countryName;
  }
}
