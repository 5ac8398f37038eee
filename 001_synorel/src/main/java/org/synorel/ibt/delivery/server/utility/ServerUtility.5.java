package org.synorel.ibt.delivery.server.utility;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.ObjectListing;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import javax.crypto.SecretKey;
import javax.net.ssl.SSLHandshakeException;
import org.synorel.ibt.cf.client.CFClientSession;
import org.synorel.ibt.cf.client.CFClientSessionFactory;
import org.synorel.ibt.cf.common.service.echo.CFEchoRequest;
import org.synorel.ibt.delivery.common.componentdata.ButtonAttributes;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientInstruction;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.UIInstruction;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ClientFailed;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ServerInstruction;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.MoveStateInstructionPointer;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.MoveStateItemPointer;
import org.synorel.ibt.delivery.common.view.ToolbarButton;
import org.synorel.ibt.delivery.server.common.paramdata.TestAppointmentData;
import org.synorel.ibt.delivery.server.common.paramdata.TestSessionData;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcess;
import org.synorel.ibt.delivery.server.model.result1.Result1AccessFactory;
import org.synorel.ibt.delivery.server.model.result1.ResultDataProcessUtilities;
import org.synorel.ibt.registration.CompleteRegistrationData;
import org.synorel.ibt.registration.RegData;
import org.synorel.ibt.registration.RegistrationException;
import org.synorel.util.encryption.EncryptionHelper;
import org.synorel.util.io.FileUtil;
import org.synorel.util.str.StringHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerUtility implements Serializable
{
  private static final Logger Log            = LoggerFactory
                                                 .getLogger(ServerUtility.class);
  
  /**
   * Picks the S3 result folder to process. Every location is normalized to end with "/", then
   * split by whether its status.txt starts with "500". Completed folders win. They are returned
   * only if all of them match the first; otherwise null is returned so no choice is made. With no
   * completed folder and isPrcsIncomplete set, the furthest-progressed incomplete folder is
   * returned; otherwise null. An empty location list returns null.
   */
  public static String findResultDataToProcess(String bucketName,
          List<String> s3LocationList, boolean isPrcsIncomplete)
                  throws Exception
          {
      List<String> completedList = new ArrayList<String>();
      List<String> incompletedList = new ArrayList<String>();
      for (String s3Location : s3LocationList)
      {
          // Keys are built by plain string concatenation ("status.txt", "appointment.bin",
          // "delta_"), so without the trailing slash the file name would be glued onto the last
          // path segment.
          if (!s3Location.endsWith("/"))
              s3Location = s3Location + "/";
          String status = readTextFile(bucketName, s3Location, "status.txt");
          // A missing status file (null) counts as incomplete rather than failing.
          if (status != null && status.startsWith("500"))
              completedList.add(s3Location);
          else
              incompletedList.add(s3Location);
      }

      if (completedList.size() > 0)
      {
          if (completedList.size() == 1)
          {
              return completedList.get(0);
          }

          // Each completed folder is compared only against the first. A single mismatch makes the
          // whole result ambiguous, so null is returned.
          String s3Location = completedList.get(0);
          for (int i = 1; i < completedList.size(); i++)
          {
              // compares completed list
              if (!compareResultData(bucketName, s3Location,
                      completedList.get(i)))
              {
                  return null;
              }
          }
          return s3Location;
      }
      else if (isPrcsIncomplete && incompletedList.size() > 0)
      {
          String maxS3Location = incompletedList.get(0);
          // getLastItemIndex returns null when the key cannot be built. Indexing data[0] then
          // throws NullPointerException, which reaches the caller.
          int[] data = getLastItemIndex(bucketName, maxS3Location);
          int maxItemIndex = data[0];
          int maxInstIndex = data[1];

          for (int i = 1; i < incompletedList.size(); i++)
          {
              String s3Location = incompletedList.get(i);
              data = getLastItemIndex(bucketName, s3Location);
              // The ordering is by item index first, with instruction index as the tie-breaker.
              // For example, (5,2) beats (4,9), and (5,3) beats (5,2). On a full tie the earlier
              // folder in the list is kept.
              if (data[0] > maxItemIndex)
              {
                  maxItemIndex = data[0];
                  maxInstIndex = data[1];
                  maxS3Location = s3Location;
              }
              else if (data[0] == maxItemIndex && data[1] > maxInstIndex)
              {
                  maxInstIndex = data[1];
                  maxS3Location = s3Location;
              }
          }
          return maxS3Location;
      }
      else
      {
          return null;
      }
          }
  
  /**
   * Treats two local result directories as equal when their appointment.bin status-updated times
   * match and they hold the same number of history_ and delta_ files. File contents are not
   * compared. Both files are decrypted with a key derived from dir1's candidate id, so dir2 must
   * belong to the same candidate. A key-derivation failure returns false.
   */
  public static boolean compareResultData(File dir1, File dir2)
  {
      SecretKey secretKey = null;
      // generate secret key
      try
      {
          String candidateId = getCandidateId(dir1);
          secretKey = generateSecretKey(candidateId);
      }
      catch (Exception e)
      {
          Log.error("compareResultData()", e);
          return false;
      }

      // check appointment.bin
      TestAppointmentData appData1 = (TestAppointmentData) readEncryptedFile(
              dir1.getAbsolutePath(), "appointment.bin", secretKey);
      TestAppointmentData appData2 = (TestAppointmentData) readEncryptedFile(
              dir2.getAbsolutePath(), "appointment.bin", secretKey);
      // A null appointment or null status date throws NullPointerException here instead of
      // returning false.
      if (appData1.getStatusUpdated().getTime() != appData2.getStatusUpdated()
              .getTime())
          return false;

      // compare history data
      String[] historyData1 = dir1.list(new FilenameFilter()
      {
          public boolean accept(File dir, String name)
          {
              String fileName = new File(name).getName();
              return fileName.startsWith("history_");
          }
      });
      String[] historyData2 = dir2.list(new FilenameFilter()
      {
          public boolean accept(File dir, String name)
          {
              String fileName = new File(name).getName();
              return fileName.startsWith("history_");
          }
      });

      // File.list returns null for a missing or unreadable directory, which would throw here.
      if (historyData1.length != historyData2.length)
          return false;

      // compare delta data
      String[] deltaData1 = dir1.list(new FilenameFilter()
      {
          public boolean accept(File dir, String name)
          {
              String fileName = new File(name).getName();
              return fileName.startsWith("delta_");
          }
      });
      String[] deltaData2 = dir2.list(new FilenameFilter()
      {
          public boolean accept(File dir, String name)
          {
              String fileName = new File(name).getName();
              return fileName.startsWith("delta_");
          }
      });

      return (deltaData1.length == deltaData2.length);
  }

  /**
   * The S3 form of the comparison. It uses the same rules as the File version, with the key taken
   * from the first location's candidate id.
   */
  public static boolean compareResultData(String bucketName, String s3Location1,
          String s3Location2) throws Exception
          {
      SecretKey secretKey = null;
      // generate secret key
      try
      {
          String candidateId = getCandidateId(s3Location1);
          secretKey = generateSecretKey(candidateId);
      }
      catch (Exception e)
      {
          Log.error("compareResultData()", e);
          return false;
      }

      AmazonS3 s3Client = new AmazonS3Client();

      // check appointment.bin
      TestAppointmentData appData1 = (TestAppointmentData) ResultDataProcessUtilities
              .readS3Object(bucketName, s3Location1 + "appointment.bin",
                      s3Client, secretKey);
      TestAppointmentData appData2 = (TestAppointmentData) ResultDataProcessUtilities
              .readS3Object(bucketName, s3Location2 + "appointment.bin",
                      s3Client, secretKey);
      if (appData1.getStatusUpdated().getTime() != appData2.getStatusUpdated()
              .getTime())
          return false;

      // compare history data
      ObjectListing historyData1 = s3Client.listObjects(bucketName, s3Location1
              + "history_");
      List<S3ObjectSummary> historyList1 = historyData1.getObjectSummaries();
      ObjectListing historyData2 = s3Client.listObjects(bucketName, s3Location2
              + "history_");
      List<S3ObjectSummary> historyList2 = historyData2.getObjectSummaries();
      if (historyList1.size() != historyList2.size())
          return false;

      // compare delta data
      ObjectListing deltaData1 = s3Client.listObjects(bucketName, s3Location1
              + "delta_");
      List<S3ObjectSummary> deltaList1 = deltaData1.getObjectSummaries();
      ObjectListing deltaData2 = s3Client.listObjects(bucketName, s3Location2
              + "delta_");
      List<S3ObjectSummary> deltaList2 = deltaData2.getObjectSummaries();

      return (deltaList1.size() == deltaList2.size());
          }

  /**
   * Returns {itemIndex, instructionIndex} of the latest recorded position, or null if no key can
   * be derived. Both values are 0 when no delta holds a MoveStateItemPointer.
   */
  public static int[] getLastItemIndex(File dir)
  {
      SecretKey secretKey = null;
      // generate secret key
      try
      {
          String appDirPathName = dir.getName();
          String candidateId = getCandidateId(dir);
          // A "~" anywhere after the first character marks the directory as APCJ, and the key is
          // then derived from the AP id instead of the candidate id.
          boolean isAPCJ = appDirPathName.indexOf("~") > 0 ? true : false;
          if (isAPCJ)
          {
              candidateId = getAPId(dir);
          }
          
          secretKey = generateSecretKey(candidateId);
      }
      catch (Exception e)
      {
          Log.error("getLastItemIndex()", e);
          return null;
      }
      List<String> fileNameList = ServerUtility.getFileNameWithFilter(dir,
              "delta_");
      List<TestSessionData> deltaList = new ArrayList<TestSessionData>();
      for (String fileName : fileNameList)
      {
          TestSessionData data = (TestSessionData) ServerUtility
                  .readEncryptedFile(dir.getAbsolutePath(), fileName, secretKey);
          deltaList.add(data);
      }

      int itemIndex = 0;
      int instIndex = 0;
      if (deltaList != null && deltaList.size() > 0)
      {
          // Deltas are scanned newest-last, from the end back. Null entries (unreadable files) are
          // skipped. Only data type 3 carries server instructions.
          loop: for (int j = deltaList.size() - 1; j >= 0; j--)
          {
              if (deltaList.get(j) == null)
                  continue;
              TestSessionData testSessionData = (TestSessionData) deltaList
                      .get(j);
              if (testSessionData
                      .getDataType() == 3)
              {
                  ServerInstruction[] instData = (ServerInstruction[]) convertByteToObject((byte[]) uncompressData(
                          testSessionData.getDeltaData(),
                          testSessionData.getUncompressedSize()));
                  // Walking an instruction array backwards, a MoveStateInstructionPointer seen
                  // before the item pointer is the newer instruction position, so it is kept. The
                  // item pointer's own instruction index is used only when none was found. A
                  // pointer in a later delta also carries over to an item pointer found in an
                  // earlier delta.
                  for (int i = instData.length - 1; i >= 0; i--)
                  {
                      if (instData[i] instanceof MoveStateItemPointer)
                      {
                          MoveStateItemPointer inst = (MoveStateItemPointer) instData[i];
                          itemIndex = inst.getItemIndex();
                          // A genuine instruction index of 0 is indistinguishable from "not
                          // found", so it is overwritten by the item pointer's value.
                          if (instIndex == 0)
                              instIndex = inst.getInstructionIndex();
                          break loop;
                      }
                      else if (instData[i] instanceof MoveStateInstructionPointer)
                      {
                          instIndex = ((MoveStateInstructionPointer) instData[i]).getInstructionIndex();
                      }
                  }
              }
          }

      }
      return new int[] { itemIndex, instIndex };
  }

  public static int[] getLastItemIndex(String bucketName, String s3Location)
          throws Exception
          {
      SecretKey secretKey = null;
      // generate secret key
      try
      {
          String candidateId = getCandidateId(s3Location);
          secretKey = generateSecretKey(candidateId);
      }
      catch (Exception e)
      {
          Log.error("getLastItemIndex()", e);
          return null;
      }

      AmazonS3 s3Client = new AmazonS3Client();

      // The order of the delta list follows S3 key order, which is lexicographic. The backward
      // scan assumes that order is chronological.
      ObjectListing listing = s3Client.listObjects(bucketName, s3Location
              + "delta_");
      List<S3ObjectSummary> summaries = listing.getObjectSummaries();
      List<TestSessionData> deltaList = new ArrayList<TestSessionData>();
      for (S3ObjectSummary summary : summaries)
      {
          TestSessionData data = (TestSessionData) ResultDataProcessUtilities
                  .readS3Object(bucketName, summary.getKey(), s3Client,
                          secretKey);
          deltaList.add(data);
      }

      int itemIndex = 0;
      int instIndex = 0;
      if (deltaList.size() > 0)
      {
          loop: for (int j = deltaList.size() - 1; j >= 0; j--)
          {
              if (deltaList.get(j) == null)
                  continue;
              TestSessionData testSessionData = (TestSessionData) deltaList
                      .get(j);
              if (testSessionData
                      .getDataType() == 3)
              {
                  ServerInstruction[] instData = (ServerInstruction[]) ServerUtility.convertByteToObject((byte[]) ServerUtility
                          .uncompressData(testSessionData.getDeltaData(),
                                  testSessionData.getUncompressedSize()));
                  for (int i = instData.length - 1; i >= 0; i--)
                  {
                      if (instData[i] instanceof MoveStateItemPointer)
                      {
                          MoveStateItemPointer inst = (MoveStateItemPointer) instData[i];
                          itemIndex = inst.getItemIndex();
                          if (instIndex == 0)
                              instIndex = inst.getInstructionIndex();
                          break loop;
                      }
                      else if (instData[i] instanceof MoveStateInstructionPointer)
                      {
                          instIndex = ((MoveStateInstructionPointer) instData[i]).getInstructionIndex();
                      }
                  }
              }
          }
      }
      return new int[] { itemIndex, instIndex };
          }
  
    /**
     * Recursively deletes a directory tree. A missing path just calls delete, which does nothing.
     * Individual delete failures are ignored.
     */
    public static void deleteDirectory(String dir)
    {
        File path = new File(dir);

        if (path.exists())
        {
            // listFiles returns null if the path is a plain file, which would throw here.
            File[] files = path.listFiles();
            int length = files.length;
            for (int i = 0; i < length; i++)
            {
                if (files[i].isDirectory())
                {
                    deleteDirectory(files[i].getAbsolutePath());
                }
                else
                {
                    files[i].delete();
                }
            }

        }
        path.delete();
    }
    
    /**
     * Obtains the Test Session status by reading the status text file stored
     * in the candidate directory.
     * 
     * @param regSysId registration system id
     * @param apptId appointment id
     * @return the status of the Test Session, or 0 if no status file exists
     */
    public static int readStatusFromCandDir(String regSysId, String apptId)
      throws Exception
    {
      String dataRoot = ServerProperties.getTestLaunchDataRootDirectory();

      String launchDataDir = regSysId + "-" + apptId;
      File candDir = new File(dataRoot, launchDataDir);
      File candStatusFile = new File(candDir, "status.txt");
      // A missing directory or missing status file gives 0. The file content must be a bare
      // integer; surrounding whitespace or text throws NumberFormatException.
      if (!candDir.exists() || !candStatusFile.exists())
      {
        return 0;
      }
      else
      {
        String strStatus = FileUtil.readAllToString(candStatusFile);
        return Integer.parseInt(strStatus);
      }
    }
    
    public static void saveObjectToFile(Serializable data, File file, String log)
    {
      try
      {
        // Any existing file is removed first, so the write starts fresh. Failures are only logged,
        // and the caller gets no signal. An exception in write leaves the stream unclosed.
        if (file.exists())
        {
          file.delete();
        }
        
        byte[] byteData = ServerUtility.convertObjectToByte(data);
            
        FileOutputStream fileOut = new FileOutputStream(file);
        fileOut.write(byteData);
        fileOut.close();
        
        Log.info("{}", log + " [" + file.getCanonicalPath() + "]");
      }
      catch (Exception e)
      {
        Log.error("Unable to save the file = {}", file.getAbsolutePath(), e);
      }
    }
    
    public static boolean isMultiDayTest(RegData regData)
    {
      boolean isMultiDayTest = false;
      if (regData != null && regData.isAdaCandidate())
      {
        RegData.ADAParameter[] apList = regData.getAdaParameters();
        if (apList != null)
        {
          for (RegData.ADAParameter ap : apList)
          {
            // A multi-day test is flagged by the ADA parameter code "83". A null code throws
            // NullPointerException.
            if (ap.getCode().equals("83"))
            {
              isMultiDayTest = true;
              break;
            }
          }
        }
      }
      return isMultiDayTest;
    }
    
    public static List<String> getAllSubstatus()
    {
      List<String> substatusList = new ArrayList<String>();
      substatusList.add("Bean Timeout");
      substatusList.add("Client Failed");
      substatusList.add("Server Down");
      substatusList.add("Exit On Confirmation");
      substatusList.add("No Deltas");
      substatusList.add("Microphone Check Failed");
      substatusList.add("System Exception");
      substatusList.add("Database Access Exception");
      substatusList.add("Incorrect Workstation Timestamp");
      substatusList.add("Client Alter Timestamp");
      substatusList.add("No Cache Proxy");
      substatusList.add("Session Seat Time Expired");
      substatusList.add("Launch Attempted");
      substatusList.add("Client System Failure");
      substatusList.add("Client Started");
      substatusList.add("Test Delivered");
      substatusList.add("Authentication Failed");
      substatusList.add("Package Not Loaded");
      substatusList.add("iBT XML Validation Failed");
      substatusList.add("Connected Launch Mode 1");
      substatusList.add("Connected Launch Mode 2");
      substatusList.add("Disconnected Launch Mode 3");
      substatusList.add("Connected Launch Mode 4");
      substatusList.add("Force Shutdown");
      
      // workerbean substatus
      substatusList.add("Result Pending");
      substatusList.add("Process Pending");
      substatusList.add("Result Processed");
      substatusList.add("Duplicate Unresolvable");
      substatusList.add("Processing Failed");
      substatusList.add("Investigation");
      substatusList.add("Break Lock Time Expired");
      
      // The list is sorted alphabetically, so callers get no grouping between client and
      // workerbean substatuses.
      Collections.sort(substatusList);      
      
      return substatusList;
    }
    
    public static boolean testCFConnection(String url)
    {
      try {
        // The check succeeds if an echo of 100 random bytes is sent without an exception within 10
        // seconds. The response content is not checked.
        CFClientSession session = CFClientSessionFactory.createSession(url, false);
        
        byte[] sendPacket = new byte[100];
        new SecureRandom().nextBytes(sendPacket);
        
        CFEchoRequest request = new CFEchoRequest(sendPacket, sendPacket.length);
        
        session.sendRequest(request, 10000L);
        
        return true;
      }
      catch (Exception e) {
        Log.error("Failed to connect", e);
      }
      
      return false;
    }
    /**
     * Checks if the connection is available
     * @param testUrl Url to be used for the connection test.
     * @return true if a connection could be established
     */
    public static synchronized boolean isConnected(String testUrl)
    {
      Log.debug("isConnected() called for {}", testUrl);
      try
      {
        // Up to three attempts, each waiting 2 seconds, so a failure takes about 6 seconds. A
        // thread that does not finish in time keeps running in the background. Its late result is
        // never read, and its field is not volatile. The method is synchronized, so concurrent
        // checks run one after another.
        for(int index = 0; index < 3; index++)
        {
          ConnectionThread t = new ConnectionThread(testUrl);
          t.start();
          t.join(2000);// it will wait upto 2 seconds for thread to 'time out', in case we still
                       // are not able to connect
          if (t.isConnected())// In case we are able to establish a connection
          return true;
        }
      }
      catch (Exception e)
      {
        Log.error("isConnected(): Exception thrown while checking connection [{}]",
           StringHelper.getStackTrace(e));
      }
      return false;
    }
    
    /**
     * Checks if the connection is available
     * @param testUrl Url to be used for the connection test.
     * @return true if a connection could be established
     */
    public static synchronized boolean isConnected(String testUrl, int timeout)
    {
      Log.info("isConnected called for {} with timeout{}",testUrl,timeout);
      try
      {
        for(int index = 0; index < 3; index++)
        {
          ConnectionThread t = new ConnectionThread(testUrl);
          t.start();
          // timeout is in milliseconds. A value of 0 makes join wait until the thread finishes.
          t.join(timeout);
          if (t.isConnected())
          {
            return true;
          }
        }
      }
      catch (Exception e)
      {
        Log.error("isConnected(): Exception thrown while checking connection [{}]",
           StringHelper.getStackTrace(e));
      }
      return false;
    }
    
    /**
     * Creates new URLConnection to the given host and opens an InputStream from that connection.
     */
    static class ConnectionThread extends Thread
    {
      private boolean connected;
      private String url;
      /**
       * 
       * @return The connected.
       */
      private boolean isConnected()
      {
        return connected;
      }

      /**
       * @param connected the connected to set
       */
      private void setConnected(boolean connected)
      {
        this.connected = connected;
      }
      
      /**
       * 
       * @return The url.
       */
      private String getUrl()
      {
        return url;
      }

      /**
       * @param url the url to set
       */
      private void setUrl(String url)
      {
        this.url = url;
      }
      /**
       * Constructor        
       */
      ConnectionThread(String url)
      {
          this.url = url;
      }
      public void run()
      {
        BufferedReader in = null;
        try
        {
          URL destinationUrl = new URL(url);          
          URLConnection urlc = destinationUrl.openConnection();
          in = new BufferedReader(new InputStreamReader(urlc.getInputStream()));
          String inputLine;

          // The whole response body is read. Any line containing "404 Error" counts as a failure,
          // even when the HTTP status was success.
          while ((inputLine = in.readLine()) != null)
          {
            if (inputLine.contains("404 Error"))// if there is an error 404,
                                                // the connection has
                                                // failed, so throwing an
                                                // error here
            {
              throw new Exception(" 404 error in stream ");
            }
          }
          setConnected(true);
        }
        catch (SSLHandshakeException eSSL)// A failed SSL handshake means the
                                          // server is up, so the connection test
                                          // counts as successful.
        {
          setConnected(true);
        }
        catch (Exception e)// If there is a different exception, that might mean that the
                           // server is not responding, so the connection attempt is not successful.
        {
          setConnected(false);
        }
        finally
        {
          if (in != null)
          {
            try
            {
              in.close();
            }
            catch (IOException e)
            {
              Log.error("Unable to close input stream when calling {}; ignoring", url);
            }
          }
        }
      }
    }
    public static String buildClientFailedSubstatus(ClientFailed inst) {
    String substatus = "Client Failed";
    if (inst.getMessage() != null)
    {
        substatus += ": " + inst.getMessage();
    }
    // length of the substatus string cannot be over 255 characters
    if (substatus.length() > 255)
    {
        substatus = substatus.substring(0, 255);
    }
    return substatus;
    }
    public static String getIPaddress()
    {
      try
      {
        return(InetAddress.getLocalHost().getHostAddress());        
      }
      catch(Exception e)
      {
      // An empty string, not null, means the local address could not be resolved.
      return("");
      }
    }
    
    public static String stackTraceToString(Throwable e) 
    {
        ByteArrayOutputStream b = new ByteArrayOutputStream(); 
        PrintStream p = new PrintStream(b); 
        e.printStackTrace(p); 
        p.flush(); 
        return b.toString(); 
    }
    public static byte[] getPhotoFromNasDir(String apntmtId, String regSysId)
            throws Exception
    {
        byte[] photo = null;
        File resultFileDir = getResultFileDir(apntmtId, regSysId);

        File photoFile = new File(resultFileDir.getAbsolutePath()
                + File.separator + "candphoto.dat");

        // An empty or missing photo file yields null. The appointment record from the database
        // supplies the key to open appointment.bin, and the candidate id inside that file then
        // supplies the key for the photo itself.
        if (photoFile.exists() && photoFile.length() > 0)
        {
            byte[] encryptedPhoto = FileUtil.readAll(photoFile);
            
            TestAppointmentData appDataFromDb = getResult1AccessTestSession()
                    .getAppointmentData(apntmtId, regSysId, false);
            SecretKey secretKeyFromDb = generateSecretKey(appDataFromDb
                    .getCandidateId());
            
            TestAppointmentData appData = (TestAppointmentData) readEncryptedFile(
                    resultFileDir.getAbsolutePath(), "appointment.bin",
                    secretKeyFromDb);
            
            photo = EncryptionHelper.decrypt(encryptedPhoto, generateSecretKey(appData
                    .getCandidateId()));
        }
        
        return photo;
    }
    public static CompleteRegistrationData getCompleteRegDataFromNasDir(
            String apptId, String regSysId) throws Exception
    {
        File file = new File(getResultFileDir(apptId, regSysId),
                "CompleteRegData.xml");
        // The key for CompleteRegData.xml comes from the appointment id, unlike the other files,
        // which use the candidate id.
        SecretKey secretKey = ServerUtility.generateSecretKey(apptId);
        CompleteRegistrationData candidateRegData = (CompleteRegistrationData) readXMLFile(file, secretKey);
        return candidateRegData;

    }
    private static File getResultFileDir(String apntmtId, String regSysId)
            throws RegistrationException
    {
        String resultSubDir = Result1AccessFactory
                .getResult1AccessRegistration().getResultSubDir(apntmtId,
                        regSysId);
        String mediaServerDataDir = ServerProperties.getMediaDirectory();
        // Results live in a "localserver" directory next to the media directory, under a subfolder
        // for the version.
        String nasRoot = mediaServerDataDir + File.separator + ".." + File.separator + "localserver" + File.separator;
        // The version property must be set and non-empty, since its first character is dropped. If
        // it is unset, NullPointerException is thrown.
        String appVersionNum = System.getProperty("ibt.version.number")
                .substring(1);
        String resultsPath = nasRoot + appVersionNum + File.separator
                + resultSubDir;

        File resultFileDir = new File(resultsPath);

        return resultFileDir;
    }
    
    public static String removeFromLog(String logMsg, String pattern){
        
        
        StringBuffer logSb=null;
        String retVal=null;
        if(logMsg!=null)
        {
          logSb = new StringBuffer(logMsg);
          
          // Removes every line containing the pattern, together with the character just before the
          // match, through the next newline. If the pattern is at index 0, the start index is -1
          // and replace throws. If no newline follows, the end index is 0 and replace throws. An
          // empty pattern never stops matching. Null input returns null.
          while(logSb.toString().contains(pattern))
          {
           
            logSb.replace(logSb.indexOf(pattern)-1, logSb.indexOf("\n",logSb.indexOf(pattern))+1, "");
          }
          
          retVal = logSb.toString();
        }
        else
        {
         Log.info("*The Log message is null*");
        }
        
        return retVal;
        
        
        
      }
    public static CandidateManagerProcess getCandidateManagerProcessInReview(String candidateId,String regSysId){
        
     
            TestSessionData[] data = getResult1AccessTestSession().getSessionRecordDataByType(candidateId,regSysId,
                    1);
            if (data == null || data.length == 0)
            {
                Log.info("Initial CandidateManagerProcess does not exists [{}, {}]",candidateId,regSysId);
                return null;
            }

            // the last record holds the CandidateManagerProcess
            int size = data.length;
            // Type 1 records are assumed ordered, so the last one is the current
            // CandidateManagerProcess. Data is decompressed only when a compressed size is
            // recorded.
            TestSessionData dataobj = data[size - 1];

            if (dataobj.getCompressedSize() > 0)
                return (CandidateManagerProcess) ServerUtility
                        .convertByteToObject((byte[]) ServerUtility
                                .uncompressData(dataobj.getDeltaData(),
                                        dataobj.getUncompressedSize()));
            else
                return (CandidateManagerProcess) ServerUtility
                        .convertByteToObject(dataobj.getDeltaData());
   
        
    }
    
    public static boolean isToolbarExist(ClientInstruction clientInstruction, ToolbarButton button) {
        
        if (clientInstruction instanceof UIInstruction && (((UIInstruction) clientInstruction).getUIData() != null)){
            // A null toolbar button array or a null button ID would throw. The button is matched
            // by its ID.
            for(ButtonAttributes bButton :(((UIInstruction) clientInstruction).getUIData().getToolbarButtons())){
                 if(bButton.getToolbarButtonID().equals(button))
                 return true;
            }            
        }
      
        return false;
    }

}
