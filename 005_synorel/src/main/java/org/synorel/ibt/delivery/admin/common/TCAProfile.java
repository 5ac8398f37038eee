/*
 * Holds one user's profile: name, contact details, two sets of login fields, a list of certified
 * programs, a list of role strings and a primary-login flag. Both lists start empty, so
 * addCertifiedProgram and addRole work without any setup. The getters hand back the live lists, so
 * a caller that changes a returned list changes the profile. The role checks scan the roles list,
 * and toString and toDisplayFormat build text from the stored fields.
 */
package org.synorel.ibt.delivery.admin.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class TCAProfile implements Serializable
{

  /**
   * isRoundTripRole matches this role string exactly, including case, while isProctor and
   * isTCAUser compare their role names case-insensitively.
   */
  public static final String ROLE_CERTIFICATION = "CERTIFICATION";

  private static final long serialVersionUID = 972663300048387575L;

  private String          firstName;
  private String          lastName;
  private String          title;
  private String          email;
  private String          phoneNumber;
  private String          stnUsername;
  private String          stnPassword;
  private String          eiasUsername;
  private String          eiasGuid;
  /**
   * There is no setter, so entries arrive only through addCertifiedProgram or through changes to
   * the list that getProgramsCertified returns.
   */
  private List<ProgramCert> programsCertified = new ArrayList<ProgramCert>();
  private List<String>    roles = new ArrayList<String>();

  private boolean isPrimaryLogin;

  public String getFirstName()
  {
    return firstName;
  }

  public void setFirstName(String firstName)
  {
    this.firstName = firstName;
  }

  public String getLastName()
  {
    return lastName;
  }

  public void setLastName(String lastName)
  {
    this.lastName = lastName;
  }

  public String getTitle()
  {
    return title;
  }

  public void setTitle(String title)
  {
    this.title = title;
  }

  public String getEmail()
  {
    return email;
  }

  public void setEmail(String email)
  {
    this.email = email;
  }

  public String getPhoneNumber()
  {
    return phoneNumber;
  }

  public void setPhoneNumber(String phoneNumber)
  {
    this.phoneNumber = phoneNumber;
  }

  public String getStnUsername()
  {
    return stnUsername;
  }

  public void setStnUsername(String stnUsername)
  {
    this.stnUsername = stnUsername;
  }

  public String getStnPassword()
  {
    return stnPassword;
  }

  public void setStnPassword(String stnPassword)
  {
    this.stnPassword = stnPassword;
  }

  public String getEiasUsername()
  {
    return eiasUsername;
  }

  public void setEiasUsername(String eiasUsername)
  {
    this.eiasUsername = eiasUsername;
  }

  public String getEiasGuid()
  {
    return eiasGuid;
  }

  public void setEiasGuid(String eiasGuid)
  {
    this.eiasGuid = eiasGuid;
  }

  public List<ProgramCert> getProgramsCertified()
  {
    return programsCertified;
  }

  public void addCertifiedProgram(ProgramCert cert)
  {
    this.programsCertified.add(cert);
  }

  public List<String> getRoles()
  {
    return roles;
  }

  /**
   * Replaces the list as a whole, and later addRole calls append to the list passed in here. With
   * a null list, addRole, isRoundTripRole and toString throw NullPointerException, while isProctor
   * and isTCAUser return false.
   */
  public void setRoles(List<String> roles)
  {
    this.roles = roles;
  }
  
  public void addRole( String r)
  {
    this.roles.add( r );
  }

  /**
   * Returns true if the roles include the certification role.
   */
  public boolean isRoundTripRole()
  {
    // Copies the roles into a hash set only to test membership. The match is case-sensitive, so
    // the lowercase "certification" does not count.
    HashSet<String> set = new HashSet<String>( roles );
    return set.contains( ROLE_CERTIFICATION );
  }

  public boolean isPrimaryLogin()
  {
    return isPrimaryLogin;
  }

  public void setPrimaryLogin( boolean isPrimaryLogin )
  {
    this.isPrimaryLogin = isPrimaryLogin;
  }

  public boolean isProctor() {
      if (this.roles != null) {
          for (String role : roles) {
              // Matching ignores case, so "proctor" or "Proctor" also qualify, and the first hit
              // ends the scan.
              if (role.equalsIgnoreCase("PROCTOR"))
                  return true;
          }
      }
      return false;
  }
  
  public boolean isTCAUser() {
      if (this.roles != null) {
          for (String role : roles) {
              if (role.equalsIgnoreCase("TCA"))
                  return true;
          }
      }
      return false;
  }
  
  
  public String toString()
  {
    StringBuffer sb = new StringBuffer( "TCA Profile:\n" );
    sb.append( "\tstnUsername = " ).append( stnUsername ).append( "\n" );
    sb.append( "\tfirstName = " ).append( firstName ).append( "\n" );
    sb.append( "\tlastName = " ).append( lastName ).append( "\n" );
    sb.append( "\ttitle = " ).append(title).append( "\n" );
    sb.append( "\tisPrimaryLogin = " ).append( isPrimaryLogin ).append( "\n" );
    // Each certificate prints through its own toString on a tab-indented line, then one line
    // follows per role. Email, phone, password and the eias fields are not printed.
    for ( ProgramCert cert: programsCertified )
    {
      sb.append( "\t" ).append( cert.toString() ).append( "\n" );
    }
    for ( String r: roles )
    {
      sb.append( "\trole = " ).append( r ).append( "\n" );
    }
    return sb.toString();
  }

  public String toDisplayFormat()
  {
    String displayStr = "";

    // Only the phone number is tested for null. With first name F and last name L this gives "F L
    // " without a phone, or "F L, 123 " with phone 123. The result always ends in a space, and a
    // null name part shows as the text null.
    if(getPhoneNumber() == null)
    {
      displayStr = getFirstName() + " " + getLastName() + " ";
    }
    else
    {
      displayStr = getFirstName() + " " + getLastName() + ", "+getPhoneNumber() + " ";
    }

    return displayStr;
  }

}
