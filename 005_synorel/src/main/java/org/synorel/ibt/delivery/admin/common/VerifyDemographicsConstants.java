/*
 * Defines a closed set of labelled constants, one per demographic field that a verification step
 * can present, and each passes its label text to the ConstantObject superclass.
 * CIVerifyDemographics.Demographic keeps one of these per entry and prints it in its own toString,
 * so that text feeds into Demographic equality and hashing.
 */
package org.synorel.ibt.delivery.admin.common;

import org.synorel.util.classutil.ConstantObject;

public class VerifyDemographicsConstants extends ConstantObject
{
  private static final long serialVersionUID = 4884128543570078630L;

  public static final VerifyDemographicsConstants FIRST_NAME = new VerifyDemographicsConstants( "First Name:" );
  public static final VerifyDemographicsConstants MIDDLE_NAME = new VerifyDemographicsConstants( "Middle Name:" );
  public static final VerifyDemographicsConstants LAST_NAME = new VerifyDemographicsConstants( "Last Name:" );
  public static final VerifyDemographicsConstants NAME_PREFIX = new VerifyDemographicsConstants( "Name Prefix:" );
  public static final VerifyDemographicsConstants NAME_SUFFIX = new VerifyDemographicsConstants( "Name Suffix:" );
  public static final VerifyDemographicsConstants DATE_OF_BIRTH = new VerifyDemographicsConstants( "Date of Birth:" );
  public static final VerifyDemographicsConstants ALIAS_NAME = new VerifyDemographicsConstants( "Alias Name:" );
  public static final VerifyDemographicsConstants GENDER = new VerifyDemographicsConstants( "Gender:" );
  /**
   * Telephone, email and address come as numbered slots, three, three and five of them. A form
   * with more entries of one kind needs new constants added here.
   */
  public static final VerifyDemographicsConstants TELEPHONE_1 = new VerifyDemographicsConstants( "Telephone 1:" );
  public static final VerifyDemographicsConstants TELEPHONE_2 = new VerifyDemographicsConstants( "Telephone 2:" );
  public static final VerifyDemographicsConstants TELEPHONE_3 = new VerifyDemographicsConstants( "Telephone 3:" );
  public static final VerifyDemographicsConstants EMAIL_1 = new VerifyDemographicsConstants( "Email 1:" );
  public static final VerifyDemographicsConstants EMAIL_2 = new VerifyDemographicsConstants( "Email 2:" );
  public static final VerifyDemographicsConstants EMAIL_3 = new VerifyDemographicsConstants( "Email 3:" );
  public static final VerifyDemographicsConstants ADDRESS_LINE_1 = new VerifyDemographicsConstants( "Address Line 1:" );
  public static final VerifyDemographicsConstants ADDRESS_LINE_2 = new VerifyDemographicsConstants( "Address Line 2:" );
  public static final VerifyDemographicsConstants ADDRESS_LINE_3 = new VerifyDemographicsConstants( "Address Line 3:" );
  public static final VerifyDemographicsConstants ADDRESS_LINE_4 = new VerifyDemographicsConstants( "Address Line 4:" );
  public static final VerifyDemographicsConstants ADDRESS_LINE_5 = new VerifyDemographicsConstants( "Address Line 5:" );
  public static final VerifyDemographicsConstants CITY = new VerifyDemographicsConstants( "City:" );
  /**
   * Zip and postal codes share this one constant, so the label names both forms.
   */
  public static final VerifyDemographicsConstants ZIP_POSTAL_CODE = new VerifyDemographicsConstants( "Zip/Postal Code:" );
  public static final VerifyDemographicsConstants COUNTRY = new VerifyDemographicsConstants( "Country:" );
  public static final VerifyDemographicsConstants STATE = new VerifyDemographicsConstants( "State:" );
  /**
   * Every label here ends in a colon, so callers can show the text directly in front of a value.
   */
  public static final VerifyDemographicsConstants GOVERNMENT_ID = new VerifyDemographicsConstants( "Government ID:" );

  /**
   * Private, so no code outside this class can create further constants, and the name passed up is
   * the label exactly as written above.
   */
  private VerifyDemographicsConstants( String name )
  {
    super( name );
  }

}
