/*
 * Holds one set of launch parameters as plain text fields, each with its own getter and setter, so
 * the object serializes as strings alone. Most setters copy a string through, but some convert
 * first: arrays are joined into one comma-separated line, booleans become "true" or "false", and a
 * Calendar becomes a formatted date. No setter reads or changes another field, so setters may be
 * called in any order, and a later call to the same setter replaces the earlier value.
 */
package org.synorel.ibt.utilities.common.paramdata;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Every field starts as an empty string, and the setters ignore null. As a result, the getters
 * never return null.
 */
public class LaunchData
  implements Serializable
{
  /**
   * A fixed value makes Java serialization check streams against this number instead of one
   * computed from the class shape.
   */
  private static final long serialVersionUID = -8417514925716913607L;
  private String adminIdText = "";
  private String firstNameText = "";
  private String midNameText = "";
  private String lastNameText = "";
  private String centerCodeText = "";
  private String promCodeText = "";
  private String nameText = "";
  private String addressText = "";
  private String cityText = "";
  private String stateText = "";
  private String countryText = "";
  private String timezoneText = "";
  /**
   * The two flag fields stay "" until setInterrupted or setCacheProxy runs, so their getters can
   * return "", "true" or "false".
   */
  private String interruptedText = "";
  private String cacheProxyText = "";
  /**
   * Filled only by setAdaParameter, which joins an array, so this is one joined line rather than a
   * single value.
   */
  private String adaParamText = "";
  private String compURLText = "";
  private String imcompURLText = "";
  private String siteTypeText = "";
  private String deliveryGroupText = "";
  private String packageText = "";
  private String errorText = "";
  private String adminDateText = "";
  
  public String getAdminId()
  {
    return adminIdText;
  }
  
  public String getFirstName()
  {
    return firstNameText;
  }
  
  public String getMidName()
  {
    return midNameText;
  }
  
  public String getLastName()
  {
    return lastNameText;
  }
  
  public String getCenterCode()
  {
    return centerCodeText;
  }
  
  public String getPrometricCode()
  {
    return promCodeText;
  }
  
  public String getName()
  {
    return nameText;
  }  
  
  public String getAddress()
  {
    return addressText;
  }   
  
  public String getCity()
  {
    return cityText;
  }
  
  public String getState()
  {
    return stateText;
  }  
  
  public String getCountry()
  {
    return countryText;
  }    
  
  public String getTimezone()
  {
    return timezoneText;
  }
  
  public String getInterrupted()
  {
    return interruptedText;
  }      
  
  public String getCacheProxy()
  {
    return cacheProxyText;
  }
  
  public String getAdaParam()
  {
    return adaParamText;
  }       
  
  public String getCompletedURL()
  {
    return compURLText;
  }  
  
  public String getImcompletedURL()
  {
    return imcompURLText;
  }        
  
  public String getSiteType()
  {
    return siteTypeText;
  } 
  
  public String getDeliveryGroup()
  {
    return deliveryGroupText;
  }    
  
  public String getPackage()
  {
    return packageText;
  }     
  
  public String getError()
  {
    return errorText;
  }
  
  public String getAdminDate()
  {
    return adminDateText;
  }  
  
  public void setAdminId(String adminId)
  {
    if (adminId != null)
    {
      adminIdText = adminId;
    }
  }
  
  public void setFirstName(String firstName)
  {
    if (firstName != null)
    {
      firstNameText = firstName;
    }
  }
  
  public void setMidName(String midName)
  {
    if (midName != null)
    {
      midNameText = midName;
    }
  }
  
  public void setLastName(String lastName)
  {
    if (lastName != null)
    {
      lastNameText = lastName;
    }
  }
  
  public void setCenterCode(String centerCode)
  {
    if (centerCode != null)
    {
      centerCodeText = centerCode;
    }
  }
  
  public void setPrometricCode(String promCode)
  {
    if (promCode != null)
    {
      promCodeText = promCode;
    }
  }
  
  public void setName(String name)
  {
    if (name != null)
    {
      nameText = name;
    }
  }  
  
  /**
   * Joins the parts with ", ". An empty array gives an empty string.
   */
  public void setAddress(String[] address)
  {
    // A null array leaves the old address as it was, but an empty array overwrites it with "", so
    // the two inputs differ in whether they clear the field.
    if (address != null)
    {
      String temp = "";
      for (int i = 0; i < address.length; i++)
      {
        // For example, {"12 Main St", "Suite 4"} builds "12 Main St, Suite 4, " here, and the trim
        // below gives "12 Main St, Suite 4". A null element is appended as the text "null" by
        // string concatenation.
        temp += address[i] + ", ";
      }
      // The length test covers the empty-array case, where temp is "" and cutting two characters
      // would throw.
      addressText = temp.length() >= 2 ? temp.substring(0, temp.length() - 2) : temp;
    }
  }   
  
  public void setCity(String city)
  {
    if (city != null)
    {
      cityText = city;
    }
  }
  
  public void setState(String state)
  {
    if (state != null)
    {
      stateText = state;
    }
  }  
  
  public void setCountry(String country)
  {
    if (country != null)
    {
      countryText = country;
    }
  }    
  
  public void setTimezone(String timezone)
  {
    if (timezone != null)
    {
      timezoneText = timezone;
    }
  }
  
  /**
   * Stored as the text "true" or "false".
   */
  public void setInterrupted(boolean interrupted)
  {
    // The parameter is a primitive, so there is no null check and every call overwrites the field.
    interruptedText = String.valueOf(interrupted);
  }      
  
  public void setCacheProxy(boolean cacheProxy)
  {
    cacheProxyText = String.valueOf(cacheProxy);
  }
  
  /**
   * Joins the values with ", ". An empty array gives an empty string, just as in setAddress.
   */
  public void setAdaParameter(String[] adaParam)
  {
    if (adaParam != null)
    {
      String temp = "";
      for (int i = 0; i < adaParam.length; i++)
      {
        temp += adaParam[i] + ", ";
      }
      // Same join-and-trim as setAddress: {"a", "b"} gives "a, b, " and then "a, b".
      adaParamText = temp.length() >= 2 ? temp.substring(0, temp.length() - 2) : temp;
    }
  }       
  
  public void setCompletedURL(String compURL)
  {
    if (compURL != null)
    {
      compURLText = compURL;
    }
  }  
  
  public void setImcompletedURL(String imcompURL)
  {
    if (imcompURL != null)
    {
      imcompURLText = imcompURL;
    }
  }        
  
  public void setSiteType(String siteType)
  {
    if (siteType != null)
    {
      siteTypeText = siteType;
    }
  } 
  
  public void setDeliveryGroup(String deliveryGroup)
  {
    if (deliveryGroup != null)
    {
      deliveryGroupText = deliveryGroup;
    }
  }    
  
  public void setPackage(String packageCode)
  {
    if (packageCode != null)
    {
      packageText = packageCode;
    }
  }     
  
  /**
   * Joins the values with ", ". An empty array gives an empty string.
   */
  public void setError(String[] errors)
  {
    // As in setAddress, an empty array clears any earlier error text, while null keeps it.
    if (errors != null)
    {
      String temp = "";
      for (int i = 0; i < errors.length; i++)
      {
        temp += errors[i] + ", ";
      }
      // Each error is appended with ", " and the final separator is removed, so a single error
      // comes back unchanged.
      errorText = temp.length() >= 2 ? temp.substring(0, temp.length() - 2) : temp;
    }
  }
  
  public void setAdminDate(Calendar adminDate)
  {
    if (adminDate != null)
    {
      // Formats the date in the JVM's default time zone, not the calendar's own zone, with the
      // zone abbreviation appended.
      SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy z");
      // A new SimpleDateFormat is built on each call, so no formatter instance is shared between
      // callers.
      adminDateText = sdf.format(adminDate.getTime());
    }
  } 
}
