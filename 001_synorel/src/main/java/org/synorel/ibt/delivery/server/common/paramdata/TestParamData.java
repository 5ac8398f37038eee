package org.synorel.ibt.delivery.server.common.paramdata;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * TestParamData is the bean class which carries test configuration data together with its delivery package id, test set id, test
 * administration code, compressed and uncompressed sizes and creation time.
 */
public class TestParamData implements Serializable
{
   private static final long serialVersionUID = 623018131404915827L;

   private String pkgId;

   private String testSetId;

   private String adminCode;

   /**
    * Holds whatever array the caller passed in, so a caller who changes that array later also
    * changes what this object carries.
    */
   private byte[] testXMLData;

   /**
    * Stays 0 until the setter is called, because the constructor leaves both size fields at their
    * default.
    */
   private int compressedSize;

   private int unCompressedSize;

   /**
    * Stays null until setCreateTime is called.
    */
   private Timestamp createTime;
   
   /**
    * Creates the object with delivery package id, test set id, and test administration code as arguments.
    * @param pkgId - delivery package id
    * @param testSetId - test set id
    * @param adminCode - test administration code
    */
   public TestParamData(String pkgId, String testSetId, String adminCode)
   {
      // The constructor takes the test set id before the admin code, so callers must pass them in
      // that order even though the fields are assigned in a different order.
      this.pkgId = pkgId;
      this.adminCode = adminCode;
      this.testSetId = testSetId;
   }

   /**
    * Creates the object with delivery package id and test administration code as arguments.
    * @param pkgId - delivery package id
    * @param adminCode - test administration code
    */
   public TestParamData(String pkgId, String adminCode)
   {
      this.pkgId = pkgId;
      this.adminCode = adminCode;
   }

   /**
    * Gets the delivery package id
    * @return delivery package id
    */
   public String getPkgId()
   {
      return pkgId;
   }

   /**
    * Sets the delivery package id
    * @param pkgId delivery package id 
    */
   public void setPkgId(String pkgId)
   {
      this.pkgId = pkgId;
   }

   /**
    * Gets the test administration code
    * @return test administration code
    */
   public String getAdminCode()
   {
      return adminCode;
   }

   /**
    * Sets the test administration code
    * @param adminCode test administration code
    */
   public void setAdminCode(String adminCode)
   {
      this.adminCode = adminCode;
   }

   /**
    * Gets the test configuration data
    * @return the test configuration data
    */
   public byte[] getTestXMLData()
   {
      return testXMLData;
   }

   /**
    * Sets the test configuration data.
    * @param testXMLData the test configuration data
    */
   public void setTestXMLData(byte[] testXMLData)
   {
      this.testXMLData = testXMLData;
   }
   
   /**
    * Gets the time for which test package was created.
    * @return the time for which test package was created
    */
   public Timestamp getCreateTime()
   {
      return createTime;
   }

   /**
    * Sets the time for which test package was created
    * @param data - the time for which test package was created
    */
   public void setCreateTime(Timestamp data)
   {
      this.createTime = data;
   }

   /**
    * Gets the size of the compressed data
    * @return the size of the compressed data
    */
   public int getCompressedSize()
   {
      return compressedSize;
   }

   /**
    * Sets the size of the compressed data; nothing here checks it against the array length or the
    * uncompressed size.
    */
   public void setCompressedSize(int compressedSize)
   {
      this.compressedSize = compressedSize;
   }

   /**
    * Gets the uncompressed size of the data
    * @return the uncompressed size of the data
    */
   public int getUnCompressedSize()
   {
      return unCompressedSize;
   }

   /**
    * Sets the uncompressed size of the data; a negative value is stored as given.
    */
   public void setUnCompressedSize(int unCompressedSize)
   {
      this.unCompressedSize = unCompressedSize;
   }

   /**
    * Gets the test set id
    * @return test set id
    */
   public String getTestSetId()
   {
      return testSetId;
   }

   /**
    * Sets the test set id
    * @param testSetId - test set id
    */
   public void setTestSetId(String testSetId)
   {
      this.testSetId = testSetId;
   }
}
