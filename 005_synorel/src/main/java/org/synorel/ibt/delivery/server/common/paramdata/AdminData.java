/*
 * Holds one admin's schedule and load state, with every date kept as epoch milliseconds and 0
 * meaning unset. The adjusted start and end setters also derive the load and expiry dates, and
 * setActive(long) reads those two derived dates, so the adjusted dates must be set before the
 * active flag is computed. The eSKM versions sit in a sorted set that can be copied out, joined
 * into text, or compared against a caller's list. Equality and hashing use only the admin code,
 * and the toString and log methods render the same fields as text.
 */
package org.synorel.ibt.delivery.server.common.paramdata;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class AdminData implements Serializable
{
  private static final long serialVersionUID = 2128927131498250861L;
  
  private String pkgId;
  private String adminCode;
  private String adminName;
  private long adminLoaded;
  /**
   * Each date field below holds epoch milliseconds, and the matching String getters return an
   * empty string when the value is 0 instead of formatting the epoch itself.
   */
  private long adminLoadDate;
  private long adminExpDate;
  private long adjAdminStartDate;
  private long adjAdminEndDate;
  private long adminStartDate;
  private long adminEndDate;
  private boolean isAdminExtended;
  private String deliveryModeCode;
  private String ibisProgramCode;
  private String testCode;
  /**
   * Kept as a String and returned as given; nothing here parses it into a flag.
   */
  private String manualQCLockRequired;
  private long createTime;
  private int acdVersion;
  private long testConfigLoadedTimestamp;
  private long testConfigChecksum;
  private long eSKMLoadedTimestamp;
  /**
   * A TreeSet keeps the versions unique and in natural order, so every copy, join and iteration
   * below comes out sorted.
   */
  private Set<String> eSKMVersionSet = new TreeSet<String>();
  private boolean isActive;    
  private boolean isUpdate;
  /**
   * The test sets this admin is given for.
   */
  private List<String> testSetIdList = new ArrayList<String>();

  public String getPkgId()
  {
    return pkgId;
  }

  public void setPkgId(String pkgId)
  {
    this.pkgId = pkgId;
  }

  public String getAdminCode()
  {
    return adminCode;
  }

  public void setAdminCode(String adminCode)
  {
    this.adminCode = adminCode;
  }

  public String getAdminName()
  {
    return adminName;
  }

  public void setAdminName(String adminName)
  {
    this.adminName = adminName;
  }

  public long getAdminLoadDate()
  {
    return adminLoadDate;
  }

  /**
   * Any nonzero value is formatted through java.sql.Timestamp, which gives the local-time text
   * "yyyy-mm-dd hh:mm:ss.f"; the other date String getters work the same way.
   */
  public String getAdminLoadDateString()
  {
    if (adminLoadDate == 0)
      return "";
    return (new Timestamp(adminLoadDate)).toString();
  }
  public void setAdminLoadDate(long adminLoadDate)
  {
    this.adminLoadDate = adminLoadDate;
  }

  public long getAdminExpDate()
  {
    return adminExpDate;
  }

  public String getAdminExpDateString()
  {
    if (adminExpDate == 0)
      return "";
    return (new Timestamp(adminExpDate)).toString();
  }
  
  public void setAdminExpDate(long adminExpDate)
  {
    this.adminExpDate = adminExpDate;
  }

  public long getAdjAdminStartDate()
  {
    return adjAdminStartDate;
  }

  public String getAdjAdminStartDateString()
  {
    if (adjAdminStartDate == 0)
      return "";
    return (new Timestamp(adjAdminStartDate)).toString();
  }
  /**
   * Besides storing the adjusted start, a positive value overwrites adminLoadDate, so an earlier
   * setAdminLoadDate is lost. For example, a start of 1,000,000,000 ms gives a load date of
   * 654,400,000 ms. A value of 0 or below leaves the load date unchanged.
   */
  public void setAdjAdminStartDate(long adjAdminStartDate)
  {
    this.adjAdminStartDate = adjAdminStartDate;
    // load date is four days before the adjusted start
    if(adjAdminStartDate > 0)
      this.adminLoadDate = adjAdminStartDate - 345600000L;
  }

  /**
   * A null Timestamp clears only the adjusted start to 0 and leaves adminLoadDate as it was; a
   * non-null one goes through the long overload, so the load date is derived as above.
   */
  public void setAdjAdminStartDate(Timestamp adminStartDate)
  {
    if (adminStartDate != null)
      setAdjAdminStartDate(adminStartDate.getTime());
    else
      this.adjAdminStartDate = 0;
  }

  /**
   * Sets the adjusted start; the load date is the given number of days before it.
   */
  public void setAdjAdminStartDate(long adjAdminStartDate, int daysToLoadPreAdmin)
  {
    // Same rule as the fixed overload, but with a caller-chosen lead time: with daysToLoadPreAdmin
    // = 2 the load date is 2 × 86,400,000 = 172,800,000 ms before the start. The int is multiplied
    // by a long literal, so the product is computed as a long.
    this.adjAdminStartDate = adjAdminStartDate;
    if(adjAdminStartDate > 0)
      this.adminLoadDate = adjAdminStartDate - daysToLoadPreAdmin * 86400000L;
  }

  public void setAdjAdminStartDate(Timestamp adminStartDate, int daysToLoadPreAdmin)
  {
    // A null Timestamp clears only the adjusted start and does not touch adminLoadDate.
    if (adminStartDate != null)
      setAdjAdminStartDate(adminStartDate.getTime(), daysToLoadPreAdmin);
    else
      this.adjAdminStartDate = 0;
  }

  public long getAdjAdminEndDate()
  {
    return adjAdminEndDate;
  }

  public String getAdjAdminEndDateString()
  {
    if (adjAdminEndDate == 0)
      return "";
    return (new Timestamp(adjAdminEndDate)).toString();
  }
  
  public void setAdjAdminEndDate(long adjAdminEndDate)
  {
    // A positive adjusted end overwrites adminExpDate with a date 345,600,000 ms later, so an
    // expiry set earlier by setAdminExpDate is replaced. For example, an end of 1,000,000,000 ms
    // gives an expiry of 1,345,600,000 ms.
    this.adjAdminEndDate = adjAdminEndDate;
    // expiry date is four days after the adjusted end
    if(adjAdminEndDate > 0)
      this.adminExpDate = adjAdminEndDate + 345600000L;
  }

  public void setAdjAdminEndDate(Timestamp adminEndDate)
  {
    // A null Timestamp sets the adjusted end to 0 and leaves adminExpDate as it was.
    if (adminEndDate != null)
      setAdjAdminEndDate(adminEndDate.getTime());
    else
      this.adjAdminEndDate = 0;
  }

  /**
   * Sets the adjusted end; the expiry date is the given number of days after it.
   */
  public void setAdjAdminEndDate(long adjAdminEndDate, int daysToExpirePostAdmin)
  {
    // With daysToExpirePostAdmin = 3 the expiry is 3 × 86,400,000 = 259,200,000 ms after the end.
    // The multiplication happens in long arithmetic because the literal is a long.
    this.adjAdminEndDate = adjAdminEndDate;
    if(adjAdminEndDate > 0)
      this.adminExpDate = adjAdminEndDate + daysToExpirePostAdmin * 86400000L;
  }

  public void setAdjAdminEndDate(Timestamp adminEndDate, int daysToExpirePostAdmin)
  {
    // A null Timestamp clears only the adjusted end, and adminExpDate keeps its last value.
    if (adminEndDate != null)
      setAdjAdminEndDate(adminEndDate.getTime(), daysToExpirePostAdmin);
    else
      this.adjAdminEndDate = 0;
  }

  public long getAdminStartDate()
  {
    return adminStartDate;
  }

  public String getAdminStartDateString()
  {
    if (adminStartDate == 0)
      return "";
    return (new Timestamp(adminStartDate)).toString();
  }
  
  /**
   * Unlike the adjusted setters, the plain start and end setters store the value alone and derive
   * no other date.
   */
  public void setAdminStartDate(Timestamp adminStartDate)
  {
    if (adminStartDate != null)
      this.adminStartDate = adminStartDate.getTime();
    else
      this.adminStartDate = 0;
  }

  public void setAdminStartDate(long adminStartDate)
  {
    this.adminStartDate = adminStartDate;
  }

  public long getAdminEndDate()
  {
    return adminEndDate;
  }

  public String getAdminEndDateString()
  {
    if (adminEndDate == 0)
      return "";
    return (new Timestamp(adminEndDate)).toString();
  }
  
  public void setAdminEndDate(long adminEndDate)
  {
    this.adminEndDate = adminEndDate;
  }

  public void setAdminEndDate(Timestamp adminEndDate)
  {
    if (adminEndDate != null)
      this.adminEndDate = adminEndDate.getTime();
    else
      this.adminEndDate = 0;
  }

  public boolean isAdminExtended()
  {
    return isAdminExtended;
  }

  public void setAdminExtended(boolean isAdminExtended)
  {
    this.isAdminExtended = isAdminExtended;
  }

  public String getDeliveryModeCode()
  {
    return deliveryModeCode;
  }

  public void setDeliveryModeCode(String deliveryModeCode)
  {
    this.deliveryModeCode = deliveryModeCode;
  }

  public String getIbisProgramCode()
  {
    return ibisProgramCode;
  }

  public void setIbisProgramCode(String ibisProgramCode)
  {
    this.ibisProgramCode = ibisProgramCode;
  }

  public String getTestCode()
  {
    return testCode;
  }

  public void setTestCode(String testCode)
  {
    this.testCode = testCode;
  }

  public String getManualQCLockRequired()
  {
    return manualQCLockRequired;
  }

  public void setManualQCLockRequired(String manualQCLockRequired)
  {
    this.manualQCLockRequired = manualQCLockRequired;
  }

  public long getCreateTime()
  {
    return createTime;
  }
  
  public String getCreateTimeDisplay()
  {
    if (createTime == 0)
      return "";
    // Timestamp text has the form "yyyy-mm-dd hh:mm:ss.f"; cutting three characters past the first
    // colon keeps "yyyy-mm-dd hh:mm" and drops the seconds and fraction.
    String s = (new Timestamp(createTime)).toString();
    return s.substring(0,s.indexOf(":")+3);
  }
  
  public void setCreateTime(long createTime)
  {
    this.createTime = createTime;
  }

  public int getACDVersion()
  {
    return acdVersion;
  }

  public void setACDVersion(int acdVersion)
  {
    this.acdVersion = acdVersion;
  }

   public long getTestConfigLoadedTimestamp()
  {
    return testConfigLoadedTimestamp;
  }

 public String getTestConfigLoadedString()
  {
    if (testConfigLoadedTimestamp == 0)
      return "";
    return (new Timestamp(testConfigLoadedTimestamp)).toString();
  }
  
  public void setTestConfigLoadedTimestamp(long testConfigLoadedTimestamp)
  {
    this.testConfigLoadedTimestamp = testConfigLoadedTimestamp;
  }
  
  public long getESKMLoadedTimestamp()
  {
    return eSKMLoadedTimestamp;
  }

  public String getESKMLoadedString()
  {
    if (eSKMLoadedTimestamp == 0)
      return "";
    return (new Timestamp(eSKMLoadedTimestamp)).toString();
  }
  
  public void setESKMLoadedTimestamp(long eSKMLoadedTimestamp)
  {
    this.eSKMLoadedTimestamp = eSKMLoadedTimestamp;
  }
  
  public long getTestConfigChecksum()
  {
    return testConfigChecksum;
  }

  public void setTestConfigChecksum(long testConfigChecksum)
  {
    this.testConfigChecksum = testConfigChecksum;
  }

  public List<String> getESKMVersion()
  {
    // Returns a new sorted list each time, so a caller that changes it does not change this
    // admin's set.
    return new ArrayList<String>(eSKMVersionSet);
  }

  public String getESKMVersionString()
  {
    if (eSKMVersionSet == null || eSKMVersionSet.size() <= 0)
      return "";
    // The versions are joined in sorted order with one space between them, and trim removes the
    // trailing space: {"a","b"} gives "a b".
    ArrayList<String> list = new ArrayList<String>(eSKMVersionSet);
    String s = "";
    for (String string:list)
      s += string + " ";
    return s.trim();
  }

  public void addESKMVersion(String eSKMVersion)
  {
    // A duplicate is ignored by the set. TreeSet ordering throws a NullPointerException on a null
    // element.
    eSKMVersionSet.add(eSKMVersion);
  }

  public void removeESKMVersion(String eSKMVersion)
  {
    eSKMVersionSet.remove(eSKMVersion);
  }

  public void setESKMVersion(List<String> eSKMVersion)
  {
    // A null list leaves the current versions untouched; otherwise the set is replaced, and any
    // duplicates in the list collapse to one entry.
    if (eSKMVersion != null)
    {
      eSKMVersionSet.clear();
      eSKMVersionSet.addAll(eSKMVersion);
    }
  }

  public void clearESKMVersion()
  {
    eSKMVersionSet.clear();
  }

  /**
   * Returns the versions held here that are missing from the given list, in sorted order. For
   * example, held {v1, v2} and given [v2] gives [v1]. A null list gives an empty list, not every
   * held version.
   */
  public List<String> getNewESKMVersion(List<String> eSKMVersionList)
  {
    List<String> newVersionList = new ArrayList<String>();
    if (eSKMVersionList != null)
    {
      Set<String> currentVersionSet = new HashSet<String>(eSKMVersionList);
      for (String eSKMVersion:eSKMVersionSet)
      {
        if (!currentVersionSet.contains(eSKMVersion))
        {
          newVersionList.add(eSKMVersion);
        }
      }
    }
    return newVersionList;
  }

  public boolean compareESKMVersion(List<String> eSKMVersionList)
  {
    // A null list never matches. An empty list matches only when the set is empty too.
    if (eSKMVersionList == null || eSKMVersionSet.size() != eSKMVersionList.size())
      return false;
    for (String version:eSKMVersionList)
    {
      if (!eSKMVersionSet.contains(version))
        return false;
    }
    return true;
  }

  public boolean isActive()
  {
    return isActive;
  }

  public void setActive(boolean isActive)
  {
    this.isActive = isActive;
  }

  public boolean isUpdate()
  {
    return isUpdate;
  }

  public void setUpdate(boolean isUpdate)
  {
    this.isUpdate = isUpdate;
  }

  public void setActive(long currentTime)
  {
    // The load date is inclusive and the expiry is exclusive. With load 100 and expiry 200, a time
    // of 100 is active and 200 is not. If the expiry is still 0, no positive time is active.
    isActive = adminLoadDate <= currentTime && currentTime < adminExpDate;
  }
  
  @Override
  public boolean equals(Object o)
  {
    // Only admin codes are compared, so two admins with different dates or versions are equal if
    // their codes match. hashCode below hashes the same field and gives 0 for a null code.
    if (o != null && o instanceof AdminData)
      return ((AdminData)o).getAdminCode().equals(adminCode);
    return false;
  }

  @Override
  public int hashCode()
  {
    return adminCode == null ? 0 : adminCode.hashCode();
  }

  @Override
  public String toString()
  {
    // Writes one tab-indented line per field. Dates go through the String getters, so unset ones
    // show as empty.
    StringBuffer buf = new StringBuffer("\tAdminData:\n");
    buf.append("\t\tadminCode = ").append(adminCode).append("\n");
    buf.append("\t\tadminName = ").append(adminName).append("\n");
    buf.append("\t\tadminLoadDate = ").append(this.getAdminLoadDateString()).append("\n");
    buf.append("\t\tadminExpDate = ").append(this.getAdminExpDateString()).append("\n");
    buf.append("\t\tadjAdminStartDate = ").append(this.getAdjAdminStartDateString()).append("\n");
    buf.append("\t\tadjAdminEndDate = ").append(this.getAdjAdminEndDateString()).append("\n");
    buf.append("\t\tadminStartDate = ").append(this.getAdminStartDateString()).append("\n");
    buf.append("\t\tadminEndDate = ").append(this.getAdminEndDateString()).append("\n");
    buf.append("\t\tisAdminExtended = ").append(isAdminExtended).append("\n");
    buf.append("\t\tdeliveryModeCode = ").append(deliveryModeCode).append("\n");
    buf.append("\t\tibisProgramCode = ").append(ibisProgramCode).append("\n");
    buf.append("\t\ttestCode = ").append(testCode).append("\n");
    buf.append("\t\tmanualQCLockRequired = ").append(manualQCLockRequired).append("\n");
    buf.append("\t\tcreateTime = ").append(getCreateTimeDisplay()).append("\n");
    buf.append("\t\tacdVersion = ").append(acdVersion).append("\n");
    buf.append("\t\ttestConfigLoadedTimestamp = ").append(getTestConfigLoadedString()).append("\n");
    buf.append("\t\ttestConfigChecksum = ").append(testConfigChecksum).append("\n");
    buf.append("\t\teSKMLoadedTimestamp = ").append(getESKMLoadedString()).append("\n");
    buf.append("\t\teSKMVersionSet = ").append(eSKMVersionSet).append("\n");
    buf.append("\t\tisActive = ").append(isActive).append("\n");
    buf.append("\t\tisUpdate = ").append(isUpdate).append("\n");
    return buf.toString();
  }
  
  public static String getLogTitle()
  {
    // Builds a fixed header of field names for log output. It is static because it reads no
    // instance state.
    StringBuffer buf = new StringBuffer("AdminData: ");
    buf.append("adminCode, ");
    buf.append("adminLoadDate, ");
    buf.append("adminExpDate, ");
    buf.append("adjAdminStartDate, ");
    buf.append("adjAdminEndDate, ");
    buf.append("adminStartDate, ");
    buf.append("adminEndDate, ");
    buf.append("isAdminExtended, ");
    buf.append("acdVersion, ");
    buf.append("testConfigLoadedTimestamp, ");
    buf.append("testConfigChecksum, ");
    buf.append("skmLoadedTimestamp, ");
    buf.append("skmVersionSet\n");
    buf.append("isActive\n");
    buf.append("isUpdate\n");
    return buf.toString();
  }

  public String getLogText()
  {
    // Writes the current values as one comma-separated line. Date fields use the String getters
    // and are empty when unset.
    StringBuffer buf = new StringBuffer("AdminData: ");
    buf.append(adminCode).append(", ");
    buf.append(this.getAdminLoadDateString()).append(", ");
    buf.append(this.getAdminExpDateString()).append(", ");
    buf.append(this.getAdjAdminStartDateString()).append(", ");
    buf.append(this.getAdjAdminEndDateString()).append(", ");
    buf.append(this.getAdminStartDateString()).append(", ");
    buf.append(this.getAdminEndDateString()).append(", ");
    buf.append(isAdminExtended).append(", ");
    buf.append(this.getESKMVersionString()).append(", ");
    buf.append(acdVersion).append(", ");
    buf.append(this.getTestConfigLoadedString()).append(", ");
    buf.append(testConfigChecksum).append(", ");
    buf.append(this.getESKMLoadedString()).append(", ");
    buf.append(eSKMVersionSet).append(", ");
    buf.append(isActive).append(", ");
    buf.append(isUpdate);
    return buf.toString();
  }

  public List<String> getTestSetIdList()
  {
    // Returns the live list itself rather than a copy, so changes made by a caller go straight
    // into this object.
    return testSetIdList;
  }

  public void addTestSetId(String testSetId)
  {
    // The contains check is a linear scan, and it keeps each test set id at most once, in
    // insertion order.
    if (!testSetIdList.contains(testSetId))
      testSetIdList.add(testSetId);
  }

}
