package org.synorel.ibt.delivery.server.common.paramdata;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * Serializable holder for one block form. Dates are epoch milliseconds, and 0 means unset.
 */
public class BlockFormData implements Serializable
{
	private static final long serialVersionUID = -3518088810597217801L;
	private String pkgId;
	private String blockFormId;
	private String adminName;
  private long adminStartDate;
  private long adminEndDate;

  public String getPkgId()
  {
    return pkgId;
  }

  public void setPkgId(String pkgId)
  {
    this.pkgId = pkgId;
  }

  public String getBlockFormId()
  {
    return blockFormId;
  }

  public void setBlockFormId(String blockFormId)
  {
    this.blockFormId = blockFormId;
  }

  public String getAdminName()
  {
    return adminName;
  }

  public void setAdminName(String adminName)
  {
    this.adminName = adminName;
  }

  public long getAdminStartDate()
  {
    return adminStartDate;
  }

  public String getAdminStartDateString()
  {
    // A 0 date prints as an empty string instead of the 1970 epoch.
    if (adminStartDate == 0)
      return "";
    return (new Timestamp(adminStartDate)).toString();
  }
  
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
  
  /**
   * A null timestamp stores 0. Unlike the start date, the end date has no long setter.
   */
  public void setAdminEndDate(Timestamp adminEndDate)
  {
    if (adminEndDate != null)
      this.adminEndDate = adminEndDate.getTime();
    else
      this.adminEndDate = 0;
  }
}
