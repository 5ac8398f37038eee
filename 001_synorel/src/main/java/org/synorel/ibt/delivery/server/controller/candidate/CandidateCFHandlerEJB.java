/*
 * Serves one candidate's client session on the server. handleRequest takes each incoming server
 * instruction, routes it by its numeric type to one of the process methods or forwards it to the
 * candidate manager, and records how long each call took in shared statistics. Authentication
 * (type 2013) loads or creates the appointment record, checks the launch token, builds the client
 * Properties and creates the CandidateManagerEJBImpl that most later instructions are sent to. The
 * instance holds the appointment data, launch service and candidate manager through the base
 * class, plus a pending substatus and a review launch parameter, so authentication has to run
 * before the instructions that use that state. Test completion, client failure, client end, the
 * exception handlers and close tear down the candidate manager and reset the thread context;
 * completion, failure and close also drop the candidate from ActiveCandidateProcess.
 */
package org.synorel.ibt.delivery.server.controller.candidate;

import java.rmi.RemoteException;
import java.security.SecureRandom;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import javax.ejb.CreateException;

import org.synorel.ibt.cacheserver.common.CacheServiceException;
import org.synorel.ibt.cf.common.CFAppException;
import org.synorel.ibt.cf.server.CFSessionContext;
import org.synorel.ibt.delivery.admin.common.instruction.stationinstruction.AuthenticateUserSynchronousResponse;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxy;
import org.synorel.ibt.delivery.common.AuthResponse;
import org.synorel.ibt.delivery.common.JSONUtil.JSONConverter;
import org.synorel.ibt.delivery.common.SiteTypeAttributes;
import org.synorel.ibt.delivery.common.componentdata.ADAParameters;
import org.synorel.ibt.delivery.common.componentdata.AdminAlert;
import org.synorel.ibt.delivery.common.componentdata.ClientAuthenticatedResponse;
import org.synorel.ibt.delivery.common.componentdata.IbtStartParameters;
import org.synorel.ibt.delivery.common.componentdata.OAAMAuthenticatedResponse;
import org.synorel.ibt.delivery.common.componentdata.Program;
import org.synorel.ibt.delivery.common.componentdata.ReviewLaunchParameter;
import org.synorel.ibt.delivery.common.componentdata.StatusAlert;
import org.synorel.ibt.delivery.common.componentdata.StatusUpdateData;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientInstruction;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ForceLRCFailover;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.Shutdown;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.Authenticate;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ClientAdminAlert;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ClientEnded;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ClientFailed;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ClientStarted;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ClientStatusAlert;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.GenerateTest;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.GetCandidateProcess;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.OAAMAuthenticate;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ServerInstruction;
import org.synorel.ibt.delivery.common.serverdata.JarVersionData;
import org.synorel.ibt.delivery.common.serverdata.JarVersionDataProvider;
import org.synorel.ibt.delivery.server.common.exception.CMPNotExistException;
import org.synorel.ibt.delivery.server.common.exception.DatabaseAccessException;
import org.synorel.ibt.delivery.server.common.exception.PSDNotLoadedException;
import org.synorel.ibt.delivery.server.common.exception.PackageNotLoadedException;
import org.synorel.ibt.delivery.server.common.exception.ShutdownException;
import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.delivery.server.common.paramdata.ServerExceptionData;
import org.synorel.ibt.delivery.server.common.paramdata.SessionParameters;
import org.synorel.ibt.delivery.server.common.paramdata.TestAppointmentData;
import org.synorel.ibt.delivery.server.common.paramdata.TestSessionData;
import org.synorel.ibt.delivery.server.config.ConfigParamCache;
import org.synorel.ibt.delivery.server.model.cache.TestCodeMapCache;
import org.synorel.ibt.delivery.server.model.result1.Result1AccessFactory;
import org.synorel.ibt.delivery.server.utility.ServerConstantMapping;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.delivery.server.utility.SitePropertiesUtil;
import org.synorel.ibt.external.clients.prometric.PrometricNotifier;
import org.synorel.ibt.external.services.prometric.TestLaunchService;
import org.synorel.ibt.registration.ExtraRegData;
import org.synorel.ibt.registration.RegData;
import org.synorel.ibt.registration.RegMiscProperties;
import org.synorel.ibt.utilities.common.instruction.TestBuilderStarted;
import org.synorel.ibt.utilities.common.paramdata.ActiveCandidateData;
import org.synorel.util.classutil.StackTraceUtil;
import org.synorel.util.statistics.MovingAverageDoubleStatistic;
import org.synorel.util.str.StringHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.synorel.ibt.registration.StatusBroker;

/**
 * This <code>CandidateCFHandlerEJB</code> represents candidate user session.
 */
public class CandidateCFHandlerEJB extends CandidateCFHandlerBase
{

    /**
     * Shared by every instance; the log lines carry candidate and registration system ids so that
     * the many concurrent sessions can be told apart.
     */
    private static final Logger Log = LoggerFactory
            .getLogger(CandidateCFHandlerEJB.class);

    private static final long serialVersionUID = 8966712552778258275L;
    /**
     * Timing statistics shared by all sessions and filled in the finally block of handleRequest.
     * Each is built with the value 60 * 1000L, which is 60000. This one takes only calls whose
     * instruction type is 2004.
     */
    private static final MovingAverageDoubleStatistic startupStat = new MovingAverageDoubleStatistic(60 * 1000L);
    /**
     * Takes the elapsed time of every handleRequest call that is not type 2004, including calls
     * that end in an exception.
     */
    private static final MovingAverageDoubleStatistic regularStat = new MovingAverageDoubleStatistic(60 * 1000L);
    /**
     * Takes the elapsed time of every handleRequest call, so each call adds one entry here and one
     * entry to either startupStat or regularStat.
     */
    private static final MovingAverageDoubleStatistic overallStat = new MovingAverageDoubleStatistic(60 * 1000L);
    /**
     * Static and shared by all instances: it goes up when handleRequest starts and down in its
     * finally block, so it counts the calls that are inside handleRequest at that moment.
     */
    private static int candidateProcessingCount = 0;
    /**
     * Filled in by doAuthenticate only for review launches. processClientStarted then attaches it
     * to the start parameters, so it is null unless a review authentication came first.
     */
    private ReviewLaunchParameter reviewLaunchParam;
    /**
     * Pending substatus set by processClientStarted when it rejects a workstation clock.
     * processClientEnded reads it ahead of any other source and clears it after one use.
     */
    private String subStatus = null;

    /**
     * Creates a new <code>CandidateCFHandlerEJB</code> instance.
     */
    public CandidateCFHandlerEJB()
    {
    }

    /**
     * Method to initialize static data
     * 
     * @throws Exception
     */
    public static void init() throws Exception
    {
    }

    /**
     * Method for client startup statistics
     * 
     * @return double array
     */
    public static double[] getClientStartStat()
    {
        // Passes the result straight through from the shared startup statistic. The values cover
        // type 2004 calls from every session, not just this one.
        return startupStat.getStats();
    }

    /**
     * Method for client regular connection statistics
     * 
     * @return double array
     */
    public static double[] getRegularStat()
    {
        // Covers every instruction type except 2004, from all sessions.
        return regularStat.getStats();
    }

    /**
     * Method for overall connection statistics
     * 
     * @return double array
     */
    public static double[] getOverallStat()
    {
        // Covers every handled call, whatever its type or outcome.
        return overallStat.getStats();
    }

    /**
     * To get the number of EJBs in handleRequest
     * 
     * @return count
     */
    public static int getProcessingCount()
    {
        // The value is read without synchronization, so it is a snapshot of the count at the time
        // of the read.
        return candidateProcessingCount;
    }

    /**
     * Interface method to handle request(Server Instruction).
     * 
     * @param object Server Instruction object.
     * 
     * @return Object The response for the client.
     */
    public Object handleRequest(final Object object) throws Exception
    {
        // Taken before anything else so that the measured time covers the dispatch, the handler
        // and the exception wrapping.
        final long handleStartTime = System.currentTimeMillis();
        // Decides which statistic the finally block feeds. It is set before the handler runs, so a
        // client start that fails is still counted as a startup.
        boolean clientStart = false;
        // Paired with the decrement in finally, so the count goes back down whether the handler
        // returns or throws.
        candidateProcessingCount++;
        try
        {
            // Any object that is not a ServerInstruction fails this cast. The ClassCastException
            // is caught below and turned into a CFAppException.
            final ServerInstruction inst = (ServerInstruction) object;

            //update the active timestamp if this process is actively running
            if (getAppointmentData() != null)
            {
                // The appointment data is only set by authentication, so the first authenticate
                // request of a session skips this refresh. Every later instruction marks the
                // candidate as active again.
                ActiveCandidateProcess.updateActiveTimestamp(getAppointmentData().getCandidateId()
                                                           , getAppointmentData().getRegistrationSystemId());
            }

            final Object returnObject;

            // Types 2001, 2004, 2008, 2009 and 2014 call checkCandidateManagerInitialized before
            // their handler. The others either create their own candidate manager, do not need
            // one, or fall to the default forward.
            switch (inst.getType())
            {
                case 2001:
                    checkCandidateManagerInitialized(inst);
                    returnObject = processSendBatch(inst);
                    break;

                case 2004:
                    // Set before the check so that a start rejected by
                    // checkCandidateManagerInitialized still lands in startupStat.
                    clientStart = true;
                    checkCandidateManagerInitialized(inst);
                    returnObject = processClientStarted(inst);
                    break;

                case 2008:
                    checkCandidateManagerInitialized(inst);
                    returnObject = processTestCompleted(inst);
                    break;

                case 2009:
                    checkCandidateManagerInitialized(inst);
                    // Cast here so that processClientFailed can read the failure details it needs
                    // to build a substatus.
                    returnObject = processClientFailed((ClientFailed) inst);
                    break;

                case 2013:
                    // No manager check here, because this path is the one that creates the
                    // candidate manager.
                    returnObject = processClientAuthenticate(inst);
                    break;

                case 2021:
                    returnObject = processClientEnded(inst);
                    break;

                case 2018:
                    returnObject = processClientAdminAlert(inst);
                    break;

                case 2019:
                    returnObject = processClientStatusAlert(inst);
                    break;

                case 2014:
                    checkCandidateManagerInitialized(inst);
                    returnObject = processGetCandidateProcess(inst);
                    break;

                case 7001:
                    // Test builder requests build their own candidate manager, so no earlier
                    // authentication is needed.
                    returnObject = processTestBuilderStarted(inst);
                    break;

                case 2010:
                    // Generate test either reuses the current candidate manager or creates one.
                    returnObject = processGenerateTest(inst);
                    break;

                case 2032:
                    returnObject = processClientOAAMAuth(inst);
                    break;

                default:
                    // Any type without its own case goes straight to the candidate manager. If no
                    // manager exists, the resulting exception is wrapped by the Throwable catch
                    // below.
                    returnObject = getCandidateManager().sendInstruction(inst);
                    break;
            }

            // Only a diagnostic: the converter is given the response, and the same object is then
            // returned unchanged.
            if (ServerProperties.isJSONLogging())
            {
                JSONConverter.testJSONConversionClient(returnObject);
            }
            return returnObject;
        } 
        catch (final CFAppException e)
        {
            // A CFAppException from a handler is rethrown unchanged, so the caller sees its
            // original message rather than a stack trace wrapped around it.
            throw e;
        } 
        catch (final Throwable e)
        {
            // Every other throwable becomes a CFAppException whose message is the full stack trace
            // text, so callers only ever see that one exception type.
            throw new CFAppException(
                    StackTraceUtil.getStackTrace(e));
        } 
        finally
        {
            // Runs on every exit path so that the processing count cannot drift upward after
            // failures.
            candidateProcessingCount--;

            // Restore default context classloader -- DO NOT REMOVE -- It is invoked per thread
            // invocation.
            ThreadLocalContextHolder.cleanupThread();

            // Example: a type 2004 call that takes 120 ms adds 120 to startupStat and 120 to
            // overallStat; a type 2001 call adds its time to regularStat and overallStat.
            final long elapsed = System.currentTimeMillis() - handleStartTime;
            if(clientStart)
            {
                startupStat.addEntry(elapsed);
            }
            else
            {
                regularStat.addEntry(elapsed);
            }
            overallStat.addEntry(elapsed);
        }
    }

    /**
     * Method to process the instruction ClientAuthenticate.
     * 
     * @param inst ServerInstruction.
     * 
     * @return ClientInstruction.
     */
    private Object processClientAuthenticate(final ServerInstruction inst)
            throws Throwable
    {
        // On a production server whose cache option is MASTER or BACKUP-MASTER, a launch is
        // refused unless keep-content-on-master is enabled. The refusal returns before any
        // appointment is read or changed.
        if(ServerProperties.isProduction() 
                && !ServerProperties.isKeepContentOnMaster()
                && (ServerProperties.getCacheOption().equals("MASTER") || ServerProperties.getCacheOption().equals("BACKUP-MASTER")))
        {
            return new Shutdown ("Test session can't be launched on a master instance",true);              
        }

        // compareJarVersions runs right after this cast and outside the try block further down, so
        // a version mismatch leaves handleRequest as an exception without any appointment status
        // update.
        final Authenticate authInst = (Authenticate) inst;

        // this is an MST review launch (candidateId,registrationSystemId)==(candidate,mst)
        //then we need to access the original appointment data for (candidateId,registrationSystemId+"_RV)
        //NOTE: if the l1r1 had an MST then it must call authenticate again. 
        //then with the original candidateid and mstRegistrationSystemId, the System 
        //must create a new AppointmentData for that MST and add the MST registration data etc for that MST.

        compareJarVersions(authInst.getJarVersionMap());

        // Computed once from the instruction. Later steps keep using this value even though
        // doAuthenticate later overwrites the ids held in authInst.
        String regSysId = authInst.getRegistrationSystemId();

        Log.info("processClientAuthenticate:  regId={}, regSysId={}, review-launch={}"
               , authInst.getCandidateId(), regSysId,  authInst.isReviewLaunch());

        if (authInst.isReviewLaunch())
        {
            // A review launch keeps its own appointment under a suffixed id. For example, a
            // registration system id of "ABC" becomes "ABC_RV", so the review never overwrites the
            // original appointment's row.
            regSysId += "_RV";
        }

        // The lookup uses the suffixed id for reviews. A null result means this id has no
        // appointment yet, and one of the two creation branches below builds it.
        setAppointmentData(ServerUtility.getResult1AccessTestSession().getAppointmentData(
                                                                     authInst.getCandidateId()
                                                                   , regSysId
                                                                   , false));

        if(getAppointmentData()== null)
        {
            // First review of this appointment: the registration and extra registration data are
            // read under the original, unsuffixed id and copied to the suffixed id.
            if (authInst.isReviewLaunch())
            {               
                //review an MST so need to create new Appointment Data for that MST
                final RegData regData = ServerUtility.getResult1AccessRegistration().getRegistrationData(
                                                                                        authInst.getCandidateId()
                                                                                      , authInst.getRegistrationSystemId());
                final ExtraRegData extraRegData = ServerUtility.getResult1AccessRegistration().getExtraRegData(
                                                                                        authInst.getCandidateId()
                                                                                      , authInst.getRegistrationSystemId());

                // In cloud mode the registration itself is duplicated under the suffixed id.
                // Because regData is modified in place, the XML written at the end of this branch
                // also carries the suffixed id.
                if (ServerProperties.isServerCloudMode())
                {
                    regData.setRegistrationSystemId(regSysId);
                    String pkgId = authInst.getCandidateId();
                    ServerUtility.getResult1AccessRegistration().createRegistration(regData, extraRegData);

                }

                //then create a appointment data and regiatration data for this MST 
                final TestAppointmentData appData = ServerUtility.getResult1AccessTestSession().getAppointmentData(
                                                                                    authInst.getCandidateId()
                                                                                  , authInst.getRegistrationSystemId()
                                                                                  , false);


                // The original appointment is read and then re-keyed to the suffixed id. Its
                // status is set back to the appointment code and its substatus and session record
                // metadata are cleared, so the review starts from a fresh state.
                appData.setRegistrationSystemId(regSysId);
                appData.setStatusCode(StatusBroker.STATUS_CODE_APPOINTMENT);
                appData.setSubStatus(null);
                appData.setSessionRecordMetaData(null);

                if (ServerProperties.isServerCloudMode())
                {
                    String resultsSubFolder = appData.getResultDirectory();

                    // Example: with "ABC" and "ABC_RV", a result directory of "res/ABC/1" becomes
                    // "res/ABC_RV/1". String.replace changes every occurrence, not just the first
                    // one.
                    if(resultsSubFolder != null)
                    {
                        String newFolder = resultsSubFolder.replace(authInst.getRegistrationSystemId(), regSysId);
                        appData.setResultDirectory(newFolder);
                    }
                }
                // Set before saving, so the rest of this method and later instructions work on the
                // review copy.
                setAppointmentData(appData);

               // Saves the re-keyed copy as a new row under the suffixed id. The original
               // appointment stays as it was.
               ServerUtility.getResult1AccessTestSession().createOrUpdateAppointment(
                                                           appData
                                                         , 10);

               // Stores the copied registration as XML under the suffixed key, so that later reads
               // for the review id find data.
               ServerUtility.getResult1AccessTestSession().updateRegistrationData(
                                                        authInst.getCandidateId()
                                                      , regSysId
                                                      , ServerUtility.toXML(regData)
                                                      , ServerUtility.toXML(extraRegData));
            
            }
            else
            {
                // First launch of a normal appointment: a new record is built from the candidate
                // id, the registration system id and the current system version, with 0 as the
                // last argument, and saved at once.
                final TestAppointmentData appData = new TestAppointmentData(
                                                            authInst.getCandidateId()
                                                          , regSysId
                                                          , ServerUtility.getSystemVersionId()
                                                          , 0);
                setAppointmentData(appData);

                ServerUtility.getResult1AccessTestSession().createOrUpdateAppointment(
                                                            appData
                                                          , 10);
            }

        }
        else if(!authInst.isReviewLaunch())
        {
            // An existing appointment is launched again. isTestStartable returns null when the
            // launch may go ahead, or a message that is sent back to the client in a Shutdown.
            final TestAppointmentData appData = getAppointmentData();
            final String msg = RegistrationProcess.isTestStartable(appData);
          
            if (null != msg)
            {
                return new Shutdown(msg, true);
            }

            //if the test has not started yet, refresh the application version and, in cloud mode, the package id
            Log.info(" *** Checking for the Test Start Date *** testStartDate = {}", appData.getTestStartDate() );
            // Only an appointment whose test has not started yet is refreshed. Once a start date
            // exists, the stored version and package are left alone.
            if(appData.getTestStartDate() == null)
            {
                   
                // Compared before the overwrite on the next line, so that the code can tell
                // whether the stored version was out of date and needs saving.
                final boolean versionChanged = appData.getApplicationVersion()
                        != ServerUtility.getSystemVersionId();
                appData.setApplicationVersion(ServerUtility.getSystemVersionId());


                if(ServerProperties.isServerCloudMode())
                {
                    final RegData regData = ServerUtility.getResult1AccessRegistration().getRegistrationData(
                                                                            authInst.getCandidateId()
                                                                          , authInst.getRegistrationSystemId());
                    final ExtraRegData extraRegData =ServerUtility.getResult1AccessRegistration().getExtraRegData(
                                                                            authInst.getCandidateId()
                                                                          , authInst.getRegistrationSystemId());

                    // The friendly package code in the registration, checked against the admin
                    // date, gives the real package id. That id is written to both the appointment
                    // and the registration, so that later lookups by regData.getTestPackageCode
                    // use it.
                    String pkgId = TestCodeMapCache.getInstance().resolvePkgIdByFriendlyName(
                                                                  regData.getTestPackageCode()
                                                                , regData.getAdminDate().getTimeInMillis()
                                                                , regData);

                    appData.setPackageId(pkgId);
                    regData.setTestPackageCode(pkgId);
                    ServerUtility.getResult1AccessRegistration().updateRegistration(regData, extraRegData);
                     
                }


                // Saves only when something could have changed: the version id, or the package id
                // in cloud mode.
                if (versionChanged || ServerProperties.isServerCloudMode())
                {

                    ServerUtility.getResult1AccessTestSession().createOrUpdateAppointment(
                                                                appData
                                                              , 10);
                }
            }
        }

        // Status 20 with "Launch Attempted" is recorded for every path that reaches this point,
        // before the token is checked. Each failure below then overwrites it with status 33 and
        // its own substatus.
        StatusUpdateData statusData = new StatusUpdateData(getAppointmentData().getCandidateId()
                                                         , regSysId
                                                         , 20);
        statusData.setSubStatus("Launch Attempted");
        statusData.setTestModeCode(10);

        ServerUtility.getResult1AccessTestSession().updateAppointmentStatus(statusData);

        try
        {
            // Checks the token and, on success, replaces the candidate and registration system ids
            // in authInst with those from the launch data. That is why the registration read that
            // follows uses the ids it set.
            this.doAuthenticate(authInst);             
            final RegData regData = ServerUtility.getResult1AccessRegistration().getRegistrationData(
                                                                authInst.getCandidateId()
                                                              , authInst.getRegistrationSystemId());
                 
            // A null registration is only logged here. The steps after this dereference regData,
            // and any resulting exception is handled by the Throwable catch at the end of this
            // method.
            if(regData == null)
            {

                Log.info(" *** Got a null back for the regData ***");

            } else
            {
                Log.info(" *** Package code for regData.getTestPackageCode={}", regData.getTestPackageCode());
            }

            if (authInst.isReviewLaunch())
            {
                // A review never requires a cache proxy. Setting this flag to false makes
                // isCacheProxyRequired false further down, so the no-cache-proxy shutdown cannot
                // apply to a review.
                regData.getTestCenter().setCacheProxyServer(false);
            }

            // Stays null except when a review's package is not in the cache. getClientProperties
            // uses it to choose where the session parameters come from.
            CandidateManagerProcess candidateManagerInReview = null;

            if(CFSessionContext.getContext() != null)
            {
                CFSessionContext.getContext().setLogLabel(getAppointmentData().getCandidateId());
            }

            // Site and lab code from the launch data choose the cache proxy URLs and feed the
            // external alerts.
            String siteCode = getLaunchService().getSitecode();
            String labCode = getLaunchService().getLabcode();

            Log.info("Authentication is successful: regId={}; SiteCode={}; LabCode={}; SeatCode={}"
                    , getLaunchService().getApntmtID()
                    , getLaunchService().getSitecode()
                    , getLaunchService().getLabcode()
                    , getLaunchService().getSeatcode());

            PackageAdminData adminData;

            if (authInst.isReviewLaunch())
            {
                try
                {
                    // A review first tries the cached package. If it is not loaded, the
                    // PackageNotLoadedException is handled locally instead of ending the launch.
                    ServerUtility.getCacheAccess().ensurePackageLoaded(
                                                            regData.getTestPackageCode()
                                                          , (RegData)null
                                                          , true);
                
                    adminData = ServerUtility.getCacheAccess().getLoadedPackage(regData.getTestPackageCode());
                } 
                catch (final PackageNotLoadedException e)
                {
                    // Fallback for reviews: the package admin data comes from the candidate
                    // manager process kept for the reviewed appointment.
                    Log.info("Package is not loaded, retrieving data from CandidateManagerProcess");

                    candidateManagerInReview = ServerUtility.getCandidateManagerProcessInReview(
                                                                              authInst.getCandidateId()
                                                                            , authInst.getRegistrationSystemId());
                    adminData = candidateManagerInReview.getProcessData().getPackageAdminData();
                }

            } 
            else
            {
                // A normal launch needs the package, and its PSD, in the cache. A
                // PackageNotLoadedException or PSDNotLoadedException from these calls reaches the
                // matching catch below, which sets status 33 and returns a Shutdown.
                ServerUtility.getCacheAccess().ensurePackageLoaded(
                                                       regData.getTestPackageCode()
                                                     , (RegData)null
                                                     , true);
                adminData = ServerUtility.getCacheAccess().getLoadedPackage(
                                                       regData.getTestPackageCode());

                //Ensure the PSD is loaded for the package
                ServerUtility.getCacheAccess().ensurePSDLoaded(adminData);

                if (ServerProperties.isServerCloudMode())
                {
                    // In cloud mode, before the test starts, replication is on only when the
                    // appointment's program asks for it and the package's XML process mode is set
                    // and is not IGNORE_XML_GEN.
                    final TestAppointmentData appData = getAppointmentData();
                    boolean replicate = false;

                    if (appData.getTestStartDate() == null)
                    {                   
                        String programCode = appData.getTestProgramId();
                        Program program = ServerUtility.getIbtProgramCodeMap().get(programCode);
                   
                        if (program.isAppointmentReplication())
                        {
                            // Check if test package configuration for the mst
                            PackageAdminData pad = ServerUtility.getPackageAdminData(appData.getPackageId());

                    
                            if (pad.getXmlProcessMode() != null 
                              && !pad.getXmlProcessMode().equals(
                                   PackageAdminData.IGNORE_XML_GEN))
                            {
                                replicate = true;
                            }

                        }

                        // The flag is written and saved even when it stays false, so a launch also
                        // clears a value stored by an earlier launch.
                        appData.setReplicate(replicate);

                        ServerUtility
                        .getResult1AccessTestSession()
                        .createOrUpdateAppointment(
                                  appData
                                , 10);

                    }

                }
            }


            // Only for normal launches of the PRACTICE, GPOPAID and GPOFREE package types: the
            // recovery data of the matching review id is deleted. For regSysId "ABC" that is
            // "ABC_RV".
            if(!authInst.isReviewLaunch() 
             && adminData.getPkgType() != null
             && (adminData.getPkgType().equals("PRACTICE") 
                   ||adminData.getPkgType().equals("GPOPAID")
                   ||adminData.getPkgType().equals("GPOFREE")))
            {
                ServerUtility.getResult1AccessTestSession()
                             .deleteRecovery(
                                        getAppointmentData().getCandidateId()
                                      , regSysId+"_RV"
                                      , false);
            }

            // For a normal launch the base properties come from the package cache; for a review
            // that fell back, they come from the candidate manager process (see
            // getClientProperties).
            final Properties clientProperties = getClientProperties(
                                                           regData
                                                         , candidateManagerInReview
                                                         , getAppointmentData().getRegMiscProp());

            // The lookup is keyed by site, lab and package. A CacheServiceException from it is
            // rethrown as a CFAppException without a status update.
            final String[] cacheProxyUrls = Result1AccessFactory.getResult1AccessCPUtilities().getCacheProxyUrls(
                                                                                 siteCode
                                                                               , labCode
                                                                               , regData.getTestPackageCode());

            final boolean isCacheProxyRequired = regData.getTestCenter().isCacheProxyServer();

            // When proxies are configured, the client receives them as its cache and results URLs,
            // whether or not a proxy is required.
            if(cacheProxyUrls != null && cacheProxyUrls.length>0) 
            {
                final ArrayList<String> cacheProxyUrlList = new ArrayList<String>();

                for(String url : cacheProxyUrls)
                {

                    // The "lrc_only_mode" entry, in any letter case, is a marker rather than a
                    // URL, so it is left out of the list.
                    if(!url.equalsIgnoreCase("lrc_only_mode"))
                    {
                        cacheProxyUrlList.add(url); 
                    } 
                }

                Log.info("Cache Proxy URLs = {}", cacheProxyUrlList);
       
                // join the cache proxy URLs in random order
                final SecureRandom random = new SecureRandom();
                // Each pass removes one randomly chosen URL and appends it with a trailing comma.
                // Example: [a, b] can give "b,a," or "a,b,", so proxies are joined in random
                // order.
                String cacheProxyUrl = "";
                while(cacheProxyUrlList.size()>0)
                {
                    cacheProxyUrl += cacheProxyUrlList.remove(random.nextInt(cacheProxyUrlList.size()))+",";
                }
                if (cacheProxyUrl.length() > 0)
                {
                    // Drops the final comma: "b,a," becomes "b,a". If every entry was the marker,
                    // the string stays empty.
                    cacheProxyUrl = cacheProxyUrl.substring(0,cacheProxyUrl.length()-1);
                }

                // Captured before the default cache server is appended, so the results collector
                // URL lists only the proxies.
                final String lrcUrl = cacheProxyUrl;
                final String prop = clientProperties.getProperty("ibt.client.cache.cacheserverURL");

                // When no proxy is required, the template's cache server URL is added as a last
                // option unless it already appears in the list. This is a substring test. Example:
                // "b,a" plus "c" gives "b,a,c", and an empty list gives just "c".
                if (!isCacheProxyRequired && (prop != null) && !cacheProxyUrl.contains(prop)) 
                {
                    cacheProxyUrl += (cacheProxyUrl.isEmpty() ? "" : ",") + prop;
                }

                Log.info("Cache Proxy Selected URLs = {}", cacheProxyUrl);
                clientProperties.setProperty("ibt.client.cache.cacheserverURL", cacheProxyUrl);
                clientProperties.setProperty("ibt.client.rc.resultscollectorURL", lrcUrl );
            } 
            else if (isCacheProxyRequired && !authInst.isReviewLaunch()) 
            {
                // A required proxy is missing and this is a normal launch. The launch is aborted:
                // an alert is sent, status 33 "No Cache Proxy" is stored and a Shutdown explains
                // what to check.
                Log.info(
                      "Failed to start test: Required Cache Proxy not found or package not loaded, site = {}, lab = {}, pkg = {}"
                    , siteCode, labCode, regData.getTestPackageCode());

                // The alert is built as TEST_FATAL_ERROR for this candidate and sent through
                // sendPrometricStatusAlert, which sends it only for matching sites and swallows
                // any send failure.
                ClientStatusAlert alert = new ClientStatusAlert(StatusAlert.TEST_FATAL_ERROR);

                alert.setCandidateId(getAppointmentData().getCandidateId());

                alert.setRegistrationSystemId(regSysId);

                sendPrometricStatusAlert(alert);

                statusData = new StatusUpdateData(getAppointmentData().getCandidateId()
                                                , regSysId
                                                , 33);

                statusData.setSubStatus("No Cache Proxy");

                statusData.setTestModeCode(10);

                ServerUtility.getResult1AccessTestSession().updateAppointmentStatus(statusData);

                return new Shutdown(
                        "The test cannot be started because an IBT Cache Proxy is not available for test package '"
                                + regData.getTestPackageCode()
                                + "'.\nPlease verify the following before re-launching the test:"
                                + "\n\t1. The Cache Proxy has been started. \n\t2. The required package has been loaded."
                        ,true);
            }
            
            addPropsSetDuringLaunch(clientProperties);
           

            // set IBT package type
            if (adminData.getXMLType().equals("X")) 
            {
                // Package XML type "X" maps to XML and "Q" to QTI. Any other value leaves whatever
                // the template had for this property.
                clientProperties.setProperty("ibt.client.package.item.type", "XML");
            } 
            else if (adminData.getXMLType().equals("Q"))
            {
                clientProperties.setProperty("ibt.client.package.item.type", "QTI");
            } 

            if (authInst.isReviewLaunch())
            {
                // The suffixed id goes into regData, which initializes the candidate manager
                // below, so the review's results are kept apart from the original appointment.
                regData.setRegistrationSystemId(regSysId);
            
                // These review settings run after the cache proxy block, so they replace its URLs.
                // The cache URL points at this server's local access URL plus "/ibt", and the
                // results collector URL is removed.
                clientProperties.setProperty("ibt.client.fullscreen", "false");
                clientProperties.setProperty("ibt.client.keyboard.filter.active", "false");
                clientProperties.setProperty("org.synorel.ibt.delivery.client.collector.Dumper.UploadIsDisabled",
                         "true");
                clientProperties.setProperty("ibt.client.cache.cacheserverURL",
                                             ServerProperties.getIbtLocalAccessUrl() + "/ibt");
                clientProperties.remove("ibt.client.rc.resultscollectorURL");

                if( ! ("PRACTICE".equals(adminData.getPkgType()) 
                    || "GPOPAID".equals(adminData.getPkgType())
                    || "GPOFREE".equals(adminData.getPkgType())) )
                {
                    // Reviews of any package type other than PRACTICE, GPOPAID or GPOFREE also get
                    // testmodegroup set to "true".
                    clientProperties.setProperty("ibt.client.testmodegroup","true");
                }
                
            }

            try {

                // The vendor code is optional: any exception while reading or setting it is logged
                // and the launch goes on without it.
                String vendorId = ServerUtility.getResult1AccessRegistration()
                .getAppointmentRpVendorId(
                    getAppointmentData().getRegistrationSystemId()
                        , getAppointmentData().getCandidateId());

                if (vendorId != null && !vendorId.trim().isEmpty()) {
                    clientProperties.setProperty("ibt.client.RP.vendor.code", vendorId);
                    Log.info("setting the client property:{} to {} for {}:{}"
                             , "ibt.client.RP.vendor.code"
                             ,  vendorId
                             , getAppointmentData().getRegistrationSystemId()
                             , getAppointmentData().getCandidateId());
                }
                else
                {
                    clientProperties.setProperty("ibt.client.RP.vendor.code", null);
                    Log.info("setting the client property:{} to {} for {}:{}"
                            , "ibt.client.RP.vendor.code"
                            ,  null
                            ,  getAppointmentData().getRegistrationSystemId()
                            ,  getAppointmentData().getCandidateId());
                }
            }catch(Exception e) {
                 Log.error("Error reading vendorid for {}:{}"
                 , getAppointmentData().getRegistrationSystemId()
                 , getAppointmentData().getCandidateId());
            }

            // Sets the property to indicate whether a candidate is ADA or not
            try
            {
                // Always written as "true" or "false" from the registration, so the client never
                // inherits a stale template value. A failure is only logged.
                boolean isAda = regData.isAdaCandidate();
                if (isAda)
                {
                    clientProperties.setProperty("ibt.client.is_ada_candidate", "true");
                }
                else
                {
                    clientProperties.setProperty("ibt.client.is_ada_candidate", "false");
                }
            }
            catch (Exception e)
            {
                Log.error("Error setting client property:ibt.client.is_ada_candidate", e);
            }

            try {
                // Video interview starts off. Only a config value of "true" (trimmed, any letter
                // case) for the original package code turns it on, and the checks below can turn
                // it off again.
                boolean videoInterviewEnable = false;
                String friendlyName =  getAppointmentData().getOriginalPkgCode();
                String value = ConfigParamCache.getInstance().getParamValue(friendlyName,"global-video-interview-flag");
                if (value != null && value.trim().equalsIgnoreCase("true")) 
                {
                    Log.info("global-video-interview-flag for {}-{} is {}"
                            , getAppointmentData().getRegistrationSystemId()
                            , getAppointmentData().getCandidateId()
                            , value);
                    videoInterviewEnable = true;
                    boolean suppressedDG = false;
                    RegData.ADAParameter[] params = regData.getAdaParameters();

                    List<String> suppressDG = ServerProperties.getVideoInterviewSuppressDeliveryGroupList();
                    // The delivery group check runs first. If the trimmed group id is in the
                    // suppress list, video is turned off and the per-parameter ADA check is
                    // skipped.
                    String dg = regData.getDeliveryGroupId();
                    
                    Log.info("SuppressDGList:{}, Delivery group {} for {}-{} is {}"
                            , StringHelper.toString(suppressDG)
                            , dg
                            , getAppointmentData().getRegistrationSystemId()
                            , getAppointmentData().getCandidateId()
                            , value);
                    if (suppressDG != null && !suppressDG.isEmpty() && dg != null) 
                    {
                        if (suppressDG.contains(dg.trim()))
                        {
                            Log.info("Suppressing video interview for {}:{} based on Delivery group information"
                                    ,getAppointmentData().getRegistrationSystemId()
                                    ,getAppointmentData().getCandidateId());
                        
                            videoInterviewEnable = false;
                            suppressedDG = true;
                            
                        }
                    }
                    
                    if(!suppressedDG && params != null && params.length > 0)
                    {
                        List<String> suppressADAs =  ServerProperties.getVideoInterviewSuppressADAList();
                        for (int i = 0 ; i < params.length ; i++)
                        {
                            // Each ADA parameter is matched as "code:description". A match turns
                            // video off only when both multipliers are present and differ.
                            // Example: with an ignore multiplier of 1.0, a matching parameter with
                            // 1.5 turns it off, but one with 1.0 leaves it on.
                            String param = params[i].getCode() + ":" + params[i].getDescription();
                            Float multiplier = params[i].getTimeMultiplier();
                            if (suppressADAs.contains(param))
                            {
                                Float multiplierIgnore = ServerProperties.getVideoInterviewSuppressIgnoreMultiplier();
                                Log.info("ignore multiplier value:{}, multiplier :{}",multiplierIgnore,multiplier);
                                if(multiplier != null && multiplierIgnore != null && !multiplierIgnore.equals(multiplier))
                                {
                                    videoInterviewEnable = false;
                                    Log.info("Suppressing video interview for {}:{} based on ADA information"
                                            ,getAppointmentData().getRegistrationSystemId()
                                            ,getAppointmentData().getCandidateId());
                                    break;
                                }
                            }                        
                        }

                    }

                }
                // The property is written in both cases. If the block above throws before this
                // point, the error is logged and the property keeps its template value.
                if(videoInterviewEnable) {
                    clientProperties.setProperty("ibt.client.videoInterview.enabled", "true");
                    Log.info("setting the client property:{} to {} for {}:{} to true"
                            , "global-video-interview-flag"
                            , getAppointmentData().getRegistrationSystemId()
                            , getAppointmentData().getCandidateId());
                } else {
                    Log.info("setting the client property:{} to false for {}:{}"
                           , "global-video-interview-flag"
                           , getAppointmentData().getRegistrationSystemId()
                           , getAppointmentData().getCandidateId());
                    clientProperties.setProperty("ibt.client.videoInterview.enabled", "false");
                }
            }catch(Exception e) {
                Log.error("Error reading configparam property for global video intervew flag for:"
                        + authInst.getCandidateId(), e);
            }


            // Persisted only after every property above has been set, so what is stored matches
            // what the client receives.
            persistClientProperty(clientProperties);

            // The candidate manager is created only after all checks pass, so a failed launch
            // leaves no manager behind. Later instructions are forwarded to this one.
            final CandidateManagerEJBImpl cm = new CandidateManagerEJBImpl();
            cm.initialize(regData);
            this.setCandidateManager(cm);
    
            final ClientAuthenticatedResponse response = new ClientAuthenticatedResponse();
            response.setClientProperties(clientProperties);
            
            // ADA and APIP preferences go only to normal launches. getADAParameters in this class
            // strips the registration data before the base class builds the result.
            if (!authInst.isReviewLaunch())
            {
                    response.setADAParameters(getADAParameters(regData));
                    response.setAPIPPreferences(getAPIPPreferences(regData));
            }
            
            // The test set ids, admin code and scored-test flag come from the package admin data
            // chosen above, which for reviews may be the fallback copy.
            final ArrayList<String> testList = adminData.getTestSetIdList(true);
            response.setTestSetIdList(testList);
            response.setAdminCode(adminData.getAdminCode());
            response.setScoredTest(adminData.isScoreTest());

            //update the active stamp
            ActiveCandidateProcess.setCpuTime(getAppointmentData().getCandidateId()
                                            , regSysId);

            return response;
        } 
        catch (final Authenticate.AuthenticateException e)
        {
            // A token failure is reported as status 33 "Authentication Failed", and the client
            // gets a Shutdown with the token error text instead of an exception.
            statusData = new StatusUpdateData(getAppointmentData().getCandidateId()
                                            , getAppointmentData().getRegistrationSystemId()
                                            , 33);
            statusData.setSubStatus("Authentication Failed");
            statusData.setTestModeCode(10);

            ServerUtility.getResult1AccessTestSession().updateAppointmentStatus(statusData);
            return new Shutdown(e.getMessage(), true);
        }
        catch (final PackageNotLoadedException e)
        {
            // Same pattern as the token failure, with substatus "Package Not Loaded". This reaches
            // normal launches only, since reviews fall back to the process data.
            statusData = new StatusUpdateData(getAppointmentData().getCandidateId()
                                            , getAppointmentData().getRegistrationSystemId()
                                            , 33);
            statusData.setSubStatus("Package Not Loaded");
            statusData.setTestModeCode(10);
            ServerUtility.getResult1AccessTestSession().updateAppointmentStatus(statusData);
            return new Shutdown(e.getMessage(), true);
        }
        catch (final PSDNotLoadedException e)
        {
            statusData = new StatusUpdateData(getAppointmentData().getCandidateId()
                                            , getAppointmentData().getRegistrationSystemId()
                                            , 33);
            statusData.setSubStatus("PSD Not Loaded");
            statusData.setTestModeCode(10);
            ServerUtility.getResult1AccessTestSession().updateAppointmentStatus(statusData);
            return new Shutdown(e.getMessage(), true);
        }
        catch (final CacheServiceException e)
        {
            Log.error("Failed to lookup cache proxy urls: ", e);
            // Unlike the other failures, a cache lookup error leaves the status at "Launch
            // Attempted" and comes back as an exception rather than a Shutdown.
            throw new CFAppException("Failed to lookup cache proxy urls: " + e);
        }
        catch (final Throwable e)
        {
           
            // Any other error is recorded as status 33 "Authentication Failed" and then rethrown,
            // so handleRequest wraps it in a CFAppException.
            statusData = new StatusUpdateData(getAppointmentData().getCandidateId()
                                            , getAppointmentData().getRegistrationSystemId()
                                            , 33);
            statusData.setSubStatus("Authentication Failed");
            statusData.setTestModeCode(10);

            ServerUtility.getResult1AccessTestSession().updateAppointmentStatus(statusData);
            throw e;
        }
    }

    /**
     * Method to retrieve the client properties.
     * 
     * @param regData RegData.
     * @param process CandidateManagerProcess of a review launch, or null.
     * @param regMiscProp RegMiscProperties.
     * 
     * @return A Properties object that contains the client properties.
     */
    private Properties getClientProperties(
              final RegData regData
            , final CandidateManagerProcess process
            , final RegMiscProperties regMiscProp)
        throws PackageNotLoadedException
             , RemoteException
    {       
        final SessionParameters sessionParam;

        // A null process means a normal launch: session parameters come from the package cache,
        // which throws PackageNotLoadedException when the package is missing.
        if (process == null)
        {
            sessionParam = ServerUtility.getCacheAccess().getSessionParameters(regData.getTestPackageCode());
        } 
        else
        {
            // For a review fallback, the first session's parameters are taken from the candidate
            // manager process data.
            sessionParam = process.getProcessData().getPackageData().getFirstSessionData()
                    .getSessionParameters();
        }

        // The template lives in the system properties under "ibt.client.properties" and is cloned,
        // so that per-launch values do not change the shared object for other sessions.
        final Properties property = (Properties) System.getProperties().get(
                "ibt.client.properties");
        final Properties pro = (Properties) property.clone();
        // Appointment, registration system id, package code and completion URLs come from the
        // registration. For reviews, regSysID is still the unsuffixed id, because the suffix is
        // applied to regData only after this call.
        pro.setProperty("ibt.testlaunch.param.apntmtID", regData.getAppointmentId());
        pro.setProperty("ibt.testlaunch.param.regSysID", regData.getRegistrationSystemId());
        pro.setProperty("ibt.client.test.package.code", regData.getTestPackageCode());
        pro.setProperty("ibt.client.complete.url", regData.getCompletedURL());
        pro.setProperty("ibt.client.incomplete.url", regData.getIncompleteURL());
        pro.setProperty("ibt.client.ime.enabled", String.valueOf(sessionParam.isIMERequired()));
        // postDirect is "true" only when the site type is exactly "Strategic" or "IT", and "false"
        // for every other value, including null.
        pro.setProperty("ibt.testlaunch.param.postDirect", String.valueOf("Strategic".equals(regData.getSiteType()) || "IT".equals(regData.getSiteType())));
        // postDirectUAS is set only when the launch data has a local mode; otherwise the
        // template's value, if any, stays.
        if (getLaunchService().getLocalMode() != null)
            pro.setProperty("ibt.testlaunch.param.postDirectUAS", getLaunchService().getLocalMode());
        
        // Set client specific properties
    
        if(null != regMiscProp && (null != regMiscProp.getMiscProperties("ibt.client.startupparams")))
           {
                // Startup params are copied only when the registration's misc properties contain
                // them.
                pro.setProperty("ibt.client.startupparams"
                                      , regMiscProp.getMiscProperties("ibt.client.startupparams"));
        }

        
        // Lets the package's UI schema add its settings to the same Properties object before it is
        // returned.
        ServerConstantMapping.setUISchema(sessionParam.getUISchema(), pro);

        return pro;
    }

    /**
     * Method to process the instruction ClientStarted.
     * 
     * @param inst ServerInstruction.
     * 
     * @return Object
     * 
     * @throws RemoteException IOException from EJB
     */
    protected Object processClientStarted(final ServerInstruction inst)
            throws RemoteException
    {
        // The instruction timestamp is the client's clock at sending. Any gap larger than the
        // allowed difference, in either direction, rejects the start.
        long serverTime = System.currentTimeMillis();
        long clientTIme = inst.getTimestamp();

        if(Math.abs(serverTime - clientTIme) 
            > ServerProperties.getWorkstationTimeDifferenceAllowed() )
        {
            // The allowed difference is divided by 1000 and then 60 for the log, using integer
            // division: 300000 gives 5 minutes and 90000 gives 1.
            StringBuffer buffer = new StringBuffer();
            buffer.append("Client station's date/time is set incorrectly")
                    .append("\nServer time = ").append(new Timestamp(serverTime))
                    .append("\nClient station time = ").append(
                        new Timestamp(clientTIme)).append("\nAllowed time difference = ")
                    .append((ServerProperties
                            .getWorkstationTimeDifferenceAllowed() / 1000 / 60))
                    .append(" minutes");
            Log.info(buffer.toString());
            // Returns a one-element array holding a Shutdown that displays its message, instead of
            // starting the test.
            final ClientInstruction[] returnInst = new ClientInstruction[1];
            returnInst[0] = new Shutdown("Station's date/time is set incorrectly", true);
            ((Shutdown) returnInst[0]).setDisplayShutdownMessage(true);
            // Saved on the instance so that the ClientEnded which follows reports this substatus
            // in place of the client's own.
            subStatus = "Incorrect Wks Date/Time";
            ((Shutdown) returnInst[0]).setSubstatus(subStatus);
            return returnInst;
        }

        final IbtStartParameters ibtParam = ((ClientStarted) inst).getStartParams();
        if(ibtParam.isReviewLaunch())
        {
            // Restores the review parameter that doAuthenticate saved, since the client's start
            // parameters do not carry it.
            ibtParam.setReviewLaunchParameter(reviewLaunchParam);
        }

        // The base class performs the actual start. Registration as an active candidate happens
        // only afterwards.
        final Object object = super.processClientStarted(inst);

        // Reviews are not tracked as active candidates. Normal launches need both appointment data
        // and a candidate manager to be registered.
        if (!ibtParam.isReviewLaunch() && getAppointmentData() != null && getCandidateManager() != null)
        {
            String pkgId = getAppointmentData().getPackageId();
            if(pkgId == null)
            {
                // The appointment's package id is preferred. The one from the client's start
                // parameters is used only when the appointment has none.
                pkgId = ibtParam.getPackageId();
            }

            //could catch an exception but if we cannot start an active process then fail.
            ActiveCandidateData data = new ActiveCandidateData(
                   getAppointmentData().getCandidateId()
                 , getAppointmentData().getRegistrationSystemId()
                 , pkgId
                 , getCandidateManager().getProcessImpl());

            // Adds the candidate and logs a STARTED history entry. Completion, failure or close
            // removes it again.
            ActiveCandidateProcess.addActiveCandidate(data);
            ActiveCandidateProcess.addActiveHistory("STARTED", getAppointmentData().getCandidateId(), getAppointmentData().getRegistrationSystemId());
        }

        return object;
    }

    /**
     * Method to process the instruction TestCompleted.
     * 
     * @param inst ServerInstruction.
     * 
     * @return ClientInstruction[].
     */
    private Object processTestCompleted(final ServerInstruction inst)
            throws RemoteException
    {
        try
        {
            // The instruction is sent first. A DatabaseAccessException or ShutdownException thrown
            // here skips the active-candidate removal and goes to the handlers below.
            final ClientInstruction[] retInst = getCandidateManager().sendInstruction(inst);

            ActiveCandidateProcess.removeActiveCandidate(getAppointmentData().getCandidateId(), getAppointmentData().getRegistrationSystemId() );
            ActiveCandidateProcess.addActiveHistory("COMPLETED", getAppointmentData().getCandidateId(), getAppointmentData().getRegistrationSystemId());
            
            // The manager is removed with no substatus or details and the reference is cleared, so
            // any instruction that later needs a manager fails until a new one exists.
            getCandidateManager().remove(null, null);

            // Restore default context classloader -- DO NOT REMOVE -- It is invoked per thread
            // invocation.
            ThreadLocalContextHolder.cleanupThread();

            this.setCandidateManager(null);
            return retInst;
        } 
        catch (final DatabaseAccessException e)
        {
            // Database errors end the session with a ForceLRCFailover instruction instead of the
            // candidate manager's own response.
            return this.processDatabaseAccessException(e);
        } 
        catch (final ShutdownException e)
        {
            // Shutdown errors return a single Shutdown after alerts and status updates.
            return this.processShutdownException(e);
        }
    }

    /**
     * Method to process the instruction ClientFailed.
     * 
     * @param inst ClientFailed.
     * 
     * @return ClientInstruction[].
     */
    private Object processClientFailed(final ClientFailed inst)
            throws RemoteException
    {
        try
        {
            // Same teardown order as test completion, with a FAILED history entry.
            final ClientInstruction[] retInst = getCandidateManager().sendInstruction(inst);

            ActiveCandidateProcess.removeActiveCandidate(getAppointmentData().getCandidateId(), getAppointmentData().getRegistrationSystemId() );
            ActiveCandidateProcess.addActiveHistory("FAILED", getAppointmentData().getCandidateId(), getAppointmentData().getRegistrationSystemId());

            getCandidateManager().remove(null, null);

            // Restore default context classloader -- DO NOT REMOVE -- It is invoked per thread
            // invocation.
            ThreadLocalContextHolder.cleanupThread();

            this.setCandidateManager(null);
            return retInst;
        } catch (final CMPNotExistException e)
        {
            // The candidate manager process no longer exists: status 33 is stored with a substatus
            // built from the client's failure details, the manager reference is dropped and the
            // client gets an empty instruction array.
            final StatusUpdateData statusData = new StatusUpdateData(getAppointmentData().getCandidateId()
                                                                   , getAppointmentData().getRegistrationSystemId()
                                                                   , 33);
            statusData.setSubStatus(ServerUtility.buildClientFailedSubstatus(inst));
            statusData.setTestModeCode(10);
            ServerUtility.getResult1AccessTestSession().updateAppointmentStatus(statusData);

            getCandidateManager().remove(null, null);

            this.setCandidateManager(null);
            return new ClientInstruction[0];
        } 
        catch (final DatabaseAccessException e)
        {
            return this.processDatabaseAccessException(e);
        } 
        catch (final ShutdownException e)
        {
            return this.processShutdownException(e);
        }
    }

    /**
     * Method to process the instruction ClientEnded.
     * 
     * @param inst ServerInstruction.
     * 
     * @return ClientInstruction[].
     */
    private Object processClientEnded(final ServerInstruction inst)
            throws RemoteException
    {
        Log.info("Process the instruction ClientEnded ......");

        // Without a candidate manager there is nothing to end, and an empty array is returned.
        if (this.getCandidateManager() != null)
        {

            final ClientEnded endedInst = (ClientEnded) inst;
            String substatus = endedInst.getSubStatus();
            TestAppointmentData appData = this.getAppointmentData();
            // The active-candidate record may carry its own substatus. It is used only when no
            // pending substatus from a rejected start exists.
            ActiveCandidateData activeCandidate = ActiveCandidateProcess.getActiveCandidateData(appData.getCandidateId(), appData.getRegistrationSystemId() );
            
            // Precedence: a pending substatus from processClientStarted, then the active-candidate
            // substatus, then the one the client sent. Example: after a clock rejection,
            // "Incorrect Wks Date/Time" wins and the field is cleared.
            if (subStatus != null) {
                substatus = subStatus;
                subStatus = null;
            } else if ((activeCandidate != null) && (activeCandidate.getSubstatus() != null)) {
                substatus = activeCandidate.getSubstatus();
                Log.info("processClientEnded(): subStatus override. ClientEnd = {}, override = {}", endedInst.getSubStatus(), substatus);
            } 

            // The chosen substatus and the appointment's substatus details go to the manager's
            // remove call.
            this.getCandidateManager().remove(substatus, getAppointmentData().getSubStatusDetails());

            // Restore default context classloader -- DO NOT REMOVE -- It is invoked per thread
            // invocation.
            ThreadLocalContextHolder.cleanupThread();

            this.setCandidateManager(null);
        }

        return new ClientInstruction[0];
    }

    /**
     * Method to process the instruction ClientAdminAlert.
     * 
     * @param inst ServerInstruction.
     * 
     * @return ClientInstruction[].
     */
    private Object processClientAdminAlert(final ServerInstruction inst)
    {
        try
        {
            // The notifier is built with the alert URL, site and lab codes from the launch data
            // and the candidate id from the instruction, before the checks below.
            final PrometricNotifier adminNotifier = new PrometricNotifier(
                    getLaunchService().getAlertURL(), "ALERT", getLaunchService().getSitecode(),
                    getLaunchService().getLabcode(), "EVENT", inst.getCandidateId());

            AdminAlert adminAlert = ((ClientAdminAlert) inst).getAdminAlert();
            // A message is sent only when the alert is marked as a site alert, isCenterPrometric
            // holds for the site, and the launch is not in local mode "true".
            if ((adminAlert.isPrometricAlert()) && isCenterPrometric()
                    && (!"true".equals(getLaunchService().getLocalMode())))
            {
                    adminNotifier.sendMessage(adminAlert.getPrometricCode());
            }
        } catch (final Exception e)
        {
            // Alert failures are only logged, so the client always gets an empty instruction
            // array.
            Log.error("Unable to send the Prometric admin notifier", e);
        }

        return new ClientInstruction[0];
    }

    /**
     * Method to process the instruction ClientStatusAlert.
     * 
     * @param inst ServerInstruction.
     * 
     * @return ClientInstruction[].
     */
    private Object processClientStatusAlert(final ServerInstruction inst)
    {
        // Send rules and error handling are the ones in sendPrometricStatusAlert. The client
        // always gets an empty instruction array.
        this.sendPrometricStatusAlert((ClientStatusAlert) inst);

        return new ClientInstruction[0];
    }

    /**
     * Method to process the instruction GetCandidateProcess.
     * 
     * @param inst ServerInstruction.
     * 
     * @return ClientInstruction[].
     */
    private Object processGetCandidateProcess(final ServerInstruction inst)
            throws RemoteException
    {
        final IbtStartParameters ibtParam = ((GetCandidateProcess) inst).getStartParams();
        // Asks for recovery data to be deleted before the test is started again with these
        // parameters.
        ibtParam.setDeleteRecovery(true);

        try
        {
            // The test is started first and the instruction then forwarded; a ShutdownException
            // from either tears the manager down.
            getCandidateManager().startTest(ibtParam);
            return getCandidateManager().sendInstruction(inst);
        } 
        catch (final ShutdownException e)
        {
            Log.error("", e);

            // Same teardown as other shutdowns, but without status updates or alerts; the message
            // goes back in a Shutdown.
            getCandidateManager().remove(null, null);


            // Restore default context classloader -- DO NOT REMOVE -- It is invoked per thread
            // invocation.
            ThreadLocalContextHolder.cleanupThread();

            this.setCandidateManager(null);

            return new ClientInstruction[] { new Shutdown(e.getMessage(), true) };
        }
    }

    /**
     * Method to process the instruction TestBuilderStarted.
     * 
     * @param inst ServerInstruction.
     * 
     * @return ClientInstruction[].
     */
    private Object processTestBuilderStarted(final ServerInstruction inst)
            throws RemoteException, CreateException
    {
        try
        {
            final TestBuilderStarted builderInst = (TestBuilderStarted) inst;
            // The start parameters use the candidate and package ids from the instruction, with
            // "SYS" as the registration system id and true and null as the last two arguments.
            final IbtStartParameters ibtParam 
                    = new IbtStartParameters(
                            builderInst.getCandidateId()
                          , "SYS"
                          , builderInst.getPackageId()
                          , true
                          , null);
            final CandidateManagerEJBImpl cm = new CandidateManagerEJBImpl();
            // Initialized with 8, and the value replaces any manager this session already held.
            cm.initialize(ibtParam, 8);
            this.setCandidateManager(cm);

            return getCandidateManager().sendInstruction(inst);
        } catch (final ShutdownException e)
        {
            Log.error("", e);

            // On a ShutdownException the new manager is removed and cleared, and the client
            // receives the message in a Shutdown.
            getCandidateManager().remove(null, null);

            this.setCandidateManager(null);
            return new ClientInstruction[] { new Shutdown(e.getMessage(), true) };
        }
    }

    /**
     * Method to process the instruction ClientOAAMAuth.
     * 
     * @param inst ServerInstruction.
     * 
     * @return ClientAuthRespose
     */
    private Object processClientOAAMAuth(final ServerInstruction inst) throws Exception
    {

        Log.info("OAAMClient: In oaam client auth");

        // A disconnected cache proxy is checked first, so even a blank user id is answered with
        // CP_DISCONNECTED in that case. A null instance skips this check.
        CacheProxy cp = CacheProxy.getInstance();

        OAAMAuthenticatedResponse oaamresp = new OAAMAuthenticatedResponse();

        if (cp != null) 
        {
            if (!cp.isConnected()) 
            {
                AuthResponse ar = new AuthResponse(0, 0, "", "");
                ar.setActionCode(AuthResponse.CP_DISCONNECTED);
                oaamresp.setAuthResponse(ar);

                Log.info("OAAMClient - Disconnected");

                return oaamresp;
            }
        }

        // A blank user id gets action code 20 without calling the OAAM handler.
        if (((OAAMAuthenticate) inst).getUserId().equals("")) 
        {
            AuthResponse ar = new AuthResponse(0, 0, "", "");
            ar.setActionCode(20);

            Log.info("OAAMClient - UserID is blank checking if oaam");

            oaamresp.setAuthResponse(ar);

            return oaamresp;
        }

        // Otherwise the request is sent through OAAMAuthCFHandler synchronously and its
        // AuthResponse is wrapped in the OAAM response.
        OAAMAuthCFHandler handler = new OAAMAuthCFHandler((OAAMAuthenticate) inst);
        AuthenticateUserSynchronousResponse resp = handler.processRequest();

        oaamresp.setAuthResponse(resp.getAuthResponse());

        Log.info("OAAMClient - set Authresp" + resp.getAuthResponse().getActionCode());

        return oaamresp;
    }

    /**
     * Method to process the instruction GenerateTest.
     * 
     * @param inst ServerInstruction.
     * 
     * @return ClientInstruction[].
     */
    private Object processGenerateTest(final ServerInstruction inst)
            throws RemoteException, CreateException
    {
        try
        {
            final GenerateTest genTestInst = (GenerateTest) inst;
            // Built like the test builder parameters, with "SYS" as the registration system id and
            // the instruction's candidate and package ids.
            final IbtStartParameters ibtParam = new IbtStartParameters(
                      genTestInst.getCandidateId()
                    , "SYS"
                    , genTestInst.getPackageId()
                    , true
                    , null);

            // With no manager, a new one is initialized with 11; otherwise the current one
            // restarts with the new parameters, so repeated requests reuse one manager.
            if (this.getCandidateManager() == null)
            {
                final CandidateManagerEJBImpl cm = new CandidateManagerEJBImpl();
                cm.initialize(ibtParam, 11);
                this.setCandidateManager(cm);
            } else
            {
                this.getCandidateManager().startTest(ibtParam);
            }

            return getCandidateManager().sendInstruction(inst);
        } catch (final ShutdownException e)
        {
            Log.error("", e);

            getCandidateManager().remove(null, null);

            this.setCandidateManager(null);
            return new ClientInstruction[] { new Shutdown(e.getMessage(), true) };
        }
    }

    /**
     * Method to process the database access exception.
     * 
     * @param exp Database access exception.
     * 
     * @return ClientInstruction[].
     */
    protected ClientInstruction[] processDatabaseAccessException(final DatabaseAccessException exp)
    {
        final ServerExceptionData expData = exp.getServerExceptionData();

        try
        {
            // When the manager is removed cleanly, the exception data is marked 33; the
            // appointment row itself is not updated on this path.
            getCandidateManager().remove(null, null);
            
            if(expData != null)
            {
                expData.setStatus(33);
            }
        } 
        catch (final Throwable e)
        {
            Log.error("processDatabaseAccessException() Exception", e);

            try
            {
                // When removal fails, the appointment is set to status 34 "Database Access
                // Exception" and the exception data is marked 34. A failure here too is only
                // logged.
                final StatusUpdateData statusData = new StatusUpdateData(getAppointmentData().getCandidateId()
                                                                       , getAppointmentData().getRegistrationSystemId()
                                                                       , 34);
                statusData.setSubStatus("Database Access Exception");
                statusData.setTestModeCode(10);

                ServerUtility.getResult1AccessTestSession().updateAppointmentStatus(statusData);
                
                if(expData != null)
                {
                    expData.setStatus(34);
                }
            } 
            catch (final Throwable e1)
            {
                Log.error("Error to update the status 34", e1);
            }
        }

        // Restore default context classloader -- DO NOT REMOVE -- It is invoked per thread
        // invocation.
        ThreadLocalContextHolder.cleanupThread();

        this.setCandidateManager(null);
        // Both outcomes end with the manager cleared and a single ForceLRCFailover returned.
        return new ClientInstruction[] { new ForceLRCFailover() };
    }

    /**
     * Method to process the shutdown exception.
     * 
     * @param exp Shutdown exception.
     * @return ClientInstruction[].
     */
    protected ClientInstruction[] processShutdownException(final ShutdownException exp)
    {
        Log.info("{}", exp.getMessage());
        // Both optional alerts go through the same sendEmailAlert call, the short message
        // included.
        if (exp.getEmailAlter() != null)
        {
            ServerUtility.sendEmailAlert(exp.getEmailAlter());
        }

        if (exp.getShortMessageAlert() != null)
        {
            ServerUtility.sendEmailAlert(exp.getShortMessageAlert());
        }

        final ServerExceptionData expData = exp.getServerExceptionData();
        // With no substatus on the exception, "System Exception" is used for both the manager
        // removal and the status update.
        final String substatus = (exp.getSubstatus() != null) ? exp.getSubstatus() : 
                    "System Exception";

        try
        {
            getCandidateManager().remove(substatus, null);
            
            // The appointment is read back after removal, and status 33 is written only when it is
            // still STATUS_CODE_TEST_RUNNING, so a final status already stored is kept.
            TestAppointmentData appData = 
                     ServerUtility.getResult1AccessTestSession().getAppointmentData(
                                        this.getAppointmentData().getCandidateId()
                                      , getAppointmentData().getRegistrationSystemId()
                                      , false);

            if (appData.getStatusCode() == StatusBroker.STATUS_CODE_TEST_RUNNING)
            {
                final StatusUpdateData statusData = new StatusUpdateData(
                          getAppointmentData().getCandidateId()
                        , getAppointmentData().getRegistrationSystemId()
                        , 33);

                statusData.setSubStatus(substatus);
                statusData.setTestModeCode(10);
                ServerUtility.getResult1AccessTestSession().updateAppointmentStatus(statusData);
            }

            if (expData != null)
            {
                expData.setStatus(33);
            }
        } 
        catch (final Throwable e)
        {
            // If removal or the update fails, the status check and update are tried once more
            // without removing the manager again; a second failure is only logged.
            Log.error("processShutdownException() Exception", e);

            try
            {
                TestAppointmentData appData = 
                        ServerUtility.getResult1AccessTestSession().getAppointmentData(
                                getAppointmentData().getCandidateId()
                              , getAppointmentData().getRegistrationSystemId()
                              , false);
                if (appData.getStatusCode() == StatusBroker.STATUS_CODE_TEST_RUNNING)
                {
                    final StatusUpdateData statusData = new StatusUpdateData(
                             getAppointmentData().getCandidateId()
                           , getAppointmentData().getRegistrationSystemId()
                           , 33);

                    statusData.setSubStatus(substatus);
                    statusData.setTestModeCode(10);
                    ServerUtility.getResult1AccessTestSession().updateAppointmentStatus(statusData);
                }

                if (expData != null)
                {
                    expData.setStatus(33);
                }
            } 
            catch (final Throwable e1)
            {
                Log.error("Error to update the status 33", e1);
            }

        }

        Log.info("Shutdown is sent to client", exp);

        // Restore default context classloader -- DO NOT REMOVE -- It is invoked per thread
        // invocation.
        ThreadLocalContextHolder.cleanupThread();

        this.setCandidateManager(null);
        // The manager is cleared and the client always gets one Shutdown carrying the exception
        // message.
        return new ClientInstruction[] { new Shutdown(exp.getMessage(), true) };
    }

    /**
     * Method to check the token.
     * 
     * @param authInst Authenticate.
     * 
     * @throws Authenticate.AuthenticateException
     */
    private void doAuthenticate(final Authenticate authInst)
            throws Authenticate.AuthenticateException
    {
        final String token = authInst.getToken();

        Log.info("doAuthenticate regid={}, regSysId={}, Authentication-token={}" 
                , authInst.getCandidateId(), authInst.getRegistrationSystemId(), token);

        // The token alone finds the launch data; a null result ends authentication with an
        // invalid-token error.
        setLaunchService(TestLaunchService.getTestLaunchData(token));
        
        if (null == getLaunchService())
        {
            Log.info("Token verification: Could not lookup launch data from token [{}]", token);
            throw new Authenticate.AuthenticateException(
                    "Token verification : Invalid Token [" + token + "]");
        }

        // From here on, the candidate and registration system ids come from the launch data rather
        // than the client's request.
        authInst.setCandidateId(getLaunchService().getApntmtID());
        authInst.setRegistrationSystemId(getLaunchService().getRegSysID());
        
        Log.info("Retrieved: regId={}, regSysId={}", authInst.getCandidateId(), authInst.getRegistrationSystemId());

        // Reviews only keep the review launch parameter and skip the stored-token check.
        if (authInst.isReviewLaunch())
        {
            this.reviewLaunchParam = getLaunchService().getReviewLaunchParameter();
            return;
        }

        Properties launchParams = getLaunchService().getLaunchParameters();
        if(launchParams != null)
        {
            // A "linearMSTLaunch" launch parameter of "true", in any letter case, also skips the
            // stored-token check.
            String mstLaunch = launchParams.getProperty("linearMSTLaunch");
            if(mstLaunch != null && mstLaunch.equalsIgnoreCase("true"))
            {
                //launched from another version of client, skip authentication check
                Log.info("LinearMST: regId={}, regSysId={}, linearMSTLaunch={}, skip authentication ..."
                    , authInst.getCandidateId(), authInst.getRegistrationSystemId(), mstLaunch);
                return;
            }
        }

        // The newest session record of type 6 for this appointment holds the saved token in its
        // delta data.
        final TestSessionData data = ServerUtility.getResult1AccessTestSession()
                .getSessionLastRecordDataByType(authInst.getCandidateId()
                        , authInst.getRegistrationSystemId(), 6);

        if ((null != data) && (null != data.getDeltaData()))
        {
            // The bytes are decoded with the platform default charset and must equal the supplied
            // token exactly.
            final String savedToken = new String(data.getDeltaData());

            if (!token.equals(savedToken))
            {
                Log.info("Token-verification = Token-does-not-match");
                throw new Authenticate.AuthenticateException(
                        "Token verification : Token does not match");
            }

            // The token expires once its record is older than the configured live duration.
            // Example: saved at T with a duration of 600000, a check at T + 700000 fails.
            if ((System.currentTimeMillis() - data.getTimestamp().getTime())
                    > ServerProperties.getTokenLiveDuration())
            {
                Log.info("Token-verification=Token-is-expired");
                throw new Authenticate.AuthenticateException(
                        "Token verification : Token is expired");
            }
        } 
        else
        {
            // No record or no delta data counts as a failed check, just like a mismatch.
            Log.info("Token verification : Could not find token in iBT database");
            throw new Authenticate.AuthenticateException(
                    "Token verification : Could not find token in iBT database");
        }
    }

    /**
     * Send a status alert to Prometric
     * 
     * @param alert client status alert message to send to Prometric
     */
    private void sendPrometricStatusAlert(final ClientStatusAlert alert)
    {
        try
        {
            // Built with the same launch data fields as admin alerts, but with "STATUS" and the
            // alert's candidate id.
            final PrometricNotifier statusNotifier = new PrometricNotifier(
                    getLaunchService().getAlertURL(), "STATUS", getLaunchService().getSitecode(),
                    getLaunchService().getLabcode(), "EVENT", alert.getCandidateId());
            final StatusAlert statusAlert = alert.getStatusAlert();
            // Sent only for marked alerts at a matching site outside local mode "true"; any
            // exception is logged and not passed on.
            if ((statusAlert.isPrometricAlert()) && isCenterPrometric()
                    && (!"true".equals(getLaunchService().getLocalMode())))
            {
                statusNotifier.sendMessage(statusAlert.getPrometricCode());
            }
        } catch (final Exception e)
        {
            Log.error("Unable to send the Prometric status notifier", e);
        }
    }

    /**
     * Provide flag as to whether the site is Prometric provided
     * 
     * @return whether Prometric or not
     */
    private boolean isCenterPrometric()
    {
        // The site code is upper-cased before the lookup, so the site type table is keyed in upper
        // case.
        String siteCode = getLaunchService().getSitecode().toUpperCase();
        SiteTypeAttributes attributes = SitePropertiesUtil.getSiteTypeAttributes(siteCode);

        return attributes.isPrometric();
    }

    /**
     * Interface method to handle session close.
     */
    public void close() throws Exception
    {
        Log.info("Server CF session is closed");

        // Removal errors are logged and ignored, so close still clears the manager and the
        // active-candidate entry.
        if (getCandidateManager() != null)
        {
            try
            {
                getCandidateManager().remove(null, null);
            } 
            catch (final Throwable e)
            {
                Log.error("CandidateManager Bean was removed", e.getMessage());
            }

            // Restore default context classloader -- DO NOT REMOVE -- It is invoked per thread
        	// invocation.
            ThreadLocalContextHolder.cleanupThread();

            this.setCandidateManager(null);
        }

   		//need to remove the candidate even if candidatemanager does not exist 
   		//because the may never have started a test
   		if (getAppointmentData() != null)
   		{
            // Runs even without a manager, since a session may authenticate and close without
            // starting a test.
            ActiveCandidateProcess.removeActiveCandidate(getAppointmentData().getCandidateId()
                                                        , getAppointmentData().getRegistrationSystemId());
   		}

   	}

    /**
     * Compares JAR versions to verify compatibilities for client and cacheproxy
     * 
     * @param versionMap
     * @throws VersionMismatchException
     */
    private void compareJarVersions(final HashMap<String, String> versionMap)
                                                          throws Authenticate.VersionMismatchException
    {
        // When disabled by configuration, or when the map is null or empty, no comparison is made
        // and authentication goes on.
        if(!ServerProperties.isCPJarVersionComparisonEnabled()) 
        {
            Log.info("CP Jar version comparison is disabled, skipping the jar version comparison");
            return;
        }

        if(versionMap == null || versionMap.isEmpty()) 
        {
            Log.info("Got empty jar version map from CP, skipping the jar version comparison");
            return;
        }
        
        // Compares the received jar versions against the CLIENT set. A non-null message means a
        // mismatch and is thrown as VersionMismatchException.
        String errorMessage = JarVersionDataProvider
                              .getInstance()
                              .getData()
                              .compareJarVersions(JarVersionData.CLIENT,versionMap);

        if(errorMessage != null) 
        {
            throw new Authenticate.VersionMismatchException(errorMessage);
        }
    }
    
    /**
     * Replaces the base behaviour so that ADA parameters reach the client only after
     * ServerUtility.stripADAParameters has filtered the registration data. Only the stripped copy
     * is handed to the base method.
     */
    @Override
    protected ADAParameters getADAParameters(RegData origRegData)
    {
        ADAParameters adaParameters = null;

        Log.info("Calling stripADAParameters method before setting in ClientAuthenticateResponse for {}-{}",
                origRegData.getRegistrationSystemId(),
                origRegData.getAppointmentId());
        final RegData regData = ServerUtility.stripADAParameters(origRegData);

        return super.getADAParameters(regData);
    }


}
