/*
 * Prepares and launches a candidate's test session, and relays instruction batches between the
 * client and a candidate manager, as an abstract candidate-framework request handler.
 * processClientStarted resolves appointment, registration and package data. It fills in test
 * codes, test set ids, delivery group, admin code and exclusions on the start parameters, then
 * starts the test through the candidate manager. The manager, appointment data and launch service
 * are shared fields set through setters. testLaunchService must be set before processClientStarted
 * or addPropsSetDuringLaunch, and appointData before persistClientProperty. Subclasses decide
 * which client instructions database and shutdown failures turn into.
 */
package org.synorel.ibt.delivery.server.controller.candidate;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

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
import org.synorel.ibt.delivery.server.common.paramdata.ExclusionData;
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
import org.synorel.ibt.registration.ExtraRegData;
import org.synorel.ibt.registration.RegData;
import org.synorel.ibt.registration.RegistrationException;
import org.synorel.ibt.registration.StatusBroker;
import org.synorel.ibt.registration.ats.ATSExtraRegData;
import org.synorel.ibt.registration.parapro.ParaProExtraRegData;
import org.synorel.ibt.registration.parapro.ParaProGAExtraRegData;
import org.synorel.ibt2.cloud.paraprod.dto.ParaproFormsDTO;
import org.synorel.ibt2.cloud.services.util.ParaproDDBServiceUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class implements the default Candidate Framework RequestHandler.
 * The implemented method will gets called when the specified ServerInstructions
 * are received from the client.
 */
public abstract class CandidateCFHandlerBase implements CFRequestHandler
{

  private static final Logger Log = LoggerFactory.getLogger(CandidateCFHandlerBase.class);

  private static final long serialVersionUID = -473193243373626010L;


  /**
   * Receives the start call and every instruction this handler forwards; it stays null until
   * setCandidateManager is called, which checkCandidateManagerInitialized detects.
   */
  private CandidateManagerIF candidateManager;
  /**
   * Its candidate id and registration system id key CPU-time tracking, queued manual instructions
   * and persisted client properties; it is set through setAppointmentData, or by
   * processClientStarted on a review launch.
   */
  private TestAppointmentData appointData;

  /**
   * Supplies the local-mode flag, the Prometric lab, site and seat codes, URLs, token and the POST
   * launch parameters.
   */
  private TestLaunchService testLaunchService;


  public static void init() throws Exception {}
  /**
   * Turns a database failure into the instructions returned to the client; registration failures
   * also arrive here, wrapped as DatabaseAccessException.
   */
  protected abstract ClientInstruction[] processDatabaseAccessException(DatabaseAccessException ae);
  /**
   * Turns a shutdown condition into client instructions, including a ShutdownException that
   * arrives as the cause of an EJBException.
   */
  protected abstract ClientInstruction[] processShutdownException(ShutdownException e);
  public void timeout() throws Exception {}



  /**
   * Handles the client's start instruction: it completes the start parameters, starts the test,
   * forwards the instruction and returns the manager's reply, or the subclass's result when a
   * handled exception occurs.
   */
  protected Object processClientStarted(ServerInstruction inst) throws RemoteException
  {


    try
    {
      Log.info("Test Startup Process (ClientStarted): started ......");
      IbtStartParameters ibtParam = ((ClientStarted) inst).getStartParams();

      // Local mode is on only when the service reports "true" in any letter case; null or any
      // other text gives false.
      boolean isLocalMode = testLaunchService.getLocalMode() != null && testLaunchService.getLocalMode().equalsIgnoreCase("true")?true:false;
      ibtParam.setLocalMode(isLocalMode);

      String regSysId = ibtParam.getRegistrationSystemId();
      String ipAddress = ((ClientStarted) inst).getIpAddress();

      // Review launches work under a separate id with "_RV" appended ("ABC" becomes "ABC_RV"),
      // keeping review recovery and appointment data apart from the live session; recovery is
      // deleted first if requested.
      if (ibtParam.isReviewLaunch())
      {
        regSysId += "_RV";
        if (ibtParam.isDeleteRecovery())
        {
          ServerUtility.getResult1AccessTestSession().deleteRecovery
                  (ibtParam.getCandidateId(), regSysId, true);
        }
      }

      // On review this reads the suffixed appointment; the result is dereferenced on the next line
      // without a null check, so an appointment must exist.
      TestAppointmentData latestAppData = ServerUtility.getResult1AccessTestSession().getAppointmentData
              (ibtParam.getCandidateId(), regSysId, false);

      // 504: the test session has already been completed
      if (latestAppData.getStatusCode() == StatusBroker.STATUS_CODE_COMPLETED_RESULTS_COLLECTOR_WO_XML_RESULTS)
      {
        // The candidate manager is cleared before throwing; the ShutdownException is caught below
        // and handed to processShutdownException.
        getCandidateManager().clear();
        throw new ShutdownException("You have tried to recover a completed test session (status = " + latestAppData.getStatusCode() + ").");
      }

      PrometricStartParameters prometricParameters = new PrometricStartParameters(testLaunchService.getLabcode()
              , testLaunchService.getSitecode(), testLaunchService.getSeatcode(), testLaunchService.getAlertURL()
              ,testLaunchService.getStatusURL(), testLaunchService.getPrometricToken());
      ibtParam.setPrometricStartParameters(prometricParameters);

      // Registration data is looked up with the unsuffixed id, because the start parameters only
      // receive the suffixed id further down.
      RegData regData = ServerUtility.getResult1AccessRegistration().getRegistrationData
              (ibtParam.getCandidateId(), ibtParam.getRegistrationSystemId());


      // The cache may return null here; review launches fall back to the review process, while the
      // non-review path dereferences it when test set ids must be resolved.
      PackageAdminData pkgAdminData = ServerUtility.getCacheAccess().getLoadedPackage
              (ibtParam.getPackageId());

      if (ibtParam.isReviewLaunch())
      {
        // Same arguments as latestAppData; the field is replaced only when a record comes back, so
        // a previously set appointment survives a null result.
        TestAppointmentData data = ServerUtility.getResult1AccessTestSession().
                getAppointmentData(ibtParam.getCandidateId(), regSysId, false);
        if (data != null)
        {
          this.appointData = data;
        }

        if (pkgAdminData == null)
        {
          // Fallback for review: the package comes from the candidate manager process in review,
          // found by the unsuffixed registration id.
          CandidateManagerProcess process =
                  ServerUtility.getCandidateManagerProcessInReview(ibtParam.getCandidateId(),
                          ibtParam.getRegistrationSystemId());
          pkgAdminData = process.getProcessData().getPackageAdminData();
        }

        // From here on the start parameters carry the "_RV" id used for the review session.
        ibtParam.setRegistrationSystemId(regSysId);
      }
      else
      {
        // Test set ids are resolved only while the appointment has none; once stored, later
        // launches skip this block.
        if (latestAppData.getTestSetId() == null)
        {
          ExtraRegData extraRegData = ServerUtility.getResult1AccessRegistration().getExtraRegData
                  (ibtParam.getCandidateId(), ibtParam.getRegistrationSystemId());
          if (extraRegData instanceof ATSExtraRegData) {
            ATSExtraRegData atsExtraRegData = (ATSExtraRegData) extraRegData;
            if (atsExtraRegData.getExtraParameters() != null) {
              // Extra parameters are ';'-separated entries; the first entry starting with
              // "TestCode" yields the text after its first comma, e.g. "TestCode, A|B" gives
              // "A|B", passed with a pipe delimiter pattern.
              String[] subParameters = atsExtraRegData.getExtraParameters().split(";");
              for (String subParameter: subParameters) {
                if (subParameter.startsWith("TestCode")) {
                  latestAppData.setTestCode(subParameter.substring(subParameter.indexOf(",") + 1).trim(), "\\|");
                  break;
                }
              }
            }
          }
          // With no test code from registration, a non-composite package uses the first six
          // characters of its id, e.g. "ABC123XYZ" gives "ABC123"; the id must be at least six
          // characters long.
          if (latestAppData.getTestCodeList().isEmpty() && !pkgAdminData.isCompositePackage()) {
            String testCode = pkgAdminData.getPkgId().substring(0, 6);
            latestAppData.setTestCode(testCode, ",");
          }
          // Composite packages get the same six-character fallback only when their type is
          // "DRAFT".
          if (latestAppData.getTestCodeList().isEmpty() && pkgAdminData.isCompositePackage() && pkgAdminData.getPkgType().equals("DRAFT")) {
            String testCode = pkgAdminData.getPkgId().substring(0, 6);
            latestAppData.setTestCode(testCode, ",");
          }

          // An empty list means no source produced a test code; the launch is aborted and the
          // exception reaches processShutdownException below.
          if (latestAppData.getTestCodeList().isEmpty()) {
            Log.info("Test code list is empty");
            ShutdownException shutdownExp = new ShutdownException("There is an error on the iBT server.  Please inform the administrator that \n" +
                    "your test must be launched again.  You will be able to continue from the \n" +
                    "point where the error occurred.");
                    throw shutdownExp;
          }
          List<String> testSetIdList = new ArrayList<String>();
          // Every test code must map to a test set id in the package; a single miss aborts the
          // whole launch.
          for (String testCode : latestAppData.getTestCodeList()) {
            String testSetId = pkgAdminData.findTestSetId(testCode);
            if (testSetId == null ) {
              Log.info("Can't find the test set Id (TSS) for the test-code={}", testCode);
              ShutdownException shutdownExp = new ShutdownException("There is an error on the iBT server.  Please inform the administrator that \n" +
                      "your test must be launched again.  You will be able to continue from the \n" +
                      "point where the error occurred.");
              throw shutdownExp;
            }
            Log.info("Resolved the test-set-Id={} for the test-code={}", testSetId, testCode);
            testSetIdList.add(testSetId);
          }
          // The ids are stored in the order the package's sortTestSetList returns, not the order
          // of the test codes.
          latestAppData.setTestSetIdList(pkgAdminData.sortTestSetList(testSetIdList));
          // A client IP, when present, is stored as the seat code; the log line below reports the
          // launch service's seat code instead.
          if (ipAddress != null)
          {
            latestAppData.setTestCenterSeatCode(ipAddress);
          }
          Log.info(" seatcode set for  ApptID = {}, SeatCode = {}", latestAppData.getCandidateId(), testLaunchService.getSeatcode());
          // The appointment with its resolved test codes, test set ids and seat code is saved
          // before the test starts.
          ServerUtility.getResult1AccessTestSession().createOrUpdateAppointment
                  (latestAppData, 10);
        }

        // The delivery group comes from the parameters, else from registration unless it is "NA"
        // or blank, else "000" for Legacy packages; otherwise it stays empty. The registration
        // value must not be null.
        if (ibtParam.getDeliveryGroupId() == null || ibtParam.getDeliveryGroupId().isEmpty())
        {
          // if the dg id is NA, set the group id to 000 for legacy packages only
          if (!regData.getDeliveryGroupId().equals("NA") &&
                  (regData.getDeliveryGroupId().trim().length() != 0)) {
            ibtParam.setDeliveryGroupId(regData.getDeliveryGroupId());
          } else if (pkgAdminData != null && pkgAdminData.getPkgStructure().equals("Legacy")) {
            // set Delivery group ID if this is Legacy package
            ibtParam.setDeliveryGroupId("000");
          }
        }

        // The admin code is taken from registration only when the parameters lack one and
        // registration has one.
        if (ibtParam.getAdminCode() == null || ibtParam.getAdminCode().isEmpty())
        {
          if (regData.getAdministrationId() != null)
          {
            ibtParam.setAdminCode(regData.getAdministrationId());
          }
        }


      }


      // determine here for exclusions
      if (!ibtParam.isReviewLaunch() && pkgAdminData != null)
      {
        // for ParaPro candidates the excluded form codes are pulled from the database by customer profile id
        List<String> exFormList;
        ExclusionData data;

        // Exclusions apply only to non-review launches with a known package and are gathered per
        // test set id, whose first six characters give the test code.
        for (String testSetId: latestAppData.getTestSetIdList()) {
          ExtraRegData extraRegData = ServerUtility.getResult1AccessRegistration()
                  .getExtraRegData(ibtParam.getCandidateId(), ibtParam.getRegistrationSystemId());
          String testCode = testSetId.substring(0, 6);
          String formCode;
          // ParaPro candidates exclude the forms already delivered for their customer profile and
          // test code; the loop then continues, skipping the file-based exclusion below.
          if (extraRegData instanceof ParaProExtraRegData || extraRegData instanceof ParaProGAExtraRegData) {
            String profileId;
            if (extraRegData instanceof ParaProExtraRegData) {
              profileId = ((ParaProExtraRegData) extraRegData).getCustomerProfileNumber();
            } else {
              profileId = ((ParaProGAExtraRegData) extraRegData).getCustomerProfileNumber();
            }
            ParaproFormsDTO data2 =  ParaproDDBServiceUtil.getCustomerAndTestCodeDeliveredForms(profileId, testCode);
            Log.info("Test Startup Process (ClientStarted): ParaPro exclude forms = {}" , data2.getDeliveredForms());
            ibtParam.setExcludeForms(data2.getDeliveredForms());

            continue;
          }

          //find the exclude file
          //and return the Map of form, AuId
          data = ServerUtility.getCacheAccess().getExclusionData
              (pkgAdminData.getPkgStructure(), pkgAdminData.getProgramSystemCode(), testCode, ibtParam.getCandidateId(), pkgAdminData.getURL());
          // A null result means no exclusions for this test code; the cache lookup is keyed by
          // package structure, program code, test code, candidate and package URL.
          if (data != null) {
            // Legacy packages exclude whole forms, plus the full form codes of every form related
            // to each excluded form.
            if (pkgAdminData.getPkgStructure().equals("Legacy")) {
              exFormList = new ArrayList<String>();
              boolean isRelatedFormFound = false;
              for (Iterator<String> iterator = data.getFormList().iterator(); iterator.hasNext(); )
              {
                formCode = iterator.next();
                exFormList.add(formCode);
                List<FormRelationshipData> list =
                        ServerUtility.getCacheAccess().getFormRelationship(ibtParam.getPackageId(), formCode);
                // Reassigned for each form, so the source suffix reflects the last form examined,
                // e.g. "file.xml, Database".
                isRelatedFormFound = list.size() > 0 ? true : false;
                for (Iterator<FormRelationshipData> iterator2 = list.iterator(); iterator2.hasNext(); )
                {
                  FormRelationshipData formRelData = iterator2.next();
                  List<String> relatedFormList =
                          ServerUtility.getCacheAccess().findFullFormCode(ibtParam.getPackageId(), testSetId,
                                  ibtParam.getAdminCode(), formRelData.getRelatedFormCode());
                  exFormList.addAll(relatedFormList);
                }
              }
              ibtParam.setExcludeForms(testCode, exFormList);
              String source = data.getFileName() + (isRelatedFormFound ? ", Database" : "");
              ibtParam.setExcludeSource(source);
            } else {
              // Non-Legacy packages exclude by the AU map from the exclusion data instead of by
              // form list.
              ibtParam.setExcludeAUs(testCode, data.getAUMap());
              ibtParam.setExcludeSource(data.getFileName());
            }
          }
        }

      }

      // The test starts with the completed parameters; only then is the ClientStarted instruction
      // itself forwarded, and its reply is returned.
      candidateManager.startTest(ibtParam);

      Object retInst = candidateManager.sendInstruction(inst);
      // appointData must be non-null here; this method sets it only on review launches, so other
      // launches depend on setAppointmentData having been called.
      ActiveCandidateProcess.setCpuTime(this.appointData.getCandidateId(),
              this.appointData.getRegistrationSystemId());

      Log.info("Test Startup Process (ClientStarted): done");
      return retInst;

    }
    catch (RegistrationException e)
    {
      // A registration failure is reported as a database failure that carries the same message.
      return processDatabaseAccessException(new DatabaseAccessException(e.getMessage()));
    }
    catch (DatabaseAccessException e)
    {
      return processDatabaseAccessException(e);
    }
    catch (EJBException e)
    {
      // A ShutdownException wrapped by the EJB layer is unwrapped and handled; any other
      // EJBException propagates unchanged.
      if (e.getCause() != null && e.getCause() instanceof ShutdownException)
      {
        return processShutdownException( (ShutdownException) e.getCause());
      }
      else
      {
        throw e;
      }
    }
    catch (ShutdownException e)
    {
      return processShutdownException(e);
    }

  }

  /**
   * Forwards a batch to the candidate manager, appends any manual instructions queued for this
   * appointment and refreshes its CPU time.
   */
  protected Object processSendBatch(ServerInstruction inst) throws
    RemoteException
  {
    try
    {
      ClientInstruction[] retInst = candidateManager.
        sendInstruction(inst);

      if (this.appointData != null)
      {
        // Manual instructions are queued on ActiveCandidateProcess, keyed by candidate id and
        // registration system id.
        ClientInstruction[] manualInst =
          ActiveCandidateProcess.getInstruction(appointData.getCandidateId(),
          appointData.getRegistrationSystemId());
        if (manualInst != null)
        {
          ArrayList instList = new ArrayList();
          // The manager's instructions come first and manual ones follow; a null or empty reply
          // yields only the manual instructions.
          if (retInst != null && retInst.length > 0)
          {
            instList.addAll(Arrays.asList(retInst));
          }
          for (int i = 0; i < manualInst.length; i++)
          {
            instList.add(manualInst[i]);
            Log.info("Manual Instruction Sent={}", manualInst[i]);
          }
          retInst = new ClientInstruction[instList.size()];
          instList.toArray(retInst);
          // The queue is reset to null so the same manual instructions are not sent again with the
          // next batch.
          ActiveCandidateProcess.setInstruction(appointData.getCandidateId(),
            appointData.getRegistrationSystemId(), null);
        }
      }
      // CPU time is refreshed only when an appointment is known, so a batch without one still
      // succeeds.
      if (this.appointData != null)
      {
        ActiveCandidateProcess.setCpuTime(this.appointData.getCandidateId(),
                this.appointData.getRegistrationSystemId());
      }

      return retInst;
    }
    // handle the shutdown condition caused by ending the test section
    catch (DatabaseAccessException e)
    {
      return processDatabaseAccessException(e);
    }
    catch (EJBException e)
    {
      if (e.getCause() != null && e.getCause() instanceof ShutdownException)
      {
        return processShutdownException( (ShutdownException) e.getCause());
      }
      else
      {
        throw e;
      }
    }
    catch (ShutdownException e)
    {
      return processShutdownException(e);
    }
    catch (Throwable e)
    {
      // Any other throwable is logged and rethrown as is.
      Log.info("processSendBatch(): Throwable", e);
      throw e;
    }
  }


  /**
   * Copies launch POST parameters into the client properties under a prefix, e.g. a parameter
   * "lang" with value "en" becomes "ibt.testlaunch.param.lang=en".
   */
  protected void addPropsSetDuringLaunch(Properties clientProp)
  {
    Vector launchParams = testLaunchService.getParameters();
    for (Object launchParam : launchParams) {
      POSTParameter parameter = (POSTParameter) launchParam;
      String key = "ibt.testlaunch.param." + parameter.getParamName();
      String val = parameter.getParamValue();
      // Null values are skipped because Properties, as a Hashtable, rejects a null value.
      if (val == null) continue;
      clientProp.setProperty(key, val);
    }
  }

  /**
   * Serializes and compresses the properties, then stores them as the next CLIENT_PROPERTIES
   * session record, so each call appends a new sequence number.
   */
  protected void persistClientProperty(Properties clientProp)
  {
    Result1AccessTestSessionIF result1Access =
      ServerUtility.getResult1AccessTestSession();
    int seq = result1Access.getSessionRecordNextSeq
        (appointData.getCandidateId()
         , appointData.getRegistrationSystemId()
         , TestSessionData.CLIENT_PROPERTIES);
    TestSessionData data = new TestSessionData(appointData.getCandidateId(),
            appointData.getRegistrationSystemId(), TestSessionData.CLIENT_PROPERTIES, seq);

    byte[] uncompressedData = ServerUtility.convertObjectToByte(clientProp);
    byte[] compressedData = ServerUtility.compressData(uncompressedData);
    // Both the uncompressed and compressed sizes are stored with the bytes.
    data.setRecoveryData(compressedData, uncompressedData.length,
                         compressedData.length);
    result1Access.insertSessionRecordData(data);
  }

  protected Properties getAPIPPreferences(RegData regData) {
    return regData.getApipPreferences();
  }

  /**
   * Builds accessibility settings from registration; the result is null unless the candidate is
   * marked ADA and has ADA parameters.
   */
  protected ADAParameters getADAParameters(RegData regData)
  {
    ADAParameters adaParameters = null;

    if (regData.isAdaCandidate() && regData.getAdaParameters() != null)
    {
      adaParameters = new ADAParameters();
      TimeMultiplierData timeMultiplierData = new TimeMultiplierData();
      ArrayList<String> additionalADAOptions = new ArrayList<String>();

      RegData.ADAParameter adaParams[] = regData.getAdaParameters();

      for (int i = 0; i < adaParams.length; i++)
      {
        Log.info("ADA Option={}, adaParams={}", i, adaParams[i]);
        String code = adaParams[i].getCode();
        Log.info("Code = {}", code);

        // Supported ADA options in delivery code
        if (code.equals("20"))
        {
          adaParameters.setScreenMagnificationActive(true);
        }
        else if (code.equals("21"))
        {
          adaParameters.setColorFilteringActive(true);
        }
        else if (code.equals("95"))
        {
          adaParameters.setScreenReaderActive(true);
        }
        else if (code.equals("96"))
        {
          adaParameters.setBrailleActive(true);
        }
        else if (code.equals("22"))
        {
          adaParameters.setVoicingActive(true);
        }
        else if (code.equals("32"))
        {
          adaParameters.setUnlimitedUntimedBreakAllowed(true);
        }
        else if (code.equals("84"))
        {
          // Code 84 sets the section multiplier, using the configured default when the value is
          // missing or zero.
          if (adaParams[i].getTimeMultiplier() != null &&
                  adaParams[i].getTimeMultiplier().floatValue() != 0)
          {
            timeMultiplierData.setSectionMultiplier(adaParams[i].getTimeMultiplier().
                    doubleValue());
          }
          else
          {
            timeMultiplierData.setSectionMultiplier
                    (ServerProperties.getADADefaultTimeMultiplier());
          }
        }
        else if (code.equals("100001"))
        {
          // Codes 100001 to 100004 read the time multiplier without a null check, so registration
          // must supply one for them.
          timeMultiplierData.setGisMultiplier(adaParams[i].getTimeMultiplier().
                  doubleValue());
        }
        else if (code.equals("100002"))
        {
          timeMultiplierData.setBreakMultiplier(adaParams[i].getTimeMultiplier().
                  doubleValue());
        }
        else if (code.equals("100003"))
        {
          timeMultiplierData.setDirectionMultiplier(adaParams[i].
                  getTimeMultiplier().
                  doubleValue());
        }
        else if (code.equals("100004"))
        {
          timeMultiplierData.setItemMultiplier(adaParams[i].getTimeMultiplier().
                  doubleValue());
        }
        else
        {
          // Unrecognised codes are kept as text in the additional options list.
          additionalADAOptions.add(adaParams[i].getCode());
        }
      }

      // Of the multipliers collected, only the item multiplier is placed on the result.
      adaParameters.setItemTimeMultiplier(timeMultiplierData.getItemMultiplier());

      adaParameters.setAdditionalADAOptions(additionalADAOptions);

    }

    Log.info("adaParameters={} from CandidateCFHandlerBase ", adaParameters);

    return adaParameters;
  }

  public CandidateManagerIF getCandidateManager()
  {
    return candidateManager;
  }

  public void setCandidateManager(CandidateManagerIF candidateManager)
  {
    this.candidateManager = candidateManager;
  }

  /**
   * Throws CFAppException, with the instruction appended to the message, when no candidate manager
   * has been set.
   */
  public void checkCandidateManagerInitialized(ServerInstruction inst)
          throws CFAppException
  {
    if (getCandidateManager() == null)
    {
      throw new CFAppException("CandidateManager isn't initialized or is timeout" + inst);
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


  public TestLaunchService getLaunchService() {
    return testLaunchService;
  }

  public void setLaunchService(TestLaunchService testLaunchService) {
    this.testLaunchService = testLaunchService;
  }
}
