/*
 * Carries one acd document for a package and admin: its raw XML bytes, the compressed and
 * uncompressed sizes, a version number and a creation time. The package id and admin code are set
 * by the constructor and can be changed later. The other fields stay at null or 0 until their
 * setters run. The byte array is stored and returned as the same reference, and the two sizes are
 * separate values that nothing here checks against the array length.
 */
package org.synorel.ibt.delivery.server.common.paramdata;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * Parameter data class for acd data.
 */
public class ACDParamData implements Serializable
{
  private static final long serialVersionUID = 8312899851984496939L;

  private String pkgId;
  private String adminCode;
  private String acdId;
  private byte[] acdXMLData;
  private int compressedSize;
  private int unCompressedSize;
  private int acdVersion;
  private Timestamp createTime;

  public ACDParamData(String pkgId, String adminCode)
  {
    this.pkgId = pkgId;
    this.adminCode = adminCode;
  }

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

  public String getAcdId()
  {
    return acdId;
  }

  public void setAcdId(String acdId)
  {
    this.acdId = acdId;
  }

  public byte[] getAcdXMLData()
  {
    return acdXMLData;
  }

  public void setAcdXMLData(byte[] acdXMLData)
  {
    this.acdXMLData = acdXMLData;
  }

  public int getAcdVersion()
  {
    return acdVersion;
  }

  public void setAcdVersion(int acdVersion)
  {
    this.acdVersion = acdVersion;
  }

  public Timestamp getCreateTime()
  {
    return createTime;
  }

  public void setCreateTime(Timestamp createTime)
  {
    this.createTime = createTime;
  }

  public int getCompressedSize()
  {
    return compressedSize;
  }

  public void setCompressedSize(int compressedSize)
  {
    this.compressedSize = compressedSize;
  }

  public int getUnCompressedSize()
  {
    return unCompressedSize;
  }

  public void setUnCompressedSize(int unCompressedSize)
  {
    this.unCompressedSize = unCompressedSize;
  }
}
