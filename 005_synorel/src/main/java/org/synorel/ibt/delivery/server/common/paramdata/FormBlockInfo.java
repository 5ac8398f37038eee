package org.synorel.ibt.delivery.server.common.paramdata;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * Serializable holder for one block form. Dates are epoch milliseconds, and 0 means unset.
 */
public class FormBlockInfo implements Serializable
{
	private static final long serialVersionUID = -3518088810597217801L;
	private String pkgId;
	private String formBlockId;
	private String formBlockName;
  private long startDate;
  private long endDate;

  public String getPkgId()
  {
    return pkgId;
  }

  public void setPkgId(String pkgId)
  {
    this.pkgId = pkgId;
  }

  public String getFormBlockId()
  {
    return formBlockId;
  }

  public void setFormBlockId(String formBlockId)
  {
    this.formBlockId = formBlockId;
  }

  public String getFormBlockName()
  {
    return formBlockName;
  }

  public void setFormBlockName(String formBlockName)
  {
    this.formBlockName = formBlockName;
  }

  public long getStartDate()
  {
    return startDate;
  }

  public String getStartDateString()
  {
    // A 0 date prints as an empty string instead of the 1970 epoch.
    if (startDate == 0)
      return "";
    return (new Timestamp(startDate)).toString();
  }
  
  public void setStartDate(Timestamp startDate)
  {
    if (startDate != null)
      this.startDate = startDate.getTime();
    else
      this.startDate = 0;
  }

  public void setStartDate(long startDate)
  {
    this.startDate = startDate;
  }

  public long getEndDate()
  {
    return endDate;
  }

  public String getEndDateString()
  {
    if (endDate == 0)
      return "";
    return (new Timestamp(endDate)).toString();
  }
  
  /**
   * A null timestamp stores 0. Unlike the start date, the end date has no long setter.
   */
  public void setEndDate(Timestamp endDate)
  {
    if (endDate != null)
      this.endDate = endDate.getTime();
    else
      this.endDate = 0;
  }
}
