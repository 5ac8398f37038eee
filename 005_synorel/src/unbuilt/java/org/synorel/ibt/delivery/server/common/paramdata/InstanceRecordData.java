package org.synorel.ibt.delivery.server.common.paramdata;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.StringTokenizer;

/**
 * One status event for a test instance, carrying the candidate, registration ID, mode, status code
 * and, for the running status, a restart reason.
 */
public class InstanceRecordData implements Serializable
{
  
    private static final long serialVersionUID = -9000917413925608311L;

    /**
   * Candidate ID
   */
  private String candidateId;
  
  /**
   * Registrations system Id for this test
   */
  private String regSysId;
  
  /**
   * Sequence number to track event order within the test instance.
   */
  private int sequenceNum;
  
  /**
   * Record timestamp
   */
  private Timestamp timestamp;

  /**
   * Test instance name
   */
  private String instanceName;

  /**
   * Mode this was running from
   */
  private int testMode;
  
  /**
   * Event that occurred inside this test phase
   */
  private int statusCode;
  
  /**
   * Event that occurred inside this test phase
   */
  private String subStatusCode = "";
  
  /**
   * restart reason---only needed for the running status
   */
  private int restartReason = -1;
  
  /**
   * prometric appoint id
   */
  private String prometricAppointId;
  
  /**
   * The three test-center codes are set only through their setters; neither constructor fills
   * them.
   */
  private String testCenterCode;
  
  private String testCenterLabCode;
  
  private String testCenterSeatCode;
  
  /**
   * Class constructor that takes all the data
   * 
   * @param candidateId
   * @param sysId
   * @param instanceName
   * @param testMode
   * @param statusCode
   * @param subStatusCode
   */ 
  public InstanceRecordData(String candidateId, String sysId, 
    String instanceName, int testMode,
      int statusCode, String subStatusCode)
  {
    this.candidateId = candidateId;
    this.regSysId = sysId;
    this.instanceName = instanceName;
    this.testMode = testMode;
    this.statusCode = statusCode;
    // Goes through the setter so that quotes are stripped and the length is capped. A null
    // argument keeps the default "" instead of storing null.
    setSubStatusCode(subStatusCode);
  }
  
  public InstanceRecordData(String candidateId, String sysId,
    int seqNum, Timestamp ts, String instanceName, int testMode,
      int statusCode, String subStatusCode, int restartReason)
  {
    // The base constructor runs first so the sub status is cleaned before the sequence number,
    // timestamp and restart reason are added.
    this(candidateId, sysId, instanceName, testMode, statusCode, subStatusCode);
    this.sequenceNum = seqNum;
    this.timestamp = ts;
    this.restartReason = restartReason;
  }
  
  public String getCandidateId()
  {
    return candidateId;
  }
  
  public void setCandidateId(String candidateId)
  {
    this.candidateId = candidateId;
  }

  public String getRegistrationSystemId()
  {
    return regSysId;
  }
  
  public String getInstanceName()
  {
    return instanceName;
  }
  
  public int getSeqenceNum()
  {
    return sequenceNum;
  }
  
  public void setSeqenceNum(int num)
  {
    sequenceNum = num;
  }
  
  public Timestamp getTimestamp()
  {
    return timestamp;
  }
  
  public void setTimestamp(Timestamp ts)
  {
    timestamp = ts;
  }

  public int getTestMode()
  {
    return testMode;
  }
  
  /**
   * Maps testMode 1 to 13 to a display label; any other value, including an unset 0, returns "".
   */
  public String getTestModeText()
  {
    String textValue = "";
    
    switch (testMode)    {
      case 1: {
        textValue = "Registration";

        break;
      }
      case 2: {
        textValue = "TSO";

        break;
      }
      case 3: {
        textValue = "CMP";

        break;
      }
      case 4: {
        textValue = "LRC";

        break;
      }
      case 5: {
        textValue = "XML Thread";

        break;
      }

      case 6: {
        textValue = "XML Servlet";

        break;
      }
      case 7: {
        textValue = "Test Utility";

        break;
      }

      case 8: {
        textValue = "Test Builder";

        break;
      }
      case 9: {
        textValue = "Server Startup";

        break;
      }

      case 10: {
        textValue = "CF";

        break;
      }

      case 11: {
        textValue = "Master";

        break;
      }
      case 12: {
        textValue = "Cache Proxy";

        break;
      }
      case 13: {
        textValue = "Help Desk";

        break;
      }
      default: {
        textValue = "";

        break;
      }
    }

    return textValue;
  }
  
  public int getStatusCode()
  {
    return statusCode;
  }
  
  public int getRestartReason()
  {
    return restartReason;
  }
  
  /*
   * Return the restart reason in text
   */  
  public String getRestartReasonText()
  {
    String textValue = "";
    
    switch (restartReason)
       {
         case 0:
           textValue = "System Failure";
           break;

         case 1:
           textValue = "Examinee Quit";
           break;

         case 2:
           textValue = "Supervisor Terminated";
           break;

         case 3:
           textValue = "Fatal Error";
           break;

         case 4:
           textValue = "Multi-Day Test";
           break;

         //no text corresponds to any other value
         default:
           textValue = "";
           break;
       }

    return textValue;
  }
  
  public String getSubStatusCode()
  {
    return subStatusCode;
  }
  
  /**
   * A null argument is ignored and the existing value is kept.
   */
  public void setSubStatusCode(String subStatus)
  {
    if (subStatus != null)
    {
      //if statement is to remove ' from sub status codes
      if(subStatus.indexOf("'") >= 0)
      {
        // Tokenizing on the quote drops every quote and joins the pieces. For example, "a'b''c"
        // becomes "abc", and a string made only of quotes becomes "".
        StringTokenizer strToken = 
          new StringTokenizer(subStatus, "'");
        
        subStatus = "";
        
        while (strToken.hasMoreTokens())
        {
          subStatus += strToken.nextToken();
        }        
      }      
      
      // Caps the value at 255 characters. For example, a 300-character input keeps its first 255.
      if (subStatus.length() > 255)
      {
        //maximum length of sub_status_code in database
        subStatus = subStatus.substring(0, 255);
      }
      this.subStatusCode = subStatus;
    }
  }
  
  /*
   * Sets the restartReason field of an instance using the passed test data obj
   */
  public void setRestartReason(TestAppointmentData testData)
  {
    /*
     * If there is no appt data associated with this status, can't calculate
     * restart reason
     */
    if (testData == null)
    {
      return;
    }
    
    /*
     * Only care about restart reason for the running status
     */
    if (statusCode != 20)
    {
      return;
    }
    
    // Starts from the current value, so a test status other than 31, 32 or 33 leaves the reason as
    // it was.
    int restartRsn = restartReason;
    int testStatusCode = testData.getStatusCode();
    String subStatusCode;

    // Status 33 maps to 3 for "Client Failed", to no change for "Exit On Confirmation", and to 0
    // for any other sub status or a null one.
    if (testStatusCode == 33)
    {
      subStatusCode = testData.getSubStatus();
      
      /*
       * If system error had client failed sub status
       * then restart reason is fatal error
       */
      if ((subStatusCode != null)
        && (subStatusCode.equals("Client Failed")))
      {
        restartRsn = 3;
      }
      /*
       * If system error had exit on confirm sub status then
       * no restart reason is calculated
       */
      else if ((subStatusCode != null)
        && (subStatusCode.equals("Exit On Confirmation")))
      {
        ; // no restart reason is calculated
      }
      else
      {
        restartRsn = 0;
      }
    }
    else if (testStatusCode == 32)
    {
      restartRsn = 1;
    }
    else if (testStatusCode == 31)
    {
      restartRsn = 2;
    }
    
    restartReason = restartRsn;
  }
  
  /**
   * @return Returns the prometricAppointId.
   */
  public String getPrometricAppointId()
  {
    return prometricAppointId;
  }
  /**
   * @param prometricAppointId the prometricAppointId to set.
   */
  public void setPrometricAppointId(String prometricAppointId)
  {
    this.prometricAppointId = prometricAppointId;
  }
  
  /**
   * @return Returns the testCenterCode.
   */
  public String getTestCenterCode()
  {
    return testCenterCode;
  }
  /**
   * @param testCenterCode the testCenterCode to set.
   */
  public void setTestCenterCode(String testCenterCode)
  {
    this.testCenterCode = testCenterCode;
  }
  
  /**
   * @return Returns the testCenterLabCode.
   */
  public String getTestCenterLabCode()
  {
    return testCenterLabCode;
  }
  /**
   * @param testCenterLabCode the testCenterLabCode to set.
   */
  public void setTestCenterLabCode(String testCenterLabCode)
  {
    this.testCenterLabCode = testCenterLabCode;
  }
  
  /**
   * @return Returns the testCenterSeatCode.
   */
  public String getTestCenterSeatCode()
  {
    return testCenterSeatCode;
  }
  /**
   * @param testCenterSeatCode the testCenterSeatCode to set.
   */
  public void setTestCenterSeatCode(String testCenterSeatCode)
  {
    this.testCenterSeatCode = testCenterSeatCode;
  }
}
