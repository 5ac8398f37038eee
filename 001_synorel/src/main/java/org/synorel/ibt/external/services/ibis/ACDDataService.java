/*
 * Receives administration data, test data, delivery templates and ACD data as SOAP 1.2 calls and
 * stores them through the result access utilities. Every operation first resolves the package code
 * and admin code into a package id and a test set id, and returns a data validation error when
 * either stays null. The compressed operations gunzip the incoming bytes, recompress them with
 * ServerUtility.compressData and store both sizes with the data. Responses are strings built by
 * IbtWSHelpers. setACDDataCompressed also reposts the ACD, versions it, sends notifications and
 * may refresh the package cache.
 */
package org.synorel.ibt.external.services.ibis;

import java.io.IOException;

import javax.annotation.Resource;
import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebService;
import javax.transaction.Status;
import javax.transaction.UserTransaction;
import javax.xml.ws.BindingType;
import javax.xml.ws.WebServiceContext;

import org.synorel.ibt.delivery.server.common.paramdata.ACDParamData;
import org.synorel.ibt.delivery.server.common.paramdata.AdminData;
import org.synorel.ibt.delivery.server.common.paramdata.DeliveryTemplateParamData;
import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.delivery.server.common.paramdata.TestParamData;
import org.synorel.ibt.delivery.server.model.cache.CacheManager;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.external.services.IbtWSHelpers;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@WebService
@BindingType(value = javax.xml.ws.soap.SOAPBinding.SOAP12HTTP_BINDING)
public class ACDDataService
{
  /**
   * Injected by the container; only its message context is used, and it is passed to each ACD
   * notification.
   */
  @Resource
  private WebServiceContext wsContext;
  private static final Logger Log = LoggerFactory.getLogger(ACDDataService.class);
  
  /**
   * Stores the admin for the resolved package, test set and admin code. An existing entry is
   * deleted before the insert, so a repeated call with the same codes goes through delete then
   * insert instead of failing on the existing row. Start and end dates arrive as strings and are
   * converted by IbtWSHelpers.getTimestamp before storing.
   */
  @WebMethod
  public String setAdminData(@WebParam(name = "adminCode") String adminCode,
      @WebParam(name = "packageCode") String packageCode,
      @WebParam(name = "adminName") String adminName,
      @WebParam(name = "programCode") String programCode,
      @WebParam(name = "testCode") String testCode,
      @WebParam(name = "startDate") String startDate,
      @WebParam(name = "endDate") String endDate,
      @WebParam(name = "deliveryMode") String deliveryMode,
      @WebParam(name = "qcLock") String qcLock)
  {
    Log.info("setAdminData(): Called with admin data:\nadminCode = {}\npackageCode = {}\nadminName = {}\n"
        + "testCode = {}\nstartDate = {}\nendDate = {}\ndeliveryMode = {}\nqcLock = {}", 
        adminCode, packageCode, adminName, testCode, startDate, endDate, deliveryMode, qcLock);

    // resolves the package id and test set id from the package code and admin code
    String[] s = ServerUtility.getPackageAndTestSetId(packageCode, adminCode);
    // Index 0 of the resolved pair is the package id and index 1 the test set id. Either may be
    // null, and that is checked before anything is written.
    String pkgId = s[0];
    String testSetId = s[1];
    Log.info("setAdminData(): Resolved package = {}, test set = {}", pkgId, testSetId);
    if (pkgId == null || testSetId == null)
      return IbtWSHelpers.createDataValidationErrorResp("Unable to resolve package Id or test set Id, pkgId = " + pkgId
              + ", testSetId = " + testSetId);
    
    AdminData adminData = new AdminData();
    adminData.setAdminCode(adminCode);
    adminData.setPkgId(pkgId);
    adminData.addTestSetId(testSetId);
    adminData.setAdminName(adminName);
    adminData.setIbisProgramCode(programCode);
    adminData.setTestCode(testCode);
    adminData.setAdminStartDate(IbtWSHelpers.getTimestamp(startDate));
    adminData.setAdminEndDate(IbtWSHelpers.getTimestamp(endDate));
    adminData.setDeliveryModeCode(deliveryMode);
    adminData.setManualQCLockRequired(qcLock);
    
    String logPkg = pkgId + "." + testSetId + "." + adminCode;
    UserTransaction transaction = ServerUtility.getUserTransaction();
    try
    {
      // the delete and the insert are one transaction, so a failed insert keeps the existing row
      transaction.begin();
      // check if it already exists
      boolean isAdminExist = ServerUtility.getResult1AccessUtilities().isAdminInfoExist(pkgId, testSetId, adminCode);
      if (isAdminExist)
      {
        ServerUtility.getResult1AccessUtilities().deleteAdminInfoData(pkgId, testSetId, adminCode);
        Log.info("setAdminData(): Admin is deleted for {}", logPkg);
      }      
      ServerUtility.getResult1AccessUtilities().insertAdminInfoData(testSetId, adminData);
      transaction.commit();
      Log.info("setAdminData(): Admin is inserted for {}", logPkg);
    }
    catch (Exception ex)
    {
      Log.error("setAdminData(): failed for {}", logPkg, ex);      
      // Any failure during delete or insert returns a database error, and a completed delete is
      // rolled back.
      try
      {
        // The rollback is attempted only when a transaction exists; if begin itself threw, there
        // may be none to roll back. A rollback failure is only logged, and the caller still
        // receives the database error.
        if (transaction.getStatus() != Status.STATUS_NO_TRANSACTION)
          transaction.rollback();
      }
      catch (Exception e)
      {
        Log.error("setAdminData(): rollback failed for {}", logPkg, e);
      }
      return IbtWSHelpers.createDatabaseErrorResp();
    }
    
    return IbtWSHelpers.createSuccessResp();
  }

  /**
   * Stores test data for the resolved package, test set and admin code. What is stored is the
   * output of ServerUtility.compressData, not the gzip bytes that arrived. The uncompressed and
   * compressed lengths are stored with it. Unlike setAdminData, there is no transaction and no
   * existence check.
   */
  @WebMethod
  public String setTestDataCompressed(@WebParam(name = "adminCode") String adminCode,
      @WebParam(name = "packageCode") String packageCode,
      @WebParam(name = "testDataXML") byte[] testDataXML)
  {
    Log.info("setTestDataCompressed(): Called with test data:\nadminCode = {}\npackageCode = {}\ntestData size = {}", 
        adminCode, packageCode, testDataXML.length);

    String[] s = ServerUtility.getPackageAndTestSetId(packageCode, adminCode);
    String pkgId = s[0];
    String testSetId = s[1];
    Log.info("setTestDataCompressed(): Resolved package = {}, test set = {}", pkgId, testSetId);    
    if (pkgId == null || testSetId == null)
      return IbtWSHelpers.createDataValidationErrorResp("Unable to resolve package Id or test set Id, pkgId = " + pkgId
              + ", testSetId = " + testSetId);

    String logPkg = pkgId + "." + testSetId + "." + adminCode;
    try
    {
      byte[] deCompressed = ServerUtility.getUnzippedString(testDataXML);
      byte[] compressed = ServerUtility.compressData(deCompressed);
      TestParamData testData = new TestParamData(pkgId, testSetId, adminCode);
      testData.setTestSetId(testSetId);
      testData.setTestXMLData(compressed);
      testData.setCompressedSize(compressed.length);
      testData.setUnCompressedSize(deCompressed.length);

      ServerUtility.getResult1AccessUtilities().insertTestData(testData);
      Log.info("setTestDataCompressed(): Test data insertion is completed for {}", logPkg);
    }
    catch (IOException ex)
    {
      Log.error("setTestDataCompressed(): failed for {}", logPkg, ex);
      
      // an I/O failure while unpacking the data is reported as a data validation error
      return IbtWSHelpers.createDataValidationErrorResp(ex.getMessage());
    }
    catch (Exception ex)
    {
      Log.error("setTestDataCompressed(): failed for {}", logPkg, ex);
      
      return IbtWSHelpers.createDatabaseErrorResp();
    }
    return IbtWSHelpers.createSuccessResp();
  }

  /**
   * Stores a delivery template under delTempID with the same gunzip-and-recompress step as
   * setTestDataCompressed. Unlike that method, it does not separate out an I/O failure while
   * unpacking; every exception returns a database error.
   */
  @WebMethod
  public String setDelTempDataCompressed(@WebParam(name = "adminCode") String adminCode,
      @WebParam(name = "packageCode") String packageCode,
      @WebParam(name = "delTempID") String delTempID,
      @WebParam(name = "delTempXML") byte[] delTempXML)
  {
    Log.info("setDelTempDataCompressed(): Called with delivery template:\nadminCode = {}\n"
        + "packageCode = {}\ndelTempID = {}\ndelTempData size = {}", 
        adminCode, packageCode, delTempID, delTempXML.length);

    String[] s = ServerUtility.getPackageAndTestSetId(packageCode, adminCode);
    String pkgId = s[0];
    String testSetId = s[1];
    Log.info("setDelTempDataCompressed(): Resolved package = {}, test set = {}", pkgId, testSetId);    
    if (pkgId == null || testSetId == null)
      return IbtWSHelpers.createDataValidationErrorResp("Unable to resolve package Id or test set Id, pkgId = " + pkgId
        + ", testSetId = " + testSetId);

    String logPkg = pkgId + "." + testSetId + "." + adminCode;
    try
    {
      byte[] deCompressed = ServerUtility.getUnzippedString(delTempXML);
      byte[] compressed = ServerUtility.compressData(deCompressed);

      DeliveryTemplateParamData tempData = new DeliveryTemplateParamData(pkgId, testSetId, adminCode, delTempID);
      tempData.setTemplateXMLData(compressed);
      tempData.setUnCompressedSize(deCompressed.length);
      tempData.setCompressedSize(compressed.length);

      ServerUtility.getResult1AccessUtilities().insertDeliveryTemplateData(tempData);
      Log.info("setDelTempDataCompressed(): Delivery template insertion is completed for {}", logPkg);
    }
    catch (Exception ex)
    {
      Log.error("setDelTempDataCompressed(): failed for {}", logPkg, ex);
      
      return IbtWSHelpers.createDatabaseErrorResp();
    }
    return IbtWSHelpers.createSuccessResp();
  }

  /**
   * Handles an ACD in a fixed order: repost, resolve ids, compute the next version, unpack and
   * recompress, check the package and admin, insert, notify, and refresh the package cache when
   * allowed. Every failure path sends an ACD notification before returning its error response. I/O
   * failures map to a data validation error and all other exceptions to a database error.
   */
  @WebMethod
  public String setACDDataCompressed(@WebParam(name = "admCode") String adminCode,
      @WebParam(name = "pkgCode") String packageCode,
      @WebParam(name = "acdID") String acdID,
      @WebParam(name = "gzipData") byte[] gzipData)
  {
    Log.info("setACDDataCompressed(): Called with ACD:\nadmCode = {}\npkgCode = {}\nacdID = {}\nacdData size = {}", 
        adminCode, packageCode, acdID, gzipData.length);

    // reposting first
    try
    {
      // The repost happens before ids are resolved or anything is stored. If it throws, this
      // server keeps no copy. If a later check rejects the ACD, the repost has already gone out.
      ACDDataServiceReposter.postACD(packageCode, adminCode, acdID, gzipData);
    }
    catch (IOException ex)
    {
      String subject = "failed for " + packageCode;
      Log.error("setACDDataCompressed(): {}", subject, ex);
      IbtWSHelpers.sendACDNotification(wsContext.getMessageContext(), adminCode, packageCode, acdID, subject, ex.getMessage());
      return IbtWSHelpers.createDataValidationErrorResp(ex.getMessage());
    }
    catch (Exception ex)
    {
      String subject = "failed for " + packageCode;
      Log.error("setACDDataCompressed(): {}", subject, ex);
      IbtWSHelpers.sendACDNotification(wsContext.getMessageContext(), adminCode, packageCode, acdID, subject, ex.getMessage());
      return IbtWSHelpers.createDatabaseErrorResp();
    }

    String[] s = ServerUtility.getPackageAndTestSetId(packageCode, adminCode);
    String pkgId = s[0];
    String testSetId = s[1];
    Log.info("setACDDataCompressed(): Resolved package = {}, test set = {}", pkgId, testSetId);    
    if (pkgId == null || testSetId == null)
    {
      String subject = "Unable to resolve package Id or test set Id, pkgId = " + pkgId + ", testSetId = " + testSetId;
      IbtWSHelpers.sendACDNotification(wsContext.getMessageContext(), adminCode, pkgId, acdID, subject, null);
      return IbtWSHelpers.createDataValidationErrorResp(subject);
    }

    String logPkg = pkgId + "." + testSetId + "." + adminCode;
    ACDParamData acdParam = new ACDParamData(pkgId, testSetId, adminCode);
    byte[] rawData;
    try
    {
      // gets the latest version and increment it
      ACDParamData retData = ServerUtility.getResult1AccessUtilities().getACDData(pkgId, testSetId, adminCode);
      // Versions count up per package, test set and admin code. With a stored ACD at version 3 the
      // new one becomes 4, and with none stored it starts at 1.
      if (retData != null)
      {
        Log.debug("setACDDataCompressed(): found acdParam for {}", logPkg);
        acdParam.setAcdVersion(retData.getAcdVersion() + 1);
      }
      else
      {
        Log.debug("setACDDataCompressed(): did not find acdParam, so will insert ACD for {}", logPkg);
        acdParam.setAcdVersion(1);
      }

      acdParam.setAcdId(acdID); // from the service
      // rawData is declared outside the try because the cache update after the insert needs the
      // unpacked bytes as text.
      rawData = ServerUtility.getUnzippedString(gzipData);
      byte[] deflatedData = ServerUtility.compressData(rawData);
      acdParam.setAcdXMLData(deflatedData);
      acdParam.setUnCompressedSize(rawData.length);
      acdParam.setCompressedSize(deflatedData.length);

      // check the admin end date:
      // (1) if the package is not configured, reject the ACD;
      // (2) if the admin is already ended, ignore this ACD and do NOT update it;
      // (3) otherwise insert the ACD into the database as the current ACD.
      long currTime = System.currentTimeMillis();
      // The end-date check uses the time taken just before this lookup. An admin code that is
      // missing from the package data skips the check entirely, and the ACD is inserted.
      PackageAdminData pkgAdminData = ServerUtility.getPackageAdminData(pkgId, 0);
      if (pkgAdminData == null)
      {
        String subject = "ACD update is rejected since package [" + pkgId + "] is not configured";
        Log.info("setACDDataCompressed(): {}", subject);        
        IbtWSHelpers.sendACDNotification(wsContext.getMessageContext(), adminCode, pkgId, acdID, subject, null);

        return IbtWSHelpers.createDataValidationErrorResp(subject);
      }
      else if (pkgAdminData.getAdminData(adminCode) != null)
      { 
        // An ended admin means the adjusted end date is at or before currTime. In that case the
        // method returns a success response that carries the reason, and the ACD is not inserted.
        if (pkgAdminData.getAdminData(adminCode).getAdjAdminEndDate() <= currTime)
        {
          String subject = "ACD update is ignored since admin [" + pkgId + "." + adminCode + "] is ended";
          Log.info("setACDDataCompressed(): {}", subject);
          IbtWSHelpers.sendACDNotification(wsContext.getMessageContext(), adminCode, pkgId, acdID, subject, null);
          return IbtWSHelpers.createSuccessResp(subject);
        }
      }
      ServerUtility.getResult1AccessUtilities().insertACDData(acdParam);
      Log.info("setACDDataCompressed(): ACD insertion is completed for {}", logPkg);
    }
    catch (IOException ex)
    {
      String subject = "failed for " + logPkg;
      Log.error("setACDDataCompressed(): {}", subject, ex);
      IbtWSHelpers.sendACDNotification(wsContext.getMessageContext(), adminCode, pkgId, acdID, subject, ex.getMessage());
      
      // an I/O failure while unpacking the data is reported as a data validation error
      return IbtWSHelpers.createDataValidationErrorResp(ex.getMessage());
    }
    catch (Exception ex)
    {
      String subject = "failed for " + logPkg;
      Log.error("setACDDataCompressed(): {}", subject, ex);
      IbtWSHelpers.sendACDNotification(wsContext.getMessageContext(), adminCode, pkgId, acdID, subject, ex.getMessage());
      return IbtWSHelpers.createDatabaseErrorResp();
    }
    // Sent only after a successful insert, and before the cache step, so it goes out whether or
    // not the cache is refreshed.
    IbtWSHelpers.sendACDNotification(wsContext.getMessageContext(), adminCode, pkgId, acdID, "ACD Data Submission...", null);

    String message = "";
    
    // the package cache is updated only on a local or master instance and only for ACD versions above 1
    if (acdParam.getAcdVersion() > 1
        && (ServerProperties.getCacheOption().equals("LOCAL") || ServerProperties.getCacheOption().equals("MASTER")))
    { // Update package cache.
      // we also update the package cache only when the admin is active
      PackageAdminData pkgAdminData = CacheManager.getInstance().getLoadedPackage(pkgId);
      // The cache is refreshed only for a package already loaded in the cache whose admin is
      // active. Otherwise message stays empty and no notification is sent, unlike the else branch
      // below.
      if (pkgAdminData != null
          && pkgAdminData.getAdminData(adminCode) != null
          && pkgAdminData.getAdminData(adminCode).isActive())
      {
        try
        {
          IbtWSHelpers.updateACDinCache(pkgId, testSetId, adminCode, new String(rawData), acdParam.getAcdVersion());
          message = "ACD updated in package cache on the server.";
        }
        catch (Throwable ex)
        {
          message = "Error updating package with ACD acdParam. Package is probably not loaded on server.";
          IbtWSHelpers.sendACDNotification(wsContext.getMessageContext(), adminCode, pkgId, acdID, message, ex.getMessage());
          Log.error("setACDDataCompressed(): Error when calling CacheManager to update itself:\n", ex);
        }
      }
    }
    else
    {
      // This one branch covers both a first version and an instance whose cache option is neither
      // LOCAL nor MASTER, so the subject names both causes.
      String subject = "ACD cache is not updated since the instance is not a master or ACD update version = 1";
      Log.info("setACDDataCompressed(): {}", subject);      
      IbtWSHelpers.sendACDNotification(wsContext.getMessageContext(), adminCode, pkgId, acdID, subject, null);
    }
    return IbtWSHelpers.createSuccessResp(message);
  }
}
