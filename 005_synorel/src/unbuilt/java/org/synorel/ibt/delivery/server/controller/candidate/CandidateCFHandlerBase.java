package org.synorel.ibt.delivery.server.controller.candidate;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Properties;

import javax.ejb.EJBException;

import org.synorel.ibt.cf.common.CFAppException;
import org.synorel.ibt.cf.server.CFRequestHandler;
import org.synorel.ibt.delivery.common.componentdata.ADAParameters;
import org.synorel.ibt.delivery.common.componentdata.IbtStartParameters;
import org.synorel.ibt.delivery.common.componentdata.PrometricStartParameters;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientInstruction;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ClientStarted;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ServerInstruction;
import org.synorel.ibt.delivery.server.common.exception.DatabaseAccessException;
import org.synorel.ibt.delivery.server.common.exception.ShutdownException;
import org.synorel.ibt.delivery.server.common.paramdata.FormExclusionData;
import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.delivery.server.common.paramdata.TestAppointmentData;
import org.synorel.ibt.delivery.server.common.paramdata.TestSessionData;
import org.synorel.ibt.delivery.server.common.paramdata.TimeMultiplierData;
import org.synorel.ibt.delivery.server.model.common.FormRelationshipData;
import org.synorel.ibt.delivery.server.model.result1.Result1AccessTestSessionIF;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.external.services.prometric.POSTParameter;
import org.synorel.ibt.external.services.prometric.TestLaunchService;
import org.synorel.ibt.registration.RegData;
import org.synorel.ibt.registration.RegistrationException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This process provides functionality for the CandidateCF that is common between
 * initial startup (new and recovery) and advanced launch.   It encapsulates the FFCC process of
 * starting the test.
 */
public abstract class CandidateCFHandlerBase implements CFRequestHandler
{
  private static final Logger log = LoggerFactory.getLogger(CandidateCFHandlerBase.class);
  private static final long serialVersionUID = -473193243373626010L;

  /** reference to the CandidateManager */
  private CandidateManagerIF candidateManager;

  /** candidate's test appointment data */
  private TestAppointmentData appointData;

  /** Values from prometric related to the launch of a Candidate. */
  private TestLaunchService testLaunchService;

  /**
   * constructs a <code>CandidateCFHandlerBase</code> object.
   */
  public CandidateCFHandlerBase()
  {
  }

  /**
   * Initialization hook for the CF components; currently does nothing.
   * @throws Exception
   *           if an error occurs.
   */
  public static void init() throws Exception
  {
  }

  /**
   * This method is called when a "ClientStarted" or event is received from the
   * client by the associated "Candidate Controller";
   * In this case it is a handler But the implementation remains the same as Candidate Controller.
   *
   * @param instruction Initial startup instruction
   * @return The server instructions will be returned.
   *
   * @throws RemoteException
   */
  protected Object processClientStarted(ServerInstruction instruction) throws RemoteException
  {
    try
    {
      log.info("Test Startup Process (ClientStarted): started ......");

      // The cast assumes the caller only routes ClientStarted instructions here; any other
      // ServerInstruction fails with a ClassCastException, which none of the catch blocks below
      // handles.
      IbtStartParameters startParams = ( (ClientStarted) instruction).getStartParams();

      //Set the Local Mode based on value in prometric file
      startParams.setLocalMode( (testLaunchService.getLocalMode() != null) && testLaunchService.getLocalMode().equalsIgnoreCase("true"));

      /**
       * Adjust the registration system id if it is a review launch
       */
      String registrationSystemId = startParams.getRegistrationSystemId();

      if (startParams.isReviewLaunch())
      {
        // The "_RV" suffix keys the review session apart from the original one, so the recovery
        // delete and the appointment lookup below act on the review record. For example, an id of
        // "R123" becomes "R123_RV".
        registrationSystemId += "_RV";

        if (startParams.isDeleteRecovery())
        {
          ServerUtility.getResult1AccessTestSession().deleteRecovery(startParams.getCandidateId(), registrationSystemId, true);
        }
      }

      //Check Registration Status
      TestAppointmentData appointmentData = ServerUtility.getResult1AccessTestSession().getAppointmentData(startParams.getCandidateId(),
                                                                                                               registrationSystemId,
                                                                                                               false);
      // A status of 504 stops the launch: the candidate manager is cleared first, then the thrown
      // ShutdownException is turned into client instructions by processShutdownException.
      if (appointmentData != null && appointmentData.getStatusCode() == 504)
      {
        getCandidateManager().clear();
        throw new ShutdownException("You have tried to recover a completed test session (status = " + appointmentData.getStatusCode() + ").");
      }

      /**
       * Set the PrometricStartParameters on the startParams object.
       */
      startParams.setPrometricStartParameters(new PrometricStartParameters(testLaunchService.getLabcode(),
          testLaunchService.getSitecode(),
          testLaunchService.getSeatcode(),
          testLaunchService.getAlertURL(),
          testLaunchService.getStatusURL(),
          testLaunchService.getPrometricToken()));

      /** Load registration data */
      RegData registrationData = ServerUtility.getResult1AccessRegistration().getRegistrationData(startParams.getCandidateId(),
          startParams.getRegistrationSystemId());

      //Load package
      PackageAdminData loadedPackage = ServerUtility.getCacheAccessCF().getLoadedPackage(startParams.getPackageId());

      /**
       * Make sure the appropriate package and registration system id is set on the startParams object
       */
      if (startParams.isReviewLaunch())
      {
        //Load appoint data
        TestAppointmentData reviewAppointmentData = ServerUtility.getResult1AccessTestSession().getAppointmentData(startParams.getCandidateId(),
                                                                                                                        registrationSystemId,
                                                                                                                        false);

        // The appointment kept for CPU time tracking and for persistClientProperty changes only
        // when the review record exists; otherwise the value set earlier through
        // setAppointmentData stays in place.
        if (reviewAppointmentData != null)
        {
          appointData = reviewAppointmentData;
        }

        //Have the loaded Package is null, load populate with appropriate package
        if (loadedPackage == null)
        {
          // When the package is not in the cache during review, it is taken from the candidate
          // process that is in review. The lookup uses the id without the suffix, because the
          // start params are only updated further down.
          CandidateManagerIF candManager = ServerUtility.getCandidateManagerProcessInReview(startParams.getCandidateId(), startParams.getRegistrationSystemId());

          loadedPackage = candManager.getProcessData().getPackageAdminData();
        }

        /**
         * If the package has a different id for review, set the packge id on the start params object
         */
        if (loadedPackage.getReviewPkgId() != null)
        {
          startParams.setPackageId(loadedPackage.getReviewPkgId());
        }

        /**
         * Make sure the registration system id on the start params is set appropriately
         */
        startParams.setRegistrationSystemId(registrationSystemId);
      }
      else
      {
        // An explicit constraint on the start params takes priority. After that comes the
        // registration's delivery group, unless it is "NA" or blank, and then "000" for Legacy
        // packages. If none of these apply, the constraint stays unset.
        if (startParams.getPrebuiltObjectConstraint() == null || startParams.getPrebuiltObjectConstraint().isEmpty())
        {
          // The "NA" check comes first, and a null delivery group id throws NullPointerException
          // here.
          if (!registrationData.getDeliveryGroupId().equals("NA") && registrationData.getDeliveryGroupId().trim().length() != 0)
          {
            String da = registrationData.getDeliveryGroupId();
            startParams.setPrebuiltObjectConstraint(da);
          }
          else if (loadedPackage != null && loadedPackage.getPkgStructure().equals("Legacy"))
          {
            startParams.setPrebuiltObjectConstraint("000");
          }
        }

        // An admin code that the launch already supplies is never overwritten by the
        // registration's administration id.
        if (startParams.getAdminCode() == null || startParams.getAdminCode().isEmpty())
        {
          if (registrationData.getAdministrationId() != null)
          {
            startParams.setAdminCode(registrationData.getAdministrationId());
          }
        }
      }

      /**
       * Get the excluded forms
       */
      if (!startParams.isReviewLaunch())
      {
        if (loadedPackage != null)
        {
          FormExclusionData formExclusionData = ServerUtility.getCacheAccessCF().getFormExclusionData(loadedPackage.getProgramSystemCode(),
                                                                                                          startParams.getCandidateId(),
                                                                                                          loadedPackage.getURL());

          //Check if there is exclusion data
          if (formExclusionData != null)
          {
            // The list is raw so that the full form codes found through relationships can be added
            // next to the excluded form codes.
            List formList = new ArrayList();

            //Flag used to determine where exclusion csv file came from
            boolean relationshipFound = false;

            for (String exclusionForm : (List<String>) formExclusionData.getFormList())
            {
              formList.add(exclusionForm);

              //Check to see if there are parent forms
              List<FormRelationshipData> formRelationshipList = ServerUtility.getCacheAccessCF().getFormRelationship(startParams.getPackageId(), exclusionForm);

              // This is set again for every excluded form, so the source label shows only whether
              // the last form in the list had any relationships.
              relationshipFound = (formRelationshipList.size() > 0);

              // The two-year cutoff is computed from the current time. For example, a launch in
              // March excludes related forms created after March of two years earlier.
              Calendar fromDateLimit = Calendar.getInstance();
              fromDateLimit.add(Calendar.YEAR, -2);

              for (FormRelationshipData relationshipData : formRelationshipList)
              {
                /**
                 * Only exclude relationships with a create time that is less than 2 years old
                 */
                if (fromDateLimit.getTimeInMillis() < relationshipData.getCreateTime())
                {
                  /** Find the full form code for database relationship */
                  List<String> fullRelFormCodeList = ServerUtility.getCacheAccessCF().findFullFormCode(startParams.getPackageId(), startParams.getAdminCode(),
                                                                                                           relationshipData.getRelatedFormCode());
                  /** Exclude all full form codes returned. */
                  formList.addAll(fullRelFormCodeList);
                }
              }
            }

            startParams.setExcludeForms(formList);
            // The source label is the exclusion file name, with ", Database" appended when
            // relationship rows added forms. For example: "excl.csv, Database".
            startParams.setExcludeFormsSource(formExclusionData.getFileName() + (relationshipFound ? ", Database" : ""));
          }
        }
      }

      /*
       * Start the test on the candidate manager
       */
      candidateManager.startTest(startParams);

      /*
       * Send the "clientStarted" instruction to candidate manager
       */
      ClientInstruction[] instructions = candidateManager.sendInstruction(instruction);

      //Set the test appointment data for cpu time tracking
      ActiveCandidateProcess.setCpuTime(appointData.getCandidateId(), appointData.getRegistrationSystemId());

      // Once the test has started, the ClientStarted instruction is forwarded to the candidate
      // manager. CPU tracking then uses appointData, so that field must be set by this point;
      // otherwise a NullPointerException is thrown.
      log.info("Test Startup Process (ClientStarted): done");

      return instructions;
    }
    catch (RegistrationException e)
    {
      // Registration failures go through the same client response as database errors.
      return processDatabaseAccessException(new DatabaseAccessException(e.getMessage()));
    }
    catch (DatabaseAccessException e)
    {
      return processDatabaseAccessException(e);
    }
    catch (ShutdownException e)
    {
      return processShutdownException(e);
    }
  }

  /**
   * This method is called when a "SendBatch" or event is received from the
   * client by the associated "Candidate Controller".
   *
   * @param instruction The "SendBatch" instruction that was received
   * @return The server instructions will be returned.
   * @throws RemoteException rmi remote exception
   */
  protected Object processSendBatch(ServerInstruction instruction) throws RemoteException
  {
    try
    {
      ClientInstruction[] instructions = candidateManager.sendInstruction(instruction);

      /**
       * Add additional instructions from the ActiveCandidateProcess.
       */
      if (appointData != null)
      {
        // Manual instructions queued for this candidate are appended after the instructions from
        // the candidate manager, and the queue is then cleared so that each one is sent only once.
        ClientInstruction[] manualInstructions = ActiveCandidateProcess.getInstruction(appointData.getCandidateId(), appointData.getRegistrationSystemId());

        if (manualInstructions != null)
        {
          ArrayList temp = new ArrayList();

          // A null or empty result from the manager still allows the manual instructions to be
          // sent on their own.
          if (instructions != null && instructions.length > 0)
          {
            temp.addAll(Arrays.asList(instructions));
          }

          for (ClientInstruction manualInstruction : manualInstructions)
          {
            temp.add(manualInstruction);

            log.info("Manual Instruction Sent: {}", manualInstruction);
          }

          instructions = new ClientInstruction[temp.size()];

          temp.toArray(instructions);

          /** Reset the manual instruction values */
          ActiveCandidateProcess.setInstruction(appointData.getCandidateId(), appointData.getRegistrationSystemId(), null);
        }
      }

      //Set the test appointment data for cpu time tracking
      if (appointData != null)
      {
        ActiveCandidateProcess.setCpuTime(appointData.getCandidateId(), appointData.getRegistrationSystemId());
      }

      return instructions;
    }
    catch (DatabaseAccessException e)
    {
      return processDatabaseAccessException(e);
    }
    catch (EJBException e)
    {
      // A ShutdownException wrapped in an EJBException is unwrapped and handled as a shutdown. Any
      // other EJBException is rethrown unchanged.
      if(e.getCause() != null && e.getCause() instanceof ShutdownException)
      {
        return processShutdownException( (ShutdownException) e.getCause() );
      }

      throw e;
    }
    catch (ShutdownException e)
    {
      return processShutdownException(e);
    }
  }

  /**
   * This method is called when an unexpected "DatabaseAccessException" has occurred.
   *
   * @param exception The unexpected exception that occurred
   * @return The appropriate "ServerInstruction" for the current layout will be returned.
   */
  protected abstract ClientInstruction[] processDatabaseAccessException(DatabaseAccessException exception);

  /**
   * This method is called when a "ShutdownException" has occurred.
   *
   * @param exception The "ShutdownException" that occurred
   * @return The appropriate "ServerInstruction" for the current context will
   * be returned.
   */
  protected abstract ClientInstruction[] processShutdownException(ShutdownException exception);

  /**
   * This method is called to add all the prometric url parameter values to the
   * IBT Client Properties file.
   *
   * @param properties The IBT Client properties for the registration.
   */
  protected void addPropsSetDuringLaunch(Properties properties)
  {
    for (POSTParameter launchParameter : testLaunchService.getParameters())
    {
      // Each launch parameter is stored under the "ibt.testlaunch.param." prefix. Parameters with
      // null values are skipped, because Properties rejects null values.
      String propName = "ibt.testlaunch.param." + launchParameter.getParamName();
      String paramValue = launchParameter.getParamValue();

      if(paramValue != null)
      {
        properties.setProperty(propName, paramValue);
      }
    }
  }

  /**
   * Stores the IbtClientProperties back to the database and session record for
   * a candidate.  This method is called in the case that a property has been
   * set dynamically during the test and there is a need to persist this
   * information in the case of a crash.
   *
   * @param properties The IBT Client Properties for the association registration.
   */
  protected void persistClientProperty(Properties properties)
  {
    Result1AccessTestSessionIF testSession = ServerUtility.getResult1AccessTestSession();

    // Each save adds a new session record with the next sequence number instead of overwriting an
    // earlier one. The 5 passed below is the record type for these properties.
    int nextSeq = testSession.getSessionRecordNextSeq(appointData.getCandidateId(), appointData.getRegistrationSystemId());

    TestSessionData sessionData = new TestSessionData(appointData.getCandidateId(),
        appointData.getRegistrationSystemId(),
        5,
        nextSeq);

    /** Convert and compress data */
    byte[] propertiesByte = ServerUtility.convertObjectToByte(properties);
    byte[] compressedProperties = ServerUtility.compressData(propertiesByte);
    // Both the uncompressed and compressed lengths are stored so the data can be restored later.
    sessionData.setRecoveryData(compressedProperties, propertiesByte.length, compressedProperties.length);

    /** Insert session record */
    testSession.insertSessionRecordData(sessionData);
  }

  /**
   * This method is called to get the ADA details given in the registration.
   * Codes 84 and 100001 to 100004 set values in the TimeMultiplierData object and any
   * unrecognized codes will be put into the ADA additional code list.
   *
   * @param registrationData The registration for which we want the ADA parameters
   * @return An ADAParameters object that contains additional ADA parameters to consider when
   * processing the test (accommodations).
   */
  protected ADAParameters getADAParameters(RegData registrationData)
  {
    // This returns null when the candidate is not ADA or has no parameters, so callers must check
    // for null.
    ADAParameters adaParameters = null;

    if (registrationData.isAdaCandidate() && registrationData.getAdaParameters() != null)
    {
      adaParameters = new ADAParameters();
      TimeMultiplierData tmObj = new TimeMultiplierData();
      List<String> additionalADACodeList = new ArrayList<String>();
      RegData.ADAParameter[] ada_Parameters = registrationData.getAdaParameters();

      for (int i = 0; i < ada_Parameters.length; i ++)
      {
        log.info("ADA Option {}: {}", i, ada_Parameters[i]);

        String adaCode = ada_Parameters[i].getCode();

        // take appropriate action for the code value
        log.info("Code = {}", adaCode);

        // A null code throws NullPointerException here.
        if (adaCode.equals("20"))
        {
          adaParameters.setScreenMagnificationActive(true);
        }
        else if (adaCode.equals("21"))
        {
          adaParameters.setColorFilteringActive(true);
        }
        else if (adaCode.equals("22"))
        {
          adaParameters.setVoicingActive(true);
        }
        else if (adaCode.equals("32"))
        {
          adaParameters.setUnlimitedUntimedBreakAllowed(true);
        }
        else if (adaCode.equals("84"))
        {
          /** use the given TimeMultiplier value, or the default when it is missing or zero */
          if ( (ada_Parameters[i].getTimeMultiplier() != null) && (ada_Parameters[i].getTimeMultiplier().floatValue() != 0.0F))
          {
            // A null or zero multiplier on code 84 falls back to the server default instead of
            // scaling the section time by zero.
            tmObj.setSectionMultiplier(ada_Parameters[i].getTimeMultiplier().doubleValue());
          }
          else
          {
            tmObj.setSectionMultiplier(ServerProperties.getADADefaultTimeMultiplier());
          }
        }
        else if (adaCode.equals("100001"))
        {
          // Codes 100001 to 100004 have no null check, so a missing multiplier throws
          // NullPointerException. Zero values are kept as given.
          tmObj.setGisMultiplier(ada_Parameters[i].getTimeMultiplier().doubleValue());
        }
        else if (adaCode.equals("100002"))
        {
          tmObj.setBreakMultiplier(ada_Parameters[i].getTimeMultiplier().doubleValue());
        }
        else if (adaCode.equals("100003"))
        {
          tmObj.setDirectionMultiplier(ada_Parameters[i].getTimeMultiplier().doubleValue());
        }
        else if (adaCode.equals("100004"))
        {
          tmObj.setItemMultiplier(ada_Parameters[i].getTimeMultiplier().doubleValue());
        }
        else
        {
          additionalADACodeList.add(ada_Parameters[i].getCode());
        }
      }

      /** Add the TimeMultiplier values to the ADAParameters */
      adaParameters.setItemTimeMultiplier(tmObj.getItemMultiplier());

      // Only the item multiplier is copied into the result; the section, GIS, break and direction
      // values set above do not leave this method.
      adaParameters.setAdditionalADAOptions(additionalADACodeList);
    }
    return adaParameters;
  }

  /**
   * gets the reference to the CandidateManager.
   * @return reference to the CandidateManager
   */
  public CandidateManagerIF getCandidateManager()
  {
    return candidateManager;
  }

  /**
   * sets the reference to the CandidateManager.
   * @param candidateManager reference to the CandidateManager
   */
  public void setCandidateManager(CandidateManagerIF candidateManager)
  {
    this.candidateManager = candidateManager;
  }

  /**
   * Check if Candidate Manager is initialized.
   *
   * @throws CFAppException if found CandidateManager isn't initialized.
   */
  public void checkCandidateManagerInitilized(ServerInstruction serverInstruction) throws CFAppException
  {
    if (getCandidateManager() == null)
    {
      // This fails fast when the manager was never set or has been dropped, so handlers do not
      // dereference null.
      throw new CFAppException("CandidateManager isn't initialized or is timeout" + serverInstruction);
    }
  }

  public TestAppointmentData getAppointmentData()
  {
    return appointData;
  }

  public void setAppointmentData(TestAppointmentData appointData)
  {
    this.appointData = appointData;
  }

  public TestLaunchService getLaunchService()
  {
    return testLaunchService;
  }

  public void setLaunchService(TestLaunchService testLaunchService)
  {
    this.testLaunchService = testLaunchService;
  }
}
