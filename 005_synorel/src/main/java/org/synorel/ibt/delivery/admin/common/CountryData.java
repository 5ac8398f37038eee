package org.synorel.ibt.delivery.admin.common;

import java.io.Serializable;

/**
 * A country of the station's country list.
 */
public class CountryData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String countryCode;
    private String countryName;

    public CountryData(String countryCode, String countryName) {
        this.countryCode = countryCode;
        this.countryName = countryName;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getCountryName() {
        return countryName;
    }

    @Override
    public String toString() {
        return countryName;
    }
}
