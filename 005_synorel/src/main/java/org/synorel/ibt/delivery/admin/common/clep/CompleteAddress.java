/*
 * Holds one postal address as eleven strings that are fixed when the object is built and read back
 * through getters. Most getters return a field unchanged. getZipCode picks either the
 * international postal code or a US-style zip built from zip5 and zip4.
 */
package org.synorel.ibt.delivery.admin.common.clep;

import java.io.Serializable;

/**
 * A data object to store CompleteAddress Information without dependency on the generated SOAP web
 * clients.
 */

public class CompleteAddress implements Serializable
{
    private static final long serialVersionUID = 8438328782527693708L;
    private String streetAddress1;
    private String streetAddress2;
    private String streetAddress3;
    private String city;
    private String state;
    private String provinceInput;
    private String zip5;
    private String zip4;
    private String countryName;
    private String countryCode;
    private String internationalPostalCode;

    /**
     * All eleven parameters are Strings, so passing them in the wrong order still compiles. Each
     * value is stored as given, without null checks or trimming.
     */
    public CompleteAddress(String streetAddress1, String streetAddress2, String streetAddress3, String city,
                           String state, String provinceInput, String zip5, String zip4, String countryName,
                           String countryCode, String internationalPostalCode)
    {
        super();
        this.streetAddress1 = streetAddress1;
        this.streetAddress2 = streetAddress2;
        this.streetAddress3 = streetAddress3;
        this.city = city;
        this.state = state;
        this.provinceInput = provinceInput;
        this.zip5 = zip5;
        this.zip4 = zip4;
        this.countryName = countryName;
        this.countryCode = countryCode;
        this.internationalPostalCode = internationalPostalCode;
    }

    public String getStreetAddress1()
    {
        return streetAddress1;
    }

    public String getStreetAddress2()
    {
        return streetAddress2;
    }

    public String getStreetAddress3()
    {
        return streetAddress3;
    }

    public String getCity()
    {
        return city;
    }

    /**
     * Returns the state field only; provinceInput is read separately through getProvinceInput.
     */
    public String getStateProvince()
    {
        return state;
    }

    public String getZipCode()
    {
        // A non-blank international code wins and is returned untrimmed. A value of only spaces is
        // treated as absent and falls through to the zip fields.
        if (internationalPostalCode != null && !internationalPostalCode.trim().equals(""))
        {
            return internationalPostalCode;
        }
        // zip5 "12345" and zip4 "6789" give "123456789", with no hyphen. A null zip4 gives
        // "12345", and a null zip5 becomes the text "null" through string concatenation.
        return zip5 + (zip4 != null ? zip4 : "");
    }

    public String getCountryCode()
    {
        return countryCode;
    }

    public String getCountryName()
    {
        return countryName;
    }

    public String getProvinceInput()
    {
        return provinceInput;
    }

    /**
     * Returns the raw field, with none of the blank check that getZipCode applies.
     */
    public String getInternationlPostalCode()
    {
        return internationalPostalCode;
    }
}
