/*
 * Holds one phone number split into country code, ndc, local number, international number and
 * extension. All are strings set once in the constructor.
 */
package org.synorel.ibt.delivery.admin.common.clep;

import java.io.Serializable;

/**
 * A data object to store CompletePhoneInfo Information without dependency on the generated SOAP web
 * clients.
 */

public class CompletePhoneInfo implements Serializable
{
    private static final long serialVersionUID = -4492490531771552225L;
    private String countryCode;
    private String ndc;
    private String localNumber;
    private String internationalNumber;
    private String extension;

    /**
     * Parameter order differs from field order: countryCode comes fourth, after
     * internationalNumber, not first. Positional String arguments in the wrong order compile
     * without error.
     */
    public CompletePhoneInfo(String ndc, String localNumber, String internationalNumber, String countryCode,
                             String extension)
    {
        super();
        this.ndc = ndc;
        this.localNumber = localNumber;
        this.internationalNumber = internationalNumber;
        this.countryCode = countryCode;
        this.extension = extension;
    }

    public String getCountryCode()
    {
        return countryCode;
    }

    public String getExtension()
    {
        return extension;
    }

    public String getNdc()
    {
        return ndc;
    }

    public String getLocalNumber()
    {
        return localNumber;
    }

    public String getInternationalNumber()
    {
        return internationalNumber;
    }
}
